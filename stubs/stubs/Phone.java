/*
 * Stand-in for the phone itself (its WiFi, launcher and activity manager) under Robolectric.
 * It joins the device's WiFi, launches SplashActivity and then does what Android's activity
 * manager would: creates each activity the app starts, pauses and stops the one below, destroys
 * what finishes, hands results back to startActivityForResult callers, clears the activities above
 * one started again with FLAG_ACTIVITY_CLEAR_TOP, keeps another app's screen started for a result
 * (the video player) in front until BACK, creates the video surfaces, and runs the main looper in
 * step with real time. It offers what a user does to a phone: tap a
 * view, touch gestures, keys, dialog buttons. It must be used from a Robolectric test thread.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velridor.ebotviewer.SplashActivity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

public class Phone {

	/**
	 * One running activity, with the intent that started it and the activity that asked for its
	 * result; or another app's screen, which has no controller.
	 */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode;
		Activity caller;
		boolean stopped;
		boolean closed;	// another app's screen that was left

		Activity activity() {
			return controller == null ? null : controller.get();
		}

		boolean finishing() {
			return controller == null ? closed : activity().isFinishing() || activity().isDestroyed();
		}

		void finish() {
			if (controller == null)
				closed = true;
			else
				activity().finish();
		}
	}

	private final List<Screen> stack = new ArrayList<Screen>();
	private final List<Intent> external = new ArrayList<Intent>();
	private Dialog lastDialog;
	private long clock = System.currentTimeMillis();
	private boolean verbose = true;

	/** The SSID the phone's WiFi reports (the app wants one starting with Ebot). */
	public static void joinWifi(String ssid) {
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		ShadowWifiInfo shadowInfo = Shadow.extract(info);
		shadowInfo.setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	/** Taps the launcher icon: SplashActivity starts. */
	public void launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		open(intent, -1, null);
	}

	/** The activity in front, or null when none runs. */
	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
	}

	/** Runs the phone for the given time: looper, started and finished activities, dialogs. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			step();
			SystemClock.sleep(0);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		} while (System.currentTimeMillis() < end);
		step();
	}

	/** Runs the phone until the activity in front is of the given class; null if it does not come in time. */
	public <T extends Activity> T waitFor(Class<T> cls, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			run(20);
			Activity top = current();
			if (cls.isInstance(top))
				return cls.cast(top);
		}
		return null;
	}

	/** Runs the phone until the condition holds; false if it does not in time. */
	public boolean waitUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			run(20);
			if (condition.getAsBoolean())
				return true;
		}
		return false;
	}

	private void step() {
		long now = System.currentTimeMillis();
		long elapsed = Math.max(0, now - clock);
		clock = now;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));

		Activity top = topActivity();
		if (top != null) {
			ShadowActivity.IntentForResult started;
			// Only the front activity's starts are picked up. Unlike Android, an activity started
			// by one below it, or from the application context, is never opened.
			while ((started = shadowOf(top).getNextStartedActivityForResult()) != null) {
				if (started.intent.getComponent() == null) {
					external.add(started.intent);
					// A start without a request code is only recorded and logged, and the caller
					// keeps running. Android would bring the other app to the front and stop the
					// caller.
					if (started.requestCode >= 0)
						open(started.intent, started.requestCode, top);
					else
						say("external: " + started.intent);
				} else {
					// Only FLAG_ACTIVITY_CLEAR_TOP is read, so the found activity is always made
					// again. With FLAG_ACTIVITY_SINGLE_TOP or a singleTop launch mode, Android
					// would keep it and call onNewIntent instead.
					if ((started.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
						clearTop(started.intent.getComponent().getClassName());
					open(started.intent, started.requestCode, top);
				}
				top = topActivity();
			}
		}
		closeFinished();

		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
			lastDialog = dialog;
			say("dialog: " + texts(dialog.getWindow().getDecorView()));
		}
	}

	/** The activity of this app nearest the front, under another app's screen if one is there. */
	private Activity topActivity() {
		for (int i = stack.size() - 1; i >= 0; i--)
			if (stack.get(i).controller != null)
				return stack.get(i).activity();
		return null;
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP: the screens above the newest activity of the class finish, and so does
	 * that activity, whose standard launch mode makes it start again.
	 */
	private void clearTop(String className) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).activity();
			if (activity != null && activity.getClass().getName().equals(className)) {
				for (Screen screen : stack.subList(i, stack.size()))
					screen.finish();
				return;
			}
		}
	}

	/** Opens the activity the intent names, or another app's screen when it names none. */
	private void open(Intent intent, int requestCode, Activity caller) {
		Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && below.controller != null && !below.finishing())
			below.controller.pause();

		Screen screen = new Screen();
		screen.intent = intent;
		screen.requestCode = requestCode;
		screen.caller = caller;
		stack.add(screen);
		if (intent.getComponent() == null)
			say("screen: another app for " + intent);
		else
			create(screen);

		if (below != null && below.controller != null && !below.finishing() && !below.stopped) {
			destroySurfaces(below.activity().getWindow().getDecorView());
			below.controller.stop();
			below.stopped = true;
		}
	}

	private void create(Screen screen) {
		Intent intent = screen.intent;
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no activity " + intent.getComponent(), e);
		}
		screen.controller = Robolectric.buildActivity(cls, intent);
		screen.controller.setup();
		// the host's Activity.getCurrentFocus() answers only what it is told: keep it in step with the window
		Activity shown = screen.activity();
		shown.getWindow().getDecorView().getViewTreeObserver()
				.addOnGlobalFocusChangeListener((was, now) -> shadowOf(shown).setCurrentFocus(now));
		createSurfaces(screen.activity().getWindow().getDecorView());
		say("screen: " + cls.getSimpleName() + " " + texts(screen.activity().getWindow().getDecorView()));
	}

	private void closeFinished() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			if (!screen.finishing())
				continue;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			Activity activity = screen.activity();
			if (wasTop) {
				if (activity != null && !activity.isDestroyed())
					screen.controller.pause();
				Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
				if (below != null && below.controller != null) {
					// The result reaches the caller only when it lies directly below. Android
					// would hand it over whenever the caller comes back to the front.
					if (screen.requestCode >= 0 && screen.caller == below.activity()) {
						// another app's screen that is left answers RESULT_CANCELED, as Android does
						ShadowActivity shadow = activity == null ? null : shadowOf(activity);
						shadowOf(below.activity()).receiveResult(screen.intent,
								shadow == null ? Activity.RESULT_CANCELED : shadow.getResultCode(),
								shadow == null ? null : shadow.getResultIntent());
					}
					if (below.stopped) {
						below.controller.restart();
						below.stopped = false;
					}
					below.controller.resume();
					createSurfaces(below.activity().getWindow().getDecorView());
					say("screen: " + below.activity().getClass().getSimpleName() + " "
							+ texts(below.activity().getWindow().getDecorView()));
				}
			}
			if (activity != null && !activity.isDestroyed()) {
				destroySurfaces(activity.getWindow().getDecorView());
				if (!screen.stopped)
					screen.controller.stop();
				screen.controller.destroy();
			}
		}
	}

	/**
	 * Android makes a stopped activity again from its saved state, as after the phone turned while
	 * another screen was in front; the results it waits for go to the new instance.
	 */
	public void recreate(Activity activity) {
		for (Screen screen : stack) {
			if (screen.activity() != activity)
				continue;
			screen.controller.recreate();
			for (Screen above : stack)
				if (above.caller == activity)
					above.caller = screen.activity();
		}
		run(50);
	}

	/** Ends every activity still running; an app that crashes on the way is reported, as Android would. */
	public void shutdown() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			if (screen.controller == null)
				continue;
			try {
				if (!screen.activity().isDestroyed()) {
					if (!screen.stopped) {	// a stopped screen's surfaces are gone already
						destroySurfaces(screen.activity().getWindow().getDecorView());
						screen.controller.pause().stop();
					}
					screen.controller.destroy();
				}
			} catch (RuntimeException e) {
				say("app crashed while closing " + screen.activity().getClass().getSimpleName() + ": " + e);
			}
		}
		stack.clear();
	}

	private static void createSurfaces(View view) {
		for (SurfaceView surface : surfaces(view, new ArrayList<SurfaceView>())) {
			SurfaceHolder holder = surface.getHolder();
			for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
				callback.surfaceCreated(holder);
		}
	}

	private static void destroySurfaces(View view) {
		for (SurfaceView surface : surfaces(view, new ArrayList<SurfaceView>())) {
			SurfaceHolder holder = surface.getHolder();
			for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
				callback.surfaceDestroyed(holder);
		}
	}

	private static List<SurfaceView> surfaces(View view, List<SurfaceView> found) {
		if (view instanceof SurfaceView)
			found.add((SurfaceView) view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				surfaces(group.getChildAt(i), found);
		}
		return found;
	}

	/** Intents for other apps (no component), such as the video player's view intent. */
	public List<Intent> externalIntents() {
		return external;
	}

	/** The dialog in front, or null. */
	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Presses a button of the alert dialog in front (DialogInterface.BUTTON_POSITIVE ...). */
	public void pressDialogButton(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		run(50);
	}

	/** The view of the activity in front with this id. */
	public View view(int id) {
		return current().findViewById(id);
	}

	/** A finger taps the view. */
	public void tap(View view) {
		// performClick runs the click listener even on a disabled view, where a real tap would do
		// nothing.
		view.performClick();
		run(50);
	}

	/** A key press (down and up) on the activity in front. */
	public void key(int keyCode) {
		Activity activity = current();
		// Keys go straight to the activity, never to a dialog shown over it as they would on a
		// phone.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run(50);
	}

	/** The BACK key; on another app's screen in front, it leaves that app. */
	public void back() {
		Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top != null && top.controller == null) {
			top.finish();
			run(50);
		} else
			key(KeyEvent.KEYCODE_BACK);
	}

	/**
	 * The phone's menu key, then a tap on the options-menu item with that title, built the way the
	 * window builds the panel; false when the activity shows no menu or no such item.
	 */
	public boolean menuItem(String title) {
		Activity activity = current();
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(activity);
		// onPreparePanel gets a null view, where the window passes its menu panel.
		if (!activity.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu)
				|| !activity.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu))
			return false;
		for (int i = 0; i < menu.size(); i++) {
			android.view.MenuItem item = menu.getItem(i);
			if (item.isVisible() && title.contentEquals(item.getTitle())) {
				activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
				run(50);
				return true;
			}
		}
		return false;
	}

	/** One finger taps the view at (x, y). */
	public void touch(View view, float x, float y) {
		swipe(view, x, y, x, y, 1, 50);
	}

	/** One finger moves over the view from (x0, y0) to (x1, y1) in the given steps and time. */
	public void swipe(View view, float x0, float y0, float x1, float y1, int steps, long millis) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= steps; i++) {
			run(millis / steps);
			float x = x0 + (x1 - x0) * i / steps;
			float y = y0 + (y1 - y0) * i / steps;
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
		run(50);
	}

	/**
	 * Two fingers move over the view: the first from (ax0, ay0) to (ax1, ay1), the second from
	 * (bx0, by0) to (bx1, by1). Equal start and end points make a two-finger tap.
	 */
	public void twoFingers(View view, float ax0, float ay0, float ax1, float ay1,
			float bx0, float by0, float bx1, float by1, int steps, long millis) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(twoPointer(down, MotionEvent.ACTION_DOWN, 1, ax0, ay0, bx0, by0));
		view.dispatchTouchEvent(twoPointer(down, MotionEvent.ACTION_POINTER_DOWN
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ax0, ay0, bx0, by0));
		for (int i = 1; i <= steps; i++) {
			run(millis / steps);
			float f = i / (float) steps;
			view.dispatchTouchEvent(twoPointer(down, MotionEvent.ACTION_MOVE, 2, ax0 + (ax1 - ax0) * f,
					ay0 + (ay1 - ay0) * f, bx0 + (bx1 - bx0) * f, by0 + (by1 - by0) * f));
		}
		view.dispatchTouchEvent(twoPointer(down, MotionEvent.ACTION_POINTER_UP
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ax1, ay1, bx1, by1));
		view.dispatchTouchEvent(twoPointer(down, MotionEvent.ACTION_UP, 1, ax1, ay1, bx1, by1));
		run(50);
	}

	private static MotionEvent twoPointer(long down, int action, int count, float ax, float ay, float bx, float by) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		float[][] points = { { ax, ay }, { bx, by } };
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The texts of the visible text views under the view, in order. */
	public static List<String> texts(View view) {
		List<String> found = new ArrayList<String>();
		collectTexts(view, found);
		return found;
	}

	private static void collectTexts(View view, List<String> found) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			found.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collectTexts(group.getChildAt(i), found);
		}
	}

	/**
	 * A plain picture of the window in front: each visible view's box, its text, and the given
	 * video frame in the video surfaces (the host draws no real pixels).
	 */
	public void writeWindowPng(File file, Bitmap frame) throws IOException {
		View root = current().getWindow().getDecorView();
		BufferedImage image = new BufferedImage(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		paint(g, root, frame);
		g.dispose();
		file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
	}

	private static void paint(Graphics2D g, View view, Bitmap frame) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		int[] at = new int[2];
		view.getLocationInWindow(at);
		if (view instanceof SurfaceView && frame != null) {
			g.drawImage(toImage(frame), at[0], at[1], view.getWidth(), view.getHeight(), null);
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			g.setColor(view.isEnabled() ? new Color(0x30, 0x50, 0x80) : Color.GRAY);
			g.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
			g.setColor(Color.WHITE);
			g.drawString(((TextView) view).getText().toString(), at[0] + 4, at[1] + Math.min(view.getHeight(), 18));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				paint(g, group.getChildAt(i), frame);
		}
	}

	/** A bitmap's pixels as a Java image. */
	public static BufferedImage toImage(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, w, h, pixels, 0, w);
		return image;
	}

	public static void writePng(File file, Bitmap bitmap) throws IOException {
		file.getParentFile().mkdirs();
		ImageIO.write(toImage(bitmap), "png", file);
	}

	private void say(String line) {
		if (verbose)
			System.out.println("[phone] " + line);
	}
}
