/*
 * Holds one drawn item of a label as thirteen string fields, plus Android objects for its bounds,
 * paint and context. Project.updateDrawing copies the string fields as a unit. Bounds, paint and
 * context are transient, so they come back null after deserialization. createDefault builds a
 * fresh item from string resources, a DateStampBuilder stamp and LabelPrinter defaults. The alias
 * accessors at the end read the same fields under the names callers use.
 */
package app.model;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.Serializable;

import app.pricing.DateStampBuilder;
import app.printing.LabelPrinter;
import res.StringIds;

public class DrawElement implements Serializable, Cloneable {

    /**
     * Geometry is kept as text, and nothing here parses it. The coordinate aliases getX and getY
     * read mimeType and angle, so those two fields hold the position whatever their names say.
     */
    private String id, x1, y1, x2, y2, width, height, angle, fileName, filePath, title, mimeType, timestamp;
    /**
     * Set through setBounds or setRect after construction or loading; getBounds and getRect return
     * null until then.
     */
    private transient RectF bounds;
    private transient Paint paint;
    /**
     * Only the Context constructor sets this, and createDefault dereferences it. So createDefault
     * and withDefaults throw NullPointerException on an object made by the other constructors or
     * restored by deserialization.
     */
    private transient Context context;

    public DrawElement(){
    }

    public DrawElement(Context context) {
        this.context = context;
    }

    /**
     * Arguments are stored as given, except that fileName, filePath and title go through their
     * setters. mimeType comes before title in this list, unlike the field order, so argument
     * positions must be matched with care.
     */
    public DrawElement(String id, String x1, String y1, String x2, String y2, String width, String height, String angle, String fileName, String filePath, String mimeType, String title, String timestamp) {
        this.id = id;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.width = width;
        this.height = height;
        this.angle = angle;
        this.setFileName(fileName);
        this.setFilePath(filePath);
        this.setTitle(title);
        this.timestamp = timestamp;
        this.mimeType = mimeType;
    }

    public void setId(String id){this.id = id;}
    public void setX1(String x1){this.x1 = x1;}
    public void setY1(String y1){this.y1 = y1;}
    public void setX2(String x2){this.x2 = x2;}
    public void setY2(String y2){this.y2 = y2;}
    public void setWidth(String width){this.width = width;}
    public void setHeight(String height){this.height = height;}
    public void setAngle(String angle){this.angle = angle;}
    public void setFileName(String fileName){this.fileName = fileName;}
    public void setFilePath(String filePath){this.filePath = filePath;}
    public void setMimeType(String mimeType){this.mimeType = mimeType;}
    public void setTitle(String title){this.title = title;}
    public void setTimestamp(String timestamp){this.timestamp = timestamp;}
    public void setPaint(Paint paint) {
        this.paint = paint;
    }
    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    /**
     * Returns a new object and leaves this one unchanged. The label is the resource prefix
     * followed by the compact stamp, so getItemId, getParentId and getName of the result all
     * return that same string.
     */
    public DrawElement createDefault() {
        LabelPrinter labelPrinter = new LabelPrinter(context);
        DateStampBuilder dateStampBuilder = new DateStampBuilder(context);
        String label = context.getResources().getString(StringIds.DEFAULT_LABEL_PREFIX) + dateStampBuilder.formatCompactStamp();
        String width = context.getResources().getString(StringIds.DEFAULT_WIDTH);
        String title = context.getResources().getString(StringIds.DEFAULT_FILE_NAME);
        String path = context.getResources().getString(StringIds.DEFAULT_FILE_PATH);
        // The default angle is passed in the y2 slot, so the result's getY2, getShapeWidth and
        // getWidthText return it. The resource width goes to width and comes back through
        // getRotation, getOrientation, getDirection and getAlignment.
        String angle = labelPrinter.getDefaultAngle();
        String height = labelPrinter.getDefaultHeight();
        String x2 = labelPrinter.getDefaultX2();
        String y2 = labelPrinter.getDefaultY2();
        String note = context.getResources().getString(StringIds.DEFAULT_TITLE);
        String timestamp = context.getString(StringIds.DEFAULT_TIMESTAMP);

        // The label serves as id, x1 and y1 alike, and the status (title) is always "SAVED".
        // X goes to mimeType, y to angle, the width to y2 and DEFAULT_TITLE (visible) to x2.
        return new DrawElement(label,label,label,note,angle,width,height,y2,title,path,x2,"SAVED",timestamp);
    }

    public Paint getPaint() {
        return paint;
    }
    public RectF getBounds() {
        return bounds;
    }
    public String getFilePath(){return this.filePath;}
    public String getMimeType(){return this.mimeType;}
    public String getTitle(){return this.title;}
    public String getFileName(){return this.fileName;}
    public String getTimestamp(){return this.timestamp;}
    public String getX1(){return this.x1;}
    public String getY1(){return this.y1;}
    public String getX2(){return this.x2;}
    public String getY2(){return this.y2;}
    public String getWidth(){return this.width;}
    public String getHeight(){return this.height;}
    public String getAngle(){return this.angle;}
    public String getId(){return this.id;}

    // Members under the names the callers use, on the fields that hold those values.
    public String getAlignment() { return this.width; }
    /**
     * getColor and getStyle both read timestamp, so setTimestamp also changes what they return.
     */
    public String getColor() { return this.timestamp; }
    public String getDirection() { return this.width; }
    public String getHeightText() { return this.height; }
    public String getItemId() { return this.id; }
    public String getLeft() { return this.mimeType; }
    /**
     * getLineThickness, getLineWidth, getStrokeWidth and getThickness all return filePath.
     */
    public String getLineThickness() { return this.filePath; }
    public String getLineWidth() { return this.filePath; }
    /**
     * getLock and getStatus both read title, so on an object from createDefault they return
     * "SAVED".
     */
    public String getLock() { return this.title; }
    public String getName() { return this.y1; }
    public String getOrientation() { return this.width; }
    public String getParentId() { return this.x1; }
    public String getPosX() { return this.mimeType; }
    public String getPosY() { return this.angle; }
    public String getPosition() { return this.mimeType; }
    public String getPrintFlag() { return this.x2; }
    /**
     * Reads fileName, which createDefault fills with the DEFAULT_FILE_NAME resource string.
     */
    public String getRadius() { return this.fileName; }
    public String getRotation() { return this.width; }
    public String getShapeHeight() { return this.height; }
    public String getShapeWidth() { return this.y2; }
    public String getStatus() { return this.title; }
    public String getStrokeWidth() { return this.filePath; }
    public String getStyle() { return this.timestamp; }
    public String getThickness() { return this.filePath; }
    public String getTitleOrSubtitle() { return this.x2; }
    public String getTop() { return this.angle; }
    public String getVisible() { return this.x2; }
    public String getWidthText() { return this.y2; }
    public String getX() { return this.mimeType; }
    public String getY() { return this.angle; }
    /**
     * Writes mimeType, the same field as setX and as getX, getPosX, getLeft and getPosition.
     */
    public void setMimeTypeHeight(String v) { this.mimeType = v; }
    public RectF getRect() { return this.bounds; }
    public void setRect(RectF rect) { this.bounds = rect; }
    /**
     * Does not reset this object; it returns a fresh default and, like createDefault, needs the
     * Context constructor.
     */
    public DrawElement withDefaults() { return createDefault(); }
    public void setX(String v) { this.mimeType = v; }
    public void setY(String v) { this.angle = v; }
}
