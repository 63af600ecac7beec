/*
 * Loads the protocol table once from a raw resource and answers lookups by integer key. `loadPack`
 * reads the text as EUC-KR, drops blank and '#' lines, trims and joins the rest, then lets Gson
 * parse the result into a map from key to a list of `HIMSProtocol`, replacing `mProtocol`. Both
 * getters return only the first entry of a key's list.
 */
package com.velridor.common;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velridor.ebotviewer.R;
import com.velridor.model.HIMSProtocol;
import com.velridor.utils.HimsUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HimsProtocolManager
{

	public static Map<Integer, List<HIMSProtocol>> mProtocol = new HashMap<Integer, List<HIMSProtocol>>();

	public static void loadPack()
	{
		
		Context context = HIMSApplication.getContext();
		context.getAssets();
		InputStream inStream = null;
		InputStreamReader inputReader = null;
		BufferedReader bufReader = null;
		StringBuffer buf = new StringBuffer();
		try
		{
		    inStream = context.getResources().openRawResource(R.raw.protocol);
		    if(inStream == null)
		    	return;
			inputReader = new InputStreamReader(inStream, "euc-kr");
			bufReader = new BufferedReader(inputReader);
			String line;
			while (true)
			{
				line = bufReader.readLine();
				if (!(line == null || line.isEmpty() || line.codePointAt(0) == '#'))
				{
					// Lines are joined with no separator, so a JSON token split across two lines
					// is rejoined without a gap.
					buf.append(line.trim());
				}
				if (line == null) break;
			}
			Gson gson = new Gson();
			Type type = new TypeToken<Map<Integer, List<HIMSProtocol>>>()
			{}.getType();

			String str = buf.toString().trim();
			mProtocol = gson.fromJson(str, type);

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (inputReader != null)
				try
				{
					inputReader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			if (bufReader != null)
				try
				{
					bufReader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
		}
	}

	/**
	 * A key with no entry makes `get` return null and this call throws `NullPointerException`;
	 * `getProtocolRes` returns null instead.
	 */
	public static HIMSProtocol getProtocol(int key)
	{
		return mProtocol.get(key).get(0);
	}

	public static HIMSProtocol getProtocolRes(int id)
	{
		// Turns the resource id into the map key through `HimsUtils.getInteger` before the lookup.
		int key = HimsUtils.getInteger(id);
		return mProtocol.get(key) == null ? null: mProtocol.get(key).get(0);
	}

}
