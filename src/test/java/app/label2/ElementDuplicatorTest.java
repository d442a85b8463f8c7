package app.label2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.DrawElement;
import app.model.Project;

@RunWith(RobolectricTestRunner.class)
public class ElementDuplicatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The copy of an ellipse keeps each field's own value and gets a new id. */
    @Test
    public void duplicatedEllipseKeepsItsFieldsUnderANewId() {
        Project design = Designs.page(context);
        design.addDrawing(new DrawElement("e1", "e1", "e1", "0", "12", "0", "8", "20", "5", "fill", "10", "SAVED", "#000000"));
        ElementDuplicator duplicator = new ElementDuplicator();

        duplicator.duplicateElements("ELLIPSE", "e1", design);

        assertEquals(2, design.getDrawingCount());
        DrawElement copy = design.getDrawing(1);
        assertEquals(duplicator.getDuplicateId(), copy.getId());
        assertNotEquals("e1", copy.getId());
        assertEquals("fill", copy.getFilePath());
        assertEquals("5", copy.getFileName());
        assertEquals("25.0", copy.getAngle());
    }
}
