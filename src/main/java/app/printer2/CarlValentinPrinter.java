package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Profile containing Carl Valentin settings: CVP, the same values for every model.
 */
public class CarlValentinPrinter extends CatalogProfile {

    public CarlValentinPrinter(String model) {
        describe("11.8", "CVP", null, "107",
                new ArrayList<>(Arrays.asList("Carl Valentin Spectra II", "Carl Valentin Vita II", "Carl Valentin Micra")),
                new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6")),
                new ArrayList<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15")),
                "4", "10", "9100", "Carl Valentin Spectra II", false, "", "", "", "");
    }
}
