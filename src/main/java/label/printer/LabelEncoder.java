/*
 * Builds one printer command script as a single string from a Project's label data and a
 * PrinterSettings template, held in the output field and read back with getOutput. The constructor
 * takes a dots-per-unit scale from a profile built from the template's address, loads the resource
 * strings the comparisons need, then build appends a header, one section per element kind in a
 * fixed order, and a closing P command. Each element method multiplies model coordinates by scale,
 * shifts the origin for the element's rotation, and writes one command line per element.
 * Counter-sourced elements first get a definition line from CounterRecord, then refer to it as C
 * plus the shared graphicCounter, which every method advances. Text drawn in Android fonts,
 * ellipses and pictures are drawn onto Bitmaps and sent through renderBitmap, which writes them as
 * GW raster rows.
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
import android.widget.Toast;

import app.model.BadgeElement;
import app.model.BarcodeField;
import app.model.CheckDigitCalculator;
import app.model.CodabarElement;
import app.model.ConfigItem;
import app.model.Ean128Element;
import app.model.Element;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.ItemTable;
import app.model.LayoutItem;
import app.model.PaddedValue;
import app.model.Project;
import app.model.SavedItem;
import app.model.StickerElement;
import app.model.LabelBuilder;
import app.model.ThumbnailItem;
import app.printer2.ArgoxPplbProfile;
import app.printer2.ConnectionCredentials;
import app.printer2.DeviceDetails;
import app.printer2.PrinterSettings;
import app.store.CutterDatabase;
import app.store.DispenserListDatabase;
import app.label2.BitmapScaler;
import app.label2.LabelEstimator;
import app.label2.TextPaginator;
import app.logging.ErrorLogger;
import app.font.FontProfile;
import app.pricing.CounterRecord;
import res.Drawables;
import res.StringIds;

import java.util.ArrayList;

/**
 * Holds no state beyond one encoding: the constructor does all the work, and the result is only
 * read back through getOutput.
 */
public class LabelEncoder {
    /**
     * Supplies the profile address, density, width, offsets, the cutter and dispenser lookup name
     * and the print method, all read only in the constructor and header.
     */
    private PrinterSettings template;
    /**
     * May be null. In that case the constructor returns before initConstants and build, and output
     * stays "".
     */
    private Project labelData;
    private Context context;
    private ErrorLogger logger;

    /**
     * The whole command script. build resets it and then appends header, sections and print
     * command in order.
     */
    private String output = "";
    private Resources resources;
    /**
     * Passed to every CounterRecord and also written straight after the P in printCommand.
     */
    private String basePath;
    /**
     * Multiplier from model units to printer dots. Coordinates pass through (int)(value * scale),
     * so fractions are cut toward zero, e.g. 10.7 * 8 = 85.6 becomes 85.
     */
    private double scale = 0;
    /**
     * When true, Android-font texts skip the bitmap path and are written as printer-font A
     * commands instead.
     */
    private boolean skipText = false;

    /**
     * Shared by all element methods across one build. Each counter-sourced element uses the
     * current value as its C index and then adds one, so indices are unique and rise in build
     * order.
     */
    private int graphicCounter = 0;
    private String charsetCommand;
    /**
     * Set to CR LF in initConstants. It ends every command line, including each GW raster row.
     */
    private String lineEnd;
    /**
     * Resource string for the counter source. It is compared with getSource, getCounter or
     * getSourceType to choose between quoted data and a C reference.
     */
    private String fontMarker;
    /**
     * Resource string for "on". Printable and human-readable flags count as set only when they
     * equal it exactly.
     */
    private String activeValue;
    /**
     * Set by graphicBoxes and graphics to the estimator of the element being encoded, and read
     * again in the same iteration.
     */
    private LabelEstimator lastElement;

    /**
     * The four rotation names, loaded from resources. A rotation that equals none of them adds no
     * offset and keeps the option left by the previous element.
     */
    private String kindDefault;
    private String kindOne;
    private String kindTwo;
    private String kindThree;
    private String codeTypeZero;
    private String codeE30;
    private String codeE80;
    private String codeTypeA;
    private String codeTypeB;
    private String codeTypeC;
    private String codeTypeD;
    private String codeTypeE;

    public LabelEncoder(PrinterSettings template, Project labelData, String basePath, Context context, boolean skipText) {
        this.template = template;
        this.labelData = labelData;
        this.basePath = basePath;
        this.context = context;
        this.skipText = skipText;

        // Logger and resources are set before the null check, so both exist even when no label is
        // built.
        logger = new ErrorLogger(context);
        resources = context.getResources();

        // The profile's dots-per-mm text must parse as a double. Otherwise parseDouble throws and
        // no encoder is produced.
        ArgoxPplbProfile profile = new ArgoxPplbProfile(template.getAddress());
        scale = Double.parseDouble(profile.getDotsPerMm());

        if (labelData == null) {
            return;
        }

        labelData.getSettings();
        // initConstants must come before build: the element methods compare against these fields,
        // and before this call they are null.
        initConstants();
        build();
    }

    /**
     * Writes a B command with type K for each printable CodabarElement, with start and stop
     * characters around the data. A 90 degree turn moves X by the bar height. 180 moves Y by the
     * height and X by the estimated length. 270 moves Y by the length. Example with scale 8: x 10,
     * y 5, height 8 gives 80, 40 and 64; at 90 degrees X becomes 80 + 64 = 144.
     */
    private String barcodes() {
        String output = "";

        // Declared once outside the loop, so an element whose rotation matches none of the four
        // names reuses the previous element's option, or N for the first one.
        String option = "N";

        for (int i = 0; i < labelData.getTextCount(); i++) {
            CodabarElement printElement = labelData.getText(i);

            // The loop stops at the first non-printable element. Any printable element after it is
            // never encoded, so printable items must come first in the list.
            if (printElement.getPrintable().equals(activeValue)) {
                // Positions are turned into dot strings here and parsed back below when the
                // rotation offset is added. The value is unchanged, because it is already a whole
                // number.
                String positionX = Integer.toString((int) (Double.parseDouble(printElement.getX()) * scale));
                String positionY = Integer.toString((int) (Double.parseDouble(printElement.getY()) * scale));
                String sizeH = Integer.toString((int) (Double.parseDouble(printElement.getHeight()) * scale));

                // The estimator is built from this element and the template. Its getLength is the
                // symbol's length in model units, which is scaled here for the 180 and 270 degree
                // offsets.
                LabelEstimator estimateLength = new LabelEstimator(printElement, context, null, null, null, template);

                int type = 0;
                if (printElement.getRotation().equals(kindDefault)) {
                    option = "0";
                }

                if (printElement.getRotation().equals(kindOne)) {
                    type = (int) Double.parseDouble(sizeH);
                    option = "1";
                }

                int y = 0;
                if (printElement.getRotation().equals(kindTwo)) {
                    y = (int) Double.parseDouble(sizeH);
                    type = (int) (Double.parseDouble(estimateLength.getLength()) * scale);
                    option = "2";
                }

                if (printElement.getRotation().equals(kindThree)) {
                    y = (int) (Double.parseDouble(estimateLength.getLength()) * scale);
                    option = "3";
                }

                positionX = Integer.toString((int) (Double.parseDouble(positionX) + type));
                positionY = Integer.toString((int) (Double.parseDouble(positionY) + y));

                String showBorder = "N";
                // B prints the human-readable line, N leaves it out; the same rule holds in every
                // barcode method here.
                if (printElement.getHumanReadable().equals(activeValue)) {
                    showBorder = "B";
                }

                String startChar = printElement.getStartChar();
                String stopChar = printElement.getStopChar();

                String finalLabel = startChar + printElement.getData() + stopChar;

                // Wide and narrow widths are taken as integers. Text that is not an integer, such
                // as "2.5", makes parseInt throw and stops the whole encode.
                int str = Integer.parseInt(printElement.getWideBar());
                int bstr = Integer.parseInt(printElement.getNarrowBar());

                // Ordinary data goes quoted inside the command. A counter source instead emits its
                // CounterRecord definition line first and then names it with C plus the current
                // graphicCounter.
                if (!printElement.getSource().equals(fontMarker)) {
                    output = output + "B" + positionX + "," + positionY + "," + option + ",K," + bstr + "," + str + "," + sizeH + "," + showBorder + ",\"" + finalLabel + "\"" + lineEnd;
                } else {
                    CounterRecord recordMethods = new CounterRecord(printElement.getCounter(), basePath, context);

                    output += recordMethods.buildCommand(Integer.toString(graphicCounter)) + lineEnd;

                    output = output + "B" + positionX + "," + positionY + "," + option + ",K," + bstr + "," + str + "," + sizeH + "," + showBorder + ",C" + graphicCounter + lineEnd;

                    graphicCounter++;
                }
            } else {
                break;
            }
        }

        return (output);
    }

    /**
     * Writes a b command with type D for each printable ImageElement, using the module height in
     * dots as the h value. 90 degrees moves X by the estimated length, 180 moves both X and Y by
     * it, and 270 moves only Y.
     */
    private String blocks() {
        String output = "";
        String option = "N";

        for (int i = 0; i < labelData.getImageCount(); i++) {
            ImageElement printElement = labelData.getImage(i);

            if (printElement.getPrintable().equals(activeValue)) {
                int amount = 0;
                // This estimator is given the element twice, in the first and the fifth argument
                // slot. Its length drives every rotation offset below.
                LabelEstimator estimateLength = new LabelEstimator(printElement, context, null, null, printElement, template);

                if (printElement.getRotation().equals(kindDefault)) {
                    option = "0";
                }

                if (printElement.getRotation().equals(kindOne)) {
                    amount = (int) (Double.parseDouble(estimateLength.getLength()) * scale);
                    option = "1";
                }

                int lineAdd = 0;
                if (printElement.getRotation().equals(kindTwo)) {
                    amount = (int) (Double.parseDouble(estimateLength.getLength()) * scale);
                    lineAdd = (int) (Double.parseDouble(estimateLength.getLength()) * scale);

                    option = "2";
                }

                if (printElement.getRotation().equals(kindThree)) {
                    lineAdd = (int) (Double.parseDouble(estimateLength.getLength()) * scale);

                    option = "3";
                }

                boolean fatBars = false;
                if (printElement.getSymbolSize().equals(resources.getString(StringIds.block_wide_first))) {
                    fatBars = true;
                }

                if (printElement.getSymbolSize().equals(resources.getString(StringIds.block_wide_second))) {
                    fatBars = true;
                }

                if (printElement.getSymbolSize().equals(resources.getString(StringIds.block_wide_third))) {
                    fatBars = true;
                }

                if (printElement.getSymbolSize().equals(resources.getString(StringIds.block_wide_fourth))) {
                    fatBars = true;
                }

                if (printElement.getSymbolSize().equals(resources.getString(StringIds.block_wide_fifth))) {
                    fatBars = true;
                }

                if (printElement.getSymbolSize().equals(resources.getString(StringIds.block_wide_sixth))) {
                    fatBars = true;
                }

                boolean small = false;
                if (printElement.getSymbolSize().equals(resources.getString(StringIds.block_small_first))) {
                    small = true;
                }

                if (printElement.getSymbolSize().equals(resources.getString(StringIds.block_small_second))) {
                    small = true;
                }

                if (printElement.getSymbolSize().equals(resources.getString(StringIds.block_small_third))) {
                    small = true;
                }

                if (printElement.getSymbolSize().equals(resources.getString(StringIds.block_small_fourth))) {
                    small = true;
                }

                boolean showText = false;
                if (printElement.getTextOption().equals(resources.getString(StringIds.block_text_first))) {
                    showText = true;
                }

                if (printElement.getTextOption().equals(resources.getString(StringIds.block_text_second))) {
                    showText = true;
                }

                if (printElement.getTextOption().equals(resources.getString(StringIds.block_text_third))) {
                    showText = true;
                }

                if (printElement.getTextOption().equals(resources.getString(StringIds.block_text_fourth))) {
                    showText = true;
                }

                if (printElement.getTextOption().equals(resources.getString(StringIds.block_text_fifth))) {
                    showText = true;
                }

                if (printElement.getTextOption().equals(resources.getString(StringIds.block_text_sixth))) {
                    showText = true;
                }

                if (printElement.getTextOption().equals(resources.getString(StringIds.block_text_seventh))) {
                    showText = true;
                }

                if (printElement.getTextOption().equals(resources.getString(StringIds.block_text_eighth))) {
                    showText = true;
                }

                if (printElement.getTextOption().equals(resources.getString(StringIds.block_text_ninth))) {
                    showText = true;
                }

                if (printElement.getTextOption().equals(resources.getString(StringIds.block_text_tenth))) {
                    showText = true;
                }

                String positionX = Integer.toString((int) (Double.parseDouble(printElement.getX()) * scale));
                String positionY = Integer.toString((int) (Double.parseDouble(printElement.getY()) * scale));

                positionX = Integer.toString((int) (Double.parseDouble(positionX) + amount));
                positionY = Integer.toString((int) (Double.parseDouble(positionY) + lineAdd));

                String src = printElement.getData();

                // Module height in dots, e.g. 0.5 at scale 8 gives h4.
                String im = Integer.toString((int) (Double.parseDouble(printElement.getModuleHeight()) * scale));

                // The rotation option goes after "o". Like the other methods, the counter branch
                // puts the counter definition line before the symbol that refers to it.
                if (!printElement.getSource().equals(fontMarker)) {
                    output = output + "b" + positionX + "," + positionY + ",D,h" + im + ",o" + option + ",\"" + src + "\"" + lineEnd;
                } else {
                    CounterRecord recordMethods = new CounterRecord(printElement.getCounter(), basePath, context);

                    output += recordMethods.buildCommand(Integer.toString(graphicCounter)) + lineEnd;

                    output = output + "b" + positionX + "," + positionY + ",D,h" + im + ",o" + option + ",C" + graphicCounter + lineEnd;

                    graphicCounter++;
                }
            } else {
                break;
            }
        }

        return (output);
    }

    /**
     * Writes a B command with type 1E for each printable Ean128Element. LabelBuilder builds the
     * data from the element's item table and the whole project, and getPlainData is what gets
     * quoted. Rotation offsets follow the same rules as barcodes: X by height at 90, X by length
     * and Y by height at 180, Y by length at 270.
     */
    private String linearBarcodes() {
        String output = "";

        // Starts as "?" and is not reset per element, so an unmatched rotation carries over the
        // previous element's option.
        String option = "?";

        for (int i = 0; i < labelData.getLineCount(); i++) {
            Ean128Element printElement = labelData.getLine(i);

            if (printElement.getPrintable().equals(activeValue)) {
                ItemTable codeType = printElement.getItemTable();
                LabelBuilder fillLabel = new LabelBuilder(codeType, context, labelData);
                LabelEstimator estimateLength = new LabelEstimator(printElement, context, null, null, null, template);

                String positionX = Integer.toString((int) (Double.parseDouble(printElement.getX()) * scale));
                String positionY = Integer.toString((int) (Double.parseDouble(printElement.getY()) * scale));
                String ug = Integer.toString((int) (Double.parseDouble(printElement.getHeight()) * scale));
                String option1 = "N";

                if (printElement.getHumanReadable().equals(activeValue)) {
                    option1 = "B";
                }

                if (printElement.getRotation().equals(kindDefault)) {
                    option = "0";
                }

                int xAdd = 0;
                if (printElement.getRotation().equals(kindOne)) {
                    xAdd = (int) Double.parseDouble(ug);
                    option = "1";
                }

                int yAdd = 0;
                if (printElement.getRotation().equals(kindTwo)) {
                    yAdd = (int) Double.parseDouble(ug);
                    xAdd = (int) (Double.parseDouble(estimateLength.getLength()) * scale);
                    option = "2";
                }

                if (printElement.getRotation().equals(kindThree)) {
                    yAdd = (int) (Double.parseDouble(estimateLength.getLength()) * scale);
                    option = "3";
                }

                positionX = Integer.toString((int) (Double.parseDouble(positionX) + xAdd));
                positionY = Integer.toString((int) (Double.parseDouble(positionY) + yAdd));

                // Narrow width comes from getBarWidth. Only exactly 0 is raised to 1, and the wide
                // width is three times it, e.g. 2 gives 2 and 6.
                int width = Integer.parseInt(printElement.getBarWidth());
                if (width == 0) {
                    width = width + 1;
                }

                int height = width * 3;

                // This method has no counter branch, so the data is always quoted.
                output = output + "B" + positionX + "," + positionY + "," + option + ",1E," + width + "," + height + "," + ug + "," + option1 + ",\"" + fillLabel.getPlainData() + "\"" + lineEnd;
            } else {
                break;
            }
        }

        return (output);
    }

    /**
     * Writes a B command with type 2 for each printable BarcodeField, with the data cut and a
     * check digit added. When the bearer style is either of the two bearer resource values, it
     * first writes two LO bars. Each bar is as long as the estimated length and as thick as the
     * guard length. They sit one guard offset outside the symbol on each side, across its depth.
     */
    private String graphicBoxes() {
        String output = "";

        String option = "?";

        for (int i = 0; i < labelData.getShapeCount(); i++) {
            BarcodeField printElement = labelData.getShape(i);

            if (printElement.getPrintable().equals(activeValue)) {
                LabelEstimator estimateLength = new LabelEstimator(printElement, context, null, null, null, template);
                lastElement = estimateLength;

                // These names do not match their use. positionX holds the estimated length in dots
                // and positionY the guard thickness. entryHeight and entryWidth hold the X and Y
                // origin, px the guard offset, and depth the symbol height.
                String positionX = Integer.toString((int) (Double.parseDouble(estimateLength.getLength()) * scale));
                String positionY = Integer.toString((int) (Double.parseDouble(printElement.getGuardLength()) * scale));
                String px = Integer.toString((int) (Double.parseDouble(printElement.getGuardOffset()) * scale));
                String entryHeight = Integer.toString((int) (Double.parseDouble(printElement.getX()) * scale));
                String entryWidth = Integer.toString((int) (Double.parseDouble(printElement.getY()) * scale));
                String depth = Integer.toString((int) (Double.parseDouble(printElement.getHeight()) * scale));
                String color = "N";

                if (printElement.getHumanReadable().equals(activeValue)) {
                    color = "B";
                }

                String finalPath = "";

                // Example at 0 degrees with scale 8: x 10, y 20, height 10, guard offset 1, guard
                // length 0.5, length 40. That gives origin 80,160, depth 80, px 8, bar length 320
                // and thickness 4, and the lines LO80,152,320,4 and LO80,248,320,4.
                if (printElement.getRotation().equals(kindDefault)) {
                    option = "0";

                    if (printElement.getBearerStyle().equals(resources.getString(StringIds.bearer_style_first)) || printElement.getBearerStyle().equals(resources.getString(StringIds.bearer_style_second))) {
                        finalPath += "LO" + entryHeight + "," + Integer.toString((int) (Double.parseDouble(entryWidth) - Double.parseDouble(px))) + "," + positionX + "," + positionY + lineEnd;
                        finalPath += "LO" + entryHeight + "," + Integer.toString((int) (Double.parseDouble(entryWidth) + Double.parseDouble(px) + Double.parseDouble(depth))) + "," + positionX + "," + positionY + lineEnd;
                    }
                }

                // At 90 degrees the origin moves right by the depth. The bars then run vertically,
                // with thickness and length swapped, at X + px and at X - px - depth.
                if (printElement.getRotation().equals(kindOne)) {
                    option = "1";

                    int optionHeight = (int) Double.parseDouble(depth);
                    entryHeight = Integer.toString((int) (Double.parseDouble(entryHeight) + optionHeight));

                    if (printElement.getBearerStyle().equals(resources.getString(StringIds.bearer_style_first)) || printElement.getBearerStyle().equals(resources.getString(StringIds.bearer_style_second))) {
                        finalPath += "LO" + Integer.toString((int) (Double.parseDouble(entryHeight) + Double.parseDouble(px))) + "," + entryWidth + "," + positionY + "," + positionX + lineEnd;
                        finalPath += "LO" + Integer.toString((int) (Double.parseDouble(entryHeight) - Double.parseDouble(px) - Double.parseDouble(depth))) + "," + entryWidth + "," + positionY + "," + positionX + lineEnd;
                    }
                }

                // At 180 degrees the origin moves right by the length and down by the depth. The
                // bars start back at the original X, because entryHeight minus the length is
                // taken, and sit px below and px + depth above the moved Y.
                if (printElement.getRotation().equals(kindTwo)) {
                    option = "2";

                    int optionHeight = (int) Double.parseDouble(depth);
                    // lastElement was set to this element's estimator at the top of the iteration,
                    // so this is the same length as estimateLength.
                    double a = Double.parseDouble(lastElement.getLength());
                    int reference = (int) (a * scale);
                    entryHeight = Integer.toString((int) (Double.parseDouble(entryHeight) + reference));
                    entryWidth = Integer.toString((int) (Double.parseDouble(entryWidth) + optionHeight));

                    if (printElement.getBearerStyle().equals(resources.getString(StringIds.bearer_style_first)) || printElement.getBearerStyle().equals(resources.getString(StringIds.bearer_style_second))) {
                        finalPath += "LO" + Integer.toString((int) (Double.parseDouble(entryHeight) - Double.parseDouble(positionX))) + "," + Integer.toString((int) (Double.parseDouble(entryWidth) + Double.parseDouble(px))) + "," + positionX + "," + positionY + lineEnd;
                        finalPath += "LO" + Integer.toString((int) (Double.parseDouble(entryHeight) - Double.parseDouble(positionX))) + "," + Integer.toString((int) (Double.parseDouble(entryWidth) - Double.parseDouble(px) - Double.parseDouble(depth))) + "," + positionX + "," + positionY + lineEnd;
                    }
                }

                // At 270 degrees only Y moves, by the length. The vertical bars sit px to the left
                // and px + depth to the right of X, starting at the original Y.
                if (printElement.getRotation().equals(kindThree)) {
                    option = "3";

                    double a = Double.parseDouble(lastElement.getLength());
                    int reference = (int) (a * scale);
                    entryWidth = Integer.toString((int) (Double.parseDouble(entryWidth) + reference));

                    if (printElement.getBearerStyle().equals(resources.getString(StringIds.bearer_style_first)) || printElement.getBearerStyle().equals(resources.getString(StringIds.bearer_style_second))) {
                        finalPath += "LO" + Integer.toString((int) (Double.parseDouble(entryHeight) - Double.parseDouble(px))) + "," + Integer.toString((int) (Double.parseDouble(entryWidth) - Double.parseDouble(positionX))) + "," + positionY + "," + positionX + lineEnd;
                        finalPath += "LO" + Integer.toString((int) (Double.parseDouble(entryHeight) + Double.parseDouble(px) + Double.parseDouble(depth))) + "," + Integer.toString((int) (Double.parseDouble(entryWidth) - Double.parseDouble(positionX))) + "," + positionY + "," + positionX + lineEnd;
                    }
                }

                output = output + finalPath;

                String finalLabel = printElement.getData();
                // Shorter data is used as is. Longer data is cut to 13 before the check digit is
                // added, giving 14 characters.
                String df = finalLabel.substring(0, Math.min(13, finalLabel.length()));

                // The check digit comes from CheckDigitCalculator, given the cut data and the
                // fixed argument "0", and is appended to the cut data.
                CheckDigitCalculator digitMethods = new CheckDigitCalculator(df, "0", context);

                df = df + digitMethods.getCheckDigit();

                int barcodeWidth = Integer.parseInt(printElement.getBarWidth());
                if (barcodeWidth == 0) {
                    barcodeWidth = barcodeWidth + 1;
                }

                // Wide width is twice the narrow width here, against three times in
                // linearBarcodes. The narrow width 0 is again raised to 1.
                int barcodeHeight = barcodeWidth * 2;

                if (!printElement.getSource().equals(fontMarker)) {
                    output = output + "B" + entryHeight + "," + entryWidth + "," + option + ",2," + barcodeWidth + "," + barcodeHeight + "," + depth + "," + color + ",\"" + df + "\"" + lineEnd;
                } else {
                    CounterRecord recordMethods = new CounterRecord(printElement.getCounter(), basePath, context);

                    output += recordMethods.buildCommand(Integer.toString(graphicCounter)) + lineEnd;

                    output = output + "B" + entryHeight + "," + entryWidth + "," + option + ",2," + barcodeWidth + "," + barcodeHeight + "," + depth + "," + color + ",C" + graphicCounter + lineEnd;

                    graphicCounter++;
                }

            } else {
                break;
            }

        }

        return (output);

    }

    /**
     * Writes a b command with type P for each printable StickerElement. The y size is the row
     * height at a quarter of scale, and the x size is that value over 16, at least 1. The data,
     * rows, columns, level, truncation flag and rotation go into the same command.
     */
    private String graphics() {
        String ko;
        String result = "";
        // br and option live outside the loop, so a security level or rotation that matches no
        // resource value keeps the previous element's choice; the first defaults are "1" and "0".
        String br = "1";
        String option = "0";

        for (int i = 0; i < labelData.getStickerCount(); i++) {
            StickerElement printElement = labelData.getSticker(i);

            if (printElement.getPrintable().equals(activeValue)) {
                LabelEstimator estimateLength = new LabelEstimator(printElement, context, null, printElement, null, template);
                lastElement = estimateLength;

                ko = Integer.toString((int) (Double.parseDouble(printElement.getRowHeight()) * (scale / 4)));

                if (printElement.getRotation().equals(kindDefault)) {
                    option = "0";
                }

                int xAdd = 0;
                if (printElement.getRotation().equals(kindOne)) {
                    xAdd = (int) Double.parseDouble(ko);
                    option = "1";
                }

                int yAdd = 0;
                if (printElement.getRotation().equals(kindTwo)) {
                    // The cast binds before the multiplication, so this is the quarter-scale row
                    // height times 4, i.e. about the row height at full scale.
                    yAdd = (int) Double.parseDouble(ko) * 4;
                    xAdd = (int) (Double.parseDouble(lastElement.getLength()) * scale);
                    option = "2";
                }

                if (printElement.getRotation().equals(kindThree)) {
                    // 270 degrees moves Y by the estimated length at a quarter of scale, while 180
                    // uses full scale for its X move.
                    yAdd = (int) (Double.parseDouble(lastElement.getLength()) * (scale / 4));
                    option = "3";
                }

                String positionX = Integer.toString((int) (Double.parseDouble(printElement.getX()) * scale));
                String positionY = Integer.toString((int) (Double.parseDouble(printElement.getY()) * scale));

                positionX = Integer.toString((int) (Double.parseDouble(positionX) + xAdd));
                positionY = Integer.toString((int) (Double.parseDouble(positionY) + yAdd));

                // Each match overwrites br, so the level digit written is the one from the last
                // resource string that matches; the strings are expected to be distinct.
                if (printElement.getSecurityLevel().equals(resources.getString(StringIds.pdf417_security_0))) {
                    br = "0";
                }

                if (printElement.getSecurityLevel().equals(resources.getString(StringIds.pdf417_security_1))) {
                    br = "1";
                }

                if (printElement.getSecurityLevel().equals(resources.getString(StringIds.pdf417_security_2))) {
                    br = "2";
                }

                if (printElement.getSecurityLevel().equals(resources.getString(StringIds.pdf417_security_3))) {
                    br = "3";
                }

                if (printElement.getSecurityLevel().equals(resources.getString(StringIds.pdf417_security_4))) {
                    br = "4";
                }

                if (printElement.getSecurityLevel().equals(resources.getString(StringIds.pdf417_security_5))) {
                    br = "5";
                }

                if (printElement.getSecurityLevel().equals(resources.getString(StringIds.pdf417_security_6))) {
                    br = "6";
                }

                if (printElement.getSecurityLevel().equals(resources.getString(StringIds.pdf417_security_7))) {
                    br = "7";
                }

                if (printElement.getSecurityLevel().equals(resources.getString(StringIds.pdf417_security_8))) {
                    br = "8";
                }

                String leaveMargin = "1";
                // Truncated symbols get t0, all others t1.
                if (printElement.getTruncation().equals(resources.getString(StringIds.pdf417_truncated))) {
                    leaveMargin = "0";
                }

                // Columns and rows are passed through as given, without scaling or checks.
                String finalfS = printElement.getColumns();

                String fim = printElement.getRows();

                String bs1 = printElement.getData();

                String s = Integer.toString((int) (Double.parseDouble(ko) / 16.0));
                if (s.equals("0")) {
                    s = "1";
                }

                if (!printElement.getSource().equals(fontMarker)) {
                    // The two fixed values after P are written unchanged for every element.
                    result = result + "b" + positionX + "," + positionY + ",P," + 80 + "," + 80 + "," + "s" + br + ",x" + s + ",y" + ko + ",r" + fim + ",c" + finalfS + ",t" + leaveMargin + ",o" + option + ",\"" + bs1 + "\"" + lineEnd;
                } else {
                    CounterRecord recordMethods = new CounterRecord(printElement.getCounter(), basePath, context);

                    result += recordMethods.buildCommand(Integer.toString(graphicCounter)) + lineEnd;

                    result = result + "b" + positionX + "," + positionY + ",P," + 80 + "," + 80 + "," + "s" + br + ",x" + s + ",y" + ko + ",r" + fim + ",c" + finalfS + ",t" + leaveMargin + ",o" + option + ",C" + graphicCounter + lineEnd;

                    graphicCounter++;
                }

            } else {
                break;
            }

        }

        return (result);

    }

    /**
     * Writes a b command with type Q for each printable BadgeElement. The position is the scaled X
     * and Y with no rotation offset, model 1 or 2, a size step, and an error-correction letter.
     * Counter sources get a C reference in place of the quoted data.
     */
    private String qrCodes() {
        String result = "";
        // The error-correction letter lives outside the loop. It starts at H, and an element whose
        // setting matches none of the four resources keeps the previous element's letter.
        String ko = "H";

        for (int i = 0; i < labelData.getBadgeCount(); i++) {
            BadgeElement printElement = labelData.getBadge(i);

            if (printElement.getPrintable().equals(activeValue)) {
                new LabelEstimator(printElement, context, printElement, null, null, template);

                String left = Integer.toString((int) (Double.parseDouble(printElement.getX()) * scale));
                String top = Integer.toString((int) (Double.parseDouble(printElement.getY()) * scale));

                String readText = printElement.getData();

                String model = "";

                // Anything other than the model-1 resource string, including empty text, selects
                // model 2.
                if (printElement.getModel().equals(resources.getString(StringIds.qr_model_1))) {
                    model = "1";
                } else {
                    model = "2";
                }

                // The element scale is cut to an integer before it is tripled.
                int fontSetting = (int) Double.parseDouble(printElement.getScale());

                String outText = Integer.toString(fontSetting * 3);
                // Sizes above 15 fall back to 1, not to 15, and so do sizes below 1. Example:
                // scale 4 gives s12, scale 6 gives 18 and so s1, scale 0 gives s1.
                if (Double.parseDouble(outText) > 15) {
                    outText = "1";
                }

                if (Double.parseDouble(outText) < 1) {
                    outText = "1";
                }

                if (printElement.getErrorCorrection().equals(resources.getString(StringIds.qr_ecc_high))) {
                    ko = "H";
                }

                if (printElement.getErrorCorrection().equals(resources.getString(StringIds.qr_ecc_low))) {
                    ko = "L";
                }

                if (printElement.getErrorCorrection().equals(resources.getString(StringIds.qr_ecc_quartile))) {
                    ko = "Q";
                }

                if (printElement.getErrorCorrection().equals(resources.getString(StringIds.qr_ecc_medium))) {
                    ko = "M";
                }

                printElement.getDataMode().equals(resources.getString(StringIds.qr_mode_default));

                if (!printElement.getSource().equals(fontMarker)) {
                    // The iA field is fixed for every element, whatever its data mode.
                    result = result + "b" + left + "," + top + ",Q,m" + model + ",s" + outText + ",e" + ko + ",iA" + "," + "\"" + readText + "\"" + lineEnd;
                } else {
                    CounterRecord recordMethods = new CounterRecord(printElement.getCounter(), basePath, context);

                    result += recordMethods.buildCommand(Integer.toString(graphicCounter)) + lineEnd;

                    result = result + "b" + left + "," + top + ",Q,m" + model + ",s" + outText + ",e" + ko + ",iA" + ",C" + graphicCounter + lineEnd;

                    graphicCounter++;
                }

            } else {
                break;
            }

        }

        return (result);

    }

    /**
     * Writes a B command for each printable Element. The barcode type chooses the type code, the
     * data and the widths: E30 and E80 and the three type-1 names use the padded value with a
     * narrow width of at least 1 and a wide width three times that. The two type-3 names use the
     * raw data and the element's own wide and narrow widths. Rotation offsets match barcodes.
     */
    private String barcodeSymbols() {
        String option = "?";
        String output = "";
        // type and option are kept across elements. A barcode type matching none of the names
        // writes empty data with widths 1,1 and the previous element's type, or "?" for the first.
        String type = "?";

        for (int i = 0; i < labelData.getElementCount(); i++) {
            Element printElement = labelData.getElement(i);

            if (printElement.getPrintable().equals(activeValue)) {
                LabelEstimator estimateLength = new LabelEstimator(printElement, context, null, null, null, template);
                String positionX = Integer.toString((int) (Double.parseDouble(printElement.getX()) * scale));
                String positionY = Integer.toString((int) (Double.parseDouble(printElement.getY()) * scale));
                String reference = Integer.toString((int) (Double.parseDouble(printElement.getHeight()) * scale));
                String color = "N";

                if (printElement.getHumanReadable().equals(activeValue)) {
                    color = "B";
                }

                if (printElement.getRotation().equals(kindDefault)) {
                    option = "0";
                }

                int xAdd = 0;
                if (printElement.getRotation().equals(kindOne)) {
                    xAdd = (int) Double.parseDouble(reference);
                    option = "1";
                }

                int yAdd = 0;
                if (printElement.getRotation().equals(kindTwo)) {
                    yAdd = (int) Double.parseDouble(reference);
                    xAdd = (int) (Double.parseDouble(estimateLength.getLength()) * scale);
                    option = "2";
                }

                if (printElement.getRotation().equals(kindThree)) {
                    yAdd = (int) (Double.parseDouble(estimateLength.getLength()) * scale);
                    option = "3";
                }

                positionX = Integer.toString((int) (Double.parseDouble(positionX) + xAdd));
                positionY = Integer.toString((int) (Double.parseDouble(positionY) + yAdd));

                // PaddedValue gets the type, format and data, with false as its last flag. Its
                // getValue is used only by the E30, E80 and type-1 branches.
                PaddedValue extendCode = new PaddedValue(printElement.getBarcodeType(), printElement.getFormat(), printElement.getData(), context, false);

                String bs1 = "";
                int bstr = 1;
                int str = 1;

                // Example: E30 with bar width 0 gives narrow 1 and wide 3. With bar width 2 it
                // gives 2 and 6.
                if (printElement.getBarcodeType().equals(codeE30)) {
                    bs1 = extendCode.getValue();
                    bstr = Integer.parseInt(printElement.getBarWidth());
                    if (bstr == 0) {
                        bstr = bstr + 1;
                    }

                    str = bstr * 3;
                    type = "E30";
                }

                if (printElement.getBarcodeType().equals(codeE80)) {
                    bs1 = extendCode.getValue();
                    bstr = Integer.parseInt(printElement.getBarWidth());
                    if (bstr == 0) {
                        bstr = bstr + 1;
                    }

                    str = bstr * 3;
                    type = "E80";
                }

                if (printElement.getBarcodeType().equals(codeTypeA) || printElement.getBarcodeType().equals(codeTypeB)) {
                    bs1 = printElement.getData();
                    str = Integer.parseInt(printElement.getWideBar());
                    bstr = Integer.parseInt(printElement.getNarrowBar());
                    type = "3";
                }

                if (printElement.getBarcodeType().equals(codeTypeC) || printElement.getBarcodeType().equals(codeTypeD) || printElement.getBarcodeType().equals(codeTypeE)) {
                    bs1 = extendCode.getValue();
                    bstr = Integer.parseInt(printElement.getBarWidth());
                    if (bstr == 0) {
                        bstr = bstr + 1;
                    }

                    str = bstr * 3;
                    type = "1";
                }

                if (!printElement.getSource().equals(fontMarker)) {
                    output = output + "B" + positionX + "," + positionY + "," + option + "," + type + "," + bstr + "," + str + "," + reference + "," + color + ",\"" + bs1 + "\"" + lineEnd;
                } else {
                    CounterRecord recordMethods = new CounterRecord(printElement.getCounter(), basePath, context);

                    output += recordMethods.buildCommand(Integer.toString(graphicCounter)) + lineEnd;

                    output = output + "B" + positionX + "," + positionY + "," + option + "," + type + "," + bstr + "," + str + "," + reference + "," + color + ",C" + graphicCounter + lineEnd;

                    graphicCounter++;
                }

            } else {
                break;
            }

        }

        return (output);

    }

    /**
     * Draws each drawing's outline as an oval stroke on a new bitmap and sends it to renderBitmap
     * at 0 degrees, positioned at the drawing's X and Y. There is no printable check, so every
     * drawing is encoded.
     */
    private String ellipses() {
        String result = "";
        for (int i = 0; i < labelData.getDrawingCount(); i++) {
            double strokeWidth = Double.parseDouble(labelData.getDrawing(i).getStrokeWidth());
            strokeWidth *= scale;

            // Example with scale 8, width 20 and height 10: x2 80, y2 160. Without a 90 degree
            // turn they swap to a 160 by 80 bitmap with raw size 20 by 10. With the turn the
            // bitmap stays 80 by 160 and the raw size becomes 10 by 20.
            int x2 = (int) (Double.parseDouble(labelData.getDrawing(i).getHeight()) * scale);
            int y2 = (int) (Double.parseDouble(labelData.getDrawing(i).getWidthText()) * scale);

            String rawWidth = labelData.getDrawing(i).getWidthText();
            String rawHeight = labelData.getDrawing(i).getHeight();

            Paint pgc = new Paint();
            pgc.setColor(Color.BLACK);
            pgc.setStyle(Paint.Style.STROKE);

            if (strokeWidth < 1) {
                strokeWidth = 1;
            }

            pgc.setStrokeWidth((float) strokeWidth);

            String ss = labelData.getDrawing(i).getRotation();

            // A quarter turn swaps the printed size; otherwise the bitmap size is swapped
            if (ss.equals(resources.getString(StringIds.rotation_90))) {
                String swap = rawWidth;
                rawWidth = rawHeight;
                rawHeight = swap;
            } else {
                int swap = x2;
                x2 = y2;
                y2 = swap;
            }

            // Bitmap.createBitmap throws IllegalArgumentException when either size is 0 or less,
            // e.g. when the width or height scales to under one dot.
            Bitmap ll = Bitmap.createBitmap(x2, y2, Bitmap.Config.ARGB_8888);

            // The oval is inset by half the stroke on each side, so the full stroke width stays
            // inside the bitmap.
            RectF dsfsd = new RectF((int) (strokeWidth / 2), (int) (strokeWidth / 2), x2 - (int) (strokeWidth / 2), y2 - (int) (strokeWidth / 2));

            Canvas gddt = new Canvas();
            gddt.setBitmap(ll);
            gddt.drawOval(dsfsd, pgc);

            // Passing kindDefault makes renderBitmap read the bitmap unrotated. The raw width and
            // height given must match the bitmap's size in dots, or pixel reads leave its bounds.
            result = result + renderBitmap(ll, rawWidth, rawHeight, labelData.getDrawing(i).getX(), labelData.getDrawing(i).getY(), kindDefault, "ELLIPSE" + i, false, false, false);
        }

        return (result);
    }

    private String printCommand() {
        // Always the last command, appended by build after every section.
        String result = "P" + basePath + lineEnd;

        return (result);
    }

    /**
     * Writes an LO box for each printable SavedItem. For the horizontal direction, the length sets
     * the width and the thickness sets the height. Any other direction swaps them. Example at
     * scale 8: horizontal, length 30, thickness 0.5 gives LOx,y,240,4.
     */
    private String lineSegments() {
        String result = "";
        for (int i = 0; i < labelData.getFrameCount(); i++) {
            SavedItem printElement = labelData.getFrame(i);
            if (printElement.getPrintable().equals(activeValue)) {
                String positionX = Integer.toString((int) (Double.parseDouble(printElement.getX()) * scale));
                String positionY = Integer.toString((int) (Double.parseDouble(printElement.getY()) * scale));

                String lineWidth;
                String lineHeight;

                if (printElement.getDirection().equals(codeTypeZero)) {
                    lineWidth = Integer.toString((int) (Double.parseDouble(printElement.getLength()) * scale));
                    lineHeight = printElement.getThickness();
                } else {
                    lineWidth = Integer.toString((int) (Double.parseDouble(printElement.getThickness()) * scale));
                    lineHeight = printElement.getLength();
                }

                // lineHeight is still in model units here, in both branches, and is scaled only at
                // this point.
                result = result + "LO" + positionX + "," + positionY + "," + lineWidth + "," + Integer.toString((int) (Double.parseDouble(lineHeight) * scale)) + lineEnd;
            } else {
                break;
            }
        }

        return (result);
    }

    /**
     * Splits each layer into text pieces with TextPaginator and encodes them with renderTexts.
     * Pieces are not checked for printable here; renderTexts decides by status.
     */
    private String labelTexts() {
        String result = "";

        for (int i = 0; i < labelData.getLayerCount(); i++) {
            TextPaginator textPaginate = new TextPaginator(context, labelData.getLayer(i));

            ArrayList<ItemBase> textList = textPaginate.getPieces();

            result = result + renderTexts(textList);
        }

        return (result);
    }

    /**
     * Encodes each note as a picture. value_none selects the built-in default drawable; otherwise
     * the summary is used as a file path. The bitmap is scaled to the note's size in dots and sent
     * to renderBitmap with the picture threshold on.
     */
    private String pictures() {
        String result = "";

        for (int i = 0; i < labelData.getNoteCount(); i++) {
            ThumbnailItem image = labelData.getNote(i);

            Bitmap originalBitmap;
            if (image.getSummary().equals(context.getResources().getString(StringIds.value_none))) {
                originalBitmap = BitmapFactory.decodeResource(context.getResources(), Drawables.default_picture);
            } else {
                originalBitmap = BitmapFactory.decodeFile(image.getSummary());
            }

            // BitmapFactory returns null for a missing or unreadable file. That picture is skipped
            // and the rest are still encoded.
            if (originalBitmap == null) {
                continue;
            }

            int width = (int) (Double.parseDouble(image.getWidth()) * scale);
            int height = (int) (Double.parseDouble(image.getHeight()) * scale);

            BitmapScaler transformer = new BitmapScaler();
            Bitmap convertedBitmap = transformer.scale(originalBitmap, width, height);

            // rescaleImage is true only for pictures, so any opaque pixel with one RGB channel
            // under 100 also prints black.
            result = result + renderBitmap(convertedBitmap, image.getWidth(), image.getHeight(), image.getX(), image.getY(), image.getRotation(), "PICTURE" + i, true, false, false);
        }

        return (result);
    }

    /**
     * Builds the setup lines before any element: Q with label length and gap, q width, S density,
     * D darkness from template width, R offsets, then the O option line. Cutter and dispenser
     * settings are looked up by the template's copies name in their two databases.
     */
    private String header() {
        int si = (int) (Double.parseDouble(ConfigItem.getSharedLabel()) * scale);

        String ird = "";
        String nudge = "";

        String base = "";

        // Continuous media gets gap 0. Other media get a gap of 3 units in dots, taken from the
        // length. Example with scale 8 and shared label 50: si 400 and diff 24 give Q376,24.
        if (labelData.getSettings().getKind().equals(resources.getString(StringIds.media_continuous))) {
            base = "Q" + Integer.toString(si) + "," + 0 + lineEnd;
        } else {
            int diff = (int) (3 * scale);
            base = "Q" + Integer.toString(si - diff) + "," + Integer.toString(diff) + lineEnd;
        }

        base = base + "q" + Integer.toString((int) (Double.parseDouble(ConfigItem.getSharedPath()) * scale)) + lineEnd;
        // Density and width are written as stored, without scaling, unlike the R offsets below.
        base = base + "S" + template.getDensity() + lineEnd;
        base = base + "D" + template.getWidth() + lineEnd;

        base = base + "R" + Integer.toString((int) (Double.parseDouble(template.getHeight()) * scale)) + "," + Integer.toString((int) (Double.parseDouble(template.getSpeed()) * scale)) + lineEnd;

        // The lookups run only when the copies name is not the value_none resource. Either lookup
        // may return null, which adds nothing.
        if (!template.getCopies().equals(resources.getString(StringIds.value_none))) {
            CutterDatabase cutRef = new CutterDatabase(context);
            DeviceDetails cutterOptions = cutRef.findByName(template.getCopies());

            DispenserListDatabase dispRef = new DispenserListDatabase(context);
            ConnectionCredentials dispenserOptions = dispRef.findByName(template.getCopies());

            if (cutterOptions != null) {
                if (!cutterOptions.getType().equals(resources.getString(StringIds.value_none))) {
                    // A cutter whose type is not value_none adds an f line with its offset in dots
                    // and the C flag on the O line.
                    base = base + "f" + Integer.toString((int) (Double.parseDouble(cutterOptions.getOffset()) * scale)) + lineEnd;
                    ird = "C";
                }
            }

            if (dispenserOptions != null) {
                if (!dispenserOptions.getType().equals(resources.getString(StringIds.value_none))) {
                    nudge = "D";
                }
            }
        }

        // O starts with D unless the print method is the transfer resource. Example: direct
        // printing with cutter and dispenser gives ODCD; transfer with neither gives a bare O.
        String is = "D";
        if (template.getPrintMethod().equals(resources.getString(StringIds.print_method_transfer))) {
            is = "";
        }

        base = base + "O" + is + ird + nudge + lineEnd;

        return (base);
    }

    /**
     * Writes an X box for each printable LayoutItem: start X and Y, line thickness, and end X and
     * Y. The end is start plus size minus half the thickness, so the stroke stays inside the box.
     * Any rotation other than 0, including 180, swaps width and height.
     */
    private String rules() {
        String imageLine = "";

        for (int i = 0; i < labelData.getSectionCount(); i++) {
            LayoutItem htz = labelData.getSection(i);
            if (htz.getPrintable().equals(activeValue)) {
                String numPt = Integer.toString((int) (Double.parseDouble(htz.getThickness()) * scale));
                String horiz = Integer.toString((int) (Double.parseDouble(htz.getX()) * scale));
                String startY = Integer.toString((int) (Double.parseDouble(htz.getY()) * scale));

                String stopX = "";
                String stopY = "";

                // Example with scale 8: x 5, y 5, width 20, height 10, thickness 1. Start 40,40,
                // thickness 8, half 4, end 196 and 116, giving X40,40,8,196,116.
                int zmi = (int) (Double.parseDouble(htz.getThickness()) * (scale / 2));

                if (htz.getRotation().equals(kindDefault)) {
                    // The cast covers only the sum, and the half thickness is taken away after
                    // truncation.
                    stopX = Integer.toString((int) (Double.parseDouble(horiz) + (Double.parseDouble(htz.getWidth()) * scale)) - zmi);
                    stopY = Integer.toString((int) (Double.parseDouble(startY) + (Double.parseDouble(htz.getHeight()) * scale)) - zmi);
                } else {
                    stopX = Integer.toString((int) (Double.parseDouble(horiz) + (Double.parseDouble(htz.getHeight()) * scale)) - zmi);
                    stopY = Integer.toString((int) (Double.parseDouble(startY) + (Double.parseDouble(htz.getWidth()) * scale)) - zmi);
                }

                String cont = "X" + horiz + "," + startY + "," + numPt + "," + stopX + "," + stopY + lineEnd;

                imageLine = imageLine + cont;
            } else {
                break;
            }

        }

        return (imageLine);

    }

    /**
     * Encodes the project's marker list with the same text rules as the paginated layers.
     */
    private String textFields() {
        ArrayList<ItemBase> textList = labelData.getMarkers();

        String result = renderTexts(textList);

        return (result);
    }

    /**
     * Encodes each text piece in one of two ways. Android fonts, when the text is not a counter
     * and skipText is false, are drawn to a bitmap fitted to the target width and passed to
     * renderBitmap. All others become an A command with a printer font number and multipliers.
     */
    private String renderTexts(ArrayList<ItemBase> textList) {
        boolean corbelReferenceHAlign = false;
        boolean corbelReferenceVAlign = false;
        String output = "";

        // Vertical shift of printer-font texts, set again for each entry
        int yShift = 0;

        for (int i = 0; i < textList.size(); i++) {
            ItemBase detail = textList.get(i);

            // A null entry ends the list; later entries are ignored.
            if (detail == null) {
                break;
            }

            // A missing status is written back into the piece as the default state, so this call
            // changes the caller's list.
            if (detail.getStatus() == null) {
                detail.setStatus(resources.getString(StringIds.text_state_default));
            }

            // The end state stops the loop, so pieces after it are never encoded.
            if (detail.getStatus().equals(resources.getString(StringIds.text_state_end))) {
                break;
            }

            // Counter-sourced pieces get a fixed printer font name, set on the piece itself,
            // before the FontProfile is built from it.
            if (detail.getSourceType().equals(resources.getString(StringIds.source_counter))) {
                detail.setFont("Zebra Font 0");
            }

            FontProfile pass = new FontProfile(context, detail.getFont());

            if (pass.getAndroidFont() && !detail.getCounter().equals(fontMarker) && skipText == false) {
                Paint pgc = new Paint();
                pgc.setColor(Color.BLACK);

                // Font height in dots times 1.35 sets the paint size. The drawn width is then
                // stretched to the target below.
                pgc.setTextSize((int) ((Double.parseDouble(detail.getFontHeight()) * scale) * 1.35));

                Typeface font = Typeface.SANS_SERIF;

                if (detail.getFont().equals("Android Serif")) {
                    font = Typeface.SERIF;
                }

                if (detail.getFont().equals("Android Sans Serif")) {
                    font = Typeface.SANS_SERIF;
                }

                if (detail.getFont().equals("Android Monospace")) {
                    font = Typeface.MONOSPACE;
                }

                // Bold and italic apply only when the profile reports support. The bold-italic
                // case checks the italic flag alone. An unsupported style keeps the paint's
                // default typeface, not the family chosen above.
                if (detail.getStyle().equals(resources.getString(StringIds.style_bold))) {
                    if (pass.getBold()) {
                        pgc.setTypeface(Typeface.create(font, Typeface.BOLD));
                    }
                }

                if (detail.getStyle().equals(resources.getString(StringIds.style_italic))) {
                    if (pass.getItalic()) {
                        pgc.setTypeface(Typeface.create(font, Typeface.ITALIC));
                    }
                }

                if (detail.getStyle().equals(resources.getString(StringIds.style_bold_italic))) {
                    if (pass.getItalic()) {
                        pgc.setTypeface(Typeface.create(font, Typeface.BOLD_ITALIC));
                    }
                }

                Rect tda = new Rect();
                pgc.getTextBounds(detail.getText(), 0, detail.getText().length(), tda);

                // Target length in model units: n characters of font width plus one third of a
                // width between each pair. Example "ABCD" with width 3: 12 + 3 = 15.
                float txtLen = detail.getText().length() * Float.parseFloat(detail.getFontWidth());
                txtLen += (detail.getText().length() - 1) * (Float.parseFloat(detail.getFontWidth()) / 3.0f);

                // Horizontal scale that makes the measured width match the target in dots.
                // Example: 15 units at scale 8 is 120 dots; if the text measures 100, the scale is
                // 1.2. A text with zero measured width divides by 0 here.
                float finalSize = (float) ((txtLen * scale) / tda.width());

                if (detail.getRotation().equals(resources.getString(StringIds.rotation_90)) ||
                        detail.getRotation().equals(resources.getString(StringIds.rotation_270))) {
                    if (detail.getText().length() > 5) {
                        finalSize *= 1.06;
                    }
                }

                pgc.setTextScaleX(finalSize);

                corbelReferenceHAlign = false;
                corbelReferenceVAlign = false;

                float strWidth = 0;
                // Margin of a quarter of the target length, at least 1 unit. Example: 15 gives 3,
                // and 2 also gives 1.
                int strAdd = (int) (txtLen / 4.0f);
                if (strAdd == 0) {
                    strAdd = strAdd + 1;
                }

                // Extra height of one third of the font height, leaving room below the baseline.
                double strAdj = Double.parseDouble(detail.getFontHeight()) / 3.0;

                strWidth = txtLen + strAdd;

                // Bitmap size in dots: (length + margin) by (font height + extra). Example with
                // length 15, margin 3, font height 6, scale 8: 144 by 64.
                int a2 = (int) (Double.parseDouble(Float.toString(strWidth)) * scale);
                int a3 = (int) ((Double.parseDouble(detail.getFontHeight()) + strAdj) * scale);

                Bitmap ll = null;

                try {
                    ll = Bitmap.createBitmap(a2, a3, Bitmap.Config.ARGB_8888);
                } catch (IllegalArgumentException e) {
                    logger.logError(LabelEncoder.class.getSimpleName(), new Object() {
                    }.getClass().getEnclosingMethod().getName(), e.getMessage());
                    Toast.makeText(context, resources.getString(StringIds.error_bitmap_too_large), Toast.LENGTH_LONG).show();
                    return (output);
                }

                String go = "0";
                String lo = "0";

                // go and lo are the bitmap origin in model units. At 0 degrees the top sits one
                // font height above Y, since Y is the baseline.
                if (detail.getRotation().equals(kindDefault)) {
                    go = detail.getX();
                    lo = Double.toString(Double.parseDouble(detail.getY()) - Double.parseDouble(detail.getFontHeight()));
                }

                // At 90 degrees X moves left by the extra height. reverse1 is set so renderBitmap
                // skips the first row.
                if (detail.getRotation().equals(kindOne)) {
                    go = Double.toString(Double.parseDouble(detail.getX()) - strAdj);
                    lo = detail.getY();

                    corbelReferenceHAlign = true;
                    corbelReferenceVAlign = false;
                }

                if (detail.getRotation().equals(kindTwo)) {
                    // At 180 degrees the origin moves left by the full bitmap width and up by the
                    // extra height.
                    go = Double.toString(Double.parseDouble(detail.getX()) - txtLen - strAdd);
                    lo = Double.toString(Double.parseDouble(detail.getY()) - strAdj);

                    if (Double.parseDouble(lo) < 0) {
                        lo = "0";
                    }
                }

                // At 270 degrees the origin moves left by one font height and up by the bitmap
                // width. reverse2 is set so renderBitmap drops the last row.
                if (detail.getRotation().equals(kindThree)) {
                    go = Double.toString(Double.parseDouble(detail.getX()) - Double.parseDouble(detail.getFontHeight()));
                    lo = Double.toString(Double.parseDouble(detail.getY()) - strWidth);

                    corbelReferenceHAlign = false;
                    corbelReferenceVAlign = true;
                }

                // A negative origin is held at 0, so text near the label edge moves inward rather
                // than being placed off the label.
                if (Double.parseDouble(go) < 0) {
                    go = "0";
                }

                if (Double.parseDouble(lo) < 0) {
                    lo = "0";
                }

                Canvas gddt = new Canvas();
                gddt.setBitmap(ll);

                // Drawn 1 pixel in from the left, with the baseline one font height down, leaving
                // the extra height below it for descenders.
                gddt.drawText(detail.getText(), 1, (int) (Double.parseDouble(detail.getFontHeight()) * scale), pgc);

                String im = renderBitmap(ll, Float.toString(strWidth), Double.toString((Double.parseDouble(detail.getFontHeight()) + strAdj)), go, lo, detail.getRotation(), "TEXT" + i, false, corbelReferenceHAlign, corbelReferenceVAlign);

                output = output + im;

            } else {
                String option = "3";
                int ko = 1;
                int finalfS = 1;
                String option1 = "N";

                // Only the printer-internal font resource and the two literal internal font names
                // get sized. Other fonts keep font option 3 and multipliers 1.
                if (detail.getFont().equals(resources.getString(StringIds.font_printer_internal)) ||
                        detail.getFont().equals("Argox internal font") || detail.getFont().equals("Argox reversed font")) {
                    double height = Double.parseDouble(detail.getFontHeight());
                    double width = Double.parseDouble(detail.getFontWidth());

                    // Font option comes from the height band, and the horizontal multiplier is the
                    // width over that band's base width. Example: height 1.8 and width 2 give
                    // option 2, multipliers 2 and 1. Height 5 and width 3 give option 4,
                    // multipliers 2 and 2.
                    if (height < 1.5) {
                        option = "1";
                        ko = (int) (width / 0.75);
                        finalfS = 1;
                    } else if (height < 2) {
                        option = "2";
                        ko = (int) (width / 1);
                        finalfS = 1;
                    } else if (height < 2.5) {
                        option = "3";
                        ko = (int) (width / 1.25);
                        finalfS = 1;
                    } else {
                        option = "4";
                        ko = (int) (width / 1.5);
                        finalfS = (int) (height / 2.5);
                    }
                }

                // For 90 and 270 degrees the two multipliers swap, so each still runs along the
                // matching side of the turned text.
                if (detail.getRotation().equals(kindOne) || detail.getRotation().equals(kindThree)) {
                    int xa = finalfS;
                    finalfS = ko;
                    ko = xa;
                }

                if (detail.getFont().equals("Argox reversed font")) {
                    option1 = "R";
                }

                Rect tda = new Rect();
                Paint pgc = new Paint();
                pgc.setColor(Color.BLACK);

                pgc.setTextSize((int) ((Double.parseDouble(detail.getFontHeight()) * scale) * 1.35));

                pgc.getTextBounds(detail.getText(), 0, detail.getText().length(), tda);

                float txtLen = detail.getText().length() * Float.parseFloat(detail.getFontWidth());
                txtLen += (detail.getText().length() - 1) * (Float.parseFloat(detail.getFontWidth()) / 3.0f);

                int xShift;
                yShift = 0;
                String rotation;

                // The shift places the command origin one font height away from the text's anchor,
                // on a side set by the rotation: X left at 270, X right at 90, Y down at 180, Y up
                // at 0 or any unmatched rotation. Example at 0 degrees, scale 8: x 10, y 20,
                // height 3 gives A80,136.
                if (detail.getRotation().equals(resources.getString(StringIds.rotation_270))) {
                    xShift = -(int) (Double.parseDouble(detail.getFontHeight()) * scale);

                    rotation = "3";
                } else if (detail.getRotation().equals(resources.getString(StringIds.rotation_90))) {
                    xShift = (int) (Double.parseDouble(detail.getFontHeight()) * scale);

                    rotation = "1";
                } else {
                    if (detail.getRotation().equals(resources.getString(StringIds.rotation_180))) {
                        yShift = (int) (Double.parseDouble(detail.getFontHeight()) * scale);

                        rotation = "2";
                    } else {
                        yShift = -(int) (Double.parseDouble(detail.getFontHeight()) * scale);

                        rotation = "0";
                    }

                    xShift = 0;
                }

                int startX = (int) (Double.parseDouble(detail.getX()) * scale);
                int startY = (int) (Double.parseDouble(detail.getY()) * scale);

                startX = startX + xShift;
                startY = startY + yShift;

                String positionX = Integer.toString(startX);
                String positionY = Integer.toString(startY);

                String finalScr = "";

                // This branch tests getSourceType against the counter marker, while the bitmap
                // test above uses getCounter. A piece forced onto this path by skipText may
                // therefore still be written as quoted text.
                if (!detail.getSourceType().equals(fontMarker)) {
                    finalScr = "A" + positionX + "," + positionY + "," + rotation + "," + option + "," + ko + "," + finalfS + "," + option1 + ",\"" + detail.getText() + "\"" + lineEnd;
                } else {
                    CounterRecord recordMethods = new CounterRecord(detail.getCounter(), basePath, context);

                    finalScr += recordMethods.buildCommand(Integer.toString(graphicCounter)) + lineEnd;

                    finalScr = finalScr + "A" + positionX + "," + positionY + "," + rotation + "," + option + "," + ko + "," + finalfS + "," + option1 + ",C" + graphicCounter + lineEnd;

                    graphicCounter++;
                }

                output = output + finalScr;
            }
        }

        return (output);
    }

    /**
     * Fills the line ending, rotation names, line direction, barcode type names, counter marker
     * and on-flag from resources. Every comparison in the element methods depends on these fields.
     */
    private void initConstants() {
        char hc = 2;
        String g = Character.toString(hc);

        // CR LF ends every command, GW raster rows included.
        lineEnd = "\r\n";
        String endOfGraphic = lineEnd + "^FS" + lineEnd;

        charsetCommand = "^CI28" + lineEnd;

        String labelCommand = "^XA" + lineEnd + charsetCommand;

        String finishLabel = "^XZ" + lineEnd;

        kindDefault = resources.getString(StringIds.rotation_0);
        kindOne = resources.getString(StringIds.rotation_90);
        kindTwo = resources.getString(StringIds.rotation_180);
        kindThree = resources.getString(StringIds.rotation_270);

        codeTypeZero = resources.getString(StringIds.line_horizontal);
        codeE30 = resources.getString(StringIds.barcode_e30);
        codeE80 = resources.getString(StringIds.barcode_e80);
        codeTypeA = resources.getString(StringIds.barcode_type_3_first);
        codeTypeB = resources.getString(StringIds.barcode_type_3_second);
        codeTypeC = resources.getString(StringIds.barcode_type_1_first);
        codeTypeD = resources.getString(StringIds.barcode_type_1_second);
        codeTypeE = resources.getString(StringIds.barcode_type_1_third);

        fontMarker = resources.getString(StringIds.source_counter);
        // Read through context.getResources(), which is the same source as the resources field set
        // in the constructor.
        activeValue = context.getResources().getString(StringIds.flag_on);
    }

    // Turns a bitmap into GW graphic commands, one printer row per command; black pixels become 0 bits
    private String renderBitmap(Bitmap ll, String rawWidth, String rawHeight, String raw12, String raw13, String raw14, String randomLabel, boolean rescaleImage, boolean reverse1, boolean reverse2) {
        // For 0 and 180 degrees, bX is the height in dots and bY the width, and the grid is
        // [bX][bY]. For 90 and 270 they are width and height, and the grid is [bY][bX]. The bitmap
        // must be at least that large, or getPixel throws.
        int bX = 0, bY = 0;
        int[][] targetArray;

        if (raw14.equals(kindDefault) || raw14.equals(kindTwo)) {
            bX = (int) (Double.parseDouble(rawHeight) * scale);
            bY = (int) (Double.parseDouble(rawWidth) * scale);

            targetArray = new int[bX][bY];
        } else {
            bX = (int) (Double.parseDouble(rawWidth) * scale);
            bY = (int) (Double.parseDouble(rawHeight) * scale);

            targetArray = new int[bY][bX];
        }

        double columns = 0;
        double rows = 0;

        // At 0 degrees each bitmap pixel (x j, y i) is copied straight to grid cell [i][j].
        if (raw14.equals(kindDefault)) {
            for (int i = 0; i < bX; i++) {
                for (int j = 0; j < bY; j++) {
                    int valueContent = ll.getPixel(j, i);

                    int bw = 1;

                    // Only an exact opaque-black pixel gives a 0 bit, so grey anti-aliased edges
                    // and transparent pixels print blank in this mode.
                    if (valueContent == Color.BLACK) {
                        bw = 0;
                    }

                    // For pictures, a pixel also prints black when any RGB channel is below 100.
                    // A fully transparent pixel (all channels 0) stays white.
                    if (rescaleImage && Color.alpha(valueContent) != 0) {
                        int red = (valueContent >> 16) & 0xff;
                        int green = (valueContent >> 8) & 0xff;
                        int blue = (valueContent) & 0xff;

                        if (red < 100 || green < 100 || blue < 100) {
                            bw = 0;
                        }
                    }

                    targetArray[i][j] = bw;
                }

            }

            rows = (int) (Double.parseDouble(rawHeight) * scale);
            columns = (int) (Double.parseDouble(rawWidth) * scale);
        } else if (raw14.equals(kindOne)) {
            // At 90 degrees each bitmap column i is read from bottom to top into grid column i,
            // which turns the image a quarter turn.
            for (int i = 0; i < bX; i++) {
                int iCnv = 0;

                for (int j = bY - 1; j >= 0; j--) {
                    int valueContent = ll.getPixel(i, j);

                    int bw = 1;

                    if (valueContent == Color.BLACK) {
                        bw = 0;
                    }

                    if (rescaleImage && Color.alpha(valueContent) != 0) {
                        int red = (valueContent >> 16) & 0xff;
                        int green = (valueContent >> 8) & 0xff;
                        int blue = (valueContent) & 0xff;

                        if (red < 100 || green < 100 || blue < 100) {
                            bw = 0;
                        }
                    }

                    targetArray[iCnv][i] = bw;

                    iCnv = iCnv + 1;
                }
            }

            rows = (int) (Double.parseDouble(rawWidth) * scale);
            columns = (int) (Double.parseDouble(rawHeight) * scale);
        } else if (raw14.equals(kindTwo)) {
            // At 180 degrees rows and columns are both read from the far end, which flips the
            // image on both axes.
            int i = 0;
            for (int iter = bX - 1; iter >= 0; iter--) {
                int iCnv = 0;

                for (int j = bY - 1; j >= 0; j--) {
                    int valueContent = ll.getPixel(j, iter);

                    int bw = 1;

                    if (valueContent == Color.BLACK) {
                        bw = 0;
                    }

                    if (rescaleImage && Color.alpha(valueContent) != 0) {
                        int red = (valueContent >> 16) & 0xff;
                        int green = (valueContent >> 8) & 0xff;
                        int blue = (valueContent) & 0xff;

                        if (red < 100 || green < 100 || blue < 100) {
                            bw = 0;
                        }
                    }

                    targetArray[i][iCnv] = bw;

                    iCnv = iCnv + 1;
                }

                i = i + 1;
            }

            rows = (int) (Double.parseDouble(rawHeight) * scale);
            columns = (int) (Double.parseDouble(rawWidth) * scale);
        } else if (raw14.equals(kindThree)) {
            int i = 0;

            for (int iter = bX - 1; iter >= 0; iter--) {
                for (int j = 0; j < bY; j++) {
                    int valueContent = ll.getPixel(iter, j);

                    int bw = 1;

                    if (valueContent == Color.BLACK) {
                        bw = 0;
                    }

                    if (rescaleImage && Color.alpha(valueContent) != 0) {
                        int red = (valueContent >> 16) & 0xff;
                        int green = (valueContent >> 8) & 0xff;
                        int blue = (valueContent) & 0xff;

                        if (red < 100 || green < 100 || blue < 100) {
                            bw = 0;
                        }
                    }

                    targetArray[j][i] = bw;

                }

                i = i + 1;
            }

            rows = (int) (Double.parseDouble(rawWidth) * scale);
            columns = (int) (Double.parseDouble(rawHeight) * scale);
        }

        // Columns get the leftover bit count added, not rounded up to a multiple of 8. Example:
        // 100 columns gives 12 full bytes and 4 bits over, so 104 columns. 101 gives 106.
        int bytesT = (int) (columns / 8.0);
        int bytesI = (int) (columns % 8.0);

        double paddedColumns = columns + bytesI;

        int halfBytes = (bytesI > 0 ? bytesT + 1 : bytesT) / 2;

        final double ratio = 1;
        final double ratio2 = 1;

        // With both ratios 1 this is a plain copy into a grid wide enough for the padding. Cells
        // outside the source keep Java's default 0.
        int[][] targetArray1 = new int[(int) rows][(int) paddedColumns];

        for (int i = 0; i < rows; i++) {
            int i1 = (int) (i / ratio);

            for (int j = 0; j < paddedColumns; j++) {
                int j1 = (int) (j / ratio2);

                if (i1 < bX && j1 < bY) {
                    // For 90 and 270 the source grid is indexed [column][row], so the indices are
                    // swapped on read.
                    if (!raw14.equals(kindDefault) && !raw14.equals(kindTwo)) {
                        targetArray1[i][j] = targetArray[j1][i1];
                    } else {
                        targetArray1[i][j] = targetArray[i1][j1];
                    }
                }
            }
        }

        // X and Y of the graphic in dots. Each row is written one dot below the last, starting at
        // Y.
        String rv = Integer.toString((int) (Double.parseDouble(raw12) * scale));
        Integer.toString((int) (Double.parseDouble(raw13) * scale));

        // Bytes per row, rounded up. Example: 104 padded columns gives 13 bytes, and 106 gives 14.
        String fvgf = Integer.toString((int) Math.ceil(paddedColumns / 8.0));

        int jj = (int) (Double.parseDouble(raw13) * scale);

        double erer1 = Integer.parseInt(fvgf) * 8;

        // Drops the last row, used for 270 degree text; reverse1 below skips row 0 for 90 degree
        // text.
        if (reverse2) {
            rows -= 1;
        }

        String eeeeeeeeee1 = "";

        for (int i = (reverse1) ? 1 : 0; i < rows; i++) {
            // One GW command per pixel row: X, Y + row, bytes per row, height 1, then the raw
            // bytes.
            String rv2 = "GW" + rv + "," + Integer.toString(jj + i) + "," + fvgf + ",1" + ",";

            // Builds each byte from 8 columns, most significant bit first. Any column at bY - 1 or
            // beyond, and any index past the grid, becomes 1 (blank). Example: 4 black then 4
            // white pixels give "00001111", which is 15.
            for (int j = 0; j < erer1; j = j + 8) {
                String red = "";

                if (j >= bY - 1) {
                    red = "1";
                } else {
                    red = Integer.toString(targetArray1[i][j]);
                }

                try {
                    if (j + 1 >= bY - 1) {
                        red = red + Integer.toString(1);
                    } else {
                        red = red + Integer.toString(targetArray1[i][j + 1]);
                    }
                } catch (ArrayIndexOutOfBoundsException ax1) {
                    red = red + Integer.toString(1);
                }

                try {
                    if (j + 2 >= bY - 1) {
                        red = red + Integer.toString(1);
                    } else {
                        red = red + Integer.toString(targetArray1[i][j + 2]);
                    }
                } catch (ArrayIndexOutOfBoundsException ax1) {
                    red = red + Integer.toString(1);
                }

                try {
                    if (j + 3 >= bY - 1) {
                        red = red + Integer.toString(1);
                    } else {
                        red = red + Integer.toString(targetArray1[i][j + 3]);
                    }
                } catch (ArrayIndexOutOfBoundsException ax1) {
                    red = red + Integer.toString(1);
                }

                try {
                    if (j + 4 >= bY - 1) {
                        red = red + Integer.toString(1);
                    } else {
                        red = red + Integer.toString(targetArray1[i][j + 4]);
                    }
                } catch (ArrayIndexOutOfBoundsException ax1) {
                    red = red + Integer.toString(1);
                }

                try {
                    if (j + 5 >= bY - 1) {
                        red = red + Integer.toString(1);
                    } else {
                        red = red + Integer.toString(targetArray1[i][j + 5]);
                    }
                } catch (ArrayIndexOutOfBoundsException ax1) {
                    red = red + Integer.toString(1);
                }

                try {
                    if (j + 6 >= bY - 1) {
                        red = red + Integer.toString(1);
                    } else {
                        red = red + Integer.toString(targetArray1[i][j + 6]);
                    }
                } catch (ArrayIndexOutOfBoundsException ax1) {
                    red = red + Integer.toString(1);
                }

                try {
                    if (j + 7 >= bY - 1) {
                        red = red + Integer.toString(1);
                    } else {
                        red = red + Integer.toString(targetArray1[i][j + 7]);
                    }
                } catch (ArrayIndexOutOfBoundsException ax1) {
                    red = red + Integer.toString(1);
                }

                // The 8-bit value becomes one char, 0 to 255, so the row text carries raw binary
                // rather than digits.
                String q1s = Character.toString((char) Integer.parseInt(red, 2));

                rv2 = rv2 + q1s;
            }

            eeeeeeeeee1 = eeeeeeeeee1 + rv2 + lineEnd;
        }

        return (eeeeeeeeee1);
    }

    /**
     * Appends the header, then each element kind that has at least one entry, in a fixed order:
     * barcodes, the bearer-bar and other symbol kinds, rules, lines, ellipses, texts, paginated
     * texts, pictures. The print command comes last. graphicCounter runs through that order, so
     * counter indices follow it.
     */
    private void build() {
        // Resets output so the result holds only this build, not a previous one.
        output = "";

        output = output + header();

        if (labelData.getElementCount() > 0) {
            output = output + barcodeSymbols();
        }

        if (labelData.getShapeCount() > 0) {
            output = output + graphicBoxes();
        }

        if (labelData.getLineCount() > 0) {
            output = output + linearBarcodes();
        }

        if (labelData.getStickerCount() > 0) {
            output = output + graphics();
        }

        if (labelData.getBadgeCount() > 0) {
            output = output + qrCodes();
        }

        if (labelData.getImageCount() > 0) {
            output = output + blocks();
        }

        if (labelData.getTextCount() > 0) {
            output = output + barcodes();
        }

        if (labelData.getSectionCount() > 0) {
            output = output + rules();
        }

        if (labelData.getFrameCount() > 0) {
            output = output + lineSegments();
        }

        if (labelData.getDrawingCount() > 0) {
            output = output + ellipses();
        }

        if (labelData.getMarkerCount() > 0) {
            output = output + textFields();
        }

        if (labelData.getLayerCount() > 0) {
            output = output + labelTexts();
        }

        if (labelData.getNoteCount() > 0) {
            output = output + pictures();
        }

        output = output + printCommand();

    }

    /**
     * Returns the script built in the constructor, or "" when the project was null.
     */
    public String getOutput() {
        return (output);
    }

}
