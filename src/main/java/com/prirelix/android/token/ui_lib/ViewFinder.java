package com.prirelix.android.token.ui_lib;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Looks up an activity's views by id, logging under the given tag when one is missing.
 */
public class ViewFinder {

	private final Activity activity;
	private final String tag;

	public ViewFinder(Activity activity, String tag) {
		this.activity = activity;
		this.tag = tag;
	}

	public View findView(int id) {
		View view = activity.findViewById(id);
		if (view == null) {
			Log.w(tag, "no view with id 0x" + Integer.toHexString(id));
		}
		return view;
	}

	public TextView findTextView(int id) {
		return (TextView) findView(id);
	}

	public Button findButton(int id) {
		return (Button) findView(id);
	}
}
