/*
 * Shows live video with a DirectTouchEvent handler and drives a device service through packets for
 * the selected menu at index 1. Value 1 is sent on create, 2 on OK, and 0 on Cancel or the options
 * button. onDestroy sends 0 only when no button was pressed. Touch messages either open
 * HIMSMenuActivity or are forwarded as protocol packets whose form is chosen by arg1.
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsProtocolManager;
import com.velridor.model.HIMSMenuItem;
import com.velridor.model.HIMSProtocol;
import com.velridor.net.PacketEtc;
import com.velridor.net.PacketOptions;
import com.velridor.player.DirectTouchEvent;
import com.velridor.player.VideoActivity;
import com.velridor.player.VideoView;

public class DirectionActivity extends VideoActivity implements View.OnClickListener
{
	
	static final String TAG = MarkerActivity.class.toString();
	
    boolean mDrag = false;
	
	int mParentRight;
	int mParentBottom;

	int mDirWidth;
	int mDirHeight;

	int mSelectedId = 0;
	float mLastMotionX;
	float mLastMotionY;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_direction);
        
		mVideoView = (VideoView)findViewById(R.id.videoSurface);
		// The touch handler produces the messages handled in processTouchMessage.
		mVideoView.setTouchEvent(new DirectTouchEvent(this));
		
		
		HIMSMenuItem menu = null;
		menu = HIMSApplication.getSelectMenu(0);

		Button btn = (Button)findViewById(R.id.first_menu);
		// This button carries the options label but acts like Cancel in onClick.
		btn.setText(getString(R.string.tab_options));
		btn.setOnClickListener(this);
		
		menu = HIMSApplication.getSelectMenu(1);
		TextView textview = (TextView)findViewById(R.id.sec_menu);
		textview.setText(menu.getMenu());
		
		btn = (Button)findViewById(R.id.ok);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.cancel);
		btn.setOnClickListener(this);


		// Value 1 starts the service as the screen opens.
		PacketOptions.sendPack(menu, (byte) 1);
		
	}
    @Override
    public void onResume()
    {
    	super.onResume();
    	setVideoViewCodec();
    	HIMSApplication.pushActivity(this);

    }
    
    @Override
    public void onStop()
    {
    	super.onStop();
    }
    
    @Override
    public void onDestroy()
    {
    	// Closed without a button press: stop the service
    	if(mSelectedId == 0)
    	{
    		// mSelectedId stays 0 only when onClick never ran, as with the back key. A button
    		// press has already sent 2 or 0, so this avoids sending twice.
    		HIMSMenuItem menu = HIMSApplication.getSelectMenu(1);
    		PacketOptions.sendPack(menu, (byte) 0);
    	}
    	
		HIMSApplication.getStreemManager().pause();

		HIMSApplication.removeActivity(this);
		
    	// super.onDestroy runs last, after the stop packet and stream pause.
    	super.onDestroy();
    }

	@Override
	public void onClick(View v) 
	{
		HIMSMenuItem menu = HIMSApplication.getSelectMenu(1);
		// The id is recorded before finish so onDestroy knows a packet was already sent.
		mSelectedId = v.getId();
		if(v.getId() == R.id.ok)
		{
			setResult(Activity.RESULT_OK);
			PacketOptions.sendPack(menu, (byte) 2);
		}
		else if(v.getId() == R.id.cancel)
		{
			setResult(Activity.RESULT_CANCELED);
			PacketOptions.sendPack(menu, (byte) 0);
		}
		else if(v.getId() == R.id.first_menu)
		{
			setResult(Activity.RESULT_CANCELED);
			PacketOptions.sendPack(menu, (byte) 0);
		}

		// Every click finishes, including an id not matched above.
		finish();
	}
	
	
	@Override
	public void processTouchMessage(Message msg) 
	{
		// EBOT Menu
		if(msg.what == R.integer.ebot_menu_open)
		{
			Intent nextActivity = new Intent(DirectionActivity.this, HIMSMenuActivity.class);
			startActivity(nextActivity);
		}
		else
		{
			// HIMS Device Send
			if(msg.arg1 == HIMSValues.USE_PROTOCOL_DATA)
			{
				// USE_PROTOCOL_DATA sends the protocol as stored. An unknown arg1 falls back to
				// the same plain send.
				PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(msg.what));
			}
			else if(msg.arg1 == HIMSValues.USE_EXTERNAL_VALUE)
			{
				HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(msg.what);
				// arg2 is cut to one byte and sent as the packet value.
				PacketEtc.sendPack(ptl, (byte)msg.arg2);
			}
			else if(msg.arg1 == HIMSValues.USE_PROTOCOL_VALUE0)
			{
				PacketEtc.sendPackVal(HimsProtocolManager.getProtocolRes(msg.what));
			}
			else
				PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(msg.what));
		}
		// The base handler runs after both branches.
		super.processTouchMessage(msg);
	}
	
}
