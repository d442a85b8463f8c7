/*
 * Reads a label template line by line and rebuilds it as a Project of typed elements, then records
 * the template in the label history unless it is the history or default template. loadElements,
 * run by the constructor, and loadTemplate read the file through LabelManager and TemplateReader,
 * while parseTemplate takes text directly. All three pass each line to parseElement, which picks a
 * parser for each element kind from the line's five-character prefix. Each parser splits a line
 * into a fixed-width key and a value, stores the value in that kind's fields, and on its STOP key
 * builds the element from those fields and adds it to doc. doc is created only in parseSetElement,
 * so a SET line must be read before any element STOP line. The fields, counters and doc are shared
 * by every call on the instance.
 */
package app.label;

import android.app.Activity;
import android.content.Context;

import app.logging.ErrorLogger;
import app.model.BadgeElement;
import app.model.BarcodeField;
import app.model.CodabarElement;
import app.model.ConfigItem;
import app.model.DetailedItem;
import app.model.DrawElement;
import app.model.Ean128Element;
import app.model.Element;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.ItemTable;
import app.model.LayoutItem;
import app.model.Project;
import app.model.SavedItem;
import app.model.StickerElement;
import app.model.ThumbnailItem;
import app.store.LabelHistoryDatabase;
import res.StringIds;

import java.util.ArrayList;

/**
 * Extends Activity but is built directly with a Context and a template name. All parsing state
 * lives in instance fields that persist between lines and between calls, so one instance builds up
 * one document.
 */
public class LabelTemplateActivity extends Activity {
	
	/*
	  Reads Template file
	*/
	
	private Project doc; //Holds the pointer to our document
	/**
	 * Name of the template file: it is used to read the file and is compared with the history and
	 * default template names to decide whether to record history.
	 */
	private String templateName;
	/**
	 * Scratch values for the line being parsed: valueLength is the full line length, key is its
	 * fixed-width tag and value is everything after the tag. Each parser overwrites all three on
	 * every call.
	 */
	private int valueLength;
	private String key;
	private String value;
	/**
	 * Used for resource strings (barcode type names, template names, error texts) and passed to
	 * ConfigItem, ItemTable, the history database and the file readers.
	 */
	private Context context;
	/**
	 * Receives parse failures from parseElement and parseSetElement, together with the exception
	 * message.
	 */
	private ErrorLogger errorReporter;
		
	//Set
	private String setName  = null;
	/**
	 * These values and setName above are collected from [[SET-...]] lines and read into a
	 * ConfigItem when the SET stop key arrives; any setting that never appeared stays null.
	 */
	private String setWidth  = null;
	private String setHeight  = null;
	private String setColumns  = null;
	private String setMedia  = null;
	private String setRotation  = null;
	private String setFiles  = null;
	private String setUpdate  = null;
	private String setColor  = null;
	//Barcode
	private String barItemId  = null;
	/**
	 * These barcode values and barItemId above accumulate from [[BAR-...]] lines until the BAR
	 * stop key. None are reset after an element is built, so a later barcode that omits a key
	 * keeps the previous barcode's value.
	 */
	private String barParentId  = null;
	private String barName  = null;
	private String barValueType  = null;
	private String barValueKey  = null;
	private String barData  = null;
	private String barType  = null;
	private String barRotation  = null;
	private String barPosX  = null;
	private String barPosY  = null;
	private String barBarSize1  = null;
	private String barBarSize2  = null;
	private String barHeight  = null;
	private String barMultiplier  = null;
	private String barSubText  = null;
	private String barCheckDigit  = null;
	private String barVisible  = null;
	private String barStatus  = null;
	private String itf14Text  = null;
	private String itf14Width  = null;
	private String itf14Spacing  = null;
	private String codabarPitch  = null;
	private String codabarSpacing  = null;
	/**
	 * Six slots each for GS1-128 application identifiers, value types, value keys and date types.
	 * Keys ending in the digits 1 to 6 fill them, and the slot index is the digit minus one, so
	 * GS1IA3 lands in index 2. Slots never given a value stay null.
	 */
	private String gs1AppIds[] = new String[6];
	private String gs1ValueTypes[] = new String[6];
	private String gs1ValueKeys[] = new String[6];
	private String gs1DateTypes[] = new String[6];	
	private String barSystemSize  = null;
	private String barWidthProp  = null;
	private String barHeightProp  = null;
	private String barChars  = null;
	private String barErrorCorrection  = null;
	private String barStyle  = null;
	private String barColumns  = null;
	private String barLines  = null;
	private String barQrMode  = null;
	private String barQrMask  = null;
	private String barQrLineWidth  = null;	
	//Text
	private String textItemId  = null;
	/**
	 * Text values from [[TEX-...]] lines; like the barcode fields, they carry over from one text
	 * element to the next.
	 */
	private String textParentId  = null;
	private String textName  = null;
	private String textValueType  = null;
	private String textKeyType  = null;
	private String textData  = null;
	private String textRotation  = null;
	private String textPosX  = null;
	private String textPosY  = null;
	private String textFontFamily  = null;
	private String textFontType  = null;
	private String textHeight  = null;
	private String textFontWidth  = null;
	private String textVisible  = null;
	private String textAutoScale  = null;
	private String textStatus  = null;
	private String textColor  = null;
	//Paragraph
	private String paramItemId  = null;
	/**
	 * Paragraph values from [[PAR-...]] lines: the same set as a text, plus block width and
	 * height, vertical spacing and both alignments.
	 */
	private String paramParentId  = null;
	private String paramName  = null;
	private String paramValueType  = null;
	private String paramKeyType  = null;
	private String paramData  = null;
	private String paramRotation  = null;
	private String paramPosX  = null;
	private String paramPosY  = null;
	private String paramFontFamily  = null;
	private String paramFontType  = null;
	private String paramHeight  = null;
	private String paramFontWidth  = null;
	private String paramVisible  = null;
	private String paramAutoScale  = null;
	private String paramParWidth  = null;
	private String paramParHeight  = null;
	private String paramParVSpace  = null;
	private String paramParHAlign  = null;
	private String paramParVAlign  = null;
	private String paramStatus  = null;
	private String paramColor  = null;
	//Line
	private String lineItemId  = null;
	/**
	 * Line values from [[LIN-...]] lines, kept until a later line overwrites them.
	 */
	private String lineParentId  = null;
	private String lineFontName  = null;
	private String linePosX  = null;
	private String linePosY  = null;
	private String lineOrientation  = null;
	private String lineLength  = null;
	private String lineWidth  = null;
	private String lineStatus  = null;
	private String lineVisible  = null;
	private String lineColor  = null;
	//Rectangle
	private String rectItemId  = null;
	/**
	 * Rectangle values from [[RCT-...]] lines, kept until a later line overwrites them.
	 */
	private String rectParentId  = null;
	private String rectFontName  = null;
	private String rectPosX  = null;
	private String rectPosY  = null;
	private String rectRotation  = null;
	private String rectHeight  = null;
	private String rectBase  = null;
	private String rectLineWidth  = null;
	private String rectStatus  = null;
	private String rectRoundness  = null;
	private String rectVisible  = null;
	private String rectColor  = null;
	//Picture
	private String picItemId  = null;
	/**
	 * Picture values from [[PIC-...]] lines, kept until a later line overwrites them.
	 */
	private String picParentId  = null;
	private String picFileName  = null;
	private String picPosX  = null;
	private String picPosY  = null;
	private String picRotation  = null;
	private String picLength  = null;
	private String picPath  = null;
	private String picWidth  = null;
	private String picStatus  = null;
	private String picVisible  = null;
	//Ellipse
	private String ellipseItemId  = null;
	/**
	 * Ellipse values from [[ELL-...]] lines, kept until a later line overwrites them.
	 */
	private String ellipseParentId  = null;
	private String ellipseFontName  = null;
	private String ellipsePosX  = null;
	private String ellipsePosY  = null;
	private String ellipseRotation  = null;
	private String ellipseHeight  = null;
	private String ellipseWidth  = null;
	private String ellipseRatio  = null;
	private String ellipseLineWidth  = null;
	private String ellipseStatus  = null;
	private String ellipseVisible  = null;
	private String ellipseColor  = null;

	//Create a array of elements for each element class
	private Element[] genericBarcodes = new Element[999];
	/**
	 * One fixed array per element class, including genericBarcodes above. The matching counter is
	 * the next free slot, so each array takes at most 999 elements of its kind, and one more would
	 * index past the end.
	 */
	private BarcodeField[] barcodes = new BarcodeField[999];
	private CodabarElement[] codabarCodes = new CodabarElement[999];
	private Ean128Element[] gs1Codes = new Ean128Element[999];
	private BadgeElement[] qrCodes = new BadgeElement[999];
	private ImageElement[] dataMatrixCodes = new ImageElement[999];
	private StickerElement[] pdf417Codes = new StickerElement[999];
	private ItemBase[] texts = new ItemBase[999];
	private DetailedItem[] paragraphs = new DetailedItem[999];
	private SavedItem[] lines = new SavedItem[999];
	private LayoutItem[] rects = new LayoutItem[999];
	private ThumbnailItem[] pictures = new ThumbnailItem[999];
	private DrawElement[] ellipses = new DrawElement[999];
	
	//Counters
	private int genericBarcodeCount = 0;
	/**
	 * Counters, including genericBarcodeCount above. Each starts at 0 and is raised only after its
	 * element has been added to doc.
	 */
	private int barcodeCount = 0;
	private int codabarCount = 0;
	private int gs1Count = 0;
	private int paragraphCount = 0;
	private int textCount = 0;
	private int lineCount = 0;
	private int qrCount = 0;
	private int dataMatrixCount = 0;
	private int pdf417Count = 0;
	private int rectCount = 0;
	private int ellipseCount = 0;
	private int pictureCount = 0;

	/**
	 * The ConfigItem built from the most recent complete SET block; it is passed to the new
	 * Project at the same moment.
	 */
	private ConfigItem settings;
	
	/**
	 * Parses the template at once, then records it in history. templateName and context must be
	 * set before loadElements runs, because it reads both.
	 */
	public LabelTemplateActivity(Context ctx, String templateFileName) {
		
		this.templateName = templateFileName;
		this.context = ctx;
		this.errorReporter = new ErrorLogger(context);
		
		loadElements();
		
		//Define here if we want to add it to history database, then add it
		boolean addHistory = true;
		LabelHistoryDatabase db = new LabelHistoryDatabase(ctx);
		
		//If we load the history or the default template, don't add it to history again
		if (templateFileName.equals(context.getString(StringIds.historyTemplateName)) || templateFileName.equals(context.getString(StringIds.defaultTemplateName))) {
			addHistory = false;
		}
		
		// A template whose name equals the historyTemplateName or defaultTemplateName resource
		// string is skipped, so loading either of them does not add a new history entry.
		if (addHistory) {
			db.addToHistory(templateFileName);
			db.close();
		}		
	}

	/**
	 * Handles one [[BAR...]] line. The first 14 characters are the key and the rest is the value,
	 * so [[BAR-__POSX]]120 stores 120 in barPosX. Keys are tested one after another, and an
	 * unknown key changes nothing. A line shorter than 14 characters throws
	 * StringIndexOutOfBoundsException, which parseElement catches and logs.
	 */
	private void parseBarcodeElement(String elementsData) {
		valueLength = elementsData.length();
				key = elementsData.substring(0, 14);
				value = elementsData.substring(14, valueLength);
				
				if (key.equals("[[BAR-___IID]]")) {
					barItemId = value;
				}
				if (key.equals("[[BAR-___PID]]")) {
					barParentId = value;
				}
				if (key.equals("[[BAR-__NAME]]")) {
					barName = value;
				}
				if (key.equals("[[BAR-_VTYPE]]")) {
					barValueType = value;
				}
				if (key.equals("[[BAR-__VKEY]]")) {
					barValueKey = value;
				}
				if (key.equals("[[BAR-_BDATA]]")) {
					barData = value;
				}
				if (key.equals("[[BAR-_BTYPE]]")) {
					barType = value;
				}
				if (key.equals("[[BAR-ROTATE]]")) {
					barRotation = value;
				}
				if (key.equals("[[BAR-__POSX]]")) {
					barPosX = value;
				}
				if (key.equals("[[BAR-__POSY]]")) {
					barPosY = value;
				}
				if (key.equals("[[BAR-BSIZE1]]")) {
					barBarSize1 = value;
				}
				if (key.equals("[[BAR-BSIZE2]]")) {
					barBarSize2 = value;
				}
				if (key.equals("[[BAR-HEIGHT]]")) {
					barHeight = value;
				}
				if (key.equals("[[BAR-MULTIP]]")) {
					barMultiplier = value;
				}
				if (key.equals("[[BAR-SBTEXT]]")) {
					barSubText = value;
				}
				if (key.equals("[[BAR-SCDIGT]]")) {
					barCheckDigit = value;
				}
				if (key.equals("[[BAR-VISIBL]]")) {
					barVisible = value;
				}
				if (key.equals("[[BAR-ITF14T]]")) {
					itf14Text = value;
				}
				if (key.equals("[[BAR-ITF14W]]")) {
					itf14Width = value;
				}
				if (key.equals("[[BAR-ITF14S]]")) {
					itf14Spacing = value;
				}
				if (key.equals("[[BAR-STATUS]]")) {
					barStatus = value;
				}
				
				if (key.equals("[[BAR-CODABP]]")) {
					codabarPitch = value;
				}
				if (key.equals("[[BAR-CODABS]]")) {
					codabarSpacing = value;
				}
				
				if (key.equals("[[BAR-GS1IA1]]")) {
					gs1AppIds[0] = value;
				}
				if (key.equals("[[BAR-GS1IA2]]")) {
					gs1AppIds[1] = value;
				}
				if (key.equals("[[BAR-GS1IA3]]")) {
					gs1AppIds[2] = value;
				}
				if (key.equals("[[BAR-GS1IA4]]")) {
					gs1AppIds[3] = value;
				}
				if (key.equals("[[BAR-GS1IA5]]")) {
					gs1AppIds[4] = value;
				}
				if (key.equals("[[BAR-GS1IA6]]")) {
					gs1AppIds[5] = value;
				}
				
				if (key.equals("[[BAR-GS1VT1]]")) {
					gs1ValueTypes[0] = value;
				}
				if (key.equals("[[BAR-GS1VT2]]")) {
					gs1ValueTypes[1] = value;
				}
				if (key.equals("[[BAR-GS1VT3]]")) {
					gs1ValueTypes[2] = value;
				}
				if (key.equals("[[BAR-GS1VT4]]")) {
					gs1ValueTypes[3] = value;
				}
				if (key.equals("[[BAR-GS1VT5]]")) {
					gs1ValueTypes[4] = value;
				}
				if (key.equals("[[BAR-GS1VT6]]")) {
					gs1ValueTypes[5] = value;
				}
				
				
				if (key.equals("[[BAR-GS1VK1]]")) {
					gs1ValueKeys[0] = value;
				}
				if (key.equals("[[BAR-GS1VK2]]")) {
					gs1ValueKeys[1] = value;
				}
				if (key.equals("[[BAR-GS1VK3]]")) {
					gs1ValueKeys[2] = value;
				}
				if (key.equals("[[BAR-GS1VK4]]")) {
					gs1ValueKeys[3] = value;
				}
				if (key.equals("[[BAR-GS1VK5]]")) {
					gs1ValueKeys[4] = value;
				}
				if (key.equals("[[BAR-GS1VK6]]")) {
					gs1ValueKeys[5] = value;
				}
				
				
				if (key.equals("[[BAR-GS1DT1]]")) {
					gs1DateTypes[0] = value;
				}
				if (key.equals("[[BAR-GS1DT2]]")) {
					gs1DateTypes[1] = value;
				}
				if (key.equals("[[BAR-GS1DT3]]")) {
					gs1DateTypes[2] = value;
				}
				if (key.equals("[[BAR-GS1DT4]]")) {
					gs1DateTypes[3] = value;
				}
				if (key.equals("[[BAR-GS1DT5]]")) {
					gs1DateTypes[4] = value;
				}
				if (key.equals("[[BAR-GS1DT6]]")) {
					gs1DateTypes[5] = value;
				}
								
				if (key.equals("[[BAR-SYSIZE]]")) {
					barSystemSize = value;
				}
				if (key.equals("[[BAR-WIPROP]]")) {
					barWidthProp = value;
				}
				if (key.equals("[[BAR-HEPROP]]")) {
					barHeightProp = value;
				}
				if (key.equals("[[BAR-BCHARS]]")) {
					barChars = value;
				}
				if (key.equals("[[BAR-ERCORR]]")) {
					barErrorCorrection = value;
				}
				if (key.equals("[[BAR-BSTYLE]]")) {
					barStyle = value;
				}
				if (key.equals("[[BAR-BCOLNU]]")) {
					barColumns = value;
				}
				if (key.equals("[[BAR-BLINNU]]")) {
					barLines = value;
				}
								
				if (key.equals("[[BAR-QRMODE]]")) {
					barQrMode = value;
				}
				if (key.equals("[[BAR-QRMASK]]")) {
					barQrMask = value;
				}
				if (key.equals("[[BAR-QRLINW]]")) {
					barQrLineWidth = value;
				}
				
				// The stop key ends a barcode block. barType is compared with localized type names
				// from resources to choose the element class and the Project method that receives
				// it; any type not listed becomes a plain Element. Only the fields that class
				// takes are passed, so the Codabar pitch and spacing, for example, are not used
				// for a QR-Code. barType must be set by this point, because equals is called on
				// it.
				if (key.equals("[[BAR-__STOP]]")) {
					// Create our element and add it to document
					if (barType.equals(context.getResources().getString(StringIds.barcodeTypeItf14))) { //ITF-14
					barcodes[barcodeCount] = new BarcodeField(barItemId, barParentId, barName, barValueType, barValueKey, barData, barType, barRotation, barPosX, barPosY, barBarSize1, barBarSize2, barHeight, barMultiplier, barSubText, barCheckDigit, barVisible, barStatus, itf14Text, itf14Width, itf14Spacing);
					doc.addShape(barcodes[barcodeCount]); //add the element to document
					
					barcodeCount++;
					} else if (barType.equals(context.getResources().getString(StringIds.barcodeTypeQrCode))) { //QR-Code
						qrCodes[qrCount] = new BadgeElement(barItemId, barParentId, barName, barValueType, barValueKey, barData, barType, barRotation, barPosX, barPosY, barBarSize1, barBarSize2, barHeight, barMultiplier, barSubText, barCheckDigit, barVisible, barStatus, barQrMode, barChars, barQrMask, barQrLineWidth, barErrorCorrection);
						doc.addBadge(qrCodes[qrCount]);
						
						qrCount++;
					} else if (barType.equals(context.getResources().getString(StringIds.barcodeTypeDataMatrix))) { //DataMatrix
						dataMatrixCodes[dataMatrixCount] = new ImageElement(barItemId, barParentId, barName, barValueType, barValueKey, barData, barType, barRotation, barPosX, barPosY, barBarSize1, barBarSize2, barHeight, barMultiplier, barSubText, barCheckDigit, barVisible, barStatus, barSystemSize, barWidthProp, barHeightProp, barErrorCorrection, barChars);
						doc.addImage(dataMatrixCodes[dataMatrixCount]);
						
						dataMatrixCount++;
					} else if (barType.equals(context.getResources().getString(StringIds.barcodeTypePdf417))) { //PDF417
						pdf417Codes[pdf417Count] = new StickerElement(barItemId, barParentId, barName, barValueType, barValueKey, barData, barType, barRotation, barPosX, barPosY, barBarSize1, barBarSize2, barHeight, barMultiplier, barSubText, barCheckDigit, barVisible, barStatus, barSystemSize, barWidthProp, barHeightProp, barErrorCorrection, barStyle, barColumns, barLines);
						doc.addSticker(pdf417Codes[pdf417Count]);
						
						pdf417Count++;
					} else if (barType.equals(context.getResources().getString(StringIds.barcodeTypeCodabar))) { //Codabar
						codabarCodes[codabarCount] = new CodabarElement(barItemId, barParentId, barName, barValueType, barValueKey, barData, barType, barRotation, barPosX, barPosY, barBarSize1, barBarSize2, barHeight, barMultiplier, barSubText, barCheckDigit, barVisible, barStatus, codabarPitch, codabarSpacing);
						doc.addText(codabarCodes[codabarCount]);
						
						codabarCount++;
					} else if (barType.equals(context.getResources().getString(StringIds.barcodeTypeGs1128))) { //GS1-128
						
						// New arrays are filled from the six GS1 slots, so the table receives
						// arrays that the parser will not overwrite when the next GS1-128
						// barcode's keys arrive.
						String[] appIds = new String[6];
						String[] valueTypes = new String[6];
						String[] valueKeys = new String[6];
						String[] dateTypes = new String[6];
						
						for (int i = 0; i < 6; i++) {
							appIds[i] = gs1AppIds[i];
							valueTypes[i] = gs1ValueTypes[i];
							valueKeys[i] = gs1ValueKeys[i];
							dateTypes[i] = gs1DateTypes[i];							
						}						
						// ItemTable receives the context and the four six-entry arrays; null slots
						// are passed on unchanged.
						ItemTable table = new ItemTable(context, appIds, valueTypes, valueKeys, dateTypes);
						
						gs1Codes[gs1Count] = new Ean128Element(barItemId, barParentId, barName, barValueType, barValueKey, barData, barType, barRotation, barPosX, barPosY, barBarSize1, barBarSize2, barHeight, barMultiplier, barSubText, barCheckDigit, barVisible, barStatus, table);
						gs1Codes[gs1Count].setTable(table);
						doc.addLine(gs1Codes[gs1Count]);
						
						gs1Count++;
					} else {
					
					//Nothing special, add a generic one
						genericBarcodes[genericBarcodeCount] = new Element (barItemId, barParentId, barName, barValueType, barValueKey, barData, barType, barRotation, barPosX, barPosY, barBarSize1, barBarSize2, barHeight, barMultiplier, barSubText, barCheckDigit, barVisible, barStatus);
						doc.addElement(genericBarcodes[genericBarcodeCount]);
						
						genericBarcodeCount++;					
					}				
				}			
	}
	
	/**
	 * Sends one template line to a parser by its first five characters ([[SET, [[BAR, [[TEX,
	 * [[PAR, [[LIN, [[RCT, [[PIC or [[ELL); a line with any other prefix is ignored. A
	 * StringIndexOutOfBoundsException from any parser, for example on a line such as [[TEX-abc
	 * that is shorter than its key, is logged through errorReporter, and the caller continues with
	 * its next line. Other exceptions are not caught here.
	 */
	private void parseElement(String s) {
		
		//Calls the parser for the element type of the line
		
		try {
		// Lines of four characters or fewer, including empty ones, are skipped without logging.
		if (s.length() > 4) {
			String tmpStr = s.substring(0, 5); //Get the first 5 chars of the keys

			if (tmpStr.equals("[[SET")) { //If the file contains a [[SET, its a setting value
				parseSetElement(s);
			}
			if (tmpStr.equals("[[BAR")) { //If the file contains a [[BAR, its a barcode
			parseBarcodeElement(s);
			}

			if (tmpStr.equals("[[TEX")) { //If the file contains a [[TEX, its a text
				parseTextElement(s);
			}
			if (tmpStr.equals("[[PAR")) { //If the file contains a [[PAR, its a paragraph
				parseParagraphElement(s);
			}
			if (tmpStr.equals("[[LIN")) { //If the file contains a [[LIN, its a line / lining
				parseLineElement(s);
			}
			if (tmpStr.equals("[[RCT")) { //If the file contains a [[RCT, its a rectangle
				parseRectElement(s);
			}
			if (tmpStr.equals("[[PIC")) { //If the file contains a [[PIC, its a picture
				parsePictureElement(s);
			}
			if (tmpStr.equals("[[ELL")) { //If the file contains a [[ELL, its a ellipse or circle
				parseEllipseElement(s);
			}
		}
		} catch (StringIndexOutOfBoundsException sioe) {
			// The title, message and exception text are reported, and the element fields keep the
			// values they had before this line.
			errorReporter.logError(context.getString(StringIds.parseErrorTitle), context.getString(StringIds.elementParseErrorMessage), sioe.getMessage());
			sioe.printStackTrace();
		}
	}
	
	/**
	 * Parses a [[LIN...]] line with the same 14-character key split as the other element parsers,
	 * and on the stop key adds a SavedItem through addFrame.
	 */
	private void parseLineElement(String elementsData) {
		
		valueLength = elementsData.length();

		key = elementsData.substring(0, 14);
		value = elementsData.substring(14, valueLength);
		
		if (key.equals("[[LIN-___IID]]")) {
			lineItemId = value;
		}
		if (key.equals("[[LIN-___PID]]")) {
			lineParentId = value;
		}
		if (key.equals("[[LIN-_FNAME]]")) {
			lineFontName = value;
		}
		if (key.equals("[[LIN-__POSX]]")) {
			linePosX = value;
		}
		if (key.equals("[[LIN-__POSY]]")) {
			linePosY = value;
		}
		if (key.equals("[[LIN-ORIENT]]")) {
			lineOrientation = value;
		}
		if (key.equals("[[LIN-LENGHT]]")) {
			lineLength = value;
		}
		if (key.equals("[[LIN-_WIDTH]]")) {
			lineWidth = value;
		}
		if (key.equals("[[LIN-LENGHT]]")) {
			lineLength = value;
		}
		if (key.equals("[[LIN-STATUS]]")) {
			lineStatus = value;
		}
		if (key.equals("[[LIN-VISIBL]]")) {
			lineVisible = value;
		}
		if (key.equals("[[LIN-_COLOR]]")) {
			lineColor = value;
		}
		
		// Builds the line from the current field values. doc must already exist from a SET line,
		// otherwise the addFrame call throws NullPointerException.
		if (key.equals("[[LIN-__STOP]]")) {
			//Create the new line
			
			lines[lineCount] = new SavedItem(lineItemId, lineParentId, lineFontName, linePosX, linePosY, lineOrientation, lineLength, lineWidth, lineStatus, lineVisible, lineColor);
			doc.addFrame(lines[lineCount]);
			
			//Add one to our element counter
			lineCount++;
		}
		
	}
	
	/**
	 * Parses a [[PAR...]] line. The paragraph keys mirror the text keys and add PARWID, PARHEI,
	 * PARVSE, PARHAL and PARVAL.
	 */
	private void parseParagraphElement(String elementsData) {
		//Read what kind of value is referenced
		
		valueLength = elementsData.length();

		key = elementsData.substring(0, 14);
		value = elementsData.substring(14, valueLength);
		
		if (key.equals("[[PAR-___IID]]")) {
			paramItemId = value;
		}
		if (key.equals("[[PAR-___PID]]")) {
			paramParentId = value;
		}
		if (key.equals("[[PAR-__NAME]]")) {
			paramName = value;
		}
		if (key.equals("[[PAR-_VTYPE]]")) {
			paramValueType = value;
		}
		if (key.equals("[[PAR-_KTYPE]]")) {
			paramKeyType = value;
		}
		if (key.equals("[[PAR-_TDATA]]")) {
			paramData = value;
		}
		if (key.equals("[[PAR-ROTATE]]")) {
			paramRotation = value;
		}
		if (key.equals("[[PAR-__POSX]]")) {
			paramPosX = value;
		}
		if (key.equals("[[PAR-__POSY]]")) {
			paramPosY = value;
		}
		if (key.equals("[[PAR-FFAMIL]]")) {
			paramFontFamily = value;
		}
		if (key.equals("[[PAR-_FTYPE]]")) {
			paramFontType = value;
		}
		if (key.equals("[[PAR-HEIGHT]]")) {
			paramHeight = value;
		}
		if (key.equals("[[PAR-FWIDTH]]")) {
			paramFontWidth = value;
		}
		if (key.equals("[[PAR-VISIBL]]")) {
			paramVisible = value;
		}
		if (key.equals("[[PAR-ASCALE]]")) {
			paramAutoScale = value;
		}
		if (key.equals("[[PAR-PARWID]]")) {
			paramParWidth = value;
		}
		if (key.equals("[[PAR-PARHEI]]")) {
			paramParHeight = value;
		}
		if (key.equals("[[PAR-PARVSE]]")) {
			paramParVSpace = value;
		}
		if (key.equals("[[PAR-PARHAL]]")) {
			paramParHAlign = value;
		}
		if (key.equals("[[PAR-PARVAL]]")) {
			paramParVAlign = value;
		}
		if (key.equals("[[PAR-STATUS]]")) {
			paramStatus = value;
		}
		if (key.equals("[[PAR-_COLOR]]")) {
			paramColor = value;
		}
		
		// On the stop key a DetailedItem is built and passed to addLayer. Its constructor takes
		// status before the paragraph width, height, spacing and alignments, which is not the
		// order of the fields.
		if (key.equals("[[PAR-__STOP]]")) {
			//Create the new paragraph
			
			paragraphs[paragraphCount] = new DetailedItem(paramItemId, paramParentId, paramName, paramValueType, paramKeyType, paramData, paramRotation, paramPosX, paramPosY, paramFontFamily, paramFontType, paramHeight, paramFontWidth, paramVisible, paramAutoScale, paramStatus, paramParWidth, paramParHeight, paramParVSpace, paramParHAlign, paramParVAlign, paramColor);
			doc.addLayer(paragraphs[paragraphCount]);

			//Add one to our element counter
			paragraphCount++;
		}
		
	}
	
	/**
	 * Parses a [[PIC...]] line; the picture's file name and its path arrive under separate keys
	 * (_FNAME and __PATH).
	 */
	private void parsePictureElement(String elementsData) {		
		valueLength = elementsData.length();

		key = elementsData.substring(0, 14);
		value = elementsData.substring(14, valueLength);
		
		if (key.equals("[[PIC-___IID]]")) {
			picItemId = value;
		}
		if (key.equals("[[PIC-___PID]]")) {
			picParentId = value;
		}
		if (key.equals("[[PIC-_FNAME]]")) {
			picFileName = value;
		}
		if (key.equals("[[PIC-__POSX]]")) {
			picPosX = value;
		}
		if (key.equals("[[PIC-__POSY]]")) {
			picPosY = value;
		}
		if (key.equals("[[PIC-ROTATI]]")) {
			picRotation = value;
		}
		if (key.equals("[[PIC-LENGHT]]")) {
			picLength = value;
		}
		if (key.equals("[[PIC-__PATH]]")) {
			picPath = value;
		}
		if (key.equals("[[PIC-_WIDTH]]")) {
			picWidth = value;
		}
		if (key.equals("[[PIC-STATUS]]")) {
			picStatus = value;
		}
		if (key.equals("[[PIC-VISIBL]]")) {
			picVisible = value;
		}
		
		// ThumbnailItem receives width before path, which is not the order in which the keys are
		// read, and the picture reaches the document through addNote.
		if (key.equals("[[PIC-__STOP]]")) {
			//Create the new picture
			pictures[pictureCount] = new ThumbnailItem(picItemId, picParentId, picFileName, picPosX, picPosY, picRotation, picLength, picWidth, picPath, picStatus, picVisible);
			doc.addNote(pictures[pictureCount]);
			//Add one to our element counter
			pictureCount++;
		}
		
	}
	
	/**
	 * Parses a [[RCT...]] line. The rectangle adds __BASE, LWIDTH and ROUNDI to the common
	 * position, rotation, status, visibility and colour keys.
	 */
	private void parseRectElement(String elementsData) {
		valueLength = elementsData.length();

		key = elementsData.substring(0, 14);
		value = elementsData.substring(14, valueLength);
		
		if (key.equals("[[RCT-___IID]]")) {
			rectItemId = value;
		}
		if (key.equals("[[RCT-___PID]]")) {
			rectParentId = value;
		}
		if (key.equals("[[RCT-_FNAME]]")) {
			rectFontName = value;
		}
		if (key.equals("[[RCT-__POSX]]")) {
			rectPosX = value;
		}
		if (key.equals("[[RCT-__POSY]]")) {
			rectPosY = value;
		}
		if (key.equals("[[RCT-ROTATI]]")) {
			rectRotation = value;
		}
		if (key.equals("[[RCT-HEIGHT]]")) {
			rectHeight = value;
		}
		if (key.equals("[[RCT-__BASE]]")) {
			rectBase = value;
		}
		if (key.equals("[[RCT-LWIDTH]]")) {
			rectLineWidth = value;
		}
		if (key.equals("[[RCT-STATUS]]")) {
			rectStatus = value;
		}
		if (key.equals("[[RCT-ROUNDI]]")) {
			rectRoundness = value;
		}
		if (key.equals("[[RCT-VISIBL]]")) {
			rectVisible = value;
		}
		if (key.equals("[[RCT-_COLOR]]")) {
			rectColor = value;
		}
			
		// LayoutItem takes roundness after visibility, and the finished rectangle goes to the
		// document through addSection.
		if (key.equals("[[RCT-__STOP]]")) {
			//Create the new rectangle
			rects[rectCount] = new LayoutItem(rectItemId, rectParentId, rectFontName, rectPosX, rectPosY, rectRotation, rectHeight, rectBase, rectLineWidth, rectStatus, rectVisible, rectRoundness, rectColor);
			doc.addSection(rects[rectCount]);
			//Add one to our element counter
			rectCount++;
		}
		
	}
	
	/**
	 * Parses a [[SET...]] line. Its keys are 15 characters long, one more than the element keys,
	 * so [[SET-__WIDTH]]50 stores 50 in setWidth. Besides storing the setting, it ensures that doc
	 * exists once any SET line has been read.
	 */
	private void parseSetElement(String elementsData) {
		
		//Read what kind of value is referenced
		valueLength = elementsData.length();
		// A SET line that passes the five-character prefix check but has fewer than 15 characters
		// throws here, outside the local try, and parseElement catches it.
		key = elementsData.substring(0, 15);
		try {
		value = elementsData.substring(15, valueLength);
		} catch (StringIndexOutOfBoundsException sioe) {
			errorReporter.logError(context.getString(StringIds.parseErrorTitle), context.getString(StringIds.settingParseErrorMessage), sioe.getMessage());
			sioe.printStackTrace();
		}
		
		
		if (key.equals("[[SET-___NAME]]")) {
			setName = value;
		}
		
		if (key.equals("[[SET-__WIDTH]]")) {
			setWidth = value;
		}
		if (key.equals("[[SET-_HEIGHT]]")) {
			setHeight = value;
		}
		if (key.equals("[[SET-__MEDIA]]")) {
			setMedia = value;
		}
		if (key.equals("[[SET-___COLS]]")) {
			setColumns = value;
		}
		if (key.equals("[[SET-ROTATIO]]")) {
			setRotation = value;
		}
		if (key.equals("[[SET-__FILES]]")) {
			setFiles = value;
		}
		if (key.equals("[[SET-__UPDAT]]")) {
			setUpdate = value;
		}
		if (key.equals("[[SET-__COLOR]]")) {
			setColor = value;
		}
		
		// The SET stop key replaces doc with a new Project built from the collected settings, so
		// elements added to an earlier doc do not carry over. The settings block must therefore
		// come before any element block.
		if (key.equals("[[SET-___STOP]]")) {
			//Create the new settings object and add it to document
			settings = new ConfigItem(context, setName, setWidth, setHeight, setColumns, setMedia, setRotation, setFiles, setUpdate, setColor);
			doc = new Project(settings);
		}
		
		// The first SET line read while doc is still null creates a Project without settings; once
		// doc exists, this step does nothing.
		if (doc == null) {
			
			//No settings read yet, so create a document object without settings
			
			doc = new Project(null);
			
		}
		
		
	}
	
	/**
	 * Parses a [[TEX...]] line into the text fields and, on the stop key, adds an ItemBase through
	 * addMarker.
	 */
	private void parseTextElement(String elementsData) {

		//Read what kind of value is referenced
		valueLength = elementsData.length();

		key = elementsData.substring(0, 14);
		value = elementsData.substring(14, valueLength);
		
		if (key.equals("[[TEX-___IID]]")) {
			textItemId = value;
		}
		if (key.equals("[[TEX-___PID]]")) {
			textParentId = value;
		}
		if (key.equals("[[TEX-__NAME]]")) {
			textName = value;
		}
		if (key.equals("[[TEX-_VTYPE]]")) {
			textValueType = value;
		}
		if (key.equals("[[TEX-_KTYPE]]")) {
			textKeyType = value;
		}
		if (key.equals("[[TEX-_TDATA]]")) {
			textData = value;
		}
		if (key.equals("[[TEX-ROTATE]]")) {
			textRotation = value;
		}
		if (key.equals("[[TEX-__POSX]]")) {
			textPosX = value;
		}
		if (key.equals("[[TEX-__POSY]]")) {
			textPosY = value;
		}
		if (key.equals("[[TEX-FFAMIL]]")) {
			textFontFamily = value;
		}
		if (key.equals("[[TEX-_FTYPE]]")) {
			textFontType = value;
		}
		if (key.equals("[[TEX-HEIGHT]]")) {
			textHeight = value;
		}
		if (key.equals("[[TEX-FWIDTH]]")) {
			textFontWidth = value;
		}
		if (key.equals("[[TEX-VISIBL]]")) {
			textVisible = value;
		}
		if (key.equals("[[TEX-ASCALE]]")) {
			textAutoScale = value;
		}
		if (key.equals("[[TEX-STATUS]]")) {
			textStatus = value;
		}
		if (key.equals("[[TEX-_COLOR]]")) {
			textColor = value;
		}		
		if (key.equals("[[TEX-__STOP]]")) {
			//Create the new text
			
			texts[textCount] = new ItemBase(textItemId, textParentId, textName, textValueType, textKeyType, textData, textRotation, textPosX, textPosY, textFontFamily, textFontType, textHeight, textFontWidth, textVisible, textAutoScale, textStatus, textColor);
			doc.addMarker(texts[textCount]);
			//Add one to our element counter
			textCount++;
		}
		
	}
	
	private void parseEllipseElement(String elementsData) {
		valueLength = elementsData.length();

		key = elementsData.substring(0, 14);
		value = elementsData.substring(14, valueLength);
		
		if (key.equals("[[ELL-___IID]]")) {
			ellipseItemId = value;
		}
		if (key.equals("[[ELL-___PID]]")) {
			ellipseParentId = value;
		}
		if (key.equals("[[ELL-_FNAME]]")) {
			ellipseFontName = value;
		}
		if (key.equals("[[ELL-__POSX]]")) {
			ellipsePosX = value;
		}
		if (key.equals("[[ELL-__POSY]]")) {
			ellipsePosY = value;
		}
		if (key.equals("[[ELL-ROTATI]]")) {
			ellipseRotation = value;
		}
		if (key.equals("[[ELL-HEIGHT]]")) {
			ellipseHeight = value;
		}
		if (key.equals("[[ELL-_WIDTH]]")) {
			ellipseWidth = value;
		}
		if (key.equals("[[ELL-LWIDTH]]")) {
			ellipseLineWidth = value;
		}
		if (key.equals("[[ELL-RATIUS]]")) {
			ellipseRatio = value;
		}
		if (key.equals("[[ELL-STATUS]]")) {
			ellipseStatus = value;
		}
		if (key.equals("[[ELL-VISIBL]]")) {
			ellipseVisible = value;
		}
		if (key.equals("[[ELL-_COLOR]]")) {
			ellipseColor = value;
		}
			
		// DrawElement takes its arguments in the order visibility, width, rotation, height, posY,
		// ratio, line width, posX, which is not the field order, so any change must follow
		// DrawElement's parameter list exactly. The ellipse then goes to the document through
		// addDrawing.
		if (key.equals("[[ELL-__STOP]]")) {
			//Create the new ellipse
			ellipses[ellipseCount] = new DrawElement(ellipseItemId, ellipseParentId, ellipseFontName, ellipseVisible, ellipseWidth, ellipseRotation, ellipseHeight, ellipsePosY, ellipseRatio, ellipseLineWidth, ellipsePosX, ellipseStatus, ellipseColor);
			doc.addDrawing(ellipses[ellipseCount]);
			//Add one to our element counter
			ellipseCount++;
		}		
	}
	
	/**
	 * Reads the template named templateName through LabelManager with the "LABEL" argument, passes
	 * the raw lines with the context and name through TemplateReader.read, and parses each
	 * returned line. A null result returns here with nothing parsed, which leaves doc null.
	 */
	private void loadElements() {
		
		//File Management and get file object
		ArrayList<String> templateContent = new ArrayList<String>();
		LabelManager labelFile = new LabelManager(context, "LABEL", templateName, null, null);
		ArrayList<String> templateBase = labelFile.readLines();
		
		TemplateReader templateDecrypter = new TemplateReader();
		templateContent = templateDecrypter.read(context, templateBase, templateName);

		if (templateContent == null) {
			return;
		}
		
		// Lines are parsed strictly in file order, because element values and doc depend on the
		// lines read before them.
		for (int i = 0; i < templateContent.size(); i++) {
			String tmpStr = templateContent.get(i);	
			parseElement(tmpStr);
		}
	}

	/**
	 * Parses template text supplied directly instead of read from a file, splitting it on newline
	 * characters. It adds to the current doc and field values instead of starting over, and it
	 * does not touch history. With Windows line endings, each value keeps a trailing carriage
	 * return.
	 */
	public void parseTemplate(String templateContent) {
		
		String[] tc = templateContent.split("\n");
		if (tc == null) {
			return;
		}
		
		for (int i = 0; i < tc.length; i++) {

			String tmpStr = tc[i];	
			parseElement(tmpStr);
		}	
	}
	
	/**
	 * Repeats the file read and parse of loadElements, then applies the same history rule as the
	 * constructor. The constructor has already parsed this file once, so calling this on the same
	 * instance parses every line again into the same doc, arrays and counters.
	 */
	public void loadTemplate() {
		
		//File Management and get file object
		ArrayList<String> templateContent = new ArrayList<String>();
		LabelManager labelFile = new LabelManager(context, "LABEL", templateName, null, null);
		ArrayList<String> templateBase = labelFile.readLines();
		
		TemplateReader templateDecrypter = new TemplateReader();
		templateContent = templateDecrypter.read(context, templateBase, templateName);

		// As in loadElements, a template that could not be read returns here before history is
		// touched.
		if (templateContent == null) {
			return;
		}
		
		for (int i = 0; i < templateContent.size(); i++) {
			String tmpStr = templateContent.get(i);	
			parseElement(tmpStr);
		}
		
		LabelHistoryDatabase db = new LabelHistoryDatabase(context);
		
		//Decide here, if we want or want not to add this to history
		boolean addHistory = true;

		//If we load the history or the default template, don't add it to history again
		if (templateName.equals(context.getString(StringIds.historyTemplateName)) || templateName.equals(context.getString(StringIds.defaultTemplateName))) {
			addHistory = false;
		}
		
		// The history and default template names are excluded here in the same way as in the
		// constructor.
		if (addHistory) {
			db.addToHistory(templateName);
			db.close();
		}
		
	}
	
	/**
	 * Returns the Project built so far. It is null when no SET line was ever parsed, which
	 * includes the case where the template could not be read.
	 */
	public Project getDocument() {
		return doc;
	}

}
