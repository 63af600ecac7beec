/*
 * Handles touches while auto-scroll runs: a tap toggles pause and restart, and a finished drag is
 * reduced to a direction code for sendEventMotion. onTouchProcess uses the same inherited gesture
 * fields as the other touch handlers. It records the first finger's trail on down and move, counts
 * pinch steps without sending zoom messages, and decides what to send on up. sendEventMotion
 * forwards only code 44 and does nothing while HIMSApplication.MODE_CHANGING is set.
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

public class AutoScrollTouchEvent extends HimsTouchEvent {

	/**
	 * 생성자
	 * 
	 * @param context
	 */
	public AutoScrollTouchEvent(Context context) {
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
			mTouchCount = event.getPointerCount() - 1;
			mTabElapseTime = System.currentTimeMillis() - mStartTime;
			mFindPosTime = mStartTime = System.currentTimeMillis();
			int x = (int) event.getX(0);
			int y = (int) event.getY(0);
			// A quick second tap is swallowed here: no message is sent, and the zeroed start time
			// stops a third tap from matching too.
			if (mTabElapseTime < 1000 && pointerID == 0 && mPos.size() < 2) {
				mode = NONE;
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
			}
			mode = pointerID;
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP: {
			long elapseTime = System.currentTimeMillis() - mStartTime;
			int motion = isDragMotion();
			// A long press with no drag resets the drag direction and distance state and sends
			// nothing.
			if (elapseTime > 1000 && motion == 0 && mTouchCount != -1) {
				mDragDirection = -1;
				mDragDist = -1;
				mode = NONE;
				mTouchCount = -1;
				mZoonCount = 0;
				return false;
			}
			if (mode != NONE && mZoonCount < 2 && motion != 0) {
				int direction = -1;
				// One finger takes the stop direction from getOneDragStop, and three or more
				// fingers take getThreeDragDirection. With exactly two fingers, direction stays
				// -1.
				if (mTouchCount == 0)
					direction = getOneDragStop();
				if (mTouchCount > 1)
					direction = getThreeDragDirection();
				sendEventMotion(direction);
			} else if (mode == DRAG && motion == 0) {
				// A one-finger tap with no drag motion toggles the auto-scroll state.
				sendAutoScrollState();
			}
			mDragDirection = -1;
			mDragDist = -1;
			mode = NONE;
			mZoonCount = 0;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			int x = (int) event.getX(0);
			int y = (int) event.getY(0);
			Point lastPos = null;
			if (!mPos.isEmpty()) {
				lastPos = mPos.get(mPos.size() - 1);
			}

			if (lastPos != null && (Math.abs(lastPos.x - x) > TOUCH_DRAG_DISTANCE || Math.abs(lastPos.y - y) > TOUCH_DRAG_DISTANCE)) {
				Point pos = new Point();
				pos.x = (int) event.getX(0);
				pos.y = (int) event.getY(0);
				mPos.add(pos);
			}

			if (mode == DRAG) {
				// Fewer than three recorded points mean the drag has not really started yet.
				if (mPos.size() < 3)
					return true;
			} else if (mode == ZOOM) {
				newDist = spacing(event);
				// Pinch steps are only counted here. Two or more of them stop the up branch from
				// sending a drag code.
				if (newDist - oldDist > TOUCH_ZOOM_DISTANCE) {
					oldDist = newDist;
					mZoonCount++;
				} else if (oldDist - newDist > TOUCH_ZOOM_DISTANCE) {
					oldDist = newDist;
					mZoonCount++;
				}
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
		if (HIMSApplication.MODE_CHANGING)
			return;
		int iPtlID = 0;
		byte sendType = HIMSValues.USE_PROTOCOL_VALUE0;

		switch (event) {
		case 44:
			iPtlID = R.integer.ebot_control_menu_open;
			sendType = HIMSValues.USE_PROTOCOL_DATA;
			break;
		default:
			break;
		}

		if (iPtlID > 0)
			sendMessage(iPtlID, sendType);
	}

	/**
	 * AutoScroll Stop
	 */
	public void sendAutoScroll() {
		sendMessage(R.integer.camera_autoscorll_stop, HIMSValues.USE_PROTOCOL_VALUE0);
	}

	/**
	 * AutoScroll Pause or Restart
	 */
	public void sendAutoScrollState() {
		int iPtlID;
		// An option value of 3 is treated as paused, so the tap restarts scrolling and stores 2.
		// Any other value pauses and stores 3, so successive taps alternate the value between 2
		// and 3.
		if (HimsOptionManager.getIntValue("AutoScroll") == 3) {
			iPtlID = R.integer.camera_autoscorll_restart;
			HimsOptionManager.setData("AutoScroll", 2);
		} else {
			iPtlID = R.integer.camera_autoscorll_pause;
			HimsOptionManager.setData("AutoScroll", 3);
		}

		sendMessage(iPtlID, HIMSValues.USE_PROTOCOL_VALUE0);
	}
}
