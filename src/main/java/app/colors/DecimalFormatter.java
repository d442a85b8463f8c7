/*
 * Rounds a numeric string to two decimal places, returning the input unchanged when it is not a
 * number.
 */
package app.colors;

public class DecimalFormatter 
{
    public String formatTwoDecimals(String number) 
    {
        String result = number;
	   double value;
	   try 
	   {
	       value = Double.parseDouble(number);
	   }
	   catch (NumberFormatException e)
	   {
	       return result;
	   }
        long factor = (long) Math.pow(10, 2);
        value = value * factor;
        // "3.14159" becomes 314.159, rounds to 314, then gives "3.14"; "2.5" stays "2.5".
        long temp = Math.round(value);
        value = (double) temp / factor;
        result = Double.toString(value);
        return result;
    }

    public String format(String number) { return formatTwoDecimals(number); }
}
