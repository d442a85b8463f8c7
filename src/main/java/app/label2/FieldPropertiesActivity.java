/*
 * Finds the items of a Project whose name matches a selected id and applies an action or a pointer
 * gesture to them, changing the model in place. resetEditState clears the edit flags, then walks
 * every item collection; each match is rotated, deleted, given voice text, or recorded together
 * with the Intent for its properties screen, which callers read back through the getters and
 * getIntent. applyMovedPositions and refreshSelectedItems turn the distance from the origin to the
 * page width and height strings into new positions or sizes. Both take a base from the first
 * matching item only while offsetsComputed or sizesComputed is false, so callers clear those flags
 * before each new gesture.
 */
package app.label2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

import app.model.BadgeElement;
import app.model.BarcodeField;
import app.model.CodabarElement;
import app.model.DetailedItem;
import app.model.DrawElement;
import app.model.Ean128Element;
import app.model.Element;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.LayoutItem;
import app.model.Project;
import app.model.SavedItem;
import app.model.StickerElement;
import app.model.ThumbnailItem;
import res.StringIds;

import talvorix.editors.shared.activities.ActivityFieldPropertiesBarcodeCodabar;
import talvorix.editors.shared.activities.ActivityFieldPropertiesBarcodeDatamatrix;
import talvorix.editors.shared.activities.ActivityFieldPropertiesBarcodeGS1128;
import talvorix.editors.shared.activities.ActivityFieldPropertiesBarcodeITF14;
import talvorix.editors.shared.activities.ActivityFieldPropertiesBarcodePDF417;
import talvorix.editors.shared.activities.ActivityFieldPropertiesBarcodeQR;
import talvorix.editors.shared.activities.ActivityFieldPropertiesBarcodeStandard;
import talvorix.editors.shared.activities.ActivityFieldPropertiesEllipse;
import talvorix.editors.shared.activities.ActivityFieldPropertiesLine;
import talvorix.editors.shared.activities.ActivityFieldPropertiesParagraph;
import talvorix.editors.shared.activities.ActivityFieldPropertiesPicture;
import talvorix.editors.shared.activities.ActivityFieldPropertiesRectangle;
import talvorix.editors.shared.activities.ActivityFieldPropertiesText;

import java.util.ArrayList;

/**
 * Holds the selection state for one editor operation: the target id, the action, the origin and
 * current coordinates, and whatever each operation leaves behind. Item fields come in edited and
 * moved pairs per model type. EDIT in resetEditState fills the edited ones. applyMovedPositions
 * and refreshSelectedItems fill the moved ones. getIntent is overridden, so callers get the screen
 * chosen by EDIT rather than an Intent that started this object.
 */
public class FieldPropertiesActivity extends Activity {

/**
 * Set only when EDIT matches a note, and returned by getSelectedParagraphBox.
 */
private ThumbnailItem selectedParagraphBox;
/**
 * Set only when EDIT matches a section, and returned by getSelectedImageBox.
 */
private LayoutItem selectedImageBox;
/**
 * Last note matched by refreshSelectedItems or applyMovedPositions; it is a working reference with
 * no getter.
 */
private ThumbnailItem selectedLabel;
/**
 * Each editedX field holds the item matched by the last EDIT on its collection. It keeps that item
 * until another EDIT on the same collection replaces it. resetEditState clears only the flags and
 * never these references, so a stale item can remain here after a later action.
 */
private Element editedTextItem;
/**
 * Each movedX field points at the item last repositioned by applyMovedPositions or, for badges,
 * stickers and images, by refreshSelectedItems; no getter exposes them.
 */
private Element movedTextItem;
private BarcodeField editedParagraph;
private BarcodeField movedParagraph;
private CodabarElement editedRectangle;
private CodabarElement movedRectangle;
private Ean128Element editedEllipse;
private Ean128Element movedEllipse;
private BadgeElement editedBarcode;
private BadgeElement movedBarcode;
private StickerElement editedLine;
private StickerElement movedLine;
private ImageElement editedPicture;
private ImageElement movedPicture;
private SavedItem editedStamp;
private SavedItem movedStamp;
/**
 * Last section matched by applyMovedPositions.
 */
private LayoutItem selectedShapeBox;
private DetailedItem editedImage;
private DetailedItem movedImage;
private DrawElement editedGraphic;
/**
 * Last drawing matched by refreshSelectedItems or applyMovedPositions.
 */
private DrawElement selectedGraphic;
private ItemBase editedTextBox;
private ItemBase movedTextBox;
/**
 * Read from context in initIntentsAndStrings and used there to load the orientation strings.
 */
private Resources resources;
private Context context;

/**
 * Built once in initIntentsAndStrings. resetEditState copies one of them into launchIntent, so
 * every EDIT of the same type hands back the same Intent object, and any extras a caller adds to
 * it stay on it for the next EDIT.
 */
private Intent standardBarcodeIntent;
private Intent itf14BarcodeIntent;
private Intent codabarBarcodeIntent;
private Intent gs1128BarcodeIntent;
private Intent qrBarcodeIntent;
private Intent datamatrixBarcodeIntent;
private Intent pdf417BarcodeIntent;
private Intent textIntent;
private Intent lineIntent;
private Intent ellipseIntent;
private Intent rectangleIntent;
private Intent pictureIntent;
private Intent paragraphIntent;

/**
 * Null until an EDIT matches. Each matching EDIT overwrites it, so when several collections hold
 * the id, the collection scanned last decides. It is never reset, so getIntent can return the
 * screen from an earlier EDIT after a different action.
 */
private Intent launchIntent;

/**
 * Orientation names loaded from string resources. Items store one of these strings and every
 * comparison uses equals, so stored values must match the resource text exactly. ROTATE steps
 * items from top to right to bottom to left and back to top.
 */
private String sideTop;
private String sideRight;
private String sideBottom;
private String sideLeft;
/**
 * Orientation names for frames. ROTATE toggles a frame between them, and applyItemLayout uses them
 * to pick which axis sizes the frame.
 */
private String horizontalMode;
private String verticalMode;

/**
 * Hint values for text elements. The first two and the three fit values select one of four index
 * range tables in applyItemLayout. scaleA and scaleB select the scale table with its parallel font
 * name and color tables.
 */
private String modeFixed;
private String modeFit;
private String scaleA;
private String scaleB;
private String fitLeft;
private String fitRight;
private String fitCenter;

/**
 * Compared with each item's name, or with getId for drawings. When it is null,
 * refreshSelectedItems and applyMovedPositions do nothing. In resetEditState equals(null) returns
 * false, so nothing matches there either.
 */
private String selectedItemId;
/**
 * Expected to be ROTATE, EDIT, DELETE or VOICE_TO_TEXT. resetEditState calls equals on it for each
 * matched item, so it must be non-null whenever an item matches. Any other value leaves matched
 * items unchanged.
 */
private String actionName;

/**
 * Distance, as text, between the origin and the base position of the first item moved since
 * offsetsComputed was last false. Both stay "0" until computeOffsets runs.
 */
private String offsetX = "0";
private String offsetY = "0";
/**
 * Target left and top positions as text. They are recomputed at the start of applyMovedPositions
 * and again in computeOffsets, which floors them at 0.
 */
private String widthValue = "5";
private String heightValue = "5";

/**
 * Shared model changed in place by every action; getDocument returns this same instance.
 */
private Project document;

/**
 * One flag per collection, each set by an EDIT match and all cleared together at the start of
 * resetEditState. The flag names do not follow the collection names, so the is...Edited getters
 * below note which collection sets each one.
 */
private boolean hasEditedTextBox = false;
private boolean hasEditedImageBox = false;
private boolean hasEditedTextItem = false;
private boolean hasEditedRectangle = false;
private boolean hasEditedBarcode = false;
private boolean hasEditedParagraph = false;
private boolean hasEditedShape = false;
private boolean hasEditedLine = false;
private boolean hasEditedPicture = false;
private boolean hasEditedGraphic = false;
private boolean hasEditedStamp = false;
private boolean hasEditedBox = false;
private boolean hasEditedEllipse = false;

/**
 * Only the marker branch of applyItemLayout uses it, to turn a measured text width back into model
 * units with unscale.
 */
private ImageScaler unitConverter;

/**
 * Origin of the current gesture. Subtracting these from the page width and height gives the
 * distance that is added to positions and sizes. Both stay 0 until the setters run.
 */
private double originX;
private double originY;

/**
 * Label text that VOICE_TO_TEXT writes into matching markers and layers.
 */
private String voiceText;

/**
 * Base values, as text, that applyItemLayout adds the gesture distance to. While sizesComputed is
 * false, setMargins replaces them with the first matched item's own fields. The defaults here only
 * count if sizesComputed was set true from outside before any capture.
 */
private String marginTop = "4";
private String marginBottom = "2";
private String marginLeft = "5";
private String marginRight = "5";

/**
 * Copies of widthValue and heightValue made at the top of applyMovedPositions, before any offset
 * is taken in that call. Callers read them through getAdjustedWidth and getAdjustedHeight.
 */
private String resultWidth = "0";
private String resultHeight = "0";

/**
 * Current coordinates as text. Subtracting originY and originX gives the gesture distance. Every
 * move and resize parses them with Double.parseDouble, so they must hold numbers, or
 * NumberFormatException is thrown.
 */
private String pageHeight;
private String pageWidth;

/**
 * Once true, computeOffsets and setMargins are not called again, so later calls reuse the first
 * base. Callers clear them through the setters before each new gesture; otherwise a second item
 * inherits the base of the first.
 */
private boolean offsetsComputed = false;
private boolean sizesComputed = false;

/**
 * Stores the context, model, selection, action, current coordinates, scaler and voice text, then
 * builds the Intents and reads the resource strings. The origin stays at 0 until setOriginX and
 * setOriginY are called.
 */
public FieldPropertiesActivity(
    Context c,
    Project d,
    String wsh,
    String s,
    String aName,
    String uw,
    String uh,
    ImageScaler b,
    String vt) {
  this.context = c;
  this.document = d;
  this.selectedItemId = s;
  this.actionName = aName;
  this.pageWidth = uw;
  this.pageHeight = uh;
  this.unitConverter = b;
  this.voiceText = vt;

  // Must come after context is assigned, because every Intent and every string is built from it.
  initIntentsAndStrings();
}

// Resizes the given item according to its rotation; only one argument is expected to be non-null.
private void applyItemLayout(
    ItemBase thisMarker,
    SavedItem thisFrame,
    LayoutItem thisSection,
    DrawElement thisDrawing,
    Element thisText,
    BarcodeField thisShape,
    CodabarElement thisText2,
    Ean128Element thisLine,
    ThumbnailItem thisNote,
    DetailedItem thisLayer) {
  // Both distances start at 0. A frame, section or note whose orientation matches no branch
  // therefore writes back its own base value or nothing. For the text and barcode types, a dX of 0
  // is what drives the range scan.
  double dX = 0;
  double dY = 0;

  // Markers keep their orientation in getKind. The margins map category to top, tag to bottom,
  // region to left and author to right. They are taken from this marker only on the first pass
  // after sizesComputed is cleared.
  if (thisMarker != null) {
    if (!sizesComputed) {
      setMargins(
          thisMarker.getCategory(),
          thisMarker.getTag(),
          thisMarker.getRegion(),
          thisMarker.getAuthor());
    }
    int textLength;
    double lineLength;
    // Half a unit per character is the smallest width that is spread over the label. Widths at or
    // below this threshold leave the tag unchanged.
    textLength = thisMarker.getLabel().length();
    lineLength = 0.5 * (double) textLength;

    // A new Paint with default settings measures the label, and unscale converts the result. The
    // measured width is only used by the bottom and left branches, because the top and right
    // branches overwrite it.
    Paint markerPaint = new Paint();
    Rect markerRect = new Rect();
    markerPaint.getTextBounds(
        thisMarker.getLabel(),
        0,
        thisMarker.getLabel().length(),
        markerRect);
    double markerWidth = unitConverter.unscale(markerRect.width());

    // Top: the vertical distance grows category from its base, and author is set to dY plus
    // originY, which equals pageHeight. Example: pageHeight 50, originY 40 and base category 3
    // give dY 10, so category becomes 13.0 and author 50.0.
    if (thisMarker.getKind().equals(sideTop)) {
      dY = Double.parseDouble(pageHeight) - originY;

      double dY2 = dY + Double.parseDouble(marginTop);
      if (dY2 > 1.9) {
        thisMarker.setCategory(Double.toString(dY2));
        thisMarker.setAuthor(Double.toString(dY + originY));
      }
      // The width from the current region to the page width, divided by the label length, becomes
      // the tag. Example: pageWidth 30, region 10 and a 4-character label give 20 against the
      // threshold 2.0, so the tag is 5.0. An empty label makes both the length and the threshold
      // 0, so any positive width divides by zero and the tag becomes Infinity.
      markerWidth = Double.parseDouble(pageWidth) - Double.parseDouble(thisMarker.getRegion());
      double aX = markerWidth / thisMarker.getLabel().length();
      if (markerWidth > lineLength) {
        thisMarker.setTag(Double.toString(aX));
      }
    }

    // Right: the horizontal distance grows category, and the height left above the current author,
    // divided by the label length, becomes the tag.
    if (thisMarker.getKind().equals(sideRight)) {
      dY = Double.parseDouble(pageWidth) - originX;

      double dY2 = dY + Double.parseDouble(marginTop);
      if (dY2 > 1.9) {
        thisMarker.setCategory(Double.toString(dY2));
      }
      markerWidth = Double.parseDouble(pageHeight) - Double.parseDouble(thisMarker.getAuthor());
      if (markerWidth > lineLength) {
        thisMarker.setTag(
            Double.toString(markerWidth / thisMarker.getLabel().length()));
      }
    }

    // Bottom: category follows the vertical distance. The measured width plus the horizontal
    // distance, if above the threshold, sets the tag and moves region to that distance plus the
    // base left margin.
    if (thisMarker.getKind().equals(sideBottom)) {
      dY = Double.parseDouble(pageHeight) - originY;

      double dY2 = dY  + Double.parseDouble(marginTop);
      if (dY2 > 1.9) {
        thisMarker.setCategory(Double.toString(dY2));
      }
      dX = Double.parseDouble(pageWidth) - originX;
      markerWidth = markerWidth + dX;
      if (markerWidth > lineLength) {
        thisMarker.setTag(
            Double.toString(markerWidth / thisMarker.getLabel().length()));
        thisMarker.setRegion(Double.toString(dX + Double.parseDouble(marginLeft)));
      }
    }

    // Left: every update, including the tag, happens only when the new category passes 1.9. Region
    // becomes pageWidth, since dY plus originX equals it, and author becomes the vertical distance
    // plus the base right margin.
    if (thisMarker.getKind().equals(sideLeft)) {
      dY = Double.parseDouble(pageWidth) - originX;

      double dY2 = dY + Double.parseDouble(marginTop);
      if (dY2 > 1.9) {
        thisMarker.setCategory(Double.toString(dY2));
        thisMarker.setRegion(Double.toString(dY + originX));
        dX = Double.parseDouble(pageHeight) - originY;
        double markerWidth2 = markerWidth + dX;
        if (markerWidth2 > lineLength) {
          thisMarker.setTag(
              Double.toString(markerWidth2 / thisMarker.getLabel().length()));
          thisMarker.setAuthor(Double.toString(dX + Double.parseDouble(marginRight)));
        }
      }
    }
    // Runs for every orientation, even when no field changed.
    thisMarker.setPaint(null);
  }

  if (thisFrame != null) {
    // A locked frame returns from the whole method. Every call in this file passes exactly one
    // non-null item, so nothing else is skipped.
    if (thisFrame.getDate().equals("LOCKED")) {
      return;
    }
    // Frames map extra, note, label and kind to the four margins, but only extra is written back.
    if (!sizesComputed) {
      setMargins(
          thisFrame.getExtra(),
          thisFrame.getNote(),
          thisFrame.getLabel(),
          thisFrame.getKind());
    }
    // A horizontal frame grows by the vertical distance and a vertical one by the horizontal
    // distance. Any other size leaves dY at 0, so extra is compared against its own base. Example:
    // base extra 10, pageHeight 50 and originY 45 give 15.0.
    if (thisFrame.getSize().equals(horizontalMode)) {
      dY = Double.parseDouble(pageHeight) - originY;
    }
    if (thisFrame.getSize().equals(verticalMode)) {
      dY = Double.parseDouble(pageWidth) - originX;
    }
    dY = dY + Double.parseDouble(marginTop);
    // Results of 3 or less are not written, so the frame keeps its previous extra. The float
    // literal is widened to double for the comparison.
    if (dY > 3.0f) {
      thisFrame.setExtra(Double.toString(dY));
    }
    thisFrame.setPaint(null);
  }

  if (thisSection != null) {
    // Sections map region, extra, label and kind to the margins. Region is sized along the first
    // axis and extra along the second.
    if (!sizesComputed) {
      setMargins(
          thisSection.getRegion(),
          thisSection.getExtra(),
          thisSection.getLabel(),
          thisSection.getKind());
    }
    // Only sideTop and sideRight are handled, and ROTATE toggles sections between exactly those
    // two; with sideRight the axes swap. Example, top: base region 10, base extra 20, pageHeight
    // 30, originY 25, pageWidth 40 and originX 38 give region 15.0 and extra 22.0.
    if (thisSection.getSize().equals(sideTop)) {
      dY = Double.parseDouble(pageHeight) - originY;
      dY = dY + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisSection.setRegion(Double.toString(dY));
      }
      dX = Double.parseDouble(pageWidth) - originX;
      dX = dX + Double.parseDouble(marginBottom);
      if (dX > 3.0f) {
        thisSection.setExtra(Double.toString(dX));
      }
    }
    if (thisSection.getSize().equals(sideRight)) {
      dY = Double.parseDouble(pageWidth) - originX;
      dY = dY + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisSection.setRegion(Double.toString(dY));
      }
      dX = Double.parseDouble(pageHeight) - originY;
      dX = dX + Double.parseDouble(marginBottom);
      if (dX > 3.0f) {
        thisSection.setExtra(Double.toString(dX));
      }
    }
    // Paint and bounds are cleared for every section, whether or not its orientation matched.
    thisSection.setPaint(null);
    thisSection.setBounds(null);
  }

  if (thisLayer != null) {
    // Layers map category2, subtitle2, leftPosition and topPosition to the margins.
    if (!sizesComputed) {
      setMargins(
          thisLayer.getCategory2(),
          thisLayer.getSubtitle2(),
          thisLayer.getLeftPosition(),
          thisLayer.getTopPosition());
    }
    // Top and bottom size along the unrotated axes, and right and left along the swapped ones.
    // Layers get no lock check and no paint or bitmap reset here.
    if (thisLayer.getRotation().equals(sideTop)
        || thisLayer.getRotation().equals(sideBottom)) {
      dY = Double.parseDouble(pageHeight) - originY;
      dY = dY  + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisLayer.setCategory2(Double.toString(dY));
      }
      dX = Double.parseDouble(pageWidth) - originX;
      dX = dX  + Double.parseDouble(marginBottom);
      if (dX > 3.f) {
        thisLayer.setSubtitle2(Double.toString(dX));
      }
    }
    if (thisLayer.getRotation().equals(sideRight)
        || thisLayer.getRotation().equals(sideLeft)) {
      dY = Double.parseDouble(pageWidth) - originX;
      dY = dY + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisLayer.setCategory2(Double.toString(dY));
      }
      dX = Double.parseDouble(pageHeight) - originY;
      dX = dX + Double.parseDouble(marginBottom);
      if (dX > 3.f) {
        thisLayer.setSubtitle2(Double.toString(dX));
      }
    }
  }

  if (thisDrawing != null) {
    // A locked drawing returns before any margin capture, so sizesComputed stays false for the
    // next call.
    if (thisDrawing.getLock().equals("LOCKED")) {
      return;
    }
    // Drawings map y2, height, mimeType and angle to the margins. ROTATE toggles getWidth between
    // sideTop and sideRight, and that value picks the axes below.
    if (!sizesComputed) {
      setMargins(
          thisDrawing.getY2(),
          thisDrawing.getHeight(),
          thisDrawing.getMimeType(),
          thisDrawing.getAngle());
    }
    if (thisDrawing.getWidth().equals(sideTop)) {
      dY = Double.parseDouble(pageHeight) - originY;
      dY = dY + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisDrawing.setY2(Double.toString(dY));
      }
      dX = Double.parseDouble(pageWidth) - originX;
      dX = dX + Double.parseDouble(marginBottom);
      if (dX > 3.0f) {
        thisDrawing.setHeight(Double.toString(dX));
      }
    }
    if (thisDrawing.getWidth().equals(sideRight)) {
      dY = Double.parseDouble(pageWidth) - originX;
      dY = dY + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisDrawing.setY2(Double.toString(dY));
      }
      dX = Double.parseDouble(pageHeight) - originY;
      dX = dX + Double.parseDouble(marginBottom);
      if (dX > 3.0f) {
        thisDrawing.setHeight(Double.toString(dX));
      }
    }
    thisDrawing.setPaint(null);
    thisDrawing.setBounds(null);
  }

  if (thisText != null) {
    // Text elements map text, alignment, leftPosition and topPosition to the margins. Text is
    // resized by the distance, while dX becomes the room from the base position to the page edge.
    if (!sizesComputed) {
      setMargins(
          thisText.getText(),
          thisText.getAlignment(),
          thisText.getLeftPosition(),
          thisText.getTopPosition());
    }
    int rangeSize;

    // The estimator supplies the range tables and the parallel font name and color tables read
    // below.
    LabelEstimator LE = new LabelEstimator(
        thisText, context, null, null, null, null);

    // Top: dX is pageWidth minus the base left position. Example: pageWidth 60 and base left 12
    // give dX 48.
    if (thisText.getRotation().equals(sideTop)) {
      dY = Double.parseDouble(pageHeight) - originY;
      dY = dY + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisText.setText(Double.toString(dY));
      }
      dX = Double.parseDouble(pageWidth) - Double.parseDouble(marginLeft);
    }
    if (thisText.getRotation().equals(sideRight)) {
      dY = Double.parseDouble(pageWidth) - originX;
      dY = dY + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisText.setText(Double.toString(dY));
      }
      dX = Double.parseDouble(pageHeight) - Double.parseDouble(marginRight);
    }
    // Bottom sets topPosition to dX plus the base left position, which equals pageWidth. It does
    // so only when the new text value passes 3.
    if (thisText.getRotation().equals(sideBottom)) {
      dY = Double.parseDouble(pageHeight) - originY;
      dY = dY + Double.parseDouble(marginTop);
      dX = Double.parseDouble(pageWidth) - Double.parseDouble(marginLeft);
      if (dY > 3.f) {
        thisText.setText(Double.toString(dY));
        thisText.setTopPosition(
            Double.toString(dX + Double.parseDouble(marginLeft)));
      }
    }
    if (thisText.getRotation().equals(sideLeft)) {
      dY = Double.parseDouble(pageWidth) - originX;
      dY = dY + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisText.setText(Double.toString(dY));
      }
      dX = Double.parseDouble(pageHeight) - Double.parseDouble(marginRight);
    }
    // The five index modes pick one of four tables, and fitLeft and fitRight share one. Each table
    // is read at indexes 9 down to 0, so it needs at least ten numeric entries.
    if (thisText.getHint().equals(modeFixed) ||
        thisText.getHint().equals(modeFit) ||
        thisText.getHint().equals(fitLeft) ||
        thisText.getHint().equals(fitRight) ||
        thisText.getHint().equals(fitCenter)) {
      ArrayList<String> rangeTable = null;
      if (thisText.getHint().equals(modeFixed)) {
        rangeTable = LE.getFixedRangeTable();
      }
      if (thisText.getHint().equals(modeFit)) {
        rangeTable = LE.getFitRangeTable();
      }
      if (thisText.getHint().equals(fitLeft)
          || thisText.getHint().equals(fitRight)) {
        rangeTable = LE.getSideRangeTable();
      }
      if (thisText.getHint().equals(fitCenter)) {
        rangeTable = LE.getCenterRangeTable();
      }
      // Scans from the top index down and keeps the first index whose value, truncated to an int,
      // is below dX. If none is, alignment becomes 2. Example: dX 25, with entry 9 at 40, entry 8
      // at 30 and entry 7 at 20.5, picks 7, because 20 is below 25.
      rangeSize = 9;
      String selectedRange = "2";
      while (rangeSize >= 0) {
        if (dX > (int) Double.parseDouble(rangeTable.get(rangeSize))) {
          selectedRange = Integer.toString(rangeSize);
          break;
        }
        rangeSize--;
      }
      thisText.setAlignment(selectedRange);
    }
    // Scale modes scan indexes 21 down to 0 and take the font name and color at the same index
    // from their parallel tables, so all three tables need 22 entries. Without a match the font
    // name is 2 and the color 3.
    if (thisText.getHint().equals(scaleA)
        || thisText.getHint().equals(scaleB)) {
      String selectedRange2 = "2";
      String lockedFilter = "3";
      ArrayList<String> rangeTable = LE.getScaleRangeTable();
      rangeSize = 21;
      while (rangeSize >= 0) {
        if (dX > (int) Double.parseDouble(rangeTable.get(rangeSize))) {
          selectedRange2 = LE.getFontNameTable().get(rangeSize);
          lockedFilter = LE.getColorTable().get(rangeSize);
          break;
        }
        rangeSize--;
      }
      thisText.setFontName(selectedRange2);
      thisText.setColor(lockedFilter);
    }
    // Runs for every element, whatever its hint or orientation.
    thisText.setBitmap(null);
  }

  if (thisShape != null) {
    // Shapes use the same margin mapping and orientation rules as text elements.
    if (!sizesComputed) {
      setMargins(
          thisShape.getText(),
          thisShape.getAlignment(),
          thisShape.getLeftPosition(),
          thisShape.getTopPosition());
    }
    int codeIndex;

    LabelEstimator barcodeEstimator =
        new LabelEstimator(thisShape, context, null, null, null, null);

    // Resource strings used as the defaults for setFontName and setColor when no scale entry is
    // below dX.
    String CFID = context.getString(StringIds.defaultCodeId);
    String largeCodeSize = context.getString(StringIds.largeCodeSize);
    if (thisShape.getRotation().equals(sideTop)) {
      dY = Double.parseDouble(pageHeight) - originY;
      dY = dY + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisShape.setText(Double.toString(dY));
      }
      dX = Double.parseDouble(pageWidth) - Double.parseDouble(marginLeft);
    }
    if (thisShape.getRotation().equals(sideRight)) {
      dY = Double.parseDouble(pageWidth) - originX;
      dY = dY + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisShape.setText(Double.toString(dY));
      }
      dX = Double.parseDouble(pageHeight) - Double.parseDouble(marginRight);
    }
    if (thisShape.getRotation().equals(sideBottom)) {
      dY = Double.parseDouble(pageHeight) - originY;
      dY = dY + Double.parseDouble(marginTop);
      dX = Double.parseDouble(pageWidth) - Double.parseDouble(marginLeft);
      if (dY > 3.f) {
        thisShape.setText(Double.toString(dY));
        thisShape.setTopPosition(
            Double.toString(dX + Double.parseDouble(marginLeft)));
      }
    }
    if (thisShape.getRotation().equals(sideLeft)) {
      dY = Double.parseDouble(pageWidth) - originX;
      dY = dY + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisShape.setText(Double.toString(dY));
      }
      dX = Double.parseDouble(pageHeight) - Double.parseDouble(marginRight);
    }
    String selectedRange2 = CFID;
    String selectedRange3 = largeCodeSize;
    // The same downward scan over indexes 21 to 0 as the scale modes of text elements, but applied
    // on every call without checking a hint.
    ArrayList<String> rangeTable = barcodeEstimator.getScaleRangeTable();
    codeIndex = 21;
    while (codeIndex >= 0) {
      if (dX > (int) Double.parseDouble(rangeTable.get(codeIndex))) {
        selectedRange2 = barcodeEstimator.getFontNameTable().get(codeIndex);
        selectedRange3 = barcodeEstimator.getColorTable().get(codeIndex);
        break;
      }
      codeIndex--;
    }
    thisShape.setFontName(selectedRange2);
    thisShape.setColor(selectedRange3);

    thisShape.setBitmap(null);
  }

  if (thisText2 != null) {
    // Handled the same way as shapes: margins, an orientation-based dX and the scale scan with
    // resource defaults.
    if (!sizesComputed) {
      setMargins(
          thisText2.getText(),
          thisText2.getAlignment(),
          thisText2.getLeftPosition(),
          thisText2.getTopPosition());
    }
    int codeIndex;

      LabelEstimator barcodeEstimator = new LabelEstimator(
          thisText2, context, null, null, null, null);

    String CFID = context.getString(StringIds.defaultCodeId);
    String largeCodeSize = context.getString(StringIds.largeCodeSize);
    if (thisText2.getRotation().equals(sideTop)) {
      dY = Double.parseDouble(pageHeight) - originY;
      dY = dY + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisText2.setText(Double.toString(dY));
      }
      dX = Double.parseDouble(pageWidth) - Double.parseDouble(marginLeft);
    }
    if (thisText2.getRotation().equals(sideRight)) {
      dY = Double.parseDouble(pageWidth) - originX;
      dY = dY + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisText2.setText(Double.toString(dY));
      }
      dX = Double.parseDouble(pageHeight) - Double.parseDouble(marginRight);
    }
    if (thisText2.getRotation().equals(sideBottom)) {
      dY = Double.parseDouble(pageHeight) - originY;
      dY = dY + Double.parseDouble(marginTop);
      dX = Double.parseDouble(pageWidth) - Double.parseDouble(marginLeft);
      if (dY > 3.f) {
        thisText2.setText(Double.toString(dY));
        thisText2.setTopPosition(
            Double.toString(dX + Double.parseDouble(marginLeft)));
      }
    }
    if (thisText2.getRotation().equals(sideLeft)) {
      dY = Double.parseDouble(pageWidth) - originX;
      dY = dY + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisText2.setText(Double.toString(dY));
      }
      dX = Double.parseDouble(pageHeight) - Double.parseDouble(marginRight);
    }
    String selectedRange2 = CFID;
    String selectedRange3 = largeCodeSize;
    ArrayList<String> rangeTable = barcodeEstimator.getScaleRangeTable();
    codeIndex = 21;
    while (codeIndex >= 0) {
      if (dX > (int) Double.parseDouble(rangeTable.get(codeIndex))) {
        selectedRange2 = barcodeEstimator.getFontNameTable().get(codeIndex);
        selectedRange3 = barcodeEstimator.getColorTable().get(codeIndex);
        break;
      }
      codeIndex--;
    }
    thisText2.setFontName(selectedRange2);
    thisText2.setColor(selectedRange3);

    thisText2.setBitmap(null);
  }

  if (thisLine != null) {
    // Same margin mapping and orientation rules as the other text types.
    if (!sizesComputed) {
      setMargins(
          thisLine.getText(),
          thisLine.getAlignment(),
          thisLine.getLeftPosition(),
          thisLine.getTopPosition());
    }
    int codeIndex;

    LabelEstimator barcodeEstimator =
        new LabelEstimator(thisLine, context, null, null, null, null);

    // Default alignment when no entry of the line table is below dX.
    String largeCodeSize = context.getString(StringIds.largeCodeSize);
    if (thisLine.getRotation().equals(sideTop)) {
      dY = Double.parseDouble(pageHeight) - originY;
      dY = dY + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisLine.setText(Double.toString(dY));
      }
      dX = Double.parseDouble(pageWidth) - Double.parseDouble(marginLeft);
    }
    if (thisLine.getRotation().equals(sideRight)) {
      dY = Double.parseDouble(pageWidth) - originX;
      dY = dY + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisLine.setText(Double.toString(dY));
      }
      dX = Double.parseDouble(pageHeight) - Double.parseDouble(marginRight);
    }
    if (thisLine.getRotation().equals(sideBottom)) {
      dY = Double.parseDouble(pageHeight) - originY;
      dY = dY + Double.parseDouble(marginTop);
      dX = Double.parseDouble(pageWidth) - Double.parseDouble(marginLeft);
      if (dY > 3.f) {
        thisLine.setText(Double.toString(dY));
        thisLine.setTopPosition(
            Double.toString(dX + Double.parseDouble(marginLeft)));
      }
    }
    if (thisLine.getRotation().equals(sideLeft)) {
      dY = Double.parseDouble(pageWidth) - originX;
      dY = dY + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisLine.setText(Double.toString(dY));
      }
      dX = Double.parseDouble(pageHeight) - Double.parseDouble(marginRight);
    }
    // Scans indexes 9 down to 0 of the line table and stores the matching index itself as the
    // alignment, as the index modes of text elements do. The table needs ten entries.
    String selectedRange3 = largeCodeSize;
    ArrayList<String> rangeTable = barcodeEstimator.getLineRangeTable();
    codeIndex = 9;
    while (codeIndex >= 0) {
      if (dX > (int) Double.parseDouble(rangeTable.get(codeIndex))) {
        selectedRange3 = Integer.toString(codeIndex);
        break;
      }
      codeIndex--;
    }
    thisLine.setAlignment(selectedRange3);

    thisLine.setBitmap(null);
  }

  if (thisNote != null) {
    // Notes map extra, note, label and kind to the margins. ROTATE cycles getSize through all four
    // sides.
    if (!sizesComputed) {
      setMargins(
          thisNote.getExtra(),
          thisNote.getNote(),
          thisNote.getLabel(),
          thisNote.getKind());
    }
    // Here dX holds the raw distance and dY the sized result. Top and bottom grow extra vertically
    // and note horizontally, while right and left swap the axes; each result is written only above
    // 3.
    if (thisNote.getSize().equals(sideTop)) {
      dX = Double.parseDouble(pageHeight) - originY;
      dY = dX + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisNote.setExtra(Double.toString(dY));
      }
      dX = Double.parseDouble(pageWidth) - originX;
      dY = dX + Double.parseDouble(marginBottom);
      if (dY > 3.f) {
        thisNote.setNote(Double.toString(dY));
      }
    }
    if (thisNote.getSize().equals(sideRight)) {
      dX = Double.parseDouble(pageWidth) - originX;
      dY = dX + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisNote.setExtra(Double.toString(dY));
      }
      dX = Double.parseDouble(pageHeight) - originY;
      dY = dX + Double.parseDouble(marginBottom);
      if (dY > 3.f) {
        thisNote.setNote(Double.toString(dY));
      }
    }
    if (thisNote.getSize().equals(sideBottom)) {
      dX = Double.parseDouble(pageHeight) - originY;
      dY = dX + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisNote.setExtra(Double.toString(dY));
      }
      dX = Double.parseDouble(pageWidth) - originX;
      dY = dX + Double.parseDouble(marginBottom);
      if (dY > 3.f) {
        thisNote.setNote(Double.toString(dY));
      }
    }
    if (thisNote.getSize().equals(sideLeft)) {
      dX = Double.parseDouble(pageWidth) - originX;
      dY = dX + Double.parseDouble(marginTop);
      if (dY > 3.f) {
        thisNote.setExtra(Double.toString(dY));
      }
      dX = Double.parseDouble(pageHeight) - originY;
      dY = dX + Double.parseDouble(marginBottom);
      if (dY > 3.f) {
        thisNote.setNote(Double.toString(dY));
      }
    }
    thisNote.setBitmap(null);
  }
}

/**
 * Builds one Intent per properties screen and loads every orientation and hint string from the
 * context's resources. Each call makes new Intent objects, so a launchIntent chosen earlier keeps
 * pointing at the previous one.
 */
public void initIntentsAndStrings() {
  standardBarcodeIntent =
  new Intent(context, ActivityFieldPropertiesBarcodeStandard.class);
  itf14BarcodeIntent =
  new Intent(context, ActivityFieldPropertiesBarcodeITF14.class);
  codabarBarcodeIntent =
  new Intent(context, ActivityFieldPropertiesBarcodeCodabar.class);
  gs1128BarcodeIntent =
  new Intent(context, ActivityFieldPropertiesBarcodeGS1128.class);
  qrBarcodeIntent = new Intent(context, ActivityFieldPropertiesBarcodeQR.class);
  datamatrixBarcodeIntent =
  new Intent(context, ActivityFieldPropertiesBarcodeDatamatrix.class);
  pdf417BarcodeIntent =
  new Intent(context, ActivityFieldPropertiesBarcodePDF417.class);
  textIntent = new Intent(context, ActivityFieldPropertiesText.class);
  lineIntent = new Intent(context, ActivityFieldPropertiesLine.class);
  ellipseIntent = new Intent(context, ActivityFieldPropertiesEllipse.class);
  rectangleIntent = new Intent(context, ActivityFieldPropertiesRectangle.class);
  pictureIntent = new Intent(context, ActivityFieldPropertiesPicture.class);
  paragraphIntent = new Intent(context, ActivityFieldPropertiesParagraph.class);
  resources = context.getResources();
  // Every branch in this class compares against these strings, so they must be loaded before any
  // action, move or resize runs.
  sideTop = resources.getString(StringIds.sideTop);
  sideRight = resources.getString(StringIds.sideRight);
  sideBottom = resources.getString(StringIds.sideBottom);
  sideLeft = resources.getString(StringIds.sideLeft);
  horizontalMode = resources.getString(StringIds.horizontalMode);
  verticalMode = resources.getString(StringIds.verticalMode);
  modeFixed = context.getResources().getString(StringIds.modeFixed);
  modeFit = context.getResources().getString(StringIds.modeFit);
  scaleA = context.getResources().getString(StringIds.scaleA);
  scaleB = context.getResources().getString(StringIds.scaleB);
  fitLeft = context.getResources().getString(StringIds.fitLeft);
  fitRight = context.getResources().getString(StringIds.fitRight);
  fitCenter = context.getResources().getString(StringIds.fitCenter);
}

// Captures the offset between the origin and the item's position, once until reset.
private void computeOffsets(String x, String y) {
  // offsetX is the origin minus the base x, but offsetY is the base y minus the origin. widthValue
  // subtracts one and heightValue adds the other, so both reduce to the base plus the distance.
  // Example: originX 10, x 4 and pageWidth 15 give offsetX 6.0 and widthValue 9.0, which is 4 plus
  // 5.
  offsetX = Double.toString(originX - Double.parseDouble(x));
  offsetY = Double.toString(Double.parseDouble(y) - originY);
  widthValue = Double.toString(Double.parseDouble(pageWidth) - Double.parseDouble(offsetX));
  heightValue = Double.toString(Double.parseDouble(pageHeight) + Double.parseDouble(offsetY));
  // Only the targets are floored at 0; the offsets themselves are stored as computed.
  if (Double.parseDouble(widthValue) < 0.d) {
    widthValue = "0";
  }
  if (Double.parseDouble(heightValue) < 0.d) {
    heightValue = "0";
  }
  offsetsComputed = true;
}

// Keeps the item's starting values as the base for resizing, once until reset.
private  void setMargins(String marginT, String marginB, String marginL, String marginR) {
  sizesComputed = true;
  // Arguments are stored by position as top, bottom, left and right. Each call site passes a
  // different set of item fields, as listed in applyItemLayout.
  marginTop = marginT;
  marginBottom = marginB;
  marginLeft = marginL;
  marginRight = marginR;
}

/**
 * True after EDIT matched a note. The note is returned by getSelectedParagraphBox, and
 * pictureIntent is the screen chosen.
 */
public boolean isPictureEdited() {
  return hasEditedPicture;
}

/**
 * True after EDIT matched a badge, which getEditedBarcode returns along with qrBarcodeIntent.
 */
public boolean isShapeEdited() {
  return hasEditedShape;
}

/**
 * True after EDIT matched a section, which getSelectedImageBox returns along with rectangleIntent.
 */
public boolean isBoxEdited() {
  return hasEditedBox;
}

/**
 * True after EDIT matched an element, which getEditedTextItem returns along with
 * standardBarcodeIntent.
 */
public boolean isTextItemEdited() {
  return hasEditedTextItem;
}

/**
 * True after EDIT matched a marker, which getEditedTextBox returns along with textIntent.
 */
public boolean isTextBoxEdited() {
  return hasEditedTextBox;
}

/**
 * Clears every edit flag, then applies actionName to each item whose name equals selectedItemId,
 * one collection at a time. Call it once per action, because a second ROTATE call turns the item
 * another step. Edited references and launchIntent are not cleared, so check the flags rather than
 * null before using them.
 */
public void resetEditState() {
  hasEditedTextBox = false;
  hasEditedImageBox = false;
  hasEditedTextItem = false;
  hasEditedRectangle = false;
  hasEditedBarcode = false;
  hasEditedParagraph = false;
  hasEditedShape = false;
  hasEditedLine = false;
  hasEditedPicture = false;
  hasEditedGraphic = false;
  hasEditedStamp = false;
  hasEditedBox = false;
  hasEditedEllipse = false;
  // Only one item is rotated per call
  boolean rotationDone = false;
//// Standard barcodes
  for (int i = 0; i < document.getElementCount(); i++) {
    // Each step in the chain checks rotationDone. Without that check, a top item would go to right
    // and then fall through bottom and left back to top in one call. The flag is shared across
    // collections, so a later item with the same name is not rotated, though its bitmap is still
    // cleared.
    if (document.getElement(i).getName().equals(selectedItemId)) {
      if (actionName.equals("ROTATE")) {
        if (rotationDone == false
            && document.getElement(i).getRotation()
            .equals(sideTop)) {
          document.getElement(i).setRotation(sideRight);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getElement(i).getRotation()
            .equals(sideRight)) {
          document.getElement(i).setRotation(sideBottom);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getElement(i).getRotation()
            .equals(sideBottom)) {
          document.getElement(i).setRotation(sideLeft);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getElement(i).getRotation()
            .equals(sideLeft)) {
          document.getElement(i).setRotation(sideTop);
          rotationDone = true;
        }
        document.getElement(i).setBitmap(null);
      }
      if (actionName.equals("EDIT")) {
        editedTextItem = document.getElement(i);
        launchIntent = standardBarcodeIntent;

        hasEditedTextItem = true;
      }
      if (actionName.equals("DELETE")) {
        // After a removal the next element shifts into index i and the loop moves past it. Of two
        // adjacent elements with the same name, only the first is removed in one call.
        document.getElements().remove(i);
      }
    }
  }
//// ITF-14 barcodes
  for (int i2 = 0; i2 < document.getShapeCount(); i2++) {
    if (document.getShape(i2).getName().equals(selectedItemId)) {
      if (actionName.equals("ROTATE")) {
        if (rotationDone == false
            && document.getShape(i2).getRotation()
            .equals(sideTop)) {
          document.getShape(i2).setRotation(sideRight);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getShape(i2).getRotation()
            .equals(sideRight)) {
          document.getShape(i2).setRotation(sideBottom);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getShape(i2).getRotation()
            .equals(sideBottom)) {
          document.getShape(i2).setRotation(sideLeft);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getShape(i2).getRotation()
            .equals(sideLeft)) {
          document.getShape(i2).setRotation(sideTop);
          rotationDone = true;
        }
        document.getShape(i2).setBitmap(null);
      }
      if (actionName.equals("EDIT")) {
        editedParagraph = document.getShape(i2);
        launchIntent = itf14BarcodeIntent;
        hasEditedBarcode = true;
      }
      if (actionName.equals("DELETE")) {
        document.getShapes().remove(i2);
      }
    }
  }
//// QR codes
  for (int i3 = 0; i3 < document.getBadgeCount(); i3++) {
    if (document.getBadge(i3).getName().equals(selectedItemId)) {
      if (actionName.equals("ROTATE")) {
        if (rotationDone == false
            && document.getBadge(i3).getRotation()
            .equals(sideTop)) {
          document.getBadge(i3).setRotation(sideRight);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getBadge(i3).getRotation()
            .equals(sideRight)) {
          document.getBadge(i3).setRotation(sideBottom);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getBadge(i3).getRotation()
            .equals(sideBottom)) {
          document.getBadge(i3).setRotation(sideLeft);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getBadge(i3).getRotation()
            .equals(sideLeft)) {
          document.getBadge(i3).setRotation(sideTop);
          rotationDone = true;
        }
        document.getBadge(i3).setBitmap(null);
      }
      if (actionName.equals("EDIT")) {
        editedBarcode = document.getBadge(i3);
        launchIntent = qrBarcodeIntent;
        hasEditedShape = true;
      }
      if (actionName.equals("DELETE")) {
        document.getBadges().remove(i3);
      }
    }
  }
//// PDF417 codes
  for (int i4 = 0; i4 < document.getStickerCount(); i4++) {
    if (document.getSticker(i4).getName().equals(selectedItemId)) {
      if (actionName.equals("ROTATE")) {
        if (rotationDone == false
            && document.getSticker(i4).getRotation()
            .equals(sideTop)) {
          document.getSticker(i4).setRotation(sideRight);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getSticker(i4).getRotation()
            .equals(sideRight)) {
          document.getSticker(i4).setRotation(sideBottom);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getSticker(i4).getRotation()
            .equals(sideBottom)) {
          document.getSticker(i4).setRotation(sideLeft);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getSticker(i4).getRotation()
            .equals(sideLeft)) {
          document.getSticker(i4).setRotation(sideTop);
          rotationDone = true;
        }
        document.getSticker(i4).setBitmap(null);
      }
      if (actionName.equals("EDIT")) {
        editedLine = document.getSticker(i4);
        launchIntent = pdf417BarcodeIntent;
        hasEditedLine = true;
      }
      if (actionName.equals("DELETE")) {
        document.getStickers().remove(i4);
      }
    }
  }
//// Data Matrix codes
  for (int i5 = 0; i5 < document.getImageCount(); i5++) {
    if (document.getImage(i5).getName().equals(selectedItemId)) {
      if (actionName.equals("ROTATE")) {
        if (rotationDone == false
            && document.getImage(i5).getRotation()
            .equals(sideTop)) {
          document.getImage(i5).setRotation(sideRight);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getImage(i5).getRotation()
            .equals(sideRight)) {
          document.getImage(i5).setRotation(sideBottom);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getImage(i5).getRotation()
            .equals(sideBottom)) {
          document.getImage(i5).setRotation(sideLeft);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getImage(i5).getRotation()
            .equals(sideLeft)) {
          document.getImage(i5).setRotation(sideTop);
          rotationDone = true;
        }
        document.getImage(i5).setBitmap(null);
      }
      if (actionName.equals("EDIT")) {
        editedPicture = document.getImage(i5);
        launchIntent = datamatrixBarcodeIntent;
        hasEditedParagraph = true;
      }
      if (actionName.equals("DELETE")) {
        document.getImages().remove(i5);
      }
    }
  }
//// Codabar barcodes
  for (int i6 = 0; i6 < document.getTextCount(); i6++) {
    if (document.getText(i6).getName().equals(selectedItemId)) {
      if (actionName.equals("ROTATE")) {
        if (rotationDone == false
            && document.getText(i6).getRotation()
            .equals(sideTop)) {
          document.getText(i6).setRotation(sideRight);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getText(i6).getRotation()
            .equals(sideRight)) {
          document.getText(i6).setRotation(sideBottom);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getText(i6).getRotation()
            .equals(sideBottom)) {
          document.getText(i6).setRotation(sideLeft);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getText(i6).getRotation()
            .equals(sideLeft)) {
          document.getText(i6).setRotation(sideTop);
          rotationDone = true;
        }
        document.getText(i6).setBitmap(null);
      }
      if (actionName.equals("EDIT")) {
        editedRectangle = document.getText(i6);
        launchIntent = codabarBarcodeIntent;
        hasEditedRectangle = true;
      }
      if (actionName.equals("DELETE")) {
        document.getTexts().remove(i6);
      }
    }
  }
//// GS1-128 barcodes
  for (int i7 = 0; i7 < document.getLineCount(); i7++) {
    if (document.getLine(i7).getName().equals(selectedItemId)) {
      if (actionName.equals("ROTATE")) {
        if (rotationDone == false
            && document.getLine(i7).getRotation()
            .equals(sideTop)) {
          document.getLine(i7).setRotation(sideRight);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getLine(i7).getRotation()
            .equals(sideRight)) {
          document.getLine(i7).setRotation(sideBottom);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getLine(i7).getRotation()
            .equals(sideBottom)) {
          document.getLine(i7).setRotation(sideLeft);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getLine(i7).getRotation()
            .equals(sideLeft)) {
          document.getLine(i7).setRotation(sideTop);
          rotationDone = true;
        }
        document.getLine(i7).setBitmap(null);
      }
      if (actionName.equals("EDIT")) {
        editedEllipse = document.getLine(i7);
        launchIntent = gs1128BarcodeIntent;
        hasEditedEllipse = true;
      }
      if (actionName.equals("DELETE")) {
        // An IndexOutOfBoundsException from this removal is caught and ignored, and the scan goes
        // on.
        try {
          document.getLines().remove(i7);
        } catch (IndexOutOfBoundsException e) {
        }
      }
    }
  }
//// Text fields
  for (int i8 = 0; i8 < document.getMarkerCount(); i8++) {
    if (document.getMarker(i8).getName().equals(selectedItemId)) {
      if (actionName.equals("ROTATE")) {
        // Markers keep their orientation in getKind, so this chain reads and writes kind instead
        // of rotation and clears paint rather than bitmap.
        if (rotationDone == false
            && document.getMarker(i8).getKind()
            .equals(sideTop)) {
          document.getMarker(i8).setKind(sideRight);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getMarker(i8).getKind()
            .equals(sideRight)) {
          document.getMarker(i8).setKind(sideBottom);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getMarker(i8).getKind()
            .equals(sideBottom)) {
          document.getMarker(i8).setKind(sideLeft);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getMarker(i8).getKind()
            .equals(sideLeft)) {
          document.getMarker(i8).setKind(sideTop);
          rotationDone = true;
        }
        document.getMarker(i8).setPaint(null);
      }
      if (actionName.equals("EDIT")) {
        editedTextBox = document.getMarker(i8);
        launchIntent = textIntent;
        hasEditedTextBox = true;
      }
      if (actionName.equals("DELETE")) {
        document.getMarkers().remove(i8);
      }
//// Voice command
      if (actionName.equals("VOICE_TO_TEXT")) {
        // Replaces the whole label with voiceText as it is, including null.
        document.getMarker(i8).setLabel(voiceText);
      }
    }
  }
//// Paragraph fields
  for (int i9 = 0; i9 < document.getLayerCount(); i9++) {
    if (document.getLayer(i9).getName().equals(selectedItemId)) {
      if (actionName.equals("ROTATE")) {
        // Layers rotate through all four sides, but no paint or bitmap is cleared for them.
        if (rotationDone == false
            && document.getLayer(i9).getRotation()
            .equals(sideTop)) {
          document.getLayer(i9).setRotation(sideRight);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getLayer(i9).getRotation()
            .equals(sideRight)) {
          document.getLayer(i9).setRotation(sideBottom);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getLayer(i9).getRotation()
            .equals(sideBottom)) {
          document.getLayer(i9).setRotation(sideLeft);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getLayer(i9).getRotation()
            .equals(sideLeft)) {
          document.getLayer(i9).setRotation(sideTop);
          rotationDone = true;
        }
      }
      if (actionName.equals("EDIT")) {
        editedImage = document.getLayer(i9);
        launchIntent = paragraphIntent;
        hasEditedImageBox = true;
      }
      if (actionName.equals("DELETE")) {
        document.getLayers().remove(i9);
      }
//// Voice command
      if (actionName.equals("VOICE_TO_TEXT")) {
        document.getLayer(i9).setLabel(voiceText);
      }
    }
  }
//// Lines
  for (int i10 = 0; i10 < document.getFrameCount(); i10++) {
    if (document.getFrame(i10).getName().equals(selectedItemId)) {
      if (actionName.equals("ROTATE")) {
        // The rotationDone check on the second test keeps a horizontal frame that was just
        // switched to vertical from switching straight back.
        if (rotationDone == false
            && document.getFrame(i10).getSize()
            .equals(horizontalMode)) {
          document.getFrame(i10).setSize(verticalMode);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getFrame(i10).getSize()
            .equals(verticalMode)) {
          document.getFrame(i10).setSize(horizontalMode);
          rotationDone = true;
        }
        document.getFrame(i10).setPaint(null);
      }
      if (actionName.equals("EDIT")) {
        editedStamp = document.getFrame(i10);
        launchIntent = lineIntent;
        hasEditedStamp = true;
      }
      if (actionName.equals("DELETE")) {
        document.getFrames().remove(i10);
      }
    }
  }
//// Ellipses
  for (int i11 = 0; i11 < document.getDrawingCount(); i11++) {
    // Drawings are matched by getId rather than getName. ROTATE toggles getWidth between sideTop
    // and sideRight, so a drawing at bottom or left only has its paint and bounds cleared.
    if (document.getDrawing(i11).getId().equals(selectedItemId)) {
      if (actionName.equals("ROTATE")) {
        if (rotationDone == false
            && document.getDrawing(i11).getWidth()
            .equals(sideTop)) {
          document.getDrawing(i11).setWidth(sideRight);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getDrawing(i11).getWidth()
            .equals(sideRight)) {
          document.getDrawing(i11).setWidth(sideTop);
          rotationDone = true;
        }
        document.getDrawing(i11).setPaint(null);
        document.getDrawing(i11).setBounds(null);
      }
      if (actionName.equals("EDIT")) {
        editedGraphic = document.getDrawing(i11);
        launchIntent = ellipseIntent;
        hasEditedGraphic = true;
      }
      if (actionName.equals("DELETE")) {
        document.getDrawings().remove(i11);
      }
    }
  }
//// Rectangles
  for (int i12 = 0; i12 < document.getSectionCount(); i12++) {
    if (document.getSection(i12).getName().equals(selectedItemId)) {
      if (actionName.equals("ROTATE")) {
        // Sections toggle getSize between sideTop and sideRight only, matching the two
        // orientations applyItemLayout sizes for them.
        if (rotationDone == false
            && document.getSection(i12).getSize()
            .equals(sideTop)) {
          document.getSection(i12).setSize(sideRight);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getSection(i12).getSize()
            .equals(sideRight)) {
          document.getSection(i12).setSize(sideTop);
          rotationDone = true;
        }
        document.getSection(i12).setPaint(null);
      }
      if (actionName.equals("EDIT")) {
        selectedImageBox = document.getSection(i12);
        launchIntent = rectangleIntent;
        hasEditedBox = true;
      }
      if (actionName.equals("DELETE")) {
        document.getSections().remove(i12);
      }
    }
  }
//// Pictures
  for (int i13 = 0; i13 < document.getNoteCount(); i13++) {
    if (document.getNote(i13).getName().equals(selectedItemId)) {
      if (actionName.equals("ROTATE")) {
        // Notes cycle getSize through all four sides, and their bitmap is cleared after each
        // rotation.
        if (rotationDone == false
            && document.getNote(i13).getSize()
            .equals(sideTop)) {
          document.getNote(i13).setSize(sideRight);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getNote(i13).getSize()
            .equals(sideRight)) {
          document.getNote(i13).setSize(sideBottom);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getNote(i13).getSize()
            .equals(sideBottom)) {
          document.getNote(i13).setSize(sideLeft);
          rotationDone = true;
        }
        if (rotationDone == false
            && document.getNote(i13).getSize()
            .equals(sideLeft)) {
          document.getNote(i13).setSize(sideTop);
          rotationDone = true;
        }
        document.getNote(i13).setBitmap(null);
      }
      if (actionName.equals("EDIT")) {
        // The note is stored in selectedParagraphBox rather than in an edited field, and
        // pictureIntent is the screen chosen.
        selectedParagraphBox = document.getNote(i13);
        launchIntent = pictureIntent;
        hasEditedPicture = true;
      }
      if (actionName.equals("DELETE")) {
        document.getNotes().remove(i13);
      }
    }
  }
}

/**
 * Resizes each item whose name, or drawing id, equals selectedItemId by passing it alone to
 * applyItemLayout. Because sizesComputed is shared, the first matched item fixes the margins for
 * this call and for later calls until the flag is cleared.
 */
public void refreshSelectedItems(double offsetWidth, double offsetHeight) {
  // With a null selection nothing is changed.
  if (selectedItemId != null) {
    for (int mrk = 0; mrk < document.getMarkerCount(); mrk++) {
      if (selectedItemId.equals(document.getMarker(mrk).getName())) {
        applyItemLayout(
            document.getMarker(mrk),
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null);
      }
    }
    for (int ly = 0; ly < document.getLayerCount(); ly++) {
      if (selectedItemId.equals(document.getLayer(ly).getName())) {
        applyItemLayout(
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            document.getLayer(ly));
      }
    }
    for (int fr = 0; fr < document.getFrameCount(); fr++) {
      if (selectedItemId.equals(document.getFrame(fr).getName())) {
        applyItemLayout(
            null,
            document.getFrame(fr),
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null);
      }
    }
    for (int sc = 0; sc < document.getSectionCount(); sc++) {
      if (selectedItemId.equals(document.getSection(sc).getName())) {
        applyItemLayout(
            null,
            null,
            document.getSection(sc),
            null,
            null,
            null,
            null,
            null,
            null,
            null);
      }
    }
    for (int tx = 0; tx < document.getElementCount(); tx++) {
      if (selectedItemId.equals(document.getElement(tx).getName())) {
        applyItemLayout(
            null,
            null,
            null,
            null,
            document.getElement(tx),
            null,
            null,
            null,
            null,
            null);
      }
    }
    for (int bc = 0; bc < document.getShapeCount(); bc++) {
      if (selectedItemId.equals(document.getShape(bc).getName())) {
        applyItemLayout(
            null,
            null,
            null,
            null,
            null,
            document.getShape(bc),
            null,
            null,
            null,
            null);
      }
    }
    for (int qr = 0; qr < document.getBadgeCount(); qr++) {
      if (selectedItemId.equals(document.getBadge(qr).getName())) {
        // Badges, stickers and images are not resized. Their top position takes pageWidth and
        // their left position takes pageHeight directly.
        movedBarcode = document.getBadge(qr);
        movedBarcode.setTopPosition(pageWidth);
        movedBarcode.setLeftPosition(pageHeight);
      }
    }
    for (int ln = 0; ln < document.getStickerCount(); ln++) {
      if (selectedItemId.equals(document.getSticker(ln).getName())) {
        movedLine = document.getSticker(ln);
        movedLine.setTopPosition(pageWidth);
        movedLine.setLeftPosition(pageHeight);
      }
    }
    for (int im = 0; im < document.getImageCount(); im++) {
      if (selectedItemId.equals(document.getImage(im).getName())) {
        movedPicture = document.getImage(im);
        movedPicture.setTopPosition(pageWidth);
        movedPicture.setLeftPosition(pageHeight);
      }
    }
    for (int it = 0; it < document.getTextCount(); it++) {
      if (selectedItemId.equals(document.getText(it).getName())) {
        applyItemLayout(
            null,
            null,
            null,
            null,
            null,
            null,
            document.getText(it),
            null,
            null,
            null);
      }
    }
    for (int ir = 0; ir < document.getLineCount(); ir++) {
      if (selectedItemId.equals(document.getLine(ir).getName())) {
        applyItemLayout(
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            document.getLine(ir),
            null,
            null);
      }
    }
    // Drawings match on getId here too, as in resetEditState and applyMovedPositions.
    for (int og = 0; og < document.getDrawingCount(); og++) {
      if (selectedItemId.equals(document.getDrawing(og).getId())) {
        selectedGraphic = document.getDrawing(og);
        applyItemLayout(
            null,
            null,
            null,
            selectedGraphic,
            null,
            null,
            null,
            null,
            null,
            null);
      }
    }
    for (int p = 0; p < document.getNoteCount(); p++) {
      if (selectedItemId.equals(document.getNote(p).getName())) {
        selectedLabel = document.getNote(p);
        applyItemLayout(
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            selectedLabel,
            null);
      }
    }
  }
}

/**
 * Returns the same instance that was passed in, with every action already applied to it.
 */
public Project getDocument() {
  return document;
}

public CodabarElement getEditedRectangle() {
  return editedRectangle;
}

/**
 * Overrides Activity.getIntent to return the screen chosen by the last EDIT match, or null if no
 * EDIT has matched since construction.
 */
@Override
public Intent getIntent() {
  return launchIntent;
}

public ImageElement getEditedPicture() {
  return editedPicture;
}

public Ean128Element getEditedEllipse() {
  return editedEllipse;
}

public BarcodeField getEditedParagraph() {
  return editedParagraph;
}

public StickerElement getEditedLine() {
  return editedLine;
}

public BadgeElement getEditedBarcode() {
  return editedBarcode;
}

public Element getEditedTextItem() {
  return editedTextItem;
}

/**
 * True after EDIT matched a text item, which getEditedRectangle returns along with
 * codabarBarcodeIntent.
 */
public boolean isRectangleEdited() {
  return hasEditedRectangle;
}

public ItemBase getEditedTextBox() {
  return editedTextBox;
}

/**
 * Later scans use the new model, but the edited and moved references still point at items of the
 * previous one.
 */
public void setDocument(Project d) {
  this.document = d;
}

/**
 * True after EDIT matched a drawing, which getEditedGraphic returns along with ellipseIntent.
 */
public boolean isGraphicEdited() {
  return hasEditedGraphic;
}

public DrawElement getEditedGraphic() {
  return editedGraphic;
}

/**
 * True after EDIT matched a frame, which getEditedStamp returns along with lineIntent.
 */
public boolean isOtherEdited() {
  return hasEditedStamp;
}

public SavedItem getEditedStamp() {
  return editedStamp;
}

public DetailedItem getEditedImage() {
  return editedImage;
}

/**
 * True after EDIT matched a layer, which getEditedImage returns along with paragraphIntent.
 */
public boolean isImageEdited() {
  return hasEditedImageBox;
}

public LayoutItem getSelectedImageBox() {
  return selectedImageBox;
}

public ThumbnailItem getSelectedParagraphBox() {
  return selectedParagraphBox;
}

/**
 * True after EDIT matched a sticker, which getEditedLine returns along with pdf417BarcodeIntent.
 */
public boolean isLineEdited() {
  return hasEditedLine;
}

public void setUnitConverter(ImageScaler b) {
  this.unitConverter = b;
}

/**
 * True after EDIT matched a shape, which getEditedParagraph returns along with itf14BarcodeIntent.
 */
public boolean isBarcodeEdited() {
  return hasEditedBarcode;
}

/**
 * True after EDIT matched an image, which getEditedPicture returns along with
 * datamatrixBarcodeIntent.
 */
public boolean isParagraphEdited() {
  return hasEditedParagraph;
}

/**
 * True after EDIT matched a line, which getEditedEllipse returns along with gs1128BarcodeIntent.
 */
public boolean isEllipseEdited() {
  return hasEditedEllipse;
}

/**
 * Pass false before a new move so that the next applyMovedPositions takes a fresh base from its
 * item.
 */
public void setOffsetsComputed(boolean e) {
  this.offsetsComputed = e;
}

/**
 * Pass false before a new resize so that the next applyItemLayout call reads its margins from its
 * own item.
 */
public void setSizesComputed(boolean sc) {
  this.sizesComputed = sc;
}

/**
 * Set both origin values before moving or resizing, since each distance is measured from them.
 */
public void setOriginX(double x) {
  this.originX = x;
}

public void setOriginY(double y) {
  this.originY = y;
}

/**
 * Must hold text that parses as a double before any move or resize.
 */
public void setPageWidth(String pw) {
  this.pageWidth = pw;
}

public void setPageHeight(String ph) {
  this.pageHeight = ph;
}

public void setActionName(String a) {
  this.actionName = a;
}

public void setSelectedItemId(String id) {
  this.selectedItemId = id;
}

public void setUnusedValue(String value) {
}

public void setVoiceText(String vt) {
  this.voiceText = vt;
}

/**
 * Width stored at the start of the last applyMovedPositions call, or "0" before the first call.
 */
public String getAdjustedWidth() {
  return resultWidth;
}

public String getAdjustedHeight() {
  return resultHeight;
}

/**
 * Moves each item matching selectedItemId by the distance between the origin and the current
 * coordinates. On the first call after the offsets are cleared, computeOffsets takes the base from
 * the first unlocked match and recomputes the targets; later calls reuse that base. A locked match
 * returns at once, so later collections are skipped, while items moved earlier in the same call
 * stay moved.
 */
public void applyMovedPositions() {
  // Computed with the offsets held on entry. On the first call after a reset, those are the
  // previous gesture's offsets or "0", and the loop recomputes the targets after capturing new
  // ones.
  widthValue = Double.toString(Double.parseDouble(pageWidth) - Double.parseDouble(offsetX));
  heightValue = Double.toString(Double.parseDouble(pageHeight) + Double.parseDouble(offsetY));
  // Copied before any capture below, so these can differ from the values written to items in this
  // call.
  resultWidth = widthValue;
  resultHeight = heightValue;
  if (selectedItemId != null) {
///// Moved elements
    for (int h = 0; h < document.getElementCount(); h++) {
      if (selectedItemId.equals(document.getElement(h).getName())) {
        movedTextItem = document.getElement(h);
        // A locked element ends the whole method.
        if (movedTextItem.getLock().equals("LOCKED")) {
          return;
        }
        if (offsetsComputed == false) {
          computeOffsets(
              movedTextItem.getLeftPosition(),
              movedTextItem.getTopPosition());
        }
        movedTextItem.setLeftPosition(widthValue);
        movedTextItem.setTopPosition(heightValue);
        // The targets computed at the top of the method are not floored, so the item is set to 0
        // here when they are negative.
        if (Double.parseDouble(widthValue) < 0.d) {
          movedTextItem.setLeftPosition("0");
        }
        if (Double.parseDouble(heightValue) < 0.d) {
          movedTextItem.setTopPosition("0");
        }
      }
    }
    for (int h2 = 0; h2 < document.getShapeCount(); h2++) {
      if (selectedItemId.equals(document.getShape(h2).getName())) {
        movedParagraph = document.getShape(h2);
        if (movedParagraph.getLock().equals("LOCKED")) {
          return;
        }
        if (offsetsComputed == false) {
          computeOffsets(
              movedParagraph.getLeftPosition(),
              movedParagraph.getTopPosition());
        }
        movedParagraph.setLeftPosition(widthValue);
        movedParagraph.setTopPosition(heightValue);
        if (Double.parseDouble(widthValue) < 0.d) {
          movedParagraph.setLeftPosition("0");
        }
        if (Double.parseDouble(heightValue) < 0.d) {
          movedParagraph.setTopPosition("0");
        }
      }
    }
    for (int h3 = 0; h3 < document.getBadgeCount(); h3++) {
      if (selectedItemId.equals(document.getBadge(h3).getName())) {
        movedBarcode = document.getBadge(h3);
        if (movedBarcode.getLock().equals("LOCKED")) {
          return;
        }
        if (offsetsComputed == false) {
          computeOffsets(
              movedBarcode.getLeftPosition(),
              movedBarcode.getTopPosition());
        }
        movedBarcode.setLeftPosition(widthValue);
        movedBarcode.setTopPosition(heightValue);
        if (Double.parseDouble(widthValue) < 0.d) {
          movedBarcode.setLeftPosition("0");
        }
        if (Double.parseDouble(heightValue) < 0.d) {
          movedBarcode.setTopPosition("0");
        }
      }
    }
    for (int h4 = 0; h4 < document.getStickerCount(); h4++) {
      if (selectedItemId.equals(document.getSticker(h4).getName())) {
        movedLine = document.getSticker(h4);
        if (movedLine.getLock().equals("LOCKED")) {
          return;
        }
        if (offsetsComputed == false) {
          computeOffsets(
              movedLine.getLeftPosition(),
              movedLine.getTopPosition());
        }
        movedLine.setLeftPosition(widthValue);
        movedLine.setTopPosition(heightValue);
        if (Double.parseDouble(widthValue) < 0.d) {
          movedLine.setLeftPosition("0");
        }
        if (Double.parseDouble(heightValue) < 0.d) {
          movedLine.setTopPosition("0");
        }
      }
    }
    for (int h5 = 0; h5 < document.getImageCount(); h5++) {
      if (selectedItemId.equals(document.getImage(h5).getName())) {
        movedPicture = document.getImage(h5);
        if (movedPicture.getLock().equals("LOCKED")) {
          return;
        }
        if (offsetsComputed == false) {
          computeOffsets(
              movedPicture.getLeftPosition(),
              movedPicture.getTopPosition());
        }
        movedPicture.setLeftPosition(widthValue);
        movedPicture.setTopPosition(heightValue);
        if (Double.parseDouble(widthValue) < 0.d) {
          movedPicture.setLeftPosition("0");
        }
        if (Double.parseDouble(heightValue) < 0.d) {
          movedPicture.setTopPosition("0");
        }
      }
    }
    for (int h6 = 0; h6 < document.getTextCount(); h6++) {
      if (selectedItemId.equals(document.getText(h6).getName())) {
        movedRectangle = document.getText(h6);
        if (movedRectangle.getLock().equals("LOCKED")) {
          return;
        }
        if (offsetsComputed == false) {
          computeOffsets(
              movedRectangle.getLeftPosition(),
              movedRectangle.getTopPosition());
        }
        movedRectangle.setLeftPosition(widthValue);
        movedRectangle.setTopPosition(heightValue);
        if (Double.parseDouble(widthValue) < 0.d) {
          movedRectangle.setLeftPosition("0");
        }
        if (Double.parseDouble(heightValue) < 0.d) {
          movedRectangle.setTopPosition("0");
        }
      }
    }
    for (int h7 = 0; h7 < document.getLineCount(); h7++) {
      if (selectedItemId.equals(document.getLine(h7).getName())) {
        movedEllipse = document.getLine(h7);
        if (movedEllipse.getLock().equals("LOCKED")) {
          return;
        }
        if (offsetsComputed == false) {
          computeOffsets(
              movedEllipse.getLeftPosition(),
              movedEllipse.getTopPosition());
        }
        movedEllipse.setLeftPosition(widthValue);
        movedEllipse.setTopPosition(heightValue);
        if (Double.parseDouble(widthValue) < 0.d) {
          movedEllipse.setLeftPosition("0");
        }
        if (Double.parseDouble(heightValue) < 0.d) {
          movedEllipse.setTopPosition("0");
        }
      }
    }
    for (int h8 = 0; h8 < document.getMarkerCount(); h8++) {
      if (selectedItemId.equals(document.getMarker(h8).getName())) {
        // Markers keep their lock in getCode and their position in region and author. With the
        // constant on the left, a null code does not throw.
        if ("LOCKED".equals(document.getMarker(h8).getCode())) {
          return;
        }
        movedTextBox = document.getMarker(h8);
        if (offsetsComputed == false) {
          computeOffsets(
              movedTextBox.getRegion(),
              movedTextBox.getAuthor());
        }
        movedTextBox.setRegion(widthValue);
        movedTextBox.setAuthor(heightValue);
        if (Double.parseDouble(widthValue) < 0.d) {
          movedTextBox.setRegion("0");
        }
        if (Double.parseDouble(heightValue) < 0.d) {
          movedTextBox.setAuthor("0");
        }
      }
    }
    for (int hi = 0; hi < document.getLayerCount(); hi++) {
      if (selectedItemId.equals(document.getLayer(hi).getName())) {
        if (document.getLayer(hi).getLock().equals("LOCKED")) {
          return;
        }
        // Layers read their base from leftPosition and topPosition but are moved through setX and
        // setY.
        movedImage = document.getLayer(hi);
        if (offsetsComputed == false) {
          computeOffsets(
              movedImage.getLeftPosition(),
              movedImage.getTopPosition());
        }
        movedImage.setX(widthValue);
        movedImage.setY(heightValue);
        if (Double.parseDouble(widthValue) < 0.d) {
          movedImage.setX("0");
        }
        if (Double.parseDouble(heightValue) < 0.d) {
          movedImage.setY("0");
        }
      }
    }
    for (int h9 = 0; h9 < document.getFrameCount(); h9++) {
      if (selectedItemId.equals(document.getFrame(h9).getName())) {
        // Frames keep their lock in getDate and their position in label and kind.
        if (document.getFrame(h9).getDate().equals("LOCKED")) {
          return;
        }
        movedStamp = document.getFrame(h9);
        if (offsetsComputed == false) {
          computeOffsets(movedStamp.getLabel(), movedStamp.getKind());
        }
        movedStamp.setLabel(widthValue);
        movedStamp.setKind(heightValue);
        if (Double.parseDouble(widthValue) < 0.d) {
          movedStamp.setLabel("0");
        }
        if (Double.parseDouble(heightValue) < 0.d) {
          movedStamp.setKind("0");
        }
      }
    }
    for (int h10 = 0; h10 < document.getDrawingCount(); h10++) {
      if (selectedItemId.equals(document.getDrawing(h10).getId())) {
        // Drawings keep their lock in getLock and take their base from mimeType and angle. The new
        // values are written back through setMimeTypeHeight and setAngle, and paint and bounds are
        // cleared afterward.
        selectedGraphic = document.getDrawing(h10);
        if (selectedGraphic.getLock().equals("LOCKED")) {
          return;
        }
        if (offsetsComputed == false) {
          computeOffsets(
              selectedGraphic.getMimeType(),
              selectedGraphic.getAngle());
        }
        selectedGraphic.setMimeTypeHeight(widthValue);
        selectedGraphic.setAngle(heightValue);
        if (Double.parseDouble(widthValue) < 0.d) {
          selectedGraphic.setMimeTypeHeight("0");
        }
        if (Double.parseDouble(heightValue) < 0.d) {
          selectedGraphic.setAngle("0");
        }
        document.getDrawing(h10).setPaint(null);
        document.getDrawing(h10).setBounds(null);
      }
    }
    for (int h11 = 0; h11 < document.getSectionCount(); h11++) {
      if (selectedItemId.equals(document.getSection(h11).getName())) {
        selectedShapeBox = document.getSection(h11);
        // Sections keep their lock in getDate and their position in label and kind. Paint and
        // bounds are cleared after the move.
        if (selectedShapeBox.getDate().equals("LOCKED")) {
          return;
        }
        if (offsetsComputed == false) {
          computeOffsets(
              selectedShapeBox.getLabel(),
              selectedShapeBox.getKind());
        }
        selectedShapeBox.setLabel(widthValue);
        selectedShapeBox.setKind(heightValue);
        if (Double.parseDouble(widthValue) < 0.d) {
          selectedShapeBox.setLabel("0");
        }
        if (Double.parseDouble(heightValue) < 0.d) {
          selectedShapeBox.setKind("0");
        }
        document.getSection(h11).setPaint(null);
        document.getSection(h11).setBounds(null);
      }
    }
    for (int h12 = 0; h12 < document.getNoteCount(); h12++) {
      if (selectedItemId.equals(document.getNote(h12).getName())) {
        selectedLabel = document.getNote(h12);
        // Notes use the same fields as sections, but neither paint nor bitmap is cleared after the
        // move.
        if (selectedLabel.getDate().equals("LOCKED")) {
          return;
        }
        if (offsetsComputed == false) {
          computeOffsets(selectedLabel.getLabel(), selectedLabel.getKind());
        }
        selectedLabel.setLabel(widthValue);
        selectedLabel.setKind(heightValue);
        if (Double.parseDouble(widthValue) < 0.d) {
          selectedLabel.setLabel("0");
        }
        if (Double.parseDouble(heightValue) < 0.d) {
          selectedLabel.setKind("0");
        }
      }
    }
  }
}
}
