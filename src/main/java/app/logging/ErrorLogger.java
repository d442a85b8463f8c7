package app.logging;

import android.content.Context;
import android.util.Log;

/**
 * Records the app's errors and notes to the Android log, under the source (class or tag) that
 * the caller names.
 */
public class ErrorLogger {

    private final Context context;

    public ErrorLogger(Context context) {
        this.context = context;
    }

    public void logError(String source, String method, String message) {
        Log.e(source == null ? "ErrorLogger" : source, method + ": " + message);
    }

    public void showError(String title, String message, String detail) {
        Log.e(title == null ? "ErrorLogger" : title, message + ": " + detail);
    }

    public void log(String source, String method, String message) {
        Log.w(source == null ? "ErrorLogger" : source, method + ": " + message);
    }
}
