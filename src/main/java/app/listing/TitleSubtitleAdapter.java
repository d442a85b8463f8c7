/*
 * Shows one row per title with its subtitle, both read at the same index. getView inflates a fresh
 * row and fills both text views inside a try. Any exception, such as a subtitle list shorter than
 * titles or a missing view, is logged through ErrorLogger. The row is still returned, keeping
 * whatever text was set before the failure.
 */
package app.listing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.logging.ErrorLogger;
import res.IdRes;
import res.LayoutIds;
import res.StringIds;

import java.util.ArrayList;

public class TitleSubtitleAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private ArrayList<String> titles;
    private ArrayList<String> subtitles;
    private ErrorLogger logger;

    public TitleSubtitleAdapter(
            Activity activity,
            ArrayList<String> titles,
            ArrayList<String> subtitles)
    {
        // ArrayAdapter takes the row count from titles.
        super(activity, LayoutIds.title_subtitle_row, titles);

        this.activity = activity;
        this.titles = titles;
        this.subtitles = subtitles;

        logger = new ErrorLogger(activity);

    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(LayoutIds.title_subtitle_row, null, true);

        try {

            TextView title = rowView.findViewById(IdRes.title_subtitle_title);
            TextView subtitle = rowView.findViewById(IdRes.title_subtitle_subtitle);

            title.setText(titles.get(position));
            subtitle.setText(subtitles.get(position));

        }
        catch (Exception e) {
            // The tag comes from a string resource rather than the class name, and the anonymous
            // class yields "getView" as the method name.
            logger.logError(
                    activity.getString(StringIds.error_log_tag),
                    new Object(){}.getClass().getEnclosingMethod().getName(),
                    e.getMessage()
            );
        }


        return rowView;
    }

}
