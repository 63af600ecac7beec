/*
 * Abstract activity base that routes messages from socket and touch code onto handlers bound to
 * the thread that creates the activity, then on to overridable hooks. sendScokEvent dispatches
 * state, OSD and menu updates to updateStatus or syncMenu, and codec start to the stream manager.
 * sendTouchEvent delivers to processTouchMessage. Subclasses must assign mVideoView before
 * setVideoViewCodec runs.
 */
package com.velridor.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.velridor.common.Converter;
import com.velridor.common.HIMSApplication;
import com.velridor.common.Utils;
import com.velridor.ebotviewer.R;

import java.lang.ref.WeakReference;

public abstract class VideoActivity extends Activity
{
	private static final String TAG = VideoActivity.class.toString();
	public static final int DECODE_EBOT_STATE_REQ = 5;
	public static final int DECODE_EBOT_STATE_UPDATE = 6;
	public static final int DECODE_EBOT_OSD_UPDATE = 7;
	public static final int DECODE_EBOT_MENU_SYNC = 8;
	public static final int DECODE_CODEC_START = 9;

	protected static final int TOUCH_CAMEAR = 1;
	protected static final int TOUCH_CAMEAR_FREEZE = 2;
	protected static final int TOUCH_OCR = 3;
	protected static final int TOUCH_AUTO_SCROLL = 4;
	protected static final int TOUCH_CAMERA_PREVIEW= 5;
	protected static final int TOUCH_OCR_PREVIEW = 6;
	
	protected VideoView mVideoView;

	/**
	 * Both handlers hold the activity through a WeakReference, so queued messages do not keep it
	 * alive.
	 */
	TouchEventHandler mTouchHandler = new TouchEventHandler(this);	
	SockHandler mSockHandler = new SockHandler(this);
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	}
	
	public void onResume() {

		super.onResume();
	}
	
	public void onPause(){
		
		super.onPause();
	}
	
	public void onStop() {
		
		super.onStop();

		// Stopping pauses the shared stream manager.
		HIMSApplication.getStreemManager().pause();
	}
	
	public void onDestroy(){		
		
		super.onDestroy();
	}

	public VideoView getVideoView()
	{
		return mVideoView;
	}

	public void updateStatus(Message msg){}
	public void showOSD(String string){}
	public void syncMenu(Message msg){}

	
	public void processTouchMessage(Message msg)
	{
		Log.d(TAG,"++processTouchMessage++");
	}

	public void sendScokEvent(Message msg){
		mSockHandler.sendMessage(msg);
	}

	static class SockHandler extends Handler
	{
		WeakReference<VideoActivity> mContext;
		SockHandler(VideoActivity activity)
		{
			mContext = new WeakReference<VideoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			int flag = msg.what;
			switch(flag){
			case DECODE_EBOT_STATE_UPDATE:
				mContext.get().updateStatus(msg);
				break;
			case DECODE_EBOT_OSD_UPDATE:
				// OSD updates reuse updateStatus with a null message, so overrides must accept
				// null.
				mContext.get().updateStatus(null);
				break;
			case DECODE_EBOT_MENU_SYNC:
				mContext.get().syncMenu(msg);
				break;
			case DECODE_CODEC_START:
				HIMSApplication.getStreemManager().setActivity(mContext.get());
				break;
			default:
				break;
			}			
		}
	}
	
	/**
	 * If the view's surface is not running yet, the activity is registered with the stream manager
	 * 500 ms later through the socket handler, with no second check; otherwise it is registered at
	 * once.
	 */
	public void setVideoViewCodec()
	{
		if( !mVideoView.isRun()){
			mSockHandler.sendMessageDelayed(mSockHandler.obtainMessage(DECODE_CODEC_START), 500);
		}else{
			HIMSApplication.getStreemManager().setActivity(this);
		}
	}

	public void sendTouchEvent(Message msg)
	{
		mTouchHandler.sendMessage(msg);
	}
	
	/**
	 * Forwards every touch message unchanged to processTouchMessage, which only logs unless a
	 * subclass overrides it.
	 */
	static class TouchEventHandler extends Handler
	{
		WeakReference<VideoActivity> mContext;
		TouchEventHandler(VideoActivity activity)
		{
			mContext = new WeakReference<VideoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			mContext.get().processTouchMessage(msg);
		}
	}

	/**
	 * When the menu is shown, the OSD container gets 150 dp of bottom padding and the focus icon a
	 * right margin of a fifth of Utils.getScreenSize(true, ...). When hidden, these are 10 dp and
	 * 0. The icon's layout params must be LinearLayout params for the cast.
	 */
	public void setControlMenu(boolean show)
	{
		View osd = findViewById(R.id.osd_container);
		int value = 10;
		if( show )	value =150;
		
		osd.setPadding(osd.getPaddingLeft(), osd.getPaddingTop(), osd.getPaddingRight(),
				Converter.dpToPx(getApplicationContext(), value));
		
		View focusIcon = findViewById(R.id.status_focus);
		if (focusIcon != null) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)focusIcon.getLayoutParams();
			if( show ){
				params.rightMargin = Utils.getScreenSize(true,getApplicationContext())/5;
			}else{
				params.rightMargin = 0;
			}
			focusIcon.setLayoutParams(params);
		}
		
	}

}
