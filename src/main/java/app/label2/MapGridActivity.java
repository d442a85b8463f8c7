/*
 * Turns the items of a Project into a grid of names with cols columns and rows rows, so that a
 * point can be looked up to find the item that covers it. rebuildGrid goes through each item
 * category of the Project in a fixed order. For each item it gets a box by scaling, by an
 * ItemLayout or by text measurement, then writes the item's name into every covered cell. It
 * records the box of the item whose name equals targetName and can also collect the names of boxes
 * that fall inside bounds set through the min and max setters. getNameAt rebuilds and then reads
 * one cell, and updateAnchor puts a handle at the selected box's bottom-right corner, which
 * isNearAnchor tests points against.
 */
package app.label2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import app.logging.ErrorLogger;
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

import java.util.ArrayList;

/**
 * The grid, selection box, anchor and hit list are mutable instance state shared by rebuildGrid,
 * the getters and isNearAnchor, so reads reflect the most recent rebuild.
 */
public class MapGridActivity extends Activity {
    /**
     * Compared with equals against each item's name to choose the selection box, so a null target
     * matches no item.
     */
    private String targetName;
    private Context context;
    private int rows, cols;
    /**
     * Indexed as grid[column][row]; each cell holds the name of the last item whose box covered
     * it, or null when none did.
     */
    private String[][] grid;
    private Project source;
    /**
     * Box of the item matching targetName, in cells, with right and bottom exclusive because the
     * fill loops stop before them.
     */
    private int selLeft, selRight, selTop, selBottom;
    /**
     * Set only by updateAnchor.
     */
    private int cellSize, anchorX, anchorY;
    private ArrayList<String> hitNames = new ArrayList<String>();
    /**
     * When true, rebuildGrid also collects names of boxes that pass addHitIfInside.
     */
    private boolean showNames = false;
    private ErrorLogger logger;
    private ImageScaler scaler;
    /**
     * Bounds for the hit test, all starting at 0; with those values a box passes only if its left
     * is above 0 while its right is below 0.
     */
    private int minX = 0, maxX = 0, minY = 0, maxY = 0;
    /**
     * Gates only the per-column logging inside the passes; the outer catch in rebuildGrid logs
     * regardless.
     */
    private boolean logErrors = false;


    /**
     * Argument c is the column count and r the row count, matching grid[x][y] indexing. The grid
     * starts empty and nothing is filled until rebuildGrid runs; the given Context serves both the
     * logger and every resource string lookup.
     */
    public MapGridActivity(Project g, int c, int r, ImageScaler scale, Context cx, String target, boolean showN) {
        source = g;
        rows = r;
        cols = c;
        scaler = scale;
        context = cx;
        targetName = target;
        showNames = showN;
        logger = new ErrorLogger(context);
        grid = new String[cols][rows];
    }

    /**
     * Holders for the item being handled in each pass; each is overwritten on every iteration and
     * is read only inside rebuildGrid.
     */
    private LayoutItem lHouse;
    private Element lArea;
    private BarcodeField lPoint;
    private CodabarElement lBuilding;
    private Ean128Element lRoad;
    private BadgeElement lRoute;
    private StickerElement lFence;
    private ImageElement lCity;
    private ItemBase lText;
    private DetailedItem lRoadSign;
    private SavedItem lMarker;
    private DrawElement lWaterway;
    private ThumbnailItem lImage;
    /**
     * Rebuilt for every item of the ItemLayout-based passes.
     */
    private ItemLayout gpsBounds;

    // Arguments are left, right, top, bottom; the name is kept when the box lies inside the bounds.
    private void addHitIfInside(String name, int x1, int y1, int x2, int y2) {
        // The test is strict on all four sides, so a box touching a bound is left out. Example
        // with minX 0, maxX 100, minY 0, maxY 50: left 10, right 90, top 5, bottom 40 is added,
        // but left 0 is not. Names are appended with no duplicate check.
        if (x1 > minX && y1 < maxX && x2 > minY && y2 < maxY) {
            hitNames.add(name);
        }
    }

    /**
     * A later write replaces an earlier one, so where boxes overlap the cell keeps the name from
     * the last category, and within a category from the highest index. The selection is assigned
     * only on a name match, so if nothing matches targetName it keeps the values from an earlier
     * call, initially all 0.
     */
    public void rebuildGrid() {
        try {
            // The hit list and the grid cells are reset, so nothing from earlier calls remains.
            hitNames.clear();
            grid = new String[cols][rows];

            // These are declared once for all passes, so a pass whose branches set neither w nor h
            // keeps the previous item's values.
            int w = 0, h = 0, sx = 0, sy = 0;
            if (source.getSectionCount() > 0) {
                for (int i = 0; i < source.getSectionCount(); i++) {
                    lHouse = source.getSection(i);
                    // Section boxes take the top-left corner from getLabel and getKind and the
                    // side lengths from getRegion and getExtra; each scaled value is cast to int,
                    // dropping any fraction.
                    sx = (int) scaler.scale(lHouse.getRegion());
                    sy = (int) scaler.scale(lHouse.getExtra());
                    int x = (int) scaler.scale(lHouse.getLabel());
                    int y = (int) scaler.scale(lHouse.getKind());

                    // Only the orientationNormal string keeps the sides as given; any other value
                    // swaps them. Example: x 10, y 20, sx 30, sy 5 gives right 40 and bottom 25
                    // when normal, else right 15 and bottom 50.
                    if (lHouse.getSize().equals(context.getResources().getString(StringIds.orientationNormal))) {
                        w = x + sx;
                        h = y + sy;
                    } else {
                        w = x + sy;
                        h = y + sx;
                    }
                    if (showNames) {
                        // Hits are recorded under getPath, while the grid and the target match use
                        // getName.
                        addHitIfInside(lHouse.getPath(), x, w, y, h);
                    }

                    // This loop checks no column bound, so a column at or past cols, or below 0,
                    // throws at its first write; the catch is per column, so that column is
                    // skipped and the loop goes on.
                    for (int xc = x; xc < w; xc++) {
                        try {
                            // Rows stop at rows, but a start y below 0 throws on the first write,
                            // leaving that whole column unwritten.
                            for (int yc = y; yc < h && yc < rows; yc++) {
                                grid[xc][yc] = (lHouse.getName());
                            }
                        } catch (ArrayIndexOutOfBoundsException ez2) {
                            if (logErrors) logger.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorSectionGrid), ez2.getMessage());
                        }
                    }

                    // If several items share targetName, the last one handled in any pass sets the
                    // selection.
                    if (lHouse.getName().equals(targetName)) {
                        selLeft = x;
                        selRight = w;
                        selTop = y;
                        selBottom = h;
                    }
                }
            }
            if (source.getLayerCount() > 0) {
                for (int i = 0; i < source.getLayerCount(); i++) {
                    lRoadSign = source.getLayer(i);
                    // Layer boxes use getStartX and getStartY as the corner and getCategory2 and
                    // getSubtitle2 as side lengths.
                    sx = (int) scaler.scale(lRoadSign.getCategory2());
                    sy = (int) scaler.scale(lRoadSign.getSubtitle2());
                    int x = (int) scaler.scale(lRoadSign.getStartX());
                    int y = (int) scaler.scale(lRoadSign.getStartY());

                    // Here both orientationNormal and orientationReversed keep the sides
                    // unswapped; only other values swap them.
                    if (lRoadSign.getOrientation().equals(context.getResources().getString(StringIds.orientationNormal))
                            || lRoadSign.getOrientation().equals(context.getResources().getString(StringIds.orientationReversed))) {
                        w = x + sx;
                        h = y + sy;
                    } else {
                        w = x + sy;
                        h = y + sx;
                    }
                    if (showNames) {
                        addHitIfInside(lRoadSign.getName(), x, w, y, h);
                    }

                    for (int xc = x; xc < w; xc++) {
                        // Columns at or past cols are skipped before writing, while negative
                        // columns still reach the catch.
                        if (xc >= cols) continue;
                        try {
                            for (int yc = y; yc < h && yc < rows; yc++) {
                                grid[xc][yc] = (lRoadSign.getName());
                            }
                        } catch (ArrayIndexOutOfBoundsException ez2) {
                            if (logErrors) logger.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorLayerGrid), ez2.getMessage());
                        }
                    }

                    if (lRoadSign.getName().equals(targetName)) {
                        selLeft = x;
                        selRight = w;
                        selTop = y;
                        selBottom = h;
                    }
                }
            }
            if (source.getNoteCount() > 0) {
                for (int i = 0; i < source.getNoteCount(); i++) {
                    lImage = source.getNote(i);
                    // Note boxes take the corner from getLabel and getKind and the sides from
                    // getExtra and getNote, with the same two unswapped orientation strings as
                    // layers.
                    sx = (int) scaler.scale(lImage.getExtra());
                    sy = (int) scaler.scale(lImage.getNote());
                    int x = (int) scaler.scale(lImage.getLabel());
                    int y = (int) scaler.scale(lImage.getKind());

                    if (lImage.getSize().equals(context.getResources().getString(StringIds.orientationNormal))
                            || lImage.getSize().equals(context.getResources().getString(StringIds.orientationReversed))) {
                        w = x + sx;
                        h = y + sy;
                    } else {
                        w = x + sy;
                        h = y + sx;
                    }
                    if (showNames) {
                        addHitIfInside(lImage.getPath(), x, w, y, h);
                    }

                    for (int xc = x; xc < w; xc++) {
                        if (xc >= cols) continue;
                        // The name is read once per column rather than once per cell.
                        String s = lImage.getName();
                        try {
                            for (int yc = y; yc < h && yc < rows; yc++) {
                                grid[xc][yc] = (s);
                            }
                        } catch (ArrayIndexOutOfBoundsException ez2) {
                            if (logErrors) logger.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorNoteGrid), ez2.getMessage());
                        }
                    }

                    if (lImage.getName().equals(targetName)) {
                        selLeft = x;
                        selRight = w;
                        selTop = y;
                        selBottom = h;
                    }
                }
            }
            if (source.getDrawingCount() > 0) {
                for (int i = 0; i < source.getDrawingCount(); i++) {
                    lWaterway = source.getDrawing(i);
                    // Drawing boxes take the corner from getMimeType and getAngle and the sides
                    // from getHeight and getY2; orientation is read from getWidth, and only
                    // orientationNormal keeps the sides unswapped.
                    sx = (int) scaler.scale(lWaterway.getHeight());
                    sy = (int) scaler.scale(lWaterway.getY2());
                    int x = (int) scaler.scale(lWaterway.getMimeType());
                    int y = (int) scaler.scale(lWaterway.getAngle());

                    if (lWaterway.getWidth().equals(context.getResources().getString(StringIds.orientationNormal))) {
                        w = x + sx;
                        h = y + sy;
                    } else {
                        w = x + sy;
                        h = y + sx;
                    }
                    if (showNames) {
                        // Hits use getY1, while cells and the target match use getId.
                        addHitIfInside(lWaterway.getY1(), x, w, y, h);
                    }

                    for (int xc = x; xc < w; xc++) {
                        if (xc >= cols) continue;
                        try {
                            for (int yc = y; yc < h && yc < rows; yc++) {
                                grid[xc][yc] = (lWaterway.getId());
                            }
                        } catch (ArrayIndexOutOfBoundsException ez2) {
                            if (logErrors) logger.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorDrawingGrid), ez2.getMessage());
                        }
                    }

                    if (lWaterway.getId().equals(targetName)) {
                        selLeft = x;
                        selRight = w;
                        selTop = y;
                        selBottom = h;
                    }
                }
            }
            if (source.getElementCount() > 0) {
                for (int i = 0; i < source.getElementCount(); i++) {
                    lArea = source.getElement(i);
                    // For this and the following ItemLayout-based passes, getMainLength is the
                    // left edge, getMainThickness the top, and getXPosition and getYPosition the
                    // right and bottom.
                    gpsBounds = new ItemLayout(lArea, scaler, context, null);
                    sx = gpsBounds.getMainLength();
                    sy = gpsBounds.getMainThickness();
                    // Right and bottom are clamped to the grid size, so only a left or top below 0
                    // can reach the catch. Example with cols 100: an XPosition of 130 gives a
                    // right edge of 100, so column 100 and beyond are never visited.
                    w = Math.min(gpsBounds.getXPosition(), cols);
                    h = Math.min(gpsBounds.getYPosition(), rows);

                    if (showNames) {
                        addHitIfInside(lArea.getName(), sx, w, sy, h);
                    }

                    String s = source.getElement(i).getName();
                    for (int xc = sx; xc < w; xc++) {
                        if (xc >= cols) continue;
                        try {
                            for (int yc = sy; yc < h && yc < rows; yc++) {
                                grid[xc][yc] = (s);
                            }
                        } catch (ArrayIndexOutOfBoundsException ez2) {
                            if (logErrors) logger.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorElementGrid), ez2.getMessage());
                        }
                    }


                    if (lArea.getName().equals(targetName)) {
                        selLeft = sx;
                        selRight = w;
                        selTop = sy;
                        selBottom = h;
                    }
                }
            }
            if (source.getShapeCount() > 0) {
                for (int i = 0; i < source.getShapeCount(); i++) {
                    lPoint = source.getShape(i);
                    // Same box rules as the element pass; each cell write fetches the shape again
                    // through source.getShape(i).
                    gpsBounds = new ItemLayout(lPoint, scaler, context, null);
                    sx = gpsBounds.getMainLength();
                    sy = gpsBounds.getMainThickness();
                    w = Math.min(gpsBounds.getXPosition(), cols);
                    h = Math.min(gpsBounds.getYPosition(), rows);

                    if (showNames) {
                        addHitIfInside(lPoint.getName(), sx, w, sy, h);
                    }

                    for (int xc = sx; xc < w; xc++) {
                        if (xc >= cols) continue;
                        try {
                            for (int yc = sy; yc < h && yc < rows; yc++) {
                                grid[xc][yc] = (source.getShape(i).getName());
                            }
                        } catch (ArrayIndexOutOfBoundsException ez2) {
                            if (logErrors) logger.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorShapeGrid), ez2.getMessage());
                        }
                    }

                    if (lPoint.getName().equals(targetName)) {
                        selLeft = sx;
                        selRight = w;
                        selTop = sy;
                        selBottom = h;
                    }
                }
            }
            if (source.getTextCount() > 0) {
                for (int i = 0; i < source.getTextCount(); i++) {
                    lBuilding = source.getText(i);
                    // Text items follow the element pass rules, re-reading the name per cell.
                    gpsBounds = new ItemLayout(lBuilding, scaler, context, null);
                    sx = gpsBounds.getMainLength();
                    sy = gpsBounds.getMainThickness();
                    w = Math.min(gpsBounds.getXPosition(), cols);
                    h = Math.min(gpsBounds.getYPosition(), rows);

                    if (showNames) {
                        addHitIfInside(lBuilding.getName(), sx, w, sy, h);
                    }

                    for (int xc = sx; xc < w; xc++) {
                        if (xc >= cols) continue;
                        try {
                            for (int yc = sy; yc < h && yc < rows; yc++) {
                                grid[xc][yc] = (source.getText(i).getName());
                            }
                        } catch (ArrayIndexOutOfBoundsException ez2) {
                            if (logErrors) logger.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorTextGrid), ez2.getMessage());
                        }
                    }

                    if (lBuilding.getName().equals(targetName)) {
                        selLeft = sx;
                        selRight = w;
                        selTop = sy;
                        selBottom = h;
                    }
                }
            }
            if (source.getBadgeCount() > 0) {
                for (int i = 0; i < source.getBadgeCount(); i++) {
                    lRoute = source.getBadge(i);
                    // Badges follow the same ItemLayout rules and clamping.
                    gpsBounds = new ItemLayout(lRoute, scaler, context, null);
                    sx = gpsBounds.getMainLength();
                    sy = gpsBounds.getMainThickness();
                    w = Math.min(gpsBounds.getXPosition(), cols);
                    h = Math.min(gpsBounds.getYPosition(), rows);

                    if (showNames) {
                        addHitIfInside(lRoute.getName(), sx, w, sy, h);
                    }

                    for (int xc = sx; xc < w; xc++) {
                        if (xc >= cols) continue;
                        try {
                            for (int yc = sy; yc < h && yc < rows; yc++) {
                                grid[xc][yc] = (source.getBadge(i).getName());
                            }
                        } catch (ArrayIndexOutOfBoundsException ez2) {
                            if (logErrors) logger.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorBadgeGrid), ez2.getMessage());
                        }
                    }

                    if (lRoute.getName().equals(targetName)) {
                        selLeft = sx;
                        selRight = w;
                        selTop = sy;
                        selBottom = h;
                    }
                }
            }
            if (source.getStickerCount() > 0) {
                for (int i = 0; i < source.getStickerCount(); i++) {
                    lFence = source.getSticker(i);
                    // Stickers follow the same ItemLayout rules and clamping.
                    gpsBounds = new ItemLayout(lFence, scaler, context, null);
                    sx = gpsBounds.getMainLength();
                    sy = gpsBounds.getMainThickness();
                    w = Math.min(gpsBounds.getXPosition(), cols);
                    h = Math.min(gpsBounds.getYPosition(), rows);

                    if (showNames) {
                        addHitIfInside(lFence.getName(), sx, w, sy, h);
                    }

                    for (int xc = sx; xc < w; xc++) {
                        if (xc >= cols) continue;
                        try {
                            for (int yc = sy; yc < h && yc < rows; yc++) {
                                grid[xc][yc] = (source.getSticker(i).getName());
                            }
                        } catch (ArrayIndexOutOfBoundsException ez2) {
                            if (logErrors) logger.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorStickerGrid), ez2.getMessage());
                        }
                    }

                    if (lFence.getName().equals(targetName)) {
                        selLeft = sx;
                        selRight = w;
                        selTop = sy;
                        selBottom = h;
                    }
                }
            }

            if (source.getImageCount() > 0) {
                for (int i = 0; i < source.getImageCount(); i++) {
                    lCity = source.getImage(i);
                    // Images follow the same ItemLayout rules and clamping.
                    gpsBounds = new ItemLayout(lCity, scaler, context, null);
                    sx = gpsBounds.getMainLength();
                    sy = gpsBounds.getMainThickness();
                    w = Math.min(gpsBounds.getXPosition(), cols);
                    h = Math.min(gpsBounds.getYPosition(), rows);

                    if (showNames) {
                        addHitIfInside(lCity.getName(), sx, w, sy, h);
                    }

                    for (int xc = sx; xc < w; xc++) {
                        if (xc >= cols) continue;
                        try {
                            for (int yc = sy; yc < h && yc < rows; yc++) {
                                grid[xc][yc] = (source.getImage(i).getName());
                            }
                        } catch (ArrayIndexOutOfBoundsException ez2) {
                            if (logErrors) logger.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorImageGrid), ez2.getMessage());
                        }
                    }

                    if (lCity.getName().equals(targetName)) {
                        selLeft = sx;
                        selRight = w;
                        selTop = sy;
                        selBottom = h;
                    }
                }
            }

            if (source.getLineCount() > 0) {
                for (int i = 0; i < source.getLineCount(); i++) {
                    lRoad = source.getLine(i);
                    // Lines follow the same ItemLayout rules and clamping.
                    gpsBounds = new ItemLayout(lRoad, scaler, context, null);
                    sx = gpsBounds.getMainLength();
                    sy = gpsBounds.getMainThickness();
                    w = Math.min(gpsBounds.getXPosition(), cols);
                    h = Math.min(gpsBounds.getYPosition(), rows);

                    if (showNames) {
                        addHitIfInside(lRoad.getName(), sx, w, sy, h);
                    }

                    for (int xc = sx; xc < w; xc++) {
                        if (xc >= cols) continue;
                        try {
                            for (int yc = sy; yc < h && yc < rows; yc++) {
                                grid[xc][yc] = (source.getLine(i).getName());
                            }
                        } catch (ArrayIndexOutOfBoundsException ez2) {
                            if (logErrors) logger.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorLineGrid), ez2.getMessage());
                        }
                    }

                    if (lRoad.getName().equals(targetName)) {
                        selLeft = sx;
                        selRight = w;
                        selTop = sy;
                        selBottom = h;
                    }
                }
            }
            if (source.getMarkerCount() > 0) {
                // One Rect is reused for all markers; getTextBounds overwrites it on each call, so
                // no bounds carry over from one marker to the next.
                Rect bounds = new Rect();
                for (int i = 0; i < source.getMarkerCount(); i++) {
                    lText = source.getMarker(i);
                    // sx and sy start as the scaled anchor point from getRegion and getAuthor and
                    // are then shifted into the box's left and top.
                    sx = (int) scaler.scale(lText.getRegion());
                    sy = (int) scaler.scale(lText.getAuthor());
                    // The whole getLabel string is measured with that marker's own Paint, giving
                    // the text's pixel width and height.
                    source.getMarker(i).getPaint().getTextBounds(lText.getLabel(), 0, lText.getLabel().length(), bounds);

                    // The text box extends from the anchor point according to the rotation angle.
                    if (lText.getKind().equals("0")) {
                        // Example with anchor 50,100 and text bounds 40 wide by 12 high: angle 0
                        // gives left 50, right 90, top 88, bottom 100; 90 gives 50, 62, 100, 140;
                        // 180 gives 10, 50, 100, 112; 270 gives 38, 50, 60, 100.
                        w = sx + bounds.width();
                        h = sy;
                        sy -= bounds.height();
                    }
                    if (lText.getKind().equals("90")) {
                        w = sx + bounds.height();
                        h = sy + bounds.width();

                    }
                    if (lText.getKind().equals("180")) {
                        w = sx;
                        h = sy + bounds.height();
                        sx -= bounds.width();
                    }
                    // Kinds are compared as exact strings, so any other value matches none of the
                    // four branches, leaving sx and sy at the anchor and w and h at the previous
                    // item's values.
                    if (lText.getKind().equals("270")) {
                        w = sx;
                        h = sy;
                        sx -= bounds.height();
                        sy -= bounds.width();
                    }
                    // Left and top are forced to at least 0. Together with the clamp of right and
                    // bottom, this keeps every write inside the grid, which is why this loop has
                    // no catch.
                    if (sx < 0) sx = 0;
                    if (sy < 0) sy = 0;
                    if (w > cols) w = cols;
                    if (h > rows) h = rows;

                    if (showNames) {
                        // The hit test sees the clamped box, not the measured one.
                        addHitIfInside(lText.getPath(), sx, w, sy, h);
                    }


                    for (int xc = sx; xc < w && xc < cols; xc++) {
                        for (int yc = sy; yc < h && yc < rows; yc++) {
                            grid[xc][yc] = (lText.getName());
                        }
                    }

                    // The selection also stores the clamped box.
                    if (lText.getName().equals(targetName)) {
                        selLeft = sx;
                        selRight = w;
                        selTop = sy;
                        selBottom = h;
                    }
                }
            }
            if (source.getFrameCount() > 0) {
                for (int i = 0; i < source.getFrameCount(); i++) {
                    lMarker = source.getFrame(i);
                    // unit is the scaled size of one source unit and measures the two-unit shift.
                    int unit = (int) scaler.scale("1");
                    sx = (int) scaler.scale(lMarker.getExtra());
                    sy = (int) scaler.scale(lMarker.getNote());
                    int x = (int) scaler.scale(lMarker.getLabel());
                    int y = (int) scaler.scale(lMarker.getKind());

                    // The frame start is moved back by two units along one axis.
                    if (lMarker.getSize().equals(context.getResources().getString(StringIds.frameShiftY))) {
                        // Example with unit 3, x 10, y 20, sx 30, sy 8: frameShiftY gives top 14
                        // and bottom 28, so the bottom stays at 20 plus 8 and only the top moves
                        // up by 6; frameShiftX gives right 18, bottom 50 and left 4, with the
                        // sides swapped.
                        y -= 2 * unit;
                        w = x + sx;
                        h = y + sy + (2 * unit);
                    }
                    // If getSize matches neither string, x and y are used unshifted and w and h
                    // keep the previous item's values.
                    if (lMarker.getSize().equals(context.getResources().getString(StringIds.frameShiftX))) {
                        w = x + sy;
                        h = y + sx;
                        x -= 2 * unit;
                    }
                    if (showNames) {
                        // Hits for frames use getPath, cells and target match use getName.
                        addHitIfInside(lMarker.getPath(), x, w, y, h);
                    }

                    for (int xc = x; xc < w; xc++) {
                        if (xc >= cols) continue;
                        try {
                            for (int yc = y; yc < h && yc < rows; yc++) {
                                grid[xc][yc] = (lMarker.getName());
                            }
                        } catch (ArrayIndexOutOfBoundsException ez2) {
                            if (logErrors) logger.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorFrameGrid), ez2.getMessage());
                        }
                    }

                    if (lMarker.getName().equals(targetName)) {
                        selLeft = x;
                        selRight = w;
                        selTop = y;
                        selBottom = h;
                        if (lMarker.getSize().equals(context.getResources().getString(StringIds.frameShiftX))) {
                        }
                    }
                }
            }
            // Runs only after every pass completes; if any pass throws, the catch below skips it
            // and cellSize and the anchor keep their earlier values.
            updateAnchor();
        } catch (Exception e) {
            // Any exception not caught per column ends the rebuild here with the grid partly
            // filled. The message has the marker count appended, and this log is written whatever
            // logErrors holds.
            logger.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorRebuildGrid), e.getMessage() + source.getMarkerCount());
            e.printStackTrace();
        }
    }

    public void updateAnchor() {
        // cellSize is the scaler's reference size divided by 40 and truncated, so 800 gives 20 and
        // 30 gives 0. The anchor is the bottom-right corner of the selection box.
        cellSize = (int) (scaler.getReferenceSize() / 40.0);
        anchorX = selRight;
        anchorY = selBottom;
    }

    public String getNameAt(int x, int y) {
        // Every lookup rebuilds the whole grid first, so its cost grows with item count and
        // covered area, and it also refreshes the selection, hit list and anchor.
        rebuildGrid();
        String s = null;
        try {
            // Coordinates outside 0 to cols minus 1 or 0 to rows minus 1 throw and are caught, so
            // they return null, as does any cell that no item covers.
            s = grid[x][y];
        } catch (ArrayIndexOutOfBoundsException ez3) {
        }
        return s;
    }

    /**
     * The selection edges are in cells; right and bottom are one past the last covered cell.
     */
    public int getSelLeft() {
        return selLeft;
    }

    public int getSelRight() {
        return selRight;
    }

    public int getSelTop() {
        return selTop;
    }

    public int getSelBottom() {
        return selBottom;
    }

    public int getCellSize() {
        return cellSize;
    }

    public int getAnchorX() {
        return anchorX;
    }

    public int getAnchorY() {
        return anchorY;
    }

    /**
     * Returns the same list object that rebuildGrid clears and refills, so a caller holding it
     * sees it change on the next rebuild; it stays empty unless showNames is true.
     */
    public ArrayList<String> getHitNames() {
        return hitNames;
    }

    public boolean isNearAnchor(int x, int y) {
        // The window is strict and uneven, reaching two cells back and four cells forward on each
        // axis. Example with cellSize 20 and anchor 100,200: x must be 61 to 179 and y 161 to 279.
        // With cellSize 0 no point passes.
        int size = getCellSize();
        return x > anchorX - size * 2 && x < anchorX + size * 4 &&
                y > anchorY - size * 2 && y < anchorY + size * 4;
    }

    /**
     * Only addHitIfInside reads these bounds, during rebuildGrid, so they must be set before a
     * rebuild to affect the hit list; minX and maxX limit the left and right edges, minY and maxY
     * the top and bottom.
     */
    public void setMaxX(int x) {
        maxX = x;
    }

    public void setMinX(int x) {
        minX = x;
    }

    public void setMaxY(int y) {
        maxY = y;
    }

    public void setMinY(int y) {
        minY = y;
    }

}
