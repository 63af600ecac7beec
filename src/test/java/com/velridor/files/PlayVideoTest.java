package com.velridor.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;

import com.velridor.common.HIMSApplication;
import com.velridor.ebotviewer.HIMSMenuActivity;
import com.velridor.ebotviewer.R;
import com.velridor.ebotviewer.VideoListActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12d: a tapped video opens the phone's video player on its URL on the device's web server. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest extends FilesJob {

	@Test
	public void aTappedVideoPlaysFromTheDevicesWebServer() throws Exception {
		files = Files.createTempDirectory("ebot-files").toFile();
		File clip = saved("video/clip.mp4", 0x808020);
		startOnCamera();
		openSaveList(2, VideoListActivity.class);
		waitForGrid("clip");

		tapItem((AdapterView<?>) phone.view(R.id.gridView), 0);
		phone.run(200);
		// Exactly one intent went outside the app, and it is the player's.
		assertEquals(1, phone.externalIntents().size());
		Intent view = phone.externalIntents().get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/*", view.getType());
		// The path is form-encoded after the server, so "/" is %2F.
		assertEquals("http://127.0.0.1:6569/video%2Fclip.mp4", view.getDataString());
		// The URL must serve the device's file bytes.
		try (InputStream in = new URL(view.getDataString()).openStream()) {
			assertArrayEquals(Files.readAllBytes(clip.toPath()), in.readAllBytes());
		}

		// the player is in front until BACK, which hands its result to the list
		assertNull(phone.current());
		// The media-play flag is set while the player is in front and cleared once the list is
		// back.
		assertTrue(HIMSApplication.getMediaPlayOn());
		phone.back();
		VideoListActivity list = phone.waitFor(VideoListActivity.class, 2000);
		assertNotNull(list);
		assertFalse(HIMSApplication.getMediaPlayOn());

		// a joystick key while the player plays brings the list back in its place
		tapItem((AdapterView<?>) phone.view(R.id.gridView), 0);
		phone.run(200);
		assertNull(phone.current());
		// Frame 01 01 from the device.
		device.send(0x01, 0x01, 0);
		VideoListActivity again = phone.waitFor(VideoListActivity.class, 2000);
		assertNotNull(again);
		// A new list instance comes back in place of the old one.
		assertNotSame(list, again);
		phone.back();	// the one list closes to the menu
		assertNotNull(phone.waitFor(HIMSMenuActivity.class, 2000));
	}
}
