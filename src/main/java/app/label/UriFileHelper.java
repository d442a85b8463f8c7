/*
 * Reads content addressed by a Uri through the ContentResolver of the Activity passed to the
 * constructor, and copies streams into local files. openInputStream and getDisplayName go through
 * that resolver, while copyStreamToFile and getNameFromPath work on plain paths and never touch
 * the Activity.
 */
package app.label;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import res.StringIds;

public class UriFileHelper
{
    private Activity activity;

    public UriFileHelper(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Reads 4096-byte chunks until read returns -1 and writes only the len bytes read each time.
     * Try-with-resources closes the file, but inputStream stays open for the caller. A file
     * already at filepath is overwritten.
     */
    public void copyStreamToFile(String filepath , InputStream inputStream)
    {
        try
        {
            File outputFile = new File(filepath);
            try (OutputStream output = new FileOutputStream(outputFile))
            {
                byte[] buf = new byte[4096];
                int len;
                while((len = inputStream.read(buf)) != -1)
                {
                    output.write(buf, 0, len);
                }
                output.flush();
            }
        }
        catch(IOException e){ }
        catch(Exception e)
        {
             e.getMessage();
        }
    }

    public String getNameFromPath(String filepath)
    {
        String [] fileparts = filepath.split("/");
        // split drops trailing empty strings, so "a/b/c.png" gives c.png but "a/b/" gives b.
        return fileparts[fileparts.length - 1];
    }

    public InputStream openInputStream(Uri uri , String mode) throws IOException
    {
        ContentResolver resolver = activity.getContentResolver();
        String[] types = resolver.getStreamTypes(uri, mode);
        if (types == null || types.length < 1)
        {
            throw new FileNotFoundException();
        }
        // Opens the first MIME type the provider lists for the mode; when none is listed, the
        // check above throws FileNotFoundException.
        AssetFileDescriptor descriptor = resolver.openTypedAssetFileDescriptor(uri, types[0], null);
        return descriptor.createInputStream();
    }

    public String getDisplayName(Uri uri)
    {
        // Returned unchanged when the query yields no cursor or no rows.
        String result = activity.getApplicationContext().getString(StringIds.fallbackText);
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null , null);
        try
        {
            if(cursor != null  &&  cursor.moveToFirst())
            {
                result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }

        return result;
    }
}
