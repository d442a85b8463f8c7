package talvorix.editors.shared.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.app.Activity;
import android.content.Intent;
import app.model.ConfigItem;
import app.model.Ean128Element;
import app.model.ItemBase;
import app.model.Project;
import java.util.function.ToIntFunction;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import res.IdRes;
import res.R;

@RunWith(RobolectricTestRunner.class)
public class FieldEditorsTest {

    @Before
    public void deviceId() {
        device();
    }

    static Project newProject() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        return new Project(new ConfigItem(app, "Label", "60", "40", "1", "Gap", "-", "Default", "No", "Private"));
    }

    /** Opens an editor for a new field as the type picker does, presses its button and returns what it sends. */
    static Intent addThrough(Class<? extends Activity> editor, int button, Project doc) {
        Activity activity = start(editor, adding(editor, doc));
        activity.findViewById(button).performClick();
        return next(activity);
    }

    /** What the type picker sends an editor to add a field to the label. */
    static Intent adding(Class<? extends Activity> editor, Project doc) {
        return new Intent(RuntimeEnvironment.getApplication(), editor).putExtra("passingDocument", doc).putExtra("passingOrigin", "formAddField");
    }

    /** Taps a data-source row, picks the source in the options screen and returns the source's own screen. */
    private static Activity pickSource(Activity screen, int row, String source) {
        screen.findViewById(row).performClick();
        Activity options = open(shadowOf(screen).getNextStartedActivity());
        clickRow(options.findViewById(R.id.options_list), source);
        Activity back = open(shadowOf(options).getNextStartedActivity());
        return open(shadowOf(back).getNextStartedActivity());
    }

    /** Each field editor, opened to add a field, hands the designer the label with one more field of its kind. */
    @Test
    public void everyEditorAddsItsFieldKind() {
        Object[][] editors = {
            {ActivityFieldPropertiesBarcodeQR.class, IdRes.qrActionButton, (ToIntFunction<Project>) Project::getBadgeCount},
            {ActivityFieldPropertiesEllipse.class, IdRes.ellipse_close_button, (ToIntFunction<Project>) Project::getDrawingCount},
            {ActivityFieldPropertiesLine.class, IdRes.applyBtn, (ToIntFunction<Project>) Project::getFrameCount},
            {ActivityFieldPropertiesRectangle.class, IdRes.rectangleSaveButton, (ToIntFunction<Project>) Project::getSectionCount},
            {ActivityFieldPropertiesText.class, IdRes.Ma, (ToIntFunction<Project>) Project::getMarkerCount},
            {ActivityFieldPropertiesParagraph.class, R.id.field_properties_paragraph_action, (ToIntFunction<Project>) Project::getLayerCount},
            {ActivityFieldPropertiesBarcodeITF14.class, R.id.field_properties_barcode_itf14_action, (ToIntFunction<Project>) Project::getShapeCount},
            {ActivityFieldPropertiesBarcodeCodabar.class, R.id.field_properties_barcode_codabar_action, (ToIntFunction<Project>) Project::getTextCount},
            {ActivityFieldPropertiesBarcodeGS1128.class, R.id.field_properties_barcode_gs1128_action, (ToIntFunction<Project>) Project::getLineCount},
            {ActivityFieldPropertiesBarcodeDatamatrix.class, R.id.field_properties_barcode_datamatrix_action, (ToIntFunction<Project>) Project::getImageCount},
            {ActivityFieldPropertiesBarcodePDF417.class, R.id.field_properties_barcode_pdf417_action, (ToIntFunction<Project>) Project::getStickerCount},
        };
        for (Object[] e : editors) {
            @SuppressWarnings("unchecked") Class<? extends Activity> editor = (Class<? extends Activity>) e[0];
            @SuppressWarnings("unchecked") ToIntFunction<Project> count = (ToIntFunction<Project>) e[2];
            Intent back = addThrough(editor, (Integer) e[1], newProject());
            assertNotNull(editor.getSimpleName(), back);
            assertEquals(editor.getSimpleName(), ActivityDocumentDesign.class.getName(), back.getComponent().getClassName());
            assertEquals(editor.getSimpleName(), 1, count.applyAsInt((Project) back.getSerializableExtra("passingDocument")));
        }
    }

    /**
     * A text field whose data source is a variable opens that variable's screen; its save button
     * builds the key and hands it back inside the field to the text editor. A barcode field's
     * counter goes the same way.
     */
    @Test
    public void variableScreensWriteTheirKeyIntoTheField() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        new app.store.PrinterDatabase(app).loadDefaultPrinters(); // as the app's first start does
        Object[][] sources = {
            // data source, its screen, save button, key prefix, whether save also leaves (else back does)
            {"Counter", ActivityVariableCounter.class, IdRes.confirmButton, "[CNT]", true},
            {"Database", ActivityVariableDatabase.class, IdRes.variableDatabaseButton, "[DBS]", true},
            {"Linked", ActivityVariableFieldLink.class, IdRes.save_button, "[LNK]", true},
            {"Check Digit", ActivityVariableCheckDigit.class, IdRes.cdApplyButton, "[VCD]", false},
            {"Expiry Date", ActivityVariableDateOffset.class, IdRes.dateOffsetAcceptButton, "[DTO]", true},
        };
        for (Object[] s : sources) {
            ItemBase text = new ItemBase(app).createDefault();
            text.setSize((String) s[0]);
            // the data-source picker returns to the text editor like this, and it goes straight on
            Intent back = adding(ActivityFieldPropertiesText.class, newProject()).putExtra("passingText", text).putExtra("passingKey", "textDataSource");
            Activity editor = open(back);
            Intent toScreen = shadowOf(editor).getNextStartedActivity();
            assertEquals((String) s[0], ((Class<?>) s[1]).getName(), toScreen.getComponent().getClassName());
            Activity screen = open(toScreen);
            screen.findViewById((Integer) s[2]).performClick();
            if (!(Boolean) s[4]) {
                assertNull((String) s[0], shadowOf(screen).getNextStartedActivity());
                screen.onBackPressed();
            }
            idle();
            Intent result = shadowOf(screen).getNextStartedActivity();
            assertNotNull((String) s[0], result);
            assertEquals((String) s[0], ActivityFieldPropertiesText.class.getName(), result.getComponent().getClassName());
            String key = ((ItemBase) result.getSerializableExtra("passingText")).getKeyType();
            assertTrue(s[0] + ": " + key, key.startsWith((String) s[3]));
        }

        // a new ITF-14 field whose data source is set to Counter in the options screen
        Activity itf14 = open(adding(ActivityFieldPropertiesBarcodeITF14.class, newProject()));
        Activity counter = pickSource(itf14, R.id.field_properties_barcode_itf14_data_source_row, "Counter");
        counter.findViewById(IdRes.startValue).performClick();
        answer("5");
        counter.findViewById(IdRes.confirmButton).performClick();
        Intent result = shadowOf(counter).getNextStartedActivity();
        assertEquals(ActivityFieldPropertiesBarcodeITF14.class.getName(), result.getComponent().getClassName());
        String key = ((app.model.BarcodeField) result.getSerializableExtra("passingBarcodeITF14")).getDataKey();
        assertTrue(key, key.startsWith("[CNT]|"));
        assertEquals(key, "00000000000005", key.split("\\|")[6]); // the start is the current value
    }

    /** A value typed in the linked-field screen's third column is still there after a trim is picked on the selector. */
    @Test
    public void linkedScreenKeepsATypedCellAcrossTheSelector() {
        ItemBase text = new ItemBase(RuntimeEnvironment.getApplication()).createDefault();
        text.setSize("Linked");
        Activity editor = open(adding(ActivityFieldPropertiesText.class, newProject()).putExtra("passingText", text).putExtra("passingKey", "textDataSource"));
        Activity linked = open(shadowOf(editor).getNextStartedActivity());
        linked.findViewById(IdRes.third_value_1).performClick();
        answer("3");
        linked.findViewById(IdRes.trim_value_1).performClick();
        Activity selector = open(shadowOf(linked).getNextStartedActivity());
        android.widget.ListView list = selector.findViewById(R.id.options_list);
        list.performItemClick(null, 0, 0);
        Activity again = open(next(selector));
        assertEquals(ActivityVariableFieldLink.class, again.getClass());
        assertEquals("3", text(again, IdRes.third_value_1));
    }

    /** The GS1 screen fills the GS1-128 field's AI table: a typed value on row 1, a counter on row 2, a date offset on row 3. */
    @Test
    public void gs1ScreenFillsTheAiTable() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        new app.store.PrinterDatabase(app).loadDefaultPrinters(); // as the app's first start does
        Activity editor = open(adding(ActivityFieldPropertiesBarcodeGS1128.class, newProject()));
        editor.findViewById(R.id.field_properties_barcode_gs1128_gs1_row).performClick();
        Activity gs1 = open(shadowOf(editor).getNextStartedActivity());
        Activity counter = pickSource(gs1, IdRes.type_button_2, "Counter");
        counter.findViewById(IdRes.confirmButton).performClick();
        gs1 = open(shadowOf(counter).getNextStartedActivity());
        Activity dateOffset = pickSource(gs1, IdRes.type_button_3, "Expiry Date");
        dateOffset.findViewById(IdRes.dateOffsetAcceptButton).performClick();
        gs1 = open(shadowOf(dateOffset).getNextStartedActivity());
        gs1.findViewById(IdRes.ai_value_1).performClick();
        answer("10614141123456789");
        gs1.findViewById(IdRes.button_save).performClick();
        gs1.onBackPressed();
        editor = open(shadowOf(gs1).getNextStartedActivity());
        editor.findViewById(R.id.field_properties_barcode_gs1128_action).performClick();
        idle();
        Ean128Element barcode = ((Project) shadowOf(editor).getNextStartedActivity().getSerializableExtra("passingDocument")).getLine(0);
        assertEquals("10614141123456789", barcode.getGs1Properties().getData(0)); // the check digit is added when printing
        assertTrue(barcode.getGs1Properties().getValueKey(1).startsWith("[CNT]"));
        assertTrue(barcode.getGs1Properties().getValueKey(2).startsWith("[DTO]"));
    }
}
