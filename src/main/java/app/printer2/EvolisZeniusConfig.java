/*
 * Builds settings for a profile whose configure gives every model string the same values: the
 * language value that getProtocol also returns, 12 head pins, width "86", thirty code pages and
 * four font sizes. The constructor picks the model, fixes port "9100", runs configure and then
 * passes the getters and four constant UUIDs to the inherited describe. getResetCommand is the
 * only getter that chooses between two results, based on a flag that configure sets.
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

public class EvolisZeniusConfig extends CatalogProfile {

    // Define the printer model
    private String model;
    private String defaultModel = "Evolis Zenius";
    private String port;
    private String language;
    private String darkness;
    private String timeout;
    private String printWidth;
    private String headPins;
    private String speed;
    private boolean cutter = false;
    /**
     * Chooses between the two getResetCommand strings; it starts false and configure sets it false
     * again, so a freshly built profile returns the short command.
     */
    private boolean resetWithFormat = false;
    private boolean bidirectional = false;
    private boolean graphics = false;
    private boolean statusQuery = true;
    private String[] codePages;
    private String[] fontSizes;

    /**
     * A null model becomes the default; any other string is kept, though configure gives every
     * string the same result.
     */
    public EvolisZeniusConfig(String model) {
        super();

        // Set the model or use the default model
        this.model = model == null ? defaultModel : model;

        // Define the default port
        this.port = "9100";

        // And now configure the printer
        this.configure();
        // Runs after configure because the getters read its fields; getFontSizes would throw on a
        // null array otherwise. The UUIDs are passed in service, write, notify, read order.
        describe(getHeadPins(), getLanguage(), getResetCommand(), getPrintWidth(), getSupportedModels(), getFontSizes(), getCodePages(), getSpeed(), getDarkness(), getPort(), getDefaultModel(), getStatusQuery(), getServiceUuid(), getWriteUuid(), getNotifyUuid(), getReadUuid());
    }

    // Configure must initialize all the default values
    private void configure() {

        if (this.model == null)
            this.model = defaultModel;

        // Evolis printer defaults, applied to every model
        if (this.model.equals("Evolis Zenius") || !this.model.equals("Evolis Zenius")){
            this.darkness = "4";
            this.speed = "15";
            this.headPins = "12";
            this.printWidth = "86";
            this.setTimeout("1000");
            this.language = "Evolis";
            this.codePages = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"};
            this.fontSizes = new String[]{"2", "3", "4", "5"};
            this.cutter = false;
            this.bidirectional = true;
            this.graphics = true;
            this.resetWithFormat = false;
            this.statusQuery = false;
        }
    }

    public boolean getGraphics(){
        return this.graphics;
    }

    public ArrayList<String> getFontSizes() { 
        // Copies the stored array into a new ArrayList on each call, so callers' edits do not
        // reach this profile.
        return new ArrayList<String>(Arrays.asList(this.fontSizes)); 
    }

    public ArrayList<String> getCodePages() { 
        return new ArrayList<String>(Arrays.asList(this.codePages)); 
    }

    public String getResetCommand(){
        // With resetWithFormat false, as configure leaves it, the single short command is
        // returned; when it is true, the result is four commands joined by CR LF.
        if(!this.resetWithFormat){
            return "~JL";
        } else {
            return "~JC\r\n^XA\r\n^JUS\r\n^XZ";
        }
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

    public ArrayList<String> getSupportedModels() {
        // Lists only the default model, although configure accepts any string with identical
        // results.
        ArrayList<String> models = new ArrayList<String>();
        models.add("Evolis Zenius");
        return models;
    }

    public String getProtocol(){
        return "Evolis";
    }

    public String getWriteUuid() {
        // The four UUID getters return constants that do not depend on the model.
        return "38eb4a82-c570-11e3-9507-0002a5d5c51b";
    }

    public String getServiceUuid() {
        return "38eb4a80-c570-11e3-9507-0002a5d5c51b";
    }

    public String getNotifyUuid() {
        return "38eb4a81-c570-11e3-9507-0002a5d5c51b";
    }

    public String getReadUuid() {
        // Same as the service UUID here
        return "38eb4a80-c570-11e3-9507-0002a5d5c51b";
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

    public void setTimeout(String timeout) {
        // Public, so the timeout can change after construction; configure writes "1000" through
        // it, and it is not among the describe arguments.
        this.timeout = timeout;
    }

    public boolean isAvailable() {
        return true;
    }
}
