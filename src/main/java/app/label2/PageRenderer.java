/*
 * Paints a label page onto an Android canvas. It fills the background, then draws each kind of
 * item the Project holds, turning stored unit strings into pixels through an ImageScaler that
 * every draw call rebuilds. Items are drawn in a fixed order: sections, elements, notes, markers,
 * layers, frames, drawings, shapes, badges, stickers, images, texts, lines. Later kinds therefore
 * paint over earlier ones where they overlap. For several kinds the paints, rects and bitmaps are
 * built on the first draw and stored back on the items, so later calls reuse them. When a
 * selection mode is set, dashed highlight boxes are drawn around matching items, and most failures
 * are logged per item so the other items still render.
 */
package app.label2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.colors.ColorParser;
import app.font.FontProfile;
import app.logging.ErrorLogger;
import app.model.BadgeElement;
import app.model.BarcodeField;
import app.model.CheckDigitCalculator;
import app.model.CodabarElement;
import app.model.ConfigItem;
import app.model.Ean128Element;
import app.model.Element;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.LabelBuilder;
import app.model.PaddedValue;
import app.model.Project;
import app.model.StickerElement;
import app.pricing.CounterRecord;
import app.printer2.PrinterSettings;
import res.ColorRes;
import res.Drawables;
import res.StringIds;

import java.io.File;
import java.util.ArrayList;

/**
 * One instance serves one Project, and draw may be called many times. Each call replaces the
 * scaler, selection state and bitmap, but keeps whatever earlier calls stored on the page's items.
 */
public class PageRenderer {
    private Project page;
    private Context context;
    /**
     * Each draw replaces this with a new blank bitmap of the requested size. Only a draw called
     * with a null canvas paints into it.
     */
    private Bitmap bitmap;
    private ConfigItem background;
    private Resources resources;
    /**
     * Assigned at the start of every draw and read by all the private drawing helpers. Before the
     * first draw it is null, so the helpers only work during or after a draw call.
     */
    private ImageScaler scaler;
    /**
     * selectedNames and the two flags below are copied from draw's arguments. drawAll highlights
     * every item; otherwise drawSelected limits highlights to items whose key is in selectedNames.
     */
    private ArrayList<String> selectedNames;
    private boolean drawSelected, drawAll;
    private final ErrorLogger logger;
    /**
     * When true, an item with no bitmap has its barcode rendered from its own data. When false,
     * the placeholder drawable chosen by ItemLayout is decoded instead. Image items always get the
     * placeholder.
     */
    private final boolean exporting;
    /**
     * Only tested for null. A non-null value lets markers whose size equals defaultUnit show a
     * formatted counter instead of their label.
     */
    private final PrinterSettings settings;
    private final String defaultUnit;

    /**
     * Background settings and the default unit are read once here, while draw reads page settings
     * again on every call.
     */
    public PageRenderer(Context context, Project page, boolean isExporting, PrinterSettings settings) {
        this.page = page;
        this.context = context;
        this.exporting = isExporting;
        this.settings = settings;
        logger = new ErrorLogger(context);
        background = page.getSettings();
        resources = context.getResources();
        // Markers whose size string equals this resource text are treated as counters in draw.
        defaultUnit = context.getString(StringIds.defaultUnit);
    }

    /**
     * Converts a pixel length back into unit text for drawPositioned, which scales it again. The
     * double is truncated to int before unscaling, so any fraction of a pixel is dropped first.
     */
    private void drawDimension(String name, String x, String y, double length, String width, String alignment, Canvas canvas, boolean highlight) {
        drawPositioned(name, x, y, Double.toString(scaler.unscale((int) length)), width, alignment, canvas, highlight);
    }

    /**
     * Turns an item's unit-string position and size into the two corners of a highlight box and
     * hands them to drawHighlight, which adds padding. z is the extent along the item's length and
     * w the extent across it. Each rotation swaps or negates these so the box follows the
     * direction the item was drawn in.
     */
    private void drawPositioned(String name, String x, String y, String length, String width, String alignment, Canvas canvas, boolean highlight) {
        try {
            // The same test is repeated in drawHighlight. Doing it here as well means nothing is
            // scaled for items that will not be highlighted.
            if ( drawAll || (drawSelected && selectedNames.contains(name)) ) {
                int a, b, c, d;
                int w = (int) scaler.scale(width);
                int z = (int) scaler.scale(length);
                int i = (int) scaler.scale(x);
                int j = (int) scaler.scale(y);
                // L is a fixed margin from the dimensionOffset resource. Only the two line
                // alignments use it, to stretch the box past the line's ends.
                int L = (int) scaler.scale(context.getString(StringIds.dimensionOffset));
                // text extends upwards from its baseline, other elements downwards
                int k = 1;
                // k only matters in the rotation0 branch. With highlight true the box rises from y
                // by w: i=100, j=200, z=300, w=40 gives corners (100,160) and (400,200).
                if (highlight) k = -1;
                // corners of the box around the element, depending on its rotation
                if (alignment.equals(context.getString(StringIds.rotation0))) {
                    a = i + z;
                    b = j;
                    c = i;
                    d = j + (w * k);
                } else {
                    // Quarter turn: the width w runs along x and the length z runs down y, so the
                    // box spans (i, j) to (i+w, j+z).
                    if (alignment.equals(context.getString(StringIds.rotation90))) {
                        a = i + w;
                        c = i;
                        b = j + z;
                        d = j;
                    } else {
                        // Half turn: the item runs left from x, so the box spans i−z to i across
                        // and j to j+w down.
                        if (alignment.equals(context.getString(StringIds.rotation180))) {
                            a = i;
                            b = j + w;
                            c = i - z;
                            d = j;
                        } else {
                            // Three-quarter turn: the box lies above and to the left of the
                            // anchor, from (i−w, j−z) to (i, j).
                            if (alignment.equals(context.getString(StringIds.rotation270))) {
                                a = i;
                                b = j;
                                c = i - w;
                                d = j - z;
                            } else {
                                // Vertical line: the box starts L above y and ends z plus 3.5·L
                                // below that start. For example j=100, z=200, L=10 gives d=90 and
                                // b=325.
                                if (alignment.equals(context.getString(StringIds.lineVertical))) {
                                    a = i + w;
                                    d = j - L;
                                    b =(int) (d + z + (L * 3.5));
                                    c = i;
                                } else {
                                    // Horizontal line: the same padding along x, starting L left
                                    // of the anchor, with the thickness w running down from y.
                                    if (alignment.equals(context.getString(StringIds.lineHorizontal))) {
                                        a =(int) (i - L + z + (L * 3.5));
                                        d = j;
                                        b = d + w;
                                        c = i - L;
                                    } else {
                                        // Any other alignment string gives the corners (i, j) and
                                        // (0, 0).
                                        a = 0;
                                        b = 0;
                                        c = i;
                                        d = j;
                                    }
                                }
                            }
                        }
                    }
                }
                // The (c, d) corner goes first, matching drawHighlight's x, y before x2, y2.
                drawHighlight(name, c, d, a, b, canvas);
            }
        } catch (Exception error) {
            logger.log(context.getString(StringIds.rendererTag),context.getString(StringIds.errorHighlight),error.getMessage());
        }

    }

    /**
     * Renders the barcode image for an item and stores it on the item, so later draws skip
     * rendering. On failure the item's bitmap is left as it was, so the next draw tries again.
     */
    private void renderBitmap(String value, String padding, int length, int width, String alignment, Element element) {
        try {
            BitmapRenderer renderer = new BitmapRenderer(context);
            Bitmap bitmap = renderer.createBarcode(value, padding, length, width, alignment);
            element.setBitmap(bitmap);
        } catch (Exception error) {
            logger.log(context.getString(StringIds.rendererTag), context.getString(StringIds.errorBarcodeBitmap), error.getMessage());
        }
    }

    /**
     * Draws a dashed outline 15 px outside the given corners. For example, corners
     * (100,160)–(400,200) become the rect (85,145)–(415,215). A radial gradient colours it,
     * centred on the padded top-left corner with the padded width (330 here) as its radius. If the
     * padded width is zero or less, RadialGradient rejects the radius and the catch logs it.
     */
    private void drawHighlight(String name, int x, int y, int x2, int y2, Canvas canvas) {
        try {
            if ( drawAll || (drawSelected && selectedNames.contains(name)) ) {
                Paint paint = new Paint();
                int P = 15;
                int xa = x - P;
                int ya = y - P;
                int xb = x2 + P;
                int yb = y2 + P;
                int r = xb - xa;
                paint.setColor(resources.getColor(ColorRes.highlight));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4);
                // Dashes of 10 px drawn and 20 px skipped, starting at phase 0.
                paint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
                // MIRROR tiling reflects the two colours back and forth beyond the radius instead
                // of holding the edge colour.
                paint.setShader(new RadialGradient(xa, ya, r, context.getResources().getColor(ColorRes.highlightGradient),
                        context.getResources().getColor(ColorRes.highlight), Shader.TileMode.MIRROR));
                canvas.drawRect(new Rect(xa, ya, xb, yb), paint);
            }
        } catch (Exception error) {
            logger.log(context.getString(StringIds.rendererTag), context.getString(StringIds.errorHighlight), error.getMessage());
        }
    }

    /**
     * Rotates the canvas about the text's own anchor, so the string turns in place. save and
     * restore keep the rotation from reaching later drawing. Any angle other than the noRotation
     * string must parse as a float; if it does not, the NumberFormatException goes to the caller's
     * catch.
     */
    private void drawRotatedText(Canvas canvas, String text, String angle, int x, int y, Paint paint) {
        boolean isRotated = !angle.equals(context.getString(StringIds.noRotation));
        if (isRotated) {
            canvas.save();
            canvas.rotate(Float.parseFloat(angle), x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (isRotated) {
            canvas.restore();
        }
    }

    /**
     * Same as drawRotatedText, except the anchor arrives as unit strings. They are scaled to
     * pixels for both the rotation pivot and the text position.
     */
    private void drawScaledText(Canvas canvas, String text, String angle, String xi, String yi, Paint paint){
        boolean isRotated = !angle.equals(context.getString(StringIds.noRotation));
        if (isRotated) {
            canvas.save();
            canvas.rotate(Float.parseFloat(angle), (int) scaler.scale(xi), (int) scaler.scale(yi));
        }
        canvas.drawText(text, (int) scaler.scale(xi), (int) scaler.scale(yi), paint);
        if (isRotated) {
            canvas.restore();
        }
    }

    /**
     * Renders the whole page at width×height pixels. With a null canvas it draws into a new bitmap
     * that getBitmap returns; otherwise it draws onto the given canvas. all turns on highlights
     * for every item, while partial limits them to the keys in selection.
     */
    public void draw(Canvas canvas, boolean all, boolean partial, ArrayList<String> selection, int width, int height) {
        try {
            // Built from the shared ConfigItem path and label plus the requested size, so each
            // call scales for its own size. Items whose rects were cached by an earlier call keep
            // that call's pixel geometry.
            scaler = new ImageScaler(ConfigItem.getSharedPath(), ConfigItem.getSharedLabel(),Integer.toString(width), Integer.toString(height), context);
            drawAll = all;
            drawSelected = partial;
            selectedNames = selection;
            // A new bitmap on every call; the previous one is dropped, not reused.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            // Colour 0 is fully transparent, and it is used when the page has no settings.
            int color = 0;
            if (page.getSettings() != null) {
                ColorParser colorParser = new ColorParser(context, true);
                color = colorParser.parseColor(page.getSettings().getRemark());
            }
            paint.setColor(color);
            // Only a missing canvas is backed by the bitmap. A supplied canvas leaves the bitmap
            // blank.
            if (canvas == null) canvas = new Canvas(bitmap);
            // The fill starts at (1,1), so the top row and left column of pixels are not covered
            // by it.
            canvas.drawRect(1, 1, width, height, paint);
            // Sections are outlined rectangles with rounded corners. Their paint and rect are
            // computed once and stored on the section; only the corner radius is rescaled on every
            // call.
            if (page.getSectionCount() > 0) {
                // Each slot holds a new paint only until it is stored on its section.
                Paint[] line = new Paint[page.getSectionCount()];
                for (int i = 0; i < page.getSectionCount(); i++) {
                    try {
                        float radius = (float) scaler.scale(page.getSection(i).getRadius());
                        if (page.getSection(i).getPaint() == null) {
                            double strokeWidth = scaler.scale(page.getSection(i).getStrokeWidth());
                            int x = (int) scaler.scale(page.getSection(i).getX());
                            int y = (int) scaler.scale(page.getSection(i).getY());
                            // Negative positions are clamped to the page edge, which shifts the
                            // box without shrinking it.
                            if (x < 0) x = 0;
                            if (y < 0) y = 0;
                            int length = (int) scaler.scale(page.getSection(i).getWidth());
                            int axis = (int) scaler.scale(page.getSection(i).getHeight());
                            line[i] = new Paint();
                            ColorParser parser = new ColorParser(context, false);
                            int fall = parser.parseColor(page.getSection(i).getColor());
                            line[i].setColor(fall);
                            // The accent style replaces the parsed colour with the theme accent
                            // colour.
                            if (page.getSection(i).getStyle().equals(context.getString(StringIds.styleAccent))) {
                                line[i].setColor(resources.getColor(ColorRes.accent));
                            }
                            // Strokes thinner than one pixel are widened to 1 so the outline stays
                            // visible.
                            if (strokeWidth < 1) strokeWidth = 1;
                            line[i].setStyle(Paint.Style.STROKE);
                            line[i].setStrokeWidth((float) strokeWidth);
                            RectF rectF;
                            // At rotation0 the stored height runs along x and the width along y;
                            // every other alignment puts the width along x. For example, length 40
                            // px and axis 120 px at rotation0 give a box 120 wide and 40 tall from
                            // (x, y).
                            if (page.getSection(i).getAlignment().equals(context.getString(StringIds.rotation0))) {
                                rectF = new RectF(x, y, x + axis, y + length);
                            } else {
                                rectF = new RectF(x, y, x + length, y + axis);
                            }
                            page.getSection(i).setRect(rectF);
                            page.getSection(i).setPaint(line[i]);
                        }
                        // Draws with the cached rect, so later changes to the section's position
                        // or size are not picked up once its paint is set.
                        canvas.drawRoundRect(page.getSection(i).getRect(), radius, radius, page.getSection(i).getPaint());
                        // The highlight key is the section's name. Its height goes in as the
                        // length argument and its width as the cross size, matching the rect
                        // orientation above.
                        drawPositioned(page.getSection(i).getName(), page.getSection(i).getX(), page.getSection(i).getY(), page.getSection(i).getHeight(), page.getSection(i).getWidth(), page.getSection(i).getAlignment(), canvas, false);
                    } catch (Exception error) {
                        logger.log(context.getString(StringIds.rendererTag), context.getString(StringIds.errorSections), error.getMessage());
                    }
                }
            }
            // Barcode elements: ItemLayout turns each element into a pixel rect and a caption
            // position. A missing bitmap is created once and cached on the element: rendered from
            // data when exporting, or a placeholder drawable in preview.
            if (page.getElementCount() > 0) {
                Paint[] shift = new Paint[page.getElementCount()];
                for (int i = 0; i < page.getElementCount(); i++) {
                    try {
                        Element element = page.getElement(i);
                        ItemLayout itemLayout = new ItemLayout(element,scaler,context,null);
                        int x1 = itemLayout.getMainLength();
                        int y1 = itemLayout.getMainThickness();
                        int x2 = itemLayout.getXPosition();
                        int y2 = itemLayout.getYPosition();
                        // Rect takes left, top, right, bottom, so ItemLayout's getters are read in
                        // that order whatever their names say.
                        Rect rect = new Rect(x1, y1, x2, y2);
                        if (element.getBitmap() == null) {
                            // When exporting, the real barcode is rendered at the two lengths
                            // ItemLayout computes. In preview, the placeholder that ItemLayout
                            // names is decoded instead.
                            if (exporting) {
                                int a = itemLayout.getFirstLength();
                                int b = itemLayout.getSecondLength();
                                String alignment = element.getRotation();
                                renderBitmap(element.getLabel2(), element.getHint(), a, b, alignment, element);
                            } else {
                                if (element.getBitmap() == null) {
                                    element.setBitmap(BitmapFactory.decodeResource(resources, itemLayout.getResourceId()));
                                }
                            }
                        }
                        // The bitmap is stretched to fill rect whatever its own size; a null
                        // source rect means the whole bitmap is used.
                        canvas.drawBitmap(element.getBitmap(), null, rect, new Paint());
                        // A caption is drawn only for the with-text style, in black, at the text
                        // size ItemLayout returns as a string.
                        if (page.getElement(i).getStyle().equals(context.getString(StringIds.styleWithText))) {
                            shift[i] = new Paint();
                            shift[i].setColor(Color.BLACK);
                            String capitalHeigth = itemLayout.getText();
                            shift[i].setTextSize(Float.parseFloat(capitalHeigth));
                            int xa = itemLayout.getXOffset();
                            int ya = itemLayout.getYOffset();
                            // The caption is rebuilt from hint, tag2 and label2 through
                            // PaddedValue on every draw, independently of the cached bitmap.
                            PaddedValue value = new PaddedValue(page.getElement(i).getHint(), page.getElement(i).getTag2(), page.getElement(i).getLabel2(), context, true);
                            String t = value.formatValue();
                            drawRotatedText(canvas, t, page.getElement(i).getRotation(), xa, ya, shift[i]);
                        }
                        // Elements are matched against the selection by their highlight value, not
                        // by a name.
                        drawHighlight(page.getElement(i).getHighlight(), itemLayout.getMainLength(), itemLayout.getMainThickness(), itemLayout.getXPosition(), itemLayout.getYPosition(), canvas);
                    } catch (Exception error) {
                        logger.log(context.getString(StringIds.rendererTag), context.getString(StringIds.errorElements), error.getMessage());
                    }
                }
            }
            // Notes are pictures loaded from a file or a bundled drawable. Each is rotated and
            // cached on the note the first time it is drawn.
            if (page.getNoteCount() > 0) {
                Drawable[] drawable = new Drawable[page.getNoteCount()];
                for (int i = 0; i < page.getNoteCount(); i++) {
                    Bitmap bitmap;
                    Drawable icon;
                    // These four conversions sit outside the per-note try blocks. A failure here
                    // ends the whole draw through the outer catch.
                    int x1 = (int) scaler.scale(page.getNote(i).getX());
                    int y1 = (int) scaler.scale(page.getNote(i).getY());
                    // x2 holds the scaled height and y2 the scaled width, despite the names.
                    int x2 = (int) scaler.scale(page.getNote(i).getHeight());
                    int y2 = (int) scaler.scale(page.getNote(i).getWidth());
                    try {
                        if (page.getNote(i).getBitmap() == null) {
                            String path = page.getNote(i).getSummary();
                            // The default path string selects the bundled default image instead of
                            // reading a file.
                            if (path.equals(context.getString(StringIds.defaultImagePath))) {
                                bitmap = BitmapFactory.decodeResource(resources, Drawables.defaultImage);
                            } else {
                                try {
                                    File f = new File(path);
                                    // A path that does not exist is retried under imageFolder in
                                    // the app's files directory. If that file is missing too, the
                                    // missing-image drawable is used.
                                    if (!f.exists()) {
                                        // fall back to the copy in the app's private files
                                        String relativePath = context.getString(StringIds.imageFolder) + File.separator + path;
                                        File privateFile = new File(context.getFilesDir(), relativePath);
                                        if (privateFile.exists()) {
                                            path = privateFile.getAbsolutePath();
                                            bitmap = BitmapFactory.decodeFile(path);
                                        } else {
                                            bitmap = BitmapFactory.decodeResource(resources, Drawables.missingImage);
                                        }
                                    } else {
                                        bitmap = BitmapFactory.decodeFile(path);
                                    }
                                } catch (Exception error) {
                                    logger.log(context.getString(StringIds.rendererTag), context.getString(StringIds.errorImageFile), error.getMessage());
                                    bitmap = BitmapFactory.decodeResource(resources, Drawables.missingImage);
                                }
                            }
                            // This local shadows the scaler field inside this block only. The
                            // loaded bitmap is turned once by the note's rotation and then
                            // cached on the note.
                            BitmapScaler scaler = new BitmapScaler();
                            bitmap = scaler.scale(bitmap, Float.parseFloat(page.getNote(i).getRotation()));
                            page.getNote(i).setBitmap(bitmap);
                        }
                        icon = new BitmapDrawable(resources, page.getNote(i).getBitmap());
                        drawable[i] = icon;
                    } catch (OutOfMemoryError error) {
                        logger.log(context.getString(StringIds.rendererTag),context.getString(StringIds.errorOutOfMemory),error.getMessage());
                    }
                    // After an OutOfMemoryError, drawable[i] is still null, so setBounds below
                    // throws and the note is logged and skipped.
                    icon = drawable[i];
                    // Unrotated notes use the width across and the height down; 90 and 270 swap
                    // them. For example x1=10, y1=20, width 200 px and height 120 px give
                    // (10,20)–(210,140), or (10,20)–(130,220) when turned.
                    int x3 = x1 + y2;
                    int y3 = y1 + x2;
                    try {
                        if ((page.getNote(i).getRotation().equals(context.getString(StringIds.rotation90))) || (page.getNote(i).getRotation().equals(context.getString(StringIds.rotation270)))) {
                            x3 = x1 + x2;
                            y3 = y1 + y2;
                        }
                        icon.setBounds(x1, y1, x3, y3);
                        icon.draw(canvas);
                        drawHighlight(page.getNote(i).getHighlight(), x1, y1, x3, y3, canvas);
                    } catch (Exception error) {
                        logger.log(context.getString(StringIds.rendererTag), context.getString(StringIds.errorNotes), error.getMessage());
                    }
                }
            }
            // Markers are single-line text items. Each label is stretched horizontally so it fills
            // a length worked out from its character count and spacing.
            if (page.getMarkerCount() > 0) {
                for (int i = 0; i < page.getMarkerCount(); i++) {
                    try {
                        ItemBase text = page.getMarker(i);
                        String label = text.getLabel();
                        // The parsed value is discarded. The call only makes a non-numeric
                        // rotation throw here, so such a marker is logged and skipped before
                        // anything is drawn.
                        Float.parseFloat(text.getKind());
                        if (settings != null) {
                            // When settings are present, a marker whose size equals defaultUnit
                            // shows the formatted counter from its extra field instead of its
                            // label. This text is recomputed on every draw.
                            if (text.getSize().equals(defaultUnit)) {
                                CounterRecord sum = new CounterRecord(text.getExtra(),"0",context);
                                label = sum.formatCurrent();
                            }
                        }
                        // The paint is built once and cached on the marker. Its colour, font and
                        // stretch are fixed from the label at the first draw, even if a counter's
                        // text changes later.
                        Paint paint1 = text.getPaint();
                        if (paint1 == null) {
                            paint1 = new Paint();
                            text.setPaint(paint1);
                            ColorParser colorParser = new ColorParser(context, false);
                            int hue = colorParser.parseColor(text.getRemark());
                            text.getPaint().setColor(hue);
                            if (text.getNote().equals(context.getString(StringIds.styleAccent))) {
                                text.getPaint().setColor(resources.getColor(ColorRes.accent));
                            }
                            // The font height is 1.4 times the scaled category, truncated to int;
                            // for example 20 px gives 28.
                            text.getPaint().setTextSize((int) (scaler.scale(text.getCategory()) * 1.4));
                            FontProfile fontParser = new FontProfile(context,text.getDate());
                            // SERIF stays the family unless the profile is an Android font whose
                            // name matches one of the three strings below.
                            Typeface font = Typeface.SERIF;
                            // For Android fonts, a style is applied only when the profile reports
                            // that it supports it. Bold-italic is gated by getStretched.
                            if (fontParser.getAndroidFont()) {
                                if (text.getDate().equals("Android Serif")) font = Typeface.SERIF;
                                if (text.getDate().equals("Android Sans Serif")) font =  Typeface.SANS_SERIF;
                                if (text.getDate().equals("Android Monospace")) font=  Typeface.MONOSPACE;
                                // No typeface is set when the subtitle matches none of the three
                                // styles, so the chosen family then has no effect.
                                if (text.getSubtitle().equals(context.getString(StringIds.fontStyleBold))) {
                                    if (fontParser.getBold()) {
                                        text.getPaint().setTypeface(Typeface.create(font, Typeface.BOLD));
                                    }
                                }
                                if (text.getSubtitle().equals(context.getString(StringIds.fontStyleItalic))) {
                                    if (fontParser.getItalic()) {
                                        text.getPaint().setTypeface(Typeface.create(font, Typeface.ITALIC));
                                    }
                                }
                                if (text.getSubtitle().equals(context.getString(StringIds.fontStyleBoldItalic))) {
                                    if (fontParser.getStretched()) {
                                        text.getPaint().setTypeface(Typeface.create(font, Typeface.BOLD_ITALIC));
                                    }
                                }
                            } else {
                                // Fonts that are not Android fonts always get the requested style
                                // on the SERIF family.
                                if (text.getSubtitle().equals(context.getString(StringIds.fontStyleBold))) {
                                    text.getPaint().setTypeface(Typeface.create(font, Typeface.BOLD));
                                }
                                if (text.getSubtitle().equals(context.getString(StringIds.fontStyleItalic))) {
                                    text.getPaint().setTypeface(Typeface.create(font, Typeface.ITALIC));
                                }
                                if (text.getSubtitle().equals(context.getString(StringIds.fontStyleBoldItalic))) {
                                    text.getPaint().setTypeface(Typeface.create(font, Typeface.BOLD_ITALIC));
                                }
                            }
                            Rect rect = new Rect();
                            text.getPaint().getTextBounds(label, 0, label.length(), rect);
                            // The target length is one tag unit per character plus a third of that
                            // between neighbours. For example, 4 characters with tag 2 give 8 +
                            // 3×0.667 ≈ 10.67 units before scaling.
                            float leading = Float.parseFloat(text.getTag());
                            float individualSpacing = leading;
                            int len = label.length();
                            float internalSpacing = individualSpacing / 3;
                            float loadedSpacing =  len * leading + (len - 1) * internalSpacing;
                            double loadedLength = scaler.scale(Float.toString(loadedSpacing));
                            // This is the label's measured width at the chosen size and typeface,
                            // before any horizontal stretch, because the paint is new.
                            double defaultTextWidth = rect.width();
                            // zoomX is the stretch that makes the measured width match the target.
                            // An empty label measures 0 wide, which gives a non-finite ratio
                            // rather than an exception.
                            float zoomX = (float) (loadedLength / defaultTextWidth);
                            if (text.getKind().equals( context.getString(StringIds.rotation90)) || text.getKind().equals(context.getString(StringIds.rotation270))) {
                                // Rotated labels longer than five characters get 6% more stretch.
                                if (label.length() > 5) zoomX *= 1.06;
                            }
                            text.getPaint().setTextScaleX(zoomX);
                            // The stretched pixel length is stored on the marker for the highlight
                            // box drawn below.
                            text.setScale(loadedLength);
                        }
                        drawScaledText(canvas, label, text.getKind(),text.getRegion(), text.getAuthor(), text.getPaint());
                        // The highlight key is the marker's path. The box uses the stored length
                        // along the text and the category font size across it, and it rises from
                        // the baseline because highlight is true.
                        drawDimension(text.getPath(),text.getRegion(), text.getAuthor(), text.getScale(), text.getCategory(), text.getKind(), canvas, true);
                    } catch (Exception error) {
                        logger.log(context.getString(StringIds.rendererTag), context.getString(StringIds.errorMarkers), error.getMessage());
                    }
                }
            }
            // Layers are text boxes: an outline in the layer-border colour plus the pieces
            // TextPaginator splits the layer into, each drawn like a marker. Nothing here is
            // cached, so every draw rebuilds the outline and all piece paints.
            if (page.getLayerCount() > 0) {
                Paint[] paint1 = new Paint[page.getLayerCount()];
                for (int i = 0; i < page.getLayerCount(); i++) {
                    try {
                        int x = (int) scaler.scale(page.getLayer(i).getX());
                        int y = (int) scaler.scale(page.getLayer(i).getY());
                        if (x < 0) x = 0;
                        if (y < 0) y = 0;
                        int width2 = (int) scaler.scale(page.getLayer(i).getWidth());
                        int height2 = (int) scaler.scale(page.getLayer(i).getHeight());
                        paint1[i] = new Paint();
                        paint1[i].setColor(resources.getColor(ColorRes.layerBorder));
                        paint1[i].setStyle(Paint.Style.STROKE);
                        paint1[i].setStrokeWidth(1);
                        RectF rect;
                        // At rotation 0 or 180 the height runs along x; at 90, 270 or any other
                        // value the width runs along x.
                        if (page.getLayer(i).getRotation().equals(context.getString(StringIds.rotation0)) || page.getLayer(i).getRotation().equals(context.getString(StringIds.rotation180))) {
                            rect = new RectF(x, y, x + height2, y + width2);
                        } else {
                            rect = new RectF(x, y, x + width2, y + height2);
                        }
                        canvas.drawRect(rect, paint1[i]);
                        TextPaginator paginator = new TextPaginator(context, page.getLayer(i));
                        Paint[] paint2 = new Paint[paginator.getPieces().size()];
                        for (int j = 0; j < paginator.getPieces().size(); j++) {
                            paint2[j] = new Paint();
                            ItemBase piece = paginator.getPieces().get(j);
                            // A null piece ends the loop, so no later piece of this layer is
                            // drawn.
                            if (piece == null) break;
                            ColorParser colorParser = new ColorParser(context, false);
                            // The colour comes from the layer, while the accent check uses each
                            // piece's own note.
                            int hue = colorParser.parseColor(page.getLayer(i).getColor());
                            paint2[j].setColor(hue);
                            if (piece.getNote().equals(context.getString(StringIds.styleAccent))) {
                                paint2[j].setColor(resources.getColor(ColorRes.accent));
                            }
                            // Same 1.4 factor as markers, truncated to int before it is stored as
                            // a float.
                            float symbolHeight = (int) (scaler.scale(piece.getCategory()) * 1.4);
                            paint2[j].setTextSize(symbolHeight);
                            FontProfile fontParser = new FontProfile(context, piece.getDate());
                            Typeface font = Typeface.SERIF;
                            if (fontParser.getAndroidFont()) {
                                if (piece.getDate().equals("Android Serif"))
                                    font = Typeface.SERIF;
                                if (piece.getDate().equals("Android Sans Serif"))
                                    font = Typeface.SANS_SERIF;
                                if (piece.getDate().equals("Android Monospace"))
                                    font = Typeface.MONOSPACE;
                                if (piece.getSubtitle().equals(context.getString(StringIds.fontStyleBold))) {
                                    if (fontParser.getBold()) {
                                        paint2[j].setTypeface(Typeface.create(font, Typeface.BOLD));
                                    }
                                }
                                if (piece.getSubtitle().equals(context.getString(StringIds.fontStyleItalic))) {
                                    if (fontParser.getItalic()) {
                                        paint2[j].setTypeface(Typeface.create(font, Typeface.ITALIC));
                                    }
                                }
                                if (piece.getSubtitle().equals(context.getString(StringIds.fontStyleBoldItalic))) {
                                    if (fontParser.getStretched()) {
                                        paint2[j].setTypeface(Typeface.create(font, Typeface.BOLD_ITALIC));
                                    }
                                }
                            } else {
                                if (piece.getSubtitle().equals(context.getString(StringIds.fontStyleBold))) {
                                    paint2[j].setTypeface(Typeface.create(font, Typeface.BOLD));
                                }
                                if (piece.getSubtitle().equals(context.getString(StringIds.fontStyleItalic))) {
                                    paint2[j].setTypeface(Typeface.create(font, Typeface.ITALIC));
                                }
                                if (piece.getSubtitle().equals(context.getString(StringIds.fontStyleBoldItalic))) {
                                    paint2[j].setTypeface(Typeface.create(font, Typeface.BOLD_ITALIC));
                                }
                            }
                            Rect rect2 = new Rect();
                            paint2[j].getTextBounds(piece.getLabel(), 0, piece.getLabel().length(), rect2);
                            // Same target length as markers, using the piece's tag as the spacing
                            // per character.
                            float loadedSpacing = piece.getLabel().length() * Float.parseFloat(piece.getTag()) + (piece.getLabel().length() - 1) * (Float.parseFloat(piece.getTag()) / 3);
                            double loadedLength = scaler.scale(Float.toString(loadedSpacing));
                            double defaultTextWidth = rect2.width();
                            float zoomX = (float) (loadedLength / defaultTextWidth);
                            // The result is discarded. A non-numeric piece rotation throws here,
                            // and because the catch covers the whole layer, the rest of this
                            // layer's pieces are skipped.
                            Float.parseFloat(piece.getKind());
                            if (piece.getKind().equals(context.getString(StringIds.rotation90)) || piece.getKind().equals(context.getString(StringIds.rotation270))) {
                                if (piece.getLabel().length() > 5) zoomX *= 1.06;
                            }
                            paint2[j].setTextScaleX(zoomX);
                            drawScaledText(canvas, piece.getLabel(), piece.getKind(), piece.getRegion(), piece.getAuthor(), paint2[j]);
                        }
                    } catch (Exception error) {
                        logger.log(context.getString(StringIds.rendererTag), context.getString(StringIds.errorLayers), error.getMessage());
                    }
                }
            }
            // Frames are straight lines whose paint is cached on the first draw. Position and
            // length are rescaled on every call, so only the colour and stroke width stay fixed.
            if (page.getFrameCount() > 0) {
                Paint[] line2 = new Paint[page.getFrameCount()];
                for (int i = 0; i < page.getFrameCount(); i++) {
                    try {
                        int x = (int) scaler.scale(page.getFrame(i).getX());
                        int y = (int) scaler.scale(page.getFrame(i).getY());
                        int z = (int) scaler.scale(page.getFrame(i).getLength());
                        if (page.getFrame(i).getPaint() == null) {
                            line2[i] = new Paint();
                            ColorParser colorParser = new ColorParser(context, false);
                            int hue = colorParser.parseColor(page.getFrame(i).getColor());
                            line2[i].setColor(hue);
                            if (page.getFrame(i).getStyle().equals(context.getString(StringIds.styleAccent))) {
                                line2[i].setColor(resources.getColor(ColorRes.accent));
                            }
                            double strokeWidth = scaler.scale(page.getFrame(i).getStrokeWidth());
                            if (strokeWidth < 1) strokeWidth = 1;
                            line2[i].setStyle(Paint.Style.STROKE);
                            line2[i].setStrokeWidth((float) strokeWidth);
                            page.getFrame(i).setPaint(line2[i]);
                        }
                        // Only the horizontal alignment draws along x; any other value draws
                        // downward from (x, y).
                        if (page.getFrame(i).getAlignment().equals(context.getString(StringIds.lineHorizontal))) {
                            canvas.drawLine(x, y, x + z, y, page.getFrame(i).getPaint());
                        } else {
                            canvas.drawLine(x, y, x, y + z, page.getFrame(i).getPaint());
                        }
                        // The highlight uses the length along the line and the stroke width across
                        // it. The frame's x and y are not clamped to zero as sections' are.
                        drawPositioned(page.getFrame(i).getName(), page.getFrame(i).getX(), page.getFrame(i).getY(), page.getFrame(i).getLength(), page.getFrame(i).getStrokeWidth(), page.getFrame(i).getAlignment(), canvas, false);
                    } catch (Exception error) {
                        logger.log(context.getString(StringIds.rendererTag), context.getString(StringIds.errorFrames), error.getMessage());
                    }
                }
            }
            // Drawings are ovals inscribed in a rect that, like a section's, is computed once
            // along with the paint and cached on the drawing.
            if (page.getDrawingCount() > 0) {
                Paint[] shape = new Paint[page.getDrawingCount()];
                for (int i = 0; i < page.getDrawingCount(); i++) {
                    try {
                        if (page.getDrawing(i).getPaint() == null) {
                            double strokeWidth = scaler.scale(page.getDrawing(i).getStrokeWidth());
                            int x = (int) scaler.scale(page.getDrawing(i).getX());
                            int y = (int) scaler.scale(page.getDrawing(i).getY());
                            int width2 = (int) scaler.scale(page.getDrawing(i).getWidthText());
                            int height2 = (int) scaler.scale(page.getDrawing(i).getHeight());
                            shape[i] = new Paint();
                            ColorParser colorParser = new ColorParser(context, false);
                            int fall = colorParser.parseColor(page.getDrawing(i).getColor());
                            shape[i].setColor(fall);
                            if (page.getDrawing(i).getStyle().equals(context.getString(StringIds.styleAccent))) {
                                shape[i].setColor(resources.getColor(ColorRes.accent));
                            }
                            shape[i].setStyle(Paint.Style.STROKE);
                            if (strokeWidth < 1) strokeWidth = 1;
                            shape[i].setStrokeWidth((float) strokeWidth);
                            RectF rectF;
                            // Same orientation rule as sections: rotation0 lays the height along
                            // x.
                            if (page.getDrawing(i).getAlignment().equals(context.getString(StringIds.rotation0))) {
                                rectF = new RectF(x, y, x + height2, y + width2);
                            } else {
                                rectF = new RectF(x, y, x + width2, y + height2);
                            }
                            page.getDrawing(i).setPaint(shape[i]);
                            page.getDrawing(i).setRect(rectF);
                        }
                        canvas.drawOval(page.getDrawing(i).getRect(), page.getDrawing(i).getPaint());
                        drawPositioned(page.getDrawing(i).getName(), page.getDrawing(i).getX(), page.getDrawing(i).getY(), page.getDrawing(i).getHeight(), page.getDrawing(i).getWidthText(), page.getDrawing(i).getAlignment(), canvas, false);
                    } catch (Exception error) {
                        logger.log(context.getString(StringIds.rendererTag), context.getString(StringIds.errorDrawings), error.getMessage());
                    }
                }
            }
            // Shapes follow the element pattern. When exporting, a check digit is appended to the
            // value and only its first 14 characters are rendered.
            if (page.getShapeCount() > 0) {
                Paint[] shift = new Paint[page.getShapeCount()];
                for (int i = 0; i < page.getShapeCount(); i++) {
                    try {
                        ItemLayout itemLayout = new ItemLayout(page.getShape(i),scaler,context,null);
                        int x1 = itemLayout.getMainLength();
                        int y1 = itemLayout.getMainThickness();
                        int x2 = itemLayout.getXPosition();
                        int y2 = itemLayout.getYPosition();
                        Rect rect = new Rect(x1, y1, x2, y2);
                        BarcodeField shape = page.getShape(i);
                        if (shape.getBitmap() == null) {
                            if (exporting) {
                                String value = shape.getLabel2();
                                String algorithm = context.getString(StringIds.checkDigitAlgorithm);
                                CheckDigitCalculator checkDigitCalculator = new CheckDigitCalculator(value,algorithm,context);
                                // The check digit comes from CheckDigitCalculator, using the
                                // algorithm named in resources.
                                value += checkDigitCalculator.getResult();
                                // A value shorter than 14 characters after the check digit makes
                                // substring throw, and the shape is logged and skipped. Longer
                                // values are cut to 14.
                                String number = value.substring(0, 14);
                                int a = itemLayout.getFirstLength();
                                int b = itemLayout.getSecondLength();
                                String alignment = shape.getRotation();
                                renderBitmap(number, shape.getHint(), a, b, alignment, shape);
                            } else {
                                shape.setBitmap(BitmapFactory.decodeResource(resources, itemLayout.getResourceId()));
                            }
                        }
                        canvas.drawBitmap(shape.getBitmap(), null, rect, new Paint());
                        if (page.getShape(i).getStyle().equals(context.getString(StringIds.styleWithText))) {
                            shift[i] = new Paint();
                            shift[i].setColor(Color.BLACK);
                            String capitalHeigth = itemLayout.getText();
                            shift[i].setTextSize(Float.parseFloat(capitalHeigth));
                            int xa = itemLayout.getXOffset();
                            int ya = itemLayout.getYOffset();
                            // The caption is built from label2 without the check digit.
                            PaddedValue value = new PaddedValue(page.getShape(i).getHint(),page.getShape(i).getTag2(), page.getShape(i).getLabel2(),context,true);
                            String t = value.formatValue();
                            drawRotatedText(canvas, t, page.getShape(i).getRotation(), xa, ya, shift[i]);
                        }
                        drawHighlight(page.getShape(i).getHighlight(), itemLayout.getMainLength(), itemLayout.getMainThickness(), itemLayout.getXPosition(), itemLayout.getYPosition(), canvas);
                    } catch (Exception error) {
                        logger.log(context.getString(StringIds.rendererTag), context.getString(StringIds.errorShapes), error.getMessage());
                    }
                }
            }
            // Badges follow the element pattern without a caption.
            if (page.getBadgeCount() > 0) {
                for (int i = 0; i < page.getBadgeCount(); i++) {
                    try {
                        BadgeElement badge = page.getBadge(i);
                        ItemLayout itemLayout = new ItemLayout(page.getBadge(i),scaler,context,null);
                        int x1 = itemLayout.getMainLength();
                        int y1 = itemLayout.getMainThickness();
                        int x2 = itemLayout.getXPosition();
                        int y2 = itemLayout.getYPosition();
                        Rect rect = new Rect(x1, y1, x2, y2);
                        if (badge.getBitmap() == null) {
                            if (exporting) {
                                int a = itemLayout.getFirstLength();
                                int b = itemLayout.getSecondLength();
                                String alignment = badge.getRotation();
                                renderBitmap(badge.getLabel2(), badge.getHint(), a, b, alignment, badge);
                            } else {
                                badge.setBitmap(BitmapFactory.decodeResource(resources, itemLayout.getResourceId()));
                            }
                        }
                        canvas.drawBitmap(badge.getBitmap(), null, rect, new Paint());
                        drawHighlight(page.getBadge(i).getHighlight(), itemLayout.getMainLength(), itemLayout.getMainThickness(), itemLayout.getXPosition(), itemLayout.getYPosition(), canvas);
                    } catch (Exception error) {
                        logger.log(context.getString(StringIds.rendererTag), context.getString(StringIds.errorBadges), error.getMessage());
                    }
                }
            }
            // Stickers follow the same pattern as badges: a cached bitmap, no caption, and a
            // highlight keyed by the highlight value.
            if (page.getStickerCount() > 0) {
                for (int i = 0; i < page.getStickerCount(); i++) {
                    try {
                        ItemLayout itemLayout = new ItemLayout(page.getSticker(i),scaler,context,null);
                        StickerElement sticker = page.getSticker(i);
                        int x1 = itemLayout.getMainLength();
                        int y1 = itemLayout.getMainThickness();
                        int x2 = itemLayout.getXPosition();
                        int y2 = itemLayout.getYPosition();
                        Rect rect = new Rect(x1, y1, x2, y2);
                        if (sticker.getBitmap() == null) {
                            if (exporting) {
                                int a = itemLayout.getFirstLength();
                                int b = itemLayout.getSecondLength();
                                String alignment = sticker.getRotation();
                                renderBitmap(sticker.getLabel2(),sticker.getHint(), a, b, alignment, sticker);
                            } else {
                                sticker.setBitmap(BitmapFactory.decodeResource(resources, itemLayout.getResourceId()));
                            }
                        }
                        canvas.drawBitmap(sticker.getBitmap(), null, rect, new Paint());
                        drawHighlight(page.getSticker(i).getHighlight(), itemLayout.getMainLength(), itemLayout.getMainThickness(), itemLayout.getXPosition(), itemLayout.getYPosition(), canvas);
                    } catch (Exception error) {
                        logger.log(context.getString(StringIds.rendererTag), context.getString(StringIds.errorStickers), error.getMessage());
                    }
                }
            }
            // Images never render from data. A missing bitmap is always the placeholder ItemLayout
            // chooses, even when exporting, and no highlight is drawn for them.
            if (page.getImageCount() > 0) {
                for (int i = 0; i < page.getImageCount(); i++) {
                    try {
                        ImageElement image = page.getImage(i);
                        ItemLayout itemLayout = new ItemLayout(page.getImage(i),scaler,context,null);
                        int x1 = itemLayout.getMainLength();
                        int y1 = itemLayout.getMainThickness();
                        int x2 = itemLayout.getXPosition();
                        int y2 = itemLayout.getYPosition();
                        Rect rect = new Rect(x1, y1, x2, y2);
                        if (image.getBitmap() == null) {
                            image.setBitmap(BitmapFactory.decodeResource(resources, itemLayout.getResourceId()));
                        }
                        canvas.drawBitmap(image.getBitmap(), null, rect, new Paint());
                    } catch (Exception error) {
                        logger.log(context.getString(StringIds.rendererTag), context.getString(StringIds.errorImages), error.getMessage());
                    }
                }
            }
            // Codabar items follow the element pattern. Their caption wraps the formatted value in
            // the item's prefix and suffix, which the value passed to renderBitmap does not
            // include.
            if (page.getTextCount() > 0) {
                Paint[] shift = new Paint[page.getTextCount()];
                for (int i = 0; i < page.getTextCount(); i++) {
                    try {
                        CodabarElement codabar = page.getText(i);
                        ItemLayout itemLayout = new ItemLayout(codabar,scaler,context,null);
                        int x1 = itemLayout.getMainLength();
                        int y1 = itemLayout.getMainThickness();
                        int x2 = itemLayout.getXPosition();
                        int y2 = itemLayout.getYPosition();
                        Rect rect = new Rect(x1, y1, x2, y2);
                        if (codabar.getBitmap() == null) {
                            if (exporting) {
                                int a = itemLayout.getFirstLength();
                                int b = itemLayout.getSecondLength();
                                String alignment = codabar.getRotation();
                                renderBitmap(codabar.getLabel2(), codabar.getHint(), a, b, alignment, codabar);
                            } else {
                                codabar.setBitmap(BitmapFactory.decodeResource(resources, itemLayout.getResourceId()));
                            }
                        }
                        canvas.drawBitmap(codabar.getBitmap(), null, rect, new Paint());
                        if (page.getText(i).getStyle().equals(context.getString(StringIds.styleWithText))) {
                            shift[i] = new Paint();
                            shift[i].setColor(Color.BLACK);
                            String capitalHeigth = itemLayout.getText();
                            shift[i].setTextSize(Float.parseFloat(capitalHeigth));
                            int xa = itemLayout.getXOffset();
                            int ya = itemLayout.getYOffset();
                            PaddedValue value = new PaddedValue(codabar.getHint(),codabar.getTag2(),codabar.getLabel2(),context,true);
                            String t = codabar.getPrefix() + value.formatValue() + codabar.getSuffix();
                            drawRotatedText(canvas, t, codabar.getRotation(), xa, ya, shift[i]);
                        }
                        drawHighlight(page.getText(i).getHighlight(), itemLayout.getMainLength(), itemLayout.getMainThickness(), itemLayout.getXPosition(), itemLayout.getYPosition(), canvas);
                    } catch (Exception error) {
                        logger.log(context.getString(StringIds.rendererTag),context.getString(StringIds.errorTexts),error.getMessage());
                    }
                }
            }
            // These items build their data on every draw, even when the bitmap is already cached.
            // The same formatted value feeds both the rendered barcode and the caption.
            if (page.getLineCount() > 0) {
                Paint[] shift = new Paint[page.getLineCount()];
                for (int i = 0; i < page.getLineCount(); i++) {
                    try {
                        Ean128Element line = page.getLine(i);
                        // The data is the line's AI table, as the command-language encoders read it.
                        PaddedValue value = new PaddedValue(line.getHint(), line.getTag2(), new LabelBuilder(line.getItemTable(), context, page).getPlainData(), context, true);
                        ItemLayout layout = new ItemLayout(line,scaler,context,null);
                        int x1 = layout.getMainLength();
                        int y1 = layout.getMainThickness();
                        int x2 = layout.getXPosition();
                        int y2 = layout.getYPosition();
                        Rect rect = new Rect(x1, y1, x2, y2);
                        if (line.getBitmap() == null) {
                            if (exporting) {
                                int a = layout.getFirstLength();
                                int b = layout.getSecondLength();
                                // Unlike the other kinds, the exported barcode gets the padded,
                                // formatted value rather than the raw label.
                                renderBitmap(value.formatValue(),line.getHint(), a, b, line.getRotation(), line);
                            } else {
                                line.setBitmap(BitmapFactory.decodeResource(resources, layout.getResourceId()));
                            }
                        }
                        canvas.drawBitmap(line.getBitmap(), null, rect, new Paint());
                        if (line.getStyle().equals(context.getString(StringIds.styleWithText))) {
                            shift[i] = new Paint();
                            shift[i].setColor(Color.BLACK);
                            String capitalHeigth = layout.getText();
                            shift[i].setTextSize(Float.parseFloat(capitalHeigth));
                            int xa = layout.getXOffset();
                            int ya = layout.getYOffset();
                            String t = value.formatValue();
                            drawRotatedText(canvas, t, line.getRotation(), xa, ya, shift[i]);
                        }
                        drawHighlight(line.getHighlight(), layout.getMainLength(), layout.getMainThickness(), layout.getXPosition(), layout.getYPosition(), canvas);
                    } catch (Exception error) {
                        logger.log(context.getString(StringIds.rendererTag),context.getString(StringIds.errorLines),error.getMessage());
                    }
                }
            }
        } catch (Exception error) {
            // An exception that escapes the per-item catches ends the pass here, so kinds later in
            // the drawing order are not drawn on that call.
            logger.log(context.getString(StringIds.rendererTag),context.getString(StringIds.errorRender),error.getMessage());
        }
    }

    /**
     * This is null before the first draw and stays blank when draw drew onto a supplied canvas.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
