package com.velridor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import com.velridor.ebotviewer.CameraActivity;
import com.velridor.ebotviewer.R;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.EBotDevice;

/**
 * J3 the quick control panel: a right-edge swipe opens it, vertical swipes move the focus (which
 * the host leaves touch mode for, so no click) and speak the focused button on the device, a double tap clicks, a
 * horizontal swipe closes it. J4a colour step and J5a contrast from it in the camera state.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelTest extends CameraJob {

	@Test
	public void panelStepsColourSetsContrastAndCloses() throws Exception {
		// The Lite tests start with 1 and 2; this screen starts with 0.
		CameraActivity screen = start(0, CameraActivity.class);
		View panel = screen.findViewById(R.id.control_menu);

		// The swipe starts at x 300, inside the 80 px right edge of the 320 px screen, and moves
		// 120 px left, so it opens the panel.
		phone.swipe(video, 300, 200, 180, 200, 4, 200);
		got("ebot_control_menu_open");
		assertTrue(shown(R.id.control_menu));
		// On opening, the focus starts on "previous colour" and the device speaks it.
		assertEquals("Previous colour", spoken(got("tts")));
		// far mode (the option file's CameraMode 0): no auto scroll and no OCR button
		assertFalse(shown(R.id.auto_scroll));
		assertFalse(shown(R.id.ocr));
		assertTrue(shown(R.id.near_mode));

		// swipe down: focus moves to "next colour" and the device speaks it
		device.clearReceived();
		phone.swipe(panel, 100, 20, 100, 110, 3, 150);
		assertEquals("Next colour", spoken(got("tts")));
		assertEquals(R.id.next_color, screen.getCurrentFocus().getId());

		// double tap clicks the focused button; the device steps its colour and reports it and its contrast
		device.clearReceived();
		phone.touch(panel, 100, 60);
		phone.touch(panel, 100, 60);
		got("camera_color_next");
		assertTrue(phone.waitUntil(() -> osd().equals("White on Black"), 3000));

		// swipe up to "previous colour", double tap: the device steps back
		device.clearReceived();
		phone.run(600);
		phone.swipe(panel, 100, 110, 100, 20, 3, 150);
		assertEquals("Previous colour", spoken(got("tts")));
		phone.touch(panel, 100, 60);
		phone.touch(panel, 100, 60);
		got("camera_color_prev");
		assertTrue(phone.waitUntil(() -> osd().equals(str(R.string.grayscale)), 3000));

		// the seek bar sends camera contrast (data1 = contrast colour, value as a short) and the device reports it
		device.clearReceived();
		SeekBar bar = (SeekBar) screen.findViewById(R.id.control_seekbar);
		phone.swipe(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, bar.getWidth() * 0.9f, bar.getHeight() / 2f, 4, 200);
		int progress = bar.getProgress();
		// The bar starts mid-way and is dragged to 90 % of its width, so the progress must end
		// above 19.
		assertTrue(progress > 19);
		// The screen shows one more than the zero-based progress, so a progress of 30 shows
		// "Contrast 31".
		assertTrue(phone.waitUntil(() -> osd().equals("Contrast " + (progress + 1)), 3000));
		// The value sent is the raw progress, not the number shown on screen.
		assertTrue(phone.waitUntil(() -> lastContrast() == progress, 3000));

		// a horizontal swipe closes the panel
		device.clearReceived();
		phone.swipe(panel, 20, 60, 190, 60, 3, 150);
		got("ebot_control_menu_close");
		assertFalse(shown(R.id.control_menu));
	}


	/**
	 * Gives the value of the last 0x18 frame with a 4-byte body, or -1 if there is none. Bytes 2
	 * and 3 form a little-endian short, so 2C 00 gives 44.
	 */
	int lastContrast() {
		int v = -1;
		for (EBotDevice.Frame f : device.received())
			if (f.data0() == 0x18 && f.body.length == 4)
				v = (f.body[2] & 0xFF) | (f.body[3] & 0xFF) << 8;
		return v;
	}

	/**
	 * The text starts at byte 2 and takes two bytes per UTF-16BE character.
	 */
	static String spoken(EBotDevice.Frame tts) {
		return new String(Arrays.copyOfRange(tts.body, 2, tts.body.length), StandardCharsets.UTF_16BE);
	}
}
