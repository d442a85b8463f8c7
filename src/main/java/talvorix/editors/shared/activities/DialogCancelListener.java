/*
 * Dialog button handler that cancels its dialog; the constructor argument is not kept.
 */
package talvorix.editors.shared.activities;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {

	DialogCancelListener(OpenAppDialogListener dialog) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
