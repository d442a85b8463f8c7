/*
 * Renders every page of a PDF file into its own Bitmap with Android's PdfRenderer. Each bitmap is
 * sized by a scale mode, a target box and an integer scale, and may get a quarter-turn rotation.
 * renderPages opens the file, then sizes, renders and optionally rotates each page in order,
 * appending the results to the pages list. That list is never cleared, so a second call also
 * returns the earlier bitmaps. getPageWidth and getPageHeight report the native size of the last
 * page opened, and an error skips the remaining pages but keeps the bitmaps already made.
 */
package app.label2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.logging.ErrorLogger;
import res.R;

public class PdfPageRenderer {
    private Context context;
    private String filePath;

    private int width;
    private int height;
    private String scaleMode;
    private String rotation;
    private int scale;

    private ArrayList<Bitmap> pages = new ArrayList<Bitmap>();
    private int pageWidth;
    private int pageHeight;

    private ErrorLogger logger;

    public PdfPageRenderer(Context context, String filePath, int width, int height, String scaleMode, String rotation, int scale) {
        this.context = context;
        this.filePath = filePath;
        this.width = width;
        this.height = height;
        this.scaleMode = scaleMode;
        this.rotation = rotation;
        this.scale = scale;
        logger = new ErrorLogger(context);
    }

    public ArrayList<Bitmap> renderPages() {
        // PdfRenderer only exists from API 21, so older devices get null rather than an empty
        // list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        ParcelFileDescriptor fd = null;
        PdfRenderer pdfRenderer = null;
        PdfRenderer.Page page = null;
        try {
            File file = new File(filePath);
            // Once PdfRenderer is built it owns the descriptor and closes it with itself. That is
            // why the finally block closes fd only when no renderer was created.
            fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(fd);
            int count = pdfRenderer.getPageCount();
            for (int p = 0; p < count; p++) {
                int w;
                int h;
                // PdfRenderer allows only one open page at a time, so each page is closed and the
                // field cleared before the next openPage.
                page = pdfRenderer.openPage(p);
                pageWidth = page.getWidth();
                pageHeight = page.getHeight();
                // The default is the native page size, used by unknown modes.
                double pageScaleFactorW = page.getWidth();
                double pageScaleFactorH = page.getHeight();
                // Page mode keeps the page's own size times scale, with the sides swapped for
                // quarter turns so the later rotation gives the expected shape.
                if (scaleMode.equals(context.getString(R.string.scale_mode_page))) {
                    if (rotation.equals(context.getString(R.string.rotation_quarter_turn)) || rotation.equals(context.getString(R.string.rotation_quarter_turn_back))) {
                        pageScaleFactorW = page.getHeight() * scale;
                        pageScaleFactorH = page.getWidth() * scale;
                    } else {
                        pageScaleFactorW = page.getWidth() * scale;
                        pageScaleFactorH = page.getHeight() * scale;
                    }
                } else if (scaleMode.equals(context.getString(R.string.scale_mode_stretch))) {
                    if (rotation.equals(context.getString(R.string.rotation_quarter_turn)) || rotation.equals(context.getString(R.string.rotation_quarter_turn_back))) {
                        pageScaleFactorW = height * scale;
                        pageScaleFactorH = width * scale;
                    } else {
                        pageScaleFactorW = width * scale;
                        pageScaleFactorH = height * scale;
                    }
                } else if (scaleMode.equals(context.getString(R.string.scale_mode_fit))) {
                    pageScaleFactorW = width * scale;
                    pageScaleFactorH = height * scale;
                    if (rotation.equals(context.getString(R.string.rotation_quarter_turn)) || rotation.equals(context.getString(R.string.rotation_quarter_turn_back))) {
                        pageScaleFactorW = height * scale;
                        pageScaleFactorH = width * scale;
                    }
                    // Both page sides are divided by the larger page-to-box ratio and truncated.
                    // For example, box 300x300 and page 612x792 give ratios 2.04 and 2.64, so the
                    // result is about 231x300.
                    double ratioH = pageHeight / pageScaleFactorH;
                    double ratioW = pageWidth / pageScaleFactorW;
                    if (!(ratioW >= ratioH)) {
                        pageScaleFactorW = (int) ((double) pageWidth / ratioH);
                        pageScaleFactorH = (int) ((double) pageHeight / ratioH);
                    } else {
                        pageScaleFactorW = (int) ((double) pageWidth / ratioW);
                        pageScaleFactorH = (int) ((double) pageHeight / ratioW);
                    }
                }
                // Sizes are truncated to whole pixels. A zero or negative result makes
                // createBitmap throw, which ends the loop through the catch below.
                w = (int) pageScaleFactorW;
                h = (int) pageScaleFactorH;

                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // PdfRenderer draws page content onto the bitmap as it is, so the white fill gives
                // the page an opaque background.
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, 0, 0, null);
                // The destination rectangle covers the whole bitmap, so the page is scaled to
                // exactly w by h.
                page.render(bitmap, new Rect(0, 0, w, h), null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                // For quarter turns the rotation string is parsed as a float, so it must be
                // numeric.
                if (rotation.equals(context.getString(R.string.rotation_quarter_turn)) || rotation.equals(context.getString(R.string.rotation_quarter_turn_back))) {
                    BitmapScaler scaler = new BitmapScaler();
                    bitmap = scaler.scale(bitmap, Float.parseFloat(rotation));
                }

                pages.add(bitmap);
                page.close();
                page = null;
            }
            pdfRenderer.close();
            pdfRenderer = null;
        } catch (Exception e) {
            logger.log(context.getString(R.string.log_pdf_renderer), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage() + " " + filePath);
            e.printStackTrace();
        } finally {
            if (page != null) {
                page.close();
            }
            if (pdfRenderer != null) {
                pdfRenderer.close();
            } else if (fd != null) {
                try {
                    fd.close();
                } catch (IOException ignored) {
                }
            }
        }

        return pages;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public int getPageWidth() {
        return pageWidth;
    }
}
