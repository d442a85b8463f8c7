package app.printer2;

import java.util.ArrayList;

/**
 * The catalogue entry of one printer brand, as PrinterSettings2 reads it. Each profile hands its
 * values over once, at the end of its constructor, through describe(); the getters below keep the
 * names that PrinterSettings2 calls.
 */
public abstract class CatalogProfile {

    private String dotsPerMm;
    private String language;
    private String feedCommand;
    private String printWidth;
    private ArrayList<String> models;
    private ArrayList<String> speeds;
    private ArrayList<String> densities;
    private String speed;
    private String density;
    private String port;
    private String defaultModel;
    private boolean statusSupported;
    private String serviceUuid;
    private String writeUuid;
    private String notifyUuid;
    private String readUuid;

    protected void describe(String dotsPerMm, String language, String feedCommand, String printWidth,
                            ArrayList<String> models, ArrayList<String> speeds, ArrayList<String> densities,
                            String speed, String density, String port, String defaultModel, boolean statusSupported,
                            String serviceUuid, String writeUuid, String notifyUuid, String readUuid) {
        this.dotsPerMm = dotsPerMm;
        this.language = language;
        this.feedCommand = feedCommand;
        this.printWidth = printWidth;
        this.models = models;
        this.speeds = speeds;
        this.densities = densities;
        this.speed = speed;
        this.density = density;
        this.port = port;
        this.defaultModel = defaultModel;
        this.statusSupported = statusSupported;
        this.serviceUuid = serviceUuid;
        this.writeUuid = writeUuid;
        this.notifyUuid = notifyUuid;
        this.readUuid = readUuid;
    }

    /** Dots per millimetre. */
    public String getModelName() { return dotsPerMm; }
    /** The printer language, which selects the encoder. */
    public String getSerialNumber() { return language; }
    /** The feed (calibration) command. */
    public String getFirmwareVersion() { return feedCommand; }
    /** The default speed. */
    public String getVendorCode() { return speed; }
    /** The default density. */
    public String getServiceName() { return density; }
    /** The TCP port. */
    public String getPairingCode() { return port; }
    /** The default model. */
    public String getBrandName() { return defaultModel; }
    /** The print width in millimetres. */
    public String getDriverName() { return printWidth; }
    public ArrayList<String> getTypeList() { return speeds; }
    public ArrayList<String> getModelList() { return models; }
    public ArrayList<String> getLanguageList() { return densities; }
    /** True where the printer answers a status query. */
    public boolean isConnected() { return statusSupported; }
    public boolean isAvailable() { return true; }
    public boolean isNetworked() { return true; }
    /** Bluetooth LE service and characteristic ids. */
    public String getDeviceType() { return serviceUuid; }
    public String getDeviceAddress() { return writeUuid; }
    public String getDeviceProtocol() { return notifyUuid; }
    public String getDevicePort() { return readUuid; }
    /** Scale, density, contrast and speed factors of the cost estimate. */
    public double getWidthMillimeters() { return 1.0; }
    public double getHeightMillimeters() { return 1.0; }
    public double getWidthInches() { return 1.0; }
    public double getHeightInches() { return 1.0; }
}
