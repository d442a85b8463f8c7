/*
 * Builds label-printer settings from a model name. The constructor resolves a null name to the
 * default, sets the port, runs configureModel and passes the resulting getter values to the
 * inherited describe. configureModel first runs a default block for every name, then a series of
 * independent if blocks. Each tests distinct names, so at most one of them overwrites all the
 * default values. Only ready can be changed after construction, through setReady; every other
 * field keeps what configureModel chose.
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

public class SatoPrinterConfig extends CatalogProfile {

    /**
     * The resolved model name, matched by exact case-sensitive equals. It is never null once the
     * constructor body has run.
     */
    private String  model;
    /**
     * These starting values are overwritten by configureModel, so only the values it sets are ever
     * read.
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
     * The field initializer runs before the constructor body, so a null name can fall back to this
     * value. That name also has its own block below.
     */
    private String defaultModel = "Sato PW208NX";

    private String[] speedOptions;

    private String  mediaType;

    private String port;

    private String timeout;

    private String language;

    /**
     * The only way to change ready after construction. Every block in configureModel calls it with
     * false, so ready starts false for every model.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean getReady(){
        return this.ready;
    }

    /**
     * Only null is replaced. An unknown name is kept as given and receives the default block's
     * settings.
     */
    public SatoPrinterConfig(String model) {

        if(model == null){
            this.model = this.defaultModel;
        }else{
            this.model = model;
        }

        this.port = "9100";

        // This must come before describe, because the option getters throw NullPointerException on
        // the still-null arrays.
        this.configureModel();
        // Passes sixteen values to describe. The reset command among them is null for this class.
        describe(getDotsPerMm(), getLanguage(), getJobResetCommand(), getPrintWidth(), getSupportedModels(), getSpeedOptions(), getCopyOptions(), getMediaType(), getDarkness(), getPort(), getDefaultModel(), getStatusEnabled(), getServiceUuid(), getWriteUuid(), getNotifyUuid(), getIndicateUuid());
    }

    private void configureModel() {

        // Repeats the constructor's fallback so that the equals calls below cannot throw.
        if(this.model == null){
            this.model = this.defaultModel;
        }

        // Always true: default settings, overridden by the model blocks below

        if (this.model.equals("CL408 e")
                || !this.model.equals("CL408 e")
                || this.model.equals("Sato CL408 e")
        ) {

            // Sets every field for every name. The blocks below are separate if statements, not
            // else-if, so a matching block later replaces all of these values. A name matched by
            // no block, including a listed name without its own test, keeps them.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "8";   // 203 dpi = 8 dpmm
            this.printWidth = "104"; // 832 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"2", "3", "4", "5", "6"};

            this.inverted = false;

            this.statusEnabled = true;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato PW208NX")) {

            // Worked trace for a null model: it resolves to this name, the default block runs,
            // then this block replaces width 104 with 55, timeout 1000 with 160 and speeds 2–6
            // with 3–6.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "8"; // 203 dpi = 8 dpmm
            this.printWidth = "55"; // 440 dots at 203 dpi
            this.setTimeout("160");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"3", "4", "5", "6"};

            this.inverted = false;

            this.statusEnabled = true;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato CG208")
                || this.model.equals("Sato TH208")
        ) {

            // Two names share this block, both getting width 56 and speeds 2 to 4. A name tested
            // in two blocks would end with the later block's values.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "8"; // 203 dpi = 8 dpmm
            this.printWidth = "56"; // 448 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"2", "3", "4"};

            this.inverted = false;

            this.statusEnabled = true;

            this.setReady(false);
            this.printable = true;

        }

        if (this.model.equals("Sato MB4i")
                || this.model.equals("Sato PV4")
                || this.model.equals("Sato PV3")
        ) {

            // Three names share this block. It matches the default block except that the speed
            // list shrinks to 2, 3 and 4.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "8";   // 203 dpi = 8 dpmm
            this.printWidth = "104"; // 832 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"2", "3", "4"};

            this.inverted = false;

            this.statusEnabled = true;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato DR3")) {

            // Differs from the default block only in width 80 and speeds 3 to 5.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "8";   // 203 dpi = 8 dpmm
            this.printWidth = "80"; // 640 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"3", "4", "5"};

            this.inverted = false;

            this.statusEnabled = true;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato TG3 203")) {

            // Darkness rises to 5, width drops to 80, and the speed list runs from 3 to 9, seven
            // entries.
            this.darkness = "5";
            this.mediaType = "3";
            this.dotsPerMm = "8";   // 203 dpi = 8 dpmm
            this.printWidth = "80"; // 640 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"3", "4", "5", "6", "7", "8", "9"};

            this.inverted = false;

            this.statusEnabled = true;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato TG3 300")) {

            // Same as the previous block except for 12 dots per mm and status turned off.
            this.darkness = "5";
            this.mediaType = "3";
            this.dotsPerMm = "12";   // 300 dpi = 12 dpmm
            this.printWidth = "80"; // 960 dots at 300 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"3", "4", "5", "6", "7", "8", "9"};

            this.inverted = false;

            this.statusEnabled = false;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato TH2")) {

            // Darkness 5, width 56 and speeds 2 to 4. Everything else matches the default block.
            this.darkness = "5";
            this.mediaType = "3";
            this.dotsPerMm = "8";   // 203 dpi = 8 dpmm
            this.printWidth = "56"; // 448 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"2", "3", "4"};

            this.inverted = false;

            this.statusEnabled = true;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato FX3-LX")) {

            // Darkness 5, 12 dots per mm, width 80, speeds 2 to 4 and status off.
            this.darkness = "5";
            this.mediaType = "3";
            this.dotsPerMm = "12";   // 300 dpi = 12 dpmm
            this.printWidth = "80"; // 960 dots at 300 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"2", "3", "4"};

            this.inverted = false;

            this.statusEnabled = false;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato CL4NX")
                || this.model.equals("Sato M84Pro")
        ) {

            // Two names share this block. Only the speed list, 3 to 9, differs from the default
            // block.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "8";   // 203 dpi = 8 dpmm
            this.printWidth = "104"; // 832 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"3", "4", "5", "6", "7", "8", "9"};

            this.inverted = false;

            this.statusEnabled = true;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato CL6NX")) {

            // The widest setting at 8 dots per mm: 167 mm, with speeds 3 to 9.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "8";   // 203 dpi = 8 dpmm
            this.printWidth = "167"; // 1336 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"3", "4", "5", "6", "7", "8", "9"};

            this.inverted = false;

            this.statusEnabled = true;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato S84-ex")) {

            // Twelve speed options, 3 to 14, the longest list here. The width keeps the default
            // 104.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "8";   // 203 dpi = 8 dpmm
            this.printWidth = "104"; // 832 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14"};

            this.inverted = false;

            this.statusEnabled = true;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato S86-ex")) {

            // Same twelve speeds as the previous block, at the wider 167 mm.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "8";   // 203 dpi = 8 dpmm
            this.printWidth = "167"; // 1336 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14"};

            this.inverted = false;

            this.statusEnabled = true;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato M10e")) {

            // 12 dots per mm, the widest width of 267 mm, speeds 2 to 5, and status off.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "12";   // 300 dpi = 12 dpmm
            this.printWidth = "267"; // 3204 dots at 300 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"2", "3", "4", "5"};

            this.inverted = false;

            this.statusEnabled = false;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato CG212")) {

            // 12 dots per mm at width 56, speeds 2 to 4, status off.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "12";   // 300 dpi = 12 dpmm
            this.printWidth = "56"; // 672 dots at 300 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"2", "3", "4"};

            this.inverted = false;

            this.statusEnabled = false;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato CG408")) {

            // Only the speed list, 2 to 4, differs from the default block.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "8";   // 203 dpi = 8 dpmm
            this.printWidth = "104"; // 832 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"2", "3", "4"};

            this.inverted = false;

            this.statusEnabled = true;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato CG412")) {

            // 12 dots per mm at the default width 104, speeds 2 to 4, status off.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "12";   // 300 dpi = 12 dpmm
            this.printWidth = "104"; // 1248 dots at 300 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"2", "3", "4"};

            this.inverted = false;

            this.statusEnabled = false;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato CT4i")) {

            // The only 12-dots-per-mm block that keeps status enabled. Apart from the resolution
            // it equals the default block.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "12";   // 300 dpi = 12 dpmm
            this.printWidth = "104"; // 1248 dots at 300 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"2", "3", "4", "5", "6"};

            this.inverted = false;

            this.statusEnabled = true;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato WS208")) {

            // One of two blocks that set a language other than the default block's. Its speeds run
            // 2 to 7.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "8";   // 203 dpi = 8 dpmm
            this.printWidth = "57"; // 456 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "ZPL";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"2", "3", "4", "5", "6", "7"};

            this.inverted = false;

            this.statusEnabled = true;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato WS212")) {

            // The second block with that other language, at 12 dots per mm, with status off.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "12";   // 300 dpi = 12 dpmm
            this.printWidth = "57"; // 684 dots at 300 dpi
            this.setTimeout("1000");
            this.language = "ZPL";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"2", "3", "4", "5", "6"};

            this.inverted = false;

            this.statusEnabled = false;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato WS408")) {

            // Every value equals the default block's, so this name keeps these settings even if
            // the default block is later edited.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "8";   // 203 dpi = 8 dpmm
            this.printWidth = "104"; // 832 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"2", "3", "4", "5", "6"};

            this.inverted = false;

            this.statusEnabled = true;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato WS412")) {

            // 12 dots per mm with status off; otherwise default values.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "12";   // 300 dpi = 12 dpmm
            this.printWidth = "104"; // 1248 dots at 300 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"2", "3", "4", "5", "6"};

            this.inverted = false;

            this.statusEnabled = false;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato Lt408")) {

            // Like the earlier block that repeats the defaults, this fixes the default values for
            // this name against later edits to the default block.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "8";   // 203 dpi = 8 dpmm
            this.printWidth = "104"; // 832 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"2", "3", "4", "5", "6"};

            this.inverted = false;

            this.statusEnabled = true;

            this.setReady(false);
            this.printable = true;

            this.printable = true;

        }

        if (this.model.equals("Sato generic 200 dpi")) {

            // First of the three blocks that set inverted to true. No other block does, so
            // getInverted is true only for these three names.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "8";   // 203 dpi = 8 dpmm
            this.printWidth = "104"; // 832 dots at 203 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"2", "3", "4", "5", "6"};

            this.inverted = true;

            this.statusEnabled = false;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato generic 300 dpi")) {

            // Inverted, 12 dots per mm and width 160, with status off.
            this.darkness = "4";
            this.mediaType = "3";
            this.dotsPerMm = "12";   // 300 dpi = 12 dpmm
            this.printWidth = "160"; // 1920 dots at 300 dpi
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"2", "3", "4", "5", "6"};

            this.inverted = true;

            this.statusEnabled = false;

            this.setReady(false);
            this.printable = true;


        }

        if (this.model.equals("Sato generic 600 dpi")) {

            // Inverted, with the highest resolution and status off.
            this.darkness = "4";
            this.mediaType = "3";
            // 210 mm at 24 dots per mm gives 5040 dots.
            this.dotsPerMm = "24";   // 600 dpi = 24 dpmm
            this.printWidth = "210";
            this.setTimeout("1000");
            this.language = "STP";

            this.copyOptions = new String[]{"1", "2", "3", "4", "5"};
            this.speedOptions = new String[]{"2", "3", "4", "5", "6"};

            this.inverted = true;

            this.statusEnabled = false;

            this.setReady(false);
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
     * A new list on every call. configureModel never checks it, so a listed name with no block
     * keeps the default values, and matching uses only the exact strings in the blocks.
     */
    public ArrayList<String> getSupportedModels (){
        ArrayList<String> pm = new ArrayList<>();
        pm.add("Sato CL408 e");
        pm.add("Sato CG208");
        pm.add("Sato CG212");
        pm.add("Sato CG408");
        pm.add("Sato CG412");
        pm.add("Sato CL4NX");
        pm.add("Sato CL6NX");
        pm.add("Sato CT4i");
        pm.add("Sato DR3");
        pm.add("Sato FX3-LX");
        pm.add("Sato Lt408");
        pm.add("Sato M10e");
        pm.add("Sato M84Pro");
        pm.add("Sato MB4i");
        pm.add("Sato PV3");
        pm.add("Sato PV4");
        pm.add("Sato PW208NX");
        pm.add("Sato PW212NX");
        pm.add("Sato S84-ex");
        pm.add("Sato S86-ex");
        pm.add("Sato TG3 203");
        pm.add("Sato TG3 300");
        pm.add("Sato TH2");
        pm.add("Sato TH208");
        pm.add("Sato WS208");
        pm.add("Sato WS212");
        pm.add("Sato WS408");
        pm.add("Sato WS412");

        return pm;
    }

    public String getDefaultModel(){
        return this.defaultModel;
    }

    /**
     * A fixed false for every model, unlike the other printer classes here.
     */
    public boolean supportsBluetooth() {
        return false;
    }

    /**
     * A constant that is read from no field, so it can differ from getLanguage.
     */
    public String getDefaultLanguage() {
        return "STP";
    }

    /**
     * Copies the stored array into a fresh mutable list each call, so callers cannot alter the
     * configured options.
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
     * An empty string for every model, as for the other three identifier getters.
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

    /**
     * Returns null for every model, and the constructor passes that null to describe.
     */
    public String getJobResetCommand(){
        return null;
    }

    public boolean getInverted(){
        return this.inverted;
    }

    /**
     * Every block sets printable to true, so this is true for every model.
     */
    public boolean getPrintable(){
        return this.printable;
    }

    /**
     * Ten blocks set this to false. The default block and all other blocks set it to true.
     */
    public boolean getStatusEnabled(){
        return this.statusEnabled;
    }

}
