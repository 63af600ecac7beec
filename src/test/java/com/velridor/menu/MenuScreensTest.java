/*
 * Drives the settings menu of the app with Robolectric, on a device set to version 0, and checks
 * where each tap, swipe, key or device frame leads, which frames the device receives and what the
 * option manager stores. Each test calls start from MenuJob, and most then call swipeMenuOpen, so
 * they begin on the camera screen with the options list in front. An item that opens a fragment
 * keeps the menu activity in front and fills shown(). An item that opens an activity replaces the
 * current activity instead. Checks on received frames come after clearReceived, so frames sent
 * earlier, such as the startup ones, cannot match.
 */
package com.velridor.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HimsOptionManager;
import com.velridor.ebotviewer.AutoScrollFragment;
import com.velridor.ebotviewer.CameraActivity;
import com.velridor.ebotviewer.ColorFragment;
import com.velridor.ebotviewer.ContrastActivity;
import com.velridor.ebotviewer.DirectionActivity;
import com.velridor.ebotviewer.HIMSMenuActivity;
import com.velridor.ebotviewer.ImageListActivity;
import com.velridor.ebotviewer.InformationFragment;
import com.velridor.ebotviewer.InitFragment;
import com.velridor.ebotviewer.JoystickFragment;
import com.velridor.ebotviewer.LanguageFragment;
import com.velridor.ebotviewer.MarkerFragment;
import com.velridor.ebotviewer.OCRFieldFragment;
import com.velridor.ebotviewer.OCRLanguageFragment;
import com.velridor.ebotviewer.OCRScreenFragment;
import com.velridor.ebotviewer.OCRTTSSpeedFragment;
import com.velridor.ebotviewer.OCRTTSTypeFragment;
import com.velridor.ebotviewer.OCRViewFragment;
import com.velridor.ebotviewer.OCRVoiceSettingFragment;
import com.velridor.ebotviewer.R;
import com.velridor.ebotviewer.ViewModeFragment;
import com.velridor.ebotviewer.WiFiFragment;
import com.velridor.utils.HimsUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menu itself and the options-tab jobs of an E-Bot (version 0) in distance mode. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest extends MenuJob {

	@Test
	public void menuOpensMovesBetweenTabsAndSubMenusAndCloses() throws Exception {
		start(0, CameraActivity.class);
		swipeMenuOpen();
		// The menu opens on the options tab, so its rows such as Colour and Contrast show beside
		// the tab names.
		assertTrue(screen().containsAll(Arrays.asList("Options", "OCR", "Save", "Colour", "Contrast")));
		tap(R.id.tab_ocr);
		assertTrue(screen().containsAll(Arrays.asList("OCR area", "OCR language")));
		// The OCR tab replaces the rows of the list, so an options-only item such as Colour is no
		// longer on screen.
		assertFalse(screen().contains("Colour"));
		tap(R.id.tab_save);
		assertTrue(screen().contains("Saved images"));
		// R.id.options is the options tab: tapping it brings back the options rows before Colour
		// is looked up.
		tap(R.id.options);
		tapRow(R.id.menu_list, "Colour");
		// Colour opens a fragment inside the menu activity, and the sec_menu breadcrumb shows its
		// name.
		assertTrue(shown() instanceof ColorFragment);
		assertEquals("Colour", text(R.id.sec_menu));
		tap(R.id.first_menu);	// the breadcrumb goes back to the list
		// shown() returns null once only the list is left, which is how the test knows the
		// sub-screen closed.
		assertNull(shown());
		tapRow(R.id.menu_list, "Marker");
		assertTrue(shown() instanceof MarkerFragment);
		// BACK from a sub-screen pops only the fragment, so the menu activity stays in front.
		phone.back();
		assertNull(shown());
		phone.back();	// BACK on the list closes the menu
		assertNotNull(phone.waitFor(CameraActivity.class, 2000));
	}

	@Test
	public void deviceMenuKeyOpensTheMenu() throws Exception {
		start(0, CameraActivity.class);
		// This time a frame from the device opens the menu, not a swipe, so the menu activity is
		// waited for rather than asserted at once.
		device.send(0x26, 0x05, 0);
		assertNotNull(phone.waitFor(HIMSMenuActivity.class, 3000));
		assertTrue(screen().contains("Colour"));
		tapRow(R.id.menu_list, "Marker");
		assertTrue(shown() instanceof MarkerFragment);
		device.send(0x01, 0x80);	// joystick MENU goes back, as BACK does
		// shown() is polled because the effect of the frame need not be visible when send returns.
		assertTrue(phone.waitUntil(() -> shown() == null, 2000));

		// The Marker row is chosen by its position rather than by a tap, so that ENTER has to open
		// whichever row is selected.
		ListView list = (ListView) phone.view(R.id.menu_list);
		// row() scrolls Marker into sight first, so getPositionForView has a row view to work
		// from.
		int marker = list.getPositionForView(row(R.id.menu_list, "Marker"));
		list.requestFocus();	// as the joystick would
		list.setSelection(marker);
		device.send(0x01, 0x01, 0);	// joystick ENTER
		assertTrue(phone.waitUntil(() -> shown() instanceof MarkerFragment, 2000));
	}

	/** Each options-tab and OCR-tab item of the menu opens its own screen. */
	@Test
	public void eachTabItemOpensItsScreen() throws Exception {
		start(0, CameraActivity.class);
		swipeMenuOpen();
		// Each pair holds a row text and the screen class it must open, with fragments and
		// activities mixed.
		Object[][] options = { { "Colour", ColorFragment.class }, { "Contrast", ContrastActivity.class },
				{ "Marker", MarkerFragment.class }, { "View direction", DirectionActivity.class },
				{ "Joystick speed", JoystickFragment.class }, { "View mode", ViewModeFragment.class },
				{ "Language", LanguageFragment.class }, { "Wi-Fi", WiFiFragment.class },
				{ "Information", InformationFragment.class }, { "Reset", InitFragment.class } };
		Object[][] ocr = { { "OCR area", OCRFieldFragment.class }, { "OCR display", OCRViewFragment.class },
				{ "Voice type", OCRTTSTypeFragment.class }, { "Reading speed", OCRTTSSpeedFragment.class },
				{ "OCR language", OCRLanguageFragment.class }, { "Page correction", OCRScreenFragment.class },
				{ "Voice settings", OCRVoiceSettingFragment.class } };
		// The options items are checked before the OCR items, and every item taps its tab again,
		// so each one starts from a fresh list.
		opensEach(R.id.options, options);
		opensEach(R.id.tab_ocr, ocr);
		// Saved images is the single save-tab item checked here, and it opens its own activity.
		tap(R.id.tab_save);
		tapRow(R.id.menu_list, "Saved images");
		assertNotNull(phone.waitFor(ImageListActivity.class, 2000));
	}

	/**
	 * For each item, reselects the tab, taps the row, checks the screen and goes back, so the next
	 * item starts from the list again.
	 */
	private void opensEach(int tab, Object[][] items) {
		for (Object[] item : items) {
			tap(tab);
			tapRow(R.id.menu_list, (String) item[0]);
			Class<?> screen = (Class<?>) item[1];
			// An Activity class is checked against the activity in front, and after BACK the test
			// waits for the menu. Any other class is taken as a fragment in the menu, whose
			// breadcrumb must equal the row text. For example, Contrast passes when
			// ContrastActivity is current, and Marker passes when shown() is a MarkerFragment and
			// sec_menu reads Marker.
			if (android.app.Activity.class.isAssignableFrom(screen)) {
				assertTrue(item[0] + " opens " + screen.getSimpleName(), screen.isInstance(phone.current()));
				phone.back();
				assertNotNull(phone.waitFor(HIMSMenuActivity.class, 2000));
			} else {
				assertTrue(item[0] + " opens " + screen.getSimpleName(), screen.isInstance(shown()));
				assertEquals(item[0], text(R.id.sec_menu));
				// BACK pops only the fragment here, so there is no other activity to wait for.
				phone.back();
			}
		}
	}

	/** J8: the focus-lock and voice-guide switches of the options list. */
	@Test
	public void focusLockAndVoiceGuideSwitches() throws Exception {
		start(0, CameraActivity.class);
		swipeMenuOpen();
		// Cleared so that the focus-lock frame waited for next can only come from the tap.
		device.clearReceived();
		tapRow(R.id.menu_list, "Focus lock");
		assertNotNull(device.waitFor("tab_options_focus_lock_on", 2000));
		// the device reports the lock, and the switch of a redrawn list shows it
		assertTrue(phone.waitUntil(() -> HimsOptionManager.getBoolValue("FocusLock"), 2000));
		// The voice guide value is read before the tap, so the check holds whichever way it
		// started: one tap must invert it.
		boolean guide = HimsOptionManager.getBoolValue("VoiceGuide");
		tapRow(R.id.menu_list, "Voice guide");
		assertEquals(!guide, HimsOptionManager.getBoolValue("VoiceGuide"));
		// The trip through the OCR tab makes the options list be drawn again, so the check marks
		// read below come from the stored options and not only from the tapped views.
		tap(R.id.tab_ocr);
		tap(R.id.options);
		assertTrue(checkedRows(R.id.menu_list).containsAll(Arrays.asList("Focus lock")));
		assertEquals(!guide, checkedRows(R.id.menu_list).contains("Voice guide"));
	}

	/** J14: the list of the device's country, the pick sent and stored, the menu drawn again. */
	@Test
	public void languagePickIsSentStoredAndTheMenuRedrawn() throws Exception {
		start(0, CameraActivity.class);
		device.send(0x26, 0x12, 0);	// the device's country code: West Europe
		// Gives the app 300 ms to act on the country frame before the menu and its language list
		// are built.
		phone.run(300);
		swipeMenuOpen();
		tapRow(R.id.menu_list, "Language");
		// rows() scrolls through the whole list, so languages below the first screenful are found
		// as well. Korean must be absent for this country.
		assertTrue(rows(R.id.list).containsAll(Arrays.asList("English (UK)", "French", "Catalan")));
		assertFalse(rows(R.id.list).contains("Korean"));
		device.clearReceived();
		tapRow(R.id.list, "French");
		assertNotNull(device.waitFor("menu_language_french", 2000));
		// The one French pick stores two options, with different numbers: 2 for Language and 4 for
		// OCRLanguage.
		assertEquals(2, HimsOptionManager.getIntValue("Language"));
		assertEquals(4, HimsOptionManager.getIntValue("OCRLanguage"));
		assertTrue(shown() instanceof LanguageFragment);
		assertEquals(Arrays.asList("French"), checkedRows(R.id.list));
		// The menu list, read again, now shows the French names of its items, while the language
		// fragment stays shown.
		assertTrue(rows(R.id.menu_list).containsAll(Arrays.asList("Couleur", "Langue")));
	}

	/** J16: the information list shows the battery text the device answers. */
	@Test
	public void informationShowsTheBatteryTheDeviceReports() throws Exception {
		// The battery text is set before start, so the device answers with it whenever the app
		// asks.
		device.battery = "57%";
		start(0, CameraActivity.class);
		swipeMenuOpen();
		tapRow(R.id.menu_list, "Information");
		assertTrue(screen().contains("Software version: 1.0"));
		// The battery request gets a longer wait than the other frames, and then the screen is
		// polled until the answer's text shows.
		assertNotNull(device.waitFor("information_battery_id", 8000));
		assertTrue(phone.waitUntil(() -> screen().contains("Battery: 57%"), 3000));
		assertTrue(shown() instanceof InformationFragment);
	}

	/** J17: reset options rewrites the option file from the raw defaults and tells the device. */
	@Test
	public void resetRewritesTheOptionFileAndTellsTheDevice() throws Exception {
		start(0, CameraActivity.class);
		// A value other than 0 is set first, so the reset has something to undo.
		HimsOptionManager.setData("JoyStickSpeed", 2);
		swipeMenuOpen();
		tapRow(R.id.menu_list, "Reset");
		// Cleared after the Reset screen opens, so only the frames from confirming the reset
		// count.
		device.clearReceived();
		tapRow(R.id.list, "Reset options");
		// Nothing is reset until the dialog's positive button is pressed.
		phone.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(device.waitFor("option_init_options_id", 2000));
		assertEquals(0, HimsOptionManager.getIntValue("JoyStickSpeed"));
		// Reads the option file from disk as text, so the check proves the reset reached the file
		// and not only the value in memory.
		String file = new String(Files.readAllBytes(Paths.get(HimsUtils.getHimsFileName("optionFile.txt"))));
		assertTrue(file.contains("<key>JoyStickSpeed</key><value>0</value>"));
	}

	/** J18: joystick speed, view mode and the distance-view direction. */
	@Test
	public void joystickViewModeAndDirection() throws Exception {
		start(0, CameraActivity.class);
		swipeMenuOpen();
		tapRow(R.id.menu_list, "Joystick speed");
		device.clearReceived();
		// Fast is stored as 2, and it must come back as the only checked row when the screen opens
		// again.
		tapRow(R.id.list, "Fast");
		assertNotNull(device.waitFor("menu_joystick_fast", 2000));
		assertEquals(2, HimsOptionManager.getIntValue("JoyStickSpeed"));
		phone.back();
		tapRow(R.id.menu_list, "Joystick speed");
		assertEquals(Arrays.asList("Fast"), checkedRows(R.id.list));
		phone.back();

		tapRow(R.id.menu_list, "View mode");
		device.clearReceived();
		tapRow(R.id.list, "Near view");
		assertNotNull(device.waitFor("menu_view_mode_near", 2000));
		phone.back();

		device.clearReceived();
		tapRow(R.id.menu_list, "View direction");
		// View direction opens its own activity, where a vertical swipe over the video moves the
		// camera.
		DirectionActivity direction = phone.waitFor(DirectionActivity.class, 2000);
		assertNotNull(direction);
		android.view.View video = phone.view(R.id.videoSurface);
		phone.swipe(video, video.getWidth() / 2f, video.getHeight() * 0.9f, video.getWidth() / 2f,
				video.getHeight() * 0.1f, 10, 400);	// the camera moves up
		tap(R.id.ok);
		assertNotNull(phone.waitFor(HIMSMenuActivity.class, 2000));
		// Collects the non-tts frames in order as name-plus-bytes strings. The first must be the
		// open frame, the last must be the OK frame, and some drag-up frame must be among them.
		java.util.List<String> sent = new java.util.ArrayList<String>();
		for (stubs.EBotDevice.Frame f : device.received())
			if (!f.is("tts"))
				sent.add(f.toString());
		assertEquals("menu_options_view_direction [20 0b 01]", sent.get(0));	// open
		assertTrue(sent.toString(), sent.stream().anyMatch(f -> f.startsWith("camera_1p_drag_up")));
		assertEquals("menu_options_view_direction [20 0b 02]", sent.get(sent.size() - 1));	// OK
	}
}
