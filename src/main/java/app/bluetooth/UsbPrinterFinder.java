package app.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Finds the printers that the setup wizard offers for a Bluetooth connection: the names of the
 * devices paired with this one.
 */
public class UsbPrinterFinder {

    /**
     * Empty when the device has no Bluetooth adapter or it is switched off.
     */
    public ArrayList<String> findPrinters(Activity activity) {
        ArrayList<String> names = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return names;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            names.add(device.getName());
        }
        return names;
    }

    public boolean hasBluetooth(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)
                && BluetoothAdapter.getDefaultAdapter() != null;
    }
}
