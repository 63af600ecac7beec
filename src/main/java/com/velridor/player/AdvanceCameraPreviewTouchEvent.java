/*
 * Turns touches on a camera preview into protocol messages through sendEventMotion. onTouchProcess
 * keeps a thinned one-finger drag path in mPos, the two-finger spacing in oldDist and newDist, and
 * tap timing in mStartTime and oldTouchCount. All of these except oldTouchCount come from
 * HimsTouchEvent. A down that brings two fingers within 500 ms of the previous such down sends a
 * find-position request. Changing finger spacing sends zoom-in with the spacing, and lifting after
 * a pinch sends zoom stop. sendFlick and sendDragDistance map drag directions 5 to 12 to drag
 * messages.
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

public class AdvanceCameraPreviewTouchEvent extends HimsTouchEvent{

	/**
	 * Extra-finger count of the last multi-finger down. One-finger touches do not reset it, and
	 * its start value of -1 blocks a match on the first touch.
	 */
	int oldTouchCount = -1;
	public AdvanceCameraPreviewTouchEvent(Context context){
		super(context);
	}
	
	@Override
	public boolean onTouchProcess(MotionEvent event) {
		//Obtain double touch count and dragx events
		int pointerIndex  = event.getActionIndex();
		int act = event.getAction();
		int xPos = 0, yPos = 0;	
		switch(act & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				
				// 0 for one finger, 1 for two.
				mTouchCount = event.getPointerCount() - 1;
				mTabElapseTime = System.currentTimeMillis() - mStartTime;				
				if(mVelocityTracker == null){
					mVelocityTracker = VelocityTracker.obtain();
				}
				else{
					mVelocityTracker.clear();
				}
				
				mVelocityTracker.addMovement(event);		
				xPos = (int)event.getX(0);
				yPos = (int)event.getY(0);

				// Example: two fingers land, which sets mStartTime. Two fingers land again 300 ms
				// later, so mTouchCount and oldTouchCount are both 1 and code 21 is sent.
				if(mTabElapseTime < 500 && (mTouchCount == 1 && oldTouchCount == 1))
				{
					sendEventMotion(21); // double tap
					mode = -1; // none
					mStartTime = 0;
				}
				else if(pointerIndex == 0 ){ 
					mPos.clear();
					Point pos = new Point();				
					pos.set(xPos, yPos);					
					mPos.add(pos);
					Log.i("zoom", "RL ACTION_DOWN onTouchProcess  oldTouchCount = " + mTouchCount);
				}
				else{
					// A second finger starts a pinch from the current spacing. If mode is 0 and
					// isDragMotion() reports a drag, that drag is first closed with its stop
					// message.
					oldDist = spacing(event);
					newDist = oldDist;
					if(mode == 0){ // move
						if(isDragMotion() != 0)
						{
							sendEventMotion(getOneDragStop());	
							mPos.clear();
						}
					}					
				}//if
				
				if(mTouchCount>0){
					mStartTime = System.currentTimeMillis();
					oldTouchCount = mTouchCount;
				}
				
				Point pt = new Point();
				pt.set((int)event.getX(0), (int)event.getY(0));//
				RLPos = new ArrayList <Point>();
				RLPos.add(pt);

				if(event.getPointerCount() == 2) {
					pt = new Point();
					pt.set((int)event.getX(1), (int)event.getY(1));
					RLPos2 = new ArrayList<Point>();
					RLPos2.add(pt);
				}
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			// Lifting the only finger ends a drag; lifting during a pinch sends zoom stop once and
			// zeroes mStartTime.
			if(mTouchCount == 0 )
			{
				sendEventMotion(getOneDragStop());				
			}
			else if(mode == 1){ // zoom
				sendEventMotion(30);//STOP				
				mode = -1;
				mStartTime = 0;
			}
			
			// Clearing mDragDist lets the next drag report every distance level again.
			mDragDirection = -1;
			mDragDist = -1;
			
			break;
			case MotionEvent.ACTION_MOVE:
				xPos = (int) event.getX(0);
				yPos = (int) event.getY(0);				
				
				Point lastPos = null;
				if( !mPos.isEmpty() ) {
					lastPos = mPos.get(mPos.size() - 1); //last recorded drag position
				}
				
				// Only points more than TOUCH_DRAG_DISTANCE from the last stored point, on either
				// axis, are added.
				if(lastPos != null && 
						(Math.abs(lastPos.x - xPos) > TOUCH_DRAG_DISTANCE ||
						 Math.abs(lastPos.y - yPos) > TOUCH_DRAG_DISTANCE)) {
					Point pos2 = new Point();
					pos2.x = (int)event.getX(0);
					pos2.y = (int)event.getY(0);					
					mPos.add(pos2);
				}				
				
				if(event.getPointerCount() == 2) {
					newDist = spacing(event);
					// Fingers moving apart or together both send code 28 with the new spacing;
					// mode 1 marks the pinch for the up handler.
					if(newDist != oldDist) {
						oldDist = newDist;
						sendEventMotion(28); // zoom in
						mode = 1;
					}
				}

				break;
		}			
		
		return true;
	}
	
	/**
	 * Only codes 21, 28, 29 and 30 send anything, since ptlID stays 0 for the rest. Nothing is
	 * sent while HIMSApplication.MODE_CHANGING is true.
	 */
	public void sendEventMotion(int event) {
		byte type = HIMSValues.USE_PROTOCOL_VALUE0;
		int ptlID = 0;
		
		if(!HIMSApplication.MODE_CHANGING){
			switch (event) {
	    		case 21: // double tap
	    			sendFindPosition();	
	        		return;
	    		case 28: // zoom in
	    		case 29: // zoom out
	    		case 30: // zoom stop
	    			sendZoom(event);
	    			return;
	    			
	    		default:
	    			break;
			}

			if(ptlID > 0){
		   		sendMessage(ptlID, type);
			}	
		}
	}

	
	public void sendFindPosition(){

    	sendMessage(R.integer.camera_find_pos_start, HIMSValues.USE_PROTOCOL_DATA);

	}
	
	/**
	 * Directions outside 5 to 12 leave ptlID at 0 and send nothing.
	 */
	public void sendFlick(float vx, float vy, int dragDirection) {
    	HIMSProtocol ptl = null;
    	int ptlID = 0;

    	switch(dragDirection) {
    	case 5:  ptlID = R.integer.camera_1p_drag_up;          break;
    	case 6:  ptlID = R.integer.camera_1p_drag_down;        break;
    	case 7:  ptlID = R.integer.camera_1p_drag_left;        break;
    	case 8:  ptlID = R.integer.camera_1p_drag_right;       break;	    	    	
    	case 9:  ptlID = R.integer.camera_1p_drag_left_up;     break;
    	case 10: ptlID = R.integer.camera_1p_drag_right_up;    break;
    	case 11: ptlID = R.integer.camera_1p_drag_left_down;   break;
    	case 12: ptlID = R.integer.camera_1p_drag_right_down;  break;
		}

		if(ptlID != 0) {
			ptl = HimsProtocolManager.getProtocolRes(ptlID);
			sendMessage(R.integer.camera_1p_drag_flick, HIMSValues.USE_EXTERNAL_VALUE, ptl.getVal0());
		}		
	}
	
	public void sendZoom(int event) {//zoom
		if( 28 == event ) {
			String str = Float.toString(newDist);
			// split the pinch distance into integer and fraction digits
			int valInt = Integer.parseInt(str.substring(0, str.indexOf(".")));
			int valFrac = Integer.parseInt(str.substring(str.indexOf(".")+1));
			
	    	HIMSProtocol ptl = HimsProtocolManager.getProtocol(HimsUtils.getInteger(R.integer.camera_mode_zoom_in));
	    	PacketOptions.sendZoom(ptl, valInt, valFrac);
		}
        else {
        	// The 50 ms pause blocks the calling thread before zoom stop is sent.
        	try { 
        		Thread.sleep(50); 
            } catch (InterruptedException e) { 
        	    e.printStackTrace(); 
            } 

        	int ptlID = R.integer.camera_mode_zoom_stop;
        	
        	sendMessage(ptlID, HIMSValues.USE_PROTOCOL_VALUE0);
        }	
	}
	
	/**
	 * Works only with two or more points and a direction equal to mDragDirection. curr is the
	 * unmoved share of the screen span; level 0, 1 or 2 is reported when it falls in (0.59, 0.65),
	 * (0.44, 0.5) or (0.29, 0.35). mDragDist keeps a level from repeating. Example: a height of
	 * 1000 and an upward drag of 400 px give curr 0.6, level 0.
	 */
	public void sendDragDistance(int direction) {
		byte dragDist = -1;
		if(mPos.size() >= 2) {
			Point startPt = mPos.get(0);
			Point currPt = mPos.get(mPos.size() - 1);
			if(mDragDirection != direction) return;
			
			int dispW = mMetrics.widthPixels-TOUCH_SIDE_AREA;
			int dispH = mMetrics.heightPixels;
			float maxDist = FloatMath.sqrt(dispW * dispW + dispH * dispH);
			float curr;
			switch(direction) {
				case 5: // up
				case 6: // down
					curr = (float)(dispH - Math.abs(startPt.y - currPt.y)) / (float)dispH;
					break;
				case 7: // left
				case 8: // right
					curr = (float)(dispW - Math.abs(startPt.x - currPt.x)) / (float)dispW;
					break;
				default:
					// Diagonal directions measure against the diagonal of width minus
					// TOUCH_SIDE_AREA by height.
					int x = Math.abs(startPt.x  - currPt.x);
					int y = Math.abs(startPt.y - currPt.y);
					curr = (maxDist - FloatMath.sqrt(x * x + y * y)) / maxDist;
					break;
			}
			
			if(curr > 0.59f && curr < 0.65f && mDragDist != 0) {				
				dragDist = 0;
			}
			else if(curr > 0.44f && curr < 0.5f && mDragDist != 1) {
				dragDist = 1;
			}
			else if(curr > 0.29f && curr < 0.35f && mDragDist != 2) {
				dragDist = 2;
			}
			else {
				return;
			}
			
			mDragDist = dragDist;
			sendMessage(R.integer.camera_1p_drag_distance, HIMSValues.USE_EXTERNAL_VALUE, dragDist);
		}
	}
}
