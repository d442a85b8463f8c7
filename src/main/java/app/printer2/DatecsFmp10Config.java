/*
 * Builds the fixed printer settings for one model string. The constructor picks the model, falling
 * back to the default, fixes the port at "9100", lets configure fill every setting field, and then
 * passes the getter results to the inherited describe call. configure has to run before describe,
 * because every getter it calls reads a field that configure fills. Every model ends up with the
 * same ESC-POS values except one, which gets ZPL values with a 104 print width, thirty code pages,
 * four font sizes, and graphics and status query turned on.
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

public class DatecsFmp10Config extends CatalogProfile {

    // Define the printer model
    private String model;
    /**
     * Field initializers run before the constructor body, so the null fallback in the constructor
     * can already read this value; getDefaultModel returns it whatever model was passed.
     */
    private String defaultModel = "Datecs FMP-10";
    private String port;
    private String language;
    private String darkness;
    private String timeout;
    private String printWidth;
    private String headPins;
    private String speed;
    private boolean cutter = false;
    private boolean bidirectional = false;
    private boolean graphics = false;
    private boolean statusQuery = true;
    private String[] codePages;
    private String[] fontSizes;

    /**
     * A null model becomes the default; any other string, known or not, is kept as given and is
     * later matched exactly and case-sensitively by configure.
     */
    public DatecsFmp10Config(String model) {
        super();

        // Set the model or use the default model
        this.model = model == null ? defaultModel : model;

        // Define the default port
        this.port = "9100";

        // And now configure the printer
        this.configure();
        // Called after configure because the getters read its fields; with those fields still
        // null, getFontSizes would throw, since Arrays.asList rejects a null array. This profile
        // passes four empty strings where the other profiles in this package pass their UUID
        // getters.
        describe(getHeadPins(), getLanguage(), getResetCommand(), getPrintWidth(), getSupportedModels(), getFontSizes(), getCodePages(), getSpeed(), getDarkness(), getPort(), getDefaultModel(), getStatusQuery(), "", "", "", "");
    }

    // Configure must initialize all the default values
    private void configure() {

        if (this.model == null)
            this.model = defaultModel;

        // ESC-POS defaults, applied to every model
        if (!this.model.equals("Datecs FMP-10") || this.model.equals("Datecs FMP-10")){
            this.darkness = "1";
            this.speed = "1";
            this.headPins = "8";
            this.printWidth = "80";
            this.setTimeout("1000");
            this.language = "ESC-POS";
            this.codePages = new String[]{"1"};
            this.fontSizes = new String[]{"1"};
            this.cutter = false;
            this.bidirectional = true;
            this.graphics = false;
            this.statusQuery = false;
        }

        // ZPL printer defaults (Datecs DPP-450)
        if (this.model.equals("Datecs DPP-450")){
            this.darkness = "4";
            this.speed = "15";
            this.headPins = "8";
            this.printWidth = "104";
            this.setTimeout("1000");
            this.language = "ZPL";
            this.codePages = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"};
            this.fontSizes = new String[]{"2", "3", "4", "5"};
            this.cutter = false;
            this.bidirectional = true;
            this.graphics = true;
            this.statusQuery = true;
        }
    }
    public boolean getGraphics(){
        return this.graphics;
    }

    public ArrayList<String> getFontSizes() { 
        // Builds a fresh ArrayList from the stored array on each call, so callers may add or
        // remove entries without changing this profile.
        return new ArrayList<String>(Arrays.asList(this.fontSizes)); 
    }

    public ArrayList<String> getCodePages() { 
        return new ArrayList<String>(Arrays.asList(this.codePages)); 
    }

    public String getResetCommand(){
        // Returns the same string for every model, whichever language configure chose.
        return "~JL";
    }

    public String getDefaultModel() {
        return this.defaultModel;
    }

    public String getSpeed() {
        return this.speed;
    }

    public String getPort() {
        return this.port;
    }

    public String getDarkness() {
        return this.darkness;
    }

    public String getTimeout() {
        return this.timeout;
    }

    public String getPrintWidth(){
        return this.printWidth;
    }

    public String getLanguage(){
        return this.language;
    }

    public String getHeadPins(){
        return this.headPins;
    }

    /**
     * Builds a new list on each call; configure never reads it, so listing a name here gives it no
     * settings, and the model passed in need not appear here.
     */
    public ArrayList<String> getSupportedModels() {
        ArrayList<String> models = new ArrayList<String>();
        models.add("Datecs CMP-10");
        models.add("Datecs DPP-250");
        models.add("Datecs DPP-255");
        models.add("Datecs DPP-350");
        models.add("Datecs DPP-450");
        models.add("Datecs EP-50");
        models.add("Datecs EP-60");
        models.add("Datecs EP-700");
        models.add("Datecs EP-2000");
        models.add("Datecs FMP-10");
        models.add("Datecs FMP-350");
        models.add("Datecs FP-280");
        models.add("Datecs FP-60");
        models.add("Datecs FP-700");
        models.add("Datecs FP-2000");
        return models;
    }

    /**
     * Fixed at "ESC-POS" for every model, independent of getLanguage, which is "ZPL" for the one
     * model that configure switches.
     */
    public String getProtocol(){
        return "ESC-POS";
    }

    /**
     * The credential getters here return empty strings for every model.
     */
    public String getUsername() {
        return "";
    }

    public String getPassword() {
        return "";
    }

    public String getAccessCode() {
        return "";
    }

    public String getPin() {
        return "";
    }

    public boolean getCutter() {
        return this.cutter;
    }

    public boolean getStatusQuery(){
        return this.statusQuery;
    }

    public boolean getBidirectional() {
        return this.bidirectional;
    }

    /**
     * Public, so the timeout can change after construction; configure writes "1000" through it for
     * every model, and the value is not among the describe arguments.
     */
    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public boolean isAvailable() {
        return true;
    }
}
