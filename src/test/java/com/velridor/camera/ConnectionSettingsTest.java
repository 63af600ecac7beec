package com.velridor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Process;
import android.widget.EditText;

import com.velridor.ebotviewer.CameraActivity;
import com.velridor.ebotviewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import stubs.EBotDevice;
import stubs.Phone;

/**
 * J19 the connection settings dialog: it refuses an empty field or a port too large for a number and
 * stores IP and ports, which the next start uses; the disconnect notice.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionSettingsTest extends CameraJob {

	@Test
	public void settingsStoredForTheNextStart() throws Exception {
		CameraActivity screen = start(0, CameraActivity.class);

		// the phone's menu item opens the dialog: stored values or the defaults
		Dialog d = settings(screen);
		// With nothing stored, the dialog shows these default ports.
		assertEquals("6567", field(d, R.id.ebot_port));
		assertEquals("6568", field(d, R.id.streem_port));
		// an empty field, or a port too large for a number: nothing is stored
		for (String port : new String[] { "", "99999999999" }) {
			((EditText) d.findViewById(R.id.ebot_port)).setText(port);
			((EditText) d.findViewById(R.id.streem_port)).setText("6567");
			// The video field is valid and differs from the stored value, so the unchanged reopen
			// also proves that nothing is stored in part; 99999999999 is beyond int range.
			phone.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
			d = settings(screen);
			assertEquals("6567", field(d, R.id.ebot_port));
			assertEquals("6568", field(d, R.id.streem_port));
		}
		// control and video ports swapped are stored
		((EditText) d.findViewById(R.id.ebot_port)).setText("6568");
		((EditText) d.findViewById(R.id.streem_port)).setText("6567");
		phone.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		d = settings(screen);
		assertEquals("6568", field(d, R.id.ebot_port));
		// The IP field was never edited and keeps its stored value.
		assertEquals("127.0.0.1", field(d, R.id.ebot_ip));
		// Cancel closes the dialog without storing anything.
		phone.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);

		// the device goes away: the disconnect notice, whose OK ends the app
		device.stop();
		assertTrue(dialogSays(str(R.string.dissconnect_ebot_msg)));
		((AlertDialog) dialogSaying(str(R.string.dissconnect_ebot_msg))).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// OK on the notice kills the app's process, which ShadowProcess records.
		assertTrue(phone.waitUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 2000));
		// The old phone is shut down before a fresh one starts the app.
		phone.shutdown();

		// the next start connects to the stored control port
		device = new EBotDevice();
		// The new device uses the swapped ports, so wifi_connect can arrive only over the stored
		// control port.
		device.controlPort = 6568;
		device.videoPort = 6567;
		device.start();
		phone = new Phone();
		// joinWifi is static and still in effect, so the relaunch needs no new join.
		phone.launch();
		got("wifi_connect");
	}

	Dialog settings(CameraActivity screen) {
		assertTrue(phone.menuItem("Settings"));
		phone.run(100);
		Dialog d = phone.dialog();
		assertNotNull(d);
		return d;
	}

	static String field(Dialog d, int id) {
		return ((EditText) d.findViewById(id)).getText().toString();
	}
}
