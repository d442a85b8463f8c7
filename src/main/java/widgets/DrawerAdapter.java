package widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import navigation.IntentFactory;

/**
 * The rows of a navigation drawer, built in code: the header shows the app logo, a section title
 * is bold, an entry shows its icon beside its title. Positions match the callers' item lists.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    public DrawerAdapter(Context context, int layout, List<DrawerItem> items) {
        super(context, layout, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItem item = getItem(position);
        Context context = parent.getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        if (item.header) {
            ImageView logo = new ImageView(context);
            logo.setImageResource(new IntentFactory(context).getLogoResource());
            row.addView(logo);
            return row;
        }
        if (item.icon != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(item.icon);
            icon.setPadding(0, 0, pad, 0);
            row.addView(icon);
        }
        TextView title = new TextView(context);
        title.setText(item.title);
        if (item.icon == 0) title.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(title);
        return row;
    }
}
