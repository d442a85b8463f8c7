package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Profile containing TSC settings: TSPL, the same values for every model.
 */
public class TscPrinter extends CatalogProfile {

    public TscPrinter(String model) {
        describe("8", "TSPL", "~JL", "104",
                new ArrayList<>(Arrays.asList("TSC TTP-244 Pro", "TSC TE200", "TSC TE210", "TSC DA220", "TSC Alpha-3R")),
                new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6")),
                new ArrayList<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15")),
                "4", "10", "9100", "TSC TTP-244 Pro", false, "", "", "", "");
    }
}
