/*
 * Replaces or detects characters treated as unsafe in file names.
 */
package app.colors;

public class FilenameSanitizer 
{
    public String sanitize(String filename) 
    {
        // Each of eight characters becomes an underscore, so "a:b/c?" gives "a_b_c_"; spaces are
        // kept.
        return filename.replace(":", "_")
                      .replace("/", "_")
                      .replace("&", "_")
                      .replace("\\", "_")
                      .replace("?", "_")
                      .replace("=", "_")
                      .replace("'", "_")
                      .replace("\"", "_");
    }
    
    public String getReservedChars() 
    {
        // Lists a space as well as the eight characters that sanitize and isSafeName handle.
        return " \\/=:&?'\"";
    }
    
    public boolean isSafeName(String filename) 	
    {
        // A name passes exactly when sanitize would leave it unchanged; spaces do not make it
        // fail.
        return !filename.contains("/") && !filename.contains("\\") &&
	       !filename.contains(":")  && !filename.contains("&") &&
	       !filename.contains("?")  && !filename.contains("=") &&
	       !filename.contains("'")  && !filename.contains("\"");
    }

    public String getInvalidChars() { return getReservedChars(); }
}
