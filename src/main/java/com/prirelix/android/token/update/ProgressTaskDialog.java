/*
 * Dialog base that also receives download callbacks and holds the AsyncTask it shows, so
 * cancelTask can cancel that task with interruption.
 */
package com.prirelix.android.token.update;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

abstract public class ProgressTaskDialog extends Dialog implements DownloadListener {

	AsyncTask task;

	@SuppressLint("NewApi")
	public ProgressTaskDialog(Context context, AsyncTask task) {
		super(context);
		this.task = task;
	}
	
	public void cancelTask() {
		task.cancel(true);
	}

}
