/*
 * Builds the configuration profile for one Datamax printer and passes it to CatalogProfile through
 * describe. The constructor sets base flags and turns a null model into "Datamax M-4206". It then
 * lets applyModelSettings fill every model-dependent field, and only after that reads the values
 * back through the getters for describe, so that order is required. applyModelSettings has one
 * branch for the default model and one for every other name, and both assign identical values, so
 * every model ends with the same DTPL configuration. Afterwards the getters expose that state, and
 * setLabelLength is the only mutator.
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

public class DatamaxPrinterProfile extends CatalogProfile {
    /**
     * Holds the caller's model name, or the default when null. Only applyModelSettings reads it.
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
     * Option arrays returned as list copies. They are null until applyModelSettings runs.
     */
    private String[] speedOptions;
    private String[] darknessLevels;
    private boolean cutterEnabled;
    private boolean backfeedEnabled;
    private boolean graphicsSupported;
    private boolean statusEnabled;
    /**
     * Fallback model name. It is assigned before the null check that reads it, and is also the
     * name the second branch of applyModelSettings tests for.
     */
    private String defaultModel;

    public DatamaxPrinterProfile(String printerModel) {
        // Base flag values. Both branches of applyModelSettings overwrite all four, so these are
        // never the values callers see.
        cutterEnabled = false;
        statusEnabled = false;
        graphicsSupported = false;
        backfeedEnabled = true;
        defaultModel = "Datamax M-4206";
        if (printerModel == null) {
            printerModel = defaultModel;
        }

        model = printerModel;
        // The port is a fixed string for every model. No branch of applyModelSettings touches it.
        port = "9100";
        // Must run before describe. The string getters return null until it has run, and
        // getSpeedOptions would throw NullPointerException because Arrays.asList rejects a null
        // array.
        applyModelSettings();
        // Passes sixteen values read through the getters. labelLength and the cutter, backfeed and
        // graphics flags are not passed here.
        describe(getDensity(), getLanguage(), getClearCommand(), getPrintWidth(), getModelNames(), getSpeedOptions(), getDarknessLevels(), getPrintSpeed(), getDarkness(), getPort(), getDefaultModel(), isStatusEnabled(), getServiceUuid(), getWriteCharacteristicUuid(), getNotifyCharacteristicUuid(), getSecondaryServiceUuid());
    }

    /**
     * Assigns every model-dependent field from model. Exactly one of the two branches below runs
     * for each name.
     */
    private void applyModelSettings() {
        // Repeats the constructor's null fallback, so the equals calls below are never made on
        // null.
        if(model == null) {
          model = defaultModel;
        }

        // Datamax Common Settings For Specific Printers
        if(!model.equals("Datamax M-4206")) {
          // The default speed "G (102mm/s)" is one of the speedOptions entries, and darkness "10"
          // lies within the 1 to 20 darknessLevels.
          printSpeed = "G (102mm/s)";
          darkness = "10";
          density = "8";
          printWidth = "104";
          // Sets label length through the public setter, the same path callers use later.
          setLabelLength("1000");
          language = "DTPL";
          darknessLevels = new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20"};
          speedOptions = new String[] { "C (50mm/S)", "D (63mm/s)", "E (76mm/s)", "F (89mm/s)", "G (102mm/s)", "H (114mm/s)", "I (127mm/s)", "J (140mm/s)", "K (152mm/s)", "L (165mm/s)", "M (178mm/s)", "N (191mm/s)", "O (203mm/s)", "P (216mm/s)", "Q (227mm/s)", "R (241mm/s)", "S (254mm/s)" };
          cutterEnabled = false;
          statusEnabled = true;
          graphicsSupported = true;
          backfeedEnabled = true;
        }
        // This is the complement of the condition above, so only one branch runs. It assigns the
        // same values, so the result for "Datamax M-4206" matches any other model's.
        if (model.equals("Datamax M-4206")) {
          printSpeed = "G (102mm/s)";
          darkness = "10";
          density = "8";
          printWidth = "104";
          setLabelLength("1000");
          language = "DTPL";
           darknessLevels = new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20"};
          speedOptions = new String[] { "C (50mm/S)", "D (63mm/s)", "E (76mm/s)", "F (89mm/s)", "G (102mm/s)", "H (114mm/s)", "I (127mm/s)", "J (140mm/s)", "K (152mm/s)", "L (165mm/s)", "M (178mm/s)", "N (191mm/s)", "O (203mm/s)", "P (216mm/s)", "Q (227mm/s)", "R (241mm/s)", "S (254mm/s)" };
          cutterEnabled = false;
          statusEnabled = true;
          graphicsSupported = true;
          backfeedEnabled = true;
        }
    }

    public boolean isGraphicsSupported() {
        return graphicsSupported;
    }

    /**
     * Each call wraps the array in a new ArrayList, so a caller can modify the list without
     * touching the stored options.
     */
    public ArrayList<String> getSpeedOptions() {  return new ArrayList<>(Arrays.asList(speedOptions)); }
    public ArrayList<String> getDarknessLevels() {  return new ArrayList<>(Arrays.asList(darknessLevels)); }
    /**
     * The clear command is a fixed string and does not depend on the model.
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
     * Builds a new list on every call. applyModelSettings never checks the model against it, so
     * names outside the list still get the full configuration.
     */
    public ArrayList<String> getModelNames() {
        ArrayList<String> modelList = new ArrayList<>();
        modelList.add("Datamax A-4212");
        modelList.add("Datamax A-4310");
        modelList.add("Datamax A-4408");
        modelList.add("Datamax A-4606");
        modelList.add("Datamax A-6212");
        modelList.add("Datamax A-6310");
        modelList.add("Datamax Allegro");
        modelList.add("Datamax Allegro 2");
        modelList.add("Datamax DMX400");
        modelList.add("Datamax DMX430");
        modelList.add("Datamax DMX600");
        modelList.add("Datamax DMX800");
        modelList.add("Datamax E-3202");
        modelList.add("Datamax E-4203");
        modelList.add("Datamax E-4204");
        modelList.add("Datamax E-4205e");
        modelList.add("Datamax E-4304");
        modelList.add("Datamax E-4304e");
        modelList.add("Datamax EX2");
        modelList.add("Datamax H-4212");
        modelList.add("Datamax H-4212X");
        modelList.add("Datamax H-4310");
        modelList.add("Datamax H-4310X");
        modelList.add("Datamax H-4408");
        modelList.add("Datamax H-4606");
        modelList.add("Datamax H-4606X");
        modelList.add("Datamax H-6210");
        modelList.add("Datamax H-6212X");
        modelList.add("Datamax H-6308");
        modelList.add("Datamax H-6310X");
        modelList.add("Datamax H-8308X");
        modelList.add("Datamax I-4206");
        modelList.add("Datamax I-4208");
        modelList.add("Datamax I-4210");
        modelList.add("Datamax I-4212");
        modelList.add("Datamax I-4212e");
        modelList.add("Datamax I-4308");
        modelList.add("Datamax I-4310e Mark II");
        modelList.add("Datamax I-4406");
        modelList.add("Datamax I-4604");
        modelList.add("Datamax I-4606e Mark II");
        modelList.add("Datamax M-4206");
        modelList.add("Datamax M-4206 Mark II");
        modelList.add("Datamax M-4208");
        modelList.add("Datamax M-4210 Mark II");
        modelList.add("Datamax M-4306");
        modelList.add("Datamax M-4308 Mark II");
        modelList.add("Datamax Ovation");
        modelList.add("Datamax Ovation 2");
        modelList.add("Datamax Ovation 3");
        modelList.add("Datamax Panther2");
        modelList.add("Datamax Panther2 Plus");
        modelList.add("Datamax Panther3");
        modelList.add("Datamax Panther4");
        modelList.add("Datamax PE42 LH");
        modelList.add("Datamax PE42 RH");
        modelList.add("Datamax PE43 LH");
        modelList.add("Datamax PE43 RH");
        modelList.add("Datamax Prodigy 203");
        modelList.add("Datamax Prodigy Max 203");
        modelList.add("Datamax Prodigy Plus 203");
        modelList.add("Datamax ST-3210");
        modelList.add("Datamax ST-3306");
        modelList.add("Datamax SV-3210");
        modelList.add("Datamax SV-3306");
        modelList.add("Datamax Titan 6200");
        modelList.add("Datamax W-6208");
        modelList.add("Datamax W-6308");
        modelList.add("Datamax W-8308");
        modelList.add("Datamax XL");
        return modelList;
    }

    public String getCommandLanguage() { return language; }
    /**
     * The UUID getters return fixed strings that do not depend on the model.
     * getSecondaryServiceUuid returns the same value as getServiceUuid.
     */
    public String getNotifyCharacteristicUuid() { return "38eb4a82-c570-11e3-9507-0002a5d5c51b"; }
    public String getServiceUuid()  { return "38eb4a80-c570-11e3-9507-0002a5d5c51b"; }
    public String getWriteCharacteristicUuid() { return "38eb4a81-c570-11e3-9507-0002a5d5c51b"; }
    public String getSecondaryServiceUuid() { return "38eb4a80-c570-11e3-9507-0002a5d5c51b"; }
    public boolean isCutterEnabled() { return cutterEnabled; }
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
