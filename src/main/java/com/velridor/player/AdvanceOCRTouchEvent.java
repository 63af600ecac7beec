/*
 * Maps touch gestures on the OCR reading screen to protocol messages. A one-finger tap toggles
 * play and pause. A one-finger swipe moves by paragraph or line, or opens a menu when it starts at
 * a screen edge. Changing the spacing of two fingers sends zoom-in packets, and a zoom stop
 * follows when a finger lifts; two quick two-finger taps open the camera preview. onTouchProcess
 * records the path in mPos and the start points in RLPos and RLPos2, then turns gestures into
 * integer codes for sendEventMotion, which drops every code while HIMSApplication.MODE_CHANGING is
 * set.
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
import com.velridor.model.HIMSProtocol;
import com.velridor.net.PacketOptions;
import com.velridor.utils.HimsUtils;

import java.util.ArrayList;

public class AdvanceOCRTouchEvent extends HimsTouchEvent {


    public AdvanceOCRTouchEvent(Context context) {

        super(context);
    }
    /**
     * Holds the mTouchCount of the last multi-finger down. It starts at -1 so the first two-finger
     * tap cannot complete a double tap.
     */
    int oldTouchCount = -1;
    @Override
    public boolean onTouchProcess(MotionEvent event) {
        int pointIdx = event.getActionIndex();
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                mTouchCount = event.getPointerCount() - 1;
                mTabElapseTime = System.currentTimeMillis() - mStartTime;
                int x = (int) event.getX(0); 
                int y = (int) event.getY(0);
                // A second two-finger down within 500 ms of the previous one opens the camera
                // preview. Example: two fingers land at t=1000, setting mStartTime to 1000 and
                // oldTouchCount to 1. Landing again at t=1300 gives 300 < 500, so code 21 is sent.
                if (mTabElapseTime < 500 && mTouchCount == 1 && oldTouchCount == 1 ) {
                    sendEventMotion(21);
                    mode = -1;
                    mStartTime = 0;
                }else {
                	// for drag
                	if (pointIdx == 0) {
                		mPos.clear();
                		Point point = new Point();
                		point.set(x, y);
                		mPos.add(point);
                		Log.i("zoom", "ACTION_DOWN onTouchProcess  oldTouchCount = "+mTouchCount);
                	} else {
                		oldDist = newDist = spacing(event);
                		// A one-finger drag interrupted by a second finger is ended here. The
                		// computed direction is discarded, and only the path is cleared.
                		if (mode == 0 && isOCRDragMotion() != 0 ) {
                			getOneDragStop();
                			mPos.clear();
                		}
                		Log.d("zoom", "newDist=" + newDist);
                	}
                }
                // Only multi-finger downs restart the timer, so single-finger taps never count
                // toward the double tap.
                if ( mTouchCount > 0 ) {
                	mStartTime = System.currentTimeMillis();
                	oldTouchCount = mTouchCount;
                }
                Point point = new Point();
                point.set((int)event.getX(0),(int)event.getY(0));
                RLPos = new ArrayList<Point>();
                RLPos.add(point);
                if ( event.getPointerCount() == 2 ) {
                	Point point2 = new Point();
                	point2.set((int)event.getX(1),(int)event.getY(1));
                	RLPos2 = new ArrayList<Point>();
                	RLPos2.add(point2);
                }
                break;

            } case MotionEvent.ACTION_UP:
              case MotionEvent.ACTION_POINTER_UP: {
                  boolean ispos = isOCRDragMotion() != 0;
                  // mTouchCount is set only on down, so after a pinch it stays 1 through both
                  // lifts. The first lift sends zoom stop and sets mode -1, the last lift does
                  // nothing, and no play toggle follows the pinch.
                  if ( !ispos && ( mTouchCount == 0 ) ) {
                	  sendEventMotion(1);
                  } else {
                      if ( mTouchCount == 0 ) {  // drag stop check
                          int direction = getOneDragStop();
                          sendEventMotion(direction);
                      } else if ( mode == 1 ) {
                    	  sendEventMotion(30);
                    	  mode = -1;
                          mStartTime = 0;
                      }
                  }
                  break;

              } case MotionEvent.ACTION_MOVE: {
                  int x = (int) event.getX(0);
                  int y = (int) event.getY(0);
                  Point last = null;
                  if (!mPos.isEmpty()) {
                      last = mPos.get(mPos.size() - 1);
                  }
                  if (last != null && (Math.abs(last.x - x) > TOUCH_DRAG_DISTANCE || Math.abs(last.y - y) > TOUCH_DRAG_DISTANCE) ) {
                      Point point = new Point();
                      point.x = (int) event.getX(0);
                      point.y = (int) event.getY(0);
                      mPos.add(point);
                  }
                  // Every change in finger spacing since the last packet sends zoom-in with the
                  // new spacing. It also sets mode to 1 so the lift sends zoom stop.
                  if ( event.getPointerCount() == 2 ) {
                	  newDist = spacing(event);
                      if ( newDist != oldDist ) {
                    	  oldDist = newDist;
                          sendEventMotion(28);
                          mode = 1;
                      }
                  }  
                  break;
              } 
        }

        return true;
    }


    public void sendEventMotion(int motion) {

        int resId = 0;
        byte channelType = HIMSValues.USE_PROTOCOL_VALUE0;
        if ( !HIMSApplication.MODE_CHANGING ) { // ignore touches while the mode is changing
            switch (motion) {
            case 1: sendOCRPlay(); break;
            case 4: resId = R.integer.ebot_menu_open; channelType = HIMSValues.USE_PROTOCOL_DATA; break;
            case 5: resId = R.integer.ocr_paragraph_prev; channelType = HIMSValues.USE_PROTOCOL_DATA; break;
            case 6: resId = R.integer.ocr_paragraph_next; channelType = HIMSValues.USE_PROTOCOL_DATA; break;
            case 7: resId = R.integer.ocr_line_prev; channelType = HIMSValues.USE_PROTOCOL_DATA; break;
            case 8: resId = R.integer.ocr_line_next; channelType = HIMSValues.USE_PROTOCOL_DATA; break;
            case 21: sendOCRCameraPreview(); break;
            case 28:
            case 29:
            case 30:
            		sendZoom(motion);
            		break;
            case 44:
            	resId = R.integer.ebot_control_menu_open; channelType = HIMSValues.USE_PROTOCOL_DATA; break;
        	}

        	if (resId > 0) {
        		sendMessage(resId, channelType);
        	}	
        }
    }    

    public void sendOCRCameraPreview() {
        sendMessage(R.integer.ocr_camera_prev, HIMSValues.USE_PROTOCOL_DATA);
    }
    public void sendOCR() {
    	long tmp = System.currentTimeMillis();
		// Sending pushes mFindPosTime 2000 ms ahead, so repeated exits need more than 4000 ms
		// between them.
		if ( ( tmp - mFindPosTime ) > 2000 ) {
			mFindPosTime = tmp + 2000;
            sendMessage(R.integer.ocr_exit, HIMSValues.USE_PROTOCOL_DATA);

		}
    }
    public void sendOCRPlay() {
        // Reads the stored play state and sends the opposite command; nothing here updates that
        // state.
        boolean playing = HimsOptionManager.getBoolValue("OCRPlayState");
        int resId;
        if ( playing ) { // pause
            resId = R.integer.ocr_pause;
        }else {
            resId = R.integer.ocr_play; //resume
        }
        sendMessage(resId, HIMSValues.USE_PROTOCOL_DATA);
    }
    public void sendZoom(int motion) {
    	if ( 28 == motion ) {// zoom in
    		// Example: a spacing of 87.5 becomes intPart 87 and decimalPart 5.
    		String sp = Float.toString(newDist);
			int intPart = Integer.parseInt(sp.substring(0, sp.indexOf(".")));
			int decimalPart = Integer.parseInt(sp.substring(sp.indexOf(".") + 1));
			HIMSProtocol proto = HimsProtocolManager.getProtocol(HimsUtils.getInteger(R.integer.ocr_zoom_in));
			PacketOptions.sendZoom(proto, intPart, decimalPart);
        } else { // zoom stop after a short delay
            try {
				// This runs on the thread that delivered the touch, holding up event handling for
				// 50 ms.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            int resId = R.integer.ocr_zoom_stop;
            sendMessage(resId, HIMSValues.USE_PROTOCOL_VALUE0);
		}
    }
    
    @Override
    public int getOneDragStop() {
        int direction = -1;
        int angle;
        if ( mPos.isEmpty() ) {
            return direction;
        }
        Point start = mPos.get(0);
        int posCnt=mPos.size();
        Point end = mPos.get(posCnt - 1);
        // Measures the angle of the whole path from first to last point, with y negated because
        // screen y grows downward. 45 to 135 is up (5), -135 to -45 is down (6), within 45 of 0 is
        // right (8), and beyond 135 either way is left (7). Example: (100,300) to (100,100) gives
        // 90, which is 5.
        angle = (int)(  ( Math.atan2( (end.y - start.y) * -1 , (end.x - start.x) ) ) * 180 / Math.PI);
        if ( 45 <= angle && angle < 135 ) {
            direction = 5; // swipe up
        } else if ( -135 < angle && angle <= -45 ) {
            direction = 6; // swipe down
        } else if ( -135 <= angle && angle <= 135 ) {
            if ( 45 > angle && angle > -45 ) {
                direction = 8; // swipe right
            }        
        } else {
            direction = 7; // swipe left
        }
            
    	// Edge starts override the direction only for mostly horizontal paths toward the screen
    	// centre. Other paths from the edges keep the direction chosen above.
    	if ( start.x < TOUCH_SIDE_AREA ) { // swipe right from the left edge opens the menu
    		angle = (int)(  ( Math.atan2( (end.y - start.y) * -1 , (end.x - start.x) ) ) * 180 / Math.PI);
            if ( -45 < angle && angle <  45 ) {
            	direction = 4;
            }           
        } else if (start.x > mMetrics.widthPixels - TOUCH_SIDE_AREA) { // swipe left from the right edge opens the control menu
        	angle = (int)(  ( Math.atan2( (end.y - start.y) * -1 , (end.x - start.x) ) ) * 180 / Math.PI);
        	if ( 135 < angle || angle < -135 ) {
        		direction = 44;
        	}
        }
    	
        return direction;
    }

}
