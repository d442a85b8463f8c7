package talvorix.editors.shared.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import app.model.ConfigItem;
import app.model.Project;
import java.util.function.ToIntFunction;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
}
