/*
 * Update details from fetchUpdateInfo: latestVersion is compared with the installed version,
 * downloadUrl is downloaded, message appears in the prompt and notice goes to showResult.
 */
package com.prirelix.android.token.update;

public class UpdateInfo {
	public String latestVersion;
	public String downloadUrl;
	public String message;
	public String notice;
	final UpdateManagerBase manager;
	
	public UpdateInfo(UpdateManagerBase manager) {
		this.manager = manager;
	}
}
