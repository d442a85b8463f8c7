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

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import res.IdRes;
import res.R;
import stubs.printer.LabelPrinterServer;

/**
 * Issue 32: a label made in the designer, printed from the print screen to the label-printer
 * stand-in on a printer set up through the printer screens, each from the start with the app's
 * defaults (the DPL text in the printer font picked in the text editor). The GS1-128 check digit
 * in the bars is PrintFaultsTest's GS1-128 test.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PrintPathsTest {

    private Application app;
    private final java.util.List<Activity> printScreens = new java.util.ArrayList<>();

    @Before
    public void firstStart() throws Exception {
        app = device();
        LabelFilesTest.firstStart(app);
        start(LabelsActivityMain.class, null);
        termsAccepted(app);
    }

    /** The print screens' progress timers outlive them: their late work must not reach the next test. */
    @After
    public void stopPrintScreens() throws Exception {
        java.lang.reflect.Field timer = ActivityPrintLabels.class.getDeclaredField("timer");
        timer.setAccessible(true);
        for (Activity screen : printScreens) {
            if (timer.get(screen) != null) ((java.util.Timer) timer.get(screen)).cancel();
        }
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

    private static Activity row(Activity screen, int position) {
        shadowOf((ListView) screen.findViewById(R.id.properties_list)).performItemClick(position);
        idle();
        return screen;
    }

    /** The first printer slot set up in the printer screens: brand, its first model, network, 127.0.0.1 and the port. */
    private void printerSlot(String brand, int port) {
        Activity list = start(ActivityConfigPrinterList.class, null);
        shadowOf((ListView) list.findViewById(R.id.printerListId)).performItemClick(0);
        Activity properties = open(next(list));
        properties = pick(row(properties, 1), brand);
        properties = pick(row(properties, 2), null);
        properties = pick(row(properties, 10), app.getString(R.string.connection_network));
        row(properties, 11);
        answer("127.0.0.1");
        row(properties, 12);
        answer(Integer.toString(port));
        properties.findViewById(R.id.properties_save).performClick();
        idle();
    }

    private static void type(Activity screen, int row, String value) {
        screen.findViewById(row).performClick();
        answer(value);
    }

    /** The designer on a new label with the text "Green tea" at 10,8 mm, in the font picked in the text editor when one is given. */
    private static Activity designerWithText(String font) {
        LabelsActivityDocumentProperties props = Robolectric.buildActivity(LabelsActivityDocumentProperties.class).setup().get();
        props.findViewById(IdRes.nextButton).performClick();
        answer(null);
        Activity design = open(next(props));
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

    /** The EAN-13 editor opened from the designer's add-barcode and the type picker, the barcode at 12,20 mm. */
    private static Activity ean13(Activity design) {
        design.findViewById(IdRes.addBarcodeButton).performClick();
        Activity picker = open(next(design));
        picker.findViewById(IdRes.doneButton).performClick();
        Activity barcode = open(next(picker));
        type(barcode, IdRes.POSITION_X_VALUE, "12");
        type(barcode, IdRes.POSITION_Y_VALUE, "20");
        return barcode;
    }

    /** The barcode editor's done, then the designer's Print (saving first): the print screen's intent. */
    private static Intent toPrint(Activity barcode) {
        barcode.findViewById(IdRes.ACTION_BUTTON).performClick();
        Activity design = open(next(barcode));
        design.findViewById(IdRes.printButton).performClick();
        answer(null);
        return next(design);
    }

    /** The print screen for the label, with the printer picked from the list of slots. */
    private Activity printScreen(Intent toPrint) {
        Activity screen = open(toPrint);
        printScreens.add(screen);
        screen.findViewById(IdRes.printersRow).performClick();
        screen = pick(screen, null);
        printScreens.add(screen);
        return screen;
    }

    /** Print on the print screen; returns what the printer got. */
    private String printed(Activity screen, LabelPrinterServer printer) throws InterruptedException {
        printScreens.add(screen);
        screen.findViewById(IdRes.printButton).performClick();
        idle();
        int seen = -1;
        for (int i = 0; i < 1000 && (seen <= 0 || seen != printer.getReceived().length); i++) {
            seen = printer.getReceived().length;
            idle();
            Thread.sleep(30);
        }
        return new String(printer.getReceived(), StandardCharsets.ISO_8859_1);
    }

    private static void assertHas(String out, String... parts) {
        for (String part : parts) {
            assertTrue("missing " + part + " in\n" + out, out.contains(part));
        }
    }

    /** Unpaid, the barcode prints the sample value in its data and keeps its rotation. */
    @Test(timeout = 60000)
    public void unpaidPrintSendsTheSampleValueInTheBarcodeData() throws Exception {
        billing(app, new IInAppBillingService.Stub());
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Zebra", printer.getPort());
            String zpl = printed(printScreen(toPrint(ean13(designerWithText(null)))), printer);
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
            printerSlot("Zebra", printer.getPort());
            Activity barcode = ean13(designerWithText(null));
            barcode.findViewById(IdRes.DATA_SOURCE_VALUE).performClick();
            Activity database = open(next(pick(barcode, app.getString(R.string.DATA_SOURCE_DATABASE))));
            database.findViewById(IdRes.variableDatabaseColumnOption).performClick();
            database = pick(database, "Barcode");
            database.findViewById(IdRes.variableDatabaseButton).performClick();
            Activity screen = printScreen(toPrint(open(next(database))).putExtras(paid));
            screen.findViewById(IdRes.productsRow).performClick();
            Activity rows = open(next(screen));
            clickRow((ListView) rows.findViewById(IdRes.sqlRowList), "Green tea");
            assertHas(printed(open(next(rows)), printer), "^BEN,80.0,Y,N^FD841234567890");
        }
    }

    /** A text in the Datamax printer font, unrotated: rotation 1, the 0/180 size factors, row 40.4 mm from the bottom, column 10.0 mm. */
    @Test(timeout = 60000)
    public void dplTextPrintsUnrotated() throws Exception {
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("Datamax", printer.getPort());
            Intent toPrint = toPrint(ean13(designerWithText("Datamax Font 9"))).putExtras(paid(app, "subs", "subscription_professional"));
            assertHas(printed(printScreen(toPrint), printer), "\r\n193200004040100Green tea\r\n");
        }
    }

    /** CPCL's BARCODE line: width, ratio, height, then x and y in dots (8 a mm) of the designed 12,20 mm. */
    @Test(timeout = 60000)
    public void cpclPlacesTheBarcodeWhereDesigned() throws Exception {
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printerSlot("VSC", printer.getPort());
            Intent toPrint = toPrint(ean13(designerWithText(null))).putExtras(paid(app, "subs", "subscription_professional"));
            assertHas(printed(printScreen(toPrint), printer), "BARCODE EAN13 1 0 80 96 160 123456789012");
        }
    }
}
