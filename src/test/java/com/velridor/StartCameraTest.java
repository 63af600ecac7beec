package com.velridor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velridor.ebotviewer.CameraActivity;
import com.velridor.player.AudioSocketQueue;
import com.velridor.player.VideoSockQueue;
import com.velridor.utils.HimsUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Phone;

/**
 * Start on an E-Bot (version 0): CameraActivity opens and shows the live video; closing it ends the stream queues;
 * an option file of one frame is saved too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCameraTest extends StartJob {

	@Override
	protected int version() {
		return 0;
	}

	@Override
	protected Class<? extends Activity> cameraScreen() {
		return CameraActivity.class;
	}

	/** The start; closing the camera screen then stops the video and sound queues: none of their worker threads is left. */
	@Override
	@Test
	public void startShowsTheLiveVideoOnTheCameraScreenOfTheVersion() throws Exception {
		super.startShowsTheLiveVideoOnTheCameraScreenOfTheVersion();
		// Workers must be running before the shutdown, or the zero count below would prove
		// nothing.
		assertTrue(queueWorkers() > 0);
		phone.shutdown();
		// The threads may end after shutdown returns, so the count is waited on for up to 3 s.
		assertTrue("queue workers left: " + queueWorkers(), phone.waitUntil(() -> queueWorkers() == 0, 3000));
	}

	private static long queueWorkers() {
		// Workers are found by a stack frame in either queue's nested QueueThread class, not by
		// thread name.
		String video = VideoSockQueue.class.getName() + "$QueueThread", audio = AudioSocketQueue.class.getName() + "$QueueThread";
		// Only threads that are still alive count.
		return Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey().isAlive()
				&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals(video) || f.getClassName().equals(audio))).count();
	}

	@Test
	public void anOptionFileOfOneFrameIsSavedToo() throws Exception {
		device.start();
		Phone.joinWifi("Ebot-0001");
		phone.launch();
		assertNotNull(phone.waitFor(CameraActivity.class, 15000));

		// The file appears on its own at the start; deleting it proves that the next copy comes
		// from the frame sent below.
		File saved = new File(HimsUtils.getHimsFileName("optionFile.txt"));
		assertTrue(phone.waitUntil(saved::isFile, 3000));
		assertTrue(saved.delete());
		// the name alone: a transfer of one frame (PC 1, SN 1)
		device.send(0x31, 0x04, "optionFile.txt".getBytes(StandardCharsets.UTF_8));
		assertTrue(phone.waitUntil(saved::isFile, 3000));
	}
}
