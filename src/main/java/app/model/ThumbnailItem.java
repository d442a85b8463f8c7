/*
 * Represents a thumbnail entry: string attributes plus a transient Bitmap, with a factory that
 * builds a default entry from resources, DefaultValues placeholders and a DateStampBuilder stamp.
 * createDefault needs an instance made with the Context constructor, because the other two
 * constructors, like deserialization, leave the Context null. Alias accessors at the end expose
 * position, size and state under several names backed by the same fields.
 */
package app.model;

import android.content.Context;
import android.graphics.Bitmap;

import app.defaults.DefaultValues;
import app.pricing.DateStampBuilder;
import res.StringIds;

import java.io.Serializable;

public class ThumbnailItem implements Serializable, Cloneable {
    private transient Context context;
    private String path;
    /**
     * Transient, so the image is not serialized, and a restored item has no bitmap until setBitmap
     * is called.
     */
    private transient Bitmap bitmap;
    private String extra;
    private String name;
    private String summary;
    private String label;
    private String kind;
    private String title;
    private String size;
    private String date;
    private String tag;
    private String note;

    public ThumbnailItem() {
    }

    public ThumbnailItem(Context context) {
        this.context = context;
    }

    /**
     * Stores each argument as given with no null handling; summary goes through setSummary, which
     * only assigns it.
     */
    public ThumbnailItem(String name, String title, String path, String label, String kind,
                         String size, String extra, String note, String summary, String date, String tag) {
        this.name = name;
        this.title = title;
        this.path = path;
        this.label = label;
        this.kind = kind;
        this.size = size;

        this.extra = extra;
        setSummary(summary);
        this.date = date;
        this.tag = tag;
        this.note = note;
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

    public ThumbnailItem createDefault() {
        DefaultValues placeholders = new DefaultValues(this.context);
        DateStampBuilder formatter = new DateStampBuilder(this.context);
        // name, title and path all receive this string: the thumbnailItemPrefix resource followed
        // by the compact stamp.
        String title = this.context.getResources().getString(StringIds.thumbnailItemPrefix) + formatter.formatCompactStamp();
        String size = this.context.getResources().getString(StringIds.defaultKind);
        String extra = placeholders.thumbnailExtra();
        String note = placeholders.thumbnailNote();
        String label = placeholders.defaultLabel();
        String kind = placeholders.defaultKind();
        String summary = this.context.getResources().getString(StringIds.defaultExtra);
        String tag = this.context.getResources().getString(StringIds.defaultText);
        // No defaultAuthor resource is passed here. date gets the literal "SAVED", which getStatus
        // returns, and tag gets the defaultText resource, which getVisible returns; the result
        // carries no Context.
        ThumbnailItem result = new ThumbnailItem(title, title, title, label, kind, size, extra, note,
                summary, "SAVED", tag);
        return result;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public String getPath() {
        return this.path;
    }

    public String getName() {
        return this.name;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getLabel() {
        return this.label;
    }

    public String getKind() {
        return this.kind;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSize() {
        return this.size;
    }

    public String getDate() {
        return this.date;
    }

    public String getTag() {
        return this.tag;
    }

    public String getNote() {
        return this.note;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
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

    public void setSummary(String summary) {
        this.summary = summary;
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

    public void setSize(String size) {
        this.size = size;
    }

    // Members under the names the callers use, on the fields that hold those values.
    public String getAlignment() { return this.size; }
    /**
     * extra backs getHeight, getLength and getOffset, and setHeight writes it, so the three always
     * read alike.
     */
    public String getHeight() { return this.extra; }
    /**
     * getHighlight, getItemId and getId all return name.
     */
    public String getHighlight() { return this.name; }
    public String getItemId() { return this.name; }
    public String getLength() { return this.extra; }
    public String getOffset() { return this.extra; }
    public String getParentId() { return this.title; }
    /**
     * label and kind hold x and y for getPosX and getX and for getPosY and getY, written by setX
     * and setY.
     */
    public String getPosX() { return this.label; }
    public String getPosY() { return this.kind; }
    public String getRotation() { return this.size; }
    /**
     * getScale returns the summary string, which on a default item is the defaultExtra resource.
     */
    public String getScale() { return this.summary; }
    public String getStatus() { return this.date; }
    public String getVisible() { return this.tag; }
    /**
     * note holds the width: getWidth reads it, and setWidth and setNoteText both write it.
     */
    public String getWidth() { return this.note; }
    public String getX() { return this.label; }
    public String getY() { return this.kind; }
    public void setNoteText(String v) { this.note = v; }
    public ThumbnailItem withDefaults() { return createDefault(); }
    public String getId() { return this.name; }
    public void setX(String v) { this.label = v; }
    public void setY(String v) { this.kind = v; }
    public void setWidth(String v) { this.note = v; }
    public void setHeight(String v) { this.extra = v; }
}
