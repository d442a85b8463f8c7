/*
 * Turns parallel lists into detail rows: a title, subtitle, icon resource and highlight flag per
 * index, plus secondary texts and a switch that hides every icon. getView inflates a fresh row,
 * caps the text widths, fills the views, applies highlight styling and then sets the secondary
 * text. When secondaryTexts is null, the NullPointerException from that step is caught. The row
 * then falls back to a centered lone subtitle, and the failure goes to ErrorLogger.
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

import app.logging.ErrorLogger;
import res.ColorRes;
import res.IdRes;
import res.LayoutIds;

import java.util.ArrayList;

public class DetailAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private ArrayList<String> titles;
    private ArrayList<String> subtitles;
    private ArrayList<String> secondaryTexts;
    private ArrayList<Integer> iconResIds;
    private ArrayList<Boolean> highlights;
    private boolean showIcon;
    private ErrorLogger logger;

    public DetailAdapter(Activity activity,
                         ArrayList<String> titles,
                         ArrayList<String> subtitles,
                         ArrayList<Integer> iconResIds,
                         ArrayList<Boolean> highlights,
                         ArrayList<String> secondaryTexts,
                         boolean showIcon)
    {
        // Row count comes from titles, so subtitles, iconResIds and highlights must cover every
        // title index.
        super(activity, LayoutIds.detail_row, titles);

        this.activity = activity;
        this.titles = titles;
        this.subtitles = subtitles;
        this.secondaryTexts = secondaryTexts;
        this.highlights = highlights;
        this.iconResIds = iconResIds;
        this.showIcon = showIcon;

        // One logger per adapter, used only by the fallback in getView.
        this.logger = new ErrorLogger(activity);

    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(LayoutIds.detail_row, null, true);

        TextView title = rowView.findViewById(IdRes.detail_title);
        TextView secondaryText = rowView.findViewById(IdRes.detail_secondary_text);
        TextView subtitle = rowView.findViewById(IdRes.detail_subtitle);
        TableLayout tableLayout = rowView.findViewById(IdRes.detail_table);
        ImageView icon = rowView.findViewById(IdRes.detail_icon);
        View highlightBar = rowView.findViewById(IdRes.detail_highlight_bar);
        View alignmentBar = rowView.findViewById(IdRes.detail_alignment_bar);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int maxScreenWidth;
        maxScreenWidth = displayMetrics.widthPixels;

        // A device turned while the requested orientation is portrait or unspecified keeps
        // widthPixels; only these four landscape requests take the longer side.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE)
        {
            maxScreenWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }

        // A wider margin than in the icon rows: 1080 pixels wide caps text at 880, and a landscape
        // request on a 1080x2340 screen caps it at 2140.
        int margin = 200;
        int maxSubtitleWidth = maxScreenWidth - margin;
        title.setMaxWidth(maxSubtitleWidth);
        subtitle.setMaxWidth(maxSubtitleWidth);

        title.setText(titles.get(position));
        subtitle.setText(subtitles.get(position));
        icon.setImageResource(iconResIds.get(position));

        // This runs before the secondary text step, so the fallback below can replace the color
        // set here.
        if (highlights.get(position)) {
            highlightBar.setVisibility(View.VISIBLE);
            alignmentBar.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
            secondaryText.setVisibility(View.GONE);
            tableLayout.setBackgroundColor(this.activity.getResources().getColor(ColorRes.highlight_background));
            subtitle.setTextSize(14);
            subtitle.setTextColor(this.activity.getResources().getColor(ColorRes.highlight_text));
        }

        // This runs after highlighting, so it hides the icon whether or not the row is
        // highlighted.
        if (!showIcon) {
            icon.setVisibility(View.GONE);
        }

        try {
            // secondaryTexts may be null, but if present it must cover every title index, because
            // only NullPointerException is caught.
            secondaryText.setText(secondaryTexts.get(position));
        }
        catch (NullPointerException e) {
            // Without secondary texts the row shows only the subtitle

            if (highlights.get(position)) {
                // In the fallback, highlighted rows swap highlight_text for emphasis_text and
                // replace the current typeface with plain bold.
                subtitle.setTextColor(this.activity.getResources().getColor(ColorRes.emphasis_text));
                subtitle.setTypeface(null, Typeface.BOLD);
            }

            // setTextAlignment exists only from API level 17, so older devices keep the layout's
            // alignment.
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                subtitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }

            // The anonymous Object subclass is declared inside getView, so getEnclosingMethod
            // yields "getView" as the method name for the log entry.
            this.logger.logError(
                    DetailAdapter.class.getSimpleName(),
                    new Object(){}.getClass().getEnclosingMethod().getName(),
                    e.getMessage()
            );
            // The title is hidden on non-highlighted rows too, so the subtitle stands alone.
            title.setVisibility(View.GONE);
            secondaryText.setVisibility(View.GONE);
            e.printStackTrace();
        }

        return rowView;
    }

}
