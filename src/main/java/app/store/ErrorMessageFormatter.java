/*
 * Turns an exception message into upper case and applies five search/replacement pairs, defined in
 * resources, before the message goes to the error log. If anything fails, including a null
 * message, it logs the failure through its own ErrorLogger and returns the errorValue resource
 * instead.
 */
package app.store;

import android.content.Context;

import app.logging.ErrorLogger;
import res.StringIds;

/*  Convierte los mensajes de error a mayúsculas y reemplaza ciertas cadenas */

public class ErrorMessageFormatter {
    private Context context;
    private ErrorLogger errorReporter;

    public ErrorMessageFormatter(Context context) {
        this.context = context;
        errorReporter = new ErrorLogger(context);
    }

    public String toSafeString(String message) {
        String safeMessage;
        try {
            // The replacements run after upper-casing, so a search string only matches upper-case
            // text. Each replace works on the output of the one before, so the order of the pairs
            // matters.
            safeMessage = message.toUpperCase().replace(context.getString(StringIds.firstSearch), context.getString(StringIds.firstReplacement)).replace(context.getString(StringIds.secondSearch), context.getString(StringIds.secondReplacement)).replace(context.getString(StringIds.thirdSearch), context.getString(StringIds.thirdReplacement)).replace(context.getString(StringIds.fourthSearch), context.getString(StringIds.fourthReplacement)).replace(context.getString(StringIds.fifthSearch), context.getString(StringIds.fifthReplacement));
        } catch (Exception e1) {
            errorReporter.logError(context.getString(StringIds.formatterTag), context.getString(StringIds.generalError), context.getString(StringIds.formatError));
            safeMessage = context.getString(StringIds.errorValue);
        }
        return safeMessage;
    }
}
