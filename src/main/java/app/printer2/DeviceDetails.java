/*
 * Serializable record of one printer: name, address, serial number, firmware, model, manufacturer
 * and label. The constructor fills all of them, and setters change every field except name.
 */
package app.printer2;

import java.io.Serializable;

public class DeviceDetails implements Serializable
{
    String label;
    String manufacturer;
    String model;
    String serialNumber;
    String firmware;
    String address;
    String name;

    /**
     * Argument order differs from field order: the fifth argument, printerModel, is stored in
     * model, and label comes last.
     */
    public DeviceDetails(String name,String address,String serialNumber,String firmware,String printerModel,String manufacturer,String label)
    {
        this.name=name;
        this.address=address;
        this.serialNumber=serialNumber;
        this.firmware=firmware;
        this.model=printerModel;
        this.manufacturer=manufacturer;
        this.label=label;
    }


    public String getName() {
        return name;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getLabel() {
        return label;
    }

    /**
     * getType returns the serial number and getOffset returns the model, so they give the same
     * values as getSerialNumber and getModel.
     */
    public String getType() { return serialNumber; }

    public String getOffset() { return model; }

    public String getFirmware() {
        return firmware;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getModel() {
        return model;
    }

    public String getAddress() {
        return address;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
