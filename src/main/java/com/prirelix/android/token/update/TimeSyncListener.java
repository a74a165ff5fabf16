/*
 * Receives a TimeSyncTask outcome on the main thread: the server-minus-local offset in seconds or
 * the error, each with the caller's target.
 */
package com.prirelix.android.token.update;

public interface TimeSyncListener {

	void onSuccess(Object target, Integer offsetSeconds);

	void onError(Object target, Throwable error);

}
