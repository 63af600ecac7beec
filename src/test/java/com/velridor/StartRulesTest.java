package com.velridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HimsOptionManager;
import com.velridor.ebotviewer.CameraActivity;
import com.velridor.ebotviewer.SplashActivity;
import com.velridor.utils.H264Parser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.EBotDevice;
import stubs.Phone;
import stubs.ShadowNativeCall;

/**
 * The rules of the start: only the device's WiFi is accepted, the stored language is the one the app starts in,
 * and the video is decoded at the size its SPS gives, whatever the SPS's length.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

	EBotDevice device = new EBotDevice();
	Phone phone = new Phone();

	@After
	public void stop() {
		phone.shutdown();
		device.stop();
	}

	@Test
	public void aPhoneOnAnotherWifiGetsTheCannotConnectDialogAndNoCameraScreen() throws Exception {
		device.start();
		Phone.joinWifi("HomeNet");
		phone.launch();
		phone.run(4000);

		assertTrue(phone.current() instanceof SplashActivity);
		Dialog dialog = phone.dialog();
		assertNotNull(dialog);
		assertTrue(Phone.texts(dialog.getWindow().getDecorView()).contains("Can't connect to E-bot"));
	}

	@Test
	public void theStoredLanguageIndexIsTheLocaleOfTheStart() throws Exception {
		HimsOptionManager.setData("Language", 2);
		device.start();
		Phone.joinWifi("Ebot-0001");
		phone.launch();

		assertEquals("fr", HIMSApplication.getLocale().getConfiguration().locale.getLanguage());
	}

	@Test
	public void anSpsOfItsOwnLengthGivesTheVideoAtItsSize() throws Exception {
		// a new stream: the parser takes its SPS and PPS again, as on a fresh phone
		H264Parser.clear();
		device.padSps = false;
		device.color = 0x22DD55;
		device.start();
		Phone.joinWifi("Ebot-0001");
		phone.launch();

		assertNotNull(phone.waitFor(CameraActivity.class, 15000));
		assertTrue(phone.waitUntil(() -> {
			Bitmap frame = ShadowNativeCall.lastFrame();
			return frame != null && !frame.isRecycled()
					&& Color.green(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)) > 0xC0;
		}, 10000));
		Bitmap frame = ShadowNativeCall.lastFrame();
		assertEquals(device.width, frame.getWidth());
		assertEquals(device.height, frame.getHeight());
	}
}
