package talvorix.editors.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import app.printer2.PrinterSettings;
import app.store.ApplicatorDatabase;
import app.store.CutterDatabase;
import app.store.DispenserListDatabase;
import app.store.PrinterDatabase;
import app.store.SettingsManager;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import res.R;

/** App settings, printers, peripherals, Bluetooth and add-printer screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = device();
        new SettingsManager(app).acceptTerms();
        new PrinterDatabase(app).getPrinterNames(); // the home screen's first read fills the printer slots
    }

    private static void clickRow(Activity activity, int listId, int position) {
        shadowOf((ListView) activity.findViewById(listId)).performItemClick(position);
        idle();
    }

    @Test(timeout = 20000)
    public void configAppStoresTypedSettingsAndRefusesPaidStorageModes() {
        SettingsManager settings = new SettingsManager(app);
        ActivityConfigApp config = start(ActivityConfigApp.class, null);
        clickRow(config, R.id.configList, 1);
        answer("Till 4");
        assertEquals("Till 4", settings.getSetting("systemID"));
        AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();

        // the storage row opens the choice; picking FTP is stored, and the settings screen takes it back unpaid
        clickRow(config, R.id.configList, 5);
        Intent choose = next(config);
        assertEquals("configStorageMode", choose.getStringExtra("passingKey"));
        ActivitySelectorOptions selector = start(ActivitySelectorOptions.class, choose);
        ListView options = selector.findViewById(R.id.options_list);
        clickRow(selector, R.id.options_list, indexOf(options, app.getString(R.string.storageFtp)));
        assertEquals(app.getString(R.string.storageFtp), settings.getSetting("systemStorage"));
        start(ActivityConfigApp.class, next(selector));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != typed && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string.storageInternal), settings.getSetting("systemStorage"));
    }

    @Test(timeout = 20000)
    public void printerListShowsSixteenSlotsAndOpensTheFirstUnpaid() {
        ActivityConfigPrinterList list = start(ActivityConfigPrinterList.class, null);
        ListView slots = list.findViewById(R.id.printerListId);
        assertEquals(16, slots.getAdapter().getCount());
        clickRow(list, R.id.printerListId, 1); // the second slot needs a purchase
        assertNull(next(list));

        clickRow(list, R.id.printerListId, 0);
        Intent opened = next(list);
        assertEquals(ActivityPropertiesPrinter.class.getName(), opened.getComponent().getClassName());
        assertEquals("Printer1", opened.getStringExtra("passingPrinterNumber"));
        assertEquals("PRINTERS", opened.getStringExtra("passingContainer"));
        assertEquals("normalSelection", opened.getStringExtra("passingOrigin"));
    }

    @Test(timeout = 20000)
    public void printerPropertiesEditsASlotThroughTheSelectorAndSavesIt() {
        Intent fromList = new Intent().putExtra("passingPrinterNumber", "Printer1").putExtra("passingContainer", "PRINTERS");
        ActivityPropertiesPrinter properties = start(ActivityPropertiesPrinter.class, fromList);
        clickRow(properties, R.id.properties_list, 0);
        answer("Shop printer");
        clickRow(properties, R.id.properties_list, 11);
        answer("127.0.0.1");

        clickRow(properties, R.id.properties_list, 4); // speed goes through the selector and back
        ActivitySelectorOptions selector = start(ActivitySelectorOptions.class, next(properties));
        ListView options = selector.findViewById(R.id.options_list);
        String speed = (String) options.getItemAtPosition(0);
        clickRow(selector, R.id.options_list, 0);
        properties = start(ActivityPropertiesPrinter.class, next(selector));

        properties.findViewById(R.id.properties_save).performClick();
        PrinterSettings saved = new PrinterDatabase(app).getPrinterByInternalId("Printer1");
        assertEquals("Shop printer", saved.getName());
        assertEquals("127.0.0.1", saved.getFooter());
        assertEquals(speed, saved.getDensity());
        assertEquals(ActivityConfigPrinterList.class.getName(), next(properties).getComponent().getClassName());
    }

    @Test(timeout = 20000)
    public void setupWizardOffersTheConnectionsAndSavesNoPrinterToTheDefaultSlot() {
        Intent fromList = new Intent().putExtra("passingPrinterNumber", "Printer1").putExtra("passingContainer", "PRINTERS");
        ActivityPropertiesPrinter properties = start(ActivityPropertiesPrinter.class, fromList);
        properties.findViewById(R.id.properties_setup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_row_1).performClick(); // configure: the connection menu
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_row_3).performClick(); // network: the address form
        idle();
        assertEquals(app.getString(R.string.test_connection), ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.address_button_3)).getText().toString());

        properties.findViewById(R.id.properties_setup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_row_2).performClick(); // no printer
        idle();
        assertEquals(app.getString(R.string.no_printer_value), new PrinterDatabase(app).getPrinterByInternalId("Printer1").getName());
    }

    @Test(timeout = 20000)
    public void peripheralListsOpenASlotAndSaveItsNameToTheirStore() throws Exception {
        Object[][] kinds = {
                {ActivityConfigCuttersList.class, R.id.button_cutter_2, "Cutter"},
                {ActivityConfigDispensersList.class, R.id.dispenserButton2, "Dispenser"},
                {ActivityConfigApplicatorsList.class, R.id.applicator2, "Applicator"},
        };
        for (Object[] kind : kinds) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> listType = (Class<? extends Activity>) kind[0];
            Activity list = start(listType, null);
            list.findViewById((Integer) kind[1]).performClick();
            Intent opened = next(list);
            assertEquals(kind[2] + "2", opened.getStringExtra("passing" + kind[2] + "Number"));
            assertEquals("talvorix.editors.shared.activities.ActivityProperties" + kind[2], opened.getComponent().getClassName());
            Activity properties = start(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened);
            clickRow(properties, R.id.properties_list, 0);
            answer("Line " + kind[2]);
            properties.findViewById(R.id.properties_save).performClick();
            assertEquals(listType.getName(), next(properties).getComponent().getClassName());
            assertEquals("Line " + kind[2], ((Button) start(listType, null).findViewById((Integer) kind[1])).getText().toString());
        }
        assertEquals("Line Cutter", new CutterDatabase(app).findByInternalId("Cutter2").getAddress());
        assertEquals("Line Dispenser", new DispenserListDatabase(app).findByInternalId("Dispenser2").getHost());
        assertEquals("Line Applicator", new ApplicatorDatabase(app).findByInternalId("Applicator2").getKey());
    }

    @Test(timeout = 20000)
    public void bluetoothConfigListsAPairedPrinterAndReturnsItToThePrinterScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(paired).setName("ZQ520");
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        new PrinterDatabase(app).updateValue("Printer1", "Communication", app.getString(R.string.connection_bluetooth));

        ActivityPropertiesPrinter properties = start(ActivityPropertiesPrinter.class, new Intent().putExtra("passingPrinterNumber", "Printer1"));
        clickRow(properties, R.id.properties_list, 11); // a Bluetooth printer's address is picked by discovery
        ActivityBluetoothConfig bluetooth = start(ActivityBluetoothConfig.class, next(properties));
        ListView bonded = bluetooth.findViewById(R.id.bondedList);
        assertEquals("ZQ520", bonded.getItemAtPosition(0));
        clickRow(bluetooth, R.id.bondedList, 0);
        bluetooth.onBackPressed();

        Intent back = next(bluetooth);
        assertEquals(ActivityPropertiesPrinter.class.getName(), back.getComponent().getClassName());
        assertEquals("Printer1", back.getStringExtra("passingPrinterNumber"));
        assertEquals("ZQ520", ((PrinterSettings) back.getSerializableExtra("passingPrinter")).getFooter());
    }

    @Test(timeout = 20000)
    public void addPrinterOpensTheInformScreenWhichMailsTheRequest() {
        ActivityAddPrinter add = start(ActivityAddPrinter.class, null);
        add.findViewById(R.id.tertiaryButton).performClick();
        Intent opened = next(add);
        assertEquals(ActivityInformPrinter.class.getName(), opened.getComponent().getClassName());

        ActivityInformPrinter inform = start(ActivityInformPrinter.class, opened);
        ((EditText) inform.findViewById(R.id.inform_printer_brand)).setText("Acme");
        ((EditText) inform.findViewById(R.id.inform_printer_model)).setText("L200");
        inform.findViewById(R.id.inform_printer_send).performClick();
        Intent chooser = next(inform);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Acme L200"));
    }
}
