/*
 * Turns touch gestures on the frozen camera image into protocol messages. onTouchProcess sorts
 * each MotionEvent by its action. A down records start points in mPos, RLPos and RLPos2 and sets
 * mode to the index of the pointer that landed. A move extends the drag path and picks a gesture
 * from where the touch began. A lift sends a stop code and resets mode and mZoonCount. Most
 * gestures become integer motion codes for sendEventMotion, which routes them to drag, contrast,
 * zoom or plain resource messages. mStartTime, mFindPosTime and old_direction carry state between
 * events, so they depend on events arriving in the order Android delivers them.
 */
package com.velridor.player;

import android.content.Context;
import android.graphics.Point;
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

public class AdvanceFreezeTouchEvent extends HimsTouchEvent {
    
    public AdvanceFreezeTouchEvent(Context context) {

        super(context);
    }
    
    @Override
    public boolean onTouchProcess(MotionEvent event) {

        int pointIdx = event.getActionIndex();
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                int  oldTouchCount = mTouchCount;
                // This is a zero-based count of the other fingers: 0 for one finger and 1 for two.
                // The lift branch reads it to choose one- or two-finger stop handling.
                mTouchCount = event.getPointerCount() - 1;
                // This is the time since the previous down. mStartTime then restarts, and so does
                // mFindPosTime, so sendOCR cannot fire within 2000 ms of this touch.
                mTabElapseTime = System.currentTimeMillis() - mStartTime;
                mStartTime = mFindPosTime = System.currentTimeMillis();
                int x = (int) event.getX(0); 
                int y = (int) event.getY(0);
                // A first-finger down within 1000 ms of the last one, before a second drag point
                // was recorded, is a double tap. Setting mode to -1 stops the next lift from
                // sending a drag stop. Zeroing mStartTime makes the next tap's elapsed time large,
                // so a third quick tap is not another double tap. Freeze off (code 3) is sent only
                // when the previous touch had a single finger.
                if (mTabElapseTime < 1000 && pointIdx == 0 && (mPos.size() < 2)) {
                    Log.e("zoom", "ACTION_DOWN double tab onTouchProcess mTabElapseTime "+mTabElapseTime+" oldTouchCount = "+oldTouchCount);
                    if (oldTouchCount == 0 ) {// double tap with a single finger
                        sendEventMotion(3);
                    }
                    mode = -1;
                    mStartTime = 0;
                    return false;
                }
                // for drag
                if (pointIdx == 0) {
                    // A new first finger starts a fresh drag path.
                    mPos.clear();
                    Point point = new Point();
                    point.set(x, y);
                    mPos.add(point);
                    Log.i("zoom", "ACTION_DOWN onTouchProcess  oldTouchCount = "+mTouchCount);
                } else {
                	// oldDist and newDist both take the finger spacing at the moment the second
                	// finger lands.
                	oldDist = newDist = spacing(event);
                    // If one finger was already dragging and fewer than two zoom steps were sent,
                    // the drag is stopped with code 13. Its path is then dropped so the pinch does
                    // not continue it.
                    if (mode == 0 && isDragMotion() != 0 && mZoonCount < 2) {
                        sendEventMotion(13); // stop
                        mPos.clear();
                    }
                    Log.d("zoom", "newDist=" + newDist);
                }
                // mode becomes 0 for the first finger and 1 for the second, and the move and lift
                // branches switch on it.
                mode = pointIdx;
                Point point = new Point();
                point.set((int)event.getX(0),(int)event.getY(0));
                // RLPos keeps the first finger's start at index 0, and the contrast strip appends
                // to it. RLPos2 holds the second finger's start only when exactly two pointers are
                // down. The pinch code reads both.
                RLPos = new ArrayList<Point>();
                RLPos.add(point);
                if ( event.getPointerCount() == 2 ) {
                	Point point2 = new Point();
                	point2.set((int)event.getX(1),(int)event.getY(1));
                	RLPos2 = new ArrayList<Point>();
                	RLPos2.add(point2);
                	Log.i("RL", "p1 = "+(int)event.getX(0)+"|"+(int)event.getY(0)+ " p2 = "+(int)event.getX(1)+"|"+(int)event.getY(1)+"xx|yy = "+mMetrics.widthPixels+"|"+mMetrics.heightPixels);
                }
                break;

            } case MotionEvent.ACTION_UP:
              case MotionEvent.ACTION_POINTER_UP: {
                  long tmp = System.currentTimeMillis();
                  long posElapseTime = tmp - mStartTime;
                  boolean ispos = isDragMotion() != 0;
                  // A drag not cancelled by a double tap or by two or more zoom steps ends with a
                  // stop code from the one- or two-finger helper. A result of -1 matches no case
                  // in sendEventMotion, so nothing is sent.
                  if (mode != -1 && mZoonCount < 2 && ispos) {
                      int direction = -1;
                      if (mTouchCount == 0) {  // drag stop check
                          direction = getOneDragStop();
                      } else if (mTouchCount == 1) {
                          direction = getTwoDragDirection();
                      }
                      sendEventMotion(direction); // stop
                  } else if ( mode == 1 ) {
                	  // After a pinch that produced at least one zoom step, zoom stop (30) is sent
                	  // only when both fingers started above the bottom quarter of the screen.
                	  // That is the same area where zoom-in is allowed.
                	  if (  ( mZoonCount > 0 ) && ( RLPos.get(0).y < (mMetrics.heightPixels * 0.75) )  && ( RLPos2.get(0).y < (mMetrics.heightPixels * 0.75) ) ) {
                		  sendEventMotion(30);
                	  }
                  }
                  // These reset on every lift, including the first of two fingers, so the
                  // remaining finger starts from mode -1.
                  mode = -1;
                  mZoonCount = 0;
                  Log.i("zoom", "ACTION_UP onTouchProcess  mTouchCount = "+mTouchCount+" mode= "+mode+" pointerIndex = "+pointIdx);
                  break;

              } case MotionEvent.ACTION_MOVE: {
                  // drag
                  int x = (int) event.getX(0);
                  int y = (int) event.getY(0);
                  Point last = null;
                  if (!mPos.isEmpty()) {
                      last = mPos.get(mPos.size() - 1);
                  }
                  // A point joins the drag path only after moving more than TOUCH_DRAG_DISTANCE on
                  // either axis from the last recorded point, which filters out jitter.
                  if (last != null
                          && (Math.abs(last.x - x) > TOUCH_DRAG_DISTANCE || Math
                                  .abs(last.y - y) > TOUCH_DRAG_DISTANCE)) {
                      Point point = new Point();
                      point.x = (int) event.getX(0);
                      point.y = (int) event.getY(0);
                      mPos.add(point);
                  }
                  if (mode == 0) {
                	  // A single finger that began in the bottom quarter and is not yet a drag
                	  // requests OCR. sendOCR rate-limits repeated requests from the same hold.
                	  if ( ( RLPos.get(0).y > (mMetrics.heightPixels * 0.75) ) && ( isDragMotion() == 0 ) ) {
                		  // make ocr mode ...
                		  sendOCR();
                	  }
                      if (mPos.size() < 5) { // ignore the beginning of a scroll until enough points are collected
                          break;
                      }
                      if (mTouchCount == 0 && mZoonCount < 2) {
                          //made image scroll...
                          if ( RLPos.get(0).x > mMetrics.widthPixels * 0.75 ) {
                              // In the right-hand strip, each vertical travel of more than a
                              // quarter of the screen height since the last RLPos entry appends a
                              // point and sends one contrast step. The direction is compared with
                              // the start point. Example: height 1000, start (900,400), finger at
                              // y 660: 260 > 250 and 660 > 400, so code 15 is sent and the next
                              // step is measured from 660.
                              if ( Math.abs( y - RLPos.get(RLPos.size() - 1).y ) > (int) (mMetrics.heightPixels * 0.25) ) {
                                //change pos.
                                  Point point = new Point();
                                  point.x = (int) event.getX(0);
                                  point.y = (int) event.getY(0);
                                  RLPos.add(point);
                                  if (y > RLPos.get(0).y) { 
                                      sendEventMotion(15); //contrast down
                                  } else {
                                      sendEventMotion(14); //contrast up
                                  }
                              }
                          } else if ( RLPos.get(0).x > TOUCH_SIDE_AREA && RLPos.get(0).x < ( mMetrics.widthPixels * 0.75 ) && RLPos.get(0).y < ( mMetrics.heightPixels * 0.75 ) ) {
                        	  // In the middle area, a drag direction is sent only when it differs
                        	  // from the previous one, so a steady drag sends one message.
                        	  if ( ( Math.abs(last.x - x) > TOUCH_DRAG_DISTANCE || Math.abs(last.y - y) > TOUCH_DRAG_DISTANCE) ) {
	                              int direction = getOneDragDirection(last.x, last.y, x, y);
	                              if (old_direction != direction) {
	                                  sendEventMotion(direction);
	                                  old_direction = direction;
	                              }
                        	  }
                          }
                      }
                  } else if (mode == 1 ) {
                      // check direction
                      newDist = spacing(event);
                      int angle = 0; int angle2 = 0;
                      // Finger angles are measured only once some coordinate of either finger has
                      // moved more than 20 pixels from its start. Before that both angles stay 0
                      // and no zoom is sent.
                      if (  ( Math.abs(event.getY(0) - RLPos.get(0).y) > 20 ) || ( Math.abs( event.getX(0) - RLPos.get(0).x) > 20 )
                    		  || ( Math.abs( event.getY(1) - RLPos2.get(0).y ) > 20 ) || ( Math.abs(event.getX(1) - RLPos2.get(0).x) > 20 ) ) {
                          angle = (int)(  ( Math.atan2( (event.getY(0) - RLPos.get(0).y) * -1 , (event.getX(0) - RLPos.get(0).x) ) ) * 180 / Math.PI);
                          angle2 = (int)(  ( Math.atan2( (event.getY(1) - RLPos2.get(0).y) * -1 , (event.getX(1) - RLPos2.get(0).x) ) ) * 180 / Math.PI);
                      }
                      // Fingers moving more than 120 degrees apart, for example 0 and 180, are
                      // treated as a spread and zoom in one level; 179 and -179 are 2 apart.
                      if ( ( Math.min(Math.abs(angle-angle2), 360 - Math.abs(angle-angle2)) > 120 ) && ( RLPos.get(0).y < ( mMetrics.heightPixels * 0.75 ) )  && ( RLPos2.get(0).y < ( mMetrics.heightPixels * 0.75 ) ) ) {
                          // Zoom-in is sent on every move event while the spread holds, and each
                          // one raises mZoonCount. Once the count reaches 2, the drag-stop checks
                          // in the down and lift branches are skipped until the next lift resets
                          // it.
                          sendEventMotion(28);
                          mZoonCount++;
                      }
                  }  else {
                      isDragMotion();
                  }
                  break;
              } 
        }

        return true;
    }
    


    /**
     * Routes a motion code: 5 to 13 go to sendImageDragDirection, 14 and 15 to sendImagContrast,
     * and 28 to 30 to sendZoom. 3, 4, 24, 25 and 32 pick a resource id for sendMessage. Any other
     * code, including -1, leaves resId at 0 and sends nothing.
     */
    public void sendEventMotion(int motion) {

        int resId = 0;
        // This is the default channel; the menu and OCR codes switch to the data channel.
        byte channelType = HIMSValues.USE_PROTOCOL_VALUE0;
        switch (motion) {

            // drag
            case 13:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            	sendImageDragDirection(motion);
            	break;
            // menu open
            case 4: resId = R.integer.ebot_menu_open; channelType = HIMSValues.USE_PROTOCOL_DATA; break;
            case 3: resId = R.integer.camera_freeze_off; break;
            // ocr start
            case 32: resId = R.integer.ocr_start; channelType = HIMSValues.USE_PROTOCOL_DATA; break;
            case 24: resId = R.integer.freeze_color_prev; break;
            case 25: resId = R.integer.freeze_color_next; break;

            case 28:
        	case 29:
            case 30: 
            	sendZoom(motion);
            	break;
            case 14:
            case 15:
            	sendImagContrast(motion);
            	break;
        }
        if (resId > 0) {
            sendMessage(resId, channelType);
        }
    }
    
    /**
     * Each code maps to its own drag protocol, which is sent through
     * PacketOptions.sendCameraContrast like the contrast packets.
     */
    public void sendImageDragDirection(int motion) {
    	 HIMSProtocol proto = null;
    	switch(motion) {
   	     case 13:
   	   		 proto = HimsProtocolManager.getProtocolRes(R.integer.freeze_1p_drag_stop);
   	   		 PacketOptions.sendCameraContrast(proto);
   	   		 // Clearing old_direction lets the first direction of the next drag be sent even if it
   	   		 // matches the last one.
   	   		 old_direction = 0; //reset direction
         	break;
         case 5: 
         	proto = HimsProtocolManager.getProtocolRes(R.integer.freeze_1p_drag_up);
         	PacketOptions.sendCameraContrast(proto);
         	break;
         case 6: 
         	proto = HimsProtocolManager.getProtocolRes(R.integer.freeze_1p_drag_down);
         	PacketOptions.sendCameraContrast(proto);
         	break;
         case 7: 
         	proto = HimsProtocolManager.getProtocolRes(R.integer.freeze_1p_drag_left);
         	PacketOptions.sendCameraContrast(proto);
         	break;
         case 8: 
         	proto = HimsProtocolManager.getProtocolRes(R.integer.freeze_1p_drag_right);
         	PacketOptions.sendCameraContrast(proto);
         	break;
         case 9: 
         	proto = HimsProtocolManager.getProtocolRes(R.integer.freeze_1p_drag_left_up);
         	PacketOptions.sendCameraContrast(proto);
         	break;
         case 10: 
         	proto = HimsProtocolManager.getProtocolRes(R.integer.freeze_1p_drag_right_up);
         	PacketOptions.sendCameraContrast(proto);
         	break;
         case 11: 
         	proto = HimsProtocolManager.getProtocolRes(R.integer.freeze_1p_drag_left_down);
         	PacketOptions.sendCameraContrast(proto);
         	break;
         case 12: 
         	proto = HimsProtocolManager.getProtocolRes(R.integer.freeze_1p_drag_right_down);
         	PacketOptions.sendCameraContrast(proto);
         	break;
         }
    }
    
    /**
     * The stored contrast is read only to stay within 0 to 39: up at 39 or down at 0 returns
     * without sending. The packet carries no level, only the up or down protocol.
     */
    public void sendImagContrast(int motion) {
    	int contrastVal = HimsOptionManager.getContrast();
    	if ( 14 == motion) {
    		 if ( 39 == contrastVal ) return;
    		 contrastVal += 1;
    	} else { // contrast down
    		if ( contrastVal == 0 ) return;
    		contrastVal -= 1;
    	}
		if ( 14 == motion) {
    		HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.freeze_image_contrast_up);
            PacketOptions.sendCameraContrast(ptl);
    	} else { // contrast down
    		HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.freeze_image_contrast_down);
            PacketOptions.sendCameraContrast(ptl);
    	}
        
    }
    /**
     * Code 28 raises the stored zoom level and sends zoom-in with the current spacing; 29 and 30
     * send only zoom stop.
     */
    public void sendZoom(int motion) {
        // The level is written back only on zoom-in.
        int zoomLevel = HimsOptionManager.getIntValue("ImageZoomLevel");
    	if ( 28 == motion) {// zoom in, one level up
    		zoomLevel += 1;
    		HimsOptionManager.setData("ImageZoomLevel", zoomLevel);
    	} else { 
    		int resId = R.integer.freeze_zoom_stop;
            sendMessage(resId, HIMSValues.USE_PROTOCOL_VALUE0);
            return;
    	}
    	// The spacing is split at the decimal point of its string form. For example, 123.45 gives
    	// intPart 123 and decimalPart 45, which are sent as two integers.
    	String sp = Float.toString(newDist);
		int intPart = Integer.parseInt(sp.substring(0, sp.indexOf(".")));
		int decimalPart = Integer.parseInt(sp.substring(sp.indexOf(".") + 1));
		
		Log.i("spacing", Float.toString(newDist));
		Log.i("spacing", sp.substring(0, sp.indexOf(".")));
		Log.i("spacing", sp.substring(sp.indexOf(".") + 1));

    	HIMSProtocol proto = HimsProtocolManager.getProtocol(HimsUtils.getInteger(R.integer.freeze_zoom_in));
    	PacketOptions.sendZoom(proto, intPart, decimalPart);

    }
    
    @Override
    public int getOneDragDirection(int oldX, int oldY, int x, int y) {

        int direction = -1;
        // Returns -1 when fewer than two points are recorded, and sendEventMotion ignores that
        // value.
        if (mPos.size() < 2) return direction;
        // Screen y grows downward, so dy is negated to make up positive. The angle from the
        // previous point picks one of eight sectors: near 0 is right (8), near 90 up (5), near -90
        // down (6), and beyond ±160 left (7), with the diagonals between. Example: (100,100) to
        // (150,50) gives atan2(50,50) = 45, which is 10.
        int angle = (int)(  ( Math.atan2( (y - oldY) * -1 , (x - oldX) ) ) * 180 / Math.PI);
        if ( -20 <= angle && angle < 20 ) {
            direction = 8;
        } else if ( 20 <= angle && angle < 70 ) {
            direction = 10;
        } else if ( 70 <= angle && angle < 110 ) {
            direction = 5;
        } else if ( 110 <= angle && angle < 160 ) {
            direction = 9;
        } else if ( 160 > angle && angle >= -160 ) {
            if ( -160 <= angle && angle < -110 ) {
                direction = 11;
            } else if ( -110 <= angle && angle < -70 ) {
                direction = 6;
            } else if ( -70 <= angle && angle < -20 ) {
                direction = 12;
            }
        } else {
            direction = 7;
        }

        return direction;
    }
    // starts ocr at most once per interval
    public void sendOCR() {
    	long tmp = System.currentTimeMillis();
		// After sending, mFindPosTime is pushed 5000 ms ahead, so the next request needs more than
		// 7000 ms. Example: down at t=0, a move at 2001 sends and sets 7001, and nothing more is
		// sent until after 9001.
		if ( ( tmp - mFindPosTime ) > 2000 ) {
			mFindPosTime = tmp + 5000;
			int resId = R.integer.ocr_start;
            sendMessage(resId, HIMSValues.USE_PROTOCOL_DATA);
		}
    }

}
