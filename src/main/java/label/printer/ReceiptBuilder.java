/*
 * Turns a label Project into one CPCL command string when the object is constructed. The
 * constructor loads resource strings, reads the dot scale from the printer model and calls
 * buildAll. buildAll concatenates a header, one section for each element list that is not empty,
 * and a footer, and getResult hands that string back. Coordinates and sizes in the model are
 * decimal strings that are multiplied by scale and truncated to whole dots. The barcode row
 * builders share one pattern: choose the horizontal or vertical command, convert positions,
 * optionally emit a rotate line, and emit a counter line after any element whose type code equals
 * codeRaw.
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
import app.model.CodabarElement;
import app.model.Ean128Element;
import app.model.Element;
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
import app.printer2.PrinterSettings;
import app.printer2.PrinterSettings2;
import res.Drawables;
import res.StringIds;

import java.util.ArrayList;

/**
 * Builds CPCL printer text from a label document.
 */
public class ReceiptBuilder {

    /**
     * Kind names read from resources. Row builders compare an element's row type with typeA and
     * typeC to choose the vertical command. Box, marker and bitmap code compare kinds with
     * normalLabel, typeA, typeB and typeC to pick an orientation.
     */
    private String normalLabel, typeA, typeB, typeC, typeNone;
    /**
     * Hint codes that buildSixthRows matches against an element's hint to choose the barcode name
     * and the field that supplies the count.
     */
    private String codeAlpha, codeBeta, codeGamma, codeDelta, codeEpsilon, codeZeta, codeEta;
    /**
     * Separators placed between parameters and at the end of each command line. Lines end in a
     * carriage return followed by a line feed.
     */
    private String newline, space;
    /**
     * Complete command text, assigned by buildAll during construction and returned unchanged by
     * getResult.
     */
    private String result;
    /**
     * Passed to every CounterRecord that a builder creates, and written as the last parameter of
     * the header command line.
     */
    private String basePath;
    /**
     * Type code that marks an element as counted: right after that element's command line a
     * counter command is appended, carrying the value CounterRecord returns.
     */
    private String codeRaw;
    /**
     * Multiplier that turns layout units into printer dots. The default 8 is overwritten in the
     * constructor from the printer model name, and buildHeader derives the dpi pair it writes from
     * this value.
     */
    private int scale = 8;
    private Project document;
    private PrinterSettings settings;
    private Context context;
    private Resources resources;

    /**
     * Receives the error tag, the failing method's name and the exception message whenever a
     * builder catches an exception.
     */
    private ErrorLogger logger;



    /**
     *
     * @param printerSettings control settings
     * @param markerState label items
     * @param p2pathname value passed to counters and written into the header
     * @param context for gui
     */
    public ReceiptBuilder(PrinterSettings printerSettings, Project markerState, String p2pathname, Context context){
        this.settings = printerSettings;
        this.document = markerState;
        this.context = context;
        basePath = p2pathname;
        logger =new ErrorLogger(context);
        normalLabel = context.getString(StringIds.kindNormal);
        typeA= context.getString(StringIds.kindTypeA);
        typeB = context.getString(StringIds.kindTypeB);
        typeC = context.getString(StringIds.kindTypeC);
        codeAlpha = context.getString(StringIds.codeAlpha);
        codeBeta = context.getString(StringIds.codeBeta);
        codeGamma= context.getString(StringIds.codeGamma);
        codeDelta= context.getString(StringIds.codeDelta);
        codeEpsilon= context.getString(StringIds.codeEpsilon);
        codeZeta= context.getString(StringIds.codeZeta);
        codeEta= context.getString(StringIds.codeEta);
        space = " ";
        newline = "\r\n";
        typeNone = context.getString(StringIds.typeNone);
        codeRaw = context.getString(StringIds.codeRaw);
        resources =context.getResources();
        document.getSettings();

        // The model name is parsed with Integer.parseInt and becomes scale. A name that is not a
        // whole number throws NumberFormatException out of the constructor before any text is
        // built, so scale must be set before buildAll runs.
        PrinterSettings2 printerSettings2 = new PrinterSettings2(context,printerSettings.getModel(),printerSettings.getAddress());
        scale =  Integer.parseInt(printerSettings2.getModelName());

        // All text is built here, so the object is complete once constructed. Changes made to the
        // Project afterwards do not change what getResult returns.
        buildAll();

    }

    /**
     * Creates secondary label elements.
     */
    private String buildSecondaryRows() {
        // Walks the text list in order and returns as soon as it meets an item whose group is not
        // typeNone, so later items in that list are never emitted. Each item yields an optional
        // rotate line, one command line and an optional counter line. A parse failure is caught
        // and logged, and the rows built before it are returned.
        String result, typeString, heightString,widthString,alignmentString,
                padAmount, padType,fontCode, stringCounter,keepLessThan,codeString, quantityString;
        padAmount=context.getString(StringIds.initialText);
        padType=context.getString(StringIds.initialText);
        result = "";
        double additionalLength = 0;

        try {
            for (int i = 0; i < document.getTextCount(); i++) {

                CodabarElement blocks = document.getText(i);

                if (blocks.getGroup().equals(typeNone)) {

                    blocks.getFontName();

                    heightString = context.getString(StringIds.commandHorizontal);
                    alignmentString = context.getString(StringIds.default_value);
                    // The amount becomes a dot count, for example amount "1.5" at scale 8 gives
                    // "12".
                    fontCode = Integer.toString((int) (Double.parseDouble(blocks.getAmount()) * scale));


                    PaddedValue paddedValue = new PaddedValue(blocks.getCode(), blocks.getType(), blocks.getValue(), context,false);
                    keepLessThan = paddedValue.formatValue();
                    LabelEstimator estimator = new LabelEstimator(blocks,context,null,null,null,null);

                    //if the box/text is rotated I swap the sizes in the next step


                    if (blocks.getRowType().equals(typeA) || blocks.getRowType().equals(typeC)) {
                        // Rotated kinds use the vertical command and add the estimator's scaled
                        // result to y. Example: y "2", estimator "5", scale 8 gives 16 + 40 = 56
                        // dots.
                        heightString =context.getString(StringIds.commandVertical);
                        additionalLength = (int) (Double.parseDouble(estimator.getResult()) * scale);
                    }


                    typeString = Integer.toString((int) (Double.parseDouble(blocks.getX()) * scale));

                    widthString = Integer.toString((int) (Double.parseDouble(blocks.getY()) * scale+additionalLength));
                    // The repeat count drops by one when it is positive, so "3" becomes 2 and "0"
                    // stays 0. The reduced value is written twice on the command line.
                    int n = Integer.parseInt(blocks.getRepeat());
                    if (n > 0) {
                        n = n-1;
                    }
                    codeString = Integer.toString(n);


                    quantityString = context.getString(StringIds.codabarBarcodeName);
                    // A reduced count above 1 selects valueFifth for the rotate line's ratio; a
                    // count of 0 or 1 keeps default_value.
                    if (n > 1) {
                        stringCounter = context.getString(StringIds.valueFifth);
                    } else {
                        stringCounter = context.getString(StringIds.default_value);
                    }

                    // The rotate line is written only when the orientation equals the typeNone
                    // string. It is placed before the command line it affects.
                    if (blocks.getOrientation().equals(context.getString(StringIds.typeNone))) {
                        result += context.getString(StringIds.rotateCommand) + space + stringCounter + space + alignmentString + space + "0" + newline;

                    }

                    // Parameter order: horizontal or vertical command, barcode name, reduced count
                    // twice, scaled amount, scaled x, scaled y plus any added length, and then the
                    // padded value.
                    result +=heightString+space+quantityString+space+codeString+space+codeString+space+fontCode+space+typeString+space+widthString+space+keepLessThan+newline;


                    if (blocks.getTypeCode().equals(codeRaw)) {
                        // The counter line directly follows this element's command line. Its value
                        // is whatever CounterRecord returns for the element's data source under
                        // basePath.
                        CounterRecord numberFiles = new CounterRecord(blocks.getDataSource(), basePath,context);
                        stringCounter = numberFiles.getIncrement();

                        result += context.getString(StringIds.counterCommand)+space+stringCounter+newline;

                    }



                } else {
                    return result;
                }
            }

        } catch (Exception e) {
            // The anonymous class's enclosing method supplies this method's name for the log
            // entry, so each builder logs under its own name.
            logger.log(context.getString(StringIds.errorTag), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    private String blankText(){
        // Adds no command of its own; buildAll appends this resource text when the document
        // reports images.
        return context.getString(StringIds.initialText);
    }

    /**
     * Returns first text types.
     */
    private String buildFirstRows() {
        // Same walk as buildSecondaryRows, over the line list, stopping at the first line whose
        // group is not typeNone. The printed value comes from LabelBuilder over the line's table
        // rather than from PaddedValue, and the count is read from getCount.
        String result, typeString, heightString,widthString,alignmentString,
                    padAmount, fontCode, stringCounter,keepEqualTo,codeString, quantityString;
        double additionalLength = 0;
        ItemTable barcode;
        result =context.getString(StringIds.initialText);

        try {
            for (int i = 0; i < document.getLineCount(); i++) {

                Ean128Element barcodes = document.getLine(i);

                if (barcodes.getGroup().equals(typeNone)) {

                    barcode = barcodes.getTable();

                    // LabelBuilder receives the whole document together with the table, and its
                    // display text becomes the last parameter of the command line.
                    LabelBuilder labelBuilder = new LabelBuilder(barcode,context,document);
                    keepEqualTo = labelBuilder.getDisplayText();

                    heightString = context.getString(StringIds.commandHorizontal);
                    alignmentString = context.getString(StringIds.default_value);
                    fontCode = Integer.toString((int) (Double.parseDouble(barcodes.getAmount()) * scale));

                    LabelEstimator estimator = new LabelEstimator(barcodes,context,null,null,null,null);


                    //if the box/text is rotated I swap the sizes in the next step


                    if (barcodes.getRowType().equals(typeA) || barcodes.getRowType().equals(typeC)) {
                        heightString =context.getString(StringIds.commandVertical);
                        additionalLength = (int) (Double.parseDouble(estimator.getResult()) * scale);
                    }

                    // This builder writes a fixed default_value where the other row builders repeat
                    // the reduced count.
                    padAmount =context.getString(StringIds.default_value);
                    typeString = Integer.toString((int) (Double.parseDouble(barcodes.getX()) * scale));

                    widthString = Integer.toString((int) (Double.parseDouble(barcodes.getY()) * scale+additionalLength));
                    // Count "1" gives 0 and the default_value ratio, while count "4" gives 3 and
                    // the valueFifth ratio.
                    int n = Integer.parseInt(barcodes.getCount());
                    if (n > 0) {
                        n = n-1;
                    }
                    codeString = Integer.toString(n);

                    quantityString = context.getString(StringIds.ean128BarcodeName);
                    if (n > 1) {
                        stringCounter = context.getString(StringIds.valueFifth);
                    } else {
                        stringCounter = context.getString(StringIds.default_value);
                    }

                    if (barcodes.getOrientation().equals(context.getString(StringIds.typeNone))) {
                        result +=context.getString(StringIds.rotateCommand)+space+stringCounter+space+alignmentString+space+"0"+newline;


                    }

                    // Parameter order matches the other rows except that the second count slot
                    // holds padAmount.
                    result += heightString+space+quantityString+space+codeString+space+padAmount+space+fontCode+space+typeString+space+widthString+space+keepEqualTo+newline;


                    if (barcodes.getTypeCode().equals(codeRaw)) {
                        CounterRecord numberFiles = new CounterRecord(barcodes.getDataSource(), basePath,context);
                        stringCounter = numberFiles.getIncrement();

                        result += context.getString(StringIds.counterCommand)+space+stringCounter+newline;


                    }



                } else {
                    return result;
                }
            }

        } catch (Exception e) {
            logger.log(context.getString(StringIds.errorTag), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns formatted barcodes.
     */
    private String buildThirdRows() {

        // Walks the shape list until a shape's group is not typeNone, emitting a rotate line when
        // needed, a command line with a value cut to 13 characters, and an optional counter line.
        // A failure is logged and the rows built so far are returned.
        String result, typeString, heightString,widthString,alignmentString,
                fontCode,keepLessThan,keepEqualTo,value,quantityString,stringCounter;
        double additionalLength = 0;

        result = "";

        try {
            for (int i = 0; i < document.getShapeCount(); i++) {

                BarcodeField fieldElement = document.getShape(i);


                if (fieldElement.getGroup().equals(typeNone)) {



                    heightString = context.getString(StringIds.commandHorizontal);
                    alignmentString = context.getString(StringIds.default_value);
                    fontCode = Integer.toString((int) (Double.parseDouble(fieldElement.getAmount()) * scale));


                    PaddedValue paddedValue = new PaddedValue(fieldElement.getCode(), fieldElement.getType(), fieldElement.getValue(), context,false);
                    LabelEstimator estimator = new LabelEstimator(fieldElement,context,null,null,null,null);

                    //if the box/text is rotated I swap the sizes in the next step


                    if (fieldElement.getRowType().equals(typeA) || fieldElement.getRowType().equals(typeC)) {
                        heightString =context.getString(StringIds.commandVertical);
                        additionalLength = (int) (Double.parseDouble(estimator.getResult()) * scale);
                    }

                    keepEqualTo = paddedValue.formatValue();
                    // Only the first 13 characters of the formatted value are printed. A shorter
                    // value throws StringIndexOutOfBoundsException, which the catch below logs
                    // before returning the rows built before this shape.
                    keepLessThan=keepEqualTo.substring(0,13);

                    int n = Integer.parseInt(fieldElement.getRepeat());
                    if (n > 0) {
                        n = n-1;
                    }
                    value = Integer.toString(n);

                    quantityString = context.getString(StringIds.fieldBarcodeName);
                    if (n > 1) {
                        stringCounter = context.getString(StringIds.valueFifth);
                    } else {
                        stringCounter = context.getString(StringIds.default_value);
                    }

                    typeString =Integer.toString((int) (Double.parseDouble(fieldElement.getX()) * scale));

                    widthString = Integer.toString((int) (Double.parseDouble(fieldElement.getY()) * scale+additionalLength));

                    if (fieldElement.getOrientation().equals(context.getString(StringIds.typeNone))) {
                        result += context.getString(StringIds.rotateCommand)+space+stringCounter+space+alignmentString+space+"0"+newline;
                    }

                    // Parameter order: command, barcode name, reduced repeat count twice, scaled
                    // amount, scaled x, scaled y plus any added length, and the 13-character
                    // value.
                    result += heightString+space+quantityString+space+value+space+value+space+fontCode+space+typeString+space+widthString+space+keepLessThan+newline;


                    if (fieldElement.getTypeCode().equals(codeRaw)) {
                        CounterRecord numberFiles = new CounterRecord(fieldElement.getDataSource(), basePath,context);
                        stringCounter = numberFiles.getIncrement();
                        result += context.getString(StringIds.counterCommand)+space+stringCounter+newline;

                    }



                } else {
                    return result;
                }
            }


        } catch (Exception e) {
            logger.log(context.getString(StringIds.errorTag), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns sticker blocks.
     */
    private String buildStickerTags(){
        // Emits a three-part block for each sticker: a command line, the sticker's value on its
        // own line, and an end line, plus an optional counter line. This builder has no catch, so
        // a parse failure propagates to buildAll, which then keeps only the sections appended
        // earlier. It stops at the first sticker whose group is not typeNone.
        String result, heightString,widthString,
                 sensor,quantityString, commandString;
        result = context.getString(StringIds.initialText);
        // Declared outside the loop, so a sticker whose type matches none of the nine names keeps
        // the previous sticker's code, or valueSecond for the first sticker.
        String stickerSensorCode=context.getString(StringIds.valueSecond);
        String stickerValueTwo;

        for (int i = 0; i < document.getStickerCount(); i++) {

            StickerElement stickerElement = document.getSticker(i);

            if (stickerElement.getGroup().equals(typeNone)) {



                quantityString = context.getString(StringIds.commandHorizontal);
                if (stickerElement.getRowType().equals(typeA) || stickerElement.getRowType().equals(typeC)) {
                    quantityString =context.getString(StringIds.commandVertical);
                }

                heightString = Integer.toString((int) (Double.parseDouble(stickerElement.getX()) * scale));

                widthString = Integer.toString((int) (Double.parseDouble(stickerElement.getY()) * scale));


                // Each sticker type name is checked in turn and maps to its own value string.
                if(stickerElement.getRStickerType().equals(context.getString(StringIds.stickerTypeFirst))){stickerSensorCode =context.getString(StringIds.default_value);}
                if(stickerElement.getRStickerType().equals(context.getString(StringIds.stickerTypeSecond))){stickerSensorCode=context.getString(StringIds.valueSecond);}
                if(stickerElement.getRStickerType().equals(context.getString(StringIds.stickerTypeThird))){stickerSensorCode=context.getString(StringIds.valueThird);}
                if(stickerElement.getRStickerType().equals(context.getString(StringIds.stickerTypeFourth))){stickerSensorCode=context.getString(StringIds.valueFourth);}
                if(stickerElement.getRStickerType().equals(context.getString(StringIds.stickerTypeFifth))){stickerSensorCode=context.getString(StringIds.valueFifth);}
                if(stickerElement.getRStickerType().equals(context.getString(StringIds.stickerTypeSixth))){stickerSensorCode=context.getString(StringIds.valueSixth);}

                if(stickerElement.getRStickerType().equals(context.getString(StringIds.stickerTypeSeventh))){stickerSensorCode=context.getString(StringIds.valueSeventh);}
                if(stickerElement.getRStickerType().equals(context.getString(StringIds.stickerTypeEighth))){stickerSensorCode=context.getString(StringIds.valueEighth);}
                if(stickerElement.getRStickerType().equals(context.getString(StringIds.stickerTypeNinth))){stickerSensorCode=context.getString(StringIds.valueNinth);}

                // Span divided by 3, truncated, with 1 as the minimum. Span "7.5" gives 2 and span
                // "2" gives 0, which is raised to 1. The same number fills both span parameters.
                int n = (int) (Double.parseDouble(stickerElement.getSpan())/3);
                if(n<1){n=1;}
                stickerValueTwo=Integer.toString(n);

                // The sensor parameter is always valueSecond, whatever the sticker type.
                sensor =context.getString(StringIds.valueSecond);//sensor

                commandString = context.getString(StringIds.stickerCommand);




                // The command line carries the horizontal or vertical command, sticker command,
                // scaled x and y, both span parameters, sensor and sticker code, with a trailing
                // space before the newline.
                result += quantityString+space+commandString+space+heightString+space+widthString+space+context.getString(StringIds.spanParamFirst)+space+stickerValueTwo+space+context.getString(StringIds.spanParamSecond)+space+stickerValueTwo+space+context.getString(StringIds.sensorParam)+space+sensor+space+context.getString(StringIds.stickerCodeParam)+space+stickerSensorCode+space+newline;

                result  +=stickerElement.getValue()+newline+context.getString(StringIds.stickerEnd)+newline;





                if (stickerElement.getTypeCode().equals(codeRaw)) {
                    CounterRecord numberFiles = new CounterRecord(stickerElement.getDataSource(), basePath,context);
                    String stringCounter = numberFiles.getIncrement();

                    result += context.getString(StringIds.counterCommand)+space+stringCounter+newline;

                }



            } else {
                return result;
            }
        }

        return result;
    }

    /**
     * Creats Labels.
     */
    private String buildFifthRows() {
        // Emits, for each badge, a command line, a data line joining prefix, caption and value,
        // and an end line, plus an optional counter line. There is no catch here either; a failure
        // reaches buildAll. The walk stops at the first badge whose group is not typeNone.
        String result, heightString,widthString,alignmentString,
                codeString, quantityString, xString, value, commandString;
        result =context.getString(StringIds.initialText);
        value =context.getString(StringIds.default_value);
        xString ="H";

        for (int i = 0; i < document.getBadgeCount(); i++) {

            BadgeElement badgeElement = document.getBadge(i);

            if (badgeElement.getGroup().equals(typeNone)) {


                quantityString = context.getString(StringIds.commandHorizontal);
                if (badgeElement.getRowType().equals(typeA) || badgeElement.getRowType().equals(typeC)) {
                    quantityString =context.getString(StringIds.commandVertical);
                }

                heightString = Integer.toString((int) (Double.parseDouble(badgeElement.getX()) * scale));

                widthString = Integer.toString((int) (Double.parseDouble(badgeElement.getY()) * scale));

                // A badge whose layout equals badgeLayout gets valueSecond as its alignment; any
                // other layout gets valueThird.
                if(badgeElement.getLayout().equals(context.getString(StringIds.badgeLayout))){
                    alignmentString =context.getString(StringIds.valueSecond);

                }else{
                    alignmentString=context.getString(StringIds.valueThird);
                }

                // xString and value keep their last assignment across badges. A badge whose type
                // matches none reuses the previous prefix. A raw badge reuses the previous value,
                // or default_value if it is first.
                if(badgeElement.getBadgeType().equals(context.getString(StringIds.badgeTypeFirst))){
                   xString =context.getString(StringIds.badgePrefixFirst);}
                if(badgeElement.getBadgeType().equals(context.getString(StringIds.badgeTypeSecond))){
                    xString= context.getString(StringIds.badgePrefixSecond);}
                if(badgeElement.getBadgeType().equals(context.getString(StringIds.badgeTypeThird))){
                    xString=context.getString(StringIds.badgePrefixThird);}
                if(badgeElement.getBadgeType().equals(context.getString(StringIds.badgeTypeFourth))){
                    xString=context.getString(StringIds.badgePrefixFourth);}

                codeString = badgeElement.getCaption(); //Title
                // A caption equal to captionDefault is replaced with captionReplacement before it
                // is written.
                if(codeString.equals(context.getString(StringIds.captionDefault))){codeString=context.getString(StringIds.captionReplacement);}

                if(!badgeElement.getTypeCode().equals(codeRaw)){
                value = badgeElement.getData();}

                // Scale divided by 0.25, truncated, with 1 as the minimum. "0.6" gives 2.4, so 2,
                // and "0.1" gives 0, which is raised to 1.
                int n = (int) (Double.parseDouble(badgeElement.getScale())/0.25);
                if(n<1){n=1;}
                String number=Integer.toString(n);


                commandString = context.getString(StringIds.badgeCommand);




                // The command line writes badgePrefixFourth as a fixed parameter, followed by
                // alignment, the scale parameter name and the number from above.
                result+= quantityString+space+commandString+space+heightString+space+widthString+space+context.getString(StringIds.badgePrefixFourth)+space+alignmentString+space+context.getString(StringIds.scaleParam)+space+number+space+newline;

                // Prefix, caption, separator and value are joined without spaces into one data
                // line.
                result+= xString+codeString+context.getString(StringIds.captionSeparator)+value+newline;


                result += context.getString(StringIds.badgeEnd)+newline;





                if (badgeElement.getTypeCode().equals(codeRaw)) {
                    CounterRecord numberFiles = new CounterRecord(badgeElement.getDataSource(), basePath,context);
                    String stringCounter = numberFiles.getIncrement();

                    result += context.getString(StringIds.counterCommand)+space+stringCounter+newline;


                }



            } else {
                return result;
            }
        }


        return result;
    }

    /**
     * Returns barcode rows for general elements.
     */
    private String buildSixthRows() {
        // Builds one barcode row for each element until an element's group is not typeNone, with
        // the hint choosing the barcode family. subtitleString and quantityString live outside the
        // loop, so an element whose hint matches none of the seven codes reuses the previous
        // element's barcode name and subtitle. typeString falls back to the font name, and the
        // ratio falls back to default_value.
        String result,subtitleString,  heightString,widthString,typeString,value,quantityString,codeString,
                ratioString, alignmentString, sizeString;

        double additionalLength = 0;

        result =context.getString(StringIds.initialText);
        subtitleString =context.getString(StringIds.initialText);
        quantityString =context.getString(StringIds.initialText);


        try {
            for (int i = 0; i < document.getElementCount(); i++) {

                Element elements = document.getElement(i);

                if (elements.getGroup().equals(typeNone)) {
                    // value is reset for each element, so an element whose hint matches no code
                    // prints initialText as its data.
                    value =context.getString(StringIds.initialText);
                    typeString = elements.getFontName();
                    heightString = context.getString(StringIds.commandHorizontal);
                    ratioString = context.getString(StringIds.default_value);
                    alignmentString = context.getString(StringIds.default_value);
                    // The text field is read as a size and scaled, for example "2" at scale 8
                    // gives "16".
                    codeString = Integer.toString((int) (Double.parseDouble(elements.getText()) * scale));




                    PaddedValue paddedValue = new PaddedValue(elements.getHint(), elements.getTag2(), elements.getLabel2(),context,false);
                    LabelEstimator estimator = new LabelEstimator(elements,context,null,null,null,null);

                    //if the box/text is rotated I swap the sizes in the next step


                    if (elements.getRowType().equals(typeA) || elements.getRowType().equals(typeC)) {
                        heightString =context.getString(StringIds.commandVertical);
                        additionalLength = (int) (Double.parseDouble(estimator.getResult()) * scale);
                    }

                    // For alpha, the count comes from the alignment field reduced by one.
                    // Alignment "3" gives typeString "2" and the valueFifth ratio.
                    if (elements.getHint().equals(codeAlpha)) {

                        value = paddedValue.formatValue();
                        String a = context.getString(StringIds.default_value);
                        subtitleString = a;
                        int n = Integer.parseInt(elements.getAlignment());
                        if(n>0){n=n-1;}
                        typeString =Integer.toString(n);
                        a = context.getString(StringIds.alphaBarcodeName);
                        quantityString=a;
                        if (n > 1) {
                            ratioString = context.getString(StringIds.valueFifth);
                        } else {
                            ratioString = context.getString(StringIds.default_value);
                        }

                    }

                    if (elements.getHint().equals(codeBeta)) {

                        value = paddedValue.formatValue();
                        String a = context.getString(StringIds.default_value);
                        subtitleString = a;
                        int n = Integer.parseInt(elements.getAlignment());
                        if(n>0){n=n-1;}
                        typeString =Integer.toString(n);
                        a = context.getString(StringIds.betaBarcodeName);
                        quantityString=a;
                        // For beta the threshold is n > 0, so a reduced count of 1 already selects
                        // valueFifth.
                        if (n > 0) {
                            ratioString =context.getString(StringIds.valueFifth);
                        } else {
                            ratioString =context.getString(StringIds.default_value);
                        }

                    }

                    // For these three codes the alignment value is written without reduction, and
                    // the ean128 barcode name is used. Alignment "2" gives typeString "2" and the
                    // valueFifth ratio.
                    if (elements.getHint().equals(codeEpsilon)||elements.getHint().equals(codeZeta)||elements.getHint().equals(codeEta)) {


                        value=paddedValue.formatValue();
                        String a = context.getString(StringIds.default_value);
                        subtitleString = a;
                        int n = Integer.parseInt(elements.getAlignment());

                        typeString =Integer.toString(n);

                        if (n > 1) {
                            ratioString =context.getString(StringIds.valueFifth);
                        } else {
                            ratioString =context.getString(StringIds.default_value);
                        }

                        a =context.getString(StringIds.ean128BarcodeName);
                        quantityString=a;
                    }

                    if (elements.getHint().equals(codeGamma)||elements.getHint().equals(codeDelta)) {

                        value=paddedValue.formatValue();

                        // For gamma and delta the count comes from the color field, reduced by
                        // one, and the same number fills both the type and subtitle slots. Color
                        // "4" gives "3" twice and the valueFifth ratio.
                        int n = Integer.parseInt(elements.getColor());
                        if(n>0){n=n-1;}
                        subtitleString =Integer.toString(n);

                        if (n > 1) {
                            ratioString = context.getString(StringIds.valueFifth);
                        } else {
                            ratioString = context.getString(StringIds.default_value);
                        }

                        String a = context.getString(StringIds.gammaBarcodeName);
                        quantityString=a;
                         typeString=subtitleString;
                    }


                    sizeString = Integer.toString((int) (Double.parseDouble(elements.getX()) * scale));

                    widthString = Integer.toString((int) (Double.parseDouble(elements.getY()) * scale+additionalLength));


                    // In this builder the style field, not an orientation field, decides whether a
                    // rotate line precedes the row.
                    if (elements.getStyle().equals(context.getString(StringIds.typeNone))) {
                        result += context.getString(StringIds.rotateCommand)+space+ratioString+space+alignmentString+space+"0"+newline;

                    }

                    // Parameter order: command, barcode name, type, subtitle, scaled text size,
                    // scaled x, scaled y plus any added length, and the formatted value.
                    result += heightString+space+quantityString+space+typeString+space+subtitleString+space+codeString+space+sizeString+space+widthString+space+value+newline;


                    if (elements.getTypeCode().equals(codeRaw)) {
                        CounterRecord numberFiles = new CounterRecord(elements.getDataSource(), basePath,context);
                        value = numberFiles.getIncrement();

                        result += context.getString(StringIds.counterCommand)+space+value+newline;

                    }


                } else {
                    return result;
                }
            }


        } catch (Exception e) {
            logger.log(context.getString(StringIds.errorTag), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Draws each oval drawing into a bitmap and encodes it.
     */
    private String buildGraphicBlocks() {

        // Draws each drawing as a stroked black oval into a new ARGB bitmap and turns it into an
        // image command through encodeBitmapHex as a normalLabel. No catch is present, so a parse
        // or bitmap failure reaches buildAll.
        String result;
        String additional;


        result = "";
        Bitmap d;
        for(int i=0;i<document.getDrawingCount();i++) {
            double lineWidth = Double.parseDouble(document.getDrawing(i).getStrokeWidth()) * scale;
            int width = (int) (Double.parseDouble(document.getDrawing(i).getWidthText()) * scale);
            int height = (int) (Double.parseDouble(document.getDrawing(i).getHeight()) * scale);
            String wire =document.getDrawing(i).getHeight();
            String unitDimension =document.getDrawing(i).getWidthText();
        Paint paint = new Paint();
        paint.setColor(0xff000000); //color
        paint.setStyle(Paint.Style.STROKE);
            // Stroke width in dots is never below 1, so a stroke of "0.05" at scale 8 still draws
            // 1 dot wide.
            if (lineWidth < 1) {
                lineWidth = 1;
            }
            paint.setStrokeWidth((float) lineWidth);


            // Both branches leave the bitmap width equal to the scaled value later passed as
            // original and its height equal to the one passed as alt, which is how encodeBitmapHex
            // reads it. Example: width text "10", height "5", scale 8, not swapped gives a 40 by
            // 80 bitmap, encoded with 40 columns and 80 rows.
            if(document.getDrawing(i).getOrientation().equals(context.getString(StringIds.orientationSwapped))){
                String swapText = unitDimension;
                unitDimension = wire;
                wire = swapText;
            } else {
                int swap = width;
                width = height;
                height = swap;
            }
            // Bitmap.createBitmap throws IllegalArgumentException when a dimension is zero, for
            // example when a scaled size truncates to 0.
            d = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int intLineWidth = (int) (lineWidth / 2);
            // The oval is inset by half the stroke width so the stroke stays inside the bitmap.
            RectF r = new RectF(0 + intLineWidth, 0 + intLineWidth, width - intLineWidth, height - intLineWidth);

            Canvas canvas = new Canvas();
            canvas.setBitmap(d);
        canvas.drawOval(r, paint);
            // With gray false only pixels exactly equal to opaque black become printed dots.
            additional = encodeBitmapHex(d, wire, unitDimension, document.getDrawing(i).getX(), document.getDrawing(i).getY(), normalLabel, false);


            result += additional;



    }
        return result;

    }

    /**
     * Creates footer.
     */
    private String buildFooter() {
        String result = context.getString(StringIds.initialText);

        try {
            // The port line is added only when the port differs from default_value.
            if (!settings.getPort().equals(context.getString(StringIds.default_value))) {
                result += context.getString(StringIds.footerPortCommand) + newline;
            }


            // The footer command is appended after the optional port line, and buildAll adds this
            // footer after every other section.
            result += context.getString(StringIds.footerCommand) + newline;




        } catch (Exception e) {
            logger.log(context.getString(StringIds.errorTag), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     *Creates lines.
     */
    private String buildLineDrawings() {
        // Emits one line command for every frame, with no group check. The start point is the
        // scaled label and kind. The end point extends x for horizontal frames and y otherwise.
        // Example: label 1, kind 2, extra 5, note 0.5, scale 8, horizontal gives "8 16 48 16 4".
        String result, typeString, codeString, a, heightString,widthString,lineWidth;
        result =context.getString(StringIds.initialText);
        a = context.getString(StringIds.lineCommand)+space;

        try {
            for (int j = 0; j < document.getFrameCount(); j++) {

                SavedItem cords = document.getFrame(j);


                typeString = Integer.toString((int) (Double.parseDouble(cords.getLabel()) * scale));
                codeString = Integer.toString((int) (Double.parseDouble(cords.getKind()) * scale));
                // The extra length is added to x for frames whose size equals lineHorizontal; for
                // any other frame it is added to y.
                if(cords.getSize().equals(context.getString(StringIds.lineHorizontal))){
                    heightString =Integer.toString(Integer.parseInt(typeString)+(int) (Double.parseDouble(cords.getExtra()) * scale));
                    widthString = codeString;}else{
                    widthString =Integer.toString(Integer.parseInt(codeString)+(int) (Double.parseDouble(cords.getExtra()) * scale));
                        heightString = typeString;

                }
                // The note field, scaled, is the line width.
                lineWidth = Integer.toString((int) (Double.parseDouble(cords.getNote()) * scale));


                result += a +typeString+space+codeString+ space+heightString+space+widthString+space +lineWidth+newline;




            }
        } catch (Exception e) {
            logger.log(context.getString(StringIds.errorTag), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }


        return result;
    }

    /**
     * Creates text labels.
     */
    private String buildTextBlocks(){


        String result;
        result="";

        // Each layer is split into pieces by TextPaginator and rendered through renderTextList, so
        // a null or stop piece ends only that layer's output.
        for(int k=0;k<document.getLayerCount();k++){

            TextPaginator p = new TextPaginator(this.context,document.getLayer(k));

            result += renderTextList(p.getPieces());

        }
        return result;
    }

    /**
     * Encodes each note image as CPCL graphics.
     */
    private String buildImageBlocks(){
        // Loads each note's image, scales it to the note's scaled size and encodes it through
        // encodeCpclImage with gray set. Notes whose image cannot be decoded are skipped and
        // produce no output.
        String result,sizeString,widthString,x;

        int h;
        result = "";

        for(int i=0;i<document.getNoteCount();i++) {
            ThumbnailItem ct = document.getNote(i);
            Bitmap j;
            // A summary equal to defaultImagePath selects the bundled drawable; any other summary
            // is treated as a file path.
            if(ct.getSummary().equals(context.getResources().getString(StringIds.defaultImagePath))) {

                j= BitmapFactory.decodeResource(context.getResources(),Drawables.defaultImage);
            }else{
            j=BitmapFactory.decodeFile(ct.getSummary());
            }
            // BitmapFactory returns null when it cannot decode the resource or file; such a note
            // is skipped.
            if (j == null) {
                continue;
            }
        sizeString =ct.getNote();
        widthString=ct.getExtra();
        x =ct.getLabel();
        String y = ct.getKind();
        String thickness = ct.getSize();

            BitmapScaler bs = new BitmapScaler();
            // Target sizes in dots, for example note "4" and extra "3" at scale 8 give 32 and 24.
            h = (int) (Double.parseDouble(sizeString) * scale);
            j =bs.scaleBitmap(j,h,(int) (Double.parseDouble(widthString) * scale)); //do bitmap scale here
            // The label and kind fields supply the position, and the size field is passed as the
            // kind argument.
            String encoded = encodeCpclImage(j, sizeString, widthString, x,y , thickness,true);
            result+=encoded;



    }

    return result;

    }

    /**
     * Forms header portion of CPCL text.
     */
    private String buildHeader(){

        // Builds the header in a fixed order: media, optional mode, density, header command, page
        // width, option and end. result is local to the try, so if any step fails the partial
        // header is discarded and only initialText is returned.
        try {
            String result = context.getString(StringIds.initialText);
            // Media kind mediaKindFirst writes only the first media value. Every other kind writes
            // the second value plus a mode line, which is alternate for the second and third kinds
            // and default for the rest.
            if(document.getSettings().getKind().equals(resources.getString(StringIds.mediaKindFirst))){

                result +=context.getString(StringIds.mediaParam)+space+context.getString(StringIds.mediaValueFirst)+newline;
            }else{
                result +=context.getString(StringIds.mediaParam)+space+context.getString(StringIds.mediaValueSecond)+newline;

                if(document.getSettings().getKind().equals(resources.getString(StringIds.mediaKindSecond))||document.getSettings().getKind().equals(resources.getString(StringIds.mediaKindThird))){
                    result +=context.getString(StringIds.modeParam)+space+context.getString(StringIds.modeAlternate)+newline;

                }else{
                    result +=context.getString(StringIds.modeParam)+space+context.getString(StringIds.modeDefault)+newline;

                }
            }

            // The density from the printer settings is written between two copies of
            // densityWrapper.
            result +=context.getString(StringIds.densityParam)+space+context.getString(StringIds.densityWrapper)+settings.getDensity()+context.getString(StringIds.densityWrapper)+newline;

            String heightString,suffixString,widthString;
            // Scale 24 writes 600, scale 12 writes 300, and every other scale writes 203, in both
            // dpi slots.
            int dpi = 203;
            switch (scale) {
                case 24:
                    dpi = 600;
                    break;
                case 12:
                    dpi = 300;
                    break;

            }
            // Example: settings height "30" at scale 8 gives "240", so the header command reads
            // height 240, then 203 twice, then the scaled shared label, then basePath.
            heightString = Integer.toString((int) (Double.parseDouble(settings.getHeight()) * scale));
            suffixString = Integer.toString((int) (Double.parseDouble(document.getSettings().getSharedLabel()) * scale));

            widthString = Integer.toString((int) (Double.parseDouble(document.getSettings().getSharedPath()) * scale));

            result +=context.getString(StringIds.headerCommand)+space+heightString+space+dpi+space+dpi+space+suffixString+space+basePath+newline;

            // The page width is the document's shared path value scaled to dots.
            result +=context.getString(StringIds.pageWidthParam)+space+widthString+newline;


            result +=context.getString(StringIds.headerOptionParam)+space+context.getString(StringIds.headerOptionValue)+newline;


            result +=context.getString(StringIds.headerEnd)+newline;

            return result;
        }catch(Exception e){
            logger.log(context.getString(StringIds.errorTag), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }
        return context.getString(StringIds.initialText);

    }

    /**
     * Create box.
     */
    private String buildBoxRows(){
        String result, typeString, codeString, heightString,widthString,lineWidth,a;
        result =context.getString(StringIds.initialText);
        a = context.getString(StringIds.boxCommand)+space;

        try {
            for (int j = 0; j < document.getSectionCount(); j++) {

                LayoutItem cords = document.getSection(j);


                typeString = Integer.toString((int) (Double.parseDouble(cords.getLabel()) * scale));
                codeString = Integer.toString((int) (Double.parseDouble(cords.getKind()) * scale));
                // Normal and typeB boxes add extra (the width) to x and region (the height) to y.
                // Other kinds swap the two. Example: label 1, kind 2, region 3, extra 4 at scale 8
                // gives 8 16 40 40.
                if(cords.getSize().equals(normalLabel)||cords.getSize().equals(typeB)){
                    heightString =Integer.toString(Integer.parseInt(typeString)+(int) (Double.parseDouble(cords.getExtra()) * scale));
                    widthString = Integer.toString(Integer.parseInt(codeString)+(int) (Double.parseDouble(cords.getRegion()) * scale));

                }else{
                    heightString =Integer.toString(Integer.parseInt(typeString)+(int) (Double.parseDouble(cords.getRegion()) * scale));

                    widthString = Integer.toString(Integer.parseInt(codeString)+(int) (Double.parseDouble(cords.getExtra()) * scale));
                }
                // Every section is emitted, with no group check. The author field, scaled, is the
                // box's line width.
                lineWidth = Integer.toString((int) (Double.parseDouble(cords.getAuthor()) * scale));


                result += a+typeString+space+codeString+ space+heightString+space+widthString+space +lineWidth+newline;



            }
        } catch (Exception e) {
            logger.log(context.getString(StringIds.errorTag), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }


        return result;
    }

    /**
     * Renders the document's markers.
     */
    private  String buildListing(){


        String result;
        result="";

            // All markers are rendered as one list, so a null or stop marker ends the whole
            // listing.
            result += renderTextList(document.getMarkers());



        return result;
    }

    /**
     * Renders a list of text items, as bitmaps for Android fonts and as text commands otherwise.
     * @param items - list of label parts to cycle through
     */
    private String renderTextList(ArrayList<ItemBase> items){

        // Renders each item either as a bitmap drawn with an Android typeface and encoded through
        // encodeCpclImage, or as a printer text command with a font picked from the size. A null
        // item or a stop note ends the list early. Items are changed in place: a missing note is
        // filled in and raw-sized items get a new font name.
        String result, heightString, widthString, copies, fontName, fontSize;
        Paint paint;
        int foreground = 0xff000000;

        result = context.getString(StringIds.initialText);


        for (int c = 0; c < items.size(); c++) {
            ItemBase marker = items.get(c);




            if (marker == null) {

                // A null item ends the loop, so items after it are not rendered.
                break;
            }

            if (marker.getNote() == null) {

                // Writes typeNone back into the item so the stop test below can compare a non-null
                // note.
                marker.setNote(resources.getString(StringIds.typeNone));
            }


            if (marker.getNote().equals(resources.getString(StringIds.noteStop))) {

                // An item whose note equals noteStop ends the list; it and every item after it are
                // not rendered.
                break;
            }

            if(marker.getSize().equals(resources.getString(StringIds.codeRaw))){
                // Raw-sized items have their font name overwritten before FontProfile reads it, so
                // the font choice below sees that fixed name.
                marker.setDate("Zebra Font 0");

            }

            FontProfile fontProfile = new FontProfile(context,marker.getDate());

            // The bitmap path is taken only when FontProfile reports an Android font and the
            // item's extra field is not codeRaw. Items on this path never emit a counter line.
            if (fontProfile.getAndroidFont() && !marker.getExtra().equals(codeRaw) ) {



                paint = new Paint();
                paint.setColor(foreground);
                // Font size in pixels is the category times scale times 1.35, for example 3 at
                // scale 8 gives 32.
                paint.setTextSize((int) (Double.parseDouble(marker.getCategory()) * scale * 1.35));

                // Sans serif is the default when the font name matches none of the three Android
                // names.
                Typeface t = Typeface.SANS_SERIF;

                if (marker.getDate().equals("Android Serif")) {
                    t = Typeface.SERIF;

                }
                if (marker.getDate().equals("Android Sans Serif")) {
                    t = Typeface.SANS_SERIF;


                }
                if (marker.getDate().equals("Android Monospace")) {
                    t = Typeface.MONOSPACE;

                }


               // Each style is applied only when FontProfile allows it. If no branch matches, the
               // paint keeps its default typeface.
               if (marker.getSubtitle().equals(resources.getString(StringIds.styleBold))&&fontProfile.getBold() ) {

                    paint.setTypeface(Typeface.create(t, Typeface.BOLD));
                }

                if (marker.getSubtitle().equals(resources.getString(StringIds.styleItalic))&&fontProfile.getItalic() ) {

                    paint.setTypeface(Typeface.create(t, Typeface.ITALIC));
                }
                if (marker.getSubtitle().equals(resources.getString(StringIds.styleBoldItalic))&&fontProfile.getItalic() ) {

                    paint.setTypeface(Typeface.create(t, Typeface.BOLD_ITALIC));
                }


                Rect bounds = new Rect();
                // Target width in layout units is one tag width per character plus a third of a
                // tag between characters. "ABC" with tag 2 gives 6 + 2 × 0.667 = 7.33.
                paint.getTextBounds(marker.getLabel(), 0, marker.getLabel().length(), bounds);
                float textWidth = marker.getLabel().length() * Float.parseFloat(marker.getTag())
                        + (marker.getLabel().length() - 1) * (Float.parseFloat(marker.getTag()) / 3.0F);

                // Horizontal scale that stretches the measured text to the target width in dots.
                // If "ABC" measures 50 px, f = 8 × 7.33 / 50 ≈ 1.17.
                float f = (float) ((double) (scale * textWidth) / bounds.width());

                if ((marker.getKind().equals(resources.getString(StringIds.orientationSwapped))||marker.getKind().equals(resources.getString(StringIds.textKindFirst)))&&marker.getLabel().length()>5) {
                    // Labels longer than five characters in these two kinds are widened by a
                    // further 6 percent.
                    f = (float) (f * 1.06);
                }
                paint.setTextScaleX(f);

                // Padding of a quarter of the target width, truncated, with 1 as the minimum. A
                // width of 7.33 gives 1.
                int k = (int) (textWidth / 4.0F);

                if (k == 0) {
                    k = 1;
                }
                double d = Double.parseDouble(marker.getCategory()) / 3.0;
                float paddedWidth = k + textWidth;

                // Bitmap size in dots. Width 7.33 plus padding 1 at scale 8 gives 66. Category 3
                // plus a third of it gives 4, and at scale 8 that is 32.
                int xProfile = (int) (Double.parseDouble(Float.toString(paddedWidth)) * scale);
                int yProfile = (int) ((Double.parseDouble(marker.getCategory()) + d) * scale);
                Bitmap textBitmap;
                try {
                    textBitmap = Bitmap.createBitmap(xProfile, yProfile, Bitmap.Config.ARGB_8888);
                } catch (IllegalArgumentException e) {
                    logger.log(ReceiptBuilder.class.getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
                    Toast.makeText(context,resources.getString(StringIds.errorMessage), Toast.LENGTH_LONG).show();
                    // A size that cannot form a bitmap logs, shows a toast and returns what is
                    // rendered so far, skipping the remaining items.
                    return result;
                }

                heightString =context.getString(StringIds.default_value);
                widthString = context.getString(StringIds.default_value);
                // heightString carries the x position and widthString the y position. They are
                // passed in that order as xProfile and yProfile below. Each kind shifts the origin
                // by a different part of the text box, and negative results are clamped to
                // default_value.
                if (marker.getKind().equals(normalLabel)) {

                    heightString = marker.getRegion();
                    widthString = Double.toString(Double.parseDouble(marker.getAuthor()) - Double.parseDouble(marker.getCategory()));
                }


               if (marker.getKind().equals(typeA)) {

                    heightString = Double.toString(Double.parseDouble(marker.getRegion()) - d);
                    widthString = marker.getAuthor();
                }


                if (marker.getKind().equals(typeB)) {

                    // For typeB, region 20 with width 7.33 and padding 1 gives x 11.67. Author 2
                    // with d 1 gives y 1.
                    heightString = Double.toString(Double.parseDouble(marker.getRegion()) - textWidth - k);
                    widthString = Double.toString(Double.parseDouble(marker.getAuthor()) - d);

                    if (Double.parseDouble(widthString) < 0) {
                        widthString =context.getString(StringIds.default_value);
                    }
                }


                if (marker.getKind().equals(typeC)) {

                    heightString = Double.toString(Double.parseDouble(marker.getRegion()) - Double.parseDouble(marker.getCategory()));
                    widthString = Double.toString(Double.parseDouble(marker.getAuthor()) - paddedWidth);

                }

                if (Double.parseDouble(heightString) < 0) {
                    heightString =context.getString(StringIds.default_value);
                }

                if (Double.parseDouble(widthString) < 0) {
                    widthString =context.getString(StringIds.default_value);
                }

                Canvas canvas = new Canvas();
                canvas.setBitmap(textBitmap);
                // Text starts one pixel in, with its baseline at the scaled category, so the extra
                // third of the height below it is left for descenders.
                canvas.drawText(marker.getLabel(), 1.0F, (int) (Double.parseDouble(marker.getCategory()) * scale), paint);


                // Width and height are passed in layout units: the padded width and the category
                // plus a third.
                result += encodeCpclImage(textBitmap, Float.toString(paddedWidth), Double.toString(Double.parseDouble(marker.getCategory()) + d), heightString, widthString, marker.getKind(),false);

            } else {
                context.getString(StringIds.textCommand);
                fontName = context.getString(StringIds.default_value);
                context.getString(StringIds.default_value);
                // Printer-font path. Sizes below 1.5 keep default_value for both name and size.
                // Below 3 and below 4 change only the name. Below 6.5 uses valueFifth with
                // valueFourth, and anything larger uses valueFifth with valueEighth.
                double size = Double.parseDouble(marker.getCategory());

                // font name and size are chosen from the requested text size
                if (size < 1.5) {
                    fontSize = context.getString(StringIds.default_value);
                } else if (size < 3.0) {
                    fontName = context.getString(StringIds.valueEighth);
                    fontSize = context.getString(StringIds.default_value);
                } else if (size < 4.0) {
                    fontName = context.getString(StringIds.valueFifth);
                    fontSize = context.getString(StringIds.default_value);
                } else if (size < 6.5) {
                    fontName = context.getString(StringIds.valueFifth);
                    fontSize = context.getString(StringIds.valueFourth);
                } else {
                    fontName = context.getString(StringIds.valueFifth);
                    fontSize = context.getString(StringIds.valueEighth);
                }

                Paint p = new Paint();
                Rect r = new Rect();
                p.getTextBounds(marker.getLabel(), 0, marker.getLabel().length(), r);

                // The cast applies before the multiplication, so size 3.2 gives 3 × 10 = 30, not
                // 32.
                int yOffset = (int) size * 10;
                int xOffset;

                // textKindFirst moves the text left by the offset and the swapped kind moves it
                // right, both on x. textKindSecond moves it down on y, and any other kind moves it
                // up on y.
                if (marker.getKind().equals(resources.getString(StringIds.textKindFirst))) {
                    copies =context.getString(StringIds.textCommandFirst);
                    yOffset = -yOffset;
                    xOffset = yOffset;
                    yOffset = 0;
                } else if (marker.getKind().equals(resources.getString(StringIds.orientationSwapped))) {

                    copies =context.getString(StringIds.textCommandSwapped);
                    xOffset = yOffset;
                    yOffset = 0;

                } else if (marker.getKind().equals(resources.getString(StringIds.textKindSecond))) {

                    copies =context.getString(StringIds.textCommandSecond);
                    xOffset = 0;

                } else {
                    copies= context.getString(StringIds.textCommand);
                    yOffset *= -1;
                    xOffset = 0;
                }
                // Example for the default kind: region 10, author 5, size 3.2 at scale 8 gives x
                // 80 and y 40 − 30 = 10.
                widthString = Integer.toString((int) (Double.parseDouble(marker.getRegion()) * scale) + xOffset);
                heightString = Integer.toString((int) (Double.parseDouble(marker.getAuthor()) * scale) + yOffset);
                result += copies + space + fontName + space + fontSize + space + widthString + space + heightString + space + marker.getLabel() + newline;


                if (marker.getSize().equals(codeRaw)) {
                    // A raw-sized item is counted, with its extra field used as the counter's data
                    // source.
                    CounterRecord counterFiles = new CounterRecord(marker.getExtra(), basePath,context);
                    String code2 = counterFiles.getIncrement();

                    result += context.getString(StringIds.counterCommand)+space+code2+newline;


                }
            }

    }
        return result;

    }


    private String encodeBitmapHex(Bitmap input,String original, String alt, String xProfile, String yProfile,String kind, boolean gray) {

        // Converts a bitmap to a hex image command. It first copies the pixels into a 0/1 grid,
        // turned to suit the kind, then pads each row to a whole number of bytes and writes four
        // bits per hex digit. Its own output row and column counts come from original and alt
        // scaled by scale, and the position comes from xProfile and yProfile. Other kinds give
        // zero rows and an image with no data.
        int firstL, secondL;

        int[][] bits;
        // For normalLabel and typeB the grid has alt rows and original columns; for typeA and
        // typeC it is stored the other way round and transposed when it is copied into bc.
        if (kind.equals(normalLabel)||kind.equals(typeB)) {
            firstL = (int) (Double.parseDouble(alt) * scale);
            secondL = (int) (Double.parseDouble(original) * scale);
            bits = new int[firstL][secondL];
        } else {
            firstL = (int) (Double.parseDouble(original) * scale);
            secondL = (int) (Double.parseDouble(alt) * scale);
            bits = new int[secondL][firstL];

        }


        int pixel;
        double dotWidth = 0.0;
        double dotHeight;


        if (kind.equals(normalLabel)) {

            for(int w=0;w<firstL;w++){

                for(int h=0;h<secondL;h++){


                    // A pixel becomes a dot when it is exactly opaque black. With gray set, any
                    // pixel with a red, green or blue channel under 100 also becomes a dot.
                    pixel = input.getPixel(h,w);
                    int iBint = pixel == 0xFF000000?1:0;
                    int r = Color.red(pixel);
                    int g = Color.green(pixel);
                    int b = Color.blue(pixel);
                    if(gray && (r < 100 || g < 100 || b < 100)) {
                        iBint = 1;
                    }
                    bits[w][h] = iBint;
                }
            }
            dotHeight = (int) (Double.parseDouble(alt) * scale);
            dotWidth = (int) (Double.parseDouble(original) * scale);
        } else if (kind.equals(typeA)) {
            int z;
            for(int i=1;i<firstL;i++){
                z=0;
                for(int j=secondL-1;j>0;j--){
                    pixel = input.getPixel(i,j);
                    int iBint =pixel == 0xFF000000?1:0;
                    int r = Color.red(pixel);
                    int g = Color.green(pixel);
                    int b = Color.blue(pixel);
                    if(gray && (r < 100 || g < 100 || b < 100)) {
                        iBint = 1;
                    }
                    bits[z][i] = iBint;
                    z++;
                }
            }
            dotHeight = (int) (Double.parseDouble(original) * scale);
            dotWidth = (int) (Double.parseDouble(alt) * scale);
        } else if (kind.equals(typeB)) {
            int z ,y=0;
            // For typeB both axes are reversed, which turns the image a half turn without any
            // transposition.
            for(int i=firstL-1;i>0;i--){
                z=0;
                for(int j=secondL-1;j>0;j--){
                    pixel = input.getPixel(j,i);
                    int iBint =pixel == 0xFF000000?1:0;
                    int r = Color.red(pixel);
                    int g = Color.green(pixel);
                    int b = Color.blue(pixel);
                    if(gray && (r < 100 || g < 100 || b < 100)) {
                        iBint = 1;
                    }
                    bits[y][z] = iBint;
                    z++;
                }
                y++;
            }
            dotHeight = (int) (Double.parseDouble(alt) * scale);
            dotWidth = (int) (Double.parseDouble(original) * scale);
        } else if (kind.equals(typeC)) {
            int y=0;
            // For typeC the columns are read from right to left, and the transposed copy below
            // gives a quarter turn the other way from typeA.
            for(int i=firstL-1;i>0;i--){
                for(int j=0;j<secondL;j++){
                    pixel = input.getPixel(i,j);
                    int iBint =pixel == 0xFF000000?1:0;
                    int r = Color.red(pixel);
                    int g = Color.green(pixel);
                    int b = Color.blue(pixel);
                    if(gray && (r < 100 || g < 100 || b < 100)) {
                        iBint = 1;
                    }
                    bits[j][y] = iBint;
                }
                y++;
            }
            dotHeight = (int) (Double.parseDouble(original) * scale);
            dotWidth = (int) (Double.parseDouble(alt) * scale);
        } else {
            dotHeight = 0.0;
        }


        // Bytes per row: dots over 8, plus one for a remainder, plus one more whenever the count
        // is at least 2. 20 dots give 2, then 3, then 4 bytes. 8 dots give 1 byte.
        int imageByteWidth = (int) (dotWidth / 8.0); // this int is the one you are printing
        int remainder = (int) (dotWidth % 8.0);

        if (remainder > 0) {
            imageByteWidth++;
        }
        double imageBinaryWidth = dotWidth + remainder;

        if (imageByteWidth / 2 > 0) {
            imageByteWidth++;
        }

        String imageByteWidthPrint = Integer.toString(imageByteWidth);
        String imageBinaryWidthPrint = Double.toString(imageByteWidth * dotHeight);

        int imageHeight = (int) dotHeight;

        // Grid cells outside the source stay 0 by Java's array default, so the extra padding
        // columns print blank.
        int [][] bc = new int [imageHeight][(int)imageBinaryWidth];
        int Byw, Biw;



        for (int i = 0; i < dotHeight; i+=1) {
            Byw = (int) ((i / 1.0));// scaling pixel width

            for (int j = 0; j < imageBinaryWidth; j+=1) {
                Biw = (int) ((j / 1.0));// scaling pixel width

                // In every handled kind dotHeight equals firstL and dotWidth equals secondL, so
                // this check only excludes the padding columns.
                if(Byw<firstL&&Biw<secondL){
                    if(kind.equals(normalLabel)||kind.equals(typeB)){
                        bc[i][j] = bits[Byw][Biw];
                    }else{
                        bc[i][j] = bits[Biw][Byw];
                    }

                }


            }
        }


       String patternResultShort ="";
        String patternResultTwo ="";
        String patternResult1="";


        for (int i = 0; i <dotHeight; i++) {
            // Each group of four bits becomes one hexadecimal digit, matched against the sixteen
            // possible patterns.
            for (int j = 0; j < imageBinaryWidth; j+=4) {
           try {
                  patternResult1=Integer.toString(bc[i][j]);
                  patternResult1+=Integer.toString(bc[i][j+1]);
                  patternResult1+=Integer.toString(bc[i][j+2]);
                  patternResult1+=Integer.toString(bc[i][j+3]);

            }catch (ArrayIndexOutOfBoundsException e){
                // When the row width is not a multiple of four, the last group runs past the row.
                // The resulting string has fewer than four digits, matches no pattern and adds no
                // digit.
                patternResult1+="0";
            }


               //0000
                if (patternResult1.equals("0000")) {
                    patternResultShort += "0";
                }
                //0001
                if (patternResult1.equals("0001")) {
                    patternResultShort += "1";
                }
                //0010
                if (patternResult1.equals("0010")) {
                    patternResultShort += "2";
                }
                //0011
                if (patternResult1.equals("0011")) {
                    patternResultShort += "3";
                }
                //0100
                if (patternResult1.equals("0100")) {
                    patternResultShort += "4";
                }
                //0101
                if (patternResult1.equals("0101")) {
                    patternResultShort += "5";
                }
                //0110
                if (patternResult1.equals("0110")) {
                    patternResultShort += "6";
                }
                //0111
                if (patternResult1.equals("0111")) {
                    patternResultShort += "7";
                }
                //1000
                if (patternResult1.equals("1000")) {
                    patternResultShort += "8";
                }
                //1001
                if (patternResult1.equals("1001")) {
                    patternResultShort += "9";
                }
                //1010
                if (patternResult1.equals("1010")) {
                    patternResultShort += "A";
                }
                //1011
                if (patternResult1.equals("1011")) {
                    patternResultShort += "B";
                }
                //1100
                if (patternResult1.equals("1100")) {
                    patternResultShort += "C";
                }
                //1101
                if (patternResult1.equals("1101")) {
                    patternResultShort += "D";
                }
                //1110
                if (patternResult1.equals("1110")) {
                    patternResultShort += "E";
                }
                //1111
                if (patternResult1.equals("1111")) {
                    patternResultShort += "F";
                }
            }


            // Each row is padded with zeros and cut to exactly two digits per byte. With 20 dots
            // the row gives 6 digits, which are padded to 8 for the 4 bytes.
            patternResultTwo+=(patternResultShort+"0000000000").substring(0,imageByteWidth * 2);


            patternResultShort = "";
        }


        // Position is scaled to dots here, so callers pass it in layout units.
        String startX = Integer.toString((int) (Double.parseDouble(xProfile) * scale));
        String startY = Integer.toString((int) (Double.parseDouble(yProfile) * scale));

        // Command order: byte width, row count, x, y and then all rows of hex digits in a single
        // line.
        String result = context.getString(StringIds.imageCommand) + space + imageByteWidth + space + imageHeight + space + startX + space + startY + space + patternResultTwo + newline;

        return result;
    }

    /**
     * Encodes graphics with a CPCL BitmapPrintEncoder.
     */
    private String encodeCpclImage(Bitmap bitmap,String original, String alt, String xProfile, String yProfile,String kind, boolean gray){
        // A new encoder is made for each call, configured for CPCL with the current scale. Only
        // the bitmap, position, kind and gray flag reach it.
        BitmapPrintEncoder myproc = new BitmapPrintEncoder(context,"CPCL",context.getString(StringIds.valueSecond),context.getString(StringIds.default_value),scale, true);
        return myproc.encodeBitmap(bitmap,xProfile, yProfile,kind,gray);
    }

    /**
     * Assemble all segments and create label text.
     */
    private void buildAll(){
        // Section order is fixed: header, elements, shapes, lines, stickers, badges, images,
        // texts, sections, frames, drawings, markers, layers, notes and footer. Each section is
        // built only when its count is above zero.
        try {
            result = buildHeader();
            if (document.getElementCount() > 0) {
                result +=buildSixthRows();
            }

            if (document.getShapeCount() > 0) {
                result +=buildThirdRows();}

            if (document.getLineCount() > 0) {
                result +=buildFirstRows();
            }

            if (document.getStickerCount() > 0) {
                result +=buildStickerTags();
            }

            if (document.getBadgeCount() > 0) {
                result +=buildFifthRows();
            }

            if (document.getImageCount() > 0) {
                result +=blankText();
            }

            if (document.getTextCount() > 0) {
                result +=buildSecondaryRows();
            }

            if (document.getSectionCount() > 0) {
                result +=buildBoxRows();
            }

            if (document.getFrameCount() > 0) {
                result +=buildLineDrawings();
            }

            if (document.getDrawingCount() > 0) {
                result +=buildGraphicBlocks();
            }

            if (document.getMarkerCount() > 0) {
                result += buildListing();
            }

            if (document.getLayerCount() > 0) {
                result += buildTextBlocks();
            }

            if (document.getNoteCount() > 0) {
                result += buildImageBlocks();
            }




            // The footer is appended last, so it is present only when no earlier section throws.
            result += buildFooter();



        } catch (Exception e) {
            // A failure logs, shows a toast and leaves result holding only the sections appended
            // before it, without the footer.
            logger.log(context.getString(StringIds.errorTag), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
            Toast.makeText(context,resources.getString(StringIds.errorMessage), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Provides results of receiptbuilder nonstatically. Returns build String;
    @return String, resulting document

     */
    public String getResult(){

        // Returns the text built during construction; calling it again never rebuilds.
        return this.result;
    }

}
