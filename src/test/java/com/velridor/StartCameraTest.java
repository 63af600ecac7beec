package com.velridor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velridor.ebotviewer.CameraActivity;
import com.velridor.utils.HimsUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Phone;

/** Start on an E-Bot (version 0): CameraActivity opens and shows the live video; an option file of one frame is saved too. */
@RunWith(RobolectricTestRunner.class)
public class StartCameraTest extends StartJob {

	@Override
	protected int version() {
		return 0;
	}

	@Override
	protected Class<? extends Activity> cameraScreen() {
		return CameraActivity.class;
	}

	@Test
	public void anOptionFileOfOneFrameIsSavedToo() throws Exception {
		device.start();
		Phone.joinWifi("Ebot-0001");
		phone.launch();
		assertNotNull(phone.waitFor(CameraActivity.class, 15000));

		File saved = new File(HimsUtils.getHimsFileName("optionFile.txt"));
		assertTrue(phone.waitUntil(saved::isFile, 3000));
		assertTrue(saved.delete());
		// the name alone: a transfer of one frame (PC 1, SN 1)
		device.send(0x31, 0x04, "optionFile.txt".getBytes(StandardCharsets.UTF_8));
		assertTrue(phone.waitUntil(saved::isFile, 3000));
	}
}
