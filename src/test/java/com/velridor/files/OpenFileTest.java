package com.velridor.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import com.velridor.ebotviewer.CameraImageActivity;
import com.velridor.ebotviewer.HIMSMenuActivity;
import com.velridor.ebotviewer.ImageListActivity;
import com.velridor.ebotviewer.OCRListActivity;
import com.velridor.ebotviewer.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.EBotDevice;
import stubs.ShadowNativeCall;

/**
 * J13: a tapped image or OCR page opens CameraImageActivity, which sends open_image/open_ocr with
 * the path; the device shows that file in the video. The file menu (right-edge swipe) changes the
 * colour and goes back to the list; leaving sends close_image/close_ocr.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenFileTest extends FilesJob {

	@Test
	public void anOpenedImageOrOcrPageIsShownByTheDeviceUntilClosed() throws Exception {
		files = Files.createTempDirectory("ebot-files").toFile();
		saved("image/a.jpg", 0xE02020);
		saved("ocr/p.jpg", 0xE0C020);
		startOnCamera();
		// The device's own colour shows first, so the file's colour later proves the open took
		// effect.
		assertTrue(phone.waitUntil(() -> shows(ShadowNativeCall.lastFrame(), 0x2040C0), 10000));
		openSaveList(0, ImageListActivity.class);
		waitForGrid("a");

		// Older frames are cleared so the open frame is the one found.
		device.clearReceived();
		tapItem((AdapterView<?>) phone.view(R.id.gridView), 0);
		assertNotNull(phone.waitFor(CameraImageActivity.class, 5000));
		assertPath(device.waitFor("open_image", 3000), "image/a.jpg");
		assertTrue(phone.waitUntil(() -> shows(ShadowNativeCall.lastFrame(), 0xE02020), 8000));

		View video = phone.view(R.id.videoSurface);
		int y = video.getHeight() / 2;
		// This mirrors the menu swipe: it starts 10 px from the right edge and ends at 30% of the
		// width.
		phone.swipe(video, video.getWidth() - 10, y, video.getWidth() * 0.3f, y, 6, 300);
		assertEquals(View.VISIBLE, phone.view(R.id.control_file_menu).getVisibility());
		assertNotNull(device.waitFor("ebot_control_menu_open", 3000));
		phone.tap(phone.view(R.id.file_next_color));
		assertNotNull(device.waitFor("freeze_color_next", 3000));
		phone.tap(phone.view(R.id.file));
		assertNotNull(phone.waitFor(ImageListActivity.class, 5000));
		// The file button returns to the list and sends close_image.
		assertNotNull(device.waitFor("close_image", 3000));

		phone.tap(phone.view(R.id.first_menu));
		assertNotNull(phone.waitFor(HIMSMenuActivity.class, 5000));
		// Row 1 of the save tab is the OCR list.
		tapItem((AdapterView<?>) phone.view(R.id.menu_list), 1);
		assertNotNull(phone.waitFor(OCRListActivity.class, 5000));
		waitForGrid("p");
		device.clearReceived();
		tapItem((AdapterView<?>) phone.view(R.id.gridView), 0);
		assertNotNull(phone.waitFor(CameraImageActivity.class, 5000));
		assertPath(device.waitFor("open_ocr", 3000), "ocr/p.jpg");
		assertTrue(phone.waitUntil(() -> shows(ShadowNativeCall.lastFrame(), 0xE0C020), 8000));
		// BACK also leaves and must send close_ocr.
		phone.back();
		assertNotNull(phone.waitFor(OCRListActivity.class, 5000));
		assertNotNull(device.waitFor("close_ocr", 3000));
	}

	/**
	 * After the device's menu key has led back to the menu, the file button of an opened image closes
	 * that menu below the list too; the list stays the app's screen in front and refreshes.
	 */
	@Test
	public void theListRefreshesAfterTheFileButtonClosesTheMenuBelowIt() throws Exception {
		files = Files.createTempDirectory("ebot-files").toFile();
		saved("image/a.jpg", 0xE02020);
		startOnCamera();
		openSaveList(0, ImageListActivity.class);
		waitForGrid("a");
		tapItem((AdapterView<?>) phone.view(R.id.gridView), 0);
		assertNotNull(phone.waitFor(CameraImageActivity.class, 5000));
		device.send(0x26, 0x05, 0);	// the device's menu key
		assertNotNull(phone.waitFor(HIMSMenuActivity.class, 5000));

		// Row 0 is the image list again, opened from the menu the menu key led to.
		tapItem((AdapterView<?>) phone.view(R.id.menu_list), 0);
		assertNotNull(phone.waitFor(ImageListActivity.class, 5000));
		waitForGrid("a");
		tapItem((AdapterView<?>) phone.view(R.id.gridView), 0);
		assertNotNull(phone.waitFor(CameraImageActivity.class, 5000));
		View video = phone.view(R.id.videoSurface);
		phone.swipe(video, video.getWidth() - 10, video.getHeight() / 2, video.getWidth() * 0.3f, video.getHeight() / 2, 6, 300);
		phone.tap(phone.view(R.id.file));
		assertNotNull(phone.waitFor(ImageListActivity.class, 5000));

		// b is added only after the return, so only a refresh can show it.
		saved("image/b.jpg", 0x20C040);
		device.send(0x51, 0x00, 0);	// the device asks the open list to refresh itself
		waitForGrid("a", "b");
		phone.run(700);
	}

	private static void assertPath(EBotDevice.Frame open, String path) {
		assertNotNull(open);
		// Unlike the delete frame, an open frame has no count and no "::". The path in UTF-16BE
		// starts at body byte 2.
		assertArrayEquals(path.getBytes(StandardCharsets.UTF_16BE), Arrays.copyOfRange(open.body, 2, open.body.length));
	}
}
