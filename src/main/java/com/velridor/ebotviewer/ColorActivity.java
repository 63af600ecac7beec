/*
 * Lets the user pick a letter color for a preview text against a background color, speaks each
 * choice through PacketOptions.sendTTS, and hands the choice back to the caller through setResult.
 * onCreate reads the starting colors, the position and the "one" title from the launching intent.
 * The previous and next buttons step mLetterColor through HimsResManager.mColors while avoiding
 * the background color, and the reverse button swaps letter and background. After every letter
 * change, setButtonImage redraws the four triangle arrow images in the current letter color. OK,
 * cancel, back and the disable dialog's yes button each finish the activity with a result, whose
 * extras depend on whether the letter is grayscale.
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

public class ColorActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Shared palette from HimsResManager. The stepping code finds colors in it by value and treats
	 * positions 0, 2, 3 and the last entry specially.
	 */
	private int[] mColors;
	private Button mBtnUndo;
	private int mBGColor, mLetterColor;
	/**
	 * Row position from the "position" extra, 0 when absent. It is returned unchanged in the OK
	 * result, and a value of 0 hides the disable button.
	 */
	private int mPosition;
	TextView mTextView;
	/**
	 * Holds the "one" extra, or "none" when the extra is absent. "Select 1" removes the disable
	 * controls and makes the OK result carry select1 "true".
	 */
	String mTitle;	// select1 title check
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);
        
        /* write the name of the selected menu */
        View view;
        HIMSMenuItem menu = HIMSApplication.getSelectMenu(1);
        if( menu != null ) {
        	TextView text;
        	text = (TextView) findViewById(R.id.text_menu);
        	text.setText(menu.getMenu());
        }
        
        mTextView = (TextView) findViewById(R.id.color);
        
        //btn_disable
        view = findViewById(R.id.btn_disable);
        view.setOnClickListener(this);
        
       
    	// Position 0 hides the disable button but keeps its space (INVISIBLE), unlike the Select 1
    	// case below, which removes it with GONE.
    	mPosition = getIntent().getIntExtra("position", 0);
        if(mPosition == 0) {
        	view.setVisibility(View.INVISIBLE);
	    } 
        //btn_ok
        view = findViewById(R.id.ok);
        view.setOnClickListener(this);
        //btn_undo
        mBtnUndo = (Button) findViewById(R.id.undo);
        // The undo button is hidden here and gets no click listener.
        mBtnUndo.setVisibility(View.INVISIBLE);
        //btn_cancel
        view = findViewById(R.id.cancel);
        view.setOnClickListener(this);
        
        mColors = HimsResManager.mColors;
        Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			
			mLetterColor = bundle.getInt("letter");
			mBGColor = bundle.getInt("bg");		
			
			//selectmode check
			mTitle = bundle.getString("one", "none");
			if (mTitle.equals("Select 1")){
				findViewById(R.id.btn_disable).setVisibility(View.GONE);
		        findViewById(R.id.disableBar).setVisibility(View.GONE);
			}
			
			// When the incoming background's color index is grayscale or disable, the background
			// falls back to mColors[3]. That replaced value is also what the non-grayscale OK
			// result returns as "bg".
			if(HimsUtils.getColorIdx(mBGColor)==HIMSValues.VAL_COLOR_GRAYSCALE || HimsUtils.getColorIdx(mBGColor)==HIMSValues.VAL_COLOR_DISABLE) mBGColor=mColors[3];
			mTextView.setTextColor(mLetterColor);
			mTextView.setBackgroundColor(mBGColor);		
			textColorTTS();
		}			
        // Runs even when there are no extras, in which case mLetterColor is still 0 and the arrows
        // are painted with color value 0.
        setButtonImage(mLetterColor);
	}
	
	//draw image method
	private void setButtonImage(int letter){
		// Each arrow bitmap is a square one seventh of the value Utils.getScreenSize(false, ...)
		// returns. imageHeight is the height of an equilateral triangle with that side, e.g. size
		// 140 gives 140*0.866 = 121 after truncation.
		int size = Utils.getScreenSize(false, getApplicationContext())/7;
		int imageHeight = (int) (size*Math.sqrt(3)/2);
		Bitmap bit_tri_top = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Bitmap bit_tri_bottom = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Bitmap bit_tri_prev = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Bitmap bit_tri_next = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		
		Path pathTop = new Path();
		Path pathBottom = new Path();
		Path pathPrev = new Path();
		Path pathNext = new Path();
		
		Paint pt = new Paint();
		pt.setStyle(Paint.Style.FILL);
		pt.setColor(letter);
		pt.setAntiAlias(true);
		pt.setFilterBitmap(true);
		pt.setDither(true);
		
		int off_x = 10;
		// Integer math makes off_y equal to off_x: 10*105/100 = 1050/100 = 10.
		int off_y = off_x*105/100;
		
		// Fully transparent, so only the filled triangle shows, both on the bitmap and on the
		// button behind it.
		int bg = Color.argb(0,0,0,0);
		
		Canvas tri_top = new Canvas(bit_tri_top);
		tri_top.drawColor(bg);
		// Upward triangle with its apex at the top centre pushed down by off_x and its base across
		// the full width. With size 140 the points are (70,10), (0,131) and (140,131).
		pathTop.moveTo(size/2, off_x);
		pathTop.lineTo(0, imageHeight+off_y);
		pathTop.lineTo(size, imageHeight+off_y);
		pathTop.lineTo(size/2, off_x);
		pathTop.close();	
		tri_top.drawPath(pathTop, pt);
		pathTop.reset();
		
		Canvas tri_bottom = new Canvas(bit_tri_bottom);
		tri_bottom.drawColor(bg);
		// Vertical mirror of the top triangle. For size 140 the apex is at (70,130) and the base
		// at y = 140-121-10 = 9.
		pathBottom.moveTo(size/2, size-off_x);
		pathBottom.lineTo(0, size-imageHeight-off_y);
		pathBottom.lineTo(size, size-imageHeight-off_y);
		pathBottom.lineTo(size/2, size-off_x);
		pathBottom.close();	
		tri_bottom.drawPath(pathBottom, pt);
		pathBottom.reset();
		
		Canvas tri_prev = new Canvas(bit_tri_prev);
		tri_prev.drawColor(bg);
		// Left-pointing triangle with its tip at the centre of the left edge and its base
		// imageHeight pixels to the right, spanning the full bitmap height.
		pathPrev.moveTo(0, size/2);
		pathPrev.lineTo(imageHeight, 0);
		pathPrev.lineTo(imageHeight, size);
		pathPrev.lineTo(0, size/2);
		pathPrev.close();	
		tri_prev.drawPath(pathPrev, pt);
		pathPrev.reset();
		
		Canvas tri_next = new Canvas(bit_tri_next);
		tri_next.drawColor(bg);
		// Right-pointing mirror of the previous triangle: tip at the centre of the right edge,
		// base at x = size-imageHeight.
		pathNext.moveTo(size, size/2);
		pathNext.lineTo(size-imageHeight, 0);
		pathNext.lineTo(size-imageHeight, size);
		pathNext.lineTo(size, size/2);
		pathNext.close();	
		tri_next.drawPath(pathNext, pt);
		pathNext.reset();
		
		// The top triangle goes on the disable button and the bottom one on the reverse button, so
		// all four arrows follow the letter color each time this runs.
		ImageButton image = (ImageButton) findViewById(R.id.btn_disable);
		image.setBackgroundColor(bg);
		image.setImageBitmap(bit_tri_top); 
		image.invalidate();
		
		image = (ImageButton) findViewById(R.id.btn_reverse);
		image.setBackgroundColor(bg);
		image.setImageBitmap(bit_tri_bottom); 
		image.invalidate();
		
		image = (ImageButton) findViewById(R.id.prev_button);
		image.setBackgroundColor(bg);
		image.setImageBitmap(bit_tri_prev); 
		image.invalidate();
		
		image = (ImageButton) findViewById(R.id.forward_button);
		image.setBackgroundColor(bg);
		image.setImageBitmap(bit_tri_next); 
		image.invalidate();
	}

    @Override
    public void onResume() {
        super.onResume();
       
    }
    
    @Override
    public void onStop() {
    	super.onStop();

    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		// Removes this activity from HIMSApplication when it is destroyed.
		HIMSApplication.removeActivity(this);
	}
    
    /**
     * Asks for confirmation before disabling. Only the positive button ends the activity; the
     * negative button just closes the dialog.
     */
    public void shwoAlert() {
		
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(getString(R.string.disable))
		.setMessage(HimsUtils.getString(R.string.dlg_disable_msg))
		.setPositiveButton(HimsUtils.getString(R.string.dlg_yes), new
				
                DialogInterface.OnClickListener( ) {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	
                    	Intent bgIntent = getIntent();
                		// Letter and background are stored as byte extras of value 0 on the
                		// launching intent, which is then returned with RESULT_OK.
                		bgIntent.putExtra("letter", (byte)0);
                		bgIntent.putExtra("bg", (byte)0);
                		setResult(RESULT_OK, bgIntent);
                		finish();
                    }
                }
                )
                .setNegativeButton(HimsUtils.getString(R.string.dlg_no), null)
                .show();
		// Spoken right after show(), before the user has made a choice.
		PacketOptions.sendTTS(HimsUtils.getString(R.string.dlg_disable_msg));
    	
    }

	/**
	 * Dispatches by view id. Previous and next step mLetterColor and then redraw the arrows in the
	 * new color.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.prev_button){
			setPrevColor(mLetterColor);
			setButtonImage(mLetterColor);
		}else if(v.getId()==R.id.forward_button){
			setforwrdColor(mLetterColor);
			setButtonImage(mLetterColor);
		}else if(v.getId()==R.id.btn_disable){
			shwoAlert();			
		}else if(v.getId()==R.id.btn_reverse){
			// No swap happens while the letter's color index is grayscale. Otherwise letter and
			// background trade places, and the preview and the arrows are redrawn.
			int pos = HimsUtils.getColorIdx(mLetterColor);
			if(pos!=HIMSValues.VAL_COLOR_GRAYSCALE){
				int buff = mLetterColor;
				mLetterColor = mBGColor;
				mBGColor = buff;
				
				mTextView.setTextColor(mLetterColor);
				mTextView.setBackgroundColor(mBGColor);

				setButtonImage(mLetterColor);
				}
			}		
		
			else if(v.getId()==R.id.cancel){
			setResult(RESULT_CANCELED);
			PacketOptions.sendTTS(HimsUtils.getString(R.string.dlg_cancel));
			finish();
		}else if(v.getId()==R.id.ok){
			// A grayscale letter returns index 10 for both letter and background with result 0.
			// Any other letter returns the raw color values with result 1. In both cases select1
			// is "true" only in Select 1 mode.
			if(HimsUtils.getColorIdx(mLetterColor)==HIMSValues.VAL_COLOR_GRAYSCALE){
				
				Intent bgIntent = getIntent();
  	    	    bgIntent.putExtra("position",mPosition);  	    	   
  	    	    bgIntent.putExtra("letter", 10);
  	    		bgIntent.putExtra("bg", 10);		
  	    		bgIntent.putExtra("result", 0);
  	    		bgIntent.putExtra("select1","false");
  	    		//selectmode check
  	    		if (mTitle.equals("Select 1")){
	  	            bgIntent.putExtra("select1","true");
  	    		}
  	        setResult(RESULT_OK, bgIntent );
  	        finish();	
			}else{
				// This intent is not started here; it is passed to setResult, so the caller
				// receives its extras.
				Intent bgIntent = new Intent(this, BGColorActivity.class);
  	    	    bgIntent.putExtra("position",mPosition);  	    	   
  	    	    bgIntent.putExtra("letter", mLetterColor);
  	    		bgIntent.putExtra("bg", mBGColor);		
  	    		bgIntent.putExtra("result", 1);
  	    		bgIntent.putExtra("select1","false");
  	    		//selectmode check
  	    		if (mTitle.equals("Select 1")){
	  	            bgIntent.putExtra("select1","true");
  	    		}
  	    		
  	    		setResult(RESULT_OK, bgIntent );
  	    		finish();
			}
		}		
	}
	
	/**
	 * Speaks the letter_text label followed by the name for the letter's color index, 0 to 10. Any
	 * other index speaks the label alone.
	 */
	public void textColorTTS(){
		String text = HimsUtils.getString(R.string.letter_text)+" ";
	    int pos = HimsUtils.getColorIdx(mLetterColor);
	    
		switch(pos){
		case 0:
			text += HimsUtils.getString(R.string.disable);
	    	break;
		case 1:
			text += HimsUtils.getString(R.string.natural_color);
	    	break;
		case 2:
	    	text += HimsUtils.getString(R.string.black);
	    	break;
		case 3:
	    	text += HimsUtils.getString(R.string.white);
	    	break;
		case 4:
	    	text += HimsUtils.getString(R.string.red);
	    	break;
		case 5:
	    	text += HimsUtils.getString(R.string.green);
			break;
		case 6:
	    	text += HimsUtils.getString(R.string.blue);
	    	break;
		case 7:
	    	text += HimsUtils.getString(R.string.cyan);
	    	break;
		case 8:
			text += HimsUtils.getString(R.string.magenta);
	    	break;
		case 9:
	    	text += HimsUtils.getString(R.string.yellow);
	    	break;
		case 10:
	    	text += HimsUtils.getString(R.string.grayscale);
	    	break;
		}
		PacketOptions.sendTTS(text);
	}
	
	/**
	 * Steps mLetterColor one place back in mColors. From position 2 it wraps to the last entry,
	 * and from 0 it goes to 2, so with 11 entries starting at 5 the order is 4, 3, 2, 10, 9. A
	 * color not found in mColors leaves mLetterColor unchanged, and the return value is always 0.
	 */
	public int setPrevColor(int color) {
		int i;
		for (i = 0; i < mColors.length; i++) {
			if (mColors[i] == color) {
				if (i == 0) {
					mLetterColor = mColors[2];
				} else if (i == 2) {
					mLetterColor = mColors[mColors.length - 1];
				}
				else {
					mLetterColor = mColors[i - 1];
				}
				break;	
			}
		}
		
		// If the new letter equals the background, it steps again using the background's color
		// index as a position: index 2 wraps to the last entry, and any other index takes the
		// entry below it.
		if (mLetterColor ==  mBGColor) {
			color = HimsUtils.getColorIdx(mBGColor);
			if (color == 2) {
				mLetterColor = mColors[mColors.length - 1];
			} else {
				mLetterColor = mColors[color - 1];
			}
		}
		mTextView.setTextColor(mLetterColor);
		textColorTTS();
		
		return 0;
	}
	
	/**
	 * Steps mLetterColor one place forward. The last entry wraps to position 2 and position 0
	 * jumps to 3, so with 11 entries starting at 8 the order is 9, 10, 2. Unknown colors leave it
	 * unchanged, and the return value is always 0.
	 */
	public int setforwrdColor(int color) {
		int i;
		for (i = 0; i < mColors.length; i++) {
			if (mColors[i] == color) {
				if (i == mColors.length - 1) {
					mLetterColor = mColors[2];
				} else if (i == 0) {
					mLetterColor = mColors[i+3];
				}
				else {
					mLetterColor = mColors[i + 1];
				}
				break;	
			}
		}
		
		// If the new letter equals the background, it moves to one past the background's index.
		// When that index is the last position, the matching color is kept.
		if (mLetterColor ==  mBGColor) {
			color = HimsUtils.getColorIdx(mBGColor);
			if (color != mColors.length - 1) {
				mLetterColor = mColors[color + 1];
			}
		}
		mTextView.setTextColor(mLetterColor);
		textColorTTS();
		
		return 0;
	}

	/**
	 * Any non-OK result cancels this activity as well. For OK, result 1 replaces the letter extra
	 * with the color index of mLetterColor before passing the data back, result 2 passes it back
	 * unchanged, and any other value leaves this activity open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);  
		if (resultCode != RESULT_OK){
    	    Intent intent = getIntent();  	    
  	        setResult(RESULT_CANCELED, intent);
  	        finish();
    	}else{    		
    		Bundle bundle = data.getExtras();
    		if(bundle != null){
    			int ret = bundle.getInt("result");
    			if(ret==1){ 
    				data.putExtra("letter", HimsUtils.getColorIdx(mLetterColor));   
        			setResult(RESULT_OK, data );
           		 	finish();    			
    			}else if(ret==2){     				
    				setResult(RESULT_OK, data );
           		 	finish();
    			}    			
    		}    		    		
    	}
	}

	/**
	 * Back cancels and finishes, and ret stays false in that branch, so the key is still reported
	 * as not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			setResult(RESULT_CANCELED);
			finish();
		}
		else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
