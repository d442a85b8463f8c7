/*
 * Builds a readable device name from Build.MANUFACTURER and Build.MODEL, leaving the manufacturer
 * out when the model already starts with it.
 */
package app.logging;

import android.os.Build;

public class DeviceNameFormatter {

    private String capitalize(String s) {
        // Null or empty input becomes an empty string; only the first character is ever changed.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Example: maker "maker" with model "maker X1" gives "Maker X1", and with model "X1" gives
        // "Maker X1" too.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
}
