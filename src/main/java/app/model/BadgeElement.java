package app.model;

/**
 * Element with prefix, value, suffix, icon and footer strings, stored exactly as given.
 */
public class BadgeElement extends Element {
    private String prefix,value,suffix,icon,footer;

    public BadgeElement() {
        super();
    }

    /**
     * After Element's eighteen arguments come prefix, value, suffix, icon and footer, in that
     * order. All are strings, so a swap is not caught at compile time.
     */
    public BadgeElement(String label, String path, String name, String title, String kind, String label2, String hint,
                        String extra, String note, String size, String fontName, String color, String text,
                        String alignment, String style, String tag2, String date, String tag,
                        String prefix, String value, String suffix, String icon, String footer) {
        super(label,path,name,title,kind,label2,hint,extra,note,size,fontName,color,text,alignment,style,tag2,date,tag);
        this.prefix = prefix;
        this.value = value;
        this.suffix = suffix;
        this.icon = icon;
        this.footer = footer;
    }

    public void setValue(String value){this.value = value;}
    public void setFooter(String footer){this.footer = footer;}
    public void setIcon(String icon){this.icon = icon;}
    public void setSuffix(String suffix){this.suffix = suffix;}
    public void setPrefix(String prefix){this.prefix = prefix;}

    public String getValue(){return this.value;}
    public String getFooter(){return this.footer;}
    public String getIcon(){return this.icon;}
    public String getSuffix(){return this.suffix;}
    public String getPrefix(){return this.prefix;}
}
