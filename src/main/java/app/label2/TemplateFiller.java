/*
 * Fills a line-based text template whose lines may carry a [[name]] marker. setLines, or load
 * which reads the lines through LabelManager, stores the raw lines in placeholders and collects
 * each marker name into lines, which getPlaceholders returns. fillTemplate then substitutes values
 * into the stored lines. Neither step has anything to work with until setLines or load has run.
 */
package app.label2;

import android.content.Context;

import java.util.ArrayList;

import app.label.LabelManager;
import app.logging.ErrorLogger;

public class TemplateFiller {

    private String template;
    private ArrayList<String> lines = new ArrayList<String>();
    private ArrayList<String> placeholders;
    private Context context;
    private ErrorLogger logger;

    public TemplateFiller(Context context, String template) {
        this.context = context;
        this.template = template;
        logger = new ErrorLogger(context);
    }

    /**
     * Takes the text between the first [[ and the first ]] of each line, so "Qty: [[qty]] pcs"
     * adds qty. Lines without both markers add nothing. Names are appended, so a second setLines
     * call adds to the earlier names.
     */
    private void extractPlaceholders() {
        if (placeholders == null) {
            return;
        } else {
            for (int i = 0; i < placeholders.size(); i++) {
                int start = placeholders.get(i).indexOf("[[");
                if (start == -1) {
                    continue;
                } else {
                    int end = placeholders.get(i).indexOf("]]");
                    if (end == -1) {
                        continue;
                    } else {
                        lines.add(placeholders.get(i).substring(start + 2, end));
                    }
                }

            }
        }
    }

    /**
     * Each marker line takes the next value in order, and only its first marker is replaced; other
     * lines pass through unchanged. With lines "Title" and "Qty: [[qty]] pcs" and values ["5"],
     * the result is Title and Qty: 5 pcs, each ending in CRLF. A null values list gives empty
     * substitutions, while too few values throw IndexOutOfBoundsException.
     */
    public String fillTemplate(ArrayList<String> values) {
        String filled = "";
        if (placeholders == null) return filled;
        int columnIndex = 0;
        for (int i = 0; i < placeholders.size(); i++) {
            int start = placeholders.get(i).indexOf("[[");
            int end = placeholders.get(i).indexOf("]]");
            if (start == -1 || end == -1) {
                filled += placeholders.get(i) + "\r\n";
            } else {
                // Moves end past ]] so the closing marker is dropped along with the name.
                end += 2;
                String value;
                try {
                    value = values.get(columnIndex);
                } catch (NullPointerException e) {
                    logger.log(TemplateFiller.class.getSimpleName(), new Object() {
                    }.getClass().getEnclosingMethod().getName(), e.getMessage());
                    value = "";
                }
                filled += placeholders.get(i).substring(0, start) + value + placeholders.get(i).substring(end, placeholders.get(i).length()) + "\r\n";
                columnIndex++;
            }
        }
        return filled;
    }

    public ArrayList<String> getPlaceholders() {
        return lines;
    }

    public void load() {
        LabelManager manager = new LabelManager(context, "BRIDGE", template, null, null);
        setLines(manager.readLines());
    }

    public void setLines(ArrayList<String> lines) {
        placeholders = lines;
        extractPlaceholders();
    }

}
