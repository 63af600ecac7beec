package com.velridor.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.velridor.common.HimsOptionManager;
import com.velridor.ebotviewer.BGColorActivity;
import com.velridor.ebotviewer.CameraActivity;
import com.velridor.ebotviewer.ColorActivity;
import com.velridor.ebotviewer.ContrastActivity;
import com.velridor.ebotviewer.HIMSMenuActivity;
import com.velridor.ebotviewer.R;
import com.velridor.model.ColorItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.EBotDevice;

/** J4b colour pairs and J5b the contrast screen, from the options tab of an E-Bot in distance mode. */
@RunWith(RobolectricTestRunner.class)
public class ColourContrastTest extends MenuJob {

	@Test
	public void colourPairIsStoredAndSentWithUndoAndDisable() throws Exception {
		start(0, CameraActivity.class);
		swipeMenuOpen();
		tapRow(R.id.menu_list, "Colour");
		tapRow(R.id.list, "Select 1");	// the first pair cannot be disabled
		assertNotNull(phone.waitFor(ColorActivity.class, 2000));
		assertFalse(phone.view(R.id.btn_disable).isShown());
		tap(R.id.forward_button);	// off grayscale, which ends at the letter screen
		tap(R.id.ok);
		assertNotNull(phone.waitFor(BGColorActivity.class, 2000));
		assertFalse(phone.view(R.id.btn_disable).isShown());
		tap(R.id.cancel);
		assertNotNull(phone.waitFor(HIMSMenuActivity.class, 2000));
		device.clearReceived();
		tapRow(R.id.list, "Select 2");	// white on black
		assertNotNull(phone.waitFor(ColorActivity.class, 2000));
		assertTrue(phone.view(R.id.btn_disable).isShown());
		tap(R.id.forward_button);	// letter: red
		tap(R.id.ok);
		assertNotNull(phone.waitFor(BGColorActivity.class, 2000));
		tap(R.id.undo);	// back to the letter colour
		assertNotNull(phone.waitFor(ColorActivity.class, 2000));
		tap(R.id.ok);
		assertNotNull(phone.waitFor(BGColorActivity.class, 2000));
		tap(R.id.forward_button);	// background: white
		tap(R.id.ok);
		assertNotNull(phone.waitFor(HIMSMenuActivity.class, 2000));
		EBotDevice.Frame sent = device.waitFor("color_select_distance_2", 2000);
		// The first byte is 0x24, then the pair number 2, then the letter and background codes in
		// the order the stored "0403" keeps them.
		assertEquals("24 02 04 03", hexOf(sent));
		assertEquals("0403", HimsOptionManager.getStringValue("Distance_SelectColor2"));
		assertTrue(rows(R.id.list).contains("Red on White"));

		tapRow(R.id.list, "Select 3");
		assertNotNull(phone.waitFor(ColorActivity.class, 2000));
		tap(R.id.btn_disable);
		phone.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(phone.waitFor(HIMSMenuActivity.class, 2000));
		// A disabled pair is sent and stored as zeros.
		assertEquals("24 03 00 00", hexOf(device.waitFor("color_select_distance_3", 2000)));
		assertEquals("0000", HimsOptionManager.getStringValue("Distance_SelectColor3"));
	}

	/** The menu made again while the colour screen is open saves the tapped pair, not the first one. */
	@Test
	public void colourPairGoesToTheTappedRowAfterTheMenuIsMadeAgain() throws Exception {
		start(0, CameraActivity.class);
		HIMSMenuActivity menu = swipeMenuOpen();
		tapRow(R.id.menu_list, "Colour");
		// The first pair is read now, to show later that the recreate did not save to it.
		String first = HimsOptionManager.getStringValue("Distance_SelectColor1");
		tapRow(R.id.list, "Select 2");	// white on black
		assertNotNull(phone.waitFor(ColorActivity.class, 2000));
		// The menu is made again while ColorActivity is in front. The result must still go to
		// Select 2.
		phone.recreate(menu);
		device.clearReceived();
		tap(R.id.forward_button);	// letter: red
		tap(R.id.ok);
		assertNotNull(phone.waitFor(BGColorActivity.class, 2000));
		tap(R.id.forward_button);	// background: white
		tap(R.id.ok);
		assertNotNull(phone.waitFor(HIMSMenuActivity.class, 2000));
		assertEquals("24 02 04 03", hexOf(device.waitFor("color_select_distance_2", 2000)));
		assertEquals("0403", HimsOptionManager.getStringValue("Distance_SelectColor2"));
		assertEquals(first, HimsOptionManager.getStringValue("Distance_SelectColor1"));
	}

	/** F19: the bar follows the device's contrast; cancel sends the old value back. */
	@Test
	public void contrastBarSendsFollowsTheDeviceAndCancelRestores() throws Exception {
		start(0, CameraActivity.class);
		swipeMenuOpen();
		// The bar must open at the current contrast.
		int old = HimsOptionManager.getContrast();
		device.clearReceived();
		tapRow(R.id.menu_list, "Contrast");
		assertNotNull(phone.waitFor(ContrastActivity.class, 2000));
		SeekBar bar = (SeekBar) phone.view(R.id.seekbar);
		assertEquals(old, bar.getProgress());
		// A drag to 80% of the width must raise the value.
		drag(bar, 0.8f);
		int set = bar.getProgress();
		assertTrue(set > old);
		assertTrue(phone.waitUntil(() -> HimsOptionManager.getContrast() == set, 2000));	// the device's answer
		assertTrue(text(R.id.text_osd).startsWith("Contrast"));
		device.send(0x26, 0x09, 30);	// the device changes it by itself
		// The open bar follows a contrast change made by the device.
		assertTrue(phone.waitUntil(() -> bar.getProgress() == 30, 2000));
		tap(R.id.ok);
		assertNotNull(phone.waitFor(HIMSMenuActivity.class, 2000));
		// The menu row's own bar shows the device's 30 too.
		assertEquals(30, ((SeekBar) row(R.id.menu_list, "Contrast").findViewById(R.id.seekbar)).getProgress());

		tapRow(R.id.menu_list, "Contrast");
		assertNotNull(phone.waitFor(ContrastActivity.class, 2000));
		drag((SeekBar) phone.view(R.id.seekbar), 0.2f);
		// Frames are cleared after the drag so only what cancel sends is checked.
		device.clearReceived();
		tap(R.id.cancel);
		assertNotNull(phone.waitFor(HIMSMenuActivity.class, 2000));
		// the old value goes back (contrast frame: data1 is the colour's contrast kind, then the value)
		assertTrue(phone.waitUntil(() -> device.received().stream().anyMatch(f -> f.data0() == 0x18 && f.body[2] == 30), 2000));
		assertTrue(phone.waitUntil(() -> HimsOptionManager.getContrast() == 30, 2000));
	}

	/**
	 * F4: in distance mode the contrast frame's colour kind comes from the distance colour pair, natural for colour 0,
	 * and the camera's OSD names that pair.
	 */
	@Test
	public void contrastKindFollowsTheDistanceColourPair() throws Exception {
		start(0, CameraActivity.class);
		swipeMenuOpen();
		tapRow(R.id.menu_list, "Colour");
		tapRow(R.id.list, "Select 1");	// the selected pair: grayscale, as the near one
		assertNotNull(phone.waitFor(ColorActivity.class, 2000));
		tap(R.id.forward_button);
		tap(R.id.ok);
		assertNotNull(phone.waitFor(BGColorActivity.class, 2000));
		tap(R.id.ok);
		assertNotNull(phone.waitFor(HIMSMenuActivity.class, 2000));
		assertNotNull(device.waitFor("color_select_distance_1", 2000));
		tap(R.id.options);
		assertEquals(4, contrastKind(0.8f));	// distance, high contrast
		device.send(0x26, 0x01, 0);	// the device reports colour 0
		assertTrue(phone.waitUntil(() -> HimsOptionManager.getSelectedColor() == 0, 2000));
		// Colour 0 gives the natural kind, 3. The high-contrast drag above gave 4.
		assertEquals(3, contrastKind(0.2f));	// distance, natural

		// back on the camera, the OSD names the distance pair the device reports, not the near one
		phone.key(KeyEvent.KEYCODE_BACK);
		assertNotNull(phone.waitFor(CameraActivity.class, 2000));
		// This is the pair text as the app builds it. It must differ from grayscale so the OSD
		// check can tell the pair apart.
		String pair = new ColorItem(1, "select1", HimsOptionManager.getTextColor("Distance_SelectColor1"),
				HimsOptionManager.getBGColor("Distance_SelectColor1")).getText();
		assertNotEquals(phone.current().getString(R.string.grayscale), pair);
		// The device reports colour 1, and the OSD must then name the pair.
		device.send(0x26, 0x01, 1);
		assertTrue(phone.waitUntil(() -> pair.equals(text(R.id.text_osd)), 3000));
	}

	/** Drags the contrast screen's bar, confirms, and gives the colour kind (data1) of the contrast frame sent. */
	private int contrastKind(float to) throws Exception {
		tapRow(R.id.menu_list, "Contrast");
		assertNotNull(phone.waitFor(ContrastActivity.class, 2000));
		device.clearReceived();
		drag((SeekBar) phone.view(R.id.seekbar), to);
		assertTrue(phone.waitUntil(() -> device.received().stream().anyMatch(f -> f.data0() == 0x18), 2000));
		// The first contrast frame after the drag, marked by first byte 0x18, gives its data1.
		int kind = device.received().stream().filter(f -> f.data0() == 0x18).findFirst().get().data1();
		tap(R.id.ok);
		assertNotNull(phone.waitFor(HIMSMenuActivity.class, 2000));
		return kind;
	}

	/** A finger drags the seek bar's thumb from its start to the given fraction of its width. */
	private void drag(SeekBar bar, float to) {
		float y = bar.getHeight() / 2f;
		// The start is the thumb's current place on the track between the paddings. With width
		// 300, paddings 16 and progress 50 of 100 that is 16 + 268 * 0.5 = 150. The end is a
		// fraction of the full width.
		float x0 = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
				* bar.getProgress() / (float) bar.getMax();
		phone.swipe(bar, x0, y, bar.getWidth() * to, y, 6, 300);
	}

	private static String hexOf(EBotDevice.Frame f) {
		assertNotNull(f);
		// This keeps the text between the last "[" and the final "]" of the frame's string. A
		// string with no brackets comes back whole.
		return f.toString().replaceAll(".*\\[(.*)\\]", "$1");
	}
}
