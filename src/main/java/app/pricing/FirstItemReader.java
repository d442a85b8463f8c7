/*
 * Loads lines from a source through LabelManager and gives the first one, or a localized none text
 * when there are no lines.
 */
package app.pricing;

import android.content.Context;

import app.logging.ErrorLogger;

import app.label.LabelManager;

import res.StringIds;

import java.util.ArrayList;

public class FirstItemReader {

    private Context context;
    private ErrorLogger logger;
    private ArrayList<String> items;


    public FirstItemReader(String source, Context context) {
        this.items = new ArrayList<>();
        this.context=context;
        logger=new ErrorLogger(context);
        items = new LabelManager(context, "LIST", source, null, null).readLines();
    }

    public String getFirstItem() {
        try {
            // An empty list throws here; the error is logged and the none text is returned
            // instead.
            return items.get(0);
        }catch (IndexOutOfBoundsException e){
            logger.logError(FirstItemReader.class.getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(),e.getMessage());
            return context.getResources().getString(StringIds.option_none);

        }

    }

    /**
     * Returns the held list itself, so changes by a caller also affect getFirstItem.
     */
    public ArrayList<String> getItems() {
        return items;
    }

}
