package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Profile containing Zebra settings: ZPL. The mobile models print in line mode, so the ZPL
 * encoder sends their setup block first; the Link-OS models answer ~HS in the newer layout.
 * parse() turns the reply to ~HI into the model name of this list.
 */
public class PrinterFlagReader extends CatalogProfile {

    private static final String[] MOBILE = {"Zebra iMZ320", "Zebra QLn420", "Zebra ZQ520"};
    private static final String[] LINK_OS = {"Zebra ZD420", "Zebra ZD620", "Zebra ZQ520"};
    private String model;

    public PrinterFlagReader(String model) {
        this.model = model == null ? "Zebra GK420t" : model;
        describe("8", "ZPL", "~JL", "104",
                new ArrayList<>(Arrays.asList("Zebra GK420t", "Zebra GK420d", "Zebra GX420t", "Zebra ZD420", "Zebra ZD620",
                        "Zebra ZT230", "Zebra ZT410", "Zebra ZM400", "Zebra iMZ320", "Zebra QLn420", "Zebra ZQ520")),
                new ArrayList<>(Arrays.asList("2", "3", "4", "5", "6")),
                new ArrayList<>(Arrays.asList("0", "5", "10", "15", "20", "25", "30")),
                "4", "15", "9100", "Zebra GK420t", true,
                "38eb4a80-c570-11e3-9507-0002a5d5c51b", "38eb4a82-c570-11e3-9507-0002a5d5c51b",
                "38eb4a81-c570-11e3-9507-0002a5d5c51b", "38eb4a81-c570-11e3-9507-0002a5d5c51b");
    }

    public String read() {
        return model;
    }

    public boolean isPrinterModeEnabled() {
        return Arrays.asList(MOBILE).contains(model);
    }

    public boolean hasFlag() {
        return isPrinterModeEnabled();
    }

    public boolean isNewFirmware() {
        return Arrays.asList(LINK_OS).contains(model);
    }

    /**
     * The ~HI reply is STX model,firmware,dots/mm,memory ETX, the model as "ZD420-203dpi". The
     * model of this list that it names is returned, or the default model.
     */
    public String parse(String reply) {
        String name = reply.replace("\u0002", "").split(",")[0].split("-")[0].trim();
        for (String m : getModelList()) {
            if (!name.isEmpty() && m.substring("Zebra ".length()).startsWith(name)) {
                return m;
            }
        }
        return getBrandName();
    }
}
