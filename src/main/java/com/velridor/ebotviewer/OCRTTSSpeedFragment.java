/*
 * Shows a back button, a heading and a seek bar for the TTS speed option. The bar starts at the
 * stored "TTSSpeed" value, and every change is held in mProgress. When a drag ends, or when a
 * change comes in without a touch, that value is stored back under "TTSSpeed". It is also sent as
 * a short through the protocol looked up by the tab_ocr_tts_speed id. The button and heading
 * labels come from the menus HIMSApplication returns for positions 0 and 1.
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HimsOptionManager;
import com.velridor.common.HimsProtocolManager;
import com.velridor.model.HIMSMenuItem;
import com.velridor.model.HIMSProtocol;
import com.velridor.net.PacketOptions;
import com.velridor.utils.HimsUtils;

public class OCRTTSSpeedFragment extends Fragment implements View.OnClickListener {
	static final String TAG = ViewModeFragment.class.toString();
	private Context mContext;
	private int mProgress;
	private SeekBar mSeekBar;

	private int mPos = 0;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_tts_speed, container, false);
		
		// The button gets the label of the selected menu at position 0 and takes focus, so key
		// navigation starts on it.
		HIMSMenuItem item = HIMSApplication.getSelectMenu(0);
		Button btn = (Button) root.findViewById(R.id.first_menu);
		btn.setText(item.getMenu());
		btn.setFocusable(true);
		btn.requestFocus();
		btn.setOnClickListener(this);

		item = HIMSApplication.getSelectMenu(1);
		TextView tv = (TextView) root.findViewById(R.id.sec_menu);
		tv.setText(item.getMenu());
		tv.setSelected(true);
		mSeekBar = (SeekBar) root.findViewById(R.id.seekbar);
		mProgress = HimsOptionManager.getIntValue("TTSSpeed");
		// The stored value is set before the listener is attached, so restoring it neither
		// triggers onProgressChanged nor sends it back out.
		mSeekBar.setProgress(mProgress);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.i(TAG, "progress val = " + mProgress);
				HimsOptionManager.setData("TTSSpeed", mProgress);
				// Only this item's id is used, to look up the protocol; its empty strings play no
				// part.
				HIMSMenuItem item = new HIMSMenuItem("", "", HimsUtils.getInteger(R.integer.tab_ocr_tts_speed));
				HIMSProtocol ptl = HimsProtocolManager.getProtocol(item.getID());
				// The progress goes out cast to short, so for example progress 7 is sent as
				// (short) 7.
				PacketOptions.sendPack(ptl, (short)mProgress);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every change, touch or not, goes into mProgress, which onStopTrackingTouch then
				// sends; a change by keys has no touch to end, so it is sent at once.
				mProgress = progress;
				if (fromUser && !seekBar.isPressed())
					onStopTrackingTouch(seekBar);
			}
		});

		return root;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("LIST_POS", mPos);
		super.onSaveInstanceState(outState);
	}

	public void onStart() {
		super.onStart();
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try	{
			mContext = activity;
		} 
		catch (ClassCastException e)	{
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}
	
	@Override
	public void onClick(View v) {
		// The button leaves this screen the same way the system back key does.
		getActivity().onBackPressed();
	}
}
