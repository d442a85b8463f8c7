package app.label2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.Project;

@RunWith(RobolectricTestRunner.class)
public class MapGridActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A touch finds the rectangle under it, its frame and resize handle, and a rubber band around it. */
    @Test
    public void hitTestsTheCanvasAndTheResizeHandle() {
        Project design = Designs.page(context);
        design.addSection(Designs.rectangle("r1", "4", "5", "20", "10"));
        MapGridActivity grid = new MapGridActivity(design, 100, 60, Designs.unitScaler(context), context, "r1", true);
        grid.setMinX(0);
        grid.setMaxX(50);
        grid.setMinY(0);
        grid.setMaxY(30);

        assertEquals("r1", grid.getNameAt(10, 8));
        assertNull(grid.getNameAt(30, 8));
        assertEquals(Arrays.asList(4, 24, 5, 15),
                Arrays.asList(grid.getSelLeft(), grid.getSelRight(), grid.getSelTop(), grid.getSelBottom()));
        assertEquals(Arrays.asList("r1"), grid.getHitNames());
        assertTrue(grid.isNearAnchor(25, 16));
        assertFalse(grid.isNearAnchor(10, 8));
    }
}
