package app.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.label2.ImageScaler;
import app.label2.PageRenderer;
import app.model.ConfigItem;
import app.model.DrawElement;
import app.model.Project;
import app.printer2.PrinterSettings;
import label.printer.ZplLabelBuilder2;

/** The sample's ellipse (x 40.20, y 2.10, width 19.95, height 13.19) saved, opened, drawn and sent as ZPL. */
@RunWith(RobolectricTestRunner.class)
public class EllipseRoundTripTest {

    @Test
    public void savedEllipseIsDrawnAndPrintedAtItsPlaceAndSize() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LabelFilesTest.firstStart(context);
        new LabelExportActivity(new SampleLabelBuilder(context, "SampleFish").build(), "fish", context, null);
        Project opened = new LabelTemplateActivity(context, "fish").getDocument();

        DrawElement ellipse = opened.getDrawing(0);
        assertEquals("40.20", ellipse.getX());
        assertEquals("2.10", ellipse.getY());
        assertEquals("19.95", ellipse.getWidthText());
        assertEquals("13.19", ellipse.getHeight());

        new PageRenderer(context, opened, true, null).draw(null, false, false, null, 272, 600);
        ImageScaler scaler = new ImageScaler(ConfigItem.getSharedPath(), ConfigItem.getSharedLabel(), "272", "600", context);
        RectF oval = ellipse.getRect();
        assertEquals((int) scaler.scale("40.20"), (int) oval.left);
        assertEquals((int) scaler.scale("2.10"), (int) oval.top);
        // at rotation 0 the designer lays the height along x
        assertEquals((int) scaler.scale("13.19"), (int) oval.width());
        assertEquals((int) scaler.scale("19.95"), (int) oval.height());

        PrinterSettings zebra = new PrinterSettings("1", "Printer1", "Zebra", "Zebra GK420t", "Direct thermal", "3", "10",
                "0", "0", "0", "-", "Network", "127.0.0.1", "9100");
        String zpl = new ZplLabelBuilder2(zebra, opened, "1", context, false).getOutput();
        assertTrue(zpl, zpl.contains("^FO322,17\r\n^GE159.6,105.52,2,B\r\n^FS"));
    }
}
