package com.velridor;

import android.app.Activity;

import com.velridor.ebotviewer.CameraActivity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start on an E-Bot (version 0): CameraActivity opens and shows the live video. */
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
}
