/*
 * Lets the user adjust contrast over a live video view. The seek bar starts at the stored contrast
 * value, and each progress change, touch release and left/right key release sends the current
 * value through PacketOptions.sendContrast. mOldProgress keeps the opening value so Cancel can
 * send it back, while OK and the menu button simply finish. updateStatus moves the bar when a
 * packet reports a contrast change. onDestroy pauses the stream and asks the created menu activity
 * to refresh its contrast.
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsOptionManager;
import com.velridor.common.HimsProtocolManager;
import com.velridor.model.HIMSMenuItem;
import com.velridor.model.HIMSProtocol;
import com.velridor.net.HIMSPacket;
import com.velridor.net.PacketOptions;
import com.velridor.player.VideoActivity;
import com.velridor.player.VideoView;

public class ContrastActivity extends VideoActivity implements View.OnClickListener
{
	private static final String TAG = ContrastActivity.class.toString();
	
	long mFrameSize = 0;
	SeekBar mSeekBar;
	
	int mProgress = 0;
	int mOldProgress = 0;
	int mSelectedId = 0;
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_contrast);
		
		mVideoView = (VideoView)findViewById(R.id.videoSurface);
		
		HIMSMenuItem menu = null;
		menu = HIMSApplication.getSelectMenu(0);

		Button btn = (Button)findViewById(R.id.sec_menu);
		btn.setOnClickListener(this);
		menu = HIMSApplication.getSelectMenu(1);
		TextView textview = (TextView)findViewById(R.id.third_menu);
		// The label shows the text of the selected menu at index 1.
		textview.setText(menu.getMenu());
		
		
		btn = (Button)findViewById(R.id.ok);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.cancel);
		btn.setOnClickListener(this);
		
		mSeekBar = (SeekBar)findViewById(R.id.seekbar);
		
		// mOldProgress is never written again, so it stays the value Cancel restores.
		mOldProgress = mProgress = HimsOptionManager.getContrast();
		mSeekBar.setProgress(mProgress);
		// Focus is needed so D-pad keys reach the key listener below.
		mSeekBar.requestFocus();
		mSeekBar.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				boolean ret = false;
				
				// Key down returns false and is left to the SeekBar's own handling, which moves
				// the progress. On key up the already-moved value is read and sent.
				if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_UP)
				{
					ret = true;
					// Posting runs the send on the UI thread after the view's pending work, so the
					// read picks up the new progress.
					mSeekBar.post(new Runnable() {
						
						@Override
						public void run() {
							synchronized (mSeekBar) 
							{
								int progress = mSeekBar.getProgress();
								mSeekBar.setProgress(progress);
								HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.tab_options_contrast_id);
								PacketOptions.sendContrast(ptl, progress);
							}
						}
					});
				}
				else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_UP)
				{
					ret = true;
					mSeekBar.post(new Runnable() {
						
						@Override
						public void run() {
							synchronized (mSeekBar) 
							{
								int progress = mSeekBar.getProgress();
								mSeekBar.setProgress(progress);
								HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.tab_options_contrast_id);
								PacketOptions.sendContrast(ptl, progress);
							}
						}
					});
				}
				return ret;
			}
		});
		
		
		
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				Log.i(TAG, "progress val = " + seekBar.getProgress());
				
				HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.tab_options_contrast_id);
				// The value is sent again when the drag ends, on top of the sends from
				// onProgressChanged.
				PacketOptions.sendContrast(ptl, seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				// fromUser is not checked, so changes made by keys or by updateStatus are also
				// sent straight to the device.
				mProgress = progress;
				
				HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.tab_options_contrast_id);
				PacketOptions.sendContrast(ptl, mProgress);
				
				((TextView)findViewById(R.id.text_osd)).setText(String.format("%s %d",  "Contrast", progress + 1));
				// The shown number is progress plus one, so progress 0 appears as "Contrast 1".
				findViewById(R.id.text_osd).setVisibility(View.VISIBLE);
				
				
				// Each change stamps osdTime and posts its own hide task. Only a task that finds
				// no later change hides the text. For example, with changes at t=0 and t=1000, the
				// first task at t=3000 sees a gap of 2000 and does nothing, and the second at
				// t=4000 sees 3000 and hides it.
				osdTime = System.currentTimeMillis();
				
				{
	
					// Hide the OSD text once no further change happened for about 3 seconds
					Runnable run = new Runnable(){
						
						@Override
						public void run() 
						{
							// The 2900 threshold sits just under the 3000 delay, so the task
							// posted by the latest change always passes.
							if(System.currentTimeMillis() - osdTime > 2900)
								findViewById(R.id.text_osd).setVisibility(View.GONE);
						}
						
					};
					
					findViewById(R.id.text_osd).postDelayed(run, 3000);
				}
				
			}
		});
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
    	super.onDestroy();
    	

		// The video stream is paused as this screen goes away.
		HIMSApplication.getStreemManager().pause();

    	HIMSApplication.removeActivity(this);
    	// createdMenuActivity is cast to HIMSMenuActivity without a type check. Anything else stored there throws
    	// ClassCastException.
    	if(HIMSApplication.createdMenuActivity != null)
    	{
    		HIMSMenuActivity ma = (HIMSMenuActivity) HIMSApplication.createdMenuActivity;
    		// The menu activity refreshes its contrast from the value left on the device.
    		ma.contrastUpdate();
    	}
    }
	@Override
	public void onClick(View v) 
	{
		mSelectedId = v.getId();
		HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.tab_options_contrast_id);

		if(v.getId() == R.id.ok)
		{
			finish();
		}
		else if(v.getId() == R.id.cancel)
		{
			// The opening value is resent so the preview changes are undone before closing.
			PacketOptions.sendContrast(ptl, mOldProgress);
			
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		else if(v.getId() == R.id.sec_menu)
		{
			finish();
		}
	}
	/**
	 * osdTime is static, so it is shared by every instance of this activity.
	 */
	public static long osdTime = 0;
	
	
	@Override
	public void updateStatus(Message msg) 
	{
		// msg.obj must hold a HIMSPacket, or the cast throws.
		HIMSPacket pack = (HIMSPacket) msg.obj;

		
		if(pack.getData1() == HIMSValues.VAL_ETC_EBOT_CONTRAST_CHANGE)
		{
			// setProgress fires onProgressChanged when the value differs, so a device-side change
			// is echoed back and the text is shown.
			mProgress = pack.getValue0();
			mSeekBar.setProgress(mProgress);
		}
		
		// The packet is cleared only after its values have been read.
		pack.clear();
	}
	
}
