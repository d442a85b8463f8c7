/*
 * Builds the settings for one label printer from a model name and hands them to the parent class
 * through `describe`. The constructor picks the model (falling back to the default), sets the
 * port, and runs `applyModelSettings`. `applyModelSettings` first writes a base set of values and
 * then lets any matching model-specific block overwrite them. Only after that does it pass every
 * getter's result to `describe`, so the fields are filled before they are read. After
 * construction, the profile state can change only through `setTimeoutMs`.
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Most settings are stored as strings, including numeric ones such as darkness, speed, dots per
 * mm, code page and timeout, and are returned to callers in that form.
 */
public class PrinterProfile extends CatalogProfile {
    /**
     * This is a field initializer, so it runs before the constructor body and is already set when
     * the constructor falls back to it for a null model.
     */
    private String defaultModel = "Godex RT700i";
    private String darknessLevel;
    private String printSpeed;
    private String port;
    private String model;
    private String codePage;
    private String language;
    /**
     * These boolean initial values are overwritten by the base block in `applyModelSettings` for
     * every model, so they only hold while the constructor is still running.
     */
    private boolean invertPrint = false;
    private boolean tearOffSupported = false;
    private String timeoutMs;
    private boolean cutterSupported = false;
    private boolean reprintAllowed = true;
    private String dotsPerMm;
    /**
     * Both arrays are null until `applyModelSettings` runs; the list getters wrap them with
     * `Arrays.asList`, which throws a `NullPointerException` on a null array.
     */
    private String[] fontSizes;
    private String[] fontIds;


    /**
     * A null model becomes the default model name, so `applyModelSettings` never sees null when
     * called from here.
     */
    public PrinterProfile(String model) {this.model=model!=null?model:this.defaultModel;
        // The port is fixed here for every model; no model block or setter in this class changes
        // it.
        this.port="9100";

        // This must run before `describe`, because `describe` reads the fields this call fills;
        // without it, `getFontSizes` and `getFontIds` would throw.
        applyModelSettings();
        // Every value is computed at this point, so a later `setTimeoutMs` call is not reflected
        // in what was passed here. Timeout itself is not among the arguments.
        describe(getDotsPerMm(), getLanguage(), getCommandPrefix(), getCodePage(), getSupportedModels(), getFontSizes(), getFontIds(), getPrintSpeed(), getDarknessLevel(), getPort(), getDefaultModel(), isAvailable(), getServiceUuid(), getWriteUuid(), getReadUuid(), getIndicateUuid());
    }
    /**
     * The `if` blocks are independent rather than chained with `else`, so the last block whose
     * name matches wins. A name matched by no specific block keeps the base values.
     */
    private void applyModelSettings(){
    // The constructor already replaces null, so this only matters if the method is reached some
    // other way with a null model.
    if(model==null){model=defaultModel;}
        // Always true: base settings for every model, overridden by the model-specific blocks below
        if(model.equals("Godex RT700i")||!model.equals("Godex RT700i")||model.equals("Godex GE300")){
            // For example, "Godex GE300" and "Godex BP500L" appear in no later block, so they end
            // with darkness "3", 8 dots per mm, font sizes 2–5 and tear-off enabled.
            darknessLevel="3";
            printSpeed="10";
            dotsPerMm="8";
            codePage="104";
            setTimeoutMs("1000");
            language="EZPL";
            this.fontIds=new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19"};
            this.fontSizes=new String[] {"2","3","4","5"};
            invertPrint=false;
            tearOffSupported=true;
            cutterSupported=false;
            reprintAllowed=true;
        }
        // Example: "Godex RT700i" first gets the base values, then this block raises darkness from
        // "3" to "5" and extends font sizes to "2" through "7". Dots per mm stays at 8.
        if(model.equals("Godex RT700i")||model.equals("Godex RT700x")||model.equals("Godex RT200i")
                ||model.equals("Godex DT2X")||model.equals("Godex DT4x")||model.equals("Godex EZ2250i")){
            darknessLevel="5";
            printSpeed="10";
            dotsPerMm="8";
            codePage="104";
            setTimeoutMs("1000");
            language="EZPL";
            this.fontIds=new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19"};
            this.fontSizes=new String[] {"2","3","4","5","6","7"};
            invertPrint=false;
            tearOffSupported=true;
            cutterSupported=false;
            reprintAllowed=true;
        }
        // This block is the same as the base values apart from darkness "7" and font sizes "2"
        // through "10".
        if(model.equals("Godex ZX1200i")){
            darknessLevel="7";
            printSpeed="10";
            dotsPerMm="8";
            codePage="104";
            setTimeoutMs("1000");
            language="EZPL";
            this.fontIds=new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19"};
            this.fontSizes=new String[] {"2","3","4","5","6","7","8","9","10"};
            invertPrint=false;
            tearOffSupported=true;
            cutterSupported=false;
            reprintAllowed=true;
        }
        // Example: "Godex ZX1300i" goes from the base darkness "3", 8 dots per mm and tear-off
        // true to darkness "7", 12 dots per mm and tear-off false, with font sizes "2" through
        // "10".
        if(model.equals("Godex ZX1300i")){
            darknessLevel="7";
            printSpeed="10";
            dotsPerMm="12";
            codePage="104";
            setTimeoutMs("1000");
            language="EZPL";
            this.fontIds=new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19"};
            this.fontSizes=new String[] {"2","3","4","5","6","7","8","9","10"};
            invertPrint=false;
            tearOffSupported=false;
            cutterSupported=false;
            reprintAllowed=true;
        }
        // This group moves to 12 dots per mm with darkness "4", and narrows font sizes to "2"
        // through "4", turning tear-off off.
        if(model.equals("Godex G530")
                ||model.equals("Godex ZX430i")||model.equals("Godex ZX430")
                ||model.equals("Godex EZ-2150")||model.equals("Godex GE330")){
            darknessLevel="4";
            printSpeed="10";
            dotsPerMm="12";
            codePage="104";
            setTimeoutMs("1000");
            language="EZPL";
            this.fontIds=new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19"};
            this.fontSizes=new String[] {"2","3","4"};
            invertPrint=false;
            tearOffSupported=false;
            cutterSupported=false;
            reprintAllowed=true;
        }
        if(model.equals("Godex BP530L")||model.equals("Godex EZ2350i")){
            darknessLevel="5";
            printSpeed="10";
            dotsPerMm="12";
            codePage="104";
            setTimeoutMs("1000");
            language="EZPL";
            this.fontIds=new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19"};
            this.fontSizes=new String[] {"2","3","4","5"};
            invertPrint=false;
            tearOffSupported=false;
            cutterSupported=false;
            reprintAllowed=true;
        }
        // This sets a single allowed font size, "3", at 12 dots per mm.
        if(model.equals("Godex G330")){
            darknessLevel="3";
            printSpeed="10";
            dotsPerMm="12";
            codePage="104";
            setTimeoutMs("1000");
            language="EZPL";
            this.fontIds=new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19"};
            this.fontSizes=new String[] {"3"};
            invertPrint=false;
            tearOffSupported=false;
            cutterSupported=false;
            reprintAllowed=true;
        }
        if(model.equals("Godex EZ2200 Plus")){
            darknessLevel="4";
            printSpeed="10";
            dotsPerMm="8";
            codePage="104";
            setTimeoutMs("1000");
            language="EZPL";
            this.fontIds=new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19"};
            this.fontSizes=new String[] {"2","3","4","5","6","7"};
            invertPrint=false;
            tearOffSupported=true;
            cutterSupported=false;
            reprintAllowed=true;
        }
        if(model.equals("Godex EZ-1200 Plus")||model.equals("Godex EZ-2100 Plus")||
                model.equals("Godex EZ2300 Plus")
                ||model.equals("Godex EZ-6200 Plus")||model.equals("Godex EZPi-1200")
                ||model.equals("Godex ZX420i")||model.equals("Godex ZX420")
                ||model.equals("Godex EZ-2050")){
            darknessLevel="6";
            printSpeed="10";
            dotsPerMm="8";
            codePage="104";
            setTimeoutMs("1000");
            language="EZPL";
            this.fontIds=new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19"};
            this.fontSizes=new String[] {"2","3","4","5","6"};
            invertPrint=false;
            tearOffSupported=true;
            cutterSupported=false;
            reprintAllowed=true;
        }
        if(model.equals("Godex EZ-1100 Plus")||model.equals("Godex EZ-1300 Plus")
                ||model.equals("Godex EZ-6300 Plus")
                ||model.equals("Godex DT2")||model.equals("Godex DT4")||model.equals("Godex EZ-DT-2")
                ||model.equals("Godex EZ-DT-4")||model.equals("Godex EZ-1105")
                ||model.equals("Godex EZPi-1300")||model.equals("Godex RT730")
                ||model.equals("Godex RT230")||model.equals("Godex G300")||model.equals("Godex EZ120")
                ||model.equals("Godex MX20")||model.equals("Godex MX30")||model.equals("Godex MX30i")){
            darknessLevel="4";
            printSpeed="10";
            dotsPerMm="8";
            codePage="104";
            setTimeoutMs("1000");
            language="EZPL";
            this.fontIds=new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19"};
            this.fontSizes=new String[] {"2","3","4"};
            invertPrint=false;
            tearOffSupported=true;
            cutterSupported=false;
            reprintAllowed=true;
        }
        // This block is the 12-dots-per-mm counterpart of the large 8-dots-per-mm group above:
        // same darkness, font sizes and tear-off, with a different dot density.
        if(model.equals("Godex RT730i")||model.equals("Godex RT730iw")){
            darknessLevel="4";
            printSpeed="10";
            dotsPerMm="12";
            codePage="104";
            setTimeoutMs("1000");
            language="EZPL";
            this.fontIds=new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19"};
            this.fontSizes=new String[] {"2","3","4"};
            invertPrint=false;
            tearOffSupported=true;
            cutterSupported=false;
            reprintAllowed=true;
        }
        if(model.equals("Godex EZ-1305")){
            darknessLevel="3";
            printSpeed="10";
            dotsPerMm="8";
            codePage="104";
            setTimeoutMs("1000");
            language="EZPL";
            this.fontIds=new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19"};
            this.fontSizes=new String[] {"2","3"};
            invertPrint=false;
            tearOffSupported=true;
            cutterSupported=false;
            reprintAllowed=true;
        }
        // These models get 24 dots per mm, the highest density set in this method, with only font
        // size "3".
        if(model.equals("Godex RT863i")||model.equals("Godex RT860i")){
            darknessLevel="3";
            printSpeed="10";
            dotsPerMm="24";
            codePage="104";
            setTimeoutMs("1000");
            language="EZPL";
            this.fontIds=new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19"};
            this.fontSizes=new String[] {"3"};
            invertPrint=false;
            tearOffSupported=false;
            cutterSupported=false;
            reprintAllowed=true;
        }
        // This shares the 24-dots-per-mm density of the block above, but uses darkness "4" and
        // font sizes "3" and "4".
        if(model.equals("Godex ZX1600i")){
            darknessLevel="4";
            printSpeed="10";
            dotsPerMm="24";
            codePage="104";
            setTimeoutMs("1000");
            language="EZPL";
            this.fontIds=new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19"};
            this.fontSizes=new String[] {"3","4"};
            invertPrint=false;
            tearOffSupported=false;
            cutterSupported=false;
            reprintAllowed=true;
        }
    }

    /**
     * The cutter flag is set to false by every block in `applyModelSettings`.
     */
    public boolean isCutterSupported() {
        return cutterSupported;
    }


    /**
     * The copy into a new `ArrayList` means callers can change the returned list without affecting
     * the stored array or later calls.
     */
    public ArrayList<String> getFontSizes() {
        return new ArrayList<>(Arrays.asList(this.fontSizes));
    }

    /**
     * The font ID list is the same 19 entries, "1" through "19", for every model block.
     */
    public ArrayList<String> getFontIds() {
        return new ArrayList<>(Arrays.asList(this.fontIds));
    }

    /**
     * This is a constant that does not depend on the model.
     */
    public String getCommandPrefix(){
        return "~JL";
    }
    /**
     * This returns the fallback name, not the model this profile was built for; the chosen model
     * has no getter here.
     */
    public String getDefaultModel() {
        return defaultModel;
    }
    /**
     * Every block in `applyModelSettings` sets print speed to "10".
     */
    public String getPrintSpeed() {
        return this.printSpeed;
    }

    /**
     * The port is always "9100", as set in the constructor.
     */
    public String getPort() {
        return port;
    }

    public String getDarknessLevel() {
        return darknessLevel;
    }



    /**
     * This is "1000" after construction unless `setTimeoutMs` has since replaced it.
     */
    public String getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * Every model block sets the code page to "104".
     */
    public String getCodePage() {
        return codePage;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * The result is "8", "12" or "24", depending on which block in `applyModelSettings` matched
     * last.
     */
    public String getDotsPerMm() {
        return dotsPerMm;
    }


    /**
     * This builds a fresh list of 102 names on each call. `applyModelSettings` does not consult
     * it, so a name missing from this list still gets the base settings, and listed names without
     * a specific block get the base settings too.
     */
    public ArrayList<String> getSupportedModels(){

        ArrayList<String> list = new ArrayList<>();

        list.add("Godex BP500L");
        list.add("Godex BP50XL");
        list.add("Godex BP520L");
        list.add("Godex BP52XL");
        list.add("Godex BP530L");
        list.add("Godex BP53XL");
        list.add("Godex DT2");
        list.add("Godex DT2X");
        list.add("Godex DT4");
        list.add("Godex DT4C");
        list.add("Godex DT4L");
        list.add("Godex DT4x");
        list.add("Godex DT4xW");
        list.add("Godex DTband");
        list.add("Godex EZ-1100");
        list.add("Godex EZ-1100 Plus");
        list.add("Godex EZ-1105");
        list.add("Godex EZ120");
        list.add("Godex EZ-1200");
        list.add("Godex EZ-1200 Plus");
        list.add("Godex EZ130");
        list.add("Godex EZ-1300");
        list.add("Godex EZ-1300 Plus");
        list.add("Godex EZ-1305");
        list.add("Godex EZ-2050");
        list.add("Godex EZ-2100 Plus");
        list.add("Godex EZ-2150");
        list.add("Godex EZ2200");
        list.add("Godex EZ2200 Plus");
        list.add("Godex EZ2250i");
        list.add("Godex EZ2300");
        list.add("Godex EZ2300 Plus");
        list.add("Godex EZ2350i");
        list.add("Godex EZ320");
        list.add("Godex EZ330");
        list.add("Godex EZ-4206");
        list.add("Godex EZ-4216");
        list.add("Godex EZ-4236");
        list.add("Godex EZ-4304");
        list.add("Godex EZ-4P");
        list.add("Godex EZ-4T");
        list.add("Godex EZ-4TD");
        list.add("Godex EZ-4TDP");
        list.add("Godex EZ-4TK");
        list.add("Godex EZ-4TKP");
        list.add("Godex EZ-4TKPS");
        list.add("Godex EZ-4TT");
        list.add("Godex EZ-4TTP");
        list.add("Godex EZ-4TTPS");
        list.add("Godex EZ520");
        list.add("Godex EZ530");
        list.add("Godex EZ-6200 Plus");
        list.add("Godex EZ6250i");
        list.add("Godex EZ-6300 Plus");
        list.add("Godex EZ6350i");
        list.add("Godex EZ-DT-2");
        list.add("Godex EZ-DT-4");
        list.add("Godex EZGo C4");
        list.add("Godex EZPi-1200");
        list.add("Godex EZPi-1300");
        list.add("Godex EZX20");
        list.add("Godex EZX30");
        list.add("Godex G300");
        list.add("Godex G330");
        list.add("Godex G500");
        list.add("Godex G525");
        list.add("Godex G530");
        list.add("Godex G535");
        list.add("Godex GE300");
        list.add("Godex GE330");
        list.add("Godex HD820i");
        list.add("Godex HD830i");
        list.add("Godex HD90");
        list.add("Godex MX20");
        list.add("Godex MX30");
        list.add("Godex MX30i");
        list.add("Godex RT200");
        list.add("Godex RT200i");
        list.add("Godex RT230");
        list.add("Godex RT230i");
        list.add("Godex RT700");
        list.add("Godex RT700i");
        list.add("Godex RT700iw");
        list.add("Godex RT700w");
        list.add("Godex RT700x");
        list.add("Godex RT730");
        list.add("Godex RT730i");
        list.add("Godex RT730iw");
        list.add("Godex RT730w");
        list.add("Godex RT730x");
        list.add("Godex RT833i");
        list.add("Godex RT860i");
        list.add("Godex RT863i");
        list.add("Godex ZX1200i");
        list.add("Godex ZX1200xi");
        list.add("Godex ZX1300i");
        list.add("Godex ZX1300xi");
        list.add("Godex ZX1600i");
        list.add("Godex ZX420");
        list.add("Godex ZX420i");
        list.add("Godex ZX430");
        list.add("Godex ZX430i");

        // Callers receive their own list, so changing it does not change what later calls return.
        return list;
    }
    /**
     * This is a constant "EZPL", independent of the `language` field, although every block in
     * `applyModelSettings` also sets `language` to "EZPL".
     */
    public String getFixedLanguage() {
        return "EZPL";
    }

    /**
     * These identifier strings are constants shared by all models, and they are passed to
     * `describe` in service, write, read, indicate order.
     */
    public String getServiceUuid() {
        return "38eb4a82-c570-11e3-9507-0002a5d5c51b";
    }

    public String getReadUuid() {
        return "38eb4a80-c570-11e3-9507-0002a5d5c51b";
    }

    public String getWriteUuid() {
        return "38eb4a81-c570-11e3-9507-0002a5d5c51b";
    }

    /**
     * This returns the same string as `getReadUuid`.
     */
    public String getIndicateUuid() {
        return "38eb4a80-c570-11e3-9507-0002a5d5c51b";
    }

    public boolean isInvertPrint() {
        return invertPrint;
    }


    public boolean isReprintAllowed() {
        return reprintAllowed;
    }

    public boolean isTearOffSupported() {
        return tearOffSupported;
    }
    /**
     * This is the only public mutator; the model blocks also route their timeout through it rather
     * than assigning the field directly.
     */
    public void setTimeoutMs(String timeoutMs) {
        this.timeoutMs = timeoutMs;
    }
    /**
     * This returns true without checking anything about the model or connection.
     */
    public boolean isAvailable() {
        return true;
    }


}
