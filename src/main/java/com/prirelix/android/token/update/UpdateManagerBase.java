/*
 * Drives an app-update flow that subclasses customize through the abstract hooks. checkForUpdate
 * fetches UpdateInfo on a single-thread executor while UpdateCheckThread waits for it; a newer
 * version makes showUpdateDialog run a prompt on that thread's own looper, and confirming posts
 * startUpdate to the main thread, which runs a DownloadFileTask with the subclass's
 * ProgressTaskDialog. The manager listens to the task itself: failure calls onUpdateFailed, a
 * finished file reaches showResult once the dialog is gone, and cancelling the dialog cancels the
 * task.
 */
package com.prirelix.android.token.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class UpdateManagerBase implements DialogInterface.OnCancelListener,
		DownloadListener {

	protected Context context;

	public UpdateManagerBase(Context context) {
		this.context = context;
	}

	/**
	 * A null downloadUrl makes confirming do nothing; the UpdateCheckState given as target lets
	 * onResult find this download's info and dialog.
	 */
	void startUpdate(UpdateInfo updateInfo) {
		if (updateInfo.downloadUrl != null) {
			DownloadFileTask task = new DownloadFileTask();
			UpdateCheckState state = new UpdateCheckState(this);
			ProgressTaskDialog dialog = createDialog(context, task);
			if (dialog != null) {
				task.addListener(dialog);
			}
			// The manager is added after the dialog, so the dialog hears each event first.
			task.addListener(this);
			dialog.setOnCancelListener(this);
			dialog.show();

			state.info = updateInfo;
			state.dialog = dialog;
			task.setTarget(state);
			task.execute(updateInfo.downloadUrl);
		}
	}

	protected String getVersionName(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AppUpdateManagerBase", "failed to get package info of myself.", e);
		}

		String currentVersionName = null;
		if (packageInfo != null) {
			currentVersionName = packageInfo.versionName;
		}
		return currentVersionName;
	}

	public void checkForUpdate(final Context context) {
		// shutdown right after submit lets the executor's thread exit once the fetch ends; the
		// submitted task still runs.
		ExecutorService service = Executors.newSingleThreadExecutor();
		Future<UpdateInfo> future = service
				.submit(new UpdateInfoCallable(this));
		service.shutdown();

		// createProgressDialog may return null, and then the check runs with no way to cancel it.
		ProgressDialog progressDialog = createProgressDialog();

		Thread thread = new UpdateCheckThread(this, future, progressDialog,
				context);

		if (progressDialog != null) {
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new ThreadStopListener(this,
					thread));
		}
		thread.start();
	}

	protected abstract ProgressDialog createProgressDialog();

	protected abstract UpdateInfo fetchUpdateInfo();

	protected abstract void onUpdateChecked(Boolean updateAvailable);

	protected abstract void onUpToDate();

	protected abstract void onUpdateFailed();

	abstract public ProgressTaskDialog createDialog(Context context,
			AsyncTask progressTask);

	protected abstract String getPositiveLabel();

	protected abstract String getNegativeLabel();

	protected abstract String getDialogTitle();

	void showUpdateDialog(UpdateInfo updateInfo) {
		// Looper.prepare throws if the thread already has a looper, so this runs once per
		// UpdateCheckThread, and loop blocks until the dismiss listener quits.
		Looper.prepare();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getDialogTitle());

		// The message is set only when hasText accepts it; otherwise the prompt shows just the
		// title and two buttons.
		if (CryptoUtils.hasText(updateInfo.message)) {
			builder.setMessage(updateInfo.message);
		}

		builder.setPositiveButton(getPositiveLabel(), new UpdateConfirmListener(this,updateInfo));
		builder.setNegativeButton(getNegativeLabel(), new DismissClickListener(this));

		final Dialog dialog = builder.create();
		// The dialog runs on this thread's looper; once it is gone, the looper quits and the thread ends.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				Looper.myLooper().quitSafely();
			}
		});
		dialog.show();

		Looper.loop();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// After cancelling, the task's onCancelled runs instead of onPostExecute, so neither
		// onFailed nor onResult reaches the manager.
		if (dialog instanceof ProgressTaskDialog) {
			((ProgressTaskDialog) dialog).cancelTask();
		}
	}

	@Override
	public void onProgress(Long bytesRead, Long totalBytes) {
		// ignore it
	}

	@Override
	public void onFailed() {
		onUpdateFailed();
	}

	@Override
	public void onResult(Object target, String filePath) {
		UpdateCheckState state = (UpdateCheckState) target;
		UpdateInfo updateInfo = state.info;

		// While the download dialog is still open, the message waits for its dismissal through
		// ResultDismissListener; otherwise it shows at once.
		if (state.dialog != null && state.dialog.isShowing()) {
			state.dialog.setOnDismissListener(new ResultDismissListener(this,updateInfo, filePath));
		} else {
			showResult(updateInfo, filePath);
		}
	}

	void showResult(UpdateInfo updateInfo, String filePath) {
		String notice = null;
		// updateInfo may be null, and then showMessage gets a null notice.
		if (updateInfo != null) {
			notice = updateInfo.notice;
		}
		CryptoUtils.showMessage(context, filePath, notice);
	}
}
