/*
 * Builds printer settings from a model name. The constructor resolves null to the default name,
 * sets the port, runs configureModel and passes the getter values to the inherited describe.
 * configureModel holds two blocks whose tests are exact complements, so exactly one of them sets
 * every field. The Bluetooth identifier getters and the reset command return constants for every
 * model.
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

public class VscPrinterConfig extends CatalogProfile {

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
     * Also the only name in getSupportedModels, and the one name the first block skips.
     */
    private String defaultModel = "VSC LP-9200UB";

    private String[] speedOptions;

    private String  mediaType;

    private String port;

    private String timeout;

    private String language;

    /**
     * Both blocks set ready to true and exactly one runs, so this always returns true.
     */
    public boolean getReady() {
        return this.ready;
    }

    public VscPrinterConfig(String model) {

        if(model == null){
            this.model = this.defaultModel;
        }else{
            this.model = model;
        }

        this.port = "9100";

        // This must come before describe, because the option getters throw NullPointerException
        // while the arrays are null.
        this.configureModel();
        describe(getDotsPerMm(), getLanguage(), getJobResetCommand(), getPrintWidth(), getSupportedModels(), getSpeedOptions(), getCopyOptions(), getMediaType(), getDarkness(), getPort(), getDefaultModel(), getStatusEnabled(), getServiceUuid(), getWriteUuid(), getNotifyUuid(), getIndicateUuid());
    }

    private void configureModel() {

        // Repeats the constructor's fallback so that equals cannot throw on null.
        if (this.model == null){
            this.model = this.defaultModel;
        }

        if ( !this.model.equals("VSC LP-9200UB")){

            // Every name other than the default gets these values, including names that appear in
            // no list, for example width 104 and thirty copy options.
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

        if ((this.model.equals("VSC LP-9200UB"))
        ) {

            // Runs only for the default name. Compared with the first block, only the width (110
            // against 104) and the language differ.
            this.darkness = "4";
            this.mediaType = "15";
            this.dotsPerMm = "8"; // 203 dpi = 8 dpmm
            this.printWidth = "110"; // 880 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "CPCL"; // "ZPL / TSPL / ESC-POS / CPCL"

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
     * A new one-entry list per call. Other names are still accepted and get the first block's
     * settings.
     */
    public ArrayList<String> getSupportedModels (){
        ArrayList<String> pm = new ArrayList<>();
        pm.add("VSC LP-9200UB");


        return pm;
    }

    public String getDefaultModel(){
        return this.defaultModel;
    }

    public boolean supportsBluetooth() {
        return true;
    }

    /**
     * A constant read from no field. It matches the default name's language but not the first
     * block's.
     */
    public String getDefaultLanguage() {
        return "CPCL";
    }

    /**
     * Copies into a new mutable list each call, leaving the stored array unchanged.
     */
    public ArrayList<String> getSpeedOptions(){
        ArrayList<String> speeds = new ArrayList<>(Arrays.asList(this.speedOptions));
        return speeds;
    }

    public ArrayList<String> getCopyOptions(){
        ArrayList<String> copies = new ArrayList<>(Arrays.asList(this.copyOptions));
        return copies;
    }

    /**
     * A fixed identifier for every model. The write and indicate getters return the same string.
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
     * A constant, the same for every model.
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
