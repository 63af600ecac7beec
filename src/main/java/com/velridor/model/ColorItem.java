/*
 * Holds one letter-and-background color pair read by Gson, turns its codes into localized labels,
 * and maps each code to an entry of HimsResManager.mColors for drawing. getText() joins the two
 * labels unless either code is the disable or grayscale value, which then gives one label for the
 * whole pair. The four color getters differ only in what they put in place of those two special
 * codes, so pick the one whose fallbacks suit the view being drawn.
 */
package com.velridor.model;

import com.google.gson.annotations.SerializedName;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsResManager;
import com.velridor.ebotviewer.R;
import com.velridor.utils.HimsUtils;

public class ColorItem {

	@SerializedName("id")	// ID /IP/ VOL
	private int id;
	@SerializedName("title")
	private String title;
	@SerializedName("letter")	// letter color. 
	private int letter = 0;
	@SerializedName("bg")	// background color
	private int bg = 0;
	
	public ColorItem(int id, String title, int letter, int bgcolor) {
		this.id = id;
		this.title = title;
		this.letter = letter;
		this.bg = bgcolor;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * Both single labels are looked up first, even when a special code wins. Disable is tested
	 * before grayscale, so a disable letter with a grayscale background gives the disable label.
	 * Example, with neither code special: letter 3 and bg 2 give the white label, a space, the on
	 * label, a space, then the black label.
	 */
	public String getText() {
		String strLetter, strBg, result;
		String out = " ";
		strLetter = getText(letter);
		strBg = getText(bg);
		
		if (letter == HIMSValues.VAL_COLOR_DISABLE || bg == HIMSValues.VAL_COLOR_DISABLE)
			result = HimsUtils.getString(R.string.disable);
		else if (letter == HIMSValues.VAL_COLOR_GRAYSCALE || bg == HIMSValues.VAL_COLOR_GRAYSCALE)
			result = HimsUtils.getString(R.string.grayscale);
		else {
			result = strLetter + out + HimsUtils.getString(R.string.on) + out + strBg;
		}
		return result;
	}
	
	/**
	 * Codes outside 0 to 10 match no case and return an empty string.
	 */
	public String getText(int color) {
		String msg = "";
		
		switch (color)
		{
		case 0:	msg = HimsUtils.getString(R.string.disable);
		break;
		case 1:	msg = HimsUtils.getString(R.string.natural_color);
		break;
		case 2:	msg = HimsUtils.getString(R.string.black);
		break;
		case 3:	msg = HimsUtils.getString(R.string.white);
		break;
		case 4:	msg = HimsUtils.getString(R.string.red);
		break;
		case 5:	msg = HimsUtils.getString(R.string.green);
		break;
		case 6:	msg = HimsUtils.getString(R.string.blue);
		break;
		case 7:	msg = HimsUtils.getString(R.string.cyan);
		break;
		case 8:	msg = HimsUtils.getString(R.string.magenta);
		break;
		case 9:	msg = HimsUtils.getString(R.string.yellow);
		break;
		case 10:	msg = HimsUtils.getString(R.string.grayscale);
		break;
		}
		return msg;
	}
	
	/**
	 * There is no range check, so a negative code or one at or past the array length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int getColor(int color) {
		return HimsResManager.mColors[color];
	}

	public void setLetter(int letter) {
		this.letter = letter;
	}
	
	public int getLetter() {
		return letter;
	}
	
	public int getLetterColor() {
		if (letter == HIMSValues.VAL_COLOR_DISABLE)
			return getColor(2);
		else if (letter == HIMSValues.VAL_COLOR_GRAYSCALE)
			return getColor(2);
		else
			return getColor(letter);
	}
	
	/**
	 * Unlike getLetterColor, a grayscale letter maps to entry 10 here, not entry 2.
	 */
	public int getSetLetterColor() {
		if (letter == HIMSValues.VAL_COLOR_DISABLE)
			return getColor(2);
		else if (letter == HIMSValues.VAL_COLOR_GRAYSCALE)
			return getColor(10);
		else
			return getColor(letter);
	}
	
	public void setBG(int bg) {
		this.bg = bg;
	}
	
	public int getBG() {
		return bg;
	}
	
	/**
	 * A grayscale letter gives entry 2 whatever the background is, because this check runs before
	 * the background's own cases.
	 */
	public int getSetBGColor() {
		if (letter == HIMSValues.VAL_COLOR_GRAYSCALE)
			return getColor(2);
		if (bg == HIMSValues.VAL_COLOR_DISABLE)
			return getColor(3);
		else if (bg == HIMSValues.VAL_COLOR_GRAYSCALE)
			return getColor(2);
		else
			return getColor(bg);
	}
	
	public int getBGColor() {
		if (bg == HIMSValues.VAL_COLOR_DISABLE)
			return getColor(3);
		else if (bg == HIMSValues.VAL_COLOR_GRAYSCALE)
			return getColor(10);	// grayscale is always gray.
		else
			return getColor(bg);
	}
}
