/*
 * Drives the Wi-Fi menu from the camera screen through the password change, then picks a video
 * resolution. The password screen takes the current password first, then a new one that must be at
 * least 8 characters, then the same new password again. After each refused entry the title must
 * stay the same, which shows the screen did not move on. The last matching entry returns to the
 * menu, reaches the device as a frame whose body ends in the password, and is stored as the
 * WiFiPassword option.
 */
package com.velridor.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.velridor.common.HimsOptionManager;
import com.velridor.ebotviewer.CameraActivity;
import com.velridor.ebotviewer.HIMSMenuActivity;
import com.velridor.ebotviewer.R;
import com.velridor.ebotviewer.WiFiActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.EBotDevice;

/** J15 Wi-Fi: the password steps and their checks, and the video resolution. */
@RunWith(RobolectricTestRunner.class)
public class WiFiTest extends MenuJob {

	@Test
	public void passwordIsCheckedChangedAndSentAndResolutionPicked() throws Exception {
		start(0, CameraActivity.class);
		swipeMenuOpen();
		tapRow(R.id.menu_list, "Wi-Fi");
		tapRow(R.id.list, "Change password");
		assertNotNull(phone.waitFor(WiFiActivity.class, 2000));
		String current = text(R.id.pw_title);
		enter("00000000");	// wrong current password: refused
		assertNotNull(phone.dialog());
		phone.dialog().dismiss();
		// An unchanged title shows the wrong current password left the screen on its first step.
		assertEquals(current, text(R.id.pw_title));
		enter("12345678");
		// The changed title marks the new-password step that the short entry is then checked
		// against.
		String newTitle = text(R.id.pw_title);
		enter("short");	// under 8 characters: refused
		// This refusal is closed with its positive button, where the other refusals are dismissed.
		phone.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(newTitle, text(R.id.pw_title));
		enter("newpass99");
		enter("newpass98");	// not the same: refused
		phone.dialog().dismiss();
		// Clearing here means the waitFor below can only match a frame sent by the final entry.
		device.clearReceived();
		assertTrue(phone.current() instanceof WiFiActivity);
		enter("newpass99");
		assertNotNull(phone.waitFor(HIMSMenuActivity.class, 2000));
		EBotDevice.Frame sent = device.waitFor("menu_wifi_password", 2000);
		assertNotNull(names().toString(), sent);
		assertTrue(new String(sent.body, StandardCharsets.US_ASCII).endsWith("newpass99"));
		assertEquals("newpass99", HimsOptionManager.getStringValue("WiFiPassword"));

		tapRow(R.id.list, "Video resolution");
		device.clearReceived();
		// Received frames were cleared just before, so the resolution frame must come from this
		// tap.
		tapRow(R.id.list, "High");
		assertNotNull(device.waitFor("menu_wifi_resolution_high", 2000));
		phone.back();
		tapRow(R.id.list, "Video resolution");
		// Going back and reopening the list shows the stored choice as the only checked row.
		assertEquals(Arrays.asList("High"), checkedRows(R.id.list));
	}

	/**
	 * Fills the one password field and taps OK, so each call is one step of the dialog.
	 */
	private void enter(String text) {
		EditText field = (EditText) phone.view(R.id.pw);
		field.requestFocus();	// the finger taps the field, then types
		field.setText(text);
		tap(R.id.ok);
	}
}
