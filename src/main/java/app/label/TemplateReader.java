package app.label;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands LabelTemplateActivity the lines of a label file as LabelExportActivity wrote them. The
 * file is plain tagged text, so nothing is decoded: the lines come back as they were read.
 */
public class TemplateReader {

    /**
     * Null when no content could be read (for example a failed FTP or server read), which tells
     * the caller to leave its Project unset.
     */
    public ArrayList<String> read(Context context, List<String> content, String name) {
        if (content == null) {
            return null;
        }
        return new ArrayList<>(content);
    }
}
