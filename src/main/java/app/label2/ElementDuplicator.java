/*
 * Copies every project item whose id equals the given id, across thirteen item collections, and
 * adds each copy to the same collection as its source. Each loop builds a new model object of the
 * collection's type and copies most fields from the source. It sets the field that ElementLocker
 * reads as the lock flag to "SAVED" and moves the position 5 units forward on each axis, or 5 back
 * where forward would pass the configured limit. It gives the copy a new id taken from the shared
 * duplicateId field. That field starts as a stamp and gains a prefix and index on every match, so
 * getDuplicateId returns the last id built.
 */
package app.label2;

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
import app.pricing.DateStampBuilder;

/**
 * Stateful helper: a single instance keeps the most recent generated id between a
 * duplicateElements call and a later getDuplicateId call, so one instance shared across callers
 * would mix their ids.
 */
public class ElementDuplicator {

    /**
     * Id given to the newest copy; null until duplicateElements has run once, and reset to a fresh
     * stamp at the start of every call.
     */
    private String duplicateId;

    /**
     * Scans the collections in a fixed order (markers, layers, elements, codabar, images, shapes,
     * lines, badges, stickers, frames, drawings, sections, notes) and duplicates each match. An id
     * matching in several collections, or several times in one, yields one copy per match. An id
     * that matches nothing adds nothing, and duplicateId is left as the bare stamp.
     */
    public void duplicateElements(String authorName, String elementId, Project project) {
        DateStampBuilder dateStamp = new DateStampBuilder();
        // Base of every id built in this call; each match below prepends its own prefix and
        // appends its index to the current value rather than to this base.
        duplicateId = dateStamp.formatCompactStamp();
        // The count is read again on every pass. If addMarker grows the list being counted, the
        // loop also visits the new copy, which carries duplicateId as its name and so is copied
        // again only if that id equals elementId.
        for (int markerIndex = 0; markerIndex < project.getMarkerCount(); markerIndex++) {
            if (project.getMarker(markerIndex).getName().equals(elementId)) {

                // Builds on the previous value, so ids nest: with stamp S and a match at marker
                // index 2 the id is "TEXT" + S + "2". A later element match at index 0 then gives
                // "BARCODE" + "TEXT" + S + "2" + "0".
                duplicateId = "TEXT" + duplicateId + markerIndex;

                // The copy is a new object filled field by field from the source, so later edits
                // to one do not reach the other through this object.
                ItemBase marker = new ItemBase(null);

                marker.setSummary(project.getMarker(markerIndex).getSummary());
                marker.setDate(project.getMarker(markerIndex).getDate());
                marker.setCategory(project.getMarker(markerIndex).getCategory());
                marker.setSubtitle(project.getMarker(markerIndex).getSubtitle());
                marker.setTag(project.getMarker(markerIndex).getTag());
                marker.setNote(project.getMarker(markerIndex).getNote());
                // The copy starts unlocked whatever the source's code was, because ElementLocker
                // treats the marker code "LOCKED" as the lock flag.
                marker.setCode("SAVED");
                marker.setLabel(project.getMarker(markerIndex).getLabel());
                marker.setKind(project.getMarker(markerIndex).getKind());
                marker.setExtra(project.getMarker(markerIndex).getExtra());
                marker.setSize(project.getMarker(markerIndex).getSize());

                // Offsets default to +5 on both axes and flip to -5 per axis when the forward step
                // would exceed the limit; no lower bound is checked.
                int valueX = 5;
                int valueY = 5;

                // Region holds the X value as text; Double.parseDouble throws
                // NumberFormatException for non-numeric text and NullPointerException for null,
                // which aborts the whole call after any copies already added.
                double newX = Double.parseDouble(project.getMarker(markerIndex).getRegion());

                newX += valueX;

                // The X limit is the config's shared path, parsed the same way. Example: region
                // "100" with limit "102" gives 105 > 102, so the copy goes to 95; region "10" with
                // limit "200" gives 15, so the copy goes to 15.
                if (newX > Double.parseDouble(project.getConfigItem().getSharedPath())){
                    valueX = -5;
                }

                // The marker's author field carries the Y value, checked against the config's
                // shared label in the same way as X.
                double newY = Double.parseDouble(project.getMarker(markerIndex).getAuthor());

                newY += valueY;

                if (newY > Double.parseDouble(project.getConfigItem().getSharedLabel())){
                    valueY = -5;
                }

                // The source value is parsed again and the chosen offset added; Double.toString
                // writes whole numbers with a decimal part, so "10" becomes "15.0".
                marker.setRegion(Double.toString(Double.parseDouble(project.getMarker(markerIndex).getRegion()) + valueX));
                marker.setAuthor(Double.toString(Double.parseDouble(project.getMarker(markerIndex).getAuthor()) + valueY));
                
                // Title, name and path all take the new id; name is what this class and
                // ElementLocker match on for markers.
                marker.setTitle(this.duplicateId);
                marker.setName(this.duplicateId);
                marker.setPath(this.duplicateId);


                // Added only after every field is set, so a parse failure above leaves this copy
                // out of the project.
                project.addMarker(marker);

            }
        }

        // Layers are matched by name like markers, and their copies start from the id left by the
        // marker loop.
        for (int layerIndex = 0; layerIndex < project.getLayerCount(); layerIndex++) {
            if (project.getLayer(layerIndex).getName().equals(elementId)) {

                // Prefix "PARAGRAPH" is stacked on whatever id the earlier loops left, e.g. on the
                // bare stamp when no marker matched.
                duplicateId = "PARAGRAPH" + duplicateId + layerIndex;

                DetailedItem layer = new DetailedItem(null);

                layer.setSummary(project.getLayer(layerIndex).getSummary());
                layer.setDate(project.getLayer(layerIndex).getDate());
                layer.setCategory(project.getLayer(layerIndex).getCategory());
                layer.setSubtitle(project.getLayer(layerIndex).getSubtitle());
                layer.setTag(project.getLayer(layerIndex).getTag());
                layer.setNote(project.getLayer(layerIndex).getNote());
                // Layer code is the lock field ElementLocker reads, so the copy starts unlocked.
                layer.setCode("SAVED");
                layer.setLabel(project.getLayer(layerIndex).getLabel());
                layer.setKind(project.getLayer(layerIndex).getKind());
                layer.setExtra(project.getLayer(layerIndex).getExtra());
                // Fields beyond the marker set are copied too; any field not set here keeps the
                // default that DetailedItem's constructor gives it.
                layer.setSubtitle2(project.getLayer(layerIndex).getSubtitle2());
                layer.setCategory2(project.getLayer(layerIndex).getCategory2());
                layer.setRegion2(project.getLayer(layerIndex).getRegion2());
                layer.setStatus(project.getLayer(layerIndex).getStatus());
                layer.setCode2(project.getLayer(layerIndex).getCode2());
                layer.setSize(project.getLayer(layerIndex).getSize());


                int valueX = 5;
                int valueY = 5;

                // As with markers, region holds X and author holds Y for layers.
                double newX = Double.parseDouble(project.getLayer(layerIndex).getRegion());

                newX += valueX;

                if (newX > Double.parseDouble(project.getConfigItem().getSharedPath())){
                    valueX = -5;
                }

                double newY = Double.parseDouble(project.getLayer(layerIndex).getAuthor());

                newY += valueY;

                if (newY > Double.parseDouble(project.getConfigItem().getSharedLabel())){
                    valueY = -5;
                }

                // Offsets chosen above are applied to freshly parsed source values, not to newX
                // and newY.
                layer.setRegion(Double.toString(Double.parseDouble(project.getLayer(layerIndex).getRegion()) + valueX));
                layer.setAuthor(Double.toString(Double.parseDouble(project.getLayer(layerIndex).getAuthor()) + valueY));

                // New id goes into title, name and path so the copy can be found by name
                // afterwards.
                layer.setTitle(this.duplicateId);
                layer.setName(this.duplicateId);
                layer.setPath(this.duplicateId);


                project.addLayer(layer);

            }
        }

        // Elements and the loops through stickers match on getElementId instead of getName, and
        // store X and Y in dedicated fields.
        for (int elementIndex = 0; elementIndex < project.getElementCount(); elementIndex++) {
            if (project.getElement(elementIndex).getElementId().equals(elementId)) {

                // Prefix "BARCODE"; the index appended is the position in the element list, not a
                // count of matches.
                duplicateId = "BARCODE" + duplicateId + elementIndex;

                Element element = new Element();

                element.setLabel2(project.getElement(elementIndex).getLabel2());
                element.setHint(project.getElement(elementIndex).getHint());
                element.setText(project.getElement(elementIndex).getText());
                element.setTag2(project.getElement(elementIndex).getTag2());
                element.setKind(project.getElement(elementIndex).getKind());
                element.setAngle(project.getElement(elementIndex).getAngle());
                element.setAlignment(project.getElement(elementIndex).getAlignment());
                element.setFontName(project.getElement(elementIndex).getFontName());
                // Status is the lock field for this and the following six element-style
                // collections; "SAVED" leaves the copy unlocked.
                element.setStatus("SAVED");
                element.setStyle(project.getElement(elementIndex).getStyle());
                element.setWidth(project.getElement(elementIndex).getWidth());
                element.setHeight(project.getElement(elementIndex).getHeight());
                element.setColor(project.getElement(elementIndex).getColor());

                int valueX = 5;
                int valueY = 5;

                // X is stored as text and parsed here; an unparsable value stops the call before
                // this copy is added.
                double newX = Double.parseDouble(project.getElement(elementIndex).getX());

                newX += valueX;

                // Every loop reads the limits from the config on each match rather than once, so
                // all copies use the current config values.
                if (newX > Double.parseDouble(project.getConfigItem().getSharedPath())){
                    valueX = -5;
                }

                double newY = Double.parseDouble(project.getElement(elementIndex).getY());

                newY += valueY;

                if (newY > Double.parseDouble(project.getConfigItem().getSharedLabel())){
                    valueY = -5;
                }

                // Example: X "300" with a limit of "302" flips the offset, so the copy's X becomes
                // "295.0".
                element.setX(Double.toString(Double.parseDouble(project.getElement(elementIndex).getX()) + valueX));
                element.setY(Double.toString(Double.parseDouble(project.getElement(elementIndex).getY()) + valueY));

                // Element id, group key and source key all take the new id; the element id is what
                // later lookups match.
                element.setElementId(this.duplicateId);
                element.setGroupKey(this.duplicateId);
                element.setSourceKey(this.duplicateId);


                project.addElement(element);

            }
        }

        // Loops over getTextCount but reads each item with getCodabar and adds the copy with
        // addText.
        for (int elementIndex = 0; elementIndex < project.getTextCount(); elementIndex++) {
            if (project.getCodabar(elementIndex).getElementId().equals(elementId)) {

                // Prefix "CODABAR" plus the index within this collection.
                duplicateId = "CODABAR" + duplicateId + elementIndex;

                CodabarElement element = new CodabarElement();

                element.setLabel2(project.getCodabar(elementIndex).getLabel2());
                element.setHint(project.getCodabar(elementIndex).getHint());
                element.setText(project.getCodabar(elementIndex).getText());
                element.setTag2(project.getCodabar(elementIndex).getTag2());
                element.setKind(project.getCodabar(elementIndex).getKind());
                element.setAngle(project.getCodabar(elementIndex).getAngle());
                element.setAlignment(project.getCodabar(elementIndex).getAlignment());
                element.setFontName(project.getCodabar(elementIndex).getFontName());
                element.setStatus("SAVED");
                element.setStyle(project.getCodabar(elementIndex).getStyle());
                element.setWidth(project.getCodabar(elementIndex).getWidth());
                element.setHeight(project.getCodabar(elementIndex).getHeight());
                element.setColor(project.getCodabar(elementIndex).getColor());

                // Caption and bottom text are copied in addition to the shared element fields.
                element.setCaption(project.getCodabar(elementIndex).getCaption());
                element.setBottomText(project.getCodabar(elementIndex).getBottomText());

                int valueX = 5;
                int valueY = 5;

                double newX = Double.parseDouble(project.getCodabar(elementIndex).getX());

                newX += valueX;

                if (newX > Double.parseDouble(project.getConfigItem().getSharedPath())){
                    valueX = -5;
                }

                double newY = Double.parseDouble(project.getCodabar(elementIndex).getY());

                newY += valueY;

                if (newY > Double.parseDouble(project.getConfigItem().getSharedLabel())){
                    valueY = -5;
                }

                // Same forward-or-back rule as the other loops; a value already past the limit
                // steps back by exactly 5, not into range.
                element.setX(Double.toString(Double.parseDouble(project.getCodabar(elementIndex).getX()) + valueX));
                element.setY(Double.toString(Double.parseDouble(project.getCodabar(elementIndex).getY()) + valueY));

                element.setElementId(this.duplicateId);
                element.setGroupKey(this.duplicateId);
                element.setSourceKey(this.duplicateId);


                project.addText(element);

            }
        }

        // Image items are copied with the four text fields (bottom, top, left, right) as well as
        // caption.
        for (int elementIndex = 0; elementIndex < project.getImageCount(); elementIndex++) {
            if (project.getImage(elementIndex).getElementId().equals(elementId)) {

                // Prefix "DATAMATRIX"; the id keeps every earlier prefix from this call.
                duplicateId = "DATAMATRIX" + duplicateId + elementIndex;

                ImageElement element = new ImageElement();

                element.setLabel2(project.getImage(elementIndex).getLabel2());
                element.setHint(project.getImage(elementIndex).getHint());
                element.setText(project.getImage(elementIndex).getText());
                element.setTag2(project.getImage(elementIndex).getTag2());
                element.setKind(project.getImage(elementIndex).getKind());
                element.setAngle(project.getImage(elementIndex).getAngle());
                element.setAlignment(project.getImage(elementIndex).getAlignment());
                element.setFontName(project.getImage(elementIndex).getFontName());
                element.setStatus("SAVED");
                element.setStyle(project.getImage(elementIndex).getStyle());
                element.setWidth(project.getImage(elementIndex).getWidth());
                element.setHeight(project.getImage(elementIndex).getHeight());
                element.setColor(project.getImage(elementIndex).getColor());

                element.setCaption(project.getImage(elementIndex).getCaption());
                element.setBottomText(project.getImage(elementIndex).getBottomText());

                element.setTopText(project.getImage(elementIndex).getTopText());
                element.setLeftText(project.getImage(elementIndex).getLeftText());
                element.setRightText(project.getImage(elementIndex).getRightText());

                int valueX = 5;
                int valueY = 5;

                // X and Y are parsed twice, once for the limit test and once for the stored value,
                // so both reads see the same source text.
                double newX = Double.parseDouble(project.getImage(elementIndex).getX());

                newX += valueX;

                if (newX > Double.parseDouble(project.getConfigItem().getSharedPath())){
                    valueX = -5;
                }

                double newY = Double.parseDouble(project.getImage(elementIndex).getY());

                newY += valueY;

                if (newY > Double.parseDouble(project.getConfigItem().getSharedLabel())){
                    valueY = -5;
                }

                element.setX(Double.toString(Double.parseDouble(project.getImage(elementIndex).getX()) + valueX));
                element.setY(Double.toString(Double.parseDouble(project.getImage(elementIndex).getY()) + valueY));

                element.setElementId(this.duplicateId);
                element.setGroupKey(this.duplicateId);
                element.setSourceKey(this.duplicateId);


                project.addImage(element);

            }
        }

        // Shape items become BarcodeField copies and carry caption, bottom and top text.
        for (int elementIndex = 0; elementIndex < project.getShapeCount(); elementIndex++) {
            if (project.getShape(elementIndex).getElementId().equals(elementId)) {

                // Prefix "ITF14" followed by the shape index.
                duplicateId = "ITF14" + duplicateId + elementIndex;

                BarcodeField element = new BarcodeField();

                element.setLabel2(project.getShape(elementIndex).getLabel2());
                element.setHint(project.getShape(elementIndex).getHint());
                element.setText(project.getShape(elementIndex).getText());
                element.setTag2(project.getShape(elementIndex).getTag2());
                element.setKind(project.getShape(elementIndex).getKind());
                element.setAngle(project.getShape(elementIndex).getAngle());
                element.setAlignment(project.getShape(elementIndex).getAlignment());
                element.setFontName(project.getShape(elementIndex).getFontName());
                element.setStatus("SAVED");
                element.setStyle(project.getShape(elementIndex).getStyle());
                element.setWidth(project.getShape(elementIndex).getWidth());
                element.setHeight(project.getShape(elementIndex).getHeight());
                element.setColor(project.getShape(elementIndex).getColor());

                element.setCaption(project.getShape(elementIndex).getCaption());
                element.setBottomText(project.getShape(elementIndex).getBottomText());
                element.setTopText(project.getShape(elementIndex).getTopText());

                int valueX = 5;
                int valueY = 5;

                double newX = Double.parseDouble(project.getShape(elementIndex).getX());

                newX += valueX;

                // Comparison is strictly greater, so landing exactly on the limit still moves
                // forward: X "97" with limit "102" gives 102, copy at 102.
                if (newX > Double.parseDouble(project.getConfigItem().getSharedPath())){
                    valueX = -5;
                }

                double newY = Double.parseDouble(project.getShape(elementIndex).getY());

                newY += valueY;

                if (newY > Double.parseDouble(project.getConfigItem().getSharedLabel())){
                    valueY = -5;
                }

                element.setX(Double.toString(Double.parseDouble(project.getShape(elementIndex).getX()) + valueX));
                element.setY(Double.toString(Double.parseDouble(project.getShape(elementIndex).getY()) + valueY));

                element.setElementId(this.duplicateId);
                element.setGroupKey(this.duplicateId);
                element.setSourceKey(this.duplicateId);


                project.addShape(element);

            }
        }

        // Line items become Ean128Element copies; only the caption is copied beyond the shared
        // fields.
        for (int elementIndex = 0; elementIndex < project.getLineCount(); elementIndex++) {
            if (project.getLine(elementIndex).getElementId().equals(elementId)) {

                // Prefix "GS1128" followed by the line index.
                duplicateId = "GS1128" + duplicateId + elementIndex;

                Ean128Element element = new Ean128Element();

                element.setLabel2(project.getLine(elementIndex).getLabel2());
                element.setHint(project.getLine(elementIndex).getHint());
                element.setText(project.getLine(elementIndex).getText());
                element.setTag2(project.getLine(elementIndex).getTag2());
                element.setKind(project.getLine(elementIndex).getKind());
                element.setAngle(project.getLine(elementIndex).getAngle());
                element.setAlignment(project.getLine(elementIndex).getAlignment());
                element.setFontName(project.getLine(elementIndex).getFontName());
                element.setStatus("SAVED");
                element.setStyle(project.getLine(elementIndex).getStyle());
                element.setWidth(project.getLine(elementIndex).getWidth());
                element.setHeight(project.getLine(elementIndex).getHeight());
                element.setColor(project.getLine(elementIndex).getColor());

                element.setCaption(project.getLine(elementIndex).getCaption());

                int valueX = 5;
                int valueY = 5;

                double newX = Double.parseDouble(project.getLine(elementIndex).getX());

                newX += valueX;

                if (newX > Double.parseDouble(project.getConfigItem().getSharedPath())){
                    valueX = -5;
                }

                double newY = Double.parseDouble(project.getLine(elementIndex).getY());

                newY += valueY;

                if (newY > Double.parseDouble(project.getConfigItem().getSharedLabel())){
                    valueY = -5;
                }

                element.setX(Double.toString(Double.parseDouble(project.getLine(elementIndex).getX()) + valueX));
                element.setY(Double.toString(Double.parseDouble(project.getLine(elementIndex).getY()) + valueY));

                // New id replaces the source's element id, group key and source key on the copy.
                element.setElementId(this.duplicateId);
                element.setGroupKey(this.duplicateId);
                element.setSourceKey(this.duplicateId);


                project.addLine(element);

            }
        }

        // Badge items carry all four side texts plus caption.
        for (int elementIndex = 0; elementIndex < project.getBadgeCount(); elementIndex++) {
            if (project.getBadge(elementIndex).getElementId().equals(elementId)) {

                // Prefix "QR" followed by the badge index.
                duplicateId = "QR" + duplicateId + elementIndex;

                BadgeElement element = new BadgeElement();

                element.setLabel2(project.getBadge(elementIndex).getLabel2());
                element.setHint(project.getBadge(elementIndex).getHint());
                element.setText(project.getBadge(elementIndex).getText());
                element.setTag2(project.getBadge(elementIndex).getTag2());
                element.setKind(project.getBadge(elementIndex).getKind());
                element.setAngle(project.getBadge(elementIndex).getAngle());
                element.setAlignment(project.getBadge(elementIndex).getAlignment());
                element.setFontName(project.getBadge(elementIndex).getFontName());
                element.setStatus("SAVED");
                element.setStyle(project.getBadge(elementIndex).getStyle());
                element.setWidth(project.getBadge(elementIndex).getWidth());
                element.setHeight(project.getBadge(elementIndex).getHeight());
                element.setColor(project.getBadge(elementIndex).getColor());

                element.setCaption(project.getBadge(elementIndex).getCaption());
                element.setBottomText(project.getBadge(elementIndex).getBottomText());
                element.setTopText(project.getBadge(elementIndex).getTopText());

                element.setLeftText(project.getBadge(elementIndex).getLeftText());
                element.setRightText(project.getBadge(elementIndex).getRightText());


                int valueX = 5;
                int valueY = 5;

                double newX = Double.parseDouble(project.getBadge(elementIndex).getX());

                newX += valueX;

                // Each axis is decided on its own, so a copy can move back on X and forward on Y.
                if (newX > Double.parseDouble(project.getConfigItem().getSharedPath())){
                    valueX = -5;
                }

                double newY = Double.parseDouble(project.getBadge(elementIndex).getY());

                newY += valueY;

                if (newY > Double.parseDouble(project.getConfigItem().getSharedLabel())){
                    valueY = -5;
                }

                element.setX(Double.toString(Double.parseDouble(project.getBadge(elementIndex).getX()) + valueX));
                element.setY(Double.toString(Double.parseDouble(project.getBadge(elementIndex).getY()) + valueY));

                element.setElementId(this.duplicateId);
                element.setGroupKey(this.duplicateId);
                element.setSourceKey(this.duplicateId);


                project.addBadge(element);

            }
        }

        // Sticker items copy the widest field set of the element-style loops, including alt and
        // note text.
        for (int elementIndex = 0; elementIndex < project.getStickerCount(); elementIndex++) {
            if (project.getSticker(elementIndex).getElementId().equals(elementId)) {

                // Prefix "PDF417" followed by the sticker index.
                duplicateId = "PDF417" + duplicateId + elementIndex;

                StickerElement element = new StickerElement();

                element.setLabel2(project.getSticker(elementIndex).getLabel2());
                element.setHint(project.getSticker(elementIndex).getHint());
                element.setText(project.getSticker(elementIndex).getText());
                element.setTag2(project.getSticker(elementIndex).getTag2());
                element.setKind(project.getSticker(elementIndex).getKind());
                element.setAngle(project.getSticker(elementIndex).getAngle());
                element.setAlignment(project.getSticker(elementIndex).getAlignment());
                element.setFontName(project.getSticker(elementIndex).getFontName());
                element.setStatus("SAVED");
                element.setStyle(project.getSticker(elementIndex).getStyle());
                element.setWidth(project.getSticker(elementIndex).getWidth());
                element.setHeight(project.getSticker(elementIndex).getHeight());
                element.setColor(project.getSticker(elementIndex).getColor());

                element.setCaption(project.getSticker(elementIndex).getCaption());
                element.setBottomText(project.getSticker(elementIndex).getBottomText());
                element.setTopText(project.getSticker(elementIndex).getTopText());

                element.setLeftText(project.getSticker(elementIndex).getLeftText());
                element.setRightText(project.getSticker(elementIndex).getRightText());
                // Alt text and note text are specific to stickers and are not copied in any other
                // loop.
                element.setAltText(project.getSticker(elementIndex).getAltText());
                element.setNoteText(project.getSticker(elementIndex).getNoteText());



                int valueX = 5;
                int valueY = 5;

                double newX = Double.parseDouble(project.getSticker(elementIndex).getX());

                newX += valueX;

                if (newX > Double.parseDouble(project.getConfigItem().getSharedPath())){
                    valueX = -5;
                }

                double newY = Double.parseDouble(project.getSticker(elementIndex).getY());

                newY += valueY;

                if (newY > Double.parseDouble(project.getConfigItem().getSharedLabel())){
                    valueY = -5;
                }

                element.setX(Double.toString(Double.parseDouble(project.getSticker(elementIndex).getX()) + valueX));
                element.setY(Double.toString(Double.parseDouble(project.getSticker(elementIndex).getY()) + valueY));

                // As elsewhere, all three keys take the same id, so the copy is its own group and
                // source.
                element.setElementId(this.duplicateId);
                element.setGroupKey(this.duplicateId);
                element.setSourceKey(this.duplicateId);


                project.addSticker(element);

            }
        }

        // Frames are matched by name and copied into a SavedItem with only extra, size, tag and
        // note carried over besides position and id.
        for (int elementIndex = 0; elementIndex < project.getFrameCount(); elementIndex++) {
            if (project.getFrame(elementIndex).getName().equals(elementId)) {

                // Prefix "LINE" followed by the frame index.
                duplicateId = "LINE" + duplicateId + elementIndex;

                SavedItem savedItem = new SavedItem();

                savedItem.setExtra(project.getFrame(elementIndex).getExtra());
                savedItem.setSize(project.getFrame(elementIndex).getSize());
                savedItem.setTag(project.getFrame(elementIndex).getTag());
                savedItem.setNote(project.getFrame(elementIndex).getNote());
                // For frames the date field is the lock flag ElementLocker reads, so writing
                // "SAVED" here makes the copy unlocked.
                savedItem.setDate("SAVED");

                int valueX = 5;
                int valueY = 5;

                // Frame X comes from the label field and Y from the kind field, both parsed as
                // numbers.
                double newX = Double.parseDouble(project.getFrame(elementIndex).getLabel());

                newX += valueX;

                if (newX > Double.parseDouble(project.getConfigItem().getSharedPath())){
                    valueX = -5;
                }

                double newY = Double.parseDouble(project.getFrame(elementIndex).getKind());

                newY += valueY;

                if (newY > Double.parseDouble(project.getConfigItem().getSharedLabel())){
                    valueY = -5;
                }

                // Shifted values go back into label and kind, e.g. label "40" with a limit of
                // "500" becomes "45.0".
                savedItem.setLabel(Double.toString(Double.parseDouble(project.getFrame(elementIndex).getLabel()) + valueX));
                savedItem.setKind(Double.toString(Double.parseDouble(project.getFrame(elementIndex).getKind()) + valueY));

                // Title, name and path take the new id; name is the field used to match frames.
                savedItem.setTitle(this.duplicateId);
                savedItem.setName(this.duplicateId);
                savedItem.setPath(this.duplicateId);


                project.addFrame(savedItem);

            }
        }

        // Drawings are matched on getId and copied into a new DrawElement.
        for (int elementIndex = 0; elementIndex < project.getDrawingCount(); elementIndex++) {
            if (project.getDrawing(elementIndex).getId().equals(elementId)) {

                // Prefix "ELLIPSE" followed by the drawing index.
                duplicateId = "ELLIPSE" + duplicateId + elementIndex;

                DrawElement drawElement = new DrawElement();

                drawElement.setMimeType(project.getDrawing(elementIndex).getMimeType());
                drawElement.setFileName(project.getDrawing(elementIndex).getFileName());
                drawElement.setHeight(project.getDrawing(elementIndex).getHeight());
                drawElement.setWidth(project.getDrawing(elementIndex).getWidth());

                drawElement.setFilePath(project.getDrawing(elementIndex).getFilePath());
                drawElement.setY2(project.getDrawing(elementIndex).getY2());
                drawElement.setX2(project.getDrawing(elementIndex).getX2());

                // Title is the lock field for drawings, so the copy starts unlocked.
                drawElement.setTitle("SAVED");

                int valueX = 5;
                int valueY = 5;

                // Drawing X is parsed from the mime type field and Y from the angle field.
                double newX = Double.parseDouble(project.getDrawing(elementIndex).getMimeType());

                newX += valueX;

                if (newX > Double.parseDouble(project.getConfigItem().getSharedPath())){
                    valueX = -5;
                }

                double newY = Double.parseDouble(project.getDrawing(elementIndex).getAngle());

                newY += valueY;

                if (newY > Double.parseDouble(project.getConfigItem().getSharedLabel())){
                    valueY = -5;
                }

                // Shifted X is written with setMimeTypeHeight and shifted Y with setAngle, so the
                // copy's angle is the source angle plus or minus 5.
                drawElement.setMimeTypeHeight(Double.toString(Double.parseDouble(project.getDrawing(elementIndex).getMimeType()) + valueX));
                drawElement.setAngle(Double.toString(Double.parseDouble(project.getDrawing(elementIndex).getAngle()) + valueY));

                // New id is written to X1, Id and Y1; only Id is used for matching drawings.
                drawElement.setX1(this.duplicateId);
                drawElement.setId(this.duplicateId);
                drawElement.setY1(this.duplicateId);


                project.addDrawing(drawElement);

            }
        }

        // Sections are matched by name and copied into a LayoutItem.
        for (int elementIndex = 0; elementIndex < project.getSectionCount(); elementIndex++) {
            if (project.getSection(elementIndex).getName().equals(elementId)) {

                // Prefix "RECTANGLE" followed by the section index.
                duplicateId = "RECTANGLE" + duplicateId + elementIndex;

                LayoutItem layoutItem = new LayoutItem();

                layoutItem.setExtra(project.getSection(elementIndex).getExtra());
                layoutItem.setAuthor(project.getSection(elementIndex).getAuthor());
                layoutItem.setCategory(project.getSection(elementIndex).getCategory());
                layoutItem.setRegion(project.getSection(elementIndex).getRegion());
                layoutItem.setSize(project.getSection(elementIndex).getSize());
                layoutItem.setSubtitle(project.getSection(elementIndex).getSubtitle());
                // Date is the section lock field, set to "SAVED" so the copy is editable.
                layoutItem.setDate("SAVED");


                int valueX = 5;
                int valueY = 5;

                // Section X is parsed from label and Y from kind, as with frames.
                double newX = Double.parseDouble(project.getSection(elementIndex).getLabel());

                newX += valueX;

                if (newX > Double.parseDouble(project.getConfigItem().getSharedPath())){
                    valueX = -5;
                }

                double newY = Double.parseDouble(project.getSection(elementIndex).getKind());

                newY += valueY;

                if (newY > Double.parseDouble(project.getConfigItem().getSharedLabel())){
                    valueY = -5;
                }

                // Shifted label and kind are written back as text with a decimal part.
                layoutItem.setLabel(Double.toString(Double.parseDouble(project.getSection(elementIndex).getLabel()) + valueX));
                layoutItem.setKind(Double.toString(Double.parseDouble(project.getSection(elementIndex).getKind()) + valueY));

                layoutItem.setTitle(this.duplicateId);
                layoutItem.setName(this.duplicateId);
                layoutItem.setPath(this.duplicateId);


                project.addSection(layoutItem);

            }
        }

        // Notes are matched by name and copied into a ThumbnailItem; this is the last loop, so its
        // prefix is outermost in the final id.
        for (int elementIndex = 0; elementIndex < project.getNoteCount(); elementIndex++) {
            if (project.getNote(elementIndex).getName().equals(elementId)) {

                // Prefix "PICTURE" followed by the note index.
                duplicateId = "PICTURE" + duplicateId + elementIndex;

                ThumbnailItem thumbnailItem = new ThumbnailItem();

                thumbnailItem.setExtra(project.getNote(elementIndex).getExtra());
                thumbnailItem.setSummary(project.getNote(elementIndex).getSummary());
                thumbnailItem.setSize(project.getNote(elementIndex).getSize());
                thumbnailItem.setTag(project.getNote(elementIndex).getTag());
                thumbnailItem.setNote(project.getNote(elementIndex).getNote());
                // Date is the note lock field; "SAVED" keeps the copy unlocked.
                thumbnailItem.setDate("SAVED");

                int valueX = 5;
                int valueY = 5;

                // Note X is parsed from label and Y from kind.
                double newX = Double.parseDouble(project.getNote(elementIndex).getLabel());

                newX += valueX;

                if (newX > Double.parseDouble(project.getConfigItem().getSharedPath())){
                    valueX = -5;
                }

                double newY = Double.parseDouble(project.getNote(elementIndex).getKind());

                newY += valueY;

                if (newY > Double.parseDouble(project.getConfigItem().getSharedLabel())){
                    valueY = -5;
                }

                thumbnailItem.setLabel(Double.toString(Double.parseDouble(project.getNote(elementIndex).getLabel()) + valueX));
                thumbnailItem.setKind(Double.toString(Double.parseDouble(project.getNote(elementIndex).getKind()) + valueY));

                // Title, name and path take the id; after this loop duplicateId holds the last id
                // assigned in this call.
                thumbnailItem.setTitle(this.duplicateId);
                thumbnailItem.setName(this.duplicateId);
                thumbnailItem.setPath(this.duplicateId);


                // Added after the id is set; the next call to getDuplicateId returns this id when
                // a note matched last.
                project.addNote(thumbnailItem);

            }
        }
    }

    /**
     * Returns the id of the last copy made by the most recent duplicateElements call, the bare
     * stamp if nothing matched, or null before any call.
     */
    public String getDuplicateId() {
        return duplicateId;
    }
}
