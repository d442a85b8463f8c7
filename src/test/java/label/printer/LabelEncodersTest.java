package label.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.label.SampleLabelBuilder;
import app.model.BadgeElement;
import app.model.DetailedItem;
import app.model.Project;
import app.printer2.PrinterSettings;
import printing.LabelBuilder;

/**
 * One label job per printer language: the price sample (texts, lines, frame) encoded for a printer
 * of that language, two copies.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelEncodersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A printer record as the printer list stores it: brand, model, direct thermal (ribbon "OFF"), speed 3, darkness 10. */
    private static PrinterSettings printer(String brand, String model) {
        return new PrinterSettings("1", "Printer1", brand, model, "OFF", "3", "10", "0", "0", "0",
                "-", "Network", "127.0.0.1", "9100");
    }

    private Project sample() {
        return new SampleLabelBuilder(context, "SamplePrice").build();
    }

    private static void assertHas(String out, String... parts) {
        for (String part : parts) {
            assertTrue("missing " + part + " in\n" + out, out.contains(part));
        }
    }

    @Test
    public void zpl() {
        String out = new ZplLabelBuilder2(printer("Zebra", "Zebra GK420t"), sample(), "2", context, false).getOutput();
        assertTrue(out.startsWith("^XA\r\n^CI28\r\n^MUd\r\n^LL280\r\n^PW240\r\n^MTD"));
        assertHas(out, "^FO19,16\r\n^A0N,35,30\r\n^FDProduct\r\n^FS", "^GB224.0,0,2", "^PQ2,0,1,Y\r\n^XZ");
    }

    @Test
    public void dpl() {
        String out = new PrinterCommandBuilder(printer("Datamax", "Datamax A-4212"), sample(), "2", context, false).getOutput();
        assertHas(out, "\u0002L\r", "192000003070024Product", "Q0002", "E");
        // the EAN-13 once, inside the label format (after STX L), not among the uploads before it
        String ean = "1F1206000130040123456789012";
        assertTrue(out.indexOf(ean) > out.indexOf("\u0002L"));
        assertEquals(out.indexOf(ean), out.lastIndexOf(ean));
    }

    @Test
    public void fingerprint() {
        String out = new LabelCommandBuilder2(printer("Honeywell", "Honeywell OD800"), sample(), "2", context, false).getCommands();
        assertHas(out, "PP 19,246", "PT \"Product\"", "LAYOUT RUN", "PF 2");
    }

    @Test
    public void tspl() {
        String out = new LabelBuilder2(printer("TSC", "TSC TTP-244 Pro"), sample(), "2", context, false).getOutput();
        assertHas(out, "SIZE 30 mm,35 mm", "CLS", "BAR 4,106,224,2", "TEXT 19,12,\"0\",0,10,7,0,\"Product\"", "PRINT 2,1");
    }

    @Test
    public void ezpl() {
        String out = new PrintJobBuilder(printer("Godex", "Godex BP500L"), sample(), "2", context, false).getOutput();
        assertHas(out, "^Q35", "^W30", "^L", "AT,19,-15,30,43,3,0,d,0,Product", "\r\nE");
    }

    @Test
    public void cpcl() {
        String out = new ReceiptBuilder(printer("VSC", "VSC LP-9200UB"), sample(), "2", context).getResult();
        assertHas(out, "! 0 203 203 280 2", "PAGE-WIDTH 240", "BOX 5 4 230 272 2", " 19 17 Product", "PRINT");
    }

    @Test
    public void cab() {
        String out = new ZplBuilder(printer("Cab", "Cab SQUIX 4"), sample(), "2", context).getOutput();
        assertHas(out, "m m", "T 2.41,3.48,0,3,1.97,q163;Product", "A 2");
    }

    @Test
    public void sbpl() {
        String out = new LabelBuilder(printer("Sato", "Sato CL408 e"), sample(), "2", context).getOutput();
        assertHas(out, "\u0002\u001bA", "Product", "\u001bQ2", "\u001bZ\u0003");
    }

    @Test
    public void evolis() {
        String out = new BinaryImageCommands(printer("Evolis", "Evolis Zenius"), sample(), "1", context).getOutput();
        assertHas(out, "\u001bPsync;1;0\n<HEADER>", "<CARD>", "</CARD>");
    }

    @Test
    public void pplb() {
        String out = new LabelEncoder(printer("Argox", "Argox A-100"), sample(), "2", context, false).getOutput();
        assertHas(out, "q240", "B32,197,0,E30,1,3,48,B,\"1234567890128\"", "LO4,106,224,2", "A19,12,0,3,1,1,N,\"Product\"", "P2");
    }

    @Test
    public void tpcl() {
        String out = new LabelEncoder2(printer("Tec", "Tec B-EV4T"), sample(), "2", context).getOutput();
        assertHas(out, "{C|}", "{PC000;0024,0034,1,1,A,00,B=Product|}", "{XS;I,0002,");
    }

    /** The page goes out as one GS v 0 raster: 30 bytes a row, the row count split into low and high byte. */
    @Test
    public void escPosRaster() {
        String out = new PrintDataBuilder(printer("Ticket - Receipts printer", "Generic Tickets Printer"), sample(), "2", context, false).getResult();
        assertTrue(out.startsWith("\u001dv00\u001e\u0000"));
        int rows = out.charAt(6) + 256 * out.charAt(7);
        assertTrue(rows > 255);
        assertEquals(8 + 30 * rows, out.length());
        byte[] sent = out.getBytes(java.nio.charset.Charset.forName(context.getString(res.StringIds.encoding_default)));
        for (int i = 0; i < sent.length; i++) {
            assertEquals(out.charAt(i), sent[i] & 0xFF);
        }
    }

    /** Brother raster: ESC i commands (z media, d margin, J) then g rows and the end mark. */
    @Test
    public void brotherRaster() {
        String out = new RasterImageCommands(printer("Brother", "Brother QL-820NWB"), sample(), "2", context, false).getOutput();
        assertHas(out, "\u001b@\u001bia\u0001\u001biz", "\u001bid# \u001biJ\u0001g");
        assertFalse(out.contains("\u027b"));
        assertTrue(out.endsWith("\u001a"));
        byte[] sent = out.getBytes(java.nio.charset.Charset.forName(context.getString(res.StringIds.encoding_default)));
        int media = out.indexOf("\u001biz") + 3;
        assertEquals((byte) 0x8E, sent[media]);
        assertEquals(out.length(), sent.length);
    }

    /** A QR code at error level H is sent with level H. */
    @Test
    public void tsplQrCodeKeepsLevelH() {
        Project project = sample();
        project.addBadge(new BadgeElement("-", "-", "qr1", context.getString(res.StringIds.textTypeFixed), "-", "ABC",
                context.getString(res.StringIds.barcodeQR), "0", "5", "5", "-", "-", "-", "1", "-", "-", "Yes",
                "SAVED", "1", "UTF-8", "Automatic", "2", "H"));
        String out = new LabelBuilder2(printer("TSC", "TSC TTP-244 Pro"), project, "2", context, false).getOutput();
        assertHas(out, "QRCODE 40,40,H,");
    }

    /** Carl Valentin: with two paragraphs on the label, each text of the sample is sent once. */
    @Test
    public void carlValentinSendsEachTextOnceBesideParagraphs() {
        Project label = sample();
        label.addParagraph(new DetailedItem(context).withDefaults());
        label.addParagraph(new DetailedItem(context).withDefaults());
        String out = new ReceiptEncoder(printer("Carl Valentin", "Carl Valentin Spectra II"), label, "1", context).getOutput();
        String text = label.getMarker(0).getLabel();
        assertEquals(out, out.indexOf(text), out.lastIndexOf(text));
    }

    /** Carl Valentin: a hidden text in an Android font is left out, and the other texts still go out. */
    @Test
    public void carlValentinKeepsTheTextsBesideAHiddenAndroidFontText() {
        Project label = sample();
        label.getMarker(0).setFont("Android Serif");
        label.getMarker(0).setVisibility(context.getString(res.StringIds.F8));
        String out = new ReceiptEncoder(printer("Carl Valentin", "Carl Valentin Spectra II"), label, "1", context).getOutput();
        assertHas(out, label.getMarker(1).getLabel());
    }

    /** Carl Valentin: a text at 0 degrees is placed alike whether the text before it is turned or not. */
    @Test
    public void carlValentinPlacesATextApartFromTheTurnOfTheOneBefore() {
        String[] records = new String[2];
        for (String turn : new String[]{"0", "180"}) {
            Project label = sample();
            label.getMarker(0).setRotation(turn);
            String out = new ReceiptEncoder(printer("Carl Valentin", "Carl Valentin Spectra II"), label, "1", context).getOutput();
            String[] lines = out.split("\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (lines[i].endsWith("]" + label.getMarker(1).getLabel())) records[turn.equals("0") ? 0 : 1] = lines[i - 1];
            }
        }
        assertTrue(records[0] != null);
        assertEquals(records[0], records[1]);
    }

    /** Carl Valentin: with a dispenser on for the printer, its offset record ends its own line. */
    @Test
    public void carlValentinSendsTheDispenserOffsetOnItsOwnLine() {
        PrinterSettings printer = printer("Carl Valentin", "Carl Valentin Spectra II");
        app.store.DispenserListDatabase dispensers = new app.store.DispenserListDatabase(context);
        dispensers.getNames();
        dispensers.updateRow(1, "Dispenser1", context.getString(res.StringIds.Ic), printer.getModel(), context.getString(res.StringIds.od), "2");
        String out = new ReceiptEncoder(printer, sample(), "1", context).getOutput();
        assertHas(out, "020----\r\n1-------\r\n");
    }
}
