/*
 * Writes one Bitmap as a PNG named after the given file name, either under LabelManager.imagesDir
 * or under an Images folder in app-private storage. save picks the folder from the systemStorage
 * setting and the external storage state, replaces any existing file, compresses the image in
 * memory and writes the bytes. getPath then reports where the file went. Each error is shown as a
 * long Toast and logged, and save carries on after it instead of stopping.
 */
package app.label2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.label.LabelManager;
import app.logging.ErrorLogger;
import res.R;
import app.store.SettingsManager;

public class BitmapSaver {

    private Context context;

    private Bitmap bitmap;

    private String fileName;
    /**
     * Null until save runs; afterwards it holds the full path of the PNG file.
     */
    private String path;

    private SettingsManager settings;

    private ErrorLogger logger;

    public BitmapSaver(Context context, Bitmap bitmap, String fileName) {
        this.context = context;
        this.bitmap = bitmap;
        this.fileName = fileName;
        logger = new ErrorLogger(context);
        settings = new SettingsManager(context);
    }

    public String getPath() {
        return path;
    }

    public void save() {
        File file;
        String system = settings.getSetting("systemStorage");
        String state = Environment.getExternalStorageState();
        boolean writable = state.equals(Environment.MEDIA_MOUNTED);
        // External storage is used only when the setting equals the external resource and the
        // medium is mounted read-write. Every other case, including any other setting value,
        // writes to app-private storage.
        if (system.equals(context.getString(R.string.storage_external)) && writable) {
            path = LabelManager.imagesDir;
            file = new File(path, this.fileName + ".png");

            // An existing file of that name is deleted and recreated empty. If createNewFile
            // fails, the error is reported but the write below is still attempted.
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                logger.log(BitmapSaver.class.getSimpleName(), new Object() {
                }.getClass().getEnclosingMethod().getName(), e.getMessage());
                e.printStackTrace();
            }
        } else {
            // Neither createNewFile nor FileOutputStream creates parent folders, so the Images
            // folder must already exist under the files directory.
            file = new File(context.getFilesDir(), "Images" + File.separator + fileName + ".png");
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                logger.log(BitmapSaver.class.getSimpleName(), new Object() {
                }.getClass().getEnclosingMethod().getName(), e.getMessage());
                e.printStackTrace();
            }
        }
        path = file.getPath();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bitmapData = bos.toByteArray();
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            logger.log(BitmapSaver.class.getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }
        // fos stays null when opening the file failed. That case has already been reported, so no
        // write is attempted.
        if (fos != null) {
            try {
                fos.write(bitmapData);
                fos.flush();
            } catch (IOException e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                logger.log(BitmapSaver.class.getSimpleName(), new Object() {
                }.getClass().getEnclosingMethod().getName(), e.getMessage());
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
