package widgets;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import res.StringIds;

/** The body of the align dialog: one button per alignment and a cancel button. */
public class AlignmentDialogView {

    private final LinearLayout layout;
    private final Button leftButton;
    private final Button topButton;
    private final Button centerButton;
    private final Button cancelButton;

    public AlignmentDialogView(Activity activity, Context context) {
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        leftButton = addButton(activity, StringIds.align_left_button);
        topButton = addButton(activity, StringIds.align_top_button);
        centerButton = addButton(activity, StringIds.align_center_button);
        cancelButton = addButton(activity, StringIds.align_cancel_button);
    }

    private Button addButton(Activity activity, int text) {
        Button button = new Button(activity);
        button.setText(text);
        layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public Button getTopButton() {
        return topButton;
    }

    public Button getCenterButton() {
        return centerButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }
}
