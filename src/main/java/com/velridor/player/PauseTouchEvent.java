/*
 * Turns touches into protocol messages: a quick second tap, one-finger drags in four directions, a
 * two-finger pinch, a long press, and idle movement afterwards. Inherited state carries across
 * events: mPos is a coarse trail of first-finger points, mode is -1 when idle, 0 for one finger or
 * 1 for two, and mZoonCount counts pinch steps. sendEventMotion maps internal codes to resource
 * IDs for the inherited sendMessage and routes zoom codes through sendZoom.
 */
package com.velridor.player;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;

import com.velridor.common.HIMSValues;
import com.velridor.common.HimsOptionManager;
import com.velridor.ebotviewer.R;

public class PauseTouchEvent extends HimsTouchEvent {

	public PauseTouchEvent(Context context)
	{
		super(context);
	
	}
	
	@Override
	public boolean onTouchProcess(MotionEvent event)
	{
		int pointerIndex = event.getActionIndex();
		int action = event.getAction();
		int x, y;

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			int oldTouchCount = mTouchCount;
			mTouchCount = event.getPointerCount() - 1;
			mTabElapseTime = System.currentTimeMillis() - mStartTime;
			mStartTime = System.currentTimeMillis();
			mFindPosTime = mStartTime;
			x = (int) event.getX(0);
			y = (int) event.getY(0);
			// Double tap means a first-finger down less than 1000 ms after the previous down, for
			// example downs at 0 and 400 ms. Code 3 is sent only if the earlier gesture used one
			// finger. Zeroing mStartTime makes the next gap large, so a third tap does not count
			// again.
			if (mTabElapseTime < 1000 && (pointerIndex == 0) && mPos.size() < 2) {
				Log.e("zoom", "ACTION_DOWN double tab onTouchProcess mTabElapseTime " + mTabElapseTime
						+ " oldTouchCount = "+oldTouchCount);
				if (oldTouchCount == 0) {
					sendEventMotion(3);
				}
				mode = -1;
				mStartTime = 0;
				return false;
			}
			
			// A second finger sets the pinch baseline spacing and ends any one-finger drag already
			// under way with code 13.
			if (pointerIndex == 0) {
				mPos.clear();
				Point pos = new Point();
				pos.set(x, y);
				mPos.add(pos);
				Log.i("zoom", "ACTION_DOWN onTouchProcess  oldTouchCount = "+mTouchCount);
			} else {
				newDist = oldDist = spacing(event);
				if (mode == 0 && isOCRDragMotion() != 0 && mZoonCount < 2) {
					sendEventMotion(13);
					mPos.clear();
				}
				Log.d("zoom", "newDist=" + newDist);
			}
			mode = pointerIndex;
			break;

		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			long time = (System.currentTimeMillis() - mStartTime);
			int result = isOCRDragMotion();
			// A long press is a touch held over 1000 ms with no drag reported. Setting mTouchCount
			// to -1 keeps the second up of a two-finger lift from reporting it again.
			if (time > 1000 && result == 0 && mTouchCount != -1) {
				Log.e("zoom", "ACTION_UP onTouchProcess long click mTouchCount "
								+ mTouchCount + " pointerIndex - " + pointerIndex);
				mode = -1;
				mTouchCount = -1;
				mZoonCount = 0;
				return false;
			}
			if (mode != -1 && mZoonCount < 2 && result != 0) {
				if (mTouchCount == 0) {
					sendEventMotion(13);
				} else if (mTouchCount == 1) {
					int direction = getTwoDragDirection();
					sendEventMotion(direction);
				}
			}else if( mode == 1 && mZoonCount > 0) {
				sendEventMotion(30);
			}
			mode = -1;
			mZoonCount = 0;
			Log.i("zoom", "ACTION_UP onTouchProcess  mTouchCount = "+mTouchCount+" mode= "+mode+" pointerIndex = "+pointerIndex);
			break;

		case MotionEvent.ACTION_MOVE:
			x = (int) event.getX(0);
			y = (int) event.getY(0);

			// A point is stored only after a move beyond TOUCH_DRAG_DISTANCE on either axis, so
			// mPos counts coarse steps, not events.
			Point last = null;
			if (!mPos.isEmpty()) last = mPos.get(mPos.size() - 1);

			if (last != null && (Math.abs(last.x - x) > TOUCH_DRAG_DISTANCE 
					|| Math.abs(last.y - y) > TOUCH_DRAG_DISTANCE) ) { 
				Point pos = new Point();
				pos.x = (int) event.getX(0);
				pos.y = (int) event.getY(0);
				mPos.add(pos);
			}
			if (mode == 0) { 
				if (mPos.size() < 5 ) // drag 인식
					return true;

				if (mTouchCount == 0 && mZoonCount < 2) {

					if (last != null && (Math.abs(last.x - x) > TOUCH_DRAG_DISTANCE 
							|| Math.abs(last.y - y) > TOUCH_DRAG_DISTANCE ) ) {
						int direction = getOneDragDirection(last.x, last.y, x, y);
						sendEventMotion(direction);
					}
				}
			} 
			else if (mode == 1) {
					// Only the second pinch step beyond TOUCH_ZOOM_DISTANCE sends zoom in (28) or
					// zoom out (29). The step from 0 to 1 sends nothing, and so do steps past 2,
					// so one pinch yields at most one zoom message.
					newDist = spacing(event);

					if (newDist - oldDist > TOUCH_ZOOM_DISTANCE ) { 
						oldDist = newDist;
						if (1 == mZoonCount){
							sendEventMotion(28);
						}
						mZoonCount++;
					} else if (oldDist - newDist > TOUCH_ZOOM_DISTANCE ) { 
						oldDist = newDist;
						if (1 == mZoonCount){
							sendEventMotion(29);
						}
						mZoonCount++;
					} 
			}
			else {
				if( isOCRDragMotion() == 0) sendOCR();
			}
			break;
		}

		return true;
	}

	/**
	 * Codes 28 to 30 are sent by sendZoom and leave ptlID at 0. Unlisted codes, such as -1, send
	 * nothing.
	 */
	public void sendEventMotion(int direction) {
		int ptlID = 0;
		byte value = HIMSValues.USE_PROTOCOL_VALUE0;
		
		switch (direction) {
		case 5:
			ptlID = R.integer.freeze_1p_drag_up;
			break;
		case 6:
			ptlID = R.integer.freeze_1p_drag_down;
			break;
		case 7:
			ptlID = R.integer.freeze_1p_drag_left;
			break;
		case 8:
			ptlID = R.integer.freeze_1p_drag_right;
			break;
		case 13:
			ptlID = R.integer.freeze_1p_drag_stop;
			break;
		case 3:
			ptlID = R.integer.ocr_play;
			value = HIMSValues.USE_PROTOCOL_DATA;
			break;
		case 30:
		case 28:
		case 29:
			sendZoom(direction);
			break;
		case 25:
			ptlID = R.integer.freeze_color_next;
			break;
		case 24:
			ptlID = R.integer.freeze_color_prev;
			break;
		case 32:
			ptlID = R.integer.ocr_exit;
			value = HIMSValues.USE_PROTOCOL_DATA;
			break;
		}
		if (ptlID > 0) {
			sendMessage( ptlID, value);
		}

	}

	public void sendZoom(int type) {
		int value = HimsOptionManager.getIntValue("ImageZoomLevel");
		int ptlid;
		if (28 == type) {
			ptlid = R.integer.freeze_zoom_in;
			HimsOptionManager.setData("ImageZoomLevel",value + 1);
		} else if (29 == type) {
			ptlid = R.integer.freeze_zoom_out;
			HimsOptionManager.setData("ImageZoomLevel",value - 1);
		} else {
			ptlid = R.integer.freeze_zoom_stop;
		}
		sendMessage( ptlid, HIMSValues.USE_PROTOCOL_VALUE0);
	}

	/**
	 * Measures the angle in degrees with y negated, because screen y grows downward. For example,
	 * a move from (100, 200) to (100, 120) gives 90, so code 5. Sectors around right, up, left and
	 * down give 8, 5, 7 and 6; diagonals and trails with fewer than two points give -1.
	 */
	@Override
	public int getOneDragDirection(int x, int y, int tx, int ty) {
		int direction = 0;

		if (mPos.size() < 2) {
			direction = -1;
		} else {
			int deltaX = tx - x;
			int deltaY = ty - y;
			deltaY *= (-1);
			direction = (int) (Math.atan2(deltaY, deltaX) * 180 / Math.PI);

			if (-20 < direction && direction < 20) {
				direction = 8;
			} else if (70 <= direction && direction < 110) {
				direction = 5;
			} else if ((-180 <= direction && direction < -160)
					|| (160 <= direction && direction <= 180)) {
				direction = 7;
			} else if (-110 <= direction && direction < -70) {
				direction = 6;
			} else {
				direction = -1;
			}
		}
		return direction;
	}

	/**
	 * Sends at most once per window. A move 2001 ms after a down at 0 sends and sets the mark to
	 * 7001, so the next send needs a move after 9001.
	 */
	public void sendOCR() {
		long current = System.currentTimeMillis();
		long stop = (mFindPosTime + 2000);
		if (current > stop) {
			mFindPosTime = (current + 5000);
			sendMessage( R.integer.ocr_exit, HIMSValues.USE_PROTOCOL_DATA);
		} 
	}
}
