package app.defaults;

import android.content.Context;

/**
 * Default geometry strings (millimetres) that the createDefault() methods of the label items use for
 * a newly added item: position, text sizes, line and shape sizes.
 */
public class DefaultValues {
    private final Context context;

    public DefaultValues(Context context) {
        this.context = context;
    }

    /** Default X position. */
    public String defaultLabel() { return "5"; }
    /** Default Y position. */
    public String defaultKind() { return "5"; }
    /** Default text height. */
    public String defaultCategory() { return "4"; }
    /** Default text width. */
    public String defaultTag() { return "2"; }
    /** Default line thickness. */
    public String defaultExtra() { return "0.3"; }
    /** Default line length. */
    public String defaultNote() { return "20"; }
    /** Default rectangle width. */
    public String layoutNote() { return "20"; }
    /** Default rectangle height. */
    public String layoutRegion() { return "10"; }
    /** Default picture length. */
    public String thumbnailExtra() { return "20"; }
    /** Default picture width. */
    public String thumbnailNote() { return "20"; }
    /** Default paragraph width. */
    public String detailSubtitle() { return "40"; }
    /** Default paragraph height. */
    public String detailCategory() { return "20"; }
}
