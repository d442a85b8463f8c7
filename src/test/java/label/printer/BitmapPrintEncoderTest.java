package label.printer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapPrintEncoderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap black(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }

    /** GS v 0 carries width in bytes and row count as low byte, high byte. */
    @Test
    public void escPosHeaderSplitsSizesIntoBytes() {
        String out = new BitmapPrintEncoder(context, "ESC-POS", "1", "0", 8, false)
                .encodeBitmap(black(16, 301), "0", "0", "0", false);
        int rows = (out.length() - 8) / 2;
        assertEquals("\u001dv00", out.substring(0, 4));
        assertEquals(2, out.charAt(4));
        assertEquals(0, out.charAt(5));
        assertEquals(rows % 256, out.charAt(6));
        assertEquals(rows / 256, out.charAt(7));
        assertEquals(301, rows);
        assertEquals(0xFF, out.charAt(8));
    }

    @Test
    public void tsplBitmapCommand() {
        String out = new BitmapPrintEncoder(context, "TSPL", "0", "1", 8, true)
                .encodeBitmap(black(8, 3), "1", "2", "0", false);
        assertEquals("BITMAP 8,16,1,3,0,\u0000\u0000\u0000\r\n", out);
    }
}
