/*
 * Extends Element with five string fields and reads them under further caller names. Thirteen
 * getters resolve to leftText: the leftText aliases plus the overrides of Element's getBarType,
 * getFormat, getRatio, getModuleSize, getCellSize and getModuleHeight. setBarType also writes
 * leftText, so that one field answers all of those names.
 */
package app.model;

public class ImageElement extends Element {
    private String leftText,rightText,topText,bottomText,caption;

    public ImageElement() {
        super();
    }

    public ImageElement(String label, String path, String name, String title, String kind, String label2, String hint,
                        String extra, String note, String size, String fontName, String color, String text,
                        String alignment, String style, String tag2, String date, String tag,
                        String leftText, String rightText, String topText, String bottomText, String caption) {
        super(label,path,name,title,kind,label2,hint,extra,note,size,fontName,color,text,alignment,style,tag2,date,tag);
        this.leftText = leftText;
        this.rightText = rightText;
        this.topText = topText;
        this.bottomText = bottomText;
        this.caption = caption;
    }

    public void setCaption(String caption){this.caption = caption;}
    public void setBottomText(String text){this.bottomText = text;}
    public void setTopText(String text){this.topText = text;}
    public void setLeftText(String text){this.leftText = text;}
    public void setRightText(String text){this.rightText = text;}

    public String getCaption(){return this.caption;}
    public String getBottomText(){return this.bottomText;}
    public String getTopText(){return this.topText;}
    public String getLeftText(){return this.leftText;}
    public String getRightText(){return this.rightText;}

    // Members under the names the callers use, on the fields that hold those values.
    public String getBarType() { return this.leftText; }
    /**
     * Writes leftText instead of Element's hint. Setting a bar type on an image therefore also
     * changes getSymbolSize, getFormat, getModuleSize and every other leftText name.
     */
    @Override public void setBarType(String v) { this.leftText = v; }
    public String getCharset() { return this.caption; }
    /**
     * getEccLevel, getErrorCorrection and getSizeLabel return bottomText; getHeightProportion
     * returns topText and getWidthProportion returns rightText.
     */
    public String getEccLevel() { return this.bottomText; }
    public String getErrorCorrection() { return this.bottomText; }
    public String getFormat() { return this.leftText; }
    public String getFormatName() { return this.leftText; }
    public String getHeightProportion() { return this.topText; }
    public String getRatio() { return this.leftText; }
    public String getSecondaryType() { return this.leftText; }
    public String getSizeLabel() { return this.bottomText; }
    public String getSizeText() { return this.leftText; }
    public String getSymbolSize() { return this.leftText; }
    public String getSymbolType() { return this.leftText; }
    public String getTextOption() { return this.leftText; }
    public String getWidthProportion() { return this.rightText; }
    // The module size is the first proportion that the DataMatrix editor stores, as the ZPL encoder reads it.
    @Override public String getModuleSize() { return this.leftText; }
    /**
     * These override Element's fontName readers, but getModuleWidth is not overridden and still
     * reads fontName.
     */
    @Override public String getCellSize() { return this.leftText; }
    @Override public String getModuleHeight() { return this.leftText; }
}
