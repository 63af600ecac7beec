/*
 * Static helpers for screen size, a quiet sleep, and state-dependent backgrounds and text colors
 * for buttons and marquee views. The drawable and color builders share one rule: the option
 * manager's selected color index, when above zero, picks a color key one lower, and that key's
 * color replaces the default unless it equals the grayscale value. Android matches states in the
 * order they are added, so pressed and selected or focused entries precede the enabled and
 * disabled ones.
 */
package com.velridor.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.velridor.ebotviewer.R;
import com.velridor.model.ColorItem;

public class Utils
{
	/**
	 * Returns the default display's width in pixels when bWidth is true, its height otherwise.
	 */
	public static int getScreenSize(boolean bWidth, Context context)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).
						getDefaultDisplay().getMetrics(metrics);
		if(bWidth) return metrics.widthPixels;
		return metrics.heightPixels;
	}
	
	/**
	 * Blocks the calling thread for time milliseconds; any exception, including an interrupt, is
	 * swallowed and the method simply returns.
	 */
	public static void sleep(int time)
	{
		try
		{
			Thread.sleep(time);
		}
		catch (Exception e)
		{
			
		}		
	}
	
	/**
	 * Builds a tab background with a 1-pixel black border whose pressed and selected states use
	 * the theme color, while disabled and enabled states use fixed resource colors.
	 */
	public static StateListDrawable getTabButtonBackgroundDrawable(Context context)
	{
    	int selColor = HimsOptionManager.getSelectedColor();
    	int back_color = context.getResources().getColor(R.color.hims_menu_button_pressed);
    	// Example: selColor 3 reads key index 2; if that key's background is grayscale, the
    	// pressed resource color stays.
    	if(selColor>0)
    	{
    		String key = HimsOptionManager.getColorKey(selColor-1);
    		int color = HimsOptionManager.getBGColor(key);
    		if(color != HIMSValues.VAL_COLOR_GRAYSCALE)
    		{
    			back_color = ColorItem.getColor(color);
    		}
    	}	
		float tabBtnRadius = Converter.dpToPx(context, 16);
		StateListDrawable bgDrawable = new StateListDrawable();		
		
		GradientDrawable drawPress = new GradientDrawable();
		drawPress.setStroke(1, Color.BLACK);
		drawPress.setColor(back_color);
		// Radii come in corner pairs starting top-left and going clockwise, so the top corners
		// stay square and the bottom two get the 16 dp radius.
		drawPress.setCornerRadii(new float[] { 0, 0, 0, 0, tabBtnRadius, tabBtnRadius, tabBtnRadius, tabBtnRadius });
		bgDrawable.addState(new int[] {android.R.attr.state_pressed}, drawPress);
		bgDrawable.addState(new int[] {android.R.attr.state_selected}, drawPress);
		
		GradientDrawable drawDisable = new GradientDrawable();
		drawDisable.setStroke(1, Color.BLACK);
		drawDisable.setColor(back_color);
		drawDisable.setCornerRadii(new float[] { 0, 0, 0, 0, tabBtnRadius, tabBtnRadius, tabBtnRadius, tabBtnRadius });
		// This second setColor replaces back_color, so only the disable resource color shows.
		drawDisable.setColor(context.getResources().getColor(R.color.hims_button_disable));
		bgDrawable.addState(new int[] {-android.R.attr.state_enabled}, drawDisable);
		
		GradientDrawable drawEnable = new GradientDrawable();
		drawEnable.setStroke(1, Color.BLACK);
		drawEnable.setColor(back_color);
		drawEnable.setCornerRadii(new float[] { 0, 0, 0, 0, tabBtnRadius, tabBtnRadius, tabBtnRadius, tabBtnRadius });
		drawEnable.setColor(context.getResources().getColor(R.color.hims_button));
		bgDrawable.addState(new int[] {android.R.attr.state_enabled}, drawEnable);
		
		return bgDrawable;
	}
	
	/**
	 * Same color choice as the tab background, but flat ColorDrawables without border or rounding.
	 */
	public static StateListDrawable getBackgroundDrawable(Context context)
	{
    	int selColor = HimsOptionManager.getSelectedColor();
    	int back_color = context.getResources().getColor(R.color.hims_menu_button_pressed);
    	if(selColor>0)
    	{
    		String key = HimsOptionManager.getColorKey(selColor-1);
    		int color = HimsOptionManager.getBGColor(key);
    		if(color != HIMSValues.VAL_COLOR_GRAYSCALE)
    		{
    			back_color = ColorItem.getColor(color);
    		}
    	}	
		
		StateListDrawable bgDrawable = new StateListDrawable();
		ColorDrawable colorDrawable = null;
		// A fresh ColorDrawable is made for each state so each state keeps its own color.
		colorDrawable = new ColorDrawable();
		
		colorDrawable.setColor(back_color);
		bgDrawable.addState(new int[] {android.R.attr.state_pressed}, colorDrawable);
		bgDrawable.addState(new int[] {android.R.attr.state_selected}, colorDrawable);
		
		colorDrawable = new ColorDrawable();
		colorDrawable.setColor(context.getResources().getColor
							(R.color.hims_menu_button_disable));
		bgDrawable.addState(new int[] {-android.R.attr.state_enabled}, 
							colorDrawable); // disabled state
		
		colorDrawable = new ColorDrawable();
		colorDrawable.setColor(context.getResources().getColor
							(R.color.hims_menu_button_enable));
		bgDrawable.addState(new int[] {android.R.attr.state_enabled}, 
						colorDrawable); // enabled state
		return bgDrawable;
	}
	
	/**
	 * Like getBackgroundDrawable, except the theme color applies to focused rather than selected
	 * views.
	 */
	public static StateListDrawable getMarqueeBackgroundDrawable(Context context)
	{
    	int selColor = HimsOptionManager.getSelectedColor();
    	int back_color = context.getResources().getColor(R.color.hims_menu_button_pressed);
    	if(selColor>0)
    	{
    		String key = HimsOptionManager.getColorKey(selColor-1);
    		int color = HimsOptionManager.getBGColor(key);
    		if(color != HIMSValues.VAL_COLOR_GRAYSCALE)
    		{
    			back_color = ColorItem.getColor(color);
    		}
    	}	
		
		StateListDrawable state_list_drawable = new StateListDrawable();
		ColorDrawable colorDrawable = null;
		colorDrawable = new ColorDrawable();
		
		colorDrawable.setColor(back_color);
		state_list_drawable.addState(new int[] {android.R.attr.state_pressed}, colorDrawable);
		state_list_drawable.addState(new int[] {android.R.attr.state_focused}, colorDrawable);
		
		colorDrawable = new ColorDrawable();
		colorDrawable.setColor(context.getResources().getColor
							(R.color.hims_menu_button_disable));
		state_list_drawable.addState(new int[] {-android.R.attr.state_enabled}, 
							colorDrawable); // disabled state
		
		colorDrawable = new ColorDrawable();
		colorDrawable.setColor(context.getResources().getColor
							(R.color.hims_menu_button_enable));
		state_list_drawable.addState(new int[] {android.R.attr.state_enabled}, 
						colorDrawable); // enabled state
		return state_list_drawable;
	}
	
	/**
	 * Text colors for menu buttons: the theme text color, white by default, when enabled and
	 * pressed or selected.
	 */
	public static ColorStateList getTextColorlist(Context context)
	{
    	int selColor = HimsOptionManager.getSelectedColor();
    	int str_color = Color.WHITE;
		if(selColor>0)
    	{
    		String key = HimsOptionManager.getColorKey(selColor-1);
    		int color = HimsOptionManager.getTextColor(key);
    		if(color != HIMSValues.VAL_COLOR_GRAYSCALE)
    		{
    			str_color = ColorItem.getColor(color);
    		}
    	}	

		// Colors line up by index with the state sets below; an enabled view that is neither
		// pressed nor selected falls through to black, and any disabled view gets the muted blue
		// rgb(70, 101, 140).
		int [] colors = 
		{
				str_color, // pressed
				str_color, // selected
				Color.BLACK,
				Color.rgb(70, 101, 140)
		};
		
		int [][] states = new int [][]{
				new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed},
				new int[] {android.R.attr.state_enabled, android.R.attr.state_selected},
                new int[] {android.R.attr.state_enabled},
                new int[] {-android.R.attr.state_enabled}
		};
		return new ColorStateList(states, colors);
	}
	
	/**
	 * Same as getTextColorlist with focused in place of selected, for marquee views.
	 */
	public static ColorStateList getMarqueeTextColorlist(Context context)
	{
    	int selColor = HimsOptionManager.getSelectedColor();
    	int str_color = Color.WHITE;
		if(selColor>0)
    	{
    		String key = HimsOptionManager.getColorKey(selColor-1);
    		int color = HimsOptionManager.getTextColor(key);
    		if(color != HIMSValues.VAL_COLOR_GRAYSCALE)
    		{
    			str_color = ColorItem.getColor(color);
    		}
    	}	

		int [] colors = 
		{
				str_color, // pressed
				str_color, // focused
				Color.BLACK,
				Color.rgb(70, 101, 140)
		};
		
		int [][] states = new int [][]{
				new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed},
				new int[] {android.R.attr.state_enabled, android.R.attr.state_focused},
                new int[] {android.R.attr.state_enabled},
                new int[] {-android.R.attr.state_enabled}
		};
		return new ColorStateList(states, colors);
	}
}
