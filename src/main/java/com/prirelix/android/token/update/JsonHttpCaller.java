/*
 * Base for API clients that fetch a URL with a GET through Apache HttpClient and parse the body as
 * a JSONObject. callApi wraps requestJson and turns any exception into null; requestJson reads the
 * whole body and hands it to parseJson, which first passes it through transformResult so a
 * subclass can rewrite the text, and which returns null on invalid JSON. A subclass may override
 * getUserAgent to send a User-Agent.
 */
package com.prirelix.android.token.update;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonHttpCaller {

	protected String getUserAgent() {
		return null;
	}

	protected JSONObject requestJson(String urlString) throws Exception {

		HttpParams httpParams = new BasicHttpParams();
		// Only the connect timeout, 3000 ms, is set here.
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		String userAgent = this.getUserAgent();
		if (userAgent != null) {
			httpParams.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		}
		URL url = new URL(urlString);
		HttpGet get = new HttpGet(url.toURI());
		try {
			HttpResponse response = httpClient.execute(get);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			StringBuilder builder = new StringBuilder();
			// readLine strips line breaks, so the body is joined without them before parsing.
			for (String line = null; (line = reader.readLine()) != null;) {
				builder.append(line);
			}
			return parseJson(builder.toString());
		} finally {
			// Runs on every path, so each call builds and discards its own client.
			httpClient.getConnectionManager().shutdown();
		}
	}

	protected JSONObject callApi(String urlString) {
		JSONObject ret = null;
		try {
			ret = requestJson(urlString);
		} catch (Exception e) {
			Log.e("JsonHttpCaller", "failed to call server api: " + urlString,
					e);
		}
		return ret;
	}

	protected String transformResult(String json) {
		return json;
	}

	protected JSONObject parseJson(String result) {
		JSONObject ret = null;
		String content = transformResult(result);
		try {
			ret = new JSONObject(content);
		} catch (JSONException e) {
			Log.e("JsonHttpCaller", "result string convert to json error:", e);
		}
		return ret;
	}
}
