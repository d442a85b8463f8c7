/*
 * Builds the settings for one model string through three ordered blocks in configure: one for
 * every model except the default, a ZPL block for a single model, and an ESC-POS block for the
 * default and a list of models. Later blocks overwrite earlier ones, so the last match wins. The
 * constructor then passes the getter results and four fixed UUID strings to the inherited describe
 * call, which needs configure to have filled the fields first. The port is always "9100".
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

public class EpsonTicketsConfig extends CatalogProfile {

    // Define the printer model
    private String model;
    /**
     * configure's first test also compares against this value, so the default model skips the
     * first block and gets its settings only from the ESC-POS list.
     */
    private String defaultModel = "Epson Tickets";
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
     * A null model becomes the default; any other string is kept as given and matched exactly and
     * case-sensitively.
     */
    public EpsonTicketsConfig(String model) {
        super();

        // Set the model or use the default model
        this.model = model == null ? defaultModel : model;

        // Define the default port
        this.port = "9100";

        // And now configure the printer
        this.configure();
        // Must follow configure, because the getters read fields that are still null before it
        // runs, and getFontSizes would throw on a null array. The UUIDs are passed in service,
        // write, notify, read order.
        describe(getHeadPins(), getLanguage(), getResetCommand(), getPrintWidth(), getSupportedModels(), getFontSizes(), getCodePages(), getSpeed(), getDarkness(), getPort(), getDefaultModel(), getStatusQuery(), getServiceUuid(), getWriteUuid(), getNotifyUuid(), getReadUuid());
    }

    // Configure must initialize all the default values
    private void configure() {

        if (this.model == null)
            this.model = defaultModel;

        // ESC-POS defaults for every model other than the default one
        if (!this.model.equals("Epson Tickets")){
            this.darkness = "1";
            this.speed = "1";
            this.headPins = "8";
            this.printWidth = "108";
            this.setTimeout("1000");
            this.language = "ESC-POS";
            this.codePages = new String[]{"1"};
            this.fontSizes = new String[]{"1"};
            this.cutter = false;
            this.bidirectional = true;
            this.graphics = true;
            this.statusQuery = false;
        }

        // ZPL printer defaults (Epson C7500)
        if (this.model.equals("Epson C7500")){
            this.darkness = "8";
            this.speed = "15";
            this.headPins = "24";
            this.printWidth = "108";
            this.setTimeout("1000");
            this.language = "ZPL";
            this.codePages = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"};
            this.fontSizes = new String[]{"2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
            this.cutter = false;
            this.bidirectional = false;
            this.graphics = true;
            this.statusQuery = true;
        }

        // ESC-POS printer defaults
        if (this.model.equals("Epson Tickets")
         || this.model.equals("Epson TM-M50")        
         || this.model.equals("Epson TM-M30II-NT")
         || this.model.equals("Epson TM-T88V")    
         || this.model.equals("Epson TMMm30II-S")
         || this.model.equals("Epson TM-L90")        
         || this.model.equals("Epson TM-T20III")
         || this.model.equals("Epson TM-U220B")
         || this.model.equals("Epson TM-M10")
         || this.model.equals("Epson TM-T88VI")
         || this.model.equals("Epson TM-T70II")
         || this.model.equals("Epson TM-T20")    
         || this.model.equals("Epson TM-P80")    
         || this.model.equals("Epson TM-P60II")
         || this.model.equals("Epson TM-L90LF")    
         || this.model.equals("Epson TM-P20")){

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
    }
    public boolean getGraphics(){
        return this.graphics;
    }

    public ArrayList<String> getFontSizes() { 
        // Returns a new ArrayList copied from the stored array, so callers' changes do not reach
        // this profile.
        return new ArrayList<String>(Arrays.asList(this.fontSizes)); 
    }

    public ArrayList<String> getCodePages() { 
        return new ArrayList<String>(Arrays.asList(this.codePages)); 
    }

    public String getResetCommand(){
        // Returns the same string for every model and language.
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
     * Built fresh on each call; configure never reads it, so adding a name here gives no settings,
     * which come only from the exact string tests in configure.
     */
    public ArrayList<String> getSupportedModels() {
        ArrayList<String> models = new ArrayList<String>();
        models.add("Epson C7500");
        models.add("Epson Tickets");
        models.add("Epson TM-L90");
        models.add("Epson TM-L90LF");
        models.add("Epson TM-M10");
        models.add("Epson TM-M30II-NT");
        models.add("Epson TMMm30II-S");
        models.add("Epson TM-M50");
        models.add("Epson TM-P20");
        models.add("Epson TM-P60II");
        models.add("Epson TM-P80");
        models.add("Epson TM-T20");
        models.add("Epson TM-T20III");
        models.add("Epson TM-T70II");
        models.add("Epson TM-T88V");
        models.add("Epson TM-T88VI");
        models.add("Epson TM-U220B");
        return models;
    }

    public String getProtocol(){
        // Fixed at "ZPL" for every model, independent of getLanguage, which is "ESC-POS" for the
        // default and most listed models.
        return "ZPL";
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
        // Public, so the timeout can change after construction; configure writes "1000" through it
        // in every block, and the value is not among the describe arguments.
        this.timeout = timeout;
    }

    public boolean isAvailable() {
        // True for every model string, including ones that configure does not name.
        return true;
    }
}
