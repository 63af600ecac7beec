/*
 * Shows the device's video stream with a gesture-driven control menu and keeps the app's touch
 * mode in step with status packets from the device. Menu button clicks go through onClick, which
 * picks a protocol resource id and a length and hands them to sendMessage. Menu navigation comes
 * from the swipe and double-tap listener on the menu layout and from onFocusChange, and each focus
 * move is spoken through PacketOptions.sendTTS. Incoming packets reach updateStatus, directly or
 * through syncMenu, which refreshes indicators, shows OSD text and passes the packet to the
 * process method chosen by mTouchMode; those methods swap the VideoView touch handler and
 * mTouchMode together. What the menu shows and which ids are sent depend on shared option values
 * such as OCRState, AutoScroll and CameraMode in HimsOptionManager and on static OCR flags in
 * HIMSApplication.
 */
package com.velridor.ebotviewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSPrefernece;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsOptionManager;
import com.velridor.common.HimsProtocolManager;
import com.velridor.model.ColorItem;
import com.velridor.model.HIMSProtocol;
import com.velridor.net.HIMSPacket;
import com.velridor.net.PacketEtc;
import com.velridor.net.PacketOptions;
import com.velridor.player.AutoScrollTouchEvent;
import com.velridor.player.CameraPreviewTouchEvent;
import com.velridor.player.CameraTouchEvent;
import com.velridor.player.FreezeTouchEvent;
import com.velridor.player.OCRPreviewTouchEvent;
import com.velridor.player.OCRTouchEvent;
import com.velridor.player.VideoActivity;
import com.velridor.player.VideoView;
import com.velridor.utils.HimsUtils;

public class CameraActivity extends VideoActivity implements View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Each value is set together with a VideoView touch handler: 1 with CameraTouchEvent, 2
	 * FreezeTouchEvent, 4 AutoScrollTouchEvent, 5 CameraPreviewTouchEvent, 6 OCRPreviewTouchEvent,
	 * and 3 with OCRTouchEvent or, when OCRFieldMode is 1, OCRPreviewTouchEvent. updateStatus
	 * dispatches modes 1 to 5 to a process method; in mode 6 a packet gets only the shared
	 * handling.
	 */
	int mTouchMode = 1;
	public int getTouchMode() {return mTouchMode;}
	public void setTouchMode(int mode) {mTouchMode = mode;}

	LinearLayout mLinearLayout;
	Button mBtnCurrent;
	ToggleButton mToggleButton;
	SeekBar mSeekBar;
	
	TextView mTextAutoScroll;
	TextView mTextFocus;
	TextView mTextOSD;
	TextView mTextCamera;
	
	String mOSD;
	
	private View mOSDContainer;
	private View mStatusContainer;
	
	/**
	 * Last contrast value read from the seek bar; sent to the device as the contrast level.
	 */
	int mProgress = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camear);
		
		mVideoView = (VideoView)findViewById(R.id.videoSurface);
		// Publishes the view through a static field on HIMSApplication so code outside this
		// activity can reach it.
		HIMSApplication.mVideoView = mVideoView;
		// Starts in camera mode, matching the initial mTouchMode of 1.
		mVideoView.setTouchEvent(new CameraTouchEvent(this));
		
		mOSDContainer = findViewById(R.id.osd_container);
		// Hidden until showOSD makes it visible.
		mOSDContainer.setVisibility(View.GONE);
		
		mStatusContainer = findViewById(R.id.status_container);
		
		mTextOSD = (TextView)findViewById(R.id.text_osd);
		
		mTextAutoScroll = (TextView)findViewById(R.id.status_autoscroll);
		mTextFocus = (TextView)findViewById(R.id.status_focus);
		mTextCamera = (TextView)findViewById(R.id.status_camera);
		
		mLinearLayout = (LinearLayout)findViewById(R.id.control_menu);
		// Gesture handling for the control menu: a quick double tap clicks the focused control, a
		// left-to-right swipe closes the menu, and vertical swipes move focus up or down and speak
		// the new control's description.
		mLinearLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
		        final int x = (int) event.getX(0);
		        final int y = (int) event.getY(0);
		        // Masking drops the pointer index bits, so a second finger's down or up lands in
		        // the same cases as the first.
		        switch (action & MotionEvent.ACTION_MASK) 
		        {
			        case MotionEvent.ACTION_DOWN:
			        case MotionEvent.ACTION_POINTER_DOWN:
			        {
			        	mFirst.set(x, y);
			        	// After a gesture mStartTime is reset to 0, so the next elapsed time
			        	// equals the whole current clock value and can never pass the 500 ms
			        	// double-tap test.
			        	mTabElapseTime = System.currentTimeMillis() - mStartTime;
			        	mStartTime = System.currentTimeMillis();						
	
						// double tap clicks the focused control
						if (mTabElapseTime < 500 && event.getActionIndex() == 0 && oldTouchCount == 1) {
							// Example: two one-finger taps 300 ms apart give 300 < 500 with a
							// previous pointer count of 1, so the focused control is clicked;
							// zeroing mStartTime keeps a third tap from counting as another double
							// tap.
							mStartTime = 0;
							getCurrentFocus().performClick();
						}
						// Remembered for the up handler, which ignores gestures that began with
						// more than one finger.
						oldTouchCount = event.getPointerCount();
			        }
			            break;
			            
			        case MotionEvent.ACTION_UP:
			        case MotionEvent.ACTION_POINTER_UP:
			        {
			        	// Returning false leaves multi-finger lifts unconsumed so no swipe is
			        	// acted on.
			        	if (oldTouchCount > 1) 
			        		return false;
			        	
			        	// The y difference is negated because screen y grows downward, making an
			        	// upward swipe a positive angle. Example: (100,500) to (110,300) gives
			        	// atan2(200, 10), about 87 degrees, an up swipe; (100,400) to (300,410)
			        	// gives about -3 degrees, a horizontal swipe.
			        	int degree = (int) (Math.atan2((y - mFirst.y) * -1, x - mFirst.x) * 180.0 / Math.PI);
			        	// Only a rightward swipe fits the -20 to 20 window; a leftward one has an
			        	// angle near 180 or -180.
			        	if (Math.abs(mFirst.x - x) > 100 && degree > -20 && degree < 20 && oldTouchCount == 1) {
			        		// Closing hides the layout, updates the base class through
			        		// setControlMenu and tells the device the menu is closed.
			        		findViewById(R.id.control_menu).setVisibility(View.GONE);
							setControlMenu(false);
							PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_close));
							mStartTime = 0;
			        	} else if (Math.abs(mFirst.y - y) > 50 && degree > 60 && degree < 120 && oldTouchCount == 1) {
			        		getCurrentFocus().forceLayout();
			        		// The next-focus-up ids are rewired by processTouchMessage to skip
			        		// hidden buttons. Moving focus from touch also fires onFocusChange on
			        		// the new control.
			        		findViewById(getCurrentFocus().getNextFocusUpId()).requestFocusFromTouch();
			        		String tts = getCurrentFocus().getContentDescription().toString();
			        		PacketOptions.sendTTS(tts);
			        		mStartTime = 0;
			        	} else if (Math.abs(mFirst.y - y) > 50 && degree > -120 && degree < -60 && oldTouchCount == 1) {
			        		getCurrentFocus().forceLayout();
			        		// Same as the up swipe, following the next-focus-down ids.
			        		findViewById(getCurrentFocus().getNextFocusDownId()).requestFocusFromTouch();
			        		String tts = getCurrentFocus().getContentDescription().toString();
			        		PacketOptions.sendTTS(tts);
			        		mStartTime = 0;
			        	} 
			        }
		        }
				
				return true;
			}
		});
	}

	/**
	 * Time of the last touch-down in milliseconds, or 0 after a handled gesture.
	 */
	long mStartTime = 0;
	long mTabElapseTime = 0;
	/**
	 * Where the current gesture started; compared against the lift point to classify the swipe.
	 */
	Point mFirst = new Point();
	int oldTouchCount = 0;
	
	/**
	 * Sends the contrast on every change. OCRState 0 uses the OCR contrast protocol with the raw
	 * progress as a byte; otherwise sendContrast uses the options contrast protocol. This also
	 * fires for programmatic setProgress calls, which is why other methods detach the listener
	 * before setting the bar.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		mProgress = progress;
		HIMSProtocol ptl;
				
		if (HimsOptionManager.getIntValue("OCRState") == 0) {
			ptl = HimsProtocolManager.getProtocolRes(R.integer.ocr_contrast_up);
			PacketOptions.sendPack(ptl, (byte) mProgress);
		} else {
			ptl = HimsProtocolManager.getProtocolRes(R.integer.tab_options_contrast_id);
			PacketOptions.sendContrast(ptl, mProgress);
		}
	
		if (fromUser) { // 값 바뀐상태가 사용자가 건들인건지 프로그램에 의해서 바뀐건지 체크
			// The OSD is one-based: progress 0 reads "Contrast 1", progress 19 reads "Contrast
			// 20".
			showOSD(String.format("Contrast %d", progress + 1));
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Blocks the calling thread for 50 ms, then reads and resends the final bar position with the
	 * same protocol choice as onProgressChanged.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		mProgress = seekBar.getProgress();
		HIMSProtocol ptl;
		
		if (HimsOptionManager.getIntValue("OCRState") == 0) {
			ptl = HimsProtocolManager.getProtocolRes(R.integer.ocr_contrast_up);
			PacketOptions.sendPack(ptl, (byte) mProgress);
		} else {
			ptl = HimsProtocolManager.getProtocolRes(R.integer.tab_options_contrast_id);
			PacketOptions.sendContrast(ptl, mProgress);
		}
		
		// In OCRState 0 a second packet with value -1 follows on the same protocol, and the final
		// value is stored with setOCRContrast.
		if (HimsOptionManager.getIntValue("OCRState") == 0) {
			ptl = HimsProtocolManager.getProtocolRes(R.integer.ocr_contrast_up);
			PacketOptions.sendPack(ptl, (byte) -1);
			
			HimsOptionManager.setOCRContrast(mProgress);
		}
	}
	
	/**
	 * Adds a single "Settings" entry; onOptionsItemSelected opens the settings dialog whatever
	 * item is chosen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Settings");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_settings, (ViewGroup) findViewById(R.id.dialog_container));

		EditText ebotIP = (EditText)layout.findViewById(R.id.ebot_ip);
		EditText ebotPort = (EditText)layout.findViewById(R.id.ebot_port);
		EditText streemIP = (EditText)layout.findViewById(R.id.streem_ip);
		EditText streemPort = (EditText)layout.findViewById(R.id.streem_port);
		
		// Each field is prefilled with the saved value, falling back to the default from resources
		// when none is stored.
		String strEbotIP = HIMSPrefernece.loadPreferences(HIMSValues.PREF_EBOT_IP, HimsUtils.getString(R.string.ebot_server_ip));
		ebotIP.setText(strEbotIP);
		
		int nEbotPort = HIMSPrefernece.loadPreferences(HIMSValues.PREF_EBOT_PORT, HimsUtils.getInteger(R.integer.ebot_server_port));
		ebotPort.setText(String.valueOf(nEbotPort));
		
		String strStreemIP = HIMSPrefernece.loadPreferences(HIMSValues.PREF_STREEM_IP, HimsUtils.getString(R.string.video_server_ip));
		streemIP.setText(strStreemIP);
		
		int nSteemPort = HIMSPrefernece.loadPreferences(HIMSValues.PREF_STREEM_PORT, HimsUtils.getInteger(R.integer.video_server_port));
		streemPort.setText(String.valueOf(nSteemPort));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Settings");
		
		builder.setView(layout);
		builder.setNegativeButton(android.R.string.cancel, null);
		// Only the OK button saves; the four values are stored as preferences and nothing in this
		// method reconnects with them.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strEbotIP = ebotIP.getText().toString();
				String strEbotPort = ebotPort.getText().toString();
				String strSteemIP = streemIP.getText().toString();
				String strSteemPort = streemPort.getText().toString();
				
				// If any field is empty, or a port is not a number that fits an int, nothing is saved.
				if (strEbotIP.isEmpty() || !strEbotPort.matches("\\d{1,9}") ||
					strSteemIP.isEmpty() || !strSteemPort.matches("\\d{1,9}"))
					return;
				
				HIMSPrefernece.savePreferences(HIMSValues.PREF_EBOT_IP, strEbotIP);
				// The regex allows at most nine digits, so the largest accepted value, 999999999,
				// fits an int and parseInt cannot throw here.
				HIMSPrefernece.savePreferences(HIMSValues.PREF_EBOT_PORT, Integer.parseInt(strEbotPort));
				HIMSPrefernece.savePreferences(HIMSValues.PREF_STREEM_IP, strSteemIP);
				HIMSPrefernece.savePreferences(HIMSValues.PREF_STREEM_PORT, Integer.parseInt(strSteemPort));
			}
		});
		builder.show();
		
		return true;
	}
	
	/**
	 * Maps a menu button to a protocol resource id and a length. A rid left at 0 sends nothing,
	 * and len 3 sends the protocol's value while other lengths send the bare protocol (see
	 * sendMessage). The OCR-off and auto-off ids are handled by the separate checks after the
	 * first chain.
	 */
	public void onClick(View v) {
		int rid = 0;
		int len = 0;
		if (v.getId() == R.id.prev_color) {
			
			// OCRState 0 selects the OCR colour protocols; any other value selects the camera
			// ones.
			if (HimsOptionManager.getIntValue("OCRState") == 0)
				rid = R.integer.ocr_color_prev;
			else
				rid = R.integer.camera_color_prev;
			len = 3;
			
			// Lets the next contrast-change packet in updateStatus move the seek bar to the
			// device's value.
			color_changed = true;
			
		} else if (v.getId() == R.id.next_color) {
			
			if (HimsOptionManager.getIntValue("OCRState") == 0)
				rid = R.integer.ocr_color_next;
			else
				rid = R.integer.camera_color_next;
			len = 3;
			
			color_changed = true;
			
		} else if (v.getId() == R.id.auto_scroll) {
			
			// Auto scroll is offered only in near camera mode; in any other mode the click returns
			// without sending.
			if (HimsOptionManager.getIntValue("CameraMode") != HIMSValues.VAL_CAMERA_MODE_NEAR)
				return;
			
			rid = R.integer.camera_autoscorll_start;
			len = 3;
			
			findViewById(R.id.control_menu).setVisibility(View.GONE);
			setControlMenu(false);
			PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_close));
			PacketOptions.sendTTS(HimsUtils.getString(R.string.control_auto_scroll));
			showOSD(HimsUtils.getString(R.string.control_auto_scroll));
			// AutoScroll 0 marks scrolling as on: updateStatus then shows the indicator, and the
			// menu offers auto_off instead of the camera controls.
			HimsOptionManager.setData("AutoScroll", 0);
			
		} else if (v.getId() == R.id.ocr) {
			
			int ocr_field = HimsOptionManager.getIntValue("OCRFieldMode");
			// With OCRFieldMode 1 the preview handler (mode 6) is installed and the status bar
			// hidden before ocr_start is sent.
			if (ocr_field == 1) {
				mVideoView.setTouchEvent(new OCRPreviewTouchEvent(this));
				mTouchMode = 6;
				mStatusContainer.setVisibility(View.GONE);
				HIMSApplication.fullsize_ocr_preview = true;
			}
			
			rid = R.integer.ocr_start;
			len = 2;
			
			findViewById(R.id.control_menu).setVisibility(View.GONE);
			setControlMenu(false);
			PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_close));
			
		} else if (v.getId() == R.id.full_ocr) {
			
			HIMSApplication.fullsize_ocr = false;
			HIMSApplication.fullsize_ocr_preview = false;
			
			// Full OCR clears both full-size flags and moves to OCR touch mode 3.
			mVideoView.setTouchEvent(new OCRTouchEvent(this));
			mTouchMode = 3;
			
			rid = R.integer.ocr_start;
			len = 2;
			
			findViewById(R.id.control_menu).setVisibility(View.GONE);
			setControlMenu(false);
			PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_close));
			
		} else if (v.getId() == R.id.continuous_ocr) {
			
			HIMSApplication.fullsize_ocr = false;
			HIMSApplication.fullsize_ocr_preview = false;
			// This flag makes the next menu opening show the continuous OCR stop or off button.
			HIMSApplication.continuous_ocr = true;
			
			mVideoView.setTouchEvent(new OCRTouchEvent(this));
			mTouchMode = 3;
			
			rid = R.integer.ocr_continuous_start;
			len = 3;
			
			findViewById(R.id.control_menu).setVisibility(View.GONE);
			setControlMenu(false);
			PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_close));
			
		} else if (v.getId() == R.id.continuous_ocr_stop) {
			
			// The ocr_continuous_stop id is sent at the end of onClick right away, since show()
			// does not wait for an answer. Cancel then sends the resume id and OK sets OCRState 0
			// and sends the analyze id; both do so only if a full-size or continuous OCR flag is
			// still set when tapped.
			PacketOptions.sendTTS(HimsUtils.getString(R.string.WantToStopOCR));
			rid = R.integer.ocr_continuous_stop;
			len = 3;
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getString(R.string.WantToStopOCR));
			dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (HIMSApplication.fullsize_ocr || HIMSApplication.continuous_ocr) {
						int rid = R.integer.ocr_continuous_resume;
						int len = 3;
						sendMessage(rid, len);
						
						findViewById(R.id.control_menu).setVisibility(View.GONE);
						setControlMenu(false);
						PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_close));
					}
				}
			});
			dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (HIMSApplication.fullsize_ocr || HIMSApplication.continuous_ocr) {
						HimsOptionManager.setData("OCRState", 0);
						HIMSApplication.fullsize_ocr = false;
						HIMSApplication.continuous_ocr = true;
						
						mTouchMode = 3;
						
						int rid = R.integer.ocr_continuous_analyze;
						int len = 3;
						sendMessage(rid, len);
						
						findViewById(R.id.control_menu).setVisibility(View.GONE);
						setControlMenu(false);
						PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_close));
					}
				}
			});
			dialog.show();
			
		} else if (v.getId() == R.id.near_mode) {
			ToggleButton tb;
			tb = (ToggleButton)findViewById(R.id.near_mode);
			// The click has already flipped the toggle. processTouchMessage leaves it unchecked in
			// near mode, so a click there checks it and sends the distance mode id.
			if (tb.isChecked()) {
				rid = R.integer.camera_mode_distance; //원거리촬영
			} else {
				rid = R.integer.camera_mode_near; //근거리촬영
			}
			len = 3;
			
			findViewById(R.id.control_menu).setVisibility(View.GONE);
			setControlMenu(false);
			PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_close));
			
		} else if (v.getId() == R.id.focuslock) {
			ToggleButton tb;
			tb = (ToggleButton)findViewById(R.id.focuslock);
			// Reads the state after the click: checked sends the lock-on id, unchecked the other
			// focus-lock id.
			if (tb.isChecked()) {
				rid = R.integer.tab_options_focus_lock_on; //포커스잠금 온
			} else {
				rid = R.integer.tab_options_focus_lock_id; //포커스잠금 오프
			}
			len = 3;
		} 
		
		if (v.getId() == R.id.ocr_off || v.getId() == R.id.full_ocr_off) {
			// With OCRFieldMode 1 the camera handler and status bar are restored first through
			// finishFullSizeOCR.
			int ocr_field = HimsOptionManager.getIntValue("OCRFieldMode");
			if (ocr_field == 1) {
				finishFullSizeOCR();
			}
			
			// Continuous OCR is left with ocr_continuous_off and OCRState 1; otherwise ocr_exit is
			// sent with len 2, the bare protocol.
			if (HIMSApplication.continuous_ocr) {
				HimsOptionManager.setData("OCRState", 1);
				rid = R.integer.ocr_continuous_off;
				len = 3;
			} else {
				rid = R.integer.ocr_exit;
				len = 2;
			}
			
			findViewById(R.id.control_menu).setVisibility(View.GONE);
			setControlMenu(false);
			PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_close));
			
		    // All three OCR flags are cleared in either case, so the next menu opening falls back
		    // to the camera layouts.
		    HIMSApplication.fullsize_ocr = false;
		    HIMSApplication.continuous_ocr = false;
		    HIMSApplication.fullsize_ocr_preview = false;
		}
		
		if (v.getId() == R.id.auto_off) {
			rid = R.integer.camera_autoscorll_stop;
			len = 3;
			findViewById(R.id.control_menu).setVisibility(View.GONE);
			setControlMenu(false);
			PacketOptions.sendTTS(HimsUtils.getString(R.string.control_auto_scroll_off));
			showOSD(HimsUtils.getString(R.string.control_auto_scroll_off));
			PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_close));
			// AutoScroll 1 marks scrolling as off and hides the indicator on the next
			// updateStatus.
			HimsOptionManager.setData("AutoScroll", 1);
		}
		
		// Generated resource ids are nonzero, so 0 reliably means the clicked view had nothing to
		// send.
		if (rid > 0)
			sendMessage(rid, len);
	}
	
	/**
	 * Returns from the OCR preview to camera mode 1 with the status bar shown.
	 */
	public void finishFullSizeOCR() {
		mVideoView.setTouchEvent(new CameraTouchEvent(this));
		mTouchMode = 1;
		mStatusContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Enters OCR preview mode 6 and hides the status bar; the inverse of finishFullSizeOCR.
	 */
	public void backToPreviewMode() {
		mVideoView.setTouchEvent(new OCRPreviewTouchEvent(this));
		mTouchMode = 6;
		mStatusContainer.setVisibility(View.GONE);
	}
	
	/**
	 * len 3 sends through sendPackVal; any other length through sendPack. Example: ocr_start is
	 * sent with len 2, so it goes as a plain packet.
	 */
	public void sendMessage(int rid, int len) {
		Log.d("", "rid = " + rid + " len = " + len);
		
		HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(rid);
		
		if (len == 3)
			PacketEtc.sendPackVal(ptl);
		else
			PacketEtc.sendPack(ptl);
	}
	
	@Override
	public void onResume() {
		// These descriptions are the text the swipe handler and the menu opening send to TTS when
		// a control gains focus, so each button needs one.
		findViewById(R.id.prev_color).setContentDescription(HimsUtils.getString(R.string.control_pre_color));
		findViewById(R.id.next_color).setContentDescription(HimsUtils.getString(R.string.control_next_color));
		findViewById(R.id.auto_scroll).setContentDescription(HimsUtils.getString(R.string.control_auto_scroll));
		findViewById(R.id.ocr).setContentDescription(HimsUtils.getString(R.string.control_ocr));
		findViewById(R.id.near_mode).setContentDescription(HimsUtils.getString(R.string.Near_view_mode));
		findViewById(R.id.focuslock).setContentDescription(HimsUtils.getString(R.string.control_focus_lock_on));
		findViewById(R.id.ocr_off).setContentDescription(HimsUtils.getString(R.string.control_ocr_off));
		findViewById(R.id.auto_off).setContentDescription(HimsUtils.getString(R.string.control_auto_scroll_off));
		findViewById(R.id.full_ocr).setContentDescription(HimsUtils.getString(R.string.control_full_ocr));
		findViewById(R.id.continuous_ocr).setContentDescription(HimsUtils.getString(R.string.control_continuous_ocr));
		findViewById(R.id.continuous_ocr_stop).setContentDescription(HimsUtils.getString(R.string.control_continuous_ocr_stop));
		findViewById(R.id.full_ocr_off).setContentDescription(HimsUtils.getString(R.string.control_ocr_off));
		
		
		super.onResume();
		// Codec setup follows super.onResume.
		setVideoViewCodec();
		
		HIMSApplication.pushActivity(this);
		// A null message only refreshes the auto-scroll and focus-lock indicators.
		updateStatus(null);
		
		// With the FileImage flag set, the activity resumes straight into OCR touch mode 3 without
		// the status bar.
		if (HIMSApplication.FileImage) {
			
			mVideoView.setTouchEvent(new OCRTouchEvent(this));
			mTouchMode = 3;
			mStatusContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}
	
	/**
	 * Stops the application-level work before the activity is torn down.
	 */
	@Override
	public void onDestroy() {
		((HIMSApplication) getApplication()).stop();
		
		super.onDestroy();
	}
	
	/**
	 * Time of the most recent OSD; shared by every pending hide task.
	 */
	public static long osdTime = 0;
	@Override
	public void showOSD(final String osd) {
		mTextOSD.setText(osd);
		mOSDContainer.setVisibility(View.VISIBLE);
		osdTime = System.currentTimeMillis();
		
		// hide the OSD only if no newer OSD was shown in the meantime
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// A hide task acts only if no newer OSD was shown. Example: OSDs at t=0 and
				// t=1000; the first task runs near t=3000 and sees 2000 ms, so it leaves the newer
				// text; the second runs near t=4000, sees about 3000 ms and hides it.
				if (System.currentTimeMillis() - osdTime > 2900) 
					mOSDContainer.setVisibility(View.GONE);
			}
		};
		
		mOSDContainer.postDelayed(runnable, 3000);
	}

	/**
	 * Back asks for confirmation; OK finishes the activity and kills the process. Other keys go to
	 * the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getString(R.string.ProgramExit));
			dialog.setMessage(getString(R.string.ProgramExitMsg));
			dialog.setNegativeButton(android.R.string.cancel, null);
			dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			dialog.show();
			return false;
		}
	
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Set by the colour buttons so the next contrast packet syncs the seek bar.
	 */
	boolean color_changed = false;
	/**
	 * True when the last colour shown by getOSDText was neither grayscale nor natural; decides
	 * seek bar visibility in OCRState 0.
	 */
	static boolean contrast_visible = false;
	
	/**
	 * Clicks a control when it gains focus in touch mode. requestFocusFromTouch enters touch mode,
	 * so swiping focus onto a control activates it as well.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && v.isInTouchMode()) {
			getCurrentFocus().performClick();
		}
	}
	
	/**
	 * Handles touch commands: opening the main menu, opening the control menu, or sending a
	 * protocol packet whose encoding is chosen by arg1. After sending, ocr_pause and ocr_play also
	 * record the play state.
	 */
	@Override
	public void processTouchMessage(Message msg) {	
		if (msg.what == R.integer.ebot_menu_open) {
			Intent menu = new Intent(CameraActivity.this, HIMSMenuActivity.class);
			startActivity(menu);	
		}else if (msg.what == R.integer.ebot_control_menu_open) {
			// The seek bar listener is detached while the menu is laid out so setProgress below
			// does not send contrast packets.
			mSeekBar = (SeekBar) findViewById(R.id.control_seekbar);
			mSeekBar.setOnSeekBarChangeListener(null);
			
			if (mTouchMode == 6)
				mSeekBar.setVisibility(View.INVISIBLE);
			else
				mSeekBar.setVisibility(View.VISIBLE);
			
			// Focus listeners are detached before the initial focus request, because onFocusChange
			// would otherwise click whichever control gets focus; they are reattached after it.
			findViewById(R.id.prev_color).setOnFocusChangeListener(null);
			findViewById(R.id.next_color).setOnFocusChangeListener(null);
			mBtnCurrent = (Button) findViewById(R.id.auto_scroll);
			mBtnCurrent.setOnFocusChangeListener(null);
			mBtnCurrent = (Button) findViewById(R.id.ocr);
			mBtnCurrent.setOnFocusChangeListener(null);
			mBtnCurrent = (Button) findViewById(R.id.near_mode);
			mBtnCurrent.setOnFocusChangeListener(null);
			mBtnCurrent = (Button) findViewById(R.id.focuslock);
			mBtnCurrent.setOnFocusChangeListener(null);
			mBtnCurrent = (Button) findViewById(R.id.ocr_off);
			mBtnCurrent.setOnFocusChangeListener(null);
			mBtnCurrent = (Button) findViewById(R.id.auto_off);
			mBtnCurrent.setOnFocusChangeListener(null);
			mBtnCurrent = (Button) findViewById(R.id.full_ocr);
			mBtnCurrent.setOnFocusChangeListener(null);
			mBtnCurrent = (Button) findViewById(R.id.continuous_ocr);
			mBtnCurrent.setOnFocusChangeListener(null);
			mBtnCurrent = (Button) findViewById(R.id.continuous_ocr_stop);
			mBtnCurrent.setOnFocusChangeListener(null);
			mBtnCurrent = (Button) findViewById(R.id.full_ocr_off);
			mBtnCurrent.setOnFocusChangeListener(null);
			
			// In OCRState 0 the bar shows only when the current colour allows contrast.
			if ((HimsOptionManager.getIntValue("OCRState") == 0) && contrast_visible == false )
				findViewById(R.id.control_seekbar).setVisibility(View.INVISIBLE);
			else
				findViewById(R.id.control_seekbar).setVisibility(View.VISIBLE);
			
			// Base layout: colour and camera controls shown, the six mode-specific buttons hidden.
			// The branches below are checked in order and only the first match applies.
			findViewById(R.id.control_menu).setVisibility(View.VISIBLE);
			setControlMenu(true);
			findViewById(R.id.color_container).setVisibility(View.VISIBLE);
			findViewById(R.id.camera_container).setVisibility(View.VISIBLE);
			findViewById(R.id.ocr_off).setVisibility(View.GONE);
			findViewById(R.id.auto_off).setVisibility(View.GONE);
			findViewById(R.id.full_ocr).setVisibility(View.GONE);
			findViewById(R.id.continuous_ocr).setVisibility(View.GONE);
			findViewById(R.id.continuous_ocr_stop).setVisibility(View.GONE);
			findViewById(R.id.full_ocr_off).setVisibility(View.GONE);
			
			// Full-size OCR field mode: only the full OCR, continuous OCR and OCR-off buttons are
			// shown.
			if (HIMSApplication.fullsize_ocr && HimsOptionManager.getIntValue("OCRFieldMode") == 1) {
				findViewById(R.id.control_seekbar).setVisibility(View.INVISIBLE);
				findViewById(R.id.color_container).setVisibility(View.GONE);
				findViewById(R.id.camera_container).setVisibility(View.GONE);
				findViewById(R.id.ocr_off).setVisibility(View.GONE);
				findViewById(R.id.auto_off).setVisibility(View.GONE);
				findViewById(R.id.full_ocr).setVisibility(View.VISIBLE);
				findViewById(R.id.continuous_ocr).setVisibility(View.VISIBLE);
				findViewById(R.id.full_ocr_off).setVisibility(View.VISIBLE);
			} else if (!HIMSApplication.fullsize_ocr && HIMSApplication.continuous_ocr) {
				// Continuous OCR: prev_color's up and next_color's down point at ocr_off. OCRState
				// 0 shows ocr_off, any other state shows continuous_ocr_stop.
				findViewById(R.id.prev_color).setNextFocusUpId(R.id.ocr_off);
				findViewById(R.id.next_color).setNextFocusDownId(R.id.ocr_off);
				
				findViewById(R.id.camera_container).setVisibility(View.GONE);
				findViewById(R.id.color_container).setVisibility(View.GONE);
				findViewById(R.id.full_ocr).setVisibility(View.GONE);
				findViewById(R.id.continuous_ocr).setVisibility(View.GONE);
				findViewById(R.id.full_ocr_off).setVisibility(View.GONE);
				
				if (HimsOptionManager.getIntValue("OCRState") == 0)
					findViewById(R.id.ocr_off).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.continuous_ocr_stop).setVisibility(View.VISIBLE);
			} else if (HimsOptionManager.getIntValue("OCRState") == 0) {
				// OCRState 0 without the continuous flag: colour controls and ocr_off, with focus
				// wrapping to ocr_off.
				findViewById(R.id.prev_color).setNextFocusUpId(R.id.ocr_off);
				findViewById(R.id.next_color).setNextFocusDownId(R.id.ocr_off);
				
				findViewById(R.id.camera_container).setVisibility(View.GONE);
				findViewById(R.id.full_ocr).setVisibility(View.GONE);
				findViewById(R.id.continuous_ocr).setVisibility(View.GONE);
				findViewById(R.id.full_ocr_off).setVisibility(View.GONE);
				
				findViewById(R.id.ocr_off).setVisibility(View.VISIBLE);
			} else if (HimsOptionManager.getIntValue("AutoScroll") != 1) {
				// Any AutoScroll value other than 1 means scrolling is on, so only auto_off is
				// offered.
				findViewById(R.id.control_seekbar).setVisibility(View.INVISIBLE);
				findViewById(R.id.color_container).setVisibility(View.GONE);
				findViewById(R.id.camera_container).setVisibility(View.GONE);
				findViewById(R.id.full_ocr).setVisibility(View.GONE);
				findViewById(R.id.continuous_ocr).setVisibility(View.GONE);
				findViewById(R.id.full_ocr_off).setVisibility(View.GONE);
				findViewById(R.id.auto_off).setVisibility(View.VISIBLE);
			} else if (HimsOptionManager.getIntValue("CameraMode") == HIMSValues.VAL_CAMERA_MODE_NEAR) {
				// Near mode: the focus chain skips buttons hidden by distance_disable and
				// ocr_disable. Example: with both set, auto_scroll moves down to focuslock and
				// focuslock moves up to auto_scroll.
				findViewById(R.id.auto_scroll).setVisibility(View.VISIBLE);
				
				if (HIMSApplication.distance_disable)
					findViewById(R.id.near_mode).setVisibility(View.GONE);
				
				if (HIMSApplication.ocr_disable) {
					findViewById(R.id.ocr).setVisibility(View.GONE);
					if (HIMSApplication.distance_disable) {
						findViewById(R.id.auto_scroll).setNextFocusDownId(R.id.focuslock);
						findViewById(R.id.focuslock).setNextFocusUpId(R.id.auto_scroll);
					} else {
						findViewById(R.id.auto_scroll).setNextFocusDownId(R.id.near_mode);
						findViewById(R.id.focuslock).setNextFocusUpId(R.id.near_mode);
					}
				} else {
					findViewById(R.id.ocr).setVisibility(View.VISIBLE);
					if (HIMSApplication.distance_disable) {
						findViewById(R.id.ocr).setNextFocusDownId(R.id.focuslock);
						findViewById(R.id.focuslock).setNextFocusUpId(R.id.ocr);
					} else {
						findViewById(R.id.ocr).setNextFocusDownId(R.id.near_mode);
						findViewById(R.id.focuslock).setNextFocusUpId(R.id.near_mode);
					}
				}
				// The chain wraps: up from prev_color reaches focuslock and down from next_color
				// reaches auto_scroll.
				findViewById(R.id.prev_color).setNextFocusUpId(R.id.focuslock);
				findViewById(R.id.next_color).setNextFocusDownId(R.id.auto_scroll);
				
				
				
				if (HIMSApplication.ocr_disable) {
					findViewById(R.id.near_mode).setNextFocusUpId(R.id.auto_scroll);
				} else {
					findViewById(R.id.near_mode).setNextFocusUpId(R.id.ocr);
				}
				
				mToggleButton = (ToggleButton) findViewById(R.id.near_mode);
				// Unchecked in near mode so a click checks it and onClick sends the distance mode
				// id.
				mToggleButton.setChecked(false);
			} else { // Camera Far Mode
				// Far mode: auto scroll and OCR are hidden, and the toggle is left checked so a
				// click sends the near mode id.
				findViewById(R.id.auto_scroll).setVisibility(View.GONE);
				findViewById(R.id.ocr).setVisibility(View.GONE);
				findViewById(R.id.prev_color).setNextFocusUpId(R.id.focuslock);
				findViewById(R.id.next_color).setNextFocusDownId(R.id.near_mode);
				findViewById(R.id.near_mode).setNextFocusUpId(R.id.next_color);
				
				mToggleButton = (ToggleButton) findViewById(R.id.near_mode);
				mToggleButton.setChecked(true);
			}
			
			mToggleButton = (ToggleButton) findViewById(R.id.focuslock);
			mToggleButton.setChecked(HimsOptionManager.getBoolValue("FocusLock"));
			
			// Outside OCRState 0 the bar shows the stored contrast; the listener is still
			// detached, so nothing is sent.
			if (HimsOptionManager.getIntValue("OCRState") != 0) {
				mSeekBar.setProgress(HimsOptionManager.getContrast());
			}
			
			// Initial focus follows the same priorities as the layout branches, defaulting to
			// prev_color.
			if (HIMSApplication.fullsize_ocr && HimsOptionManager.getIntValue("OCRFieldMode") == 1) {
				findViewById(R.id.full_ocr).requestFocusFromTouch();
			} else if (!HIMSApplication.fullsize_ocr && HIMSApplication.continuous_ocr) {
				findViewById(R.id.continuous_ocr_stop).requestFocusFromTouch();
			} else if (HimsOptionManager.getIntValue("AutoScroll") != 1) {
				findViewById(R.id.auto_off).requestFocusFromTouch();
			} else
				findViewById(R.id.prev_color).requestFocusFromTouch();
			
			// The device is told the menu is open before listeners are reattached and the focused
			// control's description is spoken.
			PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_open));
			mSeekBar.setOnSeekBarChangeListener(this);
			findViewById(R.id.prev_color).setOnFocusChangeListener(this);
			findViewById(R.id.next_color).setOnFocusChangeListener(this);
			mBtnCurrent = (Button) findViewById(R.id.auto_scroll);
			mBtnCurrent.setOnFocusChangeListener(this);
			mBtnCurrent = (Button) findViewById(R.id.ocr);
			mBtnCurrent.setOnFocusChangeListener(this);
			mBtnCurrent = (Button) findViewById(R.id.near_mode);
			mBtnCurrent.setOnFocusChangeListener(this);
			mBtnCurrent = (Button) findViewById(R.id.focuslock);
			mBtnCurrent.setOnFocusChangeListener(this);
			mBtnCurrent = (Button) findViewById(R.id.ocr_off);
			mBtnCurrent.setOnFocusChangeListener(this);
			mBtnCurrent = (Button) findViewById(R.id.auto_off);
			mBtnCurrent.setOnFocusChangeListener(this);
			mBtnCurrent = (Button) findViewById(R.id.full_ocr);
			mBtnCurrent.setOnFocusChangeListener(this);
			mBtnCurrent = (Button) findViewById(R.id.continuous_ocr);
			mBtnCurrent.setOnFocusChangeListener(this);
			mBtnCurrent = (Button) findViewById(R.id.continuous_ocr_stop);
			mBtnCurrent.setOnFocusChangeListener(this);
			mBtnCurrent = (Button) findViewById(R.id.full_ocr_off);
			mBtnCurrent.setOnFocusChangeListener(this);
			
			String tts = getCurrentFocus().getContentDescription().toString();
			PacketOptions.sendTTS(tts);
		} else if (msg.arg1 == HIMSValues.USE_PROTOCOL_DATA)
			PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(msg.what));
		else if (msg.arg1 == HIMSValues.USE_EXTERNAL_VALUE) {
			// arg2 is sent as a single byte value for this protocol.
			HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(msg.what);
			PacketEtc.sendPack(ptl, (byte) msg.arg2);
		} else if (msg.arg1 == HIMSValues.USE_PROTOCOL_VALUE0)
			PacketEtc.sendPackVal(HimsProtocolManager.getProtocolRes(msg.what));
		else
			PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(msg.what));
		
		// Recorded after the packet is sent, so the option mirrors the last command.
		if (msg.what == R.integer.ocr_pause) {
			HimsOptionManager.setData("OCRPlayState", false);
		} else if (msg.what == R.integer.ocr_play) {
			HimsOptionManager.setData("OCRPlayState", true);
		}
	}
	
	/**
	 * Transitions from camera mode 1. An OCR change to 0 enters OCR mode 3, a freeze change to 1
	 * enters mode 2, and an auto-scroll change to 0 enters mode 4; other packets leave the mode as
	 * it is.
	 */
	public void processCemeraTouch(byte id, byte val) {
		if (id == HIMSValues.VAL_ETC_OCR_CHANGE && val == 0) {
			
			if (HimsOptionManager.getIntValue("OCRFieldMode") == 1) {
				mVideoView.setTouchEvent(new OCRPreviewTouchEvent(this));
				mTouchMode = 3;
				mStatusContainer.setVisibility(View.GONE);
			} else {
				mSeekBar = (SeekBar) findViewById(R.id.control_seekbar);
				// If the listener is attached, this also sends the value through
				// onProgressChanged, with no OSD since fromUser is false.
				mSeekBar.setProgress(19); // 기본 콘트라스트 값 적용.
				
				mVideoView.setTouchEvent(new OCRTouchEvent(this));
				mTouchMode = 3;
				mStatusContainer.setVisibility(View.GONE);
			}
		} else if (id == HIMSValues.VAL_ETC_FREEZE_CHANGE && val == 1) {
			mVideoView.setTouchEvent(new FreezeTouchEvent(this));
			mTouchMode = 2;
		} else if (id == HIMSValues.VAL_ETC_AUTOSCROLL_CHANGE && val == 0) {
			mVideoView.setTouchEvent(new AutoScrollTouchEvent(this));
			mTouchMode = 4;
			mStatusContainer.setVisibility(View.VISIBLE);
		} 
	}
	
	public void processCemeraFreezeTouch(byte id, byte val) {
		// From freeze mode 2: a freeze change to 0 returns to camera mode 1, and an OCR change to
		// 0 goes straight to OCR mode 3.
		if (id == HIMSValues.VAL_ETC_FREEZE_CHANGE && val == 0) {
			mVideoView.setTouchEvent(new CameraTouchEvent(this));
			mTouchMode = 1;
		} else if (id == HIMSValues.VAL_ETC_OCR_CHANGE && val == 0) {
			mVideoView.setTouchEvent(new OCRTouchEvent(this));
			mTouchMode = 3;
			mStatusContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * From OCR, id 4 with value 1 returns to the camera, and id 15 with value 0 switches to
	 * camera preview.
	 */
	public void processOCRTouch(byte id, byte val) {
		// Both transitions leave OCR mode 3; mode 5 is later left through
		// processCameraPreviewTouch.
		if (id == HIMSValues.VAL_ETC_OCR_CHANGE && val == 1) {
			mVideoView.setTouchEvent(new CameraTouchEvent(this));
			mTouchMode = 1;
			mStatusContainer.setVisibility(View.VISIBLE);
		} else if (id == HIMSValues.VAL_ETC_CAMERA_PREVIEW_CHANGE && val == 0) {
			mVideoView.setTouchEvent(new CameraPreviewTouchEvent(this));
			mTouchMode = 5;
			mStatusContainer.setVisibility(View.VISIBLE);
		}
	}
	
	public void processCameraPreviewTouch(byte id, byte val) {
		// Returns to OCR mode 3. The status bar is not touched here, but updateStatus already hid
		// it for any preview value other than 0 before dispatching.
		if (id == HIMSValues.VAL_ETC_CAMERA_PREVIEW_CHANGE && val == 1) {
			mVideoView.setTouchEvent(new OCRTouchEvent(this));
			mTouchMode = 3;
		}
	}
	
	public void processAutoScrollTouch(byte id, byte val) {
		// An auto-scroll change to 1 returns to camera mode 1 and shows the status bar.
		if (id == HIMSValues.VAL_ETC_AUTOSCROLL_CHANGE && val == 1) {
			mVideoView.setTouchEvent(new CameraTouchEvent(this));
			mTouchMode = 1;
			mStatusContainer.setVisibility(View.VISIBLE);
		} 
	}

	/**
	 * Menu sync packets get the same handling as status packets.
	 */
	@Override
	public void syncMenu(Message msg) {
		updateStatus(msg);	
	}	

	/**
	 * Applies one status packet in a fixed order: contrast sync, contrast OSD, menu close, preview
	 * status bar, crosshair, then the mode transition, then generic OSD text. The packet is
	 * cleared only after every step has read it. A null message skips all this and only refreshes
	 * the indicators.
	 */
	@Override
	public void updateStatus(Message msg) {
		
		if(msg != null){
			HIMSPacket pack = (HIMSPacket) msg.obj;
			
			if (pack.getData1() == HIMSValues.VAL_ETC_EBOT_CONTRAST_CHANGE ) { // contrast
				mSeekBar = (SeekBar) findViewById(R.id.control_seekbar);
				// The listener is detached around setProgress so the device's own value is not
				// echoed back; the bar moves only after a colour button click.
				if (HimsOptionManager.getIntValue("OCRState") != 0) { // disable softkey s bar change listner
					mSeekBar.setOnSeekBarChangeListener(null);
					
					if (color_changed) {
						mSeekBar.setProgress(pack.getValue0());
						color_changed = false;
					}
					mSeekBar.setOnSeekBarChangeListener(this); // enable softkey s bar
				}
			}
			
			if (pack.getData1() == HIMSValues.VAL_ETC_CONTRAST ) { // show contrast OSD
				showOSD(String.format("Contrast %d", pack.getValue0() + 1));
			}
			
			if (pack.getData1() == HIMSValues.VAL_ETC_CAMERA_MODE_CHANGE && pack.getValue0() == 3) { // main menu is close
				findViewById(R.id.control_menu).setVisibility(View.GONE);
				setControlMenu(false);
				PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_close));
			}
			
			// Preview value 0 shows the status bar and camera label; any other value hides them.
			if(pack.getData1() == HIMSValues.VAL_ETC_CAMERA_PREVIEW_CHANGE) {
				if(pack.getValue0() == 0) { // preview mode: show status bar
					mStatusContainer.setVisibility(View.VISIBLE);
					mTextCamera.setVisibility(View.VISIBLE);
				}
				else {
					mStatusContainer.setVisibility(View.GONE);
					mTextCamera.setVisibility(View.GONE);	
				}
			}
			
			// Value 0 shows the crosshair; any other value hides it but keeps its layout space.
			if (pack.getData1() == HIMSValues.VAL_ETC_FIND_VIEW_CHANGE) {
				if(pack.getValue0() == 0)
					findViewById(R.id.cross).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.cross).setVisibility(View.INVISIBLE);
			}
			
			// Dispatch uses the mode in effect when the packet arrived, and only one handler runs,
			// so one packet causes at most one mode change.
			if (mTouchMode == 1) {
				processCemeraTouch(pack.getData1(), pack.getValue0());
			} else if (mTouchMode == 2) {
				processCemeraFreezeTouch(pack.getData1(), pack.getValue0());
			} else if (mTouchMode == 3) {
				processOCRTouch(pack.getData1(), pack.getValue0());
			} else if (mTouchMode == 4) {
				processAutoScrollTouch(pack.getData1(), pack.getValue0());
			} else if (mTouchMode == 5) {
				processCameraPreviewTouch(pack.getData1(), pack.getValue0());
			}
			
			// An empty string means the id has no OSD text. For colour packets the call also
			// updates the seek bar and contrast_visible.
			String strOSD = getOSDText(pack.getData1(), pack.getValue0());
			if (!strOSD.isEmpty())
				showOSD(strOSD);
			
			pack.clear();
		}
		
		// AutoScroll 0 shows the indicator; any other value hides it.
		if (HimsOptionManager.getIntValue("AutoScroll") == 0)
			mTextAutoScroll.setVisibility(View.VISIBLE);
		else
			mTextAutoScroll.setVisibility(View.INVISIBLE);
		
		if (HimsOptionManager.getBoolValue("FocusLock"))
			mTextFocus.setVisibility(View.VISIBLE);
		else
			mTextFocus.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Returns the OSD text for a status id and value, or an empty string for ids and values not
	 * listed.
	 */
	public String getOSDText(byte id, byte val) {
		String text = "";

		// Example: value 5 gives "Zoom 5"; the max constant and 1 use the max and min strings
		// instead.
		if (id == HIMSValues.VAL_ETC_ZOOM_CHAGNE) {
			if (val == HIMSValues.HIMS_CAMEAR_ZOOM_MAX)
				text = HimsUtils.getString(R.string.osd_zoom_max);
			else if (val == 1)
				text = HimsUtils.getString(R.string.osd_zoom_min);
			else 
				text = "Zoom " + val;
		} else if (id == HIMSValues.VAL_ETC_COLOR_CHANGE) {
			int mode = HimsOptionManager.getIntValue("CameraMode");
			
			// Value 0 is natural colour in either camera mode.
			if(val==0){
				text=HimsUtils.getString(R.string.osd_color_natural);
			}
			else{ 
				if (mode == HIMSValues.VAL_CAMERA_MODE_DISTANCE) { //distance
					// Colour value N maps to keyColors[N-1], the distance table; the near mode reads
					// keyNearColors. Value 0 is natural colour.
					int letter = HimsOptionManager.getTextColor(HIMSValues.keyColors[val-1]);
					int bg = HimsOptionManager.getBGColor(HIMSValues.keyColors[val-1]);
					ColorItem item = new ColorItem(val, "select"+val, letter, bg);
					text = item.getText();
				} else if (mode == HIMSValues.VAL_CAMERA_MODE_NEAR) { //near
					// If the camera mode is neither distance nor near, text stays empty and no OSD
					// is shown.
					int letter = HimsOptionManager.getTextColor(HIMSValues.keyNearColors[val-1]);
					int bg = HimsOptionManager.getBGColor(HIMSValues.keyNearColors[val-1]);
					ColorItem item = new ColorItem(val, "select"+val, letter, bg);
					text = item.getText();
				}
			}
			// Grayscale and natural colours hide the contrast bar in OCRState 0 and clear
			// contrast_visible; any other text, including empty, shows it and sets the flag.
			if (HimsUtils.getString(R.string.grayscale).equals(text) || HimsUtils.getString(R.string.osd_color_natural).equals(text)) {
				if (HimsOptionManager.getIntValue("OCRState") == 0)
					findViewById(R.id.control_seekbar).setVisibility(View.INVISIBLE);
				contrast_visible = false;
			} else { 
				if (HimsOptionManager.getIntValue("OCRState") == 0)
					findViewById(R.id.control_seekbar).setVisibility(View.VISIBLE);
				contrast_visible = true;
			}
			
		} else if (id == HIMSValues.VAL_ETC_CAMERA_MODE_CHANGE) {
			if (val == HIMSValues.VAL_CAMERA_MODE_DISTANCE)
				text = HimsUtils.getString(R.string.osd_camera_distance);
			else if (val == HIMSValues.VAL_CAMERA_MODE_NEAR)
				text = HimsUtils.getString(R.string.osd_camera_near);
		} else if (id == HIMSValues.VAL_ETC_LIGHT) {
			if (val == 0)
				text = HimsUtils.getString(R.string.light_off);
			else
				text = HimsUtils.getString(R.string.light_on);
		} else if (id == HIMSValues.VAL_ETC_TTS_VOLUME_CHANGE) {
			// Example: value 7 gives "Volume 7".
			text = String.format("Volume %d", val);
		} else if (id == HIMSValues.VAL_ETC_FOCUS) { //Focus Lock
			if (val == 0)
				text = getResources().getString(R.string.focus_off);
			else
				text = getResources().getString(R.string.focus_on);
		} else if (id == HIMSValues.VAL_ETC_CAMERA_PREVIEW_CHANGE) {
			if (val == 0)
				text = HimsUtils.getString(R.string.preview_mode);
			else
				text = HimsUtils.getString(R.string.ocr_mode);
		} else if (id == HIMSValues.VAL_ETC_MOVEMENT) {
			text = HimsUtils.getString(R.string.osd_movement_unavailable);
		} else if (id == 23) {
			// Values 0 to 3 pick one of four zoom strings; any other value leaves the text empty.
			switch (val) {
			case 0:
				text = HimsUtils.getString(R.string.osd_zoom_in);
				break;
			case 1:
				text = HimsUtils.getString(R.string.osd_zoom_out);
				break;
			case 2:
				text = HimsUtils.getString(R.string.osd_zoom_min);
				break;
			case 3:
				text = HimsUtils.getString(R.string.osd_zoom_max);
				break;
			}
		} else if (id == HIMSValues.VAL_ETC_IMAGE_SAVED) {
			text = HimsUtils.getString(R.string.image_saved);
		} else if (id == HIMSValues.VAL_ETC_ANGLE) {
			if (val == 0)
				text = HimsUtils.getString(R.string.normal_angle);
			else
				text = HimsUtils.getString(R.string.maximum_angle);
		} else if (id == HIMSValues.VAL_ETC_OCR_CHANGE && val == 3) {
			// Only value 3 of an OCR change has OSD text; its other values drive mode changes
			// instead.
			text = HimsUtils.getString(R.string.PressAgain);
		}
		
		// Callers skip the OSD when this is empty.
		return text;
	}
}
