package app.label;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.Project;

@RunWith(RobolectricTestRunner.class)
public class SampleLabelBuilderTest {

    @Test
    public void sampleLabelHoldsItsPictureAndAWhiteBackground() {
        Context context = RuntimeEnvironment.getApplication();
        Project sample = new SampleLabelBuilder(context, "SampleFodder").build();

        assertEquals("SampleFodder", sample.getSettings().getName());
        assertEquals("104", sample.getSettings().getWidth());
        assertEquals(1, sample.getNoteCount());
        assertEquals(0, sample.getImageCount());
        // the page colour is read by PageRenderer as a colour
        assertEquals(Color.WHITE, Color.parseColor(sample.getSettings().getColor()));
    }

    @Test
    public void posterTemplateOpensAsAnA4Project() {
        Context context = RuntimeEnvironment.getApplication();
        PosterTemplates posters = new PosterTemplates();
        String title = posters.getTitles(context).get(0);

        LabelTemplateActivity template = new LabelTemplateActivity(context, title);
        template.parseTemplate(posters.resolveTemplate(context, title));
        Project poster = template.getDocument();

        assertEquals("210", poster.getSettings().getWidth());
        assertEquals("297", poster.getSettings().getHeight());
        assertEquals(11, poster.getMarkerCount());
        assertEquals(5, poster.getSectionCount());
        assertEquals(4, poster.getNoteCount());
        assertEquals(4, poster.getDrawingCount());
        assertEquals(1, poster.getFrameCount());
        assertEquals(1, posters.getIconIds().size());
    }
}
