/*
 * Carries one item's attributes as strings, plus a numeric scale and a transient Paint, with a
 * factory that builds a default item from string resources, DefaultValues placeholders and a
 * DateStampBuilder stamp. An item that must produce defaults has to come from the Context
 * constructor, because the all-fields constructor stores no Context. Most of the class is
 * accessors: plain ones per field, then alias names that map several names onto one field. A write
 * through one alias therefore shows up under all the others. DetailedItem builds on this class and
 * uses setRegion and the base fields.
 */
package app.model;

import android.content.Context;
import android.graphics.Paint;

import app.defaults.DefaultValues;
import app.pricing.DateStampBuilder;
import res.StringIds;

import java.io.Serializable;

public class ItemBase implements Serializable, Cloneable {
    /**
     * Transient, like paint, so neither survives serialization; a deserialized item has a null
     * Context and a null Paint until they are set again.
     */
    private transient Context context;
    private String note;
    private String path;
    private String label;
    private String name;
    private String extra;
    private String kind;
    private String title;
    private String code;
    private String region;
    private String author;
    private String date;
    private String subtitle;
    private String category;
    private String tag;
    private String size;
    private String summary;
    /**
     * No constructor sets scale, so it stays 0.0 until setScale is called.
     */
    private double scale;
    private String remark;
    private transient Paint paint;

    public ItemBase(Context context) {
        this.context = context;
    }

    /**
     * Stores each argument as given, with no null checks or defaults. The parameter order differs
     * from the field order, so callers must match it by position.
     */
    public ItemBase(String name, String title, String path, String size, String extra, String label,
                    String kind, String region, String author, String date, String subtitle,
                    String category, String tag, String note, String summary, String code,
                    String remark) {
        this.name = name;
        this.title = title;
        this.path = path;
        this.size = size;
        this.extra = extra;
        this.label = label;
        this.kind = kind;
        this.region = region;
        this.author = author;
        this.date = date;
        this.subtitle = subtitle;
        this.category = category;
        this.tag = tag;
        this.note = note;
        this.summary = summary;
        this.code = code;
        this.remark = remark;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public ItemBase createDefault() {
        DefaultValues placeholders = new DefaultValues(this.context);
        DateStampBuilder formatter = new DateStampBuilder(this.context);
        // For a stamp S, title becomes the itemBaseLabel resource followed by S, and path and then
        // name reuse it. label is the same resource without the stamp.
        String title = this.context.getResources().getString(StringIds.itemBaseLabel) + formatter.formatCompactStamp();
        String path = title;
        String size = this.context.getString(StringIds.formatType);
        String extra = this.context.getResources().getString(StringIds.defaultExtra);
        String label = this.context.getResources().getString(StringIds.itemBaseLabel);
        String kind = this.context.getResources().getString(StringIds.defaultKind);
        String region = placeholders.defaultLabel();
        String author = placeholders.defaultKind();
        // A fixed literal rather than a resource; on a default item, getFont, getFontFamily and
        // getFontName return it.
        String date = "Android Serif";
        String subtitle = this.context.getResources().getString(StringIds.defaultSubtitle);
        String category = placeholders.defaultCategory();
        String tag = placeholders.defaultTag();
        String note = this.context.getResources().getString(StringIds.defaultText);
        String summary = note;
        // Positional trace: path fills both name and path. code gets the literal "SAVED", which
        // getLock and getStatus return, and the defaultAuthor resource becomes remark, which
        // getColor returns. scale stays 0.0 and no Context is passed on, so the result cannot call
        // createDefault itself.
        ItemBase result = new ItemBase(path, title, path, size, extra, label, kind, region, author,
                date, subtitle, category, tag, note, summary, "SAVED", this.context.getString(StringIds.defaultAuthor));
        return result;
    }

    public String getSummary() {
        return this.summary;
    }

    public double getScale() {
        return this.scale;
    }

    public Paint getPaint() {
        return this.paint;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getPath() {
        return this.path;
    }

    public String getDate() {
        return this.date;
    }

    public String getCategory() {
        return this.category;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getTag() {
        return this.tag;
    }

    public String getName() {
        return this.name;
    }

    public String getNote() {
        return this.note;
    }

    public String getRegion() {
        return this.region;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getTitle() {
        return this.title;
    }

    public String getCode() {
        return this.code;
    }

    public String getLabel() {
        return this.label;
    }

    public String getKind() {
        return this.kind;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getSize() {
        return this.size;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    // Members under the names the callers use, on the fields that hold those values.
    public String getAlignment() { return this.kind; }
    public String getAutoScale() { return this.summary; }
    public String getBaseValue() { return this.author; }
    public String getCharWidth() { return this.tag; }
    public String getColor() { return this.remark; }
    /**
     * extra backs getCounter, getCounterId, getDataSource, getKeyType and getSource, and
     * setDataSource, setDescription and setListValue all overwrite it.
     */
    public String getCounter() { return this.extra; }
    public String getCounterId() { return this.extra; }
    public String getDataSource() { return this.extra; }
    /**
     * date backs getFont, getFontFamily and getFontName, and any of setFont, setFontFamily or
     * setFontName changes all three.
     */
    public String getFont() { return this.date; }
    public String getFontFamily() { return this.date; }
    public String getFontHeight() { return this.category; }
    public String getFontName() { return this.date; }
    /**
     * category serves as both font size and height: getFontHeight, getFontSize and getHeight read
     * it, and setHeight writes it.
     */
    public String getFontSize() { return this.category; }
    public String getFontStyle() { return this.subtitle; }
    public String getFontType() { return this.subtitle; }
    /**
     * tag backs getCharWidth, getFontWidth, getTag2 and getWidth, and setWidth writes it, so a
     * width change also changes the character and font widths.
     */
    public String getFontWidth() { return this.tag; }
    public String getHeight() { return this.category; }
    public String getId() { return this.name; }
    public String getItemId() { return this.name; }
    public String getKeyType() { return this.extra; }
    /**
     * region is read as getLeftPosition, getPosX, getStartX and getX, and written by setX and by
     * DetailedItem.setOffset. author is the y counterpart, read through getPosY, getRegionY,
     * getStartY, getTopPosition and getY and written by setY.
     */
    public String getLeftPosition() { return this.region; }
    public String getLock() { return this.code; }
    public String getOrientation() { return this.kind; }
    public String getOriginalValue() { return this.label; }
    public String getParentId() { return this.title; }
    public String getPosX() { return this.region; }
    public String getPosY() { return this.author; }
    public String getRegionY() { return this.author; }
    public String getRotation() { return this.kind; }
    public String getSource() { return this.extra; }
    public String getSourceType() { return this.size; }
    public String getStartX() { return this.region; }
    public String getStartY() { return this.author; }
    public String getStatus() { return this.code; }
    public String getStyle() { return this.subtitle; }
    public String getTag2() { return this.tag; }
    /**
     * label backs getText, getTextData and getOriginalValue, so setText also changes the value
     * getOriginalValue reports.
     */
    public String getText() { return this.label; }
    public String getTextData() { return this.label; }
    public String getTopPosition() { return this.author; }
    public String getValueType() { return this.size; }
    /**
     * note is exposed as visibility: getVisible reads it and setVisibility writes it.
     */
    public String getVisible() { return this.note; }
    public String getWidth() { return this.tag; }
    public String getX() { return this.region; }
    public String getY() { return this.author; }
    public void setAutoScale(String v) { this.summary = v; }
    public void setDataSource(String v) { this.extra = v; }
    public void setDescription(String v) { this.extra = v; }
    public void setFont(String v) { this.date = v; }
    public void setFontFamily(String v) { this.date = v; }
    public void setFontName(String v) { this.date = v; }
    public void setFontType(String v) { this.subtitle = v; }
    public void setHeight(String v) { this.category = v; }
    public void setListValue(String v) { this.extra = v; }
    public void setRotation(String v) { this.kind = v; }
    public void setStatus(String v) { this.code = v; }
    public void setText(String v) { this.label = v; }
    public void setVisibility(String v) { this.note = v; }
    public void setWidth(String v) { this.tag = v; }
    /**
     * Returns a new item from createDefault and leaves this one unchanged.
     */
    public ItemBase withDefaults() { return createDefault(); }
    public void setX(String v) { this.region = v; }
    public void setY(String v) { this.author = v; }
}
