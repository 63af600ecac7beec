/*
 * Turns a one-finger drag into camera drag messages for eight directions plus stop. A down event
 * stores the start point in mPos and sets mode 0. A second finger sets mode 1, sending stop first
 * if a drag was under way. Lifting the finger sends stop when isOCRDragMotion() reports a drag. A
 * move appends a point whenever the finger is more than TOUCH_DRAG_DISTANCE from the last stored
 * point on either axis.
 */
package com.velridor.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;

import com.velridor.common.HIMSValues;
import com.velridor.ebotviewer.R;

public class DirectTouchEvent extends HimsTouchEvent{

	public DirectTouchEvent(Context context) {
		super(context);
	}

	public boolean onTouchProcess(MotionEvent event) {
		int act = event.getAction();
		int curR_x = (int) event.getX(0);
		int curR_y = (int) event.getY(0);
		
		switch (act & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN: {

				mPos.clear();
				mode = 0;
				mTouchCount = event.getPointerCount() - 1;
				
				Point p = new Point();
				p.set(curR_x, curR_y);
				mPos.add(p);
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			
			if(mode == 0 && isDragMotion() != 0) {
				sendEventMotion(13);
				mPos.clear();
			}
			mode = 1;
			break;
		}
		case MotionEvent.ACTION_UP: {//up은 스탑의 역활

			if(mode == 0 && isOCRDragMotion() != 0) {
				sendEventMotion(13);
				mPos.clear();
			} 

			mode = -1;
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			Point c_pos = null;
			
			if(!mPos.isEmpty()) {
				c_pos = mPos.get(mPos.size() - 1);
			} 

			if((c_pos != null) && (Math.abs(c_pos.x - curR_x) > TOUCH_DRAG_DISTANCE || Math.abs(c_pos.y - curR_y) > TOUCH_DRAG_DISTANCE)) {
				Point p = new Point();
				p.set(curR_x, curR_y);
				mPos.add(p);
			}
			// Five stored points guarantee that c_pos was set. From then on, every move event
			// sends the direction from the previous stored point to the current position, even
			// when that direction has not changed.
			if (mode == 0 && (mPos.size() >= 5)) { //한손가락 드래그 상, 하, 좌, 우, 대각선.
	
				int direction = getOneDragDirection(c_pos.x, c_pos.y, curR_x, curR_y);
				sendEventMotion(direction);
				Log.e("zoom", "ACTION_MOVE onTouchProcess One Point Drag angle = " + direction);
			} 	
			break;
		}
		}
		return true;
	}

	/**
	 * Codes with no case, such as the -1 from getOneDragDirection, leave ptlID at 0, so nothing is
	 * sent.
	 */
	public void sendEventMotion(int event) {
		byte type = HIMSValues.USE_PROTOCOL_VALUE0;
		int ptlID = 0;
		switch (event) {
		case 5: //UP
			ptlID = R.integer.camera_1p_drag_up;
			break;
		case 6: //DOWN
			ptlID = R.integer.camera_1p_drag_down;
			break;
		case 7: //LEFT
			ptlID = R.integer.camera_1p_drag_left;
			break;
		case 8: //RIGHT
			ptlID = R.integer.camera_1p_drag_right;
			break;
		case 10: //RIGHT_UP
			ptlID = R.integer.camera_1p_drag_right_up;
			break;
		case 9: //LEFT_UP
			ptlID = R.integer.camera_1p_drag_left_up;
			break;
		case 12: //RIGHT_DOWN
			ptlID = R.integer.camera_1p_drag_right_down;
			break;
		case 11: //LEFT_DOWN
			ptlID = R.integer.camera_1p_drag_left_down;
			break;
		case 13: //STOP
			ptlID = R.integer.camera_1p_drag_stop;
			break;
		}

		if (ptlID > 0)
			sendMessage(ptlID, type);
	}

	@SuppressLint("FloatMath") 
	public int getOneDragDirection(int fx, int fy, int sx, int sy) { // 두 좌표간의 직선의 Angle로 드래그 방향을 구한다.
		int res = -1;

		// The check uses the stored points rather than the arguments, so fewer than two stored
		// points give -1 whatever coordinates are passed.
		if(mPos.size() < 2) {
			res = -1;
		} else {
			int rx = sx - fx;
			// Screen y grows downward, so it is negated to make a positive angle point up.
			// Example: from (100,100) to (150,50) gives rx 50 and ry 50, an angle of 45, and
			// result 10, right-up.
			int ry = (sy - fy)*(-1);

			int angle = (int) (Math.atan2(ry, rx) * 180/Math.PI); 
			Log.d("zoom", "getLineDirection onTouchProcess angle : " + angle);
			
			// Straight directions cover 40-degree sectors and diagonals cover 50. The truncated
			// angle -20 matches no range, so the result stays -1.
			if(-20 < angle && angle < 20) {
				res = 8; //RIGHT

			} else if (20 <= angle && angle < 70) {
				res = 10; //RIGHT_UP
			} else if ( 70 <= angle && angle < 110) {
				res = 5;  	//UP
			} else if ( 110 <= angle && angle < 160){
				res = 9; //LEFT_UP
			} else if ((-180 <= angle && angle < -160) || (160 <= angle && angle <= 180)) {
				res = 7; //LEFT

			} else if (-160 <= angle && angle < -110){
				res = 11; //LEFT_DOWN
			} else if (-110 <= angle && angle < -70) {
				res = 6; //DOWN
			} else if ( -70 <= angle && angle < -20){
				res = 12; //RIGHT_DOWN
			}

		}
		return res;
	}

}
