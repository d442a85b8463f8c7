package talvorix.editors.shared.activities;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.pricing.CounterRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Resource values that the second strings pass gave to data the printers read. */
@RunWith(RobolectricTestRunner.class)
public class SecondPassValuesTest {

    /** A new counter's SATO (SBPL) header is the sequential numbering command F: repeats, +/-, step, digits. */
    @Test
    public void newCounterWritesTheSbplSequentialNumberingCommand() {
        Application app = ScreenTests.device();
        String header = new CounterRecord("", "0", app).buildHeader();
        assertTrue(header, header.matches("F\\d+[+-]\\d+,\\d+,0,0"));
    }
}
