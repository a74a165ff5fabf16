/*
 * Waits off the main thread for the update-info future, closes the progress dialog, then compares
 * the installed version name with updateInfo.latestVersion. When compareVersion returns a negative
 * value, showUpdateDialog runs on this thread; otherwise onUpToDate is posted to the main looper,
 * and a missing UpdateInfo posts onUpdateFailed instead.
 */
package com.prirelix.android.token.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

class UpdateCheckThread extends Thread {
	final UpdateManagerBase manager;
	final Future<UpdateInfo> future;
	final ProgressDialog progressDialog;
	final Context context;
	
	UpdateCheckThread(UpdateManagerBase manager, Future<UpdateInfo> future, ProgressDialog progressDialog, Context context) {
		this.manager = manager;
		this.future = future;
		this.progressDialog = progressDialog;
		this.context = context;
	}

	@Override
	public void run() {
		UpdateInfo updateInfo = null;
		try {
			updateInfo = future.get();
		} catch (InterruptedException e) {
			// The interrupt comes from ThreadStopListener after the user cancels the progress
			// dialog, which already closed it, so the thread just returns with no manager
			// callback.
			Log.i("AppUpdateManagerBase", "begin Update flow InterruptedException ignored", e);
			return;
		} catch (ExecutionException e) {
			// An exception thrown by fetchUpdateInfo leaves updateInfo null, which ends in
			// onUpdateFailed.
			Log.i("AppUpdateManagerBase", "begin Update flow ExecutionException ignored", e);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (updateInfo != null) {
			String currentVersionName = manager.getVersionName(context);
			// If the app's own version name cannot be read, no callback is made at all.
			if (currentVersionName != null) {
				boolean hasUpdate = CryptoUtils.compareVersion(currentVersionName, updateInfo.latestVersion) < 0;
				manager.onUpdateChecked(hasUpdate);
				if (hasUpdate) {
					manager.showUpdateDialog(updateInfo);
				} else {
					// This thread has no Looper to show a Toast with: onUpToDate, like onUpdateFailed
					// below, runs on the main thread, and this thread ends.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							manager.onUpToDate();
						}
					});
				}
			}
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					manager.onUpdateFailed();
				}
			});
		}
	}
}
