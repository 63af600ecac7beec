/*
 * Exercises the OCR tab of the menu: each setting, changed by a row tap, a seek-bar swipe or
 * touch, a D-pad key or a device frame, must be stored in the option manager and sent to the
 * device as a named frame. Every test opens the menu, switches to the OCR tab and works in one
 * sub-screen at a time, going back to the menu list between them. The last test checks that each
 * list pick reads back as the single checked row when its screen opens again.
 */
package com.velridor.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.SeekBar;

import com.velridor.common.HimsOptionManager;
import com.velridor.ebotviewer.CameraActivity;
import com.velridor.ebotviewer.OCRVoiceSettingFragment;
import com.velridor.ebotviewer.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11 the OCR tab of an E-Bot, and the rule the list screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class OcrTabTest extends MenuJob {

	@Test
	public void ocrSettingsAreSentAndStored() throws Exception {
		start(0, CameraActivity.class);
		swipeMenuOpen();
		tap(R.id.tab_ocr);
		device.clearReceived();
		tapRow(R.id.menu_list, "OCR language");
		tapRow(R.id.list, "French");	// an extra OCR language beside English
		assertEquals(4, HimsOptionManager.getIntValue("OCRLanguage"));
		// Waits for any frame, then compares the bytes of the last one in full, written by hex as
		// two-digit groups.
		assertTrue(phone.waitUntil(() -> device.lastReceived() != null, 2000));
		assertEquals("21 05 06 00 00 00", ScrollMarkerTest.hex(device.lastReceived().body));	// English and French
		phone.back();

		tapRow(R.id.menu_list, "Page correction");
		tapRow(R.id.list, "Deskew");
		assertEquals(false, HimsOptionManager.getBoolValue("OCRDeskew"));
		// names() serves as the failure message, so a missing frame shows what was sent instead.
		assertNotNull(names().toString(), device.waitFor("tab_ocr_adjust_deskew_id", 2000));
		phone.back();

		tapRow(R.id.menu_list, "Voice settings");
		device.clearReceived();
		// The volume bar sits inside a list row, so it is found through the row, which row() has
		// scrolled into sight.
		SeekBar volume = (SeekBar) row(R.id.list, "Volume").findViewById(R.id.seekbar);
		// Drags from 60% of the width to x = 1, the left end, so the volume must end at 0.
		phone.swipe(volume, volume.getWidth() * 0.6f, volume.getHeight() / 2f, 1, volume.getHeight() / 2f, 6, 300);
		assertEquals(0, HimsOptionManager.getIntValue("TTSVolume"));
		assertNotNull(names().toString(), device.waitFor("menu_ocr_voice_volume", 2000));
		device.send(0x26, 0x0D, 12);	// the device's own volume change redraws the screen
		// The bar is looked up again on each poll, since the list drawn again may hold a new row
		// view.
		assertTrue(phone.waitUntil(() -> ((SeekBar) row(R.id.list, "Volume").findViewById(R.id.seekbar)).getProgress() == 12, 3000));
		assertTrue(shown() instanceof OCRVoiceSettingFragment);
		device.clearReceived();
		tapRow(R.id.list, "Voice on");
		assertTrue(checkedRows(R.id.list).contains("Voice on"));
		assertEquals(true, HimsOptionManager.getBoolValue("TTSVoice"));
		assertNotNull(names().toString(), device.waitFor("menu_ocr_voice_on", 2000));
		phone.back();

		tapRow(R.id.menu_list, "Reading speed");
		device.clearReceived();
		// Reading speed puts its bar straight in the fragment view, not in a list row.
		SeekBar speed = (SeekBar) shown().getView().findViewById(R.id.seekbar);
		// Drags from the middle to the right edge, which must leave the speed at 13.
		phone.swipe(speed, speed.getWidth() * 0.5f, speed.getHeight() / 2f, speed.getWidth() - 1, speed.getHeight() / 2f, 6, 300);
		assertEquals(13, HimsOptionManager.getIntValue("TTSSpeed"));
		assertNotNull(names().toString(), device.waitFor("tab_ocr_tts_speed", 2000));
	}

	/** The reading speed bar moved by keys (a D-pad or keyboard) stores and sends the speed. */
	@Test
	public void readingSpeedByKeysIsStoredAndSent() throws Exception {
		start(0, CameraActivity.class);
		swipeMenuOpen();
		tap(R.id.tab_ocr);
		tapRow(R.id.menu_list, "Reading speed");
		SeekBar speed = (SeekBar) shown().getView().findViewById(R.id.seekbar);
		int old = speed.getProgress();
		device.clearReceived();
		// The bar must hold focus for the key to reach it. One DPAD_LEFT then lowers the speed by
		// exactly one step, for example from 10 to 9.
		assertTrue(speed.requestFocus());
		phone.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(old - 1, speed.getProgress());
		assertEquals(old - 1, HimsOptionManager.getIntValue("TTSSpeed"));
		assertNotNull(names().toString(), device.waitFor("tab_ocr_tts_speed", 2000));
	}

	/** A tap on the volume bar's thumb leaves the bar where it is: the stored volume is sent and kept. */
	@Test
	public void volumeBarTappedOnItsThumbKeepsTheVolume() throws Exception {
		start(0, CameraActivity.class);
		swipeMenuOpen();
		tap(R.id.tab_ocr);
		tapRow(R.id.menu_list, "Voice settings");
		int old = HimsOptionManager.getIntValue("TTSVolume");
		SeekBar volume = (SeekBar) row(R.id.list, "Volume").findViewById(R.id.seekbar);
		device.clearReceived();
		// The touch lands right where the thumb is drawn, so the progress must not change, and the
		// last byte of the frame must still equal the stored volume.
		phone.touch(volume, ScrollMarkerTest.thumbX(volume), volume.getHeight() / 2f);
		stubs.EBotDevice.Frame sent = device.waitFor("menu_ocr_voice_volume", 2000);
		assertNotNull(names().toString(), sent);
		assertEquals(old, sent.body[sent.body.length - 1]);
		assertEquals(old, HimsOptionManager.getIntValue("TTSVolume"));
	}

	/** An option stored from a list pick reads back as the checked row when the list opens again. */
	@Test
	public void listPicksReadBackAsTheCheckedRow() throws Exception {
		start(0, CameraActivity.class);
		swipeMenuOpen();
		tap(R.id.tab_ocr);
		// Each triple is the menu item, the row to pick and the name of the frame that pick must
		// send.
		String[][] picks = { { "OCR area", "Full page", "menu_ocr_area_full_page" },
				{ "OCR display", "Text only", "menu_ocr_display_text_only" },
				{ "Voice type", "Voice type 2", "menu_ocr_voice_type_2" } };
		for (String[] pick : picks) {
			tapRow(R.id.menu_list, pick[0]);
			device.clearReceived();
			tapRow(R.id.list, pick[1]);
			assertNotNull(pick[2], device.waitFor(pick[2], 2000));
			phone.back();
			// Reopening the item must show the check mark from the stored option, not from the
			// tapped row.
			tapRow(R.id.menu_list, pick[0]);
			assertEquals(Arrays.asList(pick[1]), checkedRows(R.id.list));
			phone.back();
		}
		// Each of the three picks is stored as 1 in its option.
		assertEquals(1, HimsOptionManager.getIntValue("OCRFieldMode"));
		assertEquals(1, HimsOptionManager.getIntValue("OCRViewMode"));
		assertEquals(1, HimsOptionManager.getIntValue("TTSType"));
	}
}
