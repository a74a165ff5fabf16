package com.prirelix.android.token.update;

import android.content.DialogInterface;

class ResultDismissListener implements DialogInterface.OnDismissListener {
	final UpdateManagerBase manager;
	final UpdateInfo info;
	final String message;
	
	ResultDismissListener(UpdateManagerBase manager, UpdateInfo info, String message) {
		this.manager = manager;
		this.info = info;
		this.message = message;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		manager.showResult(info, message);

	}

}
