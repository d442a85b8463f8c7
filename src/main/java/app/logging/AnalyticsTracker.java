package app.logging;

import android.content.Context;
import android.util.Log;

/**
 * Usage events (screens, buttons, errors). They go to the Android log; nothing is sent anywhere.
 */
public class AnalyticsTracker {

    private static final String TAG = "Analytics";
    private final Context context;

    public AnalyticsTracker(Context context) {
        this.context = context;
    }

    /** One event: what it concerns, its category, action, label and value, and whether the user made it. */
    public void trackEvent(Object subject, String category, String action, Object label, String value, boolean byUser) {
        Log.i(TAG, category + " | " + action + " | " + label + " | " + value + (byUser ? " | user" : "") + (subject == null ? "" : " | " + subject));
    }

    public void logEvent(Object subject, String category, String action, String label, String value, boolean byUser) {
        trackEvent(subject, category, action, label, value, byUser);
    }

    public void track(Object subject, String category, String action, String label, String value, boolean byUser) {
        trackEvent(subject, category, action, label, value, byUser);
    }

    public void trackScreen(Object subject, String category, String action, String label, String value, boolean byUser) {
        trackEvent(subject, category, action, label, value, byUser);
    }

    public void formulaButton(Object subject, String category, String action, String label, String value, boolean byUser) {
        trackEvent(subject, category, action, label, value, byUser);
    }
}
