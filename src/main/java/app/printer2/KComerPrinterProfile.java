/*
 * Maps a small set of label printer models to their print settings and to fixed service, write,
 * notify and read UUID strings, and passes all of them to the superclass at construction.
 * applyModel runs three blocks in order, and later blocks overwrite earlier ones. First comes a
 * fallback for any model other than RX416, then values for the RX416, RX418, RX416HD and CX418
 * group, then values for CX406F. The constructor calls applyModel before describe because
 * describe's arguments come from the fields it sets.
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

public class KComerPrinterProfile extends CatalogProfile {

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

    public KComerPrinterProfile(String model){
        defaultModel = "K Comer RX416";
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
        this.applyModel();
        describe(getFontSize(), getLanguage(), getFeedCommand(), getPrintWidth(), getModels(), getSizes(), getDensities(), getPrintSpeed(), getDarkness(), getPort(), getDefaultModel(), isStatusSupported(), getServiceUuid(), getWriteUuid(), getNotifyUuid(), getReadUuid());
    }

    private void applyModel() {

        if(model == null){
            model = defaultModel;
        }

        // Runs for every model except RX416, including unknown strings, CX406F and RX418. For
        // example, "K Comer X" stops here with width 104, speed 1000 and the single size "4",
        // while RX418 gets these values and then has them replaced by the next block.
        if(!model.equals("K Comer RX416")
        ){
            darkness = "4";
            maxDensity = "7";
            fontSize = "8";
            printWidth = "104";
            setPrintSpeed("1000");
            language = "TSPL";
            // Sixteen density choices from 0 to 15 with maxDensity 7; all three blocks use the
            // same list.
            densities = new String[] {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            sizes = new String[] {"4"};
            cutterEnabled = false;
            bidirectional = true;
            graphicsSupported = true;
            statusSupported = true;
        }

        // For these four models this block replaces everything the first block may have set, and
        // RX416 reaches only this block. For RX418, width goes from 104 to 60, speed from 1000 to
        // 105, and sizes from [4] to [2, 3, 4].
        if (model.equals("K Comer RX416") ||
                model.equals("K Comer RX418") ||
                model.equals("K Comer RX416HD") ||
                model.equals("K Comer CX418")
        ){
            darkness = "4";
            maxDensity = "7";
            fontSize = "8";
            printWidth = "60";
            setPrintSpeed("105");
            language = "TSPL";
            densities = new String[] {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            sizes = new String[] {"2", "3", "4"};
            cutterEnabled = false;
            bidirectional = true;
            graphicsSupported = true;
            statusSupported = true;
        }

        // This block must stay after the first one. CX406F first gets the fallback values there,
        // and this block then sets darkness 5, width 80, speed 105 and sizes 2 through 6.
        if (model.equals("K Comer CX406F")
        ){
            darkness = "5";
            maxDensity = "7";
            fontSize = "8";
            printWidth = "80";
            setPrintSpeed("105");
            language = "TSPL";
            densities = new String[] {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            sizes = new String[] {"2", "3", "4", "5", "6"};
            cutterEnabled = false;
            bidirectional = true;
            graphicsSupported = true;
            statusSupported = true;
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
     * Returns a new list of five names on each call, in an order unrelated to applyModel's checks.
     */
    public ArrayList<String> getModels() {
        ArrayList<String> models = new ArrayList<>();
        models.add("K Comer CX418");
        models.add("K Comer CX406F");models.add("K Comer RX416");models.add("K Comer RX416HD");models.add("K Comer RX418");
        return models;
    }

    public String getDefaultLanguage() {
        return "TSPL";
    }

    /**
     * All four UUID getters return fixed strings that are the same for every model; the read
     * getter returns the same string as the write getter.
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

    public String getReadUuid() {
        return "38eb4a80-c570-11e3-9507-0002a5d5c51b";
    }

    public boolean isCutterEnabled() {
        return cutterEnabled;
    }

    public boolean isStatusSupported() {
        return statusSupported;
    }

    public boolean isBidirectional() {
        return bidirectional;
    }

    public void setPrintSpeed(String printSpeed) {
        this.printSpeed = printSpeed;
    }

    public boolean isConnectable() {
        return true;
    }
}
