/*
 * Shows each database error to the user as a long toast, built from a localized format string and
 * the exception.
 */
package com.peltano.android.cat;

import android.content.Context;
import android.database.SQLException;
import android.widget.Toast;

import com.prirelix.android.token.update.DbErrorListener;

public class DbErrorHandler implements DbErrorListener {

	Context context;

	public DbErrorHandler(final Context context) {
		this.context = context;
	}

	@Override
	public void onDatabaseError(SQLException e) {
		String msgFormat = context.getResources().getString(R.string.db_error_msg_fmt);
		// The exception itself is passed as the format argument, so its string form fills the
		// placeholder in the resource text.
		String error = String.format(msgFormat, e);
		Toast.makeText(context, error, Toast.LENGTH_LONG).show();
	}

}
