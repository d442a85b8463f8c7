package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Profile containing Citizen settings: ZPL, the same values for every model.
 */
public class CitizenPrinter extends CatalogProfile {

    public CitizenPrinter(String model) {
        describe("8", "ZPL", "~JL", "104",
                new ArrayList<>(Arrays.asList("Citizen CL-S621", "Citizen CL-E720", "Citizen CL-S700")),
                new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6")),
                new ArrayList<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15")),
                "4", "10", "9100", "Citizen CL-S621", true, "", "", "", "");
    }
}
