/*
 * Target object passed through DownloadFileTask so onResult can find the update info and the
 * dialog of that download.
 */
package com.prirelix.android.token.update;

import android.app.Dialog;

public class UpdateCheckState {
	final UpdateManagerBase manager;
	UpdateInfo info;
	Dialog dialog;
	
	public UpdateCheckState(UpdateManagerBase manager) {
		this.manager = manager;
	}
}
