package app.label2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapRendererTest {

    private final BitmapRenderer renderer = new BitmapRenderer(RuntimeEnvironment.getApplication());

    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** The barcode drawn for a design is a real one: a reader gets the value back. */
    @Test
    public void drawsABarcodeThatReadsBack() throws Exception {
        Bitmap bitmap = renderer.createBarcode("123456789012", "EAN 13", 300, 80, "0");
        assertEquals(300, bitmap.getWidth());
        assertEquals("1234567890128", decode(bitmap));
    }

    @Test
    public void aQuarterTurnSwapsTheSides() {
        Bitmap bitmap = renderer.createBarcode("HELLO", "QR CODE", 120, 80, "90");
        assertEquals(120, bitmap.getWidth());
        assertEquals(80, bitmap.getHeight());
    }

    @Test
    public void contentTheFormatCannotHoldGivesNoBitmap() {
        assertNull(renderer.createBarcode("ABC", "EAN 13", 190, 60, "0"));
    }
}
