package talvorix.editors.shared.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import res.IdRes;

@RunWith(RobolectricTestRunner.class)
public class DesignerScreensTest {

    @Before
    public void deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @Test
    public void propertiesOpenDesignerWithSettings() {
        LabelsActivityDocumentProperties props = Robolectric.buildActivity(LabelsActivityDocumentProperties.class).setup().get();
        props.findViewById(IdRes.nextButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(props).getNextStartedActivity();
        assertEquals(ActivityDocumentDesign.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("passingDesignSettings"));
        ActivityDocumentDesign design = Robolectric.buildActivity(ActivityDocumentDesign.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(design.isFinishing());
    }

    /** Opens the designer the way the properties screen does, with a fresh design. */
    private static ActivityDocumentDesign openDesigner() {
        LabelsActivityDocumentProperties props = Robolectric.buildActivity(LabelsActivityDocumentProperties.class).setup().get();
        props.findViewById(IdRes.nextButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return start(ActivityDocumentDesign.class, shadowOf(props).getNextStartedActivity());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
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
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(editor).getNextStartedActivity();
        app.model.Project doc = (app.model.Project) back.getSerializableExtra("passingDocument");
        assertEquals(1, doc.getElementCount());
        ActivityDocumentDesign again = start(ActivityDocumentDesign.class, back);
        assertFalse(again.isFinishing());
    }
}
