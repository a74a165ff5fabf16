package com.prirelix.android.token.update;

public interface VersionInfo {

	public String getVersionName();

	public int getVersionCode();

	public boolean isForced();

	public int getFileSize();
}
