package talvorix.editors.shared.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import res.Drawables;
import res.StringIds;
import views.ContentView;

class OpenAppDialogListener implements DialogInterface.OnClickListener {
	
	final HelpDialogClickListener helpDialog;
	
    /**
     * Keeps the help listener so it can reach its activity fields when the button is pressed.
     */
    OpenAppDialogListener(HelpDialogClickListener helpDialog) {
    	this.helpDialog = helpDialog;
    }

    /**
     * Starts an external app's launcher activity whose package and class names come from string
     * resources. If building or starting the intent throws, for example with
     * ActivityNotFoundException when that app is not installed, it shows a second alert with the
     * launch-failed message.
     */
    public void onClick(DialogInterface dialog, int id) {
    	try {
    	// MAIN with the LAUNCHER category and an explicit ComponentName targets one activity;
    	// FLAG_ACTIVITY_NEW_TASK starts it in its own task.
    	Intent wVirtualKeyboardIntent = new Intent(
    			"android.intent.action.MAIN", null);
    	wVirtualKeyboardIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    	wVirtualKeyboardIntent.setComponent(new ComponentName(
    			helpDialog.config.getString(StringIds.helperAppPackage),
    			helpDialog.config.getString(StringIds.helperAppActivity)));
    	wVirtualKeyboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	helpDialog.config.startActivity(wVirtualKeyboardIntent);
    	} catch (Exception e) {
    		e.printStackTrace();
			AlertDialog.Builder builderMirror = new AlertDialog.Builder(helpDialog.config);
			builderMirror.setTitle(helpDialog.config.getString(StringIds.dialogTitle));
			ContentView panelMirror = new ContentView(helpDialog.activity,
					helpDialog.config.getApplicationContext(), helpDialog.config.getString(StringIds.launchFailed),
					Drawables.launchFailedIcon);
			builderMirror.setView(panelMirror.getView());
			// The failure alert's only button just cancels it.
			builderMirror.setPositiveButton(
					StringIds.accept,
					new DialogCancelListener(this));
			builderMirror.show();
    	}
    }
 }
