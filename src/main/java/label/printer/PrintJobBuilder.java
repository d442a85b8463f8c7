/*
 * Turns a label Project into one printer command string held in output. The constructor runs
 * initFields, which loads CR LF, the resource key strings and the scale factor. It then runs
 * build, which appends the page setup, one section per item kind and an end marker, always in the
 * same order. The item builders convert design-unit positions to dots by multiplying by scale,
 * adjust the anchor for rotation and format the commands for each item. Text in Android fonts,
 * ovals and pictures are first drawn onto bitmaps, and encodeBitmap packs those bitmaps into Q
 * graphic commands. Items fed by counters share commandCount, which numbers each counter
 * definition in the order build reaches them.
 */
package label.printer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import res.R;
import app.font.FontProfile;
import app.label2.BitmapScaler;
import app.label2.LabelEstimator;
import app.label2.TextPaginator;
import app.logging.ErrorLogger;
import app.model.BadgeElement;
import app.model.BarcodeField;
import app.model.CodabarElement;
import app.model.Element;
import app.model.Ean128Element;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.ItemTable;
import app.model.LabelBuilder;
import app.model.LayoutItem;
import app.model.PaddedValue;
import app.model.Project;
import app.model.SavedItem;
import app.model.StickerElement;
import app.model.ThumbnailItem;
import app.pricing.CounterRecord;
import app.printer2.ConnectionCredentials;
import app.printer2.DeviceDetails;
import app.printer2.PrinterSettings;
import app.printer2.PrinterSettings2;
import app.printer2.SettingEntry;
import app.store.ApplicatorDatabase;
import app.store.CutterDatabase;
import app.store.DispenserListDatabase;

import java.util.ArrayList;

/**
 * The job is built once, from the constructor, and getOutput only reads the stored result, so
 * later changes to the project are not reflected in it.
 */
public class PrintJobBuilder {

    /**
     * Used for resource strings, for the helper objects created per item (estimators, counter
     * records, font profiles) and for opening the device stores.
     */
    private Context context;
    private Resources resources;

    /**
     * Supplies the page-header values (width, density, language, offset, copies name, port) and
     * the model and address from which initFields reads the scale.
     */
    private PrinterSettings settings;
    /**
     * When null, nothing is built; every builder dereferences it without a check.
     */
    private Project document;
    private String docId;

    /**
     * These three stay null unless buildPageHeader finds a copies name other than the automatic
     * string; each use below is guarded by a null check.
     */
    private DeviceDetails cutSettings;
    private ConnectionCredentials frameSettings;
    private SettingEntry barSettings;

    /**
     * Stays empty when the constructor receives a null document.
     */
    private String output = "";
    /**
     * Dots per design unit, 0 until initFields parses it. Coordinates and sizes are multiplied by
     * it and truncated to int, so 12.4 units at scale 8 become 99 dots.
     */
    private double scale = 0;

    /**
     * Set to CR LF in initFields; every command line ends with it.
     */
    private String lineBreak;
    /**
     * Rotation keys loaded from resources. Builders compare an item's rotation or kind string
     * against them, and encodeBitmap uses them to choose the pixel order.
     */
    private String keyNone;
    private String keyOne;
    private String keyTwo;
    private String keyThree;
    private String keyLine;
    /**
     * An item's active, readable, tag, subtitle or variant field must equal this string to count
     * as on; most item builders stop at the first item whose flag differs.
     */
    private String keyDefault;
    /**
     * Type keys that select the barcode command family in buildBlockItems.
     */
    private String keyLabel;
    private String keyLabelAlt;
    private String keyTitle;
    private String keyTitleAlt;
    private String keyImage;
    private String keyImageAlt;
    private String keyImageOther;
    /**
     * An item whose source, or whose size for text markers, equals this key takes its data from a
     * counter record instead of literal text.
     */
    private String keyFontName;
    /**
     * Numbers the counter definitions across the whole job. Each counter item uses the current
     * value for both its definition and its ^C reference, then increments it, so the indices
     * follow the order of calls in build.
     */
    private int commandCount = 0;
    /**
     * Receives the exception message when renderTexts fails.
     */
    private ErrorLogger logger;
    /**
     * When true, renderTexts never rasterises text and always emits printer-font AT commands.
     */
    private boolean compressed = false;

    public PrintJobBuilder(PrinterSettings settings, Project document, String docId, Context context, boolean compressed) {

        this.settings = settings;
        this.document = document;
        this.docId = docId;
        this.context = context;
        this.compressed = compressed;
        this.logger = new ErrorLogger(context);
        resources = context.getResources();
        // With a null document, the key strings and scale are never loaded and output stays empty.
        if (document != null) {
            document.getSettings();
            // initFields must run first, because build reads scale, lineBreak and every key
            // string; with scale still 0, every coordinate would come out as 0.
            initFields();
            build();
        }
    }

    /**
     * Emits one BO command per item from getText and stops at the first inactive item, so items
     * listed after it are never printed. The anchor moves with rotation: keyOne adds the scaled
     * height to left, keyTwo adds the estimated extent h to left and the height to top, and
     * keyThree adds h to top. With scale 8, x 10 and height 5, keyOne gives left 80 + 40 = 120 and
     * rotation field 1.
     */
    private String buildBoxCommands() {
        String out = "";
        // Starts as N and is not reset per item, so an item whose rotation matches none of the
        // four keys inherits the previous item's value.
        String shp = "N";
        for (int i = 0; i < document.getTextCount(); i++) {
            CodabarElement l = document.getText(i);
            if (l.getActive().equals(keyDefault)) {
                String left = Integer.toString((int) (Double.parseDouble(l.getX()) * scale));
                String top = Integer.toString((int) (Double.parseDouble(l.getY()) * scale));
                String w = Integer.toString((int) (Double.parseDouble(l.getHeight()) * scale));
                LabelEstimator t = new LabelEstimator(l, context, null, null, null, settings);
                // h is the extent that LabelEstimator reports for the item, converted here to
                // dots; it feeds the keyTwo and keyThree offsets.
                double h = Double.parseDouble(t.getResult()) * scale;
                if (l.getRotation().equals(keyNone)) {
                    shp = "0";
                }
                if (l.getRotation().equals(keyOne)) {
                    left = Integer.toString(Integer.parseInt(left) + Integer.parseInt(w));
                    shp = "1";
                }
                if (l.getRotation().equals(keyTwo)) {
                    left = Integer.toString((int) (Integer.parseInt(left) + h));
                    top = Integer.toString(Integer.parseInt(top) + Integer.parseInt(w));
                    shp = "2";
                }
                if (l.getRotation().equals(keyThree)) {
                    top = Integer.toString((int) (Integer.parseInt(top) + h));
                    shp = "3";
                }
                String fil = "0";
                // The field after rotation is 1 when the readable flag equals keyDefault,
                // otherwise 0.
                if (l.getReadable().equals(keyDefault)) {
                    fil = "1";
                }
                String delim = l.getPrefix();
                String delim2 = l.getSuffix();
                String rot = l.getWideWidth();
                String fontId = l.getNarrowWidth();
                String cmd = "BO," + left + "," + top + "," + fontId + "," + rot + "," + w + "," + shp + "," + fil + ",";
                // Literal data is wrapped in the item's prefix and suffix. For counter data, the
                // counter definition comes first on its own line, followed by the same command
                // header ending in ^C and the counter index instead of text.
                if (l.getSource().equals(keyFontName) == false) {
                    cmd += delim + l.getData() + delim2 + lineBreak;
                } else {
                    CounterRecord d = new CounterRecord(l.getCounter(), docId, context);
                    String def = d.buildCommand(Integer.toString(commandCount)) + lineBreak + cmd + "^C" + Integer.toString(commandCount) + lineBreak;
                    commandCount++;
                    cmd = def;
                }
                out += cmd;
            } else {
                break;
            }
        }
        return out;
    }

    /**
     * Emits an XRB command for each image item until the first inactive one. The anchor and
     * rotation field follow the same rules as the BO commands, and the scaled cell size is the
     * third field.
     */
    private String buildTextCommands() {
        String out = "";
        String shp = "N";
        for (int i = 0; i < document.getImageCount(); i++) {
            ImageElement l = document.getImage(i);
            if (l.getActive().equals(keyDefault)) {
                String left = Integer.toString((int) (Double.parseDouble(l.getX()) * scale));
                String top = Integer.toString((int) (Double.parseDouble(l.getY()) * scale));
                String w = Integer.toString((int) (Double.parseDouble(l.getHeight()) * scale));
                LabelEstimator e = new LabelEstimator(l, context, null, null, l, settings);
                double h = Double.parseDouble(e.getResult()) * scale;
                String text = Integer.toString((int) (Double.parseDouble(l.getCellSize()) * scale));

                if (l.getRotation().equals(keyNone)) {
                    shp = "0";
                }
                if (l.getRotation().equals(keyOne)) {
                    left = Integer.toString(Integer.parseInt(left) + Integer.parseInt(w));
                    shp = "1";
                }
                if (l.getRotation().equals(keyTwo)) {
                    left = Integer.toString((int) (Integer.parseInt(left) + h));
                    top = Integer.toString(Integer.parseInt(top) + Integer.parseInt(w));
                    shp = "2";
                }
                if (l.getRotation().equals(keyThree)) {
                    top = Integer.toString((int) (Integer.parseInt(top) + h));
                    shp = "3";
                }
                String text1 = l.getData();
                // The length field counts bytes in the platform default charset, so a character
                // that encodes to several bytes counts more than once; the data follows a bare CR.
                byte[] b = text1.getBytes();
                out += "XRB" + left + "," + top + "," + text + "," + shp + "," + b.length + "\r" + text1 + lineBreak;
            } else {
                break;
            }
        }
        return out;
    }

    /**
     * Emits one BU command per line item until the first inactive one. The data comes from
     * LabelBuilder over the item's table rather than from a data field, and this builder has no
     * counter branch.
     */
    private String buildBarcodeCommands() {
        String out = "";
        // Starts as ? and carries over between items whose rotation matches no key.
        String shp = "?";
        for (int i = 0; i < document.getLineCount(); i++) {
            Ean128Element l = document.getLine(i);
            if (l.getActive().equals(keyDefault) == false) {
                break;
            }
            ItemTable d = l.getTable();
            LabelBuilder b = new LabelBuilder(d, context, document);
            String bc = b.getPlainData();
            String left = Integer.toString((int) (Double.parseDouble(l.getX()) * scale));
            String top = Integer.toString((int) (Double.parseDouble(l.getY()) * scale));
            String w = Integer.toString((int) (Double.parseDouble(l.getHeight()) * scale));
            LabelEstimator t = new LabelEstimator(l, context, null, null, null, settings);
            double h = Double.parseDouble(t.getResult()) * scale;
            if (l.getRotation().equals(keyNone)) {
                shp = "0";
            }
            if (l.getRotation().equals(keyOne)) {
                left = Integer.toString(Integer.parseInt(left) + Integer.parseInt(w));
                shp = "1";
            }
            if (l.getRotation().equals(keyTwo)) {
                left = Integer.toString((int) (Integer.parseInt(left) + h));
                top = Integer.toString(Integer.parseInt(top) + Integer.parseInt(w));
                shp = "2";
            }
            if (l.getRotation().equals(keyThree)) {
                top = Integer.toString((int) (Integer.parseInt(top) + h));
                shp = "3";
            }
            String shp2 = "0";
            if (l.getReadable().equals(keyDefault)) {
                shp2 = "1";
            }
            // Only the fourth field gets the 0-to-1 substitution; the third is the raw bar width
            // parsed and truncated. A bar width of 0 therefore yields 0 and 1 in those two fields,
            // and 2.7 yields 2 and 2.7.
            String size = l.getBarWidth();
            if (size.equals("0")) {
                size = "1";
            }
            out += "BU," + left + "," + top + "," + Integer.toString((int) Double.parseDouble(l.getBarWidth())) + "," + size + "," + w + "," + shp + "," + shp2 + "," + bc + lineBreak;
        }
        return out;
    }

    /**
     * Emits one barcode command per item from getShape until the first inactive one. The letters
     * after B are N2 when the item's font name equals the barcode font resource, otherwise Z.
     */
    private String buildBoxItems() {
        String out = "";
        String shp = "?";
        for (int i = 0; i < document.getShapeCount(); i++) {
            BarcodeField l = document.getShape(i);
            if (l.getActive().equals(keyDefault)) {
                String left = Integer.toString((int) (Double.parseDouble(l.getX()) * scale));
                String top = Integer.toString((int) (Double.parseDouble(l.getY()) * scale));
                String w = Integer.toString((int) (Double.parseDouble(l.getHeight()) * scale));
                LabelEstimator t = new LabelEstimator(l, context, null, null, null, settings);
                double h = Double.parseDouble(t.getResult()) * scale;
                if (l.getRotation().equals(keyNone)) {
                    shp = "0";
                }

                if (l.getRotation().equals(keyOne)) {
                    left = Integer.toString(Integer.parseInt(left) + Integer.parseInt(w));
                    shp = "1";
                }
                if (l.getRotation().equals(keyTwo)) {
                    left = Integer.toString((int) (Integer.parseInt(left) + h));
                    top = Integer.toString(Integer.parseInt(top) + Integer.parseInt(w));
                    shp = "2";
                }
                if (l.getRotation().equals(keyThree)) {
                    top = Integer.toString((int) (Integer.parseInt(top) + h));
                    shp = "3";
                }
                String fil = "0";
                if (l.getReadable().equals(keyDefault)) {
                    fil = "1";
                }
                // Up to 13 characters of the data are sent. Anything beyond
                // 13 is dropped.
                String text = l.getData().substring(0, Math.min(13, l.getData().length()));
                String rot = l.getWideWidth();
                String fid = l.getNarrowWidth();
                // Wide width, with 0 raised to 1, goes in the fifth field; narrow width goes
                // unchanged in the fourth.
                String size = rot;
                if (size.equals("0")) {
                    size = "1";
                }
                String s2 = "Z";
                if (l.getFontName().equals(resources.getString(R.string.barcode_fontName))) {
                    s2 = "N2";
                }
                String cmd = "B" + s2 + "," + left + "," + top + "," + fid + "," + size + "," + w + "," + shp + "," + fil + ",";
                // Same counter pattern as the BO commands; the truncated text is used only for
                // literal data.
                if (l.getSource().equals(keyFontName) == false) {
                    cmd += text + lineBreak;
                } else {
                    CounterRecord d = new CounterRecord(l.getCounter(), docId, context);
                    String def = d.buildCommand(Integer.toString(commandCount)) + lineBreak + cmd + "^C" + Integer.toString(commandCount) + lineBreak;
                    commandCount++;
                    cmd = def;
                }
                out += cmd;
            } else {
                break;
            }
        }
        return out;
    }

    /**
     * For each sticker item until the first inactive one, emits a PC header line followed by a
     * line holding the data wrapped in &* markers.
     */
    private String buildPcItems() {
        String out = "";
        // rot holds the mode code and, like shp, is not reset per item. It starts at 1 and keeps
        // the last match when the mode equals none of the nine samplePC strings.
        String rot = "1";
        String shp = "0";
        for (int i = 0; i < document.getStickerCount(); i++) {
            StickerElement l = document.getSticker(i);
            if (l.getActive().equals(keyDefault)) {
                String left = Integer.toString((int) (Double.parseDouble(l.getX()) * scale));
                String top = Integer.toString((int) (Double.parseDouble(l.getY()) * scale));
                String w = Integer.toString((int) (Double.parseDouble(l.getHeight()) * scale));
                LabelEstimator t = new LabelEstimator(l, context, null, l, null, settings);
                double h = Double.parseDouble(t.getResult()) * scale;
                // Bit width divided by 8 and truncated, without scaling, so 100 gives 12.
                String byte_w = Integer.toString((int) (Double.parseDouble(l.getBitWidth()) / 8));
                if (l.getRotation().equals(keyNone)) {
                    shp = "0";
                }
                if (l.getRotation().equals(keyOne)) {
                    left = Integer.toString(Integer.parseInt(left) + Integer.parseInt(w));
                    shp = "1";
                }
                if (l.getRotation().equals(keyTwo)) {
                    left = Integer.toString((int) (Integer.parseInt(left) + h));
                    top = Integer.toString(Integer.parseInt(top) + Integer.parseInt(w));
                    shp = "2";
                }
                if (l.getRotation().equals(keyThree)) {
                    top = Integer.toString((int) (Integer.parseInt(top) + h));
                    shp = "3";
                }

                // The nine mode strings map in order to codes 0 through 8.
                if (l.getMode().equals(resources.getString(R.string.samplePC_0))) {
                    rot = "0";
                }
                if (l.getMode().equals(resources.getString(R.string.samplePC_1))) {
                    rot = "1";
                }
                if (l.getMode().equals(resources.getString(R.string.samplePC_2))) {
                    rot = "2";
                }
                if (l.getMode().equals(resources.getString(R.string.samplePC_3))) {
                    rot = "3";
                }
                if (l.getMode().equals(resources.getString(R.string.samplePC_4))) {
                    rot = "4";
                }
                if (l.getMode().equals(resources.getString(R.string.samplePC_5))) {
                    rot = "5";
                }
                if (l.getMode().equals(resources.getString(R.string.samplePC_6))) {
                    rot = "6";
                }
                if (l.getMode().equals(resources.getString(R.string.samplePC_7))) {
                    rot = "7";
                }
                if (l.getMode().equals(resources.getString(R.string.samplePC_8))) {
                    rot = "8";
                }

                // Bit width scaled by scale/8 and truncated: 100 gives 100 at scale 8 and 150 at
                // scale 12.
                int w_mm = (int) (Double.parseDouble(l.getBitWidth()) * (scale / 8));

                String size = l.getSize();
                String txt = l.getStyle();
                String cnt = l.getData();
                // The byte length of the data in the platform default charset goes in the header's
                // eighth field.
                byte[] bt = cnt.getBytes();
                String cmd = "PC" + left + "," + top + "," + byte_w + "," + w_mm + "," + txt + "," + size + "," + rot + "," + bt.length + "," + shp + lineBreak;
                out += cmd;
                out += "&*" + cnt + "&*" + lineBreak;
            } else {
                break;
            }
        }
        return out;
    }

    /**
     * Emits one W command per badge item until the first inactive one. Model, error level,
     * encoding and mask are each turned into a printer code by comparing them against resource
     * strings.
     */
    private String buildWriteItems() {
        String out = "";

        // Not reset per item, so a badge whose error level matches none of the four strings keeps
        // the previous badge's level, or H for the first badge.
        String corr = "H";

        for (int i = 0; i < document.getBadgeCount(); i++) {
            BadgeElement l = document.getBadge(i);
            if (l.getActive().equals(keyDefault)) {
                String left = Integer.toString((int) (Double.parseDouble(l.getX()) * scale));
                String top = Integer.toString((int) (Double.parseDouble(l.getY()) * scale));
                // Module width is scaled by half of scale: module 3 at scale 8 gives 12.
                String mWidth = Integer.toString((int) (Double.parseDouble(l.getModuleWidth()) * (scale / 2)));
                String content = l.getData();

                // The model field is 1 only for the model-1 string and 2 otherwise; the encoding
                // field defaults to 2 and is reset for every badge.
                String froePos = "2";
                String reverse = "2";

                if (l.getModel().equals(resources.getString(R.string.qr_model1))) {
                    froePos = "1";
                }

                if (l.getErrorLevel().equals(resources.getString(R.string.level_h))) {
                    corr = "H";
                }
                if (l.getErrorLevel().equals(resources.getString(R.string.level_l))) {
                    corr = "L";
                }
                if (l.getErrorLevel().equals(resources.getString(R.string.level_q))) {
                    corr = "Q";
                }
                if (l.getErrorLevel().equals(resources.getString(R.string.level_m))) {
                    corr = "M";
                }

                if (l.getEncoding().equals(resources.getString(R.string.encoding_jis))) {
                    reverse = "3";
                }
                if (l.getEncoding().equals(resources.getString(R.string.encoding_sjis))) {
                    reverse = "2";
                }
                if (l.getEncoding().equals(resources.getString(R.string.encoding_utf8))) {
                    reverse = "4";
                }
                if (l.getEncoding().equals(resources.getString(R.string.normalQr))) {
                    reverse = "1";
                }

                // Any mask other than the automatic string is passed through unchanged.
                String mask = l.getMask();
                if (mask.equals(resources.getString(R.string.maskAuto))) {
                    mask = "8";
                }

                // The byte length uses the platform default charset, and the content follows a
                // bare CR, as in the XRB command.
                String cmd = "W" + left + "," + top + "," + reverse + "," + froePos + "," + corr + "," + mask + "," + mWidth + "," + content.getBytes().length + "\r" + content + lineBreak;
                out += cmd;
            } else {
                break;
            }
        }
        return out;
    }

    /**
     * Emits one barcode command per element item until the first inactive one, choosing the
     * command family by type. keyLabel gives BE and keyLabelAlt gives BB. Either title key gives
     * BA, or BA2 when the variant equals keyDefault. Any of the three image keys gives BQ.
     */
    private String buildBlockItems() {
        String out = "";
        String fil = "?";
        String shp = fil;
        // Starts as ?, so an item of no known type that comes before any typed item sends ?
        // followed by an empty text as its whole line.
        String cmd = shp;
        for (int i = 0; i < document.getElementCount(); i++) {
            Element l = document.getElement(i);
            if (l.getActive().equals(keyDefault) == false) {
                break;
            }
            String left = Integer.toString((int) (Double.parseDouble(l.getX()) * scale));
            String top = Integer.toString((int) (Double.parseDouble(l.getY()) * scale));
            String w = Integer.toString((int) (Double.parseDouble(l.getHeight()) * scale));
            LabelEstimator t = new LabelEstimator(l, context, null, null, null, settings);
            double h = Double.parseDouble(t.getResult()) * scale;
            if (l.getRotation().equals(keyNone)) {
                shp = "0";
            }
            if (l.getRotation().equals(keyOne)) {
                left = Integer.toString(Integer.parseInt(left) + Integer.parseInt(w));
                shp = "1";
            }
            if (l.getRotation().equals(keyTwo)) {
                left = Integer.toString((int) (Integer.parseInt(left) + h));
                top = Integer.toString(Integer.parseInt(top) + Integer.parseInt(w));
                shp = "2";
            }
            if (l.getRotation().equals(keyThree)) {
                top = Integer.toString((int) (Integer.parseInt(top) + h));
                shp = "3";
            }
            fil = "0";
            if (l.getReadable().equals(keyDefault)) {
                fil = "1";
            }
            // Formats the data for the item's type and variant; the title types ignore the result
            // and send the raw data instead.
            PaddedValue e = new PaddedValue(l.getType(), l.getVariant(), l.getData(), context, false);
            String text = "";
            if (l.getType().equals(keyLabel)) {
                text = e.formatValue();
                // For BE, BB and BQ, the bar width, with 0 raised to 1, fills both the fourth and
                // fifth fields.
                String rot = l.getBarWidth();
                if (rot.equals("0")) {
                    rot = "1";
                }
                cmd = "BE," + left + "," + top + "," + rot + "," + rot + "," + w + "," + shp + "," + fil + ",";
            }
            if (l.getType().equals(keyLabelAlt)) {
                text = e.formatValue();
                String rot = l.getBarWidth();
                if (rot.equals("0")) {
                    rot = "1";
                }
                cmd = "BB," + left + "," + top + "," + rot + "," + rot + "," + w + "," + shp + "," + fil + ",";
            }
            if (l.getType().equals(keyTitle) || l.getType().equals(keyTitleAlt)) {
                text = l.getData();
                String rot = l.getWideWidth();
                // Title types put narrow width in the fourth field and wide width in the fifth,
                // both unchanged.
                String fid = l.getNarrowWidth();
                String fs = "A";
                if (l.getVariant().equals(keyDefault)) {
                    fs = "A2";
                }
                cmd = "B" + fs + "," + left + "," + top + "," + fid + "," + rot + "," + w + "," + shp + "," + fil + ",";
            }
            if (l.getType().equals(keyImage) || l.getType().equals(keyImageAlt) || l.getType().equals(keyImageOther)) {
                text = e.formatValue();
                String rot = l.getBarWidth();
                if (rot.equals("0")) {
                    rot = "1";
                }
                cmd = "BQ," + left + "," + top + "," + rot + "," + rot + "," + w + "," + shp + "," + fil + ",";
            }

            // the command header is reused by later items that match no type, so it is not changed here
            String row;
            if (l.getSource().equals(keyFontName) == false) {
                row = cmd + text + lineBreak;
            } else {
                CounterRecord d = new CounterRecord(l.getCounter(), docId, context);
                row = d.buildCommand(Integer.toString(commandCount)) + lineBreak + cmd + "^C" + Integer.toString(commandCount) + lineBreak;
                commandCount++;
            }
            out += row;
        }
        return out;
    }

    /**
     * Draws each drawing item as an oval outline on its own bitmap and encodes it with
     * encodeBitmap. There is no active check here, and the loop never stops early.
     */
    private String buildEllipses() {
        String out = "";
        for (int i = 0; i < document.getDrawingCount(); i++) {
            // Stroke width in dots; values under 1 are raised to 1 so that thin outlines still
            // draw.
            double l = Double.parseDouble(document.getDrawing(i).getLineWidth()) * scale;
            int width = (int) (Double.parseDouble(document.getDrawing(i).getWidthText()) * scale);
            int height = (int) (Double.parseDouble(document.getDrawing(i).getHeight()) * scale);
            // The two size strings are swapped relative to the pixel sizes. In both branches
            // below, the bitmap's width in dots ends up equal to the width string passed to
            // encodeBitmap times scale, which is how many pixels per row encodeBitmap's keyNone
            // path reads.
            String width_mm = document.getDrawing(i).getHeight();
            String height_mm = document.getDrawing(i).getWidthText();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            if (l < 1) {
                l = 1;
            }
            paint.setStrokeWidth((float) l);

            // For the keyOne-valued orientation, the strings swap back; otherwise the pixel sizes
            // swap. With width text 30 and height 10 at scale 8, the default orientation gives an
            // 80 x 240 bitmap with width string 10, and the keyOne orientation gives a 240 x 80
            // bitmap with width string 30.
            if (document.getDrawing(i).getOrientation().equals(resources.getString(R.string.textItemOne))) {
                String oldWidth_MM = width_mm;
                width_mm = height_mm;
                height_mm = oldWidth_MM;
            } else {
                int oldWidth = width;
                width = height;
                height = oldWidth;
            }

            String name = document.getDrawing(i).getX();

            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Insetting the oval by half the stroke keeps the outer edge of the stroke inside the
            // bitmap instead of clipping it at the border.
            int dim = (int) (l / 2);
            RectF a = new RectF(0 + dim, 0 + dim, width - dim, height - dim);
            Canvas c = new Canvas();
            c.setBitmap(b);
            c.drawOval(a, paint);
            // Encoded with type keyNone, so there is no rotation, and without the darkness test,
            // so only opaque black pixels print; the X and Y strings give the position in design
            // units.
            String def = encodeBitmap(b, width_mm, height_mm, name, document.getDrawing(i).getY(), keyNone, "ELLIPSE" + i, false);
            out += def;
        }
        return out;
    }

    /**
     * Ends the job; build always appends this last.
     */
    private String buildEndMarker() {
        String out = "E" + lineBreak;
        return out;
    }

    /**
     * Emits three setup commands from the project's settings. ^Q and ^W carry two stored sizes
     * truncated to whole numbers, so 52.9 gives 52, and ^G carries the paper kind.
     */
    private String buildHeader() {
        String out = "";

        String width = Integer.toString((int) Double.parseDouble(document.getSettings().getSharedLabel()));
        String length = Integer.toString((int) Double.parseDouble(document.getSettings().getSharedPath()));
        out += "^Q" + width + lineBreak;
        out += "^W" + length + lineBreak;
        // The paper code is 1 by default, 0 for the transfer kind and 2 for gap or black.
        String paper = "1";
        if (document.getSettings().getKind().equals(resources.getString(R.string.transfer))) {
            paper = "0";
        }
        if (document.getSettings().getKind().equals(resources.getString(R.string.gap)) || document.getSettings().getKind().equals(resources.getString(R.string.black))) {
            paper = "2";
        }

        out += "^G" + paper + lineBreak;
        return out;
    }

    /**
     * Emits an Lo command per frame item until the first one whose tag differs from keyDefault.
     * The fields are the start point and end point in dots. For keyLine, the end adds extra
     * horizontally and note vertically; otherwise the two are swapped. With label 10, kind 5,
     * extra 20, note 1 and scale 8, keyLine gives Lo,80,40,240,48.
     */
    private String buildLines() {
        String out = "";
        for (int i = 0; i < document.getFrameCount(); i++) {
            SavedItem t = document.getFrame(i);
            if (t.getTag().equals(keyDefault) == false) {
                break;
            }
            String left = Integer.toString((int) (Double.parseDouble(t.getLabel()) * scale));
            String top = Integer.toString((int) (Double.parseDouble(t.getKind()) * scale));
            String width;
            String height;
            if (t.getSize().equals(keyLine)) {
                width = Integer.toString((int) (Double.parseDouble(t.getLabel()) * scale + Double.parseDouble(t.getExtra()) * scale));
                height = Integer.toString((int) (Double.parseDouble(t.getKind()) * scale + Double.parseDouble(t.getNote()) * scale));
            } else {
                width = Integer.toString((int) (Double.parseDouble(t.getLabel()) * scale + Double.parseDouble(t.getNote()) * scale));
                height = Integer.toString((int) (Double.parseDouble(t.getKind()) * scale + Double.parseDouble(t.getExtra()) * scale));
            }
            String arc = "o";
            String cmd = "L" + arc + "," + left + "," + top + "," + width + "," + height + lineBreak;
            out += cmd;
        }
        return out;
    }

    /**
     * Splits each layer into pieces with TextPaginator and renders them the same way as markers,
     * then concatenates the per-layer outputs. Because renderTexts catches its own errors, a layer
     * that fails part-way still lets later layers render.
     */
    private String buildRects() {
        String out = "";
        for (int i = 0; i < document.getLayerCount(); i++) {
            TextPaginator f = new TextPaginator(context, document.getLayer(i));
            ArrayList<ItemBase> q = f.getPieces();
            out += renderTexts(q);
        }
        return out;
    }

    /**
     * For each note item, loads an image, scales it to the item's note and extra sizes in dots,
     * and encodes it with the darkness test on, so dark colours print as well as pure black.
     */
    private String buildPictures() {
        String out = "";
        for (int i = 0; i < document.getNoteCount(); i++) {
            ThumbnailItem b = document.getNote(i);
            Bitmap a;
            // The automatic string selects the bundled sample drawable; any other summary is
            // treated as a file path.
            if (b.getSummary().equals(context.getResources().getString(R.string.prefAutomatic))) {
                a = BitmapFactory.decodeResource(context.getResources(), R.drawable.sample_picture);
            } else {
                a = BitmapFactory.decodeFile(b.getSummary());
            }
            // An image that cannot be decoded is skipped without any output or log, and the loop
            // moves on to the next note.
            if (a == null) {
                continue;
            }
            BitmapScaler s = new BitmapScaler();
            int width = (int) (Double.parseDouble(b.getNote()) * scale);
            int height = (int) (Double.parseDouble(b.getExtra()) * scale);
            Bitmap scaledBitmap = s.resize(a, width, height);

            // The size string serves as the type, so a rotation key stored there decides the pixel
            // order in encodeBitmap; label and kind give the position.
            out += encodeBitmap(scaledBitmap, b.getNote(), b.getExtra(), b.getLabel(), b.getKind(), b.getSize(), "PICTURE" + i, true);
        }
        return out;
    }

    /**
     * Emits the print-control commands. hasCustomObjects decides where docId goes: if any counter
     * item exists, docId is sent in ^P and ^C is 1; otherwise docId goes in ^C and ^P is 1.
     */
    private String buildPageHeader() {
        String out = "";
        if (hasCustomObjects()) {
            out += "^P" + docId + lineBreak;
            out += "^C1" + lineBreak;
        } else {
            out += "^C" + docId + lineBreak;
            out += "^P1" + lineBreak;
        }
        out += "^H" + settings.getWidth() + lineBreak;
        out += "^S" + settings.getDensity() + lineBreak;
        String rotated = "T";
        // ^A gets D when the language setting equals the Java language string, otherwise T.
        if (settings.getLanguage().equals(context.getString(R.string.prefJavaLanguage))) {
            rotated = "D";
        }
        out += "^A" + rotated + lineBreak;
        // Offset in dots with an explicit sign: height -1.5 at scale 8 gives -12 and the line
        // ~Q-12, while 2 gives ~Q+16.
        int off = (int) (Double.parseDouble(settings.getHeight()) * scale);
        String sign = "+";
        if (off < 0) {
            sign = "-";
        }
        out += "~Q" + sign + Integer.toString(Math.abs(off)) + lineBreak;
        String conId = settings.getCopies();
        // A copies name other than the automatic string is looked up by name in the cutter,
        // dispenser and applicator stores. Any lookup may leave its field null, and the checks
        // below treat null as no device.
        if (conId.equals(resources.getString(R.string.prefAutomatic)) == false) {
            cutSettings = new CutterDatabase(context).findByName(conId);
            frameSettings = new DispenserListDatabase(context).findByName(conId);
            barSettings = new ApplicatorDatabase(context).findByName(conId);
        }
        // ^O code: 0 by default, 1 when a dispenser record has a non-automatic host, and 2 when an
        // applicator record has a non-automatic key; the applicator result overrides the dispenser
        // result.
        String disp = "0";
        if (frameSettings != null) {
            disp = "0";
            if (frameSettings.getHost().equals(resources.getString(R.string.prefAutomatic)) == false) {
                disp = "1";
            }
        }
        String cin = disp;
        if (barSettings != null) {
            if (barSettings.getKey().equals(resources.getString(R.string.prefAutomatic)) == false) {
                cin = "2";
            }
        }

        out += "^O" + cin + lineBreak;

        // ^D code: the cutter's firmware value when the cutter record has a non-automatic address,
        // otherwise 0. When the manufacturer equals the none string, an XSETCUT line is also added
        // before ^D.
        String bout = "0";
        if (cutSettings != null) {
            bout = "0";
            if (cutSettings.getAddress().equals(resources.getString(R.string.prefAutomatic)) == false) {
                bout = cutSettings.getFirmware();
                if (cutSettings.getManufacturer().equals(resources.getString(R.string.none))) {
                    out += "XSETCUT,DOUBLECUT," + cutSettings.getLabel() + lineBreak;
                }
            }
        }

        out += "^D" + bout + lineBreak;
        // The port setting is truncated to an int; a non-numeric value throws and aborts the
        // constructor.
        int portNum = (int) (Double.parseDouble(settings.getPort()));
        out += "^E" + portNum + lineBreak;
        // The remark value is sent twice, once in ~R and once in the XSET rotation command. ^L is
        // the last header line, and build appends the item commands after it.
        out += "~R" + document.getSettings().getRemark() + lineBreak;
        out += "^XSET,ROTATION," + document.getSettings().getRemark() + lineBreak;
        out += "^L" + lineBreak;
        return out;
    }

    /**
     * Emits an R command per section item until the first one whose subtitle differs from
     * keyDefault. The fields are left, top, right and bottom, followed by the scaled thickness
     * twice. With size keyNone, width comes from extra and height from region; otherwise they are
     * swapped. Label 2, kind 3, extra 30, region 10, author 0.5 and scale 8 give
     * R16,24,256,104,4,4.
     */
    private String buildRules() {
        String out = "";
        for (int i = 0; i < document.getSectionCount(); i++) {
            LayoutItem t = document.getSection(i);
            if (t.getSubtitle().equals(keyDefault) == false) {
                break;
            }
            String width;
            String height;
            if (t.getSize().equals(keyNone)) {
                width = t.getExtra();
                height = t.getRegion();
            } else {
                width = t.getRegion();
                height = t.getExtra();
            }
            String thickness = Integer.toString((int) (Double.parseDouble(t.getAuthor()) * scale));
            String left = Integer.toString((int) (Double.parseDouble(t.getLabel()) * scale));
            String top = Integer.toString((int) (Double.parseDouble(t.getKind()) * scale));
            // Right and bottom are the start plus the scaled extent, each truncated separately.
            String right = Integer.toString((int) (Double.parseDouble(width) * scale) + Integer.parseInt(left));
            String bottom = Integer.toString((int) (Double.parseDouble(height) * scale) + Integer.parseInt(top));
            t.getCategory();
            out += "R" + left + "," + top + "," + right + "," + bottom + "," + thickness + "," + thickness + lineBreak;
        }
        return out;
    }

    /**
     * Renders the project's marker list; buildRects sends layer pieces through the same renderer.
     */
    private String buildTexts() {
        ArrayList<ItemBase> textObjects = document.getMarkers();
        String out = renderTexts(textObjects);
        return out;
    }

    /**
     * Turns text items into commands, either as rasterised Android-font bitmaps or as printer-font
     * AT commands. A null item, or one whose note equals the hidden string, ends the loop, so
     * nothing after it is printed. Any exception also ends rendering: it is logged with the class
     * and method name, and the text built so far is returned.
     */
    private String renderTexts(ArrayList<ItemBase> textObjects) {
        String out = "";
        try {
            for (int i = 0; i < textObjects.size(); i++) {
                ItemBase obj = textObjects.get(i);
                if (obj == null) {
                    break;
                }
                // A null note is replaced in the item itself, so the caller's object changes.
                if (obj.getNote() == null) {
                    obj.setNote(resources.getString(R.string.none));
                }
                if (obj.getNote().equals(resources.getString(R.string.commentHidden))) {
                    break;
                }
                // Items whose size equals the counter key have their date overwritten with a fixed
                // font name, and FontProfile is then built from that name; this also changes the
                // caller's object.
                if (obj.getSize().equals(resources.getString(R.string.extrasFilesFontSetting))) {
                    obj.setDate("Godex True Type Font");
                }

                FontProfile fontProfile = new FontProfile(context, obj.getDate());
                // Rasterises only when the profile reports an Android font, the extra field is not
                // the counter key and compressed is off; every other case goes to the AT branch
                // below.
                if (fontProfile.getAndroidFont() && !obj.getExtra().equals(keyFontName) && compressed == false) {
                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);
                    // Paint size is the item's category in dots times 1.35, truncated, so category
                    // 3 at scale 8 gives 32.
                    double size = Double.parseDouble(obj.getCategory());
                    double sizeA = size * scale;
                    sizeA = sizeA * 1.35;
                    int textSize = (int) (sizeA);
                    paint.setTextSize(textSize);
                    Typeface font = Typeface.SANS_SERIF;
                    if (obj.getDate().equals("Android Serif")) {
                        font = Typeface.SERIF;
                    }
                    if (obj.getDate().equals("Android Sans Serif")) {
                        font = Typeface.SANS_SERIF;
                    }
                    if (obj.getDate().equals("Android Monospace")) {
                        font = Typeface.MONOSPACE;
                    }
                    // The family chosen above reaches the paint only inside these style branches,
                    // each gated on the profile's support flag; bold-italic checks the italic
                    // flag.
                    if (obj.getSubtitle().equals(resources.getString(R.string.font_bold))) {
                        if (fontProfile.getBold()) {
                            paint.setTypeface(Typeface.create(font, Typeface.BOLD));
                        }
                    }
                    if (obj.getSubtitle().equals(resources.getString(R.string.font_italics))) {
                        if (fontProfile.getItalic()) {
                            paint.setTypeface(Typeface.create(font, Typeface.ITALIC));
                        }
                    }
                    if (obj.getSubtitle().equals(resources.getString(R.string.font_bolditalic))) {
                        if (fontProfile.getItalic()) {
                            paint.setTypeface(Typeface.create(font, Typeface.BOLD_ITALIC));
                        }
                    }

                    Rect bounds = new Rect();
                    paint.getTextBounds(obj.getLabel(), 0, obj.getLabel().length(), bounds);
                    // Target width in design units: each character takes tag units and each gap a
                    // third of that. Four characters with tag 2 give 8 + 3 x 0.667 = 10, which is
                    // 80 dots at scale 8, and the horizontal text scale is 80 divided by the
                    // measured bounds width.
                    float padding = ((obj.getLabel().length()) * Float.parseFloat((obj.getTag())) + ((obj.getLabel().length() - 1) * ((Float.parseFloat((obj.getTag())) / 3))));
                    double width = padding * scale;
                    float scaleW = (float) (width / bounds.width());
                    // For the keyOne and keyThree kinds, labels longer than five characters are
                    // stretched a further 6%.
                    if (obj.getKind().equals(resources.getString(R.string.textItemOne)) || obj.getKind().equals(resources.getString(R.string.textItemThree))) {
                        if (obj.getLabel().length() > 5) {
                            scaleW = (float) (scaleW * 1.06);
                        }
                    }
                    paint.setTextScaleX(scaleW);
                    // Extra margin of a quarter of the width, at least 1 unit. In the example
                    // above w is 2, startLine is category over 3, and a category of 3 gives a
                    // bitmap of (10 + 2) x 8 = 96 by (3 + 1) x 8 = 32 dots.
                    int w = (int) (padding / 4);
                    if (w == 0) {
                        w = 1;
                    }

                    double startLine = (Double.parseDouble(obj.getCategory()) / 3);
                    float fullWidth = padding + w;

                    int viewWidth = (int) (Double.parseDouble(Float.toString(fullWidth)) * scale);
                    int viewHeight = (int) ((Double.parseDouble((obj.getCategory())) + startLine) * scale);

                    Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

                    String left = "0";
                    String top = "0";

                    // left and top stay in design units here, and encodeBitmap scales them later.
                    // Each kind offsets region and author differently: for example, keyNone moves
                    // up by the category and keyTwo moves left by the full width.
                    if (obj.getKind().equals(keyNone)) {
                        left = obj.getRegion();
                        top = Double.toString(Double.parseDouble((obj.getAuthor())) - Double.parseDouble((obj.getCategory())));
                    }

                    if (obj.getKind().equals(keyOne)) {
                        left = Double.toString(Double.parseDouble((obj.getRegion())) - startLine);
                        top = obj.getAuthor();
                    }
                    if (obj.getKind().equals(keyTwo)) {
                        left = Double.toString(Double.parseDouble((obj.getRegion())) - padding - w);
                        top = Double.toString(Double.parseDouble((obj.getAuthor())) - startLine);
                        if (Double.parseDouble(top) < 0) {
                            top = "0";
                        }
                    }
                    if (obj.getKind().equals(keyThree)) {
                        left = Double.toString(Double.parseDouble((obj.getRegion())) - Double.parseDouble((obj.getCategory())));
                        top = Double.toString(Double.parseDouble((obj.getAuthor())) - fullWidth);
                    }
                    // Negative positions are clamped to 0 on both axes.
                    if (Double.parseDouble(left) < 0) {
                        left = "0";
                    }
                    if (Double.parseDouble(top) < 0) {
                        top = "0";
                    }

                    Canvas canvas = new Canvas();
                    canvas.setBitmap(bitmap);
                    // Text starts 1 pixel in from the left with its baseline at category times
                    // scale, which leaves the bottom startLine band of the bitmap below the
                    // baseline.
                    int startY = (int) (Double.parseDouble((obj.getCategory())) * scale);
                    canvas.drawText(obj.getLabel(), 1, startY, paint);

                    String w2 = Float.toString(fullWidth);
                    String h = Double.toString(Double.parseDouble((obj.getCategory())) + startLine);
                    // The item's kind is passed as the type, so encodeBitmap rotates the pixels.
                    // There is no darkness test, so only opaque black pixels print.
                    String def = encodeBitmap(bitmap, w2, h, left, top, obj.getKind(), "TEXT" + i, false);
                    out += def;
                } else {
                    // Printer-font sizes are derived from tag and category. Tag 2 and category 3
                    // at scale 8 give 46, then 24 + 28 = 52, then 46 / 9 truncated to 5.
                    String chP2 = Integer.toString((int) (Double.parseDouble((obj.getTag())) * scale * 2.91));
                    String starting = Integer.toString((int) ((Double.parseDouble(obj.getCategory()) * scale + (3.5 * scale))));
                    String ending = Integer.toString(((int) ((Double.parseDouble(chP2) / 9))));
                    Paint cW3 = new Paint();

                    Rect bounds = new Rect();
                    cW3.getTextBounds(obj.getLabel(), 0, obj.getLabel().length(), bounds);

                    int widthC = (int) ((obj.getLabel().length()) * Float.parseFloat((obj.getTag())) + ((obj.getLabel().length() - 1) * ((Float.parseFloat((obj.getTag())) / 3))));

                    int directionVal = 0;
                    String effects = "";

                    // The effect letters are appended to the direction digit. Only one subtitle
                    // string can match, so the result is B, T, BT, U or nothing.
                    if (obj.getSubtitle().equals(resources.getString(R.string.font_bold))) {
                        effects = "B";
                    }
                    if (obj.getSubtitle().equals(resources.getString(R.string.font_italics))) {
                        effects = "T";
                    }
                    if (obj.getSubtitle().equals(resources.getString(R.string.font_bolditalic))) {
                        effects = "BT";
                    }
                    if (obj.getSubtitle().equals(resources.getString(R.string.font_underline))) {
                        effects = "U";
                    }

                    // textItemThree gives 3, textItemOne gives 1 and textItemTwo gives 2; anything
                    // else gives 0 and lifts the y position by starting.
                    String direction = "0";

                    if (obj.getKind().equals(resources.getString(R.string.textItemThree))) {
                        direction = "3";
                    } else if (obj.getKind().equals(resources.getString(R.string.textItemOne))) {
                        direction = "1";
                    } else if (obj.getKind().equals(resources.getString(R.string.textItemTwo))) {
                        direction = "2";
                    } else {
                        directionVal = -Integer.parseInt(starting);
                        direction = "0";
                    }

                    // x and y are adjusted per kind using the size values above. In the unrotated
                    // case, y is author times scale minus starting, so author 10 at scale 8 with
                    // starting 52 gives 28.
                    String xPos = "0";
                    if (obj.getKind().equals(resources.getString(R.string.textItemThree))) {
                        xPos = Integer.toString(((int) (Double.parseDouble(obj.getRegion()) * scale)) + -((int) (Double.parseDouble(starting))));
                    } else if (obj.getKind().equals(resources.getString(R.string.textItemOne))) {
                        xPos = Integer.toString(((int) (Double.parseDouble(obj.getRegion()) * scale)) + ((int) ((Double.parseDouble(starting) / 1.1))));
                    } else {
                        xPos = Integer.toString(((int) (Double.parseDouble(obj.getRegion()) * scale)));
                    }

                    String yPos = "0";
                    if (obj.getKind().equals(resources.getString(R.string.textItemThree))) {
                        yPos = Integer.toString(((int) (Double.parseDouble(obj.getAuthor()) * scale + ((int) (Double.parseDouble(chP2) / 15)))));
                    } else if (obj.getKind().equals(resources.getString(R.string.textItemOne))) {
                        yPos = Integer.toString(((int) (Double.parseDouble(obj.getAuthor()) * scale + ((int) (Double.parseDouble(chP2) / 9)))));
                    } else if (obj.getKind().equals(resources.getString(R.string.textItemTwo))) {
                        yPos = Integer.toString(((int) (Double.parseDouble(obj.getAuthor()) * scale + ((int) (Double.parseDouble(starting))))));
                    } else {
                        yPos = Integer.toString((int) (Double.parseDouble(obj.getAuthor()) * scale + directionVal));
                    }
                    // The counter case is detected here by size rather than by extra, and uses
                    // extra as the counter id. The counter definition comes first, and a ^C
                    // reference takes the place of the label.
                    String delim = "AT," + xPos + "," + yPos + "," + chP2 + "," + starting + "," + ending + "," + direction + effects + ",d,0,";

                    if (obj.getSize().equals(keyFontName) == false) {
                        delim += obj.getLabel() + lineBreak;
                    } else {
                        CounterRecord d = new CounterRecord(obj.getExtra(), docId, context);
                        String def = d.buildCommand(Integer.toString(commandCount)) + lineBreak + delim + "^C" + Integer.toString(commandCount) + lineBreak;
                        commandCount++;
                        delim = def;
                    }
                    out += delim;
                }
            }
            return out;
        } catch (Exception e) {
            logger.logError(PrintJobBuilder.class.getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
            return out;
        }
    }

    /**
     * True if any marker's size, or the source of any text, shape, element, badge, image or
     * sticker item, equals the counter key. Unlike the builders, it scans every item, active or
     * not, and never stops early; line items are not consulted.
     */
    private boolean hasCustomObjects() {
        boolean isCustomFont = false;

        for (int i = 0; i < document.getMarkerCount(); i++) {
            ItemBase q = document.getMarker(i);
            if (q.getSize().equals(keyFontName)) {
                isCustomFont = true;
            }
        }

        for (int i = 0; i < document.getTextCount(); i++) {
            CodabarElement l = document.getText(i);
            if (l.getSource().equals(keyFontName)) {
                isCustomFont = true;
            }
        }

        for (int i = 0; i < document.getShapeCount(); i++) {
            BarcodeField q = document.getShape(i);
            if (q.getSource().equals(keyFontName)) {
                isCustomFont = true;
            }
        }

        for (int i = 0; i < document.getElementCount(); i++) {
            Element q = document.getElement(i);
            if (q.getSource().equals(keyFontName)) {
                isCustomFont = true;
            }
        }

        for (int i = 0; i < document.getBadgeCount(); i++) {
            BadgeElement q = document.getBadge(i);
            if (q.getSource().equals(keyFontName)) {
                isCustomFont = true;
            }
        }

        for (int i = 0; i < document.getImageCount(); i++) {
            ImageElement q = document.getImage(i);
            if (q.getSource().equals(keyFontName)) {
                isCustomFont = true;
            }
        }

        for (int i = 0; i < document.getStickerCount(); i++) {
            StickerElement q = document.getSticker(i);
            if (q.getSource().equals(keyFontName)) {
                isCustomFont = true;
            }
        }

        return isCustomFont;
    }

    /**
     * Loads the line ending, rotation keys, on flag, type keys and counter key from resources,
     * then the scale.
     */
    private void initFields() {
        lineBreak = "\r\n";

        keyNone = resources.getString(R.string.textItemZero);
        keyOne = resources.getString(R.string.textItemOne);
        keyTwo = resources.getString(R.string.textItemTwo);
        keyThree = resources.getString(R.string.textItemThree);
        keyLine = resources.getString(R.string.prefLineItem);

        keyDefault = context.getResources().getString(R.string.objectType);
        keyLabel = resources.getString(R.string.settingLabel);
        keyLabelAlt = resources.getString(R.string.settingLabelAlt);
        keyTitle = resources.getString(R.string.settingTitle);
        keyTitleAlt = resources.getString(R.string.settingTitleAlt);
        keyImage = resources.getString(R.string.settingImage);
        keyImageAlt = resources.getString(R.string.settingImageAlt);
        keyImageOther = resources.getString(R.string.settingImageOther);
        keyFontName = resources.getString(R.string.extrasFilesFontSetting);
        // Scale comes from the model name reported for the printer's model and address; a
        // non-numeric value throws NumberFormatException out of the constructor.
        PrinterSettings2 settings2 = new PrinterSettings2(context, settings.getModel(), settings.getAddress());
        scale = Double.parseDouble(settings2.getModelName());
    }

    /**
     * Converts a bitmap into a Q graphic command. Pixels become 1 or 0, are reordered according to
     * type, and are packed eight to a byte with the first pixel in the high bit, with each row
     * padded to a whole number of bytes. width and length are sizes in design units and x and y
     * the position, all scaled here. A type other than the four rotation keys leaves both totals
     * at 0 and emits an empty graphic.
     */
    private String encodeBitmap(Bitmap finalPic, String width, String length, String x, String y, String type, String name, boolean hardCore) {

        int width_pins = 0;
        int length_pins = 0;
        int[][] pixels = null;

        // For keyNone and keyTwo, the first index is the row: length*scale rows of width*scale
        // pixels are read. For the other types, the array is indexed the other way round.
        if (type.equals(keyNone) || type.equals(keyTwo)) {
            width_pins = (int) ((Double.parseDouble(length) * scale));
            length_pins = (int) ((Double.parseDouble(width) * scale));
            pixels = new int[width_pins][length_pins];
        } else {
            width_pins = (int) ((Double.parseDouble(width) * scale));
            length_pins = (int) ((Double.parseDouble(length) * scale));
            pixels = new int[length_pins][width_pins];
        }
        int total_Length = 0;
        int total_Width = 0;
        if (type.equals(keyNone)) {
            for (int i = 0; i < width_pins; i++) {
                for (int j = 0; j < length_pins; j++) {
                    int z = finalPic.getPixel(j, i);
                    int color = 0;
                    // Without hardCore, only fully opaque pure black counts; grey, coloured and
                    // transparent pixels stay 0.
                    if (z == Color.BLACK) {
                        color = 1;
                    }
                    // With hardCore, a pixel that is not fully transparent also prints when any of
                    // its three colour bytes (bits 16-23, 8-15 or 0-7) is below 100. Photos and
                    // decoded files go through this
                    // path, so mid-dark colours still come out.
                    if (hardCore) {
                        int blue = (z >> 16) & 0xFF;
                        int red = (z >> 8) & 0xFF;
                        int green = (z >> 0) & 0xFF;
                        if (Color.alpha(z) != 0 && (blue < 100 || red < 100 || green < 100)) {
                            color = 1;
                        }
                    }
                    // keyNone copies the bitmap unchanged: row i, column j.
                    pixels[i][j] = color;
                }
            }
            total_Width = (int) (Double.parseDouble(length) * scale);
            total_Length = (int) (Double.parseDouble(width) * scale);
        } else if (type.equals(keyOne)) {
            // keyOne: output row i is bitmap column i read from bottom to top, which is a quarter
            // turn. The result has width*scale rows of length*scale pixels.
            for (int i = 0; i < width_pins; i++) {
                int num = 0;
                for (int j = length_pins - 1; j >= 0; j--) {
                    int z = finalPic.getPixel(i, j);
                    int color = 0;
                    if (z == Color.BLACK) {
                        color = 1;
                    }
                    if (hardCore) {
                        int blue = (z >> 16) & 0xFF;
                        int red = (z >> 8) & 0xFF;
                        int green = (z >> 0) & 0xFF;
                        if (Color.alpha(z) != 0 && (blue < 100 || red < 100 || green < 100)) {
                            color = 1;
                        }
                    }
                    pixels[num][i] = color;
                    num++;
                }
            }
            total_Width = (int) (Double.parseDouble(width) * scale);
            total_Length = (int) (Double.parseDouble(length) * scale);

        } else if (type.equals(keyTwo)) {
            // keyTwo: rows and columns are both read in reverse, which is a half turn.
            int num = 0;
            for (int i = width_pins - 1; i >= 0; i--) {
                int num2 = 0;
                for (int j = length_pins - 1; j >= 0; j--) {
                    int z = finalPic.getPixel(j, i);
                    int color = 0;
                    if (z == Color.BLACK) {
                        color = 1;
                    }
                    if (hardCore) {
                        int blue = (z >> 16) & 0xFF;
                        int red = (z >> 8) & 0xFF;
                        int green = (z >> 0) & 0xFF;
                        if (Color.alpha(z) != 0 && (blue < 100 || red < 100 || green < 100)) {
                            color = 1;
                        }
                    }
                    pixels[num][num2] = color;
                    num2++;
                }
                num++;
            }

            total_Width = (int) (Double.parseDouble(length) * scale);
            total_Length = (int) (Double.parseDouble(width) * scale);
        } else if (type.equals(keyThree)) {
            // keyThree: output row i is bitmap column width_pins - 1 - i read from top to bottom,
            // the opposite quarter turn to keyOne.
            int num = 0;
            for (int i = width_pins - 1; i >= 0; i--) {
                int num2 = 0;
                for (int j = 0; j < length_pins; j++) {
                    int z = finalPic.getPixel(i, j);
                    int color = 0;
                    if (z == Color.BLACK) {
                        color = 1;
                    }
                    if (hardCore) {
                        int blue = (z >> 16) & 0xFF;
                        int red = (z >> 8) & 0xFF;
                        int green = (z >> 0) & 0xFF;
                        if (Color.alpha(z) != 0 && (blue < 100 || red < 100 || green < 100)) {
                            color = 1;
                        }
                    }
                    pixels[num2][num] = color;
                    num2++;
                }
                num++;
            }
            total_Width = (int) (Double.parseDouble(width) * scale);
            total_Length = (int) (Double.parseDouble(length) * scale);
        }
        // Bytes per row: ceil(total_Length / 8), plus one more whenever that result is 2 or more.
        // 100 pixels give 13 and then 14; 8 pixels give 1 and stay at 1.
        double mod = (total_Length / 8.0);
        double rem = (total_Length % 8);
        int total_Length2 = (int) (mod);
        if (rem > 0) {
            total_Length2++;
        }
        // The row buffer width is total_Length plus its remainder mod 8, which is not always a
        // multiple of 8: 100 gives 104 and 101 gives 106. Columns past the image stay 0.
        double paddedLength = total_Length + rem;
        if (total_Length2 / 2 > 0) {
            total_Length2++;
        }

        String byte_w = Integer.toString(total_Length2);
        String w_mm = Double.toString(total_Length2 * total_Width);

        int[][] pixels2 = new int[total_Width][(int) paddedLength];
        // With newH at 1 this is a plain copy with bounds checks; for keyNone and keyTwo the
        // pixels array is read directly, otherwise transposed.
        int newH = 1;
        for (int i = 0; i < total_Width; i++) {

            for (int j = 0; j < paddedLength; j++) {
                int x_pin = i / newH;
                int y_pin = j / newH;
                if (x_pin < width_pins && y_pin < length_pins) {
                    if (type.equals(keyNone) || type.equals(keyTwo)) {
                        pixels2[i][j] = pixels[x_pin][y_pin];
                    } else {
                        pixels2[i][j] = pixels[y_pin][x_pin];
                    }
                }
            }
        }

        // out is a single NUL character, used as the padding byte with no dots set.
        int asciiChar = Integer.parseInt("00000000", 2);
        Character chr = ((char) asciiChar);
        String out = chr.toString();

        String payload = "";
        for (int i = 0; i < total_Width; i++) {
            int h = 0;
            // Each step packs eight pixels into one char, with the first pixel highest:
            // 1,0,1,1,0,0,0,0 gives binary 10110000, value 176. When the row buffer width is not a
            // multiple of 8, the last group runs past the array, and the catch blocks fill the
            // missing bits with 0.
            for (int j = 0; j < paddedLength; j += 8) {

                String data = Integer.toString(pixels2[i][j]);
                try {
                    data += Integer.toString(pixels2[i][j + 1]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    data += "0";
                }
                try {
                    data += Integer.toString(pixels2[i][j + 2]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    data += "0";
                }
                try {
                    data += Integer.toString(pixels2[i][j + 3]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    data += "0";
                }
                try {
                    data += Integer.toString(pixels2[i][j + 4]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    data += "0";
                }
                try {
                    data += Integer.toString(pixels2[i][j + 5]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    data += "0";
                }
                try {
                    data += Integer.toString(pixels2[i][j + 6]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    data += "0";
                }
                try {
                    data += Integer.toString(pixels2[i][j + 7]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    data += "0";
                }

                Character c = ((char) (Integer.parseInt(data, 2)));
                payload += c.toString();
                h++;
            }
            // Rows with fewer packed bytes than total_Length2 are filled with NUL chars, so with
            // 100 pixels each row carries 13 data bytes and one pad byte.
            while (h < total_Length2) {
                h++;
                payload += out;
            }
        }
        // The position arrives in design units and is converted to dots only here.
        x = Integer.toString((int) (Double.parseDouble(x) * scale));
        y = Integer.toString((int) (Double.parseDouble((y)) * scale));
        int num = payload.length();
        // A final top-up ensures the payload holds at least bytes-per-row times rows chars.
        while (num < total_Length2 * total_Width) {
            num++;
            payload += out;
        }
        // The header fields are x, y, bytes per row and row count, and the raw payload follows on
        // the next line.
        String print = "Q" + x + "," + y + "," + total_Length2 + "," + total_Width + lineBreak;
        print += payload + lineBreak;
        return print;
    }

    /**
     * Concatenates the sections in a fixed order, and counter indices from commandCount are
     * assigned in that same order. Each count check only skips a builder that would return an
     * empty string anyway.
     */
    private void build() {
        output = "";
        // The header and page header are always emitted, even for a project with no items.
        output += buildHeader();
        output += buildPageHeader();
        if (document.getElementCount() > 0) {
            output += buildBlockItems();
        }
        if (document.getShapeCount() > 0) {
            output += buildBoxItems();
        }
        if (document.getLineCount() > 0) {
            output += buildBarcodeCommands();
        }
        if (document.getStickerCount() > 0) {
            output += buildPcItems();
        }
        if (document.getBadgeCount() > 0) {
            output += buildWriteItems();
        }
        if (document.getImageCount() > 0) {
            output += buildTextCommands();
        }
        if (document.getTextCount() > 0) {
            output += buildBoxCommands();
        }
        if (document.getSectionCount() > 0) {
            output += buildRules();
        }
        if (document.getFrameCount() > 0) {
            output += buildLines();
        }
        if (document.getDrawingCount() > 0) {
            output += buildEllipses();
        }
        if (document.getMarkerCount() > 0) {
            output += buildTexts();
        }
        if (document.getLayerCount() > 0) {
            output += buildRects();
        }
        if (document.getNoteCount() > 0) {
            output += buildPictures();
        }
        output += buildEndMarker();
    }

    /**
     * Returns the empty string when the document was null.
     */
    public String getOutput() {
        return output;
    }

}
