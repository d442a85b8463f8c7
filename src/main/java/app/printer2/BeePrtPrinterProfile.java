package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Profile containing BeePrt settings: TSPL, the same values for every model.
 */
public class BeePrtPrinterProfile extends CatalogProfile {

    public BeePrtPrinterProfile(String model) {
        describe("8", "TSPL", "~JL", "104",
                new ArrayList<>(Arrays.asList("BeePrt BY-482BT", "BeePrt BY-246")),
                new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6")),
                new ArrayList<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15")),
                "4", "10", "9100", "BeePrt BY-482BT", false, "", "", "", "");
    }
}
