package app.label2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.ConfigItem;
import app.model.Project;
import app.model.ThumbnailItem;

@RunWith(RobolectricTestRunner.class)
public class PageLayoutTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Turning a 100 x 60 page makes it 60 x 100 and turns each picture a quarter with it. */
    @Test
    public void turningThePageSwapsItsSidesAndTurnsThePictures() {
        Project design = Designs.page(context);
        design.addNote(new ThumbnailItem("n1", "n1", "n1", "4", "5", "0", "20", "10", "-", "SAVED", "-"));

        new PageLayout(context, design, null).layoutAll();

        assertEquals("60.0", ConfigItem.getSharedPath());
        assertEquals("100.0", ConfigItem.getSharedLabel());
        ThumbnailItem picture = design.getNote(0);
        assertEquals("35.0", picture.getLabel());
        assertEquals("4", picture.getKind());
        assertEquals("90", picture.getSize());
    }
}
