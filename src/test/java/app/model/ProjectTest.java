package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import app.label.SampleLabelBuilder;
import app.store.PrinterDatabase;

@RunWith(RobolectricTestRunner.class)
public class ProjectTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sampleLabelSurvivesThePassingDocumentRoundTrip() throws Exception {
        Project sample = new SampleLabelBuilder(context, "SampleFish").build();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(sample);
        Project copy = (Project) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals(sample.getMarkerCount(), copy.getMarkerCount());
        assertEquals("Company Name", copy.getMarker(0).getText());
        assertEquals("3.55", copy.getMarker(0).getX());
        assertEquals("90", copy.getLine(0).getRotation());
        assertEquals("11.61", copy.getLine(0).getX());
        assertEquals("01", copy.getLine(0).getTable().getCode(0));
        assertEquals(sample.getFrameCount(), copy.getFrameCount());
    }

    @Test
    public void gs1DataGetsTheCheckDigitOfItsAi() {
        new PrinterDatabase(context).loadDefaultPrinters();
        Project sample = new SampleLabelBuilder(context, "SampleFish").build();
        String data = new LabelBuilder(sample.getLine(0).getTable(), context, sample).getPlainData();
        assertTrue(data, data.startsWith("0167890128636107"));
    }

    @Test
    public void aiLengthsAreMinimumBelowMaximum() {
        AiTable table = new AiTable(context);
        table.setAi("00");
        assertEquals(17, table.getMinLength());
        assertEquals(18, table.getMaxLength());
    }
}
