/*
 * Shows the device's live camera video and a swipe-driven control menu, and turns taps, menu
 * buttons and contrast-slider moves into protocol packets sent through PacketEtc and
 * PacketOptions. Status packets from the device arrive through updateStatus and syncMenu. They
 * update the on-screen text and indicators, then go to the handler for the current mTouchMode.
 * That handler may install a different touch handler on the VideoView and change the mode. While
 * the control menu is set up, its listeners are detached and then reattached, so that focus and
 * progress changes made in code do not send packets or click buttons.
 */
package com.velridor.ebotviewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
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
import com.velridor.player.AdvanceCameraPreviewTouchEvent;
import com.velridor.player.AdvanceCameraTouchEvent;
import com.velridor.player.AdvanceFreezeTouchEvent;
import com.velridor.player.AdvanceOCRTouchEvent;
import com.velridor.player.VideoActivity;
import com.velridor.player.VideoView;
import com.velridor.utils.HimsUtils;

public class LiteAdvanceActivity extends VideoActivity implements View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Chooses which process*Touch method updateStatus calls for each packet. Only those methods
	 * change it, and each change also installs a matching touch handler on mVideoView, so the two
	 * must stay in step.
	 */
	int     mTouchMode     = 1;//1:카메라 모드, 2:프리즈 모드 3.OCR 모드 5.미리보기 모드
	SeekBar mSeekBar;
	Button  mBtnCurrent;
	TextView mTextOSD;
	TextView mTextCamera;
	LinearLayout mLinearLayout;
	private View        mOSDContainer;
	private View        mStatusContainer;
	TextView    mTextAutoScroll;
	TextView    mTextFocus;
	ToggleButton mToggleButton;
	String       mOSD;
	
	/**
	 * The last contrast value sent, as the seekbar's 0-based progress.
	 */
	int     mProgress = 0;
    /**
     * Pointer count seen at the last down event. The up handler uses it to ignore swipes made with
     * more than one finger, and the down handler uses it to allow a double tap only after a
     * one-finger touch.
     */
    int     oldTouchCount = 0;
	/**
	 * Time of the previous down event. Setting it to 0 makes the next gap huge, so the next tap
	 * cannot count as the second half of a double tap.
	 */
	long    mStartTime = 0;
	long    mTabElapseTime;
	/**
	 * Where the current touch began; the swipe angle and distance are measured from here.
	 */
	Point   mFirst = new Point();
	/**
	 * Static time of the latest showOSD call. Hide runnables posted by earlier calls compare
	 * against it, so they do not hide a newer message.
	 */
	public static long osdTime = 0;
    /**
     * Set when a color button is clicked; the next contrast-change packet in camera mode moves the
     * seekbar, and then the flag is cleared.
     */
    boolean color_changed = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_camear);
		mVideoView         = (VideoView) findViewById(R.id.videoSurface);
		// Starts with the camera touch handler, to match the initial mTouchMode of 1.
		mVideoView.setTouchEvent(new AdvanceCameraTouchEvent(this));
		
		mOSDContainer      = findViewById(R.id.osd_container);
		mOSDContainer.setVisibility(View.GONE);
		mStatusContainer   = findViewById(R.id.status_container);
		mTextOSD           = (TextView) findViewById(R.id.text_osd);
		mTextAutoScroll    = (TextView) findViewById(R.id.status_autoscroll);
		mTextFocus         = (TextView) findViewById(R.id.status_focus);
		mTextCamera		   = (TextView) findViewById(R.id.status_camera);
		mLinearLayout      = (LinearLayout) findViewById(R.id.control_menu);

		// Gesture handling for the control menu: a double tap clicks the focused control, a
		// rightward swipe closes the menu, and an up or down swipe moves focus and speaks the new
		// control's description.
		mLinearLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
                int x = (int) event.getX(0);
                int y = (int) event.getY(0);
                
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_DOWN:
                    mFirst.set(x, y);
                    mTabElapseTime = System.currentTimeMillis() - mStartTime;
                    mStartTime = System.currentTimeMillis();
                    
                    // Two downs less than 500 ms apart count as a double tap, for example downs at
                    // 1000 ms and 1300 ms give a 300 ms gap. The click then goes to the focused
                    // control, and the time is reset so that a third tap does not chain.
                    if(mTabElapseTime < 500) {
                        if(event.getActionIndex() == 0 && oldTouchCount == 1) {
                            mStartTime = 0;
                            getCurrentFocus().performClick();
                        }
                    }
                    // Recorded after the double-tap check, so the check uses the count from the
                    // touch before this one.
                    oldTouchCount = event.getPointerCount();
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
                    // Screen y grows downward, so the difference is negated to make an upward
                    // swipe give a positive angle.
                    int ay = (int)((y - mFirst.y) * -1.0);
                    if(oldTouchCount > 1) return false;
                    // The angle in degrees runs from -180 to 180. For example, a move from
                    // (100,500) to (300,490) gives ay=10 and dx=200, about 2 degrees, which counts
                    // as a horizontal swipe to the right.
                    int degree = (int)(Math.atan2(ay, (double)x - (double)mFirst.x) * 180.0 / Math.PI);
                    // A move of more than 100 px in x with an angle within 20 degrees of zero is a
                    // rightward swipe. A leftward swipe comes out near ±180 and does not match.
                    // The menu is hidden locally and the device is told it closed.
                    if(Math.abs(mFirst.x - x) > 100 &&
                       degree > -20 && degree < 20 && oldTouchCount == 1) {
                        findViewById(R.id.control_menu).setVisibility(View.GONE);
                        setControlMenu(false);
                        PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_close));
                        break;
                    }
                    
					// An angle between 60 and 120 degrees is an upward swipe: focus moves to the
					// control's up neighbour and its content description is sent for speech.
					if(degree > 60 && degree < 120 && oldTouchCount == 1){
                        findViewById(getCurrentFocus().getNextFocusUpId()).requestFocusFromTouch();
                        String tts = getCurrentFocus().getContentDescription().toString();
                        PacketOptions.sendTTS(tts);
                        mStartTime = 0;
                        break;
                    }
					// An angle between -120 and -60 degrees is a downward swipe, handled the same
					// way using the down neighbour.
					if(degree > -120 && degree < -60 && oldTouchCount == 1){
						findViewById(getCurrentFocus().getNextFocusDownId()).requestFocusFromTouch();
                        String tts = getCurrentFocus().getContentDescription().toString();
                        PacketOptions.sendTTS(tts);
                        mStartTime = 0;
                        break;
					}
					break;
				}
				// Returning true consumes the down event, so this listener keeps getting the up
				// events that complete the gesture.
				return true;
			}
		});
			
	}
	

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		// There is one menu item, and onOptionsItemSelected does not check which item was chosen,
		// so any selection opens the settings dialog.
		menu.add("Settings");
		return(true);
	}  
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_settings, (ViewGroup) findViewById(R.id.dialog_container));
		
		final EditText ebotIP = (EditText) layout.findViewById(R.id.ebot_ip);
		final EditText ebotPort = (EditText) layout.findViewById(R.id.ebot_port);
		final EditText streemIP = (EditText) layout.findViewById(R.id.streem_ip);
		final EditText streemPort = (EditText) layout.findViewById(R.id.streem_port);

		// Each field is prefilled with the saved preference, or with the resource default when
		// none is saved.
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
		// Cancel closes the dialog without saving anything.
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The fields are read only when OK is pressed. A port such as "80a" or a ten-digit
				// number fails the check below, and then none of the four values is stored, not
				// even the valid ones.
				String strEbotIP = ebotIP.getText().toString();
				String strEbotPort = ebotPort.getText().toString();
				String strSteemIP = streemIP.getText().toString();
				String strSteemPort = streemPort.getText().toString();
				
				// Settings are saved only when all four fields are filled and both ports are numbers
				// that fit an int.
				if (!strEbotIP.isEmpty() && strEbotPort.matches("\\d{1,9}") && !strSteemIP.isEmpty() && strSteemPort.matches("\\d{1,9}")) {
					HIMSPrefernece.savePreferences(HIMSValues.PREF_EBOT_IP, strEbotIP);
					HIMSPrefernece.savePreferences(HIMSValues.PREF_EBOT_PORT, Integer.parseInt(strEbotPort));
					HIMSPrefernece.savePreferences(HIMSValues.PREF_STREEM_IP, strSteemIP);
					HIMSPrefernece.savePreferences(HIMSValues.PREF_STREEM_PORT, Integer.parseInt(strSteemPort));
				}
			}
		});
		
		builder.show();
		
		return (true);
	}
	

	/**
	 * Click handler for the control-menu buttons, chosen by view id. rid names the protocol
	 * resource to send, and len picks the send form in sendMessage. An id that matches no branch
	 * leaves rid at 0, and nothing is sent.
	 */
	public void onClick(View v) {
		int rid = 0;
		int len = 0;
		if (v.getId() == R.id.prev_color) {
			// An OCRState of 0 means OCR is active, so the OCR color command is used; otherwise
			// the camera color command is used.
			if (HimsOptionManager.getIntValue("OCRState") == 0)
				rid = R.integer.ocr_color_prev;
			else
				rid = R.integer.camera_color_prev;
			len = 3;
            color_changed = true;
		}
		else if (v.getId() == R.id.next_color) {
			if (HimsOptionManager.getIntValue("OCRState") == 0)
				rid = R.integer.ocr_color_next;
			else
				rid = R.integer.camera_color_next;
			len = 3;
            color_changed = true;
		}
		else if (v.getId() == R.id.ocr || v.getId() == R.id.full_ocr) {
			HimsOptionManager.getIntValue("OCRFieldMode");
			rid = R.integer.ocr_start;
			len = 2;
			// The menu is hidden and the device is told it closed before the OCR start packet goes
			// out from sendMessage at the end of this method.
			findViewById(R.id.control_menu).setVisibility(View.GONE);
			setControlMenu(false);
			PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_close));
		}
		else if (v.getId() == R.id.ocr_off || v.getId() == R.id.full_ocr_off) {
			rid = R.integer.ocr_exit;
			len = 2;
			findViewById(R.id.control_menu).setVisibility(View.GONE);
			setControlMenu(false);
			PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_close));
			// Stopping OCR also clears the application-wide full-size OCR flag.
			HIMSApplication.fullsize_ocr = false;
		}
		else if (v.getId() == R.id.focuslock) {
			ToggleButton tb = (ToggleButton) findViewById(R.id.focuslock);
			// The toggle has already changed its state by the time the click arrives, so a checked
			// toggle means focus lock is being turned on.
			if (tb.isChecked()) {
				rid = R.integer.tab_options_focus_lock_on;
			} else {
				rid = R.integer.tab_options_focus_lock_id;
			}
			len = 3;
		}
		
		if(rid > 0)
			sendMessage(rid, len);
		
	}
	
	/**
	 * A len of 3 sends the protocol with its stored value through sendPackVal; any other len sends
	 * it with sendPack.
	 */
	public void sendMessage(int rid, int len) {
		HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(rid);
		if (len == 3)
			PacketEtc.sendPackVal(ptl);
		else
			PacketEtc.sendPack(ptl);
	}

	@Override
	public void onResume() {
		super.onResume();
		// updateStatus(null) only refreshes the auto-scroll and focus-lock indicators from the
		// saved options.
		setVideoViewCodec();
		HIMSApplication.pushActivity(this);
		updateStatus(null);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		((HIMSApplication) getApplication()).stop();
		super.onDestroy();
	}
	
	@Override
	public void showOSD(String osd) {
		mTextOSD.setText(osd);
		mOSDContainer.setVisibility(View.VISIBLE);
		osdTime = System.currentTimeMillis();
		final Runnable runnable = new Runnable() {
			public void run() {
				if (System.currentTimeMillis() - osdTime > 2900) {
					mOSDContainer.setVisibility(View.GONE);
				}
			}
		};
		mOSDContainer.postDelayed(runnable, 3000);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		// Back does not leave at once but asks for confirmation; OK finishes the activity and then
		// ends the whole process.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.ProgramExit));
			builder.setMessage(getString(R.string.ProgramExitMsg));
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			builder.show();
		}
		else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return(ret);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// In touch mode, focus moved by a swipe or by requestFocusFromTouch clicks the control at
		// once. For this reason processTouchMessage removes these listeners while it sets focus
		// itself.
		if (hasFocus && v.isInTouchMode()) {
			getCurrentFocus().performClick();
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// This also fires for setProgress calls made in code, so callers that only want to show a
		// value detach the listener first. When OCRState is 0, the progress is sent as one byte
		// under the OCR contrast command; otherwise sendContrast sends it under the camera
		// contrast command.
		mProgress = progress;
		if (HimsOptionManager.getIntValue("OCRState") == 0) {
			HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.ocr_contrast_up);
			PacketOptions.sendPack(ptl, (byte)mProgress);
		}
		else {
			HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.tab_options_contrast_id);
			PacketOptions.sendContrast(ptl, mProgress);
		}
		
		if (fromUser)
			showOSD(String.format("Contrast %d", progress + 1));
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		try {
			// Blocks the UI thread for 50 ms before the final value is read and sent again.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		mProgress = seekBar.getProgress();
		if (HimsOptionManager.getIntValue("OCRState") == 0) {
			HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.ocr_contrast_up);
			PacketOptions.sendPack(ptl, (byte)mProgress);
		}
		else {
			HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.tab_options_contrast_id);
			PacketOptions.sendContrast(ptl, mProgress);
		}
		
		// In OCR mode, a second packet with value -1 follows, and the contrast is saved in the
		// option manager. Camera-mode contrast is not saved here.
		if (HimsOptionManager.getIntValue("OCRState") == 0) {
			PacketOptions.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ocr_contrast_up), (byte)-1);
			HimsOptionManager.setOCRContrast(mProgress);
		}
	}
	
	@Override
	public void processTouchMessage(Message msg) {
		// msg.what is a protocol resource id. The two menu-open ids are handled locally; any other
		// id is sent, in the form chosen by arg1.
		if (msg.what == R.integer.ebot_menu_open) {
			Intent menu = new Intent(this, HIMSMenuActivity.class);
			startActivity(menu);
		}
		else if (msg.what == R.integer.ebot_control_menu_open) {
			mSeekBar = (SeekBar) findViewById(R.id.control_seekbar);
			// Listeners are removed before the layout is changed, so the focus request and
			// setProgress below neither click buttons nor send contrast packets; they are added
			// back at the end.
			mSeekBar.setOnSeekBarChangeListener(null);
			findViewById(R.id.prev_color).setOnFocusChangeListener(null);
			findViewById(R.id.next_color).setOnFocusChangeListener(null);
			
			mBtnCurrent = (Button) findViewById(R.id.ocr);
			mBtnCurrent.setOnFocusChangeListener(null);
			
			mBtnCurrent = (Button) findViewById(R.id.focuslock);
			mBtnCurrent.setOnFocusChangeListener(null);
			
			mBtnCurrent = (Button) findViewById(R.id.ocr_off);
			mBtnCurrent.setOnFocusChangeListener(null);

			findViewById(R.id.control_seekbar).setVisibility(View.VISIBLE);
			findViewById(R.id.control_menu).setVisibility(View.VISIBLE);
			setControlMenu(true);
			findViewById(R.id.color_container).setVisibility(View.VISIBLE);
			findViewById(R.id.camera_container).setVisibility(View.VISIBLE);
			
			// The OCR button is shown only when OCR is not disabled, and it is hidden again below
			// in OCR mode and in camera modes other than near.
			if (HIMSApplication.ocr_disable)
				findViewById(R.id.ocr).setVisibility(View.GONE);
			else
				findViewById(R.id.ocr).setVisibility(View.VISIBLE);
			
			findViewById(R.id.ocr_off).setVisibility(View.GONE);
			findViewById(R.id.auto_off).setVisibility(View.GONE);
			findViewById(R.id.full_ocr).setVisibility(View.GONE);
			findViewById(R.id.continuous_ocr).setVisibility(View.GONE);
			findViewById(R.id.continuous_ocr_stop).setVisibility(View.GONE);
			findViewById(R.id.full_ocr_off).setVisibility(View.GONE);
			findViewById(R.id.auto_scroll).setVisibility(View.GONE);
			findViewById(R.id.near_mode).setVisibility(View.GONE);
			
			// In OCR mode only the OCR-off button stays, and both color buttons link up and down
			// to it.
			if (HimsOptionManager.getIntValue("OCRState") == 0) {
				findViewById(R.id.prev_color).setNextFocusUpId(R.id.ocr_off);
				findViewById(R.id.next_color).setNextFocusDownId(R.id.ocr_off);
				findViewById(R.id.camera_container).setVisibility(View.GONE);
				findViewById(R.id.full_ocr).setVisibility(View.GONE);
				findViewById(R.id.continuous_ocr).setVisibility(View.GONE);
				findViewById(R.id.continuous_ocr_stop).setVisibility(View.GONE);
				findViewById(R.id.full_ocr_off).setVisibility(View.GONE);
				findViewById(R.id.ocr_off).setVisibility(View.VISIBLE);
			}
			else {
				// In camera modes other than near, the focus chain is prev_color, next_color and
				// focuslock. In near mode the OCR button sits between next_color and focuslock
				// unless OCR is disabled.
				if (HimsOptionManager.getIntValue("CameraMode") != HIMSValues.VAL_CAMERA_MODE_NEAR) {
					findViewById(R.id.ocr).setVisibility(View.GONE);
					findViewById(R.id.prev_color).setNextFocusUpId(R.id.focuslock);
					findViewById(R.id.next_color).setNextFocusDownId(R.id.focuslock);
					findViewById(R.id.focuslock).setNextFocusUpId(R.id.next_color);
				}
				else {
					findViewById(R.id.prev_color).setNextFocusUpId(R.id.focuslock);
					if (HIMSApplication.ocr_disable)
						findViewById(R.id.next_color).setNextFocusDownId(R.id.focuslock);
					else
						findViewById(R.id.next_color).setNextFocusDownId(R.id.ocr);
					findViewById(R.id.ocr).setNextFocusUpId(R.id.next_color);
					findViewById(R.id.ocr).setNextFocusDownId(R.id.focuslock);
					if (HIMSApplication.ocr_disable)
						findViewById(R.id.focuslock).setNextFocusUpId(R.id.next_color);
					else
						findViewById(R.id.focuslock).setNextFocusUpId(R.id.ocr);
				}
			}
			
			mToggleButton = (ToggleButton) findViewById(R.id.focuslock);
			mToggleButton.setChecked(HimsOptionManager.getBoolValue("FocusLock"));
			
			// The seekbar is loaded with the saved contrast only in camera mode; in OCR mode it
			// keeps its last position.
			if (HimsOptionManager.getIntValue("OCRState") != 0)
				mSeekBar.setProgress(HimsOptionManager.getContrast());
			
			findViewById(R.id.prev_color).requestFocusFromTouch();
			
			PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_open));
			
			mSeekBar.setOnSeekBarChangeListener(this);
			findViewById(R.id.prev_color).setOnFocusChangeListener(this);
			findViewById(R.id.next_color).setOnFocusChangeListener(this);
			
			mBtnCurrent = (Button) findViewById(R.id.ocr);
			mBtnCurrent.setOnFocusChangeListener(this);
			
			mBtnCurrent = (Button) findViewById(R.id.focuslock);
			mBtnCurrent.setOnFocusChangeListener(this);
			
			mBtnCurrent = (Button) findViewById(R.id.ocr_off);
			mBtnCurrent.setOnFocusChangeListener(this);
            
            // Speaks the description of the control that now has focus, prev_color as requested
            // above.
            String tts = getCurrentFocus().getContentDescription().toString();
            PacketOptions.sendTTS(tts);
		}
		
		else if (msg.arg1 == HIMSValues.USE_PROTOCOL_DATA) {
			PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(msg.what));
		}
		else if (msg.arg1 == HIMSValues.USE_EXTERNAL_VALUE) {
			// arg2 goes out as a single byte, so only its low 8 bits are sent.
			HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(msg.what);
			PacketEtc.sendPack(ptl, (byte)msg.arg2);
		}
		else if (msg.arg1 == HIMSValues.USE_PROTOCOL_VALUE0) {
			PacketEtc.sendPackVal(HimsProtocolManager.getProtocolRes(msg.what));
		}
		else {
			PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(msg.what));
		}
		
		// Runs for every message, so the local OCR play state follows the pause and play commands
		// after they are sent.
		if(msg.what == R.integer.ocr_pause)
			HimsOptionManager.setData("OCRPlayState", false);
		else if(msg.what == R.integer.ocr_play)
			HimsOptionManager.setData("OCRPlayState", true);
	}
	
	/**
	 * Handles camera mode: an OCR start switches to OCR mode and hides the status bar, and a
	 * freeze-on switches to freeze mode.
	 */
	public void processCemeraTouch(byte id, byte val) {
		if (id == HIMSValues.VAL_ETC_OCR_CHANGE && val == 0) { // ACTION_ID_OCR_TOUCH = 4, ACTION_VALUE_OCR_START = 0
			mVideoView.setTouchEvent(new AdvanceOCRTouchEvent(this));
			mTouchMode = 3;
			mStatusContainer.setVisibility(View.GONE);
		}
		else if (id == HIMSValues.VAL_ETC_FREEZE_CHANGE && val == 1) { // ACTION_ID_CAMERA_FREEZE_TOUCH = 7, ACTION_VALUE_CAMERA_FREEZE_ON = 1
			mVideoView.setTouchEvent(new AdvanceFreezeTouchEvent(this));
			mTouchMode = 2;
		}
	}
	
	/**
	 * Handles freeze mode: a freeze-off goes back to camera mode, and an OCR start goes to OCR
	 * mode.
	 */
	public void processCemeraFreezeTouch(byte id, byte val) {
		if (id == HIMSValues.VAL_ETC_FREEZE_CHANGE && val == 0) { // ACTION_ID_CAMERA_FREEZE_TOUCH = 7, ACTION_VALUE_CAMERA_FREEZE_OFF = 0
			mVideoView.setTouchEvent(new AdvanceCameraTouchEvent(this));
			mTouchMode = 1;
		}
		else if (id == HIMSValues.VAL_ETC_OCR_CHANGE && val == 0) { // ACTION_ID_OCR_TOUCH = 4, ACTION_VALUE_OCR_START = 0
			mVideoView.setTouchEvent(new AdvanceOCRTouchEvent(this));
			mTouchMode = 3;
			mStatusContainer.setVisibility(View.GONE);
		}
	}
	
	public void processOCRTouch(byte id, byte val) {
		if (id == HIMSValues.VAL_ETC_OCR_CHANGE && val == 1) { // ACTION_ID_OCR_TOUCH = 4, ACTION_VALUE_OCR_STOP = 1
			// When OCR stops, the CameraFreeze option decides whether to go back to camera mode or
			// to freeze mode. Going to freeze mode also sends a freeze-off command.
			if (!HimsOptionManager.getBoolValue("CameraFreeze")) {
				mVideoView.setTouchEvent(new AdvanceCameraTouchEvent(this));
				mTouchMode = 1;
			}
			else {
				mVideoView.setTouchEvent(new AdvanceFreezeTouchEvent(this));
				mTouchMode = 2;
				HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.camera_freeze_off);
				PacketEtc.sendPackVal(ptl);
			}
			mStatusContainer.setVisibility(View.VISIBLE);
		}
		else if (id == HIMSValues.VAL_ETC_CAMERA_PREVIEW_CHANGE && val == 0) { // ACTION_ID_OCR_SHOWTEXT
			// A preview value of 0 while in OCR mode switches to preview mode, mode 5.
			mVideoView.setTouchEvent(new AdvanceCameraPreviewTouchEvent(this));
			mTouchMode = 5;
			mStatusContainer.setVisibility(View.VISIBLE);
		}
	}
	
	public void processCameraPreviewTouch(byte id, byte val) {
		// Handles preview mode: a preview value of 1 returns to OCR mode.
		if (id == HIMSValues.VAL_ETC_CAMERA_PREVIEW_CHANGE && val == 1) {
			mVideoView.setTouchEvent(new AdvanceOCRTouchEvent(this));
			mTouchMode = 3;
		}
	}
	
	@Override
	public void syncMenu(Message msg) {
		updateStatus(msg);
	}
	
	@Override
	public void updateStatus(Message msg) {
		// A null msg only refreshes the indicators below. Otherwise msg.obj must be an HIMSPacket,
		// where getData1 is the event id and getValue0 its value. The checks are separate ifs, so
		// one packet can trigger several of them.
		if (msg != null) {
			HIMSPacket pack = (HIMSPacket) msg.obj;
			String strOSD;

			// The seekbar follows the device's contrast only in camera mode and only right after a
			// color change. The listener is detached meanwhile so that setProgress does not send
			// the value back.
			if(pack.getData1() == HIMSValues.VAL_ETC_EBOT_CONTRAST_CHANGE) {
				mSeekBar = (SeekBar) findViewById(R.id.control_seekbar);
				if (HimsOptionManager.getIntValue("OCRState") != 0) {
					mSeekBar.setOnSeekBarChangeListener(null);
					if(color_changed) {
						mSeekBar.setProgress(pack.getValue0());
						color_changed = false;
					}
					mSeekBar.setOnSeekBarChangeListener(this);
				}
			}

			if (pack.getData1() == HIMSValues.VAL_ETC_CONTRAST) {
				showOSD(String.format("Contrast %d", pack.getValue0() + 1));
			}
				
			// A camera-mode packet with value 3 closes the control menu and tells the device.
			if (pack.getData1() == HIMSValues.VAL_ETC_CAMERA_MODE_CHANGE && pack.getValue0() == 3) {
				findViewById(R.id.control_menu).setVisibility(View.GONE);
				setControlMenu(false);
				PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_close));
			}

			if (pack.getData1() == HIMSValues.VAL_ETC_CAMERA_PREVIEW_CHANGE) {
				if (pack.getValue0() == 0)
					mTextCamera.setVisibility(View.VISIBLE);
				else
					mTextCamera.setVisibility(View.GONE);
			}

			if (pack.getData1() == HIMSValues.VAL_ETC_FIND_VIEW_CHANGE) {
				if (pack.getValue0() == 0)
					findViewById(R.id.cross).setVisibility(View.VISIBLE);
				else
				    findViewById(R.id.cross).setVisibility(View.INVISIBLE);
			}

			// Exactly one mode handler runs per packet, so a mode change made by the handler takes
			// effect from the next packet.
			if (mTouchMode == 1)
				processCemeraTouch(pack.getData1(), pack.getValue0());
			else if (mTouchMode == 2)
				processCemeraFreezeTouch(pack.getData1(), pack.getValue0());
			else if (mTouchMode == 3)
				processOCRTouch(pack.getData1(), pack.getValue0());
			else if (mTouchMode == 5)
				processCameraPreviewTouch(pack.getData1(), pack.getValue0());

			strOSD = getOSDText(pack.getData1(), pack.getValue0());
			if (!strOSD.isEmpty())
				showOSD(strOSD);
				
			// The packet is cleared after all uses, so its fields must not be read after this
			// point.
			pack.clear();
		}
		
		// An AutoScroll value of 0 shows the auto-scroll label; any other value hides it.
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
	 * Returns the OSD text for an event id and value, or an empty string when there is nothing to
	 * show, which updateStatus then skips. val is a signed byte, so values above 127 arrive as
	 * negative numbers.
	 */
	public String getOSDText(byte id, byte val) {
		String text = "";
		if (id == HIMSValues.VAL_ETC_ZOOM_CHAGNE) {
			if (val == HIMSValues.HIMS_CAMEAR_ZOOM_MAX) // ACTION_VALUE_CAMERA_ZOOM_MAX = 62
				text = HimsUtils.getString(R.string.osd_zoom_max);
			else if (val == 1)
				text = HimsUtils.getString(R.string.osd_zoom_min);
			else
				text = "Zoom " + val;
		}
		else if (id == HIMSValues.VAL_ETC_COLOR_CHANGE) {
			// The color table is chosen from the saved camera mode, not from the packet. In a mode
			// that is neither distance nor near, a nonzero value gives no text.
			int mode = HimsOptionManager.getIntValue("CameraMode");
			
			if (val == 0) { // ACTION_VALUE_CAMERA_COLOR_NATIVE = 0
				text = HimsUtils.getString(R.string.osd_color_natural);
			}
			else if (mode == HIMSValues.VAL_CAMERA_MODE_DISTANCE) {
				// val is used as a 1-based index into keyColors, so val must be from 1 up to
				// the array length. Near mode uses the near key table.
				int letter = HimsOptionManager.getTextColor(HIMSValues.keyColors[val - 1]);
				int bg = HimsOptionManager.getBGColor(HIMSValues.keyColors[val - 1]);
				ColorItem item = new ColorItem(val, "select" + val, letter, bg);
				text = item.getText();
			}
			else if (mode == HIMSValues.VAL_CAMERA_MODE_NEAR) {
				int letter = HimsOptionManager.getTextColor(HIMSValues.keyNearColors[val - 1]);
				int bg = HimsOptionManager.getBGColor(HIMSValues.keyNearColors[val - 1]);
				ColorItem item = new ColorItem(val, "select" + val, letter, bg);
				text = item.getText();
			}
		}
		else if (id == HIMSValues.VAL_ETC_CAMERA_MODE_CHANGE) {
			// Camera-mode values other than distance and near give no text.
			if (val == HIMSValues.VAL_CAMERA_MODE_DISTANCE)
				text = HimsUtils.getString(R.string.osd_camera_distance);
			else if (val == HIMSValues.VAL_CAMERA_MODE_NEAR)
				text = HimsUtils.getString(R.string.osd_camera_near);
		}
		else if (id == HIMSValues.VAL_ETC_LIGHT) {
			if (val == 0)
				text = HimsUtils.getString(R.string.light_off);
			else
				text = HimsUtils.getString(R.string.light_on);
		}
		else if (id == HIMSValues.VAL_ETC_TTS_VOLUME_CHANGE) { // ACTION_ID_CAMERA_VOLUME
			// The volume is shown as the raw value from the packet, with no offset.
			text = String.format("Volume %d", val);
		}
		else if (id == HIMSValues.VAL_ETC_CAMERA_PREVIEW_CHANGE) { // ACTION_ID_OCR_SHOWTEXT
			if (val == 0)
				text = HimsUtils.getString(R.string.preview_mode);
			else
				text = HimsUtils.getString(R.string.ocr_mode);
		}
		
		return(text);
	}
	
}
