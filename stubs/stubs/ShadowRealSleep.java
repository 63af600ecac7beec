/*
 * Part of the phone stand-in: SystemClock.sleep blocks the calling thread for that time, as on a
 * phone, where Robolectric's clock would only jump ahead.
 */
package stubs;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/** The app's pauses on its receive thread (ProcessSave's 500 ms, key packets) take real time. */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowRealSleep extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		try {
			// An interrupt ends the sleep early. Android's SystemClock.sleep keeps sleeping and
			// only sets the interrupt flag afterwards.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
