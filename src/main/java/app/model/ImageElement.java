package app.model;

/**
 * Element with four edge texts and a caption. These are set only by the long constructor or the
 * setters.
 */
public class ImageElement extends Element {
    private String leftText,rightText,topText,bottomText,caption;

    public ImageElement() {
        super();
    }

    /**
     * The first eighteen arguments are Element's, unchanged. Then come left, right, top and bottom
     * texts and the caption, in that order.
     */
    public ImageElement(String label, String path, String name, String title, String kind, String label2, String hint,
                        String extra, String note, String size, String fontName, String color, String text,
                        String alignment, String style, String tag2, String date, String tag,
                        String leftText, String rightText, String topText, String bottomText, String caption) {
        super(label,path,name,title,kind,label2,hint,extra,note,size,fontName,color,text,alignment,style,tag2,date,tag);
        this.leftText = leftText;
        this.rightText = rightText;
        this.topText = topText;
        this.bottomText = bottomText;
        this.caption = caption;
    }

    public void setCaption(String caption){this.caption = caption;}
    public void setBottomText(String text){this.bottomText = text;}
    public void setTopText(String text){this.topText = text;}
    public void setLeftText(String text){this.leftText = text;}
    public void setRightText(String text){this.rightText = text;}

    public String getCaption(){return this.caption;}
    public String getBottomText(){return this.bottomText;}
    public String getTopText(){return this.topText;}
    public String getLeftText(){return this.leftText;}
    public String getRightText(){return this.rightText;}
}
