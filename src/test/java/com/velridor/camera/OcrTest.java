package com.velridor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.velridor.ebotviewer.CameraActivity;
import com.velridor.ebotviewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.EBotDevice;

/**
 * J6 OCR from the panel's OCR button: the device's OCR report gives the reading gestures; J4a
 * colour and J5a contrast in the OCR state; the camera preview; "OCR off" ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrTest extends CameraJob {

	@Test
	public void ocrReadingGesturesAndEnd() throws Exception {
		CameraActivity screen = start(0, CameraActivity.class);
		// OCR is offered only in near mode, so the device reports near mode first.
		osdAfter(0x02, 1, "Near view");
		openPanel();
		tapButton(R.id.ocr);
		got("ocr_start");
		got("ebot_control_menu_close");
		// The status bar hides once OCR runs.
		assertTrue(phone.waitUntil(() -> !shown(R.id.status_container), 3000));

		// tap: play, then pause
		device.clearReceived();
		phone.touch(video, 160, 200);
		got("ocr_play");
		phone.touch(video, 160, 200);
		got("ocr_pause");

		// swipes: line left/right, paragraph up/down
		device.clearReceived();
		phone.swipe(video, 220, 200, 100, 200, 4, 200);
		got("ocr_line_prev");
		phone.swipe(video, 100, 200, 220, 200, 4, 200);
		got("ocr_line_next");
		// Upwards gives the previous paragraph and downwards the next one.
		phone.swipe(video, 160, 300, 160, 100, 4, 200);
		got("ocr_paragraph_prev");
		phone.swipe(video, 160, 100, 160, 300, 4, 200);
		got("ocr_paragraph_next");

		// pinch: OCR zoom with the spacing, then stop
		device.clearReceived();
		phone.twoFingers(video, 120, 200, 90, 200, 200, 200, 240, 200, 3, 150);
		// The OCR zoom-in frame has 7 bytes, the same length as the camera zoom-in frame.
		assertEquals(7, got("ocr_zoom_in").body.length);
		got("ocr_zoom_stop");

		// two-finger double tap: the camera preview; the device's preview report gives the preview touch mode and back
		phone.run(600);
		device.clearReceived();
		// Two still, 50 ms two-finger touches make the two-finger double tap.
		phone.twoFingers(video, 120, 200, 120, 200, 200, 200, 200, 200, 1, 50);
		phone.twoFingers(video, 120, 200, 120, 200, 200, 200, 200, 200, 1, 50);
		got("ocr_camera_prev");
		// The device's 0F 00 preview report turns drags back into camera drags.
		osdAfter(0x0F, 0, "Preview mode");
		assertTrue(shown(R.id.status_camera));
		phone.run(600);
		device.clearReceived();
		phone.swipe(video, 100, 200, 265, 200, 5, 250);
		got("camera_1p_drag_right");
		// a long drag down the right edge: distance steps 0, 1 and 2, measured on the screen's diagonal
		phone.run(600);
		device.clearReceived();
		// x 300 is in the right edge. The 400 px drag gives steps 0 to 2, measured against the 320
		// x 470 diagonal of about 569 px.
		phone.swipe(video, 300, 20, 300, 420, 10, 500);
		// The wait's result is ignored; the next line makes the check.
		phone.waitUntil(() -> dragSteps().size() >= 3, 3000);
		assertEquals(Arrays.asList(0, 1, 2), dragSteps());
		osdAfter(0x0F, 1, "OCR mode");
		phone.run(600);
		phone.touch(video, 160, 200);
		got("ocr_play");

		// the panel in OCR: colours step the OCR colour; contrast goes as OCR contrast and ends with FF
		openPanel();
		assertTrue(shown(R.id.ocr_off));
		assertFalse(shown(R.id.near_mode));
		device.clearReceived();
		// The double tap clicks the focused "previous colour" button, which in OCR sends the OCR
		// colour.
		phone.touch(screen.findViewById(R.id.control_menu), 100, 60);
		phone.touch(screen.findViewById(R.id.control_menu), 100, 60);
		got("ocr_color_prev");
		assertTrue(phone.waitUntil(() -> osd().equals("Natural colour"), 3000));
		// The device's colour report 2 shows "White on Black".
		device.send(0x26, 0x01, 2);
		assertTrue(phone.waitUntil(() -> osd().equals("White on Black"), 3000));
		SeekBar bar = (SeekBar) screen.findViewById(R.id.control_seekbar);
		assertTrue(bar.isShown());
		device.clearReceived();
		phone.swipe(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, bar.getWidth() * 0.2f, bar.getHeight() / 2f, 4, 200);
		assertTrue(phone.waitUntil(() -> osd().equals("Contrast " + (bar.getProgress() + 1)), 3000));
		EBotDevice.Frame first = got("ocr_contrast_up");
		// The first OCR contrast frame has a 3-byte body.
		assertEquals(3, first.body.length);
		// The last frame received must carry FF in byte 2.
		assertTrue(phone.waitUntil(() -> device.received().get(device.received().size() - 1).body[2] == (byte) 0xFF, 3000));

		// OCR off: OCR exit; the device's report returns to the camera
		tapButton(R.id.ocr_off);
		ocrExitReturnsToTheCamera();
	}

	/**
	 * Takes the last body byte of each distance frame. It is cast from a signed byte, so a value
	 * of 0x80 or more would come out negative.
	 */
	private List<Integer> dragSteps() {
		return device.received().stream().filter(f -> f.is("camera_1p_drag_distance"))
				.map(f -> (int) f.body[f.body.length - 1]).collect(Collectors.toList());
	}
}
