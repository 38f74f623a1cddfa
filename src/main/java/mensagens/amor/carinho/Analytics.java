/*
 * Sends events to Firebase Analytics through static methods that wrap one string parameter in a
 * Bundle. The constructor must run first, because it stores the FirebaseAnalytics instance in the
 * static field that both logging methods read, and it switches collection on.
 */
package mensagens.amor.carinho;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    /**
     * Static, so every later logging call uses the instance set by the most recent constructor
     * call.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    public Analytics(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    /**
     * Always stores the action under the fixed key "acao".
     */
    public static void logEventWithAction(String event, String action) {
        Bundle params = new Bundle();
        params.putString("acao", action);
        firebaseAnalytics.logEvent(event, params);
    }

    public static void logEventWithParam(String event, String paramKey, String paramValue) {
        Bundle params = new Bundle();
        params.putString(paramKey, paramValue);
        firebaseAnalytics.logEvent(event, params);
    }

    public static void trackEvent(String category, String label, String action, long value) {
    }

    public static void trackScreen(String screenName) {
    }
}
