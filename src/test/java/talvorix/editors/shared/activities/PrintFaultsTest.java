package talvorix.editors.shared.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import app.label.LabelFilesTest;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.android.vending.billing.IInAppBillingService;

import res.IdRes;
import res.R;
import stubs.printer.LabelPrinterServer;

/**
 * A label made in the designer, printed from the print screen to the label-printer
 * stand-in, on a printer set up through the printer screens; each from the start with the app's
 * defaults. Texts in the app's fonts go out as pictures, so the pictures are drawn for real.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PrintFaultsTest {

    private Application app;

    @Before
    public void firstStart() throws Exception {
        app = device();
        LabelFilesTest.firstStart(app);
        start(LabelsActivityMain.class, null);
        termsAccepted(app);
    }

    private static Activity row(Activity screen, int position) {
        shadowOf((ListView) screen.findViewById(R.id.properties_list)).performItemClick(position);
        idle();
        return screen;
    }

    /** Opens the options screen that the screen started, taps the row (by its text, or the first) and comes back. */
    private static Activity pick(Activity screen, String item) {
        Activity options = open(next(screen));
        ListView list = options.findViewById(R.id.options_list);
        int at = item == null ? 0 : indexOf(list, item);
        list.performItemClick(null, at, at);
        idle();
        return open(next(options));
    }

    /** The first printer slot set up in the printer screens: brand, its first model, the connection, 127.0.0.1 and the port. */
    private void printerSlot(String brand, String connection, int port) {
        printerSlot(brand, connection, "127.0.0.1", port);
    }

    private void printerSlot(String brand, String connection, String address, int port) {
        Activity list = start(ActivityConfigPrinterList.class, null);
        shadowOf((ListView) list.findViewById(R.id.printerListId)).performItemClick(0);
        Activity properties = open(next(list));
        String[] model = brand.split("\\|");
        properties = pick(row(properties, 1), model[0]);
        properties = pick(row(properties, 2), model.length > 1 ? model[1] : null);
        properties = pick(row(properties, 10), connection);
        row(properties, 11);
        answer(address);
        row(properties, 12);
        answer(Integer.toString(port));
        properties.findViewById(R.id.properties_save).performClick();
        idle();
    }

    /** The designer on a new label, as the label properties screen opens it. */
    private static Activity designer() {
        return designer(null);
    }

    /** The designer on a new label of the length typed in the label properties screen, when one is given. */
    private static Activity designer(String length) {
        LabelsActivityDocumentProperties props = Robolectric.buildActivity(LabelsActivityDocumentProperties.class).setup().get();
        if (length != null) {
            props.findViewById(IdRes.heightRow).performClick();
            answer(length);
        }
        props.findViewById(IdRes.nextButton).performClick();
        answer(null);
        return open(next(props));
    }

    private static void type(Activity screen, int row, String value) {
        screen.findViewById(row).performClick();
        answer(value);
    }

    /** The text "Green tea" at 10,8 mm and an EAN-13 at 12,20 mm; Print hands the label to the print screen. */
    private Intent designedLabel() {
        return toPrint(withBarcode(withText(null)));
    }

    /** The designer on a new label with the text "Green tea" at 10,8 mm, in the font picked in the text editor when one is given. */
    private static Activity withText(String font) {
        Activity design = designer();
        design.findViewById(IdRes.addTextButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // by keyboard
        idle();
        answer("Green tea");
        design.findViewById(IdRes.editButton).performClick();
        Activity text = open(next(design));
        type(text, IdRes.ib, "10");
        type(text, IdRes.kb, "8");
        if (font != null) {
            text.findViewById(IdRes.Ya).performClick();
            text = pick(text, font);
        }
        text.findViewById(IdRes.Ma).performClick();
        return open(next(text));
    }

    /** Adds an EAN-13 at 12,20 mm through the type picker and the barcode editor; returns the designer. */
    private static Activity withBarcode(Activity design) {
        Activity barcode = ean13(design);
        barcode.findViewById(IdRes.ACTION_BUTTON).performClick();
        return open(next(barcode));
    }

    /** The EAN-13 editor opened from the designer's add-barcode and the type picker, the barcode at 12,20 mm. */
    private static Activity ean13(Activity design) {
        Activity barcode = barcodeEditor(design, IdRes.doneButton);
        type(barcode, IdRes.POSITION_X_VALUE, "12");
        type(barcode, IdRes.POSITION_Y_VALUE, "20");
        return barcode;
    }

    /** The designer's Print (saving first); the test's own purchase goes with it, so texts and codes print as they are. */
    private Intent toPrint(Activity design) {
        return unpaid(design).putExtras(paid(app, "subs", "subscription_professional"));
    }

    private static Intent unpaid(Activity design) {
        design.findViewById(IdRes.printButton).performClick();
        answer(null);
        return next(design);
    }

    /** The print screen for the label, with the printer picked from the list of slots. */
    private Activity printScreen(Intent toPrint) {
        Activity screen = open(toPrint);
        screen.findViewById(IdRes.printersRow).performClick();
        return pick(screen, null);
    }

    /** On the print screen the printer is picked from the list of slots, then Print; returns what the printer got. */
    private byte[] printed(Intent toPrint, LabelPrinterServer printer) throws InterruptedException {
        return printed(printScreen(toPrint), printer);
    }

    private byte[] printed(Activity screen, LabelPrinterServer printer) throws InterruptedException {
        screen.findViewById(IdRes.printButton).performClick();
        int seen = -1;
        for (int i = 0; i < 1000 && (seen <= 0 || seen != printer.getReceived().length); i++) {
            seen = printer.getReceived().length;
            idle();
            Thread.sleep(30);
        }
        return printer.getReceived();
    }

    private static String text(byte[] sent) {
        return new String(sent, StandardCharsets.ISO_8859_1);
    }

    private static void assertHas(String out, String... parts) {
        for (String part : parts) {
            assertTrue("missing " + part + " in\n" + out, out.contains(part));
        }
    }

    /** The bytes of the picture rows that follow a header, as many rows as given, each of the length given. */
    private static boolean inked(String out, String from, int length) {
        int at = out.indexOf(from);
        for (int i = at + from.length(); at >= 0 && i < Math.min(out.length(), at + from.length() + length); i++) {
            char c = out.charAt(i);
            if (c != '0' && c != 0 && c != '\r' && c != '\n') return true;
        }
        return false;
    }

    @Test(timeout = 180000)
    public void eachLanguagePrintsTheDesignedTextAndBarcodeWherePlaced() throws Exception {
        String network = app.getString(R.string.connection_network);
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Zebra", network, printer.getPort());
            String zpl = text(printed(designedLabel(), printer));
            // 8 dots a mm, as whole dots; the text goes out as a picture whose top is its baseline less its height
            assertHas(zpl, "^FO96,160^BY2,3.0\r\n^BEN,80.0,Y,N^FD123456789012", "^FO80,32^XGR:IMAGETEXT0.GRF");
            assertTrue(zpl, inked(zpl, "~DGR:IMAGETEXT0.GRF,", 4000));
        }
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Datamax", network, printer.getPort());
            String dpl = text(printed(designedLabel(), printer));
            // rotation 1, EAN-13, row 17.0 mm from the bottom edge (50 - 20 - 10 high - 3 readable), column 12.0 mm
            assertHas(dpl, "\u0002L\r\n", "R0000\r\n1F1210001700120123456789012", "\r\n1Y11000", "Letras0\r\nQ0001\r\nE\r\n");
        }
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Intermec", network, printer.getPort());
            String fingerprint = text(printed(designedLabel(), printer));
            // the origin is the bottom left corner: the text picture's top left is at 80,400-72
            assertHas(fingerprint, "PP 96,160\nAN 1\nDIR 1\nBARSET \"EAN13\"", "PRBAR \"123456789012", "PP 80,328:PRBUF");
        }
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Tec", network, printer.getPort());
            String tpcl = text(printed(designedLabel(), printer));
            // tenths of a mm: the text picture at 10.0,4.0 and the barcode at 12.0,20.0
            assertHas(tpcl, "{SG;0100,0040,", "{XB00;0120,0200,5,", "=123456789012");
            assertTrue(tpcl, inked(tpcl, "{SG;0100,0040,", 2000));
        }
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Carl Valentin", network, printer.getPort());
            String cvp = text(printed(designedLabel(), printer));
            // hundredths of a mm from the top: the barcode record (type 32) at 20.00 mm and its data
            assertHas(cvp, "FCAB--r", "]2000;", ";32;0;1161;", "]123456789012");
            // the text goes out as picture rows: row, column and width in front of each row's bytes
            java.util.regex.Matcher rows = java.util.regex.Pattern.compile("\r\n\\d{7}042([^\r]*)").matcher(cvp);
            boolean ink = false;
            while (rows.find()) ink |= rows.group(1).chars().anyMatch(c -> c != 0);
            assertTrue(cvp, ink);
        }
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("VSC", network, printer.getPort());
            // CPCL: width, ratio, height, then x and y in dots (8 a mm)
            assertHas(text(printed(designedLabel(), printer)), "BARCODE EAN13 1 0 80 96 160 123456789012");
        }
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Brother", network, printer.getPort());
            byte[] raster = printed(designedLabel(), printer);
            // a 50 mm label at 11.8 dots a mm is 590 raster rows of 90 bytes: ink where the text
            // (4-8 mm) and the barcode (20-33 mm) are, and none above the text
            int first = text(raster).indexOf('g');
            int rows = (text(raster).lastIndexOf('g') - first) / 93 + 1;
            assertEquals(590, rows);
            assertFalse(rowInked(raster, first, 20));
            assertTrue(rowInked(raster, first, 80));
            assertTrue(rowInked(raster, first, 300));
        }
    }

    private static boolean rowInked(byte[] raster, int first, int row) {
        for (int i = first + row * 93 + 3; i < first + row * 93 + 93; i++) {
            if (raster[i] != 0) return true;
        }
        return false;
    }

    /** A GS1-128 with AI 00 typed as 17 digits prints the SSCC with its one check digit, at the module width the editor gives. */
    @Test(timeout = 60000)
    public void gs1128PrintsTheTypedSsccWithOneCheckDigit() throws Exception {
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Zebra", app.getString(R.string.connection_network), printer.getPort());
            Activity editor = barcodeEditor(designer(), IdRes.visibilityLabel); // GS1-128
            editor.findViewById(R.id.field_properties_barcode_gs1128_gs1_row).performClick();
            Activity gs1 = open(next(editor));
            type(gs1, IdRes.ai_value_1, "10614141123456789");
            gs1.findViewById(IdRes.button_save).performClick();
            gs1.onBackPressed();
            editor = open(next(gs1));
            editor.findViewById(R.id.field_properties_barcode_gs1128_action).performClick();
            String zpl = text(printed(toPrint(open(next(editor))), printer));
            assertHas(zpl, "^BY2,3.0\r\n^BCN,80.0,N,N\r\n^FD>;>800106141411234567897>8", "^FD(00)106141411234567897\r\n");
        }
    }

    /** Unpaid, the barcode prints the sample value in its data and keeps its rotation. */
    @Test(timeout = 60000)
    public void unpaidPrintSendsTheSampleValueInTheBarcodeData() throws Exception {
        billing(app, new IInAppBillingService.Stub());
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Zebra", app.getString(R.string.connection_network), printer.getPort());
            String zpl = text(printed(unpaid(withBarcode(withText(null))), printer));
            assertHas(zpl, "^FO96,160^BY2,3.0\r\n^BEN,80.0,Y,N^FD000000000000");
            assertFalse(zpl, zpl.contains("123456789012"));
        }
    }

    /** A barcode whose data source is the products' Barcode field prints the value of the product picked on the print screen. */
    @Test(timeout = 60000)
    public void databaseBarcodePrintsThePickedProductsValue() throws Exception {
        Intent paid = paid(app, "subs", "subscription_professional");
        Activity products = start(ActivityDatabaseEditorProduct.class, paid);
        type(products, R.id.productRow, "Green tea");
        type(products, R.id.barcodeRow, "841234567890");
        products.findViewById(R.id.saveButton).performClick();
        idle();
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Zebra", app.getString(R.string.connection_network), printer.getPort());
            Activity barcode = ean13(designer());
            barcode.findViewById(IdRes.DATA_SOURCE_VALUE).performClick();
            Activity database = open(next(pick(barcode, app.getString(R.string.DATA_SOURCE_DATABASE))));
            database.findViewById(IdRes.variableDatabaseColumnOption).performClick();
            database = pick(database, "Barcode");
            database.findViewById(IdRes.variableDatabaseButton).performClick();
            barcode = open(next(database));
            barcode.findViewById(IdRes.ACTION_BUTTON).performClick();
            Activity screen = printScreen(toPrint(open(next(barcode))));
            screen.findViewById(IdRes.productsRow).performClick();
            Activity rows = open(next(screen));
            clickRow((ListView) rows.findViewById(IdRes.sqlRowList), "Green tea");
            assertHas(text(printed(open(next(rows)), printer)), "^BEN,80.0,Y,N^FD841234567890");
        }
    }

    /** A text in the Datamax printer font, unrotated: rotation 1, the 0/180 size factors, row 40.4 mm from the bottom, column 10.0 mm. */
    @Test(timeout = 60000)
    public void dplTextPrintsUnrotated() throws Exception {
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Datamax", app.getString(R.string.connection_network), printer.getPort());
            assertHas(text(printed(toPrint(withBarcode(withText("Datamax Font 9"))), printer)), "\r\n193200004040100Green tea\r\n");
        }
    }

    /** An EAN-13 fed by a counter whose Start is typed as 7 prints 7 first. */
    @Test(timeout = 60000)
    public void counterPrintsFromTheTypedStart() throws Exception {
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Zebra", app.getString(R.string.connection_network), printer.getPort());
            Activity barcode = barcodeEditor(designer(), IdRes.doneButton);
            barcode.findViewById(IdRes.DATA_SOURCE_VALUE).performClick();
            Activity counter = open(next(pick(barcode, "Counter")));
            type(counter, IdRes.startValue, "7");
            counter.findViewById(IdRes.confirmButton).performClick();
            barcode = open(next(counter));
            barcode.findViewById(IdRes.ACTION_BUTTON).performClick();
            String zpl = text(printed(toPrint(open(next(barcode))), printer));
            assertHas(zpl, "^BEN,80.0,Y,N^FD000000000007");
        }
    }

    /**
     * Printing the seafood sample for every product sends one label a product, each with that
     * product's barcode. The sample's pictures are files the test has not, which the native
     * graphics can't open, so this one runs on the plain graphics.
     */
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    @Test(timeout = 60000)
    public void batchPrintSendsEachProductItsOwnLabel() throws Exception {
        app.store.ProductDbHelper products = new app.store.ProductDbHelper(app);
        products.createProductsTable();
        products.insertProduct("Mackerel", "a", "b", "c", "d", "e", "8412345678905");
        products.insertProduct("Tuna", "a", "b", "c", "d", "e", "4006381333931");
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Zebra", app.getString(R.string.connection_network), printer.getPort());
            Intent toPrint = new Intent(app, ActivityPrintLabels.class)
                    .putExtra("passingDocument", new app.label.SampleLabelBuilder(app, "SampleSeafood").build())
                    .putExtras(paid(app, "subs", "subscription_professional"));
            Activity screen = printScreen(toPrint);
            screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(2));
            answer(null);
            String got = "";
            for (int i = 0; i < 1500 && got.split("\\^XZ").length < 3; i++) {
                idle();
                Thread.sleep(20);
                got = text(printer.getReceived());
            }
            String[] labels = got.split("\\^XZ");
            assertTrue(got, labels.length >= 2 && labels[0].contains("^FDMackerel\r\n") && labels[1].contains("^FDTuna\r\n"));
        }
    }

    /** The designer's add-barcode, then the type picker's button: the editor of that barcode kind. */
    private static Activity barcodeEditor(Activity design, int typeButton) {
        design.findViewById(IdRes.addBarcodeButton).performClick();
        Activity picker = open(next(design));
        picker.findViewById(typeButton).performClick();
        return open(next(picker));
    }

    /** A label with one EAN-13 at 12,20 mm, as the designer hands it to the print screen. */
    private Intent barcodeLabel() {
        return toPrint(withBarcode(designer()));
    }

    /** A Bluetooth LE printer whose address was typed in the printer screen: the print screen connects to that address. */
    @Test(timeout = 60000)
    public void bluetoothLeConnectsToTheTypedAddress() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityBluetoothLE service = Robolectric.setupService(ActivityBluetoothLE.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, ActivityBluetoothLE.class), service.onBind(null));
        printerSlot("Zebra", app.getString(R.string.communicationBluetoothLe), "00:11:22:33:44:55", 9100);
        printScreen(barcodeLabel());
        java.lang.reflect.Field target = ActivityBluetoothLE.class.getDeclaredField("targetAddress");
        target.setAccessible(true);
        assertEquals("00:11:22:33:44:55", target.get(service));
    }

    /** A printer on the PC server: the server gets the print job for that printer, and its stand-in keeps it. */
    @Test(timeout = 60000)
    public void pcServerGetsThePrintJob() throws Exception {
        try (stubs.pcserver.PcServer server = new stubs.pcserver.PcServer(0)) {
            Activity config = start(ActivityConfigApp.class, null);
            shadowOf((ListView) config.findViewById(R.id.configList)).performItemClick(16);
            idle();
            answer("127.0.0.1");
            shadowOf((ListView) config.findViewById(R.id.configList)).performItemClick(17);
            idle();
            answer(Integer.toString(server.getPort()));
            printerSlot("Zebra", app.getString(R.string.connection_server), 9100);
            Intent toPrint = barcodeLabel();
            printScreen(toPrint).findViewById(IdRes.printButton).performClick();
            for (int i = 0; i < 500 && server.printJobs.isEmpty(); i++) {
                idle();
                Thread.sleep(20);
            }
            assertEquals(1, server.printJobs.size());
            assertEquals("DefaultPrinter", server.printJobs.get(0)[0]);
            assertHas(server.printJobs.get(0)[1], "^XA", "^FO96,160^BY2,3.0", "^FD123456789012", "^XZ");
        }
    }

    /**
     * PC templates: on the default internal storage the template list opens empty; on the device
     * storage the template picked and then the printer picked are both kept, and a filled slot prints.
     */
    @Test(timeout = 60000)
    public void pcTemplateIsKeptWhenThePrinterIsPickedAfterIt() throws Exception {
        Intent paid = paid(app, "subs", "subscription_professional");
        Activity templates = open(new Intent(app, ActivityPrintPCTemplates.class).putExtras(paid));
        templates.findViewById(IdRes.selectTemplateLayout).performClick();
        Activity files = open(next(templates));
        assertEquals(0, ((ListView) files.findViewById(IdRes.fileList)).getCount());

        Activity config = start(ActivityConfigApp.class, null);
        shadowOf((ListView) config.findViewById(R.id.configList)).performItemClick(5);
        idle();
        pick(config, app.getString(R.string.storageLocal));
        java.lang.reflect.Field folder = app.label.LabelManager.class.getDeclaredField("templatesDir");
        folder.setAccessible(true); // fixed when the class loads, maybe in an earlier test
        java.io.File dir = new java.io.File((String) folder.get(null));
        dir.mkdirs();
        java.nio.file.Files.write(new java.io.File(dir, "Shipping.prn").toPath(), "^XA\n^FO50,50^FD[[Product]]^FS\n^XZ\n".getBytes(StandardCharsets.UTF_8));
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Zebra", app.getString(R.string.connection_network), printer.getPort());
            templates = open(new Intent(app, ActivityPrintPCTemplates.class).putExtras(paid));
            templates.findViewById(IdRes.selectTemplateLayout).performClick();
            files = open(next(templates));
            clickRow((ListView) files.findViewById(IdRes.fileList), "Shipping");
            templates = open(next(files));
            templates.findViewById(IdRes.selectPrinterLayout).performClick();
            templates = pick(templates, null);
            assertEquals("Shipping", ScreenTests.text(templates, IdRes.templateLabelText));
            templates.findViewById(IdRes.slotButton1).performClick();
            answer("Green tea");
            templates.findViewById(IdRes.printButton).performClick();
            for (int i = 0; i < 500 && !text(printer.getReceived()).contains("^XZ"); i++) {
                idle();
                Thread.sleep(20);
            }
            assertHas(text(printer.getReceived()), "^FO50,50^FDGreen tea^FS");
        }
    }

    /** A cutter set to cut each label, switched on and attached on the printer's Peripheral row, sends its cut command. */
    @Test(timeout = 60000)
    public void aCutterSwitchedOnAndAttachedSendsItsCutCommand() throws Exception {
        Activity cutters = start(ActivityConfigCuttersList.class, null);
        cutters.findViewById(R.id.button_cutter_1).performClick();
        Activity cutter = row(open(next(cutters)), 0);
        answer("Knife");
        cutter = pick(row(cutter, 1), app.getString(R.string.cut_each_label));
        cutter = pick(row(cutter, 6), app.getString(R.string.enabledValue));
        cutter.findViewById(R.id.properties_save).performClick();
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Cab", app.getString(R.string.connection_network), printer.getPort());
            Activity list = start(ActivityConfigPrinterList.class, null);
            shadowOf((ListView) list.findViewById(R.id.printerListId)).performItemClick(0);
            Activity names = pick(row(open(next(list)), 9), app.getString(R.string.peripheral_first));
            clickRow((ListView) names.findViewById(R.id.options_list), "Knife");
            open(next(names)).findViewById(R.id.properties_save).performClick();
            assertHas(text(printed(designedLabel(), printer)), "C 1,");
        }
    }

    /**
     * One element of each barcode kind, a paragraph, a rectangle, an ellipse and a picture dragged
     * to 25.2,55.4 mm, on a 50 x 285 mm label, printed in each command language: the whole label
     * goes out, each code with its data and each shape where it stands (in dots, 8 a mm, or the
     * language's own units).
     */
    @Test(timeout = 600000)
    public void everyKindPrintsInEveryLanguage() throws Exception {
        Intent label = toPrint(withEveryKind(designer("285")));
        String[][] languages = {
                {"Zebra", "^FO201,443^XGR:IMAGEPICTURE0", "^FO40,40\r\n^GB80,456,", "^GE80.0,456.0,", "^FO32,1448^XGR:IMAGETEXT0", "^FD>9"},
                {"TSC", "BITMAP 201,443,", "BOX 40,40,120,496,", "BITMAP 32,1448,"},
                {"Argox", "GW201,443,", "X40,40,2,119,495", "GW32,1448,"},
                {"Tec", "{SG;0251,0554,", "{LC;0050,0050,0150,0620,1,3,285", "{SG;0040,1810,"},
                {"Intermec", "PP 201,1380:PRBUF"},
                {"Godex", "Q201,443,", "R40,40,120,496,", "Q32,1448,"},
                {"Cab", "I:Image0;25.16,55.40,0", "G5.00,5.00,0;R:10.00,57.00,", "G10.00,33.50,0;C:5.00,28.50,"},
                {"Sato", "\u001bH0280\u001bV1784\u001bFW0202V0456H0080"},
                {"Carl Valentin"},
                {"Datamax", "1Y1100017250251PICTURE0", "1X1100022300050b01000570"},
                {"Honeywell|Honeywell RP2"},
                {"VSC", "CG 10 456 201 443 ", "BOX 40 40 120 496 ", "CG 132 770 32 1448 "},
        };
        String[] data = {"590123412345", "9638507", "KINDS128A", "Kinds128", "KINDS39", "12345678", "KINDS39F",
                "1540014128876", "40177", "KindsQR", "KindsDM", "KindsPDF", "(00)000000000000000000"};
        for (String[] language : languages) {
            try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
                printerSlot(language[0], app.getString(R.string.connection_network), printer.getPort());
                String out = text(printed(label, printer));
                for (String value : data) {
                    // ZPL sends Code 128 A as its code values, and CPCL has no DataMatrix command
                    boolean sent = out.contains(value) || value.startsWith("(00)") && out.contains(value.substring(4))
                            || language[0].equals("Zebra") && value.equals("KINDS128A") || language[0].equals("VSC") && value.equals("KindsDM");
                    assertTrue(language[0] + " lacks " + value + " in\n" + out, sent);
                }
                assertHas(out, java.util.Arrays.copyOfRange(language, 1, language.length));
            }
        }
    }

    /** A saved label holding an ITF-14, picked in the drawer's "Print label" list, prints the code. */
    @Test(timeout = 60000)
    public void savedItf14PrintsFromThePrintLabelList() throws Exception {
        Activity design = kind(withText(null), IdRes.formulaButton, R.id.field_properties_barcode_itf14_content_row, "1501234567890",
                R.id.field_properties_barcode_itf14_position_x_row, R.id.field_properties_barcode_itf14_position_y_row, R.id.field_properties_barcode_itf14_action, "20");
        design.findViewById(IdRes.saveButton).performClick();
        Activity home = start(LabelsActivityMain.class, paid(app, "subs", "subscription_professional"));
        shadowOf((ListView) home.findViewById(R.id.menu_list)).performItemClick(6);
        Activity files = open(next(home));
        shadowOf((ListView) files.findViewById(IdRes.fileList)).performItemClick(0); // the one label, named by the time it was made
        Intent toPrint = next(files);
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Zebra", app.getString(R.string.connection_network), printer.getPort());
            assertHas(text(printed(toPrint, printer)), "^B2", "^FD1501234567890");
        }
    }

    /**
     * The text and a paragraph (two lines) go to a Zebra as three stored graphics of their own, so
     * the paragraph's do not overwrite the text's; a Tec gets each graphic once.
     */
    @Test(timeout = 120000)
    public void textAndParagraphEachPrintTheirOwnGraphic() throws Exception {
        Intent label = toPrint(withParagraph(withText(null), "20"));
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Zebra", app.getString(R.string.connection_network), printer.getPort());
            assertHas(text(printed(label, printer)), "^XGR:IMAGETEXT0", "^XGR:IMAGETEXT1", "^XGR:IMAGETEXT2");
        }
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Tec", app.getString(R.string.connection_network), printer.getPort());
            assertEquals(3, text(printed(label, printer)).split("\\{SG;", -1).length - 1);
        }
    }

    /** A label whose picture file is gone still prints its text on a Zebra: the picture is left out. */
    @Test(timeout = 120000)
    public void labelWhosePictureFileIsGoneStillPrints() throws Exception {
        Activity design = withPicture(withText(null));
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "logo.png").delete();
        Intent label = toPrint(design);
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Zebra", app.getString(R.string.connection_network), printer.getPort());
            assertHas(text(printed(label, printer)), "^XGR:IMAGETEXT0", "^XZ");
        }
    }

    /** On a raster printer the QR code and the GS1-128 are drawn where they stand, and nothing between them. */
    @Test(timeout = 60000)
    public void qrAndGs1128InkARasterLabel() throws Exception {
        Activity design = kind(designer(), IdRes.fontSizeLabel, IdRes.qrValueValue, "KindsQR", IdRes.qrWidthValue, IdRes.qrHeightValue, IdRes.qrActionButton, "10");
        design = kind(design, IdRes.visibilityLabel, 0, null, R.id.field_properties_barcode_gs1128_position_x_row,
                R.id.field_properties_barcode_gs1128_position_y_row, R.id.field_properties_barcode_gs1128_action, "30");
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Brother", app.getString(R.string.connection_network), printer.getPort());
            byte[] raster = printed(toPrint(design), printer);
            // 11.8 raster rows a mm: the QR from 10 mm, the GS1-128 from 30 mm
            int first = text(raster).indexOf('g');
            assertTrue(rowInked(raster, first, 150));
            assertFalse(rowInked(raster, first, 295));
            assertTrue(rowInked(raster, first, 390));
        }
    }

    /** Adds a barcode through the chooser's button and its editor: its data and X/Y typed, every other row as the editor shows it. */
    private static Activity kind(Activity design, int button, int data, String value, int x, int y, int action, String atY) {
        Activity editor = barcodeEditor(design, button);
        if (data != 0) type(editor, data, value);
        type(editor, x, "4");
        type(editor, y, atY);
        editor.findViewById(action).performClick();
        return open(next(editor));
    }

    /**
     * A picture picked in the file browser and dragged on the canvas from where it is added to
     * 25.2,55.4 mm, one element of each barcode kind that the chooser offers, 20 mm apart, then a
     * paragraph at 4,270 mm, a rectangle and an ellipse where the designer adds them.
     */
    private static Activity withEveryKind(Activity d) throws Exception {
        d = withPicture(d);
        d = kind(d, IdRes.doneButton, IdRes.CONTENT_VALUE, "590123412345", IdRes.POSITION_X_VALUE, IdRes.POSITION_Y_VALUE, IdRes.ACTION_BUTTON, "10");
        d = kind(d, IdRes.voiceButton, IdRes.CONTENT_VALUE, "9638507", IdRes.POSITION_X_VALUE, IdRes.POSITION_Y_VALUE, IdRes.ACTION_BUTTON, "30");
        d = kind(d, IdRes.dataSourceLabel, IdRes.CONTENT_VALUE, "KINDS128A", IdRes.POSITION_X_VALUE, IdRes.POSITION_Y_VALUE, IdRes.ACTION_BUTTON, "50");
        d = kind(d, IdRes.nameLabel, IdRes.CONTENT_VALUE, "Kinds128", IdRes.POSITION_X_VALUE, IdRes.POSITION_Y_VALUE, IdRes.ACTION_BUTTON, "70");
        d = kind(d, IdRes.rotationLabel, IdRes.CONTENT_VALUE, "KINDS39", IdRes.POSITION_X_VALUE, IdRes.POSITION_Y_VALUE, IdRes.ACTION_BUTTON, "90");
        d = kind(d, IdRes.fontFamilyLabel, IdRes.CONTENT_VALUE, "12345678", IdRes.POSITION_X_VALUE, IdRes.POSITION_Y_VALUE, IdRes.ACTION_BUTTON, "110");
        d = kind(d, IdRes.fontTypeLabel, IdRes.CONTENT_VALUE, "KINDS39F", IdRes.POSITION_X_VALUE, IdRes.POSITION_Y_VALUE, IdRes.ACTION_BUTTON, "130");
        d = kind(d, IdRes.formulaButton, R.id.field_properties_barcode_itf14_content_row, "1540014128876", R.id.field_properties_barcode_itf14_position_x_row,
                R.id.field_properties_barcode_itf14_position_y_row, R.id.field_properties_barcode_itf14_action, "150");
        d = kind(d, IdRes.textLabel, R.id.field_properties_barcode_codabar_content_row, "40177", R.id.field_properties_barcode_codabar_position_x_row,
                R.id.field_properties_barcode_codabar_position_y_row, R.id.field_properties_barcode_codabar_action, "170");
        d = kind(d, IdRes.fontSizeLabel, IdRes.qrValueValue, "KindsQR", IdRes.qrWidthValue, IdRes.qrHeightValue, IdRes.qrActionButton, "190");
        d = kind(d, IdRes.widthLabel, R.id.field_properties_barcode_datamatrix_content_row, "KindsDM", R.id.field_properties_barcode_datamatrix_position_x_row,
                R.id.field_properties_barcode_datamatrix_position_y_row, R.id.field_properties_barcode_datamatrix_action, "210");
        d = kind(d, IdRes.valueLabel, R.id.field_properties_barcode_pdf417_content_row, "KindsPDF", R.id.field_properties_barcode_pdf417_position_x_row,
                R.id.field_properties_barcode_pdf417_position_y_row, R.id.field_properties_barcode_pdf417_action, "230");
        d = kind(d, IdRes.visibilityLabel, 0, null, R.id.field_properties_barcode_gs1128_position_x_row, R.id.field_properties_barcode_gs1128_position_y_row,
                R.id.field_properties_barcode_gs1128_action, "250");
        d = withParagraph(d, "270");
        d.findViewById(IdRes.addRectangleButton).performClick();
        d.findViewById(IdRes.addEllipseButton).performClick();
        return d;
    }

    /** A black 40 x 40 picture, logo.png, picked in the file browser and dragged on the canvas from where it is added to 25.2,55.4 mm. */
    private static Activity withPicture(Activity d) throws Exception {
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "logo.png");
        android.graphics.Bitmap logo = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        logo.eraseColor(android.graphics.Color.BLACK);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            logo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        d.findViewById(IdRes.addPictureButton).performClick();
        Activity browser = open(next(d));
        clickRow((ListView) browser.findViewById(IdRes.browserFileList), file);
        d = open(next(browser));
        drag((ActivityDocumentDesign) d, "30", "10", "50", "60", 0);
        return d;
    }

    /** The paragraph "Kinds paragraph 02", typed by keyboard, moved in its editor to 4 mm, y mm. */
    private static Activity withParagraph(Activity d, String y) {
        d.findViewById(IdRes.addParagraphButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        answer("Kinds paragraph 02");
        d.findViewById(IdRes.editButton).performClick();
        Activity paragraph = open(next(d));
        type(paragraph, R.id.field_properties_paragraph_position_x_row, "4");
        type(paragraph, R.id.field_properties_paragraph_position_y_row, y);
        paragraph.findViewById(R.id.field_properties_paragraph_action).performClick();
        return open(next(paragraph));
    }
}
