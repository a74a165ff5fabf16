/*
 * Base for network workers that talk to the activation server. It builds request URLs from the
 * activation URL format and reads the encryption switch from a boolean resource. Results, errors
 * and completion are forwarded to the ActivationCallback. Server messages are matched by edit
 * distance against the known server strings, and the localized string at the same index is shown,
 * so the two string arrays must stay parallel. Subclasses decide how to turn a response into key
 * bytes.
 */
package com.peltano.android.cat;

import android.content.Context;
import android.content.res.Resources;

import com.prirelix.android.token.update.ActivationCallback;
import com.prirelix.android.token.update.ActivationUrlBuilder;
import com.prirelix.android.token.update.NetworkWorker;

import java.util.Arrays;

public abstract class ServerMessageWorker extends NetworkWorker {

	@Override
	protected boolean isEncryptNetworkData() {
		return resources.getBoolean(R.bool.encrypt_network_data);
	}

	@Override
	protected abstract boolean processResponse(final String text, final String serial);

	@Override
	protected void onServerMessage(String msg) {
	    String[] serverMsgs = resources.getStringArray(R.array.service_msg_array);
	    String[] locaMsgs = resources.getStringArray(R.array.display_msg_array);
		// Fuzzy matching means even a server text that differs slightly from every known one still
		// maps to the nearest known message.
		String key = LevenshteinMatcher.findClosest(msg, serverMsgs);
		if("-1".equals(key)) {
			key = resources.getString(R.string.unrecognized_msg);
		} else {
            // indexOf returns the first occurrence, so for duplicate server strings the localized
            // text of the first one is always used.
            int pos = Arrays.asList(serverMsgs).indexOf(key);
			key = locaMsgs[pos];
		}
		callback.showError(key);
	}

	public ServerMessageWorker(final Context context, final String serial, ActivationCallback callback) {
		super(callback);
		super.setUrlBuilder(new ActivationUrlBuilder(context, R.string.activating_url_fmt));
		// The resources must be set before any callback reads them. They are assigned here, after
		// the base constructor and URL builder setup.
		resources = context.getResources();
	}
	Resources resources;

	protected void showServerError(String msg) {
	    String[] serverMsgs = resources.getStringArray(R.array.service_msg_array);
        String[] locaMsgs = resources.getStringArray(R.array.display_msg_array);
        String key = LevenshteinMatcher.findClosest(msg, serverMsgs);
        if("-1".equals(key)) {
            key = resources.getString(R.string.unrecognized_msg);
        } else {
            int pos = Arrays.asList(serverMsgs).indexOf(key);
            key = locaMsgs[pos];
        }
        callback.showError(key);
	}
	
	@Override
	protected void onResponseData(final String serial, byte[] tokenKey) {
		callback.onKeyReceived(serial, tokenKey);
	}
	@Override
	protected void onFinished() {
		callback.onWorkerFinished();
	}
}
