package com.velridor.camera;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.view.MotionEvent;

import com.velridor.ebotviewer.CameraActivity;
import com.velridor.player.HimsTouchEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gesture codes HimsTouchEvent gives the touch handlers, on the host's 320 x 470 screen (edges: 80 px). */
@RunWith(RobolectricTestRunner.class)
public class TouchCodesTest {

	/**
	 * This class sets the point path directly through mPos. onTouchProcess takes every event and
	 * does nothing, so only the code getters are tested.
	 */
	static class Codes extends HimsTouchEvent {
		Codes(CameraActivity a) {
			super(a);
		}

		@Override
		public boolean onTouchProcess(MotionEvent ev) {
			return true;
		}

		/**
		 * Takes x,y pairs; an odd count throws at xy[i + 1].
		 */
		Codes path(int... xy) {
			mPos.clear();
			for (int i = 0; i < xy.length; i += 2)
				mPos.add(new Point(xy[i], xy[i + 1]));
			return this;
		}
	}

	@Test
	public void codesOfEachGesture() {
		// The getters need a created CameraActivity.
		Codes c = new Codes(Robolectric.buildActivity(CameraActivity.class).create().get());

		// one finger moving (the last segment's direction), -1 from the left edge or with one point
		assertEquals(8, c.path(100, 200, 150, 200).getOneDragDirection(100, 200, 150, 200));
		assertEquals(5, c.path(100, 200, 100, 150).getOneDragDirection(100, 200, 100, 150));
		assertEquals(7, c.path(200, 200, 150, 200).getOneDragDirection(200, 200, 150, 200));
		assertEquals(6, c.path(100, 200, 100, 250).getOneDragDirection(100, 200, 100, 250));
		// x 40 lies inside the 80 px left edge.
		assertEquals(-1, c.path(40, 200, 140, 200).getOneDragDirection(40, 200, 140, 200));
		// A single point has no direction.
		assertEquals(-1, c.path(100, 200).getOneDragDirection(100, 200, 100, 200));
		// right edge: up 14, down 15 (contrast), sideways nothing
		assertEquals(14, c.path(300, 300, 300, 250, 300, 200).getOneDragDirection(0, 0, 0, 0));
		assertEquals(15, c.path(300, 200, 300, 250).getOneDragDirection(0, 0, 0, 0));
		assertEquals(-1, c.path(300, 200, 250, 200).getOneDragDirection(0, 0, 0, 0));

		// one finger lifted: right edge leftwards 44 (panel), elsewhere 13 (stop); the left edge's 4 asks the app's stack
		assertEquals(44, c.path(300, 200, 150, 200).getOneDragStop());
		// Lifting after moving up the right edge gives no code.
		assertEquals(-1, c.path(300, 200, 300, 50).getOneDragStop());
		assertEquals(13, c.path(150, 200, 150, 50).getOneDragStop());

		// two fingers: right 25, left 24, up 26, down 27; three: 36, 35, 33, 34
		assertEquals(25, c.path(100, 200, 200, 200).getTwoDragDirection());
		assertEquals(24, c.path(200, 200, 100, 200).getTwoDragDirection());
		assertEquals(26, c.path(100, 300, 100, 100).getTwoDragDirection());
		assertEquals(27, c.path(100, 100, 100, 300).getTwoDragDirection());
		assertEquals(36, c.path(100, 200, 200, 200).getThreeDragDirection());
		assertEquals(35, c.path(200, 200, 100, 200).getThreeDragDirection());
		assertEquals(33, c.path(100, 300, 100, 100).getThreeDragDirection());
		assertEquals(34, c.path(100, 100, 100, 300).getThreeDragDirection());

		// drag or tap: moved more than 50 px is a drag, an edge start is 80 (edge swipe), else a tap
		assertEquals(1, c.path(100, 200, 160, 200).isDragMotion());
		// A move of 40 and 30 px is exactly 50 px, which is not more than 50, so it is a tap.
		assertEquals(0, c.path(100, 200, 140, 230).isDragMotion());
		// A start at x 300 with no movement gives the edge value 80.
		assertEquals(80, c.path(300, 200, 300, 200).isDragMotion());
	}
}
