package com.velridor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velridor.ebotviewer.CameraActivity;
import com.velridor.player.AudioSocketQueue;
import com.velridor.player.VideoSockQueue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start on an E-Bot (version 0): CameraActivity opens and shows the live video; closing it ends the stream queues. */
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
		assertTrue(queueWorkers() > 0);
		phone.shutdown();
		assertTrue("queue workers left: " + queueWorkers(), phone.waitUntil(() -> queueWorkers() == 0, 3000));
	}

	private static long queueWorkers() {
		String video = VideoSockQueue.class.getName() + "$QueueThread", audio = AudioSocketQueue.class.getName() + "$QueueThread";
		return Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey().isAlive()
				&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals(video) || f.getClassName().equals(audio))).count();
	}
}
