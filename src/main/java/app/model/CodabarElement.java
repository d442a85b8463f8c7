package app.model;

/**
 * Codabar barcode: the Element values plus its start and stop characters.
 */
public class CodabarElement extends Element {
    private String startCharacter, stopCharacter;

    public CodabarElement() {
        super();
    }

    public CodabarElement(String label, String path, String name, String title, String kind, String label2, String hint,
                          String extra, String note, String size, String fontName, String color, String text,
                          String alignment, String style, String tag2, String date, String tag,
                          String startCharacter, String stopCharacter) {
        super(label,path,name,title,kind,label2,hint,extra,note,size,fontName,color,text,alignment,style,tag2,date,tag);
        this.startCharacter = startCharacter;
        this.stopCharacter = stopCharacter;
    }

    public String getStartCharacter() { return this.startCharacter; }
    public String getStopCharacter() { return this.stopCharacter; }
    public void setStartCharacter(String startCharacter) { this.startCharacter = startCharacter; }
    public void setStopCharacter(String stopCharacter) { this.stopCharacter = stopCharacter; }

    // Members under the names the callers use, on the fields that hold those values.
    public String getCodabarPrefix() { return this.startCharacter; }
    public String getCodabarSuffix() { return this.stopCharacter; }
    public String getModeA() { return this.startCharacter; }
    public String getModeB() { return this.stopCharacter; }
    public String getOptionA() { return this.startCharacter; }
    public String getOptionB() { return this.stopCharacter; }
    public String getPrefix() { return this.startCharacter; }
    public String getStartChar() { return this.startCharacter; }
    public String getStopChar() { return this.stopCharacter; }
    public String getSuffix() { return this.stopCharacter; }
    public void setPrefix(String v) { this.startCharacter = v; }
    public void setSuffix(String v) { this.stopCharacter = v; }
    public String getBottomText() { return this.stopCharacter; }
    public String getCaption() { return this.startCharacter; }
    public void setCaption(String v) { this.startCharacter = v; }
    public void setBottomText(String v) { this.stopCharacter = v; }
}
