package app.printer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrinterCatalogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The setup wizard's path: brand list, then the brand's models, then the model's language. */
    @Test
    public void everyBrandLeadsToModelsAndALanguage() {
        for (String brand : new PrinterSettings2(context, "", "").getBrandNames()) {
            PrinterSettings2 byBrand = new PrinterSettings2(context, brand, null);
            assertFalse(brand, byBrand.getLanguages().isEmpty());
            String model = byBrand.getLanguages().get(0);
            PrinterSettings2 byModel = new PrinterSettings2(context, brand, model);
            assertTrue(brand, byModel.getLanguage() != null && !byModel.getLanguage().isEmpty());
            Double.parseDouble(byModel.getModelName());
        }
        assertEquals("ZPL", new PrinterSettings2(context, "Zebra", "Zebra ZD420").getLanguage());
        assertEquals("TSPL", new PrinterSettings2(context, "TSC", "TSC TE200").getLanguage());
        assertEquals("brotherPL", new PrinterSettings2(context, "Brother", "Brother QL-800").getLanguage());
        assertEquals("CABPL", new PrinterSettings2(context, "Cab", "Cab SQUIX 4").getLanguage());
        assertEquals("CVP", new PrinterSettings2(context, "Carl Valentin", "Carl Valentin Micra").getLanguage());
        assertEquals("Tec", new PrinterSettings2(context, "Tec", "Tec B-EV4T").getLanguage());
        assertEquals("EZPL", new PrinterSettings2(context, "Godex", "Godex RT200i").getLanguage());
    }

    @Test
    public void honeywellMobileModelsUseTheirOwnDplEncoder() {
        assertEquals("DTPLPortable", new PrinterSettings2(context, "Honeywell", "Honeywell RP4").getLanguage());
        assertEquals("DirectProtocol", new PrinterSettings2(context, "Honeywell", "Honeywell PC42d").getLanguage());
    }

    @Test
    public void unknownBrandGivesNoLanguageAndNoModels() {
        PrinterSettings2 unknown = new PrinterSettings2(context, "zebra", "Zebra GK420t");
        assertEquals(null, unknown.getLanguage());
        assertTrue(unknown.getLanguages().isEmpty());
        assertEquals("ZPL", new PrinterSettings2(context, null, null).getLanguage());
    }

    @Test
    public void maximumWidthIsThePrintersPrintWidth() {
        PrinterSettings zebra = new PrinterSettings("1", "Printer", "Zebra", "Zebra GK420t", "DT", "4", "15", "1",
                "4", "9100", "", "", "127.0.0.1", "9100");
        assertEquals(104.0, new ScaleReader(zebra, context).readWeight(), 0.0);
    }

    @Test
    public void zebraIdentityReplyNamesTheCatalogueModel() {
        PrinterFlagReader zebra = new PrinterFlagReader(null);
        assertEquals("Zebra ZD420", zebra.parse("\u0002ZD420-203dpi,V84.20.18Z,8,8192KB\u0003"));
        assertEquals("Zebra GK420t", zebra.parse("\u0002XYZ-300dpi,V1,12,4096KB\u0003"));
        assertTrue(new PrinterFlagReader("Zebra ZQ520").isPrinterModeEnabled());
        assertFalse(new PrinterFlagReader("Zebra GK420t").isNewFirmware());
    }
}
