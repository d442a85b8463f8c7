/*
 * Rounds a double to a given number of decimal places.
 */
package app.colors;

public class NumberRounder 
{
    public double round(double n, int decimals) 
    {
        // Negative counts act as zero: round(2.6, -1) gives 3.0.
        if (decimals < 0)
        {
            decimals = 0;
        }
        long factor = (long) Math.pow(10, decimals);
        n *= factor;
        long temp = Math.round(n);
        return (double) temp / factor;
    }
}
