// Stand-in for Firebase Analytics: sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }

    /**
     * Empty body: unlike Firebase, logs no event.
     */
    public void logEvent(String name, Bundle params) {
    }
}
