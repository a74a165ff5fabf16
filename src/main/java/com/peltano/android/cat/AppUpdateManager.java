/*
 * Adapts the shared update flow to this app by supplying the dialog texts, the download progress
 * dialog and the way the latest-version data is fetched and read. fetchUpdateInfo calls
 * AppVersionFetcher, turns its JSON into an UpdateInfo, and shows a toast when nothing comes back.
 * The other overrides give user feedback for the outcomes the base class reports: already up to
 * date, a failed update, and a progress dialog while the version data loads.
 */
package com.peltano.android.cat;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.prirelix.android.token.update.ProgressTaskDialog;
import com.prirelix.android.token.update.UpdateInfo;
import com.prirelix.android.token.update.UpdateManagerBase;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateManager extends UpdateManagerBase {

	public AppUpdateManager(Context ctx) {
		super(ctx);
	}

	@Override
	protected String getDialogTitle() {
		return context.getString(R.string.update_title);
	}

	@Override
	protected String getPositiveLabel() {
		return context.getString(R.string.update_rightnow);
	}

	@Override
	protected String getNegativeLabel() {
		return context.getString(R.string.update_later);
	}

	@Override
	public ProgressTaskDialog createDialog(Context ctx, AsyncTask task) {
		return new CustomProgressDialog(ctx, task);
	}

	@Override
	protected UpdateInfo fetchUpdateInfo() {
		AppVersionFetcher fetcher = new AppVersionFetcher();
		JSONObject json = fetcher.fetchVersion(context);
		// A null result means the version call gave no usable JSON, so no UpdateInfo is built.
		if (json == null) {
			Toast.makeText(context, R.string.download_error, Toast.LENGTH_SHORT).show();
			return null;
		}

		UpdateInfo info = new UpdateInfo(this);
		// The keys are read in order, and a missing key stops the reading there. For example, if
		// "info" is absent, latestVersion is set but message and downloadUrl keep their defaults,
		// and that partly filled info is still returned.
		try {
			info.latestVersion = json.getString("version");
			info.message = json.getString("info");
			info.downloadUrl = json.getString("downloadurl");
		}
		catch (JSONException e) {
			Log.e("AppUpdateManager", "got invalid response when checking app version.", e);
		}
		return info;
	}

	@Override
	protected void onUpToDate() {
		Toast.makeText(context, context.getString(R.string.latest_version_already), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onUpdateChecked(Boolean updateAvailable) {
	}

	@Override
	protected ProgressDialog createProgressDialog() {
		return ProgressDialog.show(context, null, context.getString(R.string.getting_latest_ver_info));
	}

	@Override
	protected void onUpdateFailed() {
		Toast.makeText(context, context.getString(R.string.download_error), Toast.LENGTH_SHORT).show();
	}
}
