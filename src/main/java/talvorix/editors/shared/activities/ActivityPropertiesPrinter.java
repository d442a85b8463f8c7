package talvorix.editors.shared.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import app.model.Project;
import app.printer2.PrinterSettings;
import app.printer2.PrinterSetupHelper;
import app.store.PrinterDatabase;
import navigation.IntentFactory;
import res.StringIds;

import java.io.Serializable;

/**
 * Edits one printer slot of PrinterDatabase ("Printer1" to "Printer16"), the default printer when
 * no slot is given. The fields follow the columns PrinterDatabase reads them from. A Bluetooth
 * printer's address is picked in ActivityBluetoothConfig; the setup wizard is PrinterSetupHelper's.
 * The container names the caller that Save and Back return to: "PRINTERS" the printer list,
 * "GENERAL" the print screen, "FUNCTIONS" the functions menu, anything else the home screen.
 */
public class ActivityPropertiesPrinter extends ActivityPropertiesDevice {

    private static final String[] COLUMNS = {"Name", "Company", "Model", "Method", "Speed", "Temperature", "OffsetX",
            "OffsetY", "TearOff", "Peripheral", "Communication", "Port", "PortSettings"};

    private PrinterSettings printer;
    private String container;
    private boolean readAndPrint, toBluetooth;
    private Project document;

    String kind() { return "Printer"; }
    String[] selectorKeys() {
        return new String[]{null, "printerCompany", "printerModel", "printerRibbon", "printerSpeed", "printerTemperature",
                null, null, null, "printerPeripheral", "printerCommunication", null, null};
    }
    int rowTitles() { return res.R.array.printer_properties_rows; }
    int screenTitle() { return StringIds.printer_properties_title; }
    Serializable device() { return printer; }

    String loadDevice(Serializable passed, String number) {
        container = getIntent().getStringExtra("passingContainer");
        readAndPrint = getIntent().getBooleanExtra("readAndPrint", false);
        document = (Project) getIntent().getSerializableExtra("passingDocument");
        PrinterDatabase printerDatabase = new PrinterDatabase(getApplicationContext());
        printer = (PrinterSettings) passed;
        if (printer == null) {
            printer = number != null ? printerDatabase.getPrinterByInternalId(number) : printerDatabase.getDefaultPrinter();
        }
        if (printer == null) printer = new PrinterSettings();
        return number != null ? number : printer.getId();
    }

    String[] values() {
        return new String[]{printer.getName(), printer.getModel(), printer.getAddress(), printer.getLanguage(),
                printer.getDensity(), printer.getWidth(), printer.getHeight(), printer.getSpeed(), printer.getPort(),
                printer.getCopies(), printer.getOffset(), printer.getFooter(), printer.getMargin()};
    }

    void setValue(int row, String value) {
        if (row == 0) printer.setName(value);
        if (row == 6) printer.setHeight(value);
        if (row == 7) printer.setSpeed(value);
        if (row == 8) printer.setPort(value);
        if (row == 11) printer.setFooter(value);
        if (row == 12) printer.setMargin(value);
    }

    void save(String number) {
        PrinterDatabase printerDatabase = new PrinterDatabase(getApplicationContext());
        String[] values = values();
        for (int i = 0; i < COLUMNS.length; i++) {
            if (values[i] != null) printerDatabase.updateValue(number, COLUMNS[i], values[i]);
        }
    }

    void addExtras(Intent intent) {
        intent.putExtra("passingPrinterName", printer.getName());
        intent.putExtra("passingContainer", container);
        intent.putExtra("passingDocument", document);
        intent.putExtra("readAndPrint", readAndPrint);
        if (toBluetooth) intent.putExtra("passingOrigin", "propertiesPrinter");
    }

    // A Bluetooth printer's address comes from discovery, which returns here by this origin
    boolean handleRow(int position) {
        if (position != 11 || !getString(StringIds.connection_bluetooth).equals(printer.getOffset())) {
            return false;
        }
        toBluetooth = true;
        leaveFor(new Intent(this, ActivityBluetoothConfig.class), null);
        return true;
    }

    void setupButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PrinterSetupHelper(getApplicationContext(), null, null, null).showSetupPrompt(ActivityPropertiesPrinter.this, printer);
            }
        });
    }

    Intent backIntent() {
        if ("PRINTERS".equals(container)) return new Intent(this, ActivityConfigPrinterList.class);
        if ("GENERAL".equals(container)) return new Intent(this, ActivityPrintLabels.class);
        if ("FUNCTIONS".equals(container)) return new Intent(this, ActivityFunctionsMenu.class);
        return new IntentFactory(getApplicationContext()).getHomeIntent();
    }
}
