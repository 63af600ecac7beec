package com.velridor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velridor.ebotviewer.CameraActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.EBotDevice;

/** J7: the device freezes the picture (26 07 01); the freeze gestures; a double tap unfreezes; the bottom quarter starts OCR. */
@RunWith(RobolectricTestRunner.class)
public class FreezeTest extends CameraJob {

	@Test
	public void freezeGesturesAndUnfreeze() throws Exception {
		start(0, CameraActivity.class);
		// The device's 26 07 01 puts the screen in the freeze state.
		device.send(0x26, 0x07, 1);
		phone.run(300);

		// one finger drags down: direction, stop
		phone.swipe(video, 100, 20, 100, 340, 8, 400);
		got("freeze_1p_drag_down");
		got("freeze_1p_drag_stop");
		// While frozen, a drag sends freeze codes and no camera drag code.
		assertNull(find("camera_1p_drag_down"));

		// a vertical drag in the right quarter steps the image contrast
		phone.run(1100);
		device.clearReceived();
		// x 280 is in the right quarter (240 to 320 of 320), and moving upwards gives contrast up.
		phone.swipe(video, 280, 340, 280, 20, 8, 400);
		got("freeze_image_contrast_up");

		// pinch: zoom-in steps, and release ends with the stop (F21)
		phone.run(1100);
		device.clearReceived();
		phone.twoFingers(video, 120, 200, 90, 200, 200, 200, 240, 200, 3, 150);
		got("freeze_zoom_in");
		got("freeze_zoom_stop");
		List<EBotDevice.Frame> all = device.received();
		// The stop must be the very last frame, with no zoom step after it.
		assertEquals("freeze_zoom_stop", all.get(all.size() - 1).name());

		// two fingers swipe right: next colour (F6); the device reports it
		phone.run(1100);
		device.clearReceived();
		phone.twoFingers(video, 100, 150, 220, 150, 100, 250, 220, 250, 4, 200);
		got("freeze_color_next");
		phone.waitUntil(() -> osd().equals("White on Black"), 3000);
		assertEquals("White on Black", osd());

		// two fingers drag left together, one a little up and one a little down: the previous colour, no zoom
		phone.run(1100);
		device.clearReceived();
		// The fingers' spacing changes by only 4 px (100 to 104), so the move is a colour swipe
		// and not a pinch.
		phone.twoFingers(video, 200, 150, 100, 148, 200, 250, 100, 252, 4, 200);
		got("freeze_color_prev");
		assertNull(find("freeze_zoom_in"));

		// double tap: freeze off; the device unfreezes and drags move the camera again
		phone.run(1100);
		device.clearReceived();
		phone.touch(video, 160, 200);
		phone.touch(video, 160, 200);
		got("camera_freeze_off");
		phone.run(1100);
		phone.swipe(video, 100, 200, 265, 200, 5, 250);
		got("camera_1p_drag_right");

		// frozen again: a long press in the bottom quarter starts OCR; the device's answer gives the OCR touch mode
		device.send(0x26, 0x07, 1);
		phone.run(1100);
		device.clearReceived();
		// y 420 is in the bottom quarter of the 470 px height (below 352). The 5 px move is under
		// the 50 px drag limit, and holding for 2.4 s makes it a long press.
		phone.swipe(video, 160, 420, 165, 420, 3, 2400);
		got("ocr_start");
		phone.run(500);
		phone.touch(video, 160, 200);
		got("ocr_play");
	}
}
