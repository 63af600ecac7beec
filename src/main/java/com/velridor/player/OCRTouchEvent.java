/*
 * Turns touch gestures on the OCR reading screen into reader commands. These are play or pause on
 * a single tap, paragraph and line steps on one-finger drags, menus on drags from the screen
 * edges, camera preview on a quick repeated two-finger touch, and zoom on a pinch. onTouchProcess
 * records the drag path in mPos and the pinch spacing in oldDist and newDist. It passes event
 * codes to sendEventMotion, which turns them into protocol messages. getOneDragStop reads the
 * finished path to choose the direction code.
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

public class OCRTouchEvent extends HimsTouchEvent {
	public OCRTouchEvent(Context context) {
		super(context);
	}

	/**
	 * Starts at -1 so the first two-finger touch cannot count as a repeat.
	 */
	int oldTouchCount = -1;
	@Override
	public boolean onTouchProcess(MotionEvent event)   {
		
		int pointerIndex = event.getActionIndex();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			mTouchCount =   event.getPointerCount()-1 ;
			mTabElapseTime = System.currentTimeMillis() - mStartTime;
			int _x = (int) event.getX(0);
			int _y = (int) event.getY(0);
		
			// A repeat counts only if two fingers are down now, two were down at the last recorded
			// touch, and the two touches came less than 500 ms apart.
			if (mTabElapseTime < 500 && mTouchCount == 1 && oldTouchCount == 1) {
				// tab				
							sendEventMotion(21);				
					
							mode = -1;
		            		// Clearing the start time keeps a third touch from pairing with this
		            		// one.
		            		mStartTime = 0;
			}
			else if (pointerIndex == 0)
			{
				mPos.clear();
				Point xy = new Point();
				xy.set(_x, _y);
				mPos.add(xy);
				Log.i("zoom", "ACTION_DOWN onTouchProcess  oldTouchCount = " + mTouchCount);
			}
			else
			{
				newDist = oldDist = spacing(event);
				// A second finger landing during a one-finger drag discards the drag path.
				if (mode == 0 && isOCRDragMotion() != 0){
					getOneDragStop();

					mPos.clear();
				}
				Log.d("zoom", "newDist=" + newDist);
			}
			// The time and count are recorded only for multi-finger downs, so the 500 ms window is
			// measured between two-finger touches.
			if ( mTouchCount > 0){
				mStartTime = System.currentTimeMillis();
				oldTouchCount = mTouchCount;
			}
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
				Log.i("RL", "p1 = "+(int)event.getX(0) +"|"+(int)event.getY(0)+" p2 = "+(int)event.getX(1) +"|"+(int)event.getY(1)
						+ "xx|yy = "+mMetrics.widthPixels+"|"+mMetrics.heightPixels);
						
			}
			break;



		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			int check1 = isOCRDragMotion();
			// A single finger with no drag is a tap that toggles play. With a drag, the stop
			// direction picks the command.
			if ( check1 == 0 && mTouchCount == 0){
	            sendEventMotion(1);				
			}else if (mTouchCount == 0) {
				sendEventMotion(getOneDragStop());				
			} 
			else if (mode == 1  ){
			
				sendEventMotion(30);
			
                 mode = -1;
     		     mStartTime = 0;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_MOVE:

			int x = (int) event.getX(0);
			int y = (int) event.getY(0);
			 
			Point lp = null;
			if (!mPos.isEmpty()) {
				lp = mPos.get(mPos.size() - 1); 
			}


			if (lp != null) {
				if (   Math.abs(lp.x - x) > TOUCH_DRAG_DISTANCE
						|| Math.abs(lp.y - y) > TOUCH_DRAG_DISTANCE) {	
					Point p = new Point();
					p.x = (int) event.getX(0);
					p.y = (int) event.getY(0);
					mPos.add(p);	   
				}
			}
			if ( event.getPointerCount() == 2 ){
				newDist = spacing(event);
				// Every change in finger spacing sends a zoom step with the new distance and marks
				// the gesture as a pinch.
				if ( newDist != oldDist){
					oldDist = newDist;
					sendEventMotion(28);
					mode = 1;
				}
			}
			break;
		default:
		}
		return true;
	}

	public void sendEventMotion(int event) {
     	// All gestures are ignored while the mode is changing.
     	if ( HIMSApplication.MODE_CHANGING) return ;	
		int id = 0;	
		byte	type = HIMSValues.USE_PROTOCOL_VALUE0;
		
		switch (event) {
		case 1:
			sendOCRPlay();
			break;
		case 21:
			sendOCRCameraPreview();
			break;
		case 5:
			id = R.integer.ocr_paragraph_prev;
			type =HIMSValues.USE_PROTOCOL_DATA;
			break;
		case 6:
			id = R.integer.ocr_paragraph_next;
			type =HIMSValues.USE_PROTOCOL_DATA;
			break;
		case 7:
			id = R.integer.ocr_line_prev;
			type =HIMSValues.USE_PROTOCOL_DATA;
			break;
		case 8:
			id = R.integer.ocr_line_next;
			type =HIMSValues.USE_PROTOCOL_DATA;
			break;						
		case 4:
			// The menu drag does nothing during continuous OCR.
			if ( HIMSApplication.continuous_ocr) return;
			id = R.integer.ebot_menu_open;
			type =HIMSValues.USE_PROTOCOL_DATA;
			break;			
		
		case 44:
			id = R.integer.ebot_control_menu_open;
			type =HIMSValues.USE_PROTOCOL_DATA;
			break;
		case 28:
		case 29:
		case 30:
			sendZoom(event);
			break;
			
		}
		if ( id > 0){
			sendMessage(id,type);
		}
	
	}
	
	public void sendOCRCameraPreview()
	{
		sendMessage(R.integer.ocr_camera_prev,HIMSValues.USE_PROTOCOL_DATA);
	}
	public void sendOCRPlay(){
		// The stored play state picks the opposite command, so the same tap toggles between play
		// and pause.
		boolean v =       HimsOptionManager.getBoolValue("OCRPlayState");
		int id;
		if ( !v )
		{
			id = R.integer.ocr_play;
		}
		else
		{
			id = R.integer.ocr_pause;
		}
		sendMessage(id,HIMSValues.USE_PROTOCOL_DATA);   
	}
	public  void sendZoom(int event) {
		if ( 28 == event){
			// the pinch distance is sent as integer and fractional digits
			String strDist = Float.toString(newDist);
			// Example: a distance of 123.45 becomes 123 and 45.
			int intPart = Integer.parseInt(strDist.substring(0,strDist.indexOf(".")));
			int decimalPart = Integer.parseInt(strDist.substring(strDist.indexOf(".")+1));
			
			HIMSProtocol protocol =  HimsProtocolManager.getProtocol(HimsUtils.getInteger(R.integer.ocr_zoom_in));

			PacketOptions.sendZoom(protocol, intPart, decimalPart);	
		}
		else
		{
			try {
				// Codes 29 and 30 block the calling thread for 50 ms before the zoom stop is sent.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			int id = R.integer.ocr_zoom_stop;

			sendMessage(id,HIMSValues.USE_PROTOCOL_VALUE0);	
		}

	}
	@Override
	public int getOneDragStop() {

		int direction= -1;
		   
		// An empty path gives -1.
		if (mPos.isEmpty()) {
			return -1;
		}
	
		Point p1 = mPos.get(0);
		int index = mPos.size();
		Point p2 = mPos.get(index-1);
		
		// angle in degrees with the y axis pointing up
		int angle = (int)(Math.atan2((p2.y - p1.y)*-1,p2.x-p1.x)*180.0/Math.PI);
		// Example: from (100,500) to (300,480) the angle is about 5 degrees, which gives 8, a
		// right drag. 45 up to 135 gives 5, -135 up to -45 gives 6, and the rest of the span gives
		// 7.
		if (45 <=angle && angle <135) {
			direction=5;
		} else if (-135<angle && angle<= -45) {
			direction=6;
		} else if (-135<=angle && angle<=135) {
			if (45> angle&&angle>-45) {
				direction=8;
			} 
		} else {
			direction=7;
		}

		// drags starting at the screen edges open the menus
		if(p1.x < TOUCH_SIDE_AREA){

			angle = (int)(Math.atan2((p2.y - p1.y)*-1,p2.x-p1.x)*180.0/Math.PI);
			if (-45<angle && angle <45) {
				direction = 4;
			}

		}else if(p1.x > mMetrics.widthPixels-TOUCH_SIDE_AREA){

			angle = (int)(Math.atan2((p2.y - p1.y)*-1,p2.x-p1.x)*180.0/Math.PI);

			if (135 < angle || angle < -135) {
				direction = 44;
			}
		}

		return direction;
	}
}
