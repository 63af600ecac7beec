/*
 * Shows a captured image or OCR page from the device stream and turns touches and button presses
 * into protocol packets sent back to the device. On creation it picks a touch handler, sends the
 * open protocol with the URL, and wires a hidden control menu and a contrast seek bar. The menu
 * appears when processTouchMessage receives the menu-open message. Swipes over the menu move focus
 * and speak the focused item, a rightward swipe closes the menu, and a quick second single-finger
 * tap clicks the focused item. Status packets arrive through syncMenu and updateStatus and become
 * short on-screen notices via getOSDText and showOSD. On destroy it sends one of three close
 * protocols, chosen by the FileImage flag and the OCRState option.
 */
package com.velridor.ebotviewer;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsOptionManager;
import com.velridor.common.HimsProtocolManager;
import com.velridor.model.ColorItem;
import com.velridor.model.HIMSProtocol;
import com.velridor.net.HIMSPacket;
import com.velridor.net.PacketEtc;
import com.velridor.net.PacketFiles;
import com.velridor.net.PacketOptions;
import com.velridor.player.FileOCRTouchEvent;
import com.velridor.player.ImageTouchEvent;
import com.velridor.player.VideoActivity;
import com.velridor.player.VideoView;
import com.velridor.utils.HimsUtils;

import java.io.UnsupportedEncodingException;

public class CameraImageActivity extends VideoActivity implements
		View.OnFocusChangeListener
{
	String mUrl;
	String mFileName;

	TextView mTextOSD;
	Button mBtnCurrent;

	private View mOSDContainer;
	private View mTitleContainer;
	ToggleButton mToggleButton;
	LinearLayout mLinearLayout;
	SeekBar mSeekBar;
	int mProgress = 0;
	int oldTouchCount = 0;

	/**
	 * Time of the last touch-down. Gestures reset it to 0 so that the next down sees a huge gap
	 * and cannot count as the second tap of a double tap.
	 */
	long mStartTime = 0;
	long mTabElapseTime;
	/**
	 * Where the current gesture started; the up handler measures the swipe distance and angle from
	 * here.
	 */
	Point mFirst = new Point();

	/**
	 * Protocol resource ids read from the "open" and "close" intent extras; without extras both
	 * stay 0.
	 */
	int mOpenPtl;
	int mClosePtl;
	String mOSD;
	/**
	 * Time of the most recent showOSD call; the delayed hide runnable compares against it.
	 */
	long osdTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camear_image);

		mVideoView = (VideoView) findViewById(R.id.videoSurface);

		// Only these two fileText values install a touch handler; for any other value no handler
		// is set here.
		if (SaveActivity.fileText == "OCR")
		{
			mVideoView.setTouchEvent(new FileOCRTouchEvent(this));
		}
		else if (SaveActivity.fileText == "IMAGE")
		{
			mVideoView.setTouchEvent(new ImageTouchEvent(this));
		}
		mOSDContainer = findViewById(R.id.osd_container);
		mOSDContainer.setVisibility(View.GONE);
		mTextOSD = (TextView) findViewById(R.id.text_osd);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			mFileName = bundle.getString("title");
			mUrl = bundle.getString("url");
			mOpenPtl = bundle.getInt("open");
			mClosePtl = bundle.getInt("close");

			HIMSProtocol ptl = HimsProtocolManager
					.getProtocolRes(mOpenPtl);
			try
			{
				// The URL is sent as UTF-16BE bytes, two per character for common characters, so
				// "a/b" becomes 6 bytes.
				PacketFiles.sendPack(ptl, mUrl.getBytes("UTF-16BE"));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

		}

		mLinearLayout = (LinearLayout) findViewById(R.id.control_file_menu);
		mLinearLayout.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				int x = (int) (event.getX(0));
				int y = (int) (event.getY(0));

				// ACTION_MASK strips the pointer index bits, so a second finger's POINTER_DOWN or
				// POINTER_UP lands in the same cases as the first finger's.
				switch (action & MotionEvent.ACTION_MASK)
				{

				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					mFirst.set(x, y);
					// On the very first touch mStartTime is 0, so the gap is the whole clock value
					// and cannot pass the 500 ms test.
					mTabElapseTime = System.currentTimeMillis() - mStartTime;
					mStartTime = System.currentTimeMillis();

					// double tap with a single finger clicks the focused item
					if (mTabElapseTime < 500 && event.getActionIndex() == 0)
					{
						// oldTouchCount still holds the previous down's pointer count, because it
						// is only updated below. Example: single-finger downs at 1000 ms and 1300
						// ms give a 300 ms gap and click the focused view.
						if (oldTouchCount == 1)
						{
							mStartTime = 0;
							getCurrentFocus().performClick();
						}
					}

					oldTouchCount = event.getPointerCount();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:

					// Any gesture that started with more than one finger is left unconsumed, so
					// none of the swipes below fire for it.
					if (oldTouchCount > 1)
					{
						return false;
					}

					// swipe direction in degrees, 0 = right, 90 = up
					int degrees = (int) (Math.atan2(((y - mFirst.y) * -1),
							(x - mFirst.x)) * 180 / Math.PI);

					// Only a rightward swipe fits the band from -20 to 20 degrees; a leftward one
					// gives about 180 degrees, so it does not close the menu.
					if ((Math.abs(mFirst.x - x) > 100) && degrees > -20
							&& degrees < 20 && oldTouchCount == 1)
					{
						findViewById(R.id.control_file_menu).setVisibility(
								View.GONE);
						setControlMenu(false);
						PacketEtc.sendPack(HimsProtocolManager
								.getProtocolRes(R.integer.ebot_control_menu_close));
						mStartTime = 0;
						break;
					}
					else if (Math.abs(mFirst.y - y) > 50 && 60 < degrees
							&& degrees < 120 && oldTouchCount == 1)
					{
						// up
						findViewById(getCurrentFocus().getNextFocusUpId())
								.requestFocusFromTouch();
						// After focus moves, the newly focused item's content description is
						// spoken through a TTS packet.
						String tts = getCurrentFocus().getContentDescription()
								.toString();
						PacketOptions.sendTTS(tts);
						mStartTime = 0;
					}
					else if (Math.abs(mFirst.y - y) > 50 && -120 < degrees
							&& degrees < -60 && oldTouchCount == 1)
					{
						// down
						findViewById(getCurrentFocus().getNextFocusDownId())
								.requestFocusFromTouch();
						String tts = getCurrentFocus().getContentDescription()
								.toString();
						PacketOptions.sendTTS(tts);
						mStartTime = 0;
					}
					break;
				}
				return true;
			}
		});

		mSeekBar = (SeekBar) findViewById(R.id.control_file_seekbar);

		// This is set before the listener is attached, so it sends no packet and shows no notice.
		// A user change would show "Contrast 20" at this value.
		mSeekBar.setProgress(19);

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				HIMSProtocol ptl;

				// An OCRState of 0 means the OCR contrast protocol and option are used; any other
				// value means the frozen-image ones.
				if (HimsOptionManager.getIntValue("OCRState") == 0)
				{
					ptl = HimsProtocolManager
							.getProtocolRes(R.integer.ocr_contrast_up);
					// The last progress is saved to the options only when the finger lifts, not on
					// every change.
					HimsOptionManager.setOCRContrast(mProgress);
				}
				else
				{
					ptl = HimsProtocolManager
							.getProtocolRes(R.integer.freeze_image_contrast_up);
					HimsOptionManager.setImageContrast(mProgress);
				}

				// On release the same protocol is sent again with the fixed byte 0xFF instead of
				// the progress value.
				PacketOptions.sendPack(ptl, (byte) (0xFF));

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				mProgress = progress;
				HIMSProtocol ptl;
				if (HimsOptionManager.getIntValue("OCRState") == 0)
				{
					ptl = HimsProtocolManager
							.getProtocolRes(R.integer.ocr_contrast_up);
				}
				else
				{
					ptl = HimsProtocolManager
							.getProtocolRes(R.integer.freeze_image_contrast_up);
				}

				// Every progress change, including one made in code, sends the progress cast to a
				// byte.
				PacketOptions.sendPack(ptl, (byte) mProgress);

				if (fromUser)
				{
					// The notice is one-based: progress 0 shows "Contrast 1".
					String strOSD = String.format("Contrast %d", progress + 1);
					showOSD(strOSD);
				}
			}
		});
		
		// The flag is shared with CameraActivity, and getOSDText updates it when a color-change
		// packet arrives.
		if(!CameraActivity.contrast_visible)
		{
			mSeekBar.setVisibility(View.INVISIBLE);
		}
		else
		{
			mSeekBar.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onResume()
	{
		super.onResume();

		 setVideoViewCodec();
		HIMSApplication.pushActivity(this);
		// With a null message updateStatus does nothing, so this line only runs the overridable
		// status hook.
		updateStatus(null);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		HIMSProtocol ptl;
		
		// FileImage is set when OCR is started from this screen. In that case the flag is cleared
		// and no close packet is sent; otherwise OCRState 0 sends close_ocr, and any other state
		// sends the protocol from the "close" extra.
		if(HIMSApplication.FileImage){
			HIMSApplication.FileImage = false;
		} else if(HimsOptionManager.getIntValue("OCRState") == 0 && HIMSApplication.FileImage == false){
			ptl = HimsProtocolManager
					.getProtocolRes(R.integer.close_ocr);
			Log.i("ocr off", "RL");
			PacketFiles.sendPack(ptl);
		} else {
			ptl = HimsProtocolManager
					.getProtocolRes(mClosePtl);
			PacketFiles.sendPack(ptl);
		}
		
		HIMSApplication.getStreemManager().pause();
		HIMSApplication.removeActivity(this);

		super.onDestroy();
	}

	public void onClick(View v)
	{
		// rid stays 0 when the view matches no case, and then nothing is sent. len 3 selects the
		// value form of the packet, and len 2 the plain form.
		int rid = 0, len = 0;

		if (v.getId() == R.id.file_pre_color)
		{
			if (HimsOptionManager.getIntValue("OCRState") == 0)
			{
				rid = R.integer.ocr_color_prev;
			}
			else
			{
				rid = R.integer.freeze_color_prev;
			}
			len = 3;
		}
		else if (v.getId() == R.id.file_next_color)
		{
			if (HimsOptionManager.getIntValue("OCRState") == 0)
			{
				rid = R.integer.ocr_color_next;
			}
			else
			{
				rid = R.integer.freeze_color_next;
			}
			len = 3;
		}

		if (v.getId() == R.id.file_ocr_on)
		{
			// Setting FileImage makes onDestroy skip its close packet and lets updateStatus finish
			// this screen when an OCR-change packet with value 0 arrives.
			HIMSApplication.FileImage = true;
			rid = R.integer.ocr_start;
			len = 2;

			findViewById(R.id.control_file_menu)
					.setVisibility(View.GONE);
			HIMSApplication.startMenuActivity();
			if (HIMSApplication.menuActivity != null)
			{
				HIMSApplication.menuActivity.setSilenceFinish();
			}
			PacketEtc.sendPack(HimsProtocolManager
					.getProtocolRes(R.integer.ebot_control_menu_close));
		}

		// The file and file_ocr buttons act the same: they silence the menu activity, close the
		// control menu on the device, and finish.
		if (v.getId() == R.id.file)
		{
			if (HIMSApplication.menuActivity != null)
			{
				HIMSApplication.menuActivity.setSilenceFinish();
			}
			PacketEtc.sendPack(HimsProtocolManager
					.getProtocolRes(R.integer.ebot_control_menu_close));
			finish();
		}

		if (v.getId() == R.id.file_ocr)
		{
			if (HIMSApplication.menuActivity != null)
			{
				HIMSApplication.menuActivity.setSilenceFinish();
			}
			PacketEtc.sendPack(HimsProtocolManager
					.getProtocolRes(R.integer.ebot_control_menu_close));
			finish();
		}

		if (rid > 0)
		{
			sendMessage(rid, len);
		}
	}

	/**
	 * Only len 3 is checked; every other length sends the plain packet.
	 */
	public void sendMessage(int rid, int len)
	{
		HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(rid);
		if (len == 3)
		{
			PacketEtc.sendPackVal(ptl);
		}
		else
		{
			PacketEtc.sendPack(ptl);
		}
	}

	@Override
	public void showOSD(String osd)
	{
		mTextOSD.setText(osd);
		mOSDContainer.setVisibility(View.VISIBLE);
		mOSDContainer.setAlpha(1);
		osdTime = System.currentTimeMillis();
		// The OSD fades to 40% over 3 seconds and is then hidden by the delayed runnable, unless a
		// newer OSD was shown in the meantime.
		mOSDContainer.animate().alpha(0.4f).setDuration(3000);

		mOSDContainer.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				// The threshold sits just under the 3000 ms delay, so only the runnable posted by
				// the latest notice hides it. Example: notices at 0 and 1000 ms; at 3000 ms the
				// gap is 2000 and the notice stays; at 4000 ms the gap is 3000 and it is hidden.
				if (System.currentTimeMillis() - osdTime > 2900)
					mOSDContainer.setVisibility(View.GONE);
			}
		}, 3000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			// Back only finishes the screen; returning false skips the default key handling.
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus)
		{
			// Gaining focus in touch mode clicks the view at once, which is why
			// processTouchMessage detaches this listener while it rearranges focus.
			if (v.isInTouchMode())
			{
				getCurrentFocus().performClick();
			}
		}
	}

	@Override
	public void processTouchMessage(Message msg)
	{
		if (msg.what == R.integer.ebot_menu_open)
		{
			Intent menu = new Intent(this, HIMSMenuActivity.class);
			startActivity(menu);
		}
		else if (msg.what == R.integer.ebot_control_menu_open)
		{
			// The listeners are removed first, so the requestFocusFromTouch below does not click
			// file_pre_color through onFocusChange.
			findViewById(R.id.file_pre_color).setOnFocusChangeListener(null);
			findViewById(R.id.file_next_color).setOnFocusChangeListener(null);
			mBtnCurrent = (Button) findViewById(R.id.file_ocr_on);
			mBtnCurrent.setOnFocusChangeListener(null);
			mBtnCurrent = (Button) findViewById(R.id.file);
			mBtnCurrent.setOnFocusChangeListener(null);
			mBtnCurrent = (Button) findViewById(R.id.file_ocr);
			mBtnCurrent.setOnFocusChangeListener(null);

			findViewById(R.id.control_file_menu)
					.setVisibility(View.VISIBLE);
			setControlMenu(true);

			// The OCR-start button shows only when OCR is not disabled, but OCRState 0 then hides
			// it again along with the file button.
			if (HIMSApplication.ocr_disable)
			{
				findViewById(R.id.file_ocr_on).setVisibility(View.GONE);
			}
			else
			{
				findViewById(R.id.file_ocr_on).setVisibility(View.VISIBLE);
			}

			findViewById(R.id.file).setVisibility(View.VISIBLE);
			findViewById(R.id.file_ocr).setVisibility(View.GONE);

			if (HimsOptionManager.getIntValue("OCRState") == 0)
			{
				findViewById(R.id.file_ocr_on).setVisibility(View.GONE);
				findViewById(R.id.file).setVisibility(View.GONE);
				findViewById(R.id.file_ocr).setVisibility(View.VISIBLE);

				// In OCR state the two color buttons wrap focus to file_ocr, the only visible
				// action button.
				findViewById(R.id.file_pre_color).setNextFocusUpId(
						R.id.file_ocr);
				findViewById(R.id.file_next_color).setNextFocusDownId(
						R.id.file_ocr);
			}
			else
			{
				findViewById(R.id.file_pre_color).setNextFocusUpId(R.id.file);
				findViewById(R.id.file_pre_color).setNextFocusDownId(
						R.id.file_next_color);
				findViewById(R.id.file_next_color).setNextFocusUpId(
						R.id.file_pre_color);
				findViewById(R.id.file_next_color).setNextFocusDownId(
						R.id.file_ocr_on);
			}

			// When OCR is disabled, the focus chain skips the hidden OCR-start button and loops
			// between the color buttons and the file button.
			if (HIMSApplication.ocr_disable == true)
			{
				findViewById(R.id.file_pre_color).setNextFocusUpId(R.id.file);
				findViewById(R.id.file_next_color).setNextFocusDownId(
						R.id.file);
				findViewById(R.id.file).setNextFocusUpId(
						R.id.file_next_color);
			}

			findViewById(R.id.file_pre_color)
					.requestFocusFromTouch();
			PacketEtc.sendPack(HimsProtocolManager
					.getProtocolRes(R.integer.ebot_control_menu_open));

			findViewById(R.id.file_pre_color).setOnFocusChangeListener(this);
			findViewById(R.id.file_next_color).setOnFocusChangeListener(this);
			mBtnCurrent = (Button) findViewById(R.id.file_ocr_on);
			mBtnCurrent.setOnFocusChangeListener(this);
			mBtnCurrent = (Button) findViewById(R.id.file);
			mBtnCurrent.setOnFocusChangeListener(this);
			mBtnCurrent = (Button) findViewById(R.id.file_ocr);
			mBtnCurrent.setOnFocusChangeListener(this);
		}
		else if (msg.what != HIMSValues.USE_NONE)
		{
			if (msg.arg1 == HIMSValues.USE_PROTOCOL_DATA)
			{
				PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(msg.what));
			}
			else if (msg.arg1 == HIMSValues.USE_EXTERNAL_VALUE)
			{
				HIMSProtocol ptl = HimsProtocolManager
						.getProtocolRes(msg.what);
				PacketEtc.sendPack(ptl, (byte) msg.arg2);
			}
			else if (msg.arg1 == HIMSValues.USE_PROTOCOL_VALUE0)
			{
				PacketEtc.sendPackVal(HimsProtocolManager
						.getProtocolRes(msg.what));
			}
			else
			{
				PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(msg.what));
			}
		}
		
		// Every message, including the menu ones handled above, is also passed to the base class.
		super.processTouchMessage(msg);
	}

	@Override
	public void syncMenu(Message msg)
	{
		updateStatus(msg);
	}

	@Override
	public void updateStatus(Message msg)
	{
		if (msg != null)
		{
			// msg.obj must hold an HIMSPacket. The packet is cleared after use, so it must not be
			// read again afterwards.
			HIMSPacket pack = (HIMSPacket) msg.obj;
			if ((pack.getData1() == HIMSValues.VAL_ETC_OCR_CHANGE) && (pack.getValue0() == 0)
					&& (HIMSApplication.FileImage))
			{
				finish();
			}

			// getOSDText returns an empty string for packets it does not describe, and then no
			// notice is shown.
			String strOSD = getOSDText(pack.getData1(), pack.getValue0());

			if (strOSD.isEmpty() == false)
			{
				showOSD(strOSD);
			}
			pack.clear();
		}
	}

	public String getOSDText(byte id, byte val)
	{
		int letter;
		int bg;
		ColorItem item;
		String text = "";

		if (id == HIMSValues.VAL_ETC_ZOOM_CHAGNE)
		{
			// Value 1 shows the minimum-zoom text and HIMS_IMAGE_ZOOM_MAX shows the maximum text;
			// any other value is printed, as in "Zoom 3".
			if (val == HIMSValues.HIMS_IMAGE_ZOOM_MAX)
			{
				text = HimsUtils.getString(R.string.osd_zoom_max);
			}
			else if (val == 0x01)
			{
				text = HimsUtils.getString(R.string.osd_zoom_min);
			}
			else
			{
				text = "Zoom " + val;
			}
		}
		else if (id == HIMSValues.VAL_ETC_COLOR_CHANGE)
		{
			int mode = HimsOptionManager.getIntValue("CameraMode");
			// A value of 0 means the natural color. Any other value is a 1-based index into
			// the color keys of the camera mode: keyColors for distance, keyNearColors for near.
			if (val == 0)
			{
				text = HimsUtils.getString(R.string.osd_color_natural);
			}
			else if (mode == HIMSValues.VAL_CAMERA_MODE_DISTANCE)
			{
				// Example: val 2 in distance mode reads keyColors[1] for both the text and
				// background colors.
				letter = HimsOptionManager
						.getTextColor(HIMSValues.keyColors[val - 1]);
				bg = HimsOptionManager
						.getBGColor(HIMSValues.keyColors[val - 1]);
				item = new ColorItem(val, "select" + val, letter, bg);
				text = item.getText();
			}
			else if (mode == HIMSValues.VAL_CAMERA_MODE_NEAR)
			{
				letter = HimsOptionManager
						.getTextColor(HIMSValues.keyNearColors[val - 1]);
				bg = HimsOptionManager
						.getBGColor(HIMSValues.keyNearColors[val - 1]);
				item = new ColorItem(val, "select" + val, letter, bg);
				text = item.getText();
			}
			
			// The contrast bar, and the shared flag, are turned on for any color whose label is
			// neither grayscale nor natural, and turned off for those two.
			if(!HimsUtils.getString(R.string.grayscale).equals(text) && !HimsUtils.getString(R.string.osd_color_natural).equals(text))
			{
				CameraActivity.contrast_visible = true;
				findViewById(R.id.control_file_seekbar).setVisibility(View.VISIBLE);
			}
			else
			{
				CameraActivity.contrast_visible = false;
				findViewById(R.id.control_file_seekbar).setVisibility(View.INVISIBLE);
			}
		}
		else if (id == HIMSValues.VAL_ETC_CAMERA_MODE_CHANGE)
		{
			if (val == HIMSValues.VAL_CAMERA_MODE_DISTANCE)
			{
				text = HimsUtils.getString(R.string.osd_camera_distance);
			}
			else if (val == HIMSValues.VAL_CAMERA_MODE_NEAR)
			{
				text = HimsUtils.getString(R.string.osd_camera_near);
			}
		}
		else if (id == 23)
		{
			// For this packet id, values 0 to 3 map to zoom in, zoom out, minimum and maximum; any
			// other value leaves the text empty.
			switch (val)
			{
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
		}
		return text;
	}

}
