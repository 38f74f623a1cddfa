// Stand-in for Firebase Crashlytics: sends nothing.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }

    /**
     * Drops it; the library records it as non-fatal.
     */
    public void recordException(Throwable throwable) {
    }

    public void setCustomKey(String key, int value) {
    }

    public void setCustomKey(String key, String value) {
    }
}
