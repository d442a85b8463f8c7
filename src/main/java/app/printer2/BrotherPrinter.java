package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Profile containing Brother settings: Brother raster (brotherPL), the same values for every
 * model. Only the NWB models have Bluetooth.
 */
public class BrotherPrinter extends CatalogProfile {

    private String model;

    public BrotherPrinter(String model) {
        this.model = model == null ? "Brother QL-820NWB" : model;
        describe("11.8", "brotherPL", null, "62",
                new ArrayList<>(Arrays.asList("Brother QL-820NWB", "Brother QL-810W", "Brother QL-800", "Brother QL-720NW", "Brother QL-710W")),
                new ArrayList<>(Arrays.asList("1")),
                new ArrayList<>(Arrays.asList("1")),
                "1", "1", "9100", "Brother QL-820NWB", false, "", "", "", "");
    }

    public String getPrinterSettings() {
        return model;
    }

    public boolean isMultipage() {
        return false;
    }

    public boolean isBluetoothSupported() {
        return model.endsWith("NWB");
    }
}
