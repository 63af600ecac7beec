package com.velridor.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.Button;

import com.velridor.ebotviewer.ImageListActivity;
import com.velridor.ebotviewer.R;
import com.velridor.ebotviewer.SaveImageActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.EBotDevice;

/**
 * J12b: in delete mode the user selects tiles (and all, and none), deletes; the paths go to the
 * device, which deletes them and answers 51 00 00, and the grid keeps the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveImageDeleteTest extends FilesJob {

	@Test
	public void deleteSendsTheSelectedPathsAndTheGridKeepsTheRest() throws Exception {
		files = Files.createTempDirectory("ebot-files").toFile();
		File a = saved("image/a.jpg", 0xE02020);
		saved("image/b.jpg", 0x20C040);
		File c = saved("image/c.jpg", 0x2020E0);
		startOnCamera();
		openSaveList(0, ImageListActivity.class);
		waitForGrid("a", "b", "c");

		tapItem((AdapterView<?>) phone.view(R.id.list), 0);
		SaveImageActivity save = phone.waitFor(SaveImageActivity.class, 5000);
		assertNotNull(save);
		waitForGrid("a", "b", "c");
		Button delete = (Button) phone.view(R.id.delete);
		Button selectAll = (Button) phone.view(R.id.selectall);
		assertFalse("nothing selected, no delete", delete.isEnabled());

		phone.tap(selectAll);
		assertTrue(delete.isEnabled());
		assertEquals(save.getString(R.string.select_all_cancel), selectAll.getText().toString());
		phone.tap(selectAll);
		assertFalse(delete.isEnabled());

		AdapterView<?> grid = (AdapterView<?>) phone.view(R.id.gridView);
		tapItem(grid, 0);
		tapItem(grid, 2);
		assertTrue(delete.isEnabled());
		device.clearReceived();
		phone.tap(delete);
		phone.pressDialogButton(DialogInterface.BUTTON_POSITIVE);

		EBotDevice.Frame sent = device.waitFor("delete_image", 5000);
		assertNotNull(sent);
		byte[] paths = "image/a.jpg::image/c.jpg::".getBytes(StandardCharsets.UTF_16BE);
		assertEquals(2, sent.body[2] | sent.body[3] << 8);
		assertArrayEquals(paths, Arrays.copyOfRange(sent.body, 4, sent.body.length));
		assertFalse(a.exists() || c.exists());
		waitForGrid("b");
		assertFalse(phoneThumb("image/", "a").exists());
		phone.run(1000);
	}
}
