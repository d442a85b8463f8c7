/*
 * Extends ItemBase with five more string fields and a factory that builds a filled-in DetailedItem
 * from resources and DefaultValues placeholders. The Context constructor stores the Context both
 * here and in the base class, and createDefault needs it. The all-fields constructor sets no
 * Context, so an item built that way, including each one createDefault returns, cannot itself
 * produce defaults. The alias members at the end read and write the five new fields, and setOffset
 * passes its value to the base region.
 */
package app.model;

import android.content.Context;

import app.defaults.DefaultValues;
import app.pricing.DateStampBuilder;
import res.StringIds;

public class DetailedItem extends ItemBase {
    /**
     * Transient, so it is null after deserialization as well as for items from the all-fields
     * constructor; createDefault dereferences it at its first step.
     */
    private transient Context context2;
    private String subtitle2;
    private String category2;
    private String region2;
    private String status;
    private String code2;

    public DetailedItem(Context context) {
        super(context);
        this.context2 = context;
    }

    public DetailedItem(String name, String title, String path, String size, String extra, String label,
                        String kind, String region, String author, String date, String subtitle, String category,
                        String tag, String note, String summary, String code, String subtitle2,
                        String category2, String region2, String status, String code2, String remark) {
        super(name, title, path, size, extra, label, kind, region, author, date, subtitle, category,
                tag, note, summary, code, remark);
        this.subtitle2 = subtitle2;
        this.category2 = category2;
        this.region2 = region2;
        this.status = status;
        this.code2 = code2;
    }

    @Override
    public DetailedItem createDefault() {
        DefaultValues placeholders = new DefaultValues(this.context2);
        DateStampBuilder formatter = new DateStampBuilder(this.context2);
        // The name is the detailedItemPrefix resource followed by the compact stamp from
        // DateStampBuilder, and title and path reuse the same string, so all three match on a
        // fresh item.
        String name = this.context2.getResources().getString(StringIds.detailedItemPrefix) + formatter.formatCompactStamp();
        String title = name;
        String path = name;
        String subtitle2 = placeholders.detailSubtitle();
        String category2 = placeholders.detailCategory();
        String status = this.context2.getResources().getString(StringIds.defaultStatus);
        String code = this.context2.getResources().getString(StringIds.defaultCode);
        String size = this.context2.getString(StringIds.formatType);
        String extra = this.context2.getResources().getString(StringIds.defaultExtra);
        String label = this.context2.getResources().getString(StringIds.itemBaseLabel);
        String kind = this.context2.getResources().getString(StringIds.defaultKind);
        String region = placeholders.defaultLabel();
        String author = placeholders.defaultKind();
        String date = this.context2.getResources().getString(StringIds.defaultDate);
        String subtitle = this.context2.getResources().getString(StringIds.defaultSubtitle);
        String category = placeholders.defaultCategory();
        String tag = placeholders.defaultTag();
        String note = this.context2.getResources().getString(StringIds.defaultText);
        String summary = note;
        // Positional trace: the base code gets the literal "SAVED" and region2 gets "2". The local
        // code (the defaultCode resource) lands in code2, and the defaultAuthor resource becomes
        // remark. So getVerticalAlignment returns the defaultCode string and getVerticalSpacing
        // returns "2".
        DetailedItem result = new DetailedItem(name, title, path, size, extra, label, kind, region,
                author, date, subtitle, category, tag, note, summary, "SAVED", subtitle2,
                category2, "2", status, code, this.context2.getString(StringIds.defaultAuthor));
        return result;
    }

    public String getStatus() {
        return this.status;
    }

    public String getRegion2() {
        return this.region2;
    }

    public String getCategory2() {
        return this.category2;
    }

    public String getSubtitle2() {
        return this.subtitle2;
    }

    public String getCode2() {
        return this.code2;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRegion2(String region2) {
        this.region2 = region2;
    }

    public void setCategory2(String category2) {
        this.category2 = category2;
    }

    public void setSubtitle2(String subtitle2) {
        this.subtitle2 = subtitle2;
    }

    public void setCode2(String code2) {
        this.code2 = code2;
    }

    // Members under the names the callers use, on the fields that hold those values.
    public String getAlign() { return this.status; }
    public String getAlignment() { return this.status; }
    public String getHorizontalAlignment() { return this.status; }
    public String getParagraphHeight() { return this.category2; }
    public String getParagraphWidth() { return this.subtitle2; }
    public String getVerticalAlignment() { return this.code2; }
    public String getVerticalSpacing() { return this.region2; }
    public void setHorizontalAlignment(String v) { this.status = v; }
    public void setVerticalAlignment(String v) { this.code2 = v; }
    /**
     * Overridden only to narrow the return type to DetailedItem; the base version would already
     * dispatch to this class's createDefault.
     */
    @Override
    public DetailedItem withDefaults() { return createDefault(); }
    public void setAlign(String v) { this.status = v; }
    public void setOffset(String v) { setRegion(v); }
}
