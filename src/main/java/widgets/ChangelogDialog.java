package widgets;

import android.app.Activity;
import android.app.AlertDialog;

import app.colors.VersionChecker;
import res.StringIds;

/** Tells the user which version was just installed; shown once per update. */
public class ChangelogDialog {

    private final Activity activity;
    private final VersionChecker checker;

    public ChangelogDialog(Activity activity, VersionChecker checker) {
        this.activity = activity;
        this.checker = checker;
    }

    public AlertDialog build() {
        return new AlertDialog.Builder(activity)
                .setTitle(StringIds.changelog_title)
                .setMessage(activity.getString(StringIds.changelog_text, checker.getVersionName()))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
