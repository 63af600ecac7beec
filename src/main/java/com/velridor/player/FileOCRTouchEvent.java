/*
 * Turns touch gestures on the OCR text screen into protocol messages. onTouchProcess keeps the
 * first finger's thinned path in mPos during down and move, and classifies the gesture on lift. A
 * lift that isOCRDragMotion reports as no drag toggles play or pause. A single-finger swipe
 * becomes a line or paragraph step, or a menu open when it starts at a screen edge. A two-finger
 * spread streams zoom-in values and then a zoom stop. sendEventMotion maps each gesture code to a
 * resource-id message and drops every gesture while HIMSApplication.MODE_CHANGING is set.
 */
package com.velridor.player;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsOptionManager;
import com.velridor.common.HimsProtocolManager;
import com.velridor.ebotviewer.R;
import com.velridor.net.PacketOptions;
import com.velridor.utils.HimsUtils;

import java.util.ArrayList;

public class FileOCRTouchEvent extends HimsTouchEvent {
	/**
	 * Pointer count minus one at the last down that had two or more fingers. It is written only on
	 * such downs, so it feeds the quick repeated two-finger down check.
	 */
	int oldTouchCount = -1;

	public FileOCRTouchEvent(Context c) {
		super(c);
	}

	/**
	 * 각 변수의 역할과 내용
	 * 
	 * mTouchCount touch point 개수
	 * 
	 * mTabElapseTime tab & double tab 판단 시 사용
	 */

	@Override
	public boolean onTouchProcess(MotionEvent event)
	{
		int pidx = event.getActionIndex();
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// Gives 0 for the first finger and 1 once a second finger lands; the UP branch
				// uses this to tell one-finger gestures from two-finger ones.
				mTouchCount = event.getPointerCount() - 1;
				mTabElapseTime = (System.currentTimeMillis() - mStartTime);

				int x = (int) event.getX(0);
				int y = (int) event.getY(0);
				// A second two-finger down within 500 ms of the previous one, timed from the
				// mStartTime set below, counts as a repeated two-finger tap. Zeroing mStartTime
				// keeps a third down from matching again.
				if ((mTabElapseTime < 500) && (mTouchCount == 1) && (oldTouchCount == 1)) {
					sendEventMotion(21);

					mode = -1;
					mStartTime = 0;
				}
				else {

					// 한손가락 드래그 처리
					if (pidx == 0) {
						mPos.clear();
						Point p = new Point();
						p.set(x, y);
						mPos.add(p);
						Log.i("zoom", "ACTION_DOWN onTouchProcess  oldTouchCount = " + mTouchCount);
					}
					else {
						// On a second finger down, the baseline spacing lets MOVE detect pinch
						// changes. If a one-finger drag was under way, its stored path is dropped
						// so the lift is not read as a swipe.
						oldDist = newDist = spacing(event);

						// 드래그 상태에서 줌이벤트 발생 처리
						if (mode == 0) {
							int dir = isOCRDragMotion();
							if (dir != 0) {
								getOneDragStop();
								mPos.clear();
							}
						}

						Log.d("zoom", "newDist=" + newDist);
					}
				}

				// Only multi-finger downs restart the timer, so single-finger taps never arm the
				// repeat check.
				if (mTouchCount > 0) {
					mStartTime = System.currentTimeMillis();

					oldTouchCount = mTouchCount;
				}

				// zoom
				Point real_r_add = new Point();
				real_r_add.set((int) event.getX(0), (int) event.getY(0));
				RLPos = new ArrayList<Point>();
				RLPos.add(real_r_add);

				if (event.getPointerCount() == 2) {
					real_r_add = new Point();
					real_r_add.set((int) event.getX(1), (int) event.getY(1));
					RLPos2 = new ArrayList<Point>();
					RLPos2.add(real_r_add);
					Log.i("RL", "p1 = " + (int) event.getX(0) + "|" + (int) event.getY(0) + " p2 = " + (int) event.getX(1) + "|"
							+ (int) event.getY(1) + "xx|yy = " + mMetrics.widthPixels + "|" + mMetrics.heightPixels);
				}

				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:

				// One finger with no drag toggles play or pause, and one finger that dragged sends
				// its swipe direction. With two fingers, a stop is sent only if MOVE has already
				// zoomed (mode 1).
				int dir = isOCRDragMotion();
				if ((dir == 0) && (mTouchCount == 0)) {
					sendEventMotion(1);
				}
				else if (mTouchCount == 0) {
					int val = getOneDragStop();
					sendEventMotion(val);
				}
				else {
					if (mode == 1) {
						sendEventMotion(30);
						mode = -1;
						mStartTime = 0;
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				x = (int) event.getX(0);
				y = (int) event.getY(0);

				Point prev = null;
				if (!mPos.isEmpty()) {
					prev = mPos.get(mPos.size() - 1);
				}

				// 터치 포인트 저장
				if ((prev != null) && ((Math.abs(prev.x - x) > TOUCH_DRAG_DISTANCE) || (Math.abs(prev.y - y) > TOUCH_DRAG_DISTANCE))) {
					Point p = new Point();
					p.x = (int) event.getX(0);
					p.y = (int) event.getY(0);
					mPos.add(p);
				}

				if (event.getPointerCount() == 2) {
					newDist = spacing(event);
					// Every change in spacing sends a zoom-in carrying the new spacing, so a pinch
					// streams many messages; mode 1 later makes the lift send zoom stop.
					if (newDist != oldDist) {
						oldDist = newDist;
						sendEventMotion(28);
						mode = 1;
					}
				}

				break;
		}
		return true;
	}

	public void sendEventMotion(int iEventMotion)
	{
		int iPlwer_action = -1;
		byte byData_type = HIMSValues.USE_PROTOCOL_VALUE0;

		if (HIMSApplication.MODE_CHANGING) {
			return;
		}

		switch (iEventMotion) {
			case 8:
				iPlwer_action = R.integer.ocr_line_next;
				byData_type = HIMSValues.USE_PROTOCOL_DATA;
				break;

			case 6:
				iPlwer_action = R.integer.ocr_paragraph_next;
				byData_type = HIMSValues.USE_PROTOCOL_DATA;
				break;

			case 7:
				iPlwer_action = R.integer.ocr_line_prev;
				byData_type = HIMSValues.USE_PROTOCOL_DATA;
				break;

			case 5:
				iPlwer_action = R.integer.ocr_paragraph_prev;
				byData_type = HIMSValues.USE_PROTOCOL_DATA;
				break;

			case 28:
			case 29:
			case 30:
				sendZoom(iEventMotion);
				break;

			case 1:
				sendOCRPlay();
				break;

			case 4:
				iPlwer_action = R.integer.ebot_menu_open;
				byData_type = HIMSValues.USE_PROTOCOL_DATA;

				HIMSApplication.OCRMenu = true;
				HIMSApplication.OCRMenu2 = false;

				break;

			case 44:
				iPlwer_action = R.integer.ebot_control_menu_open;
				byData_type = HIMSValues.USE_PROTOCOL_DATA;
				break;
		}

		// Codes routed to sendZoom or sendOCRPlay, and codes not listed, leave the -1, so no
		// second message goes out.
		if (iPlwer_action > 0) {
			sendMessage(iPlwer_action, byData_type);
		}
	}

	public void sendOCRCameraPreview()
	{
		int id = R.integer.ocr_camera_prev;
		sendMessage(id, HIMSValues.USE_PROTOCOL_DATA);
	}

	public void sendOCRPlay()
	{
		int id;
		// The stored play state picks the opposite command: false sends play and true sends pause.
		boolean start = HimsOptionManager.getBoolValue("OCRPlayState");
		if (start == false) {
			id = R.integer.ocr_play;
		}
		else {
			id = R.integer.ocr_pause;
		}

		sendMessage(id, HIMSValues.USE_PROTOCOL_DATA);

	}

	public void sendZoom(int iEventMotion)
	{
		int id = 0;

		if (28 == iEventMotion) {
			// The float spacing is split at its decimal point into two integers; for example,
			// 245.75 gives 245 and 75.
			String text = Float.toString(newDist);
			int integerPlaces = text.indexOf(".");
			int intPart = Integer.parseInt(text.substring(0, integerPlaces));
			int decimalPart = Integer.parseInt(text.substring(integerPlaces + 1));
			PacketOptions.sendZoom(HimsProtocolManager.getProtocol(HimsUtils.getInteger(R.integer.ocr_zoom_in)), intPart, decimalPart);
		}
		else {
			// Any code other than 28 blocks the calling thread for 50 ms before zoom stop is sent.
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			id = R.integer.ocr_zoom_stop;
			sendMessage(id, HIMSValues.USE_PROTOCOL_VALUE0);
		}
	}

	@Override
	public int getOneDragStop()
	{
		int direction = -1;

		if (mPos.isEmpty()) {
			return direction;
		}

		Point pstart = mPos.get(0);

		int last_index = mPos.size();
		Point pend = mPos.get(last_index - 1);
		// Y is negated so that upward screen motion gives positive angles. From (100,500) to
		// (100,200) the result is atan2(300, 0) = 90, which gives direction 5.
		int angle = (int) (Math.atan2((pend.y - pstart.y) * -1, pend.x - pstart.x) * 180 / Math.PI);
		// Angles 45 to 134 give 5 (paragraph prev) and -134 to -45 give 6 (paragraph next). Angles
		// -44 to 44 give 8 (line next), angles above 135 or below -135 give 7 (line prev), and
		// exactly ±135 stays -1.
		if ((45 <= angle) && (angle < 135)) {
			direction = 5;
		}
		else if ((-135 < angle) && (angle <= -45)) {
			direction = 6;
		}

		else if ((-135 <= angle) && (angle <= 135)) {
			if ((45 > angle) && (angle > -45)) {
				direction = 8;
			}
		}
		else {
			direction = 7;
		}

		// A rightward swipe starting inside the left side area becomes 4 (menu open). A leftward
		// swipe starting inside the right side area becomes 44 (control menu open).
		if (pstart.x < TOUCH_SIDE_AREA) {
			angle = (int) (Math.atan2((pend.y - pstart.y) * -1, pend.x - pstart.x) * 180 / Math.PI);
			if ((-45 < angle) && (angle < 45)) {
				direction = 4;
			}
		}
		else if (pstart.x > (mMetrics.widthPixels - TOUCH_SIDE_AREA)) {
			angle = (int) (Math.atan2((pend.y - pstart.y) * -1, pend.x - pstart.x) * 180 / Math.PI);
			if ((135 < angle) || (angle < -135)) {
				direction = 44;
			}
		}

		return direction;
	}

}
