package com.velridor.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HimsDownloadManager;
import com.velridor.common.ImageDownloadManager;
import com.velridor.ebotviewer.R;
import com.velridor.model.SaveInfo;
import com.velridor.net.HIMSPacket;
import com.velridor.utils.HimsUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the saved-files jobs rest on: list lines, thumbnail paths and their URLs, the delete packet,
 * a file saved over an older one.
 */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

	ImageDownloadManager manager;

	@Before
	public void resources() {
		// Runs before each test, so every test starts on a new manager with empty lists, built
		// after locale 0 is set.
		HIMSApplication.setLocale(0);
		manager = new ImageDownloadManager(R.string.image_uri);
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> field(String name) throws Exception {
		// The maps are declared in HimsDownloadManager, not in ImageDownloadManager, so the field
		// is looked up there and read from the manager instance.
		Field f = HimsDownloadManager.class.getDeclaredField(name);
		f.setAccessible(true);
		return (Map<String, String>) f.get(manager);
	}

	@Test
	public void listLinesGiveTheFileAndItsThumbnailPath() throws Exception {
		// The key is the last path segment without its extension, spaces kept, so "image/a b.jpg"
		// is stored under "a b".
		manager.parseFileList("image/a b.jpg\nimage/c.jpg\n".getBytes(StandardCharsets.UTF_8));
		SaveInfo a = manager.getFileList().get("a b");
		assertEquals("image/a b.jpg", a.url);
		// thumbFile is the phone-side path: the HIMS path of the image uri, then "thumb/Tb_", the
		// name and ".jpg".
		assertEquals(HimsUtils.getHimsPath(R.string.image_uri) + "thumb/Tb_a b.jpg", a.thumbFile);
		assertEquals(a, manager.getFileKey("Tb_a b"));
		// mNewThumb keys the device-side thumbnail path by "Tb_" plus the name.
		assertEquals("image/thumb/Tb_a b.jpg", field("mNewThumb").get("Tb_a b"));
		assertEquals("image/c.jpg", field("mNewSet").get("c"));

		// Emptied so the next checks see only what parseData adds.
		field("mNewSet").clear();
		field("mNewThumb").clear();
		manager.parseData("PLUS,image/d.jpg\n".getBytes(StandardCharsets.UTF_8));
		assertEquals("image/d.jpg", field("mNewSet").get("d"));
		assertEquals("image/thumb/Tb_d.jpg", field("mNewThumb").get("Tb_d"));

		// A name with no extension keeps the whole segment as key, yet its thumbnail still ends in
		// ".jpg".
		manager.parseFileList("image/notes\n".getBytes(StandardCharsets.UTF_8));
		assertEquals("image/notes", manager.getFileList().get("notes").url);
		assertEquals("image/thumb/Tb_notes.jpg", field("mNewThumb").get("Tb_notes"));
	}

	@Test
	public void aSavedFileReplacesALongerOneWhole() throws Exception {
		File file = new File(HimsUtils.getHimsPath(R.string.image_uri) + "a.jpg");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[64]);
		manager.saveFile(file.getPath(), new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void theWholeThumbnailPathIsFormEncodedAfterTheServer() {
		// '/' becomes %2F and the space becomes '+', while the resource form joins folder and name
		// unencoded.
		assertEquals("http://127.0.0.1:6569/image%2Fthumb%2FTb_a+b.jpg", HimsUtils.getUrl("image/thumb/Tb_a b.jpg"));
		assertEquals("http://127.0.0.1:6569/image/filelist.txt", HimsUtils.getUrl(R.string.image_uri, "filelist.txt"));
	}

	@Test
	public void deletePacketCarriesTheCountLittleEndianThenTheUtf16Paths() {
		byte[] paths = "image/a.jpg::".getBytes(StandardCharsets.UTF_16BE);
		HIMSPacket packet = new HIMSPacket();
		packet.sendDeleteFile((byte) 0x30, (byte) 0x21, paths, (short) 0x0102);
		byte[] frame = packet.getPack();
		// Bytes 8 and 9 hold the body length low byte first: 4 header bytes (the two given bytes
		// and the two count bytes) plus the paths.
		assertEquals(4 + paths.length, (frame[8] & 0xFF) | (frame[9] & 0xFF) << 8);
		// The count 0x0102 goes low byte first, as 02 01.
		assertArrayEquals(new byte[] { 0x30, 0x21, 0x02, 0x01 }, Arrays.copyOfRange(frame, 10, 14));
		assertArrayEquals(paths, Arrays.copyOfRange(frame, 14, 14 + paths.length));
		assertArrayEquals(new byte[] { (byte) 0xFD, (byte) 0xFD }, Arrays.copyOfRange(frame, frame.length - 2, frame.length));
	}
}
