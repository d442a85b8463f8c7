/*
 * Builds the configuration profile for one Datamax O'Neil printer and passes it to CatalogProfile
 * through describe. The constructor sets base flags and turns a null model into the default name.
 * It then lets applyModelSettings fill every model-dependent field, and only after that reads all
 * values back through the getters for describe, so that order is required. The block in
 * applyModelSettings runs for every model name, listed or not, so all models end with the same
 * DTPL settings. Afterwards the getters expose that state, and setLabelLength is the only mutator.
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

public class DatamaxOneilPrinterProfile extends CatalogProfile {
    /**
     * Holds the caller's model name, or the default when null. It is read only by
     * applyModelSettings and has no getter.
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
     * Option arrays copied out by getSpeedOptions and getDarknessLevels. Both stay null until
     * applyModelSettings assigns them.
     */
    private String[] speedOptions;
    private String[] darknessLevels;
    private boolean cutterEnabled;
    private boolean backfeedEnabled;
    private boolean graphicsSupported;
    private boolean statusEnabled;
    /**
     * Fallback model name. It must be assigned before the null check just below, which reads it.
     */
    private String defaultModel;

    public DatamaxOneilPrinterProfile(String printerModel) {
        // Base flag values. applyModelSettings overwrites all four, so callers only ever see the
        // values it sets.
        cutterEnabled = false;
        statusEnabled = false;
        graphicsSupported = false;
        backfeedEnabled = true;
        defaultModel = "Datamax O'Neil A-4212";
        if (printerModel == null) {
            printerModel = defaultModel;
        }

        model = printerModel;
        // The port is the same fixed string for every model, and applyModelSettings does not
        // change it.
        port = "9100";
        // Must run before describe. Until it does, the string settings are null, and
        // getSpeedOptions would throw NullPointerException because Arrays.asList rejects a null
        // array.
        applyModelSettings();
        // Passes sixteen values read through this class's getters. labelLength and the cutter,
        // backfeed and graphics flags are not among them.
        describe(getDensity(), getLanguage(), getClearCommand(), getPrintWidth(), getModelNames(), getSpeedOptions(), getDarknessLevels(), getPrintSpeed(), getDarkness(), getPort(), getDefaultModel(), isStatusEnabled(), getServiceUuid(), getWriteCharacteristicUuid(), getNotifyCharacteristicUuid(), getSecondaryServiceUuid());
    }

    /**
     * Assigns every model-dependent field from the current value of model.
     */
    private void applyModelSettings() {
        // Repeats the constructor's null fallback, so the equals calls below are never made on
        // null.
        if(model == null) {
          model = defaultModel;
        }

        // Datamax Common Settings For Specific Printers
        if(!model.equals("Datamax O'Neil A-4212") || model.equals("Datamax O'Neil A-4212")) {
          // The default speed is one of the speedOptions entries set below, and darkness "10" lies
          // within the 1 to 20 darknessLevels.
          printSpeed = "G (102mm/s)";
          darkness = "10";
          density = "8";
          printWidth = "104";
          // Sets label length through the public setter, the same path callers use after
          // construction.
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
     * Each call wraps the array in a new ArrayList, so a caller can add or remove entries without
     * changing the stored options.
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
     * Builds a new list on every call. applyModelSettings never checks the model against this
     * list, so any string is accepted as a model.
     */
    public ArrayList<String> getModelNames() {
        ArrayList<String> modelList = new ArrayList<>();
        modelList.add("Datamax O'Neil A-4212");
        modelList.add("Datamax O'Neil A-4212 Mark 2");
        modelList.add("Datamax O'Neil A-4310");
        modelList.add("Datamax O'Neil A-4310 Mark 2");
        modelList.add("Datamax O'Neil A-4408");
        modelList.add("Datamax O'Neil A-4408 Mark 2");
        modelList.add("Datamax O'Neil A-4606");
        modelList.add("Datamax O'Neil A-4606 Mark 2");
        modelList.add("Datamax O'Neil A-6212");
        modelList.add("Datamax O'Neil A-6212 Mark 2");
        modelList.add("Datamax O'Neil A-6310");
        modelList.add("Datamax O'Neil A-6310 Mark 2");
        modelList.add("Datamax O'Neil Bootloader");
        modelList.add("Datamax O'Neil E-4204B Mark 3");
        modelList.add("Datamax O'Neil E-4205A Mark 3");
        modelList.add("Datamax O'Neil E-4205E Mark 2");
        modelList.add("Datamax O'Neil E-4206L Mark 3");
        modelList.add("Datamax O'Neil E-4206P Mark 3");
        modelList.add("Datamax O'Neil E-4304B Mark 3");
        modelList.add("Datamax O'Neil E-4304e Mark 2");
        modelList.add("Datamax O'Neil E-4305A Mark 3");
        modelList.add("Datamax O'Neil E-4305L Mark 3");
        modelList.add("Datamax O'Neil E-4305P Mark 3");
        modelList.add("Datamax O'Neil Ex2");
        modelList.add("Datamax O'Neil H-4212");
        modelList.add("Datamax O'Neil H-4212X");
        modelList.add("Datamax O'Neil H-4310");
        modelList.add("Datamax O'Neil H-4310X");
        modelList.add("Datamax O'Neil H-4408");
        modelList.add("Datamax O'Neil H-4606");
        modelList.add("Datamax O'Neil H-4606X");
        modelList.add("Datamax O'Neil H-6210");
        modelList.add("Datamax O'Neil H-6212X");
        modelList.add("Datamax O'Neil H-6308");
        modelList.add("Datamax O'Neil H-6310X");
        modelList.add("Datamax O'Neil H-8308X");
        modelList.add("Datamax O'Neil I-4206");
        modelList.add("Datamax O'Neil I-4208");
        modelList.add("Datamax O'Neil I-4210");
        modelList.add("Datamax O'Neil I-4212");
        modelList.add("Datamax O'Neil I-4212e Mark2");
        modelList.add("Datamax O'Neil I-4308");
        modelList.add("Datamax O'Neil I-4310e Mark2");
        modelList.add("Datamax O'Neil I-4406");
        modelList.add("Datamax O'Neil I-4604");
        modelList.add("Datamax O'Neil I-4606e Mark2");
        modelList.add("Datamax O'Neil M-4206");
        modelList.add("Datamax O'Neil M-4206 Mark2");
        modelList.add("Datamax O'Neil M-4208");
        modelList.add("Datamax O'Neil M-4210 Mark2");
        modelList.add("Datamax O'Neil M-4306");
        modelList.add("Datamax O'Neil M-4308 Mark2");
        modelList.add("Datamax O'Neil MP Compact4 Mark 2");
        modelList.add("Datamax O'Neil MP Compact4 Mark 3");
        modelList.add("Datamax O'Neil MP Nova4 Mark 2");
        modelList.add("Datamax O'Neil MP Nova6 Mark 2");
        modelList.add("Datamax O'Neil RL3");
        modelList.add("Datamax O'Neil RL4");
        modelList.add("Datamax O'Neil ST3210");
        modelList.add("Datamax O'Neil ST3306");
        modelList.add("Datamax O'Neil SV3210");
        modelList.add("Datamax O'Neil SV3306");
        return modelList;
    }

    public String getCommandLanguage() { return language; }
    /**
     * All four UUID getters return fixed strings that do not depend on the model.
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
