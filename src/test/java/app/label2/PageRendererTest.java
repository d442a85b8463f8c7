package app.label2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.label.SampleLabelBuilder;
import app.model.ItemBase;
import app.model.Project;
import app.model.ThumbnailItem;
import app.printer2.PrinterSettings;
import res.Drawables;
import res.StringIds;

@RunWith(RobolectricTestRunner.class)
public class PageRendererTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The price sample rendered for printing: a page-sized bitmap whose barcode a reader gets back. */
    @Test
    public void rendersTheSampleLabelWithARealBarcode() throws Exception {
        Project label = new SampleLabelBuilder(context, "SamplePrice").build();
        PageRenderer renderer = new PageRenderer(context, label, true, null);
        renderer.draw(null, false, false, null, 600, 700);

        assertEquals(600, renderer.getBitmap().getWidth());
        assertEquals(700, renderer.getBitmap().getHeight());
        Bitmap code = label.getElement(0).getBitmap();
        assertTrue(code.getWidth() > code.getHeight());
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("1234567890128", read);
    }

    /** A picture turned a quarter is drawn from its image turned a quarter. */
    @Test
    public void turnsAPictureByItsRotation() {
        Project label = Designs.page(context);
        label.addNote(new ThumbnailItem("pic", "pic", context.getString(StringIds.defaultImagePath),
                "4", "5", "90", "20", "10", "-", "SAVED", "-"));
        new PageRenderer(context, label, true, null).draw(null, false, false, null, 200, 120);

        Bitmap image = BitmapFactory.decodeResource(context.getResources(), Drawables.defaultImage);
        Bitmap drawn = label.getNote(0).getBitmap();
        assertEquals(image.getHeight(), drawn.getWidth());
        assertEquals(image.getWidth(), drawn.getHeight());
    }

    /** A counter text printed twice on a raster printer shows the counter's value both times, not its label the second time. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCounterPrintedTwiceShowsItsValueBothTimes() {
        Project label = Designs.page(context);
        label.addMarker(new ItemBase("count", "count", "count", context.getString(StringIds.defaultUnit), "-", "Lot number", "0", "10", "30",
                "Default", context.getString(StringIds.fontStyleNormal), "6", "3", "-", "-", "SAVED", context.getString(StringIds.defaultColor)));
        PrinterSettings printer = new PrinterSettings("1", "Printer1", "Zebra", "Zebra GK420t", "Direct thermal", "3", "10",
                "0", "0", "0", "-", "Network", "127.0.0.1", "9100");
        PageRenderer first = new PageRenderer(context, label, true, printer);
        first.draw(null, false, false, null, 200, 120);
        PageRenderer second = new PageRenderer(context, label, true, printer);
        second.draw(null, false, false, null, 200, 120);

        int[] once = new int[200 * 120];
        int[] twice = new int[200 * 120];
        first.getBitmap().getPixels(once, 0, 200, 0, 0, 200, 120);
        second.getBitmap().getPixels(twice, 0, 200, 0, 0, 200, 120);
        assertArrayEquals(once, twice);
    }
}
