package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Profile containing Topex settings: TSPL, the same values for every model.
 */
public class TopexPrinter extends CatalogProfile {

    public TopexPrinter(String model) {
        describe("8", "TSPL", "~JL", "104",
                new ArrayList<>(Arrays.asList("Topex TP-2410", "Topex TP-3410")),
                new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6")),
                new ArrayList<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15")),
                "4", "10", "9100", "Topex TP-2410", false, "", "", "", "");
    }
}
