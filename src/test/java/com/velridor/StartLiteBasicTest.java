package com.velridor;

import android.app.Activity;

import com.velridor.ebotviewer.LiteBasicActivity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start on a Lite Basic (version 1): LiteBasicActivity opens and shows the live video. */
@RunWith(RobolectricTestRunner.class)
public class StartLiteBasicTest extends StartJob {

	@Override
	protected int version() {
		// A device reporting version 1 must lead to LiteBasicActivity as the camera screen.
		return 1;
	}

	@Override
	protected Class<? extends Activity> cameraScreen() {
		return LiteBasicActivity.class;
	}
}
