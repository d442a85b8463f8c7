package label.printer;

import java.util.Arrays;
import java.util.List;

/**
 * What a printer language supports in a design (shapes, pictures, printer-side counters), and the
 * default label size and offsets in millimetres.
 */
public class DesignProcessor {

    private static final List<String> ENCODED = Arrays.asList("ZPL", "DTPL", "DTPLPortable", "DirectProtocol", "TSPL",
            "ArgoxPPLB", "Tec", "EZPL", "CPCL", "CVP", "CABPL", "STP", "ESC-POS", "brotherPL", "Evolis", "Android Print Manager");
    private static final List<String> COUNTERS = Arrays.asList("ZPL", "DTPL", "DTPLPortable", "ArgoxPPLB", "EZPL");

    private final String language;

    public DesignProcessor(String language) {
        this.language = language;
    }

    static boolean hasEncoder(String language) {
        return ENCODED.contains(language);
    }

    static boolean keepsCounters(String language) {
        return COUNTERS.contains(language);
    }

    /** True when the printer keeps counters itself. */
    public boolean isValid() {
        return keepsCounters(language);
    }

    public boolean supportsLines() {
        return hasEncoder(language);
    }

    public boolean supportsRectangles() {
        return hasEncoder(language);
    }

    public boolean supportsPictures() {
        return hasEncoder(language);
    }

    public boolean supportsEllipses() {
        return hasEncoder(language) && !"Tec".equals(language);
    }

    public double computeWidth() {
        return 100;
    }

    public double computeHeight() {
        return 50;
    }

    public double computeOffsetX() {
        return 0;
    }

    public double computeOffsetY() {
        return 0;
    }
}
