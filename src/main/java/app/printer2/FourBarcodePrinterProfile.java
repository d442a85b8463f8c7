/*
 * Holds the print settings for a family of label printer models and hands them to the superclass
 * through describe when the object is constructed. The constructor picks the model, falling back
 * to the default name on null, and fixes the port. It then lets applyModel fill the remaining
 * fields, and only after that calls describe with every getter's result. applyModel writes one
 * shared set of values for any model string, and the listed models get the same set again from a
 * second block. The list getters return new lists on each call, and several other getters return
 * constants that do not depend on the model.
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every field is written during construction and there is no setter for model, so apart from print
 * speed the values stay fixed to the model chosen when the object is built.
 */
public class FourBarcodePrinterProfile extends CatalogProfile {

    /**
     * Name used when the constructor receives null; it is also what getDefaultModel returns.
     */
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
    /**
     * Both arrays stay null until applyModel assigns them, and Arrays.asList in getSizes and
     * getDensities throws NullPointerException on a null array.
     */
    private String[] sizes;
    private String[] densities;

    public FourBarcodePrinterProfile(String model){
        defaultModel = "4Barcode 2B-2023B";
        // These flags are starting values only. applyModel's first block runs for every model and
        // overwrites all four, so after construction graphics and bidirectional are true whatever
        // model was passed.
        cutterEnabled = false;
        bidirectional = false;
        graphicsSupported = false;
        statusSupported = true;
        // A null model becomes the default name. Any other string, including one that getModels
        // does not list, is kept as given and still receives the shared settings.
        if(model == null){
            this.model = defaultModel;
        }else{
            this.model = model;
        }
        // The port is set here rather than in applyModel, so it is the same for every model.
        port = "9100";
        // This call must come before describe, because the getters passed below read fields that
        // applyModel assigns and would otherwise see null arrays.
        this.applyModel();
        // Passes the current values to the superclass in this fixed argument order. The speed
        // passed is the one applyModel set, and a later setPrintSpeed call does not change an
        // argument already passed here.
        describe(getFontSize(), getLanguage(), getFeedCommand(), getPrintWidth(), getModels(), getSizes(), getDensities(), getPrintSpeed(), getDarkness(), getPort(), getDefaultModel(), isStatusSupported(), getServiceUuid(), getWriteUuid(), getNotifyUuid(), getReadUuid());
    }

    private void applyModel() {

        // The constructor has already replaced null, so this only matters if applyModel is reached
        // with model unset; the equals calls below need a non-null model.
        if(model == null){
            model = defaultModel;
        }

        // always true: these values are the defaults for every model
        if(
            !model.equals("4Barcode 2B-2023B") ||
                model.equals("4Barcode 2B-2023B")
        ){
            // Densities run from 1 to 30 while maxDensity is 15, and the sizes are four choices
            // from 2 to 5.
            darkness = "4";
            maxDensity = "15";
            fontSize = "8";
            printWidth = "104";
            // Speed is stored through the public setter rather than by a direct field write, so
            // both paths end in the same field.
            setPrintSpeed("1000");
            language = "TSPL";
            densities = new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30"};
            sizes = new String[] {"2", "3", "4", "5"};
            cutterEnabled = false;
            graphicsSupported = true;
            statusSupported = true;
            bidirectional = true;
        }

        // The listed models receive exactly the values the block above has already set, so their
        // getters return the same results as for the default or an unlisted model. The default
        // model itself is not in this list and gets its values from the first block only.
        if (model.equals("4Barcode 2B-2023BM") ||
            model.equals("4Barcode 2B-2024B") ||
            model.equals("4Barcode 2B-2025B") ||
            model.equals("4Barcode 2B-220B") ||
            model.equals("4Barcode 2B-221B") ||
            model.equals("4Barcode 2B-223B") ||
            model.equals("4Barcode 2B-225B") ||
            model.equals("4Barcode 3B-300B") ||
            model.equals("4Barcode 3B-303B") ||
            model.equals("4Barcode 3B-305B") ||
            model.equals("4Barcode 3B-310B") ||
            model.equals("4Barcode 3B-310BM") ||
            model.equals("4Barcode 3B-318B") ||
            model.equals("4Barcode 3B-318BM") ||
            model.equals("4Barcode 3B-320B") ||
            model.equals("4Barcode 3B-323B") ||
            model.equals("4Barcode 3B-325B") ||
            model.equals("4Barcode 3B-330B") ||
            model.equals("4Barcode 3B-330BM") ||
            model.equals("4Barcode 3B-338B") ||
            model.equals("4Barcode 3B-338BM") ||
            model.equals("4Barcode 3B-350B") ||
            model.equals("4Barcode 3B-350BM") ||
            model.equals("4Barcode 3B-356B") ||
            model.equals("4Barcode 3B-356BM") ||
            model.equals("4Barcode 3B-358B") ||
            model.equals("4Barcode 3B-358BM") ||
            model.equals("4Barcode 3B-360B") ||
            model.equals("4Barcode 3B-363B") ||
            model.equals("4Barcode 3B-365B") ||
            model.equals("4Barcode 3B-367B") ||
            model.equals("4Barcode 3B-370B") ||
            model.equals("4Barcode 3B-370BM") ||
            model.equals("4Barcode 3B-378B") ||
            model.equals("4Barcode 3B-378BM") ||
            model.equals("4Barcode 3B-T301F") ||
            model.equals("4Barcode 3B-T302F") ||
            model.equals("4Barcode 3B-T303F") ||
            model.equals("4Barcode 3B-T361U") ||
            model.equals("4Barcode 3B-T362U") ||
            model.equals("4Barcode 4B-2023PA") ||
            model.equals("4Barcode 4B-2024PA") ||
            model.equals("4Barcode 4B-2025PA") ||
            model.equals("4Barcode 4B-2033PA") ||
            model.equals("4Barcode 4B-2033PB") ||
            model.equals("4Barcode 4B-2033PC") ||
            model.equals("4Barcode 4B-2034PA") ||
            model.equals("4Barcode 4B-2043PA") ||
            model.equals("4Barcode 4B-2044A") ||
            model.equals("4Barcode 4B-2044B") ||
            model.equals("4Barcode 4B-2044PA") ||
            model.equals("4Barcode 4B-2043PB") ||
            model.equals("4Barcode 4B-2043PC") ||
            model.equals("4Barcode 4B-2044PB") ||
            model.equals("4Barcode 4B-2044PC") ||
            model.equals("4Barcode 4B-2052PA") ||
            model.equals("4Barcode 4B-2053A") ||
            model.equals("4Barcode 4B-2053TA") ||
            model.equals("4Barcode 4B-2054") ||
            model.equals("4Barcode 4B-2064") ||
            model.equals("4Barcode 4B-2074") ||
            model.equals("4Barcode 4B-2083") ||
            model.equals("4Barcode 4B-2084") ||
            model.equals("4Barcode 4B-2123") ||
            model.equals("4Barcode 4B-3023") ||
            model.equals("4Barcode 4B-3033") ||
            model.equals("4Barcode 4B-3034") ||
            model.equals("4Barcode 4B-3044") ||
            model.equals("4Barcode 4B-3053") ||
            model.equals("4Barcode 4B-3054") ||
            model.equals("4Barcode 4B-3063") ||
            model.equals("4Barcode 4B-3064")
        ){
            darkness = "4";
            maxDensity = "15";
            fontSize = "8";
            printWidth = "104";
            setPrintSpeed("1000");
            language = "TSPL";
            densities = new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30"};
            sizes = new String[] {"2", "3", "4", "5"};
            cutterEnabled = false;
            graphicsSupported = true;
            statusSupported = true;
            bidirectional = true;
        }
    }

    public boolean isGraphicsSupported(){
        return graphicsSupported;
    }

    /**
     * Returns a new ArrayList copied from the array on every call, so callers can add or remove
     * entries without changing the profile; here it yields [2, 3, 4, 5].
     */
    public ArrayList<String> getSizes() {
        return new ArrayList<>(Arrays.asList(sizes));
    }

    /**
     * Copies the array the same way as getSizes; the result holds thirty entries, "1" through
     * "30".
     */
    public ArrayList<String> getDensities() {
        return new ArrayList<>(Arrays.asList(densities));
    }

    /**
     * A constant command string, identical for every model.
     */
    public String getFeedCommand(){
        return "~JL";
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
     * Builds a new list of 73 entries on every call: the default model plus every model named in
     * applyModel's second block. The listing order differs from the condition in places; for
     * example, 4B-2043PB comes before 4B-2044A here.
     */
    public ArrayList<String> getModels() {
        ArrayList<String> models = new ArrayList<>();
        models.add("4Barcode 2B-2023B");
        models.add("4Barcode 2B-2023BM");
        models.add("4Barcode 2B-2024B");
        models.add("4Barcode 2B-2025B");
        models.add("4Barcode 2B-220B");
        models.add("4Barcode 2B-221B");
        models.add("4Barcode 2B-223B");
        models.add("4Barcode 2B-225B");
        models.add("4Barcode 3B-300B");
        models.add("4Barcode 3B-303B");
        models.add("4Barcode 3B-305B");
        models.add("4Barcode 3B-310B");
        models.add("4Barcode 3B-310BM");
        models.add("4Barcode 3B-318B");
        models.add("4Barcode 3B-318BM");
        models.add("4Barcode 3B-320B");
        models.add("4Barcode 3B-323B");
        models.add("4Barcode 3B-325B");
        models.add("4Barcode 3B-330B");
        models.add("4Barcode 3B-330BM");
        models.add("4Barcode 3B-338B");
        models.add("4Barcode 3B-338BM");
        models.add("4Barcode 3B-350B");
        models.add("4Barcode 3B-350BM");
        models.add("4Barcode 3B-356B");
        models.add("4Barcode 3B-356BM");
        models.add("4Barcode 3B-358B");
        models.add("4Barcode 3B-358BM");
        models.add("4Barcode 3B-360B");
        models.add("4Barcode 3B-363B");
        models.add("4Barcode 3B-365B");
        models.add("4Barcode 3B-367B");
        models.add("4Barcode 3B-370B");
        models.add("4Barcode 3B-370BM");
        models.add("4Barcode 3B-378B");
        models.add("4Barcode 3B-378BM");
        models.add("4Barcode 3B-T301F");
        models.add("4Barcode 3B-T302F");
        models.add("4Barcode 3B-T303F");
        models.add("4Barcode 3B-T361U");
        models.add("4Barcode 3B-T362U");
        models.add("4Barcode 4B-2023PA");
        models.add("4Barcode 4B-2024PA");
        models.add("4Barcode 4B-2025PA");
        models.add("4Barcode 4B-2033PA");
        models.add("4Barcode 4B-2033PB");
        models.add("4Barcode 4B-2033PC");
        models.add("4Barcode 4B-2034PA");
        models.add("4Barcode 4B-2043PA");
        models.add("4Barcode 4B-2043PB");
        models.add("4Barcode 4B-2043PC");
        models.add("4Barcode 4B-2044A");
        models.add("4Barcode 4B-2044B");
        models.add("4Barcode 4B-2044PA");
        models.add("4Barcode 4B-2044PB");
        models.add("4Barcode 4B-2044PC");
        models.add("4Barcode 4B-2052PA");
        models.add("4Barcode 4B-2053A");
        models.add("4Barcode 4B-2053TA");
        models.add("4Barcode 4B-2054");
        models.add("4Barcode 4B-2064");
        models.add("4Barcode 4B-2074");
        models.add("4Barcode 4B-2083");
        models.add("4Barcode 4B-2084");
        models.add("4Barcode 4B-2123");
        models.add("4Barcode 4B-3023");
        models.add("4Barcode 4B-3033");
        models.add("4Barcode 4B-3034");
        models.add("4Barcode 4B-3044");
        models.add("4Barcode 4B-3053");
        models.add("4Barcode 4B-3054");
        models.add("4Barcode 4B-3063");
        models.add("4Barcode 4B-3064");
        return models;
    }

    /**
     * A constant that depends neither on the model nor on the language field, which applyModel
     * sets to TSPL, so getDefaultLanguage and getLanguage give different answers for this profile.
     */
    public String getDefaultLanguage() {
        return "ESC-POS";
    }

    /**
     * All four UUID getters return constants that do not depend on the model.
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

    public String getReadUuid() {
        return "";
    }

    public boolean isCutterEnabled() {
        return cutterEnabled;
    }

    public boolean isStatusSupported(){
        return statusSupported;
    }

    public boolean isBidirectional() {
        return bidirectional;
    }

    /**
     * Public, so callers may change the speed after construction; the string is stored without any
     * check.
     */
    public void setPrintSpeed(String printSpeed) {
        this.printSpeed = printSpeed;
    }

    /**
     * Returns true for every model.
     */
    public boolean isConnectable() {
        return true;
    }
}
