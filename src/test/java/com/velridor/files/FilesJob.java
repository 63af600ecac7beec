package com.velridor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.velridor.ebotviewer.CameraActivity;
import com.velridor.ebotviewer.HIMSMenuActivity;
import com.velridor.ebotviewer.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;

import stubs.EBotDevice;
import stubs.Phone;

/**
 * The saved-files jobs start on an E-Bot (version 0) whose stand-in serves a folder of files made
 * here: image/, ocr/ and video/ with their thumb/Tb_<name>.jpg thumbnails. The user opens the menu
 * with a left-edge swipe on the video, taps the save tab and a row of its list.
 */
public abstract class FilesJob {

	protected EBotDevice device = new EBotDevice();
	protected Phone phone = new Phone();
	/** The device's folder of saved files. */
	protected File files;

	/**
	 * The phone is shut down first, then the device, after every test.
	 */
	@After
	public void stop() {
		phone.shutdown();
		device.stop();
	}

	/** A saved file of one colour on the device, with its thumbnail (a video gets some bytes). */
	protected File saved(String path, int rgb) throws IOException {
		File file = new File(files, path);
		// Only the last extension is dropped. "a.jpg" gives "thumb/Tb_a.jpg", "clip.mp4" gives
		// "thumb/Tb_clip.jpg" and "a.b.jpg" gives "Tb_a.b.jpg".
		File thumb = new File(file.getParentFile(), "thumb/Tb_" + file.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
		thumb.getParentFile().mkdirs();
		// A video file is only the first eight bytes of an MP4 "ftyp" box, with size 0x18. The
		// bytes served are what gets compared, not a playable clip.
		if (path.endsWith(".mp4"))
			Files.write(file.toPath(), new byte[] { 0, 0, 0, 0x18, 'f', 't', 'y', 'p' });
		else
			ImageIO.write(solid(320, 240, rgb), "jpg", file);
		// The thumbnail is 160x120, half the image in each direction, in the same colour.
		ImageIO.write(solid(160, 120, rgb), "jpg", thumb);
		return file;
	}

	static BufferedImage solid(int w, int h, int rgb) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, rgb);
		return img;
	}

	/** The phone's copy of a thumbnail: <external storage>/android/data/<package>/<uri>thumb/Tb_<name>.jpg. */
	protected static File phoneThumb(String uri, String name) {
		return new File(Environment.getExternalStorageDirectory(),
				"android/data/com.velridor.ebotviewer/" + uri + "thumb/Tb_" + name + ".jpg");
	}

	/** Starts the device on the folder and the app, up to the camera screen. */
	protected void startOnCamera() throws Exception {
		// A test that made its own folder before calling keeps it. Otherwise a new temporary
		// folder is used.
		if (files == null)
			files = Files.createTempDirectory("ebot-files").toFile();
		device.version = 0;
		// The camera's first frames show this colour, and a file's colour differs from it once the
		// file is opened.
		device.color = 0x2040C0;
		device.filesDir = files;
		device.start();
		Phone.joinWifi("Ebot-0001");
		phone.launch();
		assertNotNull(phone.waitFor(CameraActivity.class, 15000));
	}

	/** From the camera screen: left-edge swipe, the save tab, then the row of the list (0 images, 1 OCR, 2 videos). */
	protected <T extends Activity> T openSaveList(int row, Class<T> screen) {
		View video = phone.view(R.id.videoSurface);
		int y = video.getHeight() / 2;
		// The swipe starts 10 px from the left edge and ends at 70% of the width, at half height,
		// in 6 steps over 300 ms.
		phone.swipe(video, 10, y, video.getWidth() * 0.7f, y, 6, 300);
		assertNotNull(phone.waitFor(HIMSMenuActivity.class, 5000));
		phone.tap(phone.view(R.id.tab_save));
		tapItem((AdapterView<?>) phone.view(R.id.menu_list), row);
		T list = phone.waitFor(screen, 5000);
		assertNotNull(list);
		return list;
	}

	/** A finger taps the row or tile of a list or grid. */
	protected void tapItem(AdapterView<?> view, int position) {
		// The 100 ms run lets the list lay out its children. getChildAt counts only shown
		// children, hence the subtraction of the first visible position.
		phone.run(100);
		View child = view.getChildAt(position - view.getFirstVisiblePosition());
		assertNotNull("no item " + position + " shown", child);
		view.performItemClick(child, position, view.getItemIdAtPosition(position));
		phone.run(50);
	}

	/** Waits until the grid of the screen in front shows these titles, in order. */
	protected void waitForGrid(String... titles) {
		List<String> want = new ArrayList<String>();
		for (int i = 0; i < titles.length; i++)
			want.add("(" + (i + 1) + ")" + titles[i]);
		phone.waitUntil(() -> Phone.texts(phone.view(R.id.gridView)).equals(want), 8000);
		// The assert repeats after the wait so that a timeout fails with both lists in the
		// message.
		assertEquals(want, Phone.texts(phone.view(R.id.gridView)));
	}

	/** The frame's middle pixel is the colour, give or take the codec's rounding. */
	protected static boolean shows(Bitmap frame, int rgb) {
		if (frame == null || frame.isRecycled())
			return false;
		int p = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
		// Each channel may be off by up to 12 for JPEG rounding. For 0xE02020 the red channel is
		// accepted from 212 to 236.
		return Math.abs(Color.red(p) - (rgb >> 16 & 0xFF)) <= 12 && Math.abs(Color.green(p) - (rgb >> 8 & 0xFF)) <= 12
				&& Math.abs(Color.blue(p) - (rgb & 0xFF)) <= 12;
	}

	protected static void assertShows(Bitmap bitmap, int rgb) {
		assertNotNull(bitmap);
		assertTrue(String.format("%08x is not %06x", bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2), rgb),
				shows(bitmap, rgb));
	}
}
