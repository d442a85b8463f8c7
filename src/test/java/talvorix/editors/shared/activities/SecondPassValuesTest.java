package talvorix.editors.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.pricing.CounterRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Resource values that the second strings pass gave to data that screens and printers read. */
@RunWith(RobolectricTestRunner.class)
public class SecondPassValuesTest {

    /** A new counter's SATO (SBPL) header is the sequential numbering command F: repeats, +/-, step, digits. */
    @Test
    public void newCounterWritesTheSbplSequentialNumberingCommand() {
        Application app = ScreenTests.device();
        String header = new CounterRecord("", "0", app).buildHeader();
        assertTrue(header, header.matches("F\\d+[+-]\\d+,\\d+,0,0"));
    }

    /** The home's shortcut (Online reprint on a first start) marks it as opened from the home, so Back returns there. */
    @Test
    public void backFromTheHomeShortcutReturnsHome() {
        Application app = ScreenTests.device();
        ScreenTests.termsAccepted(app);
        LabelsActivityMain home = ScreenTests.start(LabelsActivityMain.class, null);
        home.findViewById(res.R.id.cloud_button).performClick();
        Intent shortcut = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityOnlineReprint.class.getName(), shortcut.getComponent().getClassName());
        ActivityOnlineReprint reprint = (ActivityOnlineReprint) ScreenTests.open(shortcut);
        reprint.onBackPressed();
        assertEquals(LabelsActivityMain.class.getName(), ScreenTests.next(reprint).getComponent().getClassName());
    }
}
