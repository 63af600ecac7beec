package com.velridor;

import android.app.Activity;

import com.velridor.ebotviewer.LiteAdvanceActivity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start on a Lite Advance (version 2): LiteAdvanceActivity opens and shows the live video. */
@RunWith(RobolectricTestRunner.class)
public class StartLiteAdvanceTest extends StartJob {

	@Override
	protected int version() {
		// A device reporting version 2 must lead to LiteAdvanceActivity as the camera screen.
		return 2;
	}

	@Override
	protected Class<? extends Activity> cameraScreen() {
		return LiteAdvanceActivity.class;
	}
}
