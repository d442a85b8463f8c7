/*
 * Flattens a Project into two parallel string lists, filled once when the builder is constructed.
 * Items are appended in a fixed order, markers then elements, shapes and texts, so index i in both
 * lists describes the same item. For example, two markers and one shape put the markers at 0 and 1
 * and the shape at 2.
 */
package app.listing;

import app.model.Project;

import java.util.ArrayList;

public class ListItemBuilder {

    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> subtitles = new ArrayList<>();
    private Project source;

    public ListItemBuilder(Project project)
    {

        this.source = project;
        // The lists are filled only here, so later changes to the project do not show up in them.
        this.populate();

    }

    private void populate() {

        if (this.source.getMarkerCount() > 0) {

            for (int i = 0; i < this.source.getMarkerCount(); i++) {
                this.titles.add(this.source.getMarker(i).getTitle());
                this.subtitles.add(this.source.getMarker(i).getSubtitle());
            }

        }

        if (this.source.getElementCount() > 0) {

            for (int i = 0; i < this.source.getElementCount(); i++) {
                this.titles.add(this.source.getElement(i).getTitle());
                this.subtitles.add(this.source.getElement(i).getSubtitle());
            }

        }

        if (this.source.getShapeCount() > 0) {

            for (int i = 0; i < this.source.getShapeCount(); i++) {
                this.titles.add(this.source.getShape(i).getTitle());
                this.subtitles.add(this.source.getShape(i).getSubtitle());
            }

        }

        if (this.source.getTextCount() > 0) {

            for (int i = 0; i < this.source.getTextCount(); i++) {
                this.titles.add(this.source.getText(i).getTitle());
                this.subtitles.add(this.source.getText(i).getSubtitle());
            }

        }
        
    }

    /**
     * Returns the builder's own list, not a copy, so edits by the caller change the builder's
     * data.
     */
    public ArrayList<String> getSubtitles() {
        return subtitles;
    }

    public ArrayList<String> getTitles() {
        return titles;
    }

}
