package views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import res.StringIds;

/** A short hint shown under a view for a while, then dismissed by itself. */
public class HintPopup {

    private final Context context;

    public HintPopup(Context context) {
        this.context = context;
    }

    public void show(View anchor, int millis) {
        TextView text = new TextView(context);
        text.setText(StringIds.hint_printing);
        text.setBackgroundColor(0xEE333333);
        text.setTextColor(0xFFFFFFFF);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAsDropDown(anchor);
        anchor.postDelayed(popup::dismiss, millis);
    }
}
