/*
 * Fetches the latest app version as JSON by calling the version-check URL taken from the app's
 * string resources.
 */
package com.peltano.android.cat;

import android.content.Context;

import com.prirelix.android.token.update.JsonHttpCaller;

import org.json.JSONObject;

public class AppVersionFetcher extends JsonHttpCaller {

	public JSONObject fetchVersion(Context ctx) {
		return callApi(ctx.getString(R.string.get_app_client_version_url_fmt));
	}
}
