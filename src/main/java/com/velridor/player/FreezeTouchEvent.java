/*
 * Turns touch gestures on the frozen camera image into protocol messages. onTouchProcess keeps the
 * first finger's thinned path in mPos and the down positions of both fingers in RLPos and RLPos2.
 * The start zone picks the gesture: a drag from the right quarter steps contrast, a non-dragging
 * touch in the bottom quarter requests OCR after 2 s, and other one-finger drags send eight-way
 * directions plus distance steps. Two fingers moving in opposing directions send zoom-in values
 * and then a zoom stop, and a quick second tap sends freeze off. mode, mZoonCount and
 * old_direction carry state between down, move and up.
 */
package com.velridor.player;

import android.content.Context;
import android.graphics.Point;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;

import com.velridor.common.HIMSValues;
import com.velridor.common.HimsOptionManager;
import com.velridor.common.HimsProtocolManager;
import com.velridor.ebotviewer.R;
import com.velridor.model.HIMSProtocol;
import com.velridor.net.PacketOptions;
import com.velridor.utils.HimsUtils;

import java.util.ArrayList;

/**
 * 프리즈 화면 터치 이벤트 처리 클래스<br>
 * 1손가락 드래그 : 8방향 이동<br>
 * 오른쪽 가장자리 상하 드래그 : 대비 조정<br>
 * 2손가락 : 화면 줌 조정<br>
 */
public class FreezeTouchEvent extends HimsTouchEvent {

	public FreezeTouchEvent(Context c) {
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
	public boolean onTouchProcess(MotionEvent event) {
		int pidx = event.getActionIndex();
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// Saved before it is overwritten so the double-tap test can check whether the previous
			// down was a single finger.
			int oldTouchCount = mTouchCount;
			mTouchCount = event.getPointerCount() - 1;
			mTabElapseTime = (System.currentTimeMillis() - mStartTime);

			// Every down restarts the timer, and mFindPosTime starts sendOCR's 2-second wait from
			// this down.
			mStartTime = System.currentTimeMillis();
			mFindPosTime = mStartTime;
			int x = (int) event.getX(0);
			int y = (int) event.getY(0);
			// A double tap is a first finger down within 1000 ms of the previous down, where the
			// earlier gesture stored fewer than 2 points. Only a previous single-finger down sends
			// freeze off (3), and the early return skips the mode and RLPos setup.
			if ((mTabElapseTime < 1000) && (pidx == 0) && (mPos.size() < 2)) {
				Log.e("zoom", "ACTION_DOWN double tab onTouchProcess mTabElapseTime " + mTabElapseTime + " oldTouchCount = " + oldTouchCount);

				if (oldTouchCount == 0) {
					sendEventMotion(3);
				}

				mode = -1;
				mStartTime = 0;

				return false;
			} else {
				// 한손가락 드래그 처리
				if (pidx == 0) {
					mPos.clear();
					Point p = new Point();
					p.set(x, y);
					mPos.add(p);
					Log.i("zoom", "ACTION_DOWN onTouchProcess  oldTouchCount = " + mTouchCount);

				} else {
					oldDist = newDist = spacing(event);

					// 드래그 상태에서 줌이벤트 발생 처리
					if (mode == 0)

					{
						// A one-finger drag interrupted by a second finger gets a drag stop (13),
						// unless two or more zoom-ins were already sent.
						if (isDragMotion() != 0 && mZoonCount < 2) {
							sendEventMotion(13);
							mPos.clear();
						}
					}
					Log.d("zoom", "newDist=" + newDist);
				}
			}

			// mode becomes 0 for the first finger and the pointer index for later ones; MOVE
			// treats 1 as a pinch.
			mode = pidx;

			// zoom
			Point real_r_add = new Point();
			real_r_add.set((int) event.getX(0), (int) event.getY(0));
			// RLPos restarts at the first finger's down point. Its first entry drives the
			// screen-zone checks, and the contrast logic appends to it.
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
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			long elapsed = System.currentTimeMillis() - mStartTime;
			// 한손가락 드래그
			int dir = isDragMotion();

			// Only the first lift of a gesture acts, because mode is set to -1 below. A drag sends
			// its one-finger end direction or its two-finger direction. A pinch that sent zoom-ins
			// and began above the bottom quarter sends zoom stop (30).
			if (mode != -1 && mZoonCount < 2 && dir != 0) {

				int sendVal = -1;
				if (mTouchCount == 0) {
					sendVal = getOneDragStop();
					old_direction = 0;
				} else if (mTouchCount == 1) {
					sendVal = getTwoDragDirection();
				}

				sendEventMotion(sendVal);
			} else if (mode == 1 && mZoonCount > 0 && RLPos.get(0).y < (mMetrics.heightPixels * 0.75)
					&& RLPos2.get(0).y < (mMetrics.heightPixels * 0.75)) {

				sendEventMotion(30);
			}

			mode = -1;
			mZoonCount = 0;

			Log.i("zoom", "ACTION_UP onTouchProcess  mTouchCount = " + mTouchCount + " mode= " + mode + " pointerIndex = " + pidx);

			break;

		case MotionEvent.ACTION_MOVE:
			x = (int) event.getX(0);
			y = (int) event.getY(0);
			Point prev = null;
			if (!mPos.isEmpty())
				prev = mPos.get(mPos.size() - 1);

			// 터치 포인트 저장
			if (prev != null) {
				if ((Math.abs(prev.x - x) > TOUCH_DRAG_DISTANCE) || (Math.abs(prev.y - y) > TOUCH_DRAG_DISTANCE)) {
					Point p = new Point();
					p.x = (int) event.getX(0);
					p.y = (int) event.getY(0);
					mPos.add(p);
				}
			}

			if (mode == 0) {

				// OCR 발생 처리
				if (RLPos.get(0).y > (mMetrics.heightPixels * 0.75)) {
					if (!(isDragMotion() != 0))
						sendOCR();

				}

				// 한손 LR 미동조정 처리
				if (mPos.size() < 5) {
					return true;
				}

				if (mTouchCount == 0) {
					if (mZoonCount < 2) {
						// Each time y moves more than a quarter of the height from the last
						// recorded point, a point is added and y is compared with the down point.
						// With height 1000 and a down at y 300, reaching 560 (260 > 250) sends 15.
						// Coming back to 300 sends 14, because y is no longer greater than 300.
						if (RLPos.get(0).x > (mMetrics.widthPixels * 0.75)) {

							if (Math.abs(y - RLPos.get(RLPos.size() - 1).y) > (int) (mMetrics.heightPixels * 0.25)) {
								Point change_p = new Point();
								change_p.x = (int) event.getX(0);
								change_p.y = (int) event.getY(0);
								RLPos.add(change_p);

								if (y > RLPos.get(0).y) {
									sendEventMotion(15); // 명암 낮추기
								} else {
									sendEventMotion(14);
								}
							}

						} else {

							if ((Math.abs(prev.x - x) > TOUCH_DRAG_DISTANCE) || (Math.abs(prev.y - y) > TOUCH_DRAG_DISTANCE)) {
								// Drags that began outside the bottom and right quarters steer. A
								// new direction is sent only when it changes. sendDragDistance
								// acts only on the first segment or when a segment keeps the
								// previous one's direction.
								if (RLPos.get(0).y < (mMetrics.heightPixels * 0.75) && RLPos.get(0).x < (mMetrics.widthPixels * 0.75))
								{
									int direction = getOneDragDirection(prev.x, prev.y, x, y);
									if (direction != -1) {

										if (old_direction != direction) {
											sendEventMotion(direction);
											old_direction = direction;
										}

										if (mDragDirection == -1)
											mDragDirection = direction;
										sendDragDistance(direction);
										mDragDirection = direction;
									}
								}
							}
						}
					}
				}
			} else if (mode == 1) {
				newDist = spacing(event);
				int angle = 0;
				int angle2 = 0;
				// Finger angles are measured from each down point only after some finger has moved
				// over 20 px on an axis. Until then both angles stay 0 and no zoom fires.
				boolean bcontinue = (Math.abs(event.getY(0) - RLPos.get(0).y) > 20.0f) || (Math.abs(event.getX(0) - RLPos.get(0).x) > 20.0f)
						|| (Math.abs(event.getY(1) - RLPos2.get(0).y) > 20.0f) || (Math.abs(event.getX(1) - RLPos2.get(0).x) > 20.0f);
				if (bcontinue == true) {
					angle = (int) (Math.atan2((event.getY(0) - RLPos.get(0).y) * (-1), event.getX(0) - RLPos.get(0).x) * 180 / Math.PI);
					angle2 = (int) (Math.atan2((event.getY(1) - RLPos2.get(0).y) * (-1), event.getX(1) - RLPos2.get(0).x) * 180 / Math.PI);
				}

				// 두 손가락이 반대 방향으로 움직이면 줌
				if (Math.min(Math.abs(angle - angle2), 360 - Math.abs(angle - angle2)) > 120) {
					if (RLPos.get(0).y < (mMetrics.heightPixels * 0.75) && RLPos2.get(0).y < (mMetrics.heightPixels * 0.75)) {
						sendEventMotion(28);
						// Two or more zoom-ins suppress drag handling in DOWN, MOVE and UP. Any
						// zoom-in lets the lift send zoom stop, and UP resets the count.
						mZoonCount += 1;
					}
				}
			} else {
				isDragMotion();
			}

			break;
		}

		return true;

	}

	/**
	 * Only ocr_start carries the data type; the other codes send value 0. The contrast and zoom
	 * codes go to their own senders and leave iPlwer_action at -1.
	 */
	public void sendEventMotion(int iEventMotion) {
		int iPlwer_action = -1;
		byte byData_type = HIMSValues.USE_PROTOCOL_VALUE0;

		switch (iEventMotion) {
		case 10:
			iPlwer_action = R.integer.freeze_1p_drag_right_up;
			break;

		case 12:
			iPlwer_action = R.integer.freeze_1p_drag_right_down;
			break;

		case 9:
			iPlwer_action = R.integer.freeze_1p_drag_left_up;
			break;

		case 11:
			iPlwer_action = R.integer.freeze_1p_drag_left_down;
			break;

		case 5:
			iPlwer_action = R.integer.freeze_1p_drag_up;
			break;

		case 6:
			iPlwer_action = R.integer.freeze_1p_drag_down;
			break;

		case 7:
			iPlwer_action = R.integer.freeze_1p_drag_left;
			break;

		case 8:
			iPlwer_action = R.integer.freeze_1p_drag_right;
			break;

		case 13:
			iPlwer_action = R.integer.freeze_1p_drag_stop;
			break;

		case 3:
			iPlwer_action = R.integer.camera_freeze_off;
			break;

		case 24:
			iPlwer_action = R.integer.freeze_color_prev;
			break;

		case 25:
			iPlwer_action = R.integer.freeze_color_next;
			break;

		case 32:
			iPlwer_action = R.integer.ocr_start;
			byData_type = HIMSValues.USE_PROTOCOL_DATA;
			break;

		case 15:
		case 14:
			sendImagContrast(iEventMotion);
			break;

		case 28:
		case 29:
		case 30:
			sendZoom(iEventMotion);
			break;
		}

		if (iPlwer_action > 0) {
			sendMessage(iPlwer_action, byData_type);
		}
	}

	public void sendImagContrast(int iEventMotion) {

		// Contrast stays within 0 to 39. At a bound the step is dropped without sending; otherwise
		// the step is sent and the new level is stored.
		int curcon = HimsOptionManager.getContrast();
		HIMSProtocol ptl;

		if (14 == iEventMotion) {
			if (curcon == 39)
				return;
			curcon += 1;
			ptl = HimsProtocolManager.getProtocolRes(R.integer.freeze_image_contrast_up);
			PacketOptions.sendCameraContrast(ptl);
		} else {
			if (curcon == 0)
				return;
			curcon -= 1;
			ptl = HimsProtocolManager.getProtocolRes(R.integer.freeze_image_contrast_down);
			PacketOptions.sendCameraContrast(ptl);
		}

		HimsOptionManager.setContrast(curcon);
	}

	public void sendZoom(int iEventMotion) {
		HimsOptionManager.getIntValue("ImageZoomLevel");

		// Any event other than 28 sends only zoom-stop; 28 sends the current spacing as zoom-in.
		if (28 != iEventMotion) {
			int id = R.integer.freeze_zoom_stop;
			sendMessage(id, HIMSValues.USE_PROTOCOL_VALUE0);
			return;
		}

		String text = Float.toString(newDist);
		int integerPlaces = text.indexOf(".");
		int intPart = Integer.parseInt(text.substring(0, integerPlaces));
		int decimalPart = Integer.parseInt(text.substring(integerPlaces + 1));

		Log.i("spacing", Float.toString(newDist));
		Log.i("spacing", text.substring(0, integerPlaces));
		Log.i("spacing", text.substring(integerPlaces + 1));

		PacketOptions.sendZoom(HimsProtocolManager.getProtocol(HimsUtils.getInteger(R.integer.freeze_zoom_in)), intPart, decimalPart);
	}

	/**
	 * 1번 손가락 방향 좌표를 입력하면 방향값을 리턴한다.
	 */
	@Override
	public int getOneDragDirection(int prex, int prey, int postx, int posty) {
		int direction = -1;

		if (mPos.size() < 2) {
			return direction;
		}

		// The angle is split into eight sectors: 40 degrees around each axis and 50 degrees for
		// each diagonal. From (100,100) to (130,70) the angle is 45, which gives 10 (up-right).
		int angle = (int) (Math.atan2((posty - prey) * -1, postx - prex) * 180 / Math.PI);
		if ((-20 <= angle) && (angle < 20)) {
			direction = 8;
		} else if ((20 <= angle) && (angle < 70)) {
			direction = 10;
		} else if ((70 <= angle) && (angle < 110)) {
			direction = 5;
		} else if ((110 <= angle) && (angle < 160)) {
			direction = 9;
		} else if ((160 <= angle) || (angle < -160)) {
			direction = 7;
		} else if ((-160 <= angle) && (angle < -110)) {
			direction = 11;
		} else if ((-110 <= angle) && (angle < -70)) {
			direction = 6;
		} else if ((-70 <= angle) && (angle < -20)) {
			direction = 12;
		}

		return direction;
	}

	public void sendOCR() {
		long fCurTime = System.currentTimeMillis();
		// After a send, mFindPosTime is pushed 5 s ahead, so the next request needs about 7 s
		// more. The first request comes more than 2 s after the down.
		if ((fCurTime - mFindPosTime) > 2000) {
			mFindPosTime = fCurTime + 5000; // 일정 시간 동안 재전송 방지
			sendMessage(R.integer.ocr_start, HIMSValues.USE_PROTOCOL_DATA);
		}
	}

	/**
	 * 드래그 거리 비율에 따라 단계 값을 전송한다. 같은 단계는 연속해서 전송하지 않음.
	 */
	public void sendDragDistance(int direction) {
		int id = R.integer.freeze_1p_drag_distance;
		byte distance = 0;
		if (mPos.size() < 2)
			return;

		Point start = mPos.get(0);
		Point end = mPos.get(mPos.size() - 1);

		// 이동 방향이 같을 때만 처리
		if (mDragDirection == direction) {
			float drag_dist = 0.0f;

			// Horizontal drags are measured against the width minus TOUCH_SIDE_AREA. Diagonal
			// drags are measured against the diagonal of that width and the height.
			int width = mMetrics.widthPixels - TOUCH_SIDE_AREA;
			int height = mMetrics.heightPixels;
			// maxdist is the diagonal of the width and height.
			float maxdist = (FloatMath.sqrt(((width * width) + (height * height))));
			// drag_dist is the share of the span not yet covered, so it falls as the drag
			// lengthens.
			if ((direction == 5) || (direction == 6)) {
				drag_dist = (height - Math.abs(start.y - end.y)) / (float) height;
			} else if ((direction == 7) || (direction == 8)) {
				drag_dist = (width - Math.abs(start.x - end.x)) / (float) width;
			} else {
				int x = Math.abs(start.x - end.x);
				int y = Math.abs(start.y - end.y);
				float dist = FloatMath.sqrt(x * x + y * y);
				drag_dist = (float) (maxdist - dist) / (maxdist);
			}

			// The three bands map to steps 0, 1 and 2. With height 1000, vertical drags of 400,
			// 530 and 680 px give 0.6, 0.47 and 0.32. A value between bands, or in the band
			// already held in mDragDist, sends nothing.
			if ((drag_dist > 0.59f) && (drag_dist < 0.65f) && (mDragDist != 0)) {
				mDragDist = 0;
				distance = 0;
			} else if ((drag_dist > 0.44f) && (drag_dist < 0.50f) && (mDragDist != 1)) {
				mDragDist = 1;
				distance = 1;
			} else if ((drag_dist > 0.29f) && (drag_dist < 0.35f) && (mDragDist != 2)) {
				mDragDist = 2;
				distance = 2;
			} else {
				return; // 전송 불필요
			}

			sendMessage(id, HIMSValues.USE_EXTERNAL_VALUE, distance);
		}
	}

}
