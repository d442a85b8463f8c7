package talvorix.editors.shared.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import app.model.ConfigItem;
import app.model.Ean128Element;
import app.model.ItemBase;
import app.model.Project;
import java.util.function.ToIntFunction;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import res.IdRes;
import res.R;

@RunWith(RobolectricTestRunner.class)
public class FieldEditorsTest {

    @Before
    public void deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    static Project newProject() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        return new Project(new ConfigItem(app, "Label", "60", "40", "1", "Gap", "-", "Default", "No", "Private"));
    }

    /** Opens an editor for a new field as the type picker does, presses its button and returns what it sends. */
    static Intent addThrough(Class<? extends Activity> editor, int button, Project doc) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor)
                .putExtra("passingDocument", doc).putExtra("passingOrigin", "formAddField");
        Activity activity = Robolectric.buildActivity(editor, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Each field editor, opened to add a field, hands the designer the label with one more field of its kind. */
    @Test
    public void everyEditorAddsItsFieldKind() {
        Object[][] editors = {
            {ActivityFieldPropertiesBarcodeQR.class, IdRes.qrActionButton, (ToIntFunction<Project>) Project::getBadgeCount},
            {ActivityFieldPropertiesEllipse.class, IdRes.ellipse_close_button, (ToIntFunction<Project>) Project::getDrawingCount},
            {ActivityFieldPropertiesLine.class, IdRes.applyBtn, (ToIntFunction<Project>) Project::getFrameCount},
            {ActivityFieldPropertiesPicture.class, IdRes.picture_save_button, (ToIntFunction<Project>) Project::getNoteCount},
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

    static void clickRow(ListView list, String row) {
        for (int i = 0; i < list.getCount(); i++) {
            if (row.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail(row + " not listed");
    }

    /** As the system does between screens, the extras are copied through a Parcel. */
    static Intent parcelled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    static Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(activityClass(intent), parcelled(intent)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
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
            Intent back = new Intent(app, ActivityFieldPropertiesText.class).putExtra("passingDocument", newProject())
                    .putExtra("passingText", text).putExtra("passingKey", "textDataSource").putExtra("passingOrigin", "formAddField");
            Activity editor = open(back);
            Intent toScreen = shadowOf(editor).getNextStartedActivity();
            assertEquals((String) s[0], ((Class<?>) s[1]).getName(), toScreen.getComponent().getClassName());
            Activity screen = open(toScreen);
            screen.findViewById((Integer) s[2]).performClick();
            if (!(Boolean) s[4]) {
                assertNull((String) s[0], shadowOf(screen).getNextStartedActivity());
                screen.onBackPressed();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent result = shadowOf(screen).getNextStartedActivity();
            assertNotNull((String) s[0], result);
            assertEquals((String) s[0], ActivityFieldPropertiesText.class.getName(), result.getComponent().getClassName());
            String key = ((ItemBase) result.getSerializableExtra("passingText")).getKeyType();
            assertTrue(s[0] + ": " + key, key.startsWith((String) s[3]));
        }

        // a new ITF-14 field whose data source is set to Counter in the options screen
        Activity itf14 = open(new Intent(app, ActivityFieldPropertiesBarcodeITF14.class)
                .putExtra("passingDocument", newProject()).putExtra("passingOrigin", "formAddField"));
        itf14.findViewById(R.id.field_properties_barcode_itf14_data_source_row).performClick();
        Activity options = open(shadowOf(itf14).getNextStartedActivity());
        clickRow(options.findViewById(R.id.options_list), "Counter");
        itf14 = open(shadowOf(options).getNextStartedActivity());
        Activity counter = open(shadowOf(itf14).getNextStartedActivity());
        counter.findViewById(IdRes.startValue).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        counter.findViewById(IdRes.confirmButton).performClick();
        Intent result = shadowOf(counter).getNextStartedActivity();
        assertEquals(ActivityFieldPropertiesBarcodeITF14.class.getName(), result.getComponent().getClassName());
        String key = ((app.model.BarcodeField) result.getSerializableExtra("passingBarcodeITF14")).getDataKey();
        assertTrue(key, key.startsWith("[CNT]|00000000000005|"));
    }

    /** The GS1 screen fills the GS1-128 field's AI table: a typed value on row 1, a counter on row 2, a date offset on row 3. */
    @Test
    public void gs1ScreenFillsTheAiTable() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        new app.store.PrinterDatabase(app).loadDefaultPrinters(); // as the app's first start does
        Activity editor = open(new Intent(app, ActivityFieldPropertiesBarcodeGS1128.class)
                .putExtra("passingDocument", newProject()).putExtra("passingOrigin", "formAddField"));
        editor.findViewById(R.id.field_properties_barcode_gs1128_gs1_row).performClick();
        Activity gs1 = open(shadowOf(editor).getNextStartedActivity());
        gs1.findViewById(IdRes.type_button_2).performClick();
        Activity options = open(shadowOf(gs1).getNextStartedActivity());
        clickRow(options.findViewById(R.id.options_list), "Counter");
        gs1 = open(shadowOf(options).getNextStartedActivity());
        Activity counter = open(shadowOf(gs1).getNextStartedActivity());
        counter.findViewById(IdRes.confirmButton).performClick();
        gs1 = open(shadowOf(counter).getNextStartedActivity());
        gs1.findViewById(IdRes.type_button_3).performClick();
        options = open(shadowOf(gs1).getNextStartedActivity());
        clickRow(options.findViewById(R.id.options_list), "Expiry Date");
        gs1 = open(shadowOf(options).getNextStartedActivity());
        Activity dateOffset = open(shadowOf(gs1).getNextStartedActivity());
        dateOffset.findViewById(IdRes.dateOffsetAcceptButton).performClick();
        gs1 = open(shadowOf(dateOffset).getNextStartedActivity());
        gs1.findViewById(IdRes.ai_value_1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("10614141123456789");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        gs1.findViewById(IdRes.button_save).performClick();
        gs1.onBackPressed();
        editor = open(shadowOf(gs1).getNextStartedActivity());
        editor.findViewById(R.id.field_properties_barcode_gs1128_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Ean128Element barcode = ((Project) shadowOf(editor).getNextStartedActivity().getSerializableExtra("passingDocument")).getLine(0);
        assertEquals("106141411234567897", barcode.getGs1Properties().getData(0));
        assertTrue(barcode.getGs1Properties().getValueKey(1).startsWith("[CNT]"));
        assertTrue(barcode.getGs1Properties().getValueKey(2).startsWith("[DTO]"));
    }
}
