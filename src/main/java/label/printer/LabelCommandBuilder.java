/*
 * Turns a label Project into one string of printer commands, built once in the constructor and
 * read back through getOutput. buildOutput concatenates a header, each element-type encoder's text
 * and a footer in a fixed order. Each encoder walks one element list of the project, turns its
 * string coordinates and sizes into zero-padded fixed-width fields, and emits command text for
 * each element it accepts. Circles, pictures and text drawn in Android fonts are rasterized and
 * passed through encodeBitmap. encodeBitmap returns the image data and also appends lines to two
 * shared buffers, barcodeCommands and graphicsCommands, which buildOutput writes near the end.
 * Orientation, enable-flag and source comparisons use resource strings loaded by initStrings, so
 * initStrings must run before any encoder.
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

import app.font.FontProfile;
import app.label2.BitmapScaler;
import app.label2.LabelEstimator;
import app.label2.TextPaginator;
import app.logging.ErrorLogger;
import app.model.BadgeElement;
import app.model.BarcodeField;
import app.model.BoxItem;
import app.model.CircleElement;
import app.model.CodabarElement;
import app.model.Ean128Element;
import app.model.Element;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.ItemTable;
import app.model.LabelBuilder;
import app.model.LineItem;
import app.model.PaddedValue;
import app.model.PictureElement;
import app.model.Project;
import app.model.StickerElement;
import app.pricing.CounterRecord;
import app.printer2.DeviceDetails;
import app.printer2.PrinterSettings;
import res.Drawables;
import res.StringIds;
import app.store.CutterDatabase;

import java.util.ArrayList;

/**
 * Builds printer command output for label printing.
 */
public class LabelCommandBuilder {
    private final Context context;
    private final Resources resources;
    private final ErrorLogger logger;
    /**
     * The resourcePath argument is used in three ways: it is handed to every CounterRecord, it is
     * padded into the footer's Q field, and for the per-quantity cut mode it becomes the cut field
     * in buildPrinterSettings.
     */
    private final String basePath;

    /**
     * Localized orientation names loaded by initStrings. Encoders compare element orientations to
     * them with equals, so an orientation matching none of the four gets no orientation code of
     * its own in that element's pass.
     */
    private String rotate0Type;
    private String rotate90Type;
    private String rotate180Type;
    private String rotate270Type;
    /**
     * Resource text for a vertical line. When a line item's direction equals it, encodeLineItems
     * swaps length and thickness.
     */
    private String alternateType;
    /**
     * Format-type names that encodeFormattedFields maps to barcode letters: One to F, Two to G,
     * Three and Four to A, and Five to Seven to E. A format type matching none of them leaves the
     * letter from the previous element.
     */
    private String codeTypeOne;
    private String codeTypeTwo;
    private String codeTypeThree;
    private String codeTypeFour;
    private String codeTypeFive;
    private String codeTypeSix;
    private String codeTypeSeven;
    /**
     * Resource text marking a counter-fed source. Elements whose source type equals it take their
     * value from CounterRecord.formatCurrent; some encoders prepend that value and others
     * substitute it.
     */
    private String dynamicDataMarker;
    /**
     * Resource text for the enabled flag. Print flags decide whether an element is written, and
     * readable flags decide the upper- or lowercase command letter and the extra 3-unit offset.
     */
    private String sectionId;

    /**
     * Set to CR LF by initStrings and null before that. Every encoder appends it to each line, so
     * none may run before initStrings.
     */
    private String lineEnd;
    /**
     * Character code 2, placed before the header, image-definition and trailing graphics lines.
     * controlPrefixAlt, character code 1, is used only for the last header line.
     */
    private final String controlPrefix;
    private final String controlPrefixAlt;

    private final Project labelDocument;
    private final PrinterSettings printerInfo;

    /**
     * When true, text elements whose font profile is an Android font are not rasterized. They fall
     * through to the printer-font command written on the second text pass.
     */
    private final boolean skipText;
    private final boolean compactMode = false;

    /**
     * Rebuilt for each element by several encoders. Its getResult and getAmountText values feed
     * the rotated X, Y and Y-offset adjustments within the same loop iteration only.
     */
    private LabelEstimator currentLayout;
    /**
     * The finished command string. It stays empty when the constructor gets a null project.
     */
    private String output;
    /**
     * Both buffers are filled only by encodeBitmap: one placement line per image here, and two
     * closing lines per image in graphicsCommands. They are never cleared, so buildOutput must run
     * only once per instance or the image lines would be written twice.
     */
    private String barcodeCommands;
    private String graphicsCommands;

    /**
     * Both are 10, so one label unit becomes ten printer units. dotScale scales X positions,
     * horizontal lengths and bitmap pixel sizes; unitScale scales Y positions, vertical sizes and
     * the header lengths. Example: 12.5 becomes 125.
     */
    private double dotScale;
    private double unitScale;

    static {
        new StringBuilder().append(Character.toString((char)2)).append("K}Q\r");
    }

    /**
     * Builds the whole output eagerly. With a null project neither initStrings nor buildOutput
     * runs, and getOutput returns an empty string. Coordinate or size strings that are not numeric
     * make Double.parseDouble or Integer.parseInt throw NumberFormatException out of this
     * constructor.
     */
    public LabelCommandBuilder(PrinterSettings settings, Project labelItems, String resourcePath,
            Context ctx, boolean skipTextElements) {
        output = "";
        dotScale = 10.0;
        unitScale = 10.0;
        controlPrefix = Character.toString((char)2);
        controlPrefixAlt = Character.toString((char)1);
        barcodeCommands = "";
        graphicsCommands = "";

        printerInfo = settings;
        labelDocument = labelItems;
        basePath = resourcePath;
        context = ctx;
        skipText = skipTextElements;
        logger = new ErrorLogger(ctx);
        resources = ctx.getResources();

        // initStrings must come first: buildOutput and every encoder compare against the strings
        // it loads and append the lineEnd it sets.
        if (labelDocument != null) {
            initStrings();
            buildOutput();
        }
    }

    private String encodeTextBlocks() {
        String commands = "";
        // Only a matching orientation sets this, and it is not reset for each element. An element
        // whose orientation matches none of the four reuses the previous element's code, or N if
        // it comes first.
        String orientationCode = "N";

        for (int i = 0; i < labelDocument.getTextCount(); i++) {
            CodabarElement textElement = labelDocument.getText(i);
            String prefix = textElement.getPrefix();
            String suffix = textElement.getSuffix();
            currentLayout = new LabelEstimator(textElement, context, null, null, null, printerInfo);

            if (textElement.getOrientation().equals(rotate0Type)) {
                orientationCode = "1";
            }

            if (textElement.getOrientation().equals(rotate90Type)) {
                orientationCode = "2";
            }

            if (textElement.getOrientation().equals(rotate180Type)) {
                orientationCode = "3";
            }

            if (textElement.getOrientation().equals(rotate270Type)) {
                orientationCode = "4";
            }

            // The data is formatted by PaddedValue with the element's format type and mask. Prefix
            // and suffix are added around the result unformatted.
            PaddedValue paddedValue = new PaddedValue(textElement.getFormatType(),
                    textElement.getFormatMask(),
                    textElement.getData(),
                    context,
                    false);
            String blankChar = textElement.getWidthFactor();
            String textValue = prefix + paddedValue.formatValue() + suffix;
            String textColor = textElement.getHeightFactor();

            // A height factor of 1 is raised to 2 before encoding, so the smallest height
            // character sent is 2.
            if (textColor.equals("1")) {
                textColor = "2";
            }

            // Both factors must be integer strings; a value like 1.5 makes Integer.parseInt throw
            // NumberFormatException. Multiplying by 1 leaves the number as it is.
            String colorCode = Integer.toString(Integer.parseInt(blankChar) * 1);
            String alignCode = Integer.toString(Integer.parseInt(textColor) * 1);
            int charNum = Integer.parseInt(colorCode);
            int colorNum = Integer.parseInt(alignCode);

            // Values above 9 are sent as letters (10 = 'A')
            if (charNum > 9) {
                int blankAsciiCode = 65 + (charNum - 10);
                colorCode = Character.toString((char)blankAsciiCode);
            }

            if (colorNum > 9) {
                int colorAsciiCode = 65 + (colorNum - 10);
                alignCode = Character.toString((char)colorAsciiCode);
            }

            String boldFlag = "I";
            double boldOffset = 0.0;

            if (!textElement.getReadableFlag().equals(sectionId)) {
                boldFlag = "I".toLowerCase();
            } else {
                boldOffset = 3.0;
            }

            LabelEstimator estimator = new LabelEstimator(textElement, context, null, null, null, printerInfo);
            String sizeStr = textElement.getHeight();
            String xPosition = textElement.getX();
            String yPosition = textElement.getY();
            double yOffset = 0.0;

            // At 0 the Y field is lowered by height plus boldOffset. At 180, X moves by the
            // estimator result and Y by minus boldOffset. 270, and any orientation that matches
            // nothing, moves X by height plus boldOffset and Y by the estimator result. 90 keeps
            // the raw X and Y. Example at 0: label height 50, Y 10, height 5, readable, so yOffset
            // is 8 and the Y field is (50-8-10)*10, giving 0320.
            if (textElement.getOrientation().equals(rotate0Type)) {
                yOffset = Double.parseDouble(textElement.getHeight()) + boldOffset;
            } else if (textElement.getOrientation().equals(rotate90Type)) {
                if (compactMode) {
                    int alignValue = Integer.parseInt(alignCode);
                    int colorValue = Integer.parseInt(colorCode);

                    if (alignValue > 1) {
                        alignValue--;
                    }

                    if (colorValue > 1) {
                        colorValue--;
                    }

                    alignCode = Integer.toString(alignValue);
                    colorCode = Integer.toString(colorValue);
                    sizeStr = Double.toString(Double.parseDouble(sizeStr) * 1.9);
                }
            } else if (textElement.getOrientation().equals(rotate180Type)) {
                xPosition = Double.toString(
                    Double.parseDouble(textElement.getX()) +
                    Double.parseDouble(estimator.getResult())
                );
                yOffset = -boldOffset;
            } else {
                if (compactMode) {
                    int alignValue = Integer.parseInt(alignCode);
                    int colorValue = Integer.parseInt(colorCode);

                    if (alignValue > 1) {
                        alignValue--;
                    }

                    if (colorValue > 1) {
                        colorValue--;
                    }

                    alignCode = Integer.toString(alignValue);
                    colorCode = Integer.toString(colorValue);
                    sizeStr = Double.toString(Double.parseDouble(sizeStr) * 1.9);
                }

                xPosition = Double.toString(
                    Double.parseDouble(textElement.getX()) +
                    Double.parseDouble(textElement.getHeight()) +
                    boldOffset
                );
                yPosition = Double.toString(
                    Double.parseDouble(textElement.getY()) +
                    Double.parseDouble(estimator.getResult())
                );
            }

            String yOffsetStr = Double.toString(yOffset);
            String xFormatted = formatXPosition(xPosition);
            String yFormatted = formatYPosition(yPosition, yOffsetStr);
            // Three digits of height times unitScale, keeping only the low digits. Height 5.0
            // gives 050, and height 120 gives 1200, sent as 200.
            String sizeFormatted = padNumber(sizeStr, 3);

            // For counter-fed elements the current counter text is written on its own, directly in
            // front of the field line. The field line still carries the formatted data.
            if (textElement.getSourceType().equals(dynamicDataMarker)) {
                CounterRecord counter = new CounterRecord(textElement.getCounterId(), basePath, context);
                commands += counter.formatCurrent();
            }

            // Example: orientation 1, readable, width factor 2, height factor 1, height 5, Y 10
            // and X 12.5 on a 50-high label gives 1I220500320 0125 run together, then the text and
            // CR LF.
            commands += orientationCode + boldFlag + colorCode + alignCode +
                sizeFormatted + yFormatted + xFormatted + textValue + lineEnd;
        }

        return commands;
    }

    /**
     * Emits one line per ImageElement: orientation, W1c, two module characters, 000, Y, X, the
     * fixed run 2000000000, and the data. Elements that are not enabled are skipped, as the
     * comment below explains.
     */
    private String encodeCodeBlocks() {
        String commands = "";
        String orientationCode = "N";
        String labelCounter = "0";

        for (int i = 0; i < labelDocument.getImageCount(); i++) {
            ImageElement codeElement = labelDocument.getImage(i);

            // An element whose print flag differs is skipped, and later enabled elements are
            // still encoded. Encoders that use break instead end the loop at that element.
            if (!codeElement.getPrintFlag().equals(sectionId)) {
                continue;
            }

            currentLayout = new LabelEstimator(codeElement, context, null, null, codeElement, printerInfo);

            if (codeElement.getOrientation().equals(rotate0Type)) {
                orientationCode = "1";
            }

            if (codeElement.getOrientation().equals(rotate90Type)) {
                orientationCode = "2";
            }

            if (codeElement.getOrientation().equals(rotate180Type)) {
                orientationCode = "3";
            }

            if (codeElement.getOrientation().equals(rotate270Type)) {
                orientationCode = "4";
            }

            String textValue = codeElement.getData();
            String xPosition = codeElement.getX();
            String yPosition = codeElement.getY();
            double yOffset = 0.0;

            // At 0, yOffset comes from the layout's amount text. 90 keeps X and Y. 180 adds the
            // layout result to X. Any other orientation adds the element height to X and the
            // layout result to Y.
            if (codeElement.getOrientation().equals(rotate0Type)) {
                yOffset = Double.parseDouble(currentLayout.getAmountText());
            } else if (!codeElement.getOrientation().equals(rotate90Type)) {
                if (codeElement.getOrientation().equals(rotate180Type)) {
                    xPosition = Double.toString(
                        Double.parseDouble(codeElement.getX()) +
                        Double.parseDouble(currentLayout.getResult())
                    );
                } else {
                    xPosition = Double.toString(
                        Double.parseDouble(codeElement.getX()) +
                        Double.parseDouble(codeElement.getHeight())
                    );
                    yPosition = Double.toString(
                        Double.parseDouble(codeElement.getY()) +
                        Double.parseDouble(currentLayout.getResult())
                    );
                }
            }

            String yOffsetStr = Double.toString(yOffset);
            String xFormatted = formatXPosition(xPosition);
            String yFormatted = formatYPosition(yPosition, yOffsetStr);

            // compactMode is false, so the else branch sets scaleX to 8.0 and both module
            // characters are module width times 8, truncated. Example: module width 0.5 gives 4
            // for both, and 1.5 gives 12.
            double scaleX = 4.2105263157894735;
            double scaleY = 8.0;

            if (compactMode) {
                if (!codeElement.getOrientation().equals(rotate0Type) &&
                    !codeElement.getOrientation().equals(rotate180Type)) {
                    scaleX = 8.0;
                    scaleY = 4.2105263157894735;
                }
            } else {
                scaleX = 8.0;
            }

            String widthStr = Integer.toString((int)(Double.parseDouble(codeElement.getModuleWidth()) * scaleX));

            // Values over 9 are sent as the character 55 + n, so 10 to 35 become A to Z; 12
            // becomes 67, 'C'. Because of the truncation, widths below 0.125 give 0.
            if (Integer.parseInt(widthStr) > 9) {
                int widthReplacement = 55 + Integer.parseInt(widthStr);
                widthStr = Character.toString((char)widthReplacement);
            }

            String heightStr = Integer.toString((int)(scaleY * Double.parseDouble(codeElement.getModuleWidth())));

            if (Integer.parseInt(heightStr) > 9) {
                int heightReplacement = 55 + Integer.parseInt(heightStr);
                heightStr = Character.toString((char)heightReplacement);
            }

            // Here a counter-fed element replaces its data with the current counter text instead
            // of writing the counter text in front of the line.
            if (codeElement.getSourceType().equals(dynamicDataMarker)) {
                CounterRecord counter = new CounterRecord(codeElement.getCounterId(), basePath, context);
                textValue = counter.formatCurrent();
            }

            if (codeElement.getRatio().equals(resources.getString(StringIds.ratio_0))) {
                labelCounter = "0";
            }

            if (codeElement.getRatio().equals(resources.getString(StringIds.ratio_50_first))) {
                labelCounter = "50";
            }

            if (codeElement.getRatio().equals(resources.getString(StringIds.ratio_50_second))) {
                labelCounter = "50";
            }

            if (codeElement.getRatio().equals(resources.getString(StringIds.ratio_80))) {
                labelCounter = "80";
            }

            if (codeElement.getRatio().equals(resources.getString(StringIds.ratio_100_first))) {
                labelCounter = "100";
            }

            if (codeElement.getRatio().equals(resources.getString(StringIds.ratio_100_second))) {
                labelCounter = "100";
            }

            if (codeElement.getRatio().equals(resources.getString(StringIds.ratio_100_third))) {
                labelCounter = "100";
            }

            if (codeElement.getRatio().equals(resources.getString(StringIds.ratio_140_first))) {
                labelCounter = "140";
            }

            if (codeElement.getRatio().equals(resources.getString(StringIds.ratio_140_second))) {
                labelCounter = "140";
            }

            if (codeElement.getRatio().equals(resources.getString(StringIds.ratio_140_third))) {
                labelCounter = "140";
            }

            codeElement.getAlignment().equals(resources.getString(StringIds.alignment_left));
            codeElement.getAlignment().equals(resources.getString(StringIds.alignment_right));
            codeElement.getAlignment().equals(resources.getString(StringIds.alignment_top_left));
            codeElement.getAlignment().equals(resources.getString(StringIds.alignment_top_right));
            codeElement.getAlignment().equals(resources.getString(StringIds.alignment_bottom_left));
            codeElement.getAlignment().equals(resources.getString(StringIds.alignment_bottom_right));
            codeElement.getAlignment().equals(resources.getString(StringIds.alignment_top));
            codeElement.getAlignment().equals(resources.getString(StringIds.alignment_bottom));
            codeElement.getAlignment().equals(resources.getString(StringIds.alignment_full_width));
            codeElement.getAlignment().equals(resources.getString(StringIds.alignment_full_height));

            String imageCountStr = "000" + labelCounter;
            labelCounter = imageCountStr.substring(imageCountStr.length() - 3);
            commands += orientationCode + "W1c" + widthStr + heightStr +
                "000" + yFormatted + xFormatted + "2000000000" + textValue + lineEnd;
        }

        return commands;
    }

    /**
     * Emits one line per Ean128Element, with the text from LabelBuilder's display text over the
     * element's item table. The loop stops at the first element whose print flag is not enabled,
     * so later enabled elements are not written. The line is orientation, E or e, a fixed 1,
     * narrow width, three-digit height, Y, X, then the text.
     */
    private String encodeSymbols() {
        String commands = "";
        // Starts as ? and is carried between elements like the other orientation codes. A first
        // element with an unmatched orientation writes ?.
        String orientationCode = "?";

        for (int i = 0; i < labelDocument.getLineCount(); i++) {
            Ean128Element symbolElement = labelDocument.getLine(i);

            if (!symbolElement.getPrintFlag().equals(sectionId)) {
                break;
            }

            ItemTable itemData = symbolElement.getItemTable();
            LabelBuilder builder = new LabelBuilder(itemData, context, labelDocument);
            String symbolText = builder.getDisplayText();
            String alignCode = "1";

            if (symbolElement.getOrientation().equals(rotate0Type)) {
                orientationCode = "1";
            }

            if (symbolElement.getOrientation().equals(rotate90Type)) {
                orientationCode = "2";
            }

            if (symbolElement.getOrientation().equals(rotate180Type)) {
                orientationCode = "3";
            }

            if (symbolElement.getOrientation().equals(rotate270Type)) {
                orientationCode = "4";
            }

            // The narrow width is sent as stored, with no letter mapping. A value of 10 or more
            // therefore takes two characters in the line.
            String widthCode = symbolElement.getNarrowWidth();
            String typeFlag = "E";
            double xOffset = 0.0;

            // Readable elements keep uppercase E and get a 3-unit offset. Despite its name,
            // xOffset is used vertically at 0 and 180 and horizontally only in the final branch.
            if (!symbolElement.getReadableFlag().equals(sectionId)) {
                typeFlag = "E".toLowerCase();
            } else {
                xOffset = 3.0;
            }

            LabelEstimator estimator = new LabelEstimator(symbolElement, context, null, null, null, printerInfo);
            String valueStr = symbolElement.getHeight();
            String xPosition = symbolElement.getX();
            String yPosition = symbolElement.getY();
            double yOffset = 0.0;

            // Same rotation rules as the text blocks. Example at 0: height 8, readable, so yOffset
            // is 11.
            if (symbolElement.getOrientation().equals(rotate0Type)) {
                yOffset = xOffset + Double.parseDouble(symbolElement.getHeight());
            } else if (symbolElement.getOrientation().equals(rotate90Type)) {
                if (compactMode) {
                    int widthValue = Integer.parseInt(widthCode);
                    int alignValue = Integer.parseInt("1");

                    if (widthValue > 1) {
                        widthValue--;
                    }

                    if (alignValue > 1) {
                        alignValue--;
                    }

                    widthCode = Integer.toString(widthValue);
                    alignCode = Integer.toString(alignValue);
                    valueStr = Double.toString(Double.parseDouble(valueStr) * 1.9);
                }
            } else if (symbolElement.getOrientation().equals(rotate180Type)) {
                xPosition = Double.toString(
                    Double.parseDouble(symbolElement.getX()) +
                    Double.parseDouble(estimator.getResult())
                );
                yOffset = -xOffset;
            } else {
                if (compactMode) {
                    int widthValue = Integer.parseInt(widthCode);
                    int alignValue = Integer.parseInt("1");

                    if (widthValue > 1) {
                        widthValue--;
                    }

                    if (alignValue > 1) {
                        alignValue--;
                    }

                    widthCode = Integer.toString(widthValue);
                    alignCode = Integer.toString(alignValue);
                    valueStr = Double.toString(Double.parseDouble(valueStr) * 1.9);
                }

                xPosition = Double.toString(
                    Double.parseDouble(symbolElement.getX()) +
                    Double.parseDouble(symbolElement.getHeight()) +
                    xOffset
                );
                yPosition = Double.toString(
                    Double.parseDouble(symbolElement.getY()) +
                    Double.parseDouble(estimator.getResult())
                );
            }

            String yOffsetStr = Double.toString(yOffset);
            String xFormatted = formatXPosition(xPosition);
            String yFormatted = formatYPosition(yPosition, yOffsetStr);
            commands += orientationCode + typeFlag + alignCode + widthCode +
                padNumber(valueStr, 3) + yFormatted + xFormatted + symbolText + lineEnd;
        }

        return commands;
    }

    /**
     * Emits one line per BarcodeField in the shape list, stopping at the first element that is not
     * enabled. The data is formatted by PaddedValue and cut to 13 characters. The line has the
     * same layout as a text block: orientation, J or L, factor characters, three-digit height, Y,
     * X, value.
     */
    private String encodeLines() {
        String commands = "";
        String orientationCode = "?";

        for (int i = 0; i < labelDocument.getShapeCount(); i++) {
            BarcodeField lineElement = labelDocument.getShape(i);

            if (!lineElement.getPrintFlag().equals(sectionId)) {
                break;
            }

            currentLayout = new LabelEstimator(lineElement, context, null, null, null, printerInfo);
            String boldFlag;
            double boldOffset;

            // Symbologies equal to either L resource string use L with a base offset of 4; every
            // other symbology uses J with 0. A readable element then adds 3, so a readable L uses
            // 7.
            if (!lineElement.getSymbology().equals(resources.getString(StringIds.symbology_l_first)) &&
                !lineElement.getSymbology().equals(resources.getString(StringIds.symbology_l_second))) {
                boldFlag = "J";
                boldOffset = 0.0;
            } else {
                boldOffset = 4.0;
                boldFlag = "L";
            }

            if (lineElement.getOrientation().equals(rotate0Type)) {
                orientationCode = "1";
            }

            if (lineElement.getOrientation().equals(rotate90Type)) {
                orientationCode = "2";
            }

            if (lineElement.getOrientation().equals(rotate180Type)) {
                orientationCode = "3";
            }

            if (lineElement.getOrientation().equals(rotate270Type)) {
                orientationCode = "4";
            }

            PaddedValue paddedValue = new PaddedValue(lineElement.getFormatType(),
                    lineElement.getFormatMask(),
                    lineElement.getData(),
                    context,
                    false);
            String blankChar = lineElement.getWidthFactor();
            String shortValue = paddedValue.formatValue();
            // Keeps the first 13 characters, and throws StringIndexOutOfBoundsException if the
            // formatted value is shorter.
            shortValue = shortValue.substring(0, 13);
            String textColor = lineElement.getHeightFactor();

            if (textColor.equals("1")) {
                textColor = "2";
            }

            String colorCode = Integer.toString(Integer.parseInt(blankChar) * 1);
            String alignCode = Integer.toString(Integer.parseInt(textColor) * 1);
            int charCode = Integer.parseInt(colorCode);
            int alignNum = Integer.parseInt(alignCode);

            // Two-digit factors become capitals counted from A, so a width factor of 11 is sent as
            // B. Factors must parse as integers.
            if (charCode > 9) {
                int blankAscii = 65 + (charCode - 10);
                colorCode = Character.toString((char)blankAscii);
            }

            if (alignNum > 9) {
                int colorAscii = 65 + (alignNum - 10);
                alignCode = Character.toString((char)colorAscii);
            }

            if (!lineElement.getReadableFlag().equals(sectionId)) {
                boldFlag = boldFlag.toLowerCase();
            } else {
                boldOffset += 3.0;
            }

            LabelEstimator estimator = new LabelEstimator(lineElement, context, null, null, null, printerInfo);
            String thicknessStr = lineElement.getHeight();
            String xPosition = lineElement.getX();
            String yPosition = lineElement.getY();
            double yOffset;

            // At 0, Y drops by height plus the offset: a readable L element 10 high gets yOffset
            // 17. At 180, X moves by the estimator result and Y by minus the offset. The final
            // branch moves X by height plus the offset and Y by the estimator result.
            if (lineElement.getOrientation().equals(rotate0Type)) {
                yOffset = Double.parseDouble(lineElement.getHeight()) + boldOffset;
            } else if (lineElement.getOrientation().equals(rotate90Type)) {
                if (compactMode) {
                    int widthValue = Integer.parseInt(alignCode);
                    int shapeValue = Integer.parseInt(colorCode);

                    if (widthValue > 1) {
                        widthValue--;
                    }

                    if (shapeValue > 1) {
                        shapeValue--;
                    }

                    alignCode = Integer.toString(widthValue);
                    colorCode = Integer.toString(shapeValue);
                    thicknessStr = Double.toString(Double.parseDouble(thicknessStr) * 1.9);
                }

                yOffset = 0.0;
            } else if (lineElement.getOrientation().equals(rotate180Type)) {
                xPosition = Double.toString(
                    Double.parseDouble(lineElement.getX()) +
                    Double.parseDouble(estimator.getResult())
                );
                yOffset = -boldOffset;
            } else {
                if (compactMode) {
                    int widthValue = Integer.parseInt(alignCode);
                    int shapeValue = Integer.parseInt(colorCode);

                    if (widthValue > 1) {
                        widthValue--;
                    }

                    if (shapeValue > 1) {
                        shapeValue--;
                    }

                    alignCode = Integer.toString(widthValue);
                    colorCode = Integer.toString(shapeValue);
                    thicknessStr = Double.toString(Double.parseDouble(thicknessStr) * 1.9);
                }

                xPosition = Double.toString(
                    Double.parseDouble(lineElement.getX()) +
                    Double.parseDouble(lineElement.getHeight()) +
                    boldOffset
                );
                yPosition = Double.toString(
                    Double.parseDouble(lineElement.getY()) +
                    Double.parseDouble(estimator.getResult())
                );
                yOffset = 0.0;
            }

            String yOffsetStr = Double.toString(yOffset);
            String xFormatted = formatXPosition(xPosition);
            String yFormatted = formatYPosition(yPosition, yOffsetStr);
            String sizeFormatted = padNumber(thicknessStr, 3);

            // The counter text is written on its own ahead of the field line, which still carries
            // the truncated formatted value.
            if (lineElement.getSourceType().equals(dynamicDataMarker)) {
                CounterRecord counter = new CounterRecord(lineElement.getCounterId(), basePath, context);
                commands += counter.formatCurrent();
            }

            commands += orientationCode + boldFlag + colorCode + alignCode +
                sizeFormatted + yFormatted + xFormatted + shortValue + lineEnd;
        }

        return commands;
    }

    /**
     * Emits one line per StickerElement, stopping at the first element that is not enabled. The
     * line is orientation, z00000, Y, X, a fill letter, a style digit, 000000, then the data.
     */
    private String encodeGraphicBoxes() {
        String commands = "";
        String orientationCode = "0";
        // Declared outside the loop and not reset. A style matching none of the nine resource
        // strings reuses the previous element's digit, or 1 for the first element.
        String styleCode = "1";

        for (int i = 0; i < labelDocument.getStickerCount(); i++) {
            StickerElement graphicElement = labelDocument.getSticker(i);

            if (!graphicElement.getPrintFlag().equals(sectionId)) {
                break;
            }

            currentLayout = new LabelEstimator(graphicElement, context, null, graphicElement, null, printerInfo);

            if (graphicElement.getOrientation().equals(rotate0Type)) {
                orientationCode = "1";
            }

            if (graphicElement.getOrientation().equals(rotate90Type)) {
                orientationCode = "2";
            }

            if (graphicElement.getOrientation().equals(rotate180Type)) {
                orientationCode = "3";
            }

            if (graphicElement.getOrientation().equals(rotate270Type)) {
                orientationCode = "4";
            }

            String textValue = graphicElement.getData();
            String xPosition = graphicElement.getX();
            String yPosition = graphicElement.getY();
            double yOffset = 0.0;

            // Same rotation rules as the code blocks: the amount text sets the 0 offset, the
            // layout result shifts X at 180, and other orientations shift X by height and Y by the
            // layout result.
            if (graphicElement.getOrientation().equals(rotate0Type)) {
                yOffset = Double.parseDouble(currentLayout.getAmountText());
            } else if (!graphicElement.getOrientation().equals(rotate90Type)) {
                if (graphicElement.getOrientation().equals(rotate180Type)) {
                    xPosition = Double.toString(
                        Double.parseDouble(graphicElement.getX()) +
                        Double.parseDouble(currentLayout.getResult())
                    );
                } else {
                    xPosition = Double.toString(
                        Double.parseDouble(graphicElement.getX()) +
                        Double.parseDouble(graphicElement.getHeight())
                    );
                    yPosition = Double.toString(
                        Double.parseDouble(graphicElement.getY()) +
                        Double.parseDouble(currentLayout.getResult())
                    );
                }
            }

            currentLayout.getAmountText();
            String yOffsetStr = Double.toString(yOffset);
            String xFormatted = formatXPosition(xPosition);
            String yFormatted = formatYPosition(yPosition, yOffsetStr);

            if (graphicElement.getSourceType().equals(dynamicDataMarker)) {
                CounterRecord counter = new CounterRecord(graphicElement.getCounterId(), basePath, context);
                textValue = counter.formatCurrent();
            }

            // F when the fill mode equals the fill resource string, and T for any other value.
            String fillCode = graphicElement.getFillMode().equals(resources.getString(StringIds.sticker_fill))
                ? "F"
                : "T";

            if (graphicElement.getStyle().equals(resources.getString(StringIds.sticker_style_0))) {
                styleCode = "0";
            }

            if (graphicElement.getStyle().equals(resources.getString(StringIds.sticker_style_1))) {
                styleCode = "1";
            }

            if (graphicElement.getStyle().equals(resources.getString(StringIds.sticker_style_2))) {
                styleCode = "2";
            }

            if (graphicElement.getStyle().equals(resources.getString(StringIds.sticker_style_3))) {
                styleCode = "3";
            }

            if (graphicElement.getStyle().equals(resources.getString(StringIds.sticker_style_4))) {
                styleCode = "4";
            }

            if (graphicElement.getStyle().equals(resources.getString(StringIds.sticker_style_5))) {
                styleCode = "5";
            }

            if (graphicElement.getStyle().equals(resources.getString(StringIds.sticker_style_6))) {
                styleCode = "6";
            }

            if (graphicElement.getStyle().equals(resources.getString(StringIds.sticker_style_7))) {
                styleCode = "7";
            }

            if (graphicElement.getStyle().equals(resources.getString(StringIds.sticker_style_8))) {
                styleCode = "8";
            }

            String widthStr = "00" + graphicElement.getRowCount();
            widthStr.substring(widthStr.length() - 2);
            String heightStr = "00" + graphicElement.getColumnCount();
            heightStr.substring(heightStr.length() - 2);
            commands += orientationCode + "z00000" + yFormatted + xFormatted +
                fillCode + styleCode + "000000" + textValue + lineEnd;
        }

        return commands;
    }

    /**
     * Emits one line per BadgeElement, stopping at the first element that is not enabled. The line
     * is orientation, W1D, two module characters, 000, Y, X, text mode, error level, mask, AA,
     * then the data followed by two CRs and CR LF.
     */
    private String encodeBarcodeFields() {
        String commands = "";
        // Declared outside the loop, so an element whose error level matches none of H, L, Q or M
        // keeps the previous element's letter, or H for the first.
        String errorLevel = "H";

        for (int i = 0; i < labelDocument.getBadgeCount(); i++) {
            BadgeElement barcodeElement = labelDocument.getBadge(i);

            if (!barcodeElement.getPrintFlag().equals(sectionId)) {
                break;
            }

            currentLayout = new LabelEstimator(barcodeElement, context, barcodeElement, null, null, printerInfo);
            barcodeElement.getOrientation().equals(rotate0Type);
            String showText = "2";
            // Starts at 2 for 90 and 1 for everything else, then 180 and 270 override it. So here
            // an unmatched orientation gets 1 and does not carry over from the previous element.
            String orientationCode = barcodeElement.getOrientation().equals(rotate90Type) ? "2" : "1";

            if (barcodeElement.getOrientation().equals(rotate180Type)) {
                orientationCode = "3";
            }

            if (barcodeElement.getOrientation().equals(rotate270Type)) {
                orientationCode = "4";
            }

            String textValue = barcodeElement.getData();

            // The counter text replaces the element data and is not written as a separate line.
            if (barcodeElement.getSourceType().equals(dynamicDataMarker)) {
                CounterRecord counter = new CounterRecord(barcodeElement.getCounterId(), basePath, context);
                textValue = counter.formatCurrent();
            }

            String xPosition = barcodeElement.getX();
            String yPosition = barcodeElement.getY();
            double yOffset = 0.0;

            if (barcodeElement.getOrientation().equals(rotate0Type)) {
                yOffset = Double.parseDouble(currentLayout.getAmountText());
            } else if (!barcodeElement.getOrientation().equals(rotate90Type)) {
                if (barcodeElement.getOrientation().equals(rotate180Type)) {
                    xPosition = Double.toString(
                        Double.parseDouble(barcodeElement.getX()) +
                        Double.parseDouble(currentLayout.getResult())
                    );
                } else {
                    xPosition = Double.toString(
                        Double.parseDouble(barcodeElement.getX()) +
                        Double.parseDouble(barcodeElement.getHeight())
                    );
                    yPosition = Double.toString(
                        Double.parseDouble(barcodeElement.getY()) +
                        Double.parseDouble(currentLayout.getResult())
                    );
                }
            }

            String yOffsetStr = Double.toString(yOffset);
            String xFormatted = formatXPosition(xPosition);
            String yFormatted = formatYPosition(yPosition, yOffsetStr);
            // compactMode is false, so both characters are module size times 4, truncated. Size 2
            // gives 8, and size 3 gives 12, which is sent as 'C'.
            double widthScale = 4.0;
            double heightScale = 4.0;

            if (compactMode) {
                if (!barcodeElement.getOrientation().equals(rotate0Type) &&
                    !barcodeElement.getOrientation().equals(rotate180Type)) {
                    heightScale = 2.1052631578947367;
                } else {
                    widthScale = 2.1052631578947367;
                }
            }

            String widthStr = Integer.toString(
                (int)(Double.parseDouble(barcodeElement.getModuleSize()) * widthScale)
            );

            if (Integer.parseInt(widthStr) > 9) {
                int widthAscii = 55 + Integer.parseInt(widthStr);
                widthStr = Character.toString((char)widthAscii);
            }

            String heightStr = Integer.toString(
                (int)(Double.parseDouble(barcodeElement.getModuleSize()) * heightScale)
            );

            if (Integer.parseInt(heightStr) > 9) {
                int heightAscii = 55 + Integer.parseInt(heightStr);
                heightStr = Character.toString((char)heightAscii);
            }

            // 1 only when the text mode equals the mode-1 resource string, otherwise 2. It is
            // reset for each element.
            if (barcodeElement.getTextMode().equals(resources.getString(StringIds.badge_text_mode_1))) {
                showText = "1";
            }

            if (barcodeElement.getErrorLevel().equals(resources.getString(StringIds.error_level_h))) {
                errorLevel = "H";
            }

            if (barcodeElement.getErrorLevel().equals(resources.getString(StringIds.error_level_l))) {
                errorLevel = "L";
            }

            if (barcodeElement.getErrorLevel().equals(resources.getString(StringIds.error_level_q))) {
                errorLevel = "Q";
            }

            if (barcodeElement.getErrorLevel().equals(resources.getString(StringIds.error_level_m))) {
                errorLevel = "M";
            }

            // The default mask resource string becomes 7; any other mask text is sent exactly as
            // stored.
            String sizeStr = barcodeElement.getMaskPattern();

            if (sizeStr.equals(resources.getString(StringIds.mask_default))) {
                sizeStr = "7";
            }

            commands += orientationCode + "W1D" + widthStr + heightStr +
                "000" + yFormatted + xFormatted + showText + errorLevel +
                sizeStr + "AA" + textValue + "\r\r" + lineEnd;
        }

        return commands;
    }

    /**
     * Emits one line per Element, stopping at the first element that is not enabled. The format
     * type picks the barcode letter, how the data is cut and how the width and height characters
     * are chosen. The line is orientation, barcode letter, width character, height character,
     * three-digit height, Y, X, then the value.
     */
    private String encodeFormattedFields() {
        // These three are declared outside the loop and carry over between elements. formatValue
        // is reset to empty each time, so an element with an unknown format type writes the
        // previous letter with no data.
        String barcodeType = "?";
        String orientationCode = "?";
        String commands = "";
        String alignCode = "2";

        for (int i = 0; i < labelDocument.getElementCount(); i++) {
            Element formattedElement = labelDocument.getElement(i);

            if (!formattedElement.getPrintFlag().equals(sectionId)) {
                break;
            }

            if (formattedElement.getOrientation().equals(rotate0Type)) {
                orientationCode = "1";
            }

            if (formattedElement.getOrientation().equals(rotate90Type)) {
                orientationCode = "2";
            }

            if (formattedElement.getOrientation().equals(rotate180Type)) {
                orientationCode = "3";
            }

            if (formattedElement.getOrientation().equals(rotate270Type)) {
                orientationCode = "4";
            }

            PaddedValue paddedValue = new PaddedValue(formattedElement.getFormatType(),
                    formattedElement.getFormatMask(),
                    formattedElement.getData(),
                    context,
                    false);
            String blankChar = formattedElement.getWidthFactor();
            String formatValue = "";

            // Type F sends the first 12 formatted characters, which throws if fewer exist. The
            // narrow width is the height character, with 0 raised to 1.
            if (formattedElement.getFormatType().equals(codeTypeOne)) {
                formatValue = paddedValue.formatValue();
                formatValue = formatValue.substring(0, 12);
                alignCode = formattedElement.getNarrowWidth();

                if (alignCode.equals("0")) {
                    alignCode = "1";
                }

                barcodeType = "F";
            }

            // Type G follows the same rule but keeps 7 characters. Data shorter than that makes
            // substring throw.
            if (formattedElement.getFormatType().equals(codeTypeTwo)) {
                formatValue = paddedValue.formatValue();
                formatValue = formatValue.substring(0, 7);
                alignCode = formattedElement.getNarrowWidth();

                if (alignCode.equals("0")) {
                    alignCode = "1";
                }

                barcodeType = "G";
            }

            // Type A doubles both factors after a height factor of 1 is raised to 2. So width 3
            // gives 6, height 1 gives 4, and width 5 gives 10, which is sent as A.
            if (formattedElement.getFormatType().equals(codeTypeThree) ||
                formattedElement.getFormatType().equals(codeTypeFour)) {
                formatValue = paddedValue.formatValue();
                String textColor = formattedElement.getHeightFactor();

                if (textColor.equals("1")) {
                    textColor = "2";
                }

                blankChar = Integer.toString(Integer.parseInt(blankChar) * 2);
                alignCode = Integer.toString(Integer.parseInt(textColor) * 2);
                int charNum = Integer.parseInt(blankChar);
                int colorNum = Integer.parseInt(alignCode);

                if (charNum > 9) {
                    int blankAsciiCode = 65 + (charNum - 10);
                    blankChar = Character.toString((char)blankAsciiCode);
                }

                if (colorNum > 9) {
                    int colorAsciiCode = 65 + (colorNum - 10);
                    alignCode = Character.toString((char)colorAsciiCode);
                }

                barcodeType = "A";
            }

            // Type E sends the raw data without PaddedValue formatting, the stored width factor
            // unchanged, and the narrow width as the height character.
            if (formattedElement.getFormatType().equals(codeTypeFive) ||
                formattedElement.getFormatType().equals(codeTypeSix) ||
                formattedElement.getFormatType().equals(codeTypeSeven)) {
                formatValue = formattedElement.getData();
                alignCode = formattedElement.getNarrowWidth();
                barcodeType = "E";
            }

            double xOffset = 0.0;

            // Non-readable elements switch the letter to lowercase, so F becomes f. Readable ones
            // keep it and get the 3-unit offset used in the rotation branches.
            if (!formattedElement.getReadableFlag().equals(sectionId)) {
                barcodeType = barcodeType.toLowerCase();
            } else {
                xOffset = 3.0;
            }

            LabelEstimator estimator = new LabelEstimator(formattedElement, context, null, null, null, printerInfo);
            String sizeStr = formattedElement.getHeight();
            String xPosition = formattedElement.getX();
            String yPosition = formattedElement.getY();
            double yOffset = 0.0;

            if (formattedElement.getOrientation().equals(rotate0Type)) {
                yOffset = Double.parseDouble(formattedElement.getHeight()) + xOffset;
            } else if (formattedElement.getOrientation().equals(rotate90Type)) {
                if (compactMode) {
                    int alignValue = Integer.parseInt(alignCode);
                    int widthValue = Integer.parseInt(blankChar);

                    if (alignValue > 1) {
                        alignValue--;
                    }

                    if (widthValue > 1) {
                        widthValue--;
                    }

                    alignCode = Integer.toString(alignValue);
                    blankChar = Integer.toString(widthValue);
                    sizeStr = Double.toString(Double.parseDouble(sizeStr) * 1.9);
                }
            } else if (formattedElement.getOrientation().equals(rotate180Type)) {
                xPosition = Double.toString(
                    Double.parseDouble(formattedElement.getX()) +
                    Double.parseDouble(estimator.getResult())
                );
                yOffset = -xOffset;
            } else {
                if (compactMode) {
                    int alignValue = Integer.parseInt(alignCode);
                    int widthValue = Integer.parseInt(blankChar);

                    if (alignValue > 1) {
                        alignValue--;
                    }

                    if (widthValue > 1) {
                        widthValue--;
                    }

                    alignCode = Integer.toString(alignValue);
                    blankChar = Integer.toString(widthValue);
                    sizeStr = Double.toString(Double.parseDouble(sizeStr) * 1.9);
                }

                xPosition = Double.toString(
                    Double.parseDouble(formattedElement.getX()) +
                    Double.parseDouble(formattedElement.getHeight()) +
                    xOffset
                );
                yPosition = Double.toString(
                    Double.parseDouble(formattedElement.getY()) +
                    Double.parseDouble(estimator.getResult())
                );
            }

            String yOffsetStr = Double.toString(yOffset);
            String xFormatted = formatXPosition(xPosition);
            String yFormatted = formatYPosition(yPosition, yOffsetStr);
            String sizeFormatted = padNumber(sizeStr, 3);

            // Counter text is written in front of the field line, which still carries formatValue.
            if (formattedElement.getSourceType().equals(dynamicDataMarker)) {
                CounterRecord counter = new CounterRecord(formattedElement.getCounterId(), basePath, context);
                commands += counter.formatCurrent();
            }

            commands += orientationCode + barcodeType + blankChar + alignCode +
                sizeFormatted + yFormatted + xFormatted + formatValue + lineEnd;
        }

        return commands;
    }

    /**
     * Draws each circle as a black stroked oval on a white RGB_565 bitmap at ten pixels per unit,
     * shrinks the bitmap, and encodes it with encodeBitmap. Every circle is drawn, because there
     * is no print-flag check.
     */
    private String encodeCircles() {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < labelDocument.getCircleCount(); i++) {
            CircleElement circle = labelDocument.getCircle(i);
            // The bitmap is width*10 by height*10 pixels. Bitmap.createBitmap throws
            // IllegalArgumentException when either side is 0, which happens when the size is under
            // 0.1. The stroke is thickness*10 with a minimum of 1 pixel.
            double strokeWidth = Double.parseDouble(labelDocument.getCircle(i).getThickness()) * dotScale;
            int bitmapHeight = (int)(Double.parseDouble(labelDocument.getCircle(i).getHeight()) * dotScale);
            int bitmapWidth = (int)(Double.parseDouble(labelDocument.getCircle(i).getWidth()) * dotScale);
            BitmapScaler scaler = new BitmapScaler();
            // The encoded size is 0.8 of the drawn size, while the bitmap is scaled to 0.81.
            // Example: width 10 is drawn at 100 pixels and scaled to 81, and encodeBitmap reads 80
            // columns, so every read stays inside the scaled bitmap.
            String widthStr = Double.toString(Double.parseDouble(labelDocument.getCircle(i).getWidth()) * 0.8);
            String heightStr = Double.toString(Double.parseDouble(labelDocument.getCircle(i).getHeight()) * 0.8);
            circle.getY();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);

            if (strokeWidth < 1.0) {
                strokeWidth = 1.0;
            }

            paint.setStrokeWidth((float)strokeWidth);
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
            // The oval is inset by twice the stroke width on every side, so the stroke stays
            // inside the bitmap edges.
            int inset = (int)(strokeWidth * 2.0);
            float start = inset;
            RectF bounds = new RectF(start, start, bitmapWidth - inset, bitmapHeight - inset);
            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawOval(bounds, paint);
            // Y moves by a quarter of the encoded height: a circle 10 high is encoded 8 high, so Y
            // grows by 2.
            String yPosition = Double.toString(
                Double.parseDouble(circle.getY()) + Double.parseDouble(heightStr) / 4.0);
            // Each image is named CIRCLE plus its index, and gradient mode is on. Grey stroke
            // pixels that have any channel below 100 after blending therefore print as black.
            builder.append(encodeBitmap(
                scaler.scale(bitmap, (int)(bitmapWidth * 0.81), (int)(bitmapHeight * 0.81)),
                widthStr,
                heightStr,
                circle.getX(),
                yPosition,
                circle.getOrientation(),
                "CIRCLE" + i,
                true
            ));
        }

        return builder.toString();
    }

    /**
     * Pads basePath into a four-character Q field and follows it with an E line. "3" gives Q0003,
     * and a value longer than four characters keeps only its last four.
     */
    private String buildFooter() {
        String copies = "0000" + basePath;
        String footer = "Q" + copies.substring(copies.length() - 4) + lineEnd;
        return footer + "E" + lineEnd;
    }

    /**
     * Truncates valueStr times unitScale and keeps the last length characters of the zero-padded
     * digits. "2.5" with length 3 gives 025. Negatives are not clamped: "-1" with length 3 gives
     * -10.
     */
    private String padNumber(String valueStr, int length) {
        String padded = "0000" + Integer.toString(
            (int)(Double.parseDouble(valueStr) * unitScale));
        return padded.substring(padded.length() - length);
    }

    /**
     * Emits one line per LineItem, stopping at the first element that is not enabled. The line is
     * the fixed run 1X11000, Y, X, l, then the length in dots (four digits) and the thickness in
     * units (four digits).
     */
    private String encodeLineItems() {
        String commands = "";

        for (int i = 0; i < labelDocument.getFrameCount(); i++) {
            LineItem line = labelDocument.getFrame(i);

            if (!line.getPrintFlag().equals(sectionId)) {
                break;
            }

            String length = line.getLength();
            String thickness = line.getThickness();

            // For vertical lines the two values swap, so the length is scaled vertically by
            // padNumber and the thickness horizontally by padDotNumber. The thickness also serves
            // as the Y offset.
            if (line.getDirection().equals(alternateType)) {
                length = line.getThickness();
                thickness = line.getLength();
            }

            String xFormatted = formatXPosition(line.getX());
            // Example: horizontal line of length 20 and thickness 0.3 at Y 10 on a 50-high label
            // gives Y field 0397, then l, 0200 and 0003.
            commands += "1X11000" + formatYPosition(line.getY(), thickness) + xFormatted + "l" +
                padDotNumber(length, 4) + padNumber(thickness, 4) + lineEnd;
        }

        return commands;
    }

    /**
     * Expands each layer into its items with TextPaginator and encodes them in layer order, in the
     * same mode. buildOutput calls this once with true and once with false.
     */
    private String encodeImageItems(boolean renderAsImage) {
        String commands = "";

        for (int i = 0; i < labelDocument.getLayerCount(); i++) {
            commands += encodeTextElements(
                new TextPaginator(context, labelDocument.getLayer(i)).getItems(), renderAsImage);
        }

        return commands;
    }

    /**
     * Decodes each picture, scales it, and encodes it as a bitmap named PICTURE plus its index.
     * The none resource string selects the bundled default drawable. A picture whose file cannot
     * be decoded, where decodeFile returns null, is skipped with no output.
     */
    private String encodePictures() {
        String commands = "";

        for (int i = 0; i < labelDocument.getNoteCount(); i++) {
            PictureElement picture = labelDocument.getNote(i);
            Bitmap bitmap = picture.getImagePath().equals(context.getResources().getString(StringIds.value_none))
                ? BitmapFactory.decodeResource(context.getResources(), Drawables.default_picture)
                : BitmapFactory.decodeFile(picture.getImagePath());

            if (bitmap == null) {
                continue;
            }

            BitmapScaler scaler = new BitmapScaler();
            // The bitmap is scaled to 0.81 of width*10 and to the full height*10. The encoded
            // width is 0.8 of the picture width and the height is unchanged, so encodeBitmap reads
            // at most 0.8*width*10 columns and height*10 rows, which fit inside the scaled bitmap.
            int scaledWidth = (int)(Double.parseDouble(picture.getWidth()) * dotScale);
            int scaledHeight = (int)(Double.parseDouble(picture.getHeight()) * dotScale);
            String heightStr = picture.getHeight();
            String yPosition = picture.getY();
            String widthStr = Double.toString(Double.parseDouble(picture.getWidth()) * 0.8);
            String xPosition = picture.getX();

            // Each orientation nudges the position by a fraction of the picture size. Example at
            // 0: height 12 moves Y by 2. At 90, width 14 moves Y by 5 and height 10 moves X back
            // by 1.
            if (picture.getOrientation().equals(rotate0Type)) {
                yPosition = Double.toString(
                    Double.parseDouble(picture.getY()) + Double.parseDouble(heightStr) / 6.0);
            }

            if (picture.getOrientation().equals(rotate90Type)) {
                yPosition = Double.toString(
                    Double.parseDouble(picture.getY()) + Double.parseDouble(picture.getWidth()) / 2.8);
                xPosition = Double.toString(
                    Double.parseDouble(picture.getX()) - Double.parseDouble(heightStr) / 10.0);
            }

            if (picture.getOrientation().equals(rotate180Type)) {
                yPosition = Double.toString(
                    Double.parseDouble(picture.getY()) + Double.parseDouble(heightStr) / 10.0);
            }

            if (picture.getOrientation().equals(rotate270Type)) {
                yPosition = Double.toString(
                    Double.parseDouble(picture.getY()) + Double.parseDouble(picture.getWidth()) / 8.0);
            }

            commands += encodeBitmap(
                scaler.scale(bitmap, (int)(scaledWidth * 0.81), scaledHeight),
                widthStr,
                heightStr,
                xPosition,
                yPosition,
                picture.getOrientation(),
                "PICTURE" + i,
                true
            );
        }

        return commands;
    }

    /**
     * X times dotScale, truncated, with negatives clamped to 0 and padded to four characters. 12.5
     * gives 0125. Values of 10000 or more keep only their last four digits, so 1234.5 gives 2345.
     */
    private String formatXPosition(String position) {
        String value = Integer.toString((int)(Double.parseDouble(position) * dotScale));
        String padded = "0000" + (Integer.parseInt(value) < 0 ? "0" : value);
        return padded.substring(padded.length() - 4);
    }

    /**
     * Y is measured up from the label's bottom edge: (label height minus offset minus position)
     * times unitScale, clamped at 0 and padded to four. Height 50, offset 5 and Y 10 give 0350.
     */
    private String formatYPosition(String position, String offset) {
        String value = Integer.toString((int)((Double.parseDouble(labelDocument.getLabelSettings().getHeight())
            - Double.parseDouble(offset) - Double.parseDouble(position)) * unitScale));
        String padded = "0000" + (Integer.parseInt(value) < 0 ? "0" : value);
        return padded.substring(padded.length() - 4);
    }

    /**
     * Assembles the job header as separate prefixed lines: m, then M with 1.5 times the label
     * height (50 gives 0750), then the O offset, d, the media lines, KcLW width, Kf feed, an
     * optional R, and a final D line with the other prefix.
     */
    private String buildHeader() {
        String header = controlPrefix + "m" + lineEnd;
        String labelHeight = "0000" + Integer.toString(
            (int)(Double.parseDouble(labelDocument.getLabelSettings().getHeight()) * unitScale));
        String maxLength = "0000" + Integer.toString(
            (int)(Double.parseDouble(labelDocument.getLabelSettings().getHeight()) * unitScale * 1.5));
        labelHeight.substring(labelHeight.length() - 4);
        String maxLengthFormatted = maxLength.substring(maxLength.length() - 4);
        header += controlPrefix + "M" + maxLengthFormatted + lineEnd;

        // The absolute vertical offset times 10, plus 559, padded to four. An offset of -2 gives
        // 0579.
        String offset = "0000" + (int)(Math.abs(Double.parseDouble(printerInfo.getVerticalOffset()) * 10.0) + 559.0);
        header += controlPrefix + "O" + offset.substring(offset.length() - 4) + lineEnd;
        header += controlPrefix + "d" + lineEnd;

        String labelLength = "0000" + Integer.toString(
            (int)Math.abs(Double.parseDouble(labelDocument.getLabelSettings().getHeight()) * unitScale));
        String labelLengthFormatted = labelLength.substring(labelLength.length() - 4);

        // For the c media type a single c line carries the label length, for example 0500 for
        // height 50. Every other media type gets KcCL, c0000 and an optional r or e line.
        if (labelDocument.getLabelSettings().getMediaType().equals(context.getString(StringIds.media_type_c))) {
            header += controlPrefix + "c" + labelLengthFormatted + lineEnd;
        } else {
            // Only three digits are kept, so a label height of 120 is sent as 200.
            header += controlPrefix + "KcCL" + padNumber(labelDocument.getLabelSettings().getHeight(), 3) + lineEnd;
            header += controlPrefix + "c0000" + lineEnd;
            String mediaType = labelDocument.getLabelSettings().getMediaType();

            if (mediaType.equals(context.getString(StringIds.media_type_r)) ||
                labelDocument.getLabelSettings().getMediaType().equals(context.getString(StringIds.media_type_r))) {
                header += controlPrefix + "r" + lineEnd;
            }

            if (labelDocument.getLabelSettings().getMediaType().equals(context.getString(StringIds.media_type_e_first)) ||
                labelDocument.getLabelSettings().getMediaType().equals(context.getString(StringIds.media_type_e_second))) {
                header += controlPrefix + "e" + lineEnd;
            }
        }

        // The width is in dots, four digits; 100 gives 1000. The feed distance is taken as its
        // absolute value times 10, so -3 and 3 both give 0030.
        header += controlPrefix + "KcLW" + padDotNumber(labelDocument.getLabelSettings().getWidth(), 4) + lineEnd;
        String feed = "0000" + Integer.toString(
            (int)Math.abs(Double.parseDouble(printerInfo.getFeedDistance()) * 10.0));
        header += controlPrefix + "Kf" + feed.substring(feed.length() - 4) + lineEnd;

        // The R line is added only when the print mode equals the R resource string.
        if (printerInfo.getPrintMode().equals(resources.getString(StringIds.print_mode_r))) {
            header += controlPrefix + "R" + lineEnd;
        }

        return header + controlPrefixAlt + "D" + lineEnd;
    }

    private String encodeBoxItems() {
        String commands = "";

        for (int i = 0; i < labelDocument.getBoxCount(); i++) {
            BoxItem box = labelDocument.getBox(i);

            if (!box.getPrintFlag().equals(sectionId)) {
                break;
            }

            String horizontal;
            String vertical;

            if (box.getOrientation().equals(rotate0Type)) {
                horizontal = box.getWidth();
                vertical = box.getHeight();
            } else {
                horizontal = box.getHeight();
                vertical = box.getWidth();
            }

            String widthFormatted = padDotNumber(horizontal, 4);
            String heightFormatted = padNumber(vertical, 4);
            String sideThickness = padDotNumber(box.getThickness(), 4);
            String topThickness = padNumber(box.getThickness(), 4);
            String xFormatted = formatXPosition(box.getX());
            commands += "1X11000" + formatYPosition(box.getY(), box.getHeight()) + xFormatted + "b" +
                widthFormatted + heightFormatted + topThickness + sideThickness + lineEnd;
        }

        return commands;
    }

    /**
     * Builds the format-settings block: an L line, D11, two-digit heat, one-character speed, pC,
     * SG and A2, then an optional cut field and the R row offset. It runs after the bitmap
     * encoders, between their image definitions and the field lines.
     */
    private String buildPrinterSettings() {
        String settings = controlPrefix + "L" + lineEnd;
        settings += "D11" + lineEnd;

        // Keeps the last two characters of heat, so 5 gives 05 and 123 gives 23.
        String widthStr = "0" + printerInfo.getHeat();
        widthStr = widthStr.substring(widthStr.length() - 2);
        settings += "H" + widthStr + lineEnd;

        // Only the first character of the speed is sent, so "4 ips" gives P4. An empty speed makes
        // substring throw.
        String label = printerInfo.getPrintSpeed();
        label = label.substring(0, 1);
        settings += "P" + label + lineEnd;

        settings += "pC" + lineEnd;
        settings += "SG" + lineEnd;

        String tearValue = "2";
        settings += "A" + tearValue + lineEnd;

        // The cut field is written only when a cutter is named, the database finds it, its state
        // equals the connected text, and its device id is not the none text. Otherwise the field
        // is left out.
        String deviceName = printerInfo.getCutterName();

        if (!deviceName.equals(resources.getString(StringIds.cutter_none))) {
            CutterDatabase db = new CutterDatabase(context);
            DeviceDetails cutter = db.findByName(deviceName);
            String connectedStr = resources.getString(StringIds.cutter_connected);

            if (cutter != null) {
                String connectionStatus = cutter.getConnectionState();

                if (connectionStatus.equals(connectedStr) &&
                    !cutter.getDeviceId().equals(resources.getString(StringIds.value_none))) {
                    // Defaults to 1. Either every-N mode uses the cutter's interval, and the
                    // per-quantity mode uses basePath.
                    String cutEvery = "1";

                    cutter.getCutMode().equals(resources.getString(StringIds.cut_mode_continuous));
                    cutter.getCutMode().equals(resources.getString(StringIds.cut_mode_single));

                    if (cutter.getCutMode().equals(resources.getString(StringIds.cut_mode_every_first))) {
                        cutEvery = cutter.getCutInterval();
                    }

                    if (cutter.getCutMode().equals(resources.getString(StringIds.cut_mode_every_second))) {
                        cutEvery = cutter.getCutInterval();
                    }

                    if (cutter.getCutMode().equals(resources.getString(StringIds.cut_mode_per_quantity))) {
                        cutEvery = basePath;
                    }

                    // Keeps the last four characters after zero padding, so an interval of 5 gives
                    // 0005.
                    cutEvery = "0000" + cutEvery;
                    cutEvery = cutEvery.substring(cutEvery.length() - 4);
                    // No line end follows, so the cut field shares a line with the R field below,
                    // giving for example :0005R0020.
                    settings += ":" + cutEvery;
                }
            }
        }

        // Truncated toward zero after scaling by dotScale, and negatives become 0. Example: "2"
        // gives 20, so "0020".
        String rowOffset = Integer.toString(
            Math.max(0, (int)(Double.parseDouble(printerInfo.getVerticalOffset()) * dotScale))
        );
        rowOffset = "0000" + rowOffset;
        rowOffset = rowOffset.substring(rowOffset.length() - 4);
        settings += "R" + rowOffset + lineEnd;

        return settings;
    }

    /**
     * Encodes the project's marker list, in the mode given by renderAsImage.
     */
    private String encodeTextList(boolean renderAsImage) {
        return encodeTextElements(labelDocument.getMarkers(), renderAsImage);
    }

    /**
     * Walks a list of ItemBase text elements in one of two passes. With renderAsImage true, text
     * in an Android font is rasterized through encodeBitmap. With it false, text in a printer font
     * is written as a direct text command. Each element is therefore emitted in at most one of the
     * two passes.
     */
    private String encodeTextElements(ArrayList<ItemBase> textElements, boolean renderAsImage) {
        String commands = "";

        for (int i = 0; i < textElements.size(); i++) {
            ItemBase textElement = textElements.get(i);

            // A null entry or an element whose status equals the stop text ends the whole list, so
            // no later element is written.
            if (textElement == null) {
                break;
            }

            // Writes the default status back into the element itself, so the project object
            // changes as a side effect.
            if (textElement.getStatus() == null) {
                textElement.setStatus(resources.getString(StringIds.status_default));
            }

            if (textElement.getStatus().equals(resources.getString(StringIds.status_stop))) {
                break;
            }

            // Counter-fed elements are forced onto one fixed font name before the profile lookup,
            // which steers them toward the printer-font branch.
            if (textElement.getSourceType().equals(resources.getString(StringIds.source_counter))) {
                textElement.setFontName("Zebra Font 0");
            }

            FontProfile fontProfile = new FontProfile(context, textElement.getFontName());
            boolean androidFont = fontProfile.isAndroidFont();

            // Among its conditions, the raster branch needs an Android font and skipText false.
            // Any element that fails these goes to the else branch, which writes only on the false
            // pass.
            if (androidFont && textElement.getCounterId() != dynamicDataMarker && !skipText) {
                if (renderAsImage) {
                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);
                    // The text size is the font size in pixels at dotScale: font size 6 gives 60.
                    paint.setTextSize((int)(Double.parseDouble(textElement.getFontSize()) * dotScale));

                    Typeface typeface = Typeface.SANS_SERIF;

                    if (textElement.getFontName().equals("Android Serif")) {
                        typeface = Typeface.SERIF;
                    }

                    if (textElement.getFontName().equals("Android Sans Serif")) {
                        typeface = Typeface.SANS_SERIF;
                    }

                    if (textElement.getFontName().equals("Android Monospace")) {
                        typeface = Typeface.MONOSPACE;
                    }

                    // Style constants 1, 2 and 3 are Typeface BOLD, ITALIC and BOLD_ITALIC. Bold
                    // needs supportsBold; italic and bold-italic both need supportsItalic.
                    if (textElement.getFontStyle().equals(resources.getString(StringIds.style_bold)) &&
                        fontProfile.supportsBold()) {
                        paint.setTypeface(Typeface.create(typeface, 1));
                    }

                    if (textElement.getFontStyle().equals(resources.getString(StringIds.style_italic)) &&
                        fontProfile.supportsItalic()) {
                        paint.setTypeface(Typeface.create(typeface, 2));
                    }

                    if (textElement.getFontStyle().equals(resources.getString(StringIds.style_bold_italic)) &&
                        fontProfile.supportsItalic()) {
                        paint.setTypeface(Typeface.create(typeface, 3));
                    }

                    Rect bounds = new Rect();
                    paint.getTextBounds(
                        textElement.getText(),
                        0,
                        textElement.getText().length(),
                        bounds
                    );

                    // The target width is n characters of charWidth plus n-1 gaps of a third of
                    // charWidth. "ABCD" with charWidth 2 gives 8 + 3*0.667 = 10.0.
                    float textWidth = textElement.getText().length() * Float.parseFloat(textElement.getCharWidth())
                        + (textElement.getText().length() - 1) * (Float.parseFloat(textElement.getCharWidth()) / 3.0F);
                    double widthValue = textWidth;
                    // Stretches the glyphs so their measured bounds fill 80% of the target width
                    // in pixels. A target of 10 is 100 pixels; with bounds 64 wide, scaleX is
                    // 80/64 = 1.25. Text at 90 or 270 that is longer than five characters is
                    // stretched 6% more.
                    float scaleX = (float)(dotScale * widthValue * 0.8 / bounds.width());

                    if ((textElement.getOrientation().equals(resources.getString(StringIds.rotation_90)) ||
                        textElement.getOrientation().equals(resources.getString(StringIds.rotation_270))) &&
                        textElement.getText().length() > 5) {
                        scaleX = (float)(scaleX * 1.06);
                    }

                    paint.setTextScaleX(scaleX);

                    // Letter spacing is width*0.1 truncated, with a minimum of 1; width 10 gives
                    // 1, and it is added to the width as padding.
                    int letterSpacingValue = (int)(widthValue * 0.4 / 4.0);

                    if (letterSpacingValue == 0) {
                        letterSpacingValue++;
                    }

                    // Example: font size 6 gives bitmapHeightScale 1.6. With paddedWidth 11 the
                    // bitmap is 110 by 76 pixels, and the same 11 and 7.6 go to encodeBitmap, so
                    // the pixels read match the bitmap exactly.
                    double bitmapHeightScale = Double.parseDouble(textElement.getFontSize()) / 3.0 * 0.8;
                    float paddedWidth = textWidth + letterSpacingValue;
                    int bitmapWidth = (int)(Double.parseDouble(Float.toString(paddedWidth)) * dotScale);
                    int bitmapHeight = (int)((Double.parseDouble(textElement.getFontSize()) + bitmapHeightScale)
                        * dotScale);
                    Bitmap textBitmap;

                    // If createBitmap throws, for example on a zero size, the error is logged, a
                    // toast is shown, and the commands built so far are returned. The rest of this
                    // list is dropped.
                    try {
                        textBitmap = Bitmap.createBitmap(
                            bitmapWidth,
                            bitmapHeight,
                            Bitmap.Config.ARGB_8888
                        );
                    } catch (IllegalArgumentException error) {
                        logger.logError(
                            LabelCommandBuilder.class.getSimpleName(),
                            new Object() { }.getClass().getEnclosingMethod().getName(),
                            error.getMessage()
                        );
                        Toast.makeText(
                            context,
                            resources.getString(StringIds.error_image_size),
                            Toast.LENGTH_LONG
                        ).show();
                        return commands;
                    }

                    String xPosition = "0";
                    String yPosition = "0";

                    // Each orientation picks the bitmap's anchor from the text position: at 0, Y
                    // moves down by the font size, at 90 Y moves up by 1.1 padded widths, at 180 X
                    // moves back by 1.3 padded widths, and at 270 both move by font size plus
                    // bitmapHeightScale. Negatives clamp to 0.
                    if (textElement.getOrientation().equals(rotate0Type)) {
                        xPosition = textElement.getX();
                        yPosition = Double.toString(
                            Double.parseDouble(textElement.getY()) -
                            Double.parseDouble(textElement.getFontSize())
                        );
                    }

                    if (textElement.getOrientation().equals(rotate90Type)) {
                        xPosition = Double.toString(Double.parseDouble(textElement.getX()));
                        yPosition = Double.toString(
                            Double.parseDouble(textElement.getY()) +
                            paddedWidth * 1.1
                        );
                    }

                    if (textElement.getOrientation().equals(rotate180Type)) {
                        xPosition = Double.toString(
                            Double.parseDouble(textElement.getX()) -
                            paddedWidth * 1.3
                        );
                        yPosition = textElement.getY();

                        if (Double.parseDouble(yPosition) < 0.0) {
                            yPosition = "0";
                        }
                    }

                    if (textElement.getOrientation().equals(rotate270Type)) {
                        xPosition = Double.toString(
                            Double.parseDouble(textElement.getX()) -
                            Double.parseDouble(textElement.getFontSize()) -
                            bitmapHeightScale
                        );
                        yPosition = Double.toString(
                            Double.parseDouble(textElement.getY()) -
                            Double.parseDouble(textElement.getFontSize()) -
                            bitmapHeightScale
                        );
                    }

                    if (Double.parseDouble(xPosition) < 0.0) {
                        xPosition = "0";
                    }

                    if (Double.parseDouble(yPosition) < 0.0) {
                        yPosition = "0";
                    }

                    Canvas canvas = new Canvas();
                    canvas.setBitmap(textBitmap);
                    // The text is drawn 1 pixel from the left, with its baseline at the font size
                    // in pixels, on a transparent ARGB bitmap.
                    canvas.drawText(
                        textElement.getText(),
                        1.0f,
                        (int)(Double.parseDouble(textElement.getFontSize()) * dotScale),
                        paint
                    );

                    // Gradient mode is off, so only pixels that blend over white to exactly opaque
                    // black become dots; partly transparent edge pixels drop out. The image id
                    // restarts from Letras0 for each list passed in.
                    commands += encodeBitmap(
                        textBitmap,
                        Float.toString(paddedWidth),
                        Double.toString(Double.parseDouble(textElement.getFontSize()) +
                            bitmapHeightScale),
                        xPosition,
                        yPosition,
                        textElement.getOrientation(),
                        "Letras" + i,
                        false
                    );
                }
            } else {
                // On the false pass, printer-font text is written as one command: rotation, 9,
                // width and height characters, 000, Y, X, then the text or the current counter
                // value.
                double xShift = 0.0;

                if (!renderAsImage) {
                    if (!textElement.getFontName().equals(resources.getString(StringIds.font_default))) {
                        fontProfile.resolvePrinterFont(textElement.getFontName());
                    }

                    String widthCode;
                    String heightCode;
                    double yShift;

                    if (!textElement.getOrientation().equals(rotate0Type) &&
                        !textElement.getOrientation().equals(rotate180Type)) {
                        // The width character is charWidth*1.8 truncated and the height is the
                        // font size truncated. Example: charWidth 3 gives 5, and font size 12
                        // gives 12, sent as 'C'.
                        widthCode = Integer.toString((int)(Double.parseDouble(textElement.getCharWidth()) * 1.8));
                        heightCode = Integer.toString((int)(Double.parseDouble(textElement.getFontSize()) * 1.0));
                        // The position moves by font size / 2.5 across the text line: at 90 X
                        // moves back, at 270 and other sideways values it moves forward, at 0 Y
                        // moves up, and at 180 Y moves down.
                        xShift = textElement.getOrientation().equals(rotate90Type)
                            ? -(Double.parseDouble(textElement.getFontSize()) / 2.5)
                            : Double.parseDouble(textElement.getFontSize()) / 2.5;
                        yShift = 0.0;
                    } else {
                        widthCode = Integer.toString((int)(Double.parseDouble(textElement.getCharWidth()) * 1.8));
                        heightCode = Integer.toString((int)(Double.parseDouble(textElement.getFontSize()) * 1.0));
                        yShift = textElement.getOrientation().equals(rotate0Type)
                            ? Double.parseDouble(textElement.getFontSize()) / 2.5
                            : -(Double.parseDouble(textElement.getFontSize()) / 2.5);
                    }

                    int widthNum = Integer.parseInt(widthCode);
                    int heightNum = Integer.parseInt(heightCode);

                    if (widthNum > 9) {
                        widthNum += 55;
                        widthCode = Character.toString((char)widthNum);
                    }

                    if (heightNum > 9) {
                        heightNum += 55;
                        heightCode = Character.toString((char)heightNum);
                    }

                    // Uses the rotation resource strings directly; any orientation other than 270,
                    // 90 or 180 is sent as 1.
                    String rotationCode = textElement.getOrientation().equals(resources.getString(StringIds.rotation_270)) ? "4"
                        : textElement.getOrientation().equals(resources.getString(StringIds.rotation_90)) ? "2"
                        : textElement.getOrientation().equals(resources.getString(StringIds.rotation_180)) ? "3" : "1";
                    String xValue = Double.toString(Double.parseDouble(textElement.getX()) + xShift);
                    String yValue = Double.toString(Double.parseDouble(textElement.getY()) + yShift);
                    String xFormatted = formatXPosition(xValue);
                    // Y uses a zero offset, so the field is (label height minus Y) times 10 after
                    // the shift above.
                    commands += rotationCode + "9" + widthCode + heightCode + "000" +
                        formatYPosition(yValue, "0") + xFormatted +
                        (!textElement.getSourceType().equals(dynamicDataMarker)
                            ? textElement.getText()
                            : new CounterRecord(textElement.getCounterId(), basePath, context).formatCurrent())
                        + lineEnd;
                }
            }
        }

        return commands;
    }

    /**
     * Same as padNumber but scaled by dotScale, for horizontal sizes: "30" with length 4 gives
     * 0300.
     */
    private String padDotNumber(String valueStr, int length) {
        String padded = "0000" + Integer.toString(
            (int)(Double.parseDouble(valueStr) * dotScale));
        return padded.substring(padded.length() - length);
    }

    /**
     * Blends a pixel over white by its alpha, so transparent pixels read as white.
     */
    private static int flattenOnWhite(int pixelValue) {
        // Example: alpha 128 over red 0 gives 255 - 128*255/255 = 127, so the result is mid grey.
        // Alpha 0 always gives white.
        int alpha = Color.alpha(pixelValue);
        int red = 255 - alpha * (255 - Color.red(pixelValue)) / 255;
        int green = 255 - alpha * (255 - Color.green(pixelValue)) / 255;
        int blue = 255 - alpha * (255 - Color.blue(pixelValue)) / 255;
        return Color.rgb(red, green, blue);
    }

    /**
     * Loads line end, orientation, format-type, counter and enabled strings from resources.
     * Everything compared or appended in the encoders depends on these being set first.
     */
    private void initStrings() {
        lineEnd = "\r\n";
        new StringBuilder().append(lineEnd).append("^FS").append(lineEnd);
        new StringBuilder().append("^CI28").append(lineEnd);

        rotate0Type = resources.getString(StringIds.rotation_0);
        rotate90Type = resources.getString(StringIds.rotation_90);
        rotate180Type = resources.getString(StringIds.rotation_180);
        rotate270Type = resources.getString(StringIds.rotation_270);
        alternateType = resources.getString(StringIds.line_vertical);

        codeTypeOne = resources.getString(StringIds.code_type_f);
        codeTypeTwo = resources.getString(StringIds.code_type_g);
        codeTypeThree = resources.getString(StringIds.code_type_a_first);
        codeTypeFour = resources.getString(StringIds.code_type_a_second);
        codeTypeFive = resources.getString(StringIds.code_type_e_first);
        codeTypeSix = resources.getString(StringIds.code_type_e_second);
        codeTypeSeven = resources.getString(StringIds.code_type_e_third);

        dynamicDataMarker = resources.getString(StringIds.source_counter);
        sectionId = context.getResources().getString(StringIds.flag_enabled);
    }

    /**
     * Encodes a bitmap into the label command data stream.
     */
    private String encodeBitmap(Bitmap image, String widthParam, String heightParam,
            String xPosParam, String yPosParam, String rotationParam,
            String imageId, boolean preserveGradients) {

        // The grid sizes come from the requested size at dotScale, not from the bitmap. Every
        // getPixel call uses x below width*10 and y below height*10, so a bitmap smaller than that
        // makes getPixel throw IllegalArgumentException.
        int[][] sourceGrid;
        int bytesPerRow;
        int bitsPerRow;

        // For 0 and 180 the grid is height-dots rows by width-dots columns. For 90 and 270 the two
        // size variables swap roles, and the grid is again height rows by width columns.
        if (!rotationParam.equals(rotate0Type) &&
            !rotationParam.equals(rotate180Type)) {

            bytesPerRow = (int)(Double.parseDouble(widthParam) * dotScale);
            bitsPerRow = (int)(Double.parseDouble(heightParam) * dotScale);
            sourceGrid = new int[bitsPerRow][bytesPerRow];
        } else {
            bytesPerRow = (int)(Double.parseDouble(heightParam) * dotScale);
            bitsPerRow = (int)(Double.parseDouble(widthParam) * dotScale);
            sourceGrid = new int[bytesPerRow][bitsPerRow];
        }

        double rowBits = 0.0;
        double rowCount;

        // Copy pixel data into the grid array respecting rotation
        if (rotationParam.equals(rotate0Type)) {
            for (int i = 0; i < bytesPerRow; i++) {
                for (int j = 0; j < bitsPerRow; j++) {
                    int pixelValue = flattenOnWhite(image.getPixel(j, i));
                    // -16777216 is 0xFF000000, opaque black, which is exactly what flattenOnWhite
                    // returns for a fully black opaque pixel.
                    int binaryValue = pixelValue == -16777216 ? 1 : 0;

                    // In gradient mode a pixel, blended over white, counts as black when any one
                    // channel is below 100.
                    // Example: 0xFF20FFFF sets the bit because red is 0x20.
                    if (preserveGradients) {
                        if ((pixelValue >> 16 & 255) < 100 ||
                            (pixelValue >> 8 & 255) < 100 ||
                            (pixelValue & 255) < 100) {

                            binaryValue = 1;
                        }
                    }

                    sourceGrid[i][j] = binaryValue;
                }
            }

            // rowCount is the number of output rows and rowBits the bits per output row; for 0
            // these are the height and the width in dots.
            rowCount = (int)(Double.parseDouble(heightParam) * dotScale);
            rowBits = (int)(Double.parseDouble(widthParam) * dotScale);
        } else if (rotationParam.equals(rotate90Type)) {
            // For 90 the grid row index counts up while y counts down, so the copy is flipped
            // vertically. The later transpose turns it into rows along the original width.
            for (int i = 0; i < bytesPerRow; i++) {
                int rowIndex = 0;

                for (int j = bitsPerRow - 1; j >= 0; j--) {
                    int pixelValue = flattenOnWhite(image.getPixel(i, j));
                    int binaryValue = pixelValue == -16777216 ? 1 : 0;

                    if (preserveGradients) {
                        if ((pixelValue >> 16 & 255) < 100 ||
                            (pixelValue >> 8 & 255) < 100 ||
                            (pixelValue & 255) < 100) {

                            binaryValue = 1;
                        }
                    }

                    sourceGrid[rowIndex][i] = binaryValue;
                    rowIndex++;
                }
            }

            rowCount = (int)(Double.parseDouble(widthParam) * dotScale);
            rowBits = (int)(Double.parseDouble(heightParam) * dotScale);
        } else if (rotationParam.equals(rotate180Type)) {
            // For 180 both loops run backwards, so the grid holds the image flipped both ways.
            int columnIndex = 0;

            for (int i = bytesPerRow - 1; i >= 0; i--) {
                int rowIndex = 0;

                for (int j = bitsPerRow - 1; j >= 0; j--) {
                    int pixelValue = flattenOnWhite(image.getPixel(j, i));
                    int binaryValue = pixelValue == -16777216 ? 1 : 0;

                    if (preserveGradients) {
                        if ((pixelValue >> 16 & 255) < 100 ||
                            (pixelValue >> 8 & 255) < 100 ||
                            (pixelValue & 255) < 100) {

                            binaryValue = 1;
                        }
                    }

                    sourceGrid[columnIndex][rowIndex] = binaryValue;
                    rowIndex++;
                }

                columnIndex++;
            }

            rowCount = (int)(Double.parseDouble(heightParam) * dotScale);
            rowBits = (int)(Double.parseDouble(widthParam) * dotScale);
        } else if (!rotationParam.equals(rotate270Type)) {
            rowCount = 0.0;
        } else {
            // For 270 the column index counts up while x counts down, a horizontal flip that the
            // transpose below turns into the other quarter turn.
            int columnIndex = 0;

            for (int i = bytesPerRow - 1; i >= 0; i--) {
                for (int j = 0; j < bitsPerRow; j++) {
                    int pixelValue = flattenOnWhite(image.getPixel(i, j));
                    int binaryValue = pixelValue == -16777216 ? 1 : 0;

                    if (preserveGradients) {
                        if ((pixelValue >> 16 & 255) < 100 ||
                            (pixelValue >> 8 & 255) < 100 ||
                            (pixelValue & 255) < 100) {

                            binaryValue = 1;
                        }
                    }

                    sourceGrid[j][columnIndex] = binaryValue;
                }

                columnIndex++;
            }

            rowCount = (int)(Double.parseDouble(widthParam) * dotScale);
            rowBits = (int)(Double.parseDouble(heightParam) * dotScale);
        }

        // Calculate the number of bytes for bitmap encoding
        int byteCount = (int)(rowBits / 8.0);
        int remainder = (int)(rowBits % 8.0);

        if (remainder > 0) {
            byteCount++;
        }

        double paddedBits = rowBits + remainder;

        if (byteCount / 2 > 0) {
            byteCount++;
        }

        Integer.toString(byteCount);
        Double.toString(byteCount * rowCount);

        int yDimension = (int)rowCount;
        // For 90 and 270 the final grid is the transpose of the source grid. Entries outside the
        // source stay 0, so padding columns are blank.
        int[][] finalGrid = new int[yDimension][(int)paddedBits];

        int rowIndex = 0;

        while (rowIndex < rowCount) {
            int scaledRow = (int)(rowIndex / 1.0);
            int columnIndex = 0;

            while (columnIndex < paddedBits) {
                int scaledColumn = (int)(columnIndex / 1.0);

                if (scaledRow < bytesPerRow && scaledColumn < bitsPerRow) {
                    if (!rotationParam.equals(rotate0Type) &&
                        !rotationParam.equals(rotate180Type)) {

                        finalGrid[rowIndex][columnIndex] = sourceGrid[scaledColumn][scaledRow];
                    } else {
                        finalGrid[rowIndex][columnIndex] = sourceGrid[scaledRow][scaledColumn];
                    }
                }

                columnIndex++;
            }

            rowIndex++;
        }

        int stepCount = 1;

        if (compactMode) {
            stepCount = 2;
        }

        String bitmapValue = "";
        // Rows are emitted from the last grid row back to the first, one row per step.
        rowIndex = yDimension - 1;

        while (rowIndex >= 0) {
            String binaryStr = "";
            int bitIndex = 0;

            // Each group of four grid bits becomes one hex digit. Bits past the row end come from
            // the caught ArrayIndexOutOfBoundsException and count as 0, so 52 columns give 13
            // digits.
            while (bitIndex < paddedBits) {
                String bitValue = Integer.toString(finalGrid[rowIndex][bitIndex]);

                try {
                    bitValue += Integer.toString(finalGrid[rowIndex][bitIndex + 1]);
                } catch (ArrayIndexOutOfBoundsException error) {
                    bitValue += "0";
                }

                try {
                    bitValue += Integer.toString(finalGrid[rowIndex][bitIndex + 2]);
                } catch (ArrayIndexOutOfBoundsException error) {
                    bitValue += "0";
                }

                try {
                    bitValue += Integer.toString(finalGrid[rowIndex][bitIndex + 3]);
                } catch (ArrayIndexOutOfBoundsException error) {
                    bitValue += "0";
                }

                if (bitValue.equals("0000")) {
                    binaryStr += "0";
                }
                if (bitValue.equals("0001")) {
                    binaryStr += "1";
                }
                if (bitValue.equals("0010")) {
                    binaryStr += "2";
                }
                if (bitValue.equals("0011")) {
                    binaryStr += "3";
                }
                if (bitValue.equals("0100")) {
                    binaryStr += "4";
                }
                if (bitValue.equals("0101")) {
                    binaryStr += "5";
                }
                if (bitValue.equals("0110")) {
                    binaryStr += "6";
                }
                if (bitValue.equals("0111")) {
                    binaryStr += "7";
                }
                if (bitValue.equals("1000")) {
                    binaryStr += "8";
                }
                if (bitValue.equals("1001")) {
                    binaryStr += "9";
                }
                if (bitValue.equals("1010")) {
                    binaryStr += "A";
                }
                if (bitValue.equals("1011")) {
                    binaryStr += "B";
                }
                if (bitValue.equals("1100")) {
                    binaryStr += "C";
                }
                if (bitValue.equals("1101")) {
                    binaryStr += "D";
                }
                if (bitValue.equals("1110")) {
                    binaryStr += "E";
                }
                if (bitValue.equals("1111")) {
                    binaryStr += "F";
                }

                bitIndex += 4;
            }

            // An odd digit count gets a trailing 0, so each row has whole bytes: 13 digits become
            // 14, which is 7 bytes.
            if (binaryStr.length() % 2 != 0) {
                binaryStr += "0";
            }

            // Each row is 80, then the byte count in uppercase hex with no leading zero, then the
            // data. 7 bytes give 807, and 10 bytes give 80A.
            String hexValue = Integer.toHexString(binaryStr.length() / 2).toUpperCase();
            bitmapValue += "80" + hexValue + binaryStr + lineEnd;
            rowIndex -= stepCount;
        }

        bitmapValue += "FFFF" + lineEnd;

        String xPosFormatted = formatXPosition(xPosParam);
        // The height is used as the Y offset, so the Y field places the image's top edge at the
        // given Y.
        String yPosFormatted = formatYPosition(yPosParam, heightParam);
        String encodedBitmap = controlPrefix + "IGAF" + imageId + lineEnd;
        encodedBitmap += bitmapValue;
        // Besides returning the definition, each call appends a placement line to barcodeCommands
        // and two closing lines to graphicsCommands. buildOutput writes both buffers later, in
        // their own places.
        barcodeCommands += "1Y11000" + yPosFormatted + xPosFormatted + imageId + lineEnd;
        graphicsCommands += controlPrefix + "xGG" + imageId + lineEnd;
        graphicsCommands += controlPrefix + "zG" + lineEnd;
        return encodedBitmap;
    }

    /**
     * Fixes the order of the stream: header, then bitmap definitions from circles, pictures and
     * rasterized text, then the settings block, the field encoders, printer-font text, image
     * placements, the footer, and finally the closing graphics lines.
     */
    private void buildOutput() {
        output = "";
        output += buildHeader();

        if (labelDocument.getCircleCount() > 0) {
            output += encodeCircles();
        }

        if (labelDocument.getNoteCount() > 0) {
            output += encodePictures();
        }

        // First pass over markers and layers: only Android-font text is rasterized here, so its
        // image definitions come before the settings block.
        if (labelDocument.getMarkerCount() > 0) {
            boolean renderText = true;
            output += encodeTextList(renderText);
        }

        if (labelDocument.getLayerCount() > 0) {
            boolean renderImages = true;
            output += encodeImageItems(renderImages);
        }

        // Everything after this line is a field or command line; the image data above has to be
        // complete before it.
        output += buildPrinterSettings();

        if (labelDocument.getShapeCount() > 0) {
            output += encodeLines();
        }

        if (labelDocument.getLineCount() > 0) {
            output += encodeSymbols();
        }

        if (labelDocument.getStickerCount() > 0) {
            output += encodeGraphicBoxes();
        }

        if (labelDocument.getBadgeCount() > 0) {
            output += encodeBarcodeFields();
        }

        if (labelDocument.getImageCount() > 0) {
            output += encodeCodeBlocks();
        }

        if (labelDocument.getTextCount() > 0) {
            output += encodeTextBlocks();
        }

        if (labelDocument.getElementCount() > 0) {
            output += encodeFormattedFields();
        }

        if (labelDocument.getBoxCount() > 0) {
            output += encodeBoxItems();
        }

        if (labelDocument.getFrameCount() > 0) {
            output += encodeLineItems();
        }

        // Second pass over the same lists with renderAsImage false, which writes the printer-font
        // text commands.
        if (labelDocument.getMarkerCount() > 0) {
            boolean renderText = false;
            output += encodeTextList(renderText);
        }

        if (labelDocument.getLayerCount() > 0) {
            boolean renderImages = false;
            output += encodeImageItems(renderImages);
        }

        // Placements for every image go after all field lines, followed by the footer and then the
        // graphics lines collected in encodeBitmap.
        output += barcodeCommands;
        output += buildFooter();
        output += graphicsCommands;
    }

    /**
     * Returns the string built by the constructor, or an empty string if the project was null.
     */
    public String getOutput() {
        return output;
    }
}
