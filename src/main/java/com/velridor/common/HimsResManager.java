/*
 * Builds the tab menus from parallel string and int array resources and stores them in a static
 * map keyed by the tab's title string id. `loadTabMenus` picks the arrays by app version and the
 * `CameraMode` option, so it should run after the options are loaded and again whenever the camera
 * mode changes. `getMenu` refreshes the check state of two option items from the current options
 * each time the options tab is requested. `loadSaveImage` builds a submenu from whichever save
 * type is currently selected.
 */
package com.velridor.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.velridor.ebotviewer.R;
import com.velridor.model.HIMSMenuItem;
import com.velridor.utils.HimsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HimsResManager
{

	/**
	 * Read once, when the class is first loaded.
	 */
	public static int []mColors = HimsUtils.getIntArray(R.array.hims_color_entries);  
	@SuppressLint("UseSparseArrays")
	public static Map<Integer, List<HIMSMenuItem>> mListMenu = new HashMap<Integer, List<HIMSMenuItem>>();

	public static void initResource(Context context)
	{
		loadTabMenus();
	}
	
	/**
	 * Sets the checked flag of item 10004 from `FocusLock` and item 10009 from `VoiceGuide` on the
	 * stored list itself, so every holder of that list sees the change. An unknown tab id returns
	 * null; for the options tab, a null list throws in the loop.
	 */
	public static List<HIMSMenuItem> getMenu(int resid){
		List<HIMSMenuItem> list = mListMenu.get(resid);
		if(R.string.tab_options == resid){
			for(HIMSMenuItem item : list){
				if(item.getID()==10004){
					item.setChecked(HimsOptionManager.getBoolValue("FocusLock"));
				}else if(item.getID()==10009){
					Log.i("res","VoiceGuide="+HimsOptionManager.getBoolValue("VoiceGuide"));
					item.setChecked(HimsOptionManager.getBoolValue("VoiceGuide"));
				}
			}
			return list;
		}else{
			return list;
		}
	}
	
	@SuppressLint("UseSparseArrays")
	public static void loadTabMenus()
	{

		// A fresh map replaces the old one, so menus from a previous camera mode do not linger.
		if (mListMenu != null)
		{
			mListMenu.clear();
			mListMenu = null;
			mListMenu = new HashMap<Integer, List<HIMSMenuItem>>();
		}
		int camMode = HimsOptionManager.getIntValue("CameraMode");
		// The Ebot build adds options, OCR and save tabs, while the other build adds only options
		// and OCR, so `getMenu(R.string.tab_save)` returns null there.
		if(HIMSApplication.getVersion() == HIMSValues.VER_EBOT){
			loadEbotMenus(camMode);
		}else{
			loadEbotLiteMenus(camMode);
		}
	}
	
	public static void loadEbotMenus(int camMode){
		if(camMode ==HIMSValues.VAL_CAMERA_MODE_DISTANCE){
			mListMenu.put(R.string.tab_options, loadMenu(R.array.menu_tab_options_entries, R.array.menu_tab_options_entrytypes,
					R.array.menu_tab_options_ids, R.drawable.arrow));
		}else{
			mListMenu.put(R.string.tab_options, loadMenu(R.array.menu_tab_options_nearview_entries, R.array.menu_tab_options_nearview_entrytypes,
					R.array.menu_tab_options_nearview_ids, R.drawable.arrow));
		}
		
		mListMenu.put(R.string.tab_ocr, loadMenu(R.array.menu_tab_ocr_entries, R.array.menu_tab_ocr_entrytypes,
				R.array.menu_tab_ocr_ids, R.drawable.arrow));
		
		mListMenu.put(R.string.tab_save, loadMenu(R.array.menu_tab_save_entries,R.array.menu_tab_save_entrytypes, R.array.menu_tab_save_ids,
				R.drawable.arrow));
		
	}
	
	public static void loadEbotLiteMenus(int camMode){
		
		if(camMode ==HIMSValues.VAL_CAMERA_MODE_DISTANCE){
			mListMenu.put(R.string.tab_options, loadMenu(R.array.menu_tab_options_lite_entries, R.array.menu_tab_options_lite_entrytypes,
					R.array.menu_tab_options_lite_ids, R.drawable.arrow));
		
		}else{
			mListMenu.put(R.string.tab_options, loadMenu(R.array.menu_tab_options_nearview_lite_entries, R.array.menu_tab_options_nearview_lite_entrytypes,
					R.array.menu_tab_options_nearview_lite_ids, R.drawable.arrow));
			
		}
		mListMenu.put(R.string.tab_ocr, loadMenu(R.array.menu_tab_ocr_lite_entries, R.array.menu_tab_ocr_lite_entrytypes,
				R.array.menu_tab_ocr_lite_ids, R.drawable.arrow));

	}
	
	/**
	 * The type, id and label arrays are read in parallel by index, so the type and id arrays must
	 * be at least as long as the labels or indexing throws. A "check" type gets 1 as its resource
	 * value, "image" gets the arrow drawable and any other type gets 0.
	 */
	public static List<HIMSMenuItem> loadMenu(int resList, int resType, int resID, int resOption)
	{
		List<HIMSMenuItem> listMenu = new ArrayList<HIMSMenuItem>();
		String[] menu = HimsUtils.getStringArray(resList);
		String[] itemType = HimsUtils.getStringArray(resType);
		int[] menuid = HimsUtils.getIntArray(resID);
		int resid = 0;
		for (int i = 0; i < menu.length; i++)
		{
			if("check".equals(itemType[i])){
				resid = 1;
			}else if("image".equals(itemType[i])){
				resid = R.drawable.arrow;
			}else{
				resid =0;
			}
			HIMSMenuItem item = new HIMSMenuItem(menu[i], itemType[i], menuid[i], resid);
			listMenu.add(item);
		}
		return listMenu;
	}
	
	/**
	 * Every item gets the type "none" and the same `resOption` resource.
	 */
	public static List<HIMSMenuItem> loadMenu(int resList, int resID, int resOption)
	{
		List<HIMSMenuItem> listMenu = new ArrayList<HIMSMenuItem>();
		String[] menu = HimsUtils.getStringArray(resList);
		int[] menuid = HimsUtils.getIntArray(resID);
		for (int i = 0; i < menu.length; i++)
		{
			HIMSMenuItem item = new HIMSMenuItem(menu[i], "none", menuid[i], resOption);
			listMenu.add(item);
		}
		return listMenu;
	}

	/**
	 * Like the three-argument form, but every item takes the caller's type.
	 */
	public static List<HIMSMenuItem> loadMenu(int resList, String type,int resID, int resOption)
	{
		List<HIMSMenuItem> listMenu = new ArrayList<HIMSMenuItem>();
		String[] menu = HimsUtils.getStringArray(resList);
		int[] menuid = HimsUtils.getIntArray(resID);
		for (int i = 0; i < menu.length; i++)
		{
			HIMSMenuItem item = new HIMSMenuItem(menu[i], type, menuid[i], resOption);
			listMenu.add(item);
		}
		return listMenu;
	}

	/**
	 * Picks image, OCR or video save entries by the id of the menu selected at level 1 (30001,
	 * 30002 or 30003). Any other id leaves `menu` null, and the loop then throws
	 * `NullPointerException`.
	 */
	public static List<HIMSMenuItem> loadSaveImage()
	{
		HIMSMenuItem item = HIMSApplication.getSelectMenu(1);
		List<HIMSMenuItem> listMenu = new ArrayList<HIMSMenuItem>();
		String[] menu = null;
		int[] menuid = null;

		if (item.getID() == 30001)
		{
			menu = HimsUtils.getStringArray(R.array.tab_save_image_entries);
			menuid = HimsUtils.getIntArray(R.array.tab_save_image_ids);
		}
		else if (item.getID() == 30002)
		{
			menu = HimsUtils.getStringArray(R.array.tab_save_ocr_entries);
			menuid = HimsUtils.getIntArray(R.array.tab_save_ocr_ids);
		}
		else if (item.getID() == 30003)
		{
			menu = HimsUtils.getStringArray(R.array.tab_save_video_entries);
			menuid = HimsUtils.getIntArray(R.array.tab_save_video_ids);
		}

		for (int i = 0; i < menu.length; i++)
		{
			item = new HIMSMenuItem(menu[i], "none", menuid[i]);
			listMenu.add(item);
		}

		return listMenu;
	}

}
