package com.prirelix.android.token.update;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stores activated tokens in SQLite and reads the newest one back, with the OTP length, characters
 * and time step in seconds that a VersionInfo gives.
 */
public class TokenInitializer extends SQLiteOpenHelper {

	private final DbErrorListener errorListener;

	public TokenInitializer(Context context, DbErrorListener errorListener) {
		super(context, "tokens.db", null, 1);
		this.errorListener = errorListener;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE token (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " serial TEXT NOT NULL UNIQUE, key BLOB NOT NULL, otp_len INTEGER NOT NULL,"
				+ " otp_chars TEXT NOT NULL, time_step INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the new token's row id, or -1 when it could not be stored; the error then goes to
	 * the listener on the main thread.
	 */
	public long initToken(VersionInfo otpConfig, String serial, byte[] key) {
		ContentValues values = new ContentValues();
		values.put("serial", serial);
		values.put("key", key);
		values.put("otp_len", otpConfig.getOtpLength());
		values.put("otp_chars", otpConfig.getOtpChars());
		values.put("time_step", otpConfig.getTimeStep());
		try {
			return getWritableDatabase().insertOrThrow("token", null, values);
		}
		catch (final SQLException e) {
			Log.e("TokenInitializer", "failed to store token " + serial, e);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					errorListener.onDatabaseError(e);
				}
			});
			return -1;
		}
		finally {
			close();
		}
	}

	/**
	 * The most recently stored token, or null when there is none.
	 */
	public Token getNewestToken() {
		Cursor c = getReadableDatabase().rawQuery("SELECT serial, key, otp_len, otp_chars, time_step"
				+ " FROM token ORDER BY _id DESC LIMIT 1", null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			return new Token(c.getString(0), c.getBlob(1), c.getInt(2), c.getString(3), c.getInt(4));
		}
		finally {
			c.close();
			close();
		}
	}

	public static class Token {
		public final String serial;
		public final byte[] key;
		public final int otpLength;
		public final String otpChars;
		public final int timeStep;

		Token(String serial, byte[] key, int otpLength, String otpChars, int timeStep) {
			this.serial = serial;
			this.key = key;
			this.otpLength = otpLength;
			this.otpChars = otpChars;
			this.timeStep = timeStep;
		}
	}
}
