/*
 * Reports whether a stored pattern occurs anywhere in a stored text, logging and returning false
 * on any error.
 */
package app.colors;

import android.content.Context;

import app.logging.ErrorLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexMatcher 
{
    private String pattern;
    private String text;

    public RegexMatcher(String pattern, String text) 
    {
        this.pattern = pattern;
        this.text = text;
    }

    public boolean matches(Context context)
    {
        boolean result;
        try 
        {
            // Compiled on each call; bad syntax or a null pattern or text throws and lands in the
            // catch.
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(text);
            // find accepts a match anywhere, so pattern b matches text abc.
            result = m.find();
        } 
        catch (Exception e) 
        {
            // The class and method names for the log entry come from string resources rather than
            // reflection.
            new ErrorLogger(context).logError(context.getString(res.StringIds.regexMatcherClassName),
                                       context.getString(res.StringIds.regexMatcherMethodName),
                                       e.getMessage());
            result = false;
        }
        return result;
    }
}
