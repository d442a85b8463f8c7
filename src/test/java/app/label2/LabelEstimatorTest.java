package app.label2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.Element;
import app.printer2.PrinterSettings;
import res.StringIds;

@RunWith(RobolectricTestRunner.class)
public class LabelEstimatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static PrinterSettings printer(String brand, String model) {
        return new PrinterSettings("1", "P1", brand, model, "TPCL", "8", "100", "60", "3", "9100", "1", "0", "-", "0");
    }

    private Element text(String mode) {
        return new Element("t1", "t1", "t1", "t1", "-", "ABCDEFGHIJ", mode, "0", "0", "-", "1", "1", "3",
                "2", "-", "-", "-", "-");
    }

    /** Compressed text sizes come from the printer brand's own table, here TEC's. */
    @Test
    public void compressedTextOnTecUsesTheTecTable() {
        LabelEstimator estimator = new LabelEstimator(text(context.getString(StringIds.mode_compressed)),
                context, null, null, null, printer("Tec", "Tec B-EX4T1"));
        assertEquals("24.0", estimator.getSideRangeTable().get(2));
        assertEquals("12.0", estimator.getSideRangeTable().get(0));
    }

    @Test
    public void compressedTextOnAnUnlistedBrandUsesTheBaseline() {
        LabelEstimator estimator = new LabelEstimator(text(context.getString(StringIds.mode_compressed)),
                context, null, null, null, printer("Cab", "Cab A4+"));
        assertEquals("37.0", estimator.getSideRangeTable().get(2));
    }
}
