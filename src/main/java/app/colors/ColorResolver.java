/*
 * Converts between packed color integers and color strings, substituting fixed fallback values
 * whenever formatting or parsing fails. The alternate flag, fixed at construction, picks the
 * fallback: opaque black and the black resource string when false, the zero value and the
 * transparent resource string when true. The three one-line methods at the end only delegate, and
 * fixHexFormat hands the string to a new ColorParser built with the same context and flag.
 */
package app.colors;

import android.content.Context;
import android.graphics.Color;

public class ColorResolver
{
    /**
     * Zero in every channel, alpha included, so it is fully transparent.
     */
    private int defaultColor = 0x00000000;
    private int blackColor = 0xFF000000;
    private Context context;
    private boolean useAlternate;

    public ColorResolver(Context ctx, boolean alternate)
    {
        context = ctx;
        useAlternate = alternate;
    }

    public String colorToHex(int color)
    {
        try
        {
            // The mask drops the alpha byte, so 0x80FF0000 and 0xFFFF0000 both format from
            // 0xFF0000; the format pattern itself comes from resources.
            return String.format(context.getString(res.StringIds.colorHexFormat), color & 0x00FFFFFF);
        }
        catch (Exception e)
        {
            if (!useAlternate)
            {
                return context.getString(res.StringIds.colorBlack);
            }
            else
            {
                return context.getString(res.StringIds.colorTransparent);
            }
        }
    }

    public int parseColor(String colorString)
    {
        try
        {
            if (colorString == null)
            {
                if (!useAlternate)
                {
                    return blackColor;
                }
                else
                {
                    return defaultColor;
                }
            }
            else if (colorString.equals(context.getString(res.StringIds.colorNone)) ||
                    colorString.equals(context.getString(res.StringIds.colorEmpty)))
            {
                if (!useAlternate)
                {
                    return blackColor;
                }
                else
                {
                    return defaultColor;
                }
            }
            else if (colorString.equals(context.getString(res.StringIds.colorBlack)))
            {
                return blackColor;
            }
            else
            {
                // Unknown names and malformed hex throw here and fall to the catch below.
                return Color.parseColor(colorString);
            }
        }
        catch (Exception e)
        {
            if (!useAlternate)
            {
                return blackColor;
            }
            else
            {
                return defaultColor;
            }
        }
    }

    public String fixHexFormat(String color) { return new ColorParser(context, useAlternate).normalizeColor(color); }
    public int getColorFromHex(String colorString) { return parseColor(colorString); }
    public String getHEXFromInt(int color) { return colorToHex(color); }
}
