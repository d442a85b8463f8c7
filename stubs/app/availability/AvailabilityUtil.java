// Stand-in for Google Play services' availability helper, as app.availability.AvailabilityChecker
// calls it: it looks the Play services package up on this device through the PackageManager.
package app.availability;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

public final class AvailabilityUtil {

    /** The Play services version this client is built against. */
    public static final int clientVersion = 12451000;

    private static final String PACKAGE = "com.google.android.gms";

    private AvailabilityUtil() {
    }

    /** The installed Play services version code, or 0 when it is not installed. */
    public static int readApkVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return (int) info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** 0 when Play services is installed at minVersion or newer, 1 when missing, 2 when older. */
    public static int availabilityStatus(Context context, int minVersion) {
        int version = readApkVersion(context);
        if (version == 0) {
            return 1;
        }
        return version < minVersion ? 2 : 0;
    }

    /** True when a failed status may only mean that Play services is being installed right now. */
    public static boolean shouldOverrideStatus(Context context, int status) {
        if (status == 0) {
            return false;
        }
        for (PackageInstaller.SessionInfo session : context.getPackageManager().getPackageInstaller().getAllSessions()) {
            if (PACKAGE.equals(session.getAppPackageName())) {
                return true;
            }
        }
        return false;
    }
}
