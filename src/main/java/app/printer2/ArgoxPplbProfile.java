/*
 * Maps a printer model name to label-printer settings. The constructor turns a null name into
 * defaultName, then calls configure. configure applies a base block to every name except the
 * default, then runs a series of independent if blocks, one per model group. None of them uses
 * else, so each later match overwrites earlier values and the last matching block decides the
 * result, while unmatched names keep the base values. After configure, the constructor passes the
 * settled values and four fixed identifier strings to the inherited describe method. Getters only
 * read fields, except the option getters, which return fresh list copies.
 */
package app.printer2;

import java.util.ArrayList;
import java.util.Arrays;

//Config data used while printing

public class ArgoxPplbProfile extends CatalogProfile
{
    /**
     * Replaced in the constructor, then compared in configure by exact, case-sensitive equals. A
     * name that differs only in case or spacing matches no model block and keeps the base values.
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

    public ArgoxPplbProfile(String name)
    {
        // Set first because a null name is replaced by it; configure's base block skips exactly
        // this same literal.
        this.defaultName="Argox CP-2140";
        // These defaults hold only until configure runs. Every path through configure sets all
        // four again, and ready always ends true.
        this.ready=false;
        this.cutterEnabled=false;
        this.graphicsSupported=false;
        this.copiesSupported=true;

        if(name==null)
        {
            this.printerName=defaultName;
        }
        else
        {
            this.printerName=name;
        }
        // The same port for every model; configure never changes it.
        this.port="9100";
        configure();
        // Must follow configure: getSpeedOptions and getDensityOptions wrap their arrays with
        // Arrays.asList, which throws on a null array.
        describe(getDotsPerMm(), getLanguage(), getStartCommand(), getWidth(), getSupportedPrinters(), getSpeedOptions(), getDensityOptions(), getPrintSpeed(), getPrintDensity(), getPort(), getDefaultName(), isReady(), getServiceUuid(), getDriverUuid(), getPrinterUuid(), getMonitorUuid());
    }

    private void configure()
    {
        // Keeps the equals calls below from throwing if printerName were null.
        if(printerName==null)
        {
            printerName=defaultName;
        }

        // Base settings for every model except the CP-2140; specific models are overridden below
        if(!printerName.equals("Argox CP-2140"))
        {
            // Fallback values for any name that no later block lists. Such a name ends with width
            // 104, 8 dots per mm, speed 3 of options 1 to 6, density 8 of options 1 to 15, and
            // graphics off. The default name skips this block, but the block further down that
            // tests it sets the same fields, so every name ends with ready true.
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="8";
            this.width="104";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4","5","6"};
            this.cutterEnabled=false;
            this.graphicsSupported=false;
            this.ready=true;
            this.copiesSupported=true;
        }
        // The narrowest width here, 50, with speeds up to 7 and graphics on, unlike the base
        // values.
        if(printerName.equals("Argox D2-250"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="8";
            this.width="50";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4","5","6","7"};
            this.cutterEnabled=false;
            this.graphicsSupported=true;
            this.ready=true;
            this.copiesSupported=true;
        }
        // Width 56 with five speed options and graphics on.
        if(printerName.equals("Argox D2-350"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="8";
            this.width="56";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4","5"};
            this.cutterEnabled=false;
            this.graphicsSupported=true;
            this.ready=true;
            this.copiesSupported=true;
        }
        // Two names share this block. Width equals the base value of 104, but there are only four
        // speed options and graphics is on.
        if(printerName.equals("Argox OS-214PLUS") || printerName.equals("Argox OS-214NU"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="8";
            this.width="104";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4"};
            this.cutterEnabled=false;
            this.graphicsSupported=true;
            this.ready=true;
            this.copiesSupported=true;
        }
        // Width 100 with five speed options and graphics on.
        if(printerName.equals("Argox OS-2140") || printerName.equals("Argox A-2240"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="8";
            this.width="100";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4","5"};
            this.cutterEnabled=false;
            this.graphicsSupported=true;
            this.ready=true;
            this.copiesSupported=true;
        }
        // Sets width 100, but a later block tests the same name again and sets width 71, so a
        // profile for this name ends with 71.
        if(printerName.equals("Argox OS-2130D"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="8";
            this.width="100";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4"};
            this.cutterEnabled=false;
            this.graphicsSupported=true;
            this.ready=true;
            this.copiesSupported=true;
        }
        // Three names get width 100 and seven speeds. The first name is tested again near the end
        // of configure, which changes its dots per mm from 8 to 12 and its width to 106.
        if(printerName.equals("Argox O4-250") || printerName.equals("Argox CP-2240") || printerName.equals("Argox CP-2140L"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="8";
            this.width="100";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4","5","6","7"};
            this.cutterEnabled=false;
            this.graphicsSupported=true;
            this.ready=true;
            this.copiesSupported=true;
        }
        // The first block with 12 dots per mm. The 12-dots-per-mm blocks in this method keep
        // graphics off, except the last block.
        if(printerName.equals("Argox O4-350"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="12";
            this.width="105";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4","5","6"};
            this.cutterEnabled=false;
            this.graphicsSupported=false;
            this.ready=true;
            this.copiesSupported=true;
        }
        // 12 dots per mm at width 104 with five speed options; graphics stay off.
        if(printerName.equals("Argox X-3200"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="12";
            this.width="104";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4","5"};
            this.cutterEnabled=false;
            this.graphicsSupported=false;
            this.ready=true;
            this.copiesSupported=true;
        }
        // The widest setting in this method, 160, at 12 dots per mm, with speeds capped at 4 and
        // graphics off.
        if(printerName.equals("Argox R-600"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="12";
            this.width="160";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4"};
            this.cutterEnabled=false;
            this.graphicsSupported=false;
            this.ready=true;
            this.copiesSupported=true;
        }
        // Four names share 12 dots per mm, width 105 and four speed options, with graphics off.
        if(printerName.equals("Argox P4-350") || printerName.equals("Argox CP-3140L") || printerName.equals("Argox D4-350") || printerName.equals("Argox OS-314PLUS"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="12";
            this.width="105";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4"};
            this.cutterEnabled=false;
            this.graphicsSupported=false;
            this.ready=true;
            this.copiesSupported=true;
        }
        // Differs from the base values only by graphics on and five speed options instead of six.
        if(printerName.equals("Argox CP-2140M") || printerName.equals("Argox OX-330"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="8";
            this.width="104";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4","5"};
            this.cutterEnabled=false;
            this.graphicsSupported=true;
            this.ready=true;
            this.copiesSupported=true;
        }
        // Overrides the earlier block for this same name. Only the width changes, from 100 to 71;
        // the speed options and every other value are identical.
        if(printerName.equals("Argox OS-2130D"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="8";
            this.width="71";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4"};
            this.cutterEnabled=false;
            this.graphicsSupported=true;
            this.ready=true;
            this.copiesSupported=true;
        }
        // Width 100 with six speed options and graphics on.
        if(printerName.equals("Argox P4-250") || printerName.equals("Argox I4-240"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="8";
            this.width="100";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4","5","6"};
            this.cutterEnabled=false;
            this.graphicsSupported=true;
            this.ready=true;
            this.copiesSupported=true;
        }
        // Differs from the base values only by turning graphics on.
        if(printerName.equals("Argox X-2300"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="8";
            this.width="104";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4","5","6"};
            this.cutterEnabled=false;
            this.graphicsSupported=true;
            this.ready=true;
            this.copiesSupported=true;
        }
        // Two names get width 108 with six speed options and graphics on.
        if(printerName.equals("Argox D4-250") || printerName.equals("Argox R-400 PLUS"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="8";
            this.width="108";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4","5","6"};
            this.cutterEnabled=false;
            this.graphicsSupported=true;
            this.ready=true;
            this.copiesSupported=true;
        }
        // Width 100 with four speed options and graphics on.
        if(printerName.equals("Argox MP-2140"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="8";
            this.width="100";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4"};
            this.cutterEnabled=false;
            this.graphicsSupported=true;
            this.ready=true;
            this.copiesSupported=true;
        }
        // Width 104 like the base, but with four speed options and graphics on.
        if(printerName.equals("Argox X-1000 vl"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="8";
            this.width="104";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4"};
            this.cutterEnabled=false;
            this.graphicsSupported=true;
            this.ready=true;
            this.copiesSupported=true;
        }
        // The only block that handles the default name, which the base block skipped. Its values
        // match the base apart from graphics on.
        if(printerName.equals("Argox CP-2140") || printerName.equals("Argox IX4-240") || printerName.equals("Argox F1") || printerName.equals("Argox X-2000v"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="8";
            this.width="104";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4","5","6"};
            this.cutterEnabled=false;
            this.graphicsSupported=true;
            this.ready=true;
            this.copiesSupported=true;
        }
        // The longest speed list in this method, eight options, at width 104.
        if(printerName.equals("Argox IX4-250") || printerName.equals("Argox I4-250"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="8";
            this.width="104";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4","5","6","7","8"};
            this.cutterEnabled=false;
            this.graphicsSupported=true;
            this.ready=true;
            this.copiesSupported=true;
        }
        // 12 dots per mm with width 106, and graphics off.
        if(printerName.equals("Argox IX4-350") || printerName.equals("Argox I4-350"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="12";
            this.width="106";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4","5","6"};
            this.cutterEnabled=false;
            this.graphicsSupported=false;
            this.ready=true;
            this.copiesSupported=true;
        }
        // Runs after the earlier block that also lists this name. The name therefore ends with 12
        // dots per mm and width 106 instead of 8 and 100; its seven speed options and graphics on
        // stay the same.
        if(printerName.equals("Argox O4-250"))
        {
            printSpeed="3";
            printDensity="8";
            this.dotsPerMm="12";
            this.width="106";
            this.setPageLength("1000");
            this.language="ArgoxPPLB";
            this.densityOptions =new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
            this.speedOptions =new String[] {"1","2","3","4","5","6","7"};
            this.cutterEnabled=false;
            this.graphicsSupported=true;
            this.ready=true;
            this.copiesSupported=true;
        }
    }

    /**
     * After construction this is true for every name, because each path through configure sets
     * ready.
     */
    public boolean isReady()
    {
        return this.ready;
    }
    /**
     * Returns a new ArrayList on each call, so edits to it never reach the stored array. Entries
     * are strings such as "1" to "15", not numbers.
     */
    public ArrayList<String> getSpeedOptions() {return new ArrayList<>(Arrays.asList(this.speedOptions));}
    public ArrayList<String> getDensityOptions() {return new ArrayList<>(Arrays.asList(this.densityOptions));}
    /**
     * The same fixed command string for every model.
     */
    public String getStartCommand()
    {
        return "~JL";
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
    /**
     * Built fresh on every call, whatever name was chosen. Listed names without a block of their
     * own in configure get the base values.
     */
    public ArrayList<String> getSupportedPrinters()
    {
        ArrayList<String> myprinters=new ArrayList<>();

        myprinters.add("Argox A-100");
        myprinters.add("Argox A-150");
        myprinters.add("Argox A-200");
        myprinters.add("Argox A-200E");
        myprinters.add("Argox A-2140");
        myprinters.add("Argox A-2140L");
        myprinters.add("Argox A-2240");
        myprinters.add("Argox A-2240E");
        myprinters.add("Argox A-2240M");
        myprinters.add("Argox A-2240ME");
        myprinters.add("Argox A-300");
        myprinters.add("Argox A-3140");
        myprinters.add("Argox A-50");
        myprinters.add("Argox AL-4210");
        myprinters.add("Argox AL-4310");
        myprinters.add("Argox CP-2140");
        myprinters.add("Argox CP-2140E");
        myprinters.add("Argox CP-2140L");
        myprinters.add("Argox CP-2140M");
        myprinters.add("Argox CP-2141L");
        myprinters.add("Argox CP-2240");
        myprinters.add("Argox CP-2440");
        myprinters.add("Argox CP-3140");
        myprinters.add("Argox CP-3140E");
        myprinters.add("Argox CP-3140L");
        myprinters.add("Argox CP-3140LE");
        myprinters.add("Argox CP-3240");
        myprinters.add("Argox CP-660");
        myprinters.add("Argox CP-880");
        myprinters.add("Argox D2-250");
        myprinters.add("Argox D2-350");
        myprinters.add("Argox D4-250");
        myprinters.add("Argox D4-350");
        myprinters.add("Argox DX-1000");
        myprinters.add("Argox DX-2300");
        myprinters.add("Argox DX-3200");
        myprinters.add("Argox DX-4100");
        myprinters.add("Argox DX-4200");
        myprinters.add("Argox DX-4300");
        myprinters.add("Argox F1");
        myprinters.add("Argox I4-240");
        myprinters.add("Argox I4-250");
        myprinters.add("Argox I4-350");
        myprinters.add("Argox IX4-240");
        myprinters.add("Argox IX4-250");
        myprinters.add("Argox IX4-350");
        myprinters.add("Argox MP-2140");
        myprinters.add("Argox O4-250");
        myprinters.add("Argox O4-350");
        myprinters.add("Argox OS-202DT");
        myprinters.add("Argox OS-203DT");
        myprinters.add("Argox OS-204DT");
        myprinters.add("Argox OS-2130D");
        myprinters.add("Argox OS-2130DE");
        myprinters.add("Argox OS-214PLUS");
        myprinters.add("Argox OS-214ZIP");
        myprinters.add("Argox OS-2140");
        myprinters.add("Argox OS-2140E");
        myprinters.add("Argox OS-214NU");
        myprinters.add("Argox OS-214TT");
        myprinters.add("Argox OS-214V");
        myprinters.add("Argox OS-2440D");
        myprinters.add("Argox OS-314PLUS");
        myprinters.add("Argox OS-314TT");
        myprinters.add("Argox OS-3240D");
        myprinters.add("Argox OX-100");
        myprinters.add("Argox OX-120d");
        myprinters.add("Argox OX-330");
        myprinters.add("Argox P4-250");
        myprinters.add("Argox P4-350");
        myprinters.add("Argox R-200");
        myprinters.add("Argox R-200K");
        myprinters.add("Argox R-400");
        myprinters.add("Argox R-400ZIP");
        myprinters.add("Argox R-400K PLUS");
        myprinters.add("Argox R-400 PLUS");
        myprinters.add("Argox R-600");
        myprinters.add("Argox SG-2200");
        myprinters.add("Argox SG-2300");
        myprinters.add("Argox WL-660");
        myprinters.add("Argox WL-666");
        myprinters.add("Argox WL-880");
        myprinters.add("Argox X-1000 plus");
        myprinters.add("Argox X-1000 v");
        myprinters.add("Argox X-1000 vl");
        myprinters.add("Argox X-1300");
        myprinters.add("Argox X-2000plus");
        myprinters.add("Argox X-2000v");
        myprinters.add("Argox X-2000zip");
        myprinters.add("Argox X-2300");
        myprinters.add("Argox X-2300E");
        myprinters.add("Argox X-2301");
        myprinters.add("Argox X-3000plus");
        myprinters.add("Argox X-3200");
        myprinters.add("Argox X-3200E");

        return myprinters;
    }
    /**
     * Equals the language value configure sets for every model.
     */
    public String getDefaultLanguage() {return "ArgoxPPLB";}
    /**
     * Fixed identifier strings, the same for every model. The driver and monitor getters return
     * the same value as each other.
     */
    public String getServiceUuid() {return "38eb4a82-c570-11e3-9507-0002a5d5c51b";}
    public String getDriverUuid() {return "38eb4a80-c570-11e3-9507-0002a5d5c51b";}
    public String getPrinterUuid() {return "38eb4a81-c570-11e3-9507-0002a5d5c51b";}
    public String getMonitorUuid() {return "38eb4a80-c570-11e3-9507-0002a5d5c51b";}
    public boolean isCutterEnabled() {return this.cutterEnabled;}
    public boolean isCopiesSupported() {return this.copiesSupported;}
    /**
     * Public, so callers can change the page length after configure has set it to "1000".
     */
    public void setPageLength(String length){this.pageLength=length;}
    public boolean isGraphicsSupported() {return this.graphicsSupported;}
    public boolean isAvailable() {return true;}
}
