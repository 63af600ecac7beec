package com.velridor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velridor.ebotviewer.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2: look around and zoom on the live video by touch; the device's zoom, angle and movement answers show on screen. */
@RunWith(RobolectricTestRunner.class)
public class TouchControlTest extends CameraJob {

	@Test
	public void dragPinchAndDoubleTapsDriveTheCamera() throws Exception {
		start(0, CameraActivity.class);

		// one finger drags right: direction once, distance steps, stop on release
		phone.swipe(video, 100, 200, 265, 200, 5, 250);
		got("camera_1p_drag_right");
		got("camera_1p_drag_distance");
		got("camera_1p_drag_stop");
		phone.run(600);

		// two fingers spread: zoom-in frames with the spacing, zoom stop; the device zooms and reports its level
		device.clearReceived();
		// The fingers go 120 to 90 and 200 to 230, so their spacing grows from 80 to 140 px.
		phone.twoFingers(video, 120, 200, 90, 200, 200, 200, 230, 200, 3, 150);
		assertEquals(7, got("camera_mode_zoom_in").body.length);
		got("camera_mode_zoom_stop");
		// The wait's result is ignored; the next line makes the check.
		phone.waitUntil(() -> osd().equals("Zoom 12"), 3000);
		assertEquals("Zoom 12", osd());
		phone.run(600);

		// a second finger taps twice while one rests: the camera's home position
		device.clearReceived();
		restAndTap(video, 120, 200, 200, 2);
		got("camera_mode_often_pos");
		phone.run(600);

		// one-finger double tap turns quickly left in near mode only
		device.clearReceived();
		phone.touch(video, 160, 200);
		phone.touch(video, 160, 200);
		phone.run(300);
		// In far mode a one-finger double tap sends nothing.
		assertNull(find("camera_left_quick"));
		osdAfter(0x02, 1, "Near view");
		// After the mode report, 1.1 s passes before the next double tap.
		phone.run(1100);
		phone.touch(video, 160, 200);
		phone.touch(video, 160, 200);
		got("camera_left_quick");

		// the device's other answers to moving the camera
		osdAfter(0x1A, 1, str(com.velridor.ebotviewer.R.string.maximum_angle));
		osdAfter(0x16, 0, str(com.velridor.ebotviewer.R.string.osd_movement_unavailable));
	}


	@Test
	public void deviceReportsShowTheirOsdText() throws Exception {
		start(0, CameraActivity.class);
		osdAfter(0x00, 5, "Zoom 5");
		// Level 62 shows "Maximum zoom" and level 1 shows "Minimum zoom"; any other level shows
		// "Zoom n".
		osdAfter(0x00, 62, "Maximum zoom");
		osdAfter(0x00, 1, "Minimum zoom");
		osdAfter(0x01, 0, "Natural colour");
		osdAfter(0x01, 3, "Black on White");
		osdAfter(0x02, 0, "Distance view");
		osdAfter(0x0D, 7, "Volume 7");
		osdAfter(0x0F, 1, "OCR mode");
		osdAfter(0x0F, 0, "Preview mode");
		// The contrast report is zero-based and the display is one-based, so 4 shows "Contrast 5".
		osdAfter(0x11, 4, "Contrast 5");
		osdAfter(0x17, 0, "Zoom in");
		osdAfter(0x17, 1, "Zoom out");
		osdAfter(0x17, 2, "Minimum zoom");
		osdAfter(0x17, 3, "Maximum zoom");
		osdAfter(0x19, 0, "Image saved");
		osdAfter(0x1A, 0, "Normal angle");
	}
}
