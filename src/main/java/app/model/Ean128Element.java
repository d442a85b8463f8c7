package app.model;

/**
 * GS1-128 barcode: the Element values plus the table of application identifiers (ItemTable) that
 * builds its data.
 */
public class Ean128Element extends Element {
    private ItemTable codeValue;

    public Ean128Element() {
        super();
    }

    public Ean128Element(String label, String path, String name, String title, String kind, String label2, String hint,
                         String extra, String note, String size, String fontName, String color, String text,
                         String alignment, String style, String tag2, String date, String tag, ItemTable codeValue) {
        super(label,path,name,title,kind,label2,hint,extra,note,size,fontName,color,text,alignment,style,tag2,date,tag);
        this.codeValue = codeValue;
    }

    public ItemTable getCodeValue() { return this.codeValue; }
    // GS1-128 has one module width, kept in the multiplier slot (the bar sizes are unused).
    @Override public String getWidthRatio() { return getAlignment(); }
    public void setCodeValue(ItemTable codeValue) { this.codeValue = codeValue; }
    public ItemTable getItemTable() { return this.codeValue; }
    public ItemTable getTable() { return this.codeValue; }
    public ItemTable getRecordHolder() { return this.codeValue; }
    public void setGs1Properties(ItemTable table) { this.codeValue = table; }

    // Members under the names the callers use, on the fields that hold those values.
    public String getCaption() { return this.style; }
    public ItemTable getGs1Data() { return this.codeValue; }
    public ItemTable getGs1Properties() { return this.codeValue; }
    public void setGS1Properties(ItemTable table) { this.codeValue = table; }
    public void setTable(ItemTable table) { this.codeValue = table; }
    public void applyProperties(ItemTable table) { this.codeValue = table; }
    public void setSubtype(String v) { this.hint = v; }
    public void setCaption(String v) { this.style = v; }
}
