/*
 * Runs a two-step custom scroll-range setup over the live video view. The left-up and right-down
 * buttons send the protocol named by their tag, and the OK button advances mStep. The first OK
 * press sends the left-up protocol and switches the heading and OSD to the end point; the second
 * sends the right-down protocol, stores "AutoScrollRange" as 0 and closes. Both cancel buttons and
 * the top menu send the cancel protocol and close, while messages passed to processTouchMessage
 * either open the menu or go out as packets.
 */
package com.velridor.ebotviewer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsOptionManager;
import com.velridor.common.HimsProtocolManager;
import com.velridor.model.HIMSProtocol;
import com.velridor.net.PacketEtc;
import com.velridor.net.PacketOptions;
import com.velridor.player.DirectTouchEvent;
import com.velridor.player.VideoActivity;
import com.velridor.player.VideoView;
import com.velridor.utils.HimsUtils;

//---------------------------------------------------------------------------------------------
// Function	: class ScrollRangeActivity
// Input	: N/A
// Return   : N/A
// Notes	: N/A
//---------------------------------------------------------------------------------------------
public class ScrollRangeActivity extends VideoActivity implements
		View.OnClickListener {
	private static final String TAG = ScrollRangeActivity.class.toString();

	static final int STEP_LEFT_UP = 1;
	static final int STEP_RIGHT_DOWN = 2;

	/**
	 * Stays 0 until the first OK press, then becomes 1. No other value is assigned, and the second
	 * press finishes the activity instead of advancing it.
	 */
	int mStep = 0;
	int mSelectedId = 0;

	TextView mFirstMenu;
	TextView mSecMenu;

	private View mOSDContainer;
	TextView mTextOSD;

	String mOSD;
	/**
	 * Milliseconds from System.currentTimeMillis at the latest showOSD call.
	 */
	long osdTime = 0;

	// ---------------------------------------------------------------------------------------------
	// Function : onCreate( called by android )
	// Input : Bundle
	// Return : none
	// Notes :
	// ---------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scroll_range);

		mVideoView = (VideoView) findViewById(R.id.videoSurface);

		// The video surface hands its touch events to a DirectTouchEvent built on this activity.
		DirectTouchEvent touchEvent = new DirectTouchEvent(this);

		mVideoView.setTouchEvent(touchEvent);

		Button btn = (Button) findViewById(R.id.btn_left_up);
		btn.setText(HimsUtils.getString(R.string.scroll_left_up));
		// Each step button carries its protocol ID as an Integer tag; onClick casts the tag back
		// for the left-up and right-down buttons.
		btn.setTag(HimsUtils.getInteger(R.integer.range_custom_left_up_id));
		btn.setOnClickListener(this);
		btn.setFocusable(true);
		btn.requestFocus();

		btn = (Button) findViewById(R.id.btn_right_down);
		btn.setText(HimsUtils.getString(R.string.scroll_right_down));
		btn.setTag(HimsUtils.getInteger(R.integer.range_custom_right_down_id));
		btn.setOnClickListener(this);

		btn = (Button) findViewById(R.id.btn_cancel);
		btn.setText(HimsUtils.getString(R.string.scroll_cancel));
		btn.setTag(HimsUtils.getInteger(R.integer.range_custom_cancel_id));
		btn.setOnClickListener(this);

		// The second cancel button gets the same cancel ID tag, though onClick picks out cancel by
		// view ID rather than by tag.
		btn = (Button) findViewById(R.id.cancel);
		btn.setTag(HimsUtils.getInteger(R.integer.range_custom_cancel_id));
		btn.setOnClickListener(this);

		// OK and the top menu have no tag, so onClick handles them by view ID alone.
		btn = (Button) findViewById(R.id.ok);
		btn.setOnClickListener(this);

		btn = (Button) findViewById(R.id.first_menu);
		btn.setOnClickListener(this);

		// This is the same view as the first_menu button just wired, used here as a TextView to
		// set the heading.
		mFirstMenu = (TextView) findViewById(R.id.first_menu);
		mFirstMenu.setText(HimsUtils.getString(R.string.scroll_range_coustom));

		mSecMenu = (TextView) findViewById(R.id.sec_menu);
		mSecMenu.setText(HimsUtils.getString(R.string.scroll_range_start_point));

		mOSDContainer = findViewById(R.id.osd_container);
		mTextOSD = (TextView) findViewById(R.id.text_osd);

		// The first prompt asks for the start point, which matches mStep 0.
		showOSD(HimsUtils.getString(R.string.scroll_range_start_point));
	}

	// ---------------------------------------------------------------------------------------------
	// Function : onResume( called by android )
	// Input : none
	// Return : none
	// Notes :
	// ---------------------------------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();

		// The codec is set on every resume, and the activity is pushed onto the application's list
		// here and removed in onDestroy.
		setVideoViewCodec();

		HIMSApplication.pushActivity(this);
	}

	// ---------------------------------------------------------------------------------------------
	// Function : onStop( called by android )
	// Input : none
	// Return : none
	// Notes :
	// ---------------------------------------------------------------------------------------------
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Stream playback is paused before the activity leaves the application's list.
		HIMSApplication.getStreemManager().pause();
		HIMSApplication.removeActivity(this);

		super.onDestroy();
	}

	// ---------------------------------------------------------------------------------------------
	// Function : showOSD
	// Input : String
	// Return : none
	// Notes :
	// ---------------------------------------------------------------------------------------------
	@Override
	public void showOSD(String osd) {
		mTextOSD.setText(osd);

		mOSDContainer.setVisibility(View.VISIBLE);
		mOSDContainer.setAlpha(1);
		osdTime = System.currentTimeMillis();
		// The fade to 40% and the hide both run for 3000 ms, so the container is removed as the
		// fade ends; calling again resets alpha to 1, and an earlier pending hide leaves the newer
		// OSD shown.
		mOSDContainer.animate().alpha(0.4f).setDuration(3000);

		mOSDContainer.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Worked case: shown at 0 ms and again at 1000 ms, the first runnable fires at
				// 3000 ms, sees 2000 ms elapsed and keeps the box; the second fires at 4000 ms,
				// sees 3000 ms elapsed and hides it.
				if (System.currentTimeMillis() - osdTime > 2900)
					mOSDContainer.setVisibility(View.GONE);
			}
		}, 3000);
	}

	// ---------------------------------------------------------------------------------------------
	// Function : processTouchMessage
	// Input : Message
	// Return : none
	// Notes :
	// ---------------------------------------------------------------------------------------------
	@Override
	public void processTouchMessage(final Message msg) {
		// This compares against the R.integer identifier ebot_menu_open itself, not a value read
		// from resources. Any other what is looked up as a protocol through getProtocolRes.
		if (msg.what == R.integer.ebot_menu_open) {
			// call menu
			Intent intent = new Intent(this, HIMSMenuActivity.class);
			startActivity(intent);
		} else {
			if (msg.arg1 == HIMSValues.USE_PROTOCOL_DATA) { // default
				PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(msg.what));
			} else if (msg.arg1 == HIMSValues.USE_EXTERNAL_VALUE) {
				// arg2 supplies the value byte and is narrowed by the cast, so 300 is sent as 44
				// and -1 as 0xFF.
				HIMSProtocol ptl = HimsProtocolManager
						.getProtocolRes(msg.what);
				PacketEtc.sendPack(ptl, (byte) msg.arg2);
			} else if (msg.arg1 == HIMSValues.USE_PROTOCOL_VALUE0) {
				PacketEtc
						.sendPackVal(HimsProtocolManager.getProtocolRes(msg.what));
			} else { // default
				PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(msg.what));
			}
		}

		// The superclass also receives every message, including one that has just opened the menu.
		super.processTouchMessage(msg);
	}

	// ---------------------------------------------------------------------------------------------
	// Function : onClick
	// Input : View
	// Return : none
	// Notes :
	// ---------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		HIMSProtocol ptl;

		// Every button sends the protocol at its own val0; both cancel buttons and first menu send
		// the same cancel protocol before closing, and the left-up and right-down buttons send the
		// protocol of their tag.
		if (v.getId() == R.id.cancel || v.getId() == R.id.btn_cancel) {
			int id = HimsUtils.getInteger(R.integer.range_custom_cancel_id);
			ptl = HimsProtocolManager.getProtocol(id);
			PacketOptions.sendPack(ptl, ptl.getVal0());

			finish();
		} else if (v.getId() == R.id.ok) {
			// The first OK confirms the start point: the heading and OSD move on to the end point,
			// and the left-up protocol is sent.
			if (mStep == 0) {
				mStep = 1;

				mSecMenu.setText(HimsUtils
						.getString(R.string.scroll_range_end_point));

				showOSD(HimsUtils.getString(R.string.scroll_range_end_point));

				int id = HimsUtils
						.getInteger(R.integer.range_custom_left_up_id);
				ptl = HimsProtocolManager.getProtocol(id);
				PacketOptions.sendPack(ptl, ptl.getVal0());
			} else if (mStep == 1) {
				// The second OK confirms the end point, then "AutoScrollRange" is stored as 0
				// before the activity closes.
				int id = HimsUtils.getInteger(R.integer.range_custom_right_down_id);
				ptl = HimsProtocolManager.getProtocol(id);
				PacketOptions.sendPack(ptl, ptl.getVal0());

				HimsOptionManager.setData("AutoScrollRange", 0);

				finish();
			}
		} else if (v.getId() == R.id.first_menu) {
			int id = HimsUtils.getInteger(R.integer.range_custom_cancel_id);
			ptl = HimsProtocolManager.getProtocol(id);
			PacketOptions.sendPack(ptl, ptl.getVal0());

			finish();
		} else if (v.getId() == R.id.btn_left_up || v.getId() == R.id.btn_right_down) {
			// The tag was set in onCreate; a view without an Integer tag would make this cast
			// fail.
			ptl = HimsProtocolManager.getProtocol((Integer) v.getTag());
			PacketOptions.sendPack(ptl, ptl.getVal0());
		}
	}
}
