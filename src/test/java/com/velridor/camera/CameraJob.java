package com.velridor.camera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velridor.ebotviewer.R;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import stubs.EBotDevice;
import stubs.Phone;

/** Start and stop of one camera-screen job under the phone and device stand-ins, and what a test reads of them. */
abstract class CameraJob {

	EBotDevice device = new EBotDevice();
	Phone phone = new Phone();
	View video;

	/** The device of that version starts, the phone joins its WiFi and launches the app; the camera screen of cls comes. */
	<T extends Activity> T start(int version, Class<T> cls) throws Exception {
		device.version = version;
		device.start();
		Phone.joinWifi("Ebot-0001");
		phone.launch();
		T screen = phone.waitFor(cls, 15000);
		assertNotNull(screen);
		video = screen.findViewById(R.id.videoSurface);
		// The 500 ms run lets the start's own frames arrive so clearReceived drops them; tests
		// then see only what they cause.
		phone.run(500);
		device.clearReceived();
		return screen;
	}

	@After
	public void stop() {
		phone.shutdown();
		device.stop();
	}

	/** The first frame of that name the device received since the last clearReceived, waiting up to 4 s. */
	EBotDevice.Frame got(String name) {
		// On failure the message lists everything the device did receive.
		assertTrue("device got no " + name + ", got " + device.received(),
				phone.waitUntil(() -> find(name) != null, 4000));
		// The first match wins, so an earlier frame of the same name hides later ones until the
		// next clearReceived.
		return find(name);
	}

	EBotDevice.Frame find(String name) {
		for (EBotDevice.Frame f : device.received())
			if (f.is(name))
				return f;
		return null;
	}

	/** The device sends 26 id value, and the screen's OSD shows text. */
	void osdAfter(int id, int value, String text) {
		device.send(0x26, id, value);
		assertTrue("OSD " + text + " for 26 " + id + " " + value + ", shows " + osd(),
				phone.waitUntil(() -> text.equals(osd()), 3000));
	}

	/** The OSD text while it shows, else "". */
	String osd() {
		Activity a = phone.current();
		// A hidden OSD reads as "" even if its text view still holds old text.
		if (a.findViewById(R.id.osd_container).getVisibility() != View.VISIBLE)
			return "";
		return ((TextView) a.findViewById(R.id.text_osd)).getText().toString();
	}

	/** OCR exit is sent; the device's report brings back the camera's status and its drags. */
	void ocrExitReturnsToTheCamera() {
		got("ocr_exit");
		assertTrue(phone.waitUntil(() -> shown(R.id.status_container), 3000));
		phone.run(600);
		// Cleared after the wait so only the drag's own frame can match.
		device.clearReceived();
		phone.swipe(video, 100, 200, 265, 200, 5, 250);
		got("camera_1p_drag_right");
	}

	/** A right-edge swipe to the left on the video opens the quick control panel. */
	void openPanel() {
		device.clearReceived();
		// From x 300 to x 180 at y 200: a 120 px move to the left.
		phone.swipe(video, 300, 200, 180, 200, 4, 200);
		got("ebot_control_menu_open");
		assertTrue(shown(R.id.control_menu));
	}

	/** A tap on the panel's button, once the panel shows it. */
	void tapButton(int id) {
		// Fails rather than tapping a button the panel does not show.
		assertTrue(shown(id));
		// Cleared so frames found afterwards come from this tap.
		device.clearReceived();
		phone.tap(phone.current().findViewById(id));
	}

	/** A dialog showing that text comes up within 3 s. */
	boolean dialogSays(String text) {
		return phone.waitUntil(() -> dialogSaying(text) != null, 3000);
	}

	/** The showing dialog with that text (the latest one alone can hide others that came at once), or null. */
	Dialog dialogSaying(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && Phone.texts(d.getWindow().getDecorView()).contains(text))
				return d;
		return null;
	}

	String str(int id) {
		return phone.current().getString(id);
	}

	boolean shown(int id) {
		return phone.current().findViewById(id).isShown();
	}

	/** One finger rests at (x, y) while a second finger taps at (x2, y) the given times. */
	void restAndTap(View view, float x, float x2, float y, int taps) {
		long down = SystemClock.uptimeMillis();
		// Pointer 0 goes down first and stays down through every tap; the one down time ties all
		// events to one gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 0; i < taps; i++) {
			phone.run(100);
			// Index 1 shifted into the action marks the second pointer as the one going down or
			// up.
			view.dispatchTouchEvent(two(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, x2, y));
			phone.run(50);
			view.dispatchTouchEvent(two(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, x2, y));
		}
		// Only pointer 0 is left, so the gesture ends with a plain ACTION_UP.
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		phone.run(100);
	}

	private static MotionEvent two(long down, int action, float x, float x2, float y) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Ids 0 and 1 match the pointer index used in the actions above.
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x : x2;
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Two pointers, no meta or button state, precision 1 on both axes, device 0, no edge
		// flags, source 0, flags 0.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
