/*
 * Reads which package installed this app from PackageManager and compares it with installer names
 * stored as string resources. isFromStore accepts four listed names or any name containing a
 * fragment, and reports a store install to analytics. checkAndNotify accepts two names and, when
 * asked, reports an unrecognized installer together with the rooted flag. Both run StartupTasks
 * after the lookup.
 */
package app.colors;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import res.R;
import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import app.colors.RatingPrompt;
import app.logging.StartupTasks;

public class InstallerChecker {
    private Context context;
    private ErrorLogger logger;

    public InstallerChecker(Context context) {
        this.context = context;
        logger = new ErrorLogger(context);
    }

    /**
     * PackageManager returns null when no installer is recorded, so callers must handle a null
     * result.
     */
    public String getInstallerPackage() {

        PackageManager pm =  context.getPackageManager();
        return pm.getInstallerPackageName(context.getPackageName());
    }

    public boolean isFromStore() {

        boolean fromStore = false;

        try {
            String[] storeArray = new String[]{context.getString(R.string.store_installer_one), context.getString(R.string.store_installer_two), context.getString(R.string.store_installer_three), context.getString(R.string.store_installer_four)};
            List<String> storeList = new ArrayList<String>(Arrays.asList(storeArray));
            PackageManager pm =  context.getPackageManager();
            String sourceName = pm.getInstallerPackageName(context.getPackageName());

            if (sourceName != null && storeList.contains(sourceName)) fromStore = true;

            // A name matches either as an exact list entry or by containing the fragment, so
            // either check can set the flag; a null name skips both.
            if (sourceName != null && sourceName.contains(context.getString(R.string.store_installer_fragment))) fromStore = true;
        }
        catch (Exception e) {
            logger.log(context.getString(R.string.tag_installer_checker), context.getString(R.string.log_point_two), e.getMessage());
        }

        // Runs whether or not the lookup above threw.
        StartupTasks startupTasks = new StartupTasks();
        startupTasks.run();

        if (fromStore) {
            AnalyticsTracker tracker = new AnalyticsTracker(context);
            tracker.formulaButton(null, context.getString(R.string.tag_installer_checker), context.getString(R.string.event_store_install), null, context.getString(R.string.value_none), true);
        }

        return fromStore;
    }

    public boolean checkAndNotify(String isRooted, boolean rootAlert) {
        String sourceName = context.getString(R.string.value_none);
        // Starts true, so an exception during the lookup leaves the install treated as trusted.
        // Only a completed lookup with a null or unlisted name sets it false.
        boolean fromStore = true;

        try {
            String[] storeArray = new String[]{context.getString(R.string.trusted_installer_one), context.getString(R.string.trusted_installer_two)};
            List<String> storeList = new ArrayList<String>(Arrays.asList(storeArray));
            PackageManager pm = context.getPackageManager();
            sourceName = pm.getInstallerPackageName(context.getPackageName());

            if (sourceName != null && storeList.contains(sourceName)) fromStore = true;
            else fromStore = false;
        } catch (Exception e) {
            logger.log(context.getString(R.string.tag_installer_checker), context.getString(R.string.log_point_one), e.getMessage());
        }

        StartupTasks startupTasks = new StartupTasks();
        startupTasks.run();

        RatingPrompt promptChecker = new RatingPrompt(context);

        // When the rating prompt is due, this returns true before fromStore is used or reported.
        if (promptChecker.shouldPrompt()) return true;

        // The event text joins the event name, installer name and isRooted with the separator
        // resource. A null sourceName is concatenated as the text null.
        if (!fromStore && rootAlert) {
            AnalyticsTracker tracker = new AnalyticsTracker(context);
            tracker.formulaButton(null, context.getString(R.string.tag_installer_checker), context.getString(R.string.event_unknown_installer) + context.getString(R.string.separator) + sourceName + context.getString(R.string.separator) + isRooted, null, context.getString(R.string.value_none), true);
        }

        return fromStore;
    }

}
