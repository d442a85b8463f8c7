/*
 * Singleton entry point that hands availability checks and APK version reads to AvailabilityUtil.
 * The one-argument check uses clientVersion as its minimum version. A status that AvailabilityUtil
 * chooses to override is reported as 18.
 */
package app.availability;

import android.content.Context;

public class AvailabilityChecker {

    public static final int clientVersion = AvailabilityUtil.clientVersion;
    private static final AvailabilityChecker instance = new AvailabilityChecker();

    AvailabilityChecker() {
    }

    public static AvailabilityChecker getInstance() {
        return instance;
    }

    public int getApkVersion(Context context) {
        return AvailabilityUtil.readApkVersion(context);
    }

    public int checkAvailability(Context context) {
        return this.checkAvailability(context, clientVersion);
    }

    public int checkAvailability(Context context, int minVersion) {
        int status = AvailabilityUtil.availabilityStatus(context, minVersion);
        // Any status that shouldOverrideStatus accepts becomes 18; every other status passes
        // through unchanged.
        return AvailabilityUtil.shouldOverrideStatus(context, status) ? 18 : status;
    }
}
