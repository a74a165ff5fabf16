/*
 * Defers the result message until the download dialog closes: onResult installs this when the
 * dialog is still showing, and its dismissal calls showResult with the saved info and path.
 */
package com.prirelix.android.token.update;

import android.content.DialogInterface;

class ResultDismissListener implements DialogInterface.OnDismissListener {
	final UpdateManagerBase manager;
	final UpdateInfo info;
	final String filePath;
	
	ResultDismissListener(UpdateManagerBase manager, UpdateInfo info, String filePath) {
		this.manager = manager;
		this.info = info;
		this.filePath = filePath;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		manager.showResult(info, filePath);

	}

}
