/*
 * Finds one shared value for a chosen numeric field and copies it onto a set of project items. The
 * constructor stores the project, the selection, the mode and the include-all flag. It then reads
 * the four mode strings from resources, seeds the bound for the chosen mode and runs
 * computeBounds. That scan covers thirteen item collections of the project and keeps the lowest or
 * highest parsed value. applyBounds later walks the same collections with the same match test and
 * writes the stored bound into the X or Y field of each match. The bound stays in the xBound and
 * yBound fields between the two calls, so nothing is recomputed on apply.
 */
package app.label2;

import android.content.Context;

import app.model.ConfigItem;
import app.model.DrawElement;
import app.model.ItemBase;
import app.model.LayoutItem;
import app.model.Project;
import app.model.SavedItem;
import app.model.TextRecord;
import app.model.ThumbnailItem;
import res.StringIds;

import java.util.ArrayList;

/**
 * Collapses one numeric field across every matched item in the project to a single value: the
 * lowest X, the highest X, the lowest Y, or a Y of zero, depending on the mode. The value is found
 * when the object is built, and applyBounds then writes it back to the same items so they all
 * share it.
 */
public class BoundsCalculator {
  /**
   * Project whose item collections are both scanned and edited; applyBounds changes its items in
   * place.
   */
  private Project data;
  /**
   * Paths of the chosen items, checked with equals through contains, so a repeated path changes
   * nothing. Drawings are matched on getY1 instead of getPath.
   */
  private ArrayList<String> selectedIds;
  /**
   * Compared with equals against the four mode strings below, so it must not be null or the
   * constructor throws on the first comparison. If it matches none of them, both bounds stay null,
   * the scan changes nothing and applyBounds writes nothing.
   */
  private String mode;
  /**
   * When true, every item matches whatever the selection holds, though the selection list is still
   * checked first in each test.
   */
  private boolean includeAll = false;
  /**
   * Mode texts read from resources in the constructor; only these four decide behaviour.
   */
  private String minXMode, maxXMode, minYMode, zeroYMode;
  /**
   * The best value so far, kept as the item's own text and not as a number, so applyBounds writes
   * back exactly the winning string. xBound serves both X modes and yBound both Y modes.
   */
  private String xBound, yBound;
  
  /**
   * Stores the inputs, seeds the bound and runs the scan at once, so the result reflects the items
   * as they are at construction. Changes made to the project before applyBounds are not seen by
   * the scan.
   */
  public BoundsCalculator
    (Context context, 
    Project input, 
    ArrayList<String> selectedItems, 
    String choice, boolean allFlag) {
    
    data = input;
    selectedIds = selectedItems;
    mode = choice;
    includeAll = allFlag;
    
    // looked up, results not used
    context.getResources().getString(StringIds.datesXMode);
    context.getResources().getString(StringIds.anglesXMode);
    context.getResources().getString(StringIds.datesYMode);
    context.getResources().getString(StringIds.anglesYMode);
    context.getResources().getString(StringIds.sizesXMode);
    context.getResources().getString(StringIds.sizesYMode);
    
    // modes
    zeroYMode = context.getResources().getString(StringIds.zeroYMode);
    minYMode = context.getResources().getString(StringIds.minYMode);
    maxXMode = context.getResources().getString(StringIds.maxXMode);
    minXMode = context.getResources().getString(StringIds.minXMode);
    
    // initialize
    if (mode.equals(minXMode)) {
      // Refreshes the project's shared values before the shared label is read as the seed. The
      // seed takes part in the comparison, so the minimum can never end above it, and it must
      // parse as a double once any item matches.
      data.updateSharedValues();
      xBound = ConfigItem.getSharedLabel(); // starting value for the minimum
    }
    // The maximum search starts at "-Infinity", so any matched value can replace it. For example,
    // if the selected items hold "-3" and "-1", the bound becomes "-1", and "-1" is what
    // applyBounds writes.
    if (mode.equals(maxXMode)) 
      xBound = "-Infinity";
    if (mode.equals(minYMode)) {
      // Same refresh, here seeding the Y minimum from the shared path; as with X, the result is at
      // most this seed.
      data.updateSharedValues();
      yBound = ConfigItem.getSharedPath();  
    }
    // Zero mode needs no scan: no branch in computeBounds touches yBound for it, so every match
    // receives "0".
    if (mode.equals(zeroYMode)) 
      yBound = "0";
    
    // Runs after seeding because each comparison parses the bound; Double.parseDouble on an
    // unseeded null bound would throw a NullPointerException.
    computeBounds();
  }
  
  /**
   * Each collection has its own count, getter and pair of fields, but the rule is the same
   * everywhere. Both strings are parsed as doubles, and the item's text replaces the bound only on
   * a strict improvement, so ties keep the earlier text. For example, with a seed of "5" and items
   * "2.0" then "2", xBound ends as "2.0". A field that is not a number throws
   * NumberFormatException and stops the scan.
   */
  private void computeBounds() {
    // loop through data consider all applicable entities
    for (int i = 0; i < data.getNoteCount(); i++) {
      ThumbnailItem item = data.getNote(i);
      // applyBounds repeats this selection test unchanged, so the items measured here are the
      // items written there.
      if (selectedIds.contains(item.getPath()) || includeAll) {
        // Notes are measured by getKind for X and getLabel for Y.
        if (mode.equals(minXMode)) 
          if (Double.parseDouble(item.getKind()) < Double.parseDouble(xBound))
            xBound = item.getKind(); // minimum
        if (mode.equals(maxXMode)) 
          if (Double.parseDouble(item.getKind()) > Double.parseDouble(xBound))
            xBound = item.getKind(); // maximum
        if (mode.equals(minYMode)) 
          if (Double.parseDouble(item.getLabel()) < Double.parseDouble(yBound))
            yBound = item.getLabel(); // minimum
      }
    }
    
    // The text, image, line, shape, sticker, badge and element collections all hold TextRecord
    // items and use getNote for X and getExtra for Y.
    for (int i = 0; i < data.getTextCount(); i++) {
      TextRecord item = data.getText(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {
        if (mode.equals(minXMode)) 
          if (Double.parseDouble(item.getNote()) < Double.parseDouble(xBound))
            xBound = item.getNote(); // minimum
        if (mode.equals(maxXMode)) 
          if (Double.parseDouble(item.getNote()) > Double.parseDouble(xBound))
            xBound = item.getNote(); // maximum
        if (mode.equals(minYMode)) 
          if (Double.parseDouble(item.getExtra()) < Double.parseDouble(yBound))
            yBound = item.getExtra(); // minimum
      }
    }
    
    for (int i = 0; i < data.getImageCount(); i++) {
      TextRecord item = data.getImage(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {
        if (mode.equals(minXMode)) 
          if (Double.parseDouble(item.getNote()) < Double.parseDouble(xBound))
            xBound = item.getNote(); // minimum
        if (mode.equals(maxXMode)) 
          if (Double.parseDouble(item.getNote()) > Double.parseDouble(xBound))
            xBound = item.getNote(); // maximum
        if (mode.equals(minYMode)) 
          if (Double.parseDouble(item.getExtra()) < Double.parseDouble(yBound))
            yBound = item.getExtra(); // minimum
      }
    }
    
    for (int i = 0; i < data.getLineCount(); i++) {
      TextRecord item = data.getLine(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {
        if (mode.equals(minXMode)) 
          if (Double.parseDouble(item.getNote()) < Double.parseDouble(xBound))
            xBound = item.getNote(); // minimum
        if (mode.equals(maxXMode)) 
          if (Double.parseDouble(item.getNote()) > Double.parseDouble(xBound))
            xBound = item.getNote(); // maximum
        if (mode.equals(minYMode)) 
          if (Double.parseDouble(item.getExtra()) < Double.parseDouble(yBound))
            yBound = item.getExtra(); // minimum
      }
    }
    
    for (int i = 0; i < data.getShapeCount(); i++) {
      TextRecord item = data.getShape(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {
        if (mode.equals(minXMode)) 
          if (Double.parseDouble(item.getNote()) < Double.parseDouble(xBound))
            xBound = item.getNote(); // minimum
        if (mode.equals(maxXMode)) 
          if (Double.parseDouble(item.getNote()) > Double.parseDouble(xBound))
            xBound = item.getNote(); // maximum
        if (mode.equals(minYMode)) 
          if (Double.parseDouble(item.getExtra()) < Double.parseDouble(yBound))
            yBound = item.getExtra(); // minimum
      }
    }
    
    for (int i = 0; i < data.getStickerCount(); i++) {
      TextRecord item = data.getSticker(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {
        if (mode.equals(minXMode)) 
          if (Double.parseDouble(item.getNote()) < Double.parseDouble(xBound))
            xBound = item.getNote(); // minimum
        if (mode.equals(maxXMode)) 
          if (Double.parseDouble(item.getNote()) > Double.parseDouble(xBound))
            xBound = item.getNote(); // maximum
        if (mode.equals(minYMode)) 
          if (Double.parseDouble(item.getExtra()) < Double.parseDouble(yBound))
            yBound = item.getExtra(); // minimum
      }
    }
    
    for (int i = 0; i < data.getBadgeCount(); i++) {
      TextRecord item = data.getBadge(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {      
        if (mode.equals(minXMode)) 
          if (Double.parseDouble(item.getNote()) < Double.parseDouble(xBound))
            xBound = item.getNote(); // minimum
        if (mode.equals(maxXMode)) 
          if (Double.parseDouble(item.getNote()) > Double.parseDouble(xBound))
            xBound = item.getNote(); // maximum
        if (mode.equals(minYMode)) 
          if (Double.parseDouble(item.getExtra()) < Double.parseDouble(yBound))
            yBound = item.getExtra(); // minimum
      }
    }
    
    for (int i = 0; i < data.getElementCount(); i++) {
      TextRecord item = data.getElement(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {      
        if (mode.equals(minXMode)) 
          if (Double.parseDouble(item.getNote()) < Double.parseDouble(xBound))
            xBound = item.getNote(); // minimum
        if (mode.equals(maxXMode)) 
          if (Double.parseDouble(item.getNote()) > Double.parseDouble(xBound))
            xBound = item.getNote(); // maximum
        if (mode.equals(minYMode)) 
          if (Double.parseDouble(item.getExtra()) < Double.parseDouble(yBound))
            yBound = item.getExtra(); // minimum
      }
    }
    
    for (int i = 0; i < data.getMarkerCount(); i++) {
      // Markers and layers are ItemBase items, measured by getAuthor for X and getRegion for Y.
      ItemBase item = data.getMarker(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {      
        if (mode.equals(minXMode)) 
          if (Double.parseDouble(item.getAuthor()) < Double.parseDouble(xBound))
            xBound = item.getAuthor(); // minimum
        if (mode.equals(maxXMode)) 
          if (Double.parseDouble(item.getAuthor()) > Double.parseDouble(xBound))
            xBound = item.getAuthor(); // maximum
        if (mode.equals(minYMode)) 
          if (Double.parseDouble(item.getRegion()) < Double.parseDouble(yBound))
            yBound = item.getRegion(); // minimum
      }
    }
    
    for (int i = 0; i < data.getLayerCount(); i++) {
      ItemBase item = data.getLayer(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {    
        if (mode.equals(minXMode)) 
          if (Double.parseDouble(item.getAuthor()) < Double.parseDouble(xBound))
            xBound = item.getAuthor(); // minimum
        if (mode.equals(maxXMode)) 
          if (Double.parseDouble(item.getAuthor()) > Double.parseDouble(xBound))
            xBound = item.getAuthor(); // maximum
        if (mode.equals(minYMode)) 
          if (Double.parseDouble(item.getRegion()) < Double.parseDouble(yBound))
            yBound = item.getRegion(); // minimum
      }
    }
    
    // Frames and sections use getKind and getLabel, like notes.
    for (int i = 0; i < data.getFrameCount(); i++) {
      SavedItem item = data.getFrame(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {      
        if (mode.equals(minXMode)) 
          if (Double.parseDouble(item.getKind()) < Double.parseDouble(xBound))
            xBound = item.getKind(); // minimum
        if (mode.equals(maxXMode)) 
          if (Double.parseDouble(item.getKind()) > Double.parseDouble(xBound))
            xBound = item.getKind(); // maximum
        if (mode.equals(minYMode)) 
          if (Double.parseDouble(item.getLabel()) < Double.parseDouble(yBound))
            yBound = item.getLabel(); // minimum
      }
    }
    
    for (int i = 0; i < data.getSectionCount(); i++) {
      LayoutItem item = data.getSection(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {  
        if (mode.equals(minXMode)) 
          if (Double.parseDouble(item.getKind()) < Double.parseDouble(xBound))
            xBound = item.getKind(); // minimum
        if (mode.equals(maxXMode)) 
          if (Double.parseDouble(item.getKind()) > Double.parseDouble(xBound))
            xBound = item.getKind(); // maximum
        if (mode.equals(minYMode)) 
          if (Double.parseDouble(item.getLabel()) < Double.parseDouble(yBound))
            yBound = item.getLabel(); // minimum
      }
    }
    
    for (int i = 0; i < data.getDrawingCount(); i++) {
      DrawElement item = data.getDrawing(i);
      // Drawings are matched on getY1 and measured by getAngle for X and getMimeType for Y.
      if (selectedIds.contains(item.getY1()) || includeAll) {  
        if (mode.equals(minXMode)) 
          if (Double.parseDouble(item.getAngle()) < Double.parseDouble(xBound))
            xBound = item.getAngle(); // minimum
        if (mode.equals(maxXMode)) 
          if (Double.parseDouble(item.getAngle()) > Double.parseDouble(xBound))
            xBound = item.getAngle(); // maximum
        if (mode.equals(minYMode)) 
          if (Double.parseDouble(item.getMimeType()) < Double.parseDouble(yBound))
            yBound = item.getMimeType(); // minimum
      }
    }    
  }
  
  /**
   * Writes the bound fixed at construction into each matching item, one field per item, and
   * returns nothing; calling it again writes the same value again. For example, in min X mode with
   * a seed of "10" and matched X texts "4", "1.5" and "7", all three become "1.5".
   */
  public void applyBounds() {
    // loop through data consider all applicable entities
    for (int i = 0; i < data.getNoteCount(); i++) {
      ThumbnailItem item = data.getNote(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {
        // Both X modes write the same xBound. The mode only decided whether the scan kept the
        // lowest or the highest value. The Y field is written in the two Y modes.
        if (mode.equals(minXMode) || mode.equals(maxXMode)) 
          item.setKind(xBound);
        if (mode.equals(minYMode) || mode.equals(zeroYMode)) 
          item.setLabel(yBound);
      }
    }
    
    // TextRecord collections receive the X value through setNote and the Y value through setExtra,
    // the same fields the scan read.
    for (int i = 0; i < data.getTextCount(); i++) {
      TextRecord item = data.getText(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {
        if (mode.equals(minXMode) || mode.equals(maxXMode)) 
          item.setNote(xBound);
        if (mode.equals(minYMode) || mode.equals(zeroYMode)) 
          item.setExtra(yBound);
      }
    }
    
    for (int i = 0; i < data.getImageCount(); i++) {
      TextRecord item = data.getImage(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {
        if (mode.equals(minXMode) || mode.equals(maxXMode)) 
          item.setNote(xBound);
        if (mode.equals(minYMode) || mode.equals(zeroYMode)) 
          item.setExtra(yBound);
      }
    }
    
    for (int i = 0; i < data.getLineCount(); i++) {
      TextRecord item = data.getLine(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {
        if (mode.equals(minXMode) || mode.equals(maxXMode)) 
          item.setNote(xBound);
        if (mode.equals(minYMode) || mode.equals(zeroYMode)) 
          item.setExtra(yBound);
      }
    }
    
    for (int i = 0; i < data.getShapeCount(); i++) {
      TextRecord item = data.getShape(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {
        if (mode.equals(minXMode) || mode.equals(maxXMode)) 
          item.setNote(xBound);
        if (mode.equals(minYMode) || mode.equals(zeroYMode)) 
          item.setExtra(yBound);
      }
    }
    
    for (int i = 0; i < data.getStickerCount(); i++) {
      TextRecord item = data.getSticker(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {
        if (mode.equals(minXMode) || mode.equals(maxXMode)) 
          item.setNote(xBound);
        if (mode.equals(minYMode) || mode.equals(zeroYMode)) 
          item.setExtra(yBound);
      }
    }
    
    for (int i = 0; i < data.getBadgeCount(); i++) {
      TextRecord item = data.getBadge(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {
        if (mode.equals(minXMode) || mode.equals(maxXMode)) 
          item.setNote(xBound);
        if (mode.equals(minYMode) || mode.equals(zeroYMode)) 
          item.setExtra(yBound);
      }
    }
    
    for (int i = 0; i < data.getElementCount(); i++) {
      TextRecord item = data.getElement(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {
        if (mode.equals(minXMode) || mode.equals(maxXMode)) 
          item.setNote(xBound);
        if (mode.equals(minYMode) || mode.equals(zeroYMode)) 
          item.setExtra(yBound);
      }
    }
    
    // Markers and layers are written through setAuthor and setRegion.
    for (int i = 0; i < data.getMarkerCount(); i++) {
      ItemBase item = data.getMarker(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {
        if (mode.equals(minXMode) || mode.equals(maxXMode)) 
          item.setAuthor(xBound);
        if (mode.equals(minYMode) || mode.equals(zeroYMode)) 
          item.setRegion(yBound);
      }
    }
    
    for (int i = 0; i < data.getLayerCount(); i++) {
      ItemBase item = data.getLayer(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {
        if (mode.equals(minXMode) || mode.equals(maxXMode)) 
          item.setAuthor(xBound);
        if (mode.equals(minYMode) || mode.equals(zeroYMode)) 
          item.setRegion(yBound);
      }
    }
    
    // Frames and sections receive the bound through setKind and setLabel.
    for (int i = 0; i < data.getFrameCount(); i++) {
      SavedItem item = data.getFrame(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {
        if (mode.equals(minXMode) || mode.equals(maxXMode)) 
          item.setKind(xBound);
        if (mode.equals(minYMode) || mode.equals(zeroYMode)) 
          item.setLabel(yBound);
      }
    }
    
    for (int i = 0; i < data.getSectionCount(); i++) {
      LayoutItem item = data.getSection(i);
      if (selectedIds.contains(item.getPath()) || includeAll) {
        if (mode.equals(minXMode) || mode.equals(maxXMode)) 
          item.setKind(xBound);
        if (mode.equals(minYMode) || mode.equals(zeroYMode)) 
          item.setLabel(yBound);
      }
    }
    
    for (int i = 0; i < data.getDrawingCount(); i++) {
      DrawElement item = data.getDrawing(i);
      // Drawings use the same getY1 match as the scan; X goes to setAngle and Y to
      // setMimeTypeHeight.
      if (selectedIds.contains(item.getY1()) || includeAll) {
        if (mode.equals(minXMode) || mode.equals(maxXMode)) 
          item.setAngle(xBound);
        if (mode.equals(minYMode) || mode.equals(zeroYMode)) 
          item.setMimeTypeHeight(yBound);
      }
    }    
  }
  
      
}
