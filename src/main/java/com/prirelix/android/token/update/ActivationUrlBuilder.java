package com.prirelix.android.token.update;

import android.content.Context;

/**
 * Fills the activation URL format resource with the client's key in hex.
 */
public class ActivationUrlBuilder {

	private final String format;

	public ActivationUrlBuilder(Context context, int formatResId) {
		format = context.getString(formatResId);
	}

	public String build(String keyHex) {
		return String.format(format, keyHex);
	}
}
