/*
 * Holds one configuration entry as strings, reachable through plain accessors and through alias
 * names that read the same fields. The path and label live in static fields, so every constructor
 * call and each setSharedPath or setSharedLabel call replaces them for all instances at once.
 * getWidth, getHeight and getPageHeight read that shared state. The full constructor uses the
 * Context only to fill a null fallback from a string resource and does not keep it.
 */
package app.model;

import android.content.Context;

import res.StringIds;

import java.io.Serializable;

public class ConfigItem implements Serializable, Cloneable {
    /**
     * Static, so Java serialization does not write it with an instance, and each newly constructed
     * ConfigItem overwrites it for every other item.
     */
    private static String sharedPath;
    private static String sharedLabel;
    private String note;
    private String name;
    private String title;
    private String kind;
    private String fallback;
    private String remark;
    private String size;

    public ConfigItem() {
    }

    public ConfigItem(Context context, String name, String path, String label, String title,
                      String kind, String size, String note, String fallback, String remark) {
        this.name = name;
        sharedPath = path;
        sharedLabel = label;
        this.kind = kind;
        this.title = title;
        this.size = size;
        setNote(note);
        this.fallback = fallback;
        this.remark = remark;
        // Only the constructor fills a missing fallback; a later setFallback(null) leaves the
        // field null.
        if (this.fallback == null) {
            this.fallback = context.getResources().getString(StringIds.defaultCode);
        }
    }

    public static String getSharedLabel() {
        return sharedLabel;
    }

    public static String getSharedPath() {
        return sharedPath;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getTitle() {
        return this.title;
    }

    public String getNote() {
        return this.note;
    }

    public String getKind() {
        return this.kind;
    }

    public String getName() {
        return this.name;
    }

    public String getSize() {
        return this.size;
    }

    public String getFallback() {
        return this.fallback;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * An instance method that writes static state, so calling it on any one item changes
     * getSharedLabel, getHeight and getPageHeight for every item.
     */
    public void setSharedLabel(String label) {
        sharedLabel = label;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setFallback(String fallback) {
        this.fallback = fallback;
    }

    public void setSharedPath(String path) {
        sharedPath = path;
    }

    // Members under the names the callers use, on the fields that hold those values.
    public String getColor() { return this.remark; }
    public String getColumns() { return this.title; }
    public String getFiles() { return this.note; }
    /**
     * getMedia, getSensorType and getMediaType all read kind, and setDocumentType writes it, so
     * changing one changes all four.
     */
    public String getMedia() { return this.kind; }
    public String getRotation() { return this.size; }
    public String getSensorType() { return this.kind; }
    public String getUpdate() { return this.fallback; }
    public void setDocumentType(String v) { this.kind = v; }
    public void setRotation(String v) { this.size = v; }
    public void setUpdateMode(String v) { this.fallback = v; }
    public String getWidth() { return sharedPath; }
    public String getHeight() { return sharedLabel; }
    public String getPageHeight() { return sharedLabel; }
    public String getMediaType() { return this.kind; }
}
