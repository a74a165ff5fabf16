/*
 * Lets the UI library drive an Android ProgressBar by forwarding each ProgressBarAdapter call to
 * the wrapped bar, so range, value, indeterminate mode and increments all act on that bar
 * directly. The ShowOTP owner is kept alongside the bar.
 */
package com.peltano.android.cat;

import android.widget.ProgressBar;

import com.prirelix.android.token.ui_lib.ProgressBarAdapter;

class ProgressBarWrapper implements ProgressBarAdapter {

	final ShowOTP owner;
	ProgressBar bar;

	ProgressBarWrapper(ShowOTP acty, ProgressBar bar) {
		this.owner = acty;
		this.bar = bar;
	}

	@Override
	public int getMax() {
		return bar.getMax();
	}

	@Override
	public int getProgress() {
		return bar.getProgress();
	}

	@Override
	public void setMax(int max) {
		bar.setMax(max);
	}

	@Override
	public void setProgress(int arg) {
		bar.setProgress(arg);
	}

	@Override
	public boolean isIndeterminate() {
		return bar.isIndeterminate();
	}

	@Override
	public void setIndeterminate(boolean active) {
		bar.setIndeterminate(active);
	}

	@Override
	public void incrementProgress(int diff) {
		bar.incrementProgressBy(diff);
	}
}
