/*
 * Turns touches on the frozen image into protocol messages: a quick double tap turns freeze off, a
 * one-finger drag sends a direction, and a two-finger pinch sends one zoom step. onTouchProcess
 * tracks the gesture in inherited state (mode, mTouchCount, mZoonCount, the recorded points in
 * mPos and the finger distances) and hands event codes to sendEventMotion. sendEventMotion maps
 * each code to a resource id or passes it to sendZoom. The UP branch resets mode and mZoonCount so
 * that each gesture starts clean.
 */
package com.velridor.player;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsOptionManager;
import com.velridor.ebotviewer.R;

public class BasicFreezeTouchEvent extends HimsTouchEvent {

	public BasicFreezeTouchEvent(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchProcess(MotionEvent event) {
		int pointerIndex = event.getActionIndex();
		int act = event.getAction();
		int x = 0, y = 0;

		// mode: -1 none, 0 one-finger drag, 1 two-finger zoom
		switch (act & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			int oldTouchCount = mTouchCount;
			// Pointer count minus one, so 0 means one finger and 1 means two.
			mTouchCount = event.getPointerCount() - 1;
			mTabElapseTime = System.currentTimeMillis() - mStartTime;
			mStartTime = System.currentTimeMillis();
			int tabSpaceTime = 1000;
			mFindPosTime = mStartTime;

			x = (int) event.getX(0);
			y = (int) event.getY(0);
			// Two downs less than 1000 ms apart on the first pointer, with fewer than two recorded
			// points, count as a double tap; for example, downs at 0 ms and 600 ms give 600 <
			// 1000.
			if (mTabElapseTime < tabSpaceTime && pointerIndex == 0
					&& mPos.size() < 2) {
				Log.e("zoom", "ACTION_DOWN double tab onTouchProcess mTabElapseTime "
						+ mTabElapseTime + " oldTouchCount = " + oldTouchCount);
				if (oldTouchCount == 0) {
					// freeze off
					sendEventMotion(3);
				}
				mode = -1;
				// Zeroing the start time makes the next down measure a very large gap, so a third
				// quick tap does not count as another double tap.
				mStartTime = 0;
				return false;
			}
			if (pointerIndex == 0) {
				// 시작 포인터 초기화
				mPos.clear();
				Point p1 = new Point();
				p1.set(x, y);
				mPos.add(p1);
				Log.i("zoom", "ACTION_DOWN onTouchProcess  oldTouchCount = "
						+ mTouchCount);
			}

			else {
				// 두번째 멀티 터치 디스턴스 초기화
				newDist = oldDist = spacing(event);
				// A second finger landing during a one-finger drag ends that drag, but only if the
				// zoom has not already stepped twice.
				if (mode == 0 && isDragMotion() != 0 && mZoonCount < 2) {
					sendEventMotion(13);
					mPos.clear();
				}
				Log.d("zoom", "newDist=" + newDist);
			}
			// The new pointer's index becomes the mode: 0 for the first finger and 1 for the
			// second; a third finger gives 2, which no MOVE branch handles.
			mode = pointerIndex;

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:

			long elapsTime = System.currentTimeMillis() - mStartTime;
			int dragMotion = isDragMotion();
			boolean isValidTime = false;
			int appendTime = 1000;

			// A slow release (over 1000 ms) with no drag just resets the gesture and sends
			// nothing.
			isValidTime = elapsTime <= appendTime;
			if (!isValidTime && dragMotion == 0 && mTouchCount != -1) {
				mode = -1;
				mTouchCount = -1;
				mZoonCount = 0;
				return false;
			}
			if (mode != -1 && mZoonCount < 2 && dragMotion != 0) {
				int dragEvent = -1;
				// One finger reports a drag stop; two fingers report a two-finger direction; any
				// other count leaves -1, which maps to no message.
				if (mTouchCount == 0) {
					dragEvent = getOneDragStop();
				} else if (mTouchCount == 1) {
					dragEvent = getTwoDragDirection();
				}
				sendEventMotion(dragEvent);
			} else if (mode == 1 && mZoonCount > 0) {
				// zoom stop
				sendEventMotion(30);
			}
			mode = -1;
			mZoonCount = 0;
			Log.i("zoom", "ACTION_UP onTouchProcess  mTouchCount = "
					+ mTouchCount + " mode= " + mode + " pointerIndex = "
					+ pointerIndex);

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

				// FREEZE 모드 처리
				if (mode == 0) {
					// Points are added only when the finger moves more than TOUCH_DRAG_DISTANCE
					// from the last one, so a direction needs at least 5 such steps.
					if (mPos.size() < 5) {
						return true;
					}
					if (mTouchCount == 0 && mZoonCount < 2) {
						// lastPos was read before the new point was added, so each recorded step
						// sends one direction computed from the previous point.
						if (Math.abs(lastPos.x - x) > TOUCH_DRAG_DISTANCE
								|| Math.abs(lastPos.y - y) > TOUCH_DRAG_DISTANCE) {

							int direction = getOneDragDirection(lastPos.x,
									lastPos.y, x, y);
							sendEventMotion(direction);
						}
					}
					break;
				} else if (mode == 1) {
					// 두손가락 디스턴스
					newDist = spacing(event);
					// Each change beyond TOUCH_ZOOM_DISTANCE rebases oldDist and counts a step.
					// Only the step from 1 to 2 sends a message: counts 0→1 stay silent, 1→2 sends
					// zoom in or out, and later steps stay silent until UP resets the count.
					if ((newDist - oldDist) > TOUCH_ZOOM_DISTANCE) {

						oldDist = newDist;
						if (1 == mZoonCount) {
							// zoom in
							sendEventMotion(28);
						}
						mZoonCount++;

					} else if ((oldDist - newDist) > TOUCH_ZOOM_DISTANCE) {
						oldDist = newDist;
						if (1 == mZoonCount) {
							// zoom out
							sendEventMotion(29);
						}
						mZoonCount++;
					}
					break;
				}

			}
		}
		return true;
	}

	public void sendEventMotion(int event) {
		// Events are dropped while the application is changing modes.
		if (HIMSApplication.MODE_CHANGING) {
			return;
		}

		int ptlID = 0;
		byte val = HIMSValues.USE_PROTOCOL_VALUE0;

		switch (event) {
		case 28:
		case 29:
		case 30:
			sendZoom(event);
			break;
		case 3:
			ptlID = R.integer.camera_freeze_off;
			break;

		case 25:
			ptlID = R.integer.freeze_color_next;
			break;

		case 24:
			ptlID = R.integer.freeze_color_prev;
			break;

		case 4:
			ptlID = R.integer.ebot_menu_open;
			val = HIMSValues.USE_PROTOCOL_DATA;
			break;

		case 32:
			ptlID = R.integer.ocr_start;
			val = HIMSValues.USE_PROTOCOL_DATA;
			break;
		}

		// Codes with no mapping, such as -1, leave ptlID at 0 and send nothing; zoom codes were
		// already sent by sendZoom.
		if (ptlID > 0)
			sendMessage(ptlID, val);
	}

	public void sendZoom(int event) {
		int ptlid = 0;
		// The stored ImageZoomLevel option is moved by one per step here, with no bounds check.
		int level = HimsOptionManager.getIntValue("ImageZoomLevel");
		if (28 == event) {
			ptlid = R.integer.freeze_zoom_in;
			HimsOptionManager.setData("ImageZoomLevel", level + 1);
		} else if (29 == event) {
			ptlid = R.integer.freeze_zoom_out;
			HimsOptionManager.setData("ImageZoomLevel", level - 1);
		} else
			ptlid = R.integer.freeze_zoom_stop;
		sendMessage(ptlid, HIMSValues.USE_PROTOCOL_VALUE0);
	}

	@Override
	public int getOneDragDirection(int sx, int sy, int ex, int ey) {

		int direction = -1;
		if (mPos.size() < 2)
			return direction;

		// 5: up, 6: down, 7: left, 8: right
		int dy = -1 * (ey - sy);
		double r = Math.atan2(dy, ex - sx);
		int degree = (int) (r * 180.0 / Math.PI);
		if (-20 < degree && degree < 20) {
			direction = 8;
		} else if (70 <= degree && degree < 110) {
			direction = 5;
		} else if ((-180 <= degree && degree < -160) || (160 <= degree && degree <= 180)) {
			direction = 7;
		} else if (-110 <= degree && degree < -70) {
			direction = 6;
		}
		return direction;
	}

	public void sendOCR() {
		long time = System.currentTimeMillis();
		// Sends OCR only if more than 2000 ms have passed since mFindPosTime. Pushing mFindPosTime
		// 5000 ms ahead means the next send needs more than 7000 ms; each touch down also resets
		// the timer.
		if (time - mFindPosTime > 2000) {
			mFindPosTime = time + 5000;
			sendMessage(R.integer.ocr_start, HIMSValues.USE_PROTOCOL_DATA);
		}

	}

}
