/*
 * Shows the progress of a download task in a dialog with a status line, a bar and one action
 * button. onProgress, onFailed and onResult update the text and the bar. The last two also clear
 * inProgress, which changes what the button does: while the task runs it cancels the dialog, and
 * after a result or a failure it only dismisses it.
 */
package com.peltano.android.cat;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirelix.android.token.update.CryptoUtils;
import com.prirelix.android.token.update.ProgressTaskDialog;

public class CustomProgressDialog extends ProgressTaskDialog {

	protected Context appContext;

	public CustomProgressDialog(Context context, AsyncTask task) {
		super(context, task);
		appContext = context;
	}

	final String tag = "CustomProgressDialog";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cust_progress_dialog);
		setCanceledOnTouchOutside(true);

		setTitle(R.string.updating);

		// Views are looked up after setContentView. Any of them may be missing from the layout, so
		// every method that uses them checks for null first.
		progressBar = findViewById(R.id.cust_progress_bar);
		statusText = findViewById(R.id.progress_status);
		actionButton = findViewById(R.id.button);
		String btnText = appContext.getResources().getString(R.string.cancel);

		if (actionButton != null) {
			if (CryptoUtils.isNotEmpty(btnText)) {
				actionButton.setText(btnText);
			}
			actionButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (inProgress) {
						cancel();
					}
					else {
						dismiss();
					}
				}
			});
		}
	}

	public void setStatusText(String text) {
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	public void setProgressFraction(float fraction) {
		if (progressBar != null) {
			// Scales the fraction to the bar's own range. For example, with a fraction of 0.25 and
			// a bar max of 100, the progress is set to 25.
			int scaledFraction = (int) (progressBar.getMax() * fraction);
			progressBar.setProgress(scaledFraction);
		}
	}

	@Override
	public void onProgress(Long curr, Long max) {
		// Floating-point division, so for curr 50 and max 200 the fraction is 0.25 rather than 0.
		Double progress = (double) curr / max;
		setStatusText(String.format(appContext.getString(R.string.download_process_fmt), curr, max));
		setProgressFraction(progress.floatValue());
	}

	ProgressBar progressBar;
	TextView statusText;
	Button actionButton;
	/**
	 * True from construction until onFailed or onResult runs. While true, the button cancels the
	 * task instead of just closing the dialog.
	 */
	boolean inProgress = true;

	@Override
	public void onFailed() {
		setStatusText(appContext.getString(R.string.download_error));
		String btnText = appContext.getResources().getString(R.string.ok);
		if (actionButton != null && btnText != null) {
			actionButton.setText(btnText);
		}
		inProgress = false;
	}

	@Override
	public void onResult(Object result, String info) {
		setStatusText(appContext.getString(R.string.download_complete));
		String btnText = appContext.getResources().getString(R.string.ok);
		if (actionButton != null && btnText != null) {
			actionButton.setText(btnText);
		}
		inProgress = false;
	}
}
