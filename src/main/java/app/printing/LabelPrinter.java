package app.printing;

import android.content.Context;

/**
 * Default geometry (millimetres) of a newly added ellipse: DrawElement.createDefault() places it at
 * the X2/Y2 values (kept in its mimeType/angle slots) with the given height and, in its y2 slot, the
 * width given as the angle.
 */
public class LabelPrinter {
    private final Context context;

    public LabelPrinter(Context context) {
        this.context = context;
    }

    public String getDefaultAngle() { return "15"; }
    public String getDefaultHeight() { return "10"; }
    public String getDefaultX2() { return "5"; }
    public String getDefaultY2() { return "5"; }
}
