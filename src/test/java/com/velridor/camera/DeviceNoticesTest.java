package com.velridor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Process;
import android.view.KeyEvent;

import com.velridor.ebotviewer.CameraActivity;
import com.velridor.ebotviewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** J19: the device's keys, its notices (low battery at both levels, memory full, no card) and exit by Back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceNoticesTest extends CameraJob {

	@Test
	public void keysNoticesAndExit() throws Exception {
		CameraActivity screen = start(0, CameraActivity.class);

		// joystick up and ENTER: nothing on the camera screen
		device.send(0x01, 0x01);
		device.send(0x01, 0x01, 0);
		phone.run(1500);
		assertSame(screen, phone.current());
		assertNull(phone.dialog());

		// low battery: a warning, then at 5 % the shutdown notice whose OK ends the app
		device.send(0x26, 0x18, 10);
		assertTrue(dialogSays(String.format(str(R.string.low_battery), 10)));
		phone.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		// OK on the 10 % warning must leave the process running; only the 5 % notice ends it.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		device.send(0x26, 0x18, 5);
		assertTrue(dialogSays(String.format(str(R.string.low_battery_shutdown), 5)));
		// the dialog came from the receive thread (F18): its button runs there
		phone.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(phone.waitUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 2000));
		// This clears the recorded kill, so the check after the storage notices sees only what
		// they do.
		ShadowProcess.clearKilledProcesses();

		// storage notices
		device.send(0x26, 0x0A, 0);
		assertTrue(dialogSays(str(R.string.dlg_not_enough_memory_msg)));
		phone.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		device.send(0x26, 0x0A, 1);
		assertTrue(dialogSays(str(R.string.dlg_no_sdcard)));
		phone.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		// OK on a storage notice never ends the process.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// Back asks; cancel stays, OK ends the screen and the process
		phone.key(KeyEvent.KEYCODE_BACK);
		assertTrue(dialogSays(str(R.string.ProgramExitMsg)));
		phone.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertSame(screen, phone.current());
		phone.key(KeyEvent.KEYCODE_BACK);
		assertTrue(dialogSays(str(R.string.ProgramExitMsg)));
		// The count is taken before OK, so the check after exit can show that no new video
		// connection was made.
		int videoConnects = device.videoConnects();
		phone.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// The kill is seen right after OK, but the screen goes away only later, so it is awaited.
		assertTrue(phone.waitUntil(() -> phone.current() == null, 3000));

		// the stopped app connects no more, neither control nor video, and shows no failure dialog
		phone.run(2500);
		assertFalse(device.isConnected());
		assertEquals(videoConnects, device.videoConnects());
		assertNull(dialogSaying("Can't connect to E-bot"));
	}
}
