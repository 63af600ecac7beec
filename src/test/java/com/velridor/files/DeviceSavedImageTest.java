package com.velridor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.velridor.ebotviewer.ImageListActivity;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.EBotDevice;

/**
 * The device saves a new image while the list is open: 26 19 00 and 51 01 01 make the app ask
 * image_list_update; the device's 51 00 00 then makes the list fetch it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSavedImageTest extends FilesJob {

	@Test
	public void anImageSavedOnTheDeviceJoinsTheOpenList() throws Exception {
		// A new temp folder keeps files from earlier runs out of the list.
		files = Files.createTempDirectory("ebot-files").toFile();
		saved("image/a.jpg", 0xE02020);
		startOnCamera();
		openSaveList(0, ImageListActivity.class);
		waitForGrid("a");

		saved("image/b.jpg", 0x20C040);
		device.clearReceived();
		device.send(0x26, 0x19, 0);
		device.send(0x51, 0x01, 1);
		EBotDevice.Frame update = device.waitFor("image_list_update", 3000);
		assertNotNull(update);
		// The image_list_update frame has a 3-byte body.
		assertEquals(3, update.body.length);
		// The device's 51 00 00 makes the list fetch, so b then joins a in the grid.
		device.send(0x51, 0x00, 0);
		waitForGrid("a", "b");
		phone.run(700);
	}
}
