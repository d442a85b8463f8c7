package talvorix.editors.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import app.store.SettingsManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import res.R;

/** The home screen, its menus, pickers, scanner, NFC and about screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    private final Application app = device();

    @Test(timeout = 20000)
    public void homeAsksForTermsThenEveryTileAndDrawerEntryOpensItsScreen() {
        LabelsActivityMain main = start(LabelsActivityMain.class, null);
        assertFalse(new SettingsManager(app).areTermsAccepted());
        Dialog terms = ShadowDialog.getLatestDialog();
        assertNotNull(terms);
        // before the terms are accepted a tile only shows the terms again
        main.findViewById(R.id.config_tile).performClick();
        assertEquals(null, next(main));
        terms = ShadowDialog.getLatestDialog();
        terms.findViewById(R.id.accept_button).performClick();
        assertTrue(new SettingsManager(app).areTermsAccepted());

        main.findViewById(R.id.config_tile).performClick();
        Intent sent = next(main);
        assertEquals(ActivityConfigMenu.class.getName(), sent.getComponent().getClassName());
        assertEquals("originMainMenu", sent.getStringExtra("originKey"));
        assertTrue(main.isFinishing());

        // the drawer: position -> screen (0, 1, 5, 10 are header and sections)
        Object[][] drawer = {{2, ActivityPrintLabels.class}, {3, ActivitySelectorFiles.class}, {4, ActivitySelectorLabelAction.class},
                {6, ActivitySelectorFiles.class}, {8, ActivityDatabaseEditorMenu.class}, {9, ActivityListEditorMenu.class},
                {11, ActivityPropertiesPrinter.class}, {12, ActivityConfigApp.class}, {13, ActivityStoreMenu.class},
                {14, LabelsActivityAbout.class}};
        for (Object[] row : drawer) {
            Intent opened = clickRow(LabelsActivityMain.class, null, R.id.menu_list, (Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), opened.getComponent().getClassName());
        }
        // "print label" in the drawer opens the file list in print mode, which lists labels
        assertEquals(app.getString(R.string.keyPrintLabel), clickRow(LabelsActivityMain.class, null, R.id.menu_list, 6).getStringExtra("passingKey"));
    }

    /** Starts a screen, taps one row of its list and returns the Intent it sent. */
    private Intent clickRow(Class<? extends Activity> type, Intent intent, int listId, int position) {
        Activity activity = start(type, intent);
        ListView list = activity.findViewById(listId);
        shadowOf(list).performItemClick(position);
        return next(activity);
    }

    @Test(timeout = 20000)
    public void menuRowsOpenTheirScreensAndCountUse() {
        Object[][] rows = {
                {ActivityToolsMenu.class, R.id.toolsList, 3, ActivityDatabaseEditorMenu.class},
                {ActivityToolsMenu.class, R.id.toolsList, 5, ActivityListEditorMenu.class},
                {ActivityFunctionsMenu.class, R.id.optionList, 1, ActivityChaves.class},
                {ActivityFunctionsMenu.class, R.id.optionList, 3, ActivityOnlineReprint.class},
                {ActivityFunctionsMenu.class, R.id.optionList, 5, ActivityPrintPCTemplates.class},
                {ActivityFunctionsMenu.class, R.id.optionList, 11, ActivityDatabaseEditorMenu.class},
                {ActivityFunctionsMenu.class, R.id.optionList, 13, ActivityListEditorMenu.class},
                {ActivityConfigMenu.class, R.id.menuListView, 1, ActivityConfigApp.class},
                {ActivityConfigMenu.class, R.id.menuListView, 3, ActivityConfigPrinterList.class},
                {ActivityConfigMenu.class, R.id.menuListView, 5, ActivityConfigPeripherals.class},
                {ActivityConfigMenu.class, R.id.menuListView, 7, ActivityConfigAutomation.class},
                {ActivityPrintMenu.class, R.id.id_list_view, 1, ActivityPrintLabels.class},
                {ActivityPrintMenu.class, R.id.id_list_view, 3, ActivityPrintDocuments.class},
                {ActivityPrintMenu.class, R.id.id_list_view, 5, ActivityPrintPCTemplates.class},
                {ActivityPrintMenu.class, R.id.id_list_view, 7, ActivityOnlineReprint.class},
        };
        for (Object[] row : rows) {
            @SuppressWarnings("unchecked")
            Intent opened = clickRow((Class<? extends Activity>) row[0], null, (Integer) row[1], (Integer) row[2]);
            assertNotNull(row[0] + " row " + row[2], opened);
            assertEquals(((Class<?>) row[3]).getName(), opened.getComponent().getClassName());
        }
        // the list editor row was used most: the home shortcut tile now offers it
        clickRow(ActivityFunctionsMenu.class, null, R.id.optionList, 13);
        assertEquals(app.getString(R.string.titleLocalEditLists), new app.logging.MenuActivity(app, null, null, null).getCurrentTitle());

        Object[][] peripherals = {{R.id.cuttersLayoutId, ActivityConfigCuttersList.class},
                {R.id.applicatorsLayoutId, ActivityConfigApplicatorsList.class}, {R.id.dispensersLayoutId, ActivityConfigDispensersList.class}};
        for (Object[] row : peripherals) {
            ActivityConfigPeripherals menu = start(ActivityConfigPeripherals.class, null);
            menu.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), next(menu).getComponent().getClassName());
        }
    }

    private Intent filesWith(String key) {
        return new Intent().putExtra("passingKey", key);
    }

    @Test(timeout = 20000)
    public void fileListMakesASampleThenCopiesRenamesAndDeletesIt() {
        new app.colors.DatabaseInitializer(app).initializeAll();
        ActivitySelectorFiles files = start(ActivitySelectorFiles.class, filesWith(app.getString(R.string.keySampleLabel)));
        ListView list = files.findViewById(R.id.fileList);
        assertTrue(list.getCount() > 0);
        String sample = (String) list.getItemAtPosition(0);
        shadowOf(list).performItemClick(0);
        Intent design = next(files);
        assertEquals(ActivityDocumentDesign.class.getName(), design.getComponent().getClassName());
        assertNotNull(design.getSerializableExtra("passingDocument"));
        File labels = new File(app.getFilesDir(), "Labels");
        assertTrue(new File(labels, sample + ".blf").exists());

        // copy it under a new name
        pickAndAnswer(app.getString(R.string.keyCopyLabel), sample, "Copied");
        assertTrue(new File(labels, "Copied.blf").exists());
        assertTrue(new File(labels, sample + ".blf").exists());
        // rename the copy
        pickAndAnswer(app.getString(R.string.keyRenameLabel), "Copied", "Renamed");
        assertTrue(new File(labels, "Renamed.blf").exists());
        assertFalse(new File(labels, "Copied.blf").exists());
        // delete it
        pickAndAnswer(app.getString(R.string.keyDeleteLabel), "Renamed", null);
        assertFalse(new File(labels, "Renamed.blf").exists());
        assertTrue(new File(labels, sample + ".blf").exists());
    }

    /** Opens the file list with a key, taps the label, types the name (if any) and confirms. */
    private void pickAndAnswer(String key, String label, String typed) {
        ActivitySelectorFiles files = start(ActivitySelectorFiles.class, filesWith(key));
        ListView list = files.findViewById(R.id.fileList);
        shadowOf(list).performItemClick(indexOf(list, label));
        answer(typed);
        assertEquals(ActivitySelectorLabelAction.class.getName(), next(files).getComponent().getClassName());
    }
}
