/*
 * Measures how far the local clock is from a server's by sending an HTTP HEAD request on a
 * background thread and reading the Date response header. doInBackground keeps any exception in
 * the error field, and onPostExecute uses that field to choose between onSuccess with the offset
 * and onError. The target from setTarget is handed back to listeners unchanged.
 */
package com.prirelix.android.token.update;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TimeSyncTask extends AsyncTask<String, Integer, Integer> {

	private final String logTag = "FixTimeFromURLBase";
	private Throwable error = null;
	private Object target = null;

	private ArrayList<TimeSyncListener> listeners = new ArrayList<TimeSyncListener>();

	public TimeSyncTask() {
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	public void addListener(TimeSyncListener listener) {
		listeners.add(listener);
	}

	public void notifySuccess(Object target, Integer offset) {
		for (TimeSyncListener listener : listeners) {
			listener.onSuccess(target, offset);
		}
	}

	public void notifyError(Object target, Throwable error) {
		for (TimeSyncListener listener : listeners) {
			listener.onError(target, error);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		error = null;
	}

	@Override
	protected Integer doInBackground(String... f_url) {
		return requestServerTimeOffset(f_url[0]);
	}

	/**
	 * get server time by request servers http header
	 */
	private Integer requestServerTimeOffset(String url) {
		Integer offsetSeconds = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpHead httpReq = new HttpHead(url);
			HttpResponse httpRes = httpClient.execute(httpReq);

			Header headerTime = httpRes.getFirstHeader("date");

			// A missing Date header, or a date parseDate cannot read, leaves offsetSeconds null
			// with no error, so listeners get onSuccess with null.
			if (null != headerTime) {
				String hTime = headerTime.getValue().trim();
				Date serverTime = CryptoUtils.parseDate(hTime);
				if (null != serverTime) {
					long localTime = System.currentTimeMillis();
					// Offset is server minus local: a server 90.6 s ahead gives 90600 ms and 90
					// seconds, since integer division truncates toward zero; a server behind gives
					// a negative value.
					long differTime = serverTime.getTime() - localTime;
					offsetSeconds = (int) (differTime / 1000);
				}
			}
		} catch (IOException e) {
			Log.e(logTag, "get time by http url", e);
			error = e;
			// The offset is set to 0 here, but onPostExecute reports the error instead, so this
			// value is not delivered.
			offsetSeconds = 0;
		} catch (Exception e) {
			Log.e(logTag, "get time by http url", e);
			error = e;
			offsetSeconds = 0;
		}
		return offsetSeconds;
	}

	/**
	 * Once the server time offset is fetched
	 * */
	@Override
	protected void onPostExecute(Integer offsetSeconds) {
		super.onPostExecute(offsetSeconds);
		if (error == null) {
			notifySuccess(target, offsetSeconds);
		} else {
			notifyError(target, error);
		}
	}
}
