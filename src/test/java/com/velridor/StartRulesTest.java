/*
 * Tests two start rules on fresh device and phone objects: on a WiFi name other than the device's,
 * the app stays on SplashActivity with a can't-connect dialog, and a stored Language index sets
 * the app's locale once launched.
 */
package com.velridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HimsOptionManager;
import com.velridor.ebotviewer.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.EBotDevice;
import stubs.Phone;

/** The rules of the start: only the device's WiFi is accepted, and the stored language is the one the app starts in. */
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
		// The phone runs 4 s with no screen to wait for, and SplashActivity must still be the
		// current activity afterwards.
		phone.run(4000);

		assertTrue(phone.current() instanceof SplashActivity);
		Dialog dialog = phone.dialog();
		assertNotNull(dialog);
		assertTrue(Phone.texts(dialog.getWindow().getDecorView()).contains("Can't connect to E-bot"));
	}

	@Test
	public void theStoredLanguageIndexIsTheLocaleOfTheStart() throws Exception {
		// Stored before the device starts and the app launches, so the start reads index 2 and
		// must give French.
		HimsOptionManager.setData("Language", 2);
		device.start();
		Phone.joinWifi("Ebot-0001");
		phone.launch();

		assertEquals("fr", HIMSApplication.getLocale().getConfiguration().locale.getLanguage());
	}
}
