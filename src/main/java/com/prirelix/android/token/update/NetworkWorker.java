package com.prirelix.android.token.update;

import android.util.Log;

import java.security.SecureRandom;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;
import org.spongycastle.util.encoders.Hex;

/**
 * Thread that asks the activation server for a token. The server answers either {"msg": text} or
 * {"sn": serial, "key": base64}; the key is encrypted under a random key of ours when
 * isEncryptNetworkData() says so.
 */
public abstract class NetworkWorker extends Thread {

	protected ActivationCallback callback;

	private ActivationUrlBuilder urlBuilder;

	private byte[] encryptionKey;

	public NetworkWorker(ActivationCallback callback) {
		this.callback = callback;
	}

	public void setUrlBuilder(ActivationUrlBuilder urlBuilder) {
		this.urlBuilder = urlBuilder;
	}

	protected abstract boolean isEncryptNetworkData();

	protected abstract boolean processResponse(String text, String serial);

	protected abstract void onServerMessage(String msg);

	protected abstract void onResponseData(String serial, byte[] tokenKey);

	protected abstract void onFinished();

	protected void setUserAgent(HttpParams params) {
		HttpProtocolParams.setUserAgent(params, "NetworkWorker");
	}

	protected byte[] getEncryptionKey() {
		return encryptionKey;
	}

	@Override
	public void run() {
		try {
			encryptionKey = null;
			if (isEncryptNetworkData()) {
				encryptionKey = new byte[16];
				new SecureRandom().nextBytes(encryptionKey);
			}
			String url = urlBuilder.build(encryptionKey == null ? "" : Hex.toHexString(encryptionKey));

			JSONObject reply = new JsonHttpCaller() {
				@Override
				protected String getUserAgent() {
					HttpParams params = new BasicHttpParams();
					setUserAgent(params);
					return HttpProtocolParams.getUserAgent(params);
				}
			}.requestJson(url);

			if (reply.has("msg")) {
				onServerMessage(reply.getString("msg"));
			}
			else {
				processResponse(reply.getString("key"), reply.getString("sn"));
			}
		}
		catch (Exception e) {
			Log.e("NetworkWorker", "activation request failed", e);
			onServerMessage("-1");
		}
		finally {
			onFinished();
		}
	}
}
