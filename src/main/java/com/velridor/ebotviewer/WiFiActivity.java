/*
 * Changes the Wi-Fi password in three steps: the user enters the current password, then the new
 * one, then confirms it. mStep picks the prompt from mTitle and the slot in mPW for each entry. OK
 * checks and advances the step, while cancel steps back or closes at the first step. A matching
 * confirmation sends the password through the third selected menu, stores it as the "WiFiPassword"
 * option and speaks "saved". Prompts and errors are also spoken through PacketOptions.sendTTS.
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HimsOptionManager;
import com.velridor.model.HIMSMenuItem;
import com.velridor.net.PacketOptions;
import com.velridor.utils.HimsUtils;

public class WiFiActivity extends Activity implements View.OnClickListener
{
	private static final String TAG = WiFiActivity.class.toString();

	/**
	 * The step constants also index mPW and mTitle, so they must stay 0 to 2 to match arrays of
	 * length 3.
	 */
	private static final int STEP_CURRENT_PW = 0;
	private static final int STEP_NEW_PW = 1;
	private static final int STEP_NEW_CONFIRM = 2;
	private View viewContainer;

	int mStep = STEP_CURRENT_PW;
	TextView mTextView;
	EditText mEditPW;

	private String[] mPW = new String[3];
	private String[] mTitle = new String[3];
	/**
	 * Read once in onCreate. The first step compares the trimmed input against this value.
	 */
	private String mOldPW;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi);
		viewContainer = findViewById(R.id.color_container);

		/*
		 * First menu button setup, we set it a return button
		 */
		HIMSApplication.getSelectMenu(0);
		final Button btn = (Button)findViewById(R.id.first_menu);
		btn.setText(this.getString(R.string.tab_options));
		btn.setOnClickListener(this);

		TextView textView = (TextView) findViewById(R.id.sec_menu);
		textView.setText(HimsUtils.getString(R.string.tab_options_wifi));

		mTitle[STEP_CURRENT_PW] = HimsUtils.getString(R.string.current_pw);
		mTitle[STEP_NEW_PW] = HimsUtils.getString(R.string.new_pw);
		mTitle[STEP_NEW_CONFIRM] = HimsUtils.getString(R.string.new_pw_confirm);
		mTextView = (TextView) findViewById(R.id.pw_title);
		mEditPW = (EditText) findViewById(R.id.pw);
		mEditPW.setFocusableInTouchMode(true);
		mEditPW.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("", "text length = "+s.length());
				// Once the field holds 8 or more characters, the soft keyboard is hidden. For
				// example, typing the eighth character closes it.
				if (s.length() >= 8){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		Button btn1 = (Button) findViewById(R.id.ok);
		btn1.setOnClickListener(this);
		Button btn2 = (Button) findViewById(R.id.cancel);
		btn2.setOnClickListener(this);

		mOldPW = HimsOptionManager.getStringValue("WiFiPassword");
	}

	@Override
	public void onResume(){
		super.onResume();
		HIMSApplication.pushActivity(this);
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	@Override
	public void onDestroy(){
		HIMSApplication.removeActivity(this);
		super.onDestroy(); 
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ok) {
			String pw = mEditPW.getText().toString().trim();
			// The minimum length applies only to the new and confirm steps. For example, "abc123"
			// (6 characters) at the new step shows an alert, clears the field and keeps the step.
			if (mStep == STEP_NEW_CONFIRM || mStep == STEP_NEW_PW) {
				if (pw.length() < 8) {
					new AlertDialog.Builder(WiFiActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(HimsUtils.getString(R.string.dlg_wrong_pw_length_msg))
					.setPositiveButton(HimsUtils.getString(R.string.dlg_confirm), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
					mEditPW.setText("");
					return;
				}
			}
			// The input is stored before branching, so the confirm step can compare
			// mPW[STEP_NEW_PW] with mPW[STEP_NEW_CONFIRM].
			mPW[mStep] = pw;
			mEditPW.setText("");

			if (mStep == STEP_NEW_CONFIRM) {
				// On a mismatch the step stays at confirm, so only the confirmation is retyped
				// against the kept new password.
				if (mPW[STEP_NEW_PW].equals(mPW[STEP_NEW_CONFIRM])) {
					setResult(Activity.RESULT_OK);
					HIMSMenuItem item = HIMSApplication.getSelectMenu(2);
					// The password goes out through the menu item in slot 2, which WiFiFragment
					// sets before opening this screen.
					PacketOptions.sendPW(item, pw);
					HimsOptionManager.setData("WiFiPassword", pw);
					PacketOptions.sendTTS(HimsUtils.getString(R.string.saved));
					finish();
				} else {
					HimsUtils.showDlg(HimsUtils.getString(R.string.dlg_wrong_pw_msg), this, false);
					PacketOptions.sendTTS(HimsUtils.getString(R.string.dlg_wrong_pw_msg));
				}
			} else if (mStep == STEP_CURRENT_PW) {
				if (!mOldPW.equals(pw)) {
					HimsUtils.showDlg(HimsUtils.getString(R.string.dlg_wrong_pw_msg), this, false);
					PacketOptions.sendTTS(HimsUtils.getString(R.string.dlg_wrong_pw_msg));
					return;
				} else {
					mStep++;
					mTextView.setText(mTitle[mStep]);
					PacketOptions.sendTTS(mTitle[mStep]);
				}
			} else {
				// Only STEP_NEW_PW reaches here, so this moves on to the confirm prompt.
				mStep++;
				mTextView.setText(mTitle[mStep]);
				PacketOptions.sendTTS(mTitle[mStep]);
			}
		} else if (view.getId() == R.id.first_menu) {
			setResult(Activity.RESULT_CANCELED);
			finish();

		} else {
			// Any other view (the cancel button) closes at the first step. At a later step it goes
			// back one step, and the earlier mPW entry is overwritten on the next OK.
			if (mStep == STEP_CURRENT_PW) {
				setResult(Activity.RESULT_CANCELED);
				finish();
				return;
			} else {
				--mStep;
				mTextView.setText(mTitle[mStep]);
				mEditPW.setText("");
			}
		}
		// Every path that does not return early reaches this, including those that called finish.
		// The 300 ms delay shows the keyboard again for the next entry.
		mEditPW.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager mgr = (InputMethodManager) WiFiActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(mEditPW, InputMethodManager.SHOW_FORCED);
				
			}
		}, 300);
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		if( KeyEvent.KEYCODE_BACK == key ) {
			this.setResult(Activity.RESULT_CANCELED);
			finish();
			// Back finishes here and returns false without calling the superclass.
			return false;
		}

		return super.onKeyDown(key, event);
	}
}
