/*
 * Stands in for SystemClock.sleep under Robolectric. On the main looper's thread it defers to
 * ShadowPausedSystemClock, which only moves the paused clock. On any other thread it blocks in
 * Thread.sleep for the real time.
 */
package com.calvivio.hospital;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import android.os.Looper;
import android.os.SystemClock;

/**
 * Plays the device's clock for worker threads: SystemClock.sleep really waits there, as on a
 * phone, instead of only moving Robolectric's clock (which lets a loop such as Splash's animation
 * thread spin without pause). On the main thread it stays Robolectric's.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class DeviceSleepShadow extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		// Looper.myLooper() is null on a plain worker thread, so only the main thread matches
		// here.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ShadowPausedSystemClock.sleep(millis);
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again so the caller's loop can still see the interrupt and
			// stop.
			Thread.currentThread().interrupt();
		}
	}
}
