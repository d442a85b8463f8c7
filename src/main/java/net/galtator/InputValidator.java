package net.galtator;

/**
 * Checks a dotted IPv4 address: four numbers from 0 to 255.
 */
public class InputValidator {

    public boolean isValid(String ip) {
        if (ip == null) {
            return false;
        }
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("[0-9]{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
