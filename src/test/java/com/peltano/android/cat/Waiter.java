package com.peltano.android.cat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the main looper one task at a time until a condition set by the app's threads holds, so
 * that nothing queued after the task that met it has run yet.
 */
public class Waiter {

	public static void until(BooleanSupplier condition) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("condition not met within 10 s");
			}
			if (!main.isIdle()) {
				main.runOneTask();
				continue;
			}
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
