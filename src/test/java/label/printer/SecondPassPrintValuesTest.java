package label.printer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.label.LabelFilesTest;
import app.model.Project;
import app.printer2.PrinterSettings;
import app.store.PrinterDatabase;
import printing.LabelBuilder;
import res.R;
import talvorix.editors.shared.activities.ActivityDocumentDesign;
import talvorix.editors.shared.activities.ActivityPropertiesPrinter;
import talvorix.editors.shared.activities.ActivitySelectorOptions;
import talvorix.editors.shared.activities.LabelsActivityDocumentProperties;

/**
 * The barcode kinds, charsets and QR models that the designer's editors store, as the Carl Valentin
 * and Sato encoders compare them: a label made in the designer, printed on a slot set up on the
 * printer screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondPassPrintValuesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = device();
        LabelFilesTest.firstStart(app);
        termsAccepted(app);
        new PrinterDatabase(app).getPrinterNames(); // the home screen's first read fills the printer slots
    }

    /** The first printer slot as its properties screen saves it, company and model picked from the lists. */
    private PrinterSettings slot(String company, String model) {
        Intent fromList = new Intent().putExtra("passingPrinterNumber", "Printer1").putExtra("passingContainer", "PRINTERS");
        ActivityPropertiesPrinter properties = start(ActivityPropertiesPrinter.class, fromList);
        for (int row = 1; row <= 2; row++) {
            shadowOf((ListView) properties.findViewById(R.id.properties_list)).performItemClick(row);
            idle();
            ActivitySelectorOptions selector = start(ActivitySelectorOptions.class, next(properties));
            clickRow((ListView) selector.findViewById(R.id.options_list), row == 1 ? company : model);
            properties = start(ActivityPropertiesPrinter.class, next(selector));
        }
        properties.findViewById(R.id.properties_save).performClick();
        idle();
        return new PrinterDatabase(app).getPrinterByInternalId("Printer1");
    }

    /** The barcode picker's button opens its editor on a new label's designer. */
    private static Activity barcodeEditor(int pickerButton) {
        LabelsActivityDocumentProperties props = Robolectric.buildActivity(LabelsActivityDocumentProperties.class).setup().get();
        props.findViewById(R.id.nextButton).performClick();
        answer(null);
        ActivityDocumentDesign design = (ActivityDocumentDesign) open(shadowOf(props).getNextStartedActivity());
        design.findViewById(R.id.addBarcodeButton).performClick();
        Activity picker = open(shadowOf(design).getNextStartedActivity());
        picker.findViewById(pickerButton).performClick();
        return open(shadowOf(picker).getNextStartedActivity());
    }

    /** Taps the row, picks the option and returns to the editor. */
    private static Activity pick(Activity editor, int row, String option) {
        editor.findViewById(row).performClick();
        Activity options = open(next(editor));
        clickRow((ListView) options.findViewById(R.id.options_list), option);
        return open(shadowOf(options).getNextStartedActivity());
    }

    /** Saves the field and prints the label from the designer, as the print screen gets it. */
    private static Project printed(Activity editor, int action) {
        editor.findViewById(action).performClick();
        ActivityDocumentDesign design = (ActivityDocumentDesign) open(next(editor));
        design.findViewById(R.id.printButton).performClick();
        answer(null);
        return (Project) parcelled(shadowOf(design).getNextStartedActivity()).getSerializableExtra("passingDocument");
    }

    /** The command row of the field whose type code is given (the ";code;" after position and visibility). */
    private static String row(String out, String typeCode) {
        for (String line : out.split("\n")) {
            if (Pattern.compile("\\]-?\\d+;-?\\d+;\\d;" + typeCode + ";").matcher(line).find()) {
                return line;
            }
        }
        throw new AssertionError("no field of type " + typeCode + " in\n" + out);
    }

    /** Carl Valentin: the designer's Code 128 button gives a Code 128 field (type 46), not the text default. */
    @Test(timeout = 30000)
    public void cvpPrintsTheCode128Kind() {
        PrinterSettings cvp = slot("Carl Valentin", "Carl Valentin Spectra II");
        Project doc = printed(barcodeEditor(R.id.nameLabel), R.id.ACTION_BUTTON);
        row(new ReceiptEncoder(cvp, doc, "1", app).getOutput(), "46");
    }

    /** Carl Valentin: a DataMatrix whose charset is ASCII is sent with the 7-bit ASCII code (5), the slot ZPL's format 5 matches. */
    @Test(timeout = 30000)
    public void cvpSendsTheDataMatrixCharset() {
        PrinterSettings cvp = slot("Carl Valentin", "Carl Valentin Spectra II");
        Activity editor = pick(barcodeEditor(R.id.widthLabel), R.id.field_properties_barcode_datamatrix_charset_row, "ASCII");
        editor.findViewById(R.id.field_properties_barcode_datamatrix_content_row).performClick();
        answer("LOT 42");
        String line = row(new ReceiptEncoder(cvp, printed(editor, R.id.field_properties_barcode_datamatrix_action), "1", app).getOutput(), "52");
        assertTrue(line, Pattern.compile(";5;1\\W*$").matcher(line).find());
    }

    /** Carl Valentin: an ITF-14 whose bearer is Box is sent with bearer code 2 (0 none, 1 bars). */
    @Test(timeout = 30000)
    public void cvpSendsTheItf14Bearer() {
        PrinterSettings cvp = slot("Carl Valentin", "Carl Valentin Spectra II");
        Activity editor = pick(barcodeEditor(R.id.formulaButton), R.id.field_properties_barcode_itf14_bar_type_row, app.getString(R.string.bearerBarsB));
        editor.findViewById(R.id.field_properties_barcode_itf14_content_row).performClick();
        answer("1540014128876");
        String out = new ReceiptEncoder(cvp, printed(editor, R.id.field_properties_barcode_itf14_action), "1", app).getOutput();
        String field = row(out, "56");
        String bearer = out.substring(out.indexOf(field) + field.length()).trim().replaceAll("^\\W+", "");
        assertTrue(out, bearer.startsWith(field.replaceAll("^\\W+", "").split("]")[0] + "2"));
    }

    /** Sato: a QR code of model 2 goes out as 2D30 (model 1 is 2D31). */
    @Test(timeout = 30000)
    public void satoSendsTheQrModel() {
        PrinterSettings sato = slot("Sato", satoModel());
        Activity qr = pick(barcodeEditor(R.id.fontSizeLabel), R.id.qrCodeModelValue, app.getString(R.string.qr_model_2));
        qr = pick(qr, R.id.qrTypeValue, app.getString(R.string.field_fixed));
        qr = pick(qr, R.id.qrVisibilityValue, app.getString(R.string.option_yes));
        String[] typed = {"https://example.com/fish", "3", "10", "12"};
        int[] rows = {R.id.qrValueValue, R.id.qrSizeValue, R.id.qrWidthValue, R.id.qrHeightValue};
        for (int i = 0; i < rows.length; i++) {
            qr.findViewById(rows[i]).performClick();
            answer(typed[i]);
        }
        String out = new LabelBuilder(sato, printed(qr, R.id.qrActionButton), "1", app).getOutput();
        assertTrue(out, out.contains("2D30,"));
    }

    private String satoModel() {
        return new app.printer2.PrinterSettings2(app, "Sato", "").getModelList().get(0);
    }
}
