package app.label2;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Resizes pictures to the dots that an encoder prints, and turns them by the element's rotation.
 * The encoders name the resize scale, scaleBitmap, scaleTo or resize, and the rotation adjust or
 * scale with an angle.
 */
public class BitmapScaler {

    /** The bitmap stretched to width x height pixels, smoothed. */
    public Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return scale(bitmap, width, height);
    }

    public Bitmap scaleTo(Bitmap bitmap, int width, int height) {
        return scale(bitmap, width, height);
    }

    public Bitmap resize(Bitmap bitmap, int width, int height) {
        return scale(bitmap, width, height);
    }

    /** The bitmap turned clockwise by angle degrees; its size grows to hold the turned picture. */
    public Bitmap adjust(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public Bitmap scale(Bitmap bitmap, float angle) {
        return adjust(bitmap, angle);
    }
}
