/*
 * Extends TextRecord with eight string fields and a transient Bitmap. It maps a long list of
 * caller-facing names onto a small set of fields: its own eight, plus the label, name, title,
 * kind, extra, note, size, date and tag fields it reads from TextRecord. Each alias is a single
 * read or write with no conversion, so names on one field always agree: after setX("12"), getPosX,
 * getOffsetX, getPosition and getLeftPosition all return "12". BadgeElement, ImageElement and
 * StickerElement replace some of these aliases with their own fields, so the field behind a name
 * depends on the runtime class.
 */
package app.model;

import android.graphics.Bitmap;

public class Element extends TextRecord {
    /**
     * label2 backs the data and value names, hint the type and symbology names, and fontName the
     * narrow-bar and module-size names. color backs the wide-bar and ratio names, text the height
     * names, alignment the count and scale names, style the human-readable names, and tag2 the
     * check-digit and format names.
     */
    protected String label2, hint, fontName, color, text, alignment, style, tag2;
    /**
     * Transient, so a deserialized element has no bitmap until setBitmap is called again.
     */
    protected transient Bitmap bitmap;

    public Element() {
        super();
    }

    public Element(String label, String path, String name, String title, String kind, String label2, String hint,
                   String extra, String note, String size, String fontName, String color, String text,
                   String alignment, String style, String tag2, String date, String tag) {
        // TextRecord receives label, path, name, title, kind, extra, note, size, date and tag.
        // label2, hint and the other middle arguments stay here, so the argument order does not
        // match the call to super.
        super(label,path,name,title,kind,extra,note,size,date,tag);
        this.label2 = label2;
        this.hint = hint;
        this.fontName = fontName;
        this.color = color;
        this.text = text;
        this.alignment = alignment;
        this.style = style;
        this.tag2 = tag2;
    }

    public String getText() {
        return this.text;
    }
    public String getTag2(){ return this.tag2;}
    public Bitmap getBitmap() { return this.bitmap; }
    public String getAlignment() { return this.alignment; }
    public String getFontName() { return this.fontName; }
    /**
     * StickerElement replaces this with its border field. There, the style field still backs
     * getHumanReadable, getReadable, getShowText and getTextVisible.
     */
    public String getStyle() { return this.style; }
    public String getColor() { return this.color; }

    public void setLabel2(String title) { this.label2 = title; }
    public void setHint(String filename) { this.hint = filename; }
    public void setText(String text) { this.text = text; }
    public void setTag2(String tag) { this.tag2 = tag; }
    public void setBitmap(Bitmap image) { this.bitmap = image; }
    public void setAlignment(String alignment) { this.alignment = alignment; }
    public void setFontName(String fontName) { this.fontName = fontName; }
    public void setStyle(String style) { this.style = style; }
    public void setColor(String color) { this.color = color; }

    public String getLabel2(){ return this.label2;}
    public String getHint(){ return this.hint;}

    // Members under the names the callers use, on the fields that hold those values.
    public String getActive() { return this.date; }
    public String getAlign() { return this.alignment; }
    public String getAmount() { return this.alignment; }
    /**
     * label backs the angle, direction, mode, orientation and rotation names; BadgeElement and
     * StickerElement override getMode.
     */
    public String getAngle() { return this.label; }
    public String getBadgeType() { return this.hint; }
    public String getBarHeight() { return this.text; }
    public String getBarSize1() { return this.fontName; }
    public String getBarSize2() { return this.color; }
    /**
     * Several type names share hint: getBadgeType, getBarType, getBarcodeType, getCode,
     * getCodeType, getFamily, getFormatType, getSubtype, getSymbology and getType. ImageElement
     * and StickerElement override getBarType with their own fields.
     */
    public String getBarType() { return this.hint; }
    public String getBarWidth() { return this.fontName; }
    public String getBarcodeData() { return this.label2; }
    public String getBarcodeType() { return this.hint; }
    public String getBigBar() { return this.color; }
    public String getBitWidth() { return this.fontName; }
    /**
     * BadgeElement returns icon and ImageElement returns leftText here instead of fontName.
     */
    public String getCellSize() { return this.fontName; }
    public String getCheckDigit() { return this.tag2; }
    public String getCode() { return this.hint; }
    public String getCodeType() { return this.hint; }
    public String getContent() { return this.label2; }
    public String getCount() { return this.alignment; }
    /**
     * kind backs every counter, data-source, template and value-key name, and six setters below
     * write it.
     */
    public String getCounter() { return this.kind; }
    public String getCounterData() { return this.kind; }
    public String getCounterId() { return this.kind; }
    public String getCounterName() { return this.kind; }
    public String getCounterRef() { return this.kind; }
    public String getCounterSource() { return this.kind; }
    public String getCounterType() { return this.kind; }
    public String getData() { return this.label2; }
    public String getDataKey() { return this.kind; }
    public String getDataSource() { return this.kind; }
    public String getDirection() { return this.label; }
    public String getDivisor() { return this.alignment; }
    public String getElementId() { return this.name; }
    public String getFamily() { return this.hint; }
    public String getFontSource() { return this.kind; }
    /**
     * ImageElement overrides getFormat so it reads leftText.
     */
    public String getFormat() { return this.tag2; }
    public String getFormatMask() { return this.tag2; }
    public String getFormatType() { return this.hint; }
    public String getGap() { return this.alignment; }
    public String getGroup() { return this.date; }
    public String getGroupId() { return this.date; }
    public String getHeight() { return this.text; }
    public String getHeightFactor() { return this.color; }
    public String getHighlight() { return this.name; }
    public String getHumanReadable() { return this.style; }
    public String getItemId() { return this.name; }
    public String getKey() { return this.name; }
    public String getLayout() { return this.title; }
    /**
     * extra and note carry the x and y positions under their many position and offset names.
     */
    public String getLeftPosition() { return this.extra; }
    public String getLength() { return this.text; }
    public String getLock() { return this.tag; }
    public String getMarker() { return this.date; }
    public String getMode() { return this.label; }
    public String getModuleHeight() { return this.fontName; }
    public String getModuleSize() { return this.fontName; }
    /**
     * BadgeElement and StickerElement override this, but ImageElement does not. So on an image,
     * getModuleWidth still reads fontName while getModuleSize and getModuleHeight read leftText.
     */
    public String getModuleWidth() { return this.fontName; }
    public String getMultiplicity() { return this.alignment; }
    public String getMultiplier() { return this.alignment; }
    public String getNarrowBar() { return this.fontName; }
    public String getNarrowWidth() { return this.fontName; }
    public String getOffset() { return this.note; }
    public String getOffsetX() { return this.extra; }
    public String getOffsetY() { return this.note; }
    public String getOrientation() { return this.label; }
    public String getOriginalText() { return this.label2; }
    public String getParentId() { return this.title; }
    public String getPlacement() { return this.tag; }
    public String getPosX() { return this.extra; }
    public String getPosY() { return this.note; }
    public String getPosition() { return this.extra; }
    public String getPositionX() { return this.extra; }
    public String getPositionY() { return this.note; }
    public String getPrice() { return this.alignment; }
    public String getPrintFlag() { return this.date; }
    public String getPrintable() { return this.date; }
    /**
     * ImageElement overrides getRatio so it reads leftText.
     */
    public String getRatio() { return this.color; }
    public String getReadable() { return this.style; }
    public String getReadableFlag() { return this.style; }
    public String getRepeat() { return this.alignment; }
    public String getRotation() { return this.label; }
    /**
     * size is the field that Project.countSource compares with "Database" and "List". A value
     * written through setBlank or setSize therefore changes those counts.
     */
    public String getRowType() { return this.size; }
    /**
     * BadgeElement (icon) and StickerElement (posX) override this.
     */
    public String getScale() { return this.alignment; }
    public String getShowDigit() { return this.tag2; }
    public String getShowText() { return this.style; }
    public String getSmallBar() { return this.fontName; }
    public String getSource() { return this.kind; }
    public String getSourceName() { return this.kind; }
    public String getSourceType() { return this.size; }
    /**
     * getLock, getPlacement and getStatus all return tag.
     */
    public String getStatus() { return this.tag; }
    public String getSubtitle() { return this.style; }
    public String getSubtype() { return this.hint; }
    public String getSymbology() { return this.hint; }
    public String getTemplate() { return this.kind; }
    public String getTextVisible() { return this.style; }
    public String getTopPosition() { return this.note; }
    public String getType() { return this.hint; }
    public String getTypeCode() { return this.size; }
    public String getValue() { return this.label2; }
    public String getValueKey() { return this.kind; }
    public String getValueMode() { return this.size; }
    public String getValueType() { return this.size; }
    public String getVariant() { return this.tag2; }
    public String getVisibility() { return this.date; }
    public String getVisible() { return this.date; }
    public String getWideBar() { return this.color; }
    public String getWideRatio() { return this.color; }
    public String getWideWidth() { return this.color; }
    public String getWidth() { return this.fontName; }
    public String getWidthFactor() { return this.fontName; }
    public String getWidthRatio() { return this.color; }
    public String getX() { return this.extra; }
    public String getY() { return this.note; }
    public void setBigBar(String v) { this.color = v; }
    /**
     * Writes size. Any value other than "Database" or "List" leaves this element out of Project's
     * source counts.
     */
    public void setBlank(String v) { this.size = v; }
    public void setCounter(String v) { this.kind = v; }
    public void setDataKey(String v) { this.kind = v; }
    public void setDataSource(String v) { this.kind = v; }
    /**
     * setElementId, setIdentifier and setKey all write name, which getItemId, getKey and
     * getHighlight also return.
     */
    public void setElementId(String v) { this.name = v; }
    public void setFamily(String v) { this.hint = v; }
    public void setGroupKey(String v) { this.title = v; }
    public void setHeight(String v) { this.text = v; }
    public void setIdentifier(String v) { this.name = v; }
    public void setKey(String v) { this.name = v; }
    public void setLeftPosition(String v) { this.extra = v; }
    public void setLinkKey(String v) { this.kind = v; }
    public void setMultiplicity(String v) { this.alignment = v; }
    public void setPlacement(String v) { this.tag = v; }
    public void setPositionX(String v) { this.extra = v; }
    public void setPositionY(String v) { this.note = v; }
    public void setRendered(String v) { this.style = v; }
    public void setRotation(String v) { this.label = v; }
    public void setShowDigit(String v) { this.tag2 = v; }
    public void setSmallBar(String v) { this.fontName = v; }
    public void setSourceKey(String v) { this.kind = v; }
    public void setStatus(String v) { this.tag = v; }
    public void setSubtype(String v) { this.hint = v; }
    public void setTextVisible(String v) { this.style = v; }
    public void setTopPosition(String v) { this.note = v; }
    public void setType(String v) { this.hint = v; }
    /**
     * BadgeElement overrides getValue and setValue with its own value field. On a badge, label2 is
     * reached through setLabel2, setVariableValue, setVariableDescription or restoreText.
     */
    public void setValue(String v) { this.label2 = v; }
    public void setVariableDescription(String v) { this.label2 = v; }
    public void setVariableKey(String v) { this.kind = v; }
    public void setVariableValue(String v) { this.label2 = v; }
    public void setVisibility(String v) { this.date = v; }
    public void setWidth(String v) { this.fontName = v; }
    public void setAngle(String v) { this.label = v; }
    /**
     * Writes extra, so it moves the x position read by getX and getPosX.
     */
    public void setComputed(String v) { this.extra = v; }
    /**
     * Writes alignment, which also backs getScale, getPrice and getCount.
     */
    public void setNextAlign(String v) { this.alignment = v; }
    public void setX(String v) { this.extra = v; }
    public void setY(String v) { this.note = v; }
    public void restoreText(String v) { this.label2 = v; }
    /**
     * ImageElement overrides this to write leftText.
     */
    public void setBarType(String v) { this.hint = v; }
}
