/*
 * Extends Element with seven string fields and exposes them under the names of a symbol's
 * settings. Several setters store into fields of other names: setSymbolSize writes posX,
 * setWidthProportion posY, setHeightProportion rotation and setErrorCorrection scale.
 * Project.updateSticker copies a sticker through these pairs. The alias block reads the same
 * fields under further names and overrides Element's getBarType, getMode, getStyle, setStyle,
 * getModuleWidth, getBitWidth and getScale.
 */
package app.model;

public class StickerElement extends Element {
    /**
     * posX backs symbol size, span, left text and module width; posY backs width proportion, side
     * and right text; rotation backs height proportion, row height and top text. scale backs error
     * correction, level and bottom text; border backs style, mode and caption; shadow backs
     * columns and alt text; opacity backs rows, digits and note text.
     */
    private String posX,posY,rotation,scale,border,shadow,opacity;

    public StickerElement() {
        super();
    }

    /**
     * The seven trailing arguments fill posX through opacity in order, and the rest go to Element
     * unchanged.
     */
    public StickerElement(String label, String path, String name, String title, String kind, String label2, String hint,
                          String extra, String note, String size, String fontName, String color, String text,
                          String alignment, String style, String tag2, String date, String tag,String posX, String posY, String rotation, String scale,
                          String border, String shadow, String opacity) {
        super(label,path,name,title,kind,label2,hint,extra,note,size,fontName,color,text,alignment,style,tag2,date,tag);
        this.posX = posX;
        this.posY = posY;
        this.rotation = rotation;
        this.scale = scale;
        this.border = border;
        this.shadow = shadow;
        this.opacity = opacity;
    }

    public void setShadow(String shadow){this.shadow = shadow;}
    /**
     * Example: setErrorCorrection("5") makes getErrorCorrection, getLevel, getSecurityLevel,
     * getShape, getSizeText and getBottomText all return "5". setErrorLevel and setBottomText
     * write the same field.
     */
    public void setErrorCorrection(String scale){this.scale = scale;}
    public void setHeightProportion(String rotation){this.rotation = rotation;}
    public void setOpacity(String opacity){this.opacity = opacity;}
    public void setBorder(String border){this.border = border;}
    public void setSymbolSize(String posX){this.posX = posX;}
    public void setWidthProportion(String posY){this.posY = posY;}

    public String getShadow(){return this.shadow;}
    public String getErrorCorrection(){return this.scale;}
    public String getHeightProportion(){return this.rotation;}
    public String getOpacity(){return this.opacity;}
    public String getBorder(){return this.border;}
    public String getSymbolSize(){return this.posX;}
    public String getWidthProportion(){return this.posY;}

    // Members under the names the callers use, on the fields that hold those values.
    public String getAltText() { return this.shadow; }
    /**
     * Replaces Element.getBarType, which reads hint, with border.
     */
    public String getBarType() { return this.border; }
    public String getBarcodeStyle() { return this.border; }
    public String getBottomText() { return this.scale; }
    public String getCaption() { return this.border; }
    /**
     * getColumns and getColumnCount share shadow with getSpacing and getAltText. getRows and
     * getRowCount share opacity with getDigits, getNoteText and getTextValue.
     */
    public String getColumnCount() { return this.shadow; }
    public String getColumns() { return this.shadow; }
    public String getDigits() { return this.opacity; }
    public String getFillMode() { return this.border; }
    public String getHeightRatio() { return this.rotation; }
    public String getHeightScale() { return this.rotation; }
    public String getLeftText() { return this.posX; }
    public String getLevel() { return this.scale; }
    public String getMode() { return this.border; }
    public String getNoteText() { return this.opacity; }
    public String getOptionName() { return this.scale; }
    public String getOptions() { return this.border; }
    public String getRStickerType() { return this.border; }
    public String getRightText() { return this.posY; }
    public String getRowCount() { return this.opacity; }
    public String getRowHeight() { return this.rotation; }
    public String getRows() { return this.opacity; }
    public String getSecurityLevel() { return this.scale; }
    public String getShape() { return this.scale; }
    public String getSide() { return this.posY; }
    public String getSizeText() { return this.scale; }
    public String getSpacing() { return this.shadow; }
    public String getSpan() { return this.posX; }
    public String getTextValue() { return this.opacity; }
    public String getTopText() { return this.rotation; }
    public String getTruncation() { return this.border; }
    public void setErrorLevel(String v) { this.scale = v; }
    public void setAltText(String v) { this.shadow = v; }
    public void setBottomText(String v) { this.scale = v; }
    public void setCaption(String v) { this.border = v; }
    public void setLeftText(String v) { this.posX = v; }
    public void setNoteText(String v) { this.opacity = v; }
    public void setRightText(String v) { this.posY = v; }
    public void setTopText(String v) { this.rotation = v; }
    // The PDF417 editor's style row (truncated or not) is the border that getMode, getTruncation and
    // getBarType read; the module width is the symbol size that the editor stores.
    @Override public String getStyle() { return this.border; }
    /**
     * Because setStyle writes border, Project.updateSticker's setStyle and setBorder calls store
     * the same value. The style field read by getHumanReadable is set only by the constructor or
     * by Element's setRendered and setTextVisible.
     */
    @Override public void setStyle(String v) { this.border = v; }
    @Override public String getModuleWidth() { return this.posX; }
    @Override public String getBitWidth() { return this.posX; }
    @Override public String getScale() { return this.posX; }
}
