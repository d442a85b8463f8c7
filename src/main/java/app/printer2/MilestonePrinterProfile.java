/*
 * Picks print settings for a catalog of printer models by name and passes them to the superclass
 * when the object is constructed. applyModel first writes a shared set of label values for any
 * name, and then at most one later block overwrites them. One group repeats the shared values, one
 * model switches the language to CPCL, and one group switches to an ESC-POS setup with a single
 * density and size and with graphics and status off. The constructor resolves a null model to the
 * default, fixes the port, runs applyModel, and only then calls describe with the getter results,
 * since those read the fields applyModel fills.
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

public class MilestonePrinterProfile extends CatalogProfile {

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

    public MilestonePrinterProfile(String model){
        defaultModel = "Milestone MHT-L1081";
        // These are starting flags only; applyModel's first block overwrites all four for every
        // model, so the final values come from applyModel.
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
        // Must precede describe, because getSizes and getDensities would throw on the still-null
        // arrays.
        this.applyModel();
        describe(getFontSize(), getLanguage(), getFeedCommand(), getPrintWidth(), getModels(), getSizes(), getDensities(), getPrintSpeed(), getDarkness(), getPort(), getDefaultModel(), isStatusSupported(), getServiceUuid(), getWriteUuid(), getNotifyUuid(), getReadUuid());
    }

    private void applyModel() {

        if(model == null){
            model = defaultModel;
        }

        // always true: these values are the defaults for every model
        if(
            !model.equals("Milestone MHT-L1081") ||
                model.equals("Milestone MHT-L1081")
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
            bidirectional = true;
            graphicsSupported = true;
            statusSupported = true;
        }

        // These models end with the same values as the shared block, which also covers the default
        // model and any name not checked below.
        if (model.equals("Milestone MHT-P108D") ||
            model.equals("Milestone DT-460B") ||
            model.equals("Milestone DT-108B") ||
            model.equals("Milestone MHT-L58D") ||
            model.equals("Milestone MHT-P19L") ||
            model.equals("Milestone MHT-P20L") ||
            model.equals("Milestone MHT-P29L") ||
            model.equals("Milestone MHT-P80F") ||
            model.equals("Milestone MHT-P58F") ||
            model.equals("Milestone MHT-L5801") ||
            model.equals("Milestone MHT-TP426B")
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
            bidirectional = true;
            graphicsSupported = true;
            statusSupported = true;
        }

        // Differs from the shared values only in language, CPCL instead of TSPL; every other
        // assignment repeats the shared block.
        if (model.equals("Milestone MHT-P108C")
        ){
            darkness = "4";
            maxDensity = "15";
            fontSize = "8";
            printWidth = "104";
            setPrintSpeed("1000");
            language = "CPCL";
            densities = new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30"};
            sizes = new String[] {"2", "3", "4", "5"};
            cutterEnabled = false;
            bidirectional = true;
            graphicsSupported = true;
            statusSupported = true;
        }

        // This group's block overwrites the shared values and must stay after the first block. For
        // "Milestone MHT-P58", the first block sets width 104 and 30 densities, and this one
        // leaves width 80, densities ["1"], sizes ["1"], darkness and maxDensity 1, and graphics
        // and status off.
        if (model.equals("Milestone MHT-P20") ||
                model.equals("Milestone MHT-P8001") ||
                model.equals("Milestone MHT-P5801") ||
                model.equals("Milestone MHT-P10") ||
                model.equals("Milestone MHT-M1") ||
                model.equals("Milestone MHT-P8004") ||
                model.equals("Milestone MHT-P80A") ||
                model.equals("Milestone MHT-P8009") ||
                model.equals("Milestone MHT-P58B") ||
                model.equals("Milestone MHT-P58D") ||
                model.equals("Milestone MHT-P58") ||
                model.equals("Milestone MHT-P80B")
        ){
            darkness = "1";
            maxDensity = "1";
            fontSize = "8";
            printWidth = "80";
            setPrintSpeed("1000");
            language = "ESC-POS";
            densities = new String[] {"1"};
            sizes = new String[] {"1"};
            // Bidirectional stays true although status is off; the cutter is off here, as in every
            // Milestone block.
            cutterEnabled = false;
            bidirectional = true;
            graphicsSupported = false;
            statusSupported = false;
        }

    }

    public boolean isGraphicsSupported(){
        return graphicsSupported;
    }

    /**
     * Copies the array into a new list on each call; for the ESC-POS group the list has a single
     * entry.
     */
    public ArrayList<String> getSizes() {
        return new ArrayList<>(Arrays.asList(sizes));
    }

    public ArrayList<String> getDensities() {
        return new ArrayList<>(Arrays.asList(densities));
    }

    /**
     * A constant for every model, including the ESC-POS group.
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
     * Returns a new list of 25 names on each call, in an order of its own rather than grouped as
     * in applyModel. It includes the default model, which only the shared block handles.
     */
    public ArrayList<String> getModels() {
        ArrayList<String> models = new ArrayList<>();
        models.add("Milestone DT-108B");
        models.add("Milestone DT-460B");
        models.add("Milestone MHT-L1081");
        models.add("Milestone MHT-L5801");
        models.add("Milestone MHT-L58D");
        models.add("Milestone MHT-M1");
        models.add("Milestone MHT-P10");
        models.add("Milestone MHT-P108C");
        models.add("Milestone MHT-P108D");
        models.add("Milestone MHT-P19L");
        models.add("Milestone MHT-P20");
        models.add("Milestone MHT-P20L");
        models.add("Milestone MHT-P29L");
        models.add("Milestone MHT-P5801");
        models.add("Milestone MHT-P58");
        models.add("Milestone MHT-P58B");
        models.add("Milestone MHT-P58D");
        models.add("Milestone MHT-P58F");
        models.add("Milestone MHT-P8001");
        models.add("Milestone MHT-P8004");
        models.add("Milestone MHT-P8009");
        models.add("Milestone MHT-P80A");
        models.add("Milestone MHT-P80B");
        models.add("Milestone MHT-P80F");
        models.add("Milestone MHT-TP426B");
        return models;
    }

    /**
     * A constant that is not tied to the model; for models outside the ESC-POS group it differs
     * from getLanguage.
     */
    public String getDefaultLanguage() {
        return "ESC-POS";
    }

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

    public boolean isStatusSupported() {
        return statusSupported;
    }

    public boolean isBidirectional() {
        return bidirectional;
    }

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
