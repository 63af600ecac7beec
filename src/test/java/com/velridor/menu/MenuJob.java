package com.velridor.menu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velridor.ebotviewer.HIMSMenuActivity;
import com.velridor.ebotviewer.R;

import org.junit.After;

import stubs.EBotDevice;
import stubs.Phone;

/**
 * The settings menu jobs start the same way: the device stand-in runs, the phone joins its WiFi,
 * launches the app, waits for the camera screen and opens the menu with a left-edge swipe.
 */
public abstract class MenuJob {

	protected EBotDevice device = new EBotDevice();
	protected Phone phone = new Phone();

	/**
	 * Runs after every test, a failed one too. The phone is shut down before the device stops.
	 */
	@After
	public void stop() {
		phone.shutdown();
		device.stop();
	}

	/** Starts the app on a device of the version and waits for its camera screen. */
	protected void start(int version, Class<? extends Activity> camera) throws Exception {
		device.version = version;
		device.start();
		Phone.joinWifi("Ebot-0001");
		phone.launch();
		assertNotNull(phone.waitFor(camera, 15000));
		// Within 2 s of the camera screen, the device must have received the app's wifi_connect
		// frame.
		assertNotNull(device.waitFor("wifi_connect", 2000));
		phone.run(500);
	}

	/** A finger swipes in from the left edge of the video: the menu opens. */
	protected HIMSMenuActivity swipeMenuOpen() {
		View video = phone.view(R.id.videoSurface);
		// The swipe runs along the vertical middle. It starts 10 px in from the left edge and ends
		// at half width plus 10. On a view 1080 wide that is from 10 to 550.
		float y = video.getHeight() / 2f;
		phone.swipe(video, 10, y, 10 + video.getWidth() / 2f, y, 5, 250);
		HIMSMenuActivity menu = phone.waitFor(HIMSMenuActivity.class, 3000);
		assertNotNull("menu opens", menu);
		return menu;
	}

	/** Taps the row of the list that shows the text. */
	protected void tapRow(int listId, String text) {
		ListView list = (ListView) phone.view(listId);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// setSelection scrolls row i into sight, and run(30) lets the list lay it out. The
			// list holds child views only for visible rows, so the child index is taken relative
			// to the first visible position.
			list.setSelection(i);
			phone.run(30);
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			// A row that is not laid out gives null and is passed over. contains needs one whole
			// text of the row to equal the text, not merely hold it.
			if (row != null && Phone.texts(row).contains(text)) {
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				phone.run(200);
				return;
			}
		}
		// The message lists the texts of the list as they stand when no row matched.
		fail("no row " + text + " in " + Phone.texts(list));
	}

	/** The view of the list row that shows the text, scrolled into sight. */
	protected View row(int listId, String text) {
		ListView list = (ListView) phone.view(listId);
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			phone.run(30);
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			if (row != null && Phone.texts(row).contains(text))
				return row;
		}
		fail("no row " + text + " in " + Phone.texts(list));
		// fail always throws, so this line only satisfies Java's rule that the method returns a
		// value.
		return null;
	}

	/** The texts of all rows of the list, scrolled through. */
	protected java.util.List<String> rows(int listId) {
		ListView list = (ListView) phone.view(listId);
		java.util.List<String> texts = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			phone.run(30);
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			// Rows with no laid-out view add nothing, so the result can be shorter than the list.
			if (row != null)
				texts.addAll(Phone.texts(row));
		}
		return texts;
	}

	/** The texts of the rows of the list whose check mark or check box is on. */
	protected java.util.List<String> checkedRows(int listId) {
		ListView list = (ListView) phone.view(listId);
		java.util.List<String> checked = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			phone.run(30);
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			if (row != null && isChecked(row))
				checked.addAll(Phone.texts(row));
		}
		return checked;
	}

	/**
	 * Searches depth first. A view that is not VISIBLE never counts, and neither do its children.
	 * The first Checkable that is on decides.
	 */
	private static boolean isChecked(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return false;
		if (view instanceof android.widget.Checkable && ((android.widget.Checkable) view).isChecked())
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (isChecked(((ViewGroup) view).getChildAt(i)))
					return true;
		return false;
	}

	/** The fragment the menu shows, or null when it shows only its list. */
	protected android.support.v4.app.Fragment shown() {
		// The cast throws when a screen other than the menu is in front.
		return ((HIMSMenuActivity) phone.current()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** The names of the frames the device received since the last clearReceived. */
	protected java.util.List<String> names() {
		java.util.List<String> names = new java.util.ArrayList<String>();
		// tts frames are left out, so spoken prompts never show up among the names a test
		// compares.
		for (EBotDevice.Frame f : device.received())
			if (!f.is("tts"))
				names.add(f.name());
		return names;
	}

	protected void tap(int id) {
		phone.tap(phone.view(id));
	}

	/** The texts the screen in front shows. */
	protected java.util.List<String> screen() {
		return Phone.texts(phone.current().getWindow().getDecorView());
	}

	protected String text(int id) {
		return ((TextView) phone.view(id)).getText().toString();
	}
}
