package app.model;

import android.graphics.Bitmap;

/**
 * Adds font, colour, alignment and bitmap fields to TextRecord. The bitmap is transient, so Java
 * serialization skips it and it must be set again after loading.
 */
public class Element extends TextRecord {
    protected String label2, hint, fontName, color, text, alignment, style, tag2;
    protected transient Bitmap bitmap;

    public Element() {
        super();
    }

    /**
     * Argument order differs from field order: extra, note and size sit between hint and fontName,
     * and date and tag come last. All arguments are strings, so a swapped pair still compiles.
     */
    public Element(String label, String path, String name, String title, String kind, String label2, String hint,
                   String extra, String note, String size, String fontName, String color, String text,
                   String alignment, String style, String tag2, String date, String tag) {
        // Only the ten TextRecord values go up; the eight element fields are set below.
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

}
