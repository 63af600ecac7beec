package com.velridor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import com.velridor.common.HimsOptionManager;
import com.velridor.ebotviewer.CameraActivity;
import com.velridor.ebotviewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J8: near/distance mode and focus lock from the panel, with the device's answers; a mode change in progress; voice guide, light and focus messages. */
@RunWith(RobolectricTestRunner.class)
public class NearFocusTest extends CameraJob {

	@Test
	public void nearModeFocusLockAndDeviceMessages() throws Exception {
		CameraActivity screen = start(0, CameraActivity.class);

		// far mode: the toggle is checked; a tap asks for near, the device switches and says so
		openPanel();
		// The toggle is checked in far mode, so a tap asks for near mode.
		assertTrue(((ToggleButton) screen.findViewById(R.id.near_mode)).isChecked());
		tapButton(R.id.near_mode);
		got("camera_mode_near");
		// Choosing the mode also closes the panel.
		got("ebot_control_menu_close");
		assertFalse(shown(R.id.control_menu));
		assertTrue(phone.waitUntil(() -> osd().equals("Near view"), 3000));

		// near mode: the panel offers auto scroll and OCR; the toggle asks for distance
		openPanel();
		assertTrue(shown(R.id.auto_scroll));
		assertTrue(shown(R.id.ocr));
		tapButton(R.id.near_mode);
		got("camera_mode_distance");
		assertTrue(phone.waitUntil(() -> osd().equals("Distance view"), 3000));

		// focus lock on and off: the device's answer shows and hides the status text
		openPanel();
		tapButton(R.id.focuslock);
		// Byte 2 of the focus lock frame is 1 for on.
		assertEquals(1, got("tab_options_focus_lock_on").body[2]);
		assertTrue(phone.waitUntil(() -> shown(R.id.status_focus), 3000));
		openPanel();
		assertTrue(((ToggleButton) screen.findViewById(R.id.focuslock)).isChecked());
		tapButton(R.id.focuslock);
		// Turning it off sends the frame named "focus_lock_id".
		got("tab_options_focus_lock_id");
		assertTrue(phone.waitUntil(() -> !shown(R.id.status_focus), 3000));

		// the device changes mode (26 02 03): the open panel closes and drags are dropped until it ends
		openPanel();
		device.clearReceived();
		// 26 02 03 reports a mode change in progress.
		device.send(0x26, 0x02, 3);
		got("ebot_control_menu_close");
		assertTrue(phone.waitUntil(() -> !shown(R.id.control_menu), 3000));
		phone.swipe(video, 100, 200, 265, 200, 5, 250);
		phone.run(300);
		// A drag during the change sends nothing, not even the direction.
		assertNull(find("camera_1p_drag_right"));
		// The device's 02 00 report ends the change. After a 1.1 s wait, drags reach the camera
		// again.
		osdAfter(0x02, 0, "Distance view");
		phone.run(1100);
		phone.swipe(video, 100, 200, 265, 200, 5, 250);
		got("camera_1p_drag_right");

		// voice guide is kept; light and focus only speak on screen
		device.send(0x26, 0x0B, 0);
		// The device's 26 0B 00 is stored as the VoiceGuide option value 0.
		assertTrue(phone.waitUntil(() -> HimsOptionManager.getIntValue("VoiceGuide") == 0, 3000));
		osdAfter(0x13, 1, "Light on");
		osdAfter(0x13, 0, "Light off");
		osdAfter(0x14, 1, "Focus on");
		osdAfter(0x14, 0, "Focus off");
	}
}
