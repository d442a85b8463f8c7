/*
 * Turns a label Project into one text stream of printer records, built once in the constructor and
 * read back through getOutput. build calls the section builders in a fixed order and concatenates
 * what they return: header and footer settings first, then each kind of element, then frame and
 * section entries, drawn ellipses, pictures and a trailer. Each numbered record takes the current
 * recordCounter and advances it, so the trailer's count depends on running last. Vector items
 * become semicolon-separated field lines paired with a text line; ellipses, pictures and
 * Android-typeface text are drawn into bitmaps and sent row by row through encodeBitmap.
 * initConfig must run before any builder because it loads the resource strings, scale and
 * printWidth they all read.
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
import app.model.BadgeElement;
import app.model.BarcodeField;
import app.model.BarcodeConfig;
import app.model.CodabarElement;
import app.model.ConfigItem;
import app.model.Ean128Element;
import app.model.Element;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.ItemTable;
import app.model.LabelBuilder;
import app.model.LayoutItem;
import app.model.Project;
import app.model.SavedItem;
import app.model.StickerElement;
import app.model.ThumbnailItem;
import app.printer2.ConnectionCredentials;
import app.printer2.DeviceDetails;
import app.printer2.PrinterSettings;
import app.printer2.PrinterSettings2;
import app.printer2.SettingEntry;
import app.store.ApplicatorDatabase;
import app.store.CutterDatabase;
import app.store.DispenserListDatabase;
import app.label2.BitmapScaler;
import app.label2.LabelEstimator;
import app.label2.TextPaginator;
import app.font.FontProfile;
import app.pricing.CounterRecord;

import java.util.ArrayList;

/**
 * The constructor builds everything. Several builders accumulate into fields rather than locals
 * (itemBlock, shapeBlock, elementBlock, lineBlock, productBlock), and recordCounter keeps rising
 * across all of them, so an instance's output describes the one Project it was constructed with.
 */
public class ReceiptEncoder {

    /**
     * Source project. When it is null the constructor skips both configuration and building.
     * Several steps write back into it: initConfig rewrites the settings size, buildTaxes can
     * change an element's alignment, and formatTexts can set an item's note and date.
     */
    private Project orderData;
    private Context appContext;
    private Resources resources;
    /**
     * Recreated for every element in each builder. Its getResult and getAmountText strings supply
     * the measured sizes behind xAdjust, yAdjust and lineWidth, and they must parse as numbers or
     * the Double.parseDouble calls throw NumberFormatException.
     */
    private LabelEstimator itemFormatter;
    /**
     * Per-section accumulators. buildItems, buildSales and buildTaxes prepend the existing field
     * to each new record, and buildCounters and buildProducts append to theirs, so records stay in
     * element order only if these start empty.
     */
    private String headerBlock = "";
    private String footerBlock = "";
    private String elementBlock = "";
    private String shapeBlock = "";
    private String itemBlock = "";
    private String lineBlock = "";
    private String productBlock = "";
    private String trailerBlock = "";
    private String output = "";
    /**
     * Flags written as "0" or "1" into geometry records. Because they are fields, a value set for
     * one item stays in place until the next assignment, including across builders.
     */
    private String doubleHeightFlag;
    private String emphasisFlag;
    /**
     * Set in initConfig to CRLF and two empty strings, and null before that; every record line is
     * framed as lineStart + content + lineSuffix + newline.
     */
    private String newline;
    private String lineStart;
    private String lineSuffix;
    /**
     * Replaced by the constructor argument. It is printed in the trailer and passed to every
     * CounterRecord that supplies text in place of a label.
     */
    private String tenderNumber = "1";
    /**
     * Number for the next numbered record, starting at 1. Each numbered record increments it once,
     * even when the record spans two or three lines, so after n records it holds n + 1. Bitmap
     * rows from encodeBitmap do not touch it.
     */
    private int recordCounter = 1;
    /**
     * Resource strings loaded in initConfig and compared against rotations, kinds, directions and
     * the settings size. They are null until initConfig runs.
     */
    private String alignTop;
    private String alignCenter;
    private String alignBottom;
    private String alignEnd;
    /**
     * Printer rotation code. Degrees "0", "90", "180" and "270" map to 0, 3, 2 and 1; a rotation
     * matching none of these leaves the code from the previous item.
     */
    private String rotation = "0";
    /**
     * Record type code. Each builder sets it per item; in buildTaxes a hint matching none of the
     * listed ones leaves the previous record's type in place.
     */
    private String itemType;
    private String fontFlag = "0";
    /**
     * Replaced in initConfig by a resource string. An item whose tag or size equals it takes its
     * printed text from a CounterRecord instead of its label.
     */
    private String emptyValue = "";
    /**
     * Shape alignment code used in buildSales' amount line; a bar type matching none of the three
     * resources keeps the previous shape's code.
     */
    private String alignCode = "0";
    /**
     * Scratch values for buildSales, which turns the amount and price strings into whole-cent
     * integers by truncation.
     */
    private int wholeLeft;
    private int wholeRight;
    private int centsLeft;
    private int centsRight;
    private double fractionLeft;
    private double fractionRight;
    private String amountTextLeft;
    private String amountTextRight;
    private double amountLeft;
    private double amountRight;
    /**
     * Pixels per label unit for all bitmap work, overwritten in initConfig. Exactly 12 switches
     * ellipses, pictures and Android-font text to separate position formulas.
     */
    private double scale = 8.0;
    private String priceText = "";
    /**
     * Overwritten in initConfig. printWidth minus the integer part of the settings sharedPath is
     * the shift added for alignBottom labels and in adjustPosition when the size is alignTop.
     */
    private int printWidth = 104;
    /**
     * Device settings; buildHeader reads its size and speed fields, and its model name drives the
     * three database lookups and the PrinterSettings2 lookup in initConfig.
     */
    private PrinterSettings headerData;
    /**
     * Each of the sixteen tests is independent and only an exact four-character match sets the
     * result, so any other input returns the empty string. encodeBitmap only passes substrings
     * built from 0 and 1 pixel values, so one test always matches there.
     */
    private String binaryToDigit(String bits) {
        // Maps a 4-bit binary string to its hexadecimal digit.
        String result = "";
        if (bits.equals("0000")) {
            result =  "0";
        }
        if (bits.equals("0001")) {
            result = "1";
        }
        if (bits.equals("0010")) {
            result = "2";
        }
        if (bits.equals("0011")) {
            result = "3";
        }
        if (bits.equals("0100")) {
            result = "4";
        }
        if (bits.equals("0101")) {
            result = "5";
        }
        if (bits.equals("0110")) {
            result = "6";
        }
        if (bits.equals("0111")) {
            result = "7";
        }
        if (bits.equals("1000")) {
            result = "8";
        }
        if (bits.equals("1001")) {
            result = "9";
        }
        if (bits.equals("1010")) {
            result = "A";
        }
        if (bits.equals("1011")) {
            result = "B";
        }
        if (bits.equals("1100")) {
            result = "C";
        }
        if (bits.equals("1101")) {
            result = "D";
        }
        if (bits.equals("1110")) {
            result = "E";
        }
        if (bits.equals("1111")) {
            result = "F";
        }
        return result;
    }

    public ReceiptEncoder(PrinterSettings headerData, Project orderData, String tenderNumber, Context context) {
        // Constructor: stores order/device data and runs the build pipeline
        this.headerData = headerData;
        this.orderData = orderData;
        this.tenderNumber = tenderNumber;
        appContext = context;
        // With a null project neither call runs, so getOutput returns the empty string and
        // resources stays unset. initConfig has to precede build because every builder reads
        // resources, the alignment strings, scale and printWidth that it sets.
        if (orderData != null) {
            initConfig();
            build();
        }
    }

    /**
     * Emits a two-line record of type 36 for each text element: a geometry line and a line with
     * prefix, label and suffix joined. Records are added to itemBlock in element order, and each
     * element consumes one record number.
     */
    private String buildItems() {
        for (int i = 0; i < orderData.getTextCount(); i++) {
            CodabarElement textItem = orderData.getText(i);
            itemFormatter = new LabelEstimator(textItem, appContext, null, null, null, null);
            if (textItem.getVisibility().equals(resources.getString(R.string.wd))) {
                fontFlag = "0";
            } else {
                fontFlag = "1";
            }
            if (textItem.getTag2().equals(resources.getString(R.string.xd))) {
                doubleHeightFlag = "1";
            } else {
                doubleHeightFlag = "0";
            }
            if (textItem.getStyle().equals(resources.getString(R.string.wc))) {
                emphasisFlag = "1";
            } else {
                emphasisFlag = "0";
            }
            itemType = "36";
            // rotation modifies x then y: center negates full length; bottom swaps dims; trailing check (end) overrides y only
            int xAdjust = textItem.getRotation().equals(alignCenter) ? -(int) (Double.parseDouble(textItem.getText()) * 100) : 0;
            int yAdjust = (textItem.getRotation().equals(alignBottom)) ? (int) (Double.parseDouble(textItem.getText()) * 100) : 0;
            if (textItem.getRotation().equals(alignBottom)) {
                xAdjust = -(int) (Double.parseDouble(itemFormatter.getResult()) * 100);
            }
            if (textItem.getRotation().equals(alignEnd)) {
                yAdjust = (int) (Double.parseDouble(itemFormatter.getResult()) * 100);
            }
            // lineWidth is the measured amount in tenths: an amount text of "2.5" becomes 25, and
            // with getText "3.2" lineHeight becomes 320 + 25 = 345.
            String lineWidth = Integer.toString((int) (Double.parseDouble(itemFormatter.getAmountText()) * 10));
            // formatCoordinate measures from the far edge given by sharedPath: sharedPath "60" and
            // position "12.5" with xAdjust 0 give 6000 − 1250 = 4750.
            String posX = formatCoordinate(textItem.getPosition(), xAdjust);
            // Offset in hundredths plus the shift, truncated toward zero: offset "1.5" with
            // yAdjust 0 gives 150.
            String posY = Integer.toString((int) ((Double.parseDouble(textItem.getOffset()) * 100) + yAdjust));
            String lineHeight = Integer.toString((int) (Double.parseDouble(textItem.getText()) * 100) + Integer.parseInt(lineWidth));
            // Whether the element's hint needs padding decides if this field carries the alignment
            // or the font name.
            String printerField40 = new BarcodeConfig(textItem.getHint(), appContext).needsPadding() ? textItem.getAlignment() : textItem.getFontName();
            String printerField38 = textItem.getColor();
            // These comparisons against the xd resource run after the earlier ones and overwrite
            // fontFlag, doubleHeightFlag and emphasisFlag, so they decide the values the geometry
            // line carries.
            if (textItem.getVisibility().equals(resources.getString(R.string.xd))) {
                fontFlag = "0";
            } else {
                fontFlag = "1";
            }
            if (textItem.getTag2().equals(resources.getString(R.string.xd))) {
                doubleHeightFlag = "1";
            } else {
                doubleHeightFlag = "0";
            }
            if (textItem.getStyle().equals(resources.getString(R.string.xd))) {
                emphasisFlag = "1";
            } else {
                emphasisFlag = "0";
            }
            String textValue = textItem.getPrefix() + textItem.getLabel2() + textItem.getSuffix();
            if (textItem.getRotation().equals("0")) {
                rotation = "0";
            }
            if (textItem.getRotation().equals("90")) {
                rotation = "3";
            }
            if (textItem.getRotation().equals("180")) {
                rotation = "2";
            }
            if (textItem.getRotation().equals("270")) {
                rotation = "1";
            }
            // Geometry line: record number and "]", then y, x, font flag, type, rotation, height,
            // the getColor value, font name or alignment, double-height and emphasis flags, and a
            // constant 1, all separated by semicolons.
            String printerBlockA = (lineStart + "" + Integer.toString(recordCounter) + "]" + posY + ";" + posX + ";" + fontFlag + ";" + itemType + ";" + rotation + ";" + lineHeight + ";" + printerField38 + ";" + printerField40 + ";" + doubleHeightFlag + ";" + emphasisFlag + ";1" + lineSuffix) + newline;
            // The text line carries the same record number as its geometry line, and the pair
            // counts as a single record.
            String printerBlockB = (lineStart + "" + Integer.toString(recordCounter) + "]" + textValue + lineSuffix) + newline;
            String record = printerBlockA + printerBlockB;
            // itemBlock is only ever assigned non-null strings, so this branch runs every time and
            // keeps earlier records ahead of the new one.
            if (itemBlock != null) {
                record = itemBlock + record;
            }
            itemBlock = record;
            recordCounter++;
        }
        return itemBlock;
    }

    /**
     * Emits a type 52 two-line record for each image element. The caption selects a code from 0 to
     * 9 and the bar type a second code. Records are collected in a local string and returned for
     * build to append.
     */
    private String buildDiscounts() {
        String tmpBlock = "";
        for (int i = 0; i < orderData.getImageCount(); i++) {
            ImageElement imageItem = orderData.getImage(i);
            // The image itself goes into the estimator's fifth slot, unlike the text and line
            // builders, which pass only the element.
            itemFormatter = new LabelEstimator(imageItem, appContext, null, null, imageItem, null);
            if (imageItem.getVisibility().equals(resources.getString(R.string.wd))) {
                fontFlag = "0";
            } else {
                fontFlag = "1";
            }
            doubleHeightFlag = "1";
            itemType = "52";
            // rotation modifies x then y: center negates full length; bottom swaps dims; trailing check (end) overrides y only
            int xAdjust = imageItem.getRotation().equals(alignCenter) ? -(int) (Double.parseDouble(itemFormatter.getResult()) * 100) : 0;
            int yAdjust = (imageItem.getRotation().equals(alignBottom)) ? (int) (Double.parseDouble(itemFormatter.getResult()) * 100) : 0;
            if (imageItem.getRotation().equals(alignBottom)) {
                xAdjust = -(int) (Double.parseDouble(itemFormatter.getResult()) * 100);
            }
            if (imageItem.getRotation().equals(alignEnd)) {
                yAdjust = (int) (Double.parseDouble(itemFormatter.getResult()) * 100);
            }
            String posX = formatCoordinate(imageItem.getPosition(), xAdjust);
            String posY = Integer.toString((int) ((Double.parseDouble(imageItem.getOffset()) * 100) + yAdjust));
            // Defaults to "0" when the caption matches none of the ten resource strings.
            String settingsValue = "0";
            if (imageItem.getCaption().equals(resources.getString(R.string.Sc))) {
                settingsValue = "0";
            }
            if (imageItem.getCaption().equals(resources.getString(R.string.Rc))) {
                settingsValue = "1";
            }
            if (imageItem.getCaption().equals(resources.getString(R.string.Vc))) {
                settingsValue = "2";
            }
            if (imageItem.getCaption().equals(resources.getString(R.string.Wc))) {
                settingsValue = "3";
            }
            if (imageItem.getCaption().equals(resources.getString(R.string.Xc))) {
                settingsValue = "4";
            }
            if (imageItem.getCaption().equals(resources.getString(R.string.Yc))) {
                settingsValue = "5";
            }
            if (imageItem.getCaption().equals(resources.getString(R.string.Zc))) {
                settingsValue = "6";
            }
            if (imageItem.getCaption().equals(resources.getString(R.string.ad))) {
                settingsValue = "7";
            }
            if (imageItem.getCaption().equals(resources.getString(R.string.Tc))) {
                settingsValue = "8";
            }
            if (imageItem.getCaption().equals(resources.getString(R.string.Uc))) {
                settingsValue = "9";
            }
            // leftText in hundredths, truncated: "1.25" gives 125.
            String printerField33 = Integer.toString((int) (Double.parseDouble(imageItem.getLeftText()) * 100));
            imageItem.getRightText();
            imageItem.getTopText();
            // Stays "0" when the bar type matches none of the listed resources; several bar types
            // share the codes 8, 9, 2 and 4.
            String printerField36 = "0";
            if (imageItem.getBarType().equals(resources.getString(R.string.bd))) {
                printerField36 = "9";
            }
            if (imageItem.getBarType().equals(resources.getString(R.string.cd))) {
                printerField36 = "8";
            }
            if (imageItem.getBarType().equals(resources.getString(R.string.dd))) {
                printerField36 = "8";
            }
            if (imageItem.getBarType().equals(resources.getString(R.string.ed))) {
                printerField36 = "8";
            }
            if (imageItem.getBarType().equals(resources.getString(R.string.fd))) {
                printerField36 = "2";
            }
            if (imageItem.getBarType().equals(resources.getString(R.string.gd))) {
                printerField36 = "9";
            }
            if (imageItem.getBarType().equals(resources.getString(R.string.hd))) {
                printerField36 = "2";
            }
            if (imageItem.getBarType().equals(resources.getString(R.string.id))) {
                printerField36 = "3";
            }
            if (imageItem.getBarType().equals(resources.getString(R.string.jd))) {
                printerField36 = "4";
            }
            if (imageItem.getBarType().equals(resources.getString(R.string.kd))) {
                printerField36 = "4";
            }
            if (imageItem.getVisibility().equals(resources.getString(R.string.xd))) {
                fontFlag = "0";
            } else {
                fontFlag = "1";
            }
            String textValue = imageItem.getLabel2();
            // When the tag equals emptyValue, the printed text comes from a CounterRecord built
            // from the element's counter reference and tenderNumber, evaluated with buildCalc(0),
            // instead of the label.
            if (imageItem.getTag().equals(emptyValue)) {
                CounterRecord fragment = new CounterRecord(imageItem.getCounterRef(), tenderNumber, appContext);
                textValue = fragment.buildCalc(0);
            }
            if (imageItem.getRotation().equals("0")) {
                rotation = "0";
            }
            if (imageItem.getRotation().equals("90")) {
                rotation = "3";
            }
            if (imageItem.getRotation().equals("180")) {
                rotation = "2";
            }
            if (imageItem.getRotation().equals("270")) {
                rotation = "1";
            }
            // This geometry line carries leftText in hundredths, two fixed zeros, then the
            // bar-type and caption codes, ending with a constant 1.
            String printerBlockA = (lineStart + "" + Integer.toString(recordCounter) + "]" + posY + ";" + posX + ";" + fontFlag + ";" + itemType + ";" + rotation + ";" + printerField33 + ";0;0;" + printerField36 + ";" + settingsValue + ";1" + lineSuffix) + newline;
            String printerBlockB = (lineStart + "" + Integer.toString(recordCounter) + "]" + textValue + lineSuffix) + newline;
            if (tmpBlock != null) {
                tmpBlock = tmpBlock + printerBlockA + printerBlockB;
            } else {
                tmpBlock = printerBlockA + printerBlockB;
            }
            recordCounter++;
        }
        return tmpBlock;
    }

    /**
     * Emits a type 39 two-line record for each line element. Its text line is the plain data that
     * a LabelBuilder renders from the element's table with the whole project in scope. Double
     * height is fixed at 1.
     */
    private String buildReturns() {
        String tmpBlock = "";
        for (int i = 0; i < orderData.getLineCount(); i++) {
            Ean128Element lineItem = orderData.getLine(i);
            itemFormatter = new LabelEstimator(lineItem, appContext, null, null, null, null);
            if (lineItem.getVisibility().equals(resources.getString(R.string.wd))) {
                fontFlag = "0";
            } else {
                fontFlag = "1";
            }
            doubleHeightFlag = "1";
            itemType = "39";
            // rotation modifies x then y: center negates full length; bottom swaps dims; trailing check (end) overrides y only
            int xAdjust = lineItem.getRotation().equals(alignCenter) ? -(int) (Double.parseDouble(lineItem.getText()) * 100) : 0;
            int yAdjust = (lineItem.getRotation().equals(alignBottom)) ? (int) (Double.parseDouble(lineItem.getText()) * 100) : 0;
            if (lineItem.getRotation().equals(alignBottom)) {
                xAdjust = -(int) (Double.parseDouble(itemFormatter.getResult()) * 100);
            }
            if (lineItem.getRotation().equals(alignEnd)) {
                yAdjust = (int) (Double.parseDouble(itemFormatter.getResult()) * 100);
            }
            String lineWidth = Integer.toString((int) (Double.parseDouble(itemFormatter.getAmountText()) * 10));
            String posX = formatCoordinate(lineItem.getPosition(), xAdjust);
            String posY = Integer.toString((int) ((Double.parseDouble(lineItem.getOffset()) * 100) + yAdjust));
            String lineHeight = Integer.toString((int) (Double.parseDouble(lineItem.getText()) * 100) + Integer.parseInt(lineWidth));
            // Both field slots that other builders fill from color and font carry the alignment
            // here.
            String printerField40 = lineItem.getAlignment();
            String printerField38 = lineItem.getAlignment();
            if (lineItem.getVisibility().equals(resources.getString(R.string.xd))) {
                fontFlag = "0";
            } else {
                fontFlag = "1";
            }
            if (lineItem.getStyle().equals(resources.getString(R.string.xd))) {
                emphasisFlag = "1";
            } else {
                emphasisFlag = "0";
            }
            // The table is rendered for every line element, so each record's text reflects the
            // project's current data at encoding time.
            ItemTable tableRef = lineItem.getTable();
            LabelBuilder tableFormatter = new LabelBuilder(tableRef, appContext, orderData);
            String textValue = tableFormatter.getPlainData();
            if (lineItem.getRotation().equals("0")) {
                rotation = "0";
            }
            if (lineItem.getRotation().equals("90")) {
                rotation = "3";
            }
            if (lineItem.getRotation().equals("180")) {
                rotation = "2";
            }
            if (lineItem.getRotation().equals("270")) {
                rotation = "1";
            }
            String printerBlockA = (lineStart + "" + Integer.toString(recordCounter) + "]" + posY + ";" + posX + ";" + fontFlag + ";" + itemType + ";" + rotation + ";" + lineHeight + ";" + printerField38 + ";" + printerField40 + ";" + doubleHeightFlag + ";" + emphasisFlag + ";1" + lineSuffix) + newline;
            String printerBlockB = (lineStart + "" + Integer.toString(recordCounter) + "]" + textValue + lineSuffix) + newline;
            if (tmpBlock != null) {
                tmpBlock = tmpBlock + printerBlockA + printerBlockB;
            } else {
                tmpBlock = printerBlockA + printerBlockB;
            }
            recordCounter++;
        }
        return tmpBlock;
    }

    /**
     * Emits a type 56 record for each shape in three lines: geometry, an amount and price line,
     * and the label text. All three carry the same record number, so each shape still consumes one
     * number.
     */
    private String buildSales() {
        for (int i = 0; i < orderData.getShapeCount(); i++) {
            BarcodeField shapeItem = orderData.getShape(i);
            itemFormatter = new LabelEstimator(shapeItem, appContext, null, null, null, null);
            if (shapeItem.getVisibility().equals(resources.getString(R.string.wd))) {
                fontFlag = "0";
            } else {
                fontFlag = "1";
            }
            if (shapeItem.getTag2().equals(resources.getString(R.string.xd))) {
                doubleHeightFlag = "1";
            } else {
                doubleHeightFlag = "0";
            }
            if (shapeItem.getStyle().equals(resources.getString(R.string.wc))) {
                emphasisFlag = "1";
            } else {
                emphasisFlag = "0";
            }
            itemType = "56";
            // rotation modifies x then y: center negates full length; bottom swaps dims; trailing check (end) overrides y only
            int xAdjust = shapeItem.getRotation().equals(alignCenter) ? -(int) (Double.parseDouble(shapeItem.getText()) * 100) : 0;
            int yAdjust = (shapeItem.getRotation().equals(alignBottom)) ? (int) (Double.parseDouble(shapeItem.getText()) * 100) : 0;
            if (shapeItem.getRotation().equals(alignBottom)) {
                xAdjust = -(int) (Double.parseDouble(itemFormatter.getResult()) * 100);
            }
            if (shapeItem.getRotation().equals(alignEnd)) {
                yAdjust = (int) (Double.parseDouble(itemFormatter.getResult()) * 100);
            }
            String lineWidth = Integer.toString((int) (Double.parseDouble(itemFormatter.getAmountText()) * 10));
            if (shapeItem.getBarType().equals(resources.getString(R.string.sc))) {
                alignCode = "0";
            }
            if (shapeItem.getBarType().equals(resources.getString(R.string.tc))) {
                alignCode = "1";
            }
            if (shapeItem.getBarType().equals(resources.getString(R.string.uc))) {
                alignCode = "2";
            }
            // Both numbers become whole cents by truncation: amount "5.25" gives whole 5, fraction
            // 25 and "525"; price "1.5" gives whole 1, fraction 50 and "150".
            amountLeft = Double.parseDouble(shapeItem.getAmount());
            wholeLeft = (int) amountLeft;
            fractionLeft = (amountLeft - wholeLeft) * 100;
            centsLeft = (int) fractionLeft;
            amountTextLeft = Integer.toString((wholeLeft * 100) + centsLeft);
            amountRight = Double.parseDouble(shapeItem.getPrice());
            wholeRight = (int) amountRight;
            fractionRight = (amountRight - wholeRight) * 100;
            centsRight = (int) fractionRight;
            amountTextRight = Integer.toString((wholeRight * 100) + centsRight);
            // The amount line joins alignCode and both cent values with no separators, so
            // alignCode "1" with the example above yields "1525150". printerBlockB puts only the
            // record number in front of it, without the "]" the other lines use.
            priceText = "" + alignCode + "" + amountTextLeft + "" + amountTextRight + lineSuffix + newline;
            String posX = formatCoordinate(shapeItem.getPosition(), xAdjust);
            String posY = Integer.toString((int) ((Double.parseDouble(shapeItem.getOffset()) * 100) + yAdjust));
            String lineHeight = Integer.toString((int) (Double.parseDouble(shapeItem.getText()) * 100) + Integer.parseInt(lineWidth));
            String printerField40 = new BarcodeConfig(shapeItem.getHint(), appContext).needsPadding() ? shapeItem.getAlignment() : shapeItem.getFontName();
            String printerField38 = shapeItem.getColor();
            if (shapeItem.getRotation().equals("0")) {
                rotation = "0";
            }
            if (shapeItem.getRotation().equals("90")) {
                rotation = "3";
            }
            if (shapeItem.getRotation().equals("180")) {
                rotation = "2";
            }
            if (shapeItem.getRotation().equals("270")) {
                rotation = "1";
            }
            if (shapeItem.getVisibility().equals(resources.getString(R.string.xd))) {
                fontFlag = "0";
            } else {
                fontFlag = "1";
            }
            if (shapeItem.getTag2().equals(resources.getString(R.string.xd))) {
                doubleHeightFlag = "1";
            } else {
                doubleHeightFlag = "0";
            }
            if (shapeItem.getStyle().equals(resources.getString(R.string.xd))) {
                emphasisFlag = "1";
            } else {
                emphasisFlag = "0";
            }
            String printerBlockA = (lineStart + "" + Integer.toString(recordCounter) + "]" + posY + ";" + posX + ";" + fontFlag + ";" + itemType + ";" + rotation + ";" + lineHeight + ";" + printerField38 + ";" + printerField40 + ";" + doubleHeightFlag + ";" + emphasisFlag + ";1" + lineSuffix) + newline;
            // priceText already ends in lineSuffix and newline, so nothing more is appended here.
            String printerBlockB = (lineStart + "" + Integer.toString(recordCounter) + priceText);
            String textValue = shapeItem.getLabel2();
            String printerBlockC = (lineStart + "" + Integer.toString(recordCounter) + "]" + textValue + lineSuffix) + newline;
            String record = printerBlockA + printerBlockB + printerBlockC;
            if (shapeBlock != null) {
                record = shapeBlock + record;
            }
            shapeBlock = record;
            recordCounter++;
        }
        return shapeBlock;
    }

    /**
     * Emits a type 50 two-line record for each sticker element. The mode selects a code from 0 to
     * 3, the bar type a code from 0 to 8, and the sticker's code string is written as given.
     */
    private String buildVouchers() {
        String tmpBlock = "";
        for (int i = 0; i < orderData.getStickerCount(); i++) {
            StickerElement stickerItem = orderData.getSticker(i);
            itemFormatter = new LabelEstimator(stickerItem, appContext, null, stickerItem, null, null);
            if (stickerItem.getVisibility().equals(resources.getString(R.string.wd))) {
                fontFlag = "0";
            } else {
                fontFlag = "1";
            }
            doubleHeightFlag = "1";
            itemType = "50";
            // rotation modifies x then y: center negates full length; bottom swaps dims; trailing check (end) overrides y only
            int xAdjust = stickerItem.getRotation().equals(alignCenter) ? -(int) (Double.parseDouble(itemFormatter.getAmountText()) * 100) : 0;
            int yAdjust = (stickerItem.getRotation().equals(alignBottom)) ? (int) (Double.parseDouble(itemFormatter.getAmountText()) * 100) : 0;
            if (stickerItem.getRotation().equals(alignBottom)) {
                xAdjust = -(int) (Double.parseDouble(itemFormatter.getResult()) * 100);
            }
            if (stickerItem.getRotation().equals(alignEnd)) {
                yAdjust = (int) (Double.parseDouble(itemFormatter.getResult()) * 100);
            }
            String posX = formatCoordinate(stickerItem.getPosition(), xAdjust);
            String posY = Integer.toString((int) ((Double.parseDouble(stickerItem.getOffset()) * 100) + yAdjust));
            // Defaults to "0" when the mode matches none of the four resources.
            String settingsValue = "0";
            if (stickerItem.getMode().equals(resources.getString(R.string.Be))) {
                settingsValue = "0";
            }
            if (stickerItem.getMode().equals(resources.getString(R.string.Ce))) {
                settingsValue = "1";
            }
            if (stickerItem.getMode().equals(resources.getString(R.string.Ae))) {
                settingsValue = "2";
            }
            if (stickerItem.getMode().equals(resources.getString(R.string.ze))) {
                settingsValue = "3";
            }
            String printerField29 = stickerItem.getCode();
            stickerItem.getGroup();
            stickerItem.getDigits();
            stickerItem.getExtra();
            stickerItem.getSpacing();
            // Defaults to "0" when the bar type matches none of the nine resources.
            String printerField36 = "0";
            if (stickerItem.getBarType().equals(resources.getString(R.string.qe))) {
                printerField36 = "0";
            }
            if (stickerItem.getBarType().equals(resources.getString(R.string.te))) {
                printerField36 = "1";
            }
            if (stickerItem.getBarType().equals(resources.getString(R.string.xe))) {
                printerField36 = "2";
            }
            if (stickerItem.getBarType().equals(resources.getString(R.string.se))) {
                printerField36 = "3";
            }
            if (stickerItem.getBarType().equals(resources.getString(R.string.ve))) {
                printerField36 = "4";
            }
            if (stickerItem.getBarType().equals(resources.getString(R.string.ye))) {
                printerField36 = "5";
            }
            if (stickerItem.getBarType().equals(resources.getString(R.string.re))) {
                printerField36 = "6";
            }
            if (stickerItem.getBarType().equals(resources.getString(R.string.ue))) {
                printerField36 = "7";
            }
            if (stickerItem.getBarType().equals(resources.getString(R.string.we))) {
                printerField36 = "8";
            }
            if (stickerItem.getVisibility().equals(resources.getString(R.string.xd))) {
                fontFlag = "0";
            } else {
                fontFlag = "1";
            }
            String textValue = stickerItem.getLabel2();
            // As with images, an empty-valued tag swaps the label for CounterRecord output built
            // from the counter reference and tenderNumber.
            if (stickerItem.getTag().equals(emptyValue)) {
                CounterRecord fragment = new CounterRecord(stickerItem.getCounterRef(), tenderNumber, appContext);
                textValue = fragment.buildCalc(0);
            }
            if (stickerItem.getRotation().equals("0")) {
                rotation = "0";
            }
            if (stickerItem.getRotation().equals("90")) {
                rotation = "3";
            }
            if (stickerItem.getRotation().equals("180")) {
                rotation = "2";
            }
            if (stickerItem.getRotation().equals("270")) {
                rotation = "1";
            }
            // The sticker geometry line carries the code, fixed 1 and 3, the bar-type and mode
            // codes, then fixed 1, 0 and 0, so it has two more trailing fields than the other
            // element records.
            String printerBlockA = (lineStart + "" + Integer.toString(recordCounter) + "]" + posY + ";" + posX + ";" + fontFlag + ";" + itemType + ";" + rotation + ";" + printerField29 + ";1;3;" + printerField36 + ";" + settingsValue + ";1;0;0" + lineSuffix) + newline;
            String printerBlockB = (lineStart + "" + Integer.toString(recordCounter) + "]" + textValue + lineSuffix) + newline;
            if (tmpBlock != null) {
                tmpBlock = tmpBlock + printerBlockA + printerBlockB;
            } else {
                tmpBlock = printerBlockA + printerBlockB;
            }
            recordCounter++;
        }
        return tmpBlock;
    }

    /**
     * Emits a type 57 two-line record for each badge element, with a mode code, a shape code, the
     * amount in hundredths and the label or counter text.
     */
    private String buildCustomers() {
        String tmpBlock = "";
        for (int i = 0; i < orderData.getBadgeCount(); i++) {
            BadgeElement badgeItem = orderData.getBadge(i);
            itemFormatter = new LabelEstimator(badgeItem, appContext, badgeItem, null, null, null);
            if (badgeItem.getVisibility().equals(resources.getString(R.string.wd))) {
                fontFlag = "0";
            } else {
                fontFlag = "1";
            }
            doubleHeightFlag = "1";
            itemType = "57";
            // rotation modifies x then y: center negates full length; bottom swaps dims; trailing check (end) overrides y only
            int xAdjust = badgeItem.getRotation().equals(alignCenter) ? -(int) (Double.parseDouble(itemFormatter.getResult()) * 100) : 0;
            int yAdjust = (badgeItem.getRotation().equals(alignBottom)) ? (int) (Double.parseDouble(itemFormatter.getResult()) * 100) : 0;
            if (badgeItem.getRotation().equals(alignBottom)) {
                xAdjust = -(int) (Double.parseDouble(itemFormatter.getResult()) * 100);
            }
            if (badgeItem.getRotation().equals(alignEnd)) {
                yAdjust = (int) (Double.parseDouble(itemFormatter.getResult()) * 100);
            }
            String posX = formatCoordinate(badgeItem.getPosition(), xAdjust);
            String posY = Integer.toString((int) ((Double.parseDouble(badgeItem.getOffset()) * 100) + yAdjust));
            // The pf mode resource gives "1"; every other mode gives "2".
            String settingsValue = "1";
            if (badgeItem.getMode().equals(resources.getString(R.string.pf))) {
                settingsValue = "1";
            } else {
                settingsValue = "2";
            }
            boolean isFirstShape = badgeItem.getShape().equals(resources.getString(R.string.Xe));
            String printerField29 = "";
            String shapeCode = isFirstShape ? "" : "";
            if (!badgeItem.getShape().equals(resources.getString(R.string.Ye))) {
                printerField29 = shapeCode;
            }
            if (badgeItem.getShape().equals(resources.getString(R.string.Ze))) {
                printerField29 = "";
            }
            if (badgeItem.getShape().equals(resources.getString(R.string.af))) {
                printerField29 = "";
            }
            badgeItem.getShape().equals(resources.getString(R.string.nf));
            // Stays "-1" when the shape matches none of the nine resources tested below.
            String printerField31 = "-1";
            if (badgeItem.getShape().equals(resources.getString(R.string.ff))) {
                printerField31 = "0";
            }
            if (badgeItem.getShape().equals(resources.getString(R.string.gf))) {
                printerField31 = "1";
            }
            if (badgeItem.getShape().equals(resources.getString(R.string.hf))) {
                printerField31 = "2";
            }
            if (badgeItem.getShape().equals(resources.getString(R.string.if__2))) {
                printerField31 = "3";
            }
            if (badgeItem.getShape().equals(resources.getString(R.string.jf))) {
                printerField31 = "4";
            }
            if (badgeItem.getShape().equals(resources.getString(R.string.kf))) {
                printerField31 = "5";
            }
            if (badgeItem.getShape().equals(resources.getString(R.string.lf))) {
                printerField31 = "6";
            }
            if (badgeItem.getShape().equals(resources.getString(R.string.mf))) {
                printerField31 = "7";
            }
            if (badgeItem.getShape().equals(resources.getString(R.string.of))) {
                printerField31 = "8";
            }
            // Badge amount in hundredths, truncated: "0.75" gives 75.
            String printerField26 = Integer.toString((int) (Double.parseDouble(badgeItem.getAmount()) * 100));
            String printerField32 = badgeItem.getBarType().equals(resources.getString(R.string.bf)) ? "" : "";
            printerField32 = badgeItem.getBarType().equals(resources.getString(R.string.ef)) ? "" : printerField32;
            printerField32 = badgeItem.getBarType().equals(resources.getString(R.string.cf)) ? "" : printerField32;
            if (badgeItem.getBarType().equals(resources.getString(R.string.df))) {
                printerField32 = "";
            }
            if (badgeItem.getVisibility().equals(resources.getString(R.string.xd))) {
                fontFlag = "0";
            } else {
                fontFlag = "1";
            }
            String textValue = badgeItem.getLabel2();
            if (badgeItem.getTag().equals(emptyValue)) {
                CounterRecord fragment = new CounterRecord(badgeItem.getCounterRef(), tenderNumber, appContext);
                textValue = fragment.buildCalc(0);
            }
            if (badgeItem.getRotation().equals("0")) {
                rotation = "0";
            }
            if (badgeItem.getRotation().equals("90")) {
                rotation = "3";
            }
            if (badgeItem.getRotation().equals("180")) {
                rotation = "2";
            }
            if (badgeItem.getRotation().equals("270")) {
                rotation = "1";
            }
            // Badge geometry: mode code, then the two shape-derived fields, amount, bar-type field
            // and a constant 1.
            String printerBlockA = (lineStart + "" + Integer.toString(recordCounter) + "]" + posY + ";" + posX + ";" + fontFlag + ";" + itemType + ";" + rotation + ";" + settingsValue + ";" + printerField29 + ";" + printerField31 + ";" + printerField26 + ";" + printerField32 + ";1" + lineSuffix) + newline;
            String printerBlockB = (lineStart + "" + Integer.toString(recordCounter) + "]" + textValue + lineSuffix) + newline;
            if (tmpBlock != null) {
                tmpBlock = tmpBlock + printerBlockA + printerBlockB;
            } else {
                tmpBlock = printerBlockA + printerBlockB;
            }
            recordCounter++;
        }
        return tmpBlock;
    }

    /**
     * Emits a two-line record for each general element, choosing the type from its hint. The hints
     * mapped to types 32 and 33 also get their own position shifts and a default alignment of
     * "10". Records are added to elementBlock in order.
     */
    private String buildTaxes() {
        for (int i = 0; i < orderData.getElementCount(); i++) {
            Element elementItem = orderData.getElement(i);
            // This is the only builder that hands headerData to LabelEstimator, so these
            // measurements can depend on the device settings.
            itemFormatter = new LabelEstimator(elementItem, appContext, null, null, null, headerData);
            if (elementItem.getTag2().equals(resources.getString(R.string.xd))) {
                doubleHeightFlag = "1";
            } else {
                doubleHeightFlag = "0";
            }
            int xAdjust = elementItem.getRotation().equals(alignCenter) ? -(int) (Double.parseDouble(elementItem.getText()) * 100) : 0;
            int yAdjust = (elementItem.getRotation().equals(alignBottom)) ? (int) (Double.parseDouble(elementItem.getText()) * 100) : 0;
            if (elementItem.getRotation().equals(alignBottom)) {
                xAdjust = -(int) (Double.parseDouble(itemFormatter.getResult()) * 100);
            }
            if (elementItem.getRotation().equals(alignEnd)) {
                yAdjust = (int) (Double.parseDouble(itemFormatter.getResult()) * 100);
            }
            // Here lineWidth comes from the measured result times 7 rather than the amount text in
            // tenths: a result of "4" gives 28.
            String lineWidth = Integer.toString((int) (Double.parseDouble(itemFormatter.getResult()) * 7));
            if (elementItem.getVisibility().equals(resources.getString(R.string.wd))) {
                fontFlag = "0";
            } else {
                fontFlag = "1";
            }
            if (elementItem.getTag2().equals(resources.getString(R.string.xd))) {
                doubleHeightFlag = "1";
            } else {
                doubleHeightFlag = "0";
            }
            if (elementItem.getStyle().equals(resources.getString(R.string.wc))) {
                emphasisFlag = "1";
            } else {
                emphasisFlag = "0";
            }
            // Worked shifts with a measured result of "4" and text "2": alignTop moves x by +40;
            // alignCenter gives x −200 and y −40; alignBottom gives x −(400 + 40) = −440 and y 200
            // − 40 = 160; alignEnd gives y 440. These replace the shifts computed above.
            if (elementItem.getHint().equals(resources.getString(R.string.nc))) {
                itemType = "32";
                if (elementItem.getRotation().equals(alignTop)) {
                    xAdjust = (int) (Double.parseDouble(itemFormatter.getResult()) * 10);
                }
                if (elementItem.getRotation().equals(alignCenter)) {
                    xAdjust = -(int) (Double.parseDouble(elementItem.getText()) * 100);
                    yAdjust = -(int) (Double.parseDouble(itemFormatter.getResult()) * 10);
                }
                if (elementItem.getRotation().equals(alignBottom)) {
                    xAdjust = -(int) ((Double.parseDouble(itemFormatter.getResult()) * 100) + (Double.parseDouble(itemFormatter.getResult()) * 10));
                    yAdjust = (int) ((Double.parseDouble(elementItem.getText()) * 100) - (Double.parseDouble(itemFormatter.getResult()) * 10));
                }
                if (elementItem.getRotation().equals(alignEnd)) {
                    yAdjust = (int) ((Double.parseDouble(itemFormatter.getResult()) * 100) + (Double.parseDouble(itemFormatter.getResult()) * 10));
                }
                lineWidth = Integer.toString((int) (Double.parseDouble(itemFormatter.getResult()) * 7));
                // The element itself is changed, so the project keeps "10" after encoding, and
                // printerField40 reads the new value when needsPadding selects the alignment.
                if (elementItem.getAlignment().equals("0")) {
                    elementItem.setAlignment("10");
                }
            }
            // Same shifts and default alignment as the previous hint; only the type code differs.
            if (elementItem.getHint().equals(resources.getString(R.string.mc))) {
                itemType = "33";
                if (elementItem.getRotation().equals(alignTop)) {
                    xAdjust = (int) (Double.parseDouble(itemFormatter.getResult()) * 10);
                }
                if (elementItem.getRotation().equals(alignCenter)) {
                    xAdjust = -(int) (Double.parseDouble(elementItem.getText()) * 100);
                    yAdjust = -(int) (Double.parseDouble(itemFormatter.getResult()) * 10);
                }
                if (elementItem.getRotation().equals(alignBottom)) {
                    xAdjust = -(int) ((Double.parseDouble(itemFormatter.getResult()) * 100) + (Double.parseDouble(itemFormatter.getResult()) * 10));
                    yAdjust = (int) ((Double.parseDouble(elementItem.getText()) * 100) - (Double.parseDouble(itemFormatter.getResult()) * 10));
                }
                if (elementItem.getRotation().equals(alignEnd)) {
                    yAdjust = (int) ((Double.parseDouble(itemFormatter.getResult()) * 100) + (Double.parseDouble(itemFormatter.getResult()) * 10));
                }
                lineWidth = Integer.toString((int) (Double.parseDouble(itemFormatter.getResult()) * 7));
                if (elementItem.getAlignment().equals("0")) {
                    elementItem.setAlignment("10");
                }
            }
            // If the hint matches none of the seven resources, itemType keeps the value from the
            // previous record.
            if (elementItem.getHint().equals(resources.getString(R.string.jc))) {
                itemType = "30";
            }
            if (elementItem.getHint().equals(resources.getString(R.string.kc))) {
                itemType = "46";
            }
            // These three hints force double height to 1 regardless of the Tag2 check above.
            if (elementItem.getHint().equals(resources.getString(R.string.gc))) {
                itemType = "47";
                doubleHeightFlag = "1";
            }
            if (elementItem.getHint().equals(resources.getString(R.string.hc))) {
                itemType = "48";
                doubleHeightFlag = "1";
            }
            if (elementItem.getHint().equals(resources.getString(R.string.ic))) {
                itemType = "37";
                doubleHeightFlag = "1";
            }
            if (elementItem.getRotation().equals("0")) {
                rotation = "0";
            }
            if (elementItem.getRotation().equals("90")) {
                rotation = "3";
            }
            if (elementItem.getRotation().equals("180")) {
                rotation = "2";
            }
            if (elementItem.getRotation().equals("270")) {
                rotation = "1";
            }
            String posX = formatCoordinate(elementItem.getPosition(), xAdjust);
            String posY = Integer.toString((int) ((Double.parseDouble(elementItem.getOffset()) * 100) + yAdjust));
            String lineHeight = Integer.toString((int) (Double.parseDouble(elementItem.getText()) * 100) + Integer.parseInt(lineWidth));
            String printerField40 = new BarcodeConfig(elementItem.getHint(), appContext).needsPadding() ? elementItem.getAlignment() : elementItem.getFontName();
            String printerField38 = elementItem.getColor();
            fontFlag = "0";
            if (elementItem.getVisibility().equals(resources.getString(R.string.xd))) {
                fontFlag = "0";
            } else {
                fontFlag = "1";
            }
            // Emphasis follows the xd comparison here, which overwrites the result of the wc test
            // above.
            if (elementItem.getStyle().equals(resources.getString(R.string.xd))) {
                emphasisFlag = "1";
            } else {
                emphasisFlag = "0";
            }
            String textValue = elementItem.getLabel2();
            elementItem.getTag().equals(emptyValue);
            String printerBlockA = (lineStart + "" + Integer.toString(recordCounter) + "]" + posY + ";" + posX + ";" + fontFlag + ";" + itemType + ";" + rotation + ";" + lineHeight + ";" + printerField38 + ";" + printerField40 + ";" + doubleHeightFlag + ";" + emphasisFlag + ";1" + lineSuffix) + newline;
            String printerBlockB = (lineStart + "" + Integer.toString(recordCounter) + "]" + textValue + lineSuffix) + newline;
            String record = printerBlockA + printerBlockB;
            // elementBlock is only ever assigned strings, so earlier element records always stay
            // ahead of the new one.
            if (elementBlock != null) {
                record = elementBlock + record;
            }
            elementBlock = record;
            recordCounter++;
        }
        return elementBlock;
    }

    /**
     * Draws each drawing entry as a black stroked oval in its own bitmap and encodes it with kind
     * alignTop, so its pixels are taken without rotation. The entry's orientation value becomes
     * the starting row, and these rows are not numbered.
     */
    private String buildEllipses() {
        String tmpBlock = "";
        for (int i = 0; i < orderData.getDrawingCount(); i++) {
            // Stroke width in pixels is lineWidth × scale. The bitmap is widthText × scale wide
            // (held in height) and height × scale tall (held in lineWidthValue): widthText "20"
            // and height "10" at scale 8 give 160 by 80.
            double width = Double.parseDouble(orderData.getDrawing(i).getLineWidth()) * scale;
            int lineWidthValue = (int) (Double.parseDouble(orderData.getDrawing(i).getHeight()) * scale);
            int height = (int) (Double.parseDouble(orderData.getDrawing(i).getWidthText()) * scale);
            // These are the unscaled width and height passed to encodeBitmap, which multiplies
            // them by scale again. They must describe the same bitmap as createBitmap, or getPixel
            // throws IllegalArgumentException for coordinates outside it.
            String posX = orderData.getDrawing(i).getWidthText();
            String posY = orderData.getDrawing(i).getHeight();
            Paint paintRef = new Paint();
            paintRef.setColor(Color.BLACK);
            paintRef.setStyle(Paint.Style.STROKE);
            // Strokes thinner than one pixel are raised to 1 so the oval still leaves a visible
            // line.
            if (width < 1) {
                width = 1;
            }
            paintRef.setStrokeWidth((float) width);
            // A direction equal to the ag resource swaps both the pixel sizes and the unscaled
            // sizes together, which keeps the precondition above intact.
            if (orderData.getDrawing(i).getDirection().equals(resources.getString(R.string.ag))) {
                int tmpHeight = lineWidthValue;
                lineWidthValue = height;
                height = tmpHeight;
                String tmpY = posY;
                posY = posX;
                posX = tmpY;
            }
            // The column source defaults to the drawing's position. For alignBottom labels,
            // printWidth minus sharedPath is added and the width subtracted: position 10,
            // printWidth 104, sharedPath "60" and widthText "20" give 10 + 44 − 20 = 34.
            String posY2 = orderData.getDrawing(i).getPosition();
            if (orderData.getSettings().getSize().equals(alignBottom)) {
                posY2 = Double.toString(Double.parseDouble(orderData.getDrawing(i).getPosition()) + (printWidth - ((int) Double.parseDouble(orderData.getSettings().getSharedPath()))) - ((int) Double.parseDouble(orderData.getDrawing(i).getWidthText())));
            }
            // At scale 12 the value is recomputed from the position, replacing the alignBottom
            // result above; alignBottom labels then get a further formula that depends on the
            // direction.
            if (scale == 12) {
                posY2 = Double.toString(Double.parseDouble(orderData.getDrawing(i).getPosition()) + 83 - (Double.parseDouble(orderData.getSettings().getSharedPath()) / 1.9));
                if (orderData.getSettings().getSize().equals(alignBottom)) {
                    if (orderData.getDrawing(i).getDirection().equals(alignTop) || orderData.getDrawing(i).getDirection().equals(alignBottom)) {
                        posY2 = Double.toString(Double.parseDouble(orderData.getDrawing(i).getPosition()) + printWidth + 30 - (Double.parseDouble(orderData.getSettings().getSharedPath()) * 1.53) + (80.0 / Double.parseDouble(orderData.getDrawing(i).getWidthText()) * 10.0));
                    } else {
                        posY2 = Double.toString(Double.parseDouble(orderData.getDrawing(i).getPosition()) + printWidth + 30 - (Double.parseDouble(orderData.getSettings().getSharedPath()) * 1.53) + (80.0 / Double.parseDouble(orderData.getDrawing(i).getHeight()) * 10.0));
                    }
                }
            }
            Bitmap bitmapRef = Bitmap.createBitmap(height, lineWidthValue, Bitmap.Config.ARGB_8888);
            // Insetting by half the stroke keeps the whole stroke inside the bitmap: a stroke of 8
            // on a 160 by 80 bitmap gives the rectangle (4, 4, 156, 76).
            RectF rectfRef = new RectF((int) (width / 2) + 0, (int) (width / 2), height - (int) (width / 2), lineWidthValue - (int) (width / 2));
            Canvas canvasRef = new Canvas();
            canvasRef.setBitmap(bitmapRef);
            canvasRef.drawOval(rectfRef, paintRef);
            // posY2 is passed as encodeBitmap's valueY, which becomes the column field, and the
            // drawing's orientation as valueX, which sets the starting row.
            tmpBlock = tmpBlock + encodeBitmap(bitmapRef, posX, posY, posY2, orderData.getDrawing(i).getOrientation(), alignTop, "ELLIPSE" + i, false);
        }
        return tmpBlock;
    }

    /**
     * Three lines: the number of numbered records, the tender number and an empty line. It reads
     * recordCounter, so it has to run after every builder that numbers records; after five records
     * the first line is "5".
     */
    private String buildTrailer() {
        trailerBlock = "" + (recordCounter - 1) + "" + newline;
        trailerBlock = trailerBlock + "" + tenderNumber + "" + newline;
        trailerBlock = trailerBlock + "" + newline;
        return trailerBlock;
    }

    /**
     * Emits one single-line record with the fixed type 11 for each frame. Values are in
     * hundredths, and the length runs from the frame's label value to sharedPath: sharedPath "60"
     * and label "12.5" give 6000 − 1250 = 4750.
     */
    private String buildCounters() {
        // Declared outside the loop, so a frame whose size or tag matches neither resource keeps
        // the previous frame's code.
        String hintValue = "1";
        String tagValue = "0";
        for (int i = 0; i < orderData.getFrameCount(); i++) {
            SavedItem config = orderData.getFrame(i);
            String posY = Integer.toString((int) (Double.parseDouble(config.getLabel()) * 100));
            String lengthValue = Integer.toString((int) (Double.parseDouble(orderData.getSettings().getSharedPath()) * 100) - Integer.parseInt(posY));
            String nameValue = Integer.toString((int) (Double.parseDouble(config.getKind()) * 100));
            String extraValue = Integer.toString((int) (Double.parseDouble(config.getExtra()) * 100));
            String sizeValue = Integer.toString((int) (Double.parseDouble(config.getNote()) * 100));
            if (config.getSize().equals(resources.getString(R.string.me))) {
                tagValue = "0";
            }
            if (config.getSize().equals(resources.getString(R.string.ne))) {
                tagValue = "1";
            }
            if (config.getTag().equals(resources.getString(R.string.ta))) {
                hintValue = "0";
            }
            if (config.getTag().equals(resources.getString(R.string.F8))) {
                hintValue = "1";
            }
            // Field order: kind, length, hint code, 11, size code, extra, note, and two constant
            // 1s.
            lineBlock = lineBlock + (lineStart + "" + Integer.toString(recordCounter) + "]" + nameValue + ";" + lengthValue + ";" + hintValue + ";" + "11" + ";" + tagValue + ";" + extraValue + ";" + sizeValue + ";1;1" + lineSuffix) + newline;
            recordCounter++;
        }
        return lineBlock;
    }
    /**
     * TextPaginator splits each layer into pieces that go through formatTexts, the same path
     * markers take, so they share record numbering and the Android-typeface bitmap route.
     */
    private String buildTextBlocks() {
        String tmpBlock = "";
        for (int i = 0; i < orderData.getLayerCount(); i++) {
            TextPaginator fragment = new TextPaginator(appContext, orderData.getLayer(i));
            tmpBlock = tmpBlock + formatTexts(fragment.getPieces());
        }
        return tmpBlock;
    }

    /**
     * Loads each note's image, using the bundled drawable when the summary equals the z7 resource
     * and otherwise the file at that path. The image is scaled to width × scale by offset × scale
     * and encoded with reversed set, so dark colored pixels print as well as pure black.
     */
    private String buildPictures() {
        String tmpBlock = "";
        for (int i = 0; i < orderData.getNoteCount(); i++) {
            ThumbnailItem noteItem = orderData.getNote(i);
            Bitmap bitmapRef = noteItem.getSummary().equals(appContext.getResources().getString(R.string.z7)) ? BitmapFactory.decodeResource(appContext.getResources(), R.drawable.z2) : BitmapFactory.decodeFile(noteItem.getSummary());
            // A missing or unreadable image produces nothing. Picture rows are not numbered, so
            // recordCounter is the same either way.
            if (bitmapRef == null) {
                continue;
            }
            BitmapScaler fragment1 = new BitmapScaler();
            Bitmap scaledRef = fragment1.scale(bitmapRef, (int) (Double.parseDouble(noteItem.getWidth()) * scale), (int) (Double.parseDouble(noteItem.getOffset()) * scale));
            String posY = noteItem.getY();
            // At scale 12 the column source adds 82 and subtracts sharedPath / 1.9: y "5" and
            // sharedPath "38" give about 67. alignBottom labels then use a formula with printWidth
            // and 1.53 × sharedPath.
            if (scale == 12) {
                posY = Double.toString(Double.parseDouble(noteItem.getY()) + 82 - (Double.parseDouble(orderData.getSettings().getSharedPath()) / 1.9));
                if (orderData.getSettings().getSize().equals(alignBottom)) {
                    if (noteItem.getRotation().equals(alignTop) || noteItem.getRotation().equals(alignBottom)) {
                        posY = Double.toString(Double.parseDouble(noteItem.getY()) + printWidth + 30 - (Double.parseDouble(orderData.getSettings().getSharedPath()) * 1.53) + (80.0 / Double.parseDouble(noteItem.getOffset()) * 10.0));
                    } else {
                        posY = Double.toString(Double.parseDouble(noteItem.getY()) + printWidth + 30 - (Double.parseDouble(orderData.getSettings().getSharedPath()) * 1.53) + (80.0 / Double.parseDouble(noteItem.getOffset()) * 10.0));
                    }
                }
            }
            // Width and offset are the unscaled size matching the scaled bitmap. posY becomes the
            // column source, the note's label the starting row, and the note's rotation selects
            // how encodeBitmap turns the pixels.
            String printerBlockA = encodeBitmap(scaledRef, noteItem.getWidth(), noteItem.getOffset(), posY, noteItem.getLabel(), noteItem.getRotation(), "PICTURE" + i, true);
            tmpBlock = tmpBlock + printerBlockA;
        }
        return tmpBlock;
    }

    /**
     * Builds device-setting lines from headerData, each value zero-padded and cut to its last
     * three characters. Unless the model equals the Ie resource, it then appends lines found for
     * that model in three device databases. The order of the lines is fixed.
     */
    private String buildHeader() {
        // Prefixing "000" and keeping the last three characters pads or cuts: width "8" gives
        // "008", while "1234" would give "234".
        headerBlock = (lineStart + "FCAB--r" + ("000" + headerData.getWidth()).substring(("000" + headerData.getWidth()).length() - 3, ("000" + headerData.getWidth()).length()) + "-----" + lineSuffix) + newline;
        String temp = ("000" + headerData.getHeight());
        String attrValue1 = temp.substring(temp.length() - 3, temp.length());
        headerBlock = (headerBlock + lineStart + "" + attrValue1 + "-----" + lineSuffix) + newline;
        // Decimal settings are sent in tenths, truncated: height "2.5" becomes 25 and then "025".
        String lPadValue = ("000" + Integer.toString((int) (Double.parseDouble(headerData.getHeight()) * 10)));
        lPadValue = lPadValue.substring(lPadValue.length() - 3, lPadValue.length());
        headerBlock = (headerBlock + lineStart + "" + lPadValue + "----" + lineSuffix) + newline;
        String rPadValue = ("000" + Integer.toString((int) (Double.parseDouble(headerData.getPort()) * 10)));
        rPadValue = rPadValue.substring(rPadValue.length() - 3, rPadValue.length());
        headerBlock = (headerBlock + lineStart + "FCCE--r" + rPadValue + "----" + lineSuffix) + newline;
        String spacingValue = ("000" + Integer.toString((int) (Double.parseDouble(headerData.getSpeed()) * 10)));
        spacingValue = spacingValue.substring(spacingValue.length() - 3, spacingValue.length());
        headerBlock = (headerBlock + lineStart + "" + spacingValue + "----" + lineSuffix) + newline;
        // Defaults to "0"; two of the three language resources map to "1".
        String lineGap = "0";
        if (headerData.getLanguage().equals(resources.getString(R.string.Qe))) {
            lineGap = "0";
        }
        if (headerData.getLanguage().equals(resources.getString(R.string.Re))) {
            lineGap = "1";
        }
        if (headerData.getLanguage().equals(resources.getString(R.string.Se))) {
            lineGap = "1";
        }
        headerBlock = (headerBlock + lineStart + "" + lineGap + "0------" + lineSuffix) + newline;
        String modelName = headerData.getModel();
        if (!modelName.equals(resources.getString(R.string.Ie))) {
            // A found entry always adds a fontPath line, defaulting to "0". The firmware line in
            // tenths and a nonzero fontPath come only when the entry's name equals the Ic resource
            // and its address differs from the z7 resource.
            CutterDatabase fragment8 = new CutterDatabase(appContext);
            DeviceDetails modelEntry = fragment8.findByName(modelName);
            String attrValue5 = resources.getString(R.string.Ic);
            String extraModel = "0";
            if (modelEntry != null) {
                String fontPath = "0";
                if (modelEntry.getName().equals(attrValue5) && !modelEntry.getAddress().equals(resources.getString(R.string.z7))) {
                    if (modelEntry.getSerialNumber().equals(resources.getString(R.string.Hc))) {
                        fontPath = "2";
                    }
                    if (modelEntry.getSerialNumber().equals(resources.getString(R.string.Cc))) {
                        fontPath = "3";
                    }
                    if (modelEntry.getSerialNumber().equals(resources.getString(R.string.Gc))) {
                        fontPath = "4";
                    }
                    if (modelEntry.getSerialNumber().equals(resources.getString(R.string.Fc))) {
                        fontPath = "5";
                    }
                    if (modelEntry.getSerialNumber().equals(resources.getString(R.string.Ec))) {
                        fontPath = "6";
                    }
                    extraModel = ("000" + Integer.toString((int) (Double.parseDouble(modelEntry.getFirmware()) * 10)));
                    extraModel = extraModel.substring(extraModel.length() - 3, extraModel.length());
                    headerBlock = (headerBlock + lineStart + "" + extraModel + "----" + lineSuffix) + newline;
                }
                headerBlock = headerBlock + (lineStart + "" + fontPath + "-------" + lineSuffix) + newline;
            }
            // Same pattern for the second database: when found it always adds a regionPath line,
            // and the password-derived three-digit line comes only when the key equals the Ic
            // resource and the value differs from z7.
            DispenserListDatabase fragment10 = new DispenserListDatabase(appContext);
            ConnectionCredentials interfaceEntry = fragment10.findByName(modelName);
            if (interfaceEntry != null) {
                String regionPath = "0";
                if (interfaceEntry.getKey().equals(attrValue5) && !interfaceEntry.getValue().equals(resources.getString(R.string.z7))) {
                    if (interfaceEntry.getType().equals(resources.getString(R.string.od))) {
                        regionPath = "1";
                    }
                    if (interfaceEntry.getType().equals(resources.getString(R.string.qd))) {
                        regionPath = "2";
                    }
                    if (interfaceEntry.getType().equals(resources.getString(R.string.pd))) {
                        regionPath = "3";
                    }
                    if (interfaceEntry.getType().equals(resources.getString(R.string.ld))) {
                        regionPath = "4";
                    }
                    if (interfaceEntry.getType().equals(resources.getString(R.string.md))) {
                        regionPath = "5";
                    }
                    if (interfaceEntry.getType().equals(resources.getString(R.string.nd))) {
                        regionPath = "6";
                    }
                    String resolutionValue = ("000" + Integer.toString((int) (Double.parseDouble(interfaceEntry.getPassword()) * 10)));
                    resolutionValue = resolutionValue.substring(resolutionValue.length() - 3, resolutionValue.length());
                    headerBlock = (headerBlock + lineStart + "" + resolutionValue + "----" + lineSuffix) + newline;
                }
                headerBlock = (headerBlock + lineStart + "" + regionPath + "-------" + lineSuffix) + newline;
            }
            // extraModel is reset to "0" and is set from the type only when the entry's value is
            // "YES" and its key differs from z7. A found entry always adds its line.
            ApplicatorDatabase fragment12 = new ApplicatorDatabase(appContext);
            SettingEntry customModel = fragment12.findByName(modelName);
            if (customModel != null) {
                extraModel = "0";
                if (customModel.getValue().equals("YES") && !customModel.getKey().equals(resources.getString(R.string.z7))) {
                    if (customModel.getType().equals(resources.getString(R.string.Yb))) {
                        extraModel = "1";
                    }
                    if (customModel.getType().equals(resources.getString(R.string.Wb))) {
                        extraModel = "2";
                    }
                    if (customModel.getType().equals(resources.getString(R.string.Xb))) {
                        extraModel = "3";
                    }
                }
                headerBlock = (headerBlock + lineStart + "" + extraModel + "-------" + lineSuffix) + newline;
            }
        }
        return headerBlock;
    }

    /**
     * Emits one single-line record with the fixed type 10 for each section. When the section size
     * differs from alignTop, the region and extra values swap places before writing, and the
     * author value follows them in hundredths.
     */
    private String buildProducts() {
        // Declared outside the loop, so a subtitle matching neither resource keeps the previous
        // section's code.
        String hintValue = "1";
        for (int i = 0; i < orderData.getSectionCount(); i++) {
            LayoutItem sectionItem = orderData.getSection(i);
            String posY = Integer.toString((int) (Double.parseDouble(sectionItem.getLabel()) * 100));
            // Same length rule as buildCounters: sharedPath "60" and label "12.5" give 4750.
            String lengthValue = Integer.toString((int) (Double.parseDouble(orderData.getSettings().getSharedPath()) * 100) - Integer.parseInt(posY));
            String nameValue = Integer.toString((int) (Double.parseDouble(sectionItem.getKind()) * 100));
            String tagValue = Integer.toString((int) (Double.parseDouble(sectionItem.getRegion()) * 100));
            String sizeValue = Integer.toString((int) (Double.parseDouble(sectionItem.getExtra()) * 100));
            String extraValue = Integer.toString((int) (Double.parseDouble(sectionItem.getAuthor()) * 100));
            if (!sectionItem.getSize().equals(resources.getString(R.string.Xf))) {
                String tmpIndex = sizeValue;
                sizeValue = tagValue;
                tagValue = tmpIndex;
            }
            if (sectionItem.getSubtitle().equals(resources.getString(R.string.ta))) {
                hintValue = "0";
            }
            if (sectionItem.getSubtitle().equals(resources.getString(R.string.F8))) {
                hintValue = "1";
            }
            productBlock = productBlock + (lineStart + "" + Integer.toString(recordCounter) + "]" + nameValue + ";" + lengthValue + ";" + hintValue + ";" + "10" + ";" + tagValue + ";" + sizeValue + ";" + extraValue + ";1;1" + lineSuffix) + newline;
            recordCounter++;
        }
        return productBlock;
    }

    /**
     * Writes label-level settings: name and title fixed to seven characters, two codes from the
     * settings kind, sharedLabel and sharedPath as seven-digit hundredths, and an orientation
     * code.
     */
    private String buildFooter() {
        // The name is padded with spaces and cut to seven characters, so "AB" becomes "AB" plus
        // five spaces and longer names lose everything after the seventh character; the title is
        // padded the same way with '-'.
        footerBlock = lineStart + "" + (orderData.getSettings().getName() + "        ").substring(0, 7) + lineSuffix + newline;
        footerBlock = footerBlock + (lineStart + "FCCHA-r" + (orderData.getSettings().getTitle() + "--------").substring(0, 7) + lineSuffix) + newline;
        // The two codes default to "0" and "1" when the kind matches none of the six resources.
        String printerField40 = "0";
        String printerField38 = "1";
        if (orderData.getSettings().getKind().equals(resources.getString(R.string.ee))) {
            printerField40 = "0";
            printerField38 = "1";
        }
        if (orderData.getSettings().getKind().equals(resources.getString(R.string.fe))) {
            printerField40 = "0";
            printerField38 = "0";
        }
        if (orderData.getSettings().getKind().equals(resources.getString(R.string.ge))) {
            printerField40 = "1";
            printerField38 = "0";
        }
        if (orderData.getSettings().getKind().equals(resources.getString(R.string.he))) {
            printerField40 = "2";
            printerField38 = "0";
        }
        if (orderData.getSettings().getKind().equals(resources.getString(R.string.ie))) {
            printerField40 = "3";
            printerField38 = "0";
        }
        if (orderData.getSettings().getKind().equals(resources.getString(R.string.je))) {
            printerField40 = "0";
            printerField38 = "0";
        }
        footerBlock = (footerBlock + lineStart + "FCDE--r" + printerField40 + "-------" + lineSuffix) + newline;
        footerBlock = (footerBlock + lineStart + "" + printerField38 + "-------" + lineSuffix) + newline;
        String printerField35 = "0000";
        // sharedLabel "12.5" becomes 1250, then "1250.0" and "00001250.0"; cutting from nine
        // characters before the end to two before drops ".0" and leaves "0001250". sharedPath
        // follows the same steps below.
        printerField35 = (printerField35 + Double.toString(Double.parseDouble(Integer.toString((int) (Double.parseDouble(orderData.getSettings().getSharedLabel()) * 100)))));
        printerField35 = printerField35.substring(printerField35.length() - 9, printerField35.length() - 2);
        footerBlock = (footerBlock + lineStart + "" + printerField35 + lineSuffix) + newline;
        String printerField34 = "0000";
        printerField34 = (printerField34 + Double.toString(Double.parseDouble(Integer.toString((int) (Double.parseDouble(orderData.getSettings().getSharedPath()) * 100)))));
        printerField34 = printerField34.substring(printerField34.length() - 9, printerField34.length() - 2);
        footerBlock = (footerBlock + lineStart + "FCCO--r" + printerField34 + lineSuffix) + newline;
        // A size of "180" gives 0; "0" and any other value give 1.
        String printerField36 = "1";
        if (orderData.getSettings().getSize().equals("0")) {
            printerField36 = "1";
        }
        if (orderData.getSettings().getSize().equals("180")) {
            printerField36 = "0";
        }
        footerBlock = (footerBlock + lineStart + "" + printerField36 + "-------" + lineSuffix) + newline;
        return footerBlock;
    }

    /**
     * Markers take the same path as layer pieces, so they share the font mapping, the bitmap route
     * and record numbering.
     */
    private String buildTextItems() {
        return formatTexts(orderData.getMarkers());
    }

    /**
     * Turns each text item into one of two outputs. When FontProfile reports an Android font and
     * extra differs from emptyValue, the text is drawn into a bitmap; otherwise it becomes a
     * numbered type 4 record with a printer font code. Items are changed in place: a null note is
     * set to the ta resource, and an item whose size equals emptyValue gets the date "Helvetica
     * Roman".
     */
    private String formatTexts(ArrayList<ItemBase> items) {
        String textBlock = "";
        // Shared across items: a printer-font item whose font name matches none of the listed ones
        // reuses the previous item's code, starting at "03" on each call.
        String fontCode = "03";
        // Also shared across items, so a kind matching none of the degree values reuses the
        // previous record's rotation.
        String lastRotation = "0";
        for (int i = 0; i < items.size(); i++) {
            ItemBase itemRef = items.get(i);
            // break ends the loop, so items after a null entry are not encoded.
            if (itemRef == null) {
                System.out.println("Texto null");
                break;
            }
            if (itemRef.getNote() == null) {
                itemRef.setNote(resources.getString(R.string.ta));
            }
            String rotationCode = "1";
            String tagValue;
            // The tag flag is "1" only when the note equals the F8 resource.
            if (itemRef.getNote().equals(resources.getString(R.string.F8))) {
                tagValue = "1";
            } else {
                tagValue = "0";
            }
            if (itemRef.getSize().equals(emptyValue)) {
                itemRef.setDate("Helvetica Roman");
            }
            FontProfile fragment = new FontProfile(appContext, itemRef.getDate());
            double fontFactor = 1.35;
            if (fragment.getAndroidFont() && !itemRef.getExtra().equals(emptyValue)) {
                // Fonts the printer lacks are drawn into a bitmap and sent as image rows
                if (itemRef.getNote().equals(resources.getString(R.string.F8))) {
                    // F8-noted items on the bitmap route produce no output and use no record
                    // number.
                    continue;
                }
                Paint paintRef = new Paint();
                paintRef.setColor(Color.BLACK);
                // Text size is category × scale × 1.35, truncated: category "4" at scale 8 gives
                // 43.
                paintRef.setTextSize((int) (Double.parseDouble(itemRef.getCategory()) * scale * 1.35));
                Typeface tf = Typeface.SANS_SERIF;
                if (itemRef.getDate().equals("Android Serif")) {
                    tf = Typeface.SERIF;
                }
                if (itemRef.getDate().equals("Android Sans Serif")) {
                    tf = Typeface.SANS_SERIF;
                }
                if (itemRef.getDate().equals("Android Monospace")) {
                    tf = Typeface.MONOSPACE;
                }
                // Each style applies only when FontProfile reports the matching capability; the
                // bold-italic case tests getItalic.
                if (itemRef.getSubtitle().equals(resources.getString(R.string.Rf)) && fragment.getBold()) {
                    paintRef.setTypeface(Typeface.create(tf, Typeface.BOLD));
                }
                if (itemRef.getSubtitle().equals(resources.getString(R.string.Uf)) && fragment.getItalic()) {
                    paintRef.setTypeface(Typeface.create(tf, Typeface.ITALIC));
                }
                if (itemRef.getSubtitle().equals(resources.getString(R.string.Sf)) && fragment.getItalic()) {
                    paintRef.setTypeface(Typeface.create(tf, Typeface.BOLD_ITALIC));
                }
                Rect bounds = new Rect();
                paintRef.getTextBounds(itemRef.getLabel(), 0, itemRef.getLabel().length(), bounds);
                // Target width in label units: each character is tag wide with a third of tag
                // between characters, so "ABC" with tag "3" gives 9 + 2 × 1 = 11.
                float textWidth = itemRef.getLabel().length() * Float.parseFloat(itemRef.getTag()) + (itemRef.getLabel().length() - 1) * (Float.parseFloat(itemRef.getTag()) / 3.0f);
                // Horizontal stretch that makes the measured glyph bounds span textWidth × scale
                // pixels. Labels longer than five characters get 6% more in the ag and Zf kinds.
                float scaleX = (float) (scale * (double) textWidth / bounds.width());
                if ((itemRef.getKind().equals(resources.getString(R.string.ag)) || itemRef.getKind().equals(resources.getString(R.string.Zf))) && itemRef.getLabel().length() > 5) {
                    scaleX = (float) (scaleX * 1.06);
                }
                paintRef.setTextScaleX(scaleX);
                // A quarter of textWidth, at least 1, is added to the bitmap width. With textWidth
                // 11 the padding is 2, so at scale 8 the bitmap is 13 × 8 = 104 pixels wide and,
                // for category "4", (4 + 2) × 8 = 48 tall.
                int bitmapWidthValue = (int) (textWidth / 4);
                if (bitmapWidthValue == 0) {
                    bitmapWidthValue = 1;
                }
                double bitmapHeightValue = Double.parseDouble(itemRef.getCategory()) / 2;
                Bitmap bitmapRef = Bitmap.createBitmap((int) (Double.parseDouble(Float.toString(textWidth + bitmapWidthValue)) * scale), (int) ((Double.parseDouble(itemRef.getCategory()) + bitmapHeightValue) * scale), Bitmap.Config.ARGB_8888);
                String posX2 = "0";
                String posY2 = "0";
                // Each kind offsets the region and author coordinates differently for the rotated
                // bitmap; if the kind matches none of the four, both stay "0".
                if (itemRef.getKind().equals(alignTop)) {
                    posX2 = itemRef.getRegion();
                    posY2 = Double.toString(Double.parseDouble(itemRef.getAuthor()) - (Double.parseDouble(itemRef.getCategory()) * 1.05));
                }
                if (itemRef.getKind().equals(alignCenter)) {
                    posX2 = itemRef.getRegion();
                    posX2 = Double.toString(Double.parseDouble(itemRef.getRegion()) - (Double.parseDouble(itemRef.getCategory()) * 0.25));
                    posY2 = itemRef.getAuthor();
                }
                if (itemRef.getKind().equals(alignBottom)) {
                    posX2 = Double.toString(Double.parseDouble(itemRef.getRegion()) - (double) textWidth - bitmapWidthValue);
                    posY2 = Double.toString(Double.parseDouble(itemRef.getAuthor()) - bitmapHeightValue);
                }
                if (itemRef.getKind().equals(alignEnd)) {
                    posX2 = Double.toString(Double.parseDouble(itemRef.getRegion()) - Double.parseDouble(itemRef.getCategory()));
                    posY2 = Double.toString(Double.parseDouble(itemRef.getAuthor()) - (double) textWidth - (Double.parseDouble(itemRef.getCategory()) * 0.1));
                }
                // At scale 12 the column source gets extra terms built from 85, 82 or 97 minus
                // sharedPath / 1.9, depending on the kind; alignEnd also lowers the row by twice
                // the tag, and alignBottom labels subtract the text width and add 20.
                if (scale == 12) {
                    if (itemRef.getKind().equals(alignTop) || itemRef.getKind().equals(alignBottom)) {
                        posX2 = Double.toString(Double.parseDouble(posX2) + 85 - (Double.parseDouble(orderData.getSettings().getSharedPath()) / 1.9));
                    } else {
                        if (itemRef.getKind().equals(alignCenter)) {
                            posX2 = Double.toString(Double.parseDouble(posX2) + 82 - (Double.parseDouble(orderData.getSettings().getSharedPath()) / 1.9) + (18.0 / Double.parseDouble(itemRef.getCategory())));
                        }
                        if (itemRef.getKind().equals(alignEnd)) {
                            posX2 = Double.toString(Double.parseDouble(posX2) + 97 - (Double.parseDouble(orderData.getSettings().getSharedPath()) / 1.9) - (Double.parseDouble(itemRef.getCategory()) / 8));
                            posY2 = Double.toString(Double.parseDouble(posY2) - (Double.parseDouble(itemRef.getTag()) * 2));
                        }
                    }
                    if (orderData.getSettings().getSize().equals(alignBottom)) {
                        posX2 = Double.toString(Double.parseDouble(posX2) - (double) textWidth + 20);
                    }
                }
                // For alignBottom labels, printWidth minus sharedPath is added. Top and bottom
                // kinds then subtract the padded text width, and the other kinds subtract the
                // category plus 2.
                if (orderData.getSettings().getSize().equals(alignBottom)) {
                    if (itemRef.getKind().equals(alignTop) || itemRef.getKind().equals(alignBottom)) {
                        posX2 = Double.toString(Double.parseDouble(posX2) + (printWidth - ((int) Double.parseDouble(orderData.getSettings().getSharedPath()))) - (double) textWidth - bitmapWidthValue);
                    } else {
                        posX2 = Double.toString(Double.parseDouble(posX2) + (printWidth - ((int) Double.parseDouble(orderData.getSettings().getSharedPath()))) - Double.parseDouble(itemRef.getCategory()) - 2);
                    }
                }
                Canvas canvasRef = new Canvas();
                canvasRef.setBitmap(bitmapRef);
                // The baseline sits category × scale from the top with x = 1, which leaves the
                // extra half category of height below it.
                canvasRef.drawText(itemRef.getLabel(), 1.0f, (int) (Double.parseDouble(itemRef.getCategory()) * scale), paintRef);
                // The unscaled size passed equals the bitmap's pixel size divided by scale, as
                // encodeBitmap requires. posX2 becomes the column source, posY2 the starting row,
                // and the item's kind picks the rotation.
                String printerBlockA = encodeBitmap(bitmapRef, Float.toString(textWidth + bitmapWidthValue), Double.toString(Double.parseDouble(itemRef.getCategory()) + bitmapHeightValue), posX2, posY2, itemRef.getKind(), "TEXT" + i, false);
                textBlock = textBlock + printerBlockA;
            } else {
                // The chained tests settle widthFactor as follows: Baskerville, Helvetica Bold and
                // Helvetica Roman give 1.2; Swiss Light 1.35; Monospace 821 0.95; Brush Script
                // 1.55; any other name 1.0. For Swiss Light, fontFactor stays at 1.35 and the
                // Monospace test's else copies it into widthFactor.
                double widthFactor = 1.0;
                if (!itemRef.getSize().equals(emptyValue) && !itemRef.getDate().equals(resources.getString(R.string.u1))) {
                    double fallbackFactor = 1.2;
                    if (itemRef.getDate().equals("Baskerville")) {
                        fontCode = itemRef.getSubtitle().equals(resources.getString(R.string.Uf)) ? "08" : "07";
                        widthFactor = 1.2;
                    }
                    if (itemRef.getDate().equals("Helvetica Bold")) {
                        fontCode = itemRef.getSubtitle().equals(resources.getString(R.string.Uf)) ? "02" : "01";
                        widthFactor = 1.2;
                    }
                    if (itemRef.getDate().equals("Helvetica Roman")) {
                        fontCode = itemRef.getSubtitle().equals(resources.getString(R.string.Uf)) ? "04" : "03";
                    } else {
                        fallbackFactor = widthFactor;
                    }
                    if (itemRef.getDate().equals("Swiss Light")) {
                        fontCode = itemRef.getSubtitle().equals(resources.getString(R.string.Uf)) ? "06" : "05";
                    } else {
                        fontFactor = fallbackFactor;
                    }
                    if (itemRef.getDate().equals("Monospace 821")) {
                        widthFactor = 0.95;
                        fontCode = itemRef.getSubtitle().equals(resources.getString(R.string.Uf)) ? "12" : "11";
                    } else {
                        widthFactor = fontFactor;
                    }
                    if (itemRef.getDate().equals("Brush Script")) {
                        widthFactor = 1.55;
                        if (itemRef.getSubtitle().equals(resources.getString(R.string.Uf))) {
                            fontCode = "10";
                        } else {
                            fontCode = "09";
                        }
                    }
                } else {
                    // An empty size, or the u1 font resource, takes font code "03" with a factor
                    // of 1.0.
                    fontCode = "03";
                }
                // Kinds "0", "90" and "180" set lastRotation to 0, 3 and 2. "270" keeps
                // rotationCode at "1", and any other kind reuses the previous item's code.
                if (itemRef.getKind().equals("0")) {
                    lastRotation = "0";
                }
                if (itemRef.getKind().equals("90")) {
                    lastRotation = "3";
                }
                if (itemRef.getKind().equals("180")) {
                    lastRotation = "2";
                }
                if (!itemRef.getKind().equals("270")) {
                    rotationCode = lastRotation;
                }
                // Base size per tag unit: 1.2 gives 210, 1.35 gives 236 and 1.0 gives 175, each
                // truncated.
                int tmpFontSize = (int) (widthFactor * 175.0);
                int xAdjust = 0;
                int yAdjust = 0;
                // Shifts are in hundredths with a factor of 105: category "4" moves y by −420 for
                // alignTop and +420 for alignBottom, and x by −420 for alignCenter and +420 for
                // alignEnd. alignCenter also moves y by tag × tmpFontSize / 14.
                if (itemRef.getKind().equals(alignTop)) {
                    yAdjust = -(int) (Double.parseDouble(itemRef.getCategory()) * 105);
                }
                if (itemRef.getKind().equals(alignCenter)) {
                    xAdjust = -(int) (Double.parseDouble(itemRef.getCategory()) * 105);
                    yAdjust = (int) (Double.parseDouble(itemRef.getTag()) * tmpFontSize / 14.0);
                }
                if (itemRef.getKind().equals(alignBottom)) {
                    yAdjust = (int) (Double.parseDouble(itemRef.getCategory()) * 105);
                }
                if (itemRef.getKind().equals(alignEnd)) {
                    xAdjust = (int) (Double.parseDouble(itemRef.getCategory()) * 105);
                }
                String posX2 = formatCoordinate(itemRef.getRegion(), xAdjust);
                String posY2 = Integer.toString((int) ((Double.parseDouble(itemRef.getAuthor()) * 100) + yAdjust));
                // Height is category × 105, width tag × tmpFontSize, and spacing tag ×
                // (tmpFontSize / 35), where the integer division gives 6 for 210; so tag "2.5"
                // yields 525 and 15.
                String printerField28 = Integer.toString((int) (Double.parseDouble(itemRef.getCategory()) * 105));
                String printerField26 = Integer.toString((int) (Double.parseDouble(itemRef.getTag()) * tmpFontSize));
                String printerField27 = Integer.toString((int) (Double.parseDouble(itemRef.getTag()) * (tmpFontSize / 35)));
                String textValue = itemRef.getLabel();
                // An empty-valued size takes the text from a CounterRecord built from extra and
                // tenderNumber instead of the label.
                if (itemRef.getSize().equals(emptyValue)) {
                    CounterRecord fragment2 = new CounterRecord(itemRef.getExtra(), tenderNumber, appContext);
                    textValue = fragment2.buildCalc(0);
                }
                textBlock = textBlock + (lineStart + "" + Integer.toString(recordCounter) + "]" + posY2 + ";" + posX2 + ";" + tagValue + ";" + "4" + ";" + rotationCode + ";" + fontCode + ";" + printerField28 + ";" + printerField26 + ";" + printerField27 + ";1" + lineSuffix) + newline;
                textBlock = textBlock + (lineStart + "" + Integer.toString(recordCounter) + "]" + textValue + lineSuffix) + newline;
                recordCounter++;
                lastRotation = rotationCode;
            }
        }
        return textBlock;
    }

    /**
     * Parses a two-digit hex string into a char from 0 to 255; binaryToDigit on 0/1 input always
     * supplies valid digits, so "A1" gives 161.
     */
    private char hexToChar(String hex) {
        int dec = Integer.parseInt(hex, 16);
        return (char) dec;
    }

    /**
     * Loads the line framing, Resources and the four alignment strings, then rewrites the settings
     * size in place, center to top and end to bottom, so later size checks need only alignTop and
     * alignBottom. scale and printWidth come from PrinterSettings2 for this model and address and
     * must parse as a double and an int.
     */
    private void initConfig() {
        newline = "\r\n";
        lineStart = "";
        lineSuffix = "";
        resources = appContext.getResources();
        alignTop = resources.getString(R.string.Xf);
        alignCenter = resources.getString(R.string.ag);
        alignBottom = resources.getString(R.string.Yf);
        alignEnd = resources.getString(R.string.Zf);
        emptyValue = resources.getString(R.string.Ig);
        if (orderData.getSettings().getSize().equals(alignCenter)) {
            orderData.getSettings().setSize(alignTop);
        }
        if (orderData.getSettings().getSize().equals(alignEnd)) {
            orderData.getSettings().setSize(alignBottom);
        }
        PrinterSettings2 fragment = new PrinterSettings2(appContext, headerData.getModel(), headerData.getAddress());
        scale = Double.parseDouble(fragment.getModelName());
        printWidth = Integer.parseInt(fragment.getDriverName());
    }

    /**
     * paddValue and topValue are the bitmap's width and height before scaling. valueX × scale
     * gives the first row number, and valueY goes through adjustPosition into the column field.
     * When reversed is set, a visible pixel with any color channel below 80 also counts as dark.
     */
    private String encodeBitmap(Bitmap bitmapRef, String paddValue, String topValue, String valueY, String valueX, String kind, String region, boolean reversed) {
        // Rotates the bitmap into a 0/1 matrix, then sends one record per pixel row with eight pixels per character
        double totalWidth = (int) (Double.parseDouble(paddValue) * scale);
        double totalHeight = (int) (Double.parseDouble(topValue) * scale);
        int outerCount;
        int innerCount;
        int[][] matrixRef;
        // For kinds other than top and bottom the matrix is height by width, and the copy loop
        // below transposes it.
        if (!kind.equals(alignTop) && !kind.equals(alignBottom)) {
            outerCount = (int) (Double.parseDouble(paddValue) * scale);
            innerCount = (int) (Double.parseDouble(topValue) * scale);
            matrixRef = new int[innerCount][outerCount];
        } else {
            outerCount = (int) (Double.parseDouble(topValue) * scale);
            innerCount = (int) (Double.parseDouble(paddValue) * scale);
            matrixRef = new int[outerCount][innerCount];
        }
        // alignTop keeps the orientation: matrix[y][x] holds the pixel at (x, y).
        if (kind.equals(alignTop)) {
            for (int i = 0; i < outerCount; i++) {
                for (int j = 0; j < innerCount; j++) {
                    int pixelValue = bitmapRef.getPixel(j, i);
                    // Without reversed, only an exactly opaque black pixel gives 1; fully
                    // transparent pixels always give 0.
                    int out = (pixelValue == Color.BLACK ? 1 : 0);
                    if (reversed && Color.alpha(pixelValue) != 0) {
                        if ((pixelValue >> 16 & 0x000000FF) < 80 || (pixelValue >> 8 & 0x000000FF) < 80 || (pixelValue & 0x000000FF) < 80) {
                            out = 1;
                        }
                    }
                    matrixRef[i][j] = out;
                }
            }
            totalHeight = (int) (Double.parseDouble(topValue) * scale);
            totalWidth = (int) (Double.parseDouble(paddValue) * scale);
        } else {
            // alignCenter turns the image 90° clockwise: each source column, read from bottom to
            // top, becomes an output row, so the top-left pixel ends at the top right, and the
            // output height equals the source width.
            if (kind.equals(alignCenter)) {
                for (int i = 0; i < outerCount; i++) {
                    int alignmentPtr = 0;
                    for (int j = innerCount - 1; j >= 0; j--) {
                        int pixelValue = bitmapRef.getPixel(i, j);
                        int out = (pixelValue == Color.BLACK ? 1 : 0);
                        if (reversed && Color.alpha(pixelValue) != 0) {
                            if ((pixelValue >> 16 & 0x000000FF) < 80 || (pixelValue >> 8 & 0x000000FF) < 80 || (pixelValue & 0x000000FF) < 80) {
                                out = 1;
                            }
                        }
                        matrixRef[alignmentPtr][i] = out;
                        alignmentPtr++;
                    }
                }
                totalHeight = (int) (Double.parseDouble(paddValue) * scale);
                totalWidth = (int) (Double.parseDouble(topValue) * scale);
            } else {
                // alignBottom turns the image 180°: rows and columns are both read backwards, so
                // the top-left pixel ends at the bottom right.
                if (kind.equals(alignBottom)) {
                    int alignmentPtr = 0;
                    for (int i = outerCount - 1; i >= 0; i--) {
                        int bufferPtr = 0;
                        for (int j = innerCount - 1; j >= 0; j--) {
                            int pixelValue = bitmapRef.getPixel(j, i);
                            int out = (pixelValue == Color.BLACK ? 1 : 0);
                            if (reversed && Color.alpha(pixelValue) != 0) {
                                if ((pixelValue >> 16 & 0x000000FF) < 80 || (pixelValue >> 8 & 0x000000FF) < 80 || (pixelValue & 0x000000FF) < 80) {
                                    out = 1;
                                }
                            }
                            matrixRef[alignmentPtr][bufferPtr] = out;
                            bufferPtr++;
                        }
                        alignmentPtr++;
                    }
                    totalHeight = (int) (Double.parseDouble(topValue) * scale);
                    totalWidth = (int) (Double.parseDouble(paddValue) * scale);
                } else {
                    // alignEnd turns the image 90° counter-clockwise: output row r is source
                    // column W − 1 − r read top to bottom, so the top-left pixel ends at the
                    // bottom left.
                    if (kind.equals(alignEnd)) {
                        int alignmentPtr = 0;
                        for (int i = outerCount - 1; i >= 0; i--) {
                            for (int j = 0; j < innerCount; j++) {
                                int pixelValue = bitmapRef.getPixel(i, j);
                                int out = (pixelValue == Color.BLACK ? 1 : 0);
                                if (reversed && Color.alpha(pixelValue) != 0) {
                                    if ((pixelValue >> 16 & 0x000000FF) < 80 || (pixelValue >> 8 & 0x000000FF) < 80 || (pixelValue & 0x000000FF) < 80) {
                                        out = 1;
                                    }
                                }
                                matrixRef[j][alignmentPtr] = out;
                            }
                            alignmentPtr++;
                        }
                        totalHeight = (int) (Double.parseDouble(paddValue) * scale);
                        totalWidth = (int) (Double.parseDouble(topValue) * scale);
                    }
                }
            }
        }
        // Pads the width to a multiple of 8 for whole bytes: 100 becomes 104, and 104 becomes 112.
        totalWidth += (8 - (int) (totalWidth % 8));
        // Added columns stay 0. Dividing by 1.0 keeps the index mapping one to one, and the bounds
        // check keeps reads inside the matrix. If the kind matched none of the four, the matrix
        // was never filled and every row stays 0.
        int[][] resampledRef = new int[(int) totalHeight][(int) totalWidth];
        for (int i = 0; i < totalHeight; i++) {
            int iMap = (int) (i / 1.0);
            for (int j = 0; j < totalWidth; j++) {
                int jMap = (int) (j / 1.0);
                if (iMap < outerCount && jMap < innerCount) {
                    if (!kind.equals(alignTop) && !kind.equals(alignBottom)) {
                        resampledRef[i][j] = (matrixRef[jMap][iMap]);
                    } else {
                        resampledRef[i][j] = (matrixRef[iMap][jMap]);
                    }
                }
            }
        }
        // Starting row: valueX × scale, truncated; each pixel row then prints yMark + i.
        int yMark = (int) (Double.parseDouble(valueX) * scale);
        String printerField42 = (Integer.toString((int) (totalWidth / 8)));
        // The column comes from adjustPosition with the bytes-per-row count and is cut to its last
        // three digits.
        String settingsValue = ("000" + adjustPosition(valueY, printerField42));
        String positionValue = settingsValue.substring(settingsValue.length() - 3, settingsValue.length());
        String widthValue = ("000" + printerField42);
        widthValue.substring(widthValue.length() - 3, widthValue.length());
        positionValue = positionValue.substring(positionValue.length() - 3, positionValue.length());
        String printerBlockB = "";
        for (int i = 0; i < totalHeight; i++) {
            // Row numbers are zero-padded to four digits, and larger numbers keep only their last
            // four.
            String settingsValue2 = ("0000" + Integer.toString(yMark + i));
            settingsValue2 = settingsValue2.substring(settingsValue2.length() - 4, settingsValue2.length());
            String textMap = "";
            for (int j = 0; j < totalWidth; j += 8) {
                String printerField27 = "";
                try {
                    printerField27 = Integer.toString(resampledRef[i][j + 0]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    printerField27 = "0";
                }
                printerField27 = "" + printerField27;
                try {
                    printerField27 = printerField27 + Integer.toString(resampledRef[i][j + 1]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    printerField27 = printerField27 + "0";
                }
                try {
                    printerField27 = printerField27 + Integer.toString(resampledRef[i][j + 2]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    printerField27 = printerField27 + "0";
                }
                try {
                    printerField27 = printerField27 + Integer.toString(resampledRef[i][j + 3]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    printerField27 = printerField27 + "0";
                }
                try {
                    printerField27 = printerField27 + Integer.toString(resampledRef[i][j + 4]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    printerField27 = printerField27 + "0";
                }
                try {
                    printerField27 = printerField27 + Integer.toString(resampledRef[i][j + 5]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    printerField27 = printerField27 + "0";
                }
                try {
                    printerField27 = printerField27 + Integer.toString(resampledRef[i][j + 6]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    printerField27 = printerField27 + "0";
                }
                try {
                    printerField27 = printerField27 + Integer.toString(resampledRef[i][j + 7]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    printerField27 = printerField27 + "0";
                }
                // Eight pixels, leftmost as the high bit, become one char: 1,0,1,0,0,0,0,1 gives
                // "1010" and "0001", then "A1" and char 161.
                String tmpCode = (binaryToDigit(printerField27.substring(0, 4)) + binaryToDigit(printerField27.substring(4, 8)));
                char printerField40 = hexToChar(tmpCode);
                textMap = textMap + printerField40;
            }
            // Each row line is the four-digit row, the three-digit column, a three-digit byte
            // count and the packed data: a padded width of 112 gives 14 bytes and "014".
            String printerField21 = "000" + Integer.toString(textMap.length());
            printerField21 = printerField21.substring(printerField21.length() - 3, printerField21.length());
            String printerBlockA = lineStart + "" + settingsValue2 + positionValue + printerField21;
            printerBlockA = printerBlockA + textMap;
            printerBlockA = printerBlockA + lineSuffix;
            printerBlockA = printerBlockA + newline;
            printerBlockB = printerBlockB + printerBlockA;
        }
        return printerBlockB;
    }

    /**
     * Holds the full stream after construction, or the empty string if the project was null.
     */
    public String getOutput() {
        return output;
    }

    public String adjustPosition(String value, String region) {
        int omitValue = 0;
        // For alignTop labels the integer part of the value is shifted by printWidth minus
        // sharedPath: value "10.7", printWidth 104 and sharedPath "60" give 10 + 44 = 54.
        if (orderData.getSettings().getSize().equals(alignTop)) {
            omitValue = (int) Double.parseDouble(value);
            omitValue = omitValue + (printWidth - ((int) Double.parseDouble(orderData.getSettings().getSharedPath())));
        }
        else {
            // Otherwise the bytes-per-row count is added before truncating: "10.7" with region
            // "14" gives 24.
            omitValue = (int) (Double.parseDouble(value) + Double.parseDouble(region));
        }
        return Integer.toString(omitValue);
    }

    /**
     * Converts a position into hundredths measured from sharedPath, then adds the shift:
     * sharedPath "60", position "12.5" and offset −200 give 6000 − 1250 − 200 = 4550.
     */
    public String formatCoordinate(String position, int offset) {
        String printerField37 = Integer.toString((int) (Double.parseDouble(position) * 100));
        String printerField38 = Integer.toString((int) (Double.parseDouble(orderData.getSettings().getSharedPath()) * 100) - Integer.parseInt(printerField37) + offset);
        return printerField38;
    }

    /**
     * The order fixes record numbering. Header and footer lines carry no numbers; then elements,
     * shapes, texts, lines, badges, images, stickers, markers, layers, frames and sections are
     * numbered in that order, and ellipse and picture rows follow unnumbered before the trailer.
     * Each section runs only when its count is positive.
     */
    public void build() {
        output = buildHeader();
        output = output + buildFooter();
        if (orderData.getElementCount() > 0) {
            output = output + buildTaxes();
        }
        if (orderData.getShapeCount() > 0) {
            output = output + buildSales();
        }
        if (orderData.getTextCount() > 0) {
            output = output + buildItems();
        }
        if (orderData.getLineCount() > 0) {
            output = output + buildReturns();
        }
        if (orderData.getBadgeCount() > 0) {
            output = output + buildCustomers();
        }
        if (orderData.getImageCount() > 0) {
            output = output + buildDiscounts();
        }
        if (orderData.getStickerCount() > 0) {
            output = output + buildVouchers();
        }
        if (orderData.getMarkerCount() > 0) {
            output = output + buildTextItems();
        }
        if (orderData.getLayerCount() > 0) {
            output = output + buildTextBlocks();
        }
        if (orderData.getFrameCount() > 0) {
            output = output + buildCounters();
        }
        if (orderData.getSectionCount() > 0) {
            output = output + buildProducts();
        }
        if (orderData.getDrawingCount() > 0) {
            output = output + buildEllipses();
        }
        if (orderData.getNoteCount() > 0) {
            output = output + buildPictures();
        }
        output = output + buildTrailer();
    }
}
