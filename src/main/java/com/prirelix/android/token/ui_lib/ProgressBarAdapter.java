package com.prirelix.android.token.ui_lib;

/**
 * A progress indicator as the token screens drive it.
 */
public interface ProgressBarAdapter {

	int getMax();

	int getProgress();

	void setMax(int max);

	void setProgress(int progress);

	boolean isIndeterminate();

	void setIndeterminate(boolean indeterminate);

	void incrementProgress(int diff);
}
