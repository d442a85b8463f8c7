/*
 * Serializes a Project into a tagged plain-text export, saves it with a bitmap through
 * LabelManager, and keeps a FileProvider URI for sharing. The constructor drives the whole export.
 * buildSettings and the append methods each fill one String buffer from one of the project's
 * counted collections. buildContent joins those buffers in a fixed order into content, and
 * createShareFile hands content and the bitmap to LabelManager. Each item becomes a record of
 * CRLF-terminated lines: a start line, one "[[TAG]]value" line per property, a stop line and a
 * blank line. The label name is then stored in LabelHistoryDatabase unless it equals one of two
 * reserved string resources.
 */
package app.label;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.model.ConfigItem;
import app.model.Project;
import res.StringIds;
import app.store.LabelHistoryDatabase;

/**
 * Each instance exports one label during construction; afterwards getContent returns the full text
 * and getShareUri returns the file URI or null.
 */
public class LabelExportActivity extends Activity {

	/**
	 * The project being exported; every append method reads one collection through a count getter
	 * and an indexed getter, and buildSettings reads getSettings().
	 */
	private Project
		label;

	/**
	 * One text buffer per section. All start as empty strings except paragraphs, which starts null
	 * and stays null when the project has no layers, and newline, which the constructor sets
	 * before anything reads it. An empty buffer adds nothing to content.
	 */
	private String
		newline,
		content = "",
		settingsSection = "",
		plainBarcodes = "",
		itf14Barcodes = "",
		barcodes = "",
		gs1Barcodes = "",
		texts = "",
		paragraphs,
		lines = "",
		qrBarcodes = "",
		sizedBarcodes = "",
		extendedBarcodes = "",
		ellipses = "",
		labelName = "",
		rectangles = "",
		pictures = "";

	/**
	 * Set by createShareFile; stays null when LabelManager reports no image file.
	 */
	private Uri shareUri;

	/**
	 * Used for string resources, LabelManager, the FileProvider authority and the history
	 * database.
	 */
	private Context context;
	/**
	 * Passed unchanged to LabelManager.saveContent.
	 */
	private Bitmap bitmap;


	/**
	 * The steps must keep this order: newline is set before any builder reads it, every builder
	 * runs before buildContent joins the buffers, and buildContent runs before createShareFile
	 * passes content on. The order of the append calls does not fix the order of sections in the
	 * output; buildContent does.
	 */
	public LabelExportActivity(Project label, String labelName, Context context, Bitmap bitmap) {
		this.label		= label;
		this.labelName	= labelName;
		this.context	= context;
		this.bitmap 	= bitmap;
		// CRLF ends every exported line. It is assigned first because each builder concatenates
		// it, and a null newline would be written as the text null on every line.
		newline			= "\r\n";

		// The settings block always comes first in content and is built even when the project has
		// no items.
		buildSettings();
		// Collections map to buffers as follows: elements fill plainBarcodes, shapes fill
		// itf14Barcodes, texts fill barcodes, lines fill gs1Barcodes, badges fill qrBarcodes,
		// images fill sizedBarcodes, stickers fill extendedBarcodes and markers fill texts.
		appendPlainBarcodes();

		appendItf14Barcodes();

		appendBarcodes();
		appendGs1Barcodes();
		appendQrBarcodes();
		appendSizedBarcodes();
		appendExtendedBarcodes();
		appendTexts();

		// Layers fill paragraphs, frames fill lines, drawings fill ellipses, notes fill pictures
		// and sections fill rectangles.
		appendParagraphs();
		appendLines();
		appendEllipses();
		appendPictures();
		appendRectangles();

		// Must follow every append call; buildContent reads each buffer once.
		buildContent();

		// Runs after buildContent because LabelManager receives content when it is created; called
		// earlier, it would receive the empty initial string.
		createShareFile();

		// the two reserved label names are never added to the history
		boolean addToHistory = !labelName.equals(context.getString(StringIds.unsavedLabelName)) && !labelName.equals(context.getString(StringIds.defaultLabelName));

		LabelHistoryDatabase db = new LabelHistoryDatabase(context);

		// Only a name that differs from both reserved strings is stored. The comparison above
		// calls equals on labelName, so labelName must not be null. The match is exact, so a name
		// that differs from a reserved one only in case is still stored.
		if (addToHistory == true) {
			// Example: a label named "Shelf A" is stored, while one still carrying the
			// unsaved-label resource string is skipped.
			db.addToHistory(labelName);
			db.close();
		}

	} // LabelExportActivity



	/**
	 * Joins the buffers in this order: plainBarcodes, itf14Barcodes, barcodes, gs1Barcodes,
	 * qrBarcodes, extendedBarcodes, sizedBarcodes, then texts, lines, ellipses, rectangles,
	 * pictures, and paragraphs last. This differs from the constructor's call order, where
	 * sizedBarcodes is filled before extendedBarcodes and paragraphs before lines.
	 */
	private void buildContent() {
		// paragraphs is the only buffer that can still be null here, and concatenating a null
		// String would insert the four characters null, so it is replaced by an empty string.
		String sections = plainBarcodes + itf14Barcodes + barcodes + gs1Barcodes + qrBarcodes + extendedBarcodes + sizedBarcodes
						+ texts + lines + ellipses + rectangles + pictures + (paragraphs == null ? "" : paragraphs);
		// Assigns rather than appends, so calling it again yields the same text from the same
		// buffers.
		content = settingsSection + sections;
	}



	/**
	 * Writes one BAR record per item of the text collection, with 20 property lines between start
	 * and stop. The first 17 lines, IID through VISIBL, are the core that every barcode kind
	 * repeats. Any null property value prints as null, because string concatenation applies
	 * String.valueOf.
	 */
	private void appendBarcodes() {

		// With no items the buffer stays the empty string it started as; the loop alone would give
		// the same result.
		if (label.getTextCount() == 0)
			return;

		for (int i = 0; i < label.getTextCount(); ++i) {
			// barcodes starts as an empty string, not null, so the null test is false and every
			// record, the first included, opens with the _START header. The __TYPE variant is
			// written only for a buffer that starts null, as paragraphs does. For two items the
			// buffer holds two records back to back.
			barcodes = (barcodes == null ? "[[BAR-__TYPE]]=[[BARCODE-START]]" : barcodes + "[[BAR-_START]]=[[BARCODE-START]]") + newline;

			barcodes += "[[BAR-___IID]]" + label.getText(i).getItemId() + newline;
			barcodes += "[[BAR-___PID]]" + label.getText(i).getParentId() + newline;
			barcodes += "[[BAR-__NAME]]" + label.getText(i).getPath() + newline;
			barcodes += "[[BAR-_VTYPE]]" + label.getText(i).getValueType() + newline;
			barcodes += "[[BAR-__VKEY]]" + label.getText(i).getValueKey() + newline;
			barcodes += "[[BAR-_BDATA]]" + label.getText(i).getBarcodeData() + newline;
			barcodes += "[[BAR-_BTYPE]]" + label.getText(i).getBarcodeType() + newline;
			barcodes += "[[BAR-ROTATE]]" + label.getText(i).getRotation() + newline;
			barcodes += "[[BAR-__POSX]]" + label.getText(i).getPosX() + newline;
			barcodes += "[[BAR-__POSY]]" + label.getText(i).getPosY() + newline;
			barcodes += "[[BAR-BSIZE1]]" + label.getText(i).getBarSize1() + newline;
			barcodes += "[[BAR-BSIZE2]]" + label.getText(i).getBarSize2() + newline;
			barcodes += "[[BAR-HEIGHT]]" + label.getText(i).getHeight() + newline;
			barcodes += "[[BAR-MULTIP]]" + label.getText(i).getMultiplier() + newline;
			barcodes += "[[BAR-SBTEXT]]" + label.getText(i).getShowText() + newline;
			barcodes += "[[BAR-SCDIGT]]" + label.getText(i).getCheckDigit() + newline;
			barcodes += "[[BAR-VISIBL]]" + label.getText(i).getVisible() + newline;
			barcodes += "[[BAR-CODABP]]" + label.getText(i).getCodabarPrefix() + newline;
			barcodes += "[[BAR-CODABS]]" + label.getText(i).getCodabarSuffix() + newline;
			barcodes += "[[BAR-STATUS]]" + label.getText(i).getStatus() + newline;

			// The stop line and the empty CRLF line after it separate this record from the next;
			// the last record also ends with the blank line.
			barcodes += "[[BAR-__STOP]]=[[BARCODE-STOP]]" + newline;

			barcodes += newline;
		}

	} // appendBarcodes



	/**
	 * Writes one BAR record per item of the image collection. After the 17 core lines it adds
	 * symbol size, width and height proportion, charset and error correction before STATUS, for 23
	 * property lines in total.
	 */
	private void appendSizedBarcodes() {

		if (label.getImageCount() == 0)
			return;

		for (int i = 0; i < label.getImageCount(); ++i) {
			// The buffer starts empty, so every record opens with the _START header.
			sizedBarcodes = (sizedBarcodes == null ? "[[BAR-__TYPE]]=[[BARCODE-START]]" : sizedBarcodes + "[[BAR-_START]]=[[BARCODE-START]]") + newline;

			sizedBarcodes += "[[BAR-___IID]]" + label.getImage(i).getItemId() + newline;
			sizedBarcodes += "[[BAR-___PID]]" + label.getImage(i).getParentId() + newline;
			sizedBarcodes += "[[BAR-__NAME]]" + label.getImage(i).getPath() + newline;
			sizedBarcodes += "[[BAR-_VTYPE]]" + label.getImage(i).getValueType() + newline;
			sizedBarcodes += "[[BAR-__VKEY]]" + label.getImage(i).getValueKey() + newline;
			sizedBarcodes += "[[BAR-_BDATA]]" + label.getImage(i).getBarcodeData() + newline;
			sizedBarcodes += "[[BAR-_BTYPE]]" + label.getImage(i).getBarcodeType() + newline;
			sizedBarcodes += "[[BAR-ROTATE]]" + label.getImage(i).getRotation() + newline;
			sizedBarcodes += "[[BAR-__POSX]]" + label.getImage(i).getPosX() + newline;
			sizedBarcodes += "[[BAR-__POSY]]" + label.getImage(i).getPosY() + newline;
			sizedBarcodes += "[[BAR-BSIZE1]]" + label.getImage(i).getBarSize1() + newline;
			sizedBarcodes += "[[BAR-BSIZE2]]" + label.getImage(i).getBarSize2() + newline;
			sizedBarcodes += "[[BAR-HEIGHT]]" + label.getImage(i).getHeight() + newline;
			sizedBarcodes += "[[BAR-MULTIP]]" + label.getImage(i).getMultiplier() + newline;
			sizedBarcodes += "[[BAR-SBTEXT]]" + label.getImage(i).getShowText() + newline;
			sizedBarcodes += "[[BAR-SCDIGT]]" + label.getImage(i).getCheckDigit() + newline;
			sizedBarcodes += "[[BAR-VISIBL]]" + label.getImage(i).getVisible() + newline;
			sizedBarcodes += "[[BAR-SYSIZE]]" + label.getImage(i).getSymbolSize() + newline;
			sizedBarcodes += "[[BAR-WIPROP]]" + label.getImage(i).getWidthProportion() + newline;
			sizedBarcodes += "[[BAR-HEPROP]]" + label.getImage(i).getHeightProportion() + newline;
			sizedBarcodes += "[[BAR-BCHARS]]" + label.getImage(i).getCharset() + newline;
			sizedBarcodes += "[[BAR-ERCORR]]" + label.getImage(i).getErrorCorrection() + newline;
			sizedBarcodes += "[[BAR-STATUS]]" + label.getImage(i).getStatus() + newline;

			sizedBarcodes += "[[BAR-__STOP]]=[[BARCODE-STOP]]" + newline;
			sizedBarcodes += newline;
		}

	} // appendSizedBarcodes



	/**
	 * Writes one BAR record per item of the line collection: the 17 core lines, then STATUS, then
	 * six groups of GS1 lines read from getGs1Data().
	 */
	private void appendGs1Barcodes() {

		if (label.getLineCount() == 0)
			return;

		for (int i = 0; i < label.getLineCount(); ++i) {

			// As in the other barcode builders, the buffer starts empty, so the _START header is
			// used for each record.
			gs1Barcodes = (gs1Barcodes == null ? "[[BAR-__TYPE]]=[[BARCODE-START]]" : gs1Barcodes + "[[BAR-_START]]=[[BARCODE-START]]") + newline;

			gs1Barcodes += "[[BAR-___IID]]" + label.getLine(i).getItemId() + newline;
			gs1Barcodes += "[[BAR-___PID]]" + label.getLine(i).getParentId() + newline;
			gs1Barcodes += "[[BAR-__NAME]]" + label.getLine(i).getPath() + newline;
			gs1Barcodes += "[[BAR-_VTYPE]]" + label.getLine(i).getValueType() + newline;
			gs1Barcodes += "[[BAR-__VKEY]]" + label.getLine(i).getValueKey() + newline;
			gs1Barcodes += "[[BAR-_BDATA]]" + label.getLine(i).getBarcodeData() + newline;
			gs1Barcodes += "[[BAR-_BTYPE]]" + label.getLine(i).getBarcodeType() + newline;
			gs1Barcodes += "[[BAR-ROTATE]]" + label.getLine(i).getRotation() + newline;
			gs1Barcodes += "[[BAR-__POSX]]" + label.getLine(i).getPosX() + newline;
			gs1Barcodes += "[[BAR-__POSY]]" + label.getLine(i).getPosY() + newline;
			gs1Barcodes += "[[BAR-BSIZE1]]" + label.getLine(i).getBarSize1() + newline;
			gs1Barcodes += "[[BAR-BSIZE2]]" + label.getLine(i).getBarSize2() + newline;
			gs1Barcodes += "[[BAR-HEIGHT]]" + label.getLine(i).getHeight() + newline;
			gs1Barcodes += "[[BAR-MULTIP]]" + label.getLine(i).getMultiplier() + newline;
			gs1Barcodes += "[[BAR-SBTEXT]]" + label.getLine(i).getShowText() + newline;
			gs1Barcodes += "[[BAR-SCDIGT]]" + label.getLine(i).getCheckDigit() + newline;
			gs1Barcodes += "[[BAR-VISIBL]]" + label.getLine(i).getVisible() + newline;

			gs1Barcodes += "[[BAR-STATUS]]" + label.getLine(i).getStatus() + newline;

			// six GS1 application identifier entries, numbered from 1
			for (int i1 = 0; i1 < 6; ++i1) {
				// The tag suffix is one-based while the getter index is zero-based. At i1 = 0 the
				// line reads [[BAR-GS1IA1]] followed by getApplicationIdentifier(0). The four
				// lines of one entry are grouped, so the order is IA1, VT1, VK1, DT1, IA2 and so
				// on, 24 lines in all.
				gs1Barcodes += "[[BAR-GS1IA" + Integer.toString(i1 + 1) + "]]" + label.getLine(i).getGs1Data().getApplicationIdentifier(i1) + newline;
				gs1Barcodes += "[[BAR-GS1VT" + Integer.toString(i1 + 1) + "]]" + label.getLine(i).getGs1Data().getValueType(i1) + newline;
				gs1Barcodes += "[[BAR-GS1VK" + Integer.toString(i1 + 1) + "]]" + label.getLine(i).getGs1Data().getValueKey(i1) + newline;
				gs1Barcodes += "[[BAR-GS1DT" + Integer.toString(i1 + 1) + "]]" + label.getLine(i).getGs1Data().getData(i1) + newline;
			}

			// A GS1 record therefore spans 45 lines: start, 18 fixed properties, 24 GS1 lines,
			// stop and the blank line.
			gs1Barcodes += "[[BAR-__STOP]]=[[BARCODE-STOP]]" + newline;
			gs1Barcodes += newline;

		}
	} //appendGs1Barcodes



	/**
	 * Writes one BAR record per item of the shape collection, with 21 property lines.
	 */
	private void appendItf14Barcodes() {

		if (label.getShapeCount() == 0)
			return;

		for (int i = 0; i < label.getShapeCount(); ++i) {

			itf14Barcodes = (itf14Barcodes == null ? "[[BAR-__TYPE]]=[[BARCODE-START]]" : itf14Barcodes + "[[BAR-_START]]=[[BARCODE-START]]") + newline;

			itf14Barcodes += "[[BAR-___IID]]" + label.getShape(i).getItemId() + newline;
			itf14Barcodes += "[[BAR-___PID]]" + label.getShape(i).getParentId() + newline;
			itf14Barcodes += "[[BAR-__NAME]]" + label.getShape(i).getPath() + newline;
			itf14Barcodes += "[[BAR-_VTYPE]]" + label.getShape(i).getValueType() + newline;
			itf14Barcodes += "[[BAR-__VKEY]]" + label.getShape(i).getValueKey() + newline;
			itf14Barcodes += "[[BAR-_BDATA]]" + label.getShape(i).getBarcodeData() + newline;
			itf14Barcodes += "[[BAR-_BTYPE]]" + label.getShape(i).getBarcodeType() + newline;
			itf14Barcodes += "[[BAR-ROTATE]]" + label.getShape(i).getRotation() + newline;
			itf14Barcodes += "[[BAR-__POSX]]" + label.getShape(i).getPosX() + newline;
			itf14Barcodes += "[[BAR-__POSY]]" + label.getShape(i).getPosY() + newline;
			itf14Barcodes += "[[BAR-BSIZE1]]" + label.getShape(i).getBarSize1() + newline;
			itf14Barcodes += "[[BAR-BSIZE2]]" + label.getShape(i).getBarSize2() + newline;
			itf14Barcodes += "[[BAR-HEIGHT]]" + label.getShape(i).getHeight() + newline;
			itf14Barcodes += "[[BAR-MULTIP]]" + label.getShape(i).getMultiplier() + newline;
			// Unlike the other barcode records, the type-specific lines sit between MULTIP and
			// SBTEXT, not after VISIBL, so the core lines are split around them.
			itf14Barcodes += "[[BAR-ITF14T]]" + label.getShape(i).getItf14Type() + newline;
			itf14Barcodes += "[[BAR-ITF14W]]" + label.getShape(i).getItf14Width() + newline;
			itf14Barcodes += "[[BAR-ITF14S]]" + label.getShape(i).getItf14Style() + newline;
			itf14Barcodes += "[[BAR-SBTEXT]]" + label.getShape(i).getShowText() + newline;
			itf14Barcodes += "[[BAR-SCDIGT]]" + label.getShape(i).getCheckDigit() + newline;
			itf14Barcodes += "[[BAR-VISIBL]]" + label.getShape(i).getVisible() + newline;
			itf14Barcodes += "[[BAR-STATUS]]" + label.getShape(i).getStatus() + newline;

			itf14Barcodes += "[[BAR-__STOP]]=[[BARCODE-STOP]]" + newline;
			itf14Barcodes += newline;
		}

	} // appendItf14Barcodes



	/**
	 * Writes one BAR record per item of the sticker collection. After the 17 core lines it adds
	 * symbol size, proportions, barcode style, error correction, then column count under BCOLNU
	 * and row count under BLINNU before STATUS.
	 */
	private void appendExtendedBarcodes() {

		if (label.getStickerCount() == 0)
			return;

		for (int i = 0; i < label.getStickerCount(); ++i) {

			// The buffer starts empty, so each record gets the _START header.
			extendedBarcodes = (extendedBarcodes == null ? "[[BAR-__TYPE]]=[[BARCODE-START]]" : extendedBarcodes + "[[BAR-_START]]=[[BARCODE-START]]") + newline;

			extendedBarcodes += "[[BAR-___IID]]" + label.getSticker(i).getItemId() + newline;
			extendedBarcodes += "[[BAR-___PID]]" + label.getSticker(i).getParentId() + newline;
			extendedBarcodes += "[[BAR-__NAME]]" + label.getSticker(i).getPath() + newline;
			extendedBarcodes += "[[BAR-_VTYPE]]" + label.getSticker(i).getValueType() + newline;
			extendedBarcodes += "[[BAR-__VKEY]]" + label.getSticker(i).getValueKey() + newline;
			extendedBarcodes += "[[BAR-_BDATA]]" + label.getSticker(i).getBarcodeData() + newline;
			extendedBarcodes += "[[BAR-_BTYPE]]" + label.getSticker(i).getBarcodeType() + newline;
			extendedBarcodes += "[[BAR-ROTATE]]" + label.getSticker(i).getRotation() + newline;
			extendedBarcodes += "[[BAR-__POSX]]" + label.getSticker(i).getPosX() + newline;
			extendedBarcodes += "[[BAR-__POSY]]" + label.getSticker(i).getPosY() + newline;
			extendedBarcodes += "[[BAR-BSIZE1]]" + label.getSticker(i).getBarSize1() + newline;
			extendedBarcodes += "[[BAR-BSIZE2]]" + label.getSticker(i).getBarSize2() + newline;
			extendedBarcodes += "[[BAR-HEIGHT]]" + label.getSticker(i).getHeight() + newline;
			extendedBarcodes += "[[BAR-MULTIP]]" + label.getSticker(i).getMultiplier() + newline;
			extendedBarcodes += "[[BAR-SBTEXT]]" + label.getSticker(i).getShowText() + newline;
			extendedBarcodes += "[[BAR-SCDIGT]]" + label.getSticker(i).getCheckDigit() + newline;
			extendedBarcodes += "[[BAR-VISIBL]]" + label.getSticker(i).getVisible() + newline;
			extendedBarcodes += "[[BAR-SYSIZE]]" + label.getSticker(i).getSymbolSize() + newline;
			extendedBarcodes += "[[BAR-WIPROP]]" + label.getSticker(i).getWidthProportion() + newline;
			extendedBarcodes += "[[BAR-HEPROP]]" + label.getSticker(i).getHeightProportion() + newline;
			extendedBarcodes += "[[BAR-BSTYLE]]" + label.getSticker(i).getBarcodeStyle() + newline;

			extendedBarcodes += "[[BAR-ERCORR]]" + label.getSticker(i).getErrorCorrection() + newline;
			extendedBarcodes += "[[BAR-ERCORR]]" + label.getSticker(i).getErrorCorrection() + newline;
			// Columns are written before rows; the tags BCOLNU and BLINNU carry them in that
			// order.
			extendedBarcodes += "[[BAR-BCOLNU]]" + label.getSticker(i).getColumnCount() + newline;
			extendedBarcodes += "[[BAR-BLINNU]]" + label.getSticker(i).getRowCount() + newline;
			extendedBarcodes += "[[BAR-STATUS]]" + label.getSticker(i).getStatus() + newline;

			extendedBarcodes += "[[BAR-__STOP]]=[[BARCODE-STOP]]" + newline;
			extendedBarcodes += newline;
		}

	} // appendExtendedBarcodes



	/**
	 * Writes one BAR record per item of the badge collection. After the 17 core lines it adds the
	 * QR mode, mask, line width, charset and error-correction values before STATUS.
	 */
	private void appendQrBarcodes() {

		if (label.getBadgeCount() == 0)
			return;

		for (int i = 0; i < label.getBadgeCount(); ++i) {

			// The buffer starts empty, so the _START header is written for every badge.
			qrBarcodes = (qrBarcodes == null ? "[[BAR-__TYPE]]=[[BARCODE-START]]" : qrBarcodes + "[[BAR-_START]]=[[BARCODE-START]]") + newline;

			qrBarcodes += "[[BAR-___IID]]" + label.getBadge(i).getItemId() + newline;
			qrBarcodes += "[[BAR-___PID]]" + label.getBadge(i).getParentId() + newline;
			qrBarcodes += "[[BAR-__NAME]]" + label.getBadge(i).getPath() + newline;
			qrBarcodes += "[[BAR-_VTYPE]]" + label.getBadge(i).getValueType() + newline;
			qrBarcodes += "[[BAR-__VKEY]]" + label.getBadge(i).getValueKey() + newline;
			qrBarcodes += "[[BAR-_BDATA]]" + label.getBadge(i).getBarcodeData() + newline;
			qrBarcodes += "[[BAR-_BTYPE]]" + label.getBadge(i).getBarcodeType() + newline;
			qrBarcodes += "[[BAR-ROTATE]]" + label.getBadge(i).getRotation() + newline;
			qrBarcodes += "[[BAR-__POSX]]" + label.getBadge(i).getPosX() + newline;
			qrBarcodes += "[[BAR-__POSY]]" + label.getBadge(i).getPosY() + newline;
			qrBarcodes += "[[BAR-BSIZE1]]" + label.getBadge(i).getBarSize1() + newline;
			qrBarcodes += "[[BAR-BSIZE2]]" + label.getBadge(i).getBarSize2() + newline;
			qrBarcodes += "[[BAR-HEIGHT]]" + label.getBadge(i).getHeight() + newline;
			qrBarcodes += "[[BAR-MULTIP]]" + label.getBadge(i).getMultiplier() + newline;
			qrBarcodes += "[[BAR-SBTEXT]]" + label.getBadge(i).getShowText() + newline;
			qrBarcodes += "[[BAR-SCDIGT]]" + label.getBadge(i).getCheckDigit() + newline;
			qrBarcodes += "[[BAR-VISIBL]]" + label.getBadge(i).getVisible() + newline;
			qrBarcodes += "[[BAR-QRMODE]]" + label.getBadge(i).getQrMode() + newline;
			qrBarcodes += "[[BAR-QRMASK]]" + label.getBadge(i).getQrMask() + newline;
			qrBarcodes += "[[BAR-QRLINW]]" + label.getBadge(i).getQrLineWidth() + newline;
			qrBarcodes += "[[BAR-BCHARS]]" + label.getBadge(i).getCharset() + newline;
			qrBarcodes += "[[BAR-QRMODE]]" + label.getBadge(i).getQrMode() + newline;
			qrBarcodes += "[[BAR-ERCORR]]" + label.getBadge(i).getErrorCorrection() + newline;
			qrBarcodes += "[[BAR-STATUS]]" + label.getBadge(i).getStatus() + newline;

			qrBarcodes += "[[BAR-__STOP]]=[[BARCODE-STOP]]" + newline;
			qrBarcodes += newline;
		}

	} // appendQrBarcodes



	/**
	 * Writes one BAR record per item of the element collection with 18 property lines, the 17 core
	 * lines plus STATUS. This is the smallest barcode layout, and its buffer is the first section
	 * after the settings block in content.
	 */
	private void appendPlainBarcodes() {

		if (label.getElementCount() == 0)
			return;

		for (int i = 0; i < label.getElementCount(); ++i) {

			// plainBarcodes starts empty, so the null branch is not taken and each record begins
			// with the _START header.
			plainBarcodes = (plainBarcodes == null ? "[[BAR-__TYPE]]=[[BARCODE-START]]" : plainBarcodes + "[[BAR-_START]]=[[BARCODE-START]]") + newline;

			plainBarcodes += "[[BAR-___IID]]" + label.getElement(i).getItemId() + newline;
			plainBarcodes += "[[BAR-___PID]]" + label.getElement(i).getParentId() + newline;
			plainBarcodes += "[[BAR-__NAME]]" + label.getElement(i).getPath() + newline;
			plainBarcodes += "[[BAR-_VTYPE]]" + label.getElement(i).getValueType() + newline;
			plainBarcodes += "[[BAR-__VKEY]]" + label.getElement(i).getValueKey() + newline;
			plainBarcodes += "[[BAR-_BDATA]]" + label.getElement(i).getBarcodeData() + newline;
			plainBarcodes += "[[BAR-_BTYPE]]" + label.getElement(i).getBarcodeType() + newline;
			plainBarcodes += "[[BAR-ROTATE]]" + label.getElement(i).getRotation() + newline;
			plainBarcodes += "[[BAR-__POSX]]" + label.getElement(i).getPosX() + newline;
			plainBarcodes += "[[BAR-__POSY]]" + label.getElement(i).getPosY() + newline;
			plainBarcodes += "[[BAR-BSIZE1]]" + label.getElement(i).getBarSize1() + newline;
			plainBarcodes += "[[BAR-BSIZE2]]" + label.getElement(i).getBarSize2() + newline;
			plainBarcodes += "[[BAR-HEIGHT]]" + label.getElement(i).getHeight() + newline;
			plainBarcodes += "[[BAR-MULTIP]]" + label.getElement(i).getMultiplier() + newline;
			plainBarcodes += "[[BAR-SBTEXT]]" + label.getElement(i).getShowText() + newline;
			plainBarcodes += "[[BAR-SCDIGT]]" + label.getElement(i).getCheckDigit() + newline;
			plainBarcodes += "[[BAR-VISIBL]]" + label.getElement(i).getVisible() + newline;
			plainBarcodes += "[[BAR-STATUS]]" + label.getElement(i).getStatus() + newline;

			plainBarcodes += "[[BAR-__STOP]]=[[BARCODE-STOP]]" + newline;
			plainBarcodes += newline;
		}

	} // appendPlainBarcodes



	/**
	 * Writes one ELL record per item of the drawing collection. The name comes from getName and
	 * the width from getWidthText, unlike the path and width getters the other shape builders use.
	 */
	private void appendEllipses() {

		if (label.getDrawingCount() == 0)
			return;

		for (int i = 0; i < label.getDrawingCount(); ++i) {

			// The null guard only picks an empty prefix; the start line is the same for every
			// record and repeats one tag on both sides of the equals sign.
			ellipses = (ellipses == null ? "" : ellipses) + "[[ELL-_START]]=[[ELL-_START]]" + newline;

			ellipses += "[[ELL-___IID]]" + label.getDrawing(i).getItemId() + newline;
			ellipses += "[[ELL-___PID]]" + label.getDrawing(i).getParentId() + newline;
			ellipses += "[[ELL-_FNAME]]" + label.getDrawing(i).getName() + newline;
			ellipses += "[[ELL-__POSX]]" + label.getDrawing(i).getPosX() + newline;
			ellipses += "[[ELL-__POSY]]" + label.getDrawing(i).getPosY() + newline;
			ellipses += "[[ELL-ROTATI]]" + label.getDrawing(i).getRotation() + newline;

			ellipses += "[[ELL-HEIGHT]]" + label.getDrawing(i).getHeight() + newline;
			ellipses += "[[ELL-_WIDTH]]" + label.getDrawing(i).getWidthText() + newline;
			ellipses += "[[ELL-LWIDTH]]" + label.getDrawing(i).getLineWidth() + newline;
			ellipses += "[[ELL-RATIUS]]" + label.getDrawing(i).getRadius() + newline;
			ellipses += "[[ELL-STATUS]]" + label.getDrawing(i).getStatus() + newline;
			ellipses += "[[ELL-VISIBL]]" + label.getDrawing(i).getVisible() + newline;

			ellipses += "[[ELL-_COLOR]]" + label.getDrawing(i).getColor() + newline;

			ellipses += "[[ELL-__STOP]]=[[ELL-__STOP]]" + newline;
			ellipses += newline;
		}

	} // appendEllipses



	/**
	 * Writes one LIN record per item of the frame collection, holding orientation, length and
	 * width, with the colour line just before stop.
	 */
	private void appendLines() {

		if (label.getFrameCount() == 0)
			return;

		for (int i = 0; i < label.getFrameCount(); ++i) {

			// Start and stop lines repeat the same LIN tag on both sides of the equals sign, as
			// the ellipse, picture and rectangle records do.
			lines = (lines == null ? "" : lines) + "[[LIN-_START]]=[[LIN-_START]]" + newline;

			lines += "[[LIN-___IID]]" + label.getFrame(i).getItemId() + newline;
			lines += "[[LIN-___PID]]" + label.getFrame(i).getParentId() + newline;
			lines += "[[LIN-_FNAME]]" + label.getFrame(i).getPath() + newline;
			lines += "[[LIN-__POSX]]" + label.getFrame(i).getPosX() + newline;
			lines += "[[LIN-__POSY]]" + label.getFrame(i).getPosY() + newline;
			lines += "[[LIN-ORIENT]]" + label.getFrame(i).getOrientation() + newline;
			lines += "[[LIN-LENGHT]]" + label.getFrame(i).getLength() + newline;
			lines += "[[LIN-_WIDTH]]" + label.getFrame(i).getWidth() + newline;
			lines += "[[LIN-STATUS]]" + label.getFrame(i).getStatus() + newline;
			lines += "[[LIN-VISIBL]]" + label.getFrame(i).getVisible() + newline;
			lines += "[[LIN-_COLOR]]" + label.getFrame(i).getColor() + newline;
			lines += "[[LIN-__STOP]]=[[LIN-__STOP]]" + newline;
			lines += newline;
		}

	} // appendLines



	/**
	 * Writes one PAR record per item of the layer collection. It carries the same fields as a text
	 * record, then paragraph width, height, vertical spacing and horizontal and vertical alignment
	 * before the colour line.
	 */
	private void appendParagraphs() {

		if (label.getLayerCount() == 0)
			return;

		for (int i = 0; i < label.getLayerCount(); ++i) {
			// paragraphs is the only buffer that starts null, so the first record opens with
			// [[PAR-__TYPE]]=[[PART-START]] and each later one with [[PAR-_START]]=[[PART-START]].
			// For three layers that gives one __TYPE header followed by two _START headers. The
			// stop line repeats the PAR- tag on both sides.
			paragraphs = (paragraphs == null ? "[[PAR-__TYPE]]=[[PART-START]]" : paragraphs + "[[PAR-_START]]=[[PART-START]]") + newline;

			paragraphs += "[[PAR-___IID]]" + label.getLayer(i).getItemId() + newline;
			paragraphs += "[[PAR-___PID]]" + label.getLayer(i).getParentId() + newline;
			paragraphs += "[[PAR-__NAME]]" + label.getLayer(i).getPath() + newline;
			paragraphs += "[[PAR-_VTYPE]]" + label.getLayer(i).getValueType() + newline;
			paragraphs += "[[PAR-_KTYPE]]" + label.getLayer(i).getKeyType() + newline;
			paragraphs += "[[PAR-_TDATA]]" + label.getLayer(i).getTextData() + newline;
			paragraphs += "[[PAR-ROTATE]]" + label.getLayer(i).getRotation() + newline;
			paragraphs += "[[PAR-__POSX]]" + label.getLayer(i).getPosX() + newline;
			paragraphs += "[[PAR-__POSY]]" + label.getLayer(i).getPosY() + newline;
			paragraphs += "[[PAR-FFAMIL]]" + label.getLayer(i).getFontFamily() + newline;
			paragraphs += "[[PAR-_FTYPE]]" + label.getLayer(i).getFontType() + newline;
			paragraphs += "[[PAR-HEIGHT]]" + label.getLayer(i).getHeight() + newline;
			paragraphs += "[[PAR-FWIDTH]]" + label.getLayer(i).getFontWidth() + newline;
			paragraphs += "[[PAR-VISIBL]]" + label.getLayer(i).getVisible() + newline;
			paragraphs += "[[PAR-ASCALE]]" + label.getLayer(i).getAutoScale() + newline;
			paragraphs += "[[PAR-STATUS]]" + label.getLayer(i).getStatus() + newline;
			paragraphs += "[[PAR-PARWID]]" + label.getLayer(i).getParagraphWidth() + newline;
			paragraphs += "[[PAR-PARHEI]]" + label.getLayer(i).getParagraphHeight() + newline;
			paragraphs += "[[PAR-PARVSE]]" + label.getLayer(i).getVerticalSpacing() + newline;
			paragraphs += "[[PAR-PARHAL]]" + label.getLayer(i).getHorizontalAlignment() + newline;
			paragraphs += "[[PAR-PARVAL]]" + label.getLayer(i).getVerticalAlignment() + newline;
			paragraphs += "[[PAR-_COLOR]]" + label.getLayer(i).getColor() + newline;
			paragraphs += "[[PAR-__STOP]]=[[PAR-__STOP]]" + newline;
			paragraphs += newline;
		}

	} // appendParagraphs



	/**
	 * Same record layout as appendEllipses, with the PIC- prefix. Each record carries the value of
	 * getSummary() (the picture file) under the __PATH tag.
	 */
	private void appendPictures() {

		if (label.getNoteCount() == 0)
			return;

		// Each record holds position, rotation, length and width from getLength and getWidth,
		// status, the path and visibility, and has no HEIGHT, LWIDTH, RATIUS or colour line.
		for (int i = 0; i < label.getNoteCount(); ++i) {
			// The buffer starts empty, so the null test only guards the prefix.
			pictures = (pictures == null ? "" : pictures) + "[[PIC-_START]]=[[PIC-_START]]" + newline;

			pictures += "[[PIC-___IID]]" + label.getNote(i).getItemId() + newline;
			pictures += "[[PIC-___PID]]" + label.getNote(i).getParentId() + newline;
			pictures += "[[PIC-_FNAME]]" + label.getNote(i).getPath() + newline;
			pictures += "[[PIC-__POSX]]" + label.getNote(i).getPosX() + newline;
			pictures += "[[PIC-__POSY]]" + label.getNote(i).getPosY() + newline;
			pictures += "[[PIC-ROTATI]]" + label.getNote(i).getRotation() + newline;
			pictures += "[[PIC-LENGHT]]" + label.getNote(i).getLength() + newline;
			pictures += "[[PIC-_WIDTH]]" + label.getNote(i).getWidth() + newline;
			pictures += "[[PIC-STATUS]]" + label.getNote(i).getStatus() + newline;
			pictures += "[[PIC-__PATH]]" + label.getNote(i).getSummary() + newline;
			pictures += "[[PIC-VISIBL]]" + label.getNote(i).getVisible() + newline;
			pictures += "[[PIC-__STOP]]=[[PIC-__STOP]]" + newline;
			pictures += newline;
		}

	} // appendPictures



	/**
	 * Writes one RCT record per item of the section collection, with height, base, line width,
	 * rounding and a colour line before stop.
	 */
	private void appendRectangles() {

		if (label.getSectionCount() == 0)
			return;

		for (int i = 0; i < label.getSectionCount(); ++i) {

			// Every record uses the same start line; a buffer that is already empty just receives
			// it.
			rectangles = (rectangles == null ? "" : rectangles) + "[[RCT-_START]]=[[RCT-_START]]" + newline;

			rectangles += "[[RCT-___IID]]" + label.getSection(i).getItemId() + newline;
			rectangles += "[[RCT-___PID]]" + label.getSection(i).getParentId() + newline;
			rectangles += "[[RCT-_FNAME]]" + label.getSection(i).getPath() + newline;
			rectangles += "[[RCT-__POSX]]" + label.getSection(i).getPosX() + newline;
			rectangles += "[[RCT-__POSY]]" + label.getSection(i).getPosY() + newline;
			rectangles += "[[RCT-ROTATI]]" + label.getSection(i).getRotation() + newline;

			rectangles += "[[RCT-HEIGHT]]" + label.getSection(i).getHeight() + newline;
			rectangles += "[[RCT-__BASE]]" + label.getSection(i).getBase() + newline;
			rectangles += "[[RCT-LWIDTH]]" + label.getSection(i).getLineWidth() + newline;
			rectangles += "[[RCT-STATUS]]" + label.getSection(i).getStatus() + newline;
			rectangles += "[[RCT-ROUNDI]]" + label.getSection(i).getRounding() + newline;
			rectangles += "[[RCT-VISIBL]]" + label.getSection(i).getVisible() + newline;

			rectangles += "[[RCT-_COLOR]]" + label.getSection(i).getColor() + newline;

			rectangles += "[[RCT-__STOP]]=[[RCT-__STOP]]" + newline;
			rectangles += newline;
		}

	} // appendRectangles



	/**
	 * Builds one block from getSettings() with nine value lines between [[SET-__START]] and
	 * [[SET-___STOP]]. Unlike records, its start line has no equals-sign marker and no blank line
	 * follows the stop tag, so the first record in content starts on the very next line. It
	 * assigns rather than appends, so it always holds exactly one block.
	 */
	private void buildSettings() {
		settingsSection = "[[SET-__START]]" + newline;
		settingsSection += "[[SET-___NAME]]" + label.getSettings().getName() + newline;
		settingsSection += "[[SET-__WIDTH]]" + label.getSettings().getSharedPath() + newline;
		settingsSection += "[[SET-_HEIGHT]]" + label.getSettings().getSharedLabel() + newline;
		settingsSection += "[[SET-___COLS]]" + label.getSettings().getColumns() + newline;
		settingsSection += "[[SET-__MEDIA]]" + label.getSettings().getMedia() + newline;
		settingsSection += "[[SET-ROTATIO]]" + label.getSettings().getRotation() + newline;
		settingsSection += "[[SET-__FILES]]" + label.getSettings().getFiles() + newline;
		settingsSection += "[[SET-__UPDAT]]" + label.getSettings().getUpdate() + newline;
		settingsSection += "[[SET-__COLOR]]" + label.getSettings().getColor() + newline;
		settingsSection += "[[SET-___STOP]]" + newline;

	} // buildSettings



	/**
	 * Writes one TEX record per item of the marker collection with 17 property lines. The stop
	 * line pairs TEX-__STOP with TEXT-STOP.
	 */
	private void appendTexts() {

		if (label.getMarkerCount() == 0)
			return;

		for (int i = 0; i < label.getMarkerCount(); ++i) {
			// texts starts empty, so each record opens with the _START header, never the __TYPE
			// one.
			texts = (texts == null ? "[[TEX-__TYPE]]=[[TEXT-START]]" : texts + "[[TEX-_START]]=[[TEXT-START]]") + newline;

			texts += "[[TEX-___IID]]" + label.getMarker(i).getItemId() + newline;
			texts += "[[TEX-___PID]]" + label.getMarker(i).getParentId() + newline;
			texts += "[[TEX-__NAME]]" + label.getMarker(i).getPath() + newline;
			texts += "[[TEX-_VTYPE]]" + label.getMarker(i).getValueType() + newline;
			texts += "[[TEX-_KTYPE]]" + label.getMarker(i).getKeyType() + newline;
			texts += "[[TEX-_TDATA]]" + label.getMarker(i).getTextData() + newline;
			texts += "[[TEX-ROTATE]]" + label.getMarker(i).getRotation() + newline;
			texts += "[[TEX-__POSX]]" + label.getMarker(i).getPosX() + newline;
			texts += "[[TEX-__POSY]]" + label.getMarker(i).getPosY() + newline;
			texts += "[[TEX-FFAMIL]]" + label.getMarker(i).getFontFamily() + newline;
			texts += "[[TEX-_FTYPE]]" + label.getMarker(i).getFontType() + newline;
			texts += "[[TEX-HEIGHT]]" + label.getMarker(i).getHeight() + newline;
			texts += "[[TEX-FWIDTH]]" + label.getMarker(i).getFontWidth() + newline;
			texts += "[[TEX-VISIBL]]" + label.getMarker(i).getVisible() + newline;
			texts += "[[TEX-ASCALE]]" + label.getMarker(i).getAutoScale() + newline;
			texts += "[[TEX-STATUS]]" + label.getMarker(i).getStatus() + newline;

			texts += "[[TEX-_COLOR]]" + label.getMarker(i).getColor() + newline;

			texts += "[[TEX-__STOP]]=[[TEXT-STOP]]" + newline;
			texts += newline;
		}

	} // appendTexts



	/**
	 * Returns the URI set during construction, or null when LabelManager produced no image file.
	 */
	public Uri getShareUri() {
		return shareUri;
	}



	/**
	 * Returns the full export text as buildContent left it: the settings block followed by every
	 * record.
	 */
	public String getContent() {
		return content;
	}



	/**
	 * Public, so it can run again; each call builds a new LabelManager from the current content
	 * and replaces shareUri.
	 */
	public void createShareFile() {
		// LabelManager receives the label name and the exported text; the "LABEL" literal and the
		// null last argument are passed as they stand.
		LabelManager labelManager = new LabelManager(context, "LABEL", labelName, content, null);

		// getImageFile is read only after saveContent has run, so the URI reflects this save.
		labelManager.saveContent(bitmap, false);

		// FileProvider.getUriForFile uses the package name as the authority, so a provider
		// declared with exactly that authority must exist. The file must also lie under one of its
		// configured paths, or the call throws IllegalArgumentException. A null image file gives a
		// null URI without calling it.
		Uri uri = labelManager.getImageFile() != null
				? FileProvider.getUriForFile(context, context.getPackageName(), labelManager.getImageFile())
				: null;

		shareUri = uri;
	}

} // class LabelExportActivity
