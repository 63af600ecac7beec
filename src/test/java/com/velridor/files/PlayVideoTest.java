package com.velridor.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AdapterView;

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
		assertEquals(1, phone.externalIntents().size());
		Intent view = phone.externalIntents().get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/*", view.getType());
		assertEquals("http://127.0.0.1:6569/video%2Fclip.mp4", view.getDataString());
		try (InputStream in = new URL(view.getDataString()).openStream()) {
			assertArrayEquals(Files.readAllBytes(clip.toPath()), in.readAllBytes());
		}
	}
}
