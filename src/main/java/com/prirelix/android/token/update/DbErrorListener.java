package com.prirelix.android.token.update;

import android.database.SQLException;

public interface DbErrorListener {

	void onDatabaseError(SQLException e);
}
