package app.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.app.Application;
import android.content.DialogInterface;

import app.label.LabelExportActivity;
import app.label.LabelFilesTest;
import app.label2.ImageScaler;
import app.label2.MapGridActivity;
import app.pricing.CounterRecord;
import app.printer2.PrinterSettings;
import app.store.PrinterDatabase;
import label.printer.LabelEncoder2;
import label.printer.ZplLabelBuilder2;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import res.IdRes;
import res.StringIds;
import talvorix.editors.shared.activities.ActivityDocumentDesign;
import talvorix.editors.shared.activities.ActivityPrintLabels;
import talvorix.editors.shared.activities.ActivitySelectorBarcodeType;
import talvorix.editors.shared.activities.LabelsActivityDocumentProperties;
import talvorix.editors.shared.activities.LabelsActivityMain;

/**
 * The defaults a new user meets, from the first start: what a new field, a new label, a new counter
 * and the first settings hold must be what the screens compare and the encoders write.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultValuesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void firstStart() throws Exception {
        LabelFilesTest.firstStart(device());
    }

    /** A printer record as the printer list stores it. */
    private static PrinterSettings printer(String brand, String model) {
        return new PrinterSettings("1", "Printer1", brand, model, "Direct thermal", "3", "10", "0", "0", "0",
                "-", "Network", "127.0.0.1", "9100");
    }

    /** The designer on a new label, as the label properties screen opens it with its own defaults. */
    private static ActivityDocumentDesign newLabelInTheDesigner() {
        LabelsActivityDocumentProperties props = Robolectric.buildActivity(LabelsActivityDocumentProperties.class).setup().get();
        props.findViewById(IdRes.nextButton).performClick();
        answer(null);
        return (ActivityDocumentDesign) open(shadowOf(props).getNextStartedActivity());
    }

    /** The label the designer hands the print screen. */
    private static Project printed(ActivityDocumentDesign design) {
        design.findViewById(IdRes.printButton).performClick();
        answer(null);
        return (Project) shadowOf(design).getNextStartedActivity().getSerializableExtra("passingDocument");
    }

    /**
     * A text typed into a new label and turned once is printed a quarter turn round: ZPL sends it
     * as a graphic taller than wide, and TPCL (which prints only visible fields) sends it too.
     */
    @Test
    public void newTextTurnsAndPrints() {
        ActivityDocumentDesign design = newLabelInTheDesigner();
        design.findViewById(IdRes.addTextButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        answer("Hello");
        design.findViewById(IdRes.rotateButton).performClick();
        Project label = printed(design);

        assertEquals(app.getString(StringIds.rotation90), label.getMarker(0).getRotation());
        String zpl = new ZplLabelBuilder2(printer("Zebra", "Zebra GK420t"), label, "1", app, false).getOutput();
        Matcher graphic = Pattern.compile("~DGR:IMAGETEXT0.GRF,([0-9.]+),([0-9]+)").matcher(zpl);
        assertTrue(zpl, graphic.find() && zpl.contains("^XGR:IMAGETEXT0.GRF"));
        double bytes = Double.parseDouble(graphic.group(1));
        int rowBytes = Integer.parseInt(graphic.group(2));
        assertTrue(zpl, bytes / rowBytes > rowBytes * 8);
        assertTrue(new LabelEncoder2(printer("Tec", "Tec B-EV4T"), label, "1", app).getOutput().contains("{SG;"));
    }

    /** A new line lies flat where the designer put it, so a tap there finds it. */
    @Test
    public void newLineIsFoundWhereItLies() {
        ActivityDocumentDesign design = newLabelInTheDesigner();
        design.findViewById(IdRes.addLineButton).performClick();
        Project label = printed(design);
        SavedItem line = label.getFrame(0);
        MapGridActivity grid = new MapGridActivity(label, 100, 60, new ImageScaler("100", "60", "100", "60", app), app, null, true);
        grid.setMinX(0);
        grid.setMaxX(100);
        grid.setMinY(0);
        grid.setMaxY(60);
        int x = (int) Double.parseDouble(line.getX());
        int y = (int) Double.parseDouble(line.getY());
        assertEquals(line.getName(), grid.getNameAt(x + 2, y - 1));
    }

    /** An EAN-13 added through the type picker prints with its check digit. */
    @Test
    public void newEan13PrintsItsCheckDigit() {
        ActivityDocumentDesign design = newLabelInTheDesigner();
        design.findViewById(IdRes.addBarcodeButton).performClick();
        ActivitySelectorBarcodeType picker = (ActivitySelectorBarcodeType) open(shadowOf(design).getNextStartedActivity());
        picker.findViewById(IdRes.doneButton).performClick();
        android.app.Activity editor = open(shadowOf(picker).getNextStartedActivity());
        editor.findViewById(IdRes.ACTION_BUTTON).performClick();
        Project label = (Project) next(editor).getSerializableExtra("passingDocument");
        String zpl = new ZplLabelBuilder2(printer("Zebra", "Zebra GK420t"), label, "1", app, false).getOutput();
        assertTrue(zpl, zpl.contains("^BEN") && zpl.contains("^FD1234567890128"));
    }

    /** A new label's file carries a media kind the encoders know (gap sensing). */
    @Test
    public void newLabelFileCarriesItsMedia() {
        Project label = printed(newLabelInTheDesigner());
        assertTrue(new LabelExportActivity(label, "media", app, null).getContent()
                .contains("[[SET-__MEDIA]]Gap\r\n"));
    }

    /** A new counter writes each language's own counter syntax. */
    @Test
    public void newCounterWritesPrinterCommands() {
        CounterRecord counter = new CounterRecord("", "0", app);
        assertEquals("C0,0,+1", counter.buildCommand("0"));
        assertEquals(",+0000000001,Z20=0", counter.buildZ());
        assertEquals("[SER:0,1,1]", counter.buildSerial());
    }

    /** On the first start the print screen picks the default printer (a network one) and no label. */
    @Test
    public void printScreenStartsOnTheDefaultPrinter() {
        termsAccepted(app);
        ActivityPrintLabels screen = Robolectric.buildActivity(ActivityPrintLabels.class).setup().get();
        idle();
        PrinterDatabase printers = new PrinterDatabase(app);
        assertEquals(printers.getDefaultName(), text(screen, IdRes.printerName));
        assertEquals(app.getString(StringIds.connection_network), printers.getDefaultPrinter().getCommunication());
        assertTrue(text(screen, IdRes.labelName), Arrays.asList(app.getString(StringIds.noneSelected),
                app.getString(StringIds.selectLabel), app.getString(StringIds.offlineLabel)).contains(text(screen, IdRes.labelName)));
    }

    /** With no account yet, the home asks to set one up. */
    @Test
    public void homeAsksForAnAccount() {
        termsAccepted(app);
        LabelsActivityMain home = Robolectric.buildActivity(LabelsActivityMain.class).setup().get();
        idle();
        assertEquals(app.getString(StringIds.status_account_missing), text(home, IdRes.purchase_status_text));
    }
}
