/*
 * The start of the program: the phone stand-in (Robolectric) joins the device's WiFi, starts the
 * E-Bot device stand-in in-process (or uses one already running) and launches the app, runs it for
 * a set time printing each screen it shows, and writes a PNG of the window and of the last decoded
 * video frame to target/phone/.
 *
 *   mvn -q test -Dtest=PhoneStart -Dsurefire.failIfNoSpecifiedTests=false \
 *       [-Dphone.seconds=20] [-Dphone.version=0|1|2] [-Dphone.ssid=Ebot-0001] \
 *       [-Dphone.picture=FILE] [-Dphone.files=DIR] [-Dphone.externalDevice=true]
 */
package stubs;

import android.graphics.Bitmap;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

	@Test
	public void start() throws Exception {
		EBotDevice device = null;
		if (!Boolean.getBoolean("phone.externalDevice")) {
			device = new EBotDevice();
			device.version = Integer.getInteger("phone.version", 0);
			if (System.getProperty("phone.picture") != null)
				device.picture = new File(System.getProperty("phone.picture"));
			if (System.getProperty("phone.files") != null)
				device.filesDir = new File(System.getProperty("phone.files"));
			device.start();
		}
		try {
			Phone.joinWifi(System.getProperty("phone.ssid", "Ebot-0001"));
			Phone phone = new Phone();
			phone.launch();
			phone.run(Integer.getInteger("phone.seconds", 20) * 1000L);

			Bitmap frame = ShadowNativeCall.lastFrame();
			File dir = new File("target/phone");
			phone.writeWindowPng(new File(dir, "window.png"), frame);
			System.out.println("[phone] window: " + new File(dir, "window.png"));
			if (frame != null) {
				Phone.writePng(new File(dir, "frame.png"), frame);
				System.out.println("[phone] last video frame: " + new File(dir, "frame.png"));
			} else {
				System.out.println("[phone] no video frame was decoded");
			}
			phone.shutdown();
		} finally {
			if (device != null)
				device.stop();
		}
	}
}
