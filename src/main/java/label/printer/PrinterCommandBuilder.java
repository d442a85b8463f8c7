/*
 * Turns a Project label into one string of printer commands, built once in the constructor and
 * read back through getOutput. buildOutput calls the builders in a fixed order: a header, bitmap
 * downloads for circles, pictures and Android-font text, a printer section, one record per
 * barcode, box, field and printer-font text item, and then the footer. encodeBitmap returns only
 * the download data. It appends each graphic's placement and cleanup lines to graphicsCommands and
 * graphicsFooter, which buildOutput adds after every record. initStrings must run first, because
 * every builder compares element values with the rotation and marker strings it loads.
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
import app.model.DrawElement;
import app.model.Ean128Element;
import app.model.Element;
import app.model.SavedItem;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.LabelBuilder;
import app.model.LayoutItem;
import app.model.PaddedValue;
import app.model.Project;
import app.model.StickerElement;
import app.model.ThumbnailItem;
import app.pricing.CounterRecord;
import app.printer2.DeviceDetails;
import app.printer2.PrinterSettings;
import app.store.CutterDatabase;
import res.Drawables;
import res.StringIds;

import java.util.ArrayList;

/**
 * Builds the printer command text for a label.
 */

public class PrinterCommandBuilder {
	/**
	 * Finished command text; stays empty when the constructor gets a null label.
	 */
	private String output = "";
	/**
	 * Multiplier from label units to dots for X positions, bitmap pixel sizes and formatPadded;
	 * unlike dotScale it is never changed.
	 */
	private double scaleFactor = 10;
	/**
	 * Multiplier for Y positions, formatScaled fields and header lengths: 10 by default, 5.1 when
	 * isHoneywell is set, so a Y of 2.0 becomes 20 or 10 dots.
	 */
	private double dotScale = 10;
	private Project label;
	/**
	 * Reassigned for each element inside the item builders; only the latest estimator is kept.
	 */
	private LabelEstimator elementSizer;
	private PrinterSettings printerModel;
	private Context context;
	private ErrorLogger logger;
	/**
	 * When true, every text item takes the printer-font path in buildTextList, so no text bitmaps
	 * are drawn.
	 */
	private boolean skipText = false;
	/**
	 * Print count as text; the footer pads it to four digits, counter records receive it, and the
	 * end-of-job cutter option sends it as the cut count.
	 */
	private String quantity;
	/**
	 * typeOneCode to typeFourCode hold the localized names for rotations 0, 90, 180 and 270;
	 * orientations are compared with them by string equality, so an orientation matching none
	 * falls into each builder's last branch.
	 */
	private String typeOneCode;	//1
	private String typeTwoCode;	//2
	private String typeThreeCode;	//3
	private String typeFourCode;	//4
	/**
	 * Localized name of the vertical orientation; buildFrames swaps width and height when a frame
	 * has it.
	 */
	private String typeFiveCode;
	/**
	 * Localized counter name; items whose counter type equals it get their text from a
	 * CounterRecord.
	 */
	private String fontMarker;
	/**
	 * Character 2, prefixed to the header lines except the last, to the printer section start and
	 * to the graphic load and cleanup lines.
	 */
	private final String controlChar = Character.toString ((char) 2);
	/**
	 * Character 1, used only for the last header line.
	 */
	private final String separatorChar = Character.toString ((char) 1);
	/**
	 * Localized yes string; most item loops stop at the first element whose marker differs from
	 * it, and style checks against it pick upper or lower case letters and offsets.
	 */
	private String textMarker;
	/**
	 * startTagCode through imageCode hold localized barcode type names that buildFieldItems uses
	 * to pick text length, widths and the type letter.
	 */
	private String startTagCode;
	private String endTagCode;
	private String lineStartCode;
	private String lineEndCode;
	private String pictureStartCode;
	private String pictureEndCode;
	private String imageCode;
	/**
	 * CRLF ending every emitted line; null until initStrings sets it.
	 */
	private String lineTerminator;
	private Resources resources;
	/**
	 * Set only by the constructor's model check; changes Y scaling, size fields of rotated items,
	 * bitmap sizes and the row step in encodeBitmap.
	 */
	private boolean isHoneywell = false;
	/**
	 * Placement lines appended by encodeBitmap, one per graphic, written after all item records.
	 */
	private String graphicsCommands = "";
	/**
	 * A per-graphic line and a closing line for each graphic, appended by encodeBitmap and written
	 * after the footer.
	 */
	private String graphicsFooter = "";


	/**
	 * Builds the full output at once, so getOutput only returns the stored string.
	 */
	public PrinterCommandBuilder(PrinterSettings printerSettings, Project label, String quantity, Context context, boolean skipText) {
		super();
		this.printerModel = printerSettings;
		this.label = label;
		this.quantity = quantity;
		this.context = context;
		this.skipText = skipText;
		// logger is used only when a text bitmap cannot be allocated.
		logger = new ErrorLogger(context);
		
		// Exact, case-sensitive match on the model name; any other value keeps dotScale at 10.
		if(printerSettings.getModel().equals("Honeywell")) {
			this.isHoneywell = true;
			this.dotScale = 5.1;
		}

		resources = context.getResources();
		// A null label skips initStrings and buildOutput, leaving output empty.
		if (label != null) {
			// Must come before buildOutput, which compares against these strings and ends lines
			// with lineTerminator.
			initStrings();
			buildOutput();
		}
	}

	/**
	 * Emits one record per text-type element in list order, without the marker check the other
	 * builders make. The record is the rotation digit, a case-coded letter, two size characters, a
	 * three-digit scaled field, Y, X and the text. The text is built from the element's prefix,
	 * its formatted value and its suffix.
	 */
	private String buildBarcodeItems() {
		String code = "";
		
		// Declared outside the loop, so an orientation matching none of the four names reuses the
		// previous row's digit, or "N" on the first row.
		String adjustLines = "N";
		String numberOfLines;
		String lineWidth;
		String line2;
		double upAdjust;
		
		for (int row = 0; row < label.getTextCount(); row++) {	
			CodabarElement e = label.getText(row);
			String n = e.getPrefix();
			String m = e.getSuffix();
			
			elementSizer = new LabelEstimator (e, context, null, null, null, printerModel);
			
			if (e.getOrientation().equals(typeOneCode)) {
				adjustLines = "1";
			}

			if (e.getOrientation().equals(typeTwoCode)) {
				adjustLines = "2";
			}

			if (e.getOrientation().equals(typeThreeCode)) {
				adjustLines = "3";
			}

			if (e.getOrientation().equals(typeFourCode)) {
				adjustLines = "4";
			}

			PaddedValue a = new PaddedValue(e.getHint(), e.getTag2(), e.getLabel2(), context, false);
			
			String numberOfLines_ = e.getFontName();
			String lineText = n + a.formatValue() + m;
			String lineWidth_ = e.getColor();
			// A width of 1 is sent as 2.
			if (lineWidth_.equals("1")) {
				lineWidth_ = "2";
			}

			// Parsing and reprinting turns a value such as "07" into "7"; a non-numeric font name
			// or color throws NumberFormatException.
			numberOfLines = Integer.toString(Integer.parseInt(numberOfLines_) * 1);
			lineWidth = Integer.toString(Integer.parseInt(lineWidth_) * 1);
			int moveRight = Integer.parseInt(numberOfLines);
			int moveDown = Integer.parseInt(lineWidth);
			// values above 9 are sent as letters (10 = 'A')
			if (moveRight > 9) {
				// Example: 12 becomes 67, the letter 'C'; sizes above 35 go past 'Z'.
				moveRight = 55 + moveRight;
				numberOfLines = Character.toString ((char) moveRight);
			}
			if (moveDown > 9) {
				moveDown = 55 + moveDown;
				lineWidth = Character.toString ((char) moveDown);
			}
			String colorCode;

			double s = 0.0;

			// A non-yes style gives lower-case "i" with no offset; a yes style gives "I" and a
			// 3-unit offset added to the position for rotations 0, 180 and 270.
			if (!e.getStyle().equals(textMarker)) {
				upAdjust = 0;
				colorCode = "I";
				colorCode = colorCode.toLowerCase();
			}

			else {
				upAdjust = 3;
				colorCode = "I";
			}
			
			LabelEstimator lengthCounter = 
			new LabelEstimator (e, context, null, null, null, printerModel);
			
			line2 = e.getText();
			String newModeX = e.getX();
			String newModeY = e.getY();

			// For rotation 0, s holds the text value plus the offset; formatY subtracts it from
			// the label length, so a larger value gives a smaller Y.
			if (e.getOrientation().equals(typeOneCode)) {
				s = Double.parseDouble(e.getText()) + upAdjust;
			}
			else if (e.getOrientation().equals(typeTwoCode)) {
				// With isHoneywell at rotation 90, each size above 1 drops by one and the scaled
				// field grows by 1.9: width 'C' (12) becomes 'B', and a field of 2 becomes 3.8,
				// which is 19 dots at dotScale 5.1.
				if (isHoneywell) {
					int n_ = decodeSize(lineWidth);
					int m_ = decodeSize(numberOfLines);
					if (n_ > 1) {
						n_--;
					}
					
					if (m_ > 1) {
						m_--;
					}
					
					lineWidth = encodeSize(n_);
					numberOfLines = encodeSize(m_);
					line2 = Double.toString(Double.parseDouble(line2) * 1.9); 
				}
			}
			
			else if (e.getOrientation().equals(typeThreeCode)) {
				// Rotation 180 moves X by the estimator's result and negates the offset, so
				// formatY adds it back.
				newModeX = Double.toString(Double.parseDouble(e.getX()) + Double.parseDouble(lengthCounter.getResult()));
				s = 0 - upAdjust;
			}
			else {
				if (isHoneywell) {
					int n_ = decodeSize(lineWidth);
					int m_ = decodeSize(numberOfLines);
					if (n_ > 1) {
						n_--;
					}
					
					if (m_ > 1) {
						m_--;
					}
					
					lineWidth = encodeSize(n_);
					numberOfLines = encodeSize(m_);
					line2 = Double.toString(Double.parseDouble(line2) * 1.9); 
				}
				newModeX = Double.toString(Double.parseDouble(e.getX()) + Double.parseDouble(e.getText()) + upAdjust);
				newModeY =  Double.toString(Double.parseDouble(e.getY()) + Double.parseDouble(lengthCounter.getResult()));
			}
			String startModeX = Double.toString(s);
			String x = formatX(newModeX);
			String y = formatY(newModeY, startModeX);
			// Three digits of the text value scaled by dotScale: "2.5" at 10 gives "025"; only the
			// last three digits are kept.
			line2 = formatScaled(line2, 3);
			// For counter elements the counter's current text is written just before the record,
			// not inside it.
			if (e.getCounterType().equals(fontMarker)) {
				CounterRecord r = 
						new CounterRecord(e.getCounterData(), quantity, context);

				code += r.formatCurrent();
			}

			code += adjustLines + colorCode + numberOfLines + lineWidth + line2 + y + x + lineText + lineTerminator;
		}
		return code;
	}

	/**
	 * Emits one record per image-type element until the first element whose marker is not yes;
	 * elements after it are skipped. Each record holds fixed "W1c" and zero fields around the two
	 * size characters, Y, X and the text.
	 */
	private String buildCodeItems() {
		String code = "";
		
		String adjustLines = "N";
		String eccLevel = "0";
		String numberOfLines;
		String lineText;
		String lineWidth;
		String line2;
		
		for (int row = 0; row < label.getImageCount(); row++) {	
			ImageElement e = label.getImage(row);
			if (!e.getMarker().equals(textMarker)) {
				break;
			}
			
			elementSizer = new LabelEstimator (e, context, null, null, e, printerModel);
			
			if (e.getOrientation().equals(typeOneCode)) {
				adjustLines = "1";
			}

			if (e.getOrientation().equals(typeTwoCode)) {
				adjustLines = "2";
			}

			if (e.getOrientation().equals(typeThreeCode)) {
				adjustLines = "3";
			}

			if (e.getOrientation().equals(typeFourCode)) {
				adjustLines = "4";
			}

			lineText = e.getLabel2();
			String newModeX = e.getX();
			String newModeY = e.getY();
			double s = 0.0;

			// Rotation 0 measures Y from the estimator's amount; 90 keeps the element's own
			// position; 180 shifts X by the estimator's result; 270 shifts X by the text value and
			// Y by the result.
			if (e.getOrientation().equals(typeOneCode)) {
				s = Double.parseDouble(elementSizer.getAmountText());
			}
			else if (!e.getOrientation().equals(typeTwoCode)) {
				if (e.getOrientation().equals(typeThreeCode)) {
					newModeX = Double.toString(Double.parseDouble(e.getX()) + Double.parseDouble(elementSizer.getResult()));
				}
				else {
					newModeX = Double.toString(Double.parseDouble(e.getX()) + Double.parseDouble(e.getText()));
					newModeY = Double.toString(Double.parseDouble(e.getY()) + Double.parseDouble(elementSizer.getResult()));
				}
			}
			
			line2 = Double.toString(s);
			String x = formatX(newModeX);
			String y = formatY(newModeY, line2);

			// Without isHoneywell both sizes use 8. With isHoneywell, rotations 0 and 180 use 4.21
			// for width and 8 for height, and 90 and 270 swap them. A size of 1.5 gives 12, sent
			// as 'C', or 6 at 4.21.
			double widthFactor = 4.2105263157894735;
			double heightFactor = 8.0;
			if (isHoneywell) {
				if (!e.getOrientation().equals(typeOneCode) && !e.getOrientation().equals(typeThreeCode)) {
					widthFactor = 8.0;
					heightFactor = 4.2105263157894735;
				}
			}
			else {
				widthFactor = 8.0;
			}

			numberOfLines = Integer.toString((int) (Double.parseDouble(e.getSizeText()) * widthFactor));
			if (Integer.parseInt(numberOfLines) > 9) {
				numberOfLines = Character.toString ((char) (Integer.parseInt(numberOfLines) + 55));
			}
			lineWidth = Integer.toString((int) (heightFactor * Double.parseDouble(e.getSizeText())));
			if (Integer.parseInt(lineWidth) > 9) {
				lineWidth = Character.toString ((char) (Integer.parseInt(lineWidth) + 55));
			}

			// A counter element's text is replaced by the counter's current value rather than
			// prefixed to it.
			if (e.getCounterType().equals(fontMarker)) {
				CounterRecord r = 
						new CounterRecord(e.getCounterData(), quantity, context);

				lineText = r.formatCurrent();
			}

			// Maps the localized ECC names to 0, 50, 80, 100 or 140.
			if (e.getEccLevel().equals(resources.getString(StringIds.ecc_000)))
				eccLevel = "0";
			if (e.getEccLevel().equals(resources.getString(StringIds.ecc_050)))
				eccLevel = "50";
			if (e.getEccLevel().equals(resources.getString(StringIds.ecc_050_b)))
				eccLevel = "50";
			if (e.getEccLevel().equals(resources.getString(StringIds.ecc_080)))
				eccLevel = "80";
			if (e.getEccLevel().equals(resources.getString(StringIds.ecc_100)))
				eccLevel = "100";
			if (e.getEccLevel().equals(resources.getString(StringIds.ecc_100_b)))
				eccLevel = "100";
			if (e.getEccLevel().equals(resources.getString(StringIds.ecc_100_c)))
				eccLevel = "100";
			if (e.getEccLevel().equals(resources.getString(StringIds.ecc_140)))
				eccLevel = "140";
			if (e.getEccLevel().equals(resources.getString(StringIds.ecc_140_b)))
				eccLevel = "140";
			if (e.getEccLevel().equals(resources.getString(StringIds.ecc_140_c)))
				eccLevel = "140";

			e.getFormatName().equals(resources.getString(StringIds.datamatrix_format_1));
			e.getFormatName().equals(resources.getString(StringIds.datamatrix_format_2));
			e.getFormatName().equals(resources.getString(StringIds.datamatrix_format_5));
			e.getFormatName().equals(resources.getString(StringIds.datamatrix_format_6));
			e.getFormatName().equals(resources.getString(StringIds.datamatrix_format_7));
			e.getFormatName().equals(resources.getString(StringIds.datamatrix_format_8));
			e.getFormatName().equals(resources.getString(StringIds.datamatrix_format_9));
			e.getFormatName().equals(resources.getString(StringIds.datamatrix_format_10));
			e.getFormatName().equals(resources.getString(StringIds.datamatrix_format_3));
			e.getFormatName().equals(resources.getString(StringIds.datamatrix_format_4));

			String lineCode = "000" + eccLevel;
			eccLevel = lineCode.substring(lineCode.length() - 3);
			code += adjustLines + "W1c" + numberOfLines + lineWidth + "000" + y + x + "2000000000" + lineText + lineTerminator;
		}
		return code;
	}

	/**
	 * Emits one record per EAN-128-type element until the first non-yes marker. The text comes
	 * from a LabelBuilder over the element's table. The first size is fixed at "1" and the second
	 * is the element's alignment.
	 */
	private String buildEncodedItems() {
		String code = "";
		String colorCode;
		String adjustLines = "?";
		String lineText;
		String line2;
		double upAdjust;
		
		for (int row = 0; row < label.getLineCount(); row++) {	
			Ean128Element e = label.getLine(row);
			if (!e.getMarker().equals(textMarker)) {
				break;
			}
			LabelBuilder eanLabel = 
					new LabelBuilder(e.getTable(), context, label);
			lineText = eanLabel.getDisplayText();
			if (e.getOrientation().equals(typeOneCode)) {
				adjustLines = "1";
			}

			if (e.getOrientation().equals(typeTwoCode)) {
				adjustLines = "2";
			}

			if (e.getOrientation().equals(typeThreeCode)) {
				adjustLines = "3";
			}

			if (e.getOrientation().equals(typeFourCode)) {
				adjustLines = "4";
			}

			String rotationNamed = e.getAlignment();
			String numberOfLines_ = "1";

			// Lower-case "e" with no offset for a non-yes style, "E" with a 3-unit offset
			// otherwise.
			if (!e.getStyle().equals(textMarker)) {
				upAdjust = 0;
				colorCode = "E";
				colorCode = colorCode.toLowerCase();
			}

			else {
				upAdjust = 3;
				colorCode = "E";
			}
			
			LabelEstimator lengthCounter = 
			new LabelEstimator (e, context, null, null, null, printerModel);
			
			line2 = e.getText();
			String newModeX = e.getX();
			String newModeY = e.getY();
			double s = 0.0;

			if (e.getOrientation().equals(typeOneCode)) {
				s = upAdjust + Double.parseDouble(e.getText());
			}
			else if (e.getOrientation().equals(typeTwoCode)) {
				// Sizes here go through Integer.parseInt, so an alignment already in letter form
				// throws; alignment 3 becomes 2, and the fixed 1 stays 1.
				if (isHoneywell) {
					int n_ = Integer.parseInt(rotationNamed);
					int m_ = Integer.parseInt(numberOfLines_);
					if (n_ > 1) {
						n_--;
					}
					
					if (m_ > 1) {
						m_--;
					}
					
					rotationNamed = Integer.toString(n_);
					numberOfLines_ = Integer.toString(m_);
					line2 = Double.toString(Double.parseDouble(line2) * 1.9); 
				}
			}
			
			else if (e.getOrientation().equals(typeThreeCode)) {
				newModeX = Double.toString(Double.parseDouble(e.getX()) + Double.parseDouble(lengthCounter.getResult()));
				s = 0 - upAdjust;
			}
			else {
				if (isHoneywell) {
					int n_ = Integer.parseInt(rotationNamed);
					int m_ = Integer.parseInt(numberOfLines_);
					if (n_ > 1) {
						n_--;
					}
					
					if (m_ > 1) {
						m_--;
					}
					
					rotationNamed = Integer.toString(n_);
					numberOfLines_ = Integer.toString(m_);
					line2 = Double.toString(Double.parseDouble(line2) * 1.9); 
				}
				newModeX = Double.toString(Double.parseDouble(e.getX()) + Double.parseDouble(e.getText()) + upAdjust);
				newModeY =  Double.toString(Double.parseDouble(e.getY()) + Double.parseDouble(lengthCounter.getResult()));
			}
			String startModeX = Double.toString(s);
			String x = formatX(newModeX);
			String y = formatY(newModeY, startModeX);
			line2 = formatScaled(line2, 3);

			// Same field order as buildBarcodeItems: rotation, letter, the two sizes, scaled
			// field, Y, X and text.
			code += adjustLines + colorCode + numberOfLines_ + rotationNamed + line2 + y + x + lineText + lineTerminator;
		}
		return code;
	}
	
	/**
	 * One record per box-type element until the first non-yes marker, with the text cut to its
	 * first 13 characters; a formatted value shorter than 13 throws
	 * StringIndexOutOfBoundsException.
	 */
	private String buildBoxItems() {
		String code = "";
		
		String adjustLines = "?";
		String numberOfLines;
		String lineWidth;
		String line2;
		double upAdjust;
		String colorCode;
		
		for (int row = 0; row < label.getShapeCount(); row++) {	
			BarcodeField e = label.getShape(row);
			if (!e.getMarker().equals(textMarker)) {
				break;
			}
			
			elementSizer = 
					new LabelEstimator (e, context, null, null, null, printerModel);
			
			// Bearer bar and bearer box symbologies use "L" and a 4-unit offset; all others use
			// "J" and no offset.
			if (!e.getSymbology().equals(resources.getString(StringIds.bearer_bars))
					&& !e.getSymbology().equals(resources.getString(StringIds.bearer_box))) {
				colorCode = "J";
				upAdjust = 0;
			}
			else {
				upAdjust = 4;
				colorCode = "L";
			}
			
			if (e.getOrientation().equals(typeOneCode)) {
				adjustLines = "1";
			}

			if (e.getOrientation().equals(typeTwoCode)) {
				adjustLines = "2";
			}

			if (e.getOrientation().equals(typeThreeCode)) {
				adjustLines = "3";
			}

			if (e.getOrientation().equals(typeFourCode)) {
				adjustLines = "4";
			}

			PaddedValue a = new PaddedValue(e.getHint(), e.getTag2(), e.getLabel2(), context, false);
			
			String numberOfLines_ = e.getFontName();
			String lineText = a.formatValue().substring(0, 13);
			String lineWidth_ = e.getColor();
			if (lineWidth_.equals("1")) {
				lineWidth_ = "2";
			}

			numberOfLines = Integer.toString(Integer.parseInt(numberOfLines_) * 1);
			lineWidth = Integer.toString(Integer.parseInt(lineWidth_) * 1);
			int moveRight = Integer.parseInt(numberOfLines);
			int moveDown = Integer.parseInt(lineWidth);
			if (moveRight > 9) {
				moveRight = 55 + moveRight;
				numberOfLines = Character.toString ((char) moveRight);
			}
			if (moveDown > 9) {
				moveDown = 55 + moveDown;
				lineWidth = Character.toString ((char) moveDown);
			}
			// A non-yes style lowers the letter; a yes style adds 3 more units, so a bearer
			// element with a yes style is offset by 7.
			if (!e.getStyle().equals(textMarker)) {
				colorCode = colorCode.toLowerCase();
			}
			
			else {
				upAdjust = upAdjust + 3;
			}
			LabelEstimator lengthCounter = 
			new LabelEstimator (e, context, null, null, null, printerModel);
			
			line2 = e.getText();
			String newModeX = e.getX();
			String newModeY = e.getY();
			double s = 0.0;

			if (e.getOrientation().equals(typeOneCode)) {
				s = Double.parseDouble(e.getText()) + upAdjust;
			}
			else if (e.getOrientation().equals(typeTwoCode)) {
				if (isHoneywell) {
					int n_ = decodeSize(lineWidth);
					int m_ = decodeSize(numberOfLines);
					if (n_ > 1) {
						n_--;
					}
					
					if (m_ > 1) {
						m_--;
					}
					
					lineWidth = encodeSize(n_);
					numberOfLines = encodeSize(m_);
					line2 = Double.toString(Double.parseDouble(line2) * 1.9); 
				}
			}
			
			else if (e.getOrientation().equals(typeThreeCode)) {
				newModeX = Double.toString(Double.parseDouble(e.getX()) + Double.parseDouble(lengthCounter.getResult()));
				s = 0 - upAdjust;
			}
			else {
				if (isHoneywell) {
					int n_ = decodeSize(lineWidth);
					int m_ = decodeSize(numberOfLines);
					if (n_ > 1) {
						n_--;
					}
					
					if (m_ > 1) {
						m_--;
					}
					
					lineWidth = encodeSize(n_);
					numberOfLines = encodeSize(m_);
					line2 = Double.toString(Double.parseDouble(line2) * 1.9); 
				}
				newModeX = Double.toString(Double.parseDouble(e.getX()) + Double.parseDouble(e.getText()) + upAdjust);
				newModeY =  Double.toString(Double.parseDouble(e.getY()) + Double.parseDouble(lengthCounter.getResult()));
			}
			String startModeX = Double.toString(s);
			String x = formatX(newModeX);
			String y = formatY(newModeY, startModeX);
			line2 = formatScaled(line2, 3);

			// As in buildBarcodeItems, the counter text precedes the record.
			if (e.getCounterType().equals(fontMarker)) {
				CounterRecord r = 
						new CounterRecord(e.getCounterData(), quantity, context);

				code += r.formatCurrent();
			}

			code += adjustLines + colorCode + numberOfLines + lineWidth + line2 + y + x + lineText + lineTerminator;
		}
		return code;
	}

	/**
	 * One record per sticker-type element until the first non-yes marker: Y, X, an orientation
	 * letter, an error level digit and the text, between fixed zero fields.
	 */
	private String buildLineItems() {
		String code = "";
		// Starts at "0" and keeps the last row's value for unmatched orientations.
		String adjustLines = "0";
		String lineText;
		// Declared outside the loop, so an unmatched option name reuses the previous row's level,
		// starting at "1".
		String ruleMarker = "1";
		
		for (int row = 0; row < label.getStickerCount(); row++) {
			StickerElement e = label.getSticker(row);
			if (!e.getMarker().equals(textMarker)) {
				break;
			}
			
			elementSizer = 
			new LabelEstimator (e, context, null, e, null, printerModel);
			
			if (e.getOrientation().equals(typeOneCode)) {
				adjustLines = "1";
			}

			if (e.getOrientation().equals(typeTwoCode)) {
				adjustLines = "2";
			}
			
			if (e.getOrientation().equals(typeThreeCode)) {
				adjustLines = "3";
			}

			if (e.getOrientation().equals(typeFourCode)) {
				adjustLines = "4";
			}
			lineText = e.getLabel2();
			String newModeX = e.getX();
			String newModeY = e.getY();
			String line2;
			double s;
			
			// Rotation 0 takes Y from the estimator's amount; other rotations set s to 0 after
			// their position shifts.
			if (e.getOrientation().equals(typeOneCode)) {
				s = Double.parseDouble(elementSizer.getAmountText());
			}
			else {
				if (!e.getOrientation().equals(typeTwoCode)) {
					if (e.getOrientation().equals(typeThreeCode)) {
						newModeX = Double.toString(Double.parseDouble(e.getX()) + Double.parseDouble(elementSizer.getResult()));
					}
					else {
						newModeX = Double.toString(Double.parseDouble(e.getX()) + Double.parseDouble(e.getText()));
						newModeY = Double.toString(Double.parseDouble(e.getY()) + Double.parseDouble(elementSizer.getResult()));
					}
				}
				s = 0;
			}
			
			elementSizer.getAmountText();
			line2 = Double.toString(s);
			String x = formatX(newModeX);
			String y = formatY(newModeY, line2);

			if (e.getCounterType().equals(fontMarker)) {
				CounterRecord r = 
						new CounterRecord(e.getCounterData(), quantity, context);

				lineText = r.formatCurrent();
			}
			String orientation;

			// "F" only when the side equals the standard PDF417 name; every other value gives "T".
			if (e.getSide().equals(resources.getString(StringIds.pdf417_standard))) {
				orientation = "F";
			}

			else {
				orientation = "T";
			}

			// Option names map to digits 0 through 8.
			if(e.getOptionName().equals(resources.getString(StringIds.pdf417_ecc_0)))
				ruleMarker = "0";
			if(e.getOptionName().equals(resources.getString(StringIds.pdf417_ecc_1)))
				ruleMarker = "1";
			if(e.getOptionName().equals(resources.getString(StringIds.pdf417_ecc_2)))
				ruleMarker = "2";
			if(e.getOptionName().equals(resources.getString(StringIds.pdf417_ecc_3)))
				ruleMarker = "3";
			if(e.getOptionName().equals(resources.getString(StringIds.pdf417_ecc_4)))
				ruleMarker = "4";
			if(e.getOptionName().equals(resources.getString(StringIds.pdf417_ecc_5)))
				ruleMarker = "5";
			if(e.getOptionName().equals(resources.getString(StringIds.pdf417_ecc_6)))
				ruleMarker = "6";
			if(e.getOptionName().equals(resources.getString(StringIds.pdf417_ecc_7)))
				ruleMarker = "7";
			if(e.getOptionName().equals(resources.getString(StringIds.pdf417_ecc_8)))
				ruleMarker = "8";						
			
			String line1 = "00" + e.getRowCount();
			line1.substring(line1.length() - 2);			
			line2 = "00" + e.getSpacing();
			line2.substring(line2.length() - 2);	
			
			code += adjustLines + "z00000" + y + x + orientation + ruleMarker + "000000" + lineText + lineTerminator;
		}
		return code;
	}
	
	/**
	 * One record per badge-type element until the first non-yes marker. The record packs rotation,
	 * "W1D", two size characters, Y, X, model, error level, mask, "AA", the text, and two carriage
	 * returns before CRLF.
	 */
	private String buildCharItems() {
		String code = "";
		String lineText;
		String lineWidth;
		// Kept across rows, so an unmatched error level name repeats the previous row's letter,
		// starting at H.
		String errorLevel = "H";
		
		for (int row = 0; row < label.getBadgeCount(); row++) {
			BadgeElement e = label.getBadge(row);
			if (!e.getMarker().equals(textMarker)) {
				break;
			}
			
			elementSizer = 
			new LabelEstimator (e, context, e, null, null, printerModel);
			
			// Unlike the other builders, the rotation digit and model reset for each row, to "1"
			// and "2".
			String adjustLines = "1";
			if (e.getOrientation().equals(typeOneCode)) {
				adjustLines = "1";
			}

			String model = "2";
			if (e.getOrientation().equals(typeTwoCode)) {
				adjustLines = "2";
			}
			
			if (e.getOrientation().equals(typeThreeCode)) {
				adjustLines = "3";
			}

			if (e.getOrientation().equals(typeFourCode)) {
				adjustLines = "4";
			}
			lineText = e.getLabel2();
			if (e.getCounterType().equals(fontMarker)) {
				CounterRecord r = 
						new CounterRecord(e.getCounterData(), quantity, context);

				lineText = r.formatCurrent();
			}
			
			String line2;
			String newModeX = e.getX();
			String newModeY = e.getY();
			double s = 0.0;
			
			if (e.getOrientation().equals(typeOneCode)) {
				s = Double.parseDouble(elementSizer.getAmountText());
			}
			else if (!e.getOrientation().equals(typeTwoCode)) {
				if (e.getOrientation().equals(typeThreeCode)) {
					newModeX = Double.toString(Double.parseDouble(e.getX()) + Double.parseDouble(elementSizer.getResult()));
				}
				else {
					newModeX = Double.toString(Double.parseDouble(e.getX()) + Double.parseDouble(e.getText()));
					newModeY = Double.toString(Double.parseDouble(e.getY()) + Double.parseDouble(elementSizer.getResult()));
				}
			}
			
			line2 = Double.toString(s);
			String x = formatX(newModeX);
			String y = formatY(newModeY, line2);		

			// Without isHoneywell both sizes use 4. With isHoneywell, rotations 0 and 180 use 2.11
			// for width and 4 for height, while 90 and 270 use 4 and 2.11. A size of 3 gives 12,
			// sent as 'C'.
			double heightFactor = 4.0;
			double widthFactor;
			if (isHoneywell) {
				if (!e.getOrientation().equals(typeOneCode) && !e.getOrientation().equals(typeThreeCode)) {
					widthFactor = 4.0;
					heightFactor = 2.1052631578947367;
				}
				else {
					widthFactor = 2.1052631578947367;
				}
			}
			else {
				widthFactor = 4.0;
			}
				
			double count = Double.parseDouble(e.getSizeText());
			count = count * widthFactor;
			line2 = Integer.toString((int) count);
			if(Integer.parseInt(line2) > 9) {
				line2 = Character.toString ((char) (Integer.parseInt(line2) + 55));
			}
			
			count = Double.parseDouble(e.getSizeText());
			count = count * heightFactor;
			lineWidth = Integer.toString((int) count);
			if(Integer.parseInt(lineWidth) > 9) {
				lineWidth = Character.toString ((char) (Integer.parseInt(lineWidth) + 55));
			}

			// The model is "1" only for the first model name, else "2".
			if (e.getEncodingMode().equals(resources.getString(StringIds.qr_model_1))) {
				model = "1";
			}
			if (e.getErrorLevel().equals(resources.getString(StringIds.qr_ecc_h))) {
				errorLevel = "H";
			}
			if (e.getErrorLevel().equals(resources.getString(StringIds.qr_ecc_l))) {
				errorLevel = "L";
			}
			if (e.getErrorLevel().equals(resources.getString(StringIds.qr_ecc_q))) {
				errorLevel = "Q";
			}
			if (e.getErrorLevel().equals(resources.getString(StringIds.qr_ecc_m))) {
				errorLevel = "M";
			}
			String mask = e.getVersionText();
			// The auto mask name is sent as 7; any other value is sent as the element's own
			// version text.
			if (mask.equals(resources.getString(StringIds.qr_mask_auto))) {
				mask = "7";
			}
			
			code = code + adjustLines + 
					"W1D" + line2 + lineWidth + "000" + 
					y + x + model + errorLevel + mask + 
					"AA" + lineText + "\r\r" + lineTerminator;
		}
		return code;
	}
	
	/**
	 * One record per field-type element until the first non-yes marker; the barcode type name in
	 * the hint selects the text length, the widths and the type letter.
	 */
	private String buildFieldItems() {
		// colorCode and lineWidth live outside the loop, so a hint matching no known type reuses
		// the previous row's letter and width.
		String colorCode = "?";
		String adjustLines = "?";
		String code = "";
		String lineWidth = "2";

		for (int row = 0; row < label.getElementCount(); row++) {
			Element e = label.getElement(row);
			if (!e.getMarker().equals(textMarker)) {
				break;
			}
			
			if (e.getOrientation().equals(typeOneCode)) {
				adjustLines = "1";
			}

			if (e.getOrientation().equals(typeTwoCode)) {
				adjustLines = "2";
			}
			
			if (e.getOrientation().equals(typeThreeCode)) {
				adjustLines = "3";
			}

			if (e.getOrientation().equals(typeFourCode)) {
				adjustLines = "4";
			}
			
			PaddedValue a = new PaddedValue(e.getHint(), e.getTag2(), e.getLabel2(), context, false);
			String numberOfLines = e.getFontName();
			String lineText;

			// First type: first 12 characters, width from the alignment with 0 raised to 1, letter
			// F. Every other hint first clears the text, and the checks below may fill it.
			if (e.getHint().equals(startTagCode)) {
				lineText = a.formatValue().substring(0, 12);
				lineWidth = e.getAlignment();
				if (lineWidth.equals("0")) {
					lineWidth = "1";
				}
				colorCode = "F";
			}
			else {
				lineText = "";
			}

			// Second type: first 7 characters and letter G; a shorter value throws on substring.
			if (e.getHint().equals(endTagCode)) {
				lineText = a.formatValue().substring(0, 7);
				lineWidth = e.getAlignment();
				if (lineWidth.equals("0")) {
					lineWidth = "1";
				}
				colorCode = "G";
			}

			// Both listed types double the font size and width: font "3" with color "1" gives 6
			// and 4, and font 5 gives 10, sent as 'A'.
			if (e.getHint().equals(lineStartCode) || e.getHint().equals(lineEndCode)) {
				lineText = a.formatValue();
				String lineWidth_ = e.getColor();
				if (lineWidth_.equals("1")) {
					lineWidth_ = "2";
				}
				numberOfLines = Integer.toString(Integer.parseInt(numberOfLines) * 2);
				lineWidth = Integer.toString(Integer.parseInt(lineWidth_) * 2);
				int moveRight = Integer.parseInt(numberOfLines);
				int moveDown = Integer.parseInt(lineWidth);
				if (moveRight > 9) {
					moveRight = 55 + moveRight;
					numberOfLines = Character.toString ((char) moveRight);
				}
				if (moveDown > 9) {
					moveDown = 55 + moveDown;
					lineWidth = Character.toString ((char) moveDown);
				}
				colorCode = "A";
			}

			// The three remaining types send the raw label text, the alignment as width, and
			// letter E.
			if (e.getHint().equals(pictureStartCode) || e.getHint().equals(pictureEndCode)
					|| e.getHint().equals(imageCode)) {
				lineText = e.getLabel2();
				lineWidth = e.getAlignment();
				colorCode = "E";
			}

			double upAdjust;
			// Lower case and no offset for a non-yes style, a 3-unit offset otherwise.
			if (!e.getStyle().equals(textMarker)) {
				colorCode = colorCode.toLowerCase();
				upAdjust = 0;
			}
			else {
				upAdjust = 3;
			}

			LabelEstimator lengthCounter = 
			new LabelEstimator (e, context, null, null, null, printerModel);

			String line2 = e.getText();
			String newModeX = e.getX();
			String newModeY = e.getY();
			double s = 0.0;

			if (e.getOrientation().equals(typeOneCode)) {
				s = Double.parseDouble(e.getText()) + upAdjust;
			}
			else if (e.getOrientation().equals(typeTwoCode)) {
				if (isHoneywell) {
					int n_ = decodeSize(lineWidth);
					int m_ = decodeSize(numberOfLines);
					if (n_ > 1) {
						n_--;
					}
					
					if (m_ > 1) {
						m_--;
					}
					
					lineWidth = encodeSize(n_);
					numberOfLines = encodeSize(m_);
					line2 = Double.toString(Double.parseDouble(line2) * 1.9); 
				}
			}
			else if (e.getOrientation().equals(typeThreeCode)) {
				newModeX = Double.toString(Double.parseDouble(e.getX()) + Double.parseDouble(lengthCounter.getResult()));
				s = 0 - upAdjust;
			}
			else {
				if (isHoneywell) {
					int n_ = decodeSize(lineWidth);
					int m_ = decodeSize(numberOfLines);
					if (n_ > 1) {
						n_--;
					}
					
					if (m_ > 1) {
						m_--;
					}
					
					lineWidth = encodeSize(n_);
					numberOfLines = encodeSize(m_);
					line2 = Double.toString(Double.parseDouble(line2) * 1.9); 
				}
				newModeX = Double.toString(Double.parseDouble(e.getX()) + Double.parseDouble(e.getText()) + upAdjust);
				newModeY = Double.toString(Double.parseDouble(e.getY()) + Double.parseDouble(lengthCounter.getResult()));
			}
			String startModeX = Double.toString(s);
			String x = formatX(newModeX);
			String y = formatY(newModeY, startModeX);
			line2 = formatScaled(line2, 3);

			if (e.getCounterType().equals(fontMarker)) {
				CounterRecord r = 
						new CounterRecord(e.getCounterData(), quantity, context);

				code += r.formatCurrent();
			}

			code += adjustLines + colorCode + numberOfLines + lineWidth + line2 + y + x + lineText + lineTerminator;
		}
		return code;
	}

	/**
	 * Draws each drawing element as an oval on its own bitmap and encodes it as a downloadable
	 * graphic named "CIRCLE" plus its index.
	 */
	private String buildCircles() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < label.getDrawingCount(); i++) {
			DrawElement drawing = label.getDrawing(i);
			// Sizes in label units times 10 give pixels: a width of 2.5 and a height of 1.0 give a
			// 25 by 10 bitmap.
			double thickness = Double.parseDouble(label.getDrawing(i).getLineThickness()) * scaleFactor;
			int inch_ = (int) (Double.parseDouble(label.getDrawing(i).getHeightText()) * scaleFactor);
			int inch = (int) (Double.parseDouble(label.getDrawing(i).getWidthText()) * scaleFactor);
			BitmapScaler s = new BitmapScaler();
			String newModeX = label.getDrawing(i).getWidthText();
			String newModeY = label.getDrawing(i).getHeightText();
			drawing.getTop();

			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			// The stroke is at least one pixel, and the oval is inset by twice the stroke so the
			// line stays inside the bitmap: a 2-pixel stroke gives an inset of 4.
			if (thickness < 1.0) {
				thickness = 1.0;
			}
			paint.setStrokeWidth((float) thickness);
			Bitmap bm = Bitmap.createBitmap(inch, inch_, Bitmap.Config.RGB_565);
			int inset = (int) (thickness * 2.0);
			RectF oval = new RectF(inset, inset, inch - inset, inch_ - inset);
			Canvas canvas = new Canvas();
			canvas.setBitmap(bm);
			canvas.drawColor(Color.WHITE);
			canvas.drawOval(oval, paint);

			String newTag = drawing.getTop();
			Bitmap scaled;
			// With isHoneywell the sent size shrinks to 0.8 and the top moves by the height lost,
			// plus the width lost for rotations other than 0. At rotation 0, height 1.0 and top
			// 3.0 become 0.8 and 3.2. Scaling by 0.81 turns 25 by 10 into 20 by 8, matching the
			// 0.8 size at 10 dots per unit.
			if (isHoneywell) {
				newModeY = Double.toString(Double.parseDouble(drawing.getHeightText()) * 0.8);
				newModeX = Double.toString(Double.parseDouble(drawing.getWidthText()) * 0.8);
				double gsValue = Double.parseDouble(drawing.getHeightText()) - Double.parseDouble(newModeY);
				if (!drawing.getRotation().equals(typeOneCode)) {
					gsValue += Double.parseDouble(drawing.getWidthText()) - Double.parseDouble(newModeX);
				}
				newTag = Double.toString(Double.parseDouble(drawing.getTop()) + gsValue);
				scaled = s.scale(bm, (int) (inch * 0.81), (int) (inch_ * 0.81));
			}
			else {
				scaled = s.scale(bm, inch, inch_);
			}
			builder.append(encodeBitmap(scaled, newModeX, newModeY, drawing.getLeft(), newTag,
					drawing.getRotation(), "CIRCLE" + i, true));
		}
		return builder.toString();
	}

	private String buildFooter() {
		// Quantity keeps its last four characters: "5" gives Q0005 and "12345" gives Q2345; a
		// final "E" line follows.
		String count = "0000" + quantity;
		String footer = "Q" + count.substring(count.length() - 4) + lineTerminator;
		return footer + "E" + lineTerminator;
	}

	private String formatScaled(String a, int length) {
		// Scales by dotScale, truncates toward zero and keeps the last length digits: "2.5" with
		// length 3 gives "025", and 123.4 gives "234" at dotScale 10.
		String aa = "0000" + Integer.toString((int) (Double.parseDouble(a) * dotScale));
		return aa.substring(aa.length() - length);
	}

	/**
	 * Reads a size value that may already follow the letter rule (10 = 'A').
	 */
	private int decodeSize(String value) {
		// Only a single upper-case letter is read as a letter size, so "B" gives 11 while "11"
		// stays 11; lower case or other text goes to parseInt and may throw.
		return (value.length() == 1 && value.charAt(0) >= 'A' && value.charAt(0) <= 'Z')
				? value.charAt(0) - 55 : Integer.parseInt(value);
	}

	private String encodeSize(int value) {
		// Reverses decodeSize: 11 gives "B", 9 gives "9".
		return value > 9 ? Character.toString((char) (value + 55)) : Integer.toString(value);
	}

	/**
	 * Blends a pixel over white by its alpha, so transparent pixels read as white.
	 */
	private static int flattenOnWhite(int pixelValue) {
		int alpha = Color.alpha(pixelValue);
		// Each channel moves toward 255 as alpha falls: alpha 0 gives white, and black at alpha
		// 128 gives 255 - 128 = 127 per channel.
		int red = 255 - alpha * (255 - Color.red(pixelValue)) / 255;
		int green = 255 - alpha * (255 - Color.green(pixelValue)) / 255;
		int blue = 255 - alpha * (255 - Color.blue(pixelValue)) / 255;
		return Color.rgb(red, green, blue);
	}

	/**
	 * One box line per frame until the first non-yes marker: "1X11000", Y, X, "l", the width in
	 * scaleFactor dots and the height in dotScale dots.
	 */
	private String buildFrames() {
		String code = "";
		for (int row = 0; row < label.getFrameCount(); row++) {
			SavedItem frame = label.getFrame(row);
			if (!frame.getMarker().equals(textMarker)) {
				break;
			}
			String horizontal = frame.getWidthText();
			String vertical = frame.getHeightText();
			// Vertical frames swap width and height before scaling.
			if (frame.getOrientation().equals(typeFiveCode)) {
				horizontal = frame.getHeightText();
				vertical = frame.getWidthText();
			}
			String x = formatX(frame.getLeft());
			// Y uses the frame's top plus its height: on a label 10 long, a frame at top 2 with
			// height 1 gets (10 - 1 - 2) × 10 = 70, sent as 0070.
			code = code + "1X11000" + formatY(frame.getTop(), vertical) + x + "l"
					+ formatPadded(horizontal, 4) + formatScaled(vertical, 4) + lineTerminator;
		}
		return code;
	}

	private String buildTextElements(boolean front) {
		String result = "";
		// TextPaginator splits each layer into pieces, and each layer's pieces go through
		// buildTextList in turn.
		for (int i = 0; i < label.getLayerCount(); i++) {
			TextPaginator t = new TextPaginator(context, label.getLayer(i));
			result = result + 
					buildTextList(t.getPieces(), front);
		}
		return result;
	}
	
	/**
	 * Loads each picture item's bitmap from a file path, or the default drawable when the path
	 * equals the none string, and encodes it as a graphic named "PICTURE" plus its index.
	 */
	private String buildImages() {
		String response = "";
		for (int i = 0; i < label.getNoteCount(); i++) {
			ThumbnailItem b = label.getNote(i);
			Bitmap bm;
			
			if(b.getSummary().equals(context.getResources().getString(StringIds.none))) {
				bm = BitmapFactory.decodeResource(context.getResources(), Drawables.default_picture);
			}
			
			else {
				bm = BitmapFactory.decodeFile(b.getSummary());
			}
			
			// A missing or unreadable file skips the item without any message.
			if (bm == null) {
				continue;
			}
			
			BitmapScaler s = new BitmapScaler();
			// Width comes from the note and height from the extra, each times 10 pixels.
			int inch = (int) (Double.parseDouble(b.getNote()) * scaleFactor);
			int inch_ = 
					(int) (Double.parseDouble(b.getExtra()) * scaleFactor);
			String newModeY = b.getExtra();
			String newTag = b.getKind();
			String newModeX = b.getNote();
			
			// Same 0.8 and 0.81 scaling as buildCircles, but the top moves only by the height
			// lost.
			if (isHoneywell) {
				newModeY = Double.toString(Double.parseDouble(b.getExtra()) * 0.8);
				newModeX = Double.toString(Double.parseDouble(b.getNote()) * 0.8);
				double gsValue = Double.parseDouble(b.getExtra()) - Double.parseDouble(newModeY);
				newTag =  Double.toString(Double.parseDouble(b.getKind()) + gsValue);
				bm = s.scale(bm, (int) (inch * 0.81), (int) (inch_ * 0.81));
			}
			else {
				bm = s.scale(bm, inch, inch_);
			}
			
			response += encodeBitmap(bm, newModeX, newModeY, 
					b.getLabel(), newTag, b.getSize(),
					"PICTURE" + i, true); 
		}
		return response;
	}

	private String formatX(String a) {
		// Scales by scaleFactor, clamps negatives to 0 and keeps four digits: "3.25" gives 0032,
		// "-1" gives 0000, and 1234.5 gives 2345.
		String lineText = Integer.toString((int) (Double.parseDouble(a) * scaleFactor));
		String padded = "0000" + (Integer.parseInt(lineText) < 0 ? "0" : lineText);
		return padded.substring(padded.length() - 4);
	}

	private String formatY(String a, String b) {
		// Y is measured back from the label length: length 10, a of 2 and b of 0.5 leave 7.5
		// units, which is 0075 at dotScale 10 or 0038 at 5.1; negative results are sent as 0000.
		String aa = Integer.toString((int) ((Double.parseDouble(label.getSettings().getSharedLabel())
				- Double.parseDouble(b) - Double.parseDouble(a)) * dotScale));
		String padded = "0000" + (Integer.parseInt(aa) < 0 ? "0" : aa);
		return padded.substring(padded.length() - 4);
	}

	/**
	 * Builds the job settings block, with lines prefixed by controlChar and a final separatorChar
	 * line.
	 */
	private String buildHeader() {
		String ansString = controlChar + "m" + lineTerminator;
		String ff = "0000" + Integer.toString((int) (Double.parseDouble(label.getSettings().getSharedLabel()) * dotScale));
		// Length times dotScale times 1.5, so a length of 10 gives 0150.
		String gg = "0000" + Integer.toString((int) (Double.parseDouble(label.getSettings().getSharedLabel()) * dotScale * 1.5));
		ff.substring(ff.length() - 4);
		ansString = ansString + controlChar + "M" + gg.substring(gg.length() - 4) + lineTerminator;
		// Speed times 10 plus 559: a speed of 2 gives 0579.
		String speed = "0000" + (int) (Math.abs(Double.parseDouble(printerModel.getSpeed()) * 10.0) + 559.0);
		speed = speed.substring(speed.length() - 4);
		ansString = ansString + controlChar + "O" + speed + lineTerminator;		
		ansString = ansString + controlChar + "d" + lineTerminator;		
		String ee = "0000" + Integer.toString((int) Math.abs(Double.parseDouble(label.getSettings().getSharedLabel()) * dotScale));
		ee = ee.substring(ee.length() - 4);

		// Continuous media sends the plain scaled length. Other kinds send a three-digit length
		// and a zero line, plus a black-mark or gap/notch line when the kind matches.
		if (label.getSettings().getKind().equals(context.getString(StringIds.media_continuous))) {
			ansString = ansString + controlChar + "c" + ee + lineTerminator;
		}
		else {
			ansString = ansString + controlChar + "KcCL" + formatScaled(label.getSettings().getSharedLabel(), 3) + lineTerminator;
			ansString = ansString + controlChar + "c0000" + lineTerminator;
			if(label.getSettings().getKind().equals(context.getString(StringIds.media_black_mark))
					|| label.getSettings().getKind().equals(context.getString(StringIds.media_black_mark)))
				ansString = ansString + controlChar + "r" + lineTerminator;
			if(label.getSettings().getKind().equals(context.getString(StringIds.media_gap))
					|| label.getSettings().getKind().equals(context.getString(StringIds.media_notch)))
				ansString = ansString + controlChar + "e" + lineTerminator;
		}
		// Scaled by scaleFactor to four digits.
		ansString = ansString + controlChar + "KcLW" + formatPadded(label.getSettings().getSharedPath(), 4) + lineTerminator;
		// Port value times 10, sign dropped, kept to four digits.
		String port = "0000" + Integer.toString((int) Math.abs(Double.parseDouble(printerModel.getPort()) * 10.0));
		port = port.substring(port.length() - 4);
		ansString = ansString + controlChar + "Kf" + port + lineTerminator;
		// Only the reverse language setting adds the R line.
		if (printerModel.getLanguage().equals(resources.getString(StringIds.language_reverse))) {
			ansString = ansString + controlChar + "R" + lineTerminator;
		}
		
		ansString = ansString + separatorChar + "D" + lineTerminator;
		return ansString;
	}
	
	/**
	 * One line per section item until the first non-yes subtitle, with two long and two short
	 * dimension fields.
	 */
	private String buildDualCodes() {
		String code = "";
		String md;
		String ms;
		
		for (int row = 0; row < label.getSectionCount(); row++) {
			LayoutItem b = label.getSection(row);
			
			if (!b.getSubtitle().equals(textMarker)) {
				break;
			}
			
			// For rotation 0 the extra and region trade places as the first and second dimension.
			if (b.getSize().equals(typeOneCode)) {
				ms = b.getExtra();
				md = b.getRegion();
			}
			else {
				ms = b.getRegion();
				md = b.getExtra();
			}

			String mlLongX = formatPadded(ms, 4);
			String mlLongY = formatScaled(md, 4);
			// The short dimension is written twice, once scaled by scaleFactor and once by
			// dotScale.
			String mlShortY = formatPadded(b.getAuthor(), 4);
			String mlShortX = formatScaled(b.getAuthor(), 4);
			// Despite their names, y holds the formatX value and x the formatY value; the record
			// writes x first, matching the Y-then-X order of buildFrames.
			String y = formatX(b.getLabel());
			String x = formatY(b.getKind(), b.getRegion());
			code = code + "1X11000" + x + y + "b" + mlLongX + mlLongY + mlShortX + mlShortY + lineTerminator;
		}
		return code;
	}
	
	/**
	 * Printer section: fixed lines plus width, density, an optional cutter count and speed.
	 */
	private String buildPrinterSection() {
		String response = controlChar + "L" + lineTerminator;
		response = response + "D11" + lineTerminator;
		// Width padded to two digits: "8" gives H08, and "123" gives H23.
		String aa = "0" + printerModel.getWidth();
		response = response + "H" + aa.substring(aa.length() - 2) + lineTerminator;
		// Only the first character of the density is sent; an empty density throws.
		response = response + "P" + printerModel.getDensity().substring(0,1) + lineTerminator;
		response = response + "pC" + lineTerminator;
		response = response + "SG" + lineTerminator;
		response = response + "A2" + lineTerminator;
		String gName = printerModel.getCopies();
		
		// With no cutter chosen, nothing is added.
		if(gName.equals(resources.getString(StringIds.none_selected))) {
		}
		else {
			CutterDatabase database = new CutterDatabase(context);
			DeviceDetails b = database.findByName(gName);
			String nameToMatch = resources.getString(StringIds.cutter);
			
			// The count is added only when the device exists, has the cutter name and has an
			// address set. Each-label and default give 1, the every-n options use the device's
			// firmware field, and end-of-job uses quantity.
			if(b != null 
					&& b.getName().equals(nameToMatch)
					&& !b.getAddress().equals(resources.getString(StringIds.none))) {
				String bb = "1";
				if(b.getSerialNumber().equals(resources.getString(StringIds.cut_each_label))) 
					bb = "1";
				
				if(b.getSerialNumber().equals(resources.getString(StringIds.cut_default))) 
					bb = "1";			

				if(b.getSerialNumber().equals(resources.getString(StringIds.cut_every_n_labels))) 
					bb = b.getFirmware();

				if(b.getSerialNumber().equals(resources.getString(StringIds.cut_every_n_pages))) 
					bb = b.getFirmware();

				if(b.getSerialNumber().equals(resources.getString(StringIds.cut_end_of_job))) 
					bb = quantity;
			
				String ff = "0000" + bb;
				// No line ending follows, so the count shares its line with the R speed line.
				response = response + ":" + ff.substring(ff.length() - 4); 
			}
		}

		// Speed times 10, floored at 0: a speed of 2.5 gives R0025.
		String ff = "0000" + Integer.toString(Math.max(0, (int) (Double.parseDouble(printerModel.getSpeed()) * scaleFactor)));
		response = response + "R" + ff.substring(ff.length() - 4) + lineTerminator;
		return response;
	}

	private String buildTexts(boolean front) {		
		String response = 
				buildTextList(label.getMarkers(), front);
		return response;
	}
	
	/**
	 * Handles text items for one of two passes. With image true it draws Android-font items as
	 * bitmaps and downloads them; with image false it writes printer-font records. Each item is
	 * emitted in at most one of the two passes, chosen by its font and by skipText. A null entry,
	 * or one whose note equals the end note, stops the list.
	 */
	private String buildTextList(ArrayList<ItemBase> list, boolean image) {
		String response = "";
		
		for (int i = 0; i < list.size(); i++) {
			ItemBase text = list.get(i);
			
			if (text == null) {
				break;
			}
			
			// A null note is replaced with the default note on the item itself.
			if (text.getNote() == null) {
				text.setNote(resources.getString(StringIds.note_default));
			}
			
			if (text.getNote().equals(resources.getString(StringIds.note_end))) {
				break;
			}
			
			// counter fields always use the printer font
			if (text.getSize().equals(resources.getString(StringIds.counter))) {
				// The font is set on the item itself, so later passes over the same list see the
				// changed font too.
				text.setDate("Zebra Font 0");
			}
			
			FontProfile fontProfile = new FontProfile(context, text.getDate());
			String b2 = "0";
			
			// The printer-font path takes non-Android fonts, counter extras, or every item when
			// skipText is set; the bitmap path handles the rest.
			if (!fontProfile.getAndroidFont() 
					|| text.getExtra().equals(fontMarker)
					|| skipText) {
				double margin = 0;

				if (!image) {
					if (!text.getDate().equals(resources.getString(StringIds.default_font))) {
						fontProfile.convertFontName(text.getDate());
					}
					
					double startModeY = 0.5;
					
					if (isHoneywell 
							&& (text.getKind().equals(typeTwoCode) 
									|| text.getKind().equals(typeFourCode))) {
						startModeY = 0.43;
					}
					
					String lineSize;
					String lineShift;
					double shiftY;
					
					// Rotations 90 and 270 send tag and category unscaled and move X by category /
					// 2.5, negative at 90. Rotations 0 and 180 send tag × 1.7 and category ×
					// startModeY, and move Y by category / 2.5, negative at 180. For tag 4 and
					// category 6 at rotation 0, the sizes are 6 and 3 and Y shifts by 2.4.
					if (!text.getKind().equals(typeOneCode)
							&& !text.getKind().equals(typeThreeCode)) {
						lineSize = Integer.toString((int) (Double.parseDouble(text.getTag()) * 1.0));								
						lineShift = Integer.toString((int) (Double.parseDouble(text.getCategory()) * 1.0));	
						if (text.getKind().equals(typeTwoCode)) {
							margin = 0 - (Double.parseDouble(text.getCategory()) / 2.5);
							shiftY = 0;
						}
						else {
							margin = Double.parseDouble(text.getCategory()) / 2.5;
							shiftY = 0;
						}
					}
					
					else {
						lineSize = Integer.toString((int) (Double.parseDouble(text.getTag()) * 1.7));
						lineShift = Integer.toString((int) (Double.parseDouble(text.getCategory()) * startModeY));
						
						if (text.getKind().equals(typeOneCode)) {
							shiftY = Double.parseDouble(text.getCategory()) / 2.5;
						}
						
						else {
							shiftY = 0 - (Double.parseDouble(text.getCategory()) / 2.5);
						}
					}

					int line1 = Integer.parseInt(lineSize);
					int line2 = Integer.parseInt(lineShift);
				
					if (line1 > 9) {
						lineSize = Character.toString ((char) (line1 + 55));
					}				
					if (line2 > 9) {
						lineShift = Character.toString ((char) (line2 + 55));
					}

					String lineLayers;
				
					// The rotation digit again comes from the localized names; any other kind is
					// sent as 1.
					if (text.getKind().equals(resources.getString(StringIds.rotation_270))) {
						lineLayers = "4";
					}

					else if (text.getKind().equals(resources.getString(StringIds.rotation_90))) {
						lineLayers = "2";
					}

					else if (text.getKind().equals(resources.getString(StringIds.rotation_180))) {
						lineLayers = "3";
					}

					else {
						lineLayers = "1";
					}
									
					String sLongX = Double.toString(Double.parseDouble(text.getRegion()) + margin);
					String sLongY = Double.toString(Double.parseDouble(text.getAuthor()) + shiftY);
				
					String capLong1 = formatX(sLongX);
								
					String bitmapLabel;
					
					// Counter items print the counter's current value built from the item's extra.
					if (!text.getSize().equals(fontMarker)) {
						bitmapLabel = text.getLabel();
					}

					else {						
						CounterRecord r = 
								new CounterRecord(text.getExtra(), quantity, context);

						bitmapLabel = r.formatCurrent();
					}
				
					// formatY gets b of 0, so only the shifted author value is subtracted from the
					// label length.
					response = response + lineLayers + "9" + lineSize + lineShift + "000"
							+ formatY(sLongY, "0") + capLong1 + bitmapLabel + lineTerminator;
				}
			}
			
			else {
				if (image) {
					Paint stickerLabel = new Paint();
					stickerLabel.setColor(Color.BLACK);
					
					// Text size is category × 10 pixels; font names outside the three listed keep
					// sans serif.
					stickerLabel.setTextSize((int) (Double.parseDouble(text.getCategory()) * scaleFactor));	
					Typeface tface = Typeface.SANS_SERIF;

					if (text.getDate().equals("Android Serif")) {
						tface = Typeface.SERIF;
					}
					
					if (text.getDate().equals("Android Sans Serif")) {
						tface = Typeface.SANS_SERIF;
					}
					
					if (text.getDate().equals("Android Monospace")) {
						tface = Typeface.MONOSPACE;
					}						
					
					if (text.getSubtitle().equals(resources.getString(StringIds.font_style_bold))) {
						if (fontProfile.getBold()) {
							stickerLabel.setTypeface(Typeface.create(tface, Typeface.BOLD));
						}
					}
					
					if (text.getSubtitle().equals(resources.getString(StringIds.font_style_italic))) {
						if (fontProfile.getItalic()) {
							stickerLabel.setTypeface(Typeface.create(tface, Typeface.ITALIC));
						}
					}
					
					if (text.getSubtitle().equals(resources.getString(StringIds.font_style_bold_italic))) {
						if (fontProfile.getItalic()) {
							stickerLabel.setTypeface(Typeface.create(tface, Typeface.BOLD_ITALIC));
						}
					}
					
					Rect bounds = new Rect();
					stickerLabel.getTextBounds(text.getLabel(), 0, text.getLabel().length(), bounds);
					// The estimated width treats each character as tag wide, with a third of tag
					// between characters: "ABC" with tag 2 gives 6 + 2 × 0.67 = 7.33 units.
					float lineWidth = text.getLabel().length() * Float.parseFloat(text.getTag())
							+ (text.getLabel().length() - 1) * (Float.parseFloat(text.getTag()) / 3.0F);
					double lineDepth_ = lineWidth;
					// The horizontal scale stretches the drawn text to 80% of that width in
					// pixels, with 6% more for rotated text longer than five characters.
					float side_ = (float) (scaleFactor * lineDepth_ * 0.8 / bounds.width());
	
					if (text.getKind().equals(resources.getString(StringIds.rotation_90)) 
							|| text.getKind().equals(resources.getString(StringIds.rotation_270))) {
						if (text.getLabel().length() > 5) {
							side_ = (float) (side_ * 1.06);
						}
					}
					
					stickerLabel.setTextScaleX(side_);					
					// The gap is a tenth of the width, at least 1. For 7.33 it comes out 0 and is
					// raised to 1, so the bitmap is 83 pixels wide. A category of 6 adds a
					// lineHeight of 1.6, for a height of 76.
					int pixelGap = (int) (0.4 * lineDepth_ / 4.0);	
					if (pixelGap == 0) {
						pixelGap++;
					}
					
					double lineHeight = Double.parseDouble(text.getCategory()) / 3.0 * 0.8;
					lineWidth = lineWidth + pixelGap;
					int inch = (int) (scaleFactor * Double.parseDouble(Float.toString(lineWidth)));
					int inch_ = (int) ((Double.parseDouble(text.getCategory()) + lineHeight) * scaleFactor);
						
					Bitmap bitmap;
					// If a size is invalid, such as zero, the error is logged, a toast is shown
					// and the text built so far is returned, dropping the remaining items.
					try {
						bitmap = Bitmap.createBitmap(inch, inch_, Bitmap.Config.ARGB_8888);
					}
					
					catch (IllegalArgumentException e) {
						logger.logError(
								PrinterCommandBuilder.class.getSimpleName(),
								new Object(){}.getClass().getEnclosingMethod().getName(),
								e.getMessage());
						Toast.makeText(context, resources.getString(StringIds.error_print_image), Toast.LENGTH_LONG).show();
						return response;
					}
					
					String a2;
				
					// Rotation 0 uses the region, and the author minus the category. Rotation 90
					// subtracts lineHeight from the region and adds (width × 0.9 + gap) × 1.2 to
					// the author. Rotation 180 subtracts 1.2 widths from the region. Rotation 270
					// subtracts category plus lineHeight from both. Other kinds use 0 and 0, and
					// negative results become 0.
					if (text.getKind().equals(typeOneCode)) {
						a2 = text.getRegion();
						b2 = Double.toString(Double.parseDouble(text.getAuthor()) 
								- Double.parseDouble(text.getCategory()));
					}
					else {
						a2 = "0";
						b2 = "0";
					}
				
					if (text.getKind().equals(typeTwoCode)) {
						a2 = Double.toString(Double.parseDouble(text.getRegion()) - lineHeight);
						b2 = Double.toString(Double.parseDouble(text.getAuthor()) 
								+ (lineDepth_ * 0.9 + pixelGap) * 1.2);
					}	
						
					if (text.getKind().equals(typeThreeCode)) {
						a2 = Double.toString(Double.parseDouble(text.getRegion()) - lineWidth * 1.2);
						b2 = text.getAuthor();
						if (Double.parseDouble(b2) < 0) b2 = "0";
					}
					
					if (text.getKind().equals(typeFourCode)) {
						a2 = Double.toString(Double.parseDouble(text.getRegion()) - Double.parseDouble(text.getCategory()) - lineHeight);
						b2 = Double.toString(Double.parseDouble(text.getAuthor()) - Double.parseDouble(text.getCategory()) - lineHeight);
					}							
						
					String a3 = a2;
					String b3 = b2;
						
					if (Double.parseDouble(a3) < 0) a2 = "0";
					if (Double.parseDouble(b3) < 0) b2 = "0";
												
					Canvas canvas = new Canvas();
					canvas.setBitmap(bitmap);
					// The baseline sits at category × 10 pixels, equal to the text size, leaving
					// lineHeight of space below.
					canvas.drawText(text.getLabel(), 1.0F, 
							(int) (scaleFactor * Double.parseDouble(text.getCategory())), stickerLabel);

					// Each bitmap is named "Letras" plus its index in the list.
					response = response + 
							encodeBitmap(bitmap, Float.toString(lineWidth), 
									Double.toString(Double.parseDouble(text.getCategory()) + lineHeight), 
									a2, b2, text.getKind(), "Letras" + i, false);
				}
			}
		}
		
		return response;
	}
	
	private String formatPadded(String a, int length) {
		// Same as formatScaled but scaled by scaleFactor.
		String aa = "0000" + Integer.toString((int) (Double.parseDouble(a) * scaleFactor));
		return aa.substring(aa.length() - length);
	}
	
	private void initStrings() {
		// The rotation, barcode and marker names come from resources, so the comparisons follow
		// the device language.
		lineTerminator = "\r\n";
		typeOneCode = resources.getString(StringIds.rotation_0);
		typeTwoCode = resources.getString(StringIds.rotation_90);
		typeThreeCode = resources.getString(StringIds.rotation_180);
		typeFourCode = resources.getString(StringIds.rotation_270);
		typeFiveCode = resources.getString(StringIds.orientation_vertical);
		startTagCode = resources.getString(StringIds.barcode_ean13);
		endTagCode = resources.getString(StringIds.barcode_ean8);
		lineStartCode = resources.getString(StringIds.barcode_code39);
		lineEndCode = resources.getString(StringIds.barcode_code39_full);
		pictureStartCode = resources.getString(StringIds.barcode_code128);
		pictureEndCode = resources.getString(StringIds.barcode_code128_b);
		imageCode = resources.getString(StringIds.barcode_code128_c);
		fontMarker = resources.getString(StringIds.counter);
		textMarker = context.getResources().getString(StringIds.yes);
	}

	/**
	 * Turns a bitmap into one dot per pixel, rotates it by numberOfLines_, and returns the
	 * download block: a load line, one hex line per row, and an end line. Width and height are in
	 * label units, ansString and newTag are the left and top positions, and datalist is the
	 * graphic name. The placement and cleanup lines go to graphicsCommands and graphicsFooter
	 * instead of being returned.
	 */
	private String encodeBitmap(Bitmap devicebmp, String lineWidth_, String lineHeight, 
			String ansString, String newTag, String numberOfLines_, 
			String datalist, boolean cleanImage) {
		String cmds = "";
		String b;
		int width;
		int height;
		int[][] mat;
		
		int pixelValue;
		int g;
		int redValue, greenValue, blueValue;
		
		// For 90 and 270 the matrix follows the bitmap's rows. For 0 and 180, width and height
		// swap meaning, and the loops below index pixels to match.
		if (!numberOfLines_.equals(typeOneCode) && !numberOfLines_.equals(typeThreeCode)) {
			width = (int) (Double.parseDouble(lineWidth_) * scaleFactor);
			height = (int) (Double.parseDouble(lineHeight) * scaleFactor);
			mat = new int[height][width];
		}
		else {
			width = (int) (Double.parseDouble(lineHeight) * scaleFactor);
			height = (int) (Double.parseDouble(lineWidth_) * scaleFactor);
			mat = new int[width][height];
		}

		double columns = 0.0;
		double rows;

		if (numberOfLines_.equals(typeOneCode)) {
			for (int j = 0; j < width; j++) {
				for (int x = 0; x < height; x++) {
					// Opaque black sets the dot.
					pixelValue = flattenOnWhite(devicebmp.getPixel(x, j));
					if (pixelValue == Color.BLACK) g = 1;
					else g = 0;
					
					// cleanImage also sets a dot when any channel is under 100, so red 120, green
					// 90, blue 200 prints.
					if (cleanImage) {
						redValue = (pixelValue >> 16) & 0xff;
						greenValue =  (pixelValue >> 8) & 0xff;
						blueValue =  (pixelValue) & 0xff;
					
						if (redValue < 100 || greenValue < 100 || blueValue < 100) g = 1;
					}
					
					mat[j][x] = g;
				}
			}
			
			rows = (int) (Double.parseDouble(lineHeight) * scaleFactor);
			columns = (int) (Double.parseDouble(lineWidth_) * scaleFactor);
		}
		
		else if (numberOfLines_.equals(typeTwoCode)) {			
			// Rotation 90 reads each column from the bottom up, flipping the rows; the later
			// transpose completes the turn.
			for (int x = 0; x < width; x++) {
				int y_ = 0;
				for (int j = height - 1; j >= 0; j--) {
					pixelValue = flattenOnWhite(devicebmp.getPixel(x, j));
					if (pixelValue == Color.BLACK) g = 1;
					else g = 0;
					
					if (cleanImage) {
						redValue = (pixelValue >> 16) & 0xff;
						greenValue =  (pixelValue >> 8) & 0xff;
						blueValue =  (pixelValue) & 0xff;
					
						if (redValue < 100 || greenValue < 100 || blueValue < 100) g = 1;
					}
				
					mat[y_][x] = g;
					y_++;
				}
			}
			
			rows = (int) (Double.parseDouble(lineWidth_) * scaleFactor);
			columns = (int) (Double.parseDouble(lineHeight) * scaleFactor);
		}
		
		else if (numberOfLines_.equals(typeThreeCode)) {
			// Rotation 180 reverses both directions.
			int y_ = 0;
			for (int x = width - 1; x >= 0; x--) {
				int index = 0;
				for (int j = height - 1; j >= 0; j--) {
					pixelValue = flattenOnWhite(devicebmp.getPixel(j, x));
					if (pixelValue == Color.BLACK) g = 1;
					else g = 0;
					
					if (cleanImage) {
						redValue = (pixelValue >> 16) & 0xff;
						greenValue =  (pixelValue >> 8) & 0xff;
						blueValue =  (pixelValue) & 0xff;
					
						if (redValue < 100 || greenValue < 100 || blueValue < 100) g = 1;
					}
					
					mat[y_][index] = g;
					index++;
				}
				
				y_++;
			}
			
			rows = (int) (Double.parseDouble(lineHeight) * scaleFactor);
			columns = (int) (Double.parseDouble(lineWidth_) * scaleFactor);
		}
		
		else if (!numberOfLines_.equals(typeFourCode)) {
			rows = 0.0;
		}
		
		else {
			// Rotation 270 reverses the columns, and the transpose below completes the turn.
			int x_ = 0;
			for (int j = width - 1; j >= 0; j--) {
				for (int x = 0; x < height; x++) {
					pixelValue = flattenOnWhite(devicebmp.getPixel(j, x));
					if (pixelValue == Color.BLACK) g = 1;
					else g = 0;
					
					if (cleanImage) {
						redValue = (pixelValue >> 16) & 0xff;
						greenValue =  (pixelValue >> 8) & 0xff;
						blueValue =  (pixelValue) & 0xff;
					
						if (redValue < 100 || greenValue < 100 || blueValue < 100) g = 1;
					}
					
					mat[x][x_] = g;
				}
				
				x_++;
			}
			
			rows = (int) (Double.parseDouble(lineWidth_) * scaleFactor);
			columns = (int) (Double.parseDouble(lineHeight) * scaleFactor);
		}
		int _width_ = (int) (columns / 8.0); 
		
		int rem = (int) (columns % 8.0); 
		
		if (rem > 0) _width_++;
		double paddedColumns = columns + rem;		
		if(_width_ / 2 > 0)	_width_++;	
		b = Integer.toString(_width_);
		b = Double.toString(_width_ * rows);
		int rowTotal = (int) rows;
		// Cells beyond the source matrix stay 0; for 90 and 270 the copy is transposed.
		int[][] mat_ = new int[rowTotal][(int) paddedColumns];
	
		for (int x = 0; x < rows; x += 1) {
			double i_ = x;	
			int i = (int) (i_ / 1);
			
			for (int j_ = 0; j_ < paddedColumns; j_ += 1) {
				double j = j_;	
				int j__ = (int) (j / 1);
				
				if (i < width
						&& j__ < height) {
					if (!numberOfLines_.equals(typeOneCode) 
							&& !numberOfLines_.equals(typeThreeCode)) {
						mat_[x][j_] = mat[j__][i];
					}
					else mat_[x][j_] = mat[i][j__];
				}				
			}
		}
		
		// With isHoneywell only every second row is sent, halving the height; rows go from last to
		// first.
		int a = isHoneywell ? 2 : 1;
		
		for (int x = rowTotal - 1; x >= 0; x -= a) {
			String rowHex = "";
			// each group of four dots becomes one hex digit
			for (int j = 0; j < paddedColumns; j = j + 4) {
				// Reads past the row end count as 0, so a final partial group of two set cells
				// becomes "1100", digit C.
				b = Integer.toString(mat_[x][j]);
				try {
					b += Integer.toString(mat_[x][j + 1]);
				} catch (ArrayIndexOutOfBoundsException e) {
					b += "0";
				}

				try {
					b += Integer.toString(mat_[x][j + 2]);
				} catch (ArrayIndexOutOfBoundsException e) {
					b += "0";
				}

				try {
					b += Integer.toString(mat_[x][j + 3]);
				} catch (ArrayIndexOutOfBoundsException e) {
					b += "0";
				}

				if (b.equals("0000")) { 
					rowHex += "0";
				}
				if (b.equals("0001")) { 
					rowHex += "1";
				}
				if (b.equals("0010")) { 
					rowHex += "2";
				}
				if (b.equals("0011")) { 
					rowHex += "3";
				}
				if (b.equals("0100")) { 
					rowHex += "4";
				}
				if (b.equals("0101")) { 
					rowHex += "5";
				}
				if (b.equals("0110")) {
					rowHex += "6";
				}
				if (b.equals("0111")) {
					rowHex += "7";
				}
				if (b.equals("1000")) { 
					rowHex += "8";
				}
				if (b.equals("1001")) {
					rowHex += "9";
				}
				if (b.equals("1010")) { 
					rowHex += "A";
				}
				if (b.equals("1011")) { 
					rowHex += "B";
				}
				if (b.equals("1100")) { 
					rowHex += "C";
				}
				if (b.equals("1101")) {
					rowHex += "D";
				}
				if (b.equals("1110")) {
					rowHex += "E";
				}
				if (b.equals("1111")) { 
					rowHex += "F";
				}
			}
			
			// An odd digit count gets a trailing 0 so the row is whole bytes; ten digits give five
			// bytes, and the line starts "805".
			if (rowHex.length() % 2 != 0) {
				rowHex += "0";
			}

			cmds += "80" + Integer.toHexString(rowHex.length() / 2).toUpperCase() + rowHex
					+ lineTerminator;
		}

		// FFFF closes the row data.
		cmds += "FFFF";
		cmds += lineTerminator;
		ansString = formatX(ansString);
		// Top plus height goes through formatY, so the graphic is placed by its far edge, like the
		// other items.
		newTag = formatY(newTag, lineHeight);

		String loadCode = controlChar + "IGAF" + datalist + lineTerminator;
		
		String moveCode = loadCode + cmds;

		// Placement is deferred: buildOutput writes these lines only after all records and
		// downloads.
		graphicsCommands += "1Y11000" + newTag + ansString + datalist + lineTerminator;
		graphicsFooter += "" + 
				controlChar + "xGG" + datalist + lineTerminator;
		graphicsFooter += "" + 
				controlChar + "zG" + lineTerminator;
		return moveCode;
	}

	/**
	 * Order matters: every encodeBitmap call happens in the download builders before
	 * graphicsCommands is appended. A builder moved after that point would add placements that
	 * never reach output.
	 */
	private void buildOutput() {
		output = "";
		output = output + buildHeader();
		if (label.getDrawingCount() > 0) {
			output = output + buildCircles();
		}
		if (label.getNoteCount() > 0) {
			output = output + buildImages();
		}
		if (label.getMarkerCount() > 0) {
			// The true pass draws Android-font text as bitmaps; the false passes below write the
			// printer-font records.
			output = output + buildTexts(true);
		}
		if (label.getLayerCount() > 0) {
			output = output + buildTextElements(true);
		}
		output = output + buildPrinterSection();
		if (label.getShapeCount() > 0) {
			output = output + buildBoxItems();
		}
		if (label.getLineCount() > 0) {
			output = output + buildEncodedItems();
		}
		if (label.getStickerCount() > 0) {
			output = output + buildLineItems();
		}
		if (label.getBadgeCount() > 0) {
			output = output + buildCharItems();
		}
		if (label.getImageCount() > 0) {
			output = output + buildCodeItems();
		}
		if (label.getTextCount() > 0) {
			output = output + buildBarcodeItems();
		}
		if (label.getElementCount() > 0) {
			output = output + buildFieldItems();
		}
		if (label.getSectionCount() > 0) {
			output = output + buildDualCodes();
		}
		if (label.getFrameCount() > 0) {
			output = output + buildFrames();
		}
		if (label.getMarkerCount() > 0) {
			output = output + buildTexts(false);
		}
		if (label.getLayerCount() > 0) {
			output = output + buildTextElements(false);
		}
		
		output = output + graphicsCommands;
		// The footer sits between the placements and the graphic cleanup lines.
		output = output + buildFooter();
		output = output + graphicsFooter;
	}
	
	/**
	 * Returns the string built in the constructor; repeated calls do not rebuild it.
	 */
	public String getOutput() {
		return output;
	}
}
