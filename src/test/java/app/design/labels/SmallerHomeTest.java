package app.design.labels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.colors.DatabaseInitializer;
import app.label.LabelExportActivity;
import app.label.LabelTemplateActivity;
import app.label.PosterTemplates;
import app.model.ConfigItem;
import app.model.Project;
import app.store.KeyValueDatabase;
import app.store.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import res.R;
import talvorix.editors.shared.activities.ActivityDocumentDesign;
import talvorix.editors.shared.activities.ActivitySelectorOptions;

/** The smaller home, its label properties screen and the way to the designer. */
@RunWith(RobolectricTestRunner.class)
public class SmallerHomeTest {

    private final Application app = device();

    @Test(timeout = 20000)
    public void privacyConsentDeclinedClosesTheAppAcceptedGoesOn() {
        MainActivity main = start(MainActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.decline_button).performClick();
        assertTrue(main.isFinishing());
        assertFalse(new SettingsManager(app).areTermsAccepted());

        main = start(MainActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.accept_button).performClick();
        assertFalse(main.isFinishing());
        assertTrue(new SettingsManager(app).areTermsAccepted());
    }

    @Test(timeout = 20000)
    public void posterTemplateAndSavedLabelOpenTheDesignerAndTheDrawerOpensLabelDesign() {
        new DatabaseInitializer(app).initializeAll();
        new SettingsManager(app).acceptTerms();
        String poster = app.getString(R.string.templateTitle);
        LabelTemplateActivity template = new LabelTemplateActivity(app, poster);
        template.parseTemplate(new PosterTemplates().resolveTemplate(app, poster));
        Project shelf = template.getDocument();
        shelf.getSettings().setName("Shelf");
        new LabelExportActivity(shelf, "Shelf", app, null);

        Object[][] lists = {{R.id.documents_list, "CovidPrevention"}, {R.id.labels_list, "Shelf"}};
        for (Object[] list : lists) {
            MainActivity main = start(MainActivity.class, null);
            ((RecyclerView) main.findViewById((Integer) list[0])).getChildAt(0).performClick();
            Intent design = next(main);
            assertEquals(ActivityDocumentDesign.class.getName(), design.getComponent().getClassName());
            assertEquals(list[1], ((Project) design.getSerializableExtra("passingDocument")).getSettings().getName());
        }
        MainActivity main = start(MainActivity.class, null);
        shadowOf((ListView) main.findViewById(R.id.drawer_list)).performItemClick(2);
        assertEquals(LabelDesignActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test(timeout = 20000)
    public void labelDesignPicksTheRotationThenDoneSavesTheSizesAndOpensTheDesigner() {
        LabelDesignActivity design = start(LabelDesignActivity.class, null);
        design.findViewById(R.id.rotationRow).performClick();
        Intent options = next(design);
        assertEquals(ActivitySelectorOptions.class.getName(), options.getComponent().getClassName());
        ActivitySelectorOptions picker = start(ActivitySelectorOptions.class, options);
        shadowOf((ListView) picker.findViewById(R.id.options_list)).performItemClick(1);
        Intent back = next(picker);
        assertEquals(LabelDesignActivity.class.getName(), back.getComponent().getClassName());

        design = start(LabelDesignActivity.class, back);
        assertEquals(app.getString(R.string.rotation90), ((TextView) design.findViewById(R.id.rotationText)).getText().toString());
        type(design, R.id.widthRow, "62");
        type(design, R.id.heightRow, "29");
        design.findViewById(R.id.doneButton).performClick();
        Intent open = next(design);
        assertEquals(ActivityDocumentDesign.class.getName(), open.getComponent().getClassName());
        assertEquals(app.getString(R.string.rotation90), ((ConfigItem) open.getSerializableExtra("passingDesignSettings")).getRotation());
        assertEquals("62", ((ConfigItem) open.getSerializableExtra("passingDesignSettings")).getWidth());
        KeyValueDatabase saved = new KeyValueDatabase(app);
        assertEquals("62", saved.getOrCreateValue(app.getString(R.string.prefLabelWidth)));
        assertEquals("29", saved.getOrCreateValue(app.getString(R.string.prefLabelHeight)));
    }

    /** Taps a size row, types the value into its dialog and accepts. */
    private static void type(Activity activity, int rowId, String value) {
        activity.findViewById(rowId).performClick();
        answer(value);
    }
}
