package dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** The body of a one-field input dialog: an icon beside an edit field. */
public class TextInputDialog {

    private final LinearLayout layout;
    private final EditText editText;

    public TextInputDialog(Activity activity, Context context, int icon, String text, int inputType) {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        ImageView image = new ImageView(activity);
        image.setImageResource(icon);
        image.setPadding(0, 0, pad, 0);
        editText = new EditText(activity);
        editText.setInputType(inputType);
        editText.setText(text);
        layout.addView(image);
        layout.addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public LinearLayout getView() {
        return layout;
    }

    public String getText() {
        return editText.getText().toString();
    }
}
