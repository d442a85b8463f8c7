package talvorix.editors.shared.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import app.label.LabelFilesTest;
import app.label.LabelManager;
import app.model.ItemBase;
import app.model.Project;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import res.IdRes;

@RunWith(RobolectricTestRunner.class)
public class DesignerScreensTest {

    @Before
    public void deviceId() throws Exception {
        LabelFilesTest.firstStart(device());
    }

    /** Back from the print screen that the designer opened returns to the designer, and back from there goes home. */
    @Test
    public void backFromPrintingReturnsToTheDesignerAndThenHome() {
        ActivityDocumentDesign design = openDesigner();
        design.findViewById(IdRes.printButton).performClick();
        answer(null);
        ActivityPrintLabels print = start(ActivityPrintLabels.class, shadowOf(design).getNextStartedActivity());
        print.onBackPressed();
        design = start(ActivityDocumentDesign.class, shadowOf(print).getNextStartedActivity());
        design.onBackPressed();
        Intent home = new navigation.IntentFactory(RuntimeEnvironment.getApplication()).getHomeIntent();
        assertEquals(home.getComponent(), shadowOf(design).getNextStartedActivity().getComponent());
    }

    @Test
    public void propertiesOpenDesignerWithSettings() {
        LabelsActivityDocumentProperties props = Robolectric.buildActivity(LabelsActivityDocumentProperties.class).setup().get();
        props.findViewById(IdRes.nextButton).performClick();
        answer(null);
        Intent next = shadowOf(props).getNextStartedActivity();
        assertEquals(ActivityDocumentDesign.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("passingDesignSettings"));
        ActivityDocumentDesign design = Robolectric.buildActivity(ActivityDocumentDesign.class, next).setup().get();
        idle();
        assertFalse(design.isFinishing());
    }

    /** A column count typed in the properties screen travels in the settings handed to the designer. */
    @Test
    public void typedColumnCountReachesTheDesign() {
        LabelsActivityDocumentProperties props = Robolectric.buildActivity(LabelsActivityDocumentProperties.class).setup().get();
        props.findViewById(IdRes.columnsRow).performClick();
        answer("2");
        props.findViewById(IdRes.nextButton).performClick();
        answer(null);
        Intent next = shadowOf(props).getNextStartedActivity();
        assertEquals("2", ((app.model.ConfigItem) next.getSerializableExtra("passingDesignSettings")).getTitle());
    }

    /** Opens the designer the way the properties screen does, with a fresh design. */
    private static ActivityDocumentDesign openDesigner() {
        LabelsActivityDocumentProperties props = Robolectric.buildActivity(LabelsActivityDocumentProperties.class).setup().get();
        props.findViewById(IdRes.nextButton).performClick();
        answer(null);
        return start(ActivityDocumentDesign.class, shadowOf(props).getNextStartedActivity());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return type.cast(open(intent));
    }

    @Test
    public void addBarcodeThroughTypePickerAndEditor() {
        ActivityDocumentDesign design = openDesigner();
        design.findViewById(IdRes.addBarcodeButton).performClick();
        ActivitySelectorBarcodeType picker = start(ActivitySelectorBarcodeType.class, shadowOf(design).getNextStartedActivity());
        picker.findViewById(IdRes.doneButton).performClick();
        Intent toEditor = shadowOf(picker).getNextStartedActivity();
        assertEquals("formAddField", toEditor.getStringExtra("passingOrigin"));
        ActivityFieldPropertiesBarcodeStandard editor = start(ActivityFieldPropertiesBarcodeStandard.class, toEditor);
        editor.findViewById(IdRes.ACTION_BUTTON).performClick();
        Intent back = next(editor);
        app.model.Project doc = (app.model.Project) back.getSerializableExtra("passingDocument");
        assertEquals(1, doc.getElementCount());
        ActivityDocumentDesign again = start(ActivityDocumentDesign.class, back);
        assertFalse(again.isFinishing());
    }

    /** The designer holding a label named "Label" with one text field, as the text editor hands it back. */
    private static ActivityDocumentDesign designerWithText() {
        return start(ActivityDocumentDesign.class,
                FieldEditorsTest.addThrough(ActivityFieldPropertiesText.class, IdRes.Ma, FieldEditorsTest.newProject()));
    }

    /** Save writes the label file; the drawer's Open lists it, and picking it opens the designer on the same field. */
    @Test
    public void savedLabelIsOpenedAgain() {
        Intent withText = FieldEditorsTest.addThrough(ActivityFieldPropertiesText.class, IdRes.Ma, FieldEditorsTest.newProject());
        ItemBase text = ((Project) withText.getSerializableExtra("passingDocument")).getMarker(0);
        ActivityDocumentDesign design = start(ActivityDocumentDesign.class, withText);
        design.findViewById(IdRes.saveButton).performClick();
        assertTrue(new LabelManager(RuntimeEnvironment.getApplication(), "LABEL", null, null, null).listNames().contains("Label"));

        ((ListView) design.findViewById(IdRes.drawerList)).performItemClick(null, 13, 13);
        Intent toFiles = shadowOf(design).getNextStartedActivity();
        assertEquals("Edit label", toFiles.getStringExtra("passingKey"));
        ActivitySelectorFiles files = start(ActivitySelectorFiles.class, toFiles);
        clickRow((ListView) files.findViewById(IdRes.fileList), "Label");
        Intent reopened = shadowOf(files).getNextStartedActivity();
        Project doc = (Project) reopened.getSerializableExtra("passingDocument");
        assertEquals(1, doc.getMarkerCount());
        assertEquals(text.getName(), doc.getMarker(0).getName());
        assertEquals(text.getTextData(), doc.getMarker(0).getTextData());
        assertFalse(start(ActivityDocumentDesign.class, reopened).isFinishing());
    }

    /** Print asks to save first, then hands the label to the print screen. */
    @Test
    public void printSendsTheLabelToThePrintScreen() {
        ActivityDocumentDesign design = designerWithText();
        design.findViewById(IdRes.printButton).performClick();
        answer(null);
        Intent toPrint = shadowOf(design).getNextStartedActivity();
        assertEquals(ActivityPrintLabels.class.getName(), toPrint.getComponent().getClassName());
        assertEquals(1, ((Project) toPrint.getSerializableExtra("passingDocument")).getMarkerCount());
    }

    /** A line added and then undone once is gone from the label the designer hands on. */
    @Test
    public void undoTakesBackAnAddedLine() {
        ActivityDocumentDesign design = designerWithText();
        design.findViewById(IdRes.addLineButton).performClick();
        design.findViewById(IdRes.undoButton).performClick();
        design.findViewById(IdRes.printButton).performClick();
        answer(null);
        Project doc = (Project) shadowOf(design).getNextStartedActivity().getSerializableExtra("passingDocument");
        assertEquals(0, doc.getFrameCount());
        assertEquals(1, doc.getMarkerCount());
    }

    /**
     * The designer's "pick field" lists the fields and opens the picked one in its editor; the
     * rotation picked in the options screen comes back in the field, and the editor updates that
     * field instead of adding one.
     */
    @Test
    public void pickedFieldIsEditedInPlace() {
        ActivityDocumentDesign design = designerWithText();
        ((ListView) design.findViewById(IdRes.drawerList)).performItemClick(null, 5, 5);
        Intent toPicker = shadowOf(design).getNextStartedActivity();
        String name = ((Project) toPicker.getSerializableExtra("passingDocument")).getMarker(0).getTitle();
        ActivitySelectorOptionsDescriptions picker = start(ActivitySelectorOptionsDescriptions.class, toPicker);
        ((ListView) picker.findViewById(IdRes.options_list)).performItemClick(null, 0, 0);
        ActivityFieldPropertiesText editor = start(ActivityFieldPropertiesText.class, shadowOf(picker).getNextStartedActivity());
        assertEquals(name, ((TextView) editor.findViewById(IdRes.Ua)).getText().toString());
        editor.findViewById(IdRes.ob).performClick();
        ActivitySelectorOptions options = start(ActivitySelectorOptions.class, shadowOf(editor).getNextStartedActivity());
        clickRow((ListView) options.findViewById(res.R.id.options_list), "90");
        editor = start(ActivityFieldPropertiesText.class, shadowOf(options).getNextStartedActivity());
        editor.findViewById(IdRes.Ma).performClick();
        Project edited = (Project) next(editor).getSerializableExtra("passingDocument");
        assertEquals(1, edited.getMarkerCount());
        assertEquals("90", edited.getMarker(0).getRotation());
    }

    /** The rotation row of the document properties goes through the options screen and comes back in the settings, with the name typed before. */
    @Test
    public void documentRotationIsPickedInTheOptionsScreen() {
        LabelsActivityDocumentProperties props = Robolectric.buildActivity(LabelsActivityDocumentProperties.class).setup().get();
        props.findViewById(IdRes.nameRow).performClick();
        answer("Fish");
        props.findViewById(IdRes.rotationRow).performClick();
        idle();
        ActivitySelectorOptions options = start(ActivitySelectorOptions.class, shadowOf(props).getNextStartedActivity());
        clickRow((ListView) options.findViewById(res.R.id.options_list), "180");
        Intent back = shadowOf(options).getNextStartedActivity();
        assertEquals(LabelsActivityDocumentProperties.class.getName(), back.getComponent().getClassName());
        assertEquals("180", ((app.model.ConfigItem) back.getSerializableExtra("passingDesignSettings")).getRotation());
        assertEquals("Fish", ((app.model.ConfigItem) back.getSerializableExtra("passingDesignSettings")).getName());
        assertFalse(start(LabelsActivityDocumentProperties.class, back).isFinishing());
    }

    /** A paragraph added at 5,5 mm, tapped and dragged 20 mm down, moves to 5,25 and keeps its size. */
    @Test
    public void draggedParagraphMovesAndKeepsItsSize() throws Exception {
        ActivityDocumentDesign design = openDesigner();
        design.findViewById(IdRes.addParagraphButton).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        answer("Fresh fish");
        java.lang.reflect.Field current = ActivityDocumentDesign.class.getDeclaredField("currentDesign");
        current.setAccessible(true);
        app.model.DetailedItem added = ((Project) current.get(design)).getLayer(0);
        String width = added.getWidth(), height = added.getHeight();
        drag(design, "5", "5", "5", "25", 2);
        design.findViewById(IdRes.printButton).performClick();
        answer(null);
        app.model.DetailedItem paragraph = ((Project) shadowOf(design).getNextStartedActivity().getSerializableExtra("passingDocument")).getLayer(0);
        assertEquals("5.0,25.0", paragraph.getX() + "," + paragraph.getY());
        assertEquals(width + "x" + height, paragraph.getWidth() + "x" + paragraph.getHeight());
    }

    /** A Code 128 added in its editor, picked on the canvas and dragged 20 mm down, keeps its X and moves 20 mm down. */
    @Test
    public void draggedBarcodeMovesAlongTheDrag() throws Exception {
        ActivityDocumentDesign design = openDesigner();
        Activity editor = code128Editor(design);
        editor.findViewById(IdRes.ACTION_BUTTON).performClick();
        design = (ActivityDocumentDesign) open(next(editor));
        java.lang.reflect.Field current = ActivityDocumentDesign.class.getDeclaredField("currentDesign");
        current.setAccessible(true);
        app.model.Element code = ((Project) current.get(design)).getElement(0);
        double x = Double.parseDouble(code.getX()), y = Double.parseDouble(code.getY());
        drag(design, code.getX(), code.getY(), code.getX(), Double.toString(y + 20), 2);
        design.findViewById(IdRes.printButton).performClick();
        answer(null);
        app.model.Element moved = ((Project) shadowOf(design).getNextStartedActivity().getSerializableExtra("passingDocument")).getElement(0);
        assertEquals(x, Double.parseDouble(moved.getX()), 0.5);
        assertEquals(y + 20, Double.parseDouble(moved.getY()), 0.5);
    }

    /** The editor of a Code 128 that the designer's add-barcode chooser opens. */
    private static Activity code128Editor(ActivityDocumentDesign design) {
        design.findViewById(IdRes.addBarcodeButton).performClick();
        Activity picker = open(shadowOf(design).getNextStartedActivity());
        picker.findViewById(IdRes.nameLabel).performClick();
        return open(shadowOf(picker).getNextStartedActivity());
    }

    /**
     * A Code 128 turned to 180 in its editor, picked on the canvas and resized from its handle: its
     * top position follows the touch across the label.
     */
    @Test
    public void resizedUpsideDownBarcodeTakesTheTouchAsItsTop() throws Exception {
        ActivityDocumentDesign design = openDesigner();
        Activity editor = code128Editor(design);
        editor.findViewById(IdRes.ROTATION_VALUE).performClick();
        Activity options = open(next(editor));
        clickRow((ListView) options.findViewById(res.R.id.options_list), "180");
        editor = open(shadowOf(options).getNextStartedActivity());
        editor.findViewById(IdRes.ACTION_BUTTON).performClick();
        design = (ActivityDocumentDesign) open(next(editor));
        java.lang.reflect.Field current = ActivityDocumentDesign.class.getDeclaredField("currentDesign");
        current.setAccessible(true);
        app.model.Element code = ((Project) current.get(design)).getElement(0);
        drag(design, code.getLeftPosition(), code.getTopPosition(), code.getLeftPosition(), code.getTopPosition(), 2);
        java.lang.reflect.Field bounds = ActivityDocumentDesign.class.getDeclaredField("selectionBounds");
        java.lang.reflect.Field sizes = ActivityDocumentDesign.class.getDeclaredField("sizeConverter");
        bounds.setAccessible(true);
        sizes.setAccessible(true);
        int x = ((app.label2.MapGridActivity) bounds.get(design)).getAnchorX();
        int y = ((app.label2.MapGridActivity) bounds.get(design)).getAnchorY();
        android.view.View canvas = design.findViewById(IdRes.canvasFrame);
        design.onTouch(canvas, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        design.onTouch(canvas, android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, x + 40, y + 20, 0));
        design.onTouch(canvas, android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, x + 40, y + 20, 0));
        design.findViewById(IdRes.printButton).performClick();
        answer(null);
        app.model.Element resized = ((Project) shadowOf(design).getNextStartedActivity().getSerializableExtra("passingDocument")).getElement(0);
        double touchX = ((app.label2.ImageScaler) sizes.get(design)).toUnits(x + 40);
        assertEquals(touchX, Double.parseDouble(resized.getTopPosition()), 0.001);
    }
}
