package app.colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.store.SettingsManager;
import res.R;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private RatingPrompt afterRuns(String runs) {
        RatingPrompt prompt = new RatingPrompt(app);
        prompt.shouldPrompt(); // the first look stores the count
        new SettingsManager(app).storeSetting(app.getString(R.string.setting_run_count), runs, app.getString(R.string.settings_file));
        return prompt;
    }

    @Test
    public void promptsAtAMilestoneUntilTheUserRates() {
        RatingPrompt prompt = afterRuns("5");
        assertTrue(prompt.shouldPrompt());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        prompt.showDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rate_button1).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        assertFalse(prompt.shouldPrompt());
    }

}
