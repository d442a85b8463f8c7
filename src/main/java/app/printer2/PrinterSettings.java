/*
 * Carries one printer's saved configuration as plain strings and can be serialized through the
 * standard Java mechanism. Objects are built either empty, with every field null, or from a
 * fourteen-argument constructor. Every field also has a setter, and nothing is checked or
 * converted. getPrintMethod exposes the language field under a second name, alongside
 * getCommunication and getBrand.
 */
package app.printer2;

import java.io.Serializable;

public class PrinterSettings implements Serializable {

    private String language;
    private String density;

    /**
     * Leaves every field null; callers fill them in through the setters.
     */
    public PrinterSettings(){

    }
    /**
     * The arguments are positional and all strings, so swapping two of them still compiles. Here
     * footer precedes margin, the reverse of the field declarations below.
     */
    public PrinterSettings(String id, String name, String model, String address,
                           String language, String density, String width, String height,
                           String speed, String port, String copies, String offset, String footer, String margin){
        // id is assigned through its setter while the other fields are written directly; both
        // store the value the same way.
        this.setId(id);
        this.name = name;
        this.model = model;
        this.address = address;
        this.language = language;
        this.density = density;
        this.width = width;
        this.height = height;
        this.speed = speed;
        this.port = port;
        this.copies = copies;
        this.offset = offset;
        this.margin = margin;
        this.footer = footer;
    }

    private String id;
    private String name;
    private String model;
    private String address;
    private String width;
    private String height;
    private String speed;
    private String port;
    private String copies;
    private String offset;
    private String margin;
    private String footer;

    public void setPort(String port) {
        this.port = port;
    }

    public String getModel() {
        return model;
    }

    public String getOffset() {
        return offset;
    }

    public String getFooter() {
        return footer;
    }

    public String getWidth() {
        return width;
    }

    public String getMargin() {
        return margin;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getHeight() {
        return height;
    }

    public String getSpeed() {
        return speed;
    }

    public String getCopies() {
        return copies;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Returns the language field, so it always equals getLanguage, and setLanguage changes both.
     */
    public String getPrintMethod() {
        return language;
    }

    public String getDensity() {
        return density;
    }

    public String getPort() {
        return port;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setMargin(String margin) {
        this.margin = margin;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The connection type (offset). */
    public String getCommunication() {
        return offset;
    }

    /** The brand (model). */
    public String getBrand() {
        return model;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setCopies(String copies) {
        this.copies = copies;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setDensity(String density) {
        this.density = density;
    }
}
