package app.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * The app's cached custom pictures, kept as files: the primary one (the home screen preview) and
 * the secondary one (the custom logo shown in the screens' headers).
 */
public class BitmapCache {

    private final File folder;
    private final File primary;
    private final File secondary;

    public BitmapCache(Context context) {
        folder = new File(context.getFilesDir(), "BitmapCache");
        primary = new File(folder, "primary.png");
        secondary = new File(folder, "secondary.png");
    }

    /** True when the cache folder is there or could be made. */
    public boolean checkStatus() {
        return folder.isDirectory() || folder.mkdirs();
    }

    public boolean hasPrimaryFile() {
        return primary.isFile();
    }

    public boolean hasSecondaryFile() {
        return secondary.isFile();
    }

    public Bitmap loadPrimaryBitmap() {
        return BitmapFactory.decodeFile(primary.getPath());
    }

    public Bitmap loadSecondaryBitmap() {
        return BitmapFactory.decodeFile(secondary.getPath());
    }

    public void resetPrimary() {
        primary.delete();
    }

    public void resetSecondary() {
        secondary.delete();
    }
}
