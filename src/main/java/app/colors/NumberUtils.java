/*
 * Parses text as an int, falling back to zero instead of throwing.
 */
package app.colors;

public class NumberUtils
{
    public static int parseIntOrZero(String value)
    {
        int result;
        // isNumeric accepts any double text, so "3.5" or " 5" pass it, then fail Integer.parseInt
        // and give 0 through the catch.
        if (value != null && isNumeric(value))
        {
            try
            {
                result = Integer.parseInt(value);
            } catch (NumberFormatException e)
            {
                result = 0;
            }
        }
        else
        {
            result = 0;
        };
        return result;
    }

    public static boolean isNumeric(String str)
    {
        boolean result;
        try
        {
            Double.parseDouble(str);
            result = true;
        } catch (NumberFormatException e)
        {
            result = false;
        }
        return result;
    }
}
