/*
 * Fits a source size into a target box while keeping its aspect ratio; all four sides are given as
 * numeric strings. The constructor computes one scale factor, which scale and unscale apply to
 * convert single values between source units and box pixels. The wrapper methods below expose the
 * same results under other names.
 */
package app.label2;

import android.content.Context;

import java.io.Serializable;

import app.logging.ErrorLogger;

public class ImageScaler implements Serializable {

    private String sourceWidth;
    private String sourceHeight;
    private String targetWidth;
    private String targetHeight;

    private double scaledWidth;
    private double scaledHeight;
    private double scale;

    /**
     * Transient, so it is not restored when an instance is deserialized.
     */
    transient ErrorLogger logger;

    public ImageScaler(String sourceWidth, String sourceHeight, String targetWidth, String targetHeight, Context context) {
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        logger = new ErrorLogger(context);
        computeScale();
    }

    /**
     * The side with the tighter fit sets the factor. For example, source 400x200 in a 300x300 box
     * has aspect 2 against 1, giving scale 0.75 and a scaled size of 300x150. Unparseable strings
     * throw NumberFormatException out of this method and out of the constructor.
     */
    public void computeScale() {
        Double w = Double.parseDouble(sourceWidth);
        Double h = Double.parseDouble(sourceHeight);
        Double tw = Double.parseDouble(targetWidth);
        Double th = Double.parseDouble(targetHeight);
        Double sAspect = w / h;
        Double aAspect = tw / th;
        if (sAspect > aAspect) {
            scale = tw / w;
            scaledWidth = tw;
            scaledHeight = h * scale;
        }
        if (sAspect < aAspect) {
            scale = th / h;
            scaledHeight = th;
            scaledWidth = w * scale;
        }
        if (sAspect.equals(aAspect)) {
            scale = tw / w;
            scaledHeight = th;
            scaledWidth = tw;
        }
    }

    /**
     * Inverse of scale: with scale 0.75, 150 pixels become 200 units.
     */
    public double unscale(int value) {
        return value / scale;
    }

    /**
     * Multiplies the parsed value by the factor, so "40" at scale 0.75 gives 30. Null or
     * non-numeric input is logged and gives 0.
     */
    public double scale(String value) {
        double scaled = 0;
        try {
            double v = Double.parseDouble(value);
            scaled = v * scale;
        } catch (NullPointerException e) {
            logger.log(ImageScaler.class.getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage());
        } catch (NumberFormatException e) {
            logger.log(ImageScaler.class.getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage());
        }
        return scaled;
    }

    public double getScaledHeight() {
        return scaledHeight;
    }

    public double getScaledWidth() {
        return scaledWidth;
    }

    // The designer screen's names for unscale, scale and the scaled sides.
    public double toUnits(int value) {
        return unscale(value);
    }

    public double toPixels(String value) {
        return scale(value);
    }

    public double getPixelWidth() {
        return scaledWidth;
    }

    public double getPixelHeight() {
        return scaledHeight;
    }

    /**
     * The longer scaled side, the size that hit-test cells are measured against.
     */
    public double getReferenceSize() {
        return Math.max(scaledWidth, scaledHeight);
    }

}
