/*
 * Click handler for the help button that builds an alert with a title and a ContentView panel
 * showing the help text and icon. Accept passes control to OpenAppDialogListener, which reaches
 * the activity through this object's fields, and cancel closes the dialog.
 */
package talvorix.editors.shared.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import res.Drawables;
import res.StringIds;
import views.ContentView;

class HelpDialogClickListener implements android.view.View.OnClickListener {

	/**
	 * config supplies the context, strings and resources; activity is used by
	 * OpenAppDialogListener for its failure panel.
	 */
	final ActivityBluetoothConfig config;
	final Activity activity;

	HelpDialogClickListener(ActivityBluetoothConfig config, Activity activity) {
		this.config = config;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(config);
		builder.setTitle(config.getString(StringIds.dialogTitle));
		ContentView contentPanel = new ContentView(this.config, this.config.getApplicationContext(),
				this.config.getResources().getString(StringIds.helpMessage),
				Drawables.helpIcon);
		builder.setView(contentPanel.getView());
		builder.setPositiveButton(
				StringIds.accept,
				new OpenAppDialogListener(this));
		builder.setNegativeButton(
				StringIds.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.show();
	}
}
