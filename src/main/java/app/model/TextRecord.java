/*
 * Holds ten strings describing a text entry, with plain getters and setters that do no checks. The
 * no-argument constructor leaves every field null, and the full constructor stores each argument
 * unchanged.
 */
package app.model;

import java.io.Serializable;

/**
 * Serializable with only String fields, so default serialization writes every field.
 */
public class TextRecord implements Serializable, Cloneable {
    /**
     * Protected rather than private, so subclasses and other classes in app.model can read and
     * write the fields directly, bypassing the setters.
     */
    protected String title;
    protected String name;
    protected String path;
    protected String size;
    protected String kind;
    protected String label;
    protected String extra;
    protected String note;
    protected String date;
    protected String tag;

    public TextRecord() {
    }

    /**
     * name comes first and title second in the parameter list, the reverse of the field order, so
     * callers passing arguments by position must follow this signature.
     */
    public TextRecord(String name, String title, String path, String size, String kind, String label,
                      String extra, String note, String date, String tag) {
        this.title = title;
        this.name = name;
        this.path = path;
        this.size = size;
        this.kind = kind;
        this.label = label;
        this.extra = extra;
        this.note = note;
        this.date = date;
        this.tag = tag;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getExtra() {
        return extra;
    }

    public String getNote() {
        return note;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getTag() {
        return tag;
    }

    public String getKind() {
        return kind;
    }

    public String getSize() {
        return size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
