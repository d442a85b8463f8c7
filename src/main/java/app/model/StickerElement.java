package app.model;

/**
 * Element with placement and look values, all kept as strings. Nothing here parses or range-checks
 * them, so any conversion is up to the caller.
 */
public class StickerElement extends Element {
    private String posX,posY,rotation,scale,border,shadow,opacity;

    public StickerElement() {
        super();
    }

    /**
     * The first eighteen arguments are Element's. Then come posX, posY, rotation, scale, border,
     * shadow and opacity, in that order. All are strings, so misordered values compile silently.
     */
    public StickerElement(String label, String path, String name, String title, String kind, String label2, String hint,
                          String extra, String note, String size, String fontName, String color, String text,
                          String alignment, String style, String tag2, String date, String tag,String posX, String posY, String rotation, String scale,
                          String border, String shadow, String opacity) {
        super(label,path,name,title,kind,label2,hint,extra,note,size,fontName,color,text,alignment,style,tag2,date,tag);
        this.posX = posX;
        this.posY = posY;
        this.rotation = rotation;
        this.scale = scale;
        this.border = border;
        this.shadow = shadow;
        this.opacity = opacity;
    }

    public void setShadow(String shadow){this.shadow = shadow;}
    public void setScale(String scale){this.scale = scale;}
    public void setRotation(String rotation){this.rotation = rotation;}
    public void setOpacity(String opacity){this.opacity = opacity;}
    public void setBorder(String border){this.border = border;}
    public void setPosX(String posX){this.posX = posX;}
    public void setPosY(String posY){this.posY = posY;}

    public String getShadow(){return this.shadow;}
    public String getScale(){return this.scale;}
    public String getRotation(){return this.rotation;}
    public String getOpacity(){return this.opacity;}
    public String getBorder(){return this.border;}
    public String getPosX(){return this.posX;}
    public String getPosY(){return this.posY;}
}
