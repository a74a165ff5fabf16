package com.peltano.android.cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.Base64;
import android.view.View;

import com.prirelix.android.token.update.ActivationCallback;
import com.prirelix.android.token.update.TokenInitializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.TokenServer;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

	@Before
	public void forgetOtpConfig() {
		// Static state outlives a test: the launch has to load it again.
		OtpConfig.otpLength = 0;
		OtpConfig.otpChars = null;
	}

	@After
	public void stopServer() {
		TokenServer.stop();
	}

	private WelcomeApp launch() {
		return Robolectric.buildActivity(WelcomeApp.class).setup().get();
	}

	@Test
	public void launchStoresAndShowsToken() throws Exception {
		TokenServer.start();
		WelcomeApp app = launch();
		Waiter.until(() -> app.initSuccessArea.getVisibility() == View.VISIBLE);

		assertEquals("SN00000001", app.serialNumberText.getText().toString());
		assertEquals(View.VISIBLE, app.initSuccessButtonArea.getVisibility());
		assertEquals(View.GONE, app.reactivateButtonArea.getVisibility());
		TokenInitializer.Token token = new TokenInitializer(app, null).getNewestToken();
		assertEquals("SN00000001", token.serial);
		assertEquals(20, token.key.length);
		assertEquals(6, token.otpLength);
		assertEquals("0123456789", token.otpChars);
	}

	@Test
	public void refusalShowsMappedTextAndReactivateRetries() throws Exception {
		TokenServer.start("--max-activations", "0");
		WelcomeApp app = launch();
		Waiter.until(() -> app.reactivateButtonArea.getVisibility() == View.VISIBLE);

		String[] serverTexts = app.getResources().getStringArray(R.array.service_msg_array);
		String[] displayTexts = app.getResources().getStringArray(R.array.display_msg_array);
		int pos = Arrays.asList(serverTexts).indexOf("activation limit reached");
		assertEquals(displayTexts[pos], ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, app.errorMsgArea.getVisibility());

		TokenServer.stop();
		TokenServer.start();
		Waiter.until(() -> app.worker == null);
		app.reactivateButton.performClick();
		Waiter.until(() -> app.initSuccessArea.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, app.errorMsgArea.getVisibility());
	}

	@Test
	public void unreachableServerShowsUnrecognizedMessage() {
		WelcomeApp app = launch();
		Waiter.until(() -> app.reactivateButtonArea.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.unrecognized_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storingSameSerialAgainShowsDatabaseError() throws Exception {
		TokenServer.start();
		WelcomeApp app = launch();
		Waiter.until(() -> app.initSuccessArea.getVisibility() == View.VISIBLE);

		long id = new TokenInitializer(app, new DbErrorHandler(app))
				.initToken(OtpConfig.getInstance(), "SN00000001", new byte[20]);
		assertEquals(-1, id);
		String prefix = app.getString(R.string.db_error_msg_fmt, "");
		Waiter.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(prefix));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("UNIQUE"));
	}

	@Test
	public void undecryptableKeyShowsMappedText() {
		Application context = RuntimeEnvironment.getApplication();
		List<String> errors = new ArrayList<>();
		DownloadKeyWorker worker = new DownloadKeyWorker(context, null, new ActivationCallback() {
			public void showError(String msg) {
				errors.add(msg);
			}

			public void onKeyReceived(String serial, byte[] tokenKey) {
				fail("no key from an undecryptable reply");
			}

			public void onWorkerFinished() {
			}
		}) {
			@Override
			protected byte[] getEncryptionKey() {
				return new byte[16];
			}
		};

		assertFalse(worker.processResponse(Base64.encodeToString(new byte[32], Base64.DEFAULT), "SN00000001"));
		String[] displayTexts = context.getResources().getStringArray(R.array.display_msg_array);
		assertEquals(Arrays.asList(displayTexts[3]), errors);
	}

	@Test
	public void levenshteinDistanceAndClosestMatch() {
		assertEquals(3, LevenshteinMatcher.distance("kitten", "sitting"));
		assertEquals(6, LevenshteinMatcher.distance("kitten", ""));
		assertEquals("aa", LevenshteinMatcher.findClosest("ab", new String[] { "aa", "bb" }));
	}
}
