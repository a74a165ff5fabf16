/*
 * First screen that activates the token. onCreate hides every result area, loads the OTP config,
 * and starts a DownloadKeyWorker under a modal loading dialog. The worker reports back through the
 * ActivationCallback methods. showError shows the error area and the reactivate button.
 * onKeyReceived stores the key through TokenInitializer and then shows the serial and the show-OTP
 * button. onWorkerFinished clears the worker field so another attempt can start. UI changes from
 * these callbacks go through runOnUiThread, so they do not depend on the calling thread.
 */
package com.peltano.android.cat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prirelix.android.token.ui_lib.ViewFinder;
import com.prirelix.android.token.update.ActivationCallback;
import com.prirelix.android.token.update.TokenInitializer;

public class WelcomeApp extends Activity implements View.OnClickListener, ActivationCallback {

	TextView initializingText;
	TextView serialNumberText;
	Button showOtpButton, reactivateButton;

	View initSuccessArea, errorMsgArea, initSuccessButtonArea, reactivateButtonArea;

	/**
	 * Non-null while a download is running. It guards startWorker against starting a second
	 * worker, and only onWorkerFinished clears it.
	 */
	ServerMessageWorker worker = null;

	ProgressDialog progressDialog = null;

	String pendingSerial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_view);

		ViewFinder finder = new ViewFinder(this, "WelcomeApp");
		initializingText = finder.findTextView(R.id.initialing_token);
		serialNumberText = finder.findTextView(R.id.txt_sn);
		showOtpButton = finder.findButton(R.id.btn_showotp);
		reactivateButton = finder.findButton(R.id.btn_reactivate);
		initSuccessArea = finder.findView(R.id.init_success_area);
		errorMsgArea = finder.findView(R.id.error_msg_area);
		initSuccessButtonArea = finder.findView(R.id.btn_init_success_area);
		reactivateButtonArea = finder.findView(R.id.btn_reactivate_area);

		initSuccessArea.setVisibility(View.GONE);
		initSuccessButtonArea.setVisibility(View.GONE);
		errorMsgArea.setVisibility(View.GONE);
		reactivateButtonArea.setVisibility(View.GONE);
		showOtpButton.setOnClickListener(this);
		reactivateButton.setOnClickListener(this);

		// Must come before startWorker, because onKeyReceived passes OtpConfig to the initializer
		// and its values are filled only here.
		OtpConfig.init(this);
		startWorker();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == reactivateButton.getId()) {
			runOnUiThread(new Runnable() {
				public void run() {
					initializingText.setVisibility(View.VISIBLE);
					errorMsgArea.setVisibility(View.GONE);
					reactivateButtonArea.setVisibility(View.GONE);
				}
			});
			// If the previous worker has not yet reported it is finished, startWorker only logs a
			// warning, and no new download begins even though the UI has been reset.
			startWorker();
		}
		else if (v.getId() == showOtpButton.getId()) {
			startActivity(new Intent(this, ShowOTP.class));
			// Finishing this activity takes it off the back stack once the OTP screen opens.
			finish();
		}
	}

	public void startWorker() {
		if (worker != null) {
			Log.w(TAG, "worker_thr is not null!.");
		}
		else {
			// The serial is passed as null, so the server reply supplies the serial that the
			// callbacks report.
			worker = new DownloadKeyWorker(this, null, this);
			worker.start();
			progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), false);
		}
	}

	@Override
	public void showError(final String msg) {

		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				initializingText.setVisibility(View.GONE);
				initSuccessArea.setVisibility(View.GONE);
				initSuccessButtonArea.setVisibility(View.GONE);
				errorMsgArea.setVisibility(View.VISIBLE);
				reactivateButtonArea.setVisibility(View.VISIBLE);
				Toast.makeText(WelcomeApp.this, msg, Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	public void onKeyReceived(String serial, byte[] tokenKey) {
		TokenInitializer initializer = new TokenInitializer(this, new DbErrorHandler(this));
		long tokenId = initializer.initToken(OtpConfig.getInstance(), serial, tokenKey);
		// Stored before the success view is posted, because that runnable reads pendingSerial for
		// the serial text.
		pendingSerial = serial;
		// An id of -1 from the initializer means the token was not stored, and then the success
		// view is not shown.
		if (tokenId != -1) {
			onTokenInitialized(tokenId, serial);
		}
	}

	public void onTokenInitialized(long token, String serial) {
		showSuccess(true);
	}

	@Override
	public void onWorkerFinished() {
		worker = null;
	}

	public void showSuccess(boolean save) {
		// With false nothing changes, and the loading dialog stays up.
		if (save) {
			runOnUiThread(new Runnable() {
				public void run() {
					initializingText.setVisibility(View.GONE);
					serialNumberText.setText(pendingSerial);
					errorMsgArea.setVisibility(View.GONE);
					reactivateButtonArea.setVisibility(View.GONE);
					initSuccessArea.setVisibility(View.VISIBLE);
					initSuccessButtonArea.setVisibility(View.VISIBLE);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			});
		}
	}

	private static final String TAG = "WelcomeApp";
}
