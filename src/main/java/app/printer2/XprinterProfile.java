/*
 * Builds the configuration profile for one XPrinter model and passes it to CatalogProfile through
 * describe. The constructor sets base flags and turns a null model into "XPrinter XP-DT108B".
 * applyModelSettings then fills the settings, and the constructor reads them back through the
 * getters for describe, so that order is required. applyModelSettings first applies a fallback set
 * to any model other than the default, then runs a chain of independent if blocks keyed on exact
 * model names that overwrite it. No name appears in two blocks, and every name from getModelNames
 * matches exactly one, so the fallback alone decides only for names outside that list.
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

public class XprinterProfile extends CatalogProfile {
    /**
     * Holds the caller's model name, or the default when null. Only applyModelSettings reads it,
     * comparing it with exact, case-sensitive equals.
     */
    private String model;
    private String port;
    private String printSpeed;
    private String darkness;
    private String labelLength;
    private String printWidth;
    private String language;
    private String density;
    /**
     * Option arrays that differ in length from block to block. They are null until
     * applyModelSettings runs.
     */
    private String[] speedOptions;
    private String[] darknessLevels;
    private boolean cutterEnabled;
    private boolean backfeedEnabled;
    private boolean graphicsSupported;
    private boolean statusEnabled;
    private String defaultModel;

    public XprinterProfile(String printerModel) {
        // Base flag values. Every branch of applyModelSettings reassigns all four, so these only
        // show while that method has not yet run.
        cutterEnabled = false;
        statusEnabled = false;
        graphicsSupported = false;
        backfeedEnabled = true;
        defaultModel = "XPrinter XP-DT108B";
        if (printerModel == null) {
            printerModel = defaultModel;
        }

        model = printerModel;
        // The port is a fixed string for every model. No block in applyModelSettings sets it.
        port = "9100";
        // Must run before describe. Until it does, the string getters return null, and
        // getSpeedOptions would throw NullPointerException because Arrays.asList rejects a null
        // array.
        applyModelSettings();
        // Passes sixteen values read through the getters. labelLength and the cutter, backfeed and
        // graphics flags are not among them.
        describe(getDensity(), getLanguage(), getClearCommand(), getPrintWidth(), getModelNames(), getSpeedOptions(), getDarknessLevels(), getPrintSpeed(), getDarkness(), getPort(), getDefaultModel(), isStatusEnabled(), getServiceUuid(), getWriteCharacteristicUuid(), getNotifyCharacteristicUuid(), getSecondaryServiceUuid());
    }

    /**
     * The blocks are separate ifs, not else-ifs, so assignments build up: a later matching block
     * overwrites what the fallback set.
     */
    private void applyModelSettings() {
        // Repeats the constructor's null fallback, so none of the equals calls below is made on
        // null.
        if(model == null) {
          model = defaultModel;
        }

        // Ensure common default settings for any other printer
        if(!model.equals("XPrinter XP-DT108B")) {
          // In every block, printSpeed is an entry of that block's speedOptions and darkness is an
          // entry of its darknessLevels, so each default is one of the offered choices.
          printSpeed = "4";
          darkness = "7";
          density = "8";
          printWidth = "104";
          setLabelLength("1000");
          language = "TSPL";
          darknessLevels = new String[] {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
          speedOptions = new String[] { "4" };
          cutterEnabled = false;
          statusEnabled = true;
          graphicsSupported = true;
          backfeedEnabled = true;
        }

        // XPrinter XP Printer Common Settings
        if(model.equals("XPrinter XP-233B") || model.equals("XPrinter XP-236B") || model.equals("XPrinter XP-237B") || model.equals("XPrinter XP-243B")) {
          printSpeed = "4";
          darkness = "7";
          density = "8";
          printWidth = "60";
          setLabelLength("105");
          language = "TSPL";
          darknessLevels = new String[] {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
          speedOptions = new String[] {"2","3", "4" };
          cutterEnabled = false;
          statusEnabled = true;
          graphicsSupported = true;
          backfeedEnabled = true;
        }

        // Same settings as the group above except width 80 and a speed range extended to 5.
        if(model.equals("XPrinter XP-Q301F") || model.equals("XPrinter XP-318B") || model.equals("XPrinter XP-DT325B")) {
          printSpeed = "4";
          darkness = "7";
          density = "8";
          printWidth = "80";
          setLabelLength("105");
          language = "TSPL";
          darknessLevels = new String[] {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
          speedOptions = new String[] {"2","3", "4", "5" };
          cutterEnabled = false;
          statusEnabled = true;
          graphicsSupported = true;
          backfeedEnabled = true;
        }

        // Width 80 like the group above, but with a single fractional speed "2.7", kept as text
        // like the other values.
        if(model.equals("XPrinter XP-P3301B") || model.equals("XPrinter XP-P324B") | model.equals("XPrinter XP-P323B")) {
          printSpeed = "2.7";
          darkness = "7";
          density = "8";
          printWidth = "80";
          setLabelLength("105");
          language = "TSPL";
          darknessLevels = new String[] {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
          speedOptions = new String[] {"2.7"};
          cutterEnabled = false;
          statusEnabled = true;
          graphicsSupported = true;
          backfeedEnabled = true;
        }

        // The narrowest width of any block, 50, with speeds 2 and 3 and default 3.
        if(model.equals("XPrinter XP-P210")) {
          printSpeed = "3";
          darkness = "7";
          density = "8";
          printWidth = "50";
          setLabelLength("105");
          language = "TSPL";
          darknessLevels = new String[] {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
          speedOptions = new String[] {"2","3"};
          cutterEnabled = false;
          statusEnabled = true;
          graphicsSupported = true;
          backfeedEnabled = true;
        }

        // Width 108 like the DT108B group, but with label length 105 and speeds only up to 4.
        if(model.equals("XPrinter XP-P4401B")) {
          printSpeed = "3";
          darkness = "7";
          density = "8";
          printWidth = "108";
          setLabelLength("105");
          language = "TSPL";
          darknessLevels = new String[] {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
          speedOptions = new String[] {"2","3","4"};
          cutterEnabled = false;
          statusEnabled = true;
          graphicsSupported = true;
          backfeedEnabled = true;
        }

        // Default speed 5 within options 2 to 6, at width 80 and label length 105.
        if(model.equals("XPrinter XP-350B") || model.equals("XPrinter XP-303B") || model.equals("XPrinter XP-370B")) {
          printSpeed = "5";
          darkness = "7";
          density = "8";
          printWidth = "80";
          setLabelLength("105");
          language = "TSPL";
          darknessLevels = new String[] {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
          speedOptions = new String[] {"2","3", "4", "5", "6" };
          cutterEnabled = false;
          statusEnabled = true;
          graphicsSupported = true;
          backfeedEnabled = true;
        }

        // The widest speed range of any block, 2 through 8, with default 6 and label length 1000.
        if(model.equals("XPrinter XP-D3601B")) {
          printSpeed = "6";
          darkness = "7";
          density = "8";
          printWidth = "80";
          setLabelLength("1000");
          language = "TSPL";
          darknessLevels = new String[] {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
          speedOptions = new String[] {"2","3", "4", "5", "6", "7", "8"};
          cutterEnabled = false;
          statusEnabled = true;
          graphicsSupported = true;
          backfeedEnabled = true;
        }

        // Includes the default model, so a null or default name is configured here rather than by
        // the fallback block.
        if(model.equals("XPrinter XP-DT108B") || model.equals("XPrinter XP-420B") || model.equals("XPrinter XP-450B") || model.equals("XPrinter XP-4601B") || model.equals("XPrinter XP-470B") || model.equals("XPrinter XP-427B") || model.equals("XPrinter XP-TT428B")  || model.equals("XPrinter XP-H500B") || model.equals("XPrinter XP-H400B") || model.equals("XPrinter XP-TT426B") || model.equals("XPrinter XP-TT424B") || model.equals("XPrinter XP-TT425B")) {
          printSpeed = "4";
          darkness = "7";
          density = "8";
          printWidth = "108";
          setLabelLength("1000");
          language = "TSPL";
          darknessLevels = new String[] {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
          speedOptions = new String[] {"2","3", "4", "5", "6" };
          cutterEnabled = false;
          statusEnabled = true;
          graphicsSupported = true;
          backfeedEnabled = true;
        }

        // Differs from the DT108B group in density 12, width 104 and speeds only up to 5.
        if(model.equals("XPrinter XP-TT436B") || model.equals("XPrinter XP-H500E") || model.equals("XPrinter XP-H400E") || model.equals("XPrinter XP-TT437B") || model.equals("XPrinter XP-TT435B") || model.equals("XPrinter XP-TT434B")) {
          printSpeed = "4";
          darkness = "7";
          density = "12";
          printWidth = "104";
          setLabelLength("1000");
          language = "TSPL";
          darknessLevels = new String[] {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
          speedOptions = new String[] {"2","3", "4", "5" };
          cutterEnabled = false;
          statusEnabled = true;
          graphicsSupported = true;
          backfeedEnabled = true;
        }

        // The only block that sets ESC-POS and the only one that turns graphics and backfeed off.
        // Darkness and speed each offer just the option "1".
        if(model.equals("XPrinter XP-58iih") || model.equals("XPrinter XP-365B")) {
          printSpeed = "1";
          darkness = "1";
          density = "8";
          printWidth = "80";
          setLabelLength("1000");
          language = "ESC-POS";
          darknessLevels = new String[] {"1"};
          speedOptions = new String[] {"1"};
          cutterEnabled = false;
          statusEnabled = true;
          graphicsSupported = false;
          backfeedEnabled = false;
        }
    }

    public boolean isGraphicsSupported() {
        return graphicsSupported;
    }

    /**
     * Each call wraps the array in a new ArrayList, so callers can modify the list without
     * touching the stored options.
     */
    public ArrayList<String> getSpeedOptions() {  return new ArrayList<>(Arrays.asList(speedOptions)); }
    public ArrayList<String> getDarknessLevels() {  return new ArrayList<>(Arrays.asList(darknessLevels)); }
    /**
     * The clear command is a fixed string and stays the same for the ESC-POS models.
     */
    public String getClearCommand() {return "~JL";}
    public String getDefaultModel() {return defaultModel;}

    public String getDarkness() { return darkness; }
    public String getPort() { return port; }
    public String getPrintSpeed() {
        return printSpeed;
    }
    public String getLabelLength() {
        return labelLength;
    }
    public String getPrintWidth() {
        return printWidth;
    }
    public String getLanguage() {
        return language;
    }
    public String getDensity() {
        return density;
    }

    /**
     * Builds a new list on every call. Each name here matches exactly one model block in
     * applyModelSettings.
     */
    public ArrayList<String> getModelNames() {
        ArrayList<String> modelList = new ArrayList<>();
        modelList.add("XPrinter XP-233B");
        modelList.add("XPrinter XP-236B");
        modelList.add("XPrinter XP-237B");
        modelList.add("XPrinter XP-243B");
        modelList.add("XPrinter XP-303B");
        modelList.add("XPrinter XP-318B");
        modelList.add("XPrinter XP-350B");
        modelList.add("XPrinter XP-365B");
        modelList.add("XPrinter XP-370B");
        modelList.add("XPrinter XP-420B");
        modelList.add("XPrinter XP-427B");
        modelList.add("XPrinter XP-450B");
        modelList.add("XPrinter XP-4601B");
        modelList.add("XPrinter XP-470B");
        modelList.add("XPrinter XP-58iih");
        modelList.add("XPrinter XP-D3601B");
        modelList.add("XPrinter XP-DT108B");
        modelList.add("XPrinter XP-DT325B");
        modelList.add("XPrinter XP-H400B");
        modelList.add("XPrinter XP-H400E");
        modelList.add("XPrinter XP-H500B");
        modelList.add("XPrinter XP-H500E");
        modelList.add("XPrinter XP-P210");
        modelList.add("XPrinter XP-P323B");
        modelList.add("XPrinter XP-P324B");
        modelList.add("XPrinter XP-P3301B");
        modelList.add("XPrinter XP-P4401B");
        modelList.add("XPrinter XP-Q301F");
        modelList.add("XPrinter XP-TT424B");
        modelList.add("XPrinter XP-TT425B");
        modelList.add("XPrinter XP-TT426B");
        modelList.add("XPrinter XP-TT428B");
        modelList.add("XPrinter XP-TT434B");
        modelList.add("XPrinter XP-TT435B");
        modelList.add("XPrinter XP-TT436B");
        modelList.add("XPrinter XP-TT437B");
        return modelList;
    }
    /**
     * Returns the constant "TSPL", not the language field. For "XPrinter XP-58iih", getLanguage
     * gives "ESC-POS" while this method gives "TSPL".
     */
    public String getCommandLanguage() { return "TSPL"; }
    /**
     * The UUID getters return fixed strings that do not depend on the model.
     * getSecondaryServiceUuid returns the same value as getServiceUuid.
     */
    public String getNotifyCharacteristicUuid() { return "38eb4a82-c570-11e3-9507-0002a5d5c51b"; }
    public String getServiceUuid()  { return "38eb4a80-c570-11e3-9507-0002a5d5c51b"; }
    public String getWriteCharacteristicUuid() { return "38eb4a81-c570-11e3-9507-0002a5d5c51b"; }
    public String getSecondaryServiceUuid() { return "38eb4a80-c570-11e3-9507-0002a5d5c51b"; }
    /**
     * Reports the value set in applyModelSettings, which is false in every block.
     */
    public boolean isCutterEnabled() { return cutterEnabled; }
    /**
     * False only for the two ESC-POS models and true for every other name.
     */
    public boolean isBackfeedEnabled() { return backfeedEnabled; }
    public boolean isStatusEnabled() {
      return statusEnabled;
    }
    /**
     * The only mutator. It changes labelLength after construction, and describe never received
     * that value.
     */
    public void setLabelLength(String labelLength) {this.labelLength = labelLength;}
    /**
     * Returns true for every model, without checking any device state.
     */
    public boolean isAvailable() { return true; }
}
