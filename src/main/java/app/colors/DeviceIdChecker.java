/*
 * Reports whether this device's ANDROID_ID equals either of two identifiers kept as string
 * resources.
 */
package app.colors;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdChecker
{
    private Context context;

    public DeviceIdChecker(Context ctx)
    {
        context = ctx;
    }

    public boolean isSpecialDevice()
    {
        boolean result = false;
        // Any exception inside, including a null ANDROID_ID reaching equals, is swallowed and the
        // result stays false.
        try
        {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId.equals(context.getString(res.StringIds.specialDeviceId)) ||
                    androidId.equals(context.getString(res.StringIds.specialDeviceIdAlt)))
            {
                result = true;
            }
        }
        catch (Exception e)
        {
        }
        return result;
    }
}
