package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog that edits the text of a view: the view's new text is set when the user accepts.
 * maxLength 0 means no limit.
 */
public class TextInputDialog2 {

    public final EditText editText;

    private final Activity activity;
    private final TextView target;
    private final String message;
    private final String title;
    private final String accept;
    private final String cancel;

    public TextInputDialog2(Activity activity, Context context, TextView target, String text, int maxLength,
                            String message, String title, String accept, String cancel) {
        this.activity = activity;
        this.target = target;
        this.message = message;
        this.title = title;
        this.accept = accept;
        this.cancel = cancel;
        editText = new EditText(activity);
        if (maxLength > 0) editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (text != null) editText.setText(text);
    }

    public void show() {
        LinearLayout layout = new LinearLayout(activity);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, 0, pad, 0);
        layout.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(layout)
                .setPositiveButton(accept, (dialog, which) -> target.setText(editText.getText().toString()))
                .setNegativeButton(cancel, (dialog, which) -> dialog.cancel())
                .show();
    }
}
