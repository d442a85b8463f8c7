/*
 * Turns four parallel lists into rows of a title, a subtitle and a drawable icon, with a highlight
 * flag per index. getView inflates a fresh row, limits both text widths to the display width minus
 * 130 pixels, and fills the views. For highlighted rows it shows only a larger, bold subtitle in
 * highlight_text color beside a visible bar.
 */
package app.listing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import res.ColorRes;
import res.IdRes;
import res.LayoutIds;

import java.util.ArrayList;

public class IconTextAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private ArrayList<String> titles;
    private ArrayList<String> subtitles;
    private ArrayList<Integer> iconResIds;
    private ArrayList<Boolean> highlights;

    public IconTextAdapter(Activity activity,
                           ArrayList<String> titles,
                           ArrayList<String> subtitles,
                           ArrayList<Integer> iconResIds,
                           ArrayList<Boolean> highlights)
    {
        // The titles passed here set the row count, so subtitles, iconResIds and highlights need
        // an entry at each title index.
        super(activity, LayoutIds.icon_text_row, titles);

        this.activity = activity;
        this.titles = titles;
        this.subtitles = subtitles;
        this.highlights = highlights;
        this.iconResIds = iconResIds;

    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        // The passed view is ignored and a new row is inflated on every call, so highlight changes
        // never leak into rows that are not highlighted.
        View rowView = inflater.inflate(LayoutIds.icon_text_row , null, true);

        TextView title = rowView.findViewById(IdRes.icon_text_title);
        TextView subtitle = rowView.findViewById(IdRes.icon_text_subtitle);
        TableLayout tableLayout = rowView.findViewById(IdRes.icon_text_table);
        ImageView icon = rowView.findViewById(IdRes.icon_text_icon);
        View highlightBar = rowView.findViewById(IdRes.icon_text_highlight_bar);
        View alignmentBar = rowView.findViewById(IdRes.icon_text_alignment_bar);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int maxScreenWidth;
        maxScreenWidth = displayMetrics.widthPixels;

        // Only these four requested orientations switch to the long side. Any other setting keeps
        // widthPixels, even when the device is turned.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE)
        {
            maxScreenWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }

        // For example, 1080 wide gives a 950 cap, and a landscape request on a 1080x2340 screen
        // gives 2210.
        int margin = 130;
        int maxSubtitleWidth = maxScreenWidth - margin;
        title.setMaxWidth(maxSubtitleWidth);
        subtitle.setMaxWidth(maxSubtitleWidth);

        title.setText(titles.get(position));
        subtitle.setText(subtitles.get(position));
        // The Integer is unboxed as a drawable resource id, so a null entry throws
        // NullPointerException.
        icon.setImageResource(iconResIds.get(position));

        if (highlights.get(position)) {
            highlightBar.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
            // A plain setTextSize value is read as scaled pixels (sp).
            subtitle.setTextSize(16);
            subtitle.setTypeface(subtitle.getTypeface(), Typeface.BOLD);
            subtitle.setTextColor(activity.getResources().getColor(ColorRes.highlight_text));
        }

        return rowView;
    }

}
