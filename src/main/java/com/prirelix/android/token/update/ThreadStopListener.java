/*
 * Cancelling the update-check progress dialog interrupts the check thread, whose blocking
 * future.get then throws InterruptedException, and that thread returns.
 */
package com.prirelix.android.token.update;

import android.content.DialogInterface;

class ThreadStopListener implements DialogInterface.OnCancelListener {
	final UpdateManagerBase manager;
	final Thread thread;
	
	ThreadStopListener(UpdateManagerBase manager, Thread thread) {
		this.manager = manager;
		this.thread = thread;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		thread.interrupt();
	}

}
