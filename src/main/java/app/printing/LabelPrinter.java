package app.printing;

import android.content.Context;

/**
 * Default geometry (millimetres) of a newly added ellipse: DrawElement.createDefault() places it at
 * x2/y2 with the given height and, in its angle slot, the width.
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
