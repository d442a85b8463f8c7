/*
 * Builds settings for one model string. The constructor falls back to the default model, fixes
 * port "9100", runs configure, and then passes the getters and four constant UUID strings to the
 * inherited describe. configure runs four blocks in order: the first applies to every model with
 * TSPL values, and the later three overwrite them for exact model names in an 8-pin TSPL list, a
 * 12-pin TSPL list and an ESC-POS list. The last matching block wins, and a name that no list
 * matches keeps the first block's values. The TSPL language value comes from defaultLanguage,
 * which the three TSPL blocks and getDefaultLanguage share.
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

public class GPrinterConfig extends CatalogProfile {

    // Define the printer model
    private String model;
    private String defaultModel = "GPrinter GP-1624ZC";
    /**
     * Read by every TSPL block in configure and returned by getDefaultLanguage; changing it
     * changes the language of all TSPL models and of any name that no list matches.
     */
    private String defaultLanguage = "TSPL";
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
     * case-sensitively, so a name differing only in case falls back to the first block's values.
     */
    public GPrinterConfig(String model) {
        super();

        // Set the model or use the default model
        this.model = model == null ? defaultModel : model;

        // Define the default port
        this.port = "9100";

        // And now configure the printer
        this.configure();
        // Called after configure, because the getters read fields that would still be null before
        // it, and getFontSizes would throw on a null array. The UUIDs are passed in service,
        // write, notify, read order.
        describe(getHeadPins(), getLanguage(), getResetCommand(), getPrintWidth(), getSupportedModels(), getFontSizes(), getCodePages(), getSpeed(), getDarkness(), getPort(), getDefaultModel(), getStatusQuery(), getServiceUuid(), getWriteUuid(), getNotifyUuid(), getReadUuid());
    }

    // Configure must initialize all the default values
    private void configure() {

        if (this.model == null)
            this.model = defaultModel;

        // TSPL printer defaults, applied to every model
        if (!this.model.equals("GPrinter GP-1624ZC") || this.model.equals("GPrinter GP-1624ZC")){
            this.darkness = "4";
            this.speed = "15";
            this.headPins = "8";
            this.printWidth = "104";
            this.setTimeout("1000");
            this.language = defaultLanguage;
            this.codePages = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"};

            this.fontSizes = new String[]{"2", "3", "4", "5", "6"};
            this.cutter = false;
            this.bidirectional = true;
            this.graphics = true;
            this.statusQuery = true;
        }

        // TSPL printer defaults (8-pin head)
        if (this.model.equals("GPrinter GP-1624Z")
         || this.model.equals("GPrinter GP-1624Z")    
         || this.model.equals("GPrinter GP-1624T")
         || this.model.equals("GPrinter GP-1625T")    
         || this.model.equals("GPrinter GP-1624TC")
         || this.model.equals("GPrinter GP-1625TC")
         || this.model.equals("GPrinter GP-1224T")
         || this.model.equals("GPrinter GP-1225T")
         || this.model.equals("GPrinter GP-1124T")
         || this.model.equals("GPrinter GP-1125T")
         || this.model.equals("GPrinter GP-1124Z")
         || this.model.equals("GPrinter GP-1125Z")
         || this.model.equals("GPrinter GP-9025T")
         || this.model.equals("GPrinter GP-9026T")
         || this.model.equals("GPrinter GP-3150TIN")
         || this.model.equals("GPrinter GP-3120TL")
         || this.model.equals("GPrinter GP-1225D")
         || this.model.equals("GPrinter GP-58T")
         || this.model.equals("GPrinter GP-1324D")
         || this.model.equals("GPrinter GP-2120T")
         || this.model.equals("GPrinter GP-3200TLA")
         || this.model.equals("GPrinter GP-CL421D")){

                this.darkness = "4";
                this.speed = "15";
                this.headPins = "8";
                this.printWidth = "104";
                this.setTimeout("1000");
                this.language = defaultLanguage;
                this.codePages = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"};

                this.fontSizes = new String[]{"2", "3", "4", "5", "6"};
                this.cutter = false;
                this.bidirectional = true;
                this.graphics = true;
                this.statusQuery = true;
            }

        // TSPL printer defaults (12-pin head)
        if (this.model.equals("GPrinter GP-1635ZC")
         || this.model.equals("GPrinter GP-1635ZC")    
         || this.model.equals("GPrinter GP-1635T")
         || this.model.equals("GPrinter GP-1635TC")    
         || this.model.equals("GPrinter GP-9035P")
         || this.model.equals("GPrinter GP-1235T")){

                this.darkness = "4";
                this.speed = "15";
                this.headPins = "12";
                this.printWidth = "104";
                this.setTimeout("1000");
                this.language = defaultLanguage;
                this.codePages = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"};

                this.fontSizes = new String[]{"2", "3", "4", "5", "6"};
                this.cutter = false;
                this.bidirectional = true;
                this.graphics = true;
                this.statusQuery = true;
            }

        // ESC-POS printer defaults
        if (this.model.equals("GPrinter GP-H80300I")
         || this.model.equals("GPrinter GP-H80300IN")        
         || this.model.equals("GPrinter GP-H80300IIN")
         || this.model.equals("GPrinter GP-U80300I")    
         || this.model.equals("GPrinter GP-U80300II")
         || this.model.equals("GPrinter GP-L80250I")        
         || this.model.equals("GPrinter GP-L80250II")
         || this.model.equals("GPrinter GP-L80250IVN")
         || this.model.equals("GPrinter GP-L80250IN")
         || this.model.equals("GPrinter GP-C80250I")
         || this.model.equals("GPrinter GP-iSH58")
         || this.model.equals("GPrinter GP-G3")    
         || this.model.equals("GPrinter EVA G")    
         || this.model.equals("GPrinter GP-5890")){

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
        // Copies the stored array into a new ArrayList on each call, so callers may change the
        // list without affecting this profile.
        return new ArrayList<String>(Arrays.asList(this.fontSizes)); 
    }

    public ArrayList<String> getCodePages() { 
        return new ArrayList<String>(Arrays.asList(this.codePages)); 
    }

    public String getResetCommand(){
        // Returns the same string for every model, whether configure chose TSPL or ESC-POS.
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
     * Built fresh on each call in a fixed order; configure never reads it, so adding a name here
     * gives that model no settings beyond the first block's values.
     */
    public ArrayList<String> getSupportedModels() {
        ArrayList<String> models = new ArrayList<String>();
        models.add("GPrinter EVA G");
        models.add("GPrinter GP-1124T");
        models.add("GPrinter GP-1125T");
        models.add("GPrinter GP-1124Z");
        models.add("GPrinter GP-1125Z");
        models.add("GPrinter GP-1224T");
        models.add("GPrinter GP-1225D");
        models.add("GPrinter GP-1225T");
        models.add("GPrinter GP-1235T");
        models.add("GPrinter GP-1324D");
        models.add("GPrinter GP-1624T");
        models.add("GPrinter GP-1624TC");
        models.add("GPrinter GP-1624Z");
        models.add("GPrinter GP-1624ZC");
        models.add("GPrinter GP-1625T");
        models.add("GPrinter GP-1625TC");
        models.add("GPrinter GP-1635T");
        models.add("GPrinter GP-1635TC");
        models.add("GPrinter GP-1635Z");
        models.add("GPrinter GP-1635ZC");
        models.add("GPrinter GP-2120T");
        models.add("GPrinter GP-3120TL");
        models.add("GPrinter GP-3150TIN");
        models.add("GPrinter GP-3200TLA");
        models.add("GPrinter GP-5890");
        models.add("GPrinter GP-58T");
        models.add("GPrinter GP-9025T");
        models.add("GPrinter GP-9026T");
        models.add("GPrinter GP-9035P");
        models.add("GPrinter GP-C80250I");
        models.add("GPrinter GP-CL421D");
        models.add("GPrinter GP-G3");
        models.add("GPrinter GP-H80300I");
        models.add("GPrinter GP-H80300IN");
        models.add("GPrinter GP-H80300IIN");
        models.add("GPrinter GP-iSH58");
        models.add("GPrinter GP-L80250I");
        models.add("GPrinter GP-L80250II");
        models.add("GPrinter GP-L80250IN");
        models.add("GPrinter GP-L80250IVN");
        models.add("GPrinter GP-U80300I");
        models.add("GPrinter GP-U80300II");
        return models;
    }

    /**
     * Always returns the TSPL value, even for models that configure set to ESC-POS; getLanguage
     * gives the language actually chosen for this model.
     */
    public String getDefaultLanguage() {
        return this.defaultLanguage;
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
        // Public, so the timeout can change after construction; every configure block writes
        // "1000" through it, and the value is not among the describe arguments.
        this.timeout = timeout;
    }

    public boolean isAvailable() {
        // True for every model string, including ones that no configure block names.
        return true;
    }
}
