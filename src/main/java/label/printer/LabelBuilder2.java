/*
 * Turns a label Project into one text block of printer commands, built once in the constructor and
 * read through getOutput. The constructor loads resource strings, initConstants sets the alignment
 * strings, code types and scale factor, and buildOutput then appends a header section, one section
 * for each kind of label element whose count is above zero, and a closing status section. Every
 * section method multiplies design coordinates by the same scale and joins fields with the shared
 * separator and newline. Elements whose value mode marks them as counters get a numbered
 * placeholder in place of their content. addCommand collects the matching counter definitions in
 * commands, which getOutput places ahead of the label commands.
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
import app.model.ConfigItem;
import app.model.Ean128Element;
import app.model.Element;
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
import app.printer2.PrinterFlagReader;
import app.printer2.PrinterSettings;
import app.printer2.PrinterSettings2;
import app.store.CutterDatabase;
import app.store.DispenserListDatabase;

import java.util.ArrayList;

public class LabelBuilder2 {
    /**
     * Accumulated label commands. They stay empty when the constructor receives a null project, so
     * getOutput then returns only the commands text.
     */
    private String output = "";
    private String newline;
    private Context context;
    /**
     * Multiplier from design units to printer units, parsed in initConstants. Coordinates below
     * are multiplied by it and truncated to int, so with scale 8.0 a design x of 12.5 becomes 100.
     * It stays 0.0 if initConstants does not run.
     */
    private double scale = 0.0;
    private PrinterSettings job;
    private Project labelDocument;
    private ConfigItem settings;
    private ErrorLogger logger;
    private Resources resources;
    private String topAlign;
    private String centerAlign;
    private String rightAlign;
    private String bottomAlign;
    /**
     * Resource value that marks a flag as set. getPrintable is compared with it to include an
     * element, and getHumanReadable is compared with it to choose the readable-text field.
     */
    private String targetId;
    /**
     * When an element's value mode or a text item's size equals this resource value, the element's
     * content becomes a counter reference in place of literal text.
     */
    private String defaultFontName;
    private String pageLabel;
    private String fieldSeparator;
    private String blankText;
    private String fallbackText;
    private String header;
    private String noneText;
    private String footerText;
    private String quoteMark;
    /**
     * Starts as the header resource text and grows by one counter report for each addCommand call.
     * getOutput emits it ahead of output.
     */
    private String commands;
    private String printerName;
    private String codeTypeOne;
    private String codeTypeTwo;
    private String codeTypeThree;
    private String codeTypeFour;
    private String codeTypeFive;
    private String codeTypeSix;
    private String codeTypeSeven;
    /**
     * Next counter number. A section writes it into the element's content before addCommand
     * advances it, so counters are numbered 0, 1, 2 in the order buildOutput visits sections and
     * elements.
     */
    int serialNumber=0;
    /**
     * The resource strings are read before the null check, so the commands field holds the header
     * text even without a project. initConstants must run before buildOutput because every section
     * reads the scale, newline and alignment strings it sets.
     */
    public LabelBuilder2(PrinterSettings printerSettings, Project labelDocument2, String device, Context context2, boolean showSpToast) {
        this.job = printerSettings;
        this.labelDocument = labelDocument2;
        this.printerName = device;
        this.context = context2;
        this.pageLabel = this.context.getString(res.StringIds.pageLabel);
        this.fieldSeparator = this.context.getString(res.StringIds.fieldSeparator);
        this.blankText = this.context.getString(res.StringIds.blankText);
        this.fallbackText = this.context.getString(res.StringIds.fallbackText);
        this.header = this.context.getString(res.StringIds.headerText);
        this.noneText = this.context.getString(res.StringIds.noneText);
        this.footerText = this.context.getString(res.StringIds.footerText);
        this.quoteMark = this.context.getString(res.StringIds.quoteMark);
        this.commands = this.context.getString(res.StringIds.headerText);
        this.logger = new ErrorLogger(this.context);
        this.resources = this.context.getResources();
        if (this.labelDocument != null) {
            this.settings = this.labelDocument.getSettings();
            initConstants();
            buildOutput();
        }
    }

    /**
     * Emits one barcode command for each shape whose printable flag matches targetId. A command is
     * added to the running text only after all its fields are computed. If parsing a non-numeric
     * value throws, the catch logs it and the method returns the header plus the commands of the
     * shapes finished before the failure.
     */
    private String shapeCommands() {
        String tempTextResult = this.header;
        try {
            for (int shapeCount = 0; shapeCount < this.labelDocument.getShapeCount(); shapeCount++) {
                BarcodeField barcodeField = this.labelDocument.getShape(shapeCount);
                if (barcodeField.getPrintable().equals(this.targetId)) {
                    String amountText = Integer.toString((int) (Double.parseDouble(barcodeField.getX()) * this.scale));
                    String pairedValue = Integer.toString((int) (Double.parseDouble(barcodeField.getY()) * this.scale));
                    String result = Integer.toString((int) (Double.parseDouble(barcodeField.getHeight()) * this.scale));
                    String amtValue = this.fallbackText;
                    // The readable-text field gets fallbackText when the flag matches targetId,
                    // and blankText otherwise.
                    if (!barcodeField.getHumanReadable().equals(this.targetId)) {
                        amtValue = this.blankText;
                    }
                    String encoded = barcodeField.getRotation();
                    PaddedValue tempObject = new PaddedValue(barcodeField.getCodeType(), barcodeField.getFormat(), barcodeField.getContent(), this.context, false);
                    String result2 = tempObject.formatValue();
                    LabelEstimator estimate = new LabelEstimator(barcodeField, this.context, null, null, null, this.job);
                    // Rotation decides which origin offsets are added. The centre value moves x by
                    // the bar height. The right value moves y by the height and x by the scaled
                    // estimated length. The bottom value moves y by that length, and other
                    // rotations add nothing. For example, height 80 with centre rotation and x 100
                    // gives an emitted x of 180.
                    int result3 = 0;
                    if (barcodeField.getRotation().equals(this.centerAlign)) {
                        result3 = Integer.parseInt(result);
                    }
                    int tempValue = 0;
                    if (barcodeField.getRotation().equals(this.rightAlign)) {
                        tempValue = Integer.parseInt(result);
                        result3 = (int) (Double.parseDouble(estimate.getResult()) * this.scale);
                    }
                    if (barcodeField.getRotation().equals(this.bottomAlign)) {
                        tempValue = (int) (Double.parseDouble(estimate.getResult()) * this.scale);
                    }
                    String finalAlpha = barcodeField.getNarrowWidth();
                    // A zero wide width is raised to 1 and scaled by 2.5, and a zero narrow width
                    // is raised to 1 and scaled by 1.5, both truncated: wide 2 gives 5 and narrow
                    // 3 gives 4. A non-integer value makes parseInt throw, which the catch
                    // handles.
                    int tempNum = Integer.parseInt(barcodeField.getWideWidth());
                    if (tempNum == 0) {
                        tempNum = 1;
                    }
                    String finalBeta = Integer.toString((int) ((tempNum * 2.5) + 0));
                    int tempNum2 = Integer.parseInt(finalAlpha);
                    if (tempNum2 == 0) {
                        tempNum2 = 1;
                    }
                    String finalGamma = Integer.toString((int) (tempNum2 * 1.5));
                    String finalCode = this.context.getString(res.StringIds.barcodeFieldType);
                    String encodeMode = Integer.toString(Integer.parseInt(amountText) + result3);
                    String encodeLabel = Integer.toString(Integer.parseInt(pairedValue) + tempValue);
                    String encoded2 = result2;
                    // Literal content is wrapped in quote marks. A counter element instead gets
                    // the counter prefix plus the current serial number, and addCommand then
                    // registers the counter and advances the number. The content must therefore
                    // read serialNumber before addCommand runs.
                    if (!barcodeField.getValueMode().equals(this.defaultFontName)) {
                        encoded2 = this.quoteMark + encoded2 + this.quoteMark;
                    } else {
                        encoded2 = this.context.getString(res.StringIds.counterPrefix) + this.serialNumber;
                        addCommand(barcodeField.getCounterName());
                    }
                    // Field order is x, y, quoted type name, height, readable flag, rotation,
                    // narrow value, wide value, blank, content. The narrow value comes before the
                    // wide one even though the wide one is computed first.
                    String tempTextResult2 = tempTextResult + this.context.getString(res.StringIds.barcodeCommand) + " " + encodeMode + this.fieldSeparator + encodeLabel + this.fieldSeparator;
                    String tempTextResult3 = tempTextResult2 + this.quoteMark + finalCode + this.quoteMark + this.fieldSeparator + result + this.fieldSeparator + amtValue + this.fieldSeparator;
                    tempTextResult = (((tempTextResult3 + encoded + this.fieldSeparator + finalGamma + this.fieldSeparator + finalBeta + this.fieldSeparator + this.blankText + this.fieldSeparator) + encoded2) + this.newline) + "";
                }
            }
        } catch (Exception exception) {
            this.logger.logError(this.context.getString(res.StringIds.logTag), this.context.getString(res.StringIds.columnsPrefix), exception.getMessage());
        }
        return "" + tempTextResult;
    }

    /**
     * Emits one image command for each image element flagged printable. The two size fields come
     * from LabelEstimator's getResult and getAmountText, scaled like the position and sent in that
     * order. This method has no try block, so a non-numeric coordinate or module size throws out
     * of buildOutput and the constructor.
     */
    private String textCommands() {
        String tempTextResult = "";
        for (int imageCount = 0; imageCount < this.labelDocument.getImageCount(); imageCount++) {
            ImageElement imageElement = this.labelDocument.getImage(imageCount);
            if (imageElement.getPrintable().equals(this.targetId)) {
                LabelEstimator estimate = new LabelEstimator(imageElement, this.context, null, null, imageElement, this.job);
                String amountText = Integer.toString((int) (Double.parseDouble(estimate.getAmountText()) * this.scale));
                String pairedValue = Integer.toString((int) (Double.parseDouble(estimate.getResult()) * this.scale));
                String pairedValue2 = this.context.getString(res.StringIds.rotationPrefix) + imageElement.getRotation();
                String segmentedValue = this.context.getString(res.StringIds.imageCommand);
                String codeType = Integer.toString((int) (Double.parseDouble(imageElement.getX()) * this.scale));
                String result = Integer.toString((int) (Double.parseDouble(imageElement.getY()) * this.scale));
                String qrContent = imageElement.getContent();
                String encoded = this.context.getString(res.StringIds.imageOptionPrefix) + this.blankText;
                // The scaled module size appears three times: once with its prefix and twice bare
                // in later fields. Module 2.5 at scale 8.0 gives 20.
                String amtValue = this.context.getString(res.StringIds.moduleSizePrefix) + ((int) (Double.parseDouble(imageElement.getModuleSize()) * this.scale));
                String contentValue = Integer.toString((int) (Double.parseDouble(imageElement.getModuleSize()) * this.scale));
                String qrContent2 = qrContent;
                if (!imageElement.getValueMode().equals(this.defaultFontName)) {
                    qrContent2 = this.quoteMark + qrContent2 + this.quoteMark;
                } else {
                    qrContent2 = this.context.getString(res.StringIds.counterPrefix) + this.serialNumber;
                    addCommand(imageElement.getCounterName());
                }
                tempTextResult += (((((((((((segmentedValue + " " + codeType + this.fieldSeparator) + result + this.fieldSeparator) + pairedValue + this.fieldSeparator) + amountText + this.fieldSeparator) + amtValue + this.fieldSeparator) + pairedValue2 + this.fieldSeparator) + encoded + this.fieldSeparator) + contentValue + this.fieldSeparator) + contentValue + this.fieldSeparator) + qrContent2) + this.newline) + "";
            }
        }
        return "" + tempTextResult;
    }

    /**
     * Builds barcode commands for the line elements flagged printable. Their content is the
     * display text that LabelBuilder produces for the element's item table, and it is quoted for
     * every element. There is no try block here, so a parse failure propagates to the constructor.
     */
    private String qrCommands() {
        String tempTextResult = this.context.getString(res.StringIds.headerText);
        for (int lineCount = 0; lineCount < this.labelDocument.getLineCount(); lineCount++) {
            Ean128Element ean128Element = this.labelDocument.getLine(lineCount);
            if (ean128Element.getPrintable().equals(this.targetId)) {
                ItemTable tempObject = ean128Element.getItemTable();
                String encoded = new LabelBuilder(tempObject, this.context, this.labelDocument).getDisplayText();
                String encodeMode = Integer.toString((int) (Double.parseDouble(ean128Element.getX()) * this.scale));
                String encodeLabel = Integer.toString((int) (Double.parseDouble(ean128Element.getY()) * this.scale));
                String result = Integer.toString((int) (Double.parseDouble(ean128Element.getHeight()) * this.scale));
                String amtValue = this.fallbackText;
                if (!ean128Element.getHumanReadable().equals(this.targetId)) {
                    amtValue = this.blankText;
                }
                String encoded2 = ean128Element.getRotation();
                LabelEstimator estimate = new LabelEstimator(ean128Element, this.context, null, null, null, this.job);
                // Rotation offsets follow the same rule as in shapeCommands: centre adds the
                // height to x, right adds the height to y and the scaled estimate to x, bottom
                // adds the estimate to y.
                int result2 = 0;
                if (ean128Element.getRotation().equals(this.centerAlign)) {
                    result2 = Integer.parseInt(result);
                }
                int tempValue = 0;
                if (ean128Element.getRotation().equals(this.rightAlign)) {
                    tempValue = Integer.parseInt(result);
                    result2 = (int) (Double.parseDouble(estimate.getResult()) * this.scale);
                }
                if (ean128Element.getRotation().equals(this.bottomAlign)) {
                    tempValue = (int) (Double.parseDouble(estimate.getResult()) * this.scale);
                }
                String codeType = this.context.getString(res.StringIds.ean128Type);
                // One module width, raised from 0 to 1, fills both width fields, so a module width
                // of 3 emits 3 and 3.
                int tempNum = Integer.parseInt(ean128Element.getModuleWidth());
                if (tempNum == 0) {
                    tempNum = 1;
                }
                String amountText = Integer.toString(tempNum);
                if (tempNum == 0) {
                    tempNum = 1;
                }
                String contentValue = Integer.toString(tempNum);
                String rotateMode = Integer.toString(Integer.parseInt(encodeMode) + result2);
                String result3 = Integer.toString(Integer.parseInt(encodeLabel) + tempValue);
                String tempOut = tempTextResult + this.context.getString(res.StringIds.barcodeCommand) + " " + rotateMode + this.fieldSeparator + result3 + this.fieldSeparator;
                tempOut += this.quoteMark + codeType + this.quoteMark + this.fieldSeparator + result + this.fieldSeparator + amtValue + this.fieldSeparator;
                tempTextResult = (((tempOut + encoded2 + this.fieldSeparator + contentValue + this.fieldSeparator + amountText + this.fieldSeparator) + this.blankText + this.fieldSeparator) + this.quoteMark + encoded + this.quoteMark) + this.newline;
            }
        }
        return "" + tempTextResult;
    }

    /**
     * Appends one bitmap for each note item, with no printable check. The item's note and extra
     * values are scaled, truncated and handed to BitmapScaler. Its label, kind and size go to
     * encodeBitmap. A parse failure stops the loop and keeps the bitmaps already appended.
     */
    private String imageCommands() {
        String tempTextResult = this.header;
        try {
            for (int noteCount = 0; noteCount < this.labelDocument.getNoteCount(); noteCount++) {
                ThumbnailItem thumbnailItem = this.labelDocument.getNote(noteCount);
                // The placeholder value selects the bundled image instead of a file
                Bitmap tempObject = thumbnailItem.getSummary().equals(this.context.getResources().getString(res.StringIds.placeholderValue))
                        ? BitmapFactory.decodeResource(this.context.getResources(), res.Drawables.placeholderImage)
                        : BitmapFactory.decodeFile(thumbnailItem.getSummary());
                // decodeFile and decodeResource return null when the source cannot be decoded, for
                // example a missing file. Such items are skipped without failing the section.
                if (tempObject == null) {
                    continue;
                }
                BitmapScaler scaler = new BitmapScaler();
                tempTextResult += encodeBitmap(scaler.scaleBitmap(tempObject, (int) (Double.parseDouble(thumbnailItem.getNote()) * this.scale), (int) (Double.parseDouble(thumbnailItem.getExtra()) * this.scale)), thumbnailItem.getNote(), thumbnailItem.getExtra(), thumbnailItem.getLabel(), thumbnailItem.getKind(), thumbnailItem.getSize(), true);
            }
        } catch (Exception exception) {
            this.logger.logError(this.context.getString(res.StringIds.logTag), this.context.getString(res.StringIds.rowsPrefix), exception.getMessage());
        }
        return "" + tempTextResult;
    }

    /**
     * Builds one sticker command for each printable sticker element. textSizeCode is declared
     * outside the loop, so a sticker whose level matches none of the nine level strings reuses the
     * code of the previous sticker, or fallbackText for the first. A non-numeric size or
     * coordinate throws out of this method, since it has no try block.
     */
    private String fieldCommands() {
        this.context.getString(res.StringIds.blankText);
        String textSizeCode = this.context.getString(res.StringIds.fallbackText);
        String tempTextResult = "";
        for (int stickerCount = 0; stickerCount < this.labelDocument.getStickerCount(); stickerCount++) {
            StickerElement stickerElement = this.labelDocument.getSticker(stickerCount);
            if (stickerElement.getPrintable().equals(this.targetId)) {
                LabelEstimator estimate = new LabelEstimator(stickerElement, this.context, null, stickerElement, null, this.job);
                String amountText = Integer.toString((int) (Double.parseDouble(estimate.getAmountText()) * this.scale));
                String pairedValue = Integer.toString((int) (Double.parseDouble(estimate.getResult()) * this.scale));
                String pairedValue2 = stickerElement.getRotation();
                // Rotation offsets use the estimator values. Centre adds the scaled getAmountText
                // to x. Right adds getResult to x and getAmountText to y. Bottom adds getResult to
                // y. With an amount of 40 and a result of 60, right rotation turns origin (100,
                // 50) into (160, 90).
                int tempValue = 0;
                int result = 0;
                if (pairedValue2.equals(this.centerAlign)) {
                    tempValue = Integer.parseInt(amountText);
                }
                if (pairedValue2.equals(this.rightAlign)) {
                    result = Integer.parseInt(amountText);
                    tempValue = Integer.parseInt(pairedValue);
                }
                if (pairedValue2.equals(this.bottomAlign)) {
                    result = Integer.parseInt(pairedValue);
                }
                String segmentedValue = Integer.toString((int) (Double.parseDouble(stickerElement.getX()) * this.scale));
                String confidenceValue = Integer.toString((int) (Double.parseDouble(stickerElement.getY()) * this.scale));
                String encoded = this.context.getString(res.StringIds.stickerModePrefix) + this.context.getString(res.StringIds.blankText);
                // Each level string maps to one code. The first two levels use blankText and
                // fallbackText as their codes.
                if (stickerElement.getLevel().equals(this.resources.getString(res.StringIds.firstStickerLevel))) {
                    textSizeCode = this.context.getString(res.StringIds.blankText);
                }
                if (stickerElement.getLevel().equals(this.resources.getString(res.StringIds.secondStickerLevel))) {
                    textSizeCode = this.context.getString(res.StringIds.fallbackText);
                }
                if (stickerElement.getLevel().equals(this.resources.getString(res.StringIds.thirdStickerLevel))) {
                    textSizeCode = this.context.getString(res.StringIds.thirdLevelCode);
                }
                if (stickerElement.getLevel().equals(this.resources.getString(res.StringIds.fourthStickerLevel))) {
                    textSizeCode = this.context.getString(res.StringIds.fourthLevelCode);
                }
                if (stickerElement.getLevel().equals(this.resources.getString(res.StringIds.fifthStickerLevel))) {
                    textSizeCode = this.context.getString(res.StringIds.fifthLevelCode);
                }
                if (stickerElement.getLevel().equals(this.resources.getString(res.StringIds.sixthStickerLevel))) {
                    textSizeCode = this.context.getString(res.StringIds.sixthLevelCode);
                }
                if (stickerElement.getLevel().equals(this.resources.getString(res.StringIds.seventhStickerLevel))) {
                    textSizeCode = this.context.getString(res.StringIds.seventhLevelCode);
                }
                if (stickerElement.getLevel().equals(this.resources.getString(res.StringIds.eighthStickerLevel))) {
                    textSizeCode = this.context.getString(res.StringIds.eighthLevelCode);
                }
                if (stickerElement.getLevel().equals(this.resources.getString(res.StringIds.ninthStickerLevel))) {
                    textSizeCode = this.context.getString(res.StringIds.ninthLevelCode);
                }
                // The level is sent with its prefix, and the unprefixed level is the fallback for the next sticker
                String levelCode = this.context.getString(res.StringIds.levelPrefix) + textSizeCode;
                String pairedValue3 = this.context.getString(res.StringIds.modelPrefix) + this.context.getString(res.StringIds.blankText);
                // A mode equal to the option string is sent as the prefix plus blankText, and any
                // other mode as the prefix plus fallbackText.
                String modeCode = stickerElement.getMode().equals(this.resources.getString(res.StringIds.stickerModeOption)) ? this.context.getString(res.StringIds.stickerModePrefix) + this.context.getString(res.StringIds.blankText) : this.context.getString(res.StringIds.stickerModePrefix) + this.context.getString(res.StringIds.fallbackText);
                String pairedValue4 = this.context.getString(res.StringIds.stickerCommand);
                // Module width is divided by 4 and truncated without scaling: 10 gives 2, and
                // values under 4 give 0.
                String confidenceValue2 = this.context.getString(res.StringIds.moduleWidthPrefix) + ((int) (Double.parseDouble(stickerElement.getModuleWidth()) / 4.0));
                String productName = this.context.getString(res.StringIds.columnsPrefix) + stickerElement.getColumns();
                String pairedValue5 = this.context.getString(res.StringIds.rowsPrefix) + stickerElement.getRows();
                String encoded2 = stickerElement.getContent();
                String result2 = Integer.toString(Integer.parseInt(segmentedValue) + tempValue);
                String encodeMode = Integer.toString(Integer.parseInt(confidenceValue) + result);
                if (!stickerElement.getValueMode().equals(this.defaultFontName)) {
                    encoded2 = this.quoteMark + encoded2 + this.quoteMark;
                } else {
                    encoded2 = this.context.getString(res.StringIds.counterPrefix) + this.serialNumber;
                    addCommand(stickerElement.getCounterName());
                }
                // Fields run x, y, two estimator sizes, rotation, the fixed prefix-plus-blank
                // value, level, model, mode, module width, rows, columns, then content. Rows are
                // written before columns.
                tempTextResult += pairedValue4 + " " + result2 + this.fieldSeparator + encodeMode + this.fieldSeparator + pairedValue + this.fieldSeparator + amountText + this.fieldSeparator + pairedValue2 + this.fieldSeparator + encoded + this.fieldSeparator + levelCode + this.fieldSeparator + pairedValue3 + this.fieldSeparator + modeCode + this.fieldSeparator + confidenceValue2 + this.fieldSeparator + pairedValue5 + this.fieldSeparator + productName + this.fieldSeparator + encoded2 + this.newline + "";
            }
        }
        return "" + tempTextResult;
    }

    /**
     * Builds one badge command for each printable badge element. widthMode is declared outside the
     * loop and starts at the first error-level code, so a badge whose level matches none of the
     * four keeps the previous badge's code. scaleMode is reassigned for every emitted badge, so
     * its header start value is never sent.
     */
    private String lineCommands() {
        String widthMode = this.context.getString(res.StringIds.firstErrorLevelCode);
        String scaleMode = this.header;
        String tempTextResult = "";
        for (int badgeCount = 0; badgeCount < this.labelDocument.getBadgeCount(); badgeCount++) {
            BadgeElement badgeElement = this.labelDocument.getBadge(badgeCount);
            if (badgeElement.getPrintable().equals(this.targetId)) {
                String alignValue = Integer.toString((int) (Double.parseDouble(badgeElement.getX()) * this.scale));
                String alignValue2 = Integer.toString((int) (Double.parseDouble(badgeElement.getY()) * this.scale));
                String qrContent = badgeElement.getContent();
                String encoded = this.context.getString(res.StringIds.blankText);
                String pairedValue = badgeElement.getModel().equals(this.resources.getString(res.StringIds.badgeModelOption)) ? this.context.getString(res.StringIds.modelPrefix) + this.context.getString(res.StringIds.fallbackText) : this.context.getString(res.StringIds.modelPrefix) + this.context.getString(res.StringIds.thirdLevelCode);
                String pairedValue2 = this.context.getString(res.StringIds.badgeModeValue);
                // Cell width is scaled by half the factor and must land in 1 to 10; outside that
                // range it is replaced by the whole scale. Cell 3 at scale 8 gives 12, which is
                // over 10, so 8 is sent. Cell 2 gives 8 and is kept.
                String result = Integer.toString((int) (Double.parseDouble(badgeElement.getCellWidth()) * (this.scale / 2.0)));
                if (Double.parseDouble(result) > 10.0 || Double.parseDouble(result) < 1.0) {
                    result = Integer.toString((int) this.scale);
                }
                if (badgeElement.getErrorLevel().equals(this.resources.getString(res.StringIds.firstErrorLevel))) {
                    widthMode = this.context.getString(res.StringIds.firstErrorLevelCode);
                }
                if (badgeElement.getErrorLevel().equals(this.resources.getString(res.StringIds.secondErrorLevel))) {
                    widthMode = this.context.getString(res.StringIds.secondErrorLevelCode);
                }
                if (badgeElement.getErrorLevel().equals(this.resources.getString(res.StringIds.thirdErrorLevel))) {
                    widthMode = this.context.getString(res.StringIds.thirdErrorLevelCode);
                }
                if (badgeElement.getErrorLevel().equals(this.resources.getString(res.StringIds.fourthErrorLevel))) {
                    widthMode = this.context.getString(res.StringIds.fourthErrorLevelCode);
                }
                // A mask equal to the reference value is sent as the eighth level code, and any
                // other mask is sent as given. Both get the mask prefix.
                scaleMode = badgeElement.getMask().equals(this.resources.getString(res.StringIds.maskReference)) ? this.context.getString(res.StringIds.maskPrefix) + this.context.getString(res.StringIds.eighthLevelCode) : this.context.getString(res.StringIds.maskPrefix) + badgeElement.getMask();
                String qrContent2 = qrContent;
                if (!badgeElement.getValueMode().equals(this.defaultFontName)) {
                    qrContent2 = this.quoteMark + qrContent2 + this.quoteMark;
                } else {
                    qrContent2 = this.context.getString(res.StringIds.counterPrefix) + this.serialNumber;
                    addCommand(badgeElement.getCounterName());
                }
                // Fields are x, y, error-level code, cell size, fixed mode value, blank, model,
                // mask, then a space and the content.
                tempTextResult += this.context.getString(res.StringIds.badgeCommand) + " " + alignValue + this.fieldSeparator + alignValue2 + this.fieldSeparator + widthMode + this.fieldSeparator + result + this.fieldSeparator + pairedValue2 + this.fieldSeparator + encoded + this.fieldSeparator + pairedValue + this.fieldSeparator + scaleMode + this.fieldSeparator + " " + qrContent2 + this.newline;
            }
        }
        return "" + tempTextResult;
    }

    /**
     * Emits one line command for each frame whose tag is not the skip value; frames have no
     * printable check. The four numbers come from label, kind, note and extra, each scaled and
     * truncated. A parse failure is logged, and the lines already built are returned.
     */
    private String lineDrawCommands() {
        String tempTextResult = this.header;
        try {
            for (int frameCount = 0; frameCount < this.labelDocument.getFrameCount(); frameCount++) {
                SavedItem savedItem = this.labelDocument.getFrame(frameCount);
                if (!savedItem.getTag().equals(this.context.getString(res.StringIds.skipValue))) {
                    String alignValue = Integer.toString((int) (Double.parseDouble(savedItem.getLabel()) * this.scale));
                    String alignValue2 = Integer.toString((int) (Double.parseDouble(savedItem.getKind()) * this.scale));
                    String confidenceValue = Integer.toString((int) (Double.parseDouble(savedItem.getNote()) * this.scale));
                    String tempLength = Integer.toString((int) (Double.parseDouble(savedItem.getExtra()) * this.scale));
                    // When size equals the order option, note comes before extra; otherwise the
                    // two are swapped. This choice only reorders the last two fields.
                    String pairedValue = savedItem.getSize().equals(this.context.getString(res.StringIds.lineOrderOption)) ? this.context.getString(res.StringIds.lineCommand) + " " + alignValue + this.fieldSeparator + alignValue2 + this.fieldSeparator + confidenceValue + this.fieldSeparator + tempLength + this.newline : this.context.getString(res.StringIds.lineCommand) + " " + alignValue + this.fieldSeparator + alignValue2 + this.fieldSeparator + tempLength + this.fieldSeparator + confidenceValue + this.newline;
                    tempTextResult = tempTextResult + pairedValue;
                }
            }
        } catch (Exception exception) {
            this.logger.logError(this.context.getString(res.StringIds.logTag), this.context.getString(res.StringIds.lineSectionName), exception.getMessage());
        }
        return tempTextResult + "";
    }

    /**
     * Draws each drawing as a black oval outline in a new bitmap and appends the encoded bitmap.
     * No try block surrounds the loop, and Bitmap.createBitmap throws IllegalArgumentException
     * when either scaled size is zero or negative. That exception propagates to the constructor.
     */
    private String drawCircles() {
        String tempTextResult = this.header;
        for (int drawingCount = 0; drawingCount < this.labelDocument.getDrawingCount(); drawingCount++) {
            double tempNum = (Double.parseDouble(this.labelDocument.getDrawing(drawingCount).getLineThickness()) * this.scale) + 0.0;
            int tempLength = (int) (Double.parseDouble(this.labelDocument.getDrawing(drawingCount).getWidthText()) * this.scale);
            int boxHeight = (int) (Double.parseDouble(this.labelDocument.getDrawing(drawingCount).getHeight()) * this.scale);
            String finalHeight = this.labelDocument.getDrawing(drawingCount).getHeight();
            String boxWidth = this.labelDocument.getDrawing(drawingCount).getWidthText();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            // Thin lines are kept visible: a scaled thickness of 0.4 is raised to a 1.0 stroke.
            if (tempNum < 1.0) {
                tempNum = 1.0;
            }
            paint.setStrokeWidth((float) tempNum);
            // For the centre rotation, the scaled sizes and the unscaled strings are both swapped.
            if (this.labelDocument.getDrawing(drawingCount).getRotation().equals(this.centerAlign)) {
                int swappedSize = boxHeight;
                boxHeight = tempLength;
                tempLength = swappedSize;
                String swappedText = boxWidth;
                boxWidth = finalHeight;
                finalHeight = swappedText;
            }
            // Before any swap, the first size passed is the scaled getHeight value and the second
            // is the scaled getWidthText value.
            Bitmap pairedValue = Bitmap.createBitmap(boxHeight, tempLength, Bitmap.Config.ARGB_8888);
            // Inset by half the stroke so the outline stays inside the bitmap
            RectF pairedValue2 = new RectF(((float) ((int) (tempNum / 2.0))) + 0, (float) ((int) (tempNum / 2.0)), boxHeight - ((float) ((int) (tempNum / 2.0))), tempLength - ((float) ((int) (tempNum / 2.0))));
            // A stroke of 3 gives an inset of 1 on each side because half the stroke is truncated,
            // so a 40 by 20 bitmap gets oval bounds from (1, 1) to (39, 19).
            Canvas encoded = new Canvas();
            encoded.setBitmap(pairedValue);
            encoded.drawOval(pairedValue2,paint);
            // The position passed is the drawing's unscaled x and y, with topAlign as the rotation
            // argument.
            tempTextResult += encodeBitmap(pairedValue, finalHeight, boxWidth, this.labelDocument.getDrawing(drawingCount).getX(), this.labelDocument.getDrawing(drawingCount).getY(), this.topAlign, false);
        }
        return "" + tempTextResult;
    }

    /**
     * Emits one rectangle command for each printable section, from a start corner to an end
     * corner. A parse failure is logged, and the rectangles built before it are returned.
     */
    private String rectCommands() {
        String tempTextResult = this.header;
        int sectionCount = 0;
        try {
            for (sectionCount = 0; sectionCount < this.labelDocument.getSectionCount(); sectionCount++) {
                LayoutItem layoutItem = this.labelDocument.getSection(sectionCount);
                if (layoutItem.getPrintable().equals(this.targetId)) {
                    String encoded = layoutItem.getHeight();
                    String encoded2 = layoutItem.getWidth();
                    // By default the height extends x and the width extends y. The top rotation
                    // value swaps them, so the width extends x.
                    if (layoutItem.getRotation().equals(this.topAlign)) {
                        encoded = layoutItem.getWidth();
                        encoded2 = layoutItem.getHeight();
                    }
                    String alignValue = Integer.toString((int) (Double.parseDouble(layoutItem.getX()) * this.scale));
                    String alignValue2 = Integer.toString((int) (Double.parseDouble(layoutItem.getY()) * this.scale));
                    // The size is added to the position before scaling, so only one truncation
                    // applies: x 10 and size 20 at scale 8 give a start of 80 and an end of 240.
                    String result = Integer.toString((int) ((Double.parseDouble(encoded) + Double.parseDouble(layoutItem.getX())) * this.scale));
                    String result2 = Integer.toString((int) ((Double.parseDouble(encoded2) + Double.parseDouble(layoutItem.getY())) * this.scale));
                    String qrContent = Integer.toString((int) (Double.parseDouble(layoutItem.getLineThickness()) * this.scale));
                    // Line thickness is scaled, but the radius is sent as stored.
                    String encoded3 = layoutItem.getRadius();
                    String pairedValue = this.context.getString(res.StringIds.rectCommand) + " " + alignValue + this.fieldSeparator + alignValue2 + this.fieldSeparator;
                    String tempTextResult2 = pairedValue + result + this.fieldSeparator + result2 + this.fieldSeparator + qrContent + this.fieldSeparator + encoded3 + this.newline;
                    tempTextResult = tempTextResult + tempTextResult2;
                }
            }
        } catch (Exception exception) {
            this.logger.logError(this.context.getString(res.StringIds.logTag), this.context.getString(res.StringIds.levelPrefix), exception.getMessage());
        }
        return tempTextResult + "";
    }

    /**
     * TextPaginator splits each layer into text pieces, which are rendered the same way as
     * markers. Every renderTextItems call starts from the header text, so that text is repeated
     * once per layer.
     */
    private String commandsFromRecords() {
        String tempTextResult = "";
        for (int layerCount = 0; layerCount < this.labelDocument.getLayerCount(); layerCount++) {
            tempTextResult += renderTextItems(new TextPaginator(this.context, this.labelDocument.getLayer(layerCount)).getPieces());
        }
        return "" + tempTextResult;
    }

    /**
     * Written last by buildOutput. It sends the status command naming the device, then adds cutter
     * commands when the job's copies setting names a record in CutterDatabase. A parse failure is
     * logged, and the status line is still returned.
     */
    private String statusCommands() {
        String tempTextResult = this.header;
        try {
            tempTextResult = ((tempTextResult + this.context.getString(res.StringIds.statusCommand) + " " + this.printerName + this.fieldSeparator + this.fallbackText + this.newline) + "") + "";
            String result = this.job.getCopies();
            // Cutter lines need a found record whose name equals the enabled value and whose
            // address differs from the placeholder. The offset is the record's model value scaled,
            // so 2.5 at scale 8 gives 20.
            if (!result.equals(this.resources.getString(res.StringIds.defaultCopies))) {
                DeviceDetails printerConfig = new CutterDatabase(this.context).findByName(result);
                if (printerConfig != null && printerConfig.getName().equals(this.resources.getString(res.StringIds.enabledValue)) && !printerConfig.getAddress().equals(this.context.getString(res.StringIds.placeholderValue))) {
                    String pairedValue = Integer.toString((int) (Double.parseDouble(printerConfig.getModel()) * this.scale));
                    String pairedValue2 = this.context.getString(res.StringIds.cutterOffsetCommand) + " " + pairedValue + this.newline;
                    String tempTextResult2 = pairedValue2 + this.context.getString(res.StringIds.cutterCommand) + this.newline + "";
                    tempTextResult += tempTextResult2;
                }
            }
        } catch (Exception exception) {
            this.logger.logError(this.context.getString(res.StringIds.logTag), this.context.getString(res.StringIds.badgeModeValue), exception.getMessage());
        }
        return "" + tempTextResult;
    }

    /**
     * Writes setup commands in a fixed order: label size, spacing, port mode and optional port,
     * cutter mode, dispenser mode, language, density, width, size mode, then three closing
     * commands. After an exception it logs and returns the commands built so far.
     */
    private String headerCommands() {
        String mode = "";
        String alignMode = "";
        String tempTextResult = this.header;
        try {
            String pairedValue = this.context.getString(res.StringIds.labelSizeCommand) + " " + ConfigItem.getSharedPath() + " " + this.pageLabel + this.fieldSeparator + ConfigItem.getSharedLabel() + " " + this.pageLabel + this.newline;
            tempTextResult = tempTextResult + pairedValue;
            String result = this.settings.getKind().equals(this.context.getString(res.StringIds.defaultKind)) ? this.blankText : this.context.getString(res.StringIds.thirdLevelCode);
            String result2 = this.context.getString(res.StringIds.spacingCommand) + " " + result + " " + this.pageLabel + this.fieldSeparator + " " + this.blankText + " " + this.pageLabel + this.newline;
            tempTextResult = tempTextResult + result2;
            // A port other than blankText sets the port mode to the none text and adds a port
            // command. Otherwise the port mode uses the footer text.
            if (!this.job.getPort().equals(this.blankText)) {
                mode = this.header + this.context.getString(res.StringIds.portModeCommand) + " " + this.noneText + this.newline;
                alignMode = mode + this.context.getString(res.StringIds.portCommand) + " " + this.job.getPort() + " " + this.pageLabel + this.newline;
            } else {
                alignMode = this.header + this.context.getString(res.StringIds.portModeCommand) + " " + this.footerText + this.newline;
            }
            tempTextResult = tempTextResult + alignMode + "";
            String confidenceValue = this.context.getString(res.StringIds.cutterModeCommand) + " " + this.footerText + this.newline;
            String pairedValue2 = this.context.getString(res.StringIds.dispenserModeCommand) + " " + this.footerText + this.newline;
            String result3 = this.job.getCopies();
            // Cutter and dispenser modes default to the footer text. Each switches to the none
            // text only when the copies setting names an enabled record, without the placeholder
            // address or host, in its own database.
            if (!result3.equals(this.resources.getString(res.StringIds.defaultCopies))) {
                DeviceDetails printerConfig = new CutterDatabase(this.context).findByName(result3);
                if (printerConfig != null && printerConfig.getName().equals(this.resources.getString(res.StringIds.enabledValue)) && !printerConfig.getAddress().equals(this.context.getString(res.StringIds.placeholderValue))) {
                    confidenceValue = this.context.getString(res.StringIds.cutterModeCommand) + " " + this.noneText + this.newline;
                }
                ConnectionCredentials ipConfig = new DispenserListDatabase(this.context).findByName(result3);
                if (ipConfig != null && ipConfig.getPort().equals(this.resources.getString(res.StringIds.enabledValue)) && !ipConfig.getHost().equals(this.context.getString(res.StringIds.placeholderValue))) {
                    pairedValue2 = this.context.getString(res.StringIds.dispenserModeCommand) + " " + this.noneText + this.newline;
                }
            }
            tempTextResult = tempTextResult + confidenceValue;
            tempTextResult = tempTextResult + pairedValue2;
            String confidenceValue2 = this.context.getString(res.StringIds.languageCommand) + " " + this.job.getLanguage() + this.newline;
            tempTextResult = tempTextResult + confidenceValue2;
            String pairedValue3 = this.context.getString(res.StringIds.densityCommand) + " " + this.job.getDensity() + this.newline;
            tempTextResult = tempTextResult + pairedValue3;
            String tempAmount = this.context.getString(res.StringIds.widthCommand) + " " + this.job.getWidth() + this.newline;
            tempTextResult = tempTextResult + tempAmount;
            String contentValue = this.context.getString(res.StringIds.sizeModeCommand) + " " + this.fallbackText + this.fieldSeparator + this.blankText + this.newline;
            // A size setting equal to rightAlign sends blank for both size-mode values. Any other
            // setting sends fallback, then blank.
            tempTextResult = tempTextResult + (this.settings.getSize().equals(this.rightAlign) ? this.context.getString(res.StringIds.sizeModeCommand) + " " + this.blankText + this.fieldSeparator + this.blankText + this.newline : contentValue);
            tempTextResult = (tempTextResult + this.context.getString(res.StringIds.headerClosingCommand) + this.newline) + "";
            String confidenceValue3 = this.context.getString(res.StringIds.headerOptionCommand) + " " + this.context.getString(res.StringIds.headerOptionValue) + this.newline + "";
            tempTextResult = tempTextResult + confidenceValue3;
            tempTextResult = (tempTextResult + this.context.getString(res.StringIds.headerFinalCommand) + this.newline) + "";
        } catch (Exception exception) {
            this.logger.logError(this.context.getString(res.StringIds.logTag), this.context.getString(res.StringIds.headerSectionName), exception.getMessage());
        }
        return "" + tempTextResult;
    }

    /**
     * Markers go straight to renderTextItems without pagination.
     */
    private String allTextCommands() {
        return renderTextItems(this.labelDocument.getMarkers()) + "";
    }

    /**
     * Handles general barcode elements. The code type picks the type name and how the two width
     * fields are filled. alignMode and alignValue live outside the loop, so an element whose type
     * matches none of the seven keeps the previous element's name and wide value. The first such
     * element gets header and fallbackText.
     */
    private String graphicCommands() {
        String alignMode = this.fallbackText;
        String alignValue = this.header;
        String tempTextResult = this.header;
        try {
            for (int elementCount = 0; elementCount < this.labelDocument.getElementCount(); elementCount++) {
                Element element = this.labelDocument.getElement(elementCount);
                if (element.getPrintable().equals(this.targetId)) {
                    String pairedValue = Integer.toString((int) (Double.parseDouble(element.getX()) * this.scale));
                    String result = Integer.toString((int) (Double.parseDouble(element.getY()) * this.scale));
                    String qrContent = Integer.toString((int) (Double.parseDouble(element.getHeight()) * this.scale));
                    String contentValue = this.fallbackText;
                    if (!element.getHumanReadable().equals(this.targetId)) {
                        contentValue = this.blankText;
                    }
                    String encoded = element.getRotation();
                    PaddedValue tempObject = new PaddedValue(element.getCodeType(), element.getFormat(), element.getContent(), this.context, false);
                    String result2 = tempObject.formatValue();
                    LabelEstimator estimate = new LabelEstimator(element, this.context, null, null, null, this.job);
                    int result3 = 0;
                    if (element.getRotation().equals(this.centerAlign)) {
                        result3 = Integer.parseInt(qrContent);
                    }
                    int tempValue = 0;
                    if (element.getRotation().equals(this.rightAlign)) {
                        tempValue = Integer.parseInt(qrContent);
                        result3 = (int) (Double.parseDouble(estimate.getResult()) * this.scale);
                    }
                    if (element.getRotation().equals(this.bottomAlign)) {
                        tempValue = (int) (Double.parseDouble(estimate.getResult()) * this.scale);
                    }
                    // Types one, two and five to seven send the module width, raised from 0 to 1,
                    // in both width fields. Types three and four derive the fields from the wide
                    // and narrow widths as in shapeCommands, so wide 2 and narrow 3 give 5 and 4.
                    String codeType = element.getNarrowWidth();
                    if (element.getCodeType().equals(this.codeTypeOne)) {
                        int tempNum = Integer.parseInt(element.getModuleWidth());
                        if (tempNum == 0) {
                            tempNum = 1;
                        }
                        alignMode = Integer.toString(tempNum);
                        if (tempNum == 0) {
                            tempNum = 1;
                        }
                        codeType = Integer.toString(tempNum);
                        alignValue = this.context.getString(res.StringIds.codeTypeOneName);
                    }
                    if (element.getCodeType().equals(this.codeTypeTwo)) {
                        int tempNum = Integer.parseInt(element.getModuleWidth());
                        if (tempNum == 0) {
                            tempNum = 1;
                        }
                        alignMode = Integer.toString(tempNum);
                        if (tempNum == 0) {
                            tempNum = 1;
                        }
                        codeType = Integer.toString(tempNum);
                        alignValue = this.context.getString(res.StringIds.codeTypeTwoName);
                    }
                    if (element.getCodeType().equals(this.codeTypeThree) || element.getCodeType().equals(this.codeTypeFour)) {
                        int tempNum = Integer.parseInt(element.getWideWidth());
                        if (tempNum == 0) {
                            tempNum = 1;
                        }
                        alignMode = Integer.toString((int) ((tempNum * 2.5) + 0));
                        tempNum = Integer.parseInt(codeType);
                        if (tempNum == 0) {
                            tempNum = 1;
                        }
                        codeType = Integer.toString((int) (tempNum * 1.5));
                        alignValue = this.context.getString(res.StringIds.codeTypeThreeName);
                    }
                    if (element.getCodeType().equals(this.codeTypeFive) || element.getCodeType().equals(this.codeTypeSix) || element.getCodeType().equals(this.codeTypeSeven)) {
                        int tempNum = Integer.parseInt(element.getModuleWidth());
                        if (tempNum == 0) {
                            tempNum = 1;
                        }
                        alignMode = Integer.toString(tempNum);
                        if (tempNum == 0) {
                            tempNum = 1;
                        }
                        codeType = Integer.toString(tempNum);
                        alignValue = this.context.getString(res.StringIds.ean128Type);
                    }
                    // Rotation offsets match shapeCommands, and the counter branch shares
                    // serialNumber with the other sections.
                    String result4 = Integer.toString(Integer.parseInt(pairedValue) + result3);
                    String result5 = Integer.toString(Integer.parseInt(result) + tempValue);
                    String qrContent3 = result2;
                    if (!element.getValueMode().equals(this.defaultFontName)) {
                        qrContent3 = this.quoteMark + qrContent3 + this.quoteMark;
                    } else {
                        qrContent3 = this.context.getString(res.StringIds.counterPrefix) + this.serialNumber;
                        addCommand(element.getCounterName());
                    }
                    String pairedValue2 = tempTextResult + this.context.getString(res.StringIds.barcodeCommand) + " " + result4 + this.fieldSeparator + result5 + this.fieldSeparator;
                    String tempTextResult2 = pairedValue2 + this.quoteMark + alignValue + this.quoteMark + this.fieldSeparator + qrContent + this.fieldSeparator + contentValue + this.fieldSeparator;
                    tempTextResult = (((tempTextResult2 + encoded + this.fieldSeparator + codeType + this.fieldSeparator + alignMode + this.fieldSeparator + this.blankText + this.fieldSeparator) + qrContent3) + this.newline) + "";
                }
            }
        } catch (Exception exception) {
            this.logger.logError(this.context.getString(res.StringIds.logTag), this.context.getString(res.StringIds.columnsPrefix), exception.getMessage());
        }
        return tempTextResult + "";
    }

    /**
     * Renders text items either as bitmaps drawn with an Android typeface or as printer text
     * commands. Null items are skipped, a null note is replaced with the default note, and items
     * whose note equals the skip value are left out. The items are changed in place: besides the
     * note, an item whose size equals the default font name has its date overwritten with a fixed
     * printer font name.
     */
    private String renderTextItems(ArrayList<ItemBase> sourceItems) {
        String tempTextResult = this.header;
        for (int labelCount = 0; labelCount < sourceItems.size(); labelCount++) {
            ItemBase tagObject = sourceItems.get(labelCount);
            if (tagObject != null) {
                if (tagObject.getNote() == null) {
                    tagObject.setNote(this.resources.getString(res.StringIds.defaultNote));
                }
                if (!tagObject.getNote().equals(this.resources.getString(res.StringIds.skipValue))) {
                    if (tagObject.getSize().equals(this.resources.getString(res.StringIds.defaultFontName))) {
                        tagObject.setDate("Zebra Font 0");
                    }
                    FontProfile fontProfile = new FontProfile(this.context, tagObject.getDate());
                    // Android fonts are drawn into a bitmap; printer fonts are sent as text commands
                    if (fontProfile.getAndroidFont() && !tagObject.getSize().equals(this.defaultFontName)) {
                        // Only items whose size differs from defaultFontName reach this branch, so
                        // counter items go through the text-command branch.
                        Paint paint = new Paint();
                        paint.setColor(Color.BLACK);
                        // Text size is category times scale times 1.35, truncated: category 10 at
                        // scale 8 gives 108.
                        paint.setTextSize((int) (Double.parseDouble(tagObject.getCategory()) * this.scale * 1.35));
                        Typeface typeface = Typeface.SANS_SERIF;
                        if (tagObject.getDate().equals("Android Serif")) {
                            typeface = Typeface.SERIF;
                        }
                        if (tagObject.getDate().equals("Android Sans Serif")) {
                            typeface = Typeface.SANS_SERIF;
                        }
                        if (tagObject.getDate().equals("Android Monospace")) {
                            typeface = Typeface.MONOSPACE;
                        }
                        // Bold needs the profile's bold flag, while italic and bold italic both
                        // check the profile's italic flag.
                        if (tagObject.getSubtitle().equals(this.resources.getString(res.StringIds.boldStyle)) &&
                                fontProfile.getBold()) {
                                paint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
                        }
                        if (tagObject.getSubtitle().equals(this.resources.getString(res.StringIds.italicStyle)) &&
                                fontProfile.getItalic()) {
                            paint.setTypeface((Typeface.create(typeface, Typeface.ITALIC)));
                        }
                        if (tagObject.getSubtitle().equals(this.resources.getString(res.StringIds.boldItalicStyle)) &&
                                fontProfile.getItalic()) {
                            paint.setTypeface((Typeface.create(typeface, Typeface.BOLD_ITALIC)));
                        }
                        Rect qrContent = new Rect();
                        paint.getTextBounds(tagObject.getLabel(), 0, tagObject.getLabel().length(), qrContent);
                        // The target width uses getTag as the width per character plus a third of
                        // it for each gap, so label ABCD with tag 6 gives 24 + 3 * 2 = 30. The
                        // horizontal scale stretches the measured bounds to that width times
                        // scale. Centre and bottom kinds with more than five characters get 6
                        // percent more.
                        float tempEncoding = (tagObject.getLabel().length() * Float.parseFloat(tagObject.getTag())) + ((tagObject.getLabel().length() - 1) * (Float.parseFloat(tagObject.getTag()) / 3.0f));
                        float codeType = (float) ((((double) tempEncoding) * this.scale) / ((double) qrContent.width()));
                        if ((tagObject.getKind().equals(this.resources.getString(res.StringIds.centerAlign)) ||
                                tagObject.getKind().equals(this.resources.getString(res.StringIds.bottomAlign)))
                   && tagObject.getLabel().length() > 5) {
                            codeType = (float) (((double) codeType) * 1.06d);
                        }
                        paint.setTextScaleX(codeType);
                        // The bitmap width adds a quarter of the target, at least 1: a target of
                        // 30 adds 7, so result is 37 and the bitmap is 296 wide at scale 8. Its
                        // height is category plus a third, so category 9 gives 12, or 96 at scale
                        // 8.
                        int errorValue = (int) (tempEncoding / 4.0f);
                        if (errorValue == 0) {
                            errorValue = 0 + 1;
                        }
                        double patternCode = Double.parseDouble(tagObject.getCategory()) / 3.0d;
                        float result = tempEncoding + ((float) errorValue);
                        int encodedLength = (int) (Double.parseDouble(Float.toString(result)) * this.scale);
                        int amtValue = (int) ((Double.parseDouble(tagObject.getCategory()) + patternCode) * this.scale);
                        Bitmap scaleValue = null;
                        // createBitmap rejects a zero or negative size. The error is then logged,
                        // a toast is shown and the text built so far is returned, so later items
                        // in the list are not rendered.
                        try {
                            scaleValue = Bitmap.createBitmap(encodedLength, amtValue, Bitmap.Config.ARGB_8888);
                        } catch (IllegalArgumentException exception) {
                            this.logger.logError(LabelBuilder2.class.getSimpleName(), new Object() {
                            }.getClass().getEnclosingMethod().getName(), exception.getMessage());
                            Toast.makeText(this.context, this.resources.getString(res.StringIds.bitmapErrorMessage), Toast.LENGTH_LONG).show();
                            return tempTextResult;
                        }
                        String amountText = this.blankText;
                        String result2 = this.blankText;
                        // Placement depends on kind and uses unscaled design values. Top shifts y
                        // by minus category. Centre shifts x by minus a third of category. Right
                        // moves x back by result and y by a third of category. Bottom moves x by
                        // category and y back by result. Negative values become blankText. For
                        // region 50, author 20, category 9 and the top kind, x is 50 and y is
                        // 11.0.
                        if (tagObject.getKind().equals(this.topAlign)) {
                            amountText = tagObject.getRegion();
                            result2 = Double.toString(Double.parseDouble(tagObject.getAuthor()) - Double.parseDouble(tagObject.getCategory())) + "";
                        }
                        if (tagObject.getKind().equals(this.centerAlign)) {
                            amountText = Double.toString(Double.parseDouble(tagObject.getRegion()) - patternCode) + "";
                            result2 = tagObject.getAuthor();
                        }
                        if (tagObject.getKind().equals(this.rightAlign)) {
                            amountText = Double.toString((Double.parseDouble(tagObject.getRegion()) - ((double) tempEncoding)) - ((double) errorValue)) + "";
                            result2 = Double.toString(Double.parseDouble(tagObject.getAuthor()) - patternCode) + "";
                            if (Double.parseDouble(result2) < 0.0d) {
                                result2 = this.blankText;
                            }
                        }
                        if (tagObject.getKind().equals(this.bottomAlign)) {
                            amountText = Double.toString(Double.parseDouble(tagObject.getRegion()) - Double.parseDouble(tagObject.getCategory())) + "";
                            result2 = Double.toString(Double.parseDouble(tagObject.getAuthor()) - ((double) result)) + "";
                        }
                        if (Double.parseDouble(amountText) < 0.0d) {
                            amountText = this.blankText;
                        }
                        if (Double.parseDouble(result2) < 0.0d) {
                            result2 = this.blankText;
                        }
                        Canvas qrCanvas = new Canvas();
                        qrCanvas.setBitmap(scaleValue);
                        // Text is drawn 1 unit from the left with its baseline at the scaled
                        // category, leaving the added third of the bitmap height below the
                        // baseline.
                        qrCanvas.drawText(tagObject.getLabel(), 1.0f, (int) (Double.parseDouble(tagObject.getCategory()) * this.scale), paint);
                        tempTextResult += encodeBitmap(scaleValue, Float.toString(result), Double.toString(Double.parseDouble(tagObject.getCategory()) + patternCode) + "", amountText, result2, tagObject.getKind(), false);
                    } else {
                        String blankSubtitle = this.blankText;
                        String blankDate = this.blankText;
                        // Printer-font path: tag times scale is sent as one size and category
                        // times half the scale as the other, so tag 3 and category 10 at scale 8
                        // give 24 and 40.
                        String textSizeCode = Integer.toString((int) (Double.parseDouble(tagObject.getTag()) * this.scale));
                        String rawText = Integer.toString((int) (Double.parseDouble(tagObject.getCategory()) * (this.scale / 2.0d)));
                        Paint paint = new Paint();
                        Rect remark = new Rect();
                        String qrContent = tagObject.getLabel();
                        paint.getTextBounds(qrContent, 0, qrContent.length(), remark);
                        String codeType = tagObject.getKind();
                        int displayLeft = 0;
                        int languageCode = 0;
                        // The kind picks which coordinate is shifted by the scaled category.
                        // Bottom subtracts from x, centre adds to x, right adds to y, and any
                        // other kind subtracts from y. Category 10 at scale 8 with another kind
                        // subtracts 80 from y.
                        if (tagObject.getKind().equals(this.resources.getString(res.StringIds.bottomAlign))) {
                            displayLeft = -((int) (Double.parseDouble(tagObject.getCategory()) * this.scale));
                        } else if (tagObject.getKind().equals(this.resources.getString(res.StringIds.centerAlign))) {
                            displayLeft = (int) (Double.parseDouble(tagObject.getCategory()) * this.scale);
                        } else if (tagObject.getKind().equals(this.resources.getString(res.StringIds.rightAlign))) {
                            languageCode = (int) (Double.parseDouble(tagObject.getCategory()) * this.scale);
                        } else {
                            languageCode = -((int) (Double.parseDouble(tagObject.getCategory()) * this.scale));
                        }
                        String headerValue = Integer.toString((int) (Double.parseDouble(tagObject.getRegion()) * this.scale) + displayLeft);
                        String fontFamilyCode = Integer.toString((int) (Double.parseDouble(tagObject.getAuthor()) * this.scale) + languageCode);
                        String fontValue;
                        // A size equal to defaultFontName makes the item a counter named by its
                        // extra value, numbered like the element counters.
                        if (!tagObject.getSize().equals(this.defaultFontName)) {
                            fontValue = this.quoteMark + tagObject.getLabel() + this.quoteMark;
                        } else {
                            fontValue = this.context.getString(res.StringIds.counterPrefix) + this.serialNumber;
                            addCommand(tagObject.getExtra());
                        }
                        tempTextResult += this.context.getString(res.StringIds.textCommand) + " " + headerValue + this.fieldSeparator + fontFamilyCode + this.fieldSeparator + this.quoteMark + blankSubtitle + this.quoteMark + this.fieldSeparator + codeType + this.fieldSeparator + textSizeCode + this.fieldSeparator + rawText + this.fieldSeparator + blankDate + this.fieldSeparator + fontValue + this.newline;
                    }
                }
            }
        }
        return tempTextResult + "";
    }

    /**
     * Must run before any section method, because the alignment strings, code-type strings,
     * defaultFontName, targetId and scale it sets are read by all of them. Newline is fixed to
     * carriage return plus line feed on every platform.
     */
    private void initConstants() {
        this.newline = "\r\n";
        this.topAlign = this.resources.getString(res.StringIds.topAlign);
        this.centerAlign = this.resources.getString(res.StringIds.centerAlign);
        this.rightAlign = this.resources.getString(res.StringIds.rightAlign);
        this.bottomAlign = this.resources.getString(res.StringIds.bottomAlign);
        this.resources.getString(res.StringIds.extraSetting);
        this.codeTypeOne = this.resources.getString(res.StringIds.codeTypeOne);
        this.codeTypeTwo = this.resources.getString(res.StringIds.codeTypeTwo);
        this.codeTypeThree = this.resources.getString(res.StringIds.codeTypeThree);
        this.codeTypeFour = this.resources.getString(res.StringIds.codeTypeFour);
        this.codeTypeFive = this.resources.getString(res.StringIds.codeTypeFive);
        this.codeTypeSix = this.resources.getString(res.StringIds.codeTypeSix);
        this.codeTypeSeven = this.resources.getString(res.StringIds.codeTypeSeven);
        this.defaultFontName = this.resources.getString(res.StringIds.defaultFontName);
        this.targetId = this.context.getResources().getString(res.StringIds.targetId);
        // Scale factor taken from the printer model settings
        this.scale = Double.parseDouble(new PrinterSettings2(this.context, this.job.getModel(), this.job.getAddress()).getModelName());
        new PrinterFlagReader(this.job.getAddress()).read();
    }

    /**
     * Codabar elements are handled like shapeCommands, with its rotation offsets and width rules,
     * but the type name is the codabar type.
     */
    private String barcodeCommands() {
        String tempTextResult = this.header;
        try {
            for (int textCount = 0; textCount < this.labelDocument.getTextCount(); textCount++) {
                CodabarElement tagObject = this.labelDocument.getText(textCount);
                if (tagObject.getPrintable().equals(this.targetId)) {
                    String confidenceValue = Integer.toString((int) (Double.parseDouble(tagObject.getX()) * this.scale));
                    String alignValue2 = Integer.toString((int) (Double.parseDouble(tagObject.getY()) * this.scale));
                    String result = Integer.toString((int) (Double.parseDouble(tagObject.getHeight()) * this.scale));
                    String amtValue = this.fallbackText;
                    if (!tagObject.getHumanReadable().equals(this.targetId)) {
                        amtValue = this.blankText;
                    }
                    String encoded = tagObject.getRotation();
                    PaddedValue tempObject = new PaddedValue(tagObject.getCodeType(), tagObject.getFormat(), tagObject.getContent(), this.context, false);
                    // The formatted value is wrapped in the element's start and stop characters,
                    // so start A, value 123 and stop B give A123B before quoting.
                    String result2 = tagObject.getStartCharacter() + tempObject.formatValue() + tagObject.getStopCharacter();
                    LabelEstimator estimate = new LabelEstimator(tagObject, this.context, null, null, null, this.job);
                    int result3 = 0;
                    if (tagObject.getRotation().equals(this.centerAlign)) {
                        result3 = Integer.parseInt(result);
                    }
                    int tempValue = 0;
                    if (tagObject.getRotation().equals(this.rightAlign)) {
                        tempValue = Integer.parseInt(result);
                        result3 = (int) (Double.parseDouble(estimate.getResult()) * this.scale);
                    }
                    if (tagObject.getRotation().equals(this.bottomAlign)) {
                        tempValue = (int) (Double.parseDouble(estimate.getResult()) * this.scale);
                    }
                    String codeType = tagObject.getNarrowWidth();
                    int tempNum = Integer.parseInt(tagObject.getWideWidth());
                    if (tempNum == 0) {
                        tempNum = 1;
                    }
                    String displayLeft = Integer.toString((int) (tempNum * 2.5 + 0.0d));
                    int tempNum2 = Integer.parseInt(codeType);
                    if (tempNum2 == 0) {
                        tempNum2 = 1;
                    }
                    String fontFamilyCode = Integer.toString((int) (tempNum2 * 1.5));
                    String  totalValue = this.context.getString(res.StringIds.codabarType);
                    String confidenceValue2 = Integer.toString(Integer.parseInt(confidenceValue) + result3);
                    String codeType2 = Integer.toString(Integer.parseInt(alignValue2) + tempValue);
                    String result4 = result2;
                    if (!tagObject.getValueMode().equals(this.defaultFontName)) {
                        result4 = this.quoteMark + result4 + this.quoteMark;
                    } else {
                        result4 = this.context.getString(res.StringIds.counterPrefix) + this.serialNumber;
                        addCommand(tagObject.getCounterName());
                    }
                    String tempTextResult2 = tempTextResult + this.context.getString(res.StringIds.barcodeCommand) + " " + confidenceValue2 + this.fieldSeparator + codeType2 + this.fieldSeparator;
                    String tempTextResult3 = tempTextResult2 + this.quoteMark + totalValue + this.quoteMark + this.fieldSeparator + result + this.fieldSeparator + amtValue + this.fieldSeparator;
                    String tempTextResult4 = (((tempTextResult3 + encoded + this.fieldSeparator + fontFamilyCode + this.fieldSeparator + displayLeft + this.fieldSeparator + this.blankText + this.fieldSeparator) + result4) + this.newline) + "";
                    tempTextResult = tempTextResult4;
                }
            }
        } catch (Exception exception) {
            this.logger.logError(this.context.getString(res.StringIds.logTag), this.context.getString(res.StringIds.columnsPrefix), exception.getMessage());
        }
        return tempTextResult + "";
    }

    /**
     * Section order fixes both the order of commands in the output and the counter numbering,
     * because counters are numbered as sections reach them. Reordering these calls renumbers
     * counters. Sections with a count of zero are skipped, but headerCommands and statusCommands
     * run on every build.
     */
    private void buildOutput() {
        this.output = this.header;
        this.output += headerCommands();
        if (this.labelDocument.getElementCount() > 0) {
            this.output +=  graphicCommands();
        }
        if (this.labelDocument.getShapeCount() > 0) {
            this.output +=  shapeCommands();
        }
        if (this.labelDocument.getLineCount() > 0) {
            this.output +=  qrCommands();
        }
        if (this.labelDocument.getStickerCount() > 0) {
            this.output += fieldCommands();
        }
        if (this.labelDocument.getBadgeCount() > 0) {
            this.output +=  lineCommands();
        }
        if (this.labelDocument.getImageCount() > 0) {
            this.output +=  textCommands();
        }
        if (this.labelDocument.getTextCount() > 0) {
            this.output +=  barcodeCommands();
        }
        if (this.labelDocument.getSectionCount() > 0) {
            this.output +=  rectCommands();
        }
        if (this.labelDocument.getFrameCount() > 0) {
            this.output +=  lineDrawCommands();
        }
        if (this.labelDocument.getDrawingCount() > 0) {
            this.output +=  drawCircles();
        }
        if (this.labelDocument.getMarkerCount() > 0) {
            this.output +=  allTextCommands();
        }
        if (this.labelDocument.getLayerCount() > 0) {
            this.output +=  commandsFromRecords();
        }
        if (this.labelDocument.getNoteCount() > 0) {
            this.output +=  imageCommands();
        }
        this.output += statusCommands();
    }


    /**
     * A new encoder is created for each call with blankText, fallbackText and the current scale,
     * and receives finalBeta, pairedValue, codeType and showSpToast.
     */
    private String encodeBitmap(Bitmap bitmap, String amountText, String result, String finalBeta, String pairedValue, String codeType, boolean showSpToast) {
        return new BitmapPrintEncoder(this.context, "TSPL", this.blankText, this.fallbackText, this.scale, true).encodeBitmap(bitmap, finalBeta, pairedValue, codeType, showSpToast);
    }

    // Registers a counter for the current serial number and advances it
    private void addCommand(String alignMode) {
        CounterRecord tempObject = new CounterRecord(alignMode, this.printerName, this.context);
        // The report uses the number before the increment, the same number the caller has just
        // written into the element's content, so each counter reference matches its definition.
        this.commands += tempObject.buildReport(this.serialNumber);
        this.serialNumber++;
    }

    /**
     * With a null project this returns only the header text held in commands, because output stays
     * empty.
     */
    public String getOutput() {
        // Counter definitions go before the label commands
        return this.commands + this.output + "";
    }
}
