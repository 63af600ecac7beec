/*
 * Keeps all app options in one static map from option name to string value, filled from text in a
 * `<key>K</key><value>V</value>` form. The text comes either line by line from a raw resource or
 * from a byte buffer. The typed getters convert the stored strings on every read and fall back to
 * defaults. Most camera-related getters and setters pick a `Near_` or `Distance_` key by the
 * current `CameraMode` entry, so changing that entry switches which set of values they use.
 * Subclasses supply the init, file read/write and packet-saving steps.
 */
package com.velridor.common;

import android.content.Context;
import android.util.Log;

import com.velridor.net.HIMSPacket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HimsOptionManager
{
	/**
	 * `Class.toString()` includes the "class " prefix, so log lines carry the fully qualified name
	 * with that prefix.
	 */
	static final String TAG = HimsOptionManager.class.toString();
	static final String KEY_ELEMENT_START = "<key>";
	static final String KEY_ELEMENT_END = "</key>";

	static final String VALUE_ELEMENT_START = "<value>";
	static final String VALUE_ELEMENT_END = "</value>";

	/**
	 * Shared by every instance and every static method; values stay strings and are parsed each
	 * time a getter reads them.
	 */
	static Map<String, String> mMapConfig = new HashMap<String, String>();

	static List<HIMSPacket> mList = new ArrayList<HIMSPacket>();

	static final String KEY = "key";
	static final String VAlUE = "value";

	public abstract void initAll();

	public abstract void initOptions();

	public abstract void initOCR();

	public abstract void readFile();

	public abstract void writeFile();

	public abstract void savePackList(String filename, byte[] data);

	/**
	 * Decodes the resource as UTF-8 and passes each line that is not empty and not starting with
	 * '#' to `parseData(String)`, so each line must hold one whole key/value pair. On an
	 * `IOException` the entries parsed so far stay in the map.
	 */
	public void readRawFile(int rawid)
	{
		Context context = HIMSApplication.getContext();
		InputStream inStream = context.getResources().openRawResource(rawid);
		InputStreamReader inputReader = null;
		BufferedReader bufReader = null;

		if (inStream != null)
		{
			try
			{
				inputReader = new InputStreamReader(inStream, "utf-8");
				bufReader = new BufferedReader(inputReader);
				String line = null;
				while (true)
				{
					line = bufReader.readLine();
					if (!(line == null || line.isEmpty() || line
							.codePointAt(0) == '#'))
					{
						parseData(line);
					}
					// The null check comes after the filter above, which already skips a null
					// line, so the last null read only ends the loop.
					if (line == null) break;
				}

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The three objects are closed one by one, each in its own try, so a failing close
				// is logged and the remaining closes still run.
				if (inputReader != null) try
				{
					inputReader.close();
				}
				catch (IOException e)
				{

					e.printStackTrace();
				}
				if (bufReader != null) try
				{
					bufReader.close();
				}
				catch (IOException e)
				{

					e.printStackTrace();
				}
				if (inStream != null) try
				{
					inStream.close();
				}
				catch (IOException e)
				{

					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Decodes with the platform default charset and splits on "</value>", so each piece is
	 * "<key>K</key><value>V" plus whitespace. For example,
	 * "<key>Language</key><value>2</value>\n<key>CameraMode</key><value>1</value>" yields
	 * Language=2 and CameraMode=1. Pieces not starting with '<', such as trailing text after the
	 * last "</value>", are logged and skipped.
	 */
	public static void parseData(byte[] data)
	{
		String str = new String(data);
		String[] lines = str.split(VALUE_ELEMENT_END);
		String strKey;
		String strVal;
		int pos;
		for (int i = 0; i < lines.length; i++)
		{
			// Removing newlines lets a pair that spans several lines be read as one piece.
			lines[i] = lines[i].replace("\n", "");
			lines[i] = lines[i].trim();
			if (lines[i] == null || lines[i].isEmpty() || lines[i].charAt(0) != '<')
			{
				Log.i(TAG," miss option = "+lines[i]);
				continue;
			}
			// Splitting on "</key>" leaves "<key>K" and "<value>V", and the substrings drop the 5-
			// and 7-character start tags. A piece without "</key>" has no second element, and
			// reading `split[1]` throws.
			String[] split = lines[i].split(KEY_ELEMENT_END);
			pos = KEY_ELEMENT_START.length();
			strKey = split[0].substring(pos);
			pos = VALUE_ELEMENT_START.length();
			strVal = split[1].substring(pos);
			Log.d("","key.trim() = "+strKey.trim());
			mMapConfig.put(strKey.trim(), strVal.trim());
			// Matched case-insensitively; the value must be a decimal integer or `parseInt` throws
			// `NumberFormatException` before the locale changes, though the map entry is already
			// stored.
			if(strKey.trim().equalsIgnoreCase("Language"))
			{
				HIMSApplication.setLocale(Integer.parseInt(strVal.trim()));
			}
			
		}
	}

	/**
	 * Expects exactly one pair that ends with "</value>"; the value is cut by dropping the last 8
	 * characters. "<key>CameraMode</key><value>0</value>" gives key "CameraMode" and value "0".
	 * Text before "<key>" or after "</value>" shifts the cuts.
	 */
	public static void parseData(String data)
	{
		String strKey;
		String strVal;

		int pos;
		String[] split = data.split(KEY_ELEMENT_END);
		pos = KEY_ELEMENT_START.length();
		strKey = split[0].substring(pos);
		pos = VALUE_ELEMENT_START.length();
		strVal = split[1].substring(pos, split[1].length() - VALUE_ELEMENT_END.length());
		mMapConfig.put(strKey.trim(), strVal.trim());
	}

	/**
	 * Color entries are "TTBB" strings as written by `setColor`, where the first two digits are
	 * the text color and the rest are the background. "0312" gives text 3 here and background 12
	 * in `getBGColor`. A missing key throws `NullPointerException` here, unlike `getIntValue`.
	 */
	public static int getTextColor(String key)
	{
		int color = Integer.parseInt(mMapConfig.get(key).substring(0, 2));
		return color;
	}

	public static int getBGColor(String key)
	{
		int color = Integer.parseInt(mMapConfig.get(key).substring(2));
		return color;
	}

	public static int getSelectedColor()
	{
		int color;
		if (getCameraMode() == HIMSValues.VAL_CAMERA_MODE_NEAR)
		{
			color = getIntValue("Near_CurrentSelectColor");
		}
		else
		{
			color = getIntValue("Distance_CurrentSelectColor");
		}
		return color;
	}

	public static void setSelectedColor(int color)
	{
		if (getCameraMode() == HIMSValues.VAL_CAMERA_MODE_NEAR)
		{
			setData("Near_CurrentSelectColor", color);
		}
		else
		{
			setData("Distance_CurrentSelectColor", color);
		}
	}

	public static boolean getQuickChangeColor()
	{
		boolean value = false;
		if (getCameraMode() == HIMSValues.VAL_CAMERA_MODE_NEAR)
		{
			value = getBoolValue("Near_QuickColor");
		}
		else
		{
			value = getBoolValue("Distance_QuickColor");
		}
		return value;
	}

	public static void setQuickChangeColor(boolean value)
	{
		if (getCameraMode() == HIMSValues.VAL_CAMERA_MODE_NEAR)
		{
			setData("Near_QuickColor", value);
		}
		else
		{
			setData("Distance_QuickColor", value);
		}
	}

	/**
	 * Missing keys read as "" here, 0 in `getIntValue` and false in `getBoolValue`. A stored value
	 * that is not a number makes `getIntValue` throw `NumberFormatException`.
	 */
	public static String getStringValue(String key)
	{
		return mMapConfig.get(key) == null ? "" : mMapConfig.get(key);
	}

	public static int getIntValue(String key)
	{
		return mMapConfig.get(key) == null ? 0
				: Integer.parseInt(mMapConfig.get(key));
	}

	public static boolean getBoolValue(String key)
	{
		if (mMapConfig.get(key) == null) return false;

		// Only the exact strings "1" and "true" count as true; this matches the "true"/"false"
		// text that `setData(String, boolean)` stores.
		if ("1".equals(mMapConfig.get(key))
				|| "true".equals(mMapConfig.get(key))) return true;
		return false;
	}

	/**
	 * Every `Near_`/`Distance_` choice in this class goes through this value; an absent entry
	 * reads as 0.
	 */
	public static int getCameraMode()
	{
		return getIntValue("CameraMode");
	}

	/**
	 * Returns one text color per key of the current mode's key array, in the same order as
	 * `getBGColors`, so both arrays can be indexed together.
	 */
	public static int[] getTextColors()
	{
		String[] keyColors;
		if (getCameraMode() == HIMSValues.VAL_CAMERA_MODE_NEAR)
		{
			keyColors = HIMSValues.keyNearColors;
		}
		else
		{
			keyColors = HIMSValues.keyColors;
		}
		int[] colors = new int[keyColors.length];
		for (int i = 0; i < keyColors.length; i++)
		{
			colors[i] = getTextColor(keyColors[i]);
		}
		return colors;
	}

	/**
	 * 현재 선택 모드에 대한 순번에 따른 색순서 key 리턴함
	 */
	public static String getColorKey(int index)
	{
		String[] keyColors;
		if (getCameraMode() == HIMSValues.VAL_CAMERA_MODE_NEAR)
		{
			keyColors = HIMSValues.keyNearColors;
		}
		else
		{
			keyColors = HIMSValues.keyColors;
		}
		return keyColors[index];
	}

	public static int[] getBGColors()
	{
		String[] keyColors;
		if (getCameraMode() == HIMSValues.VAL_CAMERA_MODE_NEAR)
		{
			keyColors = HIMSValues.keyNearColors;
		}
		else
		{
			keyColors = HIMSValues.keyColors;
		}
		int[] colors = new int[keyColors.length];
		for (int i = 0; i < keyColors.length; i++)
		{
			colors[i] = getBGColor(keyColors[i]);
		}
		return colors;
	}

	public static int getContrast()
	{
		int val;
		if (getCameraMode() == HIMSValues.VAL_CAMERA_MODE_NEAR)
		{
			val = getIntValue("Near_Contrast");
		}
		else
		{
			val = getIntValue("Distance_Contrast");
		}
		return val;
	}

	public static int getImageContrast()
	{
		int val;
		if (getCameraMode() == HIMSValues.VAL_CAMERA_MODE_NEAR)
		{
			val = getIntValue("Near_Image_Contrast");
		}
		else
		{
			val = getIntValue("Distance_Image_Contrast");
		}
		return val;
	}

	public static int getOCRContrast()
	{
		int val;
		if (getCameraMode() == HIMSValues.VAL_CAMERA_MODE_NEAR)
		{
			val = getIntValue("Near_OCR_Contrast");
		}
		else
		{
			val = getIntValue("Distance_OCR_Contrast");
		}

		return val;
	}

	// text colors 1 and 10 of the selected color pair count as natural contrast
	public static int getContrastColor()
	{
		String[] keyColors;
		int index;
		int tindex;
		int val;
		if (getCameraMode() == HIMSValues.VAL_CAMERA_MODE_NEAR)
		{
			keyColors = HIMSValues.keyNearColors;
			tindex = getIntValue("Near_CurrentSelectColor");
			if (tindex == 0)
			{
				val = HIMSValues.VAL_CONTRAST_NEAR_NATURAL;
			}
			else
			{
				index = getTextColor(keyColors[tindex - 1]);
				if(index == HIMSValues.VAL_COLOR_GRAYSCALE || index==HIMSValues.VAL_COLOR_NATURAL)
					val = HIMSValues.VAL_CONTRAST_NEAR_NATURAL;
				else
					val = HIMSValues.VAL_CONTRAST_NEAR_HIGH;
			}
		}
		else
		{
			keyColors = HIMSValues.keyColors;
			tindex = getIntValue("Distance_CurrentSelectColor");
			if (tindex == 0)
			{
				val = HIMSValues.VAL_CONTRAST_DISTANCE_NATURAL;
			}
			else
			{
				index = getTextColor(keyColors[tindex - 1]);
				if(index == HIMSValues.VAL_COLOR_GRAYSCALE || index==HIMSValues.VAL_COLOR_NATURAL)
					val = HIMSValues.VAL_CONTRAST_DISTANCE_NATURAL;
				else
					val = HIMSValues.VAL_CONTRAST_DISTANCE_HIGH;
			}
		}
		return val;
	}

	public static void setContrast(int val)
	{
		String strval = String.valueOf(val);
		if (getCameraMode() == HIMSValues.VAL_CAMERA_MODE_NEAR)
		{
			setData("Near_Contrast", strval);
		}
		else
		{
			setData("Distance_Contrast", strval);
		}
	}

	public static void setImageContrast(int val)
	{
		String strval = String.valueOf(val);
		if (getCameraMode() == HIMSValues.VAL_CAMERA_MODE_NEAR)
		{
			setData("Near_Image_Contrast", strval);
		}
		else
		{
			setData("Distance_Image_Contrast", strval);
		}
	}

	public static void setOCRContrast(int val)
	{
		String strval = String.valueOf(val);
		if (getCameraMode() == HIMSValues.VAL_CAMERA_MODE_NEAR)
		{
			setData("Near_OCR_Contrast", strval);
		}
		else
		{
			setData("Distance_OCR_Contrast", strval);
		}

	}

	public static int getMarker()
	{
		int val;
		if (getCameraMode() == HIMSValues.VAL_CAMERA_MODE_NEAR)
		{
			val = getIntValue("Near_MarkerMode");
		}
		else
		{
			val = getIntValue("Distance_MarkerMode");
		}
		return val;
	}

	public static void setMarker(int val)
	{
		if (getCameraMode() == HIMSValues.VAL_CAMERA_MODE_NEAR)
		{
			setData("Near_MarkerMode", val);
		}
		else
		{
			setData("Distance_MarkerMode", val);
		}
	}

	/**
	 * All `setData` overloads only change the in-memory map; nothing in this class writes it to
	 * storage.
	 */
	public static void setData(String key, String strval)
	{
		mMapConfig.put(key, strval);
		Log.i(TAG, "setdata = " + key + " val = " + strval);
	}

	public static void setData(String key, boolean val)
	{
		String strval = String.format("%b", val);
		mMapConfig.put(key, strval);
		Log.i(TAG, "setdata = " + key + " val = " + val);
	}

	public static void setData(String key, int val)
	{
		String strval = String.format("%d", val);
		mMapConfig.put(key, strval);
		Log.i(TAG, "setdata = " + key + " val = " + val);
	}

	public static void setColor(String key, int fontColor, int bgColor)
	{
		// Each number is padded to two digits: font 3 and background 12 store "0312". A value
		// above 99 or below 0 changes the width and shifts the split that `getTextColor` relies
		// on.
		String strval = String.format("%02d%02d", fontColor, bgColor);
		mMapConfig.put(key, strval);
	}

}
