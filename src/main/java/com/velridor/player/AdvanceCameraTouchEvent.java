/*
 * Turns touches on the camera view into protocol messages through sendEventMotion, using
 * HimsTouchEvent's drag path, spacing and timing fields. Every down restarts the tap timer. A
 * first-finger down within 1000 ms of the previous down, while mPos holds fewer than two points,
 * is treated as a tap and ends early with false. Changing two-finger spacing sends zoom-in with
 * the spacing, and lifting after a pinch sends zoom stop. sendDragDistance reports how far a drag
 * in mDragDirection has gone.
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

public class AdvanceCameraTouchEvent extends HimsTouchEvent{
	public AdvanceCameraTouchEvent(Context context)
	{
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
				// Captured before the update, so the tap check can tell whether the previous down
				// had one finger (0) or two (1).
				int oldTouchCount =  mTouchCount;
				mTouchCount = event.getPointerCount() - 1;
				mTabElapseTime = System.currentTimeMillis() - mStartTime;
				// Only a detected tap zeroes this timer, so a tap cannot chain straight into
				// another.
				mStartTime = System.currentTimeMillis();
				mFindPosTime = mStartTime;
				if(mVelocityTracker == null)
					mVelocityTracker = VelocityTracker.obtain();
				else
					mVelocityTracker.clear();
				
				mVelocityTracker.addMovement(event);		
				xPos = (int)event.getX(0);
				yPos = (int)event.getY(0);
				Log.d("zoom", 
						"ACTION_DOWN ACTION_POINTER_DOWN onTouchProcess " +
						"mTouchCount - "+mTouchCount+" oldTouchCount - " + oldTouchCount +
						" mTabElapseTime - "+mTabElapseTime+" pointerIndex = "+pointerIndex);

				// Example: one finger taps, lifts, and taps again 400 ms later. mPos still holds
				// only the first point and oldTouchCount is 0, so code 3 is passed to
				// sendEventMotion.
				if( mTabElapseTime < 1000 && 
					pointerIndex == 0 &&
					mPos.size() < 2)
				{
					Log.e("zoom", "ACTION_DOWN double tab onTouchProcess " +
								"mTabElapseTime "+mTabElapseTime+" oldTouchCount = " + oldTouchCount);
					if(oldTouchCount == 0)
					{
						sendEventMotion(3);
					}else if(oldTouchCount == 1)
					{
						sendEventMotion(21); // double tap
					}
					
					mode = -1; // none
					mStartTime = 0;
					
					// Returning false ends handling before the RLPos lists are rebuilt.
					return false;
				}
				else if(pointerIndex == 0){
					mPos.clear();
					Point pos = new Point();				
					pos.set(xPos, yPos);					
					mPos.add(pos);
					Log.i("zoom", "RL ACTION_DOWN onTouchProcess  oldTouchCount = " + mTouchCount);
				}
				else{
					
					// A second finger sets the pinch baseline. With mode 0, a drag reported by
					// isDragMotion() is first closed with its stop message.
					oldDist = spacing(event);
					newDist = oldDist;
					if(mode == 0){ // move
						if(isDragMotion() != 0)
						{
							sendEventMotion(getOneDragStop());	
							mPos.clear();
						}
					}
					
					Log.i("zoom", "RL2 ACTION_DOWN onTouchProcess  oldTouchCount = " + mTouchCount + " pointerIndex = "+pointerIndex);	
					
					Log.d("zoom", "newDist="+newDist);
				}
				
				Point pt = new Point();
				pt.set((int)event.getX(0), (int)event.getY(0));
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
				// Lifting the only finger ends a drag; lifting during a pinch sends zoom stop.
				// mStartTime, mDragDirection and mDragDist are left unchanged here.
				if(mTouchCount == 0 )
				{
					sendEventMotion(getOneDragStop());
				}
				else if(mode == 1) // zoom
				{
					sendEventMotion(30);//STOP					
					mode = -1;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				xPos = (int) event.getX(0);
				yPos = (int) event.getY(0);				

				Point prevPt = null;
				if(!mPos.isEmpty()) 
					prevPt = mPos.get(mPos.size() - 1);
				
				// Points farther than TOUCH_DRAG_DISTANCE from the last stored one, on either
				// axis, are appended, so mPos.size() < 2 means no drag yet.
				if(prevPt!= null && (Math.abs(prevPt.x - xPos) > TOUCH_DRAG_DISTANCE || 
						Math.abs(prevPt.y - yPos) > TOUCH_DRAG_DISTANCE)) {
					Point pt2 = new Point();
					pt2.x = (int)event.getX(0);
					pt2.y = (int)event.getY(0);					
					mPos.add(pt2);
				}

				if(event.getPointerCount() == 2) {
					newDist = spacing(event);
					// Any spacing change, apart or together, sends code 28 and sets mode 1 for the
					// up handler.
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
	 * Only codes 4, 28, 29, 30 and 44 produce a message; others leave ptlID at 0 and send nothing.
	 */
	public void sendEventMotion(int event) {
		byte type = HIMSValues.USE_PROTOCOL_VALUE0;
		int ptlID = 0;

		if(!HIMSApplication.MODE_CHANGING) {
	   		switch (event) {
	    		case 4: // open menu
	    			ptlID = R.integer.ebot_menu_open;
		    		type = HIMSValues.USE_PROTOCOL_DATA;
		    		break;
	    		case 28: // zoom in
	    		case 29: // zoom out
				case 30: // zoom stop
		    		sendZoom(event);
		    		return;
	    		case 44: // open head control menu
	    			ptlID = R.integer.ebot_control_menu_open;
		    		type = HIMSValues.USE_PROTOCOL_DATA;
	    			break;
	    		default:
	    			break;
			}
	
			if(ptlID > 0){
		   		sendMessage(ptlID, type);
			}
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
        	// Waits 50 ms on the calling thread before sending zoom stop.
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
	 * Needs at least two points and a direction equal to mDragDirection. It reports level 0, 1 or
	 * 2, once each, as the unmoved share of the span enters (0.59, 0.65), (0.44, 0.5) or (0.29,
	 * 0.35). Example: with width minus TOUCH_SIDE_AREA at 900, a left drag of 500 px gives 400/900
	 * ≈ 0.444, level 1.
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
