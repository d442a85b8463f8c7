package app.scan;

/** A scanned code and the name of its format (for example QR_CODE), both null when cancelled. */
public class ScanResult {

    private final String contents;
    private final String formatName;

    ScanResult(String contents, String formatName) {
        this.contents = contents;
        this.formatName = formatName;
    }

    public String getContents() {
        return contents;
    }

    public String getFormatName() {
        return formatName;
    }
}
