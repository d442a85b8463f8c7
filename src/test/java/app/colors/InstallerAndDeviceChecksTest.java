package app.colors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import res.R;

@RunWith(RobolectricTestRunner.class)
public class InstallerAndDeviceChecksTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private InstallerChecker installedBy(String installer) {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), installer);
        return new InstallerChecker(app);
    }

    @Test
    public void onlyTrustedInstallersPassTheCheck() {
        assertTrue(installedBy(app.getString(R.string.trusted_installer_two)).checkAndNotify("test", true));
        assertFalse(installedBy("com.example.sideload").checkAndNotify("test", true));
    }

    @Test
    public void listedStoresAreReportedAsStoreInstalls() {
        assertTrue(installedBy(app.getString(R.string.store_installer_three)).isFromStore());
        assertFalse(installedBy(app.getString(R.string.trusted_installer_one)).isFromStore());
    }

    @Test
    public void specialDevicesAreRecognisedByTheirId() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertFalse(new DeviceIdChecker(app).isSpecialDevice());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, app.getString(R.string.specialDeviceIdAlt));
        assertTrue(new DeviceIdChecker(app).isSpecialDevice());
    }

    @Test
    public void blockedDeviceClosesTheApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        new app.logging.DeviceIdChecker(app, activity).checkDevice();
        assertFalse(activity.isFinishing());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, app.getString(R.string.blockedDeviceId3));
        new app.logging.DeviceIdChecker(app, activity).checkDevice();
        assertTrue(activity.isFinishing());
    }
}
