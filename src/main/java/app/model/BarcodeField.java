/*
 * Extends Element with three string fields and reads or writes them under many alias names. Each
 * alias getter or setter maps onto one of the three fields, so a value written under one name is
 * read back under every other name that shares its field. Values are filled either by the full
 * constructor or by the setters.
 */
package app.model;

/**
 * ITF-14 barcode: the Element values plus the human-readable text flag, the bearer bar width and the
 * quiet-zone spacing.
 */
public class BarcodeField extends Element {
    /**
     * All three fields stay null until set, for instance after the no-argument constructor.
     */
    private String codeValue, codeWidth, codeLabel;

    public BarcodeField() {
        super();
    }

    /**
     * The first eighteen arguments go to Element in the same order; only the last three are stored
     * here.
     */
    public BarcodeField(String label, String path, String name, String title, String kind, String label2, String hint,
                        String extra, String note, String size, String fontName, String color, String text,
                        String alignment, String style, String tag2, String date, String tag,
                        String codeValue, String codeWidth, String codeLabel) {
        super(label,path,name,title,kind,label2,hint,extra,note,size,fontName,color,text,alignment,style,tag2,date,tag);
        this.codeValue = codeValue;
        this.codeWidth = codeWidth;
        this.codeLabel = codeLabel;
    }

    public String getCodeValue() { return this.codeValue; }
    public String getCodeWidth() { return this.codeWidth; }
    public void setCodeWidth(String codeWidth) { this.codeWidth = codeWidth; }
    public String getCodeLabel() { return this.codeLabel; }
    public void setCodeValue(String codeValue) { this.codeValue = codeValue; }
    public void setCodeLabel(String codeLabel) { this.codeLabel = codeLabel; }

    // Members under the names the callers use, on the fields that hold those values.
    public String getBearerGap() { return this.codeLabel; }
    /**
     * Aliases share storage by field: codeLabel also backs Caption, Margin, GuardOffset,
     * Itf14Style and Gap. For example, setCaption("x") makes getMargin() return "x".
     */
    public String getBearerOffset() { return this.codeLabel; }
    public String getBearerStyle() { return this.codeValue; }
    public String getBearerType() { return this.codeValue; }
    public String getBearerWidth() { return this.codeWidth; }
    public String getBottomText() { return this.codeWidth; }
    public String getBoxHeight() { return this.codeWidth; }
    public String getCaption() { return this.codeLabel; }
    public String getGuardLength() { return this.codeWidth; }
    public String getGuardOffset() { return this.codeLabel; }
    public String getItf14Style() { return this.codeLabel; }
    public String getItf14Type() { return this.codeValue; }
    public String getItf14Width() { return this.codeWidth; }
    public String getLineWidth() { return this.codeWidth; }
    public String getMargin() { return this.codeLabel; }
    public String getSizeText() { return this.codeValue; }
    public String getSubtype() { return this.codeValue; }
    public String getThickness() { return this.codeWidth; }
    public String getTopText() { return this.codeValue; }
    /**
     * These setters overwrite the same shared fields, so setTopText also changes getSubtype and
     * getBarType.
     */
    public void setBottomText(String v) { this.codeWidth = v; }
    public void setCaption(String v) { this.codeLabel = v; }
    public void setTopText(String v) { this.codeValue = v; }
    /**
     * Because these override Element's members, calls through an Element reference read codeValue
     * and codeLabel here.
     */
    @Override public String getBarType() { return this.codeValue; }
    @Override public String getGap() { return this.codeLabel; }
    @Override public void setBarType(String v) { this.codeValue = v; }
}
