package talvorix.editors.shared.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ListView;
import app.label.LabelFilesTest;
import app.label2.ImageScaler;
import app.label2.ItemLayout;
import app.label2.MapGridActivity;
import app.label2.PageRenderer;
import app.model.BadgeElement;
import app.model.ConfigItem;
import app.model.LayoutItem;
import app.model.Project;
import app.printer2.PrinterSettings;
import java.io.File;
import java.io.FileOutputStream;
import label.printer.ZplLabelBuilder2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import res.IdRes;
import res.R;

/** Each field kind added from the designer and set in its editor keeps its values, is drawn, picked and printed with them. */
@RunWith(RobolectricTestRunner.class)
public class FieldKindsTest {

    private static final int WIDTH = 800;
    private static final int HEIGHT = 600;
    private Application app;

    @Before
    public void firstStart() throws Exception {
        app = device();
        LabelFilesTest.firstStart(app);
    }

    /** The designer for a new label, opened from the document properties as the user does. */
    private static ActivityDocumentDesign designer() {
        LabelsActivityDocumentProperties props = Robolectric.buildActivity(LabelsActivityDocumentProperties.class).setup().get();
        props.findViewById(IdRes.nextButton).performClick();
        answer(null);
        return (ActivityDocumentDesign) open(shadowOf(props).getNextStartedActivity());
    }

    /** Add barcode, the picker's button for the kind, and the editor it opens. */
    private static Activity barcodeEditor(ActivityDocumentDesign design, int pickerButton) {
        design.findViewById(IdRes.addBarcodeButton).performClick();
        Activity picker = open(shadowOf(design).getNextStartedActivity());
        picker.findViewById(pickerButton).performClick();
        return open(shadowOf(picker).getNextStartedActivity());
    }

    /** Taps the row, picks the option in the options screen and returns the screen it goes back to. */
    private static Activity pick(Activity screen, int row, String option) {
        screen.findViewById(row).performClick();
        Activity options = open(next(screen));
        clickRow((ListView) options.findViewById(R.id.options_list), option);
        return open(shadowOf(options).getNextStartedActivity());
    }

    /** Taps the row and types the value into the dialog it opens. */
    private static void type(Activity screen, int row, String value) {
        screen.findViewById(row).performClick();
        answer(value);
    }

    /** The label the designer hands to the print screen, copied as the system copies it. */
    private static Project printed(ActivityDocumentDesign design) {
        design.findViewById(IdRes.printButton).performClick();
        answer(null);
        return (Project) parcelled(shadowOf(design).getNextStartedActivity()).getSerializableExtra("passingDocument");
    }

    /** What the designer's Edit sends the field's editor (the canvas itself has no size under Robolectric). */
    private Intent editing(Project doc) {
        return new Intent().putExtra("passingDocument", doc).putExtra("passingOrigin", "formEditLabels");
    }

    /** Adds a field from the designer by keyboard (text or paragraph) and returns to the same designer. */
    private static void addByKeyboard(ActivityDocumentDesign design, int button, String text) {
        design.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        answer(text);
    }

    private ImageScaler scaler() {
        return new ImageScaler(ConfigItem.getSharedPath(), ConfigItem.getSharedLabel(), Integer.toString(WIDTH), Integer.toString(HEIGHT), app);
    }

    /** What a tap at the pixel picks on the designer's canvas. */
    private String pickedAt(Project doc, int x, int y) {
        return new MapGridActivity(doc, WIDTH, HEIGHT, scaler(), app, null, false).getNameAt(x, y);
    }

    private String zpl(Project doc) {
        PrinterSettings zebra = new PrinterSettings("1", "Printer1", "Zebra", "Zebra GK420t", "Direct thermal", "3", "10",
                "0", "0", "0", "-", "Network", "127.0.0.1", "9100");
        return new ZplLabelBuilder2(zebra, doc, "1", app, false).getOutput();
    }

    /** Adds a barcode through the picker and its editor, typing each row's value, and returns the designer it goes back to. */
    private static ActivityDocumentDesign addBarcode(ActivityDocumentDesign design, int pickerButton, int action, Object... rowsAndValues) {
        Activity editor = barcodeEditor(design, pickerButton);
        for (int i = 0; i < rowsAndValues.length; i += 2) {
            type(editor, (Integer) rowsAndValues[i], (String) rowsAndValues[i + 1]);
        }
        editor.findViewById(action).performClick();
        return (ActivityDocumentDesign) open(next(editor));
    }

    /** The label with an ITF-14, a Codabar, a DataMatrix, a PDF417 and a GS1-128 code added from their editors, apart from each other. */
    private static Project withBarcodes(ActivityDocumentDesign design) {
        design = addBarcode(design, IdRes.formulaButton, R.id.field_properties_barcode_itf14_action,
                R.id.field_properties_barcode_itf14_content_row, "1540014128876", R.id.field_properties_barcode_itf14_position_y_row, "20");
        design = addBarcode(design, IdRes.textLabel, R.id.field_properties_barcode_codabar_action,
                R.id.field_properties_barcode_codabar_content_row, "A40156B", R.id.field_properties_barcode_codabar_position_y_row, "32");
        design = addBarcode(design, IdRes.widthLabel, R.id.field_properties_barcode_datamatrix_action,
                R.id.field_properties_barcode_datamatrix_content_row, "LOT 42", R.id.field_properties_barcode_datamatrix_position_x_row, "30");
        design = addBarcode(design, IdRes.valueLabel, R.id.field_properties_barcode_pdf417_action,
                R.id.field_properties_barcode_pdf417_content_row, "Mackerel 170531", R.id.field_properties_barcode_pdf417_position_y_row, "42");
        design = addBarcode(design, IdRes.visibilityLabel, R.id.field_properties_barcode_gs1128_action,
                R.id.field_properties_barcode_gs1128_position_x_row, "30", R.id.field_properties_barcode_gs1128_position_y_row, "32");
        return printed(design);
    }

    /** A tap just inside the top left corner of the barcode's box picks it. */
    private void assertPicked(Project doc, String name, ItemLayout box) {
        assertEquals(name, pickedAt(doc, box.getMainLength() + 2, box.getMainThickness() + 2));
    }

    /** A paragraph typed in the designer and each barcode carry their kind, and a tap on each picks it by its name. */
    @Test
    public void paragraphAndBarcodesArePickedWhereTheyStand() {
        ActivityDocumentDesign design = designer();
        addByKeyboard(design, IdRes.addParagraphButton, "Fresh fish");
        Project doc = withBarcodes(design);

        assertEquals(app.getString(R.string.barcodeTypeItf14), doc.getShape(0).getType());
        assertEquals(app.getString(R.string.barcodeTypeCodabar), doc.getText(0).getType());
        assertEquals(app.getString(R.string.barcodeTypeDataMatrix), doc.getImage(0).getType());
        assertEquals(app.getString(R.string.barcodeTypePdf417), doc.getSticker(0).getType());
        ImageScaler scaler = scaler();
        assertEquals(doc.getLayer(0).getName(), pickedAt(doc, (int) scaler.scale(doc.getLayer(0).getX()) + 2, (int) scaler.scale(doc.getLayer(0).getY()) + 2));
        assertPicked(doc, doc.getShape(0).getName(), new ItemLayout(doc.getShape(0), scaler, app, null));
        assertPicked(doc, doc.getText(0).getName(), new ItemLayout(doc.getText(0), scaler, app, null));
        assertPicked(doc, doc.getImage(0).getName(), new ItemLayout(doc.getImage(0), scaler, app, null));
        assertPicked(doc, doc.getSticker(0).getName(), new ItemLayout(doc.getSticker(0), scaler, app, null));
        assertPicked(doc, doc.getLine(0).getName(), new ItemLayout(doc.getLine(0), scaler, app, null));
    }

    /** Each barcode is printed with its value, and the Codabar and PDF417 are drawn as barcodes. */
    @Test
    public void barcodesArePrintedWithTheirValues() {
        Project doc = withBarcodes(designer());

        new PageRenderer(app, doc, true, null).draw(null, false, false, null, WIDTH, HEIGHT);
        assertNotNull(doc.getText(0).getBitmap());
        assertNotNull(doc.getSticker(0).getBitmap());
        String out = zpl(doc);
        assertTrue(out, out.contains("^B2") && out.contains("^FD1540014128876"));
        assertTrue(out, out.contains("^BK") && out.contains("^FDA40156B"));
        assertTrue(out, out.contains("^BX") && out.contains("^FDLOT 42"));
        assertTrue(out, out.contains("^B7") && out.contains("^FDMackerel 170531"));
        assertTrue(out, out.contains("^BC"));
    }

    /** CPCL places the ITF-14 at its designed x,y (0,20 mm: 8 dots a mm), not at its bar height and module width. */
    @Test
    public void cpclPlacesTheItf14WhereDesigned() {
        Project doc = withBarcodes(designer());
        PrinterSettings vsc = new PrinterSettings("1", "Printer1", "VSC", "VSC", "Direct thermal", "3", "10",
                "0", "0", "0", "-", "Network", "127.0.0.1", "9100");
        String out = new label.printer.ReceiptBuilder(vsc, doc, "1", app).getResult();
        assertTrue(out, out.contains("BARCODE I2OF5 1 1 16 0 160 1540014128876"));
    }

    /**
     * A QR code: the source picked in the options screen, a typed URL, a picked character set and
     * the position typed in its first two number rows are each kept in their own place, the code
     * stays a QR code and is printed there.
     */
    @Test
    public void qrKeepsItsSourceValueAndCharset() {
        ActivityDocumentDesign design = designer();
        Activity qr = barcodeEditor(design, IdRes.fontSizeLabel);
        qr = pick(qr, IdRes.qrTypeValue, app.getString(R.string.field_fixed));
        qr = pick(qr, IdRes.qrCharsetValue, "ISO-8859-1");
        qr = pick(qr, IdRes.qrVisibilityValue, app.getString(R.string.option_yes));
        type(qr, IdRes.qrValueValue, "https://example.com/fish");
        type(qr, IdRes.qrSizeValue, "3");
        type(qr, IdRes.qrWidthValue, "10");
        type(qr, IdRes.qrHeightValue, "12");
        qr.findViewById(IdRes.qrActionButton).performClick();
        Project doc = printed((ActivityDocumentDesign) open(next(qr)));
        BadgeElement badge = doc.getBadge(0);

        assertEquals("https://example.com/fish", badge.getData());
        assertEquals("ISO-8859-1", badge.getCharset());
        assertEquals(app.getString(R.string.field_fixed), badge.getValueType());
        assertEquals(app.getString(R.string.barcodeQR), badge.getType());
        String out = zpl(doc);
        assertTrue(out, out.contains("^FO80,96") && out.contains("https://example.com/fish"));
    }

    /** A picture added in the designer shows the file chosen in the browser, and is printed. */
    @Test
    public void pictureShowsTheChosenFile() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "logo.png");
        Bitmap logo = Bitmap.createBitmap(37, 23, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityDocumentDesign design = designer();
        design.findViewById(IdRes.addPictureButton).performClick();
        Activity browser = open(next(design));
        clickRow((ListView) browser.findViewById(IdRes.browserFileList), file);
        Project chosen = printed((ActivityDocumentDesign) open(next(browser)));
        assertEquals(file.getAbsolutePath(), chosen.getNote(0).getSummary());
        Activity editor = open(editing(chosen).putExtra("passingPicture", chosen.getNote(0)).setClass(app, ActivityFieldPropertiesPicture.class));
        editor = pick(editor, IdRes.picture_rotation_value, app.getString(R.string.rotation0));
        editor.findViewById(IdRes.picture_save_button).performClick();
        Project doc = printed((ActivityDocumentDesign) open(next(editor)));

        assertEquals(file.getAbsolutePath(), doc.getNote(0).getSummary());
        new PageRenderer(app, doc, true, null).draw(null, false, false, null, WIDTH, HEIGHT);
        Bitmap drawn = doc.getNote(0).getBitmap();
        Bitmap picked = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertEquals(picked.getWidth(), drawn.getWidth());
        assertEquals(picked.getHeight(), drawn.getHeight());
        assertTrue(zpl(doc).contains("IMAGEPICTURE"));
    }

    /** The rectangle editor's Width and Height rows change its size, not its place, and it is drawn and printed that size. */
    @Test
    public void rectangleRowsSetItsSize() {
        ActivityDocumentDesign design = designer();
        design.findViewById(IdRes.addRectangleButton).performClick();
        Project added = printed(design);
        Activity editor = open(editing(added).putExtra("passingRectangle", added.getSection(0)).setClass(app, ActivityFieldPropertiesRectangle.class));
        type(editor, IdRes.rectangleWidthText, "30");
        type(editor, IdRes.rectangleHeightText, "12");
        editor = pick(editor, IdRes.rectangleRotationText, app.getString(R.string.rotation0));
        editor = pick(editor, IdRes.rectangleVisibilityText, app.getString(R.string.option_yes));
        editor.findViewById(IdRes.rectangleSaveButton).performClick();
        Project doc = printed((ActivityDocumentDesign) open(next(editor)));

        LayoutItem rectangle = doc.getSection(0);
        assertEquals(30, Double.parseDouble(rectangle.getWidth()), 0.001);
        assertEquals(12, Double.parseDouble(rectangle.getHeight()), 0.001);
        assertEquals(Double.parseDouble(added.getSection(0).getX()), Double.parseDouble(rectangle.getX()), 0.001);
        assertEquals(Double.parseDouble(added.getSection(0).getY()), Double.parseDouble(rectangle.getY()), 0.001);
        new PageRenderer(app, doc, true, null).draw(null, false, false, null, WIDTH, HEIGHT);
        ImageScaler scaler = scaler();
        assertEquals((int) scaler.scale("30") + (int) scaler.scale("12"),
                (int) (rectangle.getRect().width() + rectangle.getRect().height()));
        String out = zpl(doc);
        assertTrue(out, out.contains("^GB240,96,"));
    }

    /**
     * A value typed in the text editor survives a trip to the options screen, and the text with its
     * picked rotation is drawn and picked where it stands (real text metrics need the native
     * graphics).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textKeepsTypedValuesAcrossTheOptionsScreen() {
        ActivityDocumentDesign design = designer();
        addByKeyboard(design, IdRes.addTextButton, "Fish");
        ((ListView) design.findViewById(IdRes.drawerList)).performItemClick(null, 5, 5);
        Activity picker = open(shadowOf(design).getNextStartedActivity());
        ((ListView) picker.findViewById(IdRes.options_list)).performItemClick(null, 0, 0);
        Activity editor = pick(open(shadowOf(picker).getNextStartedActivity()), IdRes.Qa, app.getString(R.string.field_fixed));
        type(editor, IdRes.mb, "Mackerel");
        type(editor, IdRes.ab, "7");
        editor = pick(editor, IdRes.ob, app.getString(R.string.rotation0));
        editor.findViewById(IdRes.Ma).performClick();
        Project doc = printed((ActivityDocumentDesign) open(next(editor)));

        assertEquals("Mackerel", doc.getMarker(0).getText());
        assertEquals(7, Double.parseDouble(doc.getMarker(0).getCategory()), 0.001);
        assertEquals(app.getString(R.string.rotation0), doc.getMarker(0).getRotation());
        new PageRenderer(app, doc, true, null).draw(null, false, false, null, WIDTH, HEIGHT);
        ImageScaler scaler = scaler();
        // rotation 0 anchors the text at its bottom left
        assertEquals(doc.getMarker(0).getName(), pickedAt(doc, (int) scaler.scale(doc.getMarker(0).getX()) + 2, (int) scaler.scale(doc.getMarker(0).getY()) - 2));
    }
}
