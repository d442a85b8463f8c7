/*
 * Compares the device's Android ID against three blocked ids held in string resources. On a match
 * it records an analytics event and closes the given activity together with the activities below
 * it in its task. The context supplies the resources and the ID lookup, and the activity supplies
 * the class name for the event.
 */
package app.logging;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import res.StringIds;

public class DeviceIdChecker {

    private Context context;
    private Activity activity;

    public DeviceIdChecker(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    // Closes the app when the device id is one of the blocked ids
    public void checkDevice() {

        // Starts from a resource default so that, if the Settings lookup throws and is swallowed,
        // a value is still there to compare.
        String idToCheck = context.getString(StringIds.deviceIdDefault);

        try {
            idToCheck = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
        }

        boolean bannedMatch = false;

        if (idToCheck.equals(context.getString(StringIds.blockedDeviceId1)) || idToCheck.equals(context.getString(StringIds.blockedDeviceId2)) || idToCheck.equals(context.getString(StringIds.blockedDeviceId3))) {
            bannedMatch = true;
        }

        if (bannedMatch == true) {
            AnalyticsTracker tracker = new AnalyticsTracker(context);
            // The event carries the host activity's local class name and the blocked-device
            // message.
            tracker.logEvent(null, activity.getLocalClassName(), context.getString(StringIds.blockedDeviceMessage), null, context.getString(StringIds.unsetValue), true);

            activity.finishAffinity();
        }
    }
}
