/*
 * Turns a string into the bracketed list of signed byte values that Arrays.toString prints, and
 * turns such a list back into a string. The constructor reads the key text and the transformation
 * name from string resources and creates one Cipher that both encrypt and decrypt re-initialize on
 * every call, so calls on one instance share that object. Cipher failures are logged and printed
 * rather than thrown, and the affected method then returns null.
 */
package app.colors;

import android.content.Context;

import app.logging.ErrorLogger;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto 
{
    private ErrorLogger logger;

    private Key secretKey;
    private String keyString;
    private String transformation;
    private Cipher cipher = null;
    private byte[] lastEncrypted = null;
    byte[] iv = new byte[]
	{ 
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00
	};
	   
	public Crypto(Context context) 
    {
        logger = new ErrorLogger(context);
        keyString = context.getString(res.StringIds.cipherKey);
   	   transformation = context.getString(res.StringIds.cipherAlgorithm);
        // One resource string serves as both the key algorithm and the Cipher transformation; the
        // key bytes use the platform default charset.
        secretKey = new SecretKeySpec(keyString.getBytes(), transformation);
        new IvParameterSpec(iv);

	   try 
       {
			// If this fails, cipher stays null, and later encrypt and decrypt calls reach their
			// catch blocks and return null.
			cipher = Cipher.getInstance(transformation);            
		} 
       catch (Exception e) 
       {
			logger.logError(new Object() {}.getClass().getEnclosingClass().getSimpleName(),
			         new Object() {}.getClass().getEnclosingConstructor().getName(),
					   e.getMessage());
			e.printStackTrace();
		}
	}

	// Parses text in the form produced by Arrays.toString, e.g. "[1, -2, 3]"
	private byte[] parseByteArray(String byteArrayString) 
    {
        // For "[1, -2, 3]" the brackets are cut off and the tokens 1, -2 and 3 are trimmed and
        // parsed; "[]" leaves one empty token, which Byte.parseByte rejects.
        String content = byteArrayString.substring(1, byteArrayString.length() - 1);
        String[] tokens = content.split(",");

        byte[] result = new byte[tokens.length];
        for (int i = 0; i < tokens.length; i++) 
        {
            result[i] = Byte.parseByte(tokens[i].trim());
        }

        return result;
    }
    
	public String decrypt(String s)
	{
	   String result = null;
	   
	   try
	   {
		  cipher.init(Cipher.DECRYPT_MODE, secretKey);
	   }
	   catch (Exception e)
	   {
	      logger.logError(new Object() {}.getClass().getEnclosingClass().getSimpleName(), 
	              new Object() {}.getClass().getEnclosingMethod().getName(),
	              e.getMessage());
	      e.printStackTrace();
	   }

	   // Runs outside any try, so malformed input throws to the caller instead of returning null.
	   byte[] dataBytes = parseByteArray(s);

	   try
	   {
		  byte[] encryptedData = cipher.doFinal(dataBytes);
		  result = new String(encryptedData);
	   }
	   catch (Exception e)
	   {
	      logger.logError(new Object() {}.getClass().getEnclosingClass().getSimpleName(), 
	      new Object() {}.getClass().getEnclosingMethod().getName(),
	      e.getMessage());
	      e.printStackTrace();
	   }
	   
	   return result;
	}
	
	public String encrypt(String s)
	{
	   try 
       {
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		} 
       catch (Exception e) 
       {
			logger.logError(new Object() {}.getClass().getEnclosingClass().getSimpleName(),
                   new Object() {}.getClass().getEnclosingMethod().getName(),
				       e.getMessage());
			e.printStackTrace();
		}
	   
	   try 
       {
			lastEncrypted = cipher.doFinal(s.getBytes());
		} 
       catch (Exception e) 
       {
			logger.logError(new Object() {}.getClass().getEnclosingClass().getSimpleName(),
			              new Object() {}.getClass().getEnclosingMethod().getName(),
			              e.getMessage());
			e.printStackTrace();
			return null;
		}
	   
	    return Arrays.toString(lastEncrypted);
	}
}
