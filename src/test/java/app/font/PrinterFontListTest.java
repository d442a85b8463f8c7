package app.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrinterFontListTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The font picker lists the Android fonts and then the brand's own, each mapped to its code. */
    @Test
    public void satoPrinterOffersItsFontsAfterTheAndroidOnes() {
        PrinterFontList list = new PrinterFontList();
        String[] fonts = list.getFontsForPrinter("Sato", context);
        assertArrayEquals(new String[] {"Android Sans Serif", "Android Serif", "Android Monospace",
                "Sato Helvetica B.Prop. Spacing", "Sato Helvetica B.Fixed Spacing"}, fonts);
        assertEquals("B", list.getFontCode(fonts[4]));
    }

    @Test
    public void datamaxBrandFontsAreDatamaxFonts() {
        assertArrayEquals(new String[] {"Datamax Font 9"}, new PrinterFontList().getBrandFonts("Datamax"));
        assertEquals("9", new PrinterFontList().getFontCode("Datamax Font 9"));
    }

    @Test
    public void unknownBrandGetsOnlyTheAndroidFonts() {
        assertEquals(3, new PrinterFontList().getFontsForPrinter("Nobody", context).length);
    }
}
