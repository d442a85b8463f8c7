/*
 * Renders a text value as a black-on-white barcode Bitmap with ZXing. createBarcode picks the
 * encode size from the orientation, parseFormat maps the format name to a BarcodeFormat by
 * comparing it with string resources, and encodeBitmap encodes, copies the BitMatrix into pixels
 * and rotates the result. The instance methods log exceptions through ErrorLogger instead of
 * throwing them. A failed encode yields null, so callers must check the returned Bitmap.
 */
package app.label2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import java.util.EnumMap;
import java.util.Map;

import app.logging.ErrorLogger;
import res.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

public class BitmapRenderer {

    private Context context;
    private ErrorLogger logger;

    public BitmapRenderer(Context context) {
        this.context = context;
        logger = new ErrorLogger(context);
    }

    /**
     * Static helper also used by encodeBitmap. It rotates through a Matrix and lets createBitmap
     * size the output to the rotated bounds, so a quarter turn of a 100x40 source yields 40x100.
     * The true flag turns on bilinear filtering.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(
                source,
                0,
                0,
                source.getWidth(),
                source.getHeight(),
                matrix,
                true);
    }

    /**
     * Checks the name against each format resource in turn and returns the first match. The three
     * fallback names, the code128 name and any unmatched name all give CODE_128. A null name
     * throws inside the try and is logged, which also gives CODE_128.
     */
    private BarcodeFormat parseFormat(String format) {
        try {
            if (format.equals(context.getString(R.string.format_codabar))) {
                return BarcodeFormat.CODABAR;
            } else if (format.equals(context.getString(R.string.format_code128_fallback_first))) {
                return BarcodeFormat.CODE_128;
            } else if (format.equals(context.getString(R.string.format_code128_fallback_second))) {
                return BarcodeFormat.CODE_128;
            } else if (format.equals(context.getString(R.string.format_code128_fallback_third))) {
                return BarcodeFormat.CODE_128;
            } else if (format.equals(context.getString(R.string.format_code39))) {
                return BarcodeFormat.CODE_39;
            } else if (format.equals(context.getString(R.string.format_ean13))) {
                return BarcodeFormat.EAN_13;
            } else if (format.equals(context.getString(R.string.format_ean8))) {
                return BarcodeFormat.EAN_8;
            } else if (format.equals(context.getString(R.string.format_itf))) {
                return BarcodeFormat.ITF;
            } else if (format.equals(context.getString(R.string.format_qr_code))) {
                return BarcodeFormat.QR_CODE;
            } else if (format.equals(context.getString(R.string.format_data_matrix))) {
                return BarcodeFormat.DATA_MATRIX;
            } else if (format.equals(context.getString(R.string.format_pdf417))) {
                return BarcodeFormat.PDF_417;
            } else if (format.equals(context.getString(R.string.format_code128))) {
                return BarcodeFormat.CODE_128;
            } else {
                return BarcodeFormat.CODE_128;
            }
        } catch (Exception e) {
            logger.log(context.getString(R.string.log_barcode_renderer), context.getString(R.string.log_parse_format), e.getMessage());
            return BarcodeFormat.CODE_128;
        }
    }

    /**
     * Returns null for null contents or for a format the writer rejects. Any later failure is
     * logged and whatever bitmap exists at that point is returned, so a non-numeric orientation
     * leaves the barcode unrotated.
     */
    private Bitmap encodeBitmap(String contents, BarcodeFormat format, int imgWidth, int imgHeight, String orientation) {
        if (contents == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            Map<EncodeHintType, Object> hints = null;
            // Hints stay null unless some character lies beyond Latin-1, so plain text is encoded
            // with the writer's default character set.
            String encoding = charsetFor(contents);
            if (encoding != null) {
                hints = new EnumMap<>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix result;
            try {
                result = writer.encode(contents, format, imgWidth, imgHeight, hints);
            } catch (IllegalArgumentException e) {
                // Unsupported format
                return null;
            }
            int width = result.getWidth();
            int height = result.getHeight();
            // Pixels are row-major: module (x, y) goes to index y * width + x, so in a 200-wide
            // matrix (5, 3) lands at 605.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            // Any orientation other than the no-rotation resource must be a number of degrees,
            // because Float.parseFloat throws otherwise.
            if (!orientation.equals(context.getString(R.string.rotation_none))) {
                bitmap = rotateBitmap(bitmap, Float.parseFloat(orientation));
            }
        } catch (Exception e) {
            logger.log(context.getString(R.string.log_barcode_renderer), context.getString(R.string.log_encode_bitmap), e.getMessage());
        }

        return bitmap;
    }

    /**
     * Scans until the first character above 0xFF and then returns the extended charset resource.
     * Empty or all-Latin-1 input returns null.
     */
    private String charsetFor(CharSequence contents) {
        for (int i = 0, length = contents.length(); i < length; i++) {
            if (contents.charAt(i) > 0xFF) {
                return context.getString(R.string.charset_extended);
            }
        }
        return null;
    }

    /**
     * For orientations other than none and half turn, the sides are swapped before encoding so
     * that the later rotation restores the requested shape. For example, width 300 and height 100
     * with a quarter turn encode 100 wide by 300 high, which rotates to 300 by 100. Failures,
     * including a null orientation, are logged and return null.
     */
    public Bitmap createBarcode(String value, String format, int width, int height, String orientation) {
        Bitmap bitmap = null;
        int imgWidth;
        int imgHeight;
        try {
            if (orientation.equals(context.getString(R.string.rotation_none)) || orientation.equals(context.getString(R.string.rotation_half_turn))) {
                imgWidth = width;
                imgHeight = height;
            } else {
                imgWidth = height;
                imgHeight = width;
            }
            bitmap = encodeBitmap(value, parseFormat(format), imgWidth, imgHeight, orientation);
        } catch (Exception e) {
            logger.log(context.getString(R.string.log_barcode_renderer), context.getString(R.string.log_create_barcode), e.getMessage());
        }

        return bitmap;
    }

}
