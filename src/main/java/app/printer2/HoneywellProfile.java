/*
 * Builds the settings of one Honeywell label printer model. The constructor picks the model, and
 * applyModelSettings fills density and speed levels, defaults, resolution, print width, protocol
 * and feature flags. The filled values are then passed in one call to the inherited describe.
 * Every model gets port 9100, address 1000 and the same service and characteristic UUIDs. List
 * getters return fresh copies.
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 
 * Profile containing Honeywell specific settings
 *
 */

public class HoneywellProfile extends CatalogProfile {

    /**
     * Model name chosen by the constructor; it is matched by exact string against the blocks in
     * applyModelSettings.
     */
    private String model;
    private String dotsPerMm;
    private String printWidth;
    private String address;
    private String defaultDensity;
    private String defaultSpeed;
    private String port;
    private boolean cutterEnabled = false;
    private String[] speedLevels;
    private String[] densityLevels;
    /**
     * When true, getTestFeedCommand returns "~JL" instead of "TESTFEED".
     */
    private boolean jlFeedEnabled = false;
    private boolean feedSupported = false;
    private boolean imageSupported = false;
    private boolean statusSupported = true;
    /**
     * Only the RP2 and RP4 blocks replace this with "DTPLPortable".
     */
    private String protocol = "DirectProtocol";

    // Service and characteristic UUIDs
    private final String PRIMARY_SERVICE_UUID = "38eb4a82-c570-11e3-9507-0002a5d5c51b";
    private final String WRITE_UUID = "38eb4a80-c570-11e3-9507-0002a5d5c51b";
    private final String NOTIFY_UUID = "38eb4a81-c570-11e3-9507-0002a5d5c51b";
    private final String INDICATE_UUID = "38eb4a80-c570-11e3-9507-0002a5d5c51b";

    /**
     * Used when the constructor gets null, and the one model that the generic first block of
     * applyModelSettings skips.
     */
    private String defaultModel = "Honeywell PC42d";

    // Applies the settings of the selected model
    private void applyModelSettings() {
        // The blocks are independent ifs, not else-ifs: any model other than PC42d first gets the
        // generic values, and a later matching block overwrites them. Example: "Honeywell RP2"
        // takes the generic block, then its own block sets width 48, density 10 and protocol
        // DTPLPortable. An unlisted name keeps only the generic values. Because either the first
        // block or the PC42d block always runs, the level arrays are never null afterwards.
        if (model == null)
            model = defaultModel;
        if (!model.equals("Honeywell PC42d")) {
            defaultDensity = "100";
            defaultSpeed = "30";
            dotsPerMm = "8";
            printWidth = "104";
            setAddress("1000");
            densityLevels = new String[]{"0", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};
            speedLevels = new String[]{"50", "75", "100", "150", "200"};
            cutterEnabled = false;
            feedSupported = true;
            imageSupported = true;
            jlFeedEnabled = false;
            statusSupported = true;
        }
        if (model.equals("Honeywell PC42d") || model.equals("Honeywell PC42t")) {
            defaultDensity = "100";
            defaultSpeed = "30";
            dotsPerMm = "8";
            printWidth = "104";
            setAddress("1000");
            densityLevels = new String[]{"0", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};
            speedLevels = new String[]{"50", "75", "100", "150", "200"};
            cutterEnabled = false;
            feedSupported = true;
            imageSupported = true;
            jlFeedEnabled = false;
            statusSupported = true;
        }
        if (model.equals("Honeywell MPD31D")) {
            defaultDensity = "100";
            defaultSpeed = "30";
            dotsPerMm = "8";
            printWidth = "104";
            setAddress("1000");
            densityLevels = new String[]{"0", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};
            speedLevels = new String[]{"50", "75", "100", "150", "200"};
            cutterEnabled = false;
            feedSupported = true;
            imageSupported = true;
            jlFeedEnabled = false;
            statusSupported = true;
        }
        // OD800 and OT800 differ from the PC42 values only in default speed 50 and a speed list of
        // three entries.
        if (model.equals("Honeywell OD800") || model.equals("Honeywell OT800")) {
            defaultDensity = "100";
            defaultSpeed = "50";
            dotsPerMm = "8";
            printWidth = "104";
            setAddress("1000");
            densityLevels = new String[]{"0", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};
            speedLevels = new String[]{"50", "75", "100"};
            cutterEnabled = false;
            feedSupported = true;
            imageSupported = true;
            jlFeedEnabled = false;
            statusSupported = true;
        }
        if (model.equals("Honeywell PM42 200dpi")) {
            defaultDensity = "100";
            defaultSpeed = "50";
            dotsPerMm = "8";
            printWidth = "104";
            setAddress("1000");
            densityLevels = new String[]{"0", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};
            speedLevels = new String[]{"100", "125", "150", "175", "200", "225", "250", "275", "300"};
            cutterEnabled = false;
            feedSupported = true;
            imageSupported = true;
            jlFeedEnabled = false;
            statusSupported = true;
        }
        // Same as the 200 dpi block except that dotsPerMm is 12.
        if (model.equals("Honeywell PM42 300dpi")) {
            defaultDensity = "100";
            defaultSpeed = "50";
            dotsPerMm = "12";
            printWidth = "104";
            setAddress("1000");
            densityLevels = new String[]{"0", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};
            speedLevels = new String[]{"100", "125", "150", "175", "200", "225", "250", "275", "300"};
            cutterEnabled = false;
            feedSupported = true;
            imageSupported = true;
            jlFeedEnabled = false;
            statusSupported = true;
        }
        // The RP models set jlFeedEnabled and "DTPLPortable". RP2 also has a narrower print width of 48.
        if (model.equals("Honeywell RP2")) {
            defaultDensity = "10";
            defaultSpeed = "G (102mm/s)";
            dotsPerMm = "8";
            printWidth = "48";
            setAddress("1000");
            densityLevels = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
            speedLevels = new String[]{"C (50mm/S)", "D (50mm/s)", "C (63mm/s)", "E (76mm/s)", "F (89mm/s)", "G (102mm/s)", "H (114mm/s)", "I (127mm/s)", "J (140mm/s)", "K (152mm/s)", "L (165mm/s)", "M (178mm/s)", "N (191mm/s)", "O (203mm/s)", "P (216mm/s)", "Q (227mm/s)", "R (241mm/s)", "S (254mm/s)"};
            cutterEnabled = false;
            feedSupported = true;
            imageSupported = true;
            jlFeedEnabled = true;
            protocol = "DTPLPortable";
            statusSupported = true;
        }
        // Same as RP2 except for print width 104 and 17 speed levels instead of 18.
        if (model.equals("Honeywell RP4")) {
            defaultDensity = "10";
            defaultSpeed = "G (102mm/s)";
            dotsPerMm = "8";
            printWidth = "104";
            setAddress("1000");
            densityLevels = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
            speedLevels = new String[]{"C (50mm/S)", "D (63mm/s)", "E (76mm/s)", "F (89mm/s)", "G (102mm/s)", "H (114mm/s)", "I (127mm/s)", "J (140mm/s)", "K (152mm/s)", "L (165mm/s)", "M (178mm/s)", "N (191mm/s)", "O (203mm/s)", "P (216mm/s)", "Q (227mm/s)", "R (241mm/s)", "S (254mm/s)"};
            cutterEnabled = false;
            feedSupported = true;
            imageSupported = true;
            jlFeedEnabled = true;
            protocol = "DTPLPortable";
            statusSupported = true;
        }
    }

    /**
     * Field initializers, including protocol and the UUIDs, run before this body.
     * applyModelSettings must come before describe so that the getters return filled values. A
     * null model falls back to PC42d.
     */
    public HoneywellProfile(String model) {
        this.model = (model == null ? "Honeywell PC42d" : model);
        this.port = "9100";
        applyModelSettings();
        describe(getDotsPerMm(), getProtocol(), getTestFeedCommand(), getPrintWidth(), getSupportedModels(), getSpeedLevels(), getDensityLevels(), getDefaultSpeed(), getDefaultDensity(), getPort(), getDefaultModel(), isStatusSupported(), getPrimaryServiceUuid(), getWriteUuid(), getNotifyUuid(), getIndicateUuid());
    }

    public boolean isImageSupported() {
        return imageSupported;
    }

    /**
     * Returns a new list on each call, so callers can change it without touching the profile's
     * array.
     */
    public ArrayList<String> getSpeedLevels() {
        return new ArrayList<String>(Arrays.asList(speedLevels));
    }

    public ArrayList<String> getDensityLevels() {
        return new ArrayList<String>(Arrays.asList(densityLevels));
    }

    /**
     * RP2 and RP4 get "~JL"; all other models get "TESTFEED" followed by a newline.
     */
    public String getTestFeedCommand() {
        return jlFeedEnabled ? "~JL" : "TESTFEED\n";
    }

    public String getDefaultModel() {
        return defaultModel;
    }

    public String getDefaultSpeed() {
        return defaultSpeed;
    }

    public String getPort() {
        return port;
    }

    public String getDefaultDensity() {
        return defaultDensity;
    }

    public String getAddress() {
        return address;
    }

    public String getPrintWidth() {
        return printWidth;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getDotsPerMm() {
        return dotsPerMm;
    }

    /**
     * Builds a new list of nine names on each call; each name has a matching block in
     * applyModelSettings.
     */
    public ArrayList<String> getSupportedModels() {
        ArrayList<String> models = new ArrayList<String>();
        models.add("Honeywell OD800");
        models.add("Honeywell OT800");
        models.add("Honeywell MPD31D");
        models.add("Honeywell PC42d");
        models.add("Honeywell PC42t");
        models.add("Honeywell PM42 200dpi");
        models.add("Honeywell PM42 300dpi");
        models.add("Honeywell RP2");
        models.add("Honeywell RP4");
        return models;
    }

    public boolean isAvailable() {
        return true;
    }

    /**
     * Always DirectProtocol, even for RP models whose getProtocol returns DTPLPortable.
     */
    public String getDefaultProtocol() {
        return "DirectProtocol";
    }

    public String getPrimaryServiceUuid() {
        return PRIMARY_SERVICE_UUID;
    }

    public String getWriteUuid() {
        return WRITE_UUID;
    }

    public String getNotifyUuid() {
        return NOTIFY_UUID;
    }

    public String getIndicateUuid() {
        return INDICATE_UUID;
    }

    /**
     * applyModelSettings sets this to false for every model.
     */
    public boolean isCutterEnabled() {
        return cutterEnabled;
    }

    public boolean isStatusSupported() {
        return statusSupported;
    }

    public boolean isFeedSupported() {
        return feedSupported;
    }

    /**
     * applyModelSettings sets "1000" through this method; a later call replaces what getAddress
     * returns.
     */
    public void setAddress(String address) {
        this.address = address;
    }

}
