package label.printer;

/**
 * What the printer of a language can be relied on for: a language with an encoder is available
 * and takes paper and cover states as ready; a ribbon is checked only where printer-side counters
 * are kept (ZPL, DPL, PPLB, EZPL), so other languages warn for counter fields.
 */
public class LicenseChecker {

    private final boolean available;
    private final boolean ribbon;

    public LicenseChecker(String language) {
        available = DesignProcessor.hasEncoder(language);
        ribbon = DesignProcessor.keepsCounters(language);
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean hasPaper() {
        return available;
    }

    public boolean isCoverClosed() {
        return available;
    }

    public boolean hasRibbon() {
        return ribbon;
    }
}
