/*
 * Converts between packed ARGB ints and hex color strings, using the useEmpty flag given at
 * construction to choose black or transparent as the fallback. Formatting drops alpha. Parsing
 * maps null, the none and empty markers and any unparseable text to that fallback.
 */
package app.colors;

import android.content.Context;
import android.graphics.Color;

import res.R;

public class ColorParser {

    private int defaultColor = Color.BLACK;
    private int emptyColor = Color.TRANSPARENT;
    private Context context;
    private boolean useEmpty;

    public ColorParser(Context context, boolean useEmpty) {
        this.context = context;
        this.useEmpty = useEmpty;
    }

    public String formatColor(int color) {
        try {
            // Masking with 0x00ffffff clears the alpha byte, so 0x80FF0000 is formatted from
            // 0xFF0000. A formatting failure returns a fixed hex string chosen by useEmpty.
            return String.format(context.getString(R.string.color_hex_format), color & 0x00ffffff);
        }
        catch (Exception e) {
            if (!useEmpty) {
                return context.getString(R.string.color_default_hex);
            }
            else {
                return context.getString(R.string.color_empty_hex);
            }
        }
    }

    public int parseColor(String color) {
        try {
            if (color == null) {
                if (!useEmpty) {
                    return defaultColor;
                }
                else {
                    return emptyColor;
                }
            }
            if (color.equals(context.getString(R.string.value_none)) || color.equals(context.getString(R.string.value_empty))) {
                if (!useEmpty) {
                    return defaultColor;
                }
                else {
                    return emptyColor;
                }
            }
            else if (color.equals(context.getString(R.string.color_default_hex))){
                return defaultColor;
            }
            return Color.parseColor(color);
        }
        catch (Exception e) {
            if (!useEmpty) {
                return defaultColor;
            }
            else {
                return emptyColor;
            }
        }
    }

    /**
     * Only null and the none marker are replaced by the default hex string; empty strings and all
     * other text pass through unchanged.
     */
    public String normalizeColor(String color) {

        if (color == null || color.equals(context.getString(R.string.value_none))) {
            return context.getString(R.string.color_default_hex);
        }

        return color;
    }

}
