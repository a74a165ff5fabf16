/*
 * Downloads one URL on a background thread to a new file under the external storage "downloads"
 * folder and reports to registered DownloadListener objects. onPreExecute resets the byte counters
 * and sends a zero progress, doInBackground streams the body in 4 KB chunks while publishing
 * (downloaded, total) pairs, and onPostExecute calls onResult with the target and absolute path,
 * or onFailed when no path was produced. The target from setTarget is passed back untouched so a
 * listener can recover its own state.
 */
package com.prirelix.android.token.update;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class DownloadFileTask extends AsyncTask<String, Long, String> {

	private final String taskName = "DownloadFileFromURL";
	/**
	 * Filled from getContentLength, which gives -1 when the size is unknown; that value reaches
	 * listeners as is.
	 */
	private Long totalBytes = 0L;
	private Long downloadedBytes = 0L;
	private Object target = null;

	private ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();

	public DownloadFileTask() {
	}

	void setTarget(Object target) {
		this.target = target;
	}

	public void addListener(DownloadListener listener) {
		listeners.add(listener);
	}

	public void notifyProgress(Long bytesRead, Long totalBytes) {
		for (DownloadListener listener : listeners) {
			listener.onProgress(bytesRead, totalBytes);
		}
	}

	public void notifyResult(Object target, String filePath) {
		for (DownloadListener listener : listeners) {
			listener.onResult(target, filePath);
		}
	}

	public void notifyFailed() {
		for (DownloadListener listener : listeners) {
			listener.onFailed();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// After cancel, onPostExecute is not called, so listeners get only this last progress
		// report and neither onResult nor onFailed.
		notifyProgress(downloadedBytes, totalBytes);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		totalBytes = 0L;
		downloadedBytes = 0L;
		notifyProgress(downloadedBytes, totalBytes);
	}

	// Picks a file name under <external storage>/downloads that does not
	// exist yet, appending "(n)" before the extension when needed.
	File resolveTargetFile(URL url, URLConnection httpconn) {

		File targetFile = null;
		File parentDir = Environment.getExternalStorageDirectory();
		String fileName = null;
		String contentDisposition = httpconn
				.getHeaderField("Content-Disposition");

		do {
			// The regex takes the first quoted filename="..." value, e.g. attachment;
			// filename="dir/app.apk" gives dir/app.apk, which baseName cuts to app.apk.
			if (CryptoUtils.isNotEmpty(contentDisposition)) {
				String regex = "(?<=filename=\").*?(?=\")";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(contentDisposition);
				if (matcher.find()) {
					fileName = baseName(matcher.group());
				}
			}
			if (CryptoUtils.isNotEmpty(fileName))
				break;

			// Without a usable header name the last URL path segment is used, e.g. /files/app.apk
			// gives app.apk.
			fileName = baseName(url.getPath());
		} while (false);

		if (fileName.isEmpty()) {
			fileName = "download";
		}
		// p splits at the last dot so the counter goes before the extension: app.apk with i = 2
		// becomes app(2).apk, and a name with no dot gets the counter at its end.
		int p = fileName.lastIndexOf('.');
		if (p == -1) {
			p = fileName.length();
		}

		String fileNamePrefix = fileName.substring(0, p);
		String fileNameSuffix = fileName.substring(p);

		String parentPath = parentDir + File.separator + "downloads"
				+ File.separator;
		// Tries the plain name, then (1) through (99); if all 100 exist, targetFile stays null and
		// doInBackground writes nothing and reports failure.
		for (int i = 0; i < 100; ++i) {
			String currentFileName;
			if (i == 0) {
				currentFileName = fileName;
			} else {
				currentFileName = fileNamePrefix + "(" + i + ")"
						+ fileNameSuffix;
			}

			File f = new File(parentPath + currentFileName);
			if (!f.exists()) {
				targetFile = f;
				break;
			}
		}
		return targetFile;
	}

	// Keeps only the last path segment of a file name.
	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		int p = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		if (p != -1) {
			name = name.substring(p + 1);
		}
		// A bare "." or ".." becomes empty so the caller falls back to the URL name or to
		// "download".
		if (name.equals(".") || name.equals("..")) {
			return "";
		}
		return name;
	}

	@Override
	protected String doInBackground(String... f_url) {
		int count;
		String filePath = null;
		String fileUrl = f_url[0];
		InputStream in = null;
		OutputStream out = null;
		try {
			URL url = new URL(fileUrl);
			URLConnection httpconn = url.openConnection();
			httpconn.connect();
			totalBytes = (long) httpconn.getContentLength();
			in = url.openStream();
			File targetFile = this.resolveTargetFile(url, httpconn);
			if (targetFile != null) {
				{
					File parent = targetFile.getParentFile();
					if (!parent.exists() && parent != null) {
						parent.mkdirs();
					}
				}

				out = new FileOutputStream(targetFile.getAbsolutePath());
				byte data[] = new byte[4 * 1024];
				// Each chunk is counted and published before it is written; once isCancelled is
				// true the loop stops and the partial file stays on disk.
				while ((count = in.read(data)) != -1) {
					if (this.isCancelled())
						break;
					if (count == 0)
						continue;
					downloadedBytes += count;
					this.publishProgress(downloadedBytes, totalBytes);
					out.write(data, 0, count);
				}
				filePath = targetFile.getAbsolutePath();
			}
		} catch (Exception e) {
			// Any failure, such as a bad URL or an I/O error, leaves filePath null, which
			// onPostExecute turns into onFailed.
			Log.e(taskName, "failed to download from url: " + fileUrl, e);
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
		return filePath;
	}

	/**
	 * Forwards progress to the listeners
	 * */
	@Override
	protected void onProgressUpdate(Long... progress) {
		this.notifyProgress(progress[0], progress[1]);
	}

	/**
	 * Once the file is downloaded
	 * */
	@Override
	protected void onPostExecute(String filePath) {
		if (filePath == null) {
			notifyFailed();
		} else {
			notifyResult(target, filePath);
		}
	}
}
