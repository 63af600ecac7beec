/*
 * Tests the auto-scroll and marker screens of the options tab after startNear puts the device in
 * near view. Tests drive seek bars, lists, the custom-range activity and the marker activity. They
 * then compare the frames the device received with expected names or byte strings. thumbX and hex
 * are also called from OcrTabTest, and distinct folds repeated frame names for the custom-range
 * check.
 */
package com.velridor.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import com.velridor.common.HimsOptionManager;
import com.velridor.ebotviewer.CameraActivity;
import com.velridor.ebotviewer.HIMSMenuActivity;
import com.velridor.ebotviewer.MarkerActivity;
import com.velridor.ebotviewer.R;
import com.velridor.ebotviewer.ScrollDirectFragment;
import com.velridor.ebotviewer.ScrollRangeActivity;
import com.velridor.ebotviewer.ScrollRangeFragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J9 auto-scroll settings and J10 the marker, from the options tab of an E-Bot in near mode. */
@RunWith(RobolectricTestRunner.class)
public class ScrollMarkerTest extends MenuJob {

	private void startNear() throws Exception {
		start(0, CameraActivity.class);
		device.send(0x26, 0x02, 1);	// the device is in near view
		// Waits until the option manager reports camera mode 1, so the menu opened next sees near
		// view.
		assertTrue(phone.waitUntil(() -> HimsOptionManager.getCameraMode() == 1, 2000));
		swipeMenuOpen();
	}

	@Test
	public void autoScrollSpeedDirectionAndCustomRange() throws Exception {
		startNear();
		tapRow(R.id.menu_list, "Auto scroll");
		device.clearReceived();
		SeekBar speed = (SeekBar) row(R.id.list, "Scroll speed").findViewById(R.id.seekbar);
		// Drags from 30% of the width to the right edge, which must leave the speed at 13.
		phone.swipe(speed, speed.getWidth() * 0.3f, speed.getHeight() / 2f, speed.getWidth() - 1, speed.getHeight() / 2f, 6, 300);
		assertEquals(13, HimsOptionManager.getIntValue("AutoScrollSpeed"));
		assertNotNull(names().toString(), device.waitFor("menu_scroll_speed", 2000));

		// Scroll direction opens a nested fragment, so R.id.list now holds the direction choices.
		tapRow(R.id.list, "Scroll direction");
		assertTrue(shown() instanceof ScrollDirectFragment);
		tapRow(R.id.list, "Bottom to top");
		assertNotNull(device.waitFor("menu_scroll_direction_bottom_to_top", 2000));
		// Bottom to top is stored as direction 3, and BACK then returns to the auto-scroll list.
		assertEquals(3, HimsOptionManager.getIntValue("AutoScrollDirection"));
		phone.back();

		tapRow(R.id.list, "Scroll range");
		assertTrue(shown() instanceof ScrollRangeFragment);
		device.clearReceived();
		tapRow(R.id.list, "Set custom range");
		// In the custom-range activity, the first OK takes the start point and shows the end-point
		// prompt, and the second OK takes the end point and returns to the menu.
		assertNotNull(phone.waitFor(ScrollRangeActivity.class, 2000));
		View video = phone.view(R.id.videoSurface);
		phone.swipe(video, video.getWidth() / 2f, video.getHeight() * 0.9f, video.getWidth() / 2f,
				video.getHeight() * 0.1f, 10, 400);	// the camera moves up
		tap(R.id.ok);
		assertTrue(screen().contains(com.velridor.utils.HimsUtils.getString(R.string.scroll_range_end_point)));
		tap(R.id.ok);
		assertNotNull(phone.waitFor(HIMSMenuActivity.class, 2000));
		// distinct drops drag-stop frames and repeats, so the many drag-up frames of one swipe
		// count once. The expected order is open, drag, start point, end point.
		assertEquals(Arrays.asList("menu_scroll_range_custom_set", "camera_1p_drag_up", "range_custom_left_up_id",
				"range_custom_right_down_id"), distinct(names()));

		tapRow(R.id.list, "Set custom range");
		assertNotNull(phone.waitFor(ScrollRangeActivity.class, 2000));
		device.clearReceived();
		tap(R.id.cancel);
		assertNotNull(phone.waitFor(HIMSMenuActivity.class, 2000));
		// Cancel returns to the menu and sends the cancel frame.
		assertNotNull(device.waitFor("range_custom_cancel_id", 2000));

		// the left-up and right-down buttons send their points, the lower cancel button cancels
		tapRow(R.id.list, "Set custom range");
		assertNotNull(phone.waitFor(ScrollRangeActivity.class, 2000));
		device.clearReceived();
		tap(R.id.btn_left_up);
		tap(R.id.btn_right_down);
		tap(R.id.btn_cancel);
		assertNotNull(phone.waitFor(HIMSMenuActivity.class, 2000));
		assertNotNull(device.waitFor("range_custom_cancel_id", 2000));
		// names() is compared whole, so the three buttons must send exactly these frames, in the
		// order tapped, with tts frames left out.
		assertEquals(Arrays.asList("range_custom_left_up_id", "range_custom_right_down_id", "range_custom_cancel_id"), names());
	}

	@Test
	public void markerTypeOnOffAndPositionByDragging() throws Exception {
		startNear();
		tapRow(R.id.menu_list, "Marker");
		device.clearReceived();
		tapRow(R.id.list, "Horizontal line");
		// Waits for any frame and checks the bytes of the last one, and getMarker must then read
		// type 0.
		assertTrue(phone.waitUntil(() -> device.lastReceived() != null, 2000));
		assertEquals("23 02 00", hex(device.lastReceived().body));	// set, near view, type 0
		assertEquals(0, HimsOptionManager.getMarker());
		assertEquals(Arrays.asList("Horizontal line"), checkedRows(R.id.list));

		device.clearReceived();
		// marker_position opens the marker activity, where an upward drag over its container
		// changes the marker.
		tap(R.id.marker_position);
		assertNotNull(phone.waitFor(MarkerActivity.class, 2000));
		View area = phone.view(R.id.container);
		phone.swipe(area, area.getWidth() / 2f, area.getHeight() * 0.8f, area.getWidth() / 2f, area.getHeight() * 0.2f, 10, 400);
		tap(R.id.ok);
		assertNotNull(phone.waitFor(HIMSMenuActivity.class, 2000));
		// Keeps the bodies of the marker-adjust frames in order. The first must be the start
		// frame, every frame between the first and the last must be the same upward step, and the
		// last is the OK end. More than three frames are needed, so at least two steps lie
		// between.
		java.util.List<String> sizes = new java.util.ArrayList<String>();
		for (stubs.EBotDevice.Frame f : device.received())
			if (f.is("menu_marker_adjust"))
				sizes.add(hex(f.body));
		assertEquals("23 03 00", sizes.get(0));	// start
		assertTrue(sizes.size() > 3 && sizes.subList(1, sizes.size() - 1).stream().allMatch("23 03 02"::equals));	// up: larger
		assertEquals("23 03 0a", sizes.get(sizes.size() - 1));	// OK: end

		device.clearReceived();
		tapRow(R.id.list, "Horizontal line");	// the checked type again: off
		assertNotNull(names().toString(), device.waitFor("menu_options_marker_off", 2000));
		// An empty list means no row stays checked once the marker is off.
		assertEquals(Arrays.asList(), checkedRows(R.id.list));
	}

	/** A tap on the speed bar's thumb leaves the bar where it is: the stored speed is sent and kept. */
	@Test
	public void speedBarTappedOnItsThumbKeepsTheSpeed() throws Exception {
		startNear();
		tapRow(R.id.menu_list, "Auto scroll");
		int old = HimsOptionManager.getIntValue("AutoScrollSpeed");
		SeekBar speed = (SeekBar) row(R.id.list, "Scroll speed").findViewById(R.id.seekbar);
		device.clearReceived();
		// thumbX puts the touch on the thumb itself, so the speed must stay as it was, and the
		// frame's last byte must carry it.
		phone.touch(speed, thumbX(speed), speed.getHeight() / 2f);
		stubs.EBotDevice.Frame sent = device.waitFor("menu_scroll_speed", 2000);
		assertNotNull(names().toString(), sent);
		assertEquals(old, sent.body[sent.body.length - 1]);
		assertEquals(old, HimsOptionManager.getIntValue("AutoScrollSpeed"));
	}

	/** With a window marker saved, the size button of the reopened marker screen asks for the window size. */
	@Test
	public void savedWindowMarkerSizeButtonSpeaksTheWindowPrompt() throws Exception {
		startNear();
		tapRow(R.id.menu_list, "Marker");
		// Horizontal window is stored as marker 2, so the reopened Marker screen starts from that
		// saved type.
		tapRow(R.id.list, "Horizontal window");
		assertEquals(2, HimsOptionManager.getMarker());
		phone.back();
		tapRow(R.id.menu_list, "Marker");
		device.clearReceived();
		tap(R.id.marker_size);
		assertNotNull(phone.waitFor(MarkerActivity.class, 2000));
		// Waits for the first tts frame, then reads each tts body after its first two bytes as
		// UTF-16BE text, to see which prompt was spoken.
		assertNotNull(device.waitFor("tts", 2000));
		java.util.List<String> spoken = new java.util.ArrayList<String>();
		for (stubs.EBotDevice.Frame f : device.received())
			if (f.is("tts"))
				spoken.add(new String(Arrays.copyOfRange(f.body, 2, f.body.length), java.nio.charset.StandardCharsets.UTF_16BE));
		assertTrue(spoken.toString(), spoken.contains("Set the window marker size"));
		assertTrue(spoken.toString(), !spoken.contains("Set the line marker position"));
	}

	/** Where the bar's thumb is drawn. */
	static float thumbX(SeekBar bar) {
		// Maps the progress onto the padded track: left padding plus inner width times progress
		// over max. For example, a width of 200 with padding of 10 on each side and progress 5 of
		// 20 gives 10 + 180 * 5 / 20 = 55.
		return bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
				* bar.getProgress() / (float) bar.getMax();
	}

	static String hex(byte[] body) {
		StringBuilder sb = new StringBuilder();
		for (byte b : body)
			sb.append(sb.length() > 0 ? " " : "").append(String.format("%02x", b & 0xFF));
		return sb.toString();
	}

	private static java.util.List<String> distinct(java.util.List<String> names) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		for (String n : names)
			if (!n.equals("camera_1p_drag_stop") && (out.isEmpty() || !out.get(out.size() - 1).equals(n)))
				out.add(n);
		return out;
	}
}
