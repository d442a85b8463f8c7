/*
 * Applies bulk edits to the items of a Project that match the current selection: moving them by an
 * offset, duplicating them into a clipboard of new ids, removing them, and stepping a text-valued
 * setting through a fixed cycle. Every operation walks the same thirteen item lists of the
 * document in the same list order. An item is picked when its path (its getY1 value for drawings)
 * is in selectedNames, or when selectAll is set. Positions and settings are stored on the items as
 * strings, so moves parse, add and reformat them, and the cycle compares them against localized
 * strings loaded once in the constructor. The document, selection and unit converter are shared
 * state, set at construction and replaceable through the setters, while the clipboard is rebuilt
 * by each copyItems call.
 */
package app.label2;

import android.content.Context;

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
 * SelectionEditor is responsible for editing the selection of objects,
 * copies them. deletes them, or moves them to a new place.
 */
public class SelectionEditor {
    /**
     * Used only by moveItems, which passes each raw x and y offset through unscale before adding
     * it to a stored coordinate, so it must be set before any move.
     */
    private ImageScaler unitConverter;

    //the document being edited.
    private Project document = null;

    //current selected items
    private ArrayList<String> selectedNames = null;

    //select the whole document
    private boolean selectAll = false;

    //ids of the duplicated items
    private ArrayList<String> clipboard = new ArrayList<String>();

    //all possible strings
    private String alignLeft;
    /**
     * alignLeft, alignCenter, alignRight and alignJustify form the four-step cycle in
     * cycleAlignment; alignLeft and alignCenter also serve as the two states for sections and
     * drawings.
     */
    private String alignCenter;
    private String alignRight;
    private String alignJustify;
    /**
     * optionOn and optionOff are the two states frames toggle between in cycleAlignment; they are
     * never used for any other list.
     */
    private String optionOn;
    private String optionOff;

    /**
     * Constructor is used for initialization.
     *
     * @param doc this is the document object thats we are going to edit.
     */
    public SelectionEditor(Context context, Project doc, boolean all,
            ImageScaler unit, ArrayList<String> selected) {
        // The document and selection list are kept as references, not copies, so later changes the
        // caller makes to either are seen by every operation here.
        this.document = doc;
        this.selectAll = all;
        this.unitConverter = unit;
        // The selection must not be null even when all is true, because every operation tests
        // selectedNames.contains before it looks at selectAll.
        this.selectedNames = selected;

        //initialize values
        alignLeft = context.getResources().getString(StringIds.alignment_left);
        // The strings are fetched once here. cycleAlignment matches item values against them with
        // equals, so a stored value must equal one of these localized strings exactly to be
        // stepped.
        alignCenter = context.getResources().getString(StringIds.alignment_center);
        alignRight = context.getResources().getString(StringIds.alignment_right);
        alignJustify = context.getResources().getString(StringIds.alignment_justify);
        optionOn = context.getResources().getString(StringIds.option_on);
        optionOff = context.getResources().getString(StringIds.option_off);
    }

    /**
     * Moves one or more items to a new location.
     */
    public void moveItems(ArrayList<String> clipboard, int x, int y) {
        // The shared-path setting becomes the exclusive upper bound for badge x positions. A
        // non-numeric value makes parseDouble throw NumberFormatException before any item is
        // moved.
        double all = Double.parseDouble(document.getSettings().getSharedPath());
        //the second setting is parsed but its value is not used
        Double.parseDouble(document.getSettings().getPageHeight());
        // oldx and oldy are scratch values reused for every item in every loop below, so nothing
        // carries over between items.
        double oldx;
        double oldy;
        // The loops run forward by index because a move only rewrites fields and never adds or
        // removes items. A note keeps its x in label and its y in kind.
        for (int i = 0; i < document.getNoteCount(); i++) {
            ThumbnailItem note = document.getNote(i);
            if (this.selectedNames.contains(note.getPath()) ||
                    this.selectAll) {
                // unscale is called again for each picked item. Example: with label "10.0" and
                // unscale(x) returning 2.5, the label becomes "12.5".
                double conv = unitConverter.unscale(x);
                oldx = Double.parseDouble(note.getLabel());
                oldx += conv;
                // Double.toString writes the sum back, so a stored "10" comes back as "10.0" even
                // when the offset converts to zero.
                note.setLabel(Double.toString(oldx));

                // y goes through the same convert, parse, add and store steps as x, using kind in
                // place of label.
                conv = unitConverter.unscale(y);
                oldy = Double.parseDouble(note.getKind());
                oldy += conv;
                note.setKind(Double.toString(oldy));
            }
        }

        // Texts, images, lines, shapes, stickers, badges and elements are TextRecord items with x
        // in extra and y in note, and all but badges move with no bound.
        for (int i = 0; i < document.getTextCount(); i++) {
            TextRecord label = document.getText(i);
            if (this.selectedNames.contains(label.getPath()) ||
                    this.selectAll) {
                double conv = unitConverter.unscale(x);
                oldx = Double.parseDouble(label.getExtra());
                oldx += conv;
                label.setExtra(Double.toString(oldx));

                conv = unitConverter.unscale(y);
                oldy = Double.parseDouble(label.getNote());
                oldy += conv;
                label.setNote(Double.toString(oldy));
            }
        }

        // Images get the same unbounded extra and note update as texts.
        for (int i = 0; i < document.getImageCount(); i++) {
            TextRecord image = document.getImage(i);
            if (this.selectedNames.contains(image.getPath()) ||
                    this.selectAll) {
                double conv = unitConverter.unscale(x);
                oldx = Double.parseDouble(image.getExtra());
                oldx += conv;
                image.setExtra(Double.toString(oldx));

                conv = unitConverter.unscale(y);
                oldy = Double.parseDouble(image.getNote());
                oldy += conv;
                image.setNote(Double.toString(oldy));
            }
        }

        // Lines move the same way, and each picked line shifts by the same converted offset as
        // every other picked item.
        for (int i = 0; i < document.getLineCount(); i++) {
            TextRecord line = document.getLine(i);
            if (this.selectedNames.contains(line.getPath()) ||
                    this.selectAll) {
                double conv = unitConverter.unscale(x);
                oldx = Double.parseDouble(line.getExtra());
                oldx += conv;
                line.setExtra(Double.toString(oldx));

                conv = unitConverter.unscale(y);
                oldy = Double.parseDouble(line.getNote());
                oldy += conv;
                line.setNote(Double.toString(oldy));
            }
        }

        for (int i = 0; i < document.getShapeCount(); i++) {
            TextRecord shape = document.getShape(i);
            if (this.selectedNames.contains(shape.getPath()) ||
                    this.selectAll) {
                double conv = unitConverter.unscale(x);
                oldx = Double.parseDouble(shape.getExtra());
                oldx += conv;
                shape.setExtra(Double.toString(oldx));

                conv = unitConverter.unscale(y);
                oldy = Double.parseDouble(shape.getNote());
                oldy += conv;
                shape.setNote(Double.toString(oldy));
            }
        }

        // Stickers use the same extra and note fields and have no range check.
        for (int i = 0; i < document.getStickerCount(); i++) {
            TextRecord sticker = document.getSticker(i);
            if (this.selectedNames.contains(sticker.getPath()) ||
                    this.selectAll) {
                double conv = unitConverter.unscale(x);
                oldx = Double.parseDouble(sticker.getExtra());
                oldx += conv;
                sticker.setExtra(Double.toString(oldx));

                conv = unitConverter.unscale(y);
                oldy = Double.parseDouble(sticker.getNote());
                oldy += conv;
                sticker.setNote(Double.toString(oldy));
            }
        }

        // Badges are the only list whose x is range-checked against the shared-path bound read at
        // the top.
        for (int i = 0; i < document.getBadgeCount(); i++) {
            TextRecord badge = document.getBadge(i);
            if (this.selectedNames.contains(badge.getPath()) ||
                    this.selectAll) {
                //we cannot move it over the 0 or all the width
                double conv = unitConverter.unscale(x);
                oldx = Double.parseDouble(badge.getExtra());
                oldx += conv;
                // The new x is kept only when it lies strictly between 0 and the bound; otherwise
                // extra keeps its old value. Example: with a bound of 100, an old x of 95 and a
                // converted offset of 10 give 105, so x stays 95.
                if (oldx > 0 && oldx < all) {
                	badge.setExtra(Double.toString(oldx));
                }
                // y has no bound, so a badge held at its x by the check above still moves
                // vertically.
                conv = unitConverter.unscale(y);
                oldy = Double.parseDouble(badge.getNote());
                oldy += conv;
                badge.setNote(Double.toString(oldy));
            }
        }

        // Elements move with no bound, like texts.
        for (int i = 0; i < document.getElementCount(); i++) {
            TextRecord element = document.getElement(i);
            if (this.selectedNames.contains(element.getPath()) ||
                    this.selectAll) {
                double conv = unitConverter.unscale(x);
                oldx = Double.parseDouble(element.getExtra());
                oldx += conv;
                element.setExtra(Double.toString(oldx));
                conv = unitConverter.unscale(y);
                oldy = Double.parseDouble(element.getNote());
                oldy += conv;
                element.setNote(Double.toString(oldy));
            }
        }

        // Markers and layers are ItemBase items whose x is stored in region and y in author.
        for (int i = 0; i < document.getMarkerCount(); i++) {
            ItemBase marker = document.getMarker(i);
            if (this.selectedNames.contains(marker.getPath()) ||
                    this.selectAll) {
                double conv = unitConverter.unscale(x);
                oldx = Double.parseDouble(marker.getRegion());
                oldx += conv;
                marker.setRegion(Double.toString(oldx));

                conv = unitConverter.unscale(y);
                oldy = Double.parseDouble(marker.getAuthor());
                oldy += conv;
                marker.setAuthor(Double.toString(oldy));
            }
        }

        for (int i = 0; i < document.getLayerCount(); i++) {
            ItemBase layer = document.getLayer(i);
            if (this.selectedNames.contains(layer.getPath()) ||
                    this.selectAll) {
                double conv = unitConverter.unscale(x);
                oldx = Double.parseDouble(layer.getRegion());
                oldx += conv;
                layer.setRegion(Double.toString(oldx));

                conv = unitConverter.unscale(y);
                oldy = Double.parseDouble(layer.getAuthor());
                oldy += conv;
                layer.setAuthor(Double.toString(oldy));
            }
        }

        // Frames and sections store x in label and y in kind, like notes.
        for (int i = 0; i < document.getFrameCount(); i++) {
            SavedItem frame = document.getFrame(i);
            if (this.selectedNames.contains(frame.getPath()) ||
                    this.selectAll) {
                double conv = unitConverter.unscale(x);
                oldx = Double.parseDouble(frame.getLabel());
                oldx += conv;
                frame.setLabel(Double.toString(oldx));

                conv = unitConverter.unscale(y);
                oldy = Double.parseDouble(frame.getKind());
                oldy += conv;
                frame.setKind(Double.toString(oldy));
                // The frame's paint is cleared after its coordinates change. Notes, TextRecord
                // items and ItemBase items get no such step.
                frame.setPaint(null);
            }
        }

        for (int i = 0; i < document.getSectionCount(); i++) {
            LayoutItem section = document.getSection(i);
            if (this.selectedNames.contains(section.getPath()) ||
                    this.selectAll) {
                double conv = unitConverter.unscale(x);
                oldx = Double.parseDouble(section.getLabel());
                oldx += conv;
                section.setLabel(Double.toString(oldx));

                conv = unitConverter.unscale(y);
                oldy = Double.parseDouble(section.getKind());
                oldy += conv;
                section.setKind(Double.toString(oldy));
                // As with frames, the section's paint is reset to null once it has moved.
                section.setPaint(null);
            }
        }

        // Drawings are matched by getY1 rather than getPath, so the selection list must hold that
        // value for a drawing to be picked.
        for (int i = 0; i < document.getDrawingCount(); i++) {
            DrawElement draw = document.getDrawing(i);
            if (this.selectedNames.contains(draw.getY1()) ||
                    this.selectAll) {
                double conv = unitConverter.unscale(x);
                oldx = Double.parseDouble(draw.getMimeType());
                oldx += conv;
                draw.setMimeTypeHeight(Double.toString(oldx));

                conv = unitConverter.unscale(y);
                oldy = Double.parseDouble(draw.getAngle());
                oldy += conv;
                draw.setAngle(Double.toString(oldy));
                // The drawing's paint is cleared after the move, the same as for frames and
                // sections.
                draw.setPaint(null);
            }
        }

    }

    /**
     * Copies the selected items to the clipboard.
     */
    public void copyItems() {
        //always clean the clipboard
        this.clipboard.clear();
        // One duplicator serves every list. Its getDuplicateId is read right after each
        // duplicateElements call and before the next call, so each id taken belongs to the item
        // just handled.
        ElementDuplicator d = new ElementDuplicator();

        // The start index is read once, so anything added to this list during the loop is never
        // visited. Walking from the end also puts each list's ids on the clipboard in reverse
        // index order.
        for (int i = document.getNoteCount() - 1; i > -1; i--) {
            ThumbnailItem note = document.getNote(i);
            if (this.selectedNames.contains(note.getPath()) ||
                    this.selectAll) {
                // The first argument is a fixed tag passed as is, with a different tag for each of
                // the thirteen lists.
                d.duplicateElements("PICTURE",
                		note.getPath(), document);
                // The clipboard gathers ids in walk order: all notes first, then texts, images,
                // lines and so on down to drawings. Selecting nothing leaves it empty after the
                // clear.
                clipboard.add(d.getDuplicateId());
            }
        }

        // Texts are duplicated under their own tag, and their ids follow the notes on the
        // clipboard.
        for (int i = document.getTextCount() - 1; i > -1; i--) {
            TextRecord text = document.getText(i);
            if (this.selectedNames.contains(text.getPath()) ||
                    this.selectAll) {
                d.duplicateElements("BARCODECODABAR",
                		text.getPath(), document);
                clipboard.add(d.getDuplicateId());
            }
        }

        for (int i = document.getImageCount() - 1; i > -1; i--) {
            TextRecord image = document.getImage(i);
            if (this.selectedNames.contains(image.getPath()) ||
                    this.selectAll) {
                d.duplicateElements("BARCODEDATAMATRIX",
                		image.getPath(), document);
                clipboard.add(d.getDuplicateId());
            }
        }

        for (int i = document.getLineCount() - 1; i > -1; i--) {
            TextRecord line = document.getLine(i);
            if (this.selectedNames.contains(line.getPath()) ||
                    this.selectAll) {
                d.duplicateElements("BARCODEGS1128",
                		line.getPath(), document);
                clipboard.add(d.getDuplicateId());
            }
        }

        for (int i = document.getShapeCount() - 1; i > -1; i--) {
            TextRecord shape = document.getShape(i);
            if (this.selectedNames.contains(shape.getPath()) ||
                    this.selectAll) {
                d.duplicateElements("BARCODEITF14",
                		shape.getPath(), document);
                clipboard.add(d.getDuplicateId());
            }
        }

        for (int i = document.getStickerCount() - 1; i > -1; i--) {
            TextRecord sticker = document.getSticker(i);
            if (this.selectedNames.contains(sticker.getPath()) ||
                    this.selectAll) {
                d.duplicateElements("BARCODEPDF417",
                		sticker.getPath(), document);
                clipboard.add(d.getDuplicateId());
            }
        }

        for (int i = document.getBadgeCount() - 1; i > -1; i--) {
            TextRecord badge = document.getBadge(i);
            if (this.selectedNames.contains(badge.getPath()) ||
                    this.selectAll) {
                d.duplicateElements("BARCODEQR",
                		badge.getPath(), document);
                clipboard.add(d.getDuplicateId());
            }
        }

        for (int i = document.getElementCount() - 1; i > -1; i--) {
            TextRecord element = document.getElement(i);
            if (this.selectedNames.contains(element.getPath()) ||
                    this.selectAll) {
                d.duplicateElements("BARCODESTANDARD",
                		element.getPath(), document);
                clipboard.add(d.getDuplicateId());
            }
        }

        for (int i = document.getMarkerCount() - 1; i > -1; i--) {
            ItemBase marker = document.getMarker(i);
            if (this.selectedNames.contains(marker.getPath()) ||
                    this.selectAll) {
                d.duplicateElements("TEXT",
                		marker.getPath(), document);
                clipboard.add(d.getDuplicateId());
            }
        }

        // Layers follow the markers, and as in every list each picked item adds exactly one id.
        for (int i = document.getLayerCount() - 1; i > -1; i--) {
            ItemBase layer = document.getLayer(i);
            if (this.selectedNames.contains(layer.getPath()) ||
                    this.selectAll) {
                d.duplicateElements("PARAGRAPH",
                		layer.getPath(), document);
                clipboard.add(d.getDuplicateId());
            }
        }

        for (int i = document.getFrameCount() - 1; i > -1; i--) {
            SavedItem frame = document.getFrame(i);
            if (this.selectedNames.contains(frame.getPath()) ||
                    this.selectAll) {
                d.duplicateElements("LINE",
                		frame.getPath(), document);
                clipboard.add(d.getDuplicateId());
            }
        }

        for (int i = document.getSectionCount() - 1; i > -1; i--) {
            LayoutItem section = document.getSection(i);
            if (this.selectedNames.contains(section.getPath()) ||
                    this.selectAll) {
                d.duplicateElements("RECTANGLE",
                		section.getPath(), document);
                clipboard.add(d.getDuplicateId());
            }
        }

        for (int i = document.getDrawingCount() - 1; i > -1; i--) {
            DrawElement draw = document.getDrawing(i);
            // Drawings are again matched and duplicated by their getY1 value, which is passed
            // where the other lists pass a path.
            if (this.selectedNames.contains(draw.getY1()) ||
                    this.selectAll) {
                d.duplicateElements("ELLIPSE",
                		draw.getY1(), document);
                clipboard.add(d.getDuplicateId());
            }
        }
    }

    /**
     * Deletes all the selected items from the document.
     */
    public void deleteItems() {
        // Each list is walked from its last index down. Removing index i then shifts only items
        // already visited, so every index still ahead of the loop points at an unvisited item.
        for (int i = document.getNoteCount() - 1; i > -1; i--) {
            ThumbnailItem note = document.getNote(i);
            if (this.selectedNames.contains(note.getPath()) ||
                    this.selectAll) {
                // The item is removed by index through the list from getNotes, while reads use
                // getNote(i), so both must see the same list for indices to line up. With
                // selectAll set, every list ends empty.
                document.getNotes().remove(i);
            }
        }

        for (int i = document.getTextCount() - 1; i > -1; i--) {
            TextRecord text = document.getText(i);
            if (this.selectedNames.contains(text.getPath()) ||
                    this.selectAll) {
                // Texts are removed by the same reverse walk, and the removal does not affect the
                // lists that are still to be walked.
                document.getTexts().remove(i);
            }
        }

        for (int i = document.getImageCount() - 1; i > -1; i--) {
            TextRecord image = document.getImage(i);
            if (this.selectedNames.contains(image.getPath()) ||
                    this.selectAll) {
                document.getImages().remove(i);
            }
        }

        for (int i = document.getLineCount() - 1; i > -1; i--) {
            TextRecord line = document.getLine(i);
            if (this.selectedNames.contains(line.getPath()) ||
                    this.selectAll) {
                document.getLines().remove(i);
            }
        }

        for (int i = document.getShapeCount() - 1; i > -1; i--) {
            TextRecord shape = document.getShape(i);
            if (this.selectedNames.contains(shape.getPath()) ||
                    this.selectAll) {
                document.getShapes().remove(i);
            }
        }

        for (int i = document.getStickerCount() - 1; i > -1; i--) {
            TextRecord sticker = document.getSticker(i);
            if (this.selectedNames.contains(sticker.getPath()) ||
                    this.selectAll) {
                document.getStickers().remove(i);
            }
        }

        for (int i = document.getBadgeCount() - 1; i > -1; i--) {
            TextRecord badge = document.getBadge(i);
            if (this.selectedNames.contains(badge.getPath()) ||
                    this.selectAll) {
                document.getBadges().remove(i);
            }
        }

        for (int i = document.getElementCount() - 1; i > -1; i--) {
            TextRecord element = document.getElement(i);
            if (this.selectedNames.contains(element.getPath()) ||
                    this.selectAll) {
                document.getElements().remove(i);
            }
        }

        for (int i = document.getMarkerCount() - 1; i > -1; i--) {
            ItemBase marker = document.getMarker(i);
            if (this.selectedNames.contains(marker.getPath()) ||
                    this.selectAll) {
                document.getMarkers().remove(i);
            }
        }

        for (int i = document.getLayerCount() - 1; i > -1; i--) {
            ItemBase layer = document.getLayer(i);
            if (this.selectedNames.contains(layer.getPath()) ||
                    this.selectAll) {
                // Layers picked by path are removed the same way; a selection name matching
                // several items removes all of them.
                document.getLayers().remove(i);
            }
        }

        for (int i = document.getFrameCount() - 1; i > -1; i--) {
            SavedItem frame = document.getFrame(i);
            if (this.selectedNames.contains(frame.getPath()) ||
                    this.selectAll) {
                document.getFrames().remove(i);
            }
        }

        for (int i = document.getSectionCount() - 1; i > -1; i--) {
            LayoutItem section = document.getSection(i);
            if (this.selectedNames.contains(section.getPath()) ||
                    this.selectAll) {
                document.getSections().remove(i);
            }
        }

        // Drawings are removed when their getY1 value is selected. Deleting never touches the
        // clipboard, so ids copied earlier stay in it.
        for (int i = document.getDrawingCount() - 1; i > -1; i--) {
            DrawElement draw = document.getDrawing(i);
            if (this.selectedNames.contains(draw.getY1()) ||
                    this.selectAll) {
                document.getDrawings().remove(i);
            }
        }
    }

    /**
     * Gets the item clipboard.
     *
     * @return the copied objects.
     */
    public ArrayList<String> getClipboard() {
        // Returns the live list rather than a copy. The next copyItems call clears and refills
        // this same list, so a caller holding it sees its contents change.
        return clipboard;
    }

    /**
     * Gets the parent document.
     * @return the parent document object.
     */
    public Project getDocument() {
        // Returns the same Project that every operation edits, so changes made through it are seen
        // by this editor.
        return document;
    }

    /**
     * This method iterates through the selection and updates whatever object
     * can be adjusted. Theproperties that can be provided will cycle between
     * alignLeft, alignCenter, alignRight, alignJustify, and then again
     * alignLeft. Frames toggle between optionOn and optionOff, sections and
     * drawings between alignLeft and alignCenter.
     */
    public void cycleAlignment() {
        // Notes hold this setting in size, and each picked note steps one place along the left,
        // center, right, justify cycle.
        for (int i = document.getNoteCount() - 1; i > -1; i--) {
            ThumbnailItem note = document.getNote(i);
            if (this.selectedNames.contains(note.getPath()) ||
                    this.selectAll) {
                //alignLeft, alignCenter, alignRight,
                //alignJustify, and repeat alignLeft.
                boolean found = false;
                // found stops the tests from cascading: without it, a left value set to center
                // here would then match the next test and run on to right, justify and back to
                // left. Example: center matches only the second test and becomes right.
                if (note.getSize().equals(alignLeft)) {
                    note.setSize(alignCenter);
                    found = true;
                }
                if (note.getSize().equals(alignCenter) &&
                        found == false) {
                    note.setSize(alignRight);
                    found = true;
                }
                if (note.getSize().equals(alignRight) &&
                        found == false) {
                    note.setSize(alignJustify);
                    found = true;
                }
                if (note.getSize().equals(alignJustify) &&
                        found == false) {
                    // A value outside the four strings matches no test and is left unchanged. A
                    // null value makes equals throw NullPointerException.
                    note.setSize(alignLeft);
                }
            }
        }

        // TextRecord items keep this setting in label rather than size, with the same guarded
        // four-step cycle.
        for (int i = document.getTextCount() - 1; i > -1; i--) {
            TextRecord text = document.getText(i);
            if (this.selectedNames.contains(text.getPath()) ||
                    this.selectAll) {
                //alignLeft, alignCenter, alignRight,
                //alignJustify, and repeat alignLeft.
                boolean found = false;
                if (text.getLabel().equals(alignLeft)) {
                    text.setLabel(alignCenter);
                    found = true;
                }
                if (text.getLabel().equals(alignCenter) &&
                        found == false) {
                    text.setLabel(alignRight);
                    found = true;
                }
                if (text.getLabel().equals(alignRight) &&
                        found == false) {
                    text.setLabel(alignJustify);
                    found = true;
                }
                if (text.getLabel().equals(alignJustify) &&
                        found == false) {
                    text.setLabel(alignLeft);
                }
            }
        }

        for (int i = document.getImageCount() - 1; i > -1; i--) {
            TextRecord image = document.getImage(i);
            if (this.selectedNames.contains(image.getPath()) ||
                    this.selectAll) {
                //alignLeft, alignCenter, alignRight,
                //alignJustify, and repeat alignLeft.
                boolean found = false;
                if (image.getLabel().equals(alignLeft)) {
                    image.setLabel(alignCenter);
                    found = true;
                }
                if (image.getLabel().equals(alignCenter) &&
                        found == false) {
                    image.setLabel(alignRight);
                    found = true;
                }
                if (image.getLabel().equals(alignRight) &&
                        found == false) {
                    image.setLabel(alignJustify);
                    found = true;
                }
                if (image.getLabel().equals(alignJustify) &&
                        found == false) {
                    image.setLabel(alignLeft);
                }
            }
        }

        for (int i = document.getLineCount() - 1; i > -1; i--) {
            TextRecord line = document.getLine(i);
            if (this.selectedNames.contains(line.getPath()) ||
                    this.selectAll) {
                //alignLeft, alignCenter, alignRight,
                //alignJustify, and repeat alignLeft.
                boolean found = false;
                if (line.getLabel().equals(alignLeft)) {
                    line.setLabel(alignCenter);
                    found = true;
                }
                if (line.getLabel().equals(alignCenter) &&
                        found == false) {
                    line.setLabel(alignRight);
                    found = true;
                }
                if (line.getLabel().equals(alignRight) &&
                        found == false) {
                    line.setLabel(alignJustify);
                    found = true;
                }
                if (line.getLabel().equals(alignJustify) &&
                        found == false) {
                    line.setLabel(alignLeft);
                }
            }
        }

        for (int i = document.getShapeCount() - 1; i > -1; i--) {
            TextRecord shape = document.getShape(i);
            if (this.selectedNames.contains(shape.getPath()) ||
                    this.selectAll) {
                //alignLeft, alignCenter, alignRight,
                //alignJustify, and repeat alignLeft.
                boolean found = false;
                if (shape.getLabel().equals(alignLeft)) {
                    shape.setLabel(alignCenter);
                    found = true;
                }
                if (shape.getLabel().equals(alignCenter) &&
                        found == false) {
                    shape.setLabel(alignRight);
                    found = true;
                }
                if (shape.getLabel().equals(alignRight) &&
                        found == false) {
                    shape.setLabel(alignJustify);
                    found = true;
                }
                if (shape.getLabel().equals(alignJustify) &&
                        found == false) {
                    shape.setLabel(alignLeft);
                }
            }
        }

        for (int i = document.getStickerCount() - 1; i > -1; i--) {
            TextRecord sticker = document.getSticker(i);
            if (this.selectedNames.contains(sticker.getPath()) ||
                    this.selectAll) {
                //alignLeft, alignCenter, alignRight,
                //alignJustify, and repeat alignLeft.
                boolean found = false;
                if (sticker.getLabel().equals(alignLeft)) {
                    sticker.setLabel(alignCenter);
                    found = true;
                }
                if (sticker.getLabel().equals(alignCenter) &&
                        found == false) {
                    sticker.setLabel(alignRight);
                    found = true;
                }
                if (sticker.getLabel().equals(alignRight) &&
                        found == false) {
                    sticker.setLabel(alignJustify);
                    found = true;
                }
                if (sticker.getLabel().equals(alignJustify) &&
                        found == false) {
                    sticker.setLabel(alignLeft);
                }
            }
        }

        // Badges cycle through all four values like the other TextRecord lists, with no range rule
        // like the one in moveItems.
        for (int i = document.getBadgeCount() - 1; i > -1; i--) {
            TextRecord badge = document.getBadge(i);
            if (this.selectedNames.contains(badge.getPath()) ||
                    this.selectAll) {
                //alignLeft, alignCenter, alignRight,
                //alignJustify, and repeat alignLeft.
                boolean found = false;
                if (badge.getLabel().equals(alignLeft)) {
                    badge.setLabel(alignCenter);
                    found = true;
                }
                if (badge.getLabel().equals(alignCenter) &&
                        found == false) {
                    badge.setLabel(alignRight);
                    found = true;
                }
                if (badge.getLabel().equals(alignRight) &&
                        found == false) {
                    badge.setLabel(alignJustify);
                    found = true;
                }
                if (badge.getLabel().equals(alignJustify) &&
                        found == false) {
                    badge.setLabel(alignLeft);
                }
            }
        }

        for (int i = document.getElementCount() - 1; i > -1; i--) {
            TextRecord element = document.getElement(i);
            if (this.selectedNames.contains(element.getPath()) ||
                    this.selectAll) {
                //alignLeft, alignCenter, alignRight,
                //alignJustify, and repeat alignLeft.
                boolean found = false;
                if (element.getLabel().equals(alignLeft)) {
                    element.setLabel(alignCenter);
                    found = true;
                }
                if (element.getLabel().equals(alignCenter) &&
                        found == false) {
                    element.setLabel(alignRight);
                    found = true;
                }
                if (element.getLabel().equals(alignRight) &&
                        found == false) {
                    element.setLabel(alignJustify);
                    found = true;
                }
                if (element.getLabel().equals(alignJustify) &&
                        found == false) {
                    element.setLabel(alignLeft);
                }
            }
        }

        // Markers and layers keep the setting in kind and step through the same four values.
        for (int i = document.getMarkerCount() - 1; i > -1; i--) {
            ItemBase marker = document.getMarker(i);
            if (this.selectedNames.contains(marker.getPath()) ||
                    this.selectAll) {
                //alignLeft, alignCenter, alignRight,
                //alignJustify, and repeat alignLeft.
                boolean found = false;
                if (marker.getKind().equals(alignLeft)) {
                    marker.setKind(alignCenter);
                    found = true;
                }
                if (marker.getKind().equals(alignCenter) &&
                        found == false) {
                    marker.setKind(alignRight);
                    found = true;
                }
                if (marker.getKind().equals(alignRight) &&
                        found == false) {
                    marker.setKind(alignJustify);
                    found = true;
                }
                if (marker.getKind().equals(alignJustify) &&
                        found == false) {
                    marker.setKind(alignLeft);
                }
            }
        }

        for (int i = document.getLayerCount() - 1; i > -1; i--) {
            ItemBase layer = document.getLayer(i);
            if (this.selectedNames.contains(layer.getPath()) ||
                    this.selectAll) {
                //alignLeft, alignCenter, alignRight,
                //alignJustify, and repeat alignLeft.
                boolean found = false;
                if (layer.getKind().equals(alignLeft)) {
                    layer.setKind(alignCenter);
                    found = true;
                }
                if (layer.getKind().equals(alignCenter) &&
                        found == false) {
                    layer.setKind(alignRight);
                    found = true;
                }
                if (layer.getKind().equals(alignRight) &&
                        found == false) {
                    layer.setKind(alignJustify);
                    found = true;
                }
                if (layer.getKind().equals(alignJustify) &&
                        found == false) {
                    layer.setKind(alignLeft);
                }
            }
        }

        // Frames do not cycle but toggle between optionOn and optionOff in size.
        for (int i = document.getFrameCount() - 1; i > -1; i--) {
            SavedItem frame = document.getFrame(i);
            if (this.selectedNames.contains(frame.getPath()) ||
                    this.selectAll) {
                String on = optionOn;
                String off = optionOff;
                // Only a size equal to optionOn becomes optionOff. Any other value, including an
                // alignment string or an unknown one, becomes optionOn.
                if (frame.getSize().equals(on)) {
                    frame.setSize(off);
                } else {
                    frame.setSize(on);
                }
            }
        }

        // Sections toggle size between alignLeft and alignCenter only. Example: a section set to
        // alignRight is not on alignLeft, so it becomes alignLeft.
        for (int i = document.getSectionCount() - 1; i > -1; i--) {
            LayoutItem section = document.getSection(i);
            if (this.selectedNames.contains(section.getPath()) ||
                    this.selectAll) {
                String on = alignLeft;
                String off = alignCenter;
                if (section.getSize().equals(on)) {
                    section.setSize(off);
                } else {
                    section.setSize(on);
                }
            }
        }

        // Drawings toggle the same two values, stored in width, and are picked by getY1.
        for (int i = document.getDrawingCount() - 1; i > -1; i--) {
            DrawElement draw = document.getDrawing(i);
            if (this.selectedNames.contains(draw.getY1()) ||
                    this.selectAll) {
                String on = alignLeft;
                String off = alignCenter;
                if (draw.getWidth().equals(on)) {
                    draw.setWidth(off);
                } else {
                    draw.setWidth(on);
                }
            }
        }
    }

    /**
     * Sets the image conversion units.
     *
     * @param unit the conversion object.
     */
    public void setUnitConverter(ImageScaler unit) {
        // Takes effect on the next moveItems call. Copy, delete and cycle never use the converter.
        this.unitConverter = unit;
    }

    /**
     * Sets the active document.
     *
     * @param doc the new document to use.
     */
    public void setDocument(Project doc) {
        // Replaces the target of every later operation. The clipboard is kept, so ids copied from
        // the previous document stay in it until copyItems runs again.
        this.document = doc;
    }

    /**
     * Determines whether all object must be selected.
     *
     * @param select whether to select all or not.
     */
    public void setSelectAll(boolean select) {
        // When true, every item in every list is acted on, but selectedNames is still read first
        // on each item and must stay non-null.
        this.selectAll = select;
    }

    /**
     * Sets the names of the currently selected objects.
     *
     * @param select the names of the selected objects.
     */
    public void setSelectedNames(ArrayList<String> select) {
        // Stores the given list itself, so edits the caller makes to it afterwards change what the
        // next operation picks.
        this.selectedNames = select;
    }
}
