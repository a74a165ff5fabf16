package com.peltano.android.cat;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirelix.android.token.ui_lib.ViewFinder;
import com.prirelix.android.token.update.AppSettings;
import com.prirelix.android.token.update.TimeSyncListener;
import com.prirelix.android.token.update.TimeSyncTask;
import com.prirelix.android.token.update.TokenInitializer;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shows the newest token's serial, its current one-time password (RFC 6238 TOTP) and the time
 * left in the step, refreshed every second. The clock is synced with the server's Date header
 * each time the screen starts.
 */
public class ShowOTP extends Activity implements View.OnClickListener, TimeSyncListener {

	TextView otpText;
	TextView serialText;
	Button checkUpdateButton;
	ProgressBarWrapper timeLeftBar;

	TokenInitializer.Token tokenData;
	OtpState state;

	final Handler handler = new Handler(Looper.getMainLooper());

	final Runnable refresher = new Runnable() {
		public void run() {
			refresh();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_otp);

		ViewFinder finder = new ViewFinder(this, TAG);
		otpText = finder.findTextView(R.id.txt_otp);
		serialText = finder.findTextView(R.id.txt_serial);
		checkUpdateButton = finder.findButton(R.id.btn_check_update);
		timeLeftBar = new ProgressBarWrapper(this, (ProgressBar) finder.findView(R.id.otp_time_left));
		checkUpdateButton.setOnClickListener(this);

		state = new OtpState(this);
		tokenData = new TokenInitializer(this, new DbErrorHandler(this)).getNewestToken();
		if (tokenData != null) {
			serialText.setText(tokenData.serial);
			timeLeftBar.setMax(tokenData.timeStep);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		state.timeSyncTask = new TimeSyncTask();
		state.timeSyncTask.setTarget(state);
		state.timeSyncTask.addListener(this);
		state.timeSyncTask.execute(getString(R.string.time_sync_url));
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(refresher);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(refresher);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == checkUpdateButton.getId()) {
			new AppUpdateManager(this).checkForUpdate(this);
		}
	}

	@Override
	public void onSuccess(Object target, Integer offsetSeconds) {
		// No Date header from the server gives a null offset: the stored fix stays.
		if (offsetSeconds != null) {
			AppSettings.setTimeFix(this, offsetSeconds);
		}
		refresh();
	}

	@Override
	public void onError(Object target, Throwable error) {
		Log.w(TAG, "time sync failed, keeping the stored time fix", error);
	}

	void refresh() {
		if (tokenData == null) {
			return;
		}
		long now = System.currentTimeMillis() / 1000 + AppSettings.getTimeFix(this);
		int step = tokenData.timeStep;
		state.timeLeft = (int) (step - now % step);
		state.progress = state.timeLeft;
		state.displayText = generateOtp(tokenData.key, now / step, tokenData.otpLength, tokenData.otpChars);
		otpText.setText(state.displayText);
		timeLeftBar.setProgress(state.progress);
	}

	/**
	 * HMAC-SHA1 over the counter with RFC 4226 dynamic truncation, written with the given characters
	 * (their count is the base), most significant first and padded with the first character.
	 */
	static String generateOtp(byte[] key, long counter, int length, String chars) {
		byte[] hash;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
		}
		catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		int offset = hash[hash.length - 1] & 0xf;
		long value = (hash[offset] & 0x7f) << 24 | (hash[offset + 1] & 0xff) << 16
				| (hash[offset + 2] & 0xff) << 8 | (hash[offset + 3] & 0xff);
		int base = chars.length();
		char[] code = new char[length];
		for (int i = length - 1; i >= 0; i--) {
			code[i] = chars.charAt((int) (value % base));
			value /= base;
		}
		return new String(code);
	}

	private static final String TAG = "ShowOTP";
}
