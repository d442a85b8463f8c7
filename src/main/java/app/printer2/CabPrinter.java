package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Profile containing Cab settings: CABPL, the same values for every model.
 */
public class CabPrinter extends CatalogProfile {

    public CabPrinter(String model) {
        describe("11.8", "CABPL", null, "106",
                new ArrayList<>(Arrays.asList("Cab SQUIX 4", "Cab MACH 4S", "Cab EOS2")),
                new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6")),
                new ArrayList<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15")),
                "4", "10", "9100", "Cab SQUIX 4", false, "", "", "", "");
    }
}
