/*
 * Runs a marker adjustment screen over the video view. On creation it sends VAL_MARKER_START, then
 * turns drags on the container into increase or decrease packets through
 * PacketOptions.sendMarkerSize. It closes with END from the ok button, or with CANCEL from cancel,
 * from the fourth_menu button or from being destroyed without a click. Labels come from
 * HIMSApplication selection levels 0 and 3, and the ID of the level-2 item picks which drag axis
 * counts. mSelectedId links onClick to onDestroy so that only one closing packet goes out.
 */
package com.velridor.ebotviewer;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSValues;
import com.velridor.model.HIMSMenuItem;
import com.velridor.net.PacketOptions;
import com.velridor.player.VideoActivity;
import com.velridor.player.VideoView;

public class MarkerActivity extends VideoActivity implements OnClickListener {

	String		mTabMenu;
	RelativeLayout mContainer;
	int mSelectedId = 0;
	boolean		mDrag = false;
	/**
	 * mLast is reset together with mFirst on each ACTION_DOWN and then moves only when a packet is
	 * sent, so each step is measured from the last sent point.
	 */
	Point		mFirst = new Point();
	Point		mLast = new Point();
	static final int AREAR_NONE 	= 0;
	static final int	AREAR_TOP		= 1;
	static final int	AREAR_BOTTOM	= 2;
	static final int DRAG_HORIZONTAL = 0;
	static final int DRAG_VERTICAL = 1;
			
	/**
	 * Chosen in onCreate: DRAG_HORIZONTAL when the level-2 menu ID is 12001 or 12003, otherwise
	 * DRAG_VERTICAL.
	 */
	int			mDragType = 0;
	
	static final String TAG = MarkerActivity.class.toString();
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_marker);
		mVideoView = (VideoView)findViewById(R.id.videoSurface);
		HIMSMenuItem menu = HIMSApplication.getSelectMenu(0);
		mTabMenu = menu.getMenu();
		String strMenu = mTabMenu;
		
		// Labels longer than 11 characters are cut to their first 10 plus "..": a 12-character
		// label shows 10 characters and the dots, while an 11-character one is shown whole.
		if( mTabMenu.length() > 11 ) 
			strMenu = mTabMenu.substring(0, 10) + ".."; 
		
		Button 	btn = (Button)findViewById(R.id.fourth_menu);
		btn.setText(strMenu);
		btn.setOnClickListener(this);
		
		menu = HIMSApplication.getSelectMenu(3);
		TextView textview = (TextView)findViewById(R.id.fifth_menu);
		textview.setText(menu.getMenu());
		
		menu = HIMSApplication.getSelectMenu(2);
		if( ( menu.getID() == 12001) 
				||
				(menu.getID() == 12003)) {
			mDragType = DRAG_HORIZONTAL;
		}
		else {
			mDragType = DRAG_VERTICAL;
		}
		Button 	btn1 = (Button)findViewById(R.id.ok);
		btn1.setOnClickListener(this);
		
		btn1 = (Button)findViewById(R.id.cancel);
		btn1.setOnClickListener(this);
		
		mContainer = (RelativeLayout)findViewById(R.id.container);
		mContainer.setOnTouchListener (new OnTouchListener () {
			

			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				final int action = event.getAction();
				int	 x = (int)event.getX();
				int  y = (int)event.getY();
				
				switch(action) {
				case MotionEvent.ACTION_DOWN: 
					mFirst.set(x, y);
					mLast.set(x, y);
					break;
				case MotionEvent.ACTION_MOVE:
					// In DRAG_VERTICAL mode the x distance from mLast decides. From x=100, a move
					// to 125 (25 > 20) sends INCREASE and moves mLast to 125, and a following move
					// to 140 (15) sends nothing. A leftward step sends DECREASE.
					if( ( mDragType == DRAG_VERTICAL ) && ( Math.abs(mLast.x - x)  > 20 ) ) {
						Log.i(TAG, " DRAG_VERTICAL =  " + (x - mLast.x));
						int type = ( x - mLast.x > 0) ? HIMSValues.VAL_MARKER_INCREASE : HIMSValues.VAL_MARKER_DECREASE;
						PacketOptions.sendMarkerSize(type);
						mLast.set(x, y);
					} else if( ( mDragType == DRAG_HORIZONTAL ) && (Math.abs(mLast.y - y) > 20 ) ) {
						Log.i(TAG, " DRAG_HORIZONTAL =  " + (y - mLast.y));
						// Here y decides and the sign is reversed: a downward step (y grows) sends
						// DECREASE, an upward step sends INCREASE.
						int type = ( y - mLast.y > 0) ? HIMSValues.VAL_MARKER_DECREASE : HIMSValues.VAL_MARKER_INCREASE;
						PacketOptions.sendMarkerSize(type);
						mLast.set(x, y);
					}
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				// Returning true for every event, ACTION_DOWN included, keeps the following MOVE
				// events of the gesture coming to this listener.
				return true;
			};		
		});
		PacketOptions.sendMarkerSize(HIMSValues.VAL_MARKER_START);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setVideoViewCodec();
		// Registers with HIMSApplication; onDestroy removes the activity again.
		HIMSApplication.pushActivity(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// mSelectedId is still 0 only if no button was clicked, as when the activity is closed by
		// back; otherwise onClick has already sent END or CANCEL.
		if( mSelectedId == 0)
			PacketOptions.sendMarkerSize(HIMSValues.VAL_MARKER_CANCEL);
		HIMSApplication.getStreemManager().pause();
		HIMSApplication.removeActivity(this);	
		super.onDestroy();	
	}

	@Override
	public void onClick(View view) {
		// Every click finishes the activity, and the stored id keeps onDestroy from sending a
		// second closing packet.
		mSelectedId = view.getId();
		if (view.getId() == R.id.ok) {
			setResult(RESULT_OK);
			PacketOptions.sendMarkerSize(HIMSValues.VAL_MARKER_END);
		} else if (view.getId() == R.id.cancel || view.getId() == R.id.fourth_menu) {
			setResult(RESULT_CANCELED);
			PacketOptions.sendMarkerSize(HIMSValues.VAL_MARKER_CANCEL);
		}	
		finish();
	}
}
