package com.velridor.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velridor.ebotviewer.CameraActivity;
import com.velridor.ebotviewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J9: auto scroll from the panel (near mode only), its touch mode, and the device's auto-scroll state (F2). */
@RunWith(RobolectricTestRunner.class)
public class AutoScrollTest extends CameraJob {

	@Test
	public void autoScrollStartsPausesAndStops() throws Exception {
		// Version 0, the E-Bot camera screen.
		start(0, CameraActivity.class);

		// near mode: the panel's auto scroll starts it; the device reports it running
		osdAfter(0x02, 1, "Near view");
		openPanel();
		tapButton(R.id.auto_scroll);
		got("camera_autoscorll_start");
		got("ebot_control_menu_close");
		assertTrue(phone.waitUntil(() -> shown(R.id.status_autoscroll), 3000));

		// in auto-scroll touch mode a tap pauses, the next restarts; drags send nothing
		device.clearReceived();
		phone.touch(video, 160, 200);
		got("camera_autoscorll_pause");
		phone.run(1100);
		phone.touch(video, 160, 200);
		got("camera_autoscorll_restart");
		phone.run(1100);
		// Cleared so the empty check below sees only what the drag sends.
		device.clearReceived();
		phone.swipe(video, 100, 200, 265, 200, 5, 250);
		// The short wait lets any frame from the drag arrive before the check.
		phone.run(200);
		assertTrue(device.received().isEmpty());

		// the panel now offers only "auto scroll off"; the device's stop report returns to the camera touch mode
		phone.run(1100);
		openPanel();
		assertFalse(shown(R.id.auto_scroll));
		tapButton(R.id.auto_off);
		got("camera_autoscorll_stop");
		// The expected text comes from the string resource, so the check follows the current
		// locale.
		assertTrue(phone.waitUntil(() -> osd().equals(str(R.string.control_auto_scroll_off)), 3000));
		assertTrue(phone.waitUntil(() -> !shown(R.id.status_autoscroll), 3000));
		phone.run(1100);
		device.clearReceived();
		phone.swipe(video, 100, 200, 265, 200, 5, 250);
		got("camera_1p_drag_right");
	}

	@Test
	public void deviceStateReplyRunningOffersAutoScrollOff() throws Exception {
		start(0, CameraActivity.class);
		// the state reply 25 01 <0> says auto scroll runs: the app asks for the OCR state next
		device.send(0x25, 0x01, 0);
		got("ocr_state_req");
		openPanel();
		// The running state from the reply alone makes the panel offer auto scroll off.
		assertTrue(shown(R.id.auto_off));
		// the next state report shows the auto-scroll status
		device.send(0x26, 0x11, 5);
		assertTrue(phone.waitUntil(() -> shown(R.id.status_autoscroll), 3000));
	}
}
