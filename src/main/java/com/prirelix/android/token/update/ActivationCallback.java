package com.prirelix.android.token.update;

/**
 * Receives the outcome of an activation run by a NetworkWorker.
 */
public interface ActivationCallback {

	void showError(String msg);

	void onKeyReceived(String serial, byte[] tokenKey);

	void onWorkerFinished();
}
