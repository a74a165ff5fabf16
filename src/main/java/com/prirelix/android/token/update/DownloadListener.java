/*
 * Callbacks a DownloadFileTask delivers on the main thread: progress, the saved file path with the
 * task's target, or failure.
 */
package com.prirelix.android.token.update;

public interface DownloadListener {

	void onProgress(Long bytesRead, Long totalBytes);
	
	void onResult(Object target, String filePath);
	
	void onFailed();

}
