package com.velridor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import com.velridor.common.HimsOptionManager;
import com.velridor.ebotviewer.LiteAdvanceActivity;
import com.velridor.ebotviewer.LiteBasicActivity;
import com.velridor.ebotviewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera-screen jobs the Lite screens offer: their panels (J3, J4a, J5a, J8 focus lock), OCR (J6) and freeze (J7) on Lite Advance. */
@RunWith(RobolectricTestRunner.class)
public class LiteCameraTest extends CameraJob {

	@Test
	public void liteBasicPanelColourContrastFocusLock() throws Exception {
		LiteBasicActivity screen = start(1, LiteBasicActivity.class);
		openPanel();
		// The Lite Basic panel has neither OCR nor near mode.
		assertFalse(shown(R.id.ocr));
		assertFalse(shown(R.id.near_mode));
		tapButton(R.id.next_color);
		got("camera_color_next");
		assertTrue(phone.waitUntil(() -> osd().equals("White on Black"), 3000));

		device.clearReceived();
		SeekBar bar = (SeekBar) screen.findViewById(R.id.control_seekbar);
		phone.swipe(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, bar.getWidth() * 0.9f, bar.getHeight() / 2f, 4, 200);
		assertTrue(phone.waitUntil(() -> osd().equals("Contrast " + (bar.getProgress() + 1)), 3000));
		// Any frame with data0 0x18 counts here; its contents are not checked.
		assertTrue(phone.waitUntil(() -> device.received().stream().anyMatch(f -> f.data0() == 0x18), 3000));

		tapButton(R.id.focuslock);
		got("tab_options_focus_lock_on");
		// The status text appears only after the device answers, so it is awaited.
		assertTrue(phone.waitUntil(() -> shown(R.id.status_focus), 3000));

		// swipes up walk the panel's loop back from "previous colour": focus lock, then "next colour"
		View panel = screen.findViewById(R.id.control_menu);
		// Each swipe up, 600 ms after the last gesture, moves the focus one button and wraps
		// around the loop.
		phone.run(600);
		phone.swipe(panel, 100, 110, 100, 20, 3, 150);
		// The focus lock sits above "previous colour" in this loop.
		assertEquals(R.id.focuslock, screen.getCurrentFocus().getId());
		phone.run(600);
		phone.swipe(panel, 100, 110, 100, 20, 3, 150);
		assertEquals(R.id.next_color, screen.getCurrentFocus().getId());
	}

	@Test
	public void liteAdvanceOcrAndFreeze() throws Exception {
		// Lite Advance offers OCR only after the device reports near mode.
		start(2, LiteAdvanceActivity.class);
		// OCR is offered in near mode: the device reports it
		osdAfter(0x02, 1, "Near view");
		openPanel();
		tapButton(R.id.ocr);
		got("ocr_start");
		// The status bar hides during OCR and comes back after "OCR off".
		assertTrue(phone.waitUntil(() -> !shown(R.id.status_container), 3000));
		phone.touch(video, 160, 200);
		got("ocr_play");
		openPanel();
		tapButton(R.id.ocr_off);
		got("ocr_exit");
		assertTrue(phone.waitUntil(() -> shown(R.id.status_container), 3000));

		// freeze: the device freezes, a double tap asks to unfreeze, the device's answer gives back the camera
		device.send(0x26, 0x07, 1);
		phone.run(1100);
		// pinch: each zoom-in step raises the stored level, and release sends only the stop
		int level = HimsOptionManager.getIntValue("ImageZoomLevel");
		device.clearReceived();
		phone.twoFingers(video, 120, 200, 90, 200, 200, 200, 240, 200, 3, 150);
		got("freeze_zoom_stop");
		// This gives the stored level time to settle before it is read.
		phone.run(300);
		assertTrue(HimsOptionManager.getIntValue("ImageZoomLevel") > level);
		assertEquals(HimsOptionManager.getIntValue("ImageZoomLevel") - level, device.received().stream().filter(f -> f.is("freeze_zoom_in")).count());
		// two fingers drag left together, one a little up and one a little down: the previous colour, no zoom
		phone.run(1100);
		device.clearReceived();
		phone.twoFingers(video, 200, 150, 100, 148, 200, 250, 100, 252, 4, 200);
		got("freeze_color_prev");
		assertNull(find("freeze_zoom_in"));
		phone.run(1100);
		device.clearReceived();
		phone.touch(video, 160, 200);
		phone.touch(video, 160, 200);
		got("camera_freeze_off");
		phone.run(1100);
		// Once unfrozen, the same pinch sends camera zoom and not freeze zoom.
		phone.twoFingers(video, 120, 200, 90, 200, 200, 200, 230, 200, 3, 150);
		got("camera_mode_zoom_in");
	}
}
