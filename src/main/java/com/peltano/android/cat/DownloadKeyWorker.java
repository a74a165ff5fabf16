/*
 * Handles the server's reply to a key download. The reply is Base64-decoded and, when the worker
 * has an encryption key, decrypted with it. The result goes to the activation callback through
 * onResponseData. A failed decryption is reported as a server error instead, and the method
 * returns false.
 */
package com.peltano.android.cat;

import android.content.Context;
import android.util.Log;

import com.prirelix.android.token.update.ActivationCallback;
import com.prirelix.android.token.update.CryptoUtils;

import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.spongycastle.crypto.params.KeyParameter;

public class DownloadKeyWorker extends ServerMessageWorker {

	public DownloadKeyWorker(Context context, String serial, ActivationCallback callback) {
		super(context, serial, callback);
	}

	@Override
	protected void setUserAgent(HttpParams params) {
		super.setUserAgent(params);
		// Set after the super call so this value replaces any user agent the base class put in the
		// params.
		params.setParameter(CoreProtocolPNames.USER_AGENT, "ExampleToken-Android");
	}

	@Override
	protected boolean processResponse(final String text, final String serial) {
		byte[] tokenKey = CryptoUtils.decodeBase64(text);

		byte[] keyBytes = getEncryptionKey();

		// With no encryption key, the Base64-decoded bytes are used as the token key just as they
		// are.
		if (keyBytes != null) {
			KeyParameter key = new KeyParameter(keyBytes);
			tokenKey = CryptoUtils.decrypt(key, tokenKey);
			if (tokenKey == null) {
				Log.e("DownloadKeyWorker", "cannot decrypt the key from server.");
				// This text goes through showServerError's closest-match lookup, so what is shown
				// is the localized message of the nearest server string.
				showServerError(resources.getString(R.string.failed_to_decrypt_server_response_key));
				return false;
			}
		}
		onResponseData(serial, tokenKey);
		return true;
	}

}
