package com.velridor.player;

import android.content.Context;
import android.graphics.Point;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsOptionManager;
import com.velridor.common.HimsProtocolManager;
import com.velridor.ebotviewer.R;
import com.velridor.model.HIMSProtocol;
import com.velridor.net.PacketOptions;
import com.velridor.utils.HimsUtils;

import java.util.ArrayList;

/**
 * Turns touch gestures into camera control messages: one-finger drags, a quick tap, a pinch zoom
 * and a quick left turn.
 */
public class CameraTouchEvent extends HimsTouchEvent {

	int oldTouchCount = -1;
	public CameraTouchEvent(Context context) {
		super(context);
	}

	long mMoveTime = 0;
	public boolean onTouchProcess(MotionEvent event) {
		int pointerIndex = event.getActionIndex();
		int act = event.getAction();
		
		int curR_x = 0;
		int curR_y = 0;
		
		switch (act & MotionEvent.ACTION_MASK) {
			
		case MotionEvent.ACTION_DOWN:	// 첫번째 포인터가 화면을 터치함.
		case MotionEvent.ACTION_POINTER_DOWN	: {	// 두번쩨 이상의 포인터가 화면을 터치함.
			// Holds pointers minus one, so 0 means one finger is down and 1 means two.
			mTouchCount = event.getPointerCount() - 1;
			mTabElapseTime = System.currentTimeMillis() - mStartTime;
			curR_x = (int) event.getX(0);
			curR_y = (int) event.getY(0);

			if (mTouchCount == 1)
				sendEventMotion(getOneDragStop());
			Log.d("", "++ mTabElapseTime :: " + mTabElapseTime);
			Log.d("", "++ mTouchCount :: " + mTouchCount);
			Log.d("", "++ oldTouchCount :: " + oldTouchCount);
			// A second two-finger touch within 500 ms of the previous two-finger touch counts as a
			// tap and sends the camera to its home position.
			if (mTabElapseTime < 500 && mTouchCount == 1 && oldTouchCount == 1) {//1point Tab 즉 카메라 원점 보내야됨.
				sendEventMotion(21);
				mStartTime = 0;

			} else if(mTabElapseTime < 500 && mTouchCount == 0 && oldTouchCount == 0) {	//0point 즉 빠른 좌회전.
				// A quick left turn is sent only when no drag-distance message has gone out in the
				// last second, so a fast re-touch after a drag doesn't also rotate.
				if((System.currentTimeMillis() - mMoveTime) > 1000)
					sendEventMotion(3);

				mStartTime = 0;

			} else if (pointerIndex == 0) {	// 첫번째 손가락이 화면을 터치한 경우.

				mPos.clear();

				Point p = new Point();
				p.set((int)curR_x, (int)curR_y);
				mPos.add(p);

				Log.i("zoom", "ACTION_DOWN onTouchProcess  oldTouchCount = " + mTouchCount);

			} else {	// 두번째 이후 손가락이 화면을 터치한 경우. (이 경우에는 zoom in/out이 되도록 2Point가 인식돼야함.)
				// Both distances start from the same value, so a pinch sends zoom only after the
				// finger spacing actually changes.
				oldDist = spacing(event);
				newDist = oldDist;
				if (mode == 0 && isDragMotion() != 0) {
					sendEventMotion(getOneDragStop());
					mPos.clear();
				}
				Log.d("zoom", "newDist=" + newDist);
			}

			// Always true here, so every touch-down restarts the tap timer and records this touch
			// count for the next comparison.
			if (mTouchCount >= 0) {
				// 한손가락으로 시작한 두손가락 인식인지 두손가락으로 시작한 한손가락 인식인지 Tab일 경우 체크하기 위해...
				mStartTime = System.currentTimeMillis();
				oldTouchCount = mTouchCount;//이전 터치 카운트 저장
			}

			Point rl_p = new Point();
			rl_p.set((int) event.getX(0), (int) event.getY(0));
			RLPos = new ArrayList<Point>();
			RLPos.add(rl_p);

			// The second-finger position is recorded only when exactly two pointers are down;
			// otherwise RLPos2 keeps its earlier value.
			if ( event.getPointerCount() == 2) {
				Point rl_p2 = new Point();
				rl_p2.set((int) event.getX(1), (int) event.getY(1));
				RLPos2 = new ArrayList<Point>();
				RLPos2.add(rl_p2);
			}
			
			break;
		}
		case MotionEvent.ACTION_UP:	// 첫번째 포인터가 화면을 떼었음.
		case MotionEvent.ACTION_POINTER_UP	: {	// 두번째 이후 포인터가 화면을 떼었음.

			// Lifting the last single finger stops the drag; lifting during a zoom sends zoom stop
			// and clears the mode and tap timer.
			if (mTouchCount == 0) {
				sendEventMotion(getOneDragStop());
			} else if(mode == 1) {	// zoom 중
				sendEventMotion(30);
				mode = -1;
				mStartTime = 0;
			}
			mDragDirection = -1;
			mDragDist = -1;


			break;
		}
		case MotionEvent.ACTION_MOVE : {	// 포인터가 화면을 터치한 채로 움직임
			curR_x = (int) event.getX(0);
			curR_y = (int) event.getY(0);
			Point c_pos = null;
			if(!mPos.isEmpty()) {
				c_pos = mPos.get(mPos.size() - 1);
			} 

			// A point is added to the trail only after moving more than TOUCH_DRAG_DISTANCE on
			// either axis, so small jitter is ignored.
			if((c_pos != null)  && (Math.abs(c_pos.x - curR_x) > TOUCH_DRAG_DISTANCE  || Math.abs(c_pos.y - curR_y) > TOUCH_DRAG_DISTANCE)) {
				Point p = new Point();
				p.x = (int) event.getX(0);
				p.y = (int) event.getY(0);
				mPos.add(p);
			}

			if (event.getPointerCount() == 2) {//두 손가락으로 줌인줌아웃

				// Every change in finger spacing sends a zoom message carrying the new distance,
				// and marks the mode as zooming.
				newDist = spacing(event);
				if (newDist != oldDist) {
						oldDist = newDist;
						sendEventMotion(28);
						mode = 1;
				}

			} else if(event.getPointerCount() == 1 && mTouchCount == 0 && (Math.abs(c_pos.x - curR_x) > TOUCH_DRAG_DISTANCE  || Math.abs(c_pos.y - curR_y) > TOUCH_DRAG_DISTANCE)) { //한손가락 드래그 상 하 좌 우.

				int direction = getOneDragDirection(c_pos.x, c_pos.y, curR_x, curR_y);
				if(direction != -1) {

					// A direction command goes out only when the direction changes, so a steady
					// drag does not resend it.
					if(old_direction != direction){
						sendEventMotion(direction);
						old_direction = direction;
					}
					
					if(mDragDirection == -1) {
						mDragDirection = direction;
					}

					sendDragDistance(direction);
					mDragDirection = direction;
				}
			}
		      

			break;
		}
		}
		return true;
	}
	
	// Omni camera를 제어하기 위한 이벤트.
	public void sendEventMotion(int event) {
		byte type = HIMSValues.USE_PROTOCOL_VALUE0;
		
		int ptlID = 0;
		// While the camera or app mode is changing, every event is dropped, including stops.
		if (HIMSApplication.CAMERA_MODE_CHANGING != 1 && !HIMSApplication.MODE_CHANGING)
		{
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
			case 13: //STOP
				ptlID = R.integer.camera_1p_drag_stop;
				// Resetting the remembered direction lets the next drag resend its direction even
				// if it matches the last one.
				old_direction = 0;
				break;
			case 21: // 카메라 원점
				ptlID = R.integer.camera_mode_often_pos;
				break;
			case 28: // zoom
			case 29:
			case 30: // zoom stop
				sendZoom(event);
				break;
			case 3: // 빠른 좌회전
				sendQuickLeft();
				break;
			case 44:
				ptlID = R.integer.ebot_control_menu_open;
				type = HIMSValues.USE_PROTOCOL_DATA;
				break;
			case 4:
				ptlID = R.integer.ebot_menu_open;
				type = HIMSValues.USE_PROTOCOL_DATA;
				break;
			}

			// Zoom and quick-left send their own messages and leave ptlID at 0, so nothing more is
			// sent for them here.
			if (ptlID > 0)
				sendMessage(ptlID, type);
		}	
	}

	//카메라가 빠르게 좌측으로 회전하기 위한 함수. (Two finger tab하면 원점 바로 리턴)
	public void sendQuickLeft() {
			// 근거리 카메라 모드에서만 보낸다.
			int mode = HimsOptionManager.getIntValue("CameraMode");
			// Quick left is sent only when the camera is in near mode.
			if(mode == HIMSValues.VAL_CAMERA_MODE_NEAR)
				sendMessage(R.integer.camera_left_quick, HIMSValues.USE_PROTOCOL_DATA);
	}

	// Zoom 이벤트
	// 28 인경우 현재 두 손가락 거리를 보내고, 그 외에는 zoom stop이다.
	public void sendZoom(int event) {

		if (28 == event) {
				// The distance is split at the decimal point of its text form, so 123.5 gives 123
				// and 5. The fraction digits are read as an integer, so 0.05 also gives 5.
				String ss = Float.toString(newDist);
				int intPart = Integer.parseInt(ss.substring(0, ss.indexOf(".")));
				int dPart = Integer.parseInt(ss.substring(ss.indexOf(".") + 1));

				HIMSProtocol ptl = HimsProtocolManager.getProtocol(HimsUtils.getInteger(R.integer.camera_mode_zoom_in));
				PacketOptions.sendZoom(ptl, intPart, dPart);

		} else {

			//빠른 속도로 줌인한후 빠른 손가락으로 줌 스탑 해야될경우.
			try {
				// This short pause stops a fast zoom followed by release from sending zoom stop
				// too early.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
				sendMessage(R.integer.camera_mode_zoom_stop, HIMSValues.USE_PROTOCOL_VALUE0);
		}
	}

	// 일정 방향으로 일정 거리를 이동하면 해당 거리 단계를 메시지로 보낸다.
	public void sendDragDistance(int direction)
	{
		// 첫 터치한 좌표와 현재좌표의 거리를 구한다.
		if(mPos.size() < 2 )
			return;
		Point first = mPos.get(0);
		Point last = mPos.get(mPos.size() - 1);

		// 미리 mDragDirection을 구해두고 드래그중 방향이 바뀌면
		// 거리계산을 다시한다.
		if(mDragDirection == direction) {
			// Horizontal span is the screen width less 80 px. For diagonals the reference is the
			// diagonal of that span and the height.
			int w = mMetrics.widthPixels - TOUCH_SIDE_AREA;
			int h = mMetrics.heightPixels;
			float display = FloatMath.sqrt(w * w + h * h);
			float per;
			switch (direction) {
			case 8: //RIGHT
			case 7: //LEFT
			{
				// per is the share of the span left over. With w = 1000 and a 400 px move, per is
				// 0.6, which falls in step 0.
				per = (float)(w - Math.abs(first.x - last.x)) / w;
			}
			break;
			case 5: //UP
			case 6: //DOWN
			{
				per = (float)(h - Math.abs(first.y - last.y)) / h;
			}
			break;
			default: // 대각선
			{
				int l = Math.abs(first.x - last.x);
				int t = Math.abs(first.y - last.y);
				per = (display - FloatMath.sqrt(l * l + t * t)) / display;
			} break;
			}

			Log.d("", "distance :: " + per);
			// Only three narrow bands set a step: 0, 1 and 2. Each step is sent once, when it is
			// first reached; values between bands send nothing.
			if (per > 0.59f && per < 0.65f && mDragDist != 0) {
				mDragDist = 0;
			}
			else if (per > 0.44f && per < 0.5f && mDragDist != 1) {
				mDragDist = 1;
			}
			else if (per > 0.29f && per < 0.35f && mDragDist != 2) {
				mDragDist = 2;
			} else {
				if(System.currentTimeMillis() - mMoveTime < 2000) {
					mMoveTime = System.currentTimeMillis();
				}
				return;
			}
			mMoveTime = System.currentTimeMillis();
			// Sends the drag step as a value; mMoveTime records this so a quick left turn is held
			// back for a second after it.
			sendMessage(R.integer.camera_1p_drag_distance, HIMSValues.USE_EXTERNAL_VALUE, mDragDist);
		}
	}
}
