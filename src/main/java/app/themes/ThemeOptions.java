package app.themes;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme entries offered after the four standard ones. Subtitles and icon ids are kept in the same
 * order; the app defines no further themes, so both lists are empty.
 */
public class ThemeOptions {

    public List<String> getSubtitles(Context context) {
        return new ArrayList<>();
    }

    public List<Integer> getIconIds() {
        return new ArrayList<>();
    }
}
