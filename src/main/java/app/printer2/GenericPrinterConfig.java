/*
 * Builds the print settings for a ticket-printer family from a model name. The constructor turns a
 * null name into the default name, sets the port, runs configureModel to fill every setting field,
 * and then passes the getter results to the inherited describe. configureModel applies one block
 * of defaults to every name, then lets a later exact-match block overwrite them. The list,
 * language, identifier and reset-command getters return constants that do not depend on the model.
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

public class GenericPrinterConfig extends CatalogProfile {

    /**
     * The resolved model name. The constructor never leaves it null, and configureModel compares
     * it with case-sensitive equals.
     */
    private String     model;
    /**
     * These starting values are overwritten by configureModel before the constructor returns, so
     * only the values set there are ever read.
     */
    private boolean inverted = false;
    private boolean statusEnabled = false;
    private boolean ready = false;
    private boolean printable = true;


    private String darkness;

    private String printWidth;

    private String dotsPerMm;

    private String[] copyOptions;

    /**
     * Field initializers run before the constructor body, so this value is already set when a null
     * name falls back to it.
     */
    private String defaultModel = "Generic Tickets Printer";

    private String[] speedOptions;

    private String  mediaType;

    private String port;

    private String timeout;

    private String language;

    /**
     * Both blocks in configureModel set ready to false and this class has no setter, so this
     * always returns false.
     */
    public boolean getReady() {
        return this.ready;
    }

    public GenericPrinterConfig(String model) {

        // Only null is replaced. Any other string, including an unknown name, is kept as given and
        // ends up with the default block's settings.
        if(model == null){
            this.model = this.defaultModel;
        }else{
            this.model = model;
        }

        this.port = "9100";

        // This must run before describe. The option getters wrap their arrays with Arrays.asList,
        // which throws NullPointerException while those arrays are still null.
        this.configureModel();
        // Sixteen getter results go to describe in this fixed order. Timeout, inverted, printable
        // and ready are not among them.
        describe(getDotsPerMm(), getLanguage(), getJobResetCommand(), getPrintWidth(), getSupportedModels(), getSpeedOptions(), getCopyOptions(), getMediaType(), getDarkness(), getPort(), getDefaultModel(), getStatusEnabled(), getServiceUuid(), getWriteUuid(), getNotifyUuid(), getIndicateUuid());
    }

    private void configureModel() {

        // Repeats the constructor's fallback so that the equals calls below cannot throw on a null
        // name.
        if (this.model == null){
            this.model = this.defaultModel;
        }

        // Always true: default settings for every model
        if ( (!this.model.equals("Generic Tickets Printer")) || (this.model.equals("Generic Tickets Printer"))
        ) {

            // This block sets every configurable field for every name, so no setting is left null
            // even for a name with no block of its own.
            this.darkness = "1";
            this.mediaType = "1";
            this.dotsPerMm = "8"; // 203 dpi = 8 dpmm
            this.printWidth = "80"; // 640 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "ESC-POS"; // "ZPL / TSPL / ESC-POS / CPCL"

            this.copyOptions = new String[] {"1"};
            this.speedOptions = new String[] {"1"};

            this.inverted = false;

            this.statusEnabled = true;

            this.ready = false;
            // Printable is false here, so every name except the one matched by the next block
            // reports getPrintable as false.
            this.printable = false;


        }

        if (this.model.equals("GoLink GL-28")) {

            // This runs after the default block and overwrites all of its fields. Only the
            // language and printable actually end up different.
            this.darkness = "1";
            this.mediaType = "1";
            this.dotsPerMm = "8"; // 203 dpi = 8 dpmm
            this.printWidth = "80"; // 640 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "TSPL"; // "ZPL / TSPL / ESC-POS / CPCL"

            this.copyOptions = new String[] {"1"};
            this.speedOptions = new String[] {"1"};

            this.inverted = false;

            this.statusEnabled = true;

            this.ready = false;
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
     * Builds a new list on every call. configureModel never consults it, so a listed name with no
     * block of its own gets the default settings.
     */
    public ArrayList<String> getSupportedModels (){
        ArrayList<String> pm = new ArrayList<>();
        pm.add("Generic Tickets Printer");
        pm.add("MPT-II");
        pm.add("MTP-II");
        pm.add("MTP-III");
        pm.add("MTP-2");
        pm.add("MTP-3");
        pm.add("58HB6");
        pm.add("AF-230");
        pm.add("B11");
        pm.add("B21");
        pm.add("BBP 58E");
        pm.add("BellaV ZCS");
        pm.add("Blueprint M58");
        pm.add("BMAU32");
        pm.add("CC410");
        pm.add("D11");
        pm.add("D30");
        pm.add("DP30");
        pm.add("DPP-350");
        pm.add("EQ11");
        pm.add("EP5802AI");
        pm.add("G5");
        pm.add("GoLink GL-1020");
        pm.add("GoLink GL-28");
        pm.add("GOOJPRT");
        pm.add("HSPOS HS-58HUAI");
        pm.add("HS-802");
        pm.add("JLP-352");
        pm.add("Jolimark TP510");
        pm.add("JP58H");
        pm.add("Knup KP-1025");
        pm.add("M300 EL");
        pm.add("MP-58C1");
        pm.add("MP-80");
        pm.add("NP100");
        pm.add("P11");
        pm.add("P8 Baypage");
        pm.add("PeriPage");
        pm.add("PT-210");
        pm.add("QR285A");
        pm.add("QR380A");
        pm.add("QSPrinter");
        pm.add("RD-C58S");
        pm.add("RD-G80");
        pm.add("RP58");
        pm.add("RPP02");
        pm.add("RPP300");
        pm.add("Zicox XT423");
        return pm;
    }

    public String getDefaultModel(){
        return this.defaultModel;
    }

    public boolean supportsBluetooth() {
        return true;
    }

    /**
     * A fixed constant that is read from no field.
     */
    public String getDefaultLanguage() {
        return "ESC-POS";
    }

    /**
     * Copies the stored array into a new mutable list, so changing the returned list leaves the
     * configured options untouched.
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
     * Returns an empty string for every model, as do the other three identifier getters.
     */
    public String getServiceUuid() {
        return "";
    }

    public String getWriteUuid() {
        return "";
    }

    public String getNotifyUuid() {
        return "";
    }

    public String getIndicateUuid() {
        return "";
    }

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
