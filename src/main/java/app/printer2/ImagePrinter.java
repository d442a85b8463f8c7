package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Profile containing Image settings: TSPL, the same values for every model.
 */
public class ImagePrinter extends CatalogProfile {

    public ImagePrinter(String model) {
        describe("8", "TSPL", "~JL", "104",
                new ArrayList<>(Arrays.asList("Image IM-250", "Image IM-400")),
                new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6")),
                new ArrayList<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15")),
                "4", "10", "9100", "Image IM-250", false, "", "", "", "");
    }
}
