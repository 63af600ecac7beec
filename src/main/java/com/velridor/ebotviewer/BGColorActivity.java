/*
 * Lets the user pick a background color for a letter and background pair, previews it on a text
 * view and announces each background by speech. onCreate reads the starting letter and background
 * colors from the intent and draws the arrow buttons in the letter color. The previous and next
 * buttons then cycle the background through HimsResManager.mColors while skipping the letter
 * color, and reverse swaps the two colors. The outcome goes back through the starting intent in
 * the "result" extra: 1 with color indices on OK, 0 with the position on undo, 2 with zeros after
 * a confirmed disable, or RESULT_CANCELED on cancel or back.
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsResManager;
import com.velridor.common.Utils;
import com.velridor.model.HIMSMenuItem;
import com.velridor.net.PacketOptions;
import com.velridor.utils.HimsUtils;

public class BGColorActivity extends Activity implements View.OnClickListener {

	TextView mTextView;
	String mTitle;
	private int mPosition;
	/**
	 * Shared color table. Positions 0 and 1 sit outside the cycle that prev and next walk, which
	 * runs from index 2 to the last entry.
	 */
	private int[] mColors;
	private int mLetterColor;
	private int mBGColor;
	/**
	 * The incoming letter and bg extras are color values, whereas OK returns them as indices from
	 * getColorIdx.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bg_color);
		
		HIMSMenuItem menu = HIMSApplication.getSelectMenu(1);
		if (menu != null) {
			TextView textview = (TextView)findViewById(R.id.text_menu);
			textview.setText(menu.getMenu());
		}
		
		mTextView = (TextView)findViewById(R.id.color);
		ImageButton imgBtn = (ImageButton)findViewById(R.id.btn_disable);
		imgBtn.setOnClickListener(this);
		
		Button btn = (Button)findViewById(R.id.ok);
		btn.setOnClickListener(this);
		
		btn = (Button)findViewById(R.id.undo);
		btn.setOnClickListener(this);
		
		btn = (Button)findViewById(R.id.cancel);
		btn.setOnClickListener(this);
		
		TextView tv = (TextView)findViewById(R.id.reverseBar);
		tv.setText(getString(R.string.Reverse));
		
		mColors = HimsResManager.mColors;
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			mLetterColor = bundle.getInt("letter");	
			mBGColor = bundle.getInt("bg");	
			mTextView.setTextColor(mLetterColor);
			mTextView.setBackgroundColor(mBGColor);	
			bgColorTTS();
			// select1 defaults to "none", so only an explicit "true" removes the disable button
			// from the layout; position 0 instead makes it invisible while it keeps its space.
			mTitle = bundle.getString("select1", "none");
			if(mTitle.equals("true")){
				findViewById(R.id.btn_disable).setVisibility(View.GONE);
			}
			mPosition = bundle.getInt("position");
			if (mPosition == 0) {
				imgBtn.setVisibility(View.INVISIBLE);
			}
		}		
		
		// Runs even without extras, in which case mLetterColor is still 0.
		setButtonImage(mLetterColor);		
	}

	/**
	 * Draws four triangle arrows in the letter color on transparent bitmaps and sets them on the
	 * disable, reverse, previous and forward buttons. It is called again after a swap so the
	 * arrows follow the new letter color.
	 */
	private void setButtonImage(int letter) {		
		// Each button bitmap is a square one seventh of the screen size. For example, 700 px gives
		// width 100 and a triangle height of 86.
		int width = Utils.getScreenSize(false, getApplicationContext()) / 7;
		// height of an equilateral triangle with side "width"
		int height = (int)(width * (Math.sqrt(3) / 2)); 
		
		// The padding moves the vertical triangles off the edge: at width 100 and height 86 the up
		// arrow spans y 10 to 96 and the down arrow spans y 90 to 4.
		int padding = 10;
		
        Bitmap disable = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Bitmap reverse = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Bitmap prev = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Bitmap next = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        
        Path path = new Path();
        
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(letter);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        
        // Fully transparent, so only the arrow shows on each button.
        int transparent = Color.argb(0, 0, 0, 0);
        
        Canvas canvas = new Canvas(disable);
        canvas.drawColor(transparent);
        path.moveTo(width / 2, padding);
        path.lineTo(0, height + padding);
        path.lineTo(width, height + padding);
        path.lineTo(width / 2, padding);
        path.close();
        canvas.drawPath(path, paint);
        // reset clears the path between shapes; without it each later bitmap would also contain
        // the earlier triangles.
        path.reset();
                
        canvas = new Canvas(reverse);
        canvas.drawColor(transparent);
        path.moveTo(width / 2, width - padding);
        path.lineTo(0, width - height - padding);
        path.lineTo(width, width - height - padding);
        path.lineTo(width / 2, width - padding);
        path.close();
        canvas.drawPath(path, paint);
        path.reset();
        
        canvas = new Canvas(prev);
        canvas.drawColor(transparent);
        // Left-pointing triangle. Its depth stays inside the square width.
        path.moveTo(0, width / 2);
        path.lineTo(height, 0);
        path.lineTo(height, width);
        path.lineTo(0, width / 2);
        path.close();
        canvas.drawPath(path, paint);
        path.reset();

        canvas = new Canvas(next);
        canvas.drawColor(transparent);
        path.moveTo(width, width / 2);
        path.lineTo(width - height, 0);
        path.lineTo(width - height, width);
        path.lineTo(width, width / 2);
        path.close();
        canvas.drawPath(path, paint);
        
        ImageButton ib = (ImageButton)findViewById(R.id.btn_disable);
        ib.setBackgroundColor(transparent);
        ib.setImageBitmap(disable);
        ib.invalidate();
        
        ib = (ImageButton)findViewById(R.id.btn_reverse);
        ib.setBackgroundColor(transparent);
        ib.setImageBitmap(reverse);
        ib.invalidate();
        
        ib = (ImageButton)findViewById(R.id.prev_button);
        ib.setBackgroundColor(transparent);
        ib.setImageBitmap(prev);
        ib.invalidate();
        
        ib = (ImageButton)findViewById(R.id.forward_button);
        ib.setBackgroundColor(transparent);
        ib.setImageBitmap(next);
        ib.invalidate();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers with the application's activity list while resumed; removal happens only in
		// onDestroy.
		HIMSApplication.pushActivity(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HIMSApplication.removeActivity(this);
	}
	
	/**
	 * Speaks the confirmation text right after the dialog is shown. Only Yes returns result 2 and
	 * finishes; No just dismisses the dialog.
	 */
	public void shwoAlert() {

		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Delete Image")
				.setMessage( HimsUtils.getString(R.string.dlg_disable_msg) )
				.setPositiveButton(HimsUtils.getString(R.string.dlg_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
									Intent intent = getIntent();
									intent.putExtra("result", 2);
									intent.putExtra("letter",0);
									intent.putExtra("bg",0);
									setResult(RESULT_OK, intent);
									finish();
								
							}
						}).setNegativeButton(HimsUtils.getString(R.string.dlg_no), null).show();
		PacketOptions.sendTTS(HimsUtils.getString(R.string.dlg_disable_msg));
	}
	@Override
	public void onClick(View v) {				
		if(v.getId() == R.id.prev_button){
			setPrevColor(mBGColor);
		}  else if(v.getId() == R.id.forward_button){
			setforwrdColor(mBGColor);
		} else if(v.getId() == R.id.btn_disable){
			shwoAlert();
		} else if(v.getId() == R.id.btn_reverse){
			// grayscale letters cannot be swapped with the background
			if(HimsUtils.getColorIdx(mLetterColor) == HIMSValues.VAL_COLOR_GRAYSCALE) 
				return;
			int tmpColor = mLetterColor;
			mLetterColor = mBGColor;
			mBGColor = tmpColor;			
			mTextView.setTextColor(mLetterColor);
			mTextView.setBackgroundColor(mBGColor);	
			// Redraws the arrows because the letter color just changed.
			setButtonImage(mLetterColor);
		} else if(v.getId() == R.id.ok){
			Intent intent = getIntent();
			intent.putExtra("result", 1);
			// OK returns color indices rather than raw color values.
			intent.putExtra("bg", HimsUtils.getColorIdx(mBGColor));
			intent.putExtra("letter", HimsUtils.getColorIdx(mLetterColor) );
			setResult(RESULT_OK, intent);
			finish();
		} else if(v.getId() == R.id.undo){
			Intent intent = getIntent();
			intent.putExtra("result", 0);
			// Undo hands back the position the screen was started with.
			intent.putExtra("position", mPosition);
			setResult(RESULT_OK, intent);
			finish();
		} else if(v.getId() == R.id.cancel){
			setResult(RESULT_CANCELED);
			PacketOptions.sendTTS(HimsUtils.getString(R.string.dlg_cancel));
			finish();
		}		
	}
	
	public void bgColorTTS(){
		String bgColor = HimsUtils.getString(R.string.bg_text)+" ";
		// Indices 0 to 10 each add a spoken name; any other index speaks only the prefix.
		int index = HimsUtils.getColorIdx(mBGColor);		
		switch(index){
			case 0:
				bgColor +=HimsUtils.getString(R.string.disable);
				break;
			case 1:
				bgColor +=HimsUtils.getString(R.string.natural_color);
				break;
			case 2:
				bgColor +=HimsUtils.getString(R.string.black);
				break;
			case 3:
				bgColor +=HimsUtils.getString(R.string.white);
				break;
			case 4:
				bgColor +=HimsUtils.getString(R.string.red);
				break;
			case 5:
				bgColor +=HimsUtils.getString(R.string.green);
				break;
			case 6:
				bgColor +=HimsUtils.getString(R.string.blue);
				break;
			case 7:
				bgColor +=HimsUtils.getString(R.string.cyan);
				break;
			case 8:
				bgColor +=HimsUtils.getString(R.string.magenta);
				break;
			case 9:
				bgColor +=HimsUtils.getString(R.string.yellow);
				break;
			case 10:
				bgColor +=HimsUtils.getString(R.string.grayscale);
				break;
		}
		PacketOptions.sendTTS(bgColor);
	}
	
	/**
	 * Steps the background one entry back in mColors, then takes one more step if it landed on the
	 * letter color; it always returns 0. If bgcolor is not in the table, mBGColor keeps its old
	 * value going into the collision check.
	 */
	public int setPrevColor(int bgcolor){
		
		int index = HimsUtils.getColorIdx(mLetterColor);
		// selectable background colors start at index 2 and wrap around
		for(int i = 0; i < mColors.length ; i++){
			if(mColors[i] == bgcolor)
			{
				// Index 0 is outside the cycle and enters it at index 2; index 1 wraps like index 2.
				if(i == 0){
					mBGColor = mColors[2];
				}
				else if(i == 1 || i == 2){
					mBGColor = mColors[mColors.length -1];
				} else {
					mBGColor = mColors[i - 1];
				}
				break;
			}
		}
		// Here the letter's index equals the landed index, so stepping back from it moves past the
		// letter. For example, background 4 with letter 3 lands on 3 first, then moves to 2; a
		// letter at 2 wraps to the last entry.
		if(mLetterColor == mBGColor){			
			if(index == 2){
				mBGColor = mColors[mColors.length - 1];
			}
			else{
				mBGColor = mColors[index - 1];
			}				
		}
			
		mTextView.setBackgroundColor(mBGColor);	
		bgColorTTS();		
		return 0;
	}
	
	/**
	 * Same as setPrevColor but forward: the last entry and index 0 both continue at 2, and any
	 * other index moves to i + 1.
	 */
	public int setforwrdColor(int bgcolor){
		int index = HimsUtils.getColorIdx(mLetterColor);
		for(int i = 0;i < mColors.length ; i++){
			if(mColors[i] == bgcolor)
			{
				if(i == mColors.length -1){
					mBGColor = mColors[2];
				} else if(i == 0){
					mBGColor = mColors[2];
				} else {
					mBGColor = mColors[i + 1];
				}
				break;
			}
		} 
		// Example: background 3 with letter 4 first lands on 4, then moves on to 5.
		if(mLetterColor == mBGColor){	
			// When the letter color is the last entry, the skip wraps to index 2.
			if(index != mColors.length -1)
				mBGColor = mColors[index + 1];
			else
				mBGColor = mColors[2];
		}
		mTextView.setBackgroundColor(mBGColor);	
		bgColorTTS();		
		return 0;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Back reports a cancel like the cancel button but without speech. Returning false after
		// finish leaves the key marked as not consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(RESULT_CANCELED);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
