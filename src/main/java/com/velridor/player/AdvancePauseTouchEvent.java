/*
 * Turns touch events on a paused or frozen image view into control messages: one-finger drags,
 * double taps, long presses, two-finger drags and pinch zooms. onTouchProcess carries gesture
 * state across the down, move and up events of one gesture in inherited fields: mode, the mPos
 * trail, mTouchCount, mZoonCount, the timers and the pinch distances. It hands numeric motion
 * codes to sendEventMotion, which maps them to protocol ids. Zoom codes continue to sendZoom,
 * which also updates the stored ImageZoomLevel option. Moves that are neither drag nor zoom reach
 * sendOCR, which limits its own sends through mFindPosTime.
 */
package com.velridor.player;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;

import com.velridor.common.HIMSValues;
import com.velridor.common.HimsOptionManager;
import com.velridor.ebotviewer.R;

public class AdvancePauseTouchEvent extends HimsTouchEvent {

	/**
	 * 생성자
	 * 
	 * @param context
	 */
	public AdvancePauseTouchEvent(Context context) {
		super(context);
	}

	/**
	 * 이벤트 함수
	 * 
	 * @param event
	 * @return boolean
	 */
	@Override
	public boolean onTouchProcess(MotionEvent event) {

		int pointerID = event.getActionIndex();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN: {
			int oldTouchCount = mTouchCount;
			// Zero for one finger and one for two; the up branch uses it to pick a single-finger
			// or two-finger drag code.
			mTouchCount = event.getPointerCount() - 1;
			mTabElapseTime = System.currentTimeMillis() - mStartTime;
			mFindPosTime = mStartTime = System.currentTimeMillis();
			int x = (int) event.getX(0);
			int y = (int) event.getY(0);
			// A first finger landing within 1000 ms of the previous down counts as a double tap
			// when the earlier gesture recorded fewer than two points, meaning it barely moved.
			// Code 3 is sent only if that earlier gesture used one finger.
			if (mTabElapseTime < 1000 && pointerID == 0 && mPos.size() < 2) {
				Log.e("zoom", "ACTION_DOWN double tab " + "onTouchProcess mTabElapseTime " + mTabElapseTime + " oldTouchCount = " + oldTouchCount);
				if (oldTouchCount == 0)
					sendEventMotion(3);
				mode = NONE;
				// Zeroing the start time makes the next down's elapsed time huge, so a third quick
				// tap does not fire another double tap.
				mStartTime = 0;
				return false;
			}
			if (pointerID == 0) {
				mPos.clear();
				Point pos = new Point();
				pos.set(x, y);
				mPos.add(pos);
				Log.i("zoom", "ACTION_DOWN " + "onTouchProcess " + " oldTouchCount = " + mTouchCount);
			} else {
				oldDist = spacing(event);
				newDist = oldDist;
				// A second finger landing during a one-finger drag that has moved, and has not
				// become a zoom, ends that drag with code 13. The trail is then emptied so the
				// two-finger gesture starts fresh.
				if (mode == DRAG && isOCRDragMotion() != 0 && mZoonCount < 2) {
					sendEventMotion(13);
					mPos.clear();
				}
				Log.d("zoom", "newDist=" + newDist);
			}
			mode = pointerID;
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP: {
			long elapseTime = System.currentTimeMillis() - mStartTime;
			int motion = isOCRDragMotion();
			// A press held over 1000 ms with no drag is a long press. Setting mTouchCount to -1
			// keeps the remaining pointer-up events of the same gesture out of this branch.
			if (elapseTime > 1000 && motion == 0 && mTouchCount != -1) {
				Log.e("zoom", "ACTION_UP " + "onTouchProcess " + "long click mTouchCount " + mTouchCount + " pointerIndex - " + pointerID);
				mode = NONE;
				mTouchCount = -1;
				mZoonCount = 0;
				return false;
			}
			// Two or more zoom steps (mZoonCount of 2 or more) mark the gesture as a pinch, so no
			// drag code is sent for it.
			if (mode != NONE && mZoonCount < 2 && motion != 0) {
				if (mTouchCount == 0) {
					sendEventMotion(13);
				} else if (mTouchCount == 1) {
					int direction = getTwoDragDirection();
					sendEventMotion(direction);
				}
			} else if (mode == ZOOM && mZoonCount > 0) {
				sendEventMotion(30);
			}
			mode = NONE;
			mZoonCount = 0;
			Log.i("zoom", "ACTION_UP " + "onTouchProcess " + " mTouchCount = " + mTouchCount + " mode= " + mode + " pointerIndex = " + pointerID);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			int x = (int) event.getX(0);
			int y = (int) event.getY(0);
			Point lastPos = null;
			if (!mPos.isEmpty()) {
				lastPos = mPos.get(mPos.size() - 1);
			}

			// A point is recorded only after the first finger moves more than TOUCH_DRAG_DISTANCE
			// on either axis from the last recorded point.
			if (lastPos != null && (Math.abs(lastPos.x - x) > TOUCH_DRAG_DISTANCE || Math.abs(lastPos.y - y) > TOUCH_DRAG_DISTANCE)) {
				Point pos = new Point();
				pos.x = (int) event.getX(0);
				pos.y = (int) event.getY(0);
				mPos.add(pos);
			}

			// mode is the last pointer index that went down, so comparing with DRAG (0)
			// means a one-finger gesture.
			if (mode == DRAG) {
				// Direction codes start only once five points are on the trail, so short jitters
				// send nothing.
				if (mPos.size() < 5)
					return true;
				if (mTouchCount == 0 && mZoonCount < 2 && (Math.abs(lastPos.x - x) > TOUCH_DRAG_DISTANCE || Math.abs(lastPos.y - y) > TOUCH_DRAG_DISTANCE)) {
					int direction = getOneDragDirection(lastPos.x, lastPos.y, x, y);
					sendEventMotion(direction);
				}
			} else if (mode == ZOOM) {
				newDist = spacing(event);
				// Each step past TOUCH_ZOOM_DISTANCE resets oldDist and counts once. Only the
				// second step sends zoom in (28) or zoom out (29); the first step acts as a
				// threshold, and later steps just count.
				if (newDist - oldDist > TOUCH_ZOOM_DISTANCE) {
					oldDist = newDist;
					if (1 == mZoonCount)
						sendEventMotion(28);
					mZoonCount++;
				} else if (oldDist - newDist > TOUCH_ZOOM_DISTANCE) {
					oldDist = newDist;
					if (1 == mZoonCount)
						sendEventMotion(29);
					mZoonCount++;
				}
			} else {
				// Moves in any other mode, for example after an up set mode to NONE, may trigger
				// sendOCR.
				if (isOCRDragMotion() == 0)
					sendOCR();
			}
			break;
		}
		}
		return true;
	}

	/**
	 * 이벤트 전송
	 * 
	 * @param event
	 */
	public void sendEventMotion(int event) {
		int iPtlID = 0;
		byte sendType = HIMSValues.USE_PROTOCOL_VALUE0;

		// Only the listed codes produce a message here. Any other code, including the drag
		// directions 5 to 8 and code 13 passed from onTouchProcess, leaves iPtlID at 0, so nothing
		// is sent.
		switch (event) {
		case 3:
			iPtlID = R.integer.ocr_play;
			sendType = HIMSValues.USE_PROTOCOL_DATA;
			break;
		case 24: // 좌 조정
			iPtlID = R.integer.freeze_color_prev;
			break;
		case 25: // 우 조정
			iPtlID = R.integer.freeze_color_next;
			break;
		case 28: // 확대
		case 29: // 축소
		case 30: // 줌 스톱
			sendZoom(event);
			break;
		case 32: // 종료
			iPtlID = R.integer.ocr_exit;
			sendType = HIMSValues.USE_PROTOCOL_DATA;
			break;
		default:
			break;
		}

		if (iPtlID > 0)
			sendMessage(iPtlID, sendType);
	}

	/**
	 * ZOOM IN, ZOOM OUT
	 * 
	 * @param event
	 */
	public void sendZoom(int event) {
		// Each zoom-in or zoom-out call moves the stored zoom level by one; the stop case leaves
		// it unchanged.
		int value = HimsOptionManager.getIntValue("ImageZoomLevel");
		int iPtlID = 0;
		if (28 == event) {
			iPtlID = R.integer.freeze_zoom_in;
			HimsOptionManager.setData("ImageZoomLevel", (value + 1));
		} else if (29 == event) {
			iPtlID = R.integer.freeze_zoom_out;
			HimsOptionManager.setData("ImageZoomLevel", (value - 1));
		} else {
			iPtlID = R.integer.freeze_zoom_stop;
		}

		sendMessage(iPtlID, HIMSValues.USE_PROTOCOL_VALUE0);
	}

	/**
	 * 한손가락 드래그 방향을 구함
	 * 
	 * @param fromx
	 * @param fromy
	 * @param tox
	 * @param toy
	 * @return int
	 */
	@Override
	public int getOneDragDirection(int fromx, int fromy, int tox, int toy) {
		int returnval = -1;
		if (mPos.size() < 2)
			return returnval;
		// Y is negated because screen y grows downward, so an upward drag gives a positive angle.
		// From (100,200) to (100,150), atan2(50, 0) is 90 degrees, which gives 5. Angles in the
		// gaps between the four 40-degree sectors, such as 45, give -1.
		int angle = (int) (Math.atan2((toy - fromy) * -1, tox - fromx) * 180 / Math.PI);

		if (-20 < angle && angle < 20) // 우
			returnval = 8;
		else if (70 <= angle && angle < 110) // 상
			returnval = 5;
		else if ((-180 <= angle && angle < -160) || (160 <= angle && angle <= 180)) // 좌
			returnval = 7;
		else if (-110 <= angle && angle < -70) // 하
			returnval = 6;

		return returnval;
	}

	/**
	 * OCR 이동하기 위한 이벤트 전송
	 */
	public void sendOCR() {
		long time = System.currentTimeMillis();
		// After a send, mFindPosTime is set five seconds ahead, so with no new touch-down the next
		// send needs more than 7 seconds. A send at 10000 ms sets it to 15000 and allows another
		// only after 17000 ms. Each down also resets mFindPosTime, so a send needs 2 seconds after
		// the last down.
		if (time - mFindPosTime > 2000) {
			mFindPosTime = time + 5 * 1000;
			sendMessage(R.integer.ocr_exit, HIMSValues.USE_PROTOCOL_DATA);
		}
	}
}
