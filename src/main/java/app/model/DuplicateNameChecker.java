/*
 * Checks once, at construction, whether a name is already used as the path of any item in nine of
 * a Project's lists, and lets the caller show a long Toast warning about it. The result is fixed
 * when the constructor runs, so items added or renamed later are not seen. To check again, build a
 * new checker.
 */
package app.model;

import android.content.Context;
import android.widget.Toast;

import res.StringIds;

public class DuplicateNameChecker {
    private Project project;
    private String name;
    private Context applicationContext;
    /**
     * Starts false and can only turn true. The scan keeps going after a match, so every item in
     * the nine lists is always examined.
     */
    private boolean nameExists = false;
    public DuplicateNameChecker(Project project, String name, Context applicationContext) {
        this.project = project;
        this.name = name;
        this.applicationContext = applicationContext;
        checkForDuplicates();
    }

    /**
     * Scans texts, shapes, elements, lines, badges, images, stickers, frames and markers;
     * drawings, sections, notes and layers are not looked at. Matching uses String.equals on each
     * item's path, so it is exact and case-sensitive: "Label" and "label" differ. A null name
     * never matches, and an item whose path is null throws NullPointerException.
     */
    private void checkForDuplicates() {
        if (project.getTextCount() > 0) {
            for (int i = 0; i < project.getTextCount(); i++) {
                if (project.getText(i).getPath().equals(name)) {
                    nameExists = true;
                }
            }
        }
        if (project.getShapeCount() > 0) {
            for (int i = 0; i < project.getShapeCount(); i++) {
                if (project.getShape(i).getPath().equals(name)) {
                    nameExists = true;
                }
            }
        }
        if (project.getElementCount() > 0) {
            for (int i = 0; i < project.getElementCount(); i++) {
                if (project.getElement(i).getPath().equals(name)) {
                    nameExists = true;
                }
            }
        }
        if (project.getLineCount() > 0) {
            for (int i = 0; i < project.getLineCount(); i++) {
                if (project.getLine(i).getPath().equals(name)) {
                    nameExists = true;
                }
            }
        }
        if (project.getBadgeCount() > 0) {
            for (int i = 0; i < project.getBadgeCount(); i++) {
                if (project.getBadge(i).getPath().equals(name)) {
                    nameExists = true;
                }
            }
        }
        if (project.getImageCount() > 0) {
            for (int i = 0; i < project.getImageCount(); i++) {
                if (project.getImage(i).getPath().equals(name)) {
                    nameExists = true;
                }
            }
        }
        if (project.getStickerCount() > 0) {
            for (int i = 0; i < project.getStickerCount(); i++) {
                if (project.getSticker(i).getPath().equals(name)) {
                    nameExists = true;
                }
            }
        }
        if (project.getFrameCount() > 0) {
            for (int i = 0; i < project.getFrameCount(); i++) {
                if (project.getFrame(i).getPath().equals(name)) {
                    nameExists = true;
                }
            }
        }
        if (project.getMarkerCount() > 0) {
            for (int i = 0; i < project.getMarkerCount(); i++) {
                if (project.getMarker(i).getPath().equals(name)) {
                    nameExists = true;
                }
            }
        }
    }

    /**
     * Shows the Toast on each call while a duplicate exists, so one call per check is enough. It
     * needs a thread that can show a Toast, such as the main thread. It returns the flag so the
     * caller can branch on it.
     */
    public boolean showDuplicateWarning() {
        if (nameExists) {
            Toast.makeText(applicationContext,applicationContext.getResources().getString(StringIds.DUPLICATE_NAME_WARNING), Toast.LENGTH_LONG).show();
        }
        return nameExists;
    }
}
