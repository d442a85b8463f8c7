/*
 * Reads and flips a lock flag on every project item whose id equals a given id, across the same
 * thirteen collections that ElementDuplicator copies. The flag lives in a different field per
 * collection: code for markers and layers, status for the element-style collections, date for
 * frames, sections and notes, and title for drawings. isLocked reports whether any match holds
 * "LOCKED". toggleLock sets each match to "LOCKED" or back to "SAVED", the value ElementDuplicator
 * gives new copies.
 */
package app.label2;

import app.model.Project;

public class ElementLocker {

    /**
     * Visits every collection in full without stopping early and returns true if at least one
     * matching item, in any collection, is locked; an id with no matches returns false.
     */
    public boolean isLocked(String authorName, String elementId, Project project){

        // Only ever set to true, so one locked match wins over any number of unlocked ones.
        boolean locked = false;

        for (int markerIndex = 0; markerIndex < project.getMarkerCount(); markerIndex++) {
            if (project.getMarker(markerIndex).getName().equals(elementId)) {
                // Constant-first equals tolerates a null code, which counts as unlocked.
                if ("LOCKED".equals(project.getMarker(markerIndex).getCode())){
                    locked = true;
                }
            }
        }

        for (int layerIndex = 0; layerIndex < project.getLayerCount(); layerIndex++) {
            if (project.getLayer(layerIndex).getName().equals(elementId)) {
                if ("LOCKED".equals(project.getLayer(layerIndex).getCode())){
                    locked = true;
                }
            }
        }

        for (int elementIndex = 0; elementIndex < project.getElementCount(); elementIndex++) {
            if (project.getElement(elementIndex).getElementId().equals(elementId)) {
                // Here equals is called on the status itself, so a matching item with a null
                // status throws NullPointerException; the marker and layer checks above do not.
                if (project.getElement(elementIndex).getStatus().equals("LOCKED")){
                    locked = true;
                }
            }
        }

        for (int elementIndex = 0; elementIndex < project.getTextCount(); elementIndex++) {
            // Counted with getTextCount and read with getCodabar, the same pairing
            // ElementDuplicator uses.
            if (project.getCodabar(elementIndex).getElementId().equals(elementId)) {
                if (project.getCodabar(elementIndex).getStatus().equals("LOCKED")){
                    locked = true;
                }
            }
        }

        for (int elementIndex = 0; elementIndex < project.getImageCount(); elementIndex++) {
            if (project.getImage(elementIndex).getElementId().equals(elementId)) {
                if (project.getImage(elementIndex).getStatus().equals("LOCKED")){
                    locked = true;
                }
            }
        }

        for (int elementIndex = 0; elementIndex < project.getShapeCount(); elementIndex++) {
            if (project.getShape(elementIndex).getElementId().equals(elementId)) {
                if (project.getShape(elementIndex).getStatus().equals("LOCKED")){
                    locked = true;
                }
            }
        }

        for (int elementIndex = 0; elementIndex < project.getLineCount(); elementIndex++) {
            if (project.getLine(elementIndex).getElementId().equals(elementId)) {
                if (project.getLine(elementIndex).getStatus().equals("LOCKED")){
                    locked = true;
                }
            }
        }

        for (int elementIndex = 0; elementIndex < project.getBadgeCount(); elementIndex++) {
            if (project.getBadge(elementIndex).getElementId().equals(elementId)) {
                if (project.getBadge(elementIndex).getStatus().equals("LOCKED")){
                    locked = true;
                }
            }
        }

        for (int elementIndex = 0; elementIndex < project.getStickerCount(); elementIndex++) {
            if (project.getSticker(elementIndex).getElementId().equals(elementId)) {
                if (project.getSticker(elementIndex).getStatus().equals("LOCKED")){
                    locked = true;
                }
            }
        }

        for (int elementIndex = 0; elementIndex < project.getFrameCount(); elementIndex++) {
            if (project.getFrame(elementIndex).getName().equals(elementId)) {
                // Frames keep the flag in their date field, the same field ElementDuplicator sets
                // to "SAVED" on copies.
                if (project.getFrame(elementIndex).getDate().equals("LOCKED")){
                    locked = true;
                }
            }
        }

        for (int elementIndex = 0; elementIndex < project.getDrawingCount(); elementIndex++) {
            if (project.getDrawing(elementIndex).getId().equals(elementId)) {
                // Drawings match on getId and keep the flag in their title field.
                if (project.getDrawing(elementIndex).getTitle().equals("LOCKED")){
                    locked = true;
                }
            }
        }

        for (int elementIndex = 0; elementIndex < project.getSectionCount(); elementIndex++) {
            if (project.getSection(elementIndex).getName().equals(elementId)) {
                if (project.getSection(elementIndex).getDate().equals("LOCKED")){
                    locked = true;
                }
            }
        }
        
        for (int elementIndex = 0; elementIndex < project.getNoteCount(); elementIndex++) {
            if (project.getNote(elementIndex).getName().equals(elementId)) {
                if (project.getNote(elementIndex).getDate().equals("LOCKED")){
                    locked = true;
                }
            }
        }

        // Example: a layer with code "LOCKED" and an element with status "SAVED" sharing the id
        // give true.
        return locked;
    }

    /**
     * Flips the flag on every match separately, so matches that start in different states swap
     * rather than align. If a marker is "LOCKED" and an element "SAVED", after one call the marker
     * is "SAVED" and the element "LOCKED".
     */
    public void toggleLock(String authorName, String elementId, Project project){

        for (int markerIndex = 0; markerIndex < project.getMarkerCount(); markerIndex++) {
            if (project.getMarker(markerIndex).getName().equals(elementId)) {
                // Any value other than "LOCKED", including null or an unknown word, becomes
                // "LOCKED"; only "LOCKED" turns back to "SAVED".
                if (!"LOCKED".equals(project.getMarker(markerIndex).getCode())) {
                    project.getMarker(markerIndex).setCode("LOCKED");
                } else {
                    project.getMarker(markerIndex).setCode("SAVED");
                }
            }
        }

        for (int layerIndex = 0; layerIndex < project.getLayerCount(); layerIndex++) {
            if (project.getLayer(layerIndex).getName().equals(elementId)) {
                if (!"LOCKED".equals(project.getLayer(layerIndex).getCode())) {
                    project.getLayer(layerIndex).setCode("LOCKED");
                } else {
                    project.getLayer(layerIndex).setCode("SAVED");
                }
            }
        }

        // Element-style collections keep the flag in status; the constant-first test here handles
        // a null status, unlike isLocked.
        for (int elementIndex = 0; elementIndex < project.getElementCount(); elementIndex++) {
            if (project.getElement(elementIndex).getElementId().equals(elementId)) {
                if (!"LOCKED".equals(project.getElement(elementIndex).getStatus())) {
                    project.getElement(elementIndex).setStatus("LOCKED");
                } else {
                    project.getElement(elementIndex).setStatus("SAVED");
                }
            }
        }

        for (int elementIndex = 0; elementIndex < project.getTextCount(); elementIndex++) {
            if (project.getCodabar(elementIndex).getElementId().equals(elementId)) {
                if (!"LOCKED".equals(project.getCodabar(elementIndex).getStatus())) {
                    project.getCodabar(elementIndex).setStatus("LOCKED");
                } else {
                    project.getCodabar(elementIndex).setStatus("SAVED");
                }
            }
        }

        for (int elementIndex = 0; elementIndex < project.getImageCount(); elementIndex++) {
            if (project.getImage(elementIndex).getElementId().equals(elementId)) {
                if (!"LOCKED".equals(project.getImage(elementIndex).getStatus())) {
                    project.getImage(elementIndex).setStatus("LOCKED");
                } else {
                    project.getImage(elementIndex).setStatus("SAVED");
                }
            }
        }

        for (int elementIndex = 0; elementIndex < project.getShapeCount(); elementIndex++) {
            if (project.getShape(elementIndex).getElementId().equals(elementId)) {
                if (!"LOCKED".equals(project.getShape(elementIndex).getStatus())) {
                    project.getShape(elementIndex).setStatus("LOCKED");
                } else {
                    project.getShape(elementIndex).setStatus("SAVED");
                }
            }
        }

        for (int elementIndex = 0; elementIndex < project.getLineCount(); elementIndex++) {
            if (project.getLine(elementIndex).getElementId().equals(elementId)) {
                if (!"LOCKED".equals(project.getLine(elementIndex).getStatus())) {
                    project.getLine(elementIndex).setStatus("LOCKED");
                } else {
                    project.getLine(elementIndex).setStatus("SAVED");
                }
            }
        }

        for (int elementIndex = 0; elementIndex < project.getBadgeCount(); elementIndex++) {
            if (project.getBadge(elementIndex).getElementId().equals(elementId)) {
                if (!"LOCKED".equals(project.getBadge(elementIndex).getStatus())) {
                    project.getBadge(elementIndex).setStatus("LOCKED");
                } else {
                    project.getBadge(elementIndex).setStatus("SAVED");
                }
            }
        }

        for (int elementIndex = 0; elementIndex < project.getStickerCount(); elementIndex++) {
            if (project.getSticker(elementIndex).getElementId().equals(elementId)) {
                if (!"LOCKED".equals(project.getSticker(elementIndex).getStatus())) {
                    project.getSticker(elementIndex).setStatus("LOCKED");
                } else {
                    project.getSticker(elementIndex).setStatus("SAVED");
                }
            }
        }

        // Frames toggle the date field, matching where isLocked looks for them.
        for (int elementIndex = 0; elementIndex < project.getFrameCount(); elementIndex++) {
            if (project.getFrame(elementIndex).getName().equals(elementId)) {
                if (!"LOCKED".equals(project.getFrame(elementIndex).getDate())) {
                    project.getFrame(elementIndex).setDate("LOCKED");
                } else {
                    project.getFrame(elementIndex).setDate("SAVED");
                }
            }
        }

        for (int elementIndex = 0; elementIndex < project.getDrawingCount(); elementIndex++) {
            if (project.getDrawing(elementIndex).getId().equals(elementId)) {
                // Drawings toggle their title; a title other than "LOCKED" is overwritten with
                // "LOCKED".
                if (!"LOCKED".equals(project.getDrawing(elementIndex).getTitle())) {
                    project.getDrawing(elementIndex).setTitle("LOCKED");
                } else {
                    project.getDrawing(elementIndex).setTitle("SAVED");
                }
            }
        }

        for (int elementIndex = 0; elementIndex < project.getSectionCount(); elementIndex++) {
            if (project.getSection(elementIndex).getName().equals(elementId)) {
                // Sections toggle the date field between "LOCKED" and "SAVED".
                if (!"LOCKED".equals(project.getSection(elementIndex).getDate())) {
                    project.getSection(elementIndex).setDate("LOCKED");
                } else {
                    project.getSection(elementIndex).setDate("SAVED");
                }
            }
        }

        for (int elementIndex = 0; elementIndex < project.getNoteCount(); elementIndex++) {
            if (project.getNote(elementIndex).getName().equals(elementId)) {
                // Notes toggle the date field; this is the last collection, so an id absent
                // everywhere changes nothing.
                if (!"LOCKED".equals(project.getNote(elementIndex).getDate())) {
                    project.getNote(elementIndex).setDate("LOCKED");
                } else {
                    project.getNote(elementIndex).setDate("SAVED");
                }
            }
        }
    }
}
