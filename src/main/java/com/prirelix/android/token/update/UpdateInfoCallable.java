/*
 * Runs the manager's fetchUpdateInfo on the executor thread made by checkForUpdate, so its result
 * or exception reaches UpdateCheckThread through the Future.
 */
package com.prirelix.android.token.update;

import java.util.concurrent.Callable;

class UpdateInfoCallable implements Callable<UpdateInfo> {
	final UpdateManagerBase manager;
	
	UpdateInfoCallable(UpdateManagerBase manager) {
		this.manager = manager;
	}

	@Override
	public UpdateInfo call() {
		return this.fetchInfo();
	}
	
	public UpdateInfo fetchInfo() {
		return manager.fetchUpdateInfo();
	}
}
