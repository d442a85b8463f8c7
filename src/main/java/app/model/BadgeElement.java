/*
 * Extends Element with five more string fields and exposes them under many caller-facing names,
 * each a plain read or write of one of the five. Because the aliases share fields, writing through
 * one name changes every other name on the same field. Several aliases replace Element methods of
 * the same name, so a caller holding an Element reference to a badge gets the badge's fields
 * instead of Element's.
 */
package app.model;

public class BadgeElement extends Element {
    /**
     * Field groups: icon backs the size, scale and bottom-text names, footer the error-correction,
     * caption and shape names, value the charset and right-text names, prefix the mode and
     * left-text names, and suffix the mask, version and top-text names.
     */
    private String prefix,value,suffix,icon,footer;

    public BadgeElement() {
        super();
    }

    /**
     * Arguments up to tag go to Element in the same order, and the last five fill this class's
     * fields. For example, prefix "A" and footer "F" make getMode return "A" and getErrorLevel
     * return "F".
     */
    public BadgeElement(String label, String path, String name, String title, String kind, String label2, String hint,
                        String extra, String note, String size, String fontName, String color, String text,
                        String alignment, String style, String tag2, String date, String tag,
                        String prefix, String value, String suffix, String icon, String footer) {
        super(label,path,name,title,kind,label2,hint,extra,note,size,fontName,color,text,alignment,style,tag2,date,tag);
        this.prefix = prefix;
        this.value = value;
        this.suffix = suffix;
        this.icon = icon;
        this.footer = footer;
    }

    /**
     * Replaces Element.setValue, which writes label2, so on a badge the value field is written
     * instead; label2 stays reachable through setLabel2.
     */
    public void setValue(String value){this.value = value;}
    public void setFooter(String footer){this.footer = footer;}
    public void setIcon(String icon){this.icon = icon;}
    public void setSuffix(String suffix){this.suffix = suffix;}
    public void setPrefix(String prefix){this.prefix = prefix;}

    /**
     * Replaces Element.getValue the same way, so getValue, getCharset, getEncoding and
     * getRightText all return one field.
     */
    public String getValue(){return this.value;}
    public String getFooter(){return this.footer;}
    public String getIcon(){return this.icon;}
    public String getSuffix(){return this.suffix;}
    public String getPrefix(){return this.prefix;}

    // Members under the names the callers use, on the fields that hold those values.
    public String getBottomText() { return this.icon; }
    public String getCaption() { return this.footer; }
    public String getCellSize() { return this.icon; }
    public String getCellWidth() { return this.icon; }
    public String getCharset() { return this.value; }
    public String getCodeModel() { return this.prefix; }
    public String getDataMode() { return this.prefix; }
    public String getEncoding() { return this.value; }
    public String getEncodingMode() { return this.prefix; }
    public String getErrorCorrection() { return this.footer; }
    public String getErrorLevel() { return this.footer; }
    public String getErrors() { return this.footer; }
    public String getInputMode() { return this.prefix; }
    public String getLeftText() { return this.prefix; }
    public String getLevelText() { return this.icon; }
    public String getMask() { return this.suffix; }
    public String getMaskMode() { return this.suffix; }
    public String getMaskPattern() { return this.suffix; }
    /**
     * Replaces Element.getMode, which reads label, with the prefix field shared by the other mode
     * names.
     */
    public String getMode() { return this.prefix; }
    public String getModel() { return this.prefix; }
    public String getModuleSize() { return this.icon; }
    /**
     * Like getCellSize, getModuleSize and getScale above, this replaces an Element getter that
     * reads fontName or alignment, so a badge answers with its icon field instead.
     */
    @Override public String getModuleWidth() { return this.icon; }
    public String getOption() { return this.prefix; }
    public String getQrLineWidth() { return this.icon; }
    public String getQrMask() { return this.suffix; }
    public String getQrMode() { return this.prefix; }
    public String getRightText() { return this.value; }
    public String getScale() { return this.icon; }
    public String getScaleValue() { return this.icon; }
    public String getShape() { return this.footer; }
    public String getSizeText() { return this.icon; }
    public String getTextMode() { return this.prefix; }
    public String getTopText() { return this.suffix; }
    public String getVersionText() { return this.suffix; }
    public void setCharset(String v) { this.value = v; }
    public void setCodeModel(String v) { this.prefix = v; }
    public void setErrorLevel(String v) { this.footer = v; }
    public void setErrors(String v) { this.footer = v; }
    public void setMask(String v) { this.suffix = v; }
    public void setBottomText(String v) { this.icon = v; }
    public void setCaption(String v) { this.footer = v; }
    public void setLeftText(String v) { this.prefix = v; }
    public void setRightText(String v) { this.value = v; }
    public void setTopText(String v) { this.suffix = v; }
}
