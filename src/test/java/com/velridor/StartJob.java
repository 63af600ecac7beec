/*
 * Checks one start of the app for each device version: a subclass supplies the version number and
 * the camera screen class expected for it, and the shared test starts the device, joins its WiFi,
 * launches the app, then checks the screen, the device's wifi_connect frame, the thumbnail folder
 * and the colour of the drawn video. After each test, stop shuts down the phone and then the
 * device.
 */
package com.velridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.velridor.ebotviewer.R;
import com.velridor.utils.HimsUtils;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import stubs.EBotDevice;
import stubs.Phone;
import stubs.ShadowNativeCall;

/**
 * The start job on one device version: the phone joins the device's WiFi, the app connects, opens
 * the camera screen of that version and draws the device's live video.
 */
public abstract class StartJob {

	protected EBotDevice device = new EBotDevice();
	protected Phone phone = new Phone();

	protected abstract int version();

	protected abstract Class<? extends Activity> cameraScreen();

	@After
	public void stop() {
		phone.shutdown();
		device.stop();
	}

	@Test
	public void startShowsTheLiveVideoOnTheCameraScreenOfTheVersion() throws Exception {
		device.version = version();
		// Set before start, so the centre pixel of the drawn frame is later compared with this
		// colour.
		device.color = 0xCC3322;
		device.start();
		Phone.joinWifi("Ebot-0001");
		phone.launch();

		assertNotNull(phone.waitFor(cameraScreen(), 15000));
		assertNotNull(device.waitFor("wifi_connect", 1000));
		assertTrue(new File(HimsUtils.getHimsPath(R.string.image_uri) + HimsUtils.getString(R.string.thumb_uri)).isDirectory());
		assertTrue(phone.waitUntil(() -> ShadowNativeCall.lastFrame() != null, 10000));
		Bitmap frame = ShadowNativeCall.lastFrame();
		int pixel = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
		// Each channel may differ from the sent colour by up to 12, so red must lie within 0xC0 to
		// 0xD8, which is 192 to 216.
		assertEquals(0xCC, Color.red(pixel), 12);
		assertEquals(0x33, Color.green(pixel), 12);
		assertEquals(0x22, Color.blue(pixel), 12);
	}
}
