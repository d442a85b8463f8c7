package talvorix.editors.shared.activities;

import static org.junit.Assert.*;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.app.Activity;
import android.app.Application;
import app.label.LabelFilesTest;
import app.label2.PageRenderer;
import app.model.BadgeElement;
import app.model.Project;
import app.printer2.PrinterSettings;
import label.printer.ZplLabelBuilder2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import res.IdRes;
import res.R;

/** A field added through its editor without editing a row starts from the layout's texts: they are the app's defaults. */
@RunWith(RobolectricTestRunner.class)
public class NewFieldDefaultsTest {

    private Application app;

    @Before
    public void firstStart() throws Exception {
        app = device();
        LabelFilesTest.firstStart(app);
    }

    private Project add(Class<? extends Activity> editor, int button, Project doc) {
        return (Project) parcelled(FieldEditorsTest.addThrough(editor, button, doc)).getSerializableExtra("passingDocument");
    }

    private String zpl(Project doc) {
        PrinterSettings zebra = new PrinterSettings("1", "Printer1", "Zebra", "Zebra GK420t", "Direct thermal", "3", "10",
                "0", "0", "0", "-", "Network", "127.0.0.1", "9100");
        return new ZplLabelBuilder2(zebra, doc, "1", app, false).getOutput();
    }

    /** A QR code, an ellipse, a rectangle and a line added as they come are drawn and printed where and as big as the defaults say. */
    @Test
    public void qrAndShapesAddedAsTheyComeAreDrawnAndPrinted() {
        Project doc = add(ActivityFieldPropertiesBarcodeQR.class, IdRes.qrActionButton, FieldEditorsTest.newProject());
        doc = add(ActivityFieldPropertiesEllipse.class, IdRes.ellipse_close_button, doc);
        doc = add(ActivityFieldPropertiesRectangle.class, IdRes.rectangleSaveButton, doc);
        doc = add(ActivityFieldPropertiesLine.class, IdRes.applyBtn, doc);

        BadgeElement qr = doc.getBadge(0);
        assertEquals(app.getString(R.string.field_fixed), qr.getValueType());
        assertEquals(app.getString(R.string.rotation0), qr.getRotation());
        assertEquals(app.getString(R.string.option_yes), qr.getVisibility());
        assertEquals("UTF-8", qr.getCharset());
        assertEquals(app.getString(R.string.qr_model_2), qr.getCodeModel());
        assertEquals(app.getString(R.string.rotation0), doc.getDrawing(0).getRotation());
        assertEquals(20, Double.parseDouble(doc.getSection(0).getExtra()), 0.001);
        assertEquals(10, Double.parseDouble(doc.getSection(0).getRegion()), 0.001);
        new PageRenderer(app, doc, true, null).draw(null, false, false, null, 800, 600);
        assertNotNull(qr.getBitmap());
        String out = zpl(doc);
        assertTrue(out, out.contains("^FO40,40") && out.contains("^BQN,2,3") && out.contains("^FDMA,123456789012"));
        assertTrue(out, out.contains("^GE120.0,80.0,2,B"));
        assertTrue(out, out.contains("^GB160,80,2") && out.contains("^GB160.0,0,2"));
        assertFalse(out, out.toLowerCase().matches("(?s).*(value|text)\\b.*"));
    }

    /** A picture added with no file chosen is refused with the no-file message, not added with a placeholder file. */
    @Test
    public void pictureWithNoFileIsNotAdded() {
        Activity editor = start(ActivityFieldPropertiesPicture.class, FieldEditorsTest.adding(ActivityFieldPropertiesPicture.class, FieldEditorsTest.newProject()));
        assertEquals(app.getString(R.string.label_no_file), text(editor, IdRes.picture_browse_value));
        editor.findViewById(IdRes.picture_save_button).performClick();
        assertNull(next(editor));
        assertEquals(app.getString(R.string.message_no_file), ShadowToast.getTextOfLatestToast());
    }
}
