package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UsbPrinterFinderTest {

    @Test
    public void pairedDevicesAreOffered() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("ZQ520");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        UsbPrinterFinder finder = new UsbPrinterFinder();
        assertEquals(new ArrayList<>(Collections.singletonList("ZQ520")), finder.findPrinters(activity));
        assertTrue(!finder.hasBluetooth(app));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        assertTrue(finder.hasBluetooth(app));

        shadowOf(adapter).setEnabled(false);
        assertTrue(finder.findPrinters(activity).isEmpty());
    }
}
