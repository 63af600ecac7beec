package com.velridor.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velridor.ebotviewer.ImageListActivity;
import com.velridor.ebotviewer.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12a: the saved images list fetches the device's list, syncs the thumbnails and shows them with their titles. */
@RunWith(RobolectricTestRunner.class)
public class ImageListTest extends FilesJob {

	@Test
	public void theListShowsTheDevicesImagesWithTheirThumbnails() throws Exception {
		files = Files.createTempDirectory("ebot-files").toFile();
		saved("image/a.jpg", 0xE02020);
		saved("image/b.jpg", 0x20C040);
		startOnCamera();
		// A phone thumbnail whose name the device does not list. The sync must delete it.
		File old = phoneThumb("image/", "old");
		Files.write(old.toPath(), Files.readAllBytes(new File(files, "image/thumb/Tb_a.jpg").toPath()));

		openSaveList(0, ImageListActivity.class);

		waitForGrid("a", "b");
		// A synced thumbnail is the device's file, byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(files, "image/thumb/Tb_b.jpg").toPath()),
				Files.readAllBytes(phoneThumb("image/", "b").toPath()));
		assertFalse("a thumbnail the device no longer lists is removed", old.exists());
		// The first tile is a, so it shows red.
		ViewGroup tile = (ViewGroup) ((ViewGroup) phone.view(R.id.gridView)).getChildAt(0);
		assertShows(((BitmapDrawable) ((ImageView) tile.findViewById(R.id.image)).getDrawable()).getBitmap(), 0xE02020);

		// a list download that fails (the device's web server answers 404) keeps the thumbnails
		device.filesDir = null;
		device.send(0x51, 0x00, 0);	// the device asks the open list to refresh itself
		// With no titles, the wait is for an empty grid, yet the phone's thumbnails must stay.
		waitForGrid();
		assertTrue(phoneThumb("image/", "b").exists());
		phone.run(700);
	}
}
