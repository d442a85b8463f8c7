/*
 * Writes a bitmap as a full-quality PNG into the app's private files directory, under a path
 * relative to that directory. Returns true on success; on any failure it logs through ErrorLogger
 * and returns false.
 */
package app.colors;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import res.R;
import app.logging.ErrorLogger;

public class BitmapSaver {
    public boolean saveBitmap(Context context, Bitmap bitmap, String path) {
        try {
            File f = new File(context.getFilesDir(), path);
            FileOutputStream out = new FileOutputStream(f);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                // Closing in finally releases the file handle even when compress or flush throws,
                // and the outer catch still reports false.
                out.close();
            }
            return true;
        }
        catch (Exception e) {
            ErrorLogger logger = new ErrorLogger(context);
            logger.log(context.getString(R.string.tag_bitmap_saver), context.getString(R.string.log_point_one), e.getMessage());
            return false;
        }
    }
}
