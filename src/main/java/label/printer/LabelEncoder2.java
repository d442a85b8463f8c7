/*
 * Turns a label Project into one printer command string. The constructor loads rotation, type and
 * flag strings from resources. buildAll then runs the page header, picture, text, barcode and line
 * builders in a fixed order, finishes with the XS command, and getOutput returns the result. Each
 * command is wrapped in commandStart and commandEnd, and millimetre positions are sent as tenths,
 * truncated and cut to their last four digits. The builders share the barcodeIndex, pictureIndex
 * and textIndex counters, so each XB, PC and PV command takes the next number whichever builder
 * emits it. buildPageHeader must run before buildHeaderCommand, because it sets printerCode,
 * fontCode, sizeSuffix and the up/down commands that buildHeaderCommand reads.
 */
package label.printer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.Toast;

import app.font.FontProfile;
import app.font.PrinterFontList;
import app.label2.BitmapScaler;
import app.label2.LabelEstimator;
import app.label2.TextPaginator;
import app.logging.ErrorLogger;
import app.model.BadgeElement;
import app.model.BarcodeConfig;
import app.model.BarcodeField;
import app.model.CodabarElement;
import app.model.ConfigItem;
import app.model.DrawElement;
import app.model.Ean128Element;
import app.model.Element;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.LabelBuilder;
import app.model.LayoutItem;
import app.model.PaddedValue;
import app.model.Project;
import app.model.SavedItem;
import app.model.StickerElement;
import app.model.ItemTable;
import app.model.ThumbnailItem;
import app.pricing.CounterRecord;
import app.printer2.DeviceDetails;
import app.printer2.ConnectionCredentials;
import app.printer2.PrinterSettings;
import app.printer2.ScaleConfig;
import app.printer2.SettingEntry;
import res.Drawables;
import res.StringIds;
import app.store.ApplicatorDatabase;
import app.store.CutterDatabase;
import app.store.DispenserListDatabase;

import java.util.ArrayList;

/**
 * All encoding happens inside the constructor and the result is kept as a string. Changes made to
 * the Project afterwards do not show up in getOutput; a new instance has to be built for them.
 */
public class LabelEncoder2 {

    /**
     * Holds the finished command string. It stays null when the constructor gets a null document,
     * because buildAll never runs in that case.
     */
    private String output;
    /**
     * Next XB identifier, shared by all seven barcode builders. It is printed as its last two
     * digits, so 100 becomes "00100" and then "00", repeating an earlier number.
     */
    private int barcodeIndex = 0;
    /**
     * Next PV identifier, used only by hexRuns for the Helvetica bold printer fonts. It takes two
     * digits and wraps after 99 in the same way as barcodeIndex.
     */
    private int textIndex = 0;
    /**
     * Next PC identifier, shared by human-readable barcode text and printer-font text. It takes
     * three digits, so 1000 wraps to "000".
     */
    private int pictureIndex = 0;
    /**
     * lineEnd, commandStart and commandEnd are set in initConstants, and every builder
     * concatenates them around its command text.
     */
    private String lineEnd;
    private String commandStart;
    private String commandEnd;
    /**
     * These defaults are overwritten on every buildPageHeader call from the cutter, dispenser and
     * applicator records, and buildHeaderCommand reads them afterwards.
     */
    private String printerCode = "000", fontCode = "C";
    /**
     * initConstants replaces both defaults with values from ScaleConfig. dotsPerMm turns
     * millimetres into bitmap dots, and scaleFactor divides cell sizes and printer-font heights.
     */
    private double scaleFactor = 1.0, dotsPerMm = 8.0;
    /**
     * Resource strings for rotations 0, 90, 180 and 270. Element orientations and alignments are
     * compared to them with equals, so a value that matches none of them takes no rotation branch.
     */
    private String alignStart, alignEnd, alignCenter, alignBottom;
    private String modeVertical, modeHorizontal;
    /**
     * Barcode-type resource strings used to choose type fields and asterisk wrapping of the
     * human-readable text.
     */
    private String styleFlagA, styleFlagB, styleFlagC, styleFlagD, styleFlagE, styleFlagF;
    /**
     * emptyValue holds the flagEnabled text and noneValue holds the sourceCounter text. A data
     * source equal to noneValue marks a counter-fed element whose data comes from CounterRecord.
     * sizeSuffix is set by buildPageHeader.
     */
    private String noneValue, emptyValue, sizeSuffix;
    /**
     * Set by buildPageHeader. up is written at the very start of the output, and down is appended
     * after the XS command when hasUpDown is true.
     */
    private boolean hasUpDown = false;
    private String up = "", down = "";
    private PrinterSettings printJob;
    private Project document;
    private String printerId;
    private Context context;
    private Resources resources;
    private ErrorLogger errorLog;
    private ConfigItem printSettings;
    private ScaleConfig scale;

    /**
     * Order matters here: resources must be set before initConstants reads strings, and
     * initConstants must run before buildAll, because every builder compares against the strings
     * it loads. With a null document nothing is built.
     */
    public LabelEncoder2(PrinterSettings printJob, Project document, String printerId, Context context) {
        this.printJob = printJob;
        this.document = document;
        this.printerId = printerId;
        this.context = context;
        errorLog = new ErrorLogger(context);
        resources = this.context.getResources();
        if (document != null) {
            printSettings = document.getSettings();
            initConstants();
            buildAll();
        }
    }

    /**
     * Maps a four-character string of 0s and 1s to one upper-case hex digit, for example "1010"
     * gives "A". Any other input gives an empty string. encodeBitmap calls it twice for each group
     * of eight dots.
     */
    private String binaryToHex(String c) {
        String r = "";
        if (c.equals("0000")) { r = "0"; }
        if (c.equals("0001")) { r = "1"; }
        if (c.equals("0010")) { r = "2"; }
        if (c.equals("0011")) { r = "3"; }
        if (c.equals("0100")) { r = "4"; }
        if (c.equals("0101")) { r = "5"; }
        if (c.equals("0110")) { r = "6"; }
        if (c.equals("0111")) { r = "7"; }
        if (c.equals("1000")) { r = "8"; }
        if (c.equals("1001")) { r = "9"; }
        if (c.equals("1010")) { r = "A"; }
        if (c.equals("1011")) { r = "B"; }
        if (c.equals("1100")) { r = "C"; }
        if (c.equals("1101")) { r = "D"; }
        if (c.equals("1110")) { r = "E"; }
        if (c.equals("1111")) { r = "F"; }
        return r;
    }

    /**
     * Emits one XB command with type field 4 for each element from getCodabarElement, counted by
     * getTextCount, plus a PC text line when showText equals emptyValue. The loop stops at the
     * first element whose print flag differs from emptyValue, so later elements are skipped even
     * when their own flag matches.
     */
    private String buildBarcodeCommands() {
        // xa and ya live outside the loop. Each of the four rotations overwrites both, and an
        // orientation matching none of them keeps the previous element's anchor, or "00" for the
        // first element.
        String out = "", xa = "00", ya = "00";

        for (int bl = 0; bl < document.getTextCount(); bl++) {
            CodabarElement barELogo = document.getCodabarElement(bl);
            if (!barELogo.getPrintFlag().equals(emptyValue)) { break; }
            LabelEstimator be = new LabelEstimator(barELogo, context, null, null, null, printJob);

            // Millimetres become tenths, are truncated, padded and cut to four digits: 12.5 gives
            // 125, then "0000125", then "0125". A value of 1234.5 would give 12345 and keep only
            // "2345".
            String xs = "0000" + Integer.toString((int)(Double.parseDouble(barELogo.getX()) * 10));
            String ys = "0000" + Integer.toString((int)(Double.parseDouble(barELogo.getY()) * 10));
            xs = xs.substring(xs.length() - 4, xs.length());
            ys = ys.substring(ys.length() - 4, ys.length());
            String zs = "0000" + Integer.toString((int)(Double.parseDouble(barELogo.getHeight()) * 10));
            zs = zs.substring(zs.length() - 4, zs.length());

            String headerL;
            // headerL is "3" when the check-digit setting equals emptyValue and "1" for any other
            // value.
            if (barELogo.getCheckDigit().equals(emptyValue)) {
                headerL = "3";
            }
            else {
                headerL = "1";
            }

            String hx;
            String spezialPos = "0";

            // The anchor depends on rotation. Rotation 0 uses X,Y; 90 moves X by the bar height;
            // 180 uses X plus total width and Y plus height; 270 moves Y by the total width. For
            // example, X 10 and height 15 at 90 give "0250". spezialPos carries the rotation digit
            // 0–3.
            if (barELogo.getOrientation().equals(alignStart)) {
                xa = xs;
                ya = ys;
            }

            if (barELogo.getOrientation().equals(alignEnd)) {
                hx = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barELogo.getX()) + Double.parseDouble(barELogo.getHeight()))) * 10));
                xa = hx.substring(hx.length() - 4, hx.length());
                spezialPos = "1";
                ya = ys;
            }

            if (barELogo.getOrientation().equals(alignCenter)) {
                hx = Double.toString(Double.parseDouble(barELogo.getY()) + Double.parseDouble(barELogo.getHeight()));
                String n4 = Double.toString(Double.parseDouble(barELogo.getX()) + Double.parseDouble(be.getTotalWidth()));
                hx = "0000" + Integer.toString((int)(Double.parseDouble(hx) * 10));
                ya = hx.substring(hx.length() - 4, hx.length());
                n4 = "0000" + Integer.toString((int)(Double.parseDouble(n4) * 10));
                xa = n4.substring(n4.length() - 4, n4.length());
                spezialPos = "2";
            }

            if (barELogo.getOrientation().equals(alignBottom)) {
                hx = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barELogo.getY()) + Double.parseDouble(be.getTotalWidth()))) * 10));
                ya = hx.substring(hx.length() - 4, hx.length());
                xa = xs;
                spezialPos = "3";
            }

            // tS is the human-readable value formatted by PaddedValue and is used only for the
            // text line. The bar command itself sends the raw data from getData.
            PaddedValue bc = new PaddedValue(barELogo.getType(), barELogo.getCheckDigit(), barELogo.getData(), context, false);
            String tS = bc.formatValue();
            String data = barELogo.getData();

            // Takes the next shared XB number as two digits, for example 7 gives "007" and then
            // "07", and advances the counter for the next builder.
            String addon = "00" + Integer.toString(barcodeIndex);
            addon = addon.substring(addon.length() - 2, addon.length());
            barcodeIndex = barcodeIndex + 1;

            // Narrow and wide bar widths are truncated to whole numbers and sent as two digits, so
            // "3.8" gives "03". The narrow value fills two fields and the wide value three.
            String n4 = "00" + (int)Double.parseDouble(barELogo.getNarrowBar());
            String n2 = "00" + (int)Double.parseDouble(barELogo.getWideBar());
            n4 = n4.substring(n4.length() - 2, n4.length());
            n2 = n2.substring(n2.length() - 2, n2.length());

            // Literal data follows ",T=". Counter-fed elements get their whole data part from
            // CounterRecord.buildCode with the element's type and check setting instead.
            if (!barELogo.getDataSource().equals(noneValue)) {
                out = out + commandStart + "XB" + addon + ";" + xa + "," + ya + ",4," + headerL + "," + n4 + "," + n4 + "," + n2 + "," + n2 + "," + n2 + "," + spezialPos + "," + zs + ",T=" + data + commandEnd;
            }
            else {
                CounterRecord cr = new CounterRecord(barELogo.getCounterId(), printerId, context);
                out = out + commandStart + "XB" + addon + ";" + xa + "," + ya + ",4," + headerL + "," + n4 + "," + n4 + "," + n2 + "," + n2 + "," + n2 + "," + spezialPos + "," + zs + cr.buildCode(barELogo.getType(), barELogo.getCheckDigit()) + commandEnd;
            }

            if (barELogo.getShowText().equals(emptyValue)) {
                if (!(Double.parseDouble(be.getTextWidth()) < 2.0)) {
                    String unused = "0000" + Integer.toString((int)(Double.parseDouble(be.getTextWidth()) * 10));
                    unused.substring(unused.length() - 4, unused.length());
                }

                if (!(Double.parseDouble(be.getTextHeight()) < 2.0)) {
                    String unused = "0000" + Integer.toString((int)(Double.parseDouble(be.getTextHeight()) * 10));
                    unused.substring(unused.length() - 4, unused.length());
                }

                // Text positions per rotation: 0 puts the text below the bars at Y + height + text
                // height; 90 moves X back by the text height; 180 uses X + total width and Y −
                // text height; 270 uses X + bar width + text height and Y + total width. Only xs
                // and ys change, and they start from the bar's own X and Y.
                if (barELogo.getOrientation().equals(alignStart)) {
                    String yt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barELogo.getY()) + Double.parseDouble(barELogo.getHeight()) + Double.parseDouble(be.getTextHeight()))) * 10));
                    ys = yt.substring(yt.length() - 4, yt.length());
                }

                String yy;
                // yy is the rotation digit written twice. It is "00" here for every rotation
                // except 90, and the 180 and 270 branches below overwrite it.
                if (barELogo.getOrientation().equals(alignEnd)) {
                    String xt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barELogo.getX()) - Double.parseDouble(be.getTextHeight()))) * 10));
                    xs = xt.substring(xt.length() - 4, xt.length());
                    yy = "11";
                }
                else {
                    yy = "00";
                }

                if (barELogo.getOrientation().equals(alignCenter)) {
                    String xt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barELogo.getX()) + Double.parseDouble(be.getTotalWidth()))) * 10));
                    xs = xt.substring(xt.length() - 4, xt.length());
                    String yt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barELogo.getY()) - Double.parseDouble(be.getTextHeight()))) * 10));
                    ys = yt.substring(yt.length() - 4, yt.length());
                    yy = "22";
                }

                if (barELogo.getOrientation().equals(alignBottom)) {
                    String xt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barELogo.getX()) + Double.parseDouble(be.getBarWidth()) + Double.parseDouble(be.getTextHeight()))) * 10));
                    xs = xt.substring(xt.length() - 4, xt.length());
                    String yt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barELogo.getY()) + Double.parseDouble(be.getTotalWidth()))) * 10));
                    ys = yt.substring(yt.length() - 4, yt.length());
                    yy = "33";
                }

                // The PC number is pictureIndex as three digits, for example 12 gives "012".
                String bb = "000" + Integer.toString(pictureIndex);
                bb = bb.substring(bb.length() - 3, bb.length());

                // Size digits come from the estimated text box: n4 = height / 3.75 / 1.3 and n2 =
                // width × (width/height) × 1.666 / 1.3, truncated and held to 1–9. For height 5
                // and width 2.5, n4 = 5 / 4.875 = 1.02, giving 1. The ratio is 0.5, so n2 = 2.5 ×
                // 0.5 × 1.2815 ≈ 1.6, also giving 1.
                Double x = Double.parseDouble(be.getTextWidth()) / Double.parseDouble(be.getTextHeight());
                n4 = Integer.toString((int)(Double.parseDouble(be.getTextHeight()) / 3.75 / 1.3));
                n2 = Integer.toString((int)(Double.parseDouble(be.getTextWidth()) * x * 1.666 / 1.3));
                if (Double.parseDouble(n4) > 9.0) n4 = "9";
                if (Double.parseDouble(n2) > 9.0) n2 = "9";
                if (Double.parseDouble(n4) < 1.0) n4 = "1";
                if (Double.parseDouble(n2) < 1.0) n2 = "1";
                n4 = n4.substring(n4.length() - 1, n4.length());
                n2 = n2.substring(n2.length() - 1, n2.length());
                String label;
                // For the two types held in styleFlagB and styleFlagC the text is wrapped in
                // asterisks, so "123" is printed as "*123*"; other types print tS as it is.
                if (barELogo.getType().equals(styleFlagB) || barELogo.getType().equals(styleFlagC)) {
                    label = "*" + tS + "*";
                }
                else {
                    label = tS;
                }

                // As with the bars, counter-fed elements take their text data from
                // CounterRecord.buildZ instead of "=" plus the label.
                if (!barELogo.getDataSource().equals(noneValue)) {
                    out = out + commandStart + "PC" + bb + ";" + xs + "," + ys + "," + n2 + "," + n4 + ",G," + yy + ",B=" + label + commandEnd;
                }
                else {
                    CounterRecord cr = new CounterRecord(barELogo.getCounterId(), printerId, context);
                    out = out + commandStart + "PC" + bb + ";" + xs + "," + ys + "," + n2 + "," + n4 + ",G," + yy + ",B" + cr.buildZ() + commandEnd;
                }
                // pictureIndex advances only when a text line was emitted, so PC numbers stay
                // consecutive across builders.
                pictureIndex++;
            }
        }
        return out;
    }

    /**
     * Emits one XB command with ",Q," for each element from getImageElement, built from its ECC
     * level, cell size and format, with no text line and no counter branch. It shares barcodeIndex
     * and the stop-at-first-mismatched-flag rule with the other builders.
     */
    private String buildTextCommands() {
        String out = "";
        int wl = 0;
        String xa = "00";
        String ya = "00";

        while (wl < document.getImageCount()) {
            ImageElement barI = document.getImageElement(wl);
            if (!barI.getPrintFlag().equals(emptyValue)) { break; }
            LabelEstimator be = new LabelEstimator(barI, context, null, null, barI, printJob);

            String xs = "0000" + Integer.toString((int)(Double.parseDouble(barI.getX()) * 10));
            String ys = "0000" + Integer.toString((int)(Double.parseDouble(barI.getY()) * 10));
            xs = xs.substring(xs.length() - 4, xs.length());
            ys = ys.substring(ys.length() - 4, ys.length());

            String bs = "00";
            // Each test compares against a resource string, and a later match overrides an earlier
            // one. An ECC level matching none of them stays "00", and both level-01 entries give
            // "01".
            if (barI.getEccLevel().equals(resources.getString(StringIds.eccLevel00))) { bs = "00"; }
            if (barI.getEccLevel().equals(resources.getString(StringIds.eccLevel01))) { bs = "01"; }
            if (barI.getEccLevel().equals(resources.getString(StringIds.eccLevel01Alt))) { bs = "01"; }
            if (barI.getEccLevel().equals(resources.getString(StringIds.eccLevel06))) { bs = "06"; }
            if (barI.getEccLevel().equals(resources.getString(StringIds.eccLevel09))) { bs = "09"; }
            if (barI.getEccLevel().equals(resources.getString(StringIds.eccLevel11))) { bs = "11"; }
            if (barI.getEccLevel().equals(resources.getString(StringIds.eccLevel12))) { bs = "12"; }
            if (barI.getEccLevel().equals(resources.getString(StringIds.eccLevel13))) { bs = "13"; }
            if (barI.getEccLevel().equals(resources.getString(StringIds.eccLevel14))) { bs = "14"; }
            if (barI.getEccLevel().equals(resources.getString(StringIds.eccLevel20))) { bs = "20"; }
            String textkind = bs;

            String n4 = barI.getCellSize();
            // The cell size is divided by scaleFactor × 0.125 mm to get a two-digit count: 0.5 mm
            // at scaleFactor 1 gives 4, then "04". Counts of 100 or more keep only their last two
            // digits.
            Double xx = scaleFactor * 0.125;
            String n2 = "00" + Integer.toString((int)(Double.parseDouble(n4) / xx));
            n2 = n2.substring(n2.length() - 2, n2.length());
            String boxkind = n2;

            // bs is reused for the format field, which starts at "01" and keeps that value when no
            // format string matches.
            bs = "01";
            if (barI.getFormat().equals(resources.getString(StringIds.formatCode01))) { bs = "01"; }
            if (barI.getFormat().equals(resources.getString(StringIds.formatCode02))) { bs = "02"; }
            if (barI.getFormat().equals(resources.getString(StringIds.formatCode03))) { bs = "03"; }
            if (barI.getFormat().equals(resources.getString(StringIds.formatCode04))) { bs = "04"; }
            if (barI.getFormat().equals(resources.getString(StringIds.formatCode05))) { bs = "05"; }
            if (barI.getFormat().equals(resources.getString(StringIds.formatCode06))) { bs = "06"; }
            if (barI.getFormat().equals(resources.getString(StringIds.formatCode06Alt))) { bs = "06"; }
            if (barI.getFormat().equals(resources.getString(StringIds.formatCode11))) { bs = "11"; }
            if (barI.getFormat().equals(resources.getString(StringIds.formatCode14))) { bs = "12"; }
            if (barI.getFormat().equals(resources.getString(StringIds.formatCode14))) { bs = "14"; }
            String orientation = bs;

            String spezialPos = "0";

            // Rotation anchors follow the same rules as in the other barcode builders, and
            // spezialPos becomes the rotation digit.
            if (barI.getOrientation().equals(alignStart)) {
                xa = xs;
                ya = ys;
            }

            if (barI.getOrientation().equals(alignEnd)) {
                spezialPos = "1";
                n4 = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barI.getX()) + Double.parseDouble(barI.getHeight()))) * 10));
                xa = n4.substring(n4.length() - 4, n4.length());
                ya = ys;
            }

            if (barI.getOrientation().equals(alignCenter)) {
                spezialPos = "2";
                String addon = Double.toString(Double.parseDouble(barI.getY()) + Double.parseDouble(barI.getHeight()));
                n2 = Double.toString(Double.parseDouble(barI.getX()) + Double.parseDouble(be.getTotalWidth()));
                addon = "0000" + Integer.toString((int)(Double.parseDouble(addon) * 10));
                addon = addon.substring(addon.length() - 4, addon.length());
                n2 = "0000" + Integer.toString((int)(Double.parseDouble(n2) * 10));
                n2 = n2.substring(n2.length() - 4, n2.length());
                xa = n2;
                ya = addon;
            }

            if (barI.getOrientation().equals(alignBottom)) {
                spezialPos = "3";
                n2 = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barI.getY()) + Double.parseDouble(be.getTotalWidth()))) * 10));
                ya = n2.substring(n2.length() - 4, n2.length());
                xa = xs;
            }

            // The raw data is placed after "=" unchanged.
            n4 = barI.getData();

            n2 = "00" + Integer.toString(barcodeIndex);
            n2 = n2.substring(n2.length() - 2, n2.length());
            String addon = n2;
            barcodeIndex = barcodeIndex + 1;

            // The field order after ",Q," is ECC level, cell count, format, rotation digit, then
            // "=" and the data.
            out = out + commandStart + "XB" + addon + ";" + xa + "," + ya + ",Q," + textkind + "," + boxkind + "," + orientation + "," + spezialPos + "=" + n4 + commandEnd;
            wl++;
        }
        return out;
    }

    /**
     * Emits an XB command with ",N,1," for each element from getEan128Element, plus an optional PC
     * text line. Bar data and display text come from a LabelBuilder over the element's ItemTable.
     * There is no counter-fed branch in this builder.
     */
    private String buildCodeCommands() {
        String out = "", xa = "00", ya = "00";

        for (int bl = 0; bl < document.getLineCount(); bl++) {
            Ean128Element barB = document.getEan128Element(bl);
            if (!barB.getPrintFlag().equals(emptyValue)) { break; }
            LabelEstimator be = new LabelEstimator(barB, context, null, null, null, printJob);
            ItemTable oR = barB.getRecordHolder();
            LabelBuilder lb = new LabelBuilder(oR, context, document);

            String xs = "0000" + Integer.toString((int)(Double.parseDouble(barB.getX()) * 10));
            String ys = "0000" + Integer.toString((int)(Double.parseDouble(barB.getY()) * 10));
            xs = xs.substring(xs.length() - 4, xs.length());
            ys = ys.substring(ys.length() - 4, ys.length());
            String zs = "0000" + Integer.toString((int)(Double.parseDouble(barB.getHeight()) * 10));
            zs = zs.substring(zs.length() - 4, zs.length());

            // bC decides below whether the module-width form or the narrow/wide form of the
            // command is written.
            BarcodeConfig bC = new BarcodeConfig(barB.getType(), context);
            "03".substring(0, 2);

            String hx;
            String spezialPos = "0";

            if (barB.getOrientation().equals(alignStart)) {
                xa = xs;
                ya = ys;
            }

            if (barB.getOrientation().equals(alignEnd)) {
                hx = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barB.getX()) + Double.parseDouble(barB.getHeight()))) * 10));
                xa = hx.substring(hx.length() - 4, hx.length());
                spezialPos = "1";
                ya = ys;
            }

            if (barB.getOrientation().equals(alignCenter)) {
                hx = Double.toString(Double.parseDouble(barB.getY()) + Double.parseDouble(barB.getHeight()));
                String n4 = Double.toString(Double.parseDouble(barB.getX()) + Double.parseDouble(be.getTotalWidth()));
                hx = "0000" + Integer.toString((int)(Double.parseDouble(hx) * 10));
                ya = hx.substring(hx.length() - 4, hx.length());
                n4 = "0000" + Integer.toString((int)(Double.parseDouble(n4) * 10));
                xa = n4.substring(n4.length() - 4, n4.length());
                spezialPos = "2";
            }

            if (barB.getOrientation().equals(alignBottom)) {
                hx = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barB.getY()) + Double.parseDouble(be.getTotalWidth()))) * 10));
                ya = hx.substring(hx.length() - 4, hx.length());
                spezialPos = "3";
                xa = xs;
            }

            // The bar data is padded with zeros or cut to exactly 19 characters, so "12345"
            // becomes "1234500000000000000". The displayed text keeps LabelBuilder's own form.
            String tS = lb.getDisplayText();
            String data = (lb.getPlainData() + "0000000000000000000").substring(0, 19);

            String addon = "00" + Integer.toString(barcodeIndex);
            addon = addon.substring(addon.length() - 2, addon.length());
            barcodeIndex = barcodeIndex + 1;

            // needsPadding selects a short form that carries only the module width as two
            // characters, for example "2" gives "002" and then "02". Otherwise narrow and wide
            // widths are sent as in the other builders, followed by the height.
            if (bC.needsPadding()) {
                String n4 = "00" + barB.getModuleWidth();
                n4 = n4.substring(n4.length() - 2, n4.length());
                out = out + commandStart + "XB" + addon + ";" + xa + "," + ya + ",N,1," + n4 + "," + spezialPos + "," + zs + "=" + data + commandEnd;
            }
            else {
                String n4 = "00" + (int)Double.parseDouble(barB.getNarrowBar());
                String n2 = "00" + (int)Double.parseDouble(barB.getWideBar());
                n4 = n4.substring(n4.length() - 2, n4.length());
                n2 = n2.substring(n2.length() - 2, n2.length());
                out = out + commandStart + "XB" + addon + ";" + xa + "," + ya + ",N,1," + n4 + "," + n4 + "," + n2 + "," + n2 + "," + n2 + "," + spezialPos + "," + zs + ",T=" + data + commandEnd;
            }

            // Text placement per rotation and the size-digit formula match buildBarcodeCommands;
            // only the text source differs.
            if (barB.getShowText().equals(emptyValue)) {
                if (!(Double.parseDouble(be.getTextWidth()) < 20.0)) {
                    String unused = "0000" + Integer.toString((int)(Double.parseDouble(be.getTextWidth()) * 10));
                    unused.substring(unused.length() - 4, unused.length());
                }

                if (!(Double.parseDouble(be.getTextHeight()) < 20.0)) {
                    String unused = "0000" + Integer.toString((int)(Double.parseDouble(be.getTextHeight()) * 10));
                    unused.substring(unused.length() - 4, unused.length());
                }

                if (barB.getOrientation().equals(alignStart)) {
                    String yt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barB.getY()) + Double.parseDouble(barB.getHeight()) + Double.parseDouble(be.getTextHeight()))) * 10));
                    ys = yt.substring(yt.length() - 4, yt.length());
                }

                String yy;
                if (barB.getOrientation().equals(alignEnd)) {
                    String xt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barB.getX()) - Double.parseDouble(be.getTextHeight()))) * 10));
                    xs = xt.substring(xt.length() - 4, xt.length());
                    yy = "11";
                }
                else {
                    yy = "00";
                }

                if (barB.getOrientation().equals(alignCenter)) {
                    String xt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barB.getX()) + Double.parseDouble(be.getTotalWidth()))) * 10));
                    xs = xt.substring(xt.length() - 4, xt.length());
                    String yt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barB.getY()) - Double.parseDouble(be.getTextHeight()))) * 10));
                    ys = yt.substring(yt.length() - 4, yt.length());
                    yy = "22";
                }

                if (barB.getOrientation().equals(alignBottom)) {
                    String xt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barB.getX()) + Double.parseDouble(be.getBarWidth()) + Double.parseDouble(be.getTextHeight()))) * 10));
                    xs = xt.substring(xt.length() - 4, xt.length());
                    String yt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barB.getY()) + Double.parseDouble(be.getTotalWidth()))) * 10));
                    ys = yt.substring(yt.length() - 4, yt.length());
                    yy = "33";
                }

                String bb = "000" + Integer.toString(pictureIndex);
                bb = bb.substring(bb.length() - 3, bb.length());

                Double x = Double.parseDouble(be.getTextWidth()) / Double.parseDouble(be.getTextHeight());
                String n4 = Integer.toString((int)(Double.parseDouble(be.getTextHeight()) / 3.75 / 1.3));
                String n2 = Integer.toString((int)(Double.parseDouble(be.getTextWidth()) * x * 1.666 / 1.3));
                if (Double.parseDouble(n4) > 9.0) n4 = "9";
                if (Double.parseDouble(n2) > 9.0) n2 = "9";
                if (Double.parseDouble(n4) < 1.0) n4 = "1";
                if (Double.parseDouble(n2) < 1.0) n2 = "1";
                n4 = n4.substring(n4.length() - 1, n4.length());
                n2 = n2.substring(n2.length() - 1, n2.length());
                String label;
                if (barB.getType().equals(styleFlagB) || barB.getType().equals(styleFlagC)) {
                    label = "*" + tS + "*";
                }
                else {
                    label = tS;
                }

                // No counter branch exists for this text either, so the label always follows "B=".
                out = out + commandStart + "PC" + bb + ";" + xs + "," + ys + "," + n2 + "," + n4 + ",G," + yy + ",B=" + label + commandEnd;
                pictureIndex++;
            }
        }
        return out;
    }

    /**
     * Emits an XB command with type field 2 for each BarcodeField, optional bearer lines as two LC
     * commands, and an optional PC text line. The value is formatted with the check setting forced
     * to "YES".
     */
    private String buildBoxCommands() {
        String out = "", xa = "00", ya = "00";

        for (int bl = 0; bl < document.getShapeCount(); bl++) {
            BarcodeField barF = document.getBarcodeField(bl);
            if (!barF.getPrintFlag().equals(emptyValue)) { break; }
            LabelEstimator be = new LabelEstimator(barF, context, null, null, null, printJob);

            String xs = "0000" + Integer.toString((int)(Double.parseDouble(barF.getX()) * 10));
            String ys = "0000" + Integer.toString((int)(Double.parseDouble(barF.getY()) * 10));
            xs = xs.substring(xs.length() - 4, xs.length());
            ys = ys.substring(ys.length() - 4, ys.length());
            String zs = "0000" + Integer.toString((int)(Double.parseDouble(barF.getHeight()) * 10));
            zs = zs.substring(zs.length() - 4, zs.length());

            String headerL;
            if (barF.getCheckDigit().equals(emptyValue)) {
                headerL = "3";
            }
            else {
                headerL = "1";
            }

            String hx;
            String spezialPos = "0";

            if (barF.getOrientation().equals(alignStart)) {
                xa = xs;
                ya = ys;
            }

            if (barF.getOrientation().equals(alignEnd)) {
                hx = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barF.getX()) + Double.parseDouble(barF.getHeight()))) * 10));
                xa = hx.substring(hx.length() - 4, hx.length());
                spezialPos = "1";
                ya = ys;
            }

            if (barF.getOrientation().equals(alignCenter)) {
                hx = Double.toString(Double.parseDouble(barF.getY()) + Double.parseDouble(barF.getHeight()));
                String n4 = Double.toString(Double.parseDouble(barF.getX()) + Double.parseDouble(be.getTotalWidth()));
                hx = "0000" + Integer.toString((int)(Double.parseDouble(hx) * 10));
                ya = hx.substring(hx.length() - 4, hx.length());
                n4 = "0000" + Integer.toString((int)(Double.parseDouble(n4) * 10));
                xa = n4.substring(n4.length() - 4, n4.length());
                spezialPos = "2";
            }

            if (barF.getOrientation().equals(alignBottom)) {
                hx = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barF.getY()) + Double.parseDouble(be.getTotalWidth()))) * 10));
                ya = hx.substring(hx.length() - 4, hx.length());
                xa = xs;
                spezialPos = "3";
            }

            PaddedValue bc = new PaddedValue(barF.getType(), "YES", barF.getData(), context, false);
            String tS = bc.formatValue();
            // The bar data is the first 13 characters of the formatted value, so formatValue must
            // return at least 13 characters or substring throws StringIndexOutOfBoundsException.
            String shortValue = bc.formatValue().substring(0, 13);

            String addon = "00" + Integer.toString(barcodeIndex);
            addon = addon.substring(addon.length() - 2, addon.length());
            barcodeIndex = barcodeIndex + 1;

            String n4 = "00" + (int)Double.parseDouble(barF.getNarrowBar());
            String n2 = "00" + (int)Double.parseDouble(barF.getWideBar());
            n4 = n4.substring(n4.length() - 2, n4.length());
            n2 = n2.substring(n2.length() - 2, n2.length());
            // Literal data follows ",N=". Counter-fed fields use CounterRecord.buildCode with the
            // field's own check setting, not the forced "YES".
            if (!barF.getDataSource().equals(noneValue)) {
                out = out + commandStart + "XB" + addon + ";" + xa + "," + ya + ",2," + headerL + "," + n4 + "," + n4 + "," + n2 + "," + n2 + "," + n2 + "," + spezialPos + "," + zs + ",N=" + shortValue + commandEnd;
            }
            else {
                CounterRecord cr = new CounterRecord(barF.getCounterId(), printerId, context);
                out = out + commandStart + "XB" + addon + ";" + xa + "," + ya + ",2," + headerL + "," + n4 + "," + n4 + "," + n2 + "," + n2 + "," + n2 + "," + spezialPos + "," + zs + cr.buildCode(barF.getType(), barF.getCheckDigit()) + commandEnd;
            }

            // Two bearer lines along the long sides of the barcode
            if (barF.getBearerStyle().equals(resources.getString(StringIds.bearerBars)) || barF.getBearerStyle().equals(resources.getString(StringIds.bearerBox))) {
                // Line width is one digit in tenths: 0.3 gives 3, 0.85 gives 8 after truncation,
                // and 0.9 or more gives 9.
                String lw;
                if (Double.parseDouble(barF.getBearerWidth()) < 0.9) {
                    lw = Integer.toString((int)(Double.parseDouble(barF.getBearerWidth()) * 10));
                }
                else {
                    lw = "9";
                }

                String x1 = "", y1 = "", x2 = "", y2 = "";
                String x3 = "", y3 = "", x4 = "", y4 = "";

                // Rotation 0: one line runs from (X, Y − gap) to (X + total width, Y − gap), the
                // other from (X, Y + height) to (X + total width, Y + height). With X 10, Y 20,
                // gap 1, height 15 and width 30 this gives (0100,0190)-(0400,0190) and
                // (0100,0350)-(0400,0350).
                if (barF.getOrientation().equals(alignStart)) {
                    String bb = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barF.getX()) + Double.parseDouble(be.getTotalWidth()))) * 10));
                    x2 = bb.substring(bb.length() - 4, bb.length());
                    bb = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barF.getY()) - Double.parseDouble(barF.getBearerGap()))) * 10));
                    y2 = bb.substring(bb.length() - 4, bb.length());
                    bb = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barF.getY()) + Double.parseDouble(barF.getHeight()))) * 10));
                    y3 = bb.substring(bb.length() - 4, bb.length());
                    y4 = y3;
                    x1 = xs;
                    x3 = xs;
                    y1 = y2;
                    x4 = x2;
                }

                // Rotation 90: two vertical lines, at X and at X + height + gap, both running from
                // Y to Y + total width.
                if (barF.getOrientation().equals(alignEnd)) {
                    String bb = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barF.getY()) + Double.parseDouble(be.getTotalWidth()))) * 10));
                    y2 = bb.substring(bb.length() - 4, bb.length());
                    bb = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barF.getX()) + Double.parseDouble(barF.getHeight()) + Double.parseDouble(barF.getBearerGap()))) * 10));
                    x4 = bb.substring(bb.length() - 4, bb.length());
                    x3 = x4;
                    y4 = y2;
                    y1 = ys;
                    y3 = ys;
                    x2 = xs;
                    x1 = xs;
                }

                // Rotation 180: two horizontal lines, at Y and at Y + height + gap, both running
                // from X to X + total width.
                if (barF.getOrientation().equals(alignCenter)) {
                    String bb = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barF.getX()) + Double.parseDouble(be.getTotalWidth()))) * 10));
                    x2 = bb.substring(bb.length() - 4, bb.length());
                    bb = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barF.getY()) + Double.parseDouble(barF.getHeight()) + Double.parseDouble(barF.getBearerGap()))) * 10));
                    y3 = bb.substring(bb.length() - 4, bb.length());
                    x4 = x2;
                    y4 = y3;
                    y1 = ys;
                    y2 = ys;
                    x1 = xs;
                    x3 = xs;
                }

                // Rotation 270: two vertical lines, at X − gap and at X + height, both running
                // from Y to Y + total width.
                if (barF.getOrientation().equals(alignBottom)) {
                    String bb = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barF.getX()) - Double.parseDouble(barF.getBearerGap()))) * 10));
                    x2 = bb.substring(bb.length() - 4, bb.length());
                    bb = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barF.getY()) + Double.parseDouble(be.getTotalWidth()))) * 10));
                    y2 = bb.substring(bb.length() - 4, bb.length());
                    bb = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barF.getX()) + Double.parseDouble(barF.getHeight()))) * 10));
                    x4 = bb.substring(bb.length() - 4, bb.length());
                    x1 = x2;
                    x3 = x4;
                    y4 = y2;
                    y1 = ys;
                    y3 = ys;
                }

                // Each LC command carries start point, end point, a fixed "0" field and the width
                // digit. If the orientation matches none of the four strings, the coordinates stay
                // empty strings.
                out = out + commandStart + "LC;" + x1 + "," + y1 + "," + x2 + "," + y2 + ",0," + lw + commandEnd;
                out = out + commandStart + "LC;" + x3 + "," + y3 + "," + x4 + "," + y4 + ",0," + lw + commandEnd;
            }
            barF.getBearerStyle().equals(resources.getString(StringIds.bearerBox));

            // The text line here uses tS as formatted, with no asterisk wrapping for any type.
            if (barF.getShowText().equals(emptyValue)) {
                if (!(Double.parseDouble(be.getTextWidth()) < 2.0)) {
                    String unused = "0000" + Integer.toString((int)(Double.parseDouble(be.getTextWidth()) * 10));
                    unused.substring(unused.length() - 4, unused.length());
                }

                if (!(Double.parseDouble(be.getTextHeight()) < 2.0)) {
                    String unused = "0000" + Integer.toString((int)(Double.parseDouble(be.getTextHeight()) * 10));
                    unused.substring(unused.length() - 4, unused.length());
                }

                if (barF.getOrientation().equals(alignStart)) {
                    String yt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barF.getY()) + Double.parseDouble(barF.getHeight()) + Double.parseDouble(be.getTextHeight()))) * 10));
                    ys = yt.substring(yt.length() - 4, yt.length());
                }

                String yy;
                if (barF.getOrientation().equals(alignEnd)) {
                    String xt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barF.getX()) - Double.parseDouble(be.getTextHeight()))) * 10));
                    xs = xt.substring(xt.length() - 4, xt.length());
                    yy = "11";
                }
                else {
                    yy = "00";
                }

                if (barF.getOrientation().equals(alignCenter)) {
                    String xt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barF.getX()) + Double.parseDouble(be.getTotalWidth()))) * 10));
                    xs = xt.substring(xt.length() - 4, xt.length());
                    String yt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barF.getY()) - Double.parseDouble(be.getTextHeight()))) * 10));
                    ys = yt.substring(yt.length() - 4, yt.length());
                    yy = "22";
                }

                if (barF.getOrientation().equals(alignBottom)) {
                    String xt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barF.getX()) + Double.parseDouble(be.getBarWidth()) + Double.parseDouble(be.getTextHeight()))) * 10));
                    xs = xt.substring(xt.length() - 4, xt.length());
                    String yt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barF.getY()) + Double.parseDouble(be.getTotalWidth()))) * 10));
                    ys = yt.substring(yt.length() - 4, yt.length());
                    yy = "33";
                }

                String bb = "000" + Integer.toString(pictureIndex);
                bb = bb.substring(bb.length() - 3, bb.length());

                Double x = Double.parseDouble(be.getTextWidth()) / Double.parseDouble(be.getTextHeight());
                n4 = Integer.toString((int)(Double.parseDouble(be.getTextHeight()) / 3.75 / 1.3));
                n2 = Integer.toString((int)(Double.parseDouble(be.getTextWidth()) * x * 1.666 / 1.3));
                if (Double.parseDouble(n4) > 9.0) n4 = "9";
                if (Double.parseDouble(n2) > 9.0) n2 = "9";
                if (Double.parseDouble(n4) < 1.0) n4 = "1";
                if (Double.parseDouble(n2) < 1.0) n2 = "1";
                n4 = n4.substring(n4.length() - 1, n4.length());
                n2 = n2.substring(n2.length() - 1, n2.length());

                if (!barF.getDataSource().equals(noneValue)) {
                    out = out + commandStart + "PC" + bb + ";" + xs + "," + ys + "," + n2 + "," + n4 + ",G," + yy + ",B=" + tS + commandEnd;
                }
                else {
                    CounterRecord cr = new CounterRecord(barF.getCounterId(), printerId, context);
                    out = out + commandStart + "PC" + bb + ";" + xs + "," + ys + "," + n2 + "," + n4 + ",G," + yy + ",B" + cr.buildZ() + commandEnd;
                }
                pictureIndex++;
            }
        }
        return out;
    }

    /**
     * Emits one XB command with ",P," for each StickerElement, built from security level, bar
     * height and column count. There is no text line and no counter branch.
     */
    private String buildPrintCommands() {
        String out = "", xa = "00", ya = "00";

        for (int bl = 0; bl < document.getStickerCount(); bl++) {
            StickerElement barI = document.getStickerElement(bl);
            if (!barI.getPrintFlag().equals(emptyValue)) { break; }

            LabelEstimator be = new LabelEstimator(barI, context, null, barI, null, printJob);
            String xs = "0000" + Integer.toString((int)(Double.parseDouble(barI.getX()) * 10));
            String ys = "0000" + Integer.toString((int)(Double.parseDouble(barI.getY()) * 10));
            xs = xs.substring(xs.length() - 4, xs.length());
            ys = ys.substring(ys.length() - 4, ys.length());

            String bs = "00";
            // Security levels map to "00"–"08" by resource string, with "00" when none matches.
            if (barI.getSecurityLevel().equals(resources.getString(StringIds.securityLevel0))) { bs = "00"; }
            if (barI.getSecurityLevel().equals(resources.getString(StringIds.securityLevel1))) { bs = "01"; }
            if (barI.getSecurityLevel().equals(resources.getString(StringIds.securityLevel2))) { bs = "02"; }
            if (barI.getSecurityLevel().equals(resources.getString(StringIds.securityLevel3))) { bs = "03"; }
            if (barI.getSecurityLevel().equals(resources.getString(StringIds.securityLevel4))) { bs = "04"; }
            if (barI.getSecurityLevel().equals(resources.getString(StringIds.securityLevel5))) { bs = "05"; }
            if (barI.getSecurityLevel().equals(resources.getString(StringIds.securityLevel6))) { bs = "06"; }
            if (barI.getSecurityLevel().equals(resources.getString(StringIds.securityLevel7))) { bs = "07"; }
            if (barI.getSecurityLevel().equals(resources.getString(StringIds.securityLevel8))) { bs = "08"; }
            String headerC = bs;

            String n4;
            // Bar heights above 30 are capped at "30". Smaller values keep their raw text
            // left-padded to two characters, so "7" becomes "07".
            if (Double.parseDouble(barI.getBarHeight()) > 30) {
                n4 = "30";
            }
            else {
                n4 = "00" + barI.getBarHeight();
                n4 = n4.substring(n4.length() - 2, n4.length());
            }

            String boxkind = n4;
            // The column count becomes four digits, so "6" gives 6 and then "0006".
            n4 = "0000" + Integer.toString((int)(Double.parseDouble(barI.getColumns()) * 1.0));
            n4 = n4.substring(n4.length() - 4, n4.length());
            String textkind = n4;

            String hx;
            String spezialPos = "0";

            if (barI.getOrientation().equals(alignStart)) {
                xa = xs;
                ya = ys;
            }

            if (barI.getOrientation().equals(alignEnd)) {
                hx = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barI.getX()) + Double.parseDouble(barI.getHeight()))) * 10));
                xa = hx.substring(hx.length() - 4, hx.length());
                spezialPos = "1";
                ya = ys;
            }

            if (barI.getOrientation().equals(alignCenter)) {
                hx = Double.toString(Double.parseDouble(barI.getY()) + Double.parseDouble(barI.getHeight()));
                n4 = Double.toString(Double.parseDouble(barI.getX()) + Double.parseDouble(be.getTotalWidth()));
                hx = "0000" + Integer.toString((int)(Double.parseDouble(hx) * 10));
                ya = hx.substring(hx.length() - 4, hx.length());
                n4 = "0000" + Integer.toString((int)(Double.parseDouble(n4) * 10));
                xa = n4.substring(n4.length() - 4, n4.length());
                spezialPos = "2";
            }

            if (barI.getOrientation().equals(alignBottom)) {
                hx = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barI.getY()) + Double.parseDouble(be.getTotalWidth()))) * 10));
                ya = hx.substring(hx.length() - 4, hx.length());
                xa = xs;
                spezialPos = "3";
            }

            String tS = barI.getData();
            String unused = "0000" + Integer.toString((int)(Double.parseDouble(barI.getHeight()) * 10));
            unused.substring(unused.length() - 4, unused.length());
            String addon = "00" + Integer.toString(barcodeIndex);
            addon = addon.substring(addon.length() - 2, addon.length());
            barcodeIndex = barcodeIndex + 1;

            // Field order after ",P,": security level, a fixed "02", bar height, rotation digit,
            // column count, then "=" and the raw data.
            out = out + commandStart + "XB" + addon + ";" + xa + "," + ya + ",P," + headerC + ",02," + boxkind + "," + spezialPos + "," + textkind + "=" + tS + commandEnd;
        }
        return out;
    }

    /**
     * Emits one XB command with ",T," for each BadgeElement, carrying error-correction letter,
     * cell size, rotation, model and mask.
     */
    private String buildQrCommands() {
        String out = "", xa = "00", ya = "00";

        for (int bl = 0; bl < document.getBadgeCount(); bl++) {
            BadgeElement barR = document.getBadgeElement(bl);
            if (!barR.getPrintFlag().equals(emptyValue)) { break; }
            LabelEstimator be = new LabelEstimator(barR, context, barR, null, null, printJob);

            String xs = "0000" + Integer.toString((int)(Double.parseDouble(barR.getX()) * 10));
            String ys = "0000" + Integer.toString((int)(Double.parseDouble(barR.getY()) * 10));
            xs = xs.substring(xs.length() - 4, xs.length());
            ys = ys.substring(ys.length() - 4, ys.length());

            String n2 = "00";
            // Error correction maps to one of the letters Q, H, L or M. When nothing matches, the
            // field keeps "00".
            if (barR.getErrorCorrection().equals(resources.getString(StringIds.errorCorrectionQ))) { n2 = "Q"; }
            if (barR.getErrorCorrection().equals(resources.getString(StringIds.errorCorrectionH))) { n2 = "H"; }
            if (barR.getErrorCorrection().equals(resources.getString(StringIds.errorCorrectionL))) { n2 = "L"; }
            if (barR.getErrorCorrection().equals(resources.getString(StringIds.errorCorrectionM))) { n2 = "M"; }
            String headerL = n2;

            n2 = "1";
            // Model defaults to "1" and mask to "0" when the resource string is not recognised.
            if (barR.getModel().equals(resources.getString(StringIds.modelType1))) { n2 = "1"; }
            if (barR.getModel().equals(resources.getString(StringIds.modelType2))) { n2 = "2"; }
            String model = n2;

            n2 = "0";
            if (barR.getMask().equals(resources.getString(StringIds.maskPattern0))) { n2 = "0"; }
            if (barR.getMask().equals(resources.getString(StringIds.maskPattern1))) { n2 = "1"; }
            if (barR.getMask().equals(resources.getString(StringIds.maskPattern2))) { n2 = "2"; }
            if (barR.getMask().equals(resources.getString(StringIds.maskPattern3))) { n2 = "3"; }
            if (barR.getMask().equals(resources.getString(StringIds.maskPattern4))) { n2 = "4"; }
            if (barR.getMask().equals(resources.getString(StringIds.maskPattern5))) { n2 = "5"; }
            if (barR.getMask().equals(resources.getString(StringIds.maskPattern6))) { n2 = "6"; }
            if (barR.getMask().equals(resources.getString(StringIds.maskPattern7))) { n2 = "7"; }
            String mask = n2;

            String cellSize = barR.getCellSize();
            // Cells are counted in steps of scaleFactor × 0.25 mm, twice the step used by
            // buildTextCommands: 1.0 mm at scaleFactor 1 gives 4, then "04".
            Double xx = scaleFactor * 0.125 * 2.0;
            n2 = "00" + Integer.toString((int)(Double.parseDouble(cellSize) / xx));
            n2 = n2.substring(n2.length() - 2, n2.length());
            String boxkind = n2;

            String hx;
            // da plays the role that spezialPos plays elsewhere: it is the rotation digit 0–3 for
            // the anchor.
            String da = "0";

            if (barR.getOrientation().equals(alignStart)) {
                xa = xs;
                ya = ys;
            }

            if (barR.getOrientation().equals(alignEnd)) {
                hx = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barR.getX()) + Double.parseDouble(barR.getHeight()))) * 10));
                xa = hx.substring(hx.length() - 4, hx.length());
                da = "1";
                ya = ys;
            }

            if (barR.getOrientation().equals(alignCenter)) {
                hx = Double.toString(Double.parseDouble(barR.getY()) + Double.parseDouble(barR.getHeight()));
                String n4 = Double.toString(Double.parseDouble(barR.getX()) + Double.parseDouble(be.getTotalWidth()));
                hx = "0000" + Integer.toString((int)(Double.parseDouble(hx) * 10));
                ya = hx.substring(hx.length() - 4, hx.length());
                n4 = "0000" + Integer.toString((int)(Double.parseDouble(n4) * 10));
                xa = n4.substring(n4.length() - 4, n4.length());
                da = "2";
            }

            if (barR.getOrientation().equals(alignBottom)) {
                hx = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barR.getY()) + Double.parseDouble(be.getTotalWidth()))) * 10));
                ya = hx.substring(hx.length() - 4, hx.length());
                xa = xs;
                da = "3";
            }

            String tS = barR.getData();
            n2 = "00" + Integer.toString(barcodeIndex);
            n2 = n2.substring(n2.length() - 2, n2.length());
            String addon = n2;
            barcodeIndex = barcodeIndex + 1;

            // The model and mask follow fixed ",M" and ",K" prefixes, as in ",M2,K3", and the raw
            // data follows "=".
            out = out + commandStart + "XB" + addon + ";" + xa + "," + ya + ",T," + headerL + "," + boxkind + ",A," + da + ",M" + model + ",K" + mask + "=" + tS + commandEnd;
        }
        return out;
    }

    /**
     * Emits one XB command for each Element, whose type field comes from its barcode type, plus an
     * optional PC text line. Counter-fed elements take their data from CounterRecord.
     */
    private String buildBarCommands() {
        String out = "", xa = "00", ya = "00";

        for (int bl = 0; bl < document.getElementCount(); bl++) {
            Element barE = document.getElement(bl);
            if (!barE.getPrintFlag().equals(emptyValue)) { break; }

            LabelEstimator be = new LabelEstimator(barE, context, null, null, null, printJob);
            String xs = "0000" + Integer.toString((int)(Double.parseDouble(barE.getX()) * 10));
            String ys = "0000" + Integer.toString((int)(Double.parseDouble(barE.getY()) * 10));
            xs = xs.substring(xs.length() - 4, xs.length());
            ys = ys.substring(ys.length() - 4, ys.length());
            String zz = "0000" + Integer.toString((int)(Double.parseDouble(barE.getHeight()) * 10));
            zz = zz.substring(zz.length() - 4, zz.length());

            barE.getCheckDigit().equals(emptyValue);
            // The type field is "5" by default and for the modeHorizontal type, "0" for
            // styleFlagA, "9" for styleFlagD, E and F, "3" for styleFlagB and "B" for styleFlagC.
            // If two resource strings were equal, the later test would win.
            String n2 = "5";
            if (barE.getType().equals(styleFlagA)) { n2 = "0"; }
            if (barE.getType().equals(modeHorizontal)) { n2 = "5"; }
            if (barE.getType().equals(styleFlagD) || barE.getType().equals(styleFlagE)) { n2 = "9"; }
            if (barE.getType().equals(styleFlagF)) { n2 = "9"; }
            if (barE.getType().equals(styleFlagB)) { n2 = "3"; }
            if (barE.getType().equals(styleFlagC)) { n2 = "B"; }
            String boxkind = n2;

            BarcodeConfig bC = new BarcodeConfig(barE.getType(), context);
            "03".substring(0, 2);

            String spezialPos = "0";

            if (barE.getOrientation().equals(alignStart)) {
                xa = xs;
                ya = ys;
            }

            if (barE.getOrientation().equals(alignEnd)) {
                String bb = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barE.getX()) + Double.parseDouble(barE.getHeight()))) * 10));
                xa = bb.substring(bb.length() - 4, bb.length());
                spezialPos = "1";
                ya = ys;
            }

            if (barE.getOrientation().equals(alignCenter)) {
                String bb = Double.toString(Double.parseDouble(barE.getY()) + Double.parseDouble(barE.getHeight()));
                String xx2 = Double.toString(Double.parseDouble(barE.getX()) + Double.parseDouble(be.getTotalWidth()));
                bb = "0000" + Integer.toString((int)(Double.parseDouble(bb) * 10));
                ya = bb.substring(bb.length() - 4, bb.length());
                xx2 = "0000" + Integer.toString((int)(Double.parseDouble(xx2) * 10));
                xa = xx2.substring(xx2.length() - 4, xx2.length());
                spezialPos = "2";
            }

            if (barE.getOrientation().equals(alignBottom)) {
                String bb = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barE.getY()) + Double.parseDouble(be.getTotalWidth()))) * 10));
                ya = bb.substring(bb.length() - 4, bb.length());
                spezialPos = "3";
                xa = xs;
            }

            PaddedValue bc = new PaddedValue(barE.getType(), barE.getCheckDigit(), barE.getData(), context, false);
            String tS = bc.formatValue();
            String data = barE.getData();

            n2 = "00" + Integer.toString(barcodeIndex);
            n2 = n2.substring(n2.length() - 2, n2.length());
            String addon = n2;
            barcodeIndex = barcodeIndex + 1;

            // The short form sends the module width as two characters, and its counter branch uses
            // CounterRecord.buildAlt. The long form sends narrow and wide widths, and its counter
            // branch uses buildCode with the check setting.
            if (bC.needsPadding()) {
                String n4 = "00" + barE.getModuleWidth();
                n4 = n4.substring(n4.length() - 2, n4.length());
                if (!barE.getDataSource().equals(noneValue)) {
                    out = out + commandStart + "XB" + addon + ";" + xa + "," + ya + "," + boxkind + ",3," + n4 + "," + spezialPos + "," + zz + "=" + data + commandEnd;
                }
                else {
                    CounterRecord cr = new CounterRecord(barE.getCounterId(), printerId, context);
                    out = out + commandStart + "XB" + addon + ";" + xa + "," + ya + "," + boxkind + ",3," + n4 + "," + spezialPos + "," + zz + cr.buildAlt(barE.getType()) + commandEnd;
                }
            }
            else {
                String n4 = "00" + (int)Double.parseDouble(barE.getNarrowBar());
                n2 = "00" + (int)Double.parseDouble(barE.getWideBar());
                n4 = n4.substring(n4.length() - 2, n4.length());
                n2 = n2.substring(n2.length() - 2, n2.length());
                if (!barE.getDataSource().equals(noneValue)) {
                    out = out + commandStart + "XB" + addon + ";" + xa + "," + ya + "," + boxkind + ",3," + n4 + "," + n4 + "," + n2 + "," + n2 + "," + n2 + "," + spezialPos + "," + zz + ",T=" + data + commandEnd;
                }
                else {
                    CounterRecord cr = new CounterRecord(barE.getCounterId(), printerId, context);
                    out = out + commandStart + "XB" + addon + ";" + xa + "," + ya + "," + boxkind + ",3," + n4 + "," + n4 + "," + n2 + "," + n2 + "," + n2 + "," + spezialPos + "," + zz + cr.buildCode(barE.getType(), barE.getCheckDigit()) + commandEnd;
                }
            }

            if (barE.getShowText().equals(emptyValue)) {
                if (!(Double.parseDouble(be.getTextWidth()) < 20.0)) {
                    String unused = "0000" + Integer.toString((int)(Double.parseDouble(be.getTextWidth()) * 10));
                    unused.substring(unused.length() - 4, unused.length());
                }

                if (!(Double.parseDouble(be.getTextHeight()) < 20.0)) {
                    String unused = "0000" + Integer.toString((int)(Double.parseDouble(be.getTextHeight()) * 10));
                    unused.substring(unused.length() - 4, unused.length());
                }

                // Text placement per rotation follows the same rules as in buildBarcodeCommands;
                // zp carries the doubled rotation digit.
                if (barE.getOrientation().equals(alignStart)) {
                    String yt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barE.getY()) + Double.parseDouble(barE.getHeight()) + Double.parseDouble(be.getTextHeight()))) * 10));
                    ys = yt.substring(yt.length() - 4, yt.length());
                }

                String zp;
                if (barE.getOrientation().equals(alignEnd)) {
                    String xt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barE.getX()) - Double.parseDouble(be.getTextHeight()))) * 10));
                    xs = xt.substring(xt.length() - 4, xt.length());
                    zp = "11";
                }
                else {
                    zp = "00";
                }

                if (barE.getOrientation().equals(alignCenter)) {
                    String xt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barE.getX()) + Double.parseDouble(be.getTotalWidth()))) * 10));
                    xs = xt.substring(xt.length() - 4, xt.length());
                    String yt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barE.getY()) - Double.parseDouble(be.getTextHeight()))) * 10));
                    ys = yt.substring(yt.length() - 4, yt.length());
                    zp = "22";
                }

                if (barE.getOrientation().equals(alignBottom)) {
                    String xt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barE.getX()) + Double.parseDouble(be.getBarWidth()) + Double.parseDouble(be.getTextHeight()))) * 10));
                    xs = xt.substring(xt.length() - 4, xt.length());
                    String yt = "0000" + Integer.toString((int)(Double.parseDouble(Double.toString(Double.parseDouble(barE.getY()) + Double.parseDouble(be.getTotalWidth()))) * 10));
                    ys = yt.substring(yt.length() - 4, yt.length());
                    zp = "33";
                }

                String bb = "000" + Integer.toString(pictureIndex);
                bb = bb.substring(bb.length() - 3, bb.length());

                // The size digits use the same formula as the other builders; here n3 holds the
                // width digit and n4 the height digit.
                Double x = Double.parseDouble(be.getTextWidth()) / Double.parseDouble(be.getTextHeight());
                String n4 = Integer.toString((int)(Double.parseDouble(be.getTextHeight()) / 3.75 / 1.3));
                String n3 = Integer.toString((int)(Double.parseDouble(be.getTextWidth()) * x * 1.666 / 1.3));
                if (Double.parseDouble(n4) > 9.0) n4 = "9";
                if (Double.parseDouble(n3) > 9.0) n3 = "9";
                if (Double.parseDouble(n4) < 1.0) n4 = "1";
                if (Double.parseDouble(n3) < 1.0) n3 = "1";
                n4 = n4.substring(n4.length() - 1, n4.length());
                n3 = n3.substring(n3.length() - 1, n3.length());
                String label;
                if (barE.getType().equals(styleFlagB) || barE.getType().equals(styleFlagC)) {
                    label = "*" + tS + "*";
                }
                else {
                    label = tS;
                }

                if (!barE.getDataSource().equals(noneValue)) {
                    out = out + commandStart + "PC" + bb + ";" + xs + "," + ys + "," + n3 + "," + n4 + ",G," + zp + ",B=" + label + commandEnd;
                }
                else {
                    CounterRecord cr = new CounterRecord(barE.getCounterId(), printerId, context);
                    out = out + commandStart + "PC" + bb + ";" + xs + "," + ys + "," + n3 + "," + n4 + ",G," + zp + ",B" + cr.buildZ() + commandEnd;
                }
                pictureIndex++;
            }
        }
        return out;
    }

    /**
     * Emits one LC command with the ",1," form for each DrawElement. After the width digit it also
     * sends a three-digit value: half the larger side, in tenths.
     */
    private String buildLineBlocks() {
        String out = "";

        for (int bl = 0; bl < document.getDrawingCount(); bl++) {
            DrawElement barG = document.getDrawElement(bl);
            if (!barG.getPrintFlag().equals(emptyValue)) { break; }

            String n2 = "0000" + Integer.toString((int)(Double.parseDouble(barG.getX()) * 10));
            String tS = "0000" + Integer.toString((int)(Double.parseDouble(barG.getY()) * 10));
            // Width 20 and height 10 give larger side 20, then 20 / 2 × 10 = 100, sent as "100".
            // Width 3 and height 2 give 15, sent as "015".
            String zs = Integer.toString((int)(Double.parseDouble(Double.parseDouble(barG.getWidthText()) > Double.parseDouble(barG.getHeight()) ? barG.getWidthText() : barG.getHeight()) / 2.0 * 10));

            double x, y;
            // At rotation 0 the far corner is (X + width, Y + height). For any other alignment
            // string, width and height swap, giving (X + height, Y + width).
            if (barG.getAlignment().equals(alignStart)) {
                x = Double.parseDouble(barG.getWidthText()) + Double.parseDouble(barG.getX());
                y = Double.parseDouble(barG.getY()) + Double.parseDouble(barG.getHeight());
            }
            else {
                x = Double.parseDouble(barG.getX()) + Double.parseDouble(barG.getHeight());
                y = Double.parseDouble(barG.getY()) + Double.parseDouble(barG.getWidthText());
            }
            String xz = "0000" + Integer.toString((int)(x * 10));
            String yz = "0000" + Integer.toString((int)(y * 10));

            n2 = n2.substring(n2.length() - 4, n2.length());
            tS = tS.substring(tS.length() - 4, tS.length());
            xz = xz.substring(xz.length() - 4, xz.length());
            yz = yz.substring(yz.length() - 4, yz.length());

            zs = "000" + zs;
            zs = zs.substring(zs.length() - 3, zs.length());

            String lw;
            // Same one-digit rule as the bearer lines: below 0.9 mm the tenths are truncated,
            // otherwise the digit is 9.
            if (Double.parseDouble(barG.getLineWidth()) < 0.9) {
                lw = Integer.toString((int)(Double.parseDouble(barG.getLineWidth()) * 10));
            }
            else {
                lw = "9";
            }

            out = out + commandStart + "LC;" + n2 + "," + tS + "," + xz + "," + yz + ",1," + lw + "," + zs + commandEnd;
        }
        return out;
    }

    /**
     * Builds the XS command, which buildAll writes last. It combines printerId, the density text,
     * language, cut kind and a size flag with printerCode, fontCode and sizeSuffix left by
     * buildPageHeader.
     */
    private String buildHeaderCommand() {
        String out = "", n2;
        String densities;

        // printerId is left-padded and cut to its last four characters, so "12" becomes "0012".
        n2 = "0000" + printerId;
        n2 = n2.substring(n2.length() - 4, n2.length());
        String qx = n2;

        densities = printJob.getDensity();

        n2 = "0";
        // The language digit is "2", "0" or "1" by resource string; the last matching test wins
        // and the default is "0".
        if (printJob.getLanguage().equals(resources.getString(StringIds.languageCode2))) { n2 = "2"; }
        if (printJob.getLanguage().equals(resources.getString(StringIds.languageCode0))) { n2 = "0"; }
        if (printJob.getLanguage().equals(resources.getString(StringIds.languageCode1))) { n2 = "1"; }
        String ezp = n2;

        n2 = "0";
        // The cut-kind digit comes from the document settings. Two resource entries both give "2",
        // and an unknown kind gives "0".
        if (document.getSettings().getKind().equals(resources.getString(StringIds.kindCode0))) { n2 = "0"; }
        if (document.getSettings().getKind().equals(resources.getString(StringIds.kindCode2))) { n2 = "2"; }
        if (document.getSettings().getKind().equals(resources.getString(StringIds.kindCode1))) { n2 = "1"; }
        if (document.getSettings().getKind().equals(resources.getString(StringIds.kindCode3))) { n2 = "3"; }
        if (document.getSettings().getKind().equals(resources.getString(StringIds.kindCode2Alt))) { n2 = "2"; }
        if (document.getSettings().getKind().equals(resources.getString(StringIds.kindCode4))) { n2 = "4"; }
        String cutkind = n2;

        // The size flag is "1" only when the settings' size text equals the string held in
        // alignCenter, and "0" otherwise.
        if (document.getSettings().getSize().equals(alignCenter)) { n2 = "1"; }
        else { n2 = "0"; }
        String negz = n2;

        // After "I," and the four-digit id, the order is printerCode, cutkind, fontCode, density,
        // language, size flag, a fixed "0", then sizeSuffix (",S00" or empty).
        out = out + commandStart + "XS;I," + qx + "," + printerCode + cutkind + fontCode + densities + ezp + negz + "0" + sizeSuffix + commandEnd;

        // When buildPageHeader emitted an up command, the matching down command is appended here,
        // after XS, so it is the last text of the output.
        if (hasUpDown) out = out + down;
        return out;
    }

    /**
     * Emits one LC command with ",0," for each SavedItem, as a straight line of the item's length
     * starting at its X,Y.
     */
    private String buildRuleCommands() {
        String out = "";

        for (int bl = 0; bl < document.getFrameCount(); bl++) {
            SavedItem barU = document.getSavedItem(bl);
            if (!barU.getPrintFlag().equals(emptyValue)) { break; }

            String xs = "0000" + Integer.toString((int)(Double.parseDouble(barU.getX()) * 10));
            String ys = "0000" + Integer.toString((int)(Double.parseDouble(barU.getY()) * 10));

            double x, y;
            // When the direction equals modeVertical, the length is added to X; any other
            // direction adds it to Y. For X 5, Y 8 and length 20 this ends at (25, 8), sent as
            // "0250" and "0080".
            if (barU.getDirection().equals(modeVertical)) {
                x = Double.parseDouble(barU.getLength()) + Double.parseDouble(barU.getX());
                y = Double.parseDouble(barU.getY());
            }
            else {
                x = Double.parseDouble(barU.getX());
                y = Double.parseDouble(barU.getY()) + Double.parseDouble(barU.getLength());
            }
            String xz = "0000" + Integer.toString((int)(x * 10));
            String yz = "0000" + Integer.toString((int)(y * 10));

            xs = xs.substring(xs.length() - 4, xs.length());
            ys = ys.substring(ys.length() - 4, ys.length());
            xz = xz.substring(xz.length() - 4, xz.length());
            yz = yz.substring(yz.length() - 4, yz.length());

            String tS;
            // The width is one digit in tenths, capped at 9 for 0.9 mm and above.
            if (Double.parseDouble(barU.getLineWidth()) < 0.9) {
                tS = Integer.toString((int)(Double.parseDouble(barU.getLineWidth()) * 10));
            }
            else {
                Double.parseDouble(barU.getLineWidth());
                Double.parseDouble(barU.getLineWidth());
                tS = "9";
            }

            out = out + commandStart + "LC;" + xs + "," + ys + "," + xz + "," + yz + ",0," + tS + commandEnd;
        }
        return out;
    }

    /**
     * Splits each layer into pieces with TextPaginator and encodes them with hexRuns. PC and PV
     * numbering carries on across layers through the shared counters.
     */
    private String buildTextBlocks() {
        String out = "";
        for (int il = 0; il < document.getLayerCount(); il++) {
            TextPaginator sp = new TextPaginator(context, document.getLayer(il));
            ArrayList<ItemBase> printZeilen = sp.getPieces();
            out = out + hexRuns(printZeilen);
        }
        return out;
    }

    /**
     * Encodes the document's item list with hexRuns. buildAll calls it only when getMarkerCount is
     * positive.
     */
    private String buildImageCommands() {
        String out = "";

        // Emits one SG graphic for each ThumbnailItem. getSummary is either a file path or the
        // notSet text, which selects the default drawable.
        for (int il = 0; il < document.getNoteCount(); il++) {
            ThumbnailItem pictureContainer = document.getThumbnailItem(il);
            Bitmap bm;
            if (pictureContainer.getSummary().equals(context.getResources().getString(StringIds.notSet))) {
                bm = BitmapFactory.decodeResource(context.getResources(), Drawables.defaultPicture);
            }
            else {
                bm = BitmapFactory.decodeFile(pictureContainer.getSummary());
            }
            // BitmapFactory returns null when it cannot decode, and such pictures are skipped with
            // no output.
            if (bm == null) {
                continue;
            }
            BitmapScaler bs = new BitmapScaler();

            // Width in dots rounded up to whole bytes
            int wz = (int)(Double.parseDouble(pictureContainer.getNote()) * dotsPerMm);
            // With 8 dots per mm, a 50.3 mm width gives 402 dots; the remainder 2 rounds it up to
            // 408, and dividing by 8 gives 51 bytes.
            int rz = wz % 8;
            if (rz != 0) { wz = wz + (8 - rz); }
            wz = wz / 8;
            // xs is the byte count and ys the height truncated to whole millimetres. Both reach
            // encodeBitmap as its width and height strings.
            String xs = Integer.toString(wz);
            String ys = Integer.toString((int)Double.parseDouble(pictureContainer.getExtra()));

            // The bitmap is scaled to (int)(xs × dotsPerMm) by (int)(ys × dotsPerMm), the same
            // sizes encodeBitmap computes from these strings, so its pixel reads stay inside a
            // bitmap of that size. getLabel and getKind supply the position, and invertColors is
            // on.
            out = out + encodeBitmap(bs.scale(bm, (int)(wz * dotsPerMm), (int)(Double.parseDouble(ys) * dotsPerMm)), xs, ys, pictureContainer.getLabel(), pictureContainer.getKind(), pictureContainer.getAlignment(), "PICTURE" + il, true);
        }
        return out;
    }

    /**
     * Starts the output with an optional up command, the D command with label sizes, AX with
     * offsets, AY with width and language, and a bare C command. It also resets and sets
     * printerCode, fontCode, sizeSuffix, hasUpDown, up and down for buildHeaderCommand.
     */
    private String buildPageHeader() {
        String model = printJob.getModel();
        String none = resources.getString(StringIds.notSet);

        DeviceDetails barC = null;
        ConnectionCredentials barO;
        SettingEntry barSet;

        // Device records are looked up by model name in three databases only when a model is set.
        // Without one, all three stay null and the defaults below apply.
        if (!model.equals(none)) {
            barC = new CutterDatabase(context).findByName(printJob.getModel());
            barO = new DispenserListDatabase(context).findByName(printJob.getModel());
            barSet = new ApplicatorDatabase(context).findByName(printJob.getModel());
        }
        else {
            barO = null;
            barSet = null;
        }

        hasUpDown = false;
        up = "";
        String out;
        // Any port text other than "0" adds an up/down pair with port × 10 as four digits. A
        // positive value gives up "U2;0025" and down "U1;0025" for "2.5". For "-2.5" the order
        // swaps. "0.0" passes the test and takes the second branch with "0000".
        if (!(printJob.getPort().equals("0"))) {
            hasUpDown = true;
            double x = Double.parseDouble(printJob.getPort()) * 10;
            String addon;
            if (x > 0) {
                String n2 = "0000" + Integer.toString((int)x);
                addon = n2.substring(n2.length() - 4, n2.length());
                up = commandStart + "U2;" + addon + commandEnd;
                down = commandStart + "U1;" + addon + commandEnd;
            }
            else {
                String n2 = "0000" + Integer.toString((int)Math.abs(x));
                addon = n2.substring(n2.length() - 4, n2.length());
                up = commandStart + "U1;" + addon + commandEnd;
                down = commandStart + "U2;" + addon + commandEnd;
            }
            out = "" + up;
        }
        else {
            out = "";
        }

        // Both sizes come from static ConfigItem getters and are sent in tenths; h1 adds 30
        // tenths. A shared label of 50 gives "0530" and "0500".
        String h1 = "0000" + Integer.toString((int)(Double.parseDouble(ConfigItem.getSharedLabel()) * 10) + 30);
        String h2 = "0000" + Integer.toString((int)(Double.parseDouble(ConfigItem.getSharedLabel()) * 10));
        String addon = h2.substring(h2.length() - 4, h2.length());
        String ya = h1.substring(h1.length() - 4, h1.length());
        String n2 = "0000" + Integer.toString((int)(Double.parseDouble(ConfigItem.getSharedPath()) * 10));
        String xa = n2.substring(n2.length() - 4, n2.length());

        String ggg;
        // The first D field is the plain value for kindCode0 and the value plus 30 tenths for any
        // other kind.
        if (document.getSettings().getKind().equals(context.getString(StringIds.kindCode0))) ggg = addon; else ggg = ya;
        out = out + commandStart + "D" + ggg + "," + xa + "," + addon + commandEnd;

        // The speed text supplies a sign and a three-digit magnitude in tenths: "-1.5" gives "-"
        // and "015".
        String offset = printJob.getSpeed();
        String xdir;
        if (Double.parseDouble(printJob.getSpeed()) < 0.0) {
            offset = Double.toString(Double.parseDouble(offset) * -1.0);
            xdir = "-";
        }
        else xdir = "+";

        String xValue = "000";
        String offsetValue = "000" + Integer.toString((int)(Double.parseDouble(offset) * 10));
        offsetValue = offsetValue.substring(offsetValue.length() - 3, offsetValue.length());
        printerCode = "000";
        fontCode = "C";

        String ydir;
        String yValue;
        // A cutter record whose address is set provides printerCode from the last three characters
        // of its firmware text and the Y offset from its model value, so 2.5 gives "025".
        if (barC != null && !(barC.getAddress().equals(resources.getString(StringIds.notSet)))) {
            if (Double.parseDouble(barC.getModel()) < 0) ydir = "-";
            else ydir = "+";
            String tt = "000" + barC.getFirmware();
            printerCode = tt;
            printerCode = tt.substring(tt.length() - 3, printerCode.length());
            tt = "000" + Integer.toString((int)(Double.parseDouble(barC.getModel()) * 10));
            yValue = tt.substring(tt.length() - 3, tt.length());
        }
        else {
            ydir = "+";
            yValue = "000";
        }

        // A dispenser record whose host is set switches fontCode to "D" and replaces the Y offset
        // with its password value in tenths. The sign is only turned to "-" here, never back to
        // "+".
        if (barO != null && !(barO.getHost().equals(resources.getString(StringIds.notSet)))) {
            if (Double.parseDouble(barO.getPassword()) < 0) ydir = "-";
            fontCode = "D";
            String tt = "000" + Integer.toString((int)(Double.parseDouble(barO.getPassword()) * 10));
            yValue = tt.substring(tt.length() - 3, tt.length());
        }

        sizeSuffix = "";
        String xSign;
        // With an applicator record, fontCode becomes "E", sizeSuffix becomes ",S00", the X field
        // is fixed at "-000" and the speed offset moves to the Y field. Otherwise the speed offset
        // fills the X field and the Y field keeps the device values.
        if (barSet != null && !printJob.getModel().equals(context.getString(StringIds.notSet))) {
            fontCode = "E";
            System.out.println("O D");
            sizeSuffix = ",S00";
            xSign = "-";
            ydir = xdir;
            yValue = offsetValue;
        }
        else {
            xSign = xdir;
            xValue = offsetValue;
        }

        // AX field order: X sign and value, Y sign and value, then a fixed "+00".
        out = out + commandStart + "AX;" + xSign + xValue + "," + ydir + yValue + ",+00" + commandEnd;

        // Language codes 2 and 1 give "1"; anything else gives "0".
        String yp = "0";
        if (printJob.getLanguage().equals(resources.getString(StringIds.languageCode2))) { yp = "1"; }
        if (printJob.getLanguage().equals(resources.getString(StringIds.languageCode1))) { yp = "1"; }

        String n4;
        // The width becomes a sign and two digits: "-3" gives "-" and "03", "5" gives "+" and
        // "05". Negative widths go through Integer.parseInt, so they must be whole numbers.
        if (Double.parseDouble(printJob.getWidth()) < 0) {
            n4 = "0" + Integer.toString(Integer.parseInt(printJob.getWidth()) * -1);
            xdir = "-";
        }
        else {
            n4 = "0" + printJob.getWidth();
            xdir = "+";
        }

        // A three-digit width keeps only its last two digits, so "123" becomes "0123" and then
        // "23".
        n4 = n4.substring(n4.length() - 2, n4.length());
        String zb = n4;

        out = out + commandStart + "AY;" + xdir + zb + "," + yp + commandEnd;
        out = out + commandStart + "C" + commandEnd;
        return out;
    }

    /**
     * Emits one LC command with ",1," for each LayoutItem. Corners follow the same rotation rule
     * as buildLineBlocks, and the last field is the pattern text between two zeros, so "5" gives
     * "050".
     */
    private String buildLabelLines() {
        String out = "";

        for (int il = 0; il < document.getSectionCount(); il++) {
            LayoutItem barH = document.getLayoutItem(il);
            if (!barH.getPrintFlag().equals(emptyValue)) { break; }

            String n2 = "0000" + Integer.toString((int)(Double.parseDouble(barH.getX()) * 10));
            String tS = "0000" + Integer.toString((int)(Double.parseDouble(barH.getY()) * 10));
            double x, y;
            if (barH.getAlignment().equals(alignStart)) {
                x = Double.parseDouble(barH.getWidth()) + Double.parseDouble(barH.getX());
                y = Double.parseDouble(barH.getY()) + Double.parseDouble(barH.getHeight());
            }
            else {
                x = Double.parseDouble(barH.getX()) + Double.parseDouble(barH.getHeight());
                y = Double.parseDouble(barH.getY()) + Double.parseDouble(barH.getWidth());
            }
            String xz = "0000" + Integer.toString((int)(x * 10));
            String yz = "0000" + Integer.toString((int)(y * 10));

            n2 = n2.substring(n2.length() - 4, n2.length());
            tS = tS.substring(tS.length() - 4, tS.length());
            xz = xz.substring(xz.length() - 4, xz.length());
            yz = yz.substring(yz.length() - 4, yz.length());

            String zs2 = "0" + barH.getPattern() + "0";

            String n4;
            if (Double.parseDouble(barH.getLineWidth()) < 0.9) {
                n4 = Integer.toString((int)(Double.parseDouble(barH.getLineWidth()) * 10));
            }
            else {
                n4 = "9";
            }
            out = out + commandStart + "LC;" + n2 + "," + tS + "," + xz + "," + yz + ",1," + n4 + "," + zs2 + commandEnd;
        }
        return out;
    }

    private String buildTextItems() {
        return hexRuns(document.getItems());
    }

    /**
     * Encodes text items. Items in an Android font with literal data are drawn into a bitmap and
     * sent as SG; all others become PC or PV commands in a printer font. Processing stops at the
     * first null item or the first note that differs from emptyValue. A bitmap failure returns the
     * commands built so far.
     */
    @SuppressLint("DefaultLocale")
    private String hexRuns(ArrayList<ItemBase> printZeilen) {
        String out = "";

        for (int feldindex = 0; feldindex < printZeilen.size(); feldindex++) {
            ItemBase l = printZeilen.get(feldindex);
            if (l == null) { break; }
            // A missing note is set to the default flag on the item itself, so the item stays
            // changed after encoding.
            if (l.getNote() == null) { l.setNote(resources.getString(StringIds.flagDefault)); }
            if (!l.getNote().equals(emptyValue)) { break; }
            FontProfile pl = new FontProfile(context, l.getFontName());

            String n2 = "0000" + Integer.toString((int)(Double.parseDouble(l.getX()) * 10));
            String tS = "0000" + Integer.toString((int)(Double.parseDouble(l.getY()) * 10));

            // Counter-fed items never take the bitmap path, because their text is supplied by
            // CounterRecord.buildZ inside the printer-font commands.
            if (pl.getAndroidFont() && !l.getSourceType().equals(noneValue)) {
                // Fonts the printer lacks are rendered into a bitmap
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                // Text size in pixels is font height × dotsPerMm × 1.35, so 3 mm at 8 dots per mm
                // gives 32.4, then 32.
                paint.setTextSize((int)(Double.parseDouble(l.getFontHeight()) * dotsPerMm * 1.35));
                Typeface font = Typeface.SANS_SERIF;

                if (l.getFontName().equals("Android Serif")) { font = Typeface.SERIF; }
                if (l.getFontName().equals("Android Sans Serif")) { font = Typeface.SANS_SERIF; }
                if (l.getFontName().equals("Android Monospace")) { font = Typeface.MONOSPACE; }
                // Each style is applied only when the FontProfile supports it; the bold-italic
                // case tests the italic flag.
                if (l.getStyle().equals(resources.getString(StringIds.styleBold))) {
                    if (pl.getBold()) { paint.setTypeface(Typeface.create(font, Typeface.BOLD)); }
                }
                if (l.getStyle().equals(resources.getString(StringIds.styleItalic))) {
                    if (pl.getItalic()) { paint.setTypeface(Typeface.create(font, Typeface.ITALIC)); }
                }
                if (l.getStyle().equals(resources.getString(StringIds.styleBoldItalic))) {
                    if (pl.getItalic()) { paint.setTypeface(Typeface.create(font, Typeface.BOLD_ITALIC)); }
                }
                Rect bounds = new Rect();
                paint.getTextBounds(l.getText(), 0, l.getText().length(), bounds);
                // Target width in millimetres: each character is charWidth wide, with a third of
                // charWidth between characters. "ABC" at 2 mm gives 3 × 2 + 2 × 0.667 ≈ 7.33 mm.
                float width = (l.getText().length() * Float.parseFloat(l.getCharWidth())) + ((l.getText().length() - 1) * (Float.parseFloat(l.getCharWidth()) / 3.0f));
                double widthD = width;
                // The horizontal scale is target width in dots divided by measured width in
                // pixels, so the drawn text fills the target width. Text rotated 90 or 270 with
                // more than five characters is made 6 % wider.
                float width2 = (float)(dotsPerMm * widthD / bounds.width());
                if ((l.getAlignment().equals(resources.getString(StringIds.rotation90))) || (l.getAlignment().equals(resources.getString(StringIds.rotation270)))) {
                    if (l.getText().length() > 5) { width2 = (float)(width2 * 1.06); }
                }
                paint.setTextScaleX(width2);
                // The bitmap gets a margin of a quarter of the width, truncated but at least 1 mm,
                // plus extra height of a third of the font height. Continuing the example: extra
                // 1, rand 1, full width 8.33 mm gives 66 dots, and the height is (3 + 1) × 8 = 32
                // dots.
                int extra = (int)(width / 4.0f);
                if (extra == 0) extra++;
                double rand = Double.parseDouble(l.getFontHeight()) / 3.0;

                float fullWidth = width + extra;
                // Parsing Float.toString(fullWidth) yields the same double that encodeBitmap later
                // parses from that string, so the bitmap width equals the dot width encodeBitmap
                // reads.
                int wi = (int)(Double.parseDouble(Float.toString(fullWidth)) * dotsPerMm);
                int he = (int)((Double.parseDouble(l.getFontHeight()) + rand) * dotsPerMm);
                Bitmap bitmap;
                // createBitmap throws IllegalArgumentException for a zero or negative size. The
                // error is then logged, a toast is shown and the method returns early, dropping
                // this item and all later ones.
                try {
                    bitmap = Bitmap.createBitmap(wi, he, Bitmap.Config.ARGB_8888);
                }
                catch (IllegalArgumentException e) {
                    errorLog.logError(LabelEncoder2.class.getSimpleName(), new Object() { }.getClass().getEnclosingMethod().getName(), e.getMessage());
                    Toast.makeText(context, resources.getString(StringIds.bitmapErrorMessage), Toast.LENGTH_LONG).show();
                    return out;
                }

                String xx;
                String yy;
                // The graphic's corner depends on alignment: 0 gives (X, Y − font height), 90
                // gives (X − rand, Y), 180 gives (X − width − extra, Y − rand), 270 gives (X −
                // font height, Y − full width). Any other alignment uses (0, 0), and negative
                // results are clamped to 0.
                if (l.getAlignment().equals(alignStart)) {
                    xx = l.getX();
                    yy = Double.toString(Double.parseDouble(l.getY()) - Double.parseDouble(l.getFontHeight()));
                }
                else {
                    xx = "0";
                    yy = "0";
                }
                if (l.getAlignment().equals(alignEnd)) {
                    xx = Double.toString(Double.parseDouble(l.getX()) - rand);
                    yy = l.getY();
                }
                if (l.getAlignment().equals(alignCenter)) {
                    xx = Double.toString(Double.parseDouble(l.getX()) - widthD - extra);
                    yy = Double.toString(Double.parseDouble(l.getY()) - rand);
                    if (Double.parseDouble(yy) < 0.0) { yy = "0"; }
                }
                if (l.getAlignment().equals(alignBottom)) {
                    xx = Double.toString(Double.parseDouble(l.getX()) - Double.parseDouble(l.getFontHeight()));
                    yy = Double.toString(Double.parseDouble(l.getY()) - fullWidth);
                }

                if (Double.parseDouble(xx) < 0.0) { xx = "0"; }
                if (Double.parseDouble(yy) < 0.0) { yy = "0"; }

                Canvas canvas = new Canvas();
                canvas.setBitmap(bitmap);
                // The text is drawn 1 pixel from the left with its baseline one font height down,
                // leaving the rand band below it inside the bitmap.
                canvas.drawText(l.getText(), 1.0f, (int)(Double.parseDouble(l.getFontHeight()) * dotsPerMm), paint);
                // The bitmap is drawn unrotated; encodeBitmap turns it according to the alignment
                // while building the SG data.
                String decoded = out + encodeBitmap(bitmap, Float.toString(fullWidth), Double.toString(Double.parseDouble(l.getFontHeight()) + rand), xx, yy, l.getAlignment(), "TEXT" + feldindex, false);
                out = decoded;
            }
            else {
                PrinterFontList pf = new PrinterFontList();
                l.getAlignment().equals(alignStart);
                String ya;
                // Rotation digits for printer fonts are "00", "11", "22" and "33" for 0, 90, 180
                // and 270; an unknown alignment gives "00".
                if (l.getAlignment().equals(alignEnd)) {
                    ya = "11";
                }
                else {
                    ya = "00";
                }
                if (l.getAlignment().equals(alignCenter)) { ya = "22"; }
                if (l.getAlignment().equals(alignBottom)) { ya = "33"; }

                String styleCode;
                // Fonts that FontProfile marks as TEC take a code from PrinterFontList; all other
                // fonts use "A".
                if (pl.getTecFont()) { styleCode = pf.getFontCode(l.getFontName()); }
                else { styleCode = "A"; }

                String xs = n2.substring(n2.length() - 4, n2.length());
                String ys = tS.substring(tS.length() - 4, tS.length());

                Double fb = Double.parseDouble(l.getCharWidth());
                Double fk = Double.parseDouble(l.getFontHeight());
                String zb = l.getText();

                // Every font except the two Helvetica bold names goes to PC. Each named font
                // scales charWidth (fb) and height (fk) and sets a divisor fd. Unnamed fonts keep
                // fd 1.875 and unscaled sizes.
                if (!l.getFontName().equals("TEC Helvetica bold") && !l.getFontName().equals("TEC Helvetica bold prop.")) {
                    Double fd = 1.875;
                    if (l.getFontName().equals("TEC Times Roman Regular")) {
                        fd = 1.875;
                        fb = fb * 1.8;
                        fk = fk * 1.2;
                    }
                    if (l.getFontName().equals("TEC Times Roman Bold")) {
                        fd = 1.875;
                        fb = fb * 1.9;
                        fk = fk * 1.2;
                    }
                    if (l.getFontName().equals("TEC Times Roman Italic")) {
                        fd = 2.25;
                        fb = fb * 4.2;
                        fk = fk * 1.2;
                    }
                    if (l.getFontName().equals("TEC Helvetica Italic")) {
                        fd = 2.25;
                        fb = fb * 1.4;
                        fk = fk * 1.1;
                    }
                    if (l.getFontName().equals("TEC Presentation Bold")) {
                        fd = 3.125;
                        fb = fb * 1.8;
                        fk = fk * 1.0;
                    }
                    if (l.getFontName().equals("TEC Letter Gothic")) {
                        fd = 1.7875;
                        fb = fb * 1.8;
                        fk = fk * 1.2;
                    }
                    if (l.getFontName().equals("TEC Prestige Elite")) {
                        fd = 1.3125;
                        fb = fb * 1.4;
                        fk = fk * 1.2;
                    }
                    if (l.getFontName().equals("TEC Prestige Elite Bold")) {
                        fd = 1.875;
                        fb = fb * 1.8;
                        fk = fk * 1.2;
                    }
                    if (l.getFontName().equals("TEC Courier")) {
                        fd = 1.875;
                        fb = fb * 1.8;
                        fk = fk * 1.35;
                    }
                    if (l.getFontName().equals("TEC Courier Bold")) {
                        fd = 2.25;
                        fb = fb * 1.8;
                        fk = fk * 1.35;
                    }
                    if (l.getFontName().equals("TEC OCR A")) {
                        fd = 1.5;
                        zb = zb.toUpperCase();
                        fb = fb * 1.5;
                        fk = fk * 1.4;
                    }
                    if (l.getFontName().equals("TEC OCR B")) {
                        fd = 1.5;
                        zb = zb.toUpperCase();
                        fb = fb * 1.5;
                        fk = fk * 1.4;
                    }

                    // n4 = fk / (fd × scaleFactor × 2) and n3 = n4 × fb/fk × 1.666, truncated and
                    // held to 1–9. For TEC Courier with width 2, height 3 and scaleFactor 1: fb
                    // 3.6, fk 4.05, n4 = 4.05 / 3.75 = 1.08, giving 1, and n3 = 1 × 0.889 × 1.666
                    // ≈ 1.48, giving 1.
                    Double xp = fb / fk;
                    Double scaled = fd * scaleFactor;
                    String n4 = Integer.toString((int)(fk / (scaled * 2.0)));
                    String n3 = Integer.toString((int)(Double.parseDouble(n4) * xp * 1.666));
                    if (Double.parseDouble(n4) > 9.0) n4 = "9";
                    if (Double.parseDouble(n3) > 9.0) n3 = "9";
                    if (Double.parseDouble(n4) < 1.0) n4 = "1";
                    if (Double.parseDouble(n3) < 1.0) n3 = "1";
                    n4 = n4.substring(n4.length() - 1, n4.length());
                    n3 = n3.substring(n3.length() - 1, n3.length());

                    // The PC number is taken before the counter branch, so counter-fed and literal
                    // text share one numbering.
                    String addon = "000" + Integer.toString(pictureIndex);
                    addon = addon.substring(addon.length() - 3, addon.length());
                    pictureIndex = pictureIndex + 1;

                    // Counter-fed text gets its data from CounterRecord.buildZ, and continue skips
                    // the literal command below.
                    if (l.getSourceType().equals(noneValue)) {
                        CounterRecord cr = new CounterRecord(l.getCounterId(), printerId, context);
                        out = out + commandStart + "PC" + addon + ";" + xs + "," + ys + "," + n3 + "," + n4 + "," + styleCode + "," + ya + ",B" + cr.buildZ() + commandEnd;
                        continue;
                    }
                    out = out + commandStart + "PC" + addon + ";" + xs + "," + ys + "," + n3 + "," + n4 + "," + styleCode + "," + ya + ",B=" + zb + commandEnd;
                }
                else {
                    // The Helvetica bold fonts go to PV with sizes in tenths of a millimetre,
                    // scaled per font and raised to at least 2 mm. Plain bold with width 2 and
                    // height 3 gives 2.7 and 3.6, sent as "0027" and "0036".
                    if (l.getFontName().equals("TEC Helvetica bold") || l.getFontName().equals(resources.getString(StringIds.fontHelveticaBold))) {
                        fb = fb * 1.35;
                        fk = fk * 1.2;
                    }
                    if (l.getFontName().equals("TEC Helvetica bold prop.")) {
                        fb = fb * 2.0;
                        fk = fk * 1.2;
                    }
                    if (fb < 2.0) { fb = 2.0; }
                    if (fk < 2.0) { fk = 2.0; }

                    String n4;
                    String n3;
                    if (pl.getTecFont() && !l.getFontName().equals("TEC Helvetica bold") && !l.getFontName().equals("TEC Helvetica bold prop.")) {
                        n4 = "";
                        n3 = "";
                    }
                    else {
                        n4 = "0000" + Integer.toString((int)(fb * 10.0));
                        n3 = "0000" + Integer.toString((int)(fk * 10.0));
                    }
                    n4 = n4.substring(n4.length() - 4, n4.length());
                    n3 = n3.substring(n3.length() - 4, n3.length());

                    // The PV number is textIndex as two digits, kept separate from the PC
                    // numbering.
                    String addon = "00" + Integer.toString(textIndex);
                    addon = addon.substring(addon.length() - 2, addon.length());
                    textIndex = textIndex + 1;

                    if (!l.getSourceType().equals(noneValue)) {
                        out = out + commandStart + "PV" + addon + ";" + xs + "," + ys + "," + n4 + "," + n3 + "," + styleCode + "," + ya + ",B=" + zb + commandEnd;
                        continue;
                    }
                    CounterRecord cr = new CounterRecord(l.getCounterId(), printerId, context);
                    out = out + commandStart + "PV" + addon + ";" + xs + "," + ys + "," + n4 + "," + n3 + "," + styleCode + "," + ya + ",B" + cr.buildZ() + commandEnd;
                }
            }
        }
        return out;
    }

    /**
     * Parses two hex digits into one char from 0 to 255, so "A5" gives 165. encodeBitmap appends
     * that char to the graphic data.
     */
    private char hexToChar(String c) {
        int hexInt = Integer.parseInt(c, 16);
        char hexVal = (char)hexInt;
        return hexVal;
    }

    /**
     * Needs printJob and resources set first. Fills the framing strings and the rotation, type and
     * flag strings that every builder compares against, then scaleFactor and dotsPerMm from the
     * ScaleConfig built from the job's address.
     */
    private void initConstants() {
        lineEnd = "\r\n";
        commandStart = "{";
        // Every command therefore ends in "|}" followed by CR LF.
        commandEnd = "|}" + lineEnd;
        alignStart = resources.getString(StringIds.rotation0);
        alignEnd = resources.getString(StringIds.rotation90);
        alignCenter = resources.getString(StringIds.rotation180);
        alignBottom = resources.getString(StringIds.rotation270);
        modeVertical = resources.getString(StringIds.directionVertical);
        modeHorizontal = resources.getString(StringIds.barcodeType5);
        styleFlagA = resources.getString(StringIds.barcodeType0);
        styleFlagB = resources.getString(StringIds.barcodeType3);
        styleFlagC = resources.getString(StringIds.barcodeTypeB);
        styleFlagD = resources.getString(StringIds.barcodeType9);
        styleFlagE = resources.getString(StringIds.barcodeType9Alt);
        styleFlagF = resources.getString(StringIds.barcodeType9Extra);
        noneValue = resources.getString(StringIds.sourceCounter);
        emptyValue = context.getResources().getString(StringIds.flagEnabled);
        scale = new ScaleConfig(printJob.getAddress());
        scaleFactor = scale.getScaleFactor();
        dotsPerMm = Double.parseDouble(scale.getDotsPerMm());
    }

    /**
     * Converts a bitmap into one SG graphic command. widthRaw and heightRaw are millimetres and
     * become dots via dotsPerMm. xPos and yPos are millimetres and become tenths. The matrix holds
     * 1 for a printed dot. With invertColors, any pixel that is not fully transparent and whose
     * red, green or blue channel is below 100 also counts as printed; otherwise only pure black
     * does.
     */
    private String encodeBitmap(Bitmap bitmap, String widthRaw, String heightRaw, String xPos, String yPos, String alignment, String fontLabel, boolean invertColors) {

        // label_width and label_height start as the unrotated size in dots and are reassigned per
        // alignment to the size of the turned graphic. An alignment matching none of the four
        // keeps these values and an all-zero matrix, which gives a blank graphic.
        int label_width = (int)(Double.parseDouble(widthRaw) * dotsPerMm);
        int label_height = (int)(Double.parseDouble(heightRaw) * dotsPerMm);
        int width, height;
        int[][] G;

        // For 90 and 270 the matrix is [bitmap Y][bitmap X], filled with one axis reversed, and
        // the copy into G2 below transposes it, turning the picture a quarter turn. For 0 and 180
        // the names width and height are swapped, so rows still follow bitmap Y and no transpose
        // happens.
        if (!alignment.equals(alignStart) && !alignment.equals(alignCenter)) {
            width = (int)(Double.parseDouble(widthRaw) * dotsPerMm);
            height = (int)(Double.parseDouble(heightRaw) * dotsPerMm);
            G = new int[height][width];
        }
        else {
            width = (int)(Double.parseDouble(heightRaw) * dotsPerMm);
            height = (int)(Double.parseDouble(widthRaw) * dotsPerMm);
            G = new int[width][height];
        }

        // Read the bitmap into a 0/1 matrix, rotated according to the alignment
        if (alignment.equals(alignStart)) {
            // Rotation 0 is a straight copy: G[y][x] holds pixel (x, y).
            for (int xx = 0; xx < width; ++xx) {
                for (int yy = 0; yy < height; ++yy) {
                    int c = bitmap.getPixel(yy, xx);
                    int pixel = (c == Color.BLACK) ? 1 : 0;
                    if (invertColors && Color.alpha(c) != 0) {
                        if (((c >> 16) & 0xff) < 100 || ((c >> 8) & 0xff) < 100 || ((c) & 0xff) < 100) pixel = 1;
                    }
                    G[xx][yy] = pixel;
                }
            }
            label_height = (int)(Double.parseDouble(heightRaw) * dotsPerMm);
            label_width = (int)(Double.parseDouble(widthRaw) * dotsPerMm);
        }
        else if (alignment.equals(alignEnd)) {
            // These loops run down to 0, so row and column 0 of the source are read as well.
            for (int xx = 0; xx < width; ++xx) {
                // Rotation 90: each column x is read bottom to top, so G[h − 1 − y][x] holds pixel
                // (x, y). The transpose into G2 completes the turn.
                int z2 = 0;
                for (int yy = height - 1; yy >= 0; yy--) {
                    int c = bitmap.getPixel(xx, yy);
                    int pixel = (c == Color.BLACK) ? 1 : 0;
                    if (invertColors && Color.alpha(c) != 0) {
                        if (((c >> 16) & 0xff) < 100 || ((c >> 8) & 0xff) < 100 || ((c) & 0xff) < 100) pixel = 1;
                    }
                    G[z2][xx] = pixel;
                    z2++;
                }
            }
            label_height = (int)(Double.parseDouble(widthRaw) * dotsPerMm);
            label_width = (int)(Double.parseDouble(heightRaw) * dotsPerMm);
        }
        else if (alignment.equals(alignCenter)) {
            // Rotation 180: both axes are reversed, so G[h − 1 − y][w − 1 − x] holds pixel (x, y),
            // and no transpose follows.
            int z1 = 0;
            for (int xx = width - 1; xx >= 0; xx--) {
                int z2 = 0;
                for (int yy = height - 1; yy >= 0; yy--) {
                    int c = bitmap.getPixel(yy, xx);
                    int pixel = (c == Color.BLACK) ? 1 : 0;
                    if (invertColors && Color.alpha(c) != 0) {
                        if (((c >> 16) & 0xff) < 100 || ((c >> 8) & 0xff) < 100 || ((c) & 0xff) < 100) pixel = 1;
                    }
                    G[z1][z2] = pixel;
                    z2++;
                }
                z1++;
            }
            label_height = (int)(Double.parseDouble(heightRaw) * dotsPerMm);
            label_width = (int)(Double.parseDouble(widthRaw) * dotsPerMm);
        }
        else if (alignment.equals(alignBottom)) {
            // Rotation 270: columns are read right to left, so G[y][w − 1 − x] holds pixel (x, y),
            // and the transpose into G2 completes the turn.
            int z1 = 0;
            for (int xx = width - 1; xx >= 0; xx--) {
                for (int yy = 0; yy < height; yy++) {
                    int c = bitmap.getPixel(xx, yy);
                    // Same test as the other branches, written as one expression: the invertColors
                    // check first, then pure black.
                    int pixel = invertColors && Color.alpha(c) != 0 && (((c >> 16) & 0xff) < 100 || ((c >> 8) & 0xff) < 100 || ((c) & 0xff) < 100)
                            ? 1 : (c == Color.BLACK) ? 1 : 0;
                    G[yy][z1] = pixel;
                }
                z1++;
            }
            label_height = (int)(Double.parseDouble(widthRaw) * dotsPerMm);
            label_width = (int)(Double.parseDouble(heightRaw) * dotsPerMm);
        }

        // ratio is 1.0, so G2 copies G cell for cell. Cells beyond the source stay 0, the default
        // value in a new int array.
        Double ratio = 1.0;
        // Rows are padded to a multiple of 8 dots, and a full 8 is added when the width is already
        // aligned: 100 becomes 104, and 96 also becomes 104.
        int newWidth = label_width + (8 - label_width % 8);
        int newHeight = label_height;

        int[][] G2 = new int[newHeight][newWidth];

        for (int gl2 = 0; gl2 < newHeight; ++gl2) {
            int gl3 = (int)(gl2 / ratio);
            for (int wl2 = 0; wl2 < newWidth; ++wl2) {
                int wl3 = (int)(wl2 / ratio);
                // The bounds test uses the source sizes, which keeps both index orders inside G
                // and leaves the padding columns at 0.
                if (gl3 < width && wl3 < height) {
                    if (!alignment.equals(alignStart) && !alignment.equals(alignCenter)) {
                        G2[gl2][wl2] = G[wl3][gl3];
                    }
                    else {
                        G2[gl2][wl2] = G[gl3][wl3];
                    }
                }
            }
        }

        // Pack each row into bytes, eight dots per character
        String out = "";
        // Eight dots become one char, with the leftmost dot in the top bit: 1,0,1,0,0,1,0,1 gives
        // "1010" and "0101", then "A5", then 165. Rows follow each other with no separator.
        for (int ml = 0; ml < newHeight; ml++) {
            for (int wl2 = 0; wl2 < newWidth; wl2 = wl2 + 8) {
                String ny = "0";
                try { ny = Integer.toString(G2[ml][wl2]); } catch (ArrayIndexOutOfBoundsException e) { }
                String ug = "" + ny;

                ny = "0";
                try { ny = Integer.toString(G2[ml][wl2 + 1]); } catch (ArrayIndexOutOfBoundsException e) { }
                ug = ug + ny;

                ny = "0";
                try { ny = Integer.toString(G2[ml][wl2 + 2]); } catch (ArrayIndexOutOfBoundsException e) { }
                ug = ug + ny;

                ny = "0";
                try { ny = Integer.toString(G2[ml][wl2 + 3]); } catch (ArrayIndexOutOfBoundsException e) { }
                ug = ug + ny;

                ny = "0";
                try { ny = Integer.toString(G2[ml][wl2 + 4]); } catch (ArrayIndexOutOfBoundsException e) { }
                ug = ug + ny;

                ny = "0";
                try { ny = Integer.toString(G2[ml][wl2 + 5]); } catch (ArrayIndexOutOfBoundsException e) { }
                ug = ug + ny;

                ny = "0";
                try { ny = Integer.toString(G2[ml][wl2 + 6]); } catch (ArrayIndexOutOfBoundsException e) { }
                ug = ug + ny;

                ny = "0";
                try { ny = Integer.toString(G2[ml][wl2 + 7]); } catch (ArrayIndexOutOfBoundsException e) { }
                ug = ug + ny;

                out = out + hexToChar(binaryToHex(ug.substring(0, 4)) + binaryToHex(ug.substring(4, 8)));
            }
        }

        // The SG header carries the position in tenths of a millimetre, then the padded width and
        // the height in dots, each as four digits, then a fixed "1".
        String muxx = "0000" + Integer.toString(newWidth);
        String moxy = "0000" + Integer.toString(newHeight);
        muxx = muxx.substring(muxx.length() - 4, muxx.length());
        moxy = moxy.substring(moxy.length() - 4, moxy.length());
        String xs = "0000" + Integer.toString((int)(Double.parseDouble(xPos) * 10.0));
        String ys = "0000" + Integer.toString((int)(Double.parseDouble(yPos) * 10.0));
        xs = xs.substring(xs.length() - 4, xs.length());
        ys = ys.substring(ys.length() - 4, ys.length());

        return commandStart + "SG;" + xs + "," + ys + "," + muxx + "," + moxy + ",1," + out + commandEnd;
    }

    /**
     * Output order is fixed: page header, pictures, layer text, item text, the seven XB builders,
     * drawn lines, layout lines, rules, then XS and the optional down command. Each section runs
     * only when its count is positive; the item text is gated on getMarkerCount while hexRuns
     * reads getItems.
     */
    private void buildAll() {
        output = "";
        output = output + buildPageHeader();
        if (document.getNoteCount() > 0) { output = output + buildImageCommands(); }
        if (document.getLayerCount() > 0) { output = output + buildTextBlocks(); }
        if (document.getMarkerCount() > 0) { output = output + buildTextItems(); }

        if (document.getElementCount() > 0) { output = output + buildBarCommands(); }
        if (document.getShapeCount() > 0) { output = output + buildBoxCommands(); }
        if (document.getLineCount() > 0) { output = output + buildCodeCommands(); }
        if (document.getStickerCount() > 0) { output = output + buildPrintCommands(); }
        if (document.getBadgeCount() > 0) { output = output + buildQrCommands(); }
        if (document.getImageCount() > 0) { output = output + buildTextCommands(); }
        if (document.getTextCount() > 0) { output = output + buildBarcodeCommands(); }

        if (document.getDrawingCount() > 0) { output = output + buildLineBlocks(); }
        if (document.getSectionCount() > 0) { output = output + buildLabelLines(); }
        if (document.getFrameCount() > 0) { output = output + buildRuleCommands(); }

        output = output + buildHeaderCommand();
    }

    /**
     * Returns the string built in the constructor, or null when the document was null.
     */
    public String getOutput() {
        return output;
    }

}
