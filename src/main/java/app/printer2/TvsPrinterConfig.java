/*
 * Builds printer settings from a model name. The constructor resolves null to the default name,
 * sets the port, runs configureModel and passes the getter values to the inherited describe.
 * configureModel runs a broad first block for every name but one, then three blocks keyed on exact
 * names that overwrite it. A name reaches at least one block, so every field is set. The Bluetooth
 * identifier getters return the same fixed strings for every model.
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

public class TvsPrinterConfig extends CatalogProfile {

    private String     model;
    private boolean inverted = false;
    private boolean statusEnabled = false;
    private boolean ready = false;
    private boolean printable = true;


    private String darkness;

    private String printWidth;

    private String dotsPerMm;

    private String[] copyOptions;

    /**
     * A null name resolves to this name. The first block runs, then the last block overwrites it,
     * ending with width 108 and that block's language.
     */
    private String defaultModel = "TVS LP45";

    private String[] speedOptions;

    private String  mediaType;

    private String port;

    private String timeout;

    private String language;

    /**
     * Every block sets ready to true and each name reaches at least one block, so this always
     * returns true.
     */
    public boolean getReady() {
        return this.ready;
    }

    public TvsPrinterConfig(String model) {

        if(model == null){
            this.model = this.defaultModel;
        }else{
            this.model = model;
        }

        this.port = "9100";

        // This must precede describe, because the option getters throw NullPointerException on
        // null arrays.
        this.configureModel();
        describe(getDotsPerMm(), getLanguage(), getJobResetCommand(), getPrintWidth(), getSupportedModels(), getSpeedOptions(), getCopyOptions(), getMediaType(), getDarkness(), getPort(), getDefaultModel(), getStatusEnabled(), getServiceUuid(), getWriteUuid(), getNotifyUuid(), getIndicateUuid());
    }

    private void configureModel() {

        if (this.model == null){
            this.model = this.defaultModel;
        }

        //TVS LP45, TVS LP46 Lite, TVS LP46 Neo, TVS LP46 Plus, TVS MLP 360, TVS MP 280, TVS RP3160 Gold, TVS RP3200 Plus, TVS RP3210 Gold, TVS RP3230 Star, TVS RP4200

        if (!this.model.equals("TVS RP3160 Gold")){

            // Runs for every name except the one tested, which the next block handles instead. An
            // unknown name keeps only these values, for example width 104 and thirty copy options.
            this.darkness = "4";
            this.mediaType = "15";
            this.dotsPerMm = "8"; // 203 dpi = 8 dpmm
            this.printWidth = "104"; // 832 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "ZPL"; // "ZPL / TSPL / ESC-POS / CPCL"

            this.copyOptions = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"};
            this.speedOptions = new String[] {"2", "3", "4", "5"};

            this.inverted = false;

            this.statusEnabled = true;

            this.ready = true;
            this.printable = true;


        }

        if ((this.model.equals("TVS RP3160 Gold"))
                || (this.model.equals("TVS RP3230 Star"))
                || (this.model.equals("TVS RP3210 Gold"))
                || (this.model.equals("TVS RP3200 Plus"))
                || (this.model.equals("TVS MP 280"))
        ) {

            // For the first name tested this is the only block that runs. For the other four, the
            // first block already ran and this block overwrites all of its fields.
            this.darkness = "5";
            this.mediaType = "1";
            this.dotsPerMm = "8"; // 203 dpi = 8 dpmm
            this.printWidth = "80"; // 640 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "ESC-POS"; // "ZPL / TSPL / ESC-POS / CPCL"

            this.copyOptions = new String[] {"1"};
            this.speedOptions = new String[] {"1"};

            this.inverted = false;

            this.statusEnabled = true;

            this.ready = true;
            // Printable is false here and in the next block, so getPrintable is false for exactly
            // these six names.
            this.printable = false;


        }

        if (this.model.equals("TVS RP4200")) {

            // Trace for this name: the first block sets width 104 and thirty copies, then this
            // block sets width 110 with a single copy and speed option.
            this.darkness = "5";
            this.mediaType = "1";
            this.dotsPerMm = "8"; // 203 dpi = 8 dpmm
            this.printWidth = "110"; // 880 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "ESC-POS"; // "ZPL / TSPL / ESC-POS / CPCL"

            this.copyOptions = new String[] {"1"};
            this.speedOptions = new String[] {"1"};

            this.inverted = false;

            this.statusEnabled = true;

            this.ready = true;
            this.printable = false;


        }



        if ((this.model.equals("TVS LP45"))
                || (this.model.equals("TVS LP46 Plus"))
                || (this.model.equals("TVS LP46 Neo"))
                || (this.model.equals("TVS LP46 Lite"))
                || (this.model.equals("TVS MLP 360"))
        ) {

            // Overwrites the first block for these five names. Only the width (108 against 104)
            // and the language actually change.
            this.darkness = "4";
            this.mediaType = "15";
            this.dotsPerMm = "8"; // 203 dpi = 8 dpmm
            this.printWidth = "108"; // 864 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "TSPL"; // "ZPL / TSPL / ESC-POS / CPCL"

            this.copyOptions = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"};
            this.speedOptions = new String[] {"2", "3", "4", "5"};

            this.inverted = false;

            this.statusEnabled = true;

            this.ready = true;
            this.printable = true;


        }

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

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public String getPrintWidth() {
        return this.printWidth;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getDotsPerMm() {
        return this.dotsPerMm;
    }

    public String getMediaType() {
        return this.mediaType;
    }

    /**
     * A new list per call. configureModel never reads it, so matching depends only on the exact
     * strings in the blocks.
     */
    public ArrayList<String> getSupportedModels (){
        ArrayList<String> pm = new ArrayList<>();
        pm.add("TVS LP45");
        pm.add("TVS LP46 Lite");
        pm.add("TVS LP46 Neo");
        pm.add("TVS LP46 Plus");
        pm.add("TVS MLP 360");
        pm.add("TVS MP 280");
        pm.add("TVS RP3160 Gold");
        pm.add("TVS RP3200 Plus");
        pm.add("TVS RP3210 Gold");
        pm.add("TVS RP3230 Star");
        pm.add("TVS RP4200");

        return pm;
    }

    public String getDefaultModel(){
        return this.defaultModel;
    }

    public boolean supportsBluetooth() {
        return true;
    }

    /**
     * A constant that is read from no field, so it can differ from getLanguage; the default name,
     * for one, ends with another language.
     */
    public String getDefaultLanguage() {
        return "CPCL";
    }

    public ArrayList<String> getSpeedOptions(){
        ArrayList<String> speeds = new ArrayList<>(Arrays.asList(this.speedOptions));
        return speeds;
    }

    public ArrayList<String> getCopyOptions(){
        ArrayList<String> copies = new ArrayList<>(Arrays.asList(this.copyOptions));
        return copies;
    }

    /**
     * A fixed identifier, the same for every model. The write and indicate getters return the same
     * string.
     */
    public String getServiceUuid() {
        return "38eb4a82-c570-11e3-9507-0002a5d5c51b";
    }

    public String getWriteUuid() {
        return "38eb4a80-c570-11e3-9507-0002a5d5c51b";
    }

    public String getNotifyUuid() {
        return "38eb4a81-c570-11e3-9507-0002a5d5c51b";
    }

    public String getIndicateUuid() {
        return "38eb4a80-c570-11e3-9507-0002a5d5c51b";
    }

    /**
     * A constant, independent of the model.
     */
    public String getJobResetCommand(){
        return "~JL";
    }

    public boolean getInverted(){
        return this.inverted;
    }

    public boolean getPrintable(){
        return this.printable;
    }

    public boolean getStatusEnabled(){
        return this.statusEnabled;
    }

}
