package com.prirelix.android.token.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.peltano.android.cat.R;
import com.peltano.android.cat.ShowOTP;
import com.peltano.android.cat.Waiter;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.TokenServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		TokenServer.stop();
	}

	private ShowOTP clickCheckForUpdate() {
		ShowOTP screen = Robolectric.buildActivity(ShowOTP.class).setup().get();
		screen.findViewById(R.id.btn_check_update).performClick();
		return screen;
	}

	/** Starts a server offering version 1.1 as a file so named, and answers its update dialog with "Update now". */
	private ProgressTaskDialog startDownload(String name, byte[] content) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), content);
		TokenServer.start("--version", "1.1", "--info", "Faster codes", "--file", file.getPath());
		clickCheckForUpdate();
		Waiter.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Faster codes", ((TextView) update.findViewById(android.R.id.message)).getText().toString());

		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Waiter.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressTaskDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return (ProgressTaskDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void updateNowDownloadsAndShowsSavedPath() throws Exception {
		byte[] content = "new release".getBytes("UTF-8");
		ProgressTaskDialog dialog = startDownload("token-1.1.apk", content);
		TextView status = dialog.findViewById(R.id.progress_status);
		String complete = dialog.getContext().getString(R.string.download_complete);
		Waiter.until(() -> complete.equals(status.getText().toString()));

		File saved = new File(Environment.getExternalStorageDirectory(), "downloads/token-1.1.apk");
		assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
		Button button = dialog.findViewById(R.id.button);
		assertEquals("OK", button.getText().toString());

		button.performClick();
		Waiter.until(() -> saved.getAbsolutePath().equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void nameWithoutExtensionIsSavedAsItIs() throws Exception {
		ProgressTaskDialog dialog = startDownload("token", new byte[] { 1 });
		Button button = dialog.findViewById(R.id.button);
		Waiter.until(() -> "OK".equals(button.getText().toString()));
		TextView status = dialog.findViewById(R.id.progress_status);
		assertEquals(dialog.getContext().getString(R.string.download_complete), status.getText().toString());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "downloads/token").exists());
	}

	@Test
	public void sameVersionIsLatestAlreadyAndTheCheckEnds() throws Exception {
		TokenServer.start("--version", "1.0");
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ShowOTP screen = clickCheckForUpdate();
		String latest = screen.getString(R.string.latest_version_already);
		Waiter.until(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof UpdateCheckThread && !before.contains(thread)) {
				thread.join(5000);
				assertFalse(thread.isAlive());
			}
		}
	}

	@Test
	public void cancelButtonCancelsDownload() throws Exception {
		ProgressTaskDialog dialog = startDownload("token-1.1.apk", new byte[1 << 20]);
		dialog.findViewById(R.id.button).performClick();
		Waiter.until(() -> dialog.task.isCancelled());
	}

	@Test
	public void versionsCompareByNumberPartsAndEmptyIsLowest() {
		assertTrue(CryptoUtils.compareVersion("1.0", "1.1") < 0);
		assertTrue(CryptoUtils.compareVersion("1.10", "1.9") > 0);
		assertEquals(0, CryptoUtils.compareVersion("1", "1.0"));
		assertTrue(CryptoUtils.compareVersion(null, "0.1") < 0);
		assertTrue(CryptoUtils.compareVersion("0.1", "") > 0);
	}
}
