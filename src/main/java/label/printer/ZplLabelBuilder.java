/*
 * Builds one complete ZPL print job as a single string from a label project, and does it inside
 * the constructor so getOutput has the result straight away. The constructor stores its inputs,
 * then initConstants sets the line endings, the command fragments, the localized option labels and
 * the scale factor. buildLabel then joins these parts in order: an optional printer configuration
 * block, the ^XA start, a header of page settings, each element group in a fixed order, and a
 * trailer with the quantity and ^XZ. Each group method walks the project's list for its element
 * type, multiplies stored positions and sizes by scale, and turns option labels into ZPL
 * parameters by comparing them with localized resource strings. Counter-sourced items take their
 * field data from CounterRecord, and text in a non-printer font is drawn to a bitmap that
 * LabelPrinter turns into commands.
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
import app.store.AppConfigDatabase;
import res.Drawables;
import res.StringIds;

import java.util.ArrayList;

/**
 * One instance builds exactly one job: output is assigned only through buildLabel, which only the
 * constructor calls, so a label with changed settings needs a new instance.
 */
public class ZplLabelBuilder {

   /**
    * The whole command text. It stays empty when the constructor gets a null project, because
    * buildLabel never runs in that case.
    */
   private String output = "";
   private PrinterSettings printerSettings;
   private Project labelData;
   /**
    * Kept as text and passed as is into ^PQ and into every CounterRecord, so it is never parsed as
    * a number here.
    */
   private String copies;
   private Context context;
   private Resources resources;
   /**
    * Replaced for every visible item in buildInterleaved2of5 and read right after, so it carries
    * no state from one item to the next.
    */
   private LabelEstimator textMeasure;
   private ErrorLogger logger;
   private String header;
   private String footer;
   private String encodingCommand;
   /**
    * The project's settings object. buildHeader reads its print orientation from here, while the
    * sensor type is read again from labelData.getSettings().
    */
   private ConfigItem formatSettings;
   /**
    * CRLF, set in initConstants. Every command line and fieldEnd is built from it, so any builder
    * that runs before initConstants would write the text null.
    */
   private String newline;
   private String fieldEnd;
   /**
    * Multiplier from stored units to printer dots for every coordinate, size and thickness. It
    * stays 0 until initConstants parses it, and at 0 every position and size would come out as
    * zero.
    */
   private double scale = 0;
   private String fontPrefix;
   private String numberPrefix;
   private String timePrefix;
   private String datePrefix;
   /**
    * Read from PrinterFlagReader in initConstants. When true, buildLabel puts the configuration
    * block ahead of ^XA and buildHeader leaves out ^PR.
    */
   private boolean usesPrinterMode = false;
   /**
    * Localized "yes" label. Each builder compares an item's visibility or style flag with it using
    * equals.
    */
   private String trueValue;
   /**
    * When true, renderTextList never takes the bitmap path, so all text is sent in printer fonts.
    */
   private boolean previewMode = false;

   /**
    * Orientation labels are stored on items as localized text, so every builder matches them by
    * string equality with these four fields.
    */
   private String normalMode;
   private String rotatedMode;
   private String invertedMode;
   private String backwardMode;
   /**
    * Horizontal-line label. buildBoxes treats every other value as a vertical line.
    */
   private String boxType;
   /**
    * Barcode type labels that buildBarcodeElements matches against Element.getHint to choose the
    * ZPL barcode command.
    */
   private String typeCodeOne;
   private String typeCodeTwo;
   private String typeCodeThree;
   private String typeCodeFour;
   private String typeNumeric;
   private String typeTime;
   private String typeDate;
   /**
    * Holds the counter source label. Items whose source type, or size for text items, equals it
    * get their field data from CounterRecord instead of their stored text.
    */
   private String emptyValue;

   /////////////////////////////////////////////////////////////////////////////
   public ZplLabelBuilder(PrinterSettings printerSettings, Project labelData, String copies,
                          Context context, boolean previewMode) {
      // Inputs are stored before anything is built, because initConstants and the builders read
      // printerSettings, context, copies and previewMode from these fields.
      this.printerSettings = printerSettings;
      this.labelData = labelData;
      this.copies = copies;
      this.context = context;
      this.previewMode = previewMode;

      logger = new ErrorLogger(context);

      resources = context.getResources();
      // With a null project no constants are set and output stays "". getOutput then returns an
      // empty string, and calling buildPrinterSetup would fail because it reads labelData.
      if(labelData != null) {
         formatSettings = labelData.getSettings();
         // Must run before buildLabel: it sets newline, fieldEnd, scale and every label the
         // builders compare against.
         initConstants();
         buildLabel();
      }
   }

   /////////////////////////////////////////////////////////////////////////////
   private String buildBarcodes() {
      // Emits a Codabar (^BK) field for each visible CodabarElement. type is declared outside the
      // loop, so an item whose mode matches none of the four labels keeps the previous item's
      // letter, or N for the first item.
      String type = "N";
      String element = "";

      // The first item whose visibility is not trueValue ends the loop, so no item after it is
      // emitted, even a visible one.
      for(int count = 0; count < labelData.getTextCount(); count++) {
         CodabarElement nextTextItem = labelData.getText(count);

         if (nextTextItem.getVisibility().equals(trueValue )) {
            if (nextTextItem.getMode().equals(normalMode)) type = "N";
            if (nextTextItem.getMode().equals(rotatedMode)) type = "R";
            if (nextTextItem.getMode().equals(invertedMode)) type = "I";
            if (nextTextItem.getMode().equals(backwardMode)) type = "B";

            // Positions are scaled and then rounded to two decimals. For example, an x of 12.5
            // with scale 8 gives "100.0". The height on the next lines is scaled but not rounded.
            String xCoord = Double.toString(roundToDecimals(Double.parseDouble(nextTextItem.getX()) * scale, 2));
            String yCoord = Double.toString(roundToDecimals(Double.parseDouble(nextTextItem.getY()) * scale, 2));
            String height = Double.toString(Double.parseDouble(nextTextItem.getHeight()) * scale);
            String showNumbers;
            // The getCheckDigit flag becomes the Y or N in the fourth ^BK parameter.
            if (nextTextItem.getCheckDigit().equals(trueValue)) {
               showNumbers = "Y";
            } else {
               showNumbers = "N";
            }
            String startCharacter = nextTextItem.getOptionA();
            String stopCharacter = nextTextItem.getOptionB();
            String barcodeText = nextTextItem.getText();
            String width = nextTextItem.getWidth();

            element += "^FO" + xCoord + "," + yCoord + newline;

            // ^BY sets the module width from the item's width text, as stored and not scaled, with
            // a wide-to-narrow ratio of 3.0.
            element += "^BY" + width + ",3.0" + newline;

            // ^BK parameters in order: orientation letter, N, scaled height, the flag above, N,
            // then the start and stop characters from option A and option B.
            element += "^BK" + type + ",N," + height + "," + showNumbers + ",N," + startCharacter + "," + stopCharacter + newline;

            // Literal text is used unless the source is the counter label. In that case
            // CounterRecord builds the data from the item's template and the copy count.
            if (!nextTextItem.getSourceType().equals(emptyValue)) {
               element += "^FD" + barcodeText;
            } else {
               element += "^FD" + new CounterRecord(nextTextItem.getTemplate(), copies, context).buildSf();
            }

            // fieldEnd puts ^FS on its own line, closing the field opened by ^FO.
            element += fieldEnd;
         } else {
            break;
         }
      }
      return element;
   }

   /////////////////////////////////////////////////////////////////////////////
   private String buildLegacyBarcodes() {
      // Emits a Data Matrix (^BX) field for each visible ImageElement. size and ratio start at 0
      // and 1 and, like type, keep the previous item's value when no label matches.
      String type = "N";
      String size = "0";
      String ratio = "1";
      String element = "";

      for(int count = 0; count < labelData.getImageCount(); count++) {
         ImageElement nextImageItem = labelData.getImage(count);

         if (nextImageItem.getVisibility().equals(trueValue )) {
            if (nextImageItem.getMode().equals(normalMode)) type = "N";
            if (nextImageItem.getMode().equals(rotatedMode)) type = "R";
            if (nextImageItem.getMode().equals(invertedMode)) type = "I";
            if (nextImageItem.getMode().equals(backwardMode)) type = "B";

            // Several resource labels map to the same quality number, so different label variants
            // produce the same ^BX quality value.
            if (nextImageItem.getSizeLabel().equals(resources.getString(StringIds.dataMatrixQuality0))) size = "0";
            if (nextImageItem.getSizeLabel().equals(resources.getString(StringIds.dataMatrixQuality50))) size = "50";
            if (nextImageItem.getSizeLabel().equals(resources.getString(StringIds.dataMatrixQuality50b))) size = "50";
            if (nextImageItem.getSizeLabel().equals(resources.getString(StringIds.dataMatrixQuality80))) size = "80";
            if (nextImageItem.getSizeLabel().equals(resources.getString(StringIds.dataMatrixQuality100))) size = "100";
            if (nextImageItem.getSizeLabel().equals(resources.getString(StringIds.dataMatrixQuality100b))) size = "100";
            if (nextImageItem.getSizeLabel().equals(resources.getString(StringIds.dataMatrixQuality100c))) size = "100";
            if (nextImageItem.getSizeLabel().equals(resources.getString(StringIds.dataMatrixQuality140))) size = "140";
            if (nextImageItem.getSizeLabel().equals(resources.getString(StringIds.dataMatrixQuality140b))) size = "140";
            if (nextImageItem.getSizeLabel().equals(resources.getString(StringIds.dataMatrixQuality200))) size = "200";

            // The caption chooses the format number 1 to 6, and four caption variants all map to
            // 6.
            if (nextImageItem.getCaption().equals(resources.getString(StringIds.dataMatrixFormat1))) ratio = "1";
            if (nextImageItem.getCaption().equals(resources.getString(StringIds.dataMatrixFormat1b))) ratio = "1";
            if (nextImageItem.getCaption().equals(resources.getString(StringIds.dataMatrixFormat2))) ratio = "2";
            if (nextImageItem.getCaption().equals(resources.getString(StringIds.dataMatrixFormat3))) ratio = "3";
            if (nextImageItem.getCaption().equals(resources.getString(StringIds.dataMatrixFormat4))) ratio = "4";
            if (nextImageItem.getCaption().equals(resources.getString(StringIds.dataMatrixFormat5))) ratio = "5";
            if (nextImageItem.getCaption().equals(resources.getString(StringIds.dataMatrixFormat6))) ratio = "6";
            if (nextImageItem.getCaption().equals(resources.getString(StringIds.dataMatrixFormat6b))) ratio = "6";
            if (nextImageItem.getCaption().equals(resources.getString(StringIds.dataMatrixFormat6c))) ratio = "6";
            if (nextImageItem.getCaption().equals(resources.getString(StringIds.dataMatrixFormat6d))) ratio = "6";

            String xCoord = Double.toString(roundToDecimals(Double.parseDouble(nextImageItem.getX()) * scale, 2));
            String yCoord = Double.toString(roundToDecimals(Double.parseDouble(nextImageItem.getY()) * scale, 2));
            String barcodeText = nextImageItem.getText();
            // getLeftText gives the module height in stored units. For example, 1.5 with scale 8
            // gives 12.0.
            String newHeight = Double.toString(Double.parseDouble(nextImageItem.getLeftText()) * scale);

            element += "^FO" + xCoord + "," + yCoord + newline;

            // ^BX parameters: orientation, module height, quality, two empty fields, the format
            // number, one empty field, and a fixed 1.
            element += "^BX" + type + "," + newHeight + "," + size + ",,," + ratio + ",,1" + newline;

            if (!nextImageItem.getSourceType().equals(emptyValue)) {
               element += "^FD" + barcodeText;
            } else {
               element += "^FD" + new CounterRecord(nextImageItem.getTemplate(), copies, context).buildSf();
            }

            element += fieldEnd;
         } else {
            break;
         }
      }
      return element;
   }

   /////////////////////////////////////////////////////////////////////////////
   private String buildCode128Elements() {
      // Emits a Code 128 field for each visible Ean128Element, followed, if the item asks for it,
      // by a separately placed line of readable text.
      String type = "?";
      String element = "";

      for(int count = 0; count < labelData.getLineCount(); count++) {
         Ean128Element nextCode128Item = labelData.getLine(count);

         boolean styleOp;
         if (nextCode128Item.getVisibility().equals(trueValue )) {
            ItemTable nextTableItem = nextCode128Item.getTable();

            // LabelBuilder builds both the barcode data and the readable text from the item's
            // table, using the project for context.
            LabelBuilder labelText = new LabelBuilder(nextTableItem, context, labelData);
            // The sequences >; and >8 go ahead of the data as ZPL Code 128 control sequences:
            // start in subset C, then FNC1.
            String barcodeText = datePrefix + fontPrefix + labelText.getBarcodeData();
            String xCoord = Double.toString(roundToDecimals(Double.parseDouble(nextCode128Item.getX()) * scale, 2));
            String yCoord = Double.toString(roundToDecimals(Double.parseDouble(nextCode128Item.getY()) * scale, 2));
            String deltaY = Double.toString(Double.parseDouble(nextCode128Item.getHeight()) * scale);
            if (nextCode128Item.getShowText().equals(trueValue)) {
               styleOp = true;
            } else {
               styleOp = false;
            }
            if (nextCode128Item.getMode().equals(normalMode)) type = "N";
            if (nextCode128Item.getMode().equals(rotatedMode)) type = "R";
            if (nextCode128Item.getMode().equals(invertedMode)) type = "I";
            if (nextCode128Item.getMode().equals(backwardMode)) type = "B";
            String barcodeWidth = nextCode128Item.getBarWidth();

            // Origin and module width share one line. The bar width text goes into ^BY unscaled.
            element += "^FO" + xCoord + "," + yCoord + "^BY" + barcodeWidth + ",3.0" + newline;

            // The ^BC interpretation line is off (N), so any readable text comes only from the ^A0
            // field drawn below.
            element += "^BC" + type + "," + deltaY + ",N,N" + newline;

            element += "^FD" + barcodeText + fieldEnd;

            if (styleOp) {
               // The font size is derived from the bar width. For example, width 2 with scale 8
               // gives 16, then newWidth 19.2 and newHeight 28.8.
               String ratio = Double.toString(Double.parseDouble(barcodeWidth) * scale);
               double oldFontSize = Double.parseDouble(ratio);
               double newFontSize = oldFontSize * 1.2;
               String newWidth = Double.toString(newFontSize);
               String newHeight = Double.toString(Double.parseDouble(newWidth) * 1.5);

               if (nextCode128Item.getMode().equals(normalMode)) {
                  // Normal mode places the text under the bars: y moves down by the bar height
                  // plus one scale unit. For example, y 80 with deltaY 80 and scale 8 gives 168.
                  yCoord = Double.toString(Double.parseDouble(yCoord) + Double.parseDouble(deltaY) + scale);
               }
               
               if (nextCode128Item.getMode().equals(rotatedMode)) {
                  // Rotated mode moves the text to the left of the symbol by one scale unit plus
                  // the text height. Inverted mode does the same upward, and bottom-up mode moves
                  // it right by the bar height plus one scale unit.
                  xCoord = Double.toString(Double.parseDouble(xCoord) - scale - Double.parseDouble(newHeight));
               }
               
               if (nextCode128Item.getMode().equals(invertedMode)) {
                  yCoord = Double.toString(Double.parseDouble(yCoord) - scale - Double.parseDouble(newHeight));
               }

               if (nextCode128Item.getMode().equals(backwardMode)) {
                  xCoord = Double.toString(Double.parseDouble(xCoord) + scale + Double.parseDouble(deltaY));
               }
               
               element += "^FO" + xCoord + "," + yCoord + newline;

               // ^A0 uses the same orientation letter as the barcode, then the character height
               // and width.
               element += "^A0" + type + "," + newHeight + "," + newWidth + newline;

               element += "^FD" + labelText.getDisplayText() + fieldEnd;
            }
         } else {
            break;
         }
      }
      return element;
   }

   /////////////////////////////////////////////////////////////////////////////
   private String buildInterleaved2of5() {
      // Emits an Interleaved 2 of 5 (^B2) field for each visible BarcodeField. It also adds bearer
      // bars when the subtype is one of the two bearer-bar labels.
      String type = "?";
      String element = "";

      for(int count = 0; count < labelData.getShapeCount(); count++) {
         BarcodeField nextShapeItem = labelData.getShape(count);

         if (nextShapeItem.getVisibility().equals(trueValue)) {
            // LabelEstimator measures the symbol. getResult gives its length and getAmountText its
            // height, both in stored units, and both are scaled here before use.
            textMeasure = new LabelEstimator(nextShapeItem, context, null,null, null, printerSettings);
            String gapWidth = textMeasure.getResult();
            gapWidth = Double.toString(Double.parseDouble(gapWidth) * scale);
            String lineThickness = Double.toString(Double.parseDouble(nextShapeItem.getLineWidth()) * scale);
            // getThickness, once scaled, is the gap between the symbol and each bearer bar.
            double horizontalOffset = Double.parseDouble(nextShapeItem.getThickness()) * scale;
            String xCoord = Double.toString(roundToDecimals(Double.parseDouble(nextShapeItem.getX()) * scale, 2));
            String yCoord = Double.toString(roundToDecimals(Double.parseDouble(nextShapeItem.getY()) * scale, 2));
            String deltaY = Double.toString(Double.parseDouble(nextShapeItem.getHeight()) * scale);
            String showText;

            if (nextShapeItem.getShowText().equals(trueValue))
            {
               showText = "Y";
            }
            else
            {
               showText = "N";
            }
            // Collects the bearer-bar ^GB lines so they can be appended after the barcode field is
            // closed.
            String drawLetters = "";

            if (nextShapeItem.getMode().equals(normalMode)) {
               type = "N";
               // For normal mode, two horizontal ^GB lines of the measured length are drawn: one
               // at y minus the gap and one at y plus the scaled height plus the gap. For example,
               // y 80, a gap of 4 and a height of 10 at scale 8 put them at 76 and 164.
               if (nextShapeItem.getSubtype().equals(resources.getString(StringIds.bearerBars)) || nextShapeItem.getSubtype().equals(resources.getString(StringIds.bearerBarsB))) {
                  drawLetters += "^FO" + xCoord + "," + Double.toString(Double.parseDouble(yCoord) - horizontalOffset) + newline;

                  drawLetters += "^GB" + gapWidth + ",0," + lineThickness + fieldEnd;

                  drawLetters += "^FO" + xCoord + "," + Double.toString(Double.parseDouble(yCoord) + Double.parseDouble(textMeasure.getAmountText()) * scale + horizontalOffset) + newline;

                  drawLetters += "^GB" + gapWidth + ",0," + lineThickness + fieldEnd;
               }
            }

            if (nextShapeItem.getMode().equals(rotatedMode)) {
               type = "R";
               if (nextShapeItem.getSubtype().equals(resources.getString(StringIds.bearerBars)) || nextShapeItem.getSubtype().equals(resources.getString(StringIds.bearerBarsB))) {
                  // For rotated mode the bars are vertical ^GB lines (width 0, height equal to the
                  // measured length), placed left and right of x by the same offsets.
                  drawLetters += "^FO" + Double.toString(Double.parseDouble(xCoord) - horizontalOffset) + "," + yCoord + newline;

                  drawLetters += "^GB" + "0" + "," + gapWidth + "," + lineThickness + fieldEnd;

                  drawLetters += "^FO" + Double.toString(Double.parseDouble(xCoord) + Double.parseDouble(textMeasure.getAmountText()) * scale + horizontalOffset) + "," + yCoord + newline;

                  drawLetters += "^GB" + "0" + "," + gapWidth + "," + lineThickness + fieldEnd;
               }
            }

            if (nextShapeItem.getMode().equals(invertedMode)) {
               type = "I";
               if (nextShapeItem.getSubtype().equals(resources.getString(StringIds.bearerBars)) || nextShapeItem.getSubtype().equals(resources.getString(StringIds.bearerBarsB))) {
                  // Inverted mode uses the same horizontal bars and offsets as normal mode.
                  drawLetters += "^FO" + xCoord + "," + Double.toString(Double.parseDouble(yCoord) - horizontalOffset) + newline;

                  drawLetters += "^GB" + gapWidth + ",0," + lineThickness + fieldEnd;

                  drawLetters += "^FO" + xCoord + "," + Double.toString(Double.parseDouble(yCoord) + Double.parseDouble(textMeasure.getAmountText()) * scale + horizontalOffset) + newline;

                  drawLetters += "^GB" + gapWidth + ",0," + lineThickness + fieldEnd;
               }
            }

            if (nextShapeItem.getMode().equals(backwardMode)) {
               type = "B";
               if (nextShapeItem.getSubtype().equals(resources.getString(StringIds.bearerBars)) || nextShapeItem.getSubtype().equals(resources.getString(StringIds.bearerBarsB))) {
                  // Bottom-up mode uses the same vertical bars and offsets as rotated mode.
                  drawLetters += "^FO" + Double.toString(Double.parseDouble(xCoord) - horizontalOffset) + "," + yCoord + newline;

                  drawLetters += "^GB" + "0" + "," + gapWidth + "," + lineThickness + fieldEnd;

                  drawLetters += "^FO" + Double.toString(Double.parseDouble(xCoord) + Double.parseDouble(textMeasure.getAmountText()) * scale + horizontalOffset) + "," + yCoord + newline;

                  drawLetters += "^GB" + "0" + "," + gapWidth + "," + lineThickness + fieldEnd;
               }
            }

            String divisionFactor = nextShapeItem.getDivisor();
            double divisor = Double.parseDouble(divisionFactor);
            String sizeTyp = nextShapeItem.getModuleWidth();
            double size = Double.parseDouble(sizeTyp);
            roundToDecimals(size / divisor, 1);

			double relativeLength = 13;
			// Only the first 13 characters are encoded. Text shorter than 13 characters is used
			// whole.
			String data = nextShapeItem.getText().substring(0, Math.min((int) relativeLength, nextShapeItem.getText().length()));

            String barcodeWidth = nextShapeItem.getModuleWidth();
			// A module width of "0" is sent as "1", so ^BY always receives a width of at least
			// one.
			if(barcodeWidth.equals("0")) barcodeWidth = "1";

            element += "^FO" + xCoord + "," + yCoord + "^BY" + barcodeWidth + ",3.0" + newline;

			// ^B2 parameters: orientation, scaled height, the show-text flag, then a fixed N and
			// Y.
			element += "^B2" + type + "," + deltaY + "," + showText + ",N,Y" + newline;

            // Only literal text goes through the 13-character cut. Counter data from CounterRecord
            // is sent at full length.
            if (!nextShapeItem.getSourceType().equals(emptyValue)) {
               element += "^FD" + data + fieldEnd;
            } else {
                element += "^FD" + new CounterRecord(nextShapeItem.getTemplate(), copies, context).buildSf() + fieldEnd;
            }

            // Bearer bars are appended only after the barcode's own ^FS, so they stand as separate
            // graphic fields.
            element += drawLetters;
         } else {
            break;
         }
      }
      return element;
   }

   /////////////////////////////////////////////////////////////////////////////
   private String buildPdf417() {
      // Emits a PDF417 (^B7) field for each visible StickerElement. type starts as "0" and level
      // as "1", and both keep the previous item's value when no label matches.
      String type = "0";
      String element = "";
      String level = "1";

      for(int count = 0; count < labelData.getStickerCount(); count++) {
         StickerElement nextPDF417Item = labelData.getSticker(count);

         if (nextPDF417Item.getVisibility().equals(trueValue)) {
            if (nextPDF417Item.getMode().equals(normalMode)) type = "N";
            if (nextPDF417Item.getMode().equals(rotatedMode)) type = "R";
            if (nextPDF417Item.getMode().equals(invertedMode)) type = "I";
            if (nextPDF417Item.getMode().equals(backwardMode)) type = "B";

            String xCoord = Double.toString(roundToDecimals(Double.parseDouble(nextPDF417Item.getX()) * scale, 2));
            String yCoord = Double.toString(roundToDecimals(Double.parseDouble(nextPDF417Item.getY()) * scale, 2));

            if (nextPDF417Item.getSecurityLevel().equals(resources.getString(StringIds.pdf417Security0))) level = "0";
            if (nextPDF417Item.getSecurityLevel().equals(resources.getString(StringIds.pdf417Security1))) level = "1";
            if (nextPDF417Item.getSecurityLevel().equals(resources.getString(StringIds.pdf417Security2))) level = "2";
            if (nextPDF417Item.getSecurityLevel().equals(resources.getString(StringIds.pdf417Security3))) level = "3";
            if (nextPDF417Item.getSecurityLevel().equals(resources.getString(StringIds.pdf417Security4))) level = "4";
            if (nextPDF417Item.getSecurityLevel().equals(resources.getString(StringIds.pdf417Security5))) level = "5";
            if (nextPDF417Item.getSecurityLevel().equals(resources.getString(StringIds.pdf417Security6))) level = "6";
            if (nextPDF417Item.getSecurityLevel().equals(resources.getString(StringIds.pdf417Security7))) level = "7";
            if (nextPDF417Item.getSecurityLevel().equals(resources.getString(StringIds.pdf417Security8))) level = "8";

            String truncationFlag = "N";
            // Truncation is Y for every option label other than the truncate-off label.
            if (!nextPDF417Item.getOptions().equals(resources.getString(StringIds.pdf417TruncateOff))) truncationFlag = "Y";

            // Row height is the height scale times scale/8. For example, 10 at scale 8 gives 10.0,
            // and at scale 12 gives 15.0.
            String height = Double.toString(Double.parseDouble(nextPDF417Item.getHeightScale()) * (scale / 8));
            String rowHeight = nextPDF417Item.getRows();
            String columnHeight = nextPDF417Item.getColumns();
            String barcodeText = nextPDF417Item.getText();

            element += "^FO" + xCoord + "," + yCoord + newline;
            // The module width is fixed at 2 dots, whatever the item's settings.
            element += "^BY2,3" + newline;
            // ^B7 parameters: orientation, row height, security level, columns, rows, truncation.
            element += "^B7" + type + "," + height + "," + level + "," + columnHeight + "," + rowHeight + "," + truncationFlag + newline;

            if (!nextPDF417Item.getSourceType().equals(emptyValue)) {
               element += "^FD" + barcodeText;
            } else {
               element += "^FD" + new CounterRecord(nextPDF417Item.getTemplate(), copies, context).buildSf();
            }

            element += fieldEnd;
         } else {
            break;
         }
      }
      return element;
   }

   /////////////////////////////////////////////////////////////////////////////
   private String buildQrCodes() {
      String type;
      // Orientation is always N for QR codes, so the item's mode is never read here.
      type = "^BQN,";

      String typeX = "";
      String element = "";
      // Error correction starts at H and keeps the previous item's letter when no label matches.
      String level = "H";

      for(int count = 0; count < labelData.getBadgeCount(); count++) {
         BadgeElement nextQrItem = labelData.getBadge(count);

         if (nextQrItem.getVisibility().equals(trueValue )) {
            String xCoord = Double.toString(roundToDecimals(Double.parseDouble(nextQrItem.getX()) * scale, 2));
            String yCoord = Double.toString(roundToDecimals(Double.parseDouble(nextQrItem.getY()) * scale, 2));
            String qrText = nextQrItem.getText();
            // Model 1 is chosen only when the position label equals the model-1 label. Every other
            // value gives model 2.
            if (nextQrItem.getPosition().equals(resources.getString(StringIds.qrModel1))) typeX = "1"; else typeX = "2";
            String scaling = "";
            // Magnification is the scale value divided by 0.25 and cut to an integer. For example,
            // 1.5 gives 6 and 0.6 gives 2.
            scaling = Integer.toString(((int) (Double.parseDouble(nextQrItem.getScaleValue()) / 0.25)));

            // A magnification outside 1 to 10 is replaced by scale/4 as an integer. For example,
            // 3.0 gives 12, which with scale 8 becomes 2.
            if (Double.parseDouble(scaling) > 10 || Double.parseDouble(scaling) < 1) {
               scaling = Integer.toString(((int) (scale / 4)));
            }

            if (nextQrItem.getErrorCorrection().equals(resources.getString(StringIds.qrErrorH))) level = "H";
            if (nextQrItem.getErrorCorrection().equals(resources.getString(StringIds.qrErrorL))) level = "L";
            if (nextQrItem.getErrorCorrection().equals(resources.getString(StringIds.qrErrorQ))) level = "Q";
            if (nextQrItem.getErrorCorrection().equals(resources.getString(StringIds.qrErrorM))) level = "M";

            nextQrItem.getOption().equals(resources.getString(StringIds.qrInputAuto));

            element += "^FO" + xCoord + "," + yCoord + newline;
            element += type + typeX + "," + scaling + newline;

            if (!nextQrItem.getSourceType().equals(emptyValue)) {
               // QR field data starts with the error-correction letter and A, which selects
               // automatic input mode, then a comma and the text.
               element += "^FD" + level + "A," + qrText;
            } else {
               element += "^FD" + level + "A," + new CounterRecord(nextQrItem.getTemplate(), copies, context).buildSf();
            }

            element += fieldEnd;

         } else {
            break;
         }
      }
      return element;
   }

   /////////////////////////////////////////////////////////////////////////////
   private String buildBarcodeElements() {
      // Emits EAN-13, EAN-8, Code 39 or Code 128 fields for each visible Element, chosen by its
      // hint label. When no hint matches, command and strength keep the previous item's values and
      // the data is empty.
      String type = "?";
      String element = "";
      String strength = "2";
      String command = "?";

      for(int count = 0; count < labelData.getElementCount(); count++) {
         Element nextBarcodeItem = labelData.getElement(count);

         if (nextBarcodeItem.getVisibility().equals(trueValue )) {
            String xCoord = Double.toString(roundToDecimals(Double.parseDouble(nextBarcodeItem.getX()) * scale, 2));
            String yCoord = Double.toString(roundToDecimals(Double.parseDouble(nextBarcodeItem.getY()) * scale, 2));
            // getText holds the bar height here, not the data; it is scaled and not rounded.
            String height = Double.toString(Double.parseDouble(nextBarcodeItem.getText()) * scale);

            String showText;
            if (nextBarcodeItem.getStyle().equals(trueValue)) {
               showText = "Y";
            } else {
               showText = "N";
            }

            if (nextBarcodeItem.getMode().equals(normalMode)) type = "N";
            if (nextBarcodeItem.getMode().equals(rotatedMode)) type = "R";
            if (nextBarcodeItem.getMode().equals(invertedMode)) type = "I";
            if (nextBarcodeItem.getMode().equals(backwardMode)) type = "B";

            String barcodeText;
            // PaddedValue is built for every item, but only the EAN branches use its formatted
            // value.
            PaddedValue alignText = new PaddedValue(nextBarcodeItem.getHint(), nextBarcodeItem.getTag2(), nextBarcodeItem.getLabel2(), context, false);
            barcodeText = "";

            if (nextBarcodeItem.getHint().equals(typeCodeOne)) {
               barcodeText = alignText.formatValue();
               // EAN module width comes from getAlignment, and "0" becomes "1".
               strength = nextBarcodeItem.getAlignment(); if(strength.equals("0")) strength = "1";
               command = "^BE" + type + "," + height + "," + showText + ",N";
            }

            if (nextBarcodeItem.getHint().equals(typeCodeTwo)) {
               barcodeText = alignText.formatValue();
               strength = nextBarcodeItem.getAlignment(); if (strength.equals("0")) strength = "1";
               command = "^B8" + type + "," + height + "," + showText + ",N";
            }

            // Both Code 39 labels give ^B3, with the getTag2 flag as the second parameter and the
            // module width taken from getGap.
            if (nextBarcodeItem.getHint().equals(typeCodeThree) || nextBarcodeItem.getHint().equals(typeCodeFour)) {
               barcodeText = nextBarcodeItem.getLabel2();
               strength = nextBarcodeItem.getGap();

               String calculateTied;
               if (nextBarcodeItem.getTag2().equals(trueValue)) calculateTied = "Y"; else calculateTied = "N";
               command = "^B3" + type + "," + calculateTied + "," + height + "," + showText + ",N";
            }

            // The three Code 128 labels each put their own control prefix ahead of label2 and
            // share a single ^BC command.
            if (nextBarcodeItem.getHint().equals(typeNumeric) || nextBarcodeItem.getHint().equals(typeTime) || nextBarcodeItem.getHint().equals(typeDate)) {
               if (nextBarcodeItem.getHint().equals(typeTime))
                  barcodeText = timePrefix + nextBarcodeItem.getLabel2();
               if (nextBarcodeItem.getHint().equals(typeDate))
                  barcodeText = datePrefix + nextBarcodeItem.getLabel2();

               // The numeric type converts each character through charToCode and then adds
               // numberPrefix. For example, "AB" gives "3334" and then ">93334".
               if (nextBarcodeItem.getHint().equals(typeNumeric)) {
                  String hint = "";
                  for(int index = 0; index < nextBarcodeItem.getLabel2().length(); index++) {
                     hint = nextBarcodeItem.getLabel2();
                     String hintSubString = hint.substring(index, index + 1);
                     String code = charToCode(hintSubString);
                     barcodeText += code;
                  }
                  barcodeText = numberPrefix + barcodeText;
               }

               strength = nextBarcodeItem.getAlignment();

               String calculateTied;
               if (nextBarcodeItem.getTag2().equals(trueValue)) calculateTied = "Y"; else calculateTied = "N";
               // ^BC parameters: orientation, height, show-text flag, N, then the getTag2 flag.
               command = "^BC" + type + "," + height + "," + showText + ",N," + calculateTied;
            }

            // ^FO and ^BY share one line. command is added with no newline, so ^FD follows it
            // directly.
            element += "^FO" + xCoord + "," + yCoord + "^BY" + strength + ",3.0" + newline;
            element += command;

            if (!nextBarcodeItem.getSourceType().equals(emptyValue)) {
               element += "^FD" + barcodeText;
            } else {
               element += "^FD" + new CounterRecord(nextBarcodeItem.getTemplate(), copies, context).buildSf();
            }

            element += fieldEnd;

         } else {
            break;
         }
      }
      return element;
   }

   /////////////////////////////////////////////////////////////////////////////
   public String charToCode(String hintSubString) {
      // Maps one printable character from ! to ~ to a two-digit code equal to its ASCII value
      // minus 32. For example, "!" gives 01, "0" (48) gives 16 and "A" (65) gives 33. Any other
      // input, including a space or a longer string, returns "".
      String code = "";

      if (hintSubString.equals("!")) code = "01";
      if (hintSubString.equals("\"")) code = "02";
      if (hintSubString.equals("#")) code = "03";
      if (hintSubString.equals("$")) code = "04";
      if (hintSubString.equals("%")) code = "05";
      if (hintSubString.equals("&")) code = "06";
      if (hintSubString.equals("'")) code = "07";
      if (hintSubString.equals("(")) code = "08";
      if (hintSubString.equals(")")) code = "09";
      if (hintSubString.equals("*")) code = "10";
      if (hintSubString.equals("+")) code = "11";
      if (hintSubString.equals(",")) code = "12";
      if (hintSubString.equals("-")) code = "13";
      if (hintSubString.equals(".")) code = "14";
      if (hintSubString.equals("/")) code = "15";
      if (hintSubString.equals("0")) code = "16";
      if (hintSubString.equals("1")) code = "17";
      if (hintSubString.equals("2")) code = "18";
      if (hintSubString.equals("3")) code = "19";
      if (hintSubString.equals("4")) code = "20";
      if (hintSubString.equals("5")) code = "21";
      if (hintSubString.equals("6")) code = "22";
      if (hintSubString.equals("7")) code = "23";
      if (hintSubString.equals("8")) code = "24";
      if (hintSubString.equals("9")) code = "25";
      if (hintSubString.equals(":")) code = "26";
      if (hintSubString.equals(";")) code = "27";
      if (hintSubString.equals("<")) code = "28";
      if (hintSubString.equals("=")) code = "29";
      if (hintSubString.equals(">")) code = "30";
      if (hintSubString.equals("?")) code = "31";
      if (hintSubString.equals("@")) code = "32";
      if (hintSubString.equals("A")) code = "33";
      if (hintSubString.equals("B")) code = "34";
      if (hintSubString.equals("C")) code = "35";
      if (hintSubString.equals("D")) code = "36";
      if (hintSubString.equals("E")) code = "37";
      if (hintSubString.equals("F")) code = "38";
      if (hintSubString.equals("G")) code = "39";
      if (hintSubString.equals("H")) code = "40";
      if (hintSubString.equals("I")) code = "41";
      if (hintSubString.equals("J")) code = "42";
      if (hintSubString.equals("K")) code = "43";
      if (hintSubString.equals("L")) code = "44";
      if (hintSubString.equals("M")) code = "45";
      if (hintSubString.equals("N")) code = "46";
      if (hintSubString.equals("O")) code = "47";
      if (hintSubString.equals("P")) code = "48";
      if (hintSubString.equals("Q")) code = "49";
      if (hintSubString.equals("R")) code = "50";
      if (hintSubString.equals("S")) code = "51";
      if (hintSubString.equals("T")) code = "52";
      if (hintSubString.equals("U")) code = "53";
      if (hintSubString.equals("V")) code = "54";
      if (hintSubString.equals("W")) code = "55";
      if (hintSubString.equals("X")) code = "56";
      if (hintSubString.equals("Y")) code = "57";
      if (hintSubString.equals("Z")) code = "58";
      if (hintSubString.equals("[")) code = "59";
      if (hintSubString.equals("\\")) code = "60";
      if (hintSubString.equals("]")) code = "61";
      if (hintSubString.equals("^")) code = "62";
      if (hintSubString.equals("_")) code = "63";
      if (hintSubString.equals("`")) code = "64";
      if (hintSubString.equals("a")) code = "65";
      if (hintSubString.equals("b")) code = "66";
      if (hintSubString.equals("c")) code = "67";
      if (hintSubString.equals("d")) code = "68";
      if (hintSubString.equals("e")) code = "69";
      if (hintSubString.equals("f")) code = "70";
      if (hintSubString.equals("g")) code = "71";
      if (hintSubString.equals("h")) code = "72";
      if (hintSubString.equals("i")) code = "73";
      if (hintSubString.equals("j")) code = "74";
      if (hintSubString.equals("k")) code = "75";
      if (hintSubString.equals("l")) code = "76";
      if (hintSubString.equals("m")) code = "77";
      if (hintSubString.equals("n")) code = "78";
      if (hintSubString.equals("o")) code = "79";
      if (hintSubString.equals("p")) code = "80";
      if (hintSubString.equals("q")) code = "81";
      if (hintSubString.equals("r")) code = "82";
      if (hintSubString.equals("s")) code = "83";
      if (hintSubString.equals("t")) code = "84";
      if (hintSubString.equals("u")) code = "85";
      if (hintSubString.equals("v")) code = "86";
      if (hintSubString.equals("w")) code = "87";
      if (hintSubString.equals("x")) code = "88";
      if (hintSubString.equals("y")) code = "89";
      if (hintSubString.equals("z")) code = "90";
      if (hintSubString.equals("{")) code = "91";
      if (hintSubString.equals("|")) code = "92";
      if (hintSubString.equals("}")) code = "93";
      if (hintSubString.equals("~")) code = "94";

      return code;
   }

   /////////////////////////////////////////////////////////////////////////////
   private String buildFrames() {
      // Emits a rectangle (^GB) for each LayoutItem whose getSubtitle equals trueValue. Stopping
      // at the first one that does not match works the same way as in the other builders.
      String element = "";

      for(int count = 0; count < labelData.getSectionCount(); count++) {
         LayoutItem nextFrameItem = labelData.getSection(count);

         if (nextFrameItem.getSubtitle().equals(trueValue)) {
            String width;
            String length;
            // A size equal to the normal label takes the width from getExtra and the length from
            // getRegion. Any other size swaps the two.
            if (nextFrameItem.getSize().equals(normalMode)) {
               width = nextFrameItem.getExtra();
               length = nextFrameItem.getRegion();
            } else {
               width = nextFrameItem.getRegion();
               length = nextFrameItem.getExtra();
            }
            // Dimensions are truncated to whole dots. For example, 10.7 with scale 8 gives 85.6,
            // which becomes 85.
            width = Integer.toString((int)(Double.parseDouble(width) * scale));
            length = Integer.toString((int)(Double.parseDouble(length) * scale));
            String thickness = Integer.toString((int)(Double.parseDouble(nextFrameItem.getAuthor()) * scale));
            String rotate = Integer.toString((int)(Double.parseDouble(nextFrameItem.getDate()) * scale));
            String height = Integer.toString((int)(Double.parseDouble(nextFrameItem.getKind()) * scale));
            String direction = nextFrameItem.getCategory();

            // The values named rotate and height, from getDate and getKind, are the field origin x
            // and y.
            element += "^FO" + rotate + "," + height + newline;
            // ^GB parameters: width, height, thickness, colour B, and getCategory as the last
            // parameter, as stored.
            element += "^GB" + width + "," + length + "," + thickness + "," + "B" + "," + direction + fieldEnd;
         } else {
            break;
         }
      }
      return element;
   }

   /////////////////////////////////////////////////////////////////////////////
   private String buildTextBlocks() {
      // Markers go through the same renderTextList that buildBitmapElements uses for paginated
      // layers.
      return renderTextList(labelData.getMarkers());

   }

   /////////////////////////////////////////////////////////////////////////////
   private String renderTextList(ArrayList<ItemBase> itemList) {
      // Emits each text item either as a bitmap drawn with an Android font or as a ZPL font field.
      // A null item or the end-status note stops the list.
      String element = "";

      for(int count = 0; count < itemList.size(); count++) {
         ItemBase nextFieldItem = itemList.get(count);

         if(nextFieldItem == null ) break;
         // A missing note is set to the default status on the item itself, so the project's data
         // is changed by printing.
         if(nextFieldItem.getNote() == null ) nextFieldItem.setNote(resources.getString(StringIds.textStatusDefault));
         if (nextFieldItem.getNote().equals(resources.getString(StringIds.textStatusEnd))) break;

         // Counter items get a fixed printer font name written onto the item.
         if (nextFieldItem.getSize().equals(resources.getString(StringIds.sourceCounter))) {
            nextFieldItem.setFontName("Zebra Font 0");
         }

         PrinterFontList printerFontList = new PrinterFontList();
         FontProfile printerFont = new FontProfile(context, nextFieldItem.getDate());
         // The bitmap path needs a font that FontProfile reports as an Android font, a non-counter
         // source, and print mode rather than preview.
         if (printerFont.getAndroidFont() && !nextFieldItem.getSize().equals(emptyValue) && !previewMode) {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // The text size is height times scale times 1.35, cut to an int. For example, 6 at
            // scale 8 gives 64.
            paint.setTextSize((int)((Double.parseDouble(nextFieldItem.getCategory()) * scale) * 1.35));

            Typeface textFont = Typeface.SANS_SERIF;

            if(nextFieldItem.getDate().equals("Android Serif")) textFont = Typeface.SERIF;
            if(nextFieldItem.getDate().equals("Android Sans Serif")) textFont = Typeface.SANS_SERIF;
            if(nextFieldItem.getDate().equals("Android Monospace")) textFont = Typeface.MONOSPACE;

            if (nextFieldItem.getSubtitle().equals(resources.getString(StringIds.fontStyleBold)) && printerFont.getBold()) {
               paint.setTypeface(Typeface.create(textFont, Typeface.BOLD));
            }
            if (nextFieldItem.getSubtitle().equals(resources.getString(StringIds.fontStyleItalic)) && printerFont.getItalic()) {
               paint.setTypeface(Typeface.create(textFont, Typeface.ITALIC));
            }
            if (nextFieldItem.getSubtitle().equals(resources.getString(StringIds.fontStyleBoldItalic)) && printerFont.getItalic()) {
               paint.setTypeface(Typeface.create(textFont, Typeface.BOLD_ITALIC));
            }

            Rect bounds = new Rect();
            paint.getTextBounds(nextFieldItem.getLabel(), 0, nextFieldItem.getLabel().length(), bounds );

            // xScale stretches the text so its measured width matches the target box at print
            // scale. For example, 4 characters with tag 3 give 12 + 3 = 15; times scale 8 that is
            // 120, and with a measured width of 100 the factor is 1.2.
            float xScale = (float)((nextFieldItem.getLabel().length() * Float.parseFloat(nextFieldItem.getTag()) + (nextFieldItem.getLabel().length() - 1) * (Float.parseFloat(nextFieldItem.getTag()) / 3)) * scale / bounds.width());

            // Rotated or bottom-up text longer than 5 characters is widened by another 6 percent.
            if (nextFieldItem.getKind().equals(resources.getString(StringIds.orientationRotated)) || nextFieldItem.getKind().equals(resources.getString(StringIds.orientationBottomUp))) {
               if (nextFieldItem.getLabel().length() > 5) {
                  xScale *= 1.06;
               }
            }

            paint.setTextScaleX(xScale);

            // The box width in stored units is each character's width plus a third of that width
            // between characters. For example, 4 characters with tag 3 give 15.
            float boxWidth = (nextFieldItem.getLabel().length() * Float.parseFloat(nextFieldItem.getTag()) + (nextFieldItem.getLabel().length() - 1) * (Float.parseFloat(nextFieldItem.getTag()) / 3));

            // The extra margin is a quarter of the box width, with at least 1. For example, a
            // width of 15 gives 3.
            int offset = (int)(boxWidth / 4.0F);
            if(offset == 0) offset = 1;

            // Extra height below the baseline, one third of the text height. For example, 6 gives
            // 2.
            double offset2 = Double.parseDouble(nextFieldItem.getCategory()) / 3;

            Bitmap drawBuffer;
            try {
               // The bitmap is (width plus margin) by (height plus offset2), scaled. For example,
               // (15 + 3) × 8 = 144 wide and (6 + 2) × 8 = 64 high.
               drawBuffer = Bitmap.createBitmap(((int)(Double.parseDouble(Float.toString(boxWidth + offset)) * scale)), (int) ((Double.parseDouble(nextFieldItem.getCategory()) + offset2) * scale), Bitmap.Config.ARGB_8888);
            } catch(IllegalArgumentException e) {
               logger.logError(ZplLabelBuilder.class.getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
               Toast.makeText(context, resources.getString(StringIds.errorBitmapCreate), Toast.LENGTH_LONG).show();
               return element;
            }

            // The display position stays in stored units here. renderBitmap gets scale separately
            // through LabelPrinter.
            String displayX = "0";
            String displayY = "0";

            // Normal mode raises y by the text height, so the stored y becomes the baseline.
            if (nextFieldItem.getKind().equals(normalMode)) {
               displayX = nextFieldItem.getRegion();
               displayY = Double.toString(Double.parseDouble(nextFieldItem.getAuthor()) - Double.parseDouble(nextFieldItem.getCategory()));
            }

            // Rotated mode moves x left by offset2 and keeps y.
            if (nextFieldItem.getKind().equals(rotatedMode)) {
               displayX = Double.toString(Double.parseDouble(nextFieldItem.getRegion()) - offset2);
               displayY = nextFieldItem.getAuthor();
            }

            // Inverted mode moves x left by the full box width plus margin and moves y up by
            // offset2.
            if (nextFieldItem.getKind().equals(invertedMode)) {
               displayX = Double.toString(Double.parseDouble(nextFieldItem.getRegion()) - boxWidth - offset);
               displayY = Double.toString(Double.parseDouble(nextFieldItem.getAuthor()) - offset2);
               if(Double.parseDouble(displayY) < 0) displayY = "0";
            }

            // Bottom-up mode moves x left by the text height and y up by the box width plus
            // margin.
            if(nextFieldItem.getKind().equals(backwardMode)) {
               displayX = Double.toString(Double.parseDouble(nextFieldItem.getRegion()) - Double.parseDouble(nextFieldItem.getCategory()));
               displayY = Double.toString(Double.parseDouble(nextFieldItem.getAuthor()) - (boxWidth + offset));
            }
			
			// Negative positions are clamped to "0", so text near the edge is shifted inward
			// instead of sent with negative coordinates.
			if(Double.parseDouble(displayX) < 0) displayX = "0";
			if(Double.parseDouble(displayY) < 0) displayY = "0";

            Canvas canvas = new Canvas();
            canvas.setBitmap(drawBuffer);
            // Text starts one pixel in from the left, with its baseline at the scaled height,
            // which leaves offset2 times scale rows below it.
            canvas.drawText(nextFieldItem.getLabel(), 1, (int) (Double.parseDouble(nextFieldItem.getCategory()) * scale), paint);
            // testMode is false for text, and each image is named TEXT plus its index in the
            // current list.
            element += renderBitmap(drawBuffer,
                    displayX, displayY, nextFieldItem.getKind(),
                    "TEXT" + count, false);
         } else {
            String fontCode;
            String mode;
            String extra = "";
            // The default printer font gives code 0. A profile reporting getShadowed uses code 2
            // and adds a TTF name built from the font name. Otherwise getInverted decides between
            // the list's code and 0.
            if(nextFieldItem.getDate().equals(resources.getString(StringIds.fontZebraDefault))) {
               fontCode = "0";
            } else  if(printerFont.getShadowed()) {
               fontCode = "2";
               extra = ",B:" + nextFieldItem.getDate() + ".ttf";
            } else {
               if(printerFont.getInverted()) {
                  fontCode = printerFontList.getFontCode(nextFieldItem.getDate());
               } else {
                  fontCode = "0";
               }
            }

            // Character width and height in dots. For example, tag 3 with scale 8 gives 69.84,
            // stored as 69, and a category of 6 gives 48 + 20 = 68.
            int benchLen = (int)(Double.parseDouble(nextFieldItem.getTag()) * scale * 2.91);
            int deltaYx = (int)((Double.parseDouble(nextFieldItem.getCategory()) * scale) + (scale * 2.5));

            Paint paint = new Paint();
            Rect bounds = new Rect();
            paint.getTextBounds(nextFieldItem.getLabel(), 0, nextFieldItem.getLabel().length(), bounds );
            // Uses the same box-width formula as the bitmap path, here to shift inverted and
            // bottom-up text back across its own length.
            float boxWidth = (nextFieldItem.getLabel().length() * Float.parseFloat(nextFieldItem.getTag()) + (nextFieldItem.getLabel().length() - 1) * (Float.parseFloat(nextFieldItem.getTag()) / 3));
            int displayX;
            int displayY;
            // Each orientation gets its own origin correction. For example, normal mode with scale
            // 8 and deltaYx 68 gives displayY = -68 + 24 = -44 and displayX 0.
            if (nextFieldItem.getKind().equals(resources.getString(StringIds.orientationBottomUp))) {
               displayY = -(int)(boxWidth * scale) + (int)(Double.parseDouble(nextFieldItem.getTag()) * scale);
               displayX = -(int)(Double.parseDouble(nextFieldItem.getCategory()) * scale);
               mode = "B";
            } else {
               if (nextFieldItem.getKind().equals(resources.getString(StringIds.orientationRotated))) {
                  displayY = 0;
                  displayX = -(int)(Double.parseDouble(deltaYx + "") / 4);
                  displayX = -(int)(Double.parseDouble(deltaYx + "") / 3);
                  mode = "R";
               } else {
                  if (nextFieldItem.getKind().equals(resources.getString(StringIds.orientationInverted))) {
                     displayY = (int)-(3 * scale);
                     displayX = -(int)(boxWidth * scale) + (int)(Double.parseDouble(nextFieldItem.getTag()) * scale);
                     mode = "I";
                  } else {
                     displayY = (int)(-deltaYx + scale * 3);
                     displayX = 0;
                     mode = "N";
                  }
               }
            }

            // The origin is the scaled region and author values plus the correction. For example,
            // author 20 at scale 8 with -44 gives 116.
            element += "" + "^FO" + Integer.toString((int)(Double.parseDouble(nextFieldItem.getRegion()) * scale) + displayX) + "," + Integer.toString((int)(Double.parseDouble(nextFieldItem.getAuthor()) * scale + displayY)) + newline;
            // ^A parameters: font code and orientation letter, then height deltaYx and width
            // benchLen, followed by the TTF reference when there is one.
            element += "" + "^A" + fontCode + mode + "," +deltaYx + "," + benchLen + extra + newline;
            if (!nextFieldItem.getSize().equals(emptyValue)) {
               element += "^FD" + nextFieldItem.getLabel();
            } else {
               // Counter text takes its template from getExtra, not from getTemplate as the
               // barcode items do.
               element += "^FD" + new CounterRecord(nextFieldItem.getExtra(), copies, context).buildSf();
            }
            element += fieldEnd;
         }
      }
      return element;
   }

   /////////////////////////////////////////////////////////////////////////////
   private void initConstants() {
      // CRLF ends every command line in the job.
      newline = "\r\n";
      fieldEnd = newline + "^FS" + newline;
      // ^CI28 selects UTF-8 field data, and header places it right after ^XA.
      encodingCommand = "^CI28" + newline;
      header = "^XA" + newline + encodingCommand;
      footer = "^XZ" + newline;
      // Prefixes for Code 128 data. numberPrefix, timePrefix and datePrefix follow the three Code
      // 128 type labels in buildBarcodeElements.
      fontPrefix = ">8";
      numberPrefix = ">9";
      timePrefix = ">:";
      datePrefix = ">;";

      // Labels are read once here, so the builders compare them with plain equals and never call
      // resources for these values.
      normalMode = resources.getString(StringIds.orientationNormal);
      rotatedMode = resources.getString(StringIds.orientationRotated);
      invertedMode = resources.getString(StringIds.orientationInverted);
      backwardMode = resources.getString(StringIds.orientationBottomUp);
      boxType = resources.getString(StringIds.lineHorizontal);
      typeCodeOne = resources.getString(StringIds.barcodeEan13);
      typeCodeTwo = resources.getString(StringIds.barcodeEan8);
      typeCodeThree = resources.getString(StringIds.barcodeCode39);
      typeCodeFour = resources.getString(StringIds.barcodeCode39B);
      typeNumeric = resources.getString(StringIds.barcodeCode128A);
      typeTime = resources.getString(StringIds.barcodeCode128B);
      typeDate = resources.getString(StringIds.barcodeCode128C);
      emptyValue = resources.getString(StringIds.sourceCounter);
      trueValue = context.getResources().getString(StringIds.valueYes);

      // scale is parsed from the text returned by getModelName. Text that is not a number makes
      // the constructor throw NumberFormatException.
      scale = Double.parseDouble(new PrinterSettings2(context, printerSettings.getModel(),printerSettings.getAddress()).getModelName());
      usesPrinterMode = new PrinterFlagReader(printerSettings.getAddress()).isPrinterModeEnabled();
   }

   /////////////////////////////////////////////////////////////////////////////
   private String renderBitmap(Bitmap image, String xCoord, String yCoord, String mode, String image_name, boolean testMode) {
      // LabelPrinter turns the bitmap into ZPL graphic commands, using the encoding and dithering
      // names from string resources and the current scale. Its text is added to the job as is.
      String result = new LabelPrinter(context, "ZPL", context.getString(StringIds.bitmapEncoding), context.getString(StringIds.bitmapDithering),
         scale, true, image_name, true).printBitmap(image, xCoord, yCoord, mode, testMode);
      return result;
   }

  /////////////////////////////////////////////////////////////////////////////
   private double roundToDecimals(double number, int decimals) {
      // Negative decimal counts are treated as 0. For example, 3.14159 with 2 becomes
      // round(314.159) = 314, then 3.14.
      if(decimals < 0) decimals = 0;
      long multiply = (long)Math.pow(10, decimals);
      long intermediate = Math.round(number * multiply);
      double result = intermediate / (double) multiply;
      return result;
   }

   /////////////////////////////////////////////////////////////////////////////
   private void buildLabel() {
      // output is reset first, so the concatenation below always starts from an empty string.
      output = "";

      // The configuration block has to come before ^XA, because it is not part of the ZPL format.
      if(usesPrinterMode) output += buildPrinterSetup();

      output += header;

      output += buildHeader();

      // Groups are always added in this order, and each one only when its list is not empty. The
      // trailer is added last.
      if(labelData.getElementCount() > 0) output += buildBarcodeElements();
      if(labelData.getShapeCount() > 0) output += buildInterleaved2of5();
      if(labelData.getLineCount() > 0) output += buildCode128Elements();
      if(labelData.getStickerCount() > 0) output += buildPdf417();
      if(labelData.getBadgeCount() > 0) output += buildQrCodes();
      if(labelData.getImageCount() > 0) output += buildLegacyBarcodes();
      if(labelData.getTextCount() > 0) output += buildBarcodes();
      if(labelData.getSectionCount() > 0) output += buildFrames();
      if(labelData.getFrameCount() > 0) output += buildBoxes();
      if(labelData.getDrawingCount() > 0) output += buildCircles();
      if(labelData.getMarkerCount() > 0) output += buildTextBlocks();
      if(labelData.getLayerCount() > 0) output += buildBitmapElements();
      if(labelData.getNoteCount() > 0) output += buildPictures();

      output += buildTrailer();
   }

   /////////////////////////////////////////////////////////////////////////////
   public String buildPrinterSetup() {
      // Label length and width come from ConfigItem's shared values, scaled and cut to an int. For
      // example, 50 at scale 8 gives 400. This method needs initConstants to have run.
      String labelLength = Integer.toString((int)(Double.parseDouble(ConfigItem.getSharedLabel()) * scale));
      String labelWidth = Integer.toString((int)(Double.parseDouble(ConfigItem.getSharedPath()) * scale));
      String offset = Integer.toString((int)(Double.parseDouble(printerSettings.getOffset()) * scale));
      // resolution is scale times 25. For example, scale 8 gives 200, and the value is written
      // twice on the page line below.
      String resolution = Integer.toString((int)(scale * 25.0));
      String postFeed = Integer.toString((int)(Double.parseDouble(printerSettings.getPort()) * scale));
      String feedMode = "FEED";
      String feedLine = "FEED" + newline;

      // Action of the printer's feed key
      String feedSetting = new AppConfigDatabase(context).getValue("ConfigS3");
      // The feed key setting maps to IGNORE, FEED or REPRINT. Any value that matches none of them
      // keeps FEED.
      if (feedSetting.equals(context.getResources().getString(StringIds.onFeedIgnore))) {
         feedMode = "IGNORE";
         feedLine = feedMode + newline;
      } else if (feedSetting.equals(context.getResources().getString(StringIds.onFeedFeed))) {
         feedLine = feedMode + newline;
      } else if (feedSetting.equals(context.getResources().getString(StringIds.onFeedReprint))) {
         feedMode = "REPRINT";
         feedLine = feedMode + newline;
      }

      String newElement = "! DF CONFIG.SYS" + newline;
      newElement += "! UTILITIES" + newline;
      newElement += "PRINT" + newline;
      newElement += "! UTILITIES" + newline;
      newElement += "ON-FEED " + feedLine;
      newElement += "PREFEED 0" + newline;
      newElement += "SET-TOF 0" + newline;

      // Continuous media adds JOURNAL. The three gap labels add GAP-SENSE with LABEL, and the two
      // mark labels add BAR-SENSE with LABEL.
      if (labelData.getSettings().getSensorType().equals(resources.getString(StringIds.sensorContinuous))) {
         newElement += "JOURNAL" + newline;
      }
      if (labelData.getSettings().getSensorType().equals(resources.getString(StringIds.sensorGap))
              || labelData.getSettings().getSensorType().equals(resources.getString(StringIds.sensorGapB))
              || labelData.getSettings().getSensorType().equals(resources.getString(StringIds.sensorGapC))) {
         newElement += "GAP-SENSE" + newline;
         newElement += "LABEL" + newline;
      }
      if (labelData.getSettings().getSensorType().equals(resources.getString(StringIds.sensorMark))
              || labelData.getSettings().getSensorType().equals(resources.getString(StringIds.sensorMarkB))) {
         newElement += "BAR-SENSE" + newline;
         newElement += "LABEL" + newline;
      }

      newElement += "IN-DOTS" + newline;
      newElement += "PAGE-WIDTH " + labelWidth + newline;
      // The page line is written as the offset, the resolution twice, the label length, and 0.
      newElement += "! " + offset + " " + resolution + " " + resolution + " " + labelLength + " 0" + newline;
      newElement += "POSTFEED " + postFeed + newline;
      newElement += "END" + newline;

      return newElement;
   }

   /////////////////////////////////////////////////////////////////////////////
   private String buildBoxes() {
      String element = "";

      for(int count = 0; count < labelData.getFrameCount(); count++) {
         SavedItem nextBoxItem = labelData.getFrame(count);

         // Emits a line as a ^GB for each SavedItem whose getTag equals trueValue. x comes from
         // getLabel, y from getKind, and the length from getExtra.
         if (nextBoxItem.getTag().equals(trueValue)) {
            String xCoord = Double.toString(roundToDecimals(Double.parseDouble(nextBoxItem.getLabel()) * scale, 2));
            String yCoord = Double.toString(roundToDecimals(Double.parseDouble(nextBoxItem.getKind()) * scale, 2));
            String thickness = nextBoxItem.getNote();
            // Thickness is truncated to whole dots. For example, 0.3 at scale 8 gives 2.
            int penSize = (int)(Double.parseDouble(thickness) * scale);
            thickness = Integer.toString(penSize);
            String width = Double.toString(Double.parseDouble(nextBoxItem.getExtra()) * scale);
            String depth = "0";

            // Any type other than the horizontal label becomes vertical: the length moves into the
            // height and the width becomes 0.
            if (!nextBoxItem.getSize().equals(boxType)) {
               depth = width;
               width = "0";
            }

            element += "^FO" + xCoord + "," + yCoord + newline;
            element += "^GB" + width + "," + depth + "," + thickness + fieldEnd;
         } else {
            break;
         }
      }
      return element;
   }

   /////////////////////////////////////////////////////////////////////////////
   private String buildBitmapElements() {
      String element = "";
      for(int count = 0; count < labelData.getLayerCount(); count++) {
         // Each layer is split by TextPaginator into text pieces, which are rendered like the
         // markers. Layers are not stopped by visibility.
         TextPaginator nextPrefItem = new TextPaginator(context, labelData.getLayer(count));
         ArrayList<ItemBase> choices = nextPrefItem.getPieces();
         element += renderTextList(choices);
      }
      return element;
   }

   /////////////////////////////////////////////////////////////////////////////
   private String buildPictures() {
      String element = "";

      for(int count = 0; count < labelData.getNoteCount(); count++) {
         ThumbnailItem nextNoteItem = labelData.getNote(count);
         String pictureFile = nextNoteItem.getSummary();
         Bitmap sourceBitmap;
         // The default picture label loads a bundled drawable. Any other value is treated as a
         // file path.
         if(pictureFile.equals(context.getResources().getString(StringIds.pictureDefault))) {
            sourceBitmap = BitmapFactory.decodeResource(context.getResources(), Drawables.defaultPicture);
         } else {
            sourceBitmap = BitmapFactory.decodeFile(pictureFile);
         }
         // A picture that cannot be decoded is skipped, and the remaining pictures are still
         // emitted.
         if(sourceBitmap == null) {
            continue;
         }
         // Target size in dots from getNote and getExtra. For example, 30 by 20 at scale 8 gives
         // 240 by 160.
         int newWidth = (int)(Double.parseDouble(nextNoteItem.getNote()) * scale);
         int newHeight = (int)(Double.parseDouble(nextNoteItem.getExtra()) * scale);
         Bitmap newBitmap = new BitmapScaler().scale(sourceBitmap, newWidth, newHeight);
         // Position and mode are passed unscaled from getLabel, getKind and getSize, with testMode
         // true and names PICTURE plus the index.
         element += renderBitmap(newBitmap, nextNoteItem.getLabel(),
                 nextNoteItem.getKind(), nextNoteItem.getSize(), "PICTURE" + count, true);
      }
      return element;
   }

   /////////////////////////////////////////////////////////////////////////////
   private String buildHeader() {
      // Emits page-level settings. Units are dots, which is why every builder multiplies by scale.
      String newElement;

      // Units: dots
      newElement = "^MUd" + newline;

      // Only the 180-degree label gives ^POI. The 0, 90 and 270 labels all give ^PON, and an
      // unmatched label adds no ^PO.
      if (formatSettings.getKind().equals(resources.getString(StringIds.printOrientation0)))
         newElement += "^PON" + newline;
      if (formatSettings.getKind().equals(resources.getString(StringIds.printOrientation90)))
         newElement += "^PON" + newline;
      if (formatSettings.getKind().equals(resources.getString(StringIds.printOrientation180)))
         newElement += "^POI" + newline;
      if (formatSettings.getKind().equals(resources.getString(StringIds.printOrientation270)))
         newElement += "^PON" + newline;

      // Label Length
      newElement += "^LL" + Integer.toString((int)(Double.parseDouble(ConfigItem.getSharedLabel()) * scale)) + newline;

      // Print Width
      newElement += "^PW" + Integer.toString((int)(Double.parseDouble(ConfigItem.getSharedPath()) * scale)) + newline;

      // Media Type
      if (printerSettings.getLanguage().equals(resources.getString(StringIds.mediaThermalTransfer))) newElement += "^MTT" + newline;
      // Both thermal-transfer labels give ^MTT. Direct thermal gives ^MTD, and any other value
      // adds no ^MT.
      if (printerSettings.getLanguage().equals(resources.getString(StringIds.mediaThermalTransferB))) newElement += "^MTT" + newline;
      if (printerSettings.getLanguage().equals(resources.getString(StringIds.mediaDirectThermal))) newElement += "^MTD" + newline;

      // Media Tracking
      String markValue = "N";
      // Gap labels give Y and mark labels give M. Any other sensor type, such as continuous, keeps
      // N.
      if (labelData.getSettings().getSensorType().equals(context.getString(StringIds.sensorGap))) markValue = "Y";
      if (labelData.getSettings().getSensorType().equals(context.getString(StringIds.sensorGapB))) markValue = "Y";
      if (labelData.getSettings().getSensorType().equals(context.getString(StringIds.sensorGapC))) markValue = "Y";
      if (labelData.getSettings().getSensorType().equals(context.getString(StringIds.sensorMark))) markValue = "M";
      if (labelData.getSettings().getSensorType().equals(context.getString(StringIds.sensorMarkB))) markValue = "M";
      // ^MN gets the tracking letter and a fixed 0.
      newElement += "^MN" + markValue + ",0" + newline;

      // Tear-off Adjust, three digits
      String tearOff = "000" + Integer.toString((int)(Double.parseDouble(printerSettings.getPort()) * scale));
      // The value is padded and then trimmed to its last three characters. For example, 5 becomes
      // "0005" and then "005", and 1234 becomes "234".
      newElement += "~TA" + tearOff.substring(tearOff.length() - 3, tearOff.length())
              + newline;

      // Darkness
      newElement += "^MD" + printerSettings.getWidth() + newline;

      // Print Rate
      if (!usesPrinterMode)
         newElement += "^PR" + printerSettings.getDensity() + newline;

      return newElement;
   }

   /////////////////////////////////////////////////////////////////////////////
   private String buildCircles() {
      // Emits an ellipse (^GE) for each DrawElement whose getTitleOrSubtitle equals trueValue. x,
      // y, thickness, width and height come from getMimeType, getAngle, getFilePath, getY2 and
      // getHeight.
      String element = "";

      for(int count = 0; count < labelData.getDrawingCount(); count++) {
         DrawElement nextCircleItem = labelData.getDrawing(count);

         if (nextCircleItem.getTitleOrSubtitle().equals(trueValue)) {
            String xCoord = Double.toString(roundToDecimals(Double.parseDouble(nextCircleItem.getMimeType()) * scale, 2));
            String yCoord = Double.toString(roundToDecimals(Double.parseDouble(nextCircleItem.getAngle()) * scale, 2));
            double penSize = Double.parseDouble(nextCircleItem.getFilePath()) * scale;
            int penSize2 = (int)penSize;
            String thickness = Integer.toString(penSize2);
            String width = Double.toString(Double.parseDouble(nextCircleItem.getY2()) * scale);
            String depth = Double.toString(Double.parseDouble(nextCircleItem.getHeight()) * scale);

            // Any orientation other than normal swaps width and height, turning the ellipse by a
            // quarter.
            if (!nextCircleItem.getWidth().equals(normalMode)) {
               String temp = depth;
               depth = width;
               width = temp;
            }

            element += "^FO" + xCoord + "," + yCoord + newline;
            // ^GE parameters: width, height, thickness in whole dots, and colour B.
            element += "^GE" + width + "," + depth + "," + thickness + "," + "B" + fieldEnd;
         } else {
            break;
         }
      }
      return element;
   }

   /////////////////////////////////////////////////////////////////////////////
   private String buildTrailer() {
      String newElement = "";

      // ^PQ uses copies as the quantity, with the other three fields fixed at 0, 1 and Y. The
      // footer then closes the format with ^XZ.
      newElement += "^PQ" + copies + ",0,1,Y" + newline;
      newElement += footer;

      return newElement;
   }

   /////////////////////////////////////////////////////////////////////////////
   public String getOutput() {
      // Returns the text built during construction, or "" when the project was null.
      return output;
   }
}
