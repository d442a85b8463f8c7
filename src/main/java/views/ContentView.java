package views;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The body of the app's message dialogs: an icon beside a text, built in the calling activity
 * and handed to AlertDialog.Builder.setView.
 */
public class ContentView {

    private final LinearLayout layout;
    private final ImageView imageView;
    private final TextView textView;

    public ContentView(Activity activity, Context context, String text, int icon) {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        imageView = new ImageView(activity);
        imageView.setImageResource(icon);
        imageView.setPadding(0, 0, pad, 0);
        textView = new TextView(activity);
        textView.setText(text);
        layout.addView(imageView);
        layout.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public LinearLayout getView() {
        return layout;
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
