/*
 * Holds the time-sync task and the current countdown and display values that belong to one ShowOTP
 * screen.
 */
package com.peltano.android.cat;

import com.prirelix.android.token.update.TimeSyncTask;

class OtpState {

	final ShowOTP owner;

	public TimeSyncTask timeSyncTask;

	public Integer timeLeft;

	public Integer progress;

	public Boolean expired;

	public String displayText;

	OtpState(ShowOTP owner) {
		super();
		this.owner = owner;
	}
}
