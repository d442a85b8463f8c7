/*
 * Builds parallel lists of label strings and drawable ids for a theme picker. For the standard
 * theme each list holds four fixed entries followed by those from ThemeOptions; for any other name
 * it is empty.
 */
package app.colors;

import android.content.Context;

import java.util.ArrayList;

import res.R;
import app.themes.ThemeOptions;

public class ThemeLabels {

    public ThemeLabels() {

    }

    /**
     * outlookName must not be null, since equals is called on it. Labels here line up by index
     * with the ids from getColors only if ThemeOptions returns subtitles and icon ids in matching
     * order and count.
     */
    public ArrayList<String> getLabels(Context context, String outlookName) {
        ArrayList<String> labels = new ArrayList<>();

        if (outlookName.equals(context.getString(R.string.theme_standard))) {
            labels.add(context.getString(R.string.theme_label_one));
            labels.add(context.getString(R.string.theme_label_two));
            labels.add(context.getString(R.string.theme_label_three));
            labels.add(context.getString(R.string.theme_label_four));
            labels.addAll(new ThemeOptions().getSubtitles(context));
        }
        return labels;
    }

    /**
     * Any name other than the standard theme yields an empty list, just as getLabels does.
     */
    public ArrayList<Integer> getColors(Context context, String outlookName) {
        ArrayList<Integer> ids = new ArrayList<>();

        if (outlookName.equals(context.getString(R.string.theme_standard))) {
            ids.add(R.drawable.theme_icon_one);
            ids.add(R.drawable.theme_icon_two);
            ids.add(R.drawable.theme_icon_three);
            ids.add(R.drawable.theme_icon_four);
            ids.addAll(new ThemeOptions().getIconIds());
        }
        return ids;
    }
}
