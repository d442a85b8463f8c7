/*
 * Builds one list row per position from four parallel lists read at the same index: a title, a
 * subtitle, a bitmap and a highlight flag. getView inflates a fresh row and caps both text widths
 * from the display size. It then fills the views and restyles highlighted rows as a lone bold
 * subtitle beside a visible bar.
 */
package app.listing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import res.ColorRes;
import res.IdRes;
import res.LayoutIds;

import java.util.ArrayList;

public class BitmapAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private ArrayList<String> titles;
    private ArrayList<String> subtitles;
    private ArrayList<Boolean> highlights;
    private ArrayList<Bitmap> bitmaps;

    public BitmapAdapter(Activity activity,
                         ArrayList<String> titles,
                         ArrayList<String> subtitles,
                         ArrayList<Bitmap> bitmaps,
                         ArrayList<Boolean> highlights)
    {
        // ArrayAdapter takes its row count from titles, so subtitles, bitmaps and highlights need
        // an entry at every title index or getView throws IndexOutOfBoundsException.
        super(activity, LayoutIds.icon_text_row, titles);

        this.activity = activity;
        this.titles = titles;
        this.subtitles = subtitles;
        this.highlights = highlights;
        this.bitmaps = bitmaps;

    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        // The passed view is never reused, so highlight styling from one row cannot carry over to
        // another and needs no reset.
        View rowView = inflater.inflate(LayoutIds.bitmap_row, null, true);

        TextView title = rowView.findViewById(IdRes.bitmap_title);
        TextView subtitle = rowView.findViewById(IdRes.bitmap_subtitle);
        ImageView bitmap = rowView.findViewById(IdRes.bitmap_image);
        View highlightBar = rowView.findViewById(IdRes.bitmap_highlight_bar);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Raw pixels of the default display, not the width of the list itself.
        int maxScreenWidth = displayMetrics.widthPixels;

        // Only these requested orientations use the long side; any other setting keeps widthPixels.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE)
        {
            maxScreenWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }

        // Pixels held back beside the text: 1080 wide gives a 950 cap, and a landscape request on
        // a 1080x2340 screen gives 2340 - 130 = 2210.
        int margin = 130;
        int maxSubtitleWidth = maxScreenWidth - margin;
        title.setMaxWidth(maxSubtitleWidth);
        subtitle.setMaxWidth(maxSubtitleWidth);

        title.setText(titles.get(position));
        subtitle.setText(subtitles.get(position));
        bitmap.setImageBitmap(bitmaps.get(position));

        // The flag is unboxed, so a null entry throws NullPointerException.
        if (highlights.get(position)) {
            highlightBar.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            bitmap.setVisibility(View.GONE);
            subtitle.setTextSize(16);
            subtitle.setTypeface(subtitle.getTypeface(), Typeface.BOLD);
            subtitle.setTextColor(activity.getResources().getColor(ColorRes.highlight_text));
        }

        return rowView;
    }

}
