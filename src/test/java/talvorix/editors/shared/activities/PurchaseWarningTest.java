package talvorix.editors.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import app.model.Project;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import res.IdRes;
import res.R;

/** The print screen warns of each element kind that the purchases do not cover, and prints all the same. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseWarningTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        termsAccepted(ScreenTests.device());
    }

    /** A label made through the field editors: a Codabar barcode, a QR code, a text and a text fed from a database field. */
    private Project label() {
        Project doc = FieldEditorsTest.newProject();
        doc = (Project) FieldEditorsTest.addThrough(ActivityFieldPropertiesBarcodeCodabar.class, R.id.field_properties_barcode_codabar_action, doc).getSerializableExtra("passingDocument");
        doc = (Project) FieldEditorsTest.addThrough(ActivityFieldPropertiesBarcodeQR.class, IdRes.qrActionButton, doc).getSerializableExtra("passingDocument");
        doc = (Project) FieldEditorsTest.addThrough(ActivityFieldPropertiesText.class, IdRes.Ma, doc).getSerializableExtra("passingDocument");
        doc = (Project) FieldEditorsTest.addThrough(ActivityFieldPropertiesText.class, IdRes.Ma, doc).getSerializableExtra("passingDocument");
        doc.getMarker(1).setSize(app.getString(R.string.Jg)); // the data source row's "Database" choice
        return doc;
    }

    /** Presses Print on the print screen, opened with the purchase lists its callers hand on, and returns the texts of the dialogs shown. */
    private String warningOnPrint(String type, String sku) {
        Intent intent = (sku == null ? new Intent() : paid(app, type, sku)).setClass(app, ActivityPrintLabels.class).putExtra("passingDocument", label());
        ActivityPrintLabels screen = start(ActivityPrintLabels.class, intent);
        screen.findViewById(IdRes.printButton).performClick();
        idle();
        StringBuilder texts = new StringBuilder();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(android.view.View view, StringBuilder texts) {
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void unpaidLabelWarnsOfEachKindAndPaidLabelDoesNot() {
        String warning = warningOnPrint(null, null);
        assertTrue(warning, warning.contains(app.getString(R.string.warningRestricted)));
        assertTrue(warning, warning.contains(app.getString(R.string.warningLinear)));
        assertTrue(warning, warning.contains(app.getString(R.string.warning2d)));
        assertTrue(warning, warning.contains(app.getString(R.string.warningTexts)));
        assertFalse(warning, warning.contains(app.getString(R.string.warningGs1)));

        ShadowDialog.reset();
        String paid = warningOnPrint("subs", "subscription_standard");
        assertFalse(paid, paid.contains(app.getString(R.string.warningRestricted)));
    }

    @Test
    public void aBoughtInAppItemIsNotHandedOnAsAnEntitlement() {
        String warning = warningOnPrint("inapp", "barcodes_2d");
        assertTrue(warning, warning.contains(app.getString(R.string.warning2d)));
    }
}
