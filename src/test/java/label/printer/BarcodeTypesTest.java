package label.printer;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.label.SampleLabelBuilder;
import app.model.Project;
import app.printer2.PrinterSettings;
import printing.LabelBuilder;
import res.StringIds;

/**
 * A linear barcode whose type is the one the designer's type list stores (Code 128) and the QR code
 * of the read-and-print sample, encoded per printer language: both come out as that language's
 * barcode commands.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTypesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static PrinterSettings printer(String brand, String model) {
        return new PrinterSettings("1", "Printer1", brand, model, "Direct thermal", "3", "10", "0", "0", "0",
                "-", "Network", "127.0.0.1", "9100");
    }

    private Project label() {
        Project label = new SampleLabelBuilder(context, "SamplePrice").build();
        label.getElement(0).setHint(context.getString(StringIds.barcodeMod103First));
        label.addBadge(new SampleLabelBuilder(context, "SampleReadAndPrint").build().getBadge(0));
        return label;
    }

    private static void assertHas(String out, String... parts) {
        for (String part : parts) {
            assertTrue("missing " + part + " in\n" + out, out.contains(part));
        }
    }

    @Test
    public void directProtocol() {
        String out = new LabelCommandBuilder2(printer("Honeywell", "Honeywell OD800"), label(), "1", context, false).getCommands();
        assertHas(out, "BARSET \"CODE128B\",", "PRBAR \"123456789012\"", "BARSET \"QRCODE\",", "PRBAR \"Sample\"");
    }

    @Test
    public void tspl() {
        String out = new LabelBuilder2(printer("TSC", "TSC TTP-244 Pro"), label(), "1", context, false).getOutput();
        assertHas(out, "BARCODE 32,197,\"128\",48,", "\"123456789012\"", "QRCODE 22,146,", " \"Sample\"");
    }

    @Test
    public void pplb() {
        String out = new LabelEncoder(printer("Argox", "Argox A-100"), label(), "1", context, false).getOutput();
        assertHas(out, "B32,197,0,1,1,3,48,B,\"123456789012\"", "b22,146,Q,", "\"Sample\"");
    }

    @Test
    public void tpcl() {
        String out = new LabelEncoder2(printer("Tec", "Tec B-EV4T"), label(), "1", context).getOutput();
        assertHas(out, "{XB00;0040,0246,9,", "=123456789012|}", "{XB01;0028,0183,T,", "=Sample|}");
    }

    @Test
    public void cab() {
        String out = new ZplBuilder(printer("Cab", "Cab SQUIX 4"), label(), "1", context).getOutput();
        assertHas(out, "B4.03,24.63,0,CODE128,", ";[U:CODEB]123456789012", "B2.81,18.34,0,QRCODE,0.50;Sample");
    }

    @Test
    public void sbpl() {
        String out = new LabelBuilder(printer("Sato", "Sato CL408 e"), label(), "1", context).getOutput();
        assertHas(out, "\u001bBG02048>H123456789012", "\u001b2D31,H,04,0,0\u001bDS,Sample");
    }
}
