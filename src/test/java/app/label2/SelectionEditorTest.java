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

@RunWith(RobolectricTestRunner.class)
public class SelectionEditorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private SelectionEditor editor(Project design, String... selected) {
        return new SelectionEditor(context, design, false, Designs.unitScaler(context),
                new ArrayList<>(Arrays.asList(selected)));
    }

    /** A moved line keeps its length and lands at its old position plus the drag. */
    @Test
    public void moveShiftsTheSelectedTextAndLine() {
        Project design = Designs.page(context);
        design.addMarker(Designs.text("t1", "10", "30", "SAVED"));
        design.addFrame(Designs.line("l1", "5", "20", "40"));
        design.addMarker(Designs.text("t2", "1", "2", "SAVED"));

        editor(design, "t1", "l1").moveItems(null, 10, 20);

        assertEquals("20.0", design.getMarker(0).getRegion());
        assertEquals("50.0", design.getMarker(0).getAuthor());
        assertEquals("15.0", design.getFrame(0).getLabel());
        assertEquals("40.0", design.getFrame(0).getKind());
        assertEquals("40", design.getFrame(0).getExtra());
        assertEquals("1", design.getMarker(1).getRegion());
    }

    @Test
    public void copyAddsOffsetCopiesWithNewIdsAndDeleteRemovesTheSelection() {
        Project design = Designs.page(context);
        design.addMarker(Designs.text("t1", "10", "30", "LOCKED"));
        design.addSection(Designs.rectangle("r1", "4", "5", "20", "10"));
        SelectionEditor editor = editor(design, "t1", "r1");

        editor.copyItems();

        assertEquals(2, design.getMarkerCount());
        assertEquals(2, design.getSectionCount());
        assertEquals(2, editor.getClipboard().size());
        assertEquals(editor.getClipboard().get(0), design.getMarker(1).getPath());
        assertEquals("15.0", design.getMarker(1).getRegion());
        assertEquals("SAVED", design.getMarker(1).getCode());

        editor.deleteItems();

        assertEquals(1, design.getMarkerCount());
        assertEquals(1, design.getSectionCount());
        assertEquals(editor.getClipboard().get(0), design.getMarker(0).getPath());
    }

    /** Rotating turns each selected item a quarter, from 270 back to 0. */
    @Test
    public void rotateTurnsTheSelectionAQuarter() {
        Project design = Designs.page(context);
        design.addMarker(Designs.text("t1", "10", "30", "SAVED"));
        design.addMarker(Designs.text("t2", "1", "2", "SAVED"));
        design.getMarker(1).setKind("270");
        SelectionEditor editor = editor(design, "t1", "t2");

        editor.cycleAlignment();

        assertEquals("90", design.getMarker(0).getKind());
        assertEquals("0", design.getMarker(1).getKind());
    }
}
