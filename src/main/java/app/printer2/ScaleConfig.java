package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Profile containing Toshiba TEC settings: TPCL (Tec), the same values for every model. The
 * scale factor turns millimetres at 8 dots per millimetre into the printer's dots.
 */
public class ScaleConfig extends CatalogProfile {

    public ScaleConfig(String model) {
        describe("8", "Tec", null, "104",
                new ArrayList<>(Arrays.asList("Tec B-EV4T", "Tec B-FV4T", "Tec B-EX4T1", "Tec B-SX4T")),
                new ArrayList<>(Arrays.asList("2", "3", "4", "5", "6")),
                new ArrayList<>(Arrays.asList("-10", "-5", "0", "5", "10")),
                "4", "0", "9100", "Tec B-EV4T", false, "", "", "", "");
    }

    public String getDotsPerMm() {
        return getModelName();
    }

    public double getScaleFactor() {
        return 8.0 / Double.parseDouble(getModelName());
    }
}
