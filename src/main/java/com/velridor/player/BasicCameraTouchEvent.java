/*
 * Handles touches in the live camera view. Two-finger moves stream the current finger spacing as
 * zoom-in messages, and lifting a finger sends either the one-finger drag stop code or a zoom
 * stop. onTouchProcess keeps the inherited gesture fields, a VelocityTracker and the RLPos
 * start-point lists up to date, then calls sendEventMotion. sendEventMotion does nothing while
 * HIMSApplication.MODE_CHANGING is set and passes zoom codes to sendZoom. sendDragDistance turns
 * the recorded trail into one of three distance bands, each sent once per band change.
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

public class BasicCameraTouchEvent extends HimsTouchEvent {

	/**
	 * 생성자
	 * 
	 * @param context
	 */
	public BasicCameraTouchEvent(Context context) {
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

			// One tracker is reused across gestures and cleared on each down, so velocity is
			// measured from the latest finger landing.
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			} else {
				mVelocityTracker.clear();
			}
			mVelocityTracker.addMovement(event);

			int x = (int) event.getX(0);
			int y = (int) event.getY(0);
			Log.d("zoom", "ACTION_DOWN " + "ACTION_POINTER_DOWN " + "onTouchProcess " + "mTouchCount - " + mTouchCount + " oldTouchCount - " + oldTouchCount + " mTabElapseTime - " + mTabElapseTime + " pointerIndex = " + pointerID);

			// This is the same double-tap test as in the other handlers; the zeroed start time
			// keeps a third quick tap from matching.
			if (mTabElapseTime < 1000 && pointerID == 0 && mPos.size() < 2) {
				Log.e("zoom", "ACTION_DOWN double tab " + "onTouchProcess mTabElapseTime " + mTabElapseTime + " oldTouchCount = " + oldTouchCount);
				if (oldTouchCount == 0)
					sendEventMotion(3);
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
				// A second finger landing during a one-finger drag ends that drag with its stop
				// code and clears the trail.
				if (mode == DRAG && isDragMotion() != 0) {
					sendEventMotion(getOneDragStop());
					mPos.clear();
				}
				Log.d("zoom", "newDist=" + newDist);
			}
			mode = pointerID;

			Point start = null;
			int startx, starty, endx, endy;

			start = new Point();
			startx = (int) event.getX(0);
			starty = (int) event.getY(0);
			start.set(startx, starty);
			// Each down starts a new start-point list from the first pointer. RLPos2 is replaced
			// only when exactly two pointers are down, so with three it keeps the previous list.
			RLPos = new ArrayList<Point>();
			RLPos.add(start);

			if (event.getPointerCount() == 2) {
				start = new Point();
				endx = (int) event.getX(1);
				endy = (int) event.getY(1);
				start.set(endx, endy);
				RLPos2 = new ArrayList<Point>();
				RLPos2.add(start);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP: {
			// Any finger lift while mTouchCount is 0 sends the drag stop. Otherwise a zoom gets
			// its stop message and mode drops to NONE; for other lifts, mode is left as is.
			if (mTouchCount == 0) {
				sendEventMotion(getOneDragStop());
			} else if (mode == ZOOM) {
				sendEventMotion(30);
				mode = NONE;
			}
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

			// Unlike the other handlers, there is no threshold: any change in spacing sends a
			// zoom-in with the new distance and switches mode to ZOOM, so a pinch streams many
			// messages.
			if (event.getPointerCount() == 2) {
				newDist = spacing(event);
				if (newDist != oldDist) {
					oldDist = newDist;
					sendEventMotion(28);
					mode = ZOOM;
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
		case 4:
			// Code 4 is sent as protocol id 4 itself, not a resource id, with USE_NONE.
			iPtlID = 4;
			sendType = HIMSValues.USE_NONE;
			break;
		case 28: // 확대
		case 29: // 축소
		case 30: // 줌 스톱
			sendZoom(event);
			break;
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
	 * ZOOM IN or ZOOM STOP
	 * 
	 * @param event
	 */
	public void sendZoom(int event) {
		if (28 == event) {
			String temp = Float.toString(newDist);
			// The spacing is split at the decimal point into whole and fractional digits, so
			// 123.45 gives intPart=123 and decimalPart=45; the fractional digits are read as an integer, so .05
			// and .5 both give 5.
			int intPart = Integer.parseInt(temp.substring(0, temp.indexOf(".")));
			int decimalPart = Integer.parseInt(temp.substring(temp.indexOf(".") + 1));
			HIMSProtocol ptl = HimsProtocolManager.getProtocol(HimsUtils.getInteger(R.integer.camera_mode_zoom_in));
			PacketOptions.sendZoom(ptl, intPart, decimalPart);
		} else {
			// The 50 ms sleep blocks the calling thread before the zoom stop is sent.
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			int iPtlID = R.integer.camera_mode_zoom_stop;
			sendMessage(iPtlID, HIMSValues.USE_PROTOCOL_VALUE0);
		}
	}

	/**
	 * 드래그 거리 전송
	 * 
	 * @param direction
	 */
	public void sendDragDistance(int direction) {
		if (mPos.size() < 2)
			return;
		Point first = mPos.get(0);
		Point last = mPos.get(mPos.size() - 1);
		// Only a drag whose direction matches the stored mDragDirection is measured.
		if (mDragDirection != direction)
			return;
		float returnVal = 0;
		int displayWidth = mMetrics.widthPixels - TOUCH_SIDE_AREA;
		int displayHeight = mMetrics.heightPixels;
		float displayDistance = FloatMath.sqrt(displayWidth * displayWidth + displayHeight * displayHeight);
		// returnVal is the share of the screen extent the drag has not yet covered. Vertical codes
		// 5 and 6 use the height, horizontal codes 7 and 8 use the width minus TOUCH_SIDE_AREA,
		// and others use the diagonal. For example, a 400 px vertical drag on a 1000 px tall
		// screen gives 0.6.
		if (direction == 5 || direction == 6)
			returnVal = (float) (displayHeight - Math.abs(first.y - last.y)) / (float) (displayHeight);
		else if (direction == 7 || direction == 8)
			returnVal = (float) (displayWidth - Math.abs(first.x - last.x)) / (float) (displayWidth);
		else
			returnVal = (float) (displayDistance - FloatMath.sqrt((Math.abs(first.x - last.x) * Math.abs(first.x - last.x)) + (Math.abs(first.y - last.y) * Math.abs(first.y - last.y)))) / (float) (displayDistance);
		byte val = -1;
		// The bands map roughly 35 to 41 percent dragged to 0, 50 to 56 percent to 1, and 65 to 71
		// percent to 2. mDragDist holds the last band sent, so a band is not repeated, and values
		// between bands return without sending. The 0.6 example above gives band 0.
		if (returnVal > 0.59F && returnVal < 0.65F && mDragDist != 0)
			val = 0;
		else if (returnVal > 0.44F && returnVal < 0.5F && mDragDist != 1)
			val = 1;
		else if (returnVal > 0.29F && returnVal < 0.35F && mDragDist != 2)
			val = 2;
		else
			return;
		mDragDist = val;
		sendMessage(R.integer.camera_1p_drag_distance, HIMSValues.USE_EXTERNAL_VALUE, val);
	}
}
