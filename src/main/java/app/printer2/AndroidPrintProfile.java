/*
 * Builds one fixed print profile whatever name it is given. The constructor picks the printer
 * name, then configure fills every setting with a single set of page-style values. The constructor
 * then passes the results to the inherited describe method. Getters only read the fields configure
 * wrote, and the option getters return fresh list copies.
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

public class AndroidPrintProfile extends CatalogProfile
{
    /**
     * Starts empty, but the constructor always replaces it with the caller's name, or with
     * defaultName when the caller passes null.
     */
    private String printerName="";
    private String defaultName;
    private String printDensity;
    private String port;
    private String printSpeed;
    private String language;
    private String pageLength;
    private String width;
    private String dotsPerMm;
    private boolean ready;
    private boolean copiesSupported;
    private boolean cutterEnabled;
    private boolean graphicsSupported;
    private String[] speedOptions;
    private String[] densityOptions;

    public AndroidPrintProfile(String name)
    {
        // Must be set before the null check below, because a null name is replaced by this value.
        this.defaultName="Android Print Manager";
        this.cutterEnabled=false;
        this.graphicsSupported=false;
        this.ready=false;
        this.copiesSupported=false;
        if(name==null)
        {
            this.printerName= defaultName;
        }
        else
        {
            this.printerName=name;
        }
        this.port="9100";
        // Runs before describe so the getters passed to it return configured values. Without it,
        // getSpeedOptions would hand a null array to Arrays.asList, which throws.
        configure();

        // The last four arguments are the empty-string getters defined below.
        describe(getDotsPerMm(), getLanguage(), getStartCommand(), getWidth(), getSupportedPrinters(), getSpeedOptions(), getDensityOptions(), getPrintSpeed(), getPrintDensity(), getPort(), getDefaultName(), isReady(), getEmptyString(), getEmptyString2(), getEmptyString3(), getEmptyString4());
    }

    private void configure()
    {
        if(printerName==null)
        {
            printerName=defaultName;
        }

        // Always true: every printer name gets this configuration
        if(!printerName.equals(defaultName) || printerName.equals("Android Print Manager"))
        {
            // Values are kept as strings: width 210 and page length 297 at 8 dots per mm. Speed
            // and density each have the single option "1", which equals the current value.
            printSpeed="1";
            printDensity="1";
            this.dotsPerMm="8";
            this.width="210";
            this.setPageLength("297");
            this.language="Android Print Manager";
            this.densityOptions =new String[] {"1"};
            this.speedOptions =new String[] {"1"};
            this.cutterEnabled=false;
            this.graphicsSupported=true;
            // Every name reaches this block, so isReady is true for any profile this class builds.
            this.ready=true;
            this.copiesSupported=false;
        }
    }

    public boolean isReady()
    {
        return this.ready;
    }
    /**
     * Copies the array into a new ArrayList, so a caller that edits the returned list leaves the
     * stored options unchanged.
     */
    public ArrayList<String> getSpeedOptions() {return new ArrayList<>(Arrays.asList(this.speedOptions));}
    public ArrayList<String> getDensityOptions() {return new ArrayList<>(Arrays.asList(this.densityOptions));}
    public String getStartCommand()
    {
        return "~JL";
    }
    public boolean isAvailable() {return true;}
    public String getDefaultName() {
        return defaultName;
    }
    public String getPrintDensity() {
        return this.printDensity;
    }
    public String getPort()
    {
        return this.port;
    }

    public String getPrintSpeed()
    {
        return this.printSpeed;
    }
    public String getPageLength()
    {
        return this.pageLength;
    }
    public String getWidth()
    {
        return this.width;
    }
    public String getLanguage()
    {
        return this.language;
    }
    public String getDotsPerMm()
    {
        return this.dotsPerMm;
    }
    /**
     * Builds a new one-entry list on every call, whatever printerName holds.
     */
    public ArrayList<String> getSupportedPrinters()
    {
        ArrayList<String> myprinters=new ArrayList<>();

        myprinters.add("Android Print Manager");

        return myprinters;
    }
    public String getDefaultLanguage() {return "Android Print Manager";}
    public String getEmptyString() {return "";}
    public String getEmptyString2() {return "";}
    public String getEmptyString3() {return "";}
    public String getEmptyString4() {return "";}
    public boolean isCutterEnabled() {return this.cutterEnabled;}
    public boolean isCopiesSupported() {return this.copiesSupported;}
    /**
     * Public, so page length can be changed after configure has set it to "297".
     */
    public void setPageLength(String length){this.pageLength=length;}
    public boolean isGraphicsSupported() {return this.graphicsSupported;}
}
