/*
 * Turns a brand string and a model type into one flat set of printer properties. The constructor
 * compares the brand against a fixed set of literals and one localized resource string. For the
 * brand that matches, it builds a brand-specific profile object from the type and copies that
 * profile's identity strings, lists and flags into this object's fields. getAll supplies the brand
 * names a caller can offer, and each of those names selects a constructor branch. After
 * construction the values are read through plain getters and alias methods that forward to them;
 * setConnected is the only setter, and a brand that matches nothing leaves strings null, lists
 * empty and flags false.
 */
package app.printer2;

import android.content.Context;

import java.util.ArrayList;

import res.StringIds;

/**
 * Every field is filled once, in the constructor, either copied from the profile chosen there or
 * fixed by the branch itself. The getters and alias methods then return those values unchanged.
 * The dimension getters are the exception: they return constants.
 */
public class PrinterSettings2 {

    /**
     * Written through setConnected, both by the constructor (from the profile's isConnected) and
     * by any caller afterwards. It is read by getConnected and by isReady.
     */
    private boolean connected;
    /**
     * It is false unless the constructor ran the one branch that asks its profile for this flag.
     * Every other branch either writes false or leaves the Java default of false.
     */
    private boolean bluetoothSupported;
    /**
     * Read by getIsMultipage and by both supportsBarcode and supportsGraphics, so those three
     * always report the same value. Only one branch takes it from a profile; the rest write false
     * or leave it at the default.
     */
    private boolean multiPage;
    /**
     * Starts as an empty list, so getTypeList returns an empty list rather than null when no
     * branch matches. A matching branch replaces the reference with whatever list its profile's
     * getTypeList returns, so afterwards this field refers to that very list object.
     */
    private ArrayList<String> typeList = new ArrayList<>();
    /**
     * Follows the same rule as typeList: it starts empty and is replaced by the matching profile's
     * list. Both getModelList and getLanguages return this field.
     */
    private ArrayList<String> modelList = new ArrayList<>();
    /**
     * Null until a branch copies it from its profile's getDriverName. It stays null for an
     * unmatched brand.
     */
    private String driverName;

    /**
     * Builds a new list on every call, so a caller may sort or trim the result without affecting
     * later calls. It holds 40 names: first the receipts entry, then the brand names in roughly
     * alphabetical order, and last the print-manager entry. Each string equals a literal the
     * constructor tests, so passing an element back as brand reaches that literal's branch. For
     * example, get(0) reaches the GenericPrinterConfig branch. Two literal brands and the
     * localized one are tested by the constructor but are not listed here, so a caller reaches
     * those branches only by passing those strings directly.
     */
    public ArrayList<String> getAll() {
        ArrayList<String> devices = new ArrayList<>();
        // The only entry placed ahead of the alphabetical names. The constructor maps it to a
        // GenericPrinterConfig profile.
        devices.add("Ticket - Receipts printer");
        devices.add("4Barcode");
        devices.add("Altec");
        devices.add("Argox");
        devices.add("BeePrt");
        devices.add("Bixolon");
        devices.add("Brady");
        devices.add("Brother");
        devices.add("Cab");
        devices.add("Carl Valentin");
        devices.add("Citizen");
        devices.add("Datamax");
        // Differs from the entry before it only by a suffix. The constructor uses equals, not
        // startsWith, so each of these two strings reaches its own branch.
        devices.add("Datamax O'Neil");
        devices.add("Dascom");
        devices.add("Datecs");
        devices.add("Epson");
        devices.add("Godex");
        devices.add("GPrinter");
        devices.add("HellermannTyton");
        devices.add("Honeywell");
        devices.add("HPRT");
        devices.add("Image");
        devices.add("Intermec");
        devices.add("K Comer");
        devices.add("Milestone");
        devices.add("Novexx");
        devices.add("NVS Electronics");
        devices.add("Quicklabel");
        devices.add("Rongta");
        devices.add("Sato");
        devices.add("SNBC");
        devices.add("Tec");
        devices.add("Topex");
        devices.add("TSC");
        devices.add("TVS Electronics");
        devices.add("VSC");
        devices.add("Wincode");
        devices.add("XPrinter");
        devices.add("Zebra");
        // Listed last, after the alphabetical names. Its constructor branch builds an
        // AndroidPrintProfile and copies its values through the same pattern as the hardware
        // brands.
        devices.add("Android Print Manager");
        return devices;
    }

    /**
     * Returns a constant 1.0 whatever brand or type was passed to the constructor. getScaleFactor
     * forwards here, so it is 1.0 as well.
     */
    public double getWidthMillimeters() {
        return 1.0;
    }

    /**
     * Also a constant 1.0 for every brand. getDensityFactor returns this value.
     */
    public double getHeightMillimeters() {
        return 1.0;
    }

    /**
     * Returns the same constant 1.0 as the millimetre getters, so the width reads as 1.0 in both
     * units. getContrastFactor forwards here.
     */
    public double getWidthInches() {
        return 1.0;
    }

    /**
     * A constant 1.0 regardless of the chosen profile. getSpeedFactor returns this value.
     */
    public double getHeightInches() {
        return 1.0;
    }

    /**
     * Null until a branch copies the profile's pairing code. No other method writes this field.
     */
    public String getPairingCode() {
        return pairingCode;
    }

    /**
     * Copied from the profile's getSerialNumber. getLanguage returns this same field, and
     * getPaperSize returns it through getLanguage, so all three give the same string.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * The profile's firmware string, or null when the brand matched no branch.
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Copied from the profile's getVendorCode. It is null for an unmatched brand.
     */
    public String getVendorCode() {
        return vendorCode;
    }

    /**
     * Copied from the profile's getServiceName. It is null when no branch ran.
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * Like the fields above the getters, these are written only by the constructor branches. None
     * of them has a setter.
     */
    private String serviceName;
    private String pairingCode;
    /**
     * The profile's model name. getResolution returns it unchanged.
     */
    private String modelName;
    private String serialNumber;
    private String firmwareVersion;
    private String vendorCode;
    /**
     * Taken from the profile's getBrandName, not from the brand argument. Even a null brand leads
     * here through the fallback branch, so this holds whatever that profile reports.
     */
    private String brandName;
    /**
     * The profile's device type string. getServiceId forwards here.
     */
    private String deviceType;
    /**
     * The profile's device address string. getCharacteristicId forwards here.
     */
    private String deviceAddress;
    /**
     * Starts empty and is replaced by the profile's language list. getLanguageList returns it, but
     * getLanguages does not; that method returns modelList.
     */
    private ArrayList<String> languageList = new ArrayList<>();
    /**
     * The explicit false matches Java's default. It stays false when no branch matches, and
     * otherwise it takes the profile's isAvailable.
     */
    private boolean available = false;
    /**
     * Fixed by each branch rather than asked of the profile. Exactly three branches set it true
     * and the rest set false. supportsRotation and getGraphicsEnabled read it.
     */
    private boolean graphicsEnabled = false;
    /**
     * Every branch copies this from its profile's isNetworked. isDuplexSupported forwards here.
     */
    private boolean networked = false;

    /**
     * For every non-null brand this needs a non-null context. The localized-string test runs
     * whatever the brand is, because the branches are separate if statements rather than an
     * else-if chain, and that test calls context.getResources(). The type string goes unchanged to
     * the chosen profile's constructor, so what an unknown type yields depends on that profile.
     * All tests use String.equals, so matching is exact and case-sensitive. A trailing space or
     * different capitalization matches no branch and leaves every default in place.
     */
    public PrinterSettings2(Context context, String brand, String type)
    {
        // Without a brand, fall back to a default Zebra printer
        if (brand==null)
        {
            // This also overwrites type, so a caller's own type is ignored when the brand is null.
            // For example, (context, null, "anything") runs the PrinterFlagReader branch with this
            // fixed model string instead of "anything".
            brand="Zebra";
            type="Zebra GK420t";
        }

        // Each brand check is an independent if, so the later checks still run after a match. If
        // two checks ever matched the same brand, the later branch's values would overwrite the
        // earlier ones.
        if (brand.equals("Bixolon"))
        {
            // Each branch follows the same steps. It builds a profile from type, then copies the
            // identity strings, the three lists, availability, driver name, device type and
            // address, and the network flag. It then fixes graphicsEnabled, multiPage and
            // bluetoothSupported for that branch. A new brand needs a branch that writes all of
            // these, or the fields it skips keep their defaults.
            BixolonPrinter b= new BixolonPrinter(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            // Goes through the public setter rather than assigning the field, so whatever
            // setConnected does applies both here and on later calls from outside.
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            // Decided by the branch, not asked of the profile. This branch keeps graphics off.
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            // Both flags are constants in this branch. Only one branch in the whole chain asks its
            // profile for them.
            multiPage = false;
            bluetoothSupported = false;
        }


        if (brand.equals("Android Print Manager"))
        {
            // The print-manager entry uses the same copy steps as the hardware brands, with
            // AndroidPrintProfile supplying every copied value.
            AndroidPrintProfile b= new AndroidPrintProfile(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Datamax"))
        {
            // This is an exact match on the shorter name. The suffixed name listed next in getAll
            // is a different literal and only reaches the branch below.
            DatamaxPrinterProfile b= new DatamaxPrinterProfile(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Datamax O'Neil"))
        {
            // Reached only by the full suffixed string, because the equals test above does not
            // accept it.
            DatamaxOneilPrinterProfile b= new DatamaxOneilPrinterProfile(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("HPRT"))
        {
            // Builds the same profile class as the branch above, so these two brand strings draw
            // their values from one source. For the same type, both report identical model, serial
            // and list values. brandName is likewise whatever that profile returns, not the brand
            // argument.
            DatamaxOneilPrinterProfile b= new DatamaxOneilPrinterProfile(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Zebra"))
        {
            // This branch is the target of the null-brand fallback. It is one of the three
            // branches that turn graphicsEnabled on, which also makes supportsRotation true.
            PrinterFlagReader b= new PrinterFlagReader(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = true;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Evolis"))
        {
            // Reached only when a caller passes this brand directly, since getAll does not list
            // it. It is another of the three branches with graphics on.
            EvolisZeniusConfig b= new EvolisZeniusConfig(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = true;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Novexx"))
        {
            NovexxPrinter b= new NovexxPrinter(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("NVS Electronics"))
        {
            NvsPrinter b= new NvsPrinter(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Dascom"))
        {
            DascomPrinter b= new DascomPrinter(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Quicklabel"))
        {
            QuicklabelPrinter b= new QuicklabelPrinter(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Brady"))
        {
            // Follows the common pattern with graphics, multipage and Bluetooth all false. Only
            // the strings, lists, availability and network flag vary with the profile.
            BradyPrinter b= new BradyPrinter(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Altec"))
        {
            AltecPrinter b= new AltecPrinter(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Image"))
        {
            ImagePrinter b= new ImagePrinter(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Citizen"))
        {
            CitizenPrinter b= new CitizenPrinter(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Epson"))
        {
            EpsonTicketsConfig b= new EpsonTicketsConfig(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Topex"))
        {
            TopexPrinter b= new TopexPrinter(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("TSC"))
        {
            TscPrinter b= new TscPrinter(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Honeywell"))
        {
            HoneywellProfile b= new HoneywellProfile(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Intermec"))
        {
            IntermecProfile b= new IntermecProfile(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Argox"))
        {
            // The third branch that enables graphics. Every branch copies the same profile fields,
            // but only these three leave graphicsEnabled true.
            ArgoxPplbProfile b= new ArgoxPplbProfile(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = true;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("XPrinter"))
        {
            XprinterProfile b= new XprinterProfile(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        // Unlike most branches, this one writes neither multiPage nor bluetoothSupported. Because
        // no earlier branch can have matched the same brand, both keep the Java default of false,
        // the same result the other branches write explicitly.
        if (brand.equals("BeePrt"))
        {
            BeePrtPrinterProfile b= new BeePrtPrinterProfile(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
        }
        // As in the branch above, multiPage and bluetoothSupported are never written here and read
        // as false afterwards.
        if (brand.equals("GPrinter"))
        {
            GPrinterConfig b= new GPrinterConfig(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
        }
        if (brand.equals("Brother"))
        {
            // The only branch that takes multiPage and bluetoothSupported from its profile. That
            // makes this the only brand for which getIsMultipage, supportsBarcode,
            // supportsGraphics and getIsBluetoothSupported can return true.
            BrotherPrinter b= new BrotherPrinter(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            b.getPrinterSettings();
            multiPage = b.isMultipage();
            bluetoothSupported = b.isBluetoothSupported();
        }
        if (brand.equals("Godex"))
        {
            PrinterProfile b= new PrinterProfile(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Sato"))
        {
            SatoPrinterConfig b= new SatoPrinterConfig(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Carl Valentin"))
        {
            CarlValentinPrinter b= new CarlValentinPrinter(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Tec"))
        {
            ScaleConfig b= new ScaleConfig(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Cab"))
        {
            CabPrinter b= new CabPrinter(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        // The profile is declared on the same line as the opening brace, but otherwise this branch
        // follows the common pattern with every flag off.
        if (brand.equals("HellermannTyton"))
        {   HellermannTytonPrinter b= new HellermannTytonPrinter(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        // Matches only the literal "Other company", which getAll does not offer. A caller must
        // pass that string directly to get a GenericPrinterProfile.
        if (brand.equals("Other company"))
        {
            GenericPrinterProfile b= new GenericPrinterProfile(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        // Brand name that comes from a localized string resource
        if (brand.equals(context.getResources().getString(StringIds.printer_brand_custom)))
        {
            // Runs when brand equals the localized string resource, so which input reaches this
            // branch depends on the device's locale. A brand stored while one locale was active
            // may match nothing after the locale changes, and the object then keeps its defaults.
            EpsonPclProfile b= new EpsonPclProfile(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Wincode"))
        {   WincodePrinter b= new WincodePrinter(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("VSC"))
        {   VscPrinterConfig b= new VscPrinterConfig(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Ticket - Receipts printer"))
        {
            // Target of the first getAll entry. It builds GenericPrinterConfig, a different class
            // from the GenericPrinterProfile used by the "Other company" branch.
            GenericPrinterConfig b= new GenericPrinterConfig(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Datecs"))
        {
            DatecsFmp10Config b = new DatecsFmp10Config(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Milestone"))
        {
            MilestonePrinterProfile b = new MilestonePrinterProfile(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("SNBC"))
        {
            SnbcPrinterProfile b = new SnbcPrinterProfile(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("4Barcode"))
        {
            FourBarcodePrinterProfile b = new FourBarcodePrinterProfile(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("Rongta"))
        {
            RongtaPrinterProfile b = new RongtaPrinterProfile(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        if (brand.equals("TVS Electronics"))
        {
            TvsPrinterConfig b = new TvsPrinterConfig(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
        // This is the last check in the chain. If no test above matched, the object keeps null
        // strings, empty lists and false flags, and nothing reports the unknown brand to the
        // caller.
        if (brand.equals("K Comer"))
        {
            KComerPrinterProfile b = new KComerPrinterProfile(type);
            modelName = b.getModelName();
            serialNumber = b.getSerialNumber();
            firmwareVersion = b.getFirmwareVersion();
            vendorCode = b.getVendorCode();
            serviceName = b.getServiceName();
            b.getWidthInches();
            pairingCode = b.getPairingCode();
            typeList = b.getTypeList();
            modelList = b.getModelList();
            languageList = b.getLanguageList();
            brandName = b.getBrandName();
            b.getHeightMillimeters();
            b.getWidthMillimeters();
            setConnected(b.isConnected());
            b.getHeightInches();
            available = b.isAvailable();
            driverName = b.getDriverName();
            graphicsEnabled = false;
            deviceType = b.getDeviceType();
            deviceAddress = b.getDeviceAddress();
            b.getDeviceProtocol();
            b.getDevicePort();
            networked = b.isNetworked();
            multiPage = false;
            bluetoothSupported = false;
        }
    }

    /**
     * Returns the field itself, not a copy, so a caller that modifies the list changes what later
     * calls see. It is empty only when no branch replaced it.
     */
    public ArrayList<String> getTypeList()
    {
        return typeList;
    }

    /**
     * Returns the field itself, not a copy. getLanguages returns this same list, not languageList.
     */
    public ArrayList<String> getModelList()
    {
        return modelList;
    }

    /**
     * The only method that exposes languageList. It returns the stored reference, which is empty
     * when no branch matched.
     */
    public ArrayList<String> getLanguageList()
    {
        return languageList;
    }

    /**
     * Returns the profile's brand name, which is null when the brand argument matched no branch.
     */
    public String getBrandName()
    {
        return brandName;
    }

    /**
     * Returns the model name copied from the profile. getResolution returns the same string.
     */
    public String getModelName()
    {
        return modelName;
    }

    /**
     * Returns the profile's device type. getServiceId forwards here.
     */
    public String getDeviceType()
    {
        return deviceType;
    }

    /**
     * Returns the profile's device address. getCharacteristicId forwards here.
     */
    public String getDeviceAddress()
    {
        return deviceAddress;
    }

    /**
     * Returns false when no branch matched, since the field starts false. Otherwise it returns the
     * profile's isAvailable result as it was at construction.
     */
    public boolean isAvailable()
    {
        return available;
    }

    /**
     * The only mutator on this class. After construction a caller can change connected here
     * independently of the profile, and getConnected and isReady follow the new value.
     */
    public void setConnected(boolean b)
    {
        connected = b;
    }

    /**
     * True only after one of the three branches that set it. supportsRotation returns the same
     * value.
     */
    public boolean getGraphicsEnabled()
    {
        return graphicsEnabled;
    }

    /**
     * Returns the driver name copied from the profile, or null for an unmatched brand.
     */
    public String getDriverName()
    {
        return driverName;
    }

    /**
     * Every branch copies this value from its profile. isDuplexSupported returns the same flag.
     */
    public boolean getNetworked() {return networked;}

    /**
     * Can be true only after the one branch that reads this flag from its profile. For every other
     * brand it is false.
     */
    public boolean getIsBluetoothSupported() {
        return bluetoothSupported;
    }

    /**
     * Shared by supportsBarcode and supportsGraphics. All three methods are false except,
     * possibly, for the one profile-driven branch.
     */
    public boolean getIsMultipage() {
        return multiPage;
    }

    /**
     * Reflects the last value passed to setConnected, whether it came from the constructor or from
     * a later caller.
     */
    public boolean getConnected() {
        return connected;
    }

    /** The brand names, in the order of getAll. */
    public ArrayList<String> getBrandNames() {return getAll();}

    /** The models of the brand. */
    public ArrayList<String> getLanguages() {return getModelList();}

    /** The printer language, which selects the encoder. */
    public String getLanguage() {return serialNumber;}

    /**
     * Returns getLanguage, which returns serialNumber. Paper size, language and serial number are
     * therefore one and the same string.
     */
    public String getPaperSize() {return getLanguage();}

    /** True where the printer answers a status query. */
    public boolean isReady() {return getConnected();}

    /**
     * Returns graphicsEnabled, so this is true for exactly the three branches that enable graphics
     * and false otherwise.
     */
    public boolean supportsRotation() {return getGraphicsEnabled();}

    /**
     * Returns multiPage. It is true only when the profile in the one branch that asks for that
     * flag reports multipage.
     */
    public boolean supportsBarcode() {return getIsMultipage();}

    /**
     * Returns the same multiPage flag as supportsBarcode, so the two always agree.
     */
    public boolean supportsGraphics() {return getIsMultipage();}

    /**
     * Returns networked as copied from the profile at construction. Later changes on the profile
     * do not reach this field.
     */
    public boolean isDuplexSupported() {return getNetworked();}

    /** Dots per millimetre. */
    public String getResolution() {return getModelName();}

    /** The Bluetooth LE service and the characteristic that takes the print data. */
    public String getServiceId() {return getDeviceType();}

    /**
     * Returns deviceAddress. Paired with getServiceId, which returns deviceType, the two together
     * give both strings the profile supplied.
     */
    public String getCharacteristicId() {return getDeviceAddress();}

    /**
     * A constant 1.0 through getWidthMillimeters, for every brand. Multiplying by it leaves a
     * value unchanged, e.g. 203 stays 203.
     */
    public double getScaleFactor() {return getWidthMillimeters();}

    /**
     * A constant 1.0 through getHeightMillimeters. Multiplying it by getScaleFactor gives 1.0 ×
     * 1.0 = 1.0.
     */
    public double getDensityFactor() {return getHeightMillimeters();}

    /**
     * A constant 1.0 through getWidthInches, independent of the chosen profile.
     */
    public double getContrastFactor() {return getWidthInches();}

    /**
     * A constant 1.0 through getHeightInches. All four factor methods return the same number.
     */
    public double getSpeedFactor() {return getHeightInches();}

}
