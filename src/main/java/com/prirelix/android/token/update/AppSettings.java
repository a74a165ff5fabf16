/*
 * Static getters and setters over three private SharedPreferences files: "app_pref" holds the
 * integer time_fix, "app_version" holds a version string, and "app_feature" holds chk_pts plus the
 * lock-screen and push-registration flags. Every setter writes one key and commits it at once.
 * Every getter falls back to its default when the stored value has another type, logging the
 * ClassCastException instead of throwing.
 */
package com.prirelix.android.token.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AppSettings {

	/**
	 * Returns 0 both when no time_fix is stored and when the key holds a non-int value, so a
	 * caller cannot tell "no correction" from a bad entry.
	 */
	public static int getTimeFix(Context context) {
		SharedPreferences pref = context.getSharedPreferences("app_pref",
				Context.MODE_PRIVATE);
		int timeFix = 0;
		try {
			timeFix = pref.getInt("time_fix", 0);
		} catch (ClassCastException e) {
			Log.e("AppSettings", "getTimeFixSeconds ClassCastException", e);
		}
		return timeFix;
	}

	public static void setTimeFix(Context context, int timeFix) {
		SharedPreferences pref = context.getSharedPreferences("app_pref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("time_fix", timeFix);
		// commit() writes on the calling thread and returns only when done, so a getter called
		// right after sees the new value.
		editor.commit();
	}

	public static String getAppVersion(Context context) {
		SharedPreferences pref = context.getSharedPreferences("app_version",
				Context.MODE_PRIVATE);
		String v = "";
		try {
			v = pref.getString("app_version", "");
		} catch (ClassCastException e) {
			Log.e("AppSettings", "ClassCastException", e);
		}
		return v;
	}

	public static void setAppVersion(Context context, String server_versionCode) {
		SharedPreferences pref = context.getSharedPreferences("app_version",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("app_version", server_versionCode);
		editor.commit();
	}

	/**
	 * chk_pts shares the "app_feature" file with the two feature flags but has no matching getter
	 * in this class.
	 */
	public static void setChkPts(Context context, String chk_pts) {
		SharedPreferences pref = context.getSharedPreferences("app_feature",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("chk_pts", chk_pts);
		editor.commit();
	}

	/**
	 * Defaults to true, so the lock screen counts as enabled until false has been stored.
	 */
	public static boolean isLockScreenEnabled(Context context) {
		SharedPreferences pref = context.getSharedPreferences("app_feature",
				Context.MODE_PRIVATE);
		boolean enabled = true;
		try {
			enabled = pref.getBoolean("enable_lock_screen", true);
		} catch (ClassCastException e) {
			Log.e("AppSettings", "ClassCastException", e);
		}
		return enabled;
	}

	public static void setLockScreenEnabled(Context context, boolean enabled) {
		SharedPreferences pref = context.getSharedPreferences("app_feature",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("enable_lock_screen", enabled);
		editor.commit();
	}

	public static boolean isRegisteredPush(Context context) {
		SharedPreferences pref = context.getSharedPreferences("app_feature",
				Context.MODE_PRIVATE);
		boolean enabled = false;
		try {
			// The same key string is written by setRegisteredPush; both must change together or
			// the flag always reads back as its false default.
			enabled = pref.getBoolean("registed_push", false);
		} catch (ClassCastException e) {
			Log.e("AppSettings", "ClassCastException", e);
		}
		return enabled;
	}

	public static void setRegisteredPush(Context context, boolean enabled) {
		SharedPreferences pref = context.getSharedPreferences("app_feature",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("registed_push", enabled);
		editor.commit();
	}

}
