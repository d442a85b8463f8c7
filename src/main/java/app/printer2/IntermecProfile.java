/*
 * Builds the settings of one Intermec label printer model. The constructor picks the model,
 * applyModelSettings fills levels, defaults, resolution, print width and feature flags, and the
 * constructor passes the result to the inherited describe. Every model uses DirectProtocol, port
 * 9100, address 1000, the TESTFEED command and the same eleven density steps from -10 to +10.
 * Models differ in speed lists, resolution, width and whether feed and image are supported. List
 * getters return fresh copies.
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 
 * Profile containing Intermec specific settings
 */

public class IntermecProfile extends CatalogProfile {

    /**
     * Model name chosen by the constructor; it is matched by exact string against the blocks in
     * applyModelSettings.
     */
    private String model;
    private String defaultSpeed;
    private String port;
    private String defaultDensity;
    private String address;
    private String printWidth;
    private String protocol;
    private String dotsPerMm;
    private boolean cutterEnabled = false;
    private String[] speedLevels;
    private String[] densityLevels;
    private boolean feedSupported = false;
    private boolean imageSupported = false;
    private boolean statusSupported = true;
    /**
     * Fallback when the constructor gets null, and the only model that the generic first block
     * skips.
     */
    private String defaultModel = "Intermec PF4i 203dpi";

    // Applies the settings of the selected model
    private void applyModelSettings() {
        // The blocks are independent ifs: every model except PF4i 203dpi first gets the generic
        // values, then any later matching block overwrites them all. Every later block sets
        // imageSupported to false. Only names matched by none of them, such as Intermec 4000,
        // Easycoder E4 or PB31 203dpi, end with imageSupported true and the generic seven speed
        // levels.
        if(model==null)
            model = defaultModel;
        if (!model.equals("Intermec PF4i 203dpi")) {
            defaultDensity = "100";
            defaultSpeed = "+0";
            dotsPerMm = "8";
            printWidth = "104";
            setAddress("1000");
            protocol = "DirectProtocol";
            densityLevels = new String[] { "-10", "-8", "-6", "-4", "-2", "+0", "+2", "+4", "+6", "+8", "+10" };
            speedLevels = new String[] { "50", "75", "100", "125", "150", "175", "200" };
            cutterEnabled = false;
            feedSupported = true;
            imageSupported = true;
            statusSupported = true;
        }
		// Print width 53, with five speed levels starting at 100.
		if(model.equals("Intermec Easycoder F2 203dpi")) {
            defaultDensity = "100";
            defaultSpeed = "+0";
            dotsPerMm = "8";
            printWidth = "53";
            setAddress("1000");
            protocol = "DirectProtocol";
            densityLevels = new String[] { "-10", "-8", "-6", "-4", "-2", "+0", "+2", "+4", "+6", "+8", "+10" };
            speedLevels = new String[] { "100", "125", "150", "175", "200" };
            cutterEnabled = false;
            feedSupported = true;
            imageSupported = false;
            statusSupported = true;
		}
		if(model.equals("Intermec Easycoder F4 203dpi")) {
            defaultDensity = "100";
            defaultSpeed = "+0";
            dotsPerMm = "8";
            printWidth = "104";
            setAddress("1000");
            protocol = "DirectProtocol";
            densityLevels = new String[] { "-10", "-8", "-6", "-4", "-2", "+0", "+2", "+4", "+6", "+8", "+10" };
            speedLevels = new String[] { "100", "125", "150", "175", "200" };
            cutterEnabled = false;
            feedSupported = true;
            imageSupported = false;
            statusSupported = true;
		}
		if(model.equals("Intermec PF2i 203dpi")) {
            defaultDensity = "100";
            defaultSpeed = "+0";
            dotsPerMm = "8";
            printWidth = "53";
            setAddress("1000");
            protocol = "DirectProtocol";
            densityLevels = new String[] { "-10", "-8", "-6", "-4", "-2", "+0", "+2", "+4", "+6", "+8", "+10" };
            speedLevels = new String[] { "50", "75", "100", "125", "150", "175", "200" };
            cutterEnabled = false;
            feedSupported = true;
            imageSupported = false;
            statusSupported = true;
		}
		// The 3100 alone has default density 50 and a single speed level.
		if(model.equals("Intermec 3100")) {
            defaultDensity = "50";
            defaultSpeed = "+0";
            dotsPerMm = "8";
            printWidth = "53";
            setAddress("1000");
            protocol = "DirectProtocol";
            densityLevels = new String[] { "-10", "-8", "-6", "-4", "-2", "+0", "+2", "+4", "+6", "+8", "+10" };
            speedLevels = new String[] { "50"};
            cutterEnabled = false;
            feedSupported = true;
            imageSupported = false;
            statusSupported = true;
		}
		// PF4i 203dpi gets its settings only from this block, since the first block skips it. The
		// values equal the generic ones except that imageSupported is false.
		if(model.equals("Intermec PF4i 203dpi")||model.equals("Intermec PM4i 203dpi")||model.equals("Intermec PX4i 203dpi")) {
            defaultDensity = "100";
            defaultSpeed = "+0";
            dotsPerMm = "8";
            printWidth = "104";
            setAddress("1000");
            protocol = "DirectProtocol";
            densityLevels = new String[] { "-10", "-8", "-6", "-4", "-2", "+0", "+2", "+4", "+6", "+8", "+10" };
            speedLevels = new String[] { "50", "75", "100", "125", "150", "175", "200" };
            cutterEnabled = false;
            feedSupported = true;
            imageSupported = false;
            statusSupported = true;
		}
		// 203 dpi models with eleven speed levels up to 300.
		if(model.equals("Intermec PB21 203dpi")||model.equals("Intermec PB22 203dpi")||model.equals("Intermec PA30 203dpi")||
			model.equals("Intermec PB50")||model.equals("Intermec PB51")||model.equals("Intermec PC43T 203dpi")||
			model.equals("Intermec PC23D 203dpi")||model.equals("Intermec PC43D 203dpi")||model.equals("Intermec PD43C 203dpi")||
			model.equals("Intermec PD43 203dpi")||model.equals("Intermec PF8T 203dpi")||model.equals("Intermec PM23c 203dpi")||
			model.equals("Intermec PM43c 203dpi")||model.equals("Intermec PM43 203dpi")||
			model.equals("Intermec PM43 203dpi")||model.equals("Intermec PM43c 203dpi")||
			model.equals("Intermec PM23c 203dpi")) {
            defaultDensity = "100";
            defaultSpeed = "+0";
            dotsPerMm = "8";
            printWidth = "104";
            setAddress("1000");
            protocol = "DirectProtocol";
            densityLevels = new String[] { "-10", "-8", "-6", "-4", "-2", "+0", "+2", "+4", "+6", "+8", "+10" };
            speedLevels = new String[] { "50", "75", "100", "125", "150", "175", "200", "225", "250", "275", "300" };
            cutterEnabled = false;
            feedSupported = true;
            imageSupported = false;
            statusSupported = true;
		}
		// Each 300 dpi block, such as this one, sets dotsPerMm to 12 and feedSupported to false,
		// while each 203 dpi block uses 8 and true.
		if(model.equals("Intermec PA30 300dpi")||
			model.equals("Intermec PC43T 300dpi")||model.equals("Intermec PC23D 300dpi")||
			model.equals("Intermec PC43D 300dpi")||model.equals("Intermec PD43C 300dpi")||
			model.equals("Intermec PD43 300dpi")||model.equals("Intermec PF8T 300dpi")||
			model.equals("Intermec PM23c 300dpi")||model.equals("Intermec PM43c 300dpi")||
			model.equals("Intermec PM43 300dpi")) {
            defaultDensity = "100";
            defaultSpeed = "+0";
            dotsPerMm = "12";
            printWidth = "104";
            setAddress("1000");
            protocol = "DirectProtocol";
            densityLevels = new String[] { "-10", "-8", "-6", "-4", "-2", "+0", "+2", "+4", "+6", "+8", "+10" };
            speedLevels = new String[] { "50", "75", "100", "125", "150", "175", "200", "225", "250", "275", "300" };
            cutterEnabled = false;
            feedSupported = false;
            imageSupported = false;
            statusSupported = true;
		}
		// The PX6i models are the only ones with print width 152.
		if(model.equals("Intermec PX6i 203dpi")) {
            defaultDensity = "100";
            defaultSpeed = "+0";
            dotsPerMm = "8";
            printWidth = "152";
            setAddress("1000");
            protocol = "DirectProtocol";
            densityLevels = new String[] { "-10", "-8", "-6", "-4", "-2", "+0", "+2", "+4", "+6", "+8", "+10" };
            speedLevels = new String[] { "50", "75", "100", "125", "150", "175", "200" };
            cutterEnabled = false;
            feedSupported = true;
            imageSupported = false;
            statusSupported = true;
		}
		if(model.equals("Intermec PF4i 300dpi")||model.equals("Intermec PM4i 300dpi")||model.equals("Intermec PX4i 300dpi")) {
            defaultDensity = "100";
            defaultSpeed = "+0";
            dotsPerMm = "12";
            printWidth = "104";
            setAddress("1000");
            protocol = "DirectProtocol";
            densityLevels = new String[] { "-10", "-8", "-6", "-4", "-2", "+0", "+2", "+4", "+6", "+8", "+10" };
            speedLevels = new String[] { "50", "75", "100", "125", "150", "175", "200" };
            cutterEnabled = false;
            feedSupported = false;
            imageSupported = false;
            statusSupported = true;
		}
		if(model.equals("Intermec PX6i 300dpi")) {
            defaultDensity = "100";
            defaultSpeed = "+0";
            dotsPerMm = "12";
            printWidth = "152";
            setAddress("1000");
            protocol = "DirectProtocol";
            densityLevels = new String[] { "-10", "-8", "-6", "-4", "-2", "+0", "+2", "+4", "+6", "+8", "+10" };
            speedLevels = new String[] { "50", "75", "100", "125", "150", "175", "200" };
            cutterEnabled = false;
            feedSupported = false;
            imageSupported = false;
            statusSupported = true;
		}
		// PD41 and PD42 use eleven speed levels from 50 to 150 in steps of 10.
		if(model.equals("Intermec Easycoder PD41 203dpi")||
			model.equals("Intermec Easycoder PD42 203dpi")) {
            defaultDensity = "100";
            defaultSpeed = "+0";
            dotsPerMm = "8";
            printWidth = "104";
            setAddress("1000");
            protocol = "DirectProtocol";
            densityLevels = new String[] { "-10", "-8", "-6", "-4", "-2", "+0", "+2", "+4", "+6", "+8", "+10" };
            speedLevels = new String[] { "50", "60", "70", "80", "90", "100", "110", "120", "130", "140", "150" };
            cutterEnabled = false;
            feedSupported = true;
            imageSupported = false;
            statusSupported = true;
		}
		if(model.equals("Intermec Easycoder PD41 300dpi")||
			model.equals("Intermec Easycoder PD42 300dpi")) {
            defaultDensity = "100";
            defaultSpeed = "+0";
            dotsPerMm = "12";
            printWidth = "104";
            setAddress("1000");
            protocol = "DirectProtocol";
            densityLevels = new String[] { "-10", "-8", "-6", "-4", "-2", "+0", "+2", "+4", "+6", "+8", "+10" };
            speedLevels = new String[] { "50", "60", "70", "80", "90", "100", "110", "120", "130", "140", "150" };
            cutterEnabled = false;
            feedSupported = false;
            imageSupported = false;
            statusSupported = true;
		}
	}

	/**
	 * A null model falls back to PF4i 203dpi. The UUID fields are declared further down, but as
	 * instance initializers they are set before this body runs, so describe receives them.
	 */
	public IntermecProfile(String model) {
        this.model = (model == null ? "Intermec PF4i 203dpi" : model);
        this.port = "9100";
        applyModelSettings();
        describe(getDotsPerMm(), getProtocol(), getTestFeedCommand(), getPrintWidth(), getSupportedModels(), getSpeedLevels(), getDensityLevels(), getDefaultSpeed(), getDefaultDensity(), getPort(), getDefaultModel(), isStatusSupported(), getPrimaryServiceUuid(), getWriteUuid(), getNotifyUuid(), getIndicateUuid());
    }

	public boolean isImageSupported() {
		return imageSupported;
	}

	/**
	 * Returns a new list on each call, so callers may change it without touching the profile's
	 * array.
	 */
	public ArrayList<String> getSpeedLevels() {
		return  new ArrayList<String>(Arrays.asList(speedLevels));
	}

	public ArrayList<String> getDensityLevels() {
		return  new ArrayList<String>(Arrays.asList(densityLevels));
	}

	/**
	 * The same command for every model.
	 */
	public String getTestFeedCommand() {
		return "TESTFEED\n";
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
	 * Builds a new list of 46 names on each call. Most have a block in applyModelSettings; the
	 * rest take only the generic values.
	 */
	public ArrayList<String> getSupportedModels() {
		ArrayList<String> models = new ArrayList<String>();
		models.add("Intermec Easycoder 101 203dpi");
		models.add("Intermec Easycoder 201 203dpi");
		models.add("Intermec Easycoder E4 203dpi");
		models.add("Intermec Easycoder F2 203dpi");
		models.add("Intermec Easycoder F4 203dpi");
		models.add("Intermec Easycoder PD41 203dpi");
		models.add("Intermec Easycoder PD41 300dpi");
		models.add("Intermec Easycoder PD42 203dpi");
		models.add("Intermec Easycoder PD42 300dpi");
		models.add("Intermec PF2i 203dpi");
		models.add("Intermec PF4i 203dpi");
		models.add("Intermec PF4i 300dpi");
		models.add("Intermec PM4i 203dpi");
		models.add("Intermec PM4i 300dpi");
		models.add("Intermec PX4i 203dpi");
		models.add("Intermec PX4i 300dpi");
		models.add("Intermec PX6i 203dpi");
		models.add("Intermec PX6i 300dpi");
		models.add("Intermec 3100");
		models.add("Intermec 4000");
		models.add("Intermec PB21 203dpi");
		models.add("Intermec PB22 203dpi");
		models.add("Intermec PA30 203dpi");
		models.add("Intermec PA30 300dpi");
		models.add("Intermec PB31 203dpi");
		models.add("Intermec PB32 203dpi");
		models.add("Intermec PB50");
		models.add("Intermec PB51");
		models.add("Intermec PC23D 203dpi");
		models.add("Intermec PC23D 300dpi");
		models.add("Intermec PC43D 203dpi");
		models.add("Intermec PC43D 300dpi");
		models.add("Intermec PC43T 203dpi");
		models.add("Intermec PC43T 300dpi");
		models.add("Intermec PD43 203dpi");
		models.add("Intermec PD43 300dpi");
		models.add("Intermec PD43C 203dpi");
		models.add("Intermec PD43C 300dpi");
		models.add("Intermec PF8T 203dpi");
		models.add("Intermec PF8T 300dpi");
		models.add("Intermec PM23c 203dpi");
		models.add("Intermec PM23c 300dpi");
		models.add("Intermec PM43 203dpi");
		models.add("Intermec PM43 300dpi");
		models.add("Intermec PM43c 203dpi");
		models.add("Intermec PM43c 300dpi");

		return models;
	}

	public boolean isAvailable() {
        return true;
    }

    /**
     * Constant, and equal to the protocol that every model sets.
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

    /**
     * false for the 300 dpi models and true for all others, including names that get only the
     * generic values.
     */
    public boolean isFeedSupported() {
        return feedSupported;
    }

    // Service and characteristic UUIDs
    private final String PRIMARY_SERVICE_UUID = "38eb4a82-c570-11e3-9507-0002a5d5c51b";
    /**
     * The same values for every model.
     */
    private final String WRITE_UUID = "38eb4a80-c570-11e3-9507-0002a5d5c51b";
    private final String NOTIFY_UUID = "38eb4a81-c570-11e3-9507-0002a5d5c51b";
    private final String INDICATE_UUID = "38eb4a80-c570-11e3-9507-0002a5d5c51b";

    /**
     * applyModelSettings sets "1000" through this method; a later call replaces what getAddress
     * returns.
     */
    public void setAddress(String address) {
        this.address = address;
    }

}
