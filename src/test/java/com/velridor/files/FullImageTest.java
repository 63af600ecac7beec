/*
 * Drives FullImageActivity from the image list through SaveImageActivity. The first test pages
 * from a to b and selects b with a touch. It then deletes b and checks the delete frame, the
 * removed file and the move on to c. After that it leaves by first_menu, which must send
 * image_list_update, and the grid must refresh to a and c. The second test deletes the only image,
 * then checks that touches, swipes and the check box on the empty view change nothing.
 */
package com.velridor.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velridor.ebotviewer.FullImageActivity;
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
 * J12c: the full image view pages by swipe, selects by a tap, deletes the shown image (the device
 * deletes it, answers 51 00 00, the view goes on to the next) and asks image_list_update on leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class FullImageTest extends FilesJob {

	@Test
	public void swipeSelectAndDeleteOneInTheFullImageView() throws Exception {
		// Each test makes its own folder first, so startOnCamera keeps it instead of making one.
		files = Files.createTempDirectory("ebot-files").toFile();
		saved("image/a.jpg", 0xE02020);
		File b = saved("image/b.jpg", 0x20C040);
		saved("image/c.jpg", 0x2020E0);
		startOnCamera();
		openSaveList(0, ImageListActivity.class);
		waitForGrid("a", "b", "c");
		// The first row of the list opens the delete-mode screen, whose fullimage button leads on.
		tapItem((AdapterView<?>) phone.view(R.id.list), 0);
		assertNotNull(phone.waitFor(SaveImageActivity.class, 5000));
		waitForGrid("a", "b", "c");
		phone.tap(phone.view(R.id.fullimage));
		assertNotNull(phone.waitFor(FullImageActivity.class, 5000));
		TextView name = (TextView) phone.view(R.id.filename);
		assertEquals("a", name.getText().toString());

		View page = phone.view(R.id.image_container);
		// A 200-pixel drag from x 40 to x 240, in 4 steps over 200 ms, pages from a to b.
		phone.swipe(page, 40, 100, 240, 100, 4, 200);
		assertEquals("b", name.getText().toString());
		// The shown bitmap's middle pixel must be b's green, within 12 per channel.
		assertShows(((BitmapDrawable) ((ImageView) phone.view(R.id.image)).getDrawable()).getBitmap(), 0x20C040);
		CheckedTextView check = (CheckedTextView) phone.view(R.id.check);
		assertFalse(check.isChecked());
		// A touch without movement toggles the selection of the shown image.
		phone.touch(page, 100, 100);
		assertTrue(check.isChecked());

		// Cleared so waitFor finds the frame this delete sends, not an earlier one.
		device.clearReceived();
		phone.tap(phone.view(R.id.delete));
		phone.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		EBotDevice.Frame sent = device.waitFor("delete_image", 5000);
		assertNotNull(sent);
		// The count sits low byte first in body[2] and body[3]; one image is shown, so it is 1.
		assertEquals(1, sent.body[2] | sent.body[3] << 8);
		// The path follows as UTF-16BE text, ended by "::".
		assertArrayEquals("image/b.jpg::".getBytes(StandardCharsets.UTF_16BE), Arrays.copyOfRange(sent.body, 4, sent.body.length));
		assertFalse(b.exists());
		// Gives the app a second to handle the device's answer before the view is checked.
		phone.run(1000);
		assertTrue("the view stays after its own delete", phone.current() instanceof FullImageActivity);
		// The same filename view now names the image after the deleted one.
		assertEquals("c", name.getText().toString());

		phone.tap(phone.view(R.id.first_menu));
		assertNotNull(phone.waitFor(SaveImageActivity.class, 5000));
		// Leaving must ask the device to update its image list; data byte 0 is checked next.
		EBotDevice.Frame update = device.waitFor("image_list_update", 3000);
		assertNotNull(update);
		assertEquals(0, update.body[2]);
		waitForGrid("a", "c");
	}

	@Test
	public void tapSwipeAndCheckOnTheViewAfterItsLastImageIsDeleted() throws Exception {
		files = Files.createTempDirectory("ebot-files").toFile();
		saved("image/a.jpg", 0xE02020);
		startOnCamera();
		openSaveList(0, ImageListActivity.class);
		waitForGrid("a");
		tapItem((AdapterView<?>) phone.view(R.id.list), 0);
		assertNotNull(phone.waitFor(SaveImageActivity.class, 5000));
		waitForGrid("a");
		phone.tap(phone.view(R.id.fullimage));
		assertNotNull(phone.waitFor(FullImageActivity.class, 5000));
		phone.tap(phone.view(R.id.delete));
		phone.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(device.waitFor("delete_image", 5000));
		// With no image left, delete is off.
		assertFalse(phone.view(R.id.delete).isEnabled());

		// nothing is left to select or page to: the empty view stays
		View page = phone.view(R.id.image_container);
		phone.touch(page, 100, 100);
		phone.swipe(page, 40, 100, 240, 100, 4, 200);
		phone.tap(phone.view(R.id.check));
		// The tap on the check box must not select anything when no image is shown.
		assertFalse(((CheckedTextView) phone.view(R.id.check)).isChecked());
		assertTrue(phone.current() instanceof FullImageActivity);
	}
}
