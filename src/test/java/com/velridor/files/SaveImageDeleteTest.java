/*
 * Tests the delete mode of the image and OCR screens. Delete is only enabled while a tile is
 * selected, and select all toggles both the selection and its own label. The selected paths go out
 * in one frame, and the grid keeps the rest. D-pad focus search leads from select all into the
 * grid and down past the tiles laid out. A selection made before a drag of the grid survives the
 * rebuild. NAME_ASCENDING fixes the run order of the three tests by name.
 */
package com.velridor.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.velridor.ebotviewer.ImageListActivity;
import com.velridor.ebotviewer.OCRListActivity;
import com.velridor.ebotviewer.R;
import com.velridor.ebotviewer.SaveImageActivity;
import com.velridor.ebotviewer.SaveOCRActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import stubs.EBotDevice;

/**
 * J12b: in delete mode the user selects tiles (and all, and none), deletes; the paths go to the
 * device, which deletes them and answers 51 00 00, and the grid keeps the rest. The OCR pages keep
 * their selection through a drag of the grid.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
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
		// A fresh screen starts with no selection.
		assertFalse("nothing selected, no delete", delete.isEnabled());

		phone.tap(selectAll);
		assertTrue(delete.isEnabled());
		// Once all are selected the button offers to cancel, and a second tap clears the selection
		// again.
		assertEquals(save.getString(R.string.select_all_cancel), selectAll.getText().toString());
		phone.tap(selectAll);
		assertFalse(delete.isEnabled());

		AdapterView<?> grid = (AdapterView<?>) phone.view(R.id.gridView);
		// Tiles 0 and 2 are a and c, leaving b.
		tapItem(grid, 0);
		tapItem(grid, 2);
		assertTrue(delete.isEnabled());
		device.clearReceived();
		phone.tap(delete);
		phone.pressDialogButton(DialogInterface.BUTTON_POSITIVE);

		EBotDevice.Frame sent = device.waitFor("delete_image", 5000);
		assertNotNull(sent);
		// Paths come in grid order, each ended by "::", as UTF-16BE.
		byte[] paths = "image/a.jpg::image/c.jpg::".getBytes(StandardCharsets.UTF_16BE);
		// Count 2, low byte first in body[2] and body[3].
		assertEquals(2, sent.body[2] | sent.body[3] << 8);
		assertArrayEquals(paths, Arrays.copyOfRange(sent.body, 4, sent.body.length));
		assertFalse(a.exists() || c.exists());
		waitForGrid("b");
		// The phone's copy of a deleted thumbnail is removed as well.
		assertFalse(phoneThumb("image/", "a").exists());
		phone.run(1000);
	}

	@Test
	public void dpadDownReachesTheTilesBelowTheShownOnes() throws Exception {
		files = Files.createTempDirectory("ebot-files").toFile();
		// Fifteen images, a to o, so the grid has more tiles than it lays out.
		for (char n = 'a'; n <= 'o'; n++)
			saved("image/" + n + ".jpg", 0x808080);
		startOnCamera();
		openSaveList(0, ImageListActivity.class);
		tapItem((AdapterView<?>) phone.view(R.id.list), 0);
		assertNotNull(phone.waitFor(SaveImageActivity.class, 5000));
		GridView grid = (GridView) phone.view(R.id.gridView);
		// Waits until the adapter holds all 15 and some tiles are laid out.
		assertTrue(phone.waitUntil(() -> grid.getCount() == 15 && grid.getChildCount() > 0, 8000));
		phone.run(500);
		// Fewer than 13 tiles laid out means the last rows are not on screen yet.
		assertTrue(grid.getChildCount() < 13);

		// select all, D-pad right from that button (the window's focus search), then down to the last row
		phone.tap(phone.view(R.id.selectall));
		// Focus search to the right of select all must land in the grid and take focus.
		assertTrue(phone.current().getCurrentFocus().focusSearch(View.FOCUS_RIGHT).requestFocus(View.FOCUS_RIGHT));
		phone.run(100);
		int first = grid.getSelectedItemPosition();
		assertTrue(first >= 0);
		// Each press moves one row, 3 positions. The loop stops after 5 presses, when another row
		// would pass index 14, or when the grid loses focus.
		for (int i = 0; i < 5 && grid.getSelectedItemPosition() + 3 < 15 && grid.hasFocus(); i++)
			phone.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(grid.hasFocus());
		// The selection ends on the last row in the starting column. From 0 that is 0 + 14/3*3 =
		// 12; from 1 it is 1 + 13/3*3 = 13; from 2 it is 2 + 12/3*3 = 14.
		assertEquals(first + (14 - first) / 3 * 3, grid.getSelectedItemPosition());
	}

	@Test
	public void ocrPagesSelectedBeforeAScrollOfTheGridAreDeleted() throws Exception {
		files = Files.createTempDirectory("ebot-files").toFile();
		saved("ocr/a.jpg", 0xE02020);
		saved("ocr/b.jpg", 0x20C040);
		saved("ocr/c.jpg", 0x2020E0);
		startOnCamera();
		// Row 1 of the save tab is the OCR list.
		openSaveList(1, OCRListActivity.class);
		waitForGrid("a", "b", "c");
		tapItem((AdapterView<?>) phone.view(R.id.list), 0);
		assertNotNull(phone.waitFor(SaveOCRActivity.class, 5000));
		waitForGrid("a", "b", "c");
		AdapterView<?> grid = (AdapterView<?>) phone.view(R.id.gridView);
		// Selects a and c before the drag.
		tapItem(grid, 0);
		tapItem(grid, 2);

		// a drag on the grid: the scroll stops and the grid is built again
		View tile = grid.getChildAt(1);
		// Centre of the second tile laid out.
		float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
		// A 150-pixel downward drag from that centre, in 5 steps over 250 ms.
		phone.swipe(grid, x, y, x, y + 150, 5, 250);
		// After the drag the grid is rebuilt with the same three titles.
		waitForGrid("a", "b", "c");
		device.clearReceived();
		phone.tap(phone.view(R.id.delete));
		phone.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		EBotDevice.Frame sent = device.waitFor("delete_ocr", 5000);
		assertNotNull(sent);
		// The paths of a and c are still sent, so the selection outlived the rebuild.
		assertArrayEquals("ocr/a.jpg::ocr/c.jpg::".getBytes(StandardCharsets.UTF_16BE), Arrays.copyOfRange(sent.body, 4, sent.body.length));
		// The refreshed grid keeps only b.
		waitForGrid("b");
		phone.run(1000);
	}
}
