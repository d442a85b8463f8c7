/*
 * Turns a label Project into one ZPL print job held as a string, built entirely by the constructor
 * and read back through getOutput. initFields first fixes the CR LF delimiters, the localized
 * strings that the model's option values are compared with, the dot scale taken from the printer
 * model, and the config flag. assemble then joins, in order, an optional configuration block, the
 * ^XA header with the format settings, one section per kind of element, and finally ^PQ with ^XZ.
 * Every position and size in the model is a numeric string that is parsed and multiplied by scale
 * to reach printer dots. Pictures, and Android-font text outside preview, are rasterized by
 * bitmapToGraphic into stored ~DG graphics recalled with ^XG; other text uses ^A fonts, and fields
 * whose font source is the zebra font key print a CounterRecord value instead of their own data.
 */
package label.printer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import app.model.BarcodeField;
import app.model.CodabarElement;
import app.model.ConfigItem;
import app.model.DrawElement;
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
import app.printer2.PrinterFlagReader;
import app.printer2.PrinterSettings;
import app.printer2.PrinterSettings2;
import res.Drawables;
import res.StringIds;
import app.store.AppConfigDatabase;

import java.util.ArrayList;

/* Converts a label project into ZPL commands. */

public class ZplLabelBuilder2 {

    private Context context;
    private ErrorLogger logger;
    private PrinterSettings printerSettings;
    private Resources resources;
    private ConfigItem pageSetup;
    private Project labelDoc;
    /**
     * Number of copies as text; it becomes the ^PQ quantity and is handed to every CounterRecord
     * built for a counter-sourced field.
     */
    private String copyCount;
    /**
     * Reassigned for each Interleaved 2 of 5 shape; its result gives the bearer line length and
     * its amount text gives the distance to the second bearer line.
     */
    private LabelEstimator layout;

    /**
     * Set in initFields: header opens the format with ^XA followed by the encoding command, and
     * footer closes it with ^XZ after the ^PQ line.
     */
    private String header;
    private String footer;
    private String orientNormal;
    private String orientRotated;
    private String orientInverted;
    private String orientBottom;
    /**
     * String resource that, when it equals a frame's size, makes buildBoxes draw a horizontal line
     * instead of a vertical one.
     */
    private String boxMode;
    /**
     * Localized yes text; group, show-text, style and check-digit flags in the model are compared
     * against it rather than read as booleans.
     */
    private String yesValue;

    /**
     * ^CI28, placed in the header right after ^XA, which in ZPL selects UTF-8 field data.
     */
    private String encodingCommand;
    private String newline;
    private String fieldEnd;

    /**
     * Code 128 invocation sequences that are placed at the start of ^BC field data; initFields
     * sets them to >8, >9, >: and >;.
     */
    private String encodingPrefixA;
    private String encodingPrefixB;
    private String encodingPrefixC;
    private String encodingPrefixD;

    /**
     * Localized barcode type names that buildLinearBarcodes matches against an element's hint to
     * pick the ZPL barcode command.
     */
    private String code128SubType;
    private String code128AltType;
    private String code128Type;
    private String code39AltType;
    private String code39Type;
    private String ean8Type;
    private String ean13Type;

    /**
     * Font-source value that marks a field as counter driven, so its data is replaced by a
     * CounterRecord value; in buildTextList the same value also forces built-in font 0.
     */
    private String zebraFontKey;

    /**
     * Complete print job, rebuilt by assemble; it stays empty when the constructor gets a null
     * project.
     */
    private String output = "";

    /**
     * Read from PrinterFlagReader in initFields; when true, assemble prepends the buildConfig
     * output and buildFormatSetup leaves out the ^PR speed line.
     */
    private boolean hasConfig = false;

    /**
     * Counts text graphics so that each stored text graphic in one format gets its own name.
     */
    private int textGraphicCount = 0;
    /**
     * When true, Android-font text is not rasterized and goes through the built-in ^A font path
     * instead.
     */
    private boolean isPreview = false;
    
    /**
     * Multiplier from the model's numeric strings to printer dots, parsed from the printer model
     * name in initFields; it is 0 until then, so no builder can produce sizes before initFields
     * runs.
     */
    private double scale = 0;

    /**
     * Builds the whole job during construction, so callers only read it with getOutput. The
     * Context supplies resources, the error log, toasts and the helpers that need one.
     */
    public ZplLabelBuilder2(PrinterSettings settings, Project rugged, 
            String labelCount, Context context , boolean isPreview ) {

        printerSettings = settings;
        labelDoc = rugged;
        copyCount = labelCount;
        this.context = context;
        this.isPreview = isPreview;

        logger = new ErrorLogger(context);
        resources = context.getResources();

        // With a null project nothing is initialized and getOutput returns an empty string.
        if (labelDoc != null) {

            pageSetup = labelDoc.getSettings();

            // initFields must come first: assemble and every builder rely on newline, fieldEnd,
            // the resource strings and scale that it sets.
            initFields();

            assemble();
        }
    }

    /**
     * Emits one ANSI Codabar (^BK) field per text element, stopping at the first element whose
     * group flag is not the yes value, so later elements are not emitted.
     */
    private String buildAnsiBarcodes() {

        String value = "";
        String printText;
        String orientation = "N";
        String fontSource;

        for (int i = 0; i < labelDoc.getTextCount(); i++) {

            CodabarElement text = labelDoc.getText(i);

            if (!text.getGroup().equals(yesValue)) break;

            // orientation is declared outside the loop, so an element whose orientation matches
            // none of the four names inherits the previous element's letter, N for the first.
            if (text.getOrientation().equals(orientNormal)) {

                orientation = "N";
            }

            if (text.getOrientation().equals(orientRotated)) {

                orientation = "R";
            }

            if (text.getOrientation().equals(orientInverted)) {

                orientation = "I";
            }

            if (text.getOrientation().equals(orientBottom)) {

                orientation = "B";
            }

            // Positions round to whole dots while bar height keeps its fraction; for example x
            // 12.5 at scale 8 gives 100, and a bar height of 1.3 gives 10.4.
            String x = Long.toString(Math.round(Double.parseDouble(text.getX()) * scale));
            String y = Long.toString(Math.round(Double.parseDouble(text.getY()) * scale));
            String barHeight = Double.toString(Double.parseDouble(text.getBarHeight()) * scale);
            String showText = text.getShowText();
            String modeA = text.getModeA();
            String modeB = text.getModeB();
            String data = text.getData();
            String moduleWidth = text.getWidthRatio();
            fontSource = text.getFontSource();

            if (showText.equals(yesValue)) {

                printText = "Y";
            } else {

                printText = "N";
            }

            // ^BY takes the width ratio unscaled as the module width with a fixed ratio of 3.0;
            // ^BK then gets orientation, check digit N, height, the interpretation flag, N for
            // above, and modeA and modeB as start and stop characters.
            value += "^FO" + x + "," + y + newline;
            value += "^BY" + moduleWidth + ",3.0" + newline;
            value += "^BK" + orientation + ",N," + barHeight + "," + printText + ",N,"
                    + modeA + "," + modeB + newline;

            // A counter-sourced element prints the CounterRecord value, built from its counter
            // source and the copy count, in place of its own data.
            if (!fontSource.equals(zebraFontKey)) {

                value += "^FD" + data;
            } else {

                CounterRecord counter = new CounterRecord(text.getCounterSource(),copyCount,context);

                String counterValue = counter.buildSf();

                value += "^FD" + counterValue;
            }

            value += fieldEnd;
        }

        return value;
    }

    /**
     * Emits one Data Matrix (^BX) field per image element, stopping at the first element whose
     * group flag is not the yes value.
     */
    private String buildDataMatrices() {

        String value = "";
        String total = "0";
        String line = "1";
        String orientation = "N";


        for (int i = 0; i < labelDoc.getImageCount(); i++) {

            ImageElement image = labelDoc.getImage(i);

            if (!image.getGroup().equals(yesValue)) break;

            if (image.getOrientation().equals(orientNormal)) {

                orientation = "N";
            }

            if (image.getOrientation().equals(orientRotated)) {

                orientation = "R";
            }

            if (image.getOrientation().equals(orientInverted)) {

                orientation = "I";
            }

            if (image.getOrientation().equals(orientBottom)) {

                orientation = "B";
            }

            // The size text selects the ^BX quality value from this table; total and line are
            // declared outside the loop, so text matching no entry keeps the previous element's
            // value, starting from 0 and 1.
            if (image.getSizeText().equals(resources.getString(StringIds.sizeZero))) {

                total = "0";
            }

            if (image.getSizeText().equals(resources.getString(StringIds.sizeFifty))) {

                total = "50";
            }

            if (image.getSizeText().equals(resources.getString(StringIds.sizeSixty))) {

                total = "50";
            }

            if (image.getSizeText().equals(resources.getString(StringIds.sizeEighty))) {

                total = "80";
            }

            if (image.getSizeText().equals(resources.getString(StringIds.sizeNinety))) {

                total = "100";
            }

            if (image.getSizeText().equals(resources.getString(StringIds.sizeHundred))) {

                total = "100";
            }

            if (image.getSizeText().equals(resources.getString(StringIds.sizeSeventy))) {

                total = "100";
            }

            if (image.getSizeText().equals(resources.getString(StringIds.sizeOneForty))) {

                total = "140";
            }

            if (image.getSizeText().equals(resources.getString(StringIds.sizeOneThirty))) {

                total = "140";
            }

            if (image.getSizeText().equals(resources.getString(StringIds.sizeTwoHundred))) {

                total = "200";
            }

            // The caption selects the value written into the ^BX parameter that follows the two
            // empty column and row fields.
            if (image.getCaption().equals(resources.getString(StringIds.ratioOne))) {

                line = "1";
            }

            if (image.getCaption().equals(resources.getString(StringIds.ratioOneB))) {

                line = "1";
            }

            if (image.getCaption().equals(resources.getString(StringIds.ratioTwo))) {

                line = "2";
            }

            if (image.getCaption().equals(resources.getString(StringIds.ratioThree))) {

                line = "3";
            }

            if (image.getCaption().equals(resources.getString(StringIds.ratioFour))) {

                line = "4";
            }

            if (image.getCaption().equals(resources.getString(StringIds.ratioFive))) {

                line = "5";
            }

            if (image.getCaption().equals(resources.getString(StringIds.ratioSix))) {

                line = "6";
            }

            if (image.getCaption().equals(resources.getString(StringIds.ratioSixB))) {

                line = "6";
            }

            if (image.getCaption().equals(resources.getString(StringIds.ratioSixC))) {

                line = "6";
            }

            if (image.getCaption().equals(resources.getString(StringIds.ratioSixD))) {

                line = "6";
            }


            String x = Long.toString(Math.round(Double.parseDouble(image.getX()) * scale));
            String y = Long.toString(Math.round(Double.parseDouble(image.getY()) * scale));
            String data = image.getData();
            String sizeText = image.getLeftText();
            String fontSource = image.getFontSource();

            // scale the module size to printer dots
            double length = Double.parseDouble(sizeText);
            // For example a left text of 0.5 at scale 8 gives a module height of 4.0 dots, written
            // with its decimal fraction.
            length *= scale;

            String dataMatrixLength = Double.toString(length);

            // Columns and rows stay empty in ^BX, and the last parameter is fixed at 1.
            value += "^FO" + x + "," + y + newline;
            value += "^BX" + orientation + "," + dataMatrixLength + "," + total + ",,," + line
                    + ",," + "1" + newline;

            if (!fontSource.equals(zebraFontKey)) {

                value += "^FD" + data;
            } else {

                CounterRecord counter = new CounterRecord(image.getCounterSource(),copyCount,context);
                String counterValue = counter.buildSf();

                value += "^FD" + counterValue;
            }

            value += fieldEnd;
        }

        return value;
    }

    /**
     * Emits a Code 128 barcode for each line element from data that LabelBuilder derives from the
     * element's item table, optionally followed by a separate human readable text field; stops at
     * the first element whose group flag is not the yes value.
     */
    private String buildCode128s() {

        String value = "";
        String codeValue = "";
        String orientation = "?";

        for (int i = 0; i < labelDoc.getLineCount(); i++) {

            Ean128Element line = labelDoc.getLine(i);

            if (!line.getGroup().equals(yesValue)) break;

            ItemTable item = line.getTable();

            // LabelBuilder gets the table, context and project, and supplies both the encoded
            // barcode data and the display text used further down.
            LabelBuilder metaData = new LabelBuilder(item, context, labelDoc);

            codeValue = metaData.getBarcodeData();

            // The data is prefixed with >; then >8, which ZPL reads as start subset C followed by
            // FNC1.
            codeValue = encodingPrefixD + encodingPrefixA + codeValue;

            String x = Long.toString(Math.round(Double.parseDouble(line.getX()) * scale));
            String y = Long.toString(Math.round(Double.parseDouble(line.getY()) * scale));
            // Positions round to whole dots; bar height keeps its fractional part.
            String barHeight = Double.toString(Double.parseDouble(line.getBarHeight()) * scale);

            line.getShowText().equals(yesValue);

            if (line.getOrientation().equals(orientNormal)) {

                orientation = "N";
            }

            if (line.getOrientation().equals(orientRotated)) {

                orientation = "R";
            }

            if (line.getOrientation().equals(orientInverted)) {

                orientation = "I";
            }

            if (line.getOrientation().equals(orientBottom)) {

                orientation = "B";
            }

            String moduleWidth = line.getWidthRatio();

            value += "^FO" + x + "," + y + "^BY" + moduleWidth + ",3.0" + newline;
            // The printer's own interpretation line is turned off by the two N parameters; the
            // readable text, when wanted, is added as its own field below.
            value += "^BC" + orientation + "," + barHeight + ",N,N" + newline;

            value += "^FD" + codeValue + fieldEnd;

            // the human readable line is drawn as a separate text field
            if (line.getShowText().equals(yesValue)) {

                // Text size comes from the module width: altHeight is width times scale times 1.2
                // and altWidth is that times 1.5, so width 2 at scale 8 gives 19.2 and 28.8.
                double hR = Double.parseDouble(moduleWidth);

                hR *= scale;

                hR *= 1.2;

                String altHeight = Double.toString(hR);
                double printerDensity = 1.5;

                hR *= printerDensity;
                String altWidth = Double.toString(hR);

                String altX = null;
                String altY = null;

                // The text sits one scale step beyond the bars: below them for normal (y plus bar
                // height plus scale), left of them for rotated, above them for inverted and right
                // of them for bottom. These coordinates may carry a decimal fraction.
                if (line.getOrientation().equals(orientNormal)) {

                    altX = x;

                    double alteredY = Double.parseDouble(y);
                    alteredY += Double.parseDouble(barHeight);
                    alteredY += scale;
                    altY = Double.toString(alteredY);
                }

                if (line.getOrientation().equals(orientRotated)) {

                    altY = y;

                    double alteredX = Double.parseDouble(x);
                    alteredX -= scale;
                    alteredX -= Double.parseDouble(altWidth);
                    altX = Double.toString(alteredX);
                }

                if (line.getOrientation().equals(orientInverted)) {

                    altX = x;
                    double alteredY = Double.parseDouble(y);
                    alteredY -= scale;
                    alteredY -= Double.parseDouble(altWidth);
                    altY = Double.toString(alteredY);
                }

                if (line.getOrientation().equals(orientBottom)) {

                    altY = y;
                    double alteredX = Double.parseDouble(x);
                    alteredX += scale;
                    alteredX += Double.parseDouble(barHeight);
                    altX = Double.toString(alteredX);
                }

                value += "^FO" + altX + "," + altY + newline;
                // ^A0 uses built-in font 0 with the same rotation letter as the barcode, taking
                // altWidth as the first size value and altHeight as the second.
                value += "^A0" + orientation + "," + altWidth + "," + altHeight + newline;

                value += "^FD" + metaData.getDisplayText() + fieldEnd;
            }
        }

        return value;
    }

    /**
     * Emits Interleaved 2 of 5 barcodes with optional bearer lines. Data is cut to at most its
     * first 13 characters; shorter data is used as is.
     */
    private String buildInterleaved25s() {

        // Stops at the first shape whose group flag is not the yes value; orientation, declared
        // outside the loop, keeps its last value (initially ?) for a shape whose orientation
        // matches none of the four names.
        String value = "";
        String orientation = "?";
        String printText;

        for (int i = 0; i < labelDoc.getShapeCount(); i++) {

            BarcodeField shape = labelDoc.getShape(i);

            if (!shape.getGroup().equals(yesValue)) break;

            // A fresh LabelEstimator per shape; only its result and amount text are used, and the
            // three middle arguments are null.
            layout = new LabelEstimator(shape, context,
                    null, null, null,printerSettings);

            // The estimator result, scaled to dots, is the bearer line length; for example a
            // result of 30 at scale 8 gives 240.0.
            String number = layout.getResult();

            double widthItem = Double.parseDouble(number);
            widthItem *= scale;

            String length = Double.toString(widthItem);
            // The line width scaled to dots becomes the bearer line thickness.
            String lineWidthText = shape.getLineWidth();
            double lineWidth = Double.parseDouble(lineWidthText);
            lineWidth *= scale;

            String size = Double.toString(lineWidth);

            // Resize gap between the bars and the bearer lines

            double line = Double.parseDouble(shape.getGap());

            line *= scale;

            // Resize Label Offset

            String x = Long.toString(Math.round(Double.parseDouble(shape.getX()) * scale));
            String y = Long.toString(Math.round(Double.parseDouble(shape.getY()) * scale));
            String barHeight = Double.toString(Double.parseDouble(shape.getBarHeight()) * scale);
            String showText = shape.getShowText();

            if (showText.equals(yesValue)) {

                printText = "Y";
            } else {

                printText = "N";
            }

            // Bearer line commands are collected here and appended after the barcode field; they
            // stay empty unless the size text equals one of the two rotated style resources.
            String commands = "";

            if (shape.getOrientation().equals(orientNormal)) {

                orientation = "N";

                // Normal shapes get horizontal bearers, one ^GB at y minus gap and one at y plus
                // the scaled amount text plus gap. With y 100, gap 16 and amount 10 at scale 8
                // they land at 84.0 and 196.0.
                if (shape.getSizeText().equals(resources.getString(StringIds.rotatedStyleA))
                        || shape.getSizeText().equals(resources.getString(StringIds.rotatedStyleB))) {

                    commands += "^FO" + x + "," + Double.toString(Double.parseDouble(y) - line) + newline;
                    commands += "^GB" + length + ",0," + size + fieldEnd;

                    commands += "^FO" + x + "," + Double.toString(Double.parseDouble(y) 
                            + Double.parseDouble(layout.getAmountText()) * scale + line) + newline;
                    commands += "^GB" + length + ",0," + size + fieldEnd;
                }
            }

            // Rotated shapes get vertical bearers (^GB with zero width) at x minus gap and at x
            // plus the scaled amount plus gap.
            if (shape.getOrientation().equals(orientRotated)) {

                orientation = "R";

                if (shape.getSizeText().equals(resources.getString(StringIds.rotatedStyleA))
                        || shape.getSizeText().equals(resources.getString(StringIds.rotatedStyleB))) {

                    commands += "^FO" + Double.toString(Double.parseDouble(x) - line) + "," + y + newline;
                    commands += "^GB0," + length + "," + size + fieldEnd;

                    commands += "^FO" + Double.toString(Double.parseDouble(x) + Double.parseDouble(layout.getAmountText()) * scale + line)
                            + "," + y + newline;
                    commands += "^GB0," + length + "," + size + fieldEnd;
                }
            }

            // Inverted shapes use the same horizontal placement as normal ones.
            if (shape.getOrientation().equals(orientInverted)) {

                orientation = "I";

                if (shape.getSizeText().equals(resources.getString(StringIds.rotatedStyleA))
                        || shape.getSizeText().equals(resources.getString(StringIds.rotatedStyleB))) {

                    commands += "^FO" + x + "," + Double.toString(Double.parseDouble(y) - line) + newline;
                    commands += "^GB" + length + ",0," + size + fieldEnd;

                    commands += "^FO" + x + "," + Double.toString(Double.parseDouble(y) 
                            + Double.parseDouble(layout.getAmountText()) * scale + line) + newline;
                    commands += "^GB" + length + ",0," + size + fieldEnd;
                }
            }

            // Bottom shapes use the same vertical placement as rotated ones.
            if (shape.getOrientation().equals(orientBottom)) {

                orientation = "B";

                if (shape.getSizeText().equals(resources.getString(StringIds.rotatedStyleA))
                        || shape.getSizeText().equals(resources.getString(StringIds.rotatedStyleB))) {

                    commands += "^FO" + Double.toString(Double.parseDouble(x) - line) + "," + y + newline;
                    commands += "^GB0," + length + "," + size + fieldEnd;

                    commands += "^FO" + Double.toString(Double.parseDouble(x) + Double.parseDouble(layout.getAmountText()) 
                            * scale + line) + "," + y + newline;
                    commands += "^GB0," + length + "," + size + fieldEnd;
                }
            }

            double barWidth = Double.parseDouble(shape.getBarWidth());
            double pieces = Double.parseDouble(shape.getWideRatio());

            double slot = barWidth / pieces;

            roundTo(slot, 1);

            String data = shape.getData().substring(0, Math.min(13, shape.getData().length()));
            String moduleWidth = shape.getBarWidth();

            // A module width of 0 is raised to 1 before it goes into ^BY.
            if (moduleWidth.equals("0")) {

                moduleWidth = "1";
            }

            value += "^FO" + x + "," + y + "^BY" + moduleWidth + ",3.0" + newline;
            // ^B2 gets orientation, bar height, the interpretation flag, N for printing it above,
            // and Y for the check digit.
            value += "^B2" + orientation + "," + barHeight + "," + printText + ",N,Y" + newline;

            if (!shape.getFontSource().equals(zebraFontKey)) {

                value += "^FD" + data + fieldEnd;
            } else {

                CounterRecord counter = new CounterRecord(shape.getCounterSource(),copyCount,context);
                String counterValue = counter.buildSf();

                value += "^FD" + counterValue + fieldEnd;
            }

            // Bearer lines follow the barcode's ^FS, each as its own field.
            value += commands;
        }

        return value;
    }

    /**
     * Emits one PDF417 (^B7) field per sticker, stopping at the first sticker whose group flag is
     * not the yes value. orientation starts as 0 and mode as 1, and both carry over to the next
     * sticker when nothing matches.
     */
    private String buildPdf417s() {

        String value = "";
        String printText = "";
        String orientation = "0";
        String mode = "1";

        for (int i = 0; i < labelDoc.getStickerCount(); i++) {

            StickerElement sticker = labelDoc.getSticker(i);

            if (!sticker.getGroup().equals(yesValue)) break;

            if (sticker.getOrientation().equals(orientNormal)) {

                orientation = "N";
            }

            if (sticker.getOrientation().equals(orientRotated)) {

                orientation = "R";
            }

            if (sticker.getOrientation().equals(orientInverted)) {

                orientation = "I";
            }

            if (sticker.getOrientation().equals(orientBottom)) {

                orientation = "B";
            }

            String x = Long.toString(Math.round(Double.parseDouble(sticker.getX()) * scale));
            String y = Long.toString(Math.round(Double.parseDouble(sticker.getY()) * scale));

            // The size text picks a security level from 0 to 8.
            if (sticker.getSizeText().equals(resources.getString(StringIds.securityLevel0))) {

                mode = "0";
            }

            if (sticker.getSizeText().equals(resources.getString(StringIds.securityLevel1))) {

                mode = "1";
            }

            if (sticker.getSizeText().equals(resources.getString(StringIds.securityLevel2))) {

                mode = "2";
            }

            if (sticker.getSizeText().equals(resources.getString(StringIds.securityLevel3))) {

                mode = "3";
            }

            if (sticker.getSizeText().equals(resources.getString(StringIds.securityLevel4))) {

                mode = "4";
            }

            if (sticker.getSizeText().equals(resources.getString(StringIds.securityLevel5))) {

                mode = "5";
            }

            if (sticker.getSizeText().equals(resources.getString(StringIds.securityLevel6))) {

                mode = "6";
            }

            if (sticker.getSizeText().equals(resources.getString(StringIds.securityLevel7))) {

                mode = "7";
            }

            if (sticker.getSizeText().equals(resources.getString(StringIds.securityLevel8))) {

                mode = "8";
            }

            // The final ^B7 parameter is Y when the sticker's text value differs from the
            // empty-text resource, otherwise N.
            if (!sticker.getTextValue().equals(resources.getString(StringIds.emptyText))) {

                printText = "Y";
            } else {

                printText = "N";
            }

            String heightRatio = sticker.getHeightRatio();

            double rowHeight = Double.parseDouble(heightRatio);

            // Row height is the height ratio times one eighth of scale, so a ratio of 3 at scale 8
            // gives 3.0 dots.
            rowHeight *= (scale / 8.000);

            String rowHeightText = Double.toString(rowHeight);

            String columns = sticker.getColumns();

            String rows = sticker.getRows();

            String data = sticker.getData();

            value += "^FO" + x + "," + y + newline;
            // Module width 2 and ratio 3 are fixed for every sticker rather than taken from the
            // element.
            value += "^BY2,3" + newline;
            value += "^B7" + orientation + "," + rowHeightText + "," + mode + "," + columns + "," + rows + "," + printText + newline;

            if (!sticker.getFontSource().equals(zebraFontKey)) {

                value += "^FD" + data + fieldEnd;
            } else {

                CounterRecord counter = new CounterRecord(sticker.getCounterSource(),copyCount,context);

                String counterValue = counter.buildSf();

                value += "^FD" + counterValue + fieldEnd;
            }
        }

        return value;
    }

    /**
     * Emits one QR (^BQ) field per badge, stopping at the first badge whose group flag is not the
     * yes value.
     */
    private String buildQrCodes() {

        String value = "";

        String orientation = "N";

        String errorLevel = "H";

        for (int i = 0; i < labelDoc.getBadgeCount(); i++) {

            BadgeElement badge = labelDoc.getBadge(i);

            if (!badge.getGroup().equals(yesValue)) break;

            String x = Long.toString(Math.round(Double.parseDouble(badge.getX()) * scale));
            String y = Long.toString(Math.round(Double.parseDouble(badge.getY()) * scale));

            String data = badge.getData();
            String model = "2";

            // Model 2 unless the level text equals the qrSizeOne resource, which selects model 1.
            if (badge.getLevelText().equals(resources.getString(StringIds.qrSizeOne))) {

                model = "1";
            }

            String moduleSize = badge.getModuleSize();

            // Module size becomes a magnification counted in quarters and truncated: 0.5 gives 2,
            // 0.6 gives 2, and 3.0 gives 12, which the next check replaces.
            double magnification = Double.parseDouble(moduleSize) / 0.25;

            moduleSize = Integer.toString((int) magnification);

            // fall back to a size derived from the printer resolution when out of range
            if (Double.parseDouble(moduleSize) > 10 || Double.parseDouble(moduleSize) < 1) {

                // At scale 8 the fallback is 2; a scale below 4 truncates it to 0.
                double fallbackSize = scale / 4;

                moduleSize = Integer.toString((int) fallbackSize);
            }

            // errorLevel lives outside the loop, so a badge whose error level matches none of the
            // four carries the previous badge's letter, starting at H.
            if (badge.getErrorLevel().equals(resources.getString(StringIds.qrLevelH))) {

                errorLevel = "H";
            }

            if (badge.getErrorLevel().equals(resources.getString(StringIds.qrLevelL))) {

                errorLevel = "L";
            }

            if (badge.getErrorLevel().equals(resources.getString(StringIds.qrLevelQ))) {

                errorLevel = "Q";
            }

            if (badge.getErrorLevel().equals(resources.getString(StringIds.qrLevelM))) {

                errorLevel = "M";
            }

            // Only the no-mask value changes orientation, and only to N; since orientation starts
            // as N, ^BQ always receives N.
            if (badge.getMaskMode().equals(resources.getString(StringIds.qrMaskNone))) {

                orientation = "N";
            }

            value += "^FO" + x + "," + y + newline;
            value += "^BQ" + orientation + "," + model + "," + moduleSize + newline;

            if (!badge.getFontSource().equals(zebraFontKey)) {

                // QR field data starts with the error level letter and A, which ZPL reads as
                // automatic input mode, then a comma and the data.
                value += "^FD" + errorLevel + "A," + data + fieldEnd;
            } else {

                CounterRecord counter = new CounterRecord(badge.getCounterSource(),copyCount,context);

                String counterValue = counter.buildSf();

                value += "^FD" + errorLevel + "A," + counterValue + fieldEnd;
            }
        }

        return value;
    }

    /**
     * Emits EAN-13, EAN-8, Code 39 and Code 128 fields, stopping at the first element whose group
     * flag is not the yes value. moduleWidth, barcodeCommand and orientation are declared outside
     * the loop, so an element whose hint or orientation matches none of the names reuses the
     * previous element's values (initially 2, ? and ?) with empty data.
     */
    private String buildLinearBarcodes() {

        String orientation = "?";
        String value = "";
        String moduleWidth = "2";
        String barcodeCommand = "?";

        for (int i = 0; i < labelDoc.getElementCount(); i++) {

            Element element = labelDoc.getElement(i);

            if (!element.getGroup().equals(yesValue)) break;

            String x = Long.toString(Math.round(Double.parseDouble(element.getX()) * scale));
            String y = Long.toString(Math.round(Double.parseDouble(element.getY()) * scale));
            String barHeight = Double.toString(Double.parseDouble(element.getBarHeight()) * scale);
            String printText;

            if (element.getStyle().equals(yesValue)) {

                printText = "Y";
            } else {

                printText = "N";
            }

            if (element.getOrientation().equals(orientNormal)) {

                orientation = "N";
            }

            if (element.getOrientation().equals(orientRotated)) {

                orientation = "R";
            }

            if (element.getOrientation().equals(orientInverted)) {

                orientation = "I";
            }

            if (element.getOrientation().equals(orientBottom)) {

                orientation = "B";
            }

            // PaddedValue is built from the hint, tag2 and label2, and its formatted value is read
            // only in the two EAN branches.
            PaddedValue padded = new PaddedValue(element.getHint(), element.getTag2(),element.getLabel2(),
                    context,false);

            String data = "";

            // EAN types take the padded value and use the alignment string as module width, with 0
            // raised to 1.
            if (element.getHint().equals(ean13Type)) {

                data = padded.formatValue();

                moduleWidth = element.getAlignment();

                if(moduleWidth.equals("0"))moduleWidth = "1";

                barcodeCommand = "^BE" + orientation + "," + barHeight + "," + printText + ",N";
            }

            // Normal EAN 8 //
            if (element.getHint().equals(ean8Type)) {

                data = padded.formatValue();

                moduleWidth = element.getAlignment();

                if(moduleWidth.equals("0"))moduleWidth = "1";

                barcodeCommand = "^B8" + orientation + "," + barHeight + "," + printText + ",N";
            }

            // Both Code 39 hints use the raw label and the element's module width; tag2 equal to
            // the yes value turns on the check digit.
            if (element.getHint().equals(code39Type) 
                    || element.getHint().equals(code39AltType)){

                data = element.getLabel2();

                moduleWidth = element.getModuleWidth();

                String checkDigit = element.getTag2()
                        .equals(yesValue) ? "Y" : "N";

                barcodeCommand = "^B3" + orientation + "," + checkDigit + "," + barHeight + "," 
                + printText + ",N";
            }

            if(element.getHint().equals(code128Type) 
                    || element.getHint().equals(code128AltType) 
                    || element.getHint().equals(code128SubType)){

                // The two alternate Code 128 hints only prepend an invocation sequence to the
                // label: >: for the alt type and >; for the sub type.
                if(element.getHint().equals(code128AltType)){

                    data = encodingPrefixC + element.getLabel2();
                }

                if(element.getHint().equals(code128SubType)){

                    data = encodingPrefixD + element.getLabel2();
                }

                // each character is replaced by its two digit Code 128 value
                if(element.getHint().equals(code128Type)){

                    // Each character is looked up on its own and the two-digit results are joined
                    // after >9; for example AB becomes >93334. A character with no entry adds
                    // nothing.
                    for (int position = 0; position < element.getLabel2().length(); position++) {

                        String label = element.getLabel2();

                        data += encodingAlgorithmC(label.substring(position, position + 1));
                    }

                    data = encodingPrefixB + data;
                }

                // All three Code 128 hints take the alignment string as module width; tag2 decides
                // the last ^BC parameter.
                moduleWidth = element.getAlignment();

                String checkDigit = element.getTag2()
                        .equals(yesValue) ? "Y" : "N";

                barcodeCommand = "^BC" + orientation + "," + barHeight + "," + printText + ",N," + checkDigit;
            }

            // ^FO and ^BY share a line, then the chosen barcode command is appended with no
            // newline before ^FD.
            value += "^FO" + x + "," + y + "^BY" + moduleWidth + ",3.0" + newline;
            value += barcodeCommand;

            // For counter-sourced elements the data chosen above is discarded and replaced by the
            // CounterRecord value.
            if (!element.getFontSource().equals(zebraFontKey)) {

                value += "^FD";
            } else {

                CounterRecord counter = new CounterRecord(element.getCounterSource(),copyCount,context);

                value += "^FD";

                data = counter.buildSf();
            }

            value += data + fieldEnd;
        }

        return value;
    }

    /**
     * Emits ^GE ellipses, stopping at the first drawing whose title-or-subtitle flag is not the
     * yes value. The getters are used as they stand: getMimeType is x, getAngle is y, getFilePath
     * is thickness, getY2 and getHeight are the two axes, and getWidth holds the orientation.
     */
    private String buildEllipses() {

        String value = "";

        for (int i = 0; i < labelDoc.getDrawingCount(); i++) {

            DrawElement draw = labelDoc.getDrawing(i);

            if (!draw.getTitleOrSubtitle().equals(yesValue)) break;

            String x = Long.toString(Math.round(Double.parseDouble(draw.getMimeType()) * scale));
            String y = Long.toString(Math.round(Double.parseDouble(draw.getAngle()) * scale));
            String thickness = Integer.toString((int) (Double.parseDouble(draw
                    .getFilePath()) * scale));

            String width = Double.toString(Double.parseDouble(draw.getY2()) * scale);
            String height = Double.toString(Double.parseDouble(draw.getHeight()) * scale);

            // Any orientation other than normal swaps the two axes, so a 10 by 4 ellipse at scale
            // 8 is emitted as 32.0 by 80.0.
            if (!draw.getWidth().equals(orientNormal)) {

                String head = height;

                height = width;

                width = head;
            }

            value += "^FO" + x + "," + y + newline;
            // Thickness is truncated to whole dots and the line color is fixed to B.
            value += "^GE" + width + "," + height + "," + thickness + ",B" + fieldEnd;
        }

        return value;
    }

    /**
     * ^PQ gets the copy count with its other parameters fixed at 0, 1 and Y, and the footer closes
     * the format, which is why assemble calls this last.
     */
    private String buildPrintQuantity() {

        String value = "^PQ" +  copyCount + ",0,1,Y" + newline;
        value += footer;

        return value;
    }

    /**
     * Emits straight lines as ^GB boxes with one zero side, stopping at the first frame whose tag
     * is not the yes value. getLabel is x, getKind is y, getNote is the thickness and getExtra is
     * the length.
     */
    private String buildBoxes() {

        String value = "";

        for (int i = 0; i < labelDoc.getFrameCount(); i++) {

            SavedItem rectangle = labelDoc.getFrame(i);

            if (!rectangle.getTag().equals(yesValue)) break;

            String x = Long.toString(Math.round(Double.parseDouble(rectangle.getLabel()) * scale));
            String y = Long.toString(Math.round(Double.parseDouble(rectangle.getKind()) * scale));

            String thickness = Integer.toString((int) ((Double.parseDouble(rectangle.getNote())) * scale));

            String lineLength = Double.toString(Double.parseDouble(rectangle.getExtra()) * scale);

            String width = lineLength;
            String height = "0";

            // A size equal to boxMode keeps the line horizontal and any other size makes it
            // vertical; a length of 5 at scale 8 gives 40.0 on the non-zero side.
            if (!rectangle.getSize().equals(boxMode)) {

                width = "0";
                height = lineLength;
            }

            value += "^FO" + x + "," + y + newline;
            value += "^GB" + width + "," + height + "," + thickness + fieldEnd;
        }

        return value;
    }

    /**
     * Each layer is split by TextPaginator into text pieces that go through the same buildTextList
     * path as the markers, so the shared textGraphicCount keeps graphic names unique across all of
     * them.
     */
    private String buildFonts() {

        String value = "";

        TextPaginator pageManager;

        for (int i = 0; i < labelDoc.getLayerCount(); i++) {

            pageManager = new TextPaginator(context,labelDoc.getLayer(i));

            ArrayList<ItemBase> fonts = pageManager.getPieces();

            String work = buildTextList(fonts);

            value += work;
        }      

        return value;
    } 

    /**
     * Each note becomes a stored graphic named PICTURE plus its index, and the bundled placeholder
     * replaces the file when the summary equals the placeholder name. Images use the threshold, so
     * dark pixels print black and fully transparent pixels stay blank.
     */
    private String buildImages() {

        String value = "";

        for (int i = 0; i < labelDoc.getNoteCount(); i++) {

            ThumbnailItem tile = labelDoc.getNote(i);

            // check if the bundled placeholder is used
            if (tile.getSummary().equals(context.getResources().getString(StringIds.placeholderName)) ) {

                // get bundled image
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                        Drawables.placeholderImage);

                // Target size in dots comes from getNote and getExtra, while getLabel and getKind
                // give the origin and getSize the orientation; the scaled bitmap is what
                // bitmapToGraphic reads pixel by pixel.
                int width = (int) (Double.parseDouble(tile.getNote()) * scale);

                int height = (int) (Double.parseDouble(tile.getExtra()) * scale);

                BitmapScaler scaler = new BitmapScaler();

                bmp = scaler.scale(bmp, width, height);

                // add image to label using bundled image
                value += bitmapToGraphic(bmp, tile.getNote(), tile.getExtra(), tile.getLabel(),
                        tile.getKind(), tile.getSize(), "PICTURE" + i,true);

            } else {

                // decode file into bitmap
                Bitmap bmp = BitmapFactory.decodeFile(tile.getSummary());

                // A file that cannot be decoded is skipped; the index i still names the later
                // notes, so their graphic names keep their positions.
                if (bmp == null) {
                    continue;
                }

                int width = (int) (Double.parseDouble(tile.getNote()) * scale);

                int height = (int) (Double.parseDouble(tile.getExtra()) * scale);

                BitmapScaler scaler = new BitmapScaler();

                bmp = scaler.scale(bmp, width, height);

                // add bitmap to code for printing
                value += bitmapToGraphic(bmp, tile.getNote(), tile.getExtra(), tile.getLabel(),
                        tile.getKind(), tile.getSize(), "PICTURE" + i,true);
            }
        }

        return value;
    }

    /**
     * Writes the per-format settings that follow ^XA: units, print orientation, label length and
     * width, media type, media tracking, tear-off, darkness and, when no config block is sent,
     * speed.
     */
    private String buildFormatSetup() {

        String value = "";

        // set units to dots
        value = "^MUd" + newline;

        // Set print orientation.

        if (pageSetup.getSize().equals(resources.getString(StringIds.pageNormalA))) {

            // Three page size values give ^PON and pageInverted gives ^POI; a size matching none
            // of them writes no ^PO line.
            value += "^PON" + newline;
        }

        if (pageSetup.getSize().equals(resources.getString(StringIds.pageNormalB))) {

            value += "^PON" + newline;
        }

        if (pageSetup.getSize().equals(resources.getString(StringIds.pageInverted))) {

            value += "^POI" + newline;
        }

        if (pageSetup.getSize().equals(resources.getString(StringIds.pageNormalC))) {

            value += "^PON" + newline;
        }

        // set page length

        String conversion = ConfigItem.getSharedLabel();

        // Label length comes from the shared label value on ConfigItem, scaled and truncated; 50.5
        // at scale 8 gives ^LL404.
        double dots = Double.parseDouble(conversion);

        dots *= scale;

        String pageLength = Integer.toString((int) dots);

        value += "^LL" + pageLength + newline;

        // set page width

        conversion = ConfigItem.getSharedPath();

        dots = Double.parseDouble(conversion);

        dots *= scale;

        conversion = Integer.toString((int) dots);

        // Page width follows the same rule, using the shared path value.
        value += "^PW" + conversion + newline;

        // set thermal transfer mode

        if (printerSettings.getLanguage().equals(resources.getString(StringIds.mediaThermalA))
                || printerSettings.getLanguage().equals(resources.getString(StringIds.mediaThermalB))) {

            // The printer language setting, compared with media resources, decides between thermal
            // transfer (^MTT) and direct (^MTD); a value matching neither writes no ^MT line.
            value += "^MTT" + newline;
        }

        // set direct transfer mode

        if (printerSettings.getLanguage().equals(resources.getString(StringIds.mediaDirect))) {

            value += "^MTD" + newline;
        }

        // set gap sense

        String testString = "N";

        // Media tracking defaults to N; the three gap-sense kinds give Y and the two bar-sense
        // kinds give M.
        if (labelDoc.getSettings().getKind().equals(context.getString(StringIds.gapSenseA))) {

            testString = "Y";
        } else if (labelDoc.getSettings().getKind().equals(context.getString(StringIds.gapSenseB))) {

            testString = "Y";
        } else if (labelDoc.getSettings().getKind().equals(context.getString(StringIds.gapSenseC))) {

            testString = "Y";
        }

        // set bar code sense
        if (labelDoc.getSettings().getKind().equals(context.getString(
                StringIds.barSenseA))) {

            testString = "M";
        } else if (labelDoc.getSettings().getKind().equals(context.getString(
                StringIds.barSenseB))) {

            testString = "M";
        }

        value += "^MN" + testString + ",0" + newline;

        // set tear-off position as three digits
        testString = "000" +
                Integer.toString((int)(Double.parseDouble(printerSettings.getPort()) * scale));

        // The tear-off value is left-padded with zeros and cut to its last three characters: port
        // 2 at scale 8 gives 16, padded to 00016, so ~TA016; a value of 1234 would be written as
        // 234.
        value += "~TA" + testString.substring(testString.length()-3,testString.length()) + newline;

        // set media darkness
        value += "^MD" + printerSettings.getWidth() + newline;

        // set print speed
        if (!hasConfig) {

            // getDensity supplies the ^PR value, just as getWidth supplies ^MD above.
            value += "^PR" + printerSettings.getDensity() + newline;
        }

        return value;
    }

    /**
     * Emits rounded ^GB rectangles, stopping at the first section whose subtitle is not the yes
     * value. getLabel and getKind give x and y, getAuthor the thickness and getCategory the
     * rounding value.
     */
    private String buildRules() {

        String value = "";

        for (int i = 0; i < labelDoc.getSectionCount(); i++) {

            LayoutItem line = labelDoc.getSection(i);

            if (!line.getSubtitle().equals(yesValue)) break;

            // Rules truncate coordinates to whole dots where the other fields round them.
            String x = Integer.toString((int) (Double.parseDouble(line.getLabel()) * scale));
            String y = Integer.toString((int) (Double.parseDouble(line.getKind()) * scale));

            String thickness = Integer.toString((int) ((Double.parseDouble(line.getAuthor()) * scale)));

            // Region and extra are the two sides; a size equal to the normal orientation name
            // swaps them, then each side is scaled and truncated to whole dots.
            String widthNlh = line.getRegion();
            String heightNlh = line.getExtra();

            if (line.getSize().equals(orientNormal)) {

                widthNlh = line.getExtra();
                heightNlh = line.getRegion();
            }

            String width = Integer.toString((int) (Double.parseDouble(widthNlh) * scale));
            String height = Integer.toString((int) (Double.parseDouble(heightNlh) * scale));

            String rounding = line.getCategory();

            value += "^FO" + x + "," + y + newline;
            value += "^GB" + width + "," + height + "," + thickness + ",B," + rounding + fieldEnd;
        }

        return value;
    }

    /**
     * Returns the ~HS host status request on its own; it is not part of the assembled output.
     */
    public String hostStatusCommand() {

        return "~HS";
    }

    /**
     * Empty when the project was null.
     */
    public String getOutput() {
        return output;
    }

    /**
     * Markers go straight through buildTextList, sharing its counter for graphic names with the
     * layered text.
     */
    private String buildTextBlocks() {

        ArrayList<ItemBase> marks = labelDoc.getMarkers();

        return buildTextList(marks);
    }

    /**
     * Turns a list of text items into ZPL. Outside preview, items in an Android font are drawn
     * into a bitmap and sent as a stored graphic; others become ^A text fields. Processing ends at
     * the first null item or the first item whose note is the stop note, and a bitmap allocation
     * failure returns what was built so far.
     */
    private String buildTextList(ArrayList<ItemBase> marks){

        String value = "";

        for (int i = 0; i < marks.size(); i++) {

            ItemBase mark = marks.get(i);

            if (mark == null) break;

            // A missing note is replaced, in the item itself, with the default note before the
            // stop check reads it.
            if(mark.getNote() == null){

                mark.setNote(resources.getString(StringIds.defaultNote));
            }


            if (mark.getNote().equals(resources.getString(StringIds.stopNote))) {

                break;
            }

            // fields using the zebra font are printed with built-in font 0
            if (mark.getSize().equals(resources.getString(StringIds.zebraFontId))) {

                mark.setDate("Zebra Font 0");
            }

            // get font
            PrinterFontList fontList = new PrinterFontList();

            // FontProfile, looked up by the item's font name, decides which path the text takes
            // and which styles the font supports.
            FontProfile profile = new FontProfile(context,mark.getDate());

            // Android fonts are drawn into a bitmap and sent as a graphic
            if (profile.getAndroidFont()
                    && !mark.getSize().equals(zebraFontKey) && !isPreview) {

                // The text is drawn in opaque black, the one color that bitmapToGraphic turns into
                // a set bit when called without the threshold.
                Paint brush = new Paint();
                brush.setColor(0xFF000000);

                // Text size in pixels is the category size in dots times 1.35, so 3 at scale 8
                // gives 32.4, truncated to 32.
                double alpha = Double.parseDouble(mark.getCategory());
                alpha *= scale;

                int textSize = (int) (alpha * 1.35);

                brush.setTextSize(textSize);

                // fontFace only takes effect through the style branches below; with no matching
                // style, or a profile without that style, the Paint keeps its default typeface.
                Typeface fontFace = Typeface.SANS_SERIF;

                if (mark.getDate().equals("Android Serif")) {fontFace = Typeface.SERIF;}

                if (mark.getDate().equals("Android Sans Serif")) {fontFace = Typeface.SANS_SERIF;}

                if (mark.getDate().equals("Android Monospace")) {fontFace = Typeface.MONOSPACE;}


                // Bold needs the profile's bold support, while both italic and bold italic depend
                // on its italic support.
                if (mark.getSubtitle().equals(resources.getString(StringIds.styleBold))) {

                    if(profile.getBold()) {brush.setTypeface(Typeface.create(fontFace, Typeface.BOLD));}
                }

                if (mark.getSubtitle().equals(resources.getString(StringIds.styleItalic))) {

                    if(profile.getItalic()) {brush.setTypeface(Typeface.create(fontFace, Typeface.ITALIC));}
                }

                if (mark.getSubtitle().equals(resources.getString(StringIds.styleBoldItalic))) {

                    if(profile.getItalic()) { brush.setTypeface(Typeface.create(fontFace, Typeface.BOLD_ITALIC));}
                }

                Rect textBounds = new Rect();

                // get a bounds around the text

                brush.getTextBounds(mark.getLabel(), 0, mark.getLabel().length(), textBounds);

                // text width from the character width plus a third of it for each gap

                float textWidth = mark.getLabel().length() * Float.parseFloat(mark.getTag())
                        + (mark.getLabel().length() - 1) * (Float.parseFloat(mark.getTag()) / 3.0F);

                // Three characters with a tag width of 2 give 3 * 2 + 2 * 2 / 3 = 7.33 layout
                // units.
                double commandWidth = textWidth;

                // The horizontal scale stretches the measured text to the estimated width in dots:
                // at scale 8, a 7.33-wide text whose bounds measure 40 pixels gets a factor of
                // about 1.47.
                float newScaling = (float) (scale * commandWidth / textBounds.width());

                // Rotated or bottom text longer than five characters is widened by a further 6
                // percent.
                if(      (mark.getKind().equals
                        (resources.getString(StringIds.orientationRotated))
                        )
                        || (mark.getKind().equals
                                (resources.getString(StringIds.orientationBottom))
                                )
                        ){

                    if(mark.getLabel().length() > 5){newScaling = (float) (newScaling * 1.06);}
                }

                // add scaling to font object.

                brush.setTextScaleX(newScaling);

                // Padding is a quarter of the text width, truncated but at least 1: a width of
                // 7.33 gives 1.
                int padding = (int) (textWidth / 4.0F);

                if(padding == 0){padding++;}

                // The extra height below the text is a third of the category size, making the
                // bitmap 4/3 of the text size tall.
                double height = Double.parseDouble(mark.getCategory()) / 3.0;

                float paddedWidth = textWidth + padding;

                // For the example above the bitmap is (7.33 + 1) * 8 = 66 pixels wide and (3 + 1)
                // * 8 = 32 pixels tall.
                int bitmapWidth = (int) (Double.parseDouble(Float.toString(paddedWidth)) * scale);
                int bitmapHeight = (int) ((Double.parseDouble(mark.getCategory()) + height) * scale);

                Bitmap bmp;

                // Bitmap.createBitmap throws IllegalArgumentException for a zero or negative size;
                // the error is logged, a toast is shown, and the text built so far is returned,
                // dropping the remaining items.
                try{bmp = Bitmap.createBitmap
                        ( bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888 );}catch (IllegalArgumentException e){
                    logger.logError(ZplLabelBuilder2.class.getSimpleName(),new Object() {}.
                            getClass().getEnclosingMethod().getName(),e.getMessage());
                    Toast.makeText(context,resources.getString(StringIds.printErrorToast),
                            Toast.LENGTH_LONG).show();
                    return value;
                }

                String x;
                String y;

                // The graphic origin is in layout units, since bitmapToGraphic scales it later.
                // Normal text moves up by one text size; a kind that matches none of the four
                // names stays at 0,0.
                if(mark.getKind().equals(orientNormal)){

                    x = mark.getRegion();
                    y = Double.toString(Double.parseDouble(mark.getAuthor())
                            - Double.parseDouble(mark.getCategory()));
                } else {

                    x = "0";
                    y = "0";
                }

                // Rotated text shifts left by the extra height; inverted shifts left by the text
                // width plus padding and up by the extra height; bottom shifts left by the text
                // size and up by the padded width.
                if(mark.getKind().equals(orientRotated)) {

                    x = Double.toString(Double.parseDouble(mark.getRegion()) - height);

                    y = mark.getAuthor();}

                if(mark.getKind().equals(orientInverted)){

                    x = Double.toString(Double.parseDouble(mark.getRegion()) - commandWidth - padding);
                    y = Double.toString(Double.parseDouble(mark.getAuthor()) - height);

                    if(Double.parseDouble(y) < 0){y = "0";}
                }

                if(mark.getKind().equals(orientBottom)){

                    x = Double.toString(Double.parseDouble(mark.getRegion())
                            - Double.parseDouble(mark.getCategory()));
                    y = Double.toString(Double.parseDouble(mark.getAuthor()) - paddedWidth);
                }

                // Negative origins are clamped to 0.
                if(Double.parseDouble(x) < 0){x = "0";}

                if(Double.parseDouble(y) < 0){y = "0";}

                // image component
                Canvas engine = new Canvas();
                // Text is drawn one pixel from the left with its baseline at the text size in
                // dots, leaving the lower third of the bitmap below the baseline.
                engine.setBitmap(bmp);
                engine.drawText(mark.getLabel(),1,(int) (Double.parseDouble(mark.getCategory())
                        * scale ), brush);

                // Width and height go back in layout units because bitmapToGraphic multiplies them
                // by scale again; the threshold is off and the name uses the running counter.
                String graphicWidth = Float.toString(paddedWidth);

                String graphicHeight = Double.toString(Double.parseDouble(mark.getCategory())
                        + height);

                value += bitmapToGraphic(bmp, graphicWidth, graphicHeight, x, y, mark.getKind(), "TEXT" + (textGraphicCount++),false);            
            } else {

                String fontFile;
                String fontCode;

                // On the built-in path, font none uses font 0 with no file; a shadowed profile
                // uses font 2 with ,B:<font>.ttf appended to the ^A command; otherwise an inverted
                // profile takes its code from PrinterFontList and the rest fall back to font 0.
                if (mark.getDate().equals(resources.getString(StringIds.fontNone))) {

                    fontFile = "";

                    fontCode = "0";
                } else if (profile.getShadowed()) {

                    fontFile = ",B:" + mark.getDate() + ".ttf";

                    fontCode = "2";
                } else {

                    if (profile.getInverted()) {

                        fontCode = fontList.getFontCode(mark.getDate());
                    } else {

                        fontCode = "0";
                    }

                    fontFile = "";
                }

                // scale up font string
                String fontWidth = Integer.toString((int) ((Double.parseDouble(mark.getTag())) * scale * 2.91));
                // Width is tag times scale times 2.91 and height is the category size times scale
                // plus 2.5 times scale: tag 2 and category 3 at scale 8 give 46 and 44.
                String fontHeight = Integer.toString((int) ((Double.parseDouble(mark.getCategory()))
                        * scale + (scale * 2.5)));

                Paint measure = new Paint();

                Rect bounds = new Rect();

                measure.getTextBounds(mark.getLabel(), 0, mark.getLabel().length(), bounds);

                // Same width estimate as the graphic path, in layout units, used for the offsets
                // below.
                float length1 = mark.getLabel().length() * Float.parseFloat(mark.getTag())
                        + (mark.getLabel().length() - 1) * (Float.parseFloat(mark.getTag()) / 3.0F);

                String rotation;
                int yOffset;
                int xOffset;

                // Offsets move the ^FO origin per rotation: bottom moves up by the text width less
                // one character and left by the size; rotated moves left by a third of the font
                // height; inverted moves left by the text width less one character and up by three
                // scale steps; normal moves up by the font height less three scale steps, so
                // height 44 at scale 8 moves up 20 dots.
                if (mark.getKind().equals(resources.getString(StringIds.orientationBottom))) {

                    yOffset = (int) (Double.parseDouble(mark.getTag()) * scale) + -(int) (length1 * scale);
                    rotation = "B";
                    xOffset = -(int) (Double.parseDouble(mark.getCategory()) * scale);
                } else if (mark.getKind().equals(resources.getString(StringIds.orientationRotated))) {

                    int quarterHeight = (int) Double.parseDouble(fontHeight) / 4;
                    xOffset = -(int) Double.parseDouble(fontHeight) / 3;
                    rotation = "R";
                    yOffset = 0;
                } else if (mark.getKind().equals(resources.getString(StringIds.orientationInverted))) {

                    yOffset = (int) -(3.0 * scale);
                    xOffset = -(int) (length1 * scale) + (int) (Double.parseDouble(mark.getTag()) * scale);
                    rotation = "I";
                } else {

                    yOffset = (int) (-Integer.parseInt(fontHeight) + scale * 3.0);
                    rotation = "N";
                    xOffset = 0;
                }

                // The origin is scaled and truncated to whole dots after the offset is added.
                value += "^FO" + Integer.toString((int) (Double.parseDouble(mark.getRegion()) * scale) + xOffset) 
                + "," 
                + Integer.toString((int) (Double.parseDouble(mark.getAuthor()) * scale + yOffset)) 
                + newline;

                // ^A takes the font code and rotation letter run together, then height, width and
                // the optional font file.
                value += "^A" + fontCode + rotation + "," + fontHeight + "," + fontWidth 
                                + fontFile + newline;

                // Counter-sourced text takes its counter source from getExtra.
                if (!mark.getSize().equals(zebraFontKey)) {

                    value += "^FD" + mark.getLabel(); 
                } else {

                    CounterRecord counter = new CounterRecord(mark.getExtra(),copyCount,context);

                    String counterValue = counter.buildSf();

                    value += "^FD" + counterValue; 
                }

                value += fieldEnd;
            }         
        }

        return value;
    }            

    /**
     * Sets every delimiter, ZPL fragment and localized comparison string, then the scale and the
     * config flag; it has to run before any builder.
     */
    private void initFields() {

        // Lines end in CR LF, and each field is closed by ^FS on a line of its own.
        newline = "\r\n";
        fieldEnd = newline + "^FS" + newline;
        encodingCommand = "^CI28" + newline;
        header = "^XA" + newline + encodingCommand;
        footer = "^XZ" + newline;

        encodingPrefixA = ">8";
        encodingPrefixB = ">9";
        encodingPrefixC = ">:";
        encodingPrefixD = ">;";

        orientNormal = resources.getString(StringIds.orientationNormal);
        orientRotated = resources.getString(StringIds.orientationRotated);
        orientInverted = resources.getString(StringIds.orientationInverted);
        orientBottom = resources.getString(StringIds.orientationBottom);
        boxMode = resources.getString(StringIds.boxModeValue);
        ean13Type = resources.getString(StringIds.ean13Value);
        ean8Type = resources.getString(StringIds.ean8Value);
        code39Type = resources.getString(StringIds.code39Value);
        code39AltType = resources.getString(StringIds.code39AltValue);
        code128Type = resources.getString(StringIds.code128Value);
        code128AltType = resources.getString(StringIds.code128AltValue);
        code128SubType = resources.getString(StringIds.code128SubValue);
        zebraFontKey = resources.getString(StringIds.zebraFontId);
        yesValue = context.getResources().getString(StringIds.yesText);

        // get correct scaling factor

        PrinterSettings2 printer = new PrinterSettings2(context
                , printerSettings.getModel(),printerSettings.getAddress());

        String model = printer.getModelName(); 

        // The model name from PrinterSettings2 has to parse as a number, because it becomes scale.
        scale = Double.parseDouble(model);

        // The printer address decides hasConfig, which gates the configuration block and the ^PR
        // line.
        PrinterFlagReader flagReader = new PrinterFlagReader(printerSettings.getAddress());

        hasConfig = flagReader.hasFlag();
    }

    /**
     * Turns a bitmap into a ~DG stored graphic plus an ^FO/^XG recall. Width, height, x and y
     * arrive in layout units and are scaled here, and the orientation decides how the pixels are
     * rearranged before encoding. Rows are padded to whole bytes and written as hex, one line per
     * row.
     */
    private String bitmapToGraphic(Bitmap bmp, String width, String height, String x
            , String y, String orientation, String name, boolean useThreshold){

        int outerSize;
        int innerSize;
        int[][] pixels;

        // In both branches the working array has the scaled height as rows and the scaled width as
        // columns: a 10 by 4 graphic at scale 8 gives pixels[32][80], which rotated and bottom
        // fill width-first.
        if (!orientation.equals(orientNormal) &&
                !orientation.equals(orientInverted)) {

            outerSize = (int) (Double.parseDouble(width) * scale);
            innerSize = (int) (Double.parseDouble(height) * scale);

            pixels = new int[innerSize][outerSize];

        } else {

            outerSize = (int) (Double.parseDouble(height) * scale);
            innerSize = (int) (Double.parseDouble(width) * scale);

            pixels = new int[outerSize][innerSize];
        }

        double graphicHeight;
        double graphicWidth;

        // convert the pixels into a 0/1 matrix; with the threshold any dark channel counts as black

        if (orientation.equals(orientNormal)) {

            for(int row = 0; row < outerSize; row++) {

                for(int column = 0; column < innerSize; column++) {

                    // Normal graphics copy the bitmap straight across, row by row.
                    int pixel = bmp.getPixel(column, row);

                    // Exact opaque black always sets a bit; with the threshold, 0xFF606060 also
                    // counts as black while 0xFF808080 stays white.
                    int bit = pixel == 0xFF000000 ? 1 : 0;

                    // With the threshold, any channel below 100 marks the pixel black, but a fully
                    // transparent pixel (all channels 0) stays white. Text bitmaps pass
                    // false, so their transparent background stays white.
                    if(useThreshold && (pixel >>> 24) != 0 && ((pixel >> 16 & 0xFF) < 100 || (pixel >> 8 & 0xFF) < 100
                            || (pixel & 0xFF) < 100)){bit = 1;}

                    pixels[row][column] = bit;
                }
            }

            graphicHeight = (int) (Double.parseDouble(height) * scale);
            graphicWidth = (int) (Double.parseDouble(width) * scale);

        } else if (orientation.equals(orientRotated)) {

            // Rotated: each bitmap column is read from the bottom up, so after the transpose below
            // matrix[r][c] holds bitmap pixel (r, innerSize - 1 - c), and the stored graphic is
            // the scaled height wide and the scaled width tall.
            for(int column = 0; column < outerSize; column++) {

                int target = 0;

                for(int row = innerSize - 1; row >= 0; row--) {

                    int pixel = bmp.getPixel(column, row);

                    int bit = pixel == 0xFF000000 ? 1 : 0;

                    if(useThreshold && (pixel >>> 24) != 0 && ((pixel >> 16 & 0xFF) < 100 || (pixel >> 8 & 0xFF) < 100
                            || (pixel & 0xFF) < 100)){bit = 1;}

                    pixels[target][column] = bit;

                    target++;
                }
            }

            graphicHeight = (int) (Double.parseDouble(width) * scale);
            graphicWidth = (int) (Double.parseDouble(height) * scale);

        }else if(orientation.equals(orientInverted)){

            // Inverted: rows and columns are both read in reverse, so pixels[r][c] holds bitmap
            // pixel (innerSize - 1 - c, outerSize - 1 - r), a half turn.
            int targetRow = 0;

            for(int row = outerSize - 1; row >= 0; row-- ) {

                int targetColumn = 0;

                for(int column = innerSize - 1; column >= 0; column-- ) {

                    int pixel = bmp.getPixel(column, row);

                    int bit = pixel == 0xFF000000 ? 1 : 0;

                    if(useThreshold && (pixel >>> 24) != 0 && ((pixel >> 16 & 0xFF) < 100 || (pixel >> 8 & 0xFF) < 100
                            || (pixel & 0xFF) < 100)){bit = 1;}

                    pixels[targetRow][targetColumn] = bit;

                    targetColumn++;
                }

                targetRow++;
            }

            graphicHeight = (int) (Double.parseDouble(height) * scale);
            graphicWidth = (int) (Double.parseDouble(width) * scale);

        }else if(orientation.equals(orientBottom)){

            // Bottom: bitmap columns are read from the right, so after the transpose matrix[r][c]
            // holds bitmap pixel (outerSize - 1 - r, c).
            int targetColumn = 0;

            for(int column = outerSize - 1; column >= 0; column-- ) {

                for(int row = 0; row < innerSize; row++ ) {

                    int pixel = bmp.getPixel(column, row);

                    int bit = pixel == 0xFF000000 ? 1 : 0;

                    if(useThreshold && (pixel >>> 24) != 0 && ((pixel >> 16 & 0xFF) < 100 || (pixel >> 8 & 0xFF) < 100
                            || (pixel & 0xFF) < 100)){bit = 1;}

                    pixels[row][targetColumn] = bit;
                }

                targetColumn++;
            }

            graphicHeight = (int) (Double.parseDouble(width) * scale);
            graphicWidth = (int) (Double.parseDouble(height) * scale);

        } else {

            // An orientation matching none of the four names yields a zero-sized graphic with no
            // hex rows.
            graphicHeight = 0.0;
            graphicWidth = 0.0;
        }

        // For a width of 20, two full bytes plus a third for the remainder of 4 make 3, and since
        // 3 / 2 is above 0 a fourth is added, with paddedWidth 24; any width above 8 dots gets
        // this extra byte.
        int bytesPerRow = (int) (graphicWidth / 8.0);
        int remainder = (int) (graphicWidth % 8.0);

        if (remainder > 0) {bytesPerRow++;}

        double paddedWidth = graphicWidth + remainder;

        if (bytesPerRow / 2 > 0) {bytesPerRow++;}

        String rowBytes = Integer.toString(bytesPerRow);
        // totalBytes is written through Double.toString, so 4 bytes times 10 rows appears as 40.0.
        String totalBytes = Double.toString(bytesPerRow * graphicHeight);

        // matrix has graphicHeight rows and paddedWidth columns; cells outside the copied pixel
        // area stay 0 and form the right-hand padding.
        int[][] matrix = new int[(int) graphicHeight][(int) paddedWidth];

        // Build Matrix
        for(int row = 0; row < graphicHeight; row++ ){

            for(int column = 0; column < paddedWidth; column++ ){

                // Rotated and bottom pixels were stored width-first, so they are transposed here;
                // normal and inverted copy straight across.
                if(row < outerSize && column < innerSize){

                    if(!orientation.equals(orientNormal) && !orientation.equals(orientInverted)){

                        matrix[row][column] = pixels[column][row];
                    }else{

                        matrix[row][column] = pixels[row][column];
                    }
                }
            }
        }

        // Add hex characters to matrix

        String hexData = "";
        String nibble = "";

        // Each row is read four cells at a time and each group becomes one hex digit with the
        // first cell as the high bit: 1,0,1,1 gives B.
        for(int row = 0; row < graphicHeight; row++ ){

            String hexLine = "";

            for(int column = 0; column < paddedWidth; column += 4){

                // When a group of four runs past the matrix edge, the catch keeps the string built
                // so far and appends one 0; only a result that equals one of the sixteen patterns
                // below adds a digit.
                try{

                    nibble = Integer.toString(matrix[row][column]);
                    nibble += Integer.toString(matrix[row][column + 1]);
                    nibble += Integer.toString(matrix[row][column + 2]);
                    nibble += Integer.toString(matrix[row][column + 3]);

                }catch (ArrayIndexOutOfBoundsException e){

                    nibble += "0";
                }

                if(nibble.equals("0000")){hexLine += "0";}
                if(nibble.equals("0001")){hexLine += "1";}
                if(nibble.equals("0010")){hexLine += "2";}
                if(nibble.equals("0011")){hexLine += "3";}
                if(nibble.equals("0100")){hexLine += "4";}
                if(nibble.equals("0101")){hexLine += "5";}
                if(nibble.equals("0110")){hexLine += "6";}
                if(nibble.equals("0111")){hexLine += "7";}
                if(nibble.equals("1000")){hexLine += "8";}
                if(nibble.equals("1001")){hexLine += "9";}
                if(nibble.equals("1010")){hexLine += "A";}
                if(nibble.equals("1011")){hexLine += "B";}
                if(nibble.equals("1100")){hexLine += "C";}
                if(nibble.equals("1101")){hexLine += "D";}
                if(nibble.equals("1110")){hexLine += "E";}
                if(nibble.equals("1111")){hexLine += "F";}
            }

            // Rows are right-padded with zeros and cut to exactly bytesPerRow * 2 hex digits, so a
            // width of 20 gives six digits padded to eight.
            hexData += (hexLine + "0000000000").substring(0, bytesPerRow * 2) + newline;
        }

        // The origin is scaled and truncated to whole dots here.
        String originX = Integer.toString((int) (Double.parseDouble(x) * scale));

        String originY = Integer.toString((int) (Double.parseDouble(y) * scale));

        // store the graphic on the printer and recall it at the origin
        String value = "~DGR:IMAGE" + name + ".GRF," + totalBytes + "," + rowBytes + "," + newline; 

        value += hexData;

        // The graphic is stored on R: as IMAGE plus the given name and recalled at the origin at
        // magnification 1,1.
        value += "^FO" + originX + "," + originY 
                + "^XGR:IMAGE"+name+".GRF,1,1^FS" + newline;

        return value;
    }

    /**
     * Rounds to the given number of decimals, treating negative places as 0: roundTo(2.346, 1)
     * gives 2.3.
     */
    private double roundTo(double value, int places) {

        double factor = (long) Math.pow(10, places < 0 ? 0 : places);

        return Math.round(value * factor) / factor;
    }

    /**
     * Builds the whole job into output in a fixed order; each element builder only runs when its
     * count is above zero, and the quantity line with ^XZ always comes last.
     */
    private void assemble(){

        output = "";

        // The configuration block goes before ^XA, so it stands outside the ZPL format.
        if(hasConfig){

            // printer configuration block

            output += buildConfig();
        }

        // global printer settings
        output += header;

        // Format settings come straight after the header, before any field.
        output += buildFormatSetup();

        if (labelDoc.getElementCount() > 0) {

            output += buildLinearBarcodes();
        }

        if (labelDoc.getShapeCount() > 0) {

            output += buildInterleaved25s();
        }

        if (labelDoc.getLineCount() > 0) {

            output += buildCode128s();
        }

        if (labelDoc.getStickerCount() > 0) {

            output += buildPdf417s();
        }

        if (labelDoc.getBadgeCount() > 0) {

            output += buildQrCodes();
        }

        if (labelDoc.getImageCount() > 0) {

            output += buildDataMatrices();
        }

        if (labelDoc.getTextCount() > 0) {

            output += buildAnsiBarcodes();
        }

        if (labelDoc.getSectionCount() > 0) {

            output += buildRules();
        }

        if (labelDoc.getFrameCount() > 0) {

            output += buildBoxes();
        }

        if (labelDoc.getDrawingCount() > 0) {

            output += buildEllipses();
        }

        if (labelDoc.getMarkerCount() > 0) {

            output += buildTextBlocks();
        }

        if (labelDoc.getLayerCount() > 0) {

            output += buildFonts();
        }

        if (labelDoc.getNoteCount() > 0) {

            output += buildImages();
        }

        output += buildPrintQuantity();
    }

    // builds the printer configuration block sent before the label format

    public String buildConfig(){

        // Builds a CONFIG.SYS definition from the label length and width, the printer height and
        // the post-feed setting, all scaled to dots, plus the feed mode stored in the app config
        // database; assemble sends it first when hasConfig is set.
        String value = "";

        String lengthDots = Integer.toString((int) (Double.parseDouble(ConfigItem
                .getSharedLabel()) * scale));

        String widthDots = Integer.toString((int) (Double.parseDouble(ConfigItem
                .getSharedPath()) * scale));

        String height = Integer.toString((int)(Double.parseDouble(printerSettings
                .getHeight()) * scale));

        // offset is 25 times scale, truncated, which gives 200 at scale 8; it fills both offset
        // fields of the page line.
        String offset = Integer.toString((int)(25 * scale));

        String postFeed = Integer.toString((int)(Double.parseDouble(printerSettings
                .getPort()) * scale));

        String feedAction = "FEED"; // Default option

        String feedLine = feedAction + newline;

        // The ConfigS3 entry picks the on-feed action: the ignore value gives IGNORE, the reprint
        // value gives REPRINT, and anything else, the feed value included, keeps FEED.
        AppConfigDatabase configDb = new AppConfigDatabase(context);

        String feedMode = configDb.getConfig("ConfigS3");

        if (feedMode.equals(context.getResources().getString(StringIds.configIgnore))) {

            feedAction = "IGNORE";

            feedLine = feedAction + newline;
        } else if (feedMode.equals(context.getResources().getString(StringIds.configFeed))) {

            feedLine = feedAction + newline;
        } else if (feedMode.equals(context.getResources().getString(StringIds.configReprint))) {

            feedAction = "REPRINT";

            feedLine = feedAction + newline;
        }

        value += "! DF CONFIG.SYS" + newline;
        value += "! UTILITIES" + newline;
        value += "PRINT" + newline;
        value += "! UTILITIES" + newline;
        value += "ON-FEED " + feedLine;
        value += "PREFEED 0" + newline;
        value += "SET-TOF 0" + newline;

        // set printer mode

        if (labelDoc.getSettings().getKind().equals(resources.getString(StringIds.journalMode))) {

            // The journal kind adds JOURNAL, the gap-sense kinds add GAP-SENSE and LABEL, and the
            // bar-sense kinds add BAR-SENSE and LABEL; the same kinds decide the ^MN value in
            // buildFormatSetup.
            value += "JOURNAL" + newline;
        }

        if (labelDoc.getSettings().getKind().equals(resources.getString(StringIds.gapSenseA))) {

            value += "GAP-SENSE" + newline;
            value += "LABEL" + newline;
        } else if (labelDoc.getSettings().getKind().equals(resources.getString(StringIds.gapSenseB))) {

            value += "GAP-SENSE" + newline;
            value += "LABEL" + newline;
        } else if (labelDoc.getSettings().getKind().equals(resources.getString(StringIds.gapSenseC))) {

            value += "GAP-SENSE" + newline;
            value += "LABEL" + newline;
        }

        // set black mark sense

        if (labelDoc.getSettings().getKind().equals(resources.getString(StringIds.barSenseA))) {

            value += "BAR-SENSE" + newline;
            value += "LABEL" + newline;
        } else if (labelDoc.getSettings().getKind().equals(resources.getString(StringIds.barSenseB))) {

            value += "BAR-SENSE" + newline;
            value += "LABEL" + newline;
        }

        // The sizes that follow are all given in dots.
        value += "IN-DOTS" + newline;

        value += "PAGE-WIDTH " + widthDots + newline;

        // The page line lists the printer height, the offset twice, the label length in dots and
        // 0.
        value += "! " + height+ " " + offset+ " " + offset+ " " 
                + lengthDots+ " 0" + newline;

        // Post-feed uses the same port setting that buildFormatSetup writes as the ~TA tear-off.
        value += "POSTFEED " + postFeed + newline;

        value += "END" + newline;

        return value;
    }

    // maps a character to its two digit Code 128 value

    public String encodingAlgorithmC(String character) {

        // Maps one printable character from ! to ~ to its two-digit position in that run, which
        // equals its character code minus 32: ! gives 01, A gives 33, ~ gives 94. Space, longer
        // strings and any other character give an empty string.
        String value = "";

        if(character.equals("!")){ value = "01";}
        if(character.equals("\"")){ value = "02";}
        if(character.equals("#")){ value = "03";}
        if(character.equals("$")){ value = "04";}
        if(character.equals("%")){ value = "05";}
        if(character.equals("&")){ value = "06";}
        if(character.equals("'")){ value = "07";}
        if(character.equals("(")){ value = "08";}
        if(character.equals(")")){ value = "09";}
        if(character.equals("*")){ value = "10";}
        if(character.equals("+")){ value = "11";}
        if(character.equals(",")){ value = "12";}
        if(character.equals("-")){ value = "13";}
        if(character.equals(".")){ value = "14";}
        if(character.equals("/")){ value = "15";}
        if(character.equals("0")){ value = "16";}
        if(character.equals("1")){ value = "17";}
        if(character.equals("2")){ value = "18";}
        if(character.equals("3")){ value = "19";}
        if(character.equals("4")){ value = "20";}
        if(character.equals("5")){ value = "21";}
        if(character.equals("6")){ value = "22";}
        if(character.equals("7")){ value = "23";}
        if(character.equals("8")){ value = "24";}
        if(character.equals("9")){ value = "25";}
        if(character.equals(":")){ value = "26";}
        if(character.equals(";")){ value = "27";}
        if(character.equals("<")){ value = "28";}
        if(character.equals("=")){ value = "29";}
        if(character.equals(">")){ value = "30";}
        if(character.equals("?")){ value = "31";}
        if(character.equals("@")){ value = "32";}
        if(character.equals("A")){ value = "33";}
        if(character.equals("B")){ value = "34";}
        if(character.equals("C")){ value = "35";}
        if(character.equals("D")){ value = "36";}
        if(character.equals("E")){ value = "37";}
        if(character.equals("F")){ value = "38";}
        if(character.equals("G")){ value = "39";}
        if(character.equals("H")){ value = "40";}
        if(character.equals("I")){ value = "41";}
        if(character.equals("J")){ value = "42";}
        if(character.equals("K")){ value = "43";}
        if(character.equals("L")){ value = "44";}
        if(character.equals("M")){ value = "45";}
        if(character.equals("N")){ value = "46";}
        if(character.equals("O")){ value = "47";}
        if(character.equals("P")){ value = "48";}
        if(character.equals("Q")){ value = "49";}
        if(character.equals("R")){ value = "50";}
        if(character.equals("S")){ value = "51";}
        if(character.equals("T")){ value = "52";}
        if(character.equals("U")){ value = "53";}
        if(character.equals("V")){ value = "54";}
        if(character.equals("W")){ value = "55";}
        if(character.equals("X")){ value = "56";}
        if(character.equals("Y")){ value = "57";}
        if(character.equals("Z")){ value = "58";}
        if(character.equals("[")){ value = "59";}
        if(character.equals("\\")){ value = "60";}
        if(character.equals("]")){ value = "61";}
        if(character.equals("^")){ value = "62";}
        if(character.equals("_")){ value = "63";}
        if(character.equals("`")){ value = "64";}
        if(character.equals("a")){ value = "65";}
        if(character.equals("b")){ value = "66";}
        if(character.equals("c")){ value = "67";}
        if(character.equals("d")){ value = "68";}
        if(character.equals("e")){ value = "69";}
        if(character.equals("f")){ value = "70";}
        if(character.equals("g")){ value = "71";}
        if(character.equals("h")){ value = "72";}
        if(character.equals("i")){ value = "73";}
        if(character.equals("j")){ value = "74";}
        if(character.equals("k")){ value = "75";}
        if(character.equals("l")){ value = "76";}
        if(character.equals("m")){ value = "77";}
        if(character.equals("n")){ value = "78";}
        if(character.equals("o")){ value = "79";}
        if(character.equals("p")){ value = "80";}
        if(character.equals("q")){ value = "81";}
        if(character.equals("r")){ value = "82";}
        if(character.equals("s")){ value = "83";}
        if(character.equals("t")){ value = "84";}
        if(character.equals("u")){ value = "85";}
        if(character.equals("v")){ value = "86";}
        if(character.equals("w")){ value = "87";}
        if(character.equals("x")){ value = "88";}
        if(character.equals("y")){ value = "89";}
        if(character.equals("z")){ value = "90";}
        if(character.equals("{")){ value = "91";}
        if(character.equals("|")){ value = "92";}
        if(character.equals("}")){ value = "93";}
        if(character.equals("~")){ value = "94";}

        return value;
    }
    
}
