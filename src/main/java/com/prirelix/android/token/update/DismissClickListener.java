/*
 * Negative-button handler for the update prompt; it only dismisses the dialog, and that dismissal
 * lets showUpdateDialog's looper quit.
 */
package com.prirelix.android.token.update;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final UpdateManagerBase manager;
	
	DismissClickListener(UpdateManagerBase manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
