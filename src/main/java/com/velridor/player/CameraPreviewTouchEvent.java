/*
 * Turns touches on the live camera preview into protocol messages. A one-finger drag sends
 * direction changes plus distance bands, two fingers stream zoom messages carrying their spacing,
 * and two quick two-finger taps request find position. onTouchProcess updates inherited gesture
 * state such as mPos, mode, mStartTime, old_direction, mDragDirection and mDragDist. It then calls
 * sendEventMotion, sendZoom and sendDragDistance, which read that state. UP ends a drag or a zoom
 * and clears the drag band state, so the next drag starts fresh.
 */
package com.velridor.player;

import android.content.Context;
import android.graphics.Point;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsProtocolManager;
import com.velridor.ebotviewer.R;
import com.velridor.model.HIMSProtocol;
import com.velridor.net.PacketOptions;
import com.velridor.utils.HimsUtils;

import java.util.ArrayList;

public class CameraPreviewTouchEvent extends HimsTouchEvent {

	public CameraPreviewTouchEvent(Context context) {
		super(context);
	}

	/**
	 * Finger count (minus one) of the last multi-finger down; it is only updated when two or more
	 * fingers are down, so it remembers the previous two-finger press.
	 */
	int oldTouchCount = -1;

	@Override
	public boolean onTouchProcess(MotionEvent event) {
		int pointerIndex = event.getActionIndex();
		int act = event.getAction();
		int x = 0, y = 0;

		// mode: -1 none, 0 one-finger drag, 1 two-finger zoom
		switch (act & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:

			mTouchCount = event.getPointerCount() - 1;
			mTabElapseTime = System.currentTimeMillis() - mStartTime;

			// The tracker is obtained once and cleared on later downs; here it is fed only with
			// down events.
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			} else {
				mVelocityTracker.clear();
			}
			mVelocityTracker.addMovement(event);

			x = (int) event.getX(0);
			y = (int) event.getY(0);

			// A second finger landing ends any one-finger drag first.
			if (mTouchCount == 1) {
				sendEventMotion(getOneDragStop());
			}
			int tabSpaceTime = 500;
			// Two two-finger downs less than 500 ms apart form a double tap. mStartTime is stamped
			// only on multi-finger downs, so the gap is measured between those presses. It is
			// re-stamped just below, so a third quick press also counts.
			if (mTabElapseTime < tabSpaceTime && mTouchCount == 1
					&& oldTouchCount == 1) {
				// two-finger double tap: find position
				sendEventMotion(21);
				mode = -1;
				mStartTime = 0;
			} else if (pointerIndex == 0) {

				// 시작 포인터 초기화
				mPos.clear();
				Point p1 = new Point();
				p1.set(x, y);
				mPos.add(p1);
				Log.i("zoom", "ACTION_DOWN onTouchProcess  oldTouchCount = "
						+ mTouchCount);
			} else {
				// 두번째 멀티 터치 디스턴스 초기화
				newDist = oldDist = spacing(event);
				if (mode == 0) {

					if (isDragMotion() != 0) {
						sendEventMotion(getOneDragStop());
						mPos.clear();
					}
				}
				Log.d("zoom", "newDist=" + newDist);
			}
			if (mTouchCount > 0) {
				mStartTime = System.currentTimeMillis();
				oldTouchCount = mTouchCount;
			}

			// Fresh lists hold the first finger's down position and, with exactly two fingers, the
			// second's.
			Point p1 = new Point();
			p1.set((int) event.getX(0), (int) event.getY(0));
			RLPos = new ArrayList<Point>();
			RLPos.add(p1);
			if (event.getPointerCount() == 2) {
				Point p2 = new Point();
				p2.set((int) event.getX(1), (int) event.getY(1));
				RLPos2 = new ArrayList<Point>();
				RLPos2.add(p2);
				Log.i("RL", "p1 = " + (int) event.getX(0) + "|"
						+ (int) event.getY(0) + " p2 = " + (int) event.getX(1)
						+ "|" + (int) event.getY(1) + "xx|yy = "
						+ mMetrics.widthPixels + "|" + mMetrics.heightPixels);
			}

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if (mTouchCount == 0) {
				sendEventMotion(getOneDragStop());
			} else if (mode == 1) {
				// zoom stop
				sendEventMotion(30);
				mode = -1;
				mStartTime = 0;
			}

			// Clearing these makes the next drag report its first distance band and direction
			// again.
			mDragDirection = -1;
			mDragDist = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (true) {
				x = (int) event.getX(0);
				y = (int) event.getY(0);

				Point lastPos = null;
				if (!mPos.isEmpty())
					lastPos = mPos.get(mPos.size() - 1);

				if (lastPos != null) {
					if (Math.abs(lastPos.x - x) > TOUCH_DRAG_DISTANCE
							|| Math.abs(lastPos.y - y) > TOUCH_DRAG_DISTANCE) {
						// 화면상 모션을 인식할 포인트들
						Point p = new Point();
						p.x = (int) event.getX(0);
						p.y = (int) event.getY(0);
						mPos.add(p);
					}
				}

				// Any change in finger spacing, even a fraction of a pixel, sends a zoom message
				// with the new spacing. Setting mode to 1 makes the later UP send zoom stop.
				if (event.getPointerCount() == 2) {
					newDist = spacing(event);
					if (newDist != oldDist) {
						oldDist = newDist;
						// zoom in
						sendEventMotion(28);
						mode = 1;
					}

				} else if (event.getPointerCount() == 1
						&& mTouchCount == 0
						&& (Math.abs(lastPos.x - x) > TOUCH_DRAG_DISTANCE || Math
								.abs(lastPos.y - y) > TOUCH_DRAG_DISTANCE)) {
					int direction = getOneDragDirection(lastPos.x, lastPos.y,
							x, y);
					if (direction != -1) {

						// A direction is sent only when it changes; a drag stop sets old_direction
						// to 0, so the same direction is sent again after a stop.
						if (old_direction != direction) {
							sendEventMotion(direction);
							old_direction = direction;
						}
						// On the first direction mDragDirection is seeded so distance is reported
						// at once. After a turn, the stale value makes sendDragDistance return
						// early, and the assignment below lets reports resume on the next move.
						if (mDragDirection == -1)
							mDragDirection = direction;
						sendDragDistance(direction);
						mDragDirection = direction;
					}
				}

			}
			break;
		}
		return true;
	}

	public void sendEventMotion(int event) {
		if (HIMSApplication.MODE_CHANGING) {
			return;
		}
		int ptlID = 0;
		byte val = HIMSValues.USE_PROTOCOL_VALUE0;

		switch (event) {
		case 5:
			ptlID = R.integer.camera_1p_drag_up;
			break;
		case 6:
			ptlID = R.integer.camera_1p_drag_down;
			break;
		case 7:
			ptlID = R.integer.camera_1p_drag_left;
			break;
		case 8:
			ptlID = R.integer.camera_1p_drag_right;
			break;
		case 13:
			ptlID = R.integer.camera_1p_drag_stop;
			old_direction = 0;
			break;
		case 28:
		case 29:
		case 30:
			sendZoom(event);
			break;

		case 21:

			sendFindPosition();
			break;
		}

		if (ptlID > 0)
			sendMessage(ptlID, val);
	}

	public void sendFindPosition() {
		sendMessage(R.integer.camera_find_pos_start,
				HIMSValues.USE_PROTOCOL_DATA);
	}

	/**
	 * Diagonal codes 9 to 12 are accepted here as well. The chosen protocol's first value travels
	 * as the payload of a single flick message.
	 */
	public void sendFlick(float x, float y, int direct) {
		int ptlID = 0;
		switch (direct) {
		case 5:
			ptlID = R.integer.camera_1p_drag_up;
			break;
		case 6:
			ptlID = R.integer.camera_1p_drag_down;
			break;
		case 7:
			ptlID = R.integer.camera_1p_drag_left;
			break;
		case 8:
			ptlID = R.integer.camera_1p_drag_right;
			break;
		case 9:
			ptlID = R.integer.camera_1p_drag_left_up;
			break;
		case 10:
			ptlID = R.integer.camera_1p_drag_right_up;
			break;
		case 11:
			ptlID = R.integer.camera_1p_drag_left_down;
			break;
		case 12:
			ptlID = R.integer.camera_1p_drag_right_down;
			break;
		}
		if (ptlID != 0) {
			HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(ptlID);
			sendMessage(R.integer.camera_1p_drag_flick,
					HIMSValues.USE_EXTERNAL_VALUE, ptl.getVal0());
		}
	}

	public void sendZoom(int event) {
		int ptlid = 0;
		int val1 = 0;
		int val2 = 0;
		if (28 == event) {
			// split the finger distance into integer and fraction digits
			String str_new = Float.toString(newDist);
			val1 = Integer.parseInt(str_new.substring(0, str_new.indexOf(".")));
			val2 = Integer
					.parseInt(str_new.substring(str_new.indexOf(".") + 1));
			ptlid = R.integer.camera_mode_zoom_in;

			HIMSProtocol ptl = HimsProtocolManager.getProtocol(HimsUtils
					.getInteger(ptlid));
			PacketOptions.sendZoom(ptl, val1, val2);
		} else {
			// Any code other than 28 pauses the calling thread for 50 ms, then sends zoom stop.
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			ptlid = R.integer.camera_mode_zoom_stop;
			sendMessage(ptlid, HIMSValues.USE_PROTOCOL_VALUE0);
		}

	}

	public void sendDragDistance(int direction) {

		if (mPos.size() < 2) {
			return;
		}

		// Distance is measured from the first recorded point of the drag to the latest one.
		Point sp = mPos.get(0), ep = mPos.get(mPos.size() - 1);

		if (mDragDirection != direction) {
			return;
		}

		// dist is the fraction of the screen span still left along the drag axis; diagonals use
		// the screen diagonal.
		int width = mMetrics.widthPixels - TOUCH_SIDE_AREA;
		int height = mMetrics.heightPixels;
		float dist = 0f;
		float max_dist = FloatMath.sqrt(width * width + height * height);
		if (direction == 5 || direction == 6) {
			dist = (float) (height - Math.abs(sp.y - ep.y)) / (float) height;
		} else if (direction == 7 || direction == 8) {
			dist = (float) (width - Math.abs(sp.x - ep.x)) / (float) width;
		} else {
			int dx = Math.abs(sp.x - ep.x);
			int dy = Math.abs(sp.y - ep.y);
			dist = (max_dist - FloatMath.sqrt(dx * dx + dy * dy)) / max_dist;
		}

		byte val = 0;
		// Only three bands report a value; gaps between them send nothing. With height 1000,
		// vertical drags of 380, 520 and 680 px give 0.62, 0.48 and 0.32, which are bands 0, 1 and
		// 2. Each band is sent once until the band changes.
		if (dist > 0.59f && dist < 0.65f) {
			if (mDragDist == 0)
				return;
			val = 0;
			mDragDist = 0;
		} else if (dist > 0.44f && dist < 0.5f) {
			if (mDragDist == 1)
				return;
			val = 1;
			mDragDist = 1;
		} else if (dist > 0.29f && dist < 0.35f) {
			if (mDragDist == 2)
				return;
			val = 2;
			mDragDist = 2;
		} else {
			return;
		}

		sendMessage(R.integer.camera_1p_drag_distance,
				HIMSValues.USE_EXTERNAL_VALUE, val);
	}
}
