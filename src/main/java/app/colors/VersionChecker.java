/*
 * Compares the installed app version with the one last stored. The constructor reads versionName
 * from PackageManager once; isVersionChanged compares it with the ConfigS4 entry in
 * AppConfigDatabase, and saveVersion writes it under the same key.
 */
package app.colors;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.logging.ErrorLogger;
import app.store.AppConfigDatabase;

public class VersionChecker
{
    private Context context;
    private ErrorLogger logger;
    private String versionName;

    public VersionChecker(Context context)
    {
        // A failed package lookup leaves this empty default in place.
        this.versionName = "";
        this.context = context;
        logger = new ErrorLogger(context);
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            logger.logError(getClass().getSimpleName(),
                     new Object() {}.getClass().getEnclosingMethod().getName(),
                     e.getMessage());
            e.printStackTrace();
        }
    }

    public String getVersionName()
    {
        return versionName;
    }

    public boolean isVersionChanged()
    {
        AppConfigDatabase appConfigDatabase = new AppConfigDatabase(context);
        String savedVersionName = appConfigDatabase.getConfig("ConfigS4");
        // getConfig must return non-null, since equals is called on it; any difference, including
        // an empty stored value, counts as changed.
        return !savedVersionName.equals(versionName);
    }

    public void saveVersion()
    {
        AppConfigDatabase appConfigDatabase = new AppConfigDatabase(context);
        appConfigDatabase.setConfig("ConfigS4", versionName);
    }
}
