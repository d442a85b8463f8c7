package app.label2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapSaverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Automation keeps each rendered PDF page as name.png in the app's Images folder. */
    @Test
    public void savesThePageAsAPngInTheImagesFolder() {
        new File(context.getFilesDir(), "Images").mkdirs();
        BitmapSaver saver = new BitmapSaver(context, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), "page1");

        saver.save();

        File png = new File(context.getFilesDir(), "Images/page1.png");
        assertEquals(png.getPath(), saver.getPath());
        assertTrue(png.length() > 0);
    }
}
