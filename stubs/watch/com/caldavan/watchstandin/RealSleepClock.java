// Stand-in for the Caldavan watch (a device that can't be had here), part 2: the clock it needs under Robolectric.
// Robolectric's SystemClock.sleep only moves the fake clock, so the app's Bluetooth threads (which loop on short
// sleeps against their own reply time-outs) would race ahead of the watch. While a StandInWatch is installed this
// shadow really sleeps (scaled down 1:10) and then moves the clock. Use it with @Config(shadows = RealSleepClock.class).
package com.caldavan.watchstandin;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(SystemClock.class)
public class RealSleepClock extends ShadowPausedSystemClock {
	static volatile boolean real;

	@Implementation
	protected static void sleep(long ms) {
		if (real && ms > 0) {
			try {
				Thread.sleep(Math.max(1, ms / 10));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		ShadowPausedSystemClock.sleep(ms);
	}
}
