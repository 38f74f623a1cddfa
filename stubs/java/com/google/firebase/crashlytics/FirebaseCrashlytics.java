// Stand-in for Firebase Crashlytics: sends nothing; keeps recorded exceptions and custom keys for a run to read.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {

    /** Recorded exceptions in order. */
    public static final List<Throwable> exceptions = new ArrayList<>();
    /** The last value set for each custom key. */
    public static final Map<String, String> customKeys = new LinkedHashMap<>();

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }

    public void recordException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public void setCustomKey(String key, int value) {
        customKeys.put(key, String.valueOf(value));
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }
}
