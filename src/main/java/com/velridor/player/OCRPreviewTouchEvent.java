/*
 * Turns raw touch events on the OCR camera preview into drag, drag-distance and menu commands,
 * which are sent only while the full-size OCR flag is set. onTouchProcess keeps a path of sample
 * points in mPos, a velocity tracker and the current mode across calls. It hands direction codes
 * to sendEventMotion, which maps them to command ids. While a one-finger drag continues in the
 * same direction, sendDragDistance reports how far it has gone in three distance bands.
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
import com.velridor.ebotviewer.R;

import java.util.ArrayList;

public class OCRPreviewTouchEvent extends HimsTouchEvent {
	int oldTouchCount = 0;
	/**
	 * Time of the last down event, or 0 after a quick repeat tap so that the next down cannot pair
	 * with it.
	 */
	long mStartTime = 0;
	long mTabElapseTime;
	Point mFirst = new Point();

	public OCRPreviewTouchEvent(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchProcess(MotionEvent event)   {
		int pointerIndex = event.getActionIndex();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// The previous count is saved before it is overwritten because it decides which
			// quick-tap code is raised.
			int oldTouchCount = mTouchCount;
			// The count is zero-based: one finger gives 0 and two fingers give 1.
			mTouchCount =   event.getPointerCount()-1 ;
			// Measured from the previous down; with mStartTime at 0 this gives the full clock
			// value, far above the 1000 ms limit.
			mTabElapseTime = System.currentTimeMillis() - mStartTime;
			mFindPosTime= mStartTime = System.currentTimeMillis();
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			} else {            
				// The tracker is reused across gestures, so old samples are cleared to keep
				// velocities from mixing two gestures.
				mVelocityTracker.clear();
			}
			mVelocityTracker.addMovement(event);

			int _x = (int) event.getX(0);
			int _y = (int) event.getY(0);

			Log.d("zoom", "ACTION_DOWN ACTION_POINTER_DOWN onTouchProcess mTouchCount - "+ mTouchCount + " oldTouchCount - "+ oldTouchCount + " mTabElapseTime - "+ mTabElapseTime + " pointerIndex = "+pointerIndex);
			// quick second tap
			if ( 	 mTabElapseTime < 1000 
				  && pointerIndex == 0
				  && mPos.size() < 2)   {
					Log.e("zoom", "ACTION_DOWN double tab onTouchProcess mTabElapseTime " + mTabElapseTime+" oldTouchCount = "+ oldTouchCount);

					// A quick tap after a one-finger touch raises code 3 and after a two-finger
					// touch raises code 21.
					if ( oldTouchCount == 0){
						sendEventMotion(3);
					}else if ( oldTouchCount == 1){
						sendEventMotion(21);
					}

					// Setting mode to -1 keeps the matching up event from reporting a drag, and
					// returning false ends handling of this down.
					mode = -1;
					mStartTime = 0;
					return false;
			}
			
			if (pointerIndex == 0)
			{
				// A new primary touch restarts the path with its first point.
				mPos.clear();
				Point xy = new Point();
				xy.set(_x, _y);
				mPos.add(xy);
				Log.i("zoom", "ACTION_DOWN onTouchProcess  oldTouchCount = " + mTouchCount);
			}
			else
			{
				// Both distances start from the same spacing, so a pinch is measured from where
				// the second finger landed.
				newDist = oldDist = spacing(event);
				// A one-finger drag already under way is closed with its stop code before the path
				// is cleared for the multi-finger gesture.
				if ( mode == 0 &&isDragMotion() != 0){
					sendEventMotion( getOneDragStop());
					mPos.clear();
				}
				
				Log.d("zoom", "newDist=" + newDist);
			}

			// Mode becomes 0 for a gesture led by the primary pointer and the index of the new
			// pointer otherwise.
			mode = pointerIndex;
			{
				Point pp = new Point();
				pp.set((int)event.getX(0), (int)event.getY(0));
				RLPos = new ArrayList<Point>();
				RLPos.add(pp);
			}
			if (event.getPointerCount() == 2) {
				Point pp = new Point();
				pp.set((int)event.getX(1), (int)event.getY(1));
				RLPos2 = new ArrayList<Point>();
				RLPos2.add(pp);
			}
			break;



		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			long afterTouch = System.currentTimeMillis() - mStartTime;
			
			int check = isDragMotion();
			
			// A drag is reported only if the down was not consumed as a quick tap and fewer than
			// two zoom steps were counted. The finger count picks the one-, two- or three-finger
			// direction.
			if (mode != -1 && mZoonCount < 2 && check != 0) {
				int dir = -1;
				if (mTouchCount == 0)
				{
					dir = getOneDragStop();
				}
				else if ( mTouchCount == 1 )
				{
					dir = getTwoDragDirection();
				}
				else if ( mTouchCount > 1 )
				{
					dir = getThreeDragDirection();
				}
				sendEventMotion(dir);
			}
			else if ( mode == 1 && mZoonCount > 0){				
					sendEventMotion(30);
		
			}
			
			// Drag direction, distance band, mode and zoom count are all reset, so every gesture
			// starts fresh.
			mDragDirection = -1;mDragDist = -1;
            mode = -1;
            mZoonCount =0;
		    Log.i("zoom", "ACTION_UP onTouchProcess  mTouchCount = " + mTouchCount + " mode= "+mode+" pointerIndex = "+pointerIndex);
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_MOVE:

			int x = (int) event.getX(0);
			int y = (int) event.getY(0);
			Point lp = null;
			if (!mPos.isEmpty()) {
				// lp is read before any new point is appended, so the tests below compare against
				// the previous sample.
				lp = mPos.get(mPos.size() - 1); 
			}


			if (lp != null) {
				// A sample is recorded only after moving more than TOUCH_DRAG_DISTANCE on either
				// axis, which keeps jitter out of the path.
				if (   Math.abs(lp.x - x) > TOUCH_DRAG_DISTANCE
						|| Math.abs(lp.y - y) > TOUCH_DRAG_DISTANCE) {	
					Point p = new Point();
					p.x = (int) event.getX(0);
					p.y = (int) event.getY(0);
					mPos.add(p);


				}
			}
			
			if(mode == 0){
				mVelocityTracker.addMovement(event);
				// Until three samples exist there is too little path to judge a direction.
				if ( mPos.size() < 3 ){				
					
					isDragMotion();
				}else{
					// With units of 1, velocities come out in pixels per millisecond, so the limit
					// of 4 below means 4 px/ms.
					mVelocityTracker.computeCurrentVelocity(1);// pixels per millisecond
					float xVeloc =  mVelocityTracker.getXVelocity(pointerIndex);
					float  yVeloc  =  mVelocityTracker.getYVelocity(pointerIndex);
					xVeloc = Math.abs(xVeloc);
					yVeloc = Math.abs(yVeloc);

					if ( mTouchCount ==0 &&
						  mZoonCount < 2 
						&&(			 
								 Math.abs(lp.x - x) > TOUCH_DRAG_DISTANCE
								|| Math.abs(lp.y - y) > TOUCH_DRAG_DISTANCE ) ) 
							 {
						int dir = getOneDragDirection(lp.x, lp.y, x, y); 
						if ( dir != -1){
							// A direction is sent only when it changes, so a long drag in one
							// direction produces one command.
							if( old_direction != dir){							
								sendEventMotion(dir);
								old_direction  = dir;
							}
							// On the first direction mDragDirection is set beforehand, so
							// sendDragDistance already sees a match on that move.
							if ( mDragDirection == -1){
								mDragDirection = dir;
							}
							
							sendDragDistance(dir);
							mDragDirection = dir;
							
						}
	
					}
					if (xVeloc > 4 || yVeloc > 4) {
							isDragMotion();           
					}
				}
			}
			break;
		default:
		}
		return true;
	}

	public void sendEventMotion(int event) {
		// Nothing is sent unless the full-size OCR flag is set.
		if ( HIMSApplication.fullsize_ocr == false) {return;}
		
		int id = 0;
		byte	type = HIMSValues.USE_PROTOCOL_VALUE0;
	
		switch (event) {
		case 5:
			id = R.integer.camera_1p_drag_up;
			break;
		case 6:
			id = R.integer.camera_1p_drag_down;
			break;
		case 7:
			id = R.integer.camera_1p_drag_left;
			break;
		case 8:
			id = R.integer.camera_1p_drag_right;
			break;		
            case 13:
             id = R.integer.camera_1p_drag_stop;
			 // After a stop the remembered direction is reset, so the next drag sends its
			 // direction again.
			 old_direction = 0;
			 break;
		case 4:
			id = R.integer.ebot_menu_open;
			type =HIMSValues.USE_PROTOCOL_DATA;
			break;		
		case 44:
			id = R.integer.ebot_control_menu_open;
			type =HIMSValues.USE_PROTOCOL_DATA;
			break;
	
		}
		// Codes with no case leave id at 0 and send nothing.
		if ( id > 0){
		sendMessage(id,type);
		}
	}
	public void sendDragDistance(int dir){
		// At least two samples are needed to measure a span.
		if ( mPos.size() < 2 ) return;
		Point fristPoint = mPos.get(0);
 		Point lastPoint = mPos.get(mPos.size()-1);
  	
  		// Only a drag whose direction has not changed since the last move is measured.
  		if ( mDragDirection == dir )
  		{

  					float d = 0;
  					// The side touch area is taken off the width. For diagonal directions the full
  					// screen diagonal is the reference.
  					int width = ( mMetrics.widthPixels -TOUCH_SIDE_AREA);
  					int heigh= mMetrics.heightPixels;
					float radaius = FloatMath.sqrt((width)*width+heigh*heigh);
					// remaining fraction of the screen along the drag direction
					switch( dir ){
					case 5:
					case 6:
						d = (float)(heigh-Math.abs(fristPoint.y-lastPoint.y))/heigh;
						break; 
					case 7:
					case 8:
						d = (float)(width-Math.abs(fristPoint.x-lastPoint.x))/width;
						break;
					default:
						int dx = fristPoint.x-lastPoint.x;
						int dy = fristPoint.y-lastPoint.y;
						dx = Math.abs(dx);
						dy = Math.abs(dy);
						d = (radaius-FloatMath.sqrt(dx*dx+dy*dy))/radaius;
						
						break;
					}   
					byte dist =0;;
					boolean sendmessage = false;;
					// Example: with a height of 1000, a vertical span of 380 gives d = 0.62 and
					// band 0, and a span of 530 gives 0.47 and band 1. Spans between the bands
					// send nothing, and mDragDist stops the same band from being sent twice.
					if (d > 0.59f&& d <0.65f && mDragDist != 0) {
						sendmessage = true;
						dist = 0;
						mDragDist = dist;
					}else if (d > 0.44f&& d <0.50f && mDragDist != 1) {
						sendmessage = true;
						dist = 1;
						mDragDist = dist;
					}else if (d > 0.29f&& d <0.35f && mDragDist != 2) {
						dist = 2;
						sendmessage = true;
						mDragDist = dist;
					}
					
					if(sendmessage){
						sendMessage(R.integer.camera_1p_drag_distance,HIMSValues.USE_EXTERNAL_VALUE, dist);
					}

				
  			}
  		
  		
	}
}
