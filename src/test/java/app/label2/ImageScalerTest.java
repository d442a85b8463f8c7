package app.label2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageScalerTest {

    /** A 100 x 50 mm label on a 300 x 300 px canvas: 3 px a mm, and back. */
    @Test
    public void convertsUnitsToPixelsAndBack() {
        ImageScaler scaler = new ImageScaler("100", "50", "300", "300", RuntimeEnvironment.getApplication());
        assertEquals(300.0, scaler.getPixelWidth(), 0.001);
        assertEquals(150.0, scaler.getPixelHeight(), 0.001);
        assertEquals(30.0, scaler.toPixels("10"), 0.001);
        assertEquals(10.0, scaler.toUnits(30), 0.001);
        assertEquals(0.0, scaler.toPixels("x"), 0.001);
    }
}
