package app.label2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.Project;
import res.StringIds;

@RunWith(RobolectricTestRunner.class)
public class BoundsCalculatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Aligning texts, paragraphs and lines uses their coordinate, never their lock field. */
    @Test
    public void alignsSelectedTextsParagraphsAndLinesToTheSmallestCoordinate() {
        Project design = Designs.page(context);
        design.addMarker(Designs.text("t1", "10", "30", "LOCKED"));
        design.addLayer(Designs.paragraph("p1", "12", "8", "SAVED"));
        design.addFrame(Designs.line("l1", "5", "20", "40"));
        design.addMarker(Designs.text("t2", "3", "2", "SAVED"));

        new BoundsCalculator(context, design, new ArrayList<>(Arrays.asList("t1", "p1", "l1")),
                context.getString(StringIds.minXMode), false).applyBounds();

        assertEquals("8", design.getMarker(0).getAuthor());
        assertEquals("8", design.getLayer(0).getAuthor());
        assertEquals("8", design.getFrame(0).getKind());
        assertEquals("40", design.getFrame(0).getExtra());
        assertEquals("2", design.getMarker(1).getAuthor());
    }

    /** The zero mode, one of the four that the calculator takes, writes 0 into the selected items' other coordinate. */
    @Test
    public void zeroModeMovesTheSelectedItemsToZero() {
        Project design = Designs.page(context);
        design.addMarker(Designs.text("t1", "10", "30", "SAVED"));
        design.addMarker(Designs.text("t2", "3", "2", "SAVED"));

        new BoundsCalculator(context, design, new ArrayList<>(Arrays.asList("t1")),
                context.getString(StringIds.zeroYMode), false).applyBounds();

        assertEquals("0", design.getMarker(0).getRegion());
        assertEquals("3", design.getMarker(1).getRegion());
    }
}
