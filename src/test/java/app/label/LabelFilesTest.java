package app.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import app.model.BadgeElement;
import app.model.Project;

@RunWith(RobolectricTestRunner.class)
public class LabelFilesTest {

    private Context context;

    /** One record of a label file: the kind's start line, "[[KIND-TAG___]]value" lines, the stop line. */
    static String record(String kind, String... tagsAndValues) {
        StringBuilder s = new StringBuilder("[[" + kind + "-_START]]=\n");
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            s.append("[[").append(kind).append('-').append(tagsAndValues[i]).append("]]").append(tagsAndValues[i + 1]).append('\n');
        }
        return s.append("[[").append(kind).append("-__STOP]]=\n\n").toString();
    }

    /** A barcode record whose values are all distinct, so a value moved to another field shows. */
    static String barcode(String id, String type, String... extra) {
        String[] common = {"___IID", "___PID", "__NAME", "_VTYPE", "__VKEY", "_BDATA", "ROTATE", "__POSX", "__POSY", "BSIZE1",
                "BSIZE2", "HEIGHT", "MULTIP", "SBTEXT", "SCDIGT", "VISIBL", "STATUS"};
        ArrayList<String> values = new ArrayList<>(Arrays.asList("_BTYPE", type));
        for (String tag : common) {
            values.add(tag);
            values.add(id + tag.replace("_", ""));
        }
        values.addAll(Arrays.asList(extra));
        return record("BAR", values.toArray(new String[0]));
    }

    /** A label with one element of every kind. */
    static String fullLabel() {
        return "[[SET-__START]]\n[[SET-___NAME]]full\n[[SET-__WIDTH]]50\n[[SET-_HEIGHT]]30\n[[SET-___COLS]]1\n[[SET-__MEDIA]]Gap\n"
                + "[[SET-ROTATIO]]0\n[[SET-__FILES]]1\n[[SET-__UPDAT]]Yes\n[[SET-__COLOR]]#FFFFFF\n[[SET-___STOP]]\n"
                + barcode("ean", "EAN 13")
                + barcode("itf", "ITF 14", "ITF14T", "itfT", "ITF14W", "itfW", "ITF14S", "itfS")
                + barcode("cod", "CODABAR", "CODABP", "codP", "CODABS", "codS")
                + barcode("gs1", "GS1 128", "GS1IA1", "01", "GS1VT1", "Direct Value", "GS1VK1", "-", "GS1DT1", "12345678901231")
                + barcode("qr", "QR CODE", "QRMODE", "qrMode", "BCHARS", "UTF-8", "QRMASK", "qrMask", "QRLINW", "qrLin", "ERCORR", "M")
                + barcode("dm", "DATAMATRIX", "SYSIZE", "dmSize", "WIPROP", "dmW", "HEPROP", "dmH", "BCHARS", "dmChars", "ERCORR", "dmErr")
                + barcode("pdf", "PDF 417", "SYSIZE", "pSize", "WIPROP", "pW", "HEPROP", "pH", "ERCORR", "pErr", "BSTYLE", "pStyle",
                        "BCOLNU", "pCols", "BLINNU", "pRows")
                + record("TEX", "___IID", "t1", "___PID", "t1p", "__NAME", "t1n", "_VTYPE", "Direct Value", "_KTYPE", "-", "_TDATA", "Hello",
                        "ROTATE", "90", "__POSX", "4.5", "__POSY", "6.5", "FFAMIL", "Android Serif", "_FTYPE", "Regular", "HEIGHT", "5",
                        "FWIDTH", "2", "VISIBL", "Yes", "ASCALE", "No", "STATUS", "SAVED", "_COLOR", "#000000")
                + record("PAR", "___IID", "p1", "___PID", "p1p", "__NAME", "p1n", "_VTYPE", "Direct Value", "_KTYPE", "-", "_TDATA", "Long text",
                        "ROTATE", "0", "__POSX", "1.5", "__POSY", "2.5", "FFAMIL", "Default", "_FTYPE", "Bold", "HEIGHT", "3",
                        "FWIDTH", "1", "VISIBL", "Yes", "ASCALE", "Yes", "STATUS", "LOCKED", "PARWID", "40", "PARHEI", "20",
                        "PARVSE", "1.2", "PARHAL", "Left", "PARVAL", "Top", "_COLOR", "#FF0000")
                + record("LIN", "___IID", "l1", "___PID", "l1p", "_FNAME", "l1n", "__POSX", "1", "__POSY", "2", "ORIENT", "Horizontal",
                        "LENGHT", "30", "_WIDTH", "0.3", "STATUS", "SAVED", "VISIBL", "Yes", "_COLOR", "#00FF00")
                + record("RCT", "___IID", "r1", "___PID", "r1p", "_FNAME", "r1n", "__POSX", "3", "__POSY", "4", "ROTATI", "0",
                        "HEIGHT", "10", "__BASE", "20", "LWIDTH", "0.5", "STATUS", "SAVED", "ROUNDI", "2", "VISIBL", "Yes", "_COLOR", "#0000FF")
                + record("PIC", "___IID", "i1", "___PID", "i1p", "_FNAME", "i1n", "__POSX", "5", "__POSY", "6", "ROTATI", "0",
                        "LENGHT", "12", "_WIDTH", "14", "STATUS", "SAVED", "__PATH", "logo.png", "VISIBL", "Yes")
                + record("ELL", "___IID", "e1", "___PID", "e1p", "_FNAME", "e1n", "__POSX", "7", "__POSY", "8", "ROTATI", "0",
                        "HEIGHT", "9", "_WIDTH", "11", "LWIDTH", "0.4", "RATIUS", "5", "STATUS", "SAVED", "VISIBL", "Yes", "_COLOR", "#123456");
    }

    static Project parse(Context context, String text) {
        LabelTemplateActivity template = new LabelTemplateActivity(context, "unused");
        template.parseTemplate(text);
        return template.getDocument();
    }

    static Bitmap thumbnail() {
        return Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
    }

    /** The app's first start: storage mounted, label folders made. */
    public static void firstStart(Context context) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new LabelManager(context, "INITIALIZATION", null, null, null).createDirectories();
        // FileProvider keeps the folders of the first test's app in a static cache
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        firstStart(context);
    }

    @Test
    public void savedLabelOpensAsTheSameProject() {
        Project label = parse(context, fullLabel());
        String saved = new LabelExportActivity(label, "full", context, thumbnail()).getContent();

        Project opened = new LabelTemplateActivity(context, "full").getDocument();

        assertEquals(saved, new LabelExportActivity(opened, "full", context, null).getContent());
        int[] counts = {opened.getElementCount(), opened.getShapeCount(), opened.getTextCount(), opened.getLineCount(),
                opened.getBadgeCount(), opened.getImageCount(), opened.getStickerCount(), opened.getMarkerCount(),
                opened.getLayerCount(), opened.getFrameCount(), opened.getSectionCount(), opened.getNoteCount(), opened.getDrawingCount()};
        assertEquals("[1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1]", Arrays.toString(counts));
        assertTrue(opened.getBadge(0) instanceof BadgeElement);
        assertEquals("12345678901231", opened.getLine(0).getGs1Data().getData(0));
        assertEquals("Hello", opened.getMarker(0).getTextData());
        // element names and the picture's file survive the save
        assertEquals("t1n", opened.getMarker(0).getPath());
        assertEquals("qrNAME", opened.getBadge(0).getPath());
        assertEquals("logo.png", opened.getNote(0).getSummary());
        assertEquals("50", opened.getSettings().getWidth());
        assertEquals(8, new LabelManager(context, "LABEL", "full", null, null).loadThumbnail("full").getWidth());
        assertTrue(new LabelExportActivity(opened, "full", context, thumbnail()).getShareUri().toString().startsWith("content://"));
    }

    @Test
    public void labelsAreListedCopiedRenamedAndDeleted() {
        assertTrue(new File(context.getFilesDir(), "Labels").isDirectory());
        new LabelExportActivity(parse(context, fullLabel()), "a", context, thumbnail());

        assertTrue(new LabelManager(context, "LABEL", "a", null, "b").copyLabel());
        assertFalse(new LabelManager(context, "LABEL", "a", null, "b").copyLabel());
        Project copy = new LabelTemplateActivity(context, "b").getDocument();
        assertEquals("b", copy.getSettings().getName());
        assertEquals("1", copy.getSettings().getColumns());

        assertTrue(new LabelManager(context, "LABEL", "b", null, "c").publishLabel());
        new LabelManager(context, "LABEL", "a", null, null).deleteLabel();

        assertEquals(Arrays.asList("c"), new LabelManager(context, "LABEL", null, null, null).listNames());
        assertEquals("c", new LabelTemplateActivity(context, "c").getDocument().getSettings().getName());
        assertNull(new LabelTemplateActivity(context, "a").getDocument());
    }

    @Test
    public void goLabelFilesAreImportedAsLabels() throws Exception {
        File imports = new File(new File(LabelManager.imagesDir).getParentFile(), "Import");
        imports.mkdirs();
        try (FileWriter out = new FileWriter(new File(imports, "shelf.ezpx"))) {
            out.write("<PrintJob><LabelSetup><LabelWidth>60</LabelWidth><LabelLength>40</LabelLength></LabelSetup>"
                    + "<Objects><Text X=\"3\" Y=\"4\"><Data>Apples</Data></Text>"
                    + "<Barcode X=\"5\" Y=\"20\" Type=\"EAN 13\" Height=\"12\"><Data>123456789012</Data></Barcode>"
                    + "<Line X=\"1\" Y=\"2\" Width=\"50\" Height=\"0.3\"/><Rectangle X=\"0\" Y=\"0\" Width=\"60\" Height=\"40\"/></Objects></PrintJob>");
        }

        new LabelManager(context, "GoLabel", null, null, null).importAll();

        Project imported = new LabelTemplateActivity(context, "shelf.ezpx").getDocument();
        assertEquals("60", imported.getSettings().getWidth());
        assertEquals("40", imported.getSettings().getHeight());
        assertEquals("Apples", imported.getMarker(0).getTextData());
        assertEquals("123456789012", imported.getElement(0).getBarcodeData());
        assertEquals("50.0", imported.getFrame(0).getLength());
        assertEquals(1, imported.getSectionCount());
    }
}
