package talvorix.editors.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;

import app.store.PrinterDatabase;
import app.store.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import res.R;

/** The option lists that the screens open offer their choices, and the choice reaches its reader. */
@RunWith(RobolectricTestRunner.class)
public class OptionListsTest {

    private Application app;
    private SettingsManager settings;

    @Before
    public void setUp() {
        app = device();
        settings = termsAccepted(app);
        new PrinterDatabase(app).getPrinterNames(); // the home screen's first read fills the printer slots
    }

    /** Taps the row, picks the option in the selector it opens and returns where the selector went. */
    private Intent pick(Activity screen, int listId, int row, String option) {
        shadowOf((ListView) screen.findViewById(listId)).performItemClick(row);
        return choose(next(screen), option);
    }

    private Intent choose(Intent toSelector, String option) {
        ActivitySelectorOptions selector = start(ActivitySelectorOptions.class, toSelector);
        clickRow((ListView) selector.findViewById(R.id.options_list), option);
        return next(selector);
    }

    @Test(timeout = 30000)
    public void appSettingsRowsOfferTheValuesTheirReadersCompare() {
        // row, stored key, the option picked
        Object[][] rows = {
                {2, "printingForceFontCommands", app.getString(R.string.option_yes)},
                {3, "performanceOptical", app.getString(R.string.opticalLevelLow)},
                {11, "printerBehaviourZebraFeedButton", app.getString(R.string.configReprint)},
                {13, app.getString(R.string.extraSettingKey), app.getString(R.string.configIgnore)},
                {5, "systemStorage", app.getString(R.string.storageExternal)},
                {5, "systemStorage", app.getString(R.string.storageInternal)},
        };
        for (Object[] row : rows) {
            ActivityConfigApp config = start(ActivityConfigApp.class, null);
            Intent back = pick(config, R.id.configList, (Integer) row[0], (String) row[2]);
            assertEquals(ActivityConfigApp.class.getName(), back.getComponent().getClassName());
            assertEquals(row[2], settings.getSetting((String) row[1]));
        }
    }

    @Test(timeout = 30000)
    public void theLowOpticalLevelTurnsOffTheDesignersLiveRedraw() throws Exception {
        pick(start(ActivityConfigApp.class, null), R.id.configList, 3, app.getString(R.string.opticalLevelLow));
        LabelsActivityDocumentProperties properties = start(LabelsActivityDocumentProperties.class, null);
        properties.findViewById(R.id.nextButton).performClick();
        answer(null);
        ActivityDocumentDesign design = start(ActivityDocumentDesign.class, next(properties));
        Field liveRedraw = ActivityDocumentDesign.class.getDeclaredField("liveRedraw");
        liveRedraw.setAccessible(true);
        assertFalse((Boolean) liveRedraw.get(design));
    }

    @Test(timeout = 30000)
    public void automationRowsTurnOnTheHomeCountdown() {
        for (int row : new int[]{2, 4, 5}) {
            ActivityConfigAutomation config = start(ActivityConfigAutomation.class, null);
            Intent back = pick(config, R.id.list_options_menu, row, app.getString(R.string.option_yes));
            assertEquals(ActivityConfigAutomation.class.getName(), back.getComponent().getClassName());
        }
        LabelsActivityMain home = start(LabelsActivityMain.class, null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.countdown_panel).getVisibility());
    }

    @Test(timeout = 30000)
    public void supportDetailsFollowTheReasonAndReachTheForm() {
        ActivitySupport form = start(ActivitySupport.class, null);
        form.findViewById(R.id.supportReasonText).performClick();
        form = start(ActivitySupport.class, choose(next(form), app.getString(R.string.support_reason_malfunction)));
        form.findViewById(R.id.supportDetailsText).performClick();
        Intent toDetails = next(form);
        assertEquals("supportDetailsMalfunction", toDetails.getStringExtra("passingKey"));
        String detail = app.getResources().getStringArray(R.array.support_details_malfunction)[1];
        form = start(ActivitySupport.class, choose(toDetails, detail));
        assertEquals(detail, text(form, R.id.supportDetailsText));
    }
}
