package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Profile containing Brady settings: ZPL, the same values for every model.
 */
public class BradyPrinter extends CatalogProfile {

    public BradyPrinter(String model) {
        describe("11.8", "ZPL", "~JL", "104",
                new ArrayList<>(Arrays.asList("Brady i3300", "Brady i5300", "Brady i7100")),
                new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6")),
                new ArrayList<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15")),
                "4", "10", "9100", "Brady i3300", true, "", "", "", "");
    }
}
