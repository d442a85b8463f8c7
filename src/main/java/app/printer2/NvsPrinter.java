package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Profile containing NVS Electronics settings: ESC-POS, the same values for every model.
 */
public class NvsPrinter extends CatalogProfile {

    public NvsPrinter(String model) {
        describe("8", "ESC-POS", null, "80",
                new ArrayList<>(Arrays.asList("NVS TP-80", "NVS TP-58")),
                new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6")),
                new ArrayList<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15")),
                "4", "10", "9100", "NVS TP-80", false, "", "", "", "");
    }
}
