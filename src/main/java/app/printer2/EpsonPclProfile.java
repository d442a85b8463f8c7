/*
 * Builds a page-printer profile with one fixed configuration for any name. The constructor picks
 * the name, configure fills the settings, and the inherited describe method receives the results.
 * configure ends by clearing ready through setReady, so isReady is false after construction until
 * a caller sets it.
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

//Config data used while printing

public class EpsonPclProfile extends CatalogProfile
{
    private String printerName="";
    /**
     * Initialized at declaration, so it is already set when the constructor calls configure. The
     * constructor's null fallback uses the same literal.
     */
    private String defaultName = "Epson (PCL Compatible)";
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

    public EpsonPclProfile(String name)
    {
        this.ready=false;
        this.cutterEnabled=false;
        this.graphicsSupported=false;
        this.copiesSupported=true;

        if(name==null)
        {
            this.printerName="Epson (PCL Compatible)";
        }
        else
        {
            this.printerName=name;
        }
        // Fixed for every name; configure leaves the port alone.
        this.port="8000";
        configure();
        // Must come after configure, because the option getters pass their arrays to
        // Arrays.asList, which throws on null. The four identifier getters passed at the end all
        // return empty strings.
        describe(getDotsPerMm(), getLanguage(), getStartCommand(), getWidth(), getSupportedPrinters(), getSpeedOptions(), getDensityOptions(), getPrintSpeed(), getPrintDensity(), getPort(), getDefaultName(), isReady(), getServiceUuid(), getDriverUuid(), getPrinterUuid(), getMonitorUuid());
    }

    private void configure()
    {
        // Always true: every printer name gets this configuration
        if(printerName.equals(defaultName) || !printerName.equals("Epson (PCL Compatible)"))
        {
            printSpeed="1";
            // Density "0" is not among the density options, which hold only "1".
            printDensity="0";
            this.dotsPerMm="8";
            this.width="210";
            this.setPageLength("297");
            this.language="PCL";
            this.densityOptions =new String[] {"1"};
            this.speedOptions =new String[] {"1"};
            this.cutterEnabled=false;
            this.graphicsSupported=true;
            // Goes through the public setter. Callers can later mark the profile ready with
            // setReady(true).
            this.setReady(false);
            this.copiesSupported=false;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public ArrayList<String> getSpeedOptions() {return new ArrayList<>(Arrays.asList(this.speedOptions));}
    public ArrayList<String> getDensityOptions() {return new ArrayList<>(Arrays.asList(this.densityOptions));}
    /**
     * Returns null rather than a command string, so callers must cope with no start command.
     */
    public String getStartCommand()
    {
        return null;
    }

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

    public ArrayList<String> getSupportedPrinters()
    {
        // Two names, built fresh on each call whatever name was chosen.
        ArrayList<String> pretendSupportedPrinters=new ArrayList<>();
        pretendSupportedPrinters.add("HP (PCL Compatible)");
        pretendSupportedPrinters.add("Epson (PCL Compatible)");
        return pretendSupportedPrinters;
    }

    public String getDefaultLanguage() {return "PCL";}
    public String getServiceUuid() {return "";}
    public String getDriverUuid() {return "";}
    public String getPrinterUuid() {return "";}
    public String getMonitorUuid() {return "";}
    /**
     * Fixed false for every name.
     */
    public boolean isNetworked() {return false;}
    public boolean isCutterEnabled() {return this.cutterEnabled;}
    public boolean isCopiesSupported() {return this.copiesSupported;}
    public boolean isGraphicsSupported() {return this.graphicsSupported;}
    public void setReady(boolean ready) {this.ready = ready;}
    public void setPageLength(String length){this.pageLength=length;}
}
