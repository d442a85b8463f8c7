/*
 * Describes a single catch-all printer whose settings do not depend on the model string passed in.
 * The constructor falls back to the default name on null, fixes the port, runs applyModel to fill
 * every field, and then passes all getter results to the superclass via describe. Among the
 * profiles shown, it is the only one that turns the cutter on, returns null for the feed command
 * and offers a self-test flag.
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

public class GenericPrinterProfile extends CatalogProfile {

    private String defaultModel;
    private String model;
    private boolean cutterEnabled;
    private boolean bidirectional;
    private boolean graphicsSupported;
    private boolean statusSupported;
    private String fontSize;
    private String printWidth;
    private String printSpeed;
    private String darkness;
    private String language;
    private String port;
    private String maxDensity;
    private String[] sizes;
    private String[] densities;

    public GenericPrinterProfile(String model){
        defaultModel = "Generic Printer";
        cutterEnabled = false;
        bidirectional = false;
        graphicsSupported = false;
        statusSupported = true;
        if(model == null){
            this.model = defaultModel;
        }else{
            this.model = model;
        }
        port = "9100";
        // This call runs before describe so that the getters read assigned values. Afterwards
        // graphics is off, status is off and the cutter is on, whatever model was given.
        this.applyModel();
        describe(getFontSize(), getLanguage(), getFeedCommand(), getPrintWidth(), getModels(), getSizes(), getDensities(), getPrintSpeed(), getDarkness(), getPort(), getDefaultModel(), isStatusSupported(), getServiceUuid(), getWriteUuid(), getNotifyUuid(), getReadUuid());
    }

    private void applyModel() {

        if(model == null){
            model = defaultModel;
        }

        // always true: every model gets the same values
        if (
            model.equals("Generic Printer") ||
                !model.equals("Generic Printer")
        ){
            darkness = "4";
            maxDensity = "15";
            fontSize = "8";
            printWidth = "104";
            setPrintSpeed("1000");
            // The working language stored here is ESC-POS, while getDefaultLanguage returns a
            // different constant, so the two getters disagree.
            language = "ESC-POS";
            densities = new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30"};
            sizes = new String[] {"2", "3", "4", "5"};
            cutterEnabled = true;
            bidirectional = false;
            // Graphics support is stored through the public setter; the result matches a direct
            // field write.
            setGraphicsSupported(false);
            statusSupported = false;
        }
    }

    public boolean isGraphicsSupported(){
        return graphicsSupported;
    }

    public ArrayList<String> getSizes() {
        return new ArrayList<>(Arrays.asList(sizes));
    }

    public ArrayList<String> getDensities() {
        return new ArrayList<>(Arrays.asList(densities));
    }

    /**
     * Returns null rather than a command string, so describe receives null for this argument and
     * direct callers must handle null.
     */
    public String getFeedCommand(){
        return null;
    }

    public String getDefaultModel(){
        return defaultModel;
    }

    public String getMaxDensity() {
        return maxDensity;
    }

    public String getPort() {
        return port;
    }

    public String getDarkness() {
        return darkness;
    }

    public String getPrintSpeed() {
        return printSpeed;
    }

    public String getPrintWidth() {
        return printWidth;
    }

    public String getLanguage() {
        return language;
    }

    public String getFontSize() {
        return fontSize;
    }

    /**
     * Returns a new one-entry list holding only the default name on each call, even when a
     * different model string was passed to the constructor.
     */
    public ArrayList<String> getModels() {
        ArrayList<String> models = new ArrayList<>();
        models.add("Generic Printer");
        return models;
    }

    public String getDefaultLanguage() {
        return "ZPL";
    }

    public String getServiceUuid() {
        return "";
    }

    public String getWriteUuid() {
        return "";
    }

    public String getNotifyUuid() {
        return "";
    }

    public String getReadUuid() {
        return "";
    }

    public boolean isCutterEnabled() {
        return cutterEnabled;
    }

    public boolean isStatusSupported() {
        return statusSupported;
    }

    public boolean isBidirectional() { return bidirectional; }

    public void setGraphicsSupported(boolean graphicsSupported) {
        this.graphicsSupported = graphicsSupported;
    }

    public void setPrintSpeed(String printSpeed) {
        this.printSpeed = printSpeed;
    }

    /**
     * Constant false for every model.
     */
    public boolean isSelfTestSupported(){
        return false;
    }
}
