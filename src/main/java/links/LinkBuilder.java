package links;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import app.model.Element;
import app.model.ItemBase;
import app.model.Project;

/**
 * Builds the text a link points at: the value of the label item whose name is the link key (the
 * last match wins, texts and paragraphs first, then the barcodes), or "" when none has that name.
 */
public class LinkBuilder {
    private final Project source;
    private final String key;

    public LinkBuilder(Project source, String key, Context context, Activity activity, String lookupKey,
                       boolean skipNames, boolean skipNotes, boolean skipTexts, boolean skipImages, boolean skipDrawings) {
        this.source = source;
        this.key = key;
    }

    public String build() {
        String found = "";
        if (source == null || key == null) return found;
        ArrayList<ItemBase> texts = new ArrayList<>(source.getMarkers());
        texts.addAll(source.getLayers());
        for (ItemBase item : texts) if (key.equals(item.getPath())) found = item.getText();
        ArrayList<Element> codes = new ArrayList<>(source.getElements());
        codes.addAll(source.getShapes()); codes.addAll(source.getTexts()); codes.addAll(source.getBadges());
        codes.addAll(source.getImages()); codes.addAll(source.getStickers()); codes.addAll(source.getLines());
        for (Element item : codes) if (key.equals(item.getPath())) found = item.getData();
        return found;
    }
}
