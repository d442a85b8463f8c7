package app.bluetooth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import app.printer.PrintProgress;
import app.printer2.PrinterSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

import res.StringIds;

@RunWith(RobolectricTestRunner.class)
public class PrintJobThreadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;

    @Before
    public void pairedPrinter() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("RP4");
        shadowOf(printer).setUuids(new ParcelUuid[]{ParcelUuid.fromString("00001101-0000-1000-8000-00805f9b34fb")});
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    private PrinterSettings printerNamed(String name) {
        return new PrinterSettings("1", "Printer1", "Honeywell", "Honeywell RP4", "DT", "4", "15", "1", "4", "9100", "",
                app.getString(StringIds.connection_bluetooth), name, "9100");
    }

    @Test
    public void jobIsWrittenToThePairedPrinter() throws Exception {
        PrintProgress progress = new PrintProgress(app);
        progress.showProgress(null);
        PrintJobThread job = new PrintJobThread(app, printerNamed("RP4"), "PRINT 1\r\n", false, null, true, "Windows-1252", false, progress);
        job.connectBonded();
        for (int i = 0; i < 100 && !progress.isDone(); i++) {
            Thread.sleep(30);
        }
        assertTrue(progress.isDone());
        assertTrue(job.isSuccess());
    }

    @Test
    public void printerThatIsNotPairedIsReported() {
        PrintProgress progress = new PrintProgress(app);
        PrintJobThread job = new PrintJobThread(app, printerNamed("ZQ520"), "PRINT 1\r\n", false, null, true, "Windows-1252", false, progress);
        job.connectBonded();
        assertFalse(job.isSuccess());
        assertTrue(progress.isPending());
    }
}
