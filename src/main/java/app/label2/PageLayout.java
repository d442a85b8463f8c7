/*
 * Recomputes the placement of every item in a Project against a page width read from the project's
 * settings. The constructor caches localized alignment texts and parses two settings values.
 * layoutAll then walks each item collection in turn: it saves an old coordinate, restores or swaps
 * a field, stores pageWidth minus that saved value minus a gap via computeOffset, and advances the
 * item's alignment with cycleAlign or nextAlign. Every loop reads the alignment before advancing
 * it, so offsets follow the old alignment. After all loops, layoutAll writes the two settings
 * values back in exchanged slots.
 */
package app.label2;

import android.content.Context;

import app.logging.ErrorLogger;
import app.model.BadgeElement;
import app.model.BarcodeField;
import app.model.CodabarElement;
import app.model.DetailedItem;
import app.model.DrawElement;
import app.model.Element;
import app.model.Ean128Element;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.LayoutItem;
import app.model.Project;
import app.model.SavedItem;
import app.model.StickerElement;
import app.model.ThumbnailItem;
import app.printer2.PrinterSettings;
import res.StringIds;

public class PageLayout {

    private Context context;
    private Project document;
    private ErrorLogger logger;
    /**
     * Reassigned with a new estimator for each measured item in layoutAll, so after a run it holds
     * the one built for the last such item.
     */
    private LabelEstimator metrics;
    private PrinterSettings settings;

    /**
     * Alignment values on items are compared to these exact resource texts with equals, so an item
     * value matching none of them takes the default branch of each helper.
     */
    private String alignStart;
    private String alignEnd;
    private String alignTop;
    private String alignBottom;
    private String alignNone;
    private String alignAll;

    /**
     * Both are set in the constructor and never changed afterwards, so every offset in one
     * layoutAll run uses the same page width.
     */
    private double pageWidth = 0;
    private double startOffset = 0;

    public PageLayout(Context context, Project document, PrinterSettings settings) {

        this.context = context;
        this.document = document;
        this.settings = settings;
        logger = new ErrorLogger(context);

        alignStart = context.getResources().getString(StringIds.align_start);
        alignEnd = context.getResources().getString(StringIds.align_end);
        alignTop = context.getResources().getString(StringIds.align_top);
        alignBottom = context.getResources().getString(StringIds.align_bottom);
        alignNone = context.getResources().getString(StringIds.align_none);
        alignAll = context.getResources().getString(StringIds.align_all);

        // Current page dimensions; stored swapped at the end of layoutAll()
        startOffset = Double.parseDouble(document.getSettings().getSharedPath());
        // Parsing is unguarded here, so a non-numeric value in either setting throws
        // NumberFormatException out of the constructor. Example: path "50" and label "80" give
        // startOffset 50 and pageWidth 80.
        pageWidth = Double.parseDouble(document.getSettings().getSharedLabel());
    }

    /**
     * Two-way toggle: the start text yields end, and any other value, including end itself, yields
     * start.
     */
    public String nextAlign(String align) {

        return align.equals(alignStart) ? alignEnd : alignStart;
    }

    // start -> end -> top -> bottom -> start
    public String cycleAlign(String align) {

        // Each later check overrides next only on its own exact match, so any value that is none
        // of start, end or top, such as the none or all texts, falls back to start.
        String next = align.equals(alignStart) ? alignEnd : alignStart;
        next = align.equals(alignEnd) ? alignTop : next;
        next = align.equals(alignTop) ? alignBottom : next;
        return next;
    }

    /**
     * Returns the remaining page width as text, e.g. pageWidth 80 and width "30" give "50.0". A
     * non-numeric width throws here, and inside layoutAll that ends the whole pass.
     */
    public String widthAfter(String width) {

        return Double.toString(pageWidth - Double.parseDouble(width));
    }

    /**
     * Reflects an item across the page as pageWidth minus its width minus a gap. For start, top or
     * none the gap is amount; for any other alignment it is result. Example: pageWidth 100, width
     * "20", amount "5", result "8" give "75.0" for start and "72.0" for end.
     */
    public String computeOffset(String width, String align, String amount, String result) {

        try {
            width = !align.equals(alignStart) && !align.equals(alignTop) &&
                    !align.equals(alignNone) ? Double.toString(pageWidth -
                    Double.parseDouble(width) - Double.parseDouble(result)) :
                    Double.toString(pageWidth - Double.parseDouble(width) -
                            Double.parseDouble(amount));
            return width;
        }
        catch(Exception e) {

            String className = PageLayout.class.getSimpleName();
            String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
            logger.logError(className, methodName, e.getMessage());
            e.printStackTrace();
            // When parsing or a null argument fails, the assignment above never runs, so the
            // caller gets the input width back unchanged.
            return width;
        }
    }

    /**
     * All loops share one try, so the first exception is logged and the remaining items, the later
     * collections and the settings write at the end are all skipped.
     */
    public void layoutAll() {

        ThumbnailItem thumbnail, thumbnailNew;
        CodabarElement codabar;
        ImageElement image;
        Ean128Element ean128;
        BarcodeField barcodeField;
        BadgeElement badge;
        StickerElement sticker;
        LayoutItem layout, layoutNew;
        Element element;
        DetailedItem detail, detailNew;
        ItemBase marker, markerNew;
        SavedItem frame, frameNew;
        DrawElement drawing, drawingNew;

        try {
            for(int i = 0; i < document.getNoteCount(); ++i) {

                thumbnail = document.getNote(i);
                // thumbnailNew is the same reference as thumbnail, so these setters change the
                // object returned by getNote, not a copy.
                thumbnailNew = thumbnail;
                // The old kind is saved before label overwrites it and then serves as the width;
                // size is read as the alignment before cycleAlign replaces it.
                String temp = thumbnailNew.getKind();
                thumbnailNew.setKind(thumbnailNew.getLabel());
                thumbnailNew.setLabel(computeOffset(temp, thumbnailNew.getSize(), thumbnailNew.getExtra(), thumbnailNew.getNote()));
                thumbnailNew.setSize(cycleAlign(thumbnailNew.getSize()));
            }

            for(int i = 0; i < document.getTextCount(); ++ i) {

                codabar = document.getText(i);
                // A new estimator for each item supplies the amount and result gaps passed to
                // computeOffset.
                metrics = new LabelEstimator(codabar, context, null, null, null, settings);
                // The current text is taken as the width before restoreText puts the original text
                // back.
                String temp = codabar.getText();
                codabar.restoreText(codabar.getOriginalText());
                codabar.setComputed(computeOffset(temp, codabar.getAlign(), metrics.getAmountText(), metrics.getResult()));
                codabar.setNextAlign(cycleAlign(codabar.getAlign()));
            }

            for(int i = 0; i < document.getImageCount(); ++ i) {

                image = document.getImage(i);
                // Same steps as the codabar loop, except that the image is also passed in the
                // fifth argument slot.
                metrics = new LabelEstimator(image, context, null, null, image, settings);
                String temp = image.getText();
                image.restoreText(image.getOriginalText());
                image.setComputed(computeOffset(temp, image.getAlign(), metrics.getAmountText(), metrics.getResult()));
                image.setNextAlign(cycleAlign(image.getAlign()));
            }

            for(int i = 0; i < document.getLineCount(); i++) {

                ean128 = document.getLine(i);
                metrics = new LabelEstimator(ean128, context, null, null, null, settings);
                String temp = ean128.getText();
                ean128.restoreText(ean128.getOriginalText());
                ean128.setComputed(computeOffset(temp, ean128.getAlign(), metrics.getAmountText(), metrics.getResult()));
                ean128.setNextAlign(cycleAlign(ean128.getAlign()));
            }

            for(int i = 0; i < document.getShapeCount(); ++ i) {

                barcodeField = document.getShape(i);
                metrics = new LabelEstimator(barcodeField, context, null, null, null, settings);
                String temp = barcodeField.getText();
                barcodeField.restoreText(barcodeField.getOriginalText());
                barcodeField.setComputed(computeOffset(temp, barcodeField.getAlign(), metrics.getAmountText(), metrics.getResult()));
                barcodeField.setNextAlign(cycleAlign(barcodeField.getAlign()));
            }

            for(int i = 0; i < document.getStickerCount(); ++ i) {

                sticker = document.getSticker(i);
                // The sticker also fills the fourth argument slot.
                metrics = new LabelEstimator(sticker,context, null, sticker, null, settings);
                String temp = sticker.getText();
                sticker.restoreText(sticker.getOriginalText());
                sticker.setComputed(computeOffset(temp, sticker.getAlign(), metrics.getAmountText(), metrics.getResult()));
                sticker.setNextAlign(cycleAlign(sticker.getAlign()));
            }

            for(int i = 0; i < document.getBadgeCount(); ++ i) {

                badge = document.getBadge(i);
                // The badge also fills the third argument slot.
                metrics = new LabelEstimator(badge,context, badge, null, null, settings);
                String temp = badge.getText();
                badge.restoreText(badge.getOriginalText());
                badge.setComputed(computeOffset(temp, badge.getAlign(), metrics.getAmountText(), metrics.getResult()));
                badge.setNextAlign(cycleAlign(badge.getAlign()));
            }

            for(int i = 0; i < document.getElementCount(); ++ i) {

                element = document.getElement(i);
                metrics = new LabelEstimator(element,context, null, null, null, settings);
                String temp = element.getText();
                element.restoreText(element.getOriginalText());
                element.setComputed(computeOffset(temp, element.getAlign(), metrics.getAmountText(), metrics.getResult()));
                element.setNextAlign(cycleAlign(element.getAlign()));
            }

            for(int i = 0; i < document.getMarkerCount(); ++ i) {

                marker = document.getMarker(i);
                markerNew = marker;
                // Markers use no gap: the old author is the width for widthAfter, so region gets
                // pageWidth minus it while author takes the old region. Example: author "10",
                // region "40", pageWidth 80 give author "40" and region "70.0".
                String temp = markerNew.getAuthor();
                markerNew.setAuthor(markerNew.getRegion());
                markerNew.setRegion(widthAfter(temp));
                markerNew.setKind(cycleAlign(markerNew.getKind()));
            }

            for(int i = 0; i < document.getLayerCount(); ++ i) {

                detail = document.getLayer(i);
                detailNew = detail;
                // Unlike the other loops, the new alignment is written back into align itself,
                // after computeOffset has read the old one; category2 and subtitle2 serve as
                // amount and result.
                String temp = detailNew.getBaseValue();
                detailNew.setText(detailNew.getOriginalValue());
                detailNew.setOffset(computeOffset(temp, detailNew.getAlign(), detailNew.getCategory2(), detailNew.getSubtitle2()));
                detailNew.setAlign(cycleAlign(detailNew.getAlign()));
            }

            for(int i = 0; i < document.getFrameCount(); ++ i) {

                frame = document.getFrame(i);
                frameNew = frame;
                String temp = frameNew.getKind();
                frameNew.setKind(frameNew.getLabel());
                frameNew.setLabel(computeOffset(temp, frameNew.getSize(), frameNew.getExtra(), frameNew.getNote()));
                // Frames toggle instead of cycling: the none text becomes all, and any other
                // value, including all, becomes none.
                frameNew.setSize(frameNew.getSize().equals(alignNone) ? alignAll : alignNone);
            }

            for(int i = 0; i < document.getSectionCount(); ++ i) {

                layout = document.getSection(i);
                layoutNew = layout;
                String temp = layoutNew.getKind();
                layoutNew.setKind(layoutNew.getLabel());
                // Sections use region as amount and extra as result, and only toggle between start
                // and end through nextAlign.
                layoutNew.setLabel(computeOffset(temp, layoutNew.getSize(), layoutNew.getRegion(), layoutNew.getExtra()));
                layoutNew.setSize(nextAlign(layoutNew.getSize()));
            }

            for(int i = 0; i < document.getDrawingCount(); ++ i) {

                drawing = document.getDrawing(i);
                drawingNew = drawing;
                String temp = drawingNew.getAngle();
                drawingNew.setAngle(drawingNew.getMimeType());
                // Drawings use width as the alignment text and height and y2 as the gaps, and the
                // offset goes into mimeTypeHeight.
                drawingNew.setMimeTypeHeight(computeOffset(temp, drawingNew.getWidth(), drawingNew.getHeight(), drawingNew.getY2()));
                drawingNew.setWidth(nextAlign(drawingNew.getWidth()));
            }

            // Store the page dimensions swapped
            document.getSettings().setSharedLabel(Double.toString(startOffset));
            // The values come from fields the loops never change, so a second layoutAll on this
            // instance writes the same values again, and only a new PageLayout reads them
            // exchanged. Example: startOffset 50 and pageWidth 80 leave label "50.0" and path
            // "80.0", so the next instance gets pageWidth 50.
            document.getSettings().setSharedPath(Double.toString(pageWidth));
        }
        catch(Exception e) {

            // The failure is logged with this class and method name and then swallowed; callers
            // get no signal that the pass stopped early.
            String className = PageLayout.class.getSimpleName();
            String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
            logger.logError(className, methodName, e.getMessage());
            e.printStackTrace();
        }
    }
}
