package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Profile containing Quicklabel settings: ZPL, the same values for every model.
 */
public class QuicklabelPrinter extends CatalogProfile {

    public QuicklabelPrinter(String model) {
        describe("8", "ZPL", "~JL", "104",
                new ArrayList<>(Arrays.asList("Quicklabel QL-300", "Quicklabel QL-120")),
                new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6")),
                new ArrayList<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15")),
                "4", "10", "9100", "Quicklabel QL-300", true, "", "", "", "");
    }
}
