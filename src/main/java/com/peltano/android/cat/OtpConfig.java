/*
 * Supplies the token's OTP settings to the initializer as a VersionInfo. The length and character
 * set are static fields that init fills with the first entry of two resource arrays. The time step
 * is fixed at 30 and isForced is false. init must run before the getters, or they return 0 and
 * null.
 */
package com.peltano.android.cat;

import android.content.Context;

import com.prirelix.android.token.update.VersionInfo;

/**
 * getOtpLength returns the OTP length and getOtpChars the OTP character set, both loaded by
 * init.
 */
public class OtpConfig implements VersionInfo {

	static int otpLength;
	static String otpChars;

	private static OtpConfig instance = null;

	public static OtpConfig getInstance() {
		if (instance == null) {
			instance = new OtpConfig();
		}
		return instance;
	}

	OtpConfig() {
	}

	public static synchronized void init(final Context ctx) {
		// Only element 0 of each array is used, so an empty array throws
		// ArrayIndexOutOfBoundsException.
		otpLength = ctx.getResources().getIntArray(R.array.otp_len_values)[0];
		otpChars = ctx.getResources().getStringArray(R.array.otp_chars_values)[0];
	}

	@Override
	public int getTimeStep() {
		return 30;
	}

	@Override
	public int getOtpLength() {
		return otpLength;
	}

	@Override
	public String getOtpChars() {
		return otpChars;
	}

	@Override
	public boolean isForced() {
		return false;
	}
}
