/*
 * Positive-button handler of the update prompt: it closes the prompt and starts the download
 * through startUpdate.
 */
package com.prirelix.android.token.update;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final UpdateManagerBase manager;
	final UpdateInfo info;
	
	UpdateConfirmListener(UpdateManagerBase manager, UpdateInfo info) {
		this.manager = manager;
		this.info = info;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissing makes showUpdateDialog's dismiss listener quit its looper, so the check
		// thread can end.
		dialog.dismiss();
		// This dialog runs on the update check's own looper, but the download task reports to the
		// main thread, so its dialog has to be made and shown there.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				manager.startUpdate(info);
			}
		});
	}

}
