/*
 * Lists the TTS type choices as a single-check list and applies the one picked. onAttach loads the
 * entries and ids, sets the last row's type to "none", and marks the first entry unavailable (data
 * -1) for a set of languages. It then checks the row at the stored "TTSType" index, and
 * onCreateView binds that list to a MarkerAdapter. A click on id 0 goes back and a click on an
 * unavailable row does nothing. Any other click moves the check there, sends the protocol's first
 * value and stores it as "TTSType".
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsOptionManager;
import com.velridor.common.HimsProtocolManager;
import com.velridor.common.HimsResManager;
import com.velridor.model.HIMSMenuItem;
import com.velridor.model.HIMSProtocol;
import com.velridor.net.PacketOptions;

import java.util.ArrayList;
import java.util.List;

public class OCRTTSTypeFragment extends Fragment implements View.OnClickListener {
	static final String TAG = ViewModeFragment.class.toString();
	private Context mContext;
	private ListView mListView;
	private MarkerAdapter mAdapter;
	/**
	 * onAttach replaces this with the loaded menu, and onCreateView hands it to the adapter, so
	 * onAttach must have run first.
	 */
	private List<HIMSMenuItem> mMenuList = new ArrayList<HIMSMenuItem>();
	private int mPos = 0;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_ocr, container, false);
		
		HIMSMenuItem item = HIMSApplication.getSelectMenu(0);
		Button btn = (Button) root.findViewById(R.id.first_menu);
		btn.setText(item.getMenu());
		btn.setFocusable(true);
		btn.requestFocus();
		btn.setOnClickListener(this);

		item = HIMSApplication.getSelectMenu(1);
		TextView tv = (TextView) root.findViewById(R.id.sec_menu);
		tv.setText(item.getMenu());
		tv.setSelected(true);

		mListView = (ListView) root.findViewById(R.id.list);
		mAdapter = new MarkerAdapter(getActivity(), mMenuList); 
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPos = position;
				HIMSMenuItem item = mMenuList.get(position);
				// A row with id 0 acts as back instead of as a choice.
				if(item.getID() == 0) {
					getActivity().onBackPressed();
					return;
				}
				// Data -1 is the unavailable mark set in onAttach, so such a row keeps the old
				// check and nothing is sent.
				if(item.getData() == -1) return;
				OCRTTSTypeFragment.this.updateCheck(position);
				HIMSProtocol ptl = HimsProtocolManager.getProtocol(item.getID());
				PacketOptions.sendPack(ptl, ptl.getVal0());
				// onAttach reads this value back as a list index, so each protocol's first value
				// is expected to equal its row position.
				HimsOptionManager.setData("TTSType", ptl.getVal0());
			}
			
		});

		return root;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("LIST_POS", mPos);
		super.onSaveInstanceState(outState);
	}

	public void onStart() {
		super.onStart();
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try	{
			mContext = activity;
			mMenuList = HimsResManager.loadMenu(
					R.array.tab_ocr_tts_type_entries,
					"image",
					R.array.tab_ocr_tts_type_ids,
					R.drawable.ok);
			// The last entry is set to type "none" instead of the "image" type the rest were
			// loaded with.
			mMenuList.get(mMenuList.size() - 1).setType("none");
			
			// For these languages the first TTS type is marked unavailable
			int language = 1 << HimsOptionManager.getIntValue("Language");
			if((language & HIMSValues.VAL_LANG_ENGLISH_IND) == HIMSValues.VAL_LANG_ENGLISH_IND
					|| (language & HIMSValues.VAL_LANG_FINNISH) == HIMSValues.VAL_LANG_FINNISH
					|| (language & HIMSValues.VAL_LANG_FRENCH_CAN) == HIMSValues.VAL_LANG_FRENCH_CAN
					|| (language & HIMSValues.VAL_LANG_PORTUGUESE) == HIMSValues.VAL_LANG_PORTUGUESE
					|| (language & HIMSValues.VAL_LANG_PORTUGUESE_BRA) == HIMSValues.VAL_LANG_PORTUGUESE_BRA
					|| (language & HIMSValues.VAL_LANG_CATALAN) == HIMSValues.VAL_LANG_CATALAN
					|| (language & HIMSValues.VAL_LANG_CZECH) == HIMSValues.VAL_LANG_CZECH
					|| (language & HIMSValues.VAL_LANG_GREEK) == HIMSValues.VAL_LANG_GREEK
					|| (language & HIMSValues.VAL_LANG_POLISH) == HIMSValues.VAL_LANG_POLISH
					|| (language & HIMSValues.VAL_LANG_TURKISH) == HIMSValues.VAL_LANG_TURKISH
					|| (language & HIMSValues.VAL_LANG_RUSSIAN) == HIMSValues.VAL_LANG_RUSSIAN) {
				mMenuList.get(0).setData((byte) -1);
			}
			
			// The stored type is used directly as an index, so a value outside 0 to size-1 throws
			// IndexOutOfBoundsException here.
			int pos = HimsOptionManager.getIntValue("TTSType");
			mMenuList.get(pos).setChecked(true);
		} 
		catch (ClassCastException e)	{
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}
	
	@Override
	public void onClick(View v) {
		getActivity().onBackPressed();
	}
	
	/**
	 * Leaves only postion checked and redraws the list. After 100 ms it marks the row at mPos as
	 * selected, which gives the list time to rebuild its rows after notifyDataSetChanged.
	 */
	public void updateCheck(int postion) {
		for(int i = 0; i < mMenuList.size(); i ++) {
			HIMSMenuItem it = mMenuList.get(i);
			if(i == postion) {
				it.setChecked(true);
			}
			else {
				it.setChecked(false);
			}
		}
		mAdapter.notifyDataSetChanged();
		
		mListView.postDelayed(new Runnable() {
			public void run() {
				View child = mListView.getChildAt(mPos);
				if(child != null) {
					child.setSelected(true);
				}
			}
		}, 100);
	}
	
	/**
	 * Returns true at the first checked item, and false when the list is empty or nothing is
	 * checked.
	 */
	public boolean getCheckState() {
		boolean ok = false;
		for(int i = 0; i < mMenuList.size(); i ++) {
			HIMSMenuItem it = mMenuList.get(i);
			if(it.getChecked()) {
				ok = true;
				break;
			}
		}
		return ok;
	}
}
