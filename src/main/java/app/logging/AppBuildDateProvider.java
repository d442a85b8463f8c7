/*
 * Reports the app's build date as the last-modified time of its installed package file, formatted
 * as yyyy/MM/dd, or an empty string on any failure. The package to look up is named by a string
 * resource, not taken from the context.
 */
package app.logging;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;
import android.util.AndroidException;

import java.io.File;
import java.util.Date;

import res.StringIds;

public class AppBuildDateProvider {

    // Uses the modification date of the installed package file
    public String getAppBuildDate(Context context) {

        ErrorLogger logger = new ErrorLogger(context);
        ApplicationInfo app = null;

        PackageManager packageManager = context.getPackageManager();
        try {
            // Flags of 0 request no extra metadata; a NameNotFoundException extends
            // AndroidException, so an unknown package lands in the catch below and is logged
            // before returning empty.
            app = packageManager.getApplicationInfo(context.getString(StringIds.appPackageName), 0);
        } catch (AndroidException ex) {
            logger.logError(AppBuildDateProvider.class.getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), ex.getMessage());
            return "";
        }

        String filePath = null;

        try {
            filePath = app.sourceDir;
            // File.lastModified returns 0 when the file is missing or unreadable, which formats as
            // the epoch day rather than failing into the catch.
            long time = new File(filePath).lastModified();
            return DateFormat.format("yyyy/MM/dd", new Date(time)).toString();
        } catch (Exception ex) {
            logger.logError(AppBuildDateProvider.class.getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), ex.getMessage());
            return "";
        }
    }
}
