/*
 * Represents a drawable layout element whose attributes are strings, plus a transient Paint and
 * RectF bounds for drawing, with a factory that builds a default element from resources and
 * DefaultValues placeholders. createDefault needs an item made with the Context constructor,
 * because the no-arg and all-fields constructors leave the Context null. Alias accessors at the
 * end map coordinate, size and style names onto the stored fields, so the same field can be read
 * under several names.
 */
package app.model;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;

import app.defaults.DefaultValues;
import app.pricing.DateStampBuilder;
import res.StringIds;

import java.io.Serializable;

public class LayoutItem implements Serializable, Cloneable {
    /**
     * Transient along with bounds and paint, so all three are null after deserialization and must
     * be set again before drawing or building defaults.
     */
    private transient Context context;
    private String category;
    private String note;
    private String path;
    private String label;
    private String name;
    private String extra;
    private String kind;
    private String title;
    private String date;
    private String subtitle;
    private transient RectF bounds;
    private String region;
    private String author;
    private transient Paint paint;
    private String size;

    public LayoutItem() {
    }

    public LayoutItem(Context context) {
        this.context = context;
    }

    /**
     * Parameter order differs from field order: region comes before extra, and note comes last, so
     * callers passing arguments by position must follow this signature.
     */
    public LayoutItem(String name, String title, String path, String label, String kind, String size,
                      String region, String extra, String author, String date, String subtitle,
                      String category, String note) {
        this.name = name;
        this.title = title;
        this.path = path;
        this.label = label;
        this.kind = kind;
        this.size = size;
        this.extra = extra;
        this.region = region;
        this.author = author;
        this.date = date;
        this.note = note;
        setSubtitle(subtitle);
        setCategory(category);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAuthor(String author) {
        this.author = author;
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

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public LayoutItem createDefault() {
        DefaultValues placeholders = new DefaultValues(this.context);
        DateStampBuilder formatter = new DateStampBuilder(this.context);
        // All three identity strings (name, title and path) become the layoutItemPrefix resource
        // followed by the compact stamp.
        String title = this.context.getResources().getString(StringIds.layoutItemPrefix) + formatter.formatCompactStamp();
        String size = this.context.getResources().getString(StringIds.defaultKind);
        String extra = placeholders.defaultExtra();
        String note = placeholders.layoutNote();
        String region = placeholders.layoutRegion();
        String label = placeholders.defaultLabel();
        String kind = placeholders.defaultKind();
        String subtitle = this.context.getResources().getString(StringIds.defaultText);
        String category = this.context.getResources().getString(StringIds.defaultCategory);
        // Positional trace against the constructor: layoutNote() lands in extra, defaultExtra() in
        // author, "SAVED" in date and the defaultAuthor resource in note. So on the result,
        // getWidth returns layoutNote(), getLineWidth returns defaultExtra(), getStatus returns
        // "SAVED" and getColor returns the defaultAuthor string.
        LayoutItem result = new LayoutItem(title, title, title, label, kind, size, region, note,
                extra, "SAVED", subtitle, category, this.context.getString(StringIds.defaultAuthor));
        return result;
    }

    public String getExtra() {
        return this.extra;
    }

    public Paint getPaint() {
        return this.paint;
    }

    public RectF getBounds() {
        return this.bounds;
    }

    public String getNote() {
        return this.note;
    }

    public String getPath() {
        return this.path;
    }

    public String getRegion() {
        return this.region;
    }

    public String getName() {
        return this.name;
    }

    public String getAuthor() {
        return this.author;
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

    public String getCategory() {
        return this.category;
    }

    public String getDate() {
        return this.date;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    // Members under the names the callers use, on the fields that hold those values.
    public String getAlignment() { return this.size; }
    public String getBase() { return this.extra; }
    /**
     * Style aliases: note is read as getColor and getStyle, category as getPattern, getRadius and
     * getRounding, and author as every line, stroke and thickness name.
     */
    public String getColor() { return this.note; }
    public String getHeight() { return this.region; }
    public String getItemId() { return this.name; }
    public String getLineThickness() { return this.author; }
    public String getLineWidth() { return this.author; }
    public String getParentId() { return this.title; }
    public String getPattern() { return this.category; }
    /**
     * Coordinates live in label (x) and kind (y), and width and height in extra and region. setX,
     * setY, setWidth and setHeight at the end write those same fields, so getPosX and getX always
     * move together.
     */
    public String getPosX() { return this.label; }
    public String getPosY() { return this.kind; }
    /**
     * subtitle backs getPrintFlag, getPrintable and getVisible, so the three cannot differ.
     */
    public String getPrintFlag() { return this.subtitle; }
    public String getPrintable() { return this.subtitle; }
    public String getRadius() { return this.category; }
    public String getRotation() { return this.size; }
    public String getRounding() { return this.category; }
    public String getStatus() { return this.date; }
    public String getStrokeWidth() { return this.author; }
    public String getStyle() { return this.note; }
    public String getThickness() { return this.author; }
    public String getVisible() { return this.subtitle; }
    public String getWidth() { return this.extra; }
    public String getX() { return this.label; }
    public String getY() { return this.kind; }
    /**
     * getRect and setRect are aliases of getBounds and setBounds on the same transient field.
     */
    public RectF getRect() { return this.bounds; }
    public void setRect(RectF rect) { this.bounds = rect; }
    public LayoutItem withDefaults() { return createDefault(); }
    public String getId() { return this.name; }
    public void setX(String v) { this.label = v; }
    public void setY(String v) { this.kind = v; }
    public void setWidth(String v) { this.extra = v; }
    public void setHeight(String v) { this.region = v; }
}
