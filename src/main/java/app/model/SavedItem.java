/*
 * Stores a saved element as string fields plus a transient Paint, with a factory that assembles a
 * default element from resources, DefaultValues placeholders and a DateStampBuilder stamp. Only an
 * item built with the Context constructor can call createDefault or withDefaults, because the
 * no-arg and all-fields constructors leave the Context null, as deserialization does. The aliases
 * at the end expose coordinates, sizes and flags under several names each, backed by a few shared
 * fields.
 */
package app.model;

import android.content.Context;
import android.graphics.Paint;

import app.defaults.DefaultValues;
import app.pricing.DateStampBuilder;
import res.StringIds;

import java.io.Serializable;

public class SavedItem implements Serializable, Cloneable {
    /**
     * Transient, so it is not saved with the item, and createDefault dereferences it without a
     * null check.
     */
    private transient Context context;
    private String note;
    private String path;
    private String label;
    private String name;
    private String extra;
    private String kind;
    private String title;
    private String date;
    private String tag;
    private String size;
    private String author;

    private transient Paint paint;

    public SavedItem() {
    }

    public SavedItem(Context context) {
        this.context = context;
    }

    public SavedItem(String name, String title, String path, String label, String kind, String size,
                     String extra, String note, String date, String tag, String author) {
        this.name = name;
        this.title = title;
        this.path = path;
        this.label = label;
        this.kind = kind;
        this.size = size;
        this.extra = extra;
        this.note = note;
        this.date = date;
        this.tag = tag;
        this.author = author;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public SavedItem createDefault() {
        DefaultValues placeholders = new DefaultValues(context);
        DateStampBuilder formatter = new DateStampBuilder(context);
        String title = context.getResources().getString(StringIds.savedItemPrefix) + formatter.formatCompactStamp();
        // The local date is just the title string passed on as name, so name, title and path all
        // become the savedItemPrefix resource plus the stamp.
        String date = title;
        String path = title;
        String size = context.getResources().getString(StringIds.savedItemSize);
        String extra = placeholders.defaultExtra();
        String note = placeholders.defaultNote();
        String author = placeholders.defaultLabel();
        String kind = placeholders.defaultKind();
        String label = context.getResources().getString(StringIds.defaultText);
        // Positional trace: defaultLabel() lands in label, defaultNote() in extra, defaultExtra()
        // in note, "SAVED" in date, the defaultText resource in tag and the defaultAuthor resource
        // in author. So getLength returns defaultNote(), getWidth returns defaultExtra(),
        // getStatus returns "SAVED" and getColor returns the defaultAuthor string.
        SavedItem result = new SavedItem(date, title, path, author, kind, size, note, extra, "SAVED",
                label, context.getString(StringIds.defaultAuthor));
        return result;
    }

    public Paint getPaint() {
        return paint;
    }

    public String getAuthor() {
        return author;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getExtra() {
        return extra;
    }

    public String getSize() {
        return size;
    }

    public String getLabel() {
        return label;
    }

    public String getKind() {
        return kind;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getTag() {
        return tag;
    }

    public String getNote() {
        return note;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // Members under the names the callers use, on the fields that hold those values.
    public String getAlignment() { return this.size; }
    public String getColor() { return this.author; }
    public String getDirection() { return this.size; }
    public String getGroup() { return this.tag; }
    public String getItemId() { return this.name; }
    /**
     * label and kind hold x and y. They are read as getLeft, getPosX and getX, and as getTop,
     * getPosY and getY, and setX and setY write them.
     */
    public String getLeft() { return this.label; }
    public String getLength() { return this.extra; }
    /**
     * note is the line measure: getLineWidth, getStrokeWidth, getThickness, getWidth and
     * getHeightText all read it.
     */
    public String getLineWidth() { return this.note; }
    public String getOrientation() { return this.size; }
    public String getParentId() { return this.title; }
    public String getPosX() { return this.label; }
    public String getPosY() { return this.kind; }
    /**
     * tag backs getGroup, getMarker, getPrintFlag, getPrintable and getVisible, so one change
     * shows under all five names.
     */
    public String getPrintFlag() { return this.tag; }
    public String getPrintable() { return this.tag; }
    public String getStatus() { return this.date; }
    public String getStrokeWidth() { return this.note; }
    public String getStyle() { return this.author; }
    public String getThickness() { return this.note; }
    public String getTop() { return this.kind; }
    public String getVisible() { return this.tag; }
    public String getWidth() { return this.note; }
    public String getX() { return this.label; }
    public String getY() { return this.kind; }
    /**
     * getWidthText reads extra, the same field as getLength and setLength, while getWidth reads
     * note.
     */
    public String getWidthText() { return this.extra; }
    public String getHeightText() { return this.note; }
    public String getMarker() { return this.tag; }
    public SavedItem withDefaults() { return createDefault(); }
    public String getId() { return this.name; }
    public void setX(String v) { this.label = v; }
    public void setY(String v) { this.kind = v; }
    public void setLength(String v) { this.extra = v; }
}
