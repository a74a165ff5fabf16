package com.prirelix.android.token.update;

import android.content.DialogInterface;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final UpdateManagerBase outer;
	final UpdateManagerBase manager;
	final UpdateInfo info;
	
	UpdateConfirmListener(UpdateManagerBase outer, UpdateManagerBase manager, UpdateInfo info) {
		this.outer = outer;
		this.manager = manager;
		this.info = info;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		manager.startUpdate(info);
	}

}
