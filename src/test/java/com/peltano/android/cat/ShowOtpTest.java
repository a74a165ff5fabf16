package com.peltano.android.cat;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.prirelix.android.token.update.AppSettings;
import com.prirelix.android.token.update.TokenInitializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShowOtpTest {

	@Test
	public void showsTotpOfNewestToken() {
		Application app = RuntimeEnvironment.getApplication();
		OtpConfig.init(app);
		new TokenInitializer(app, new DbErrorHandler(app))
				.initToken(OtpConfig.getInstance(), "SN00000042", "12345678901234567890".getBytes(US_ASCII));
		// 45 s after the epoch is in the same 30 s step as RFC 6238's T = 59 (94287082).
		AppSettings.setTimeFix(app, (int) (45 - System.currentTimeMillis() / 1000));

		ShowOTP screen = Robolectric.buildActivity(ShowOTP.class).setup().get();

		assertEquals("287082", screen.otpText.getText().toString());
		assertEquals("SN00000042", screen.serialText.getText().toString());
		assertEquals(30, screen.timeLeftBar.getMax());
	}

	@Test
	public void clockSyncStoresServerOffset() throws Exception {
		// A raw socket: the JDK's HTTP server writes its own Date header.
		try (ServerSocket server = new ServerSocket(8960, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket client = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), US_ASCII));
					while (!request.readLine().isEmpty()) {
					}
					ZonedDateTime ahead = ZonedDateTime.now(ZoneOffset.UTC).plusSeconds(3600);
					client.getOutputStream().write(("HTTP/1.1 200 OK\r\nDate: "
							+ DateTimeFormatter.RFC_1123_DATE_TIME.format(ahead)
							+ "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(US_ASCII));
				}
				catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}).start();

			Application app = RuntimeEnvironment.getApplication();
			Robolectric.buildActivity(ShowOTP.class).setup();
			Waiter.until(() -> Math.abs(AppSettings.getTimeFix(app) - 3600) <= 2);
		}
	}
}
