package app.label2;

import android.content.Context;

import app.model.ConfigItem;
import app.model.DetailedItem;
import app.model.ItemBase;
import app.model.LayoutItem;
import app.model.Project;
import app.model.SavedItem;

/** Builds small designs the way the label loader fills the model's slots. */
final class Designs {

    private Designs() {
    }

    /** A 100 x 60 page. */
    static Project page(Context context) {
        return new Project(new ConfigItem(context, "demo", "100", "60", "Zebra", "0", "0", "-", null, "#FFFFFF"));
    }

    /** A text: region is X, author is Y, kind the rotation and code the lock. */
    static ItemBase text(String id, String x, String y, String lock) {
        return new ItemBase(id, id, id, "-", "-", "Text", "0", x, y, "-", "-", "-", "-", "-", "-", lock, "-");
    }

    static DetailedItem paragraph(String id, String x, String y, String lock) {
        return new DetailedItem(id, id, id, "-", "-", "Text", "0", x, y, "-", "-", "-", "-", "-", "-", lock,
                "-", "-", "-", "-", "-", "-");
    }

    /** A line: label is X, kind Y, size the orientation, extra the length, date the lock. */
    static SavedItem line(String id, String x, String y, String length) {
        return new SavedItem(id, id, id, x, y, "0", length, "0.3", "SAVED", "-", "#000000");
    }

    /** A rectangle: label X, kind Y, size the orientation, region width, extra height, date the lock. */
    static LayoutItem rectangle(String id, String x, String y, String w, String h) {
        return new LayoutItem(id, id, id, x, y, "0", w, h, "0.3", "SAVED", "-", "0", "#000000");
    }

    /** Source and target of the same size: one unit is one pixel. */
    static ImageScaler unitScaler(Context context) {
        return new ImageScaler("100", "60", "100", "60", context);
    }
}
