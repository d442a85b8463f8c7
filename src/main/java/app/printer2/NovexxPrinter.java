package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Profile containing Novexx settings: ZPL, the same values for every model.
 */
public class NovexxPrinter extends CatalogProfile {

    public NovexxPrinter(String model) {
        describe("11.8", "ZPL", "~JL", "107",
                new ArrayList<>(Arrays.asList("Novexx XLP 504", "Novexx XLP 506")),
                new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6")),
                new ArrayList<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15")),
                "4", "10", "9100", "Novexx XLP 504", true, "", "", "", "");
    }
}
