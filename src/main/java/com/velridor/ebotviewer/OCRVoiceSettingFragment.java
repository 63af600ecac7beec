/*
 * Shows the OCR voice settings as a list of items that each toggle on and off. It keeps the shared
 * HIMSApplication.VoiceSettingOn flag at 1 from view creation, and resets it to 0 on destroy or
 * when the item with id 20804 is toggled. onAttach loads entries, per-entry types and ids from
 * resources, and onCreateView binds them to a MarkerAdapter. A click on id 0 goes back; any other
 * click flips that item's check. For id 20804 the new state is also stored as "TTSVoice", and the
 * item is passed to the hosting activity as an OCR sub-menu message.
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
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
import com.velridor.common.HimsResManager;
import com.velridor.model.HIMSMenuItem;

import java.util.List;

public class OCRVoiceSettingFragment extends Fragment implements View.OnClickListener {
	static final String TAG = ViewModeFragment.class.toString();
	private Context mContext;
	private ListView mListView;
	private MarkerAdapter mAdapter;
	/**
	 * This is null until onAttach loads it; onCreateView passes it to the adapter, relying on
	 * onAttach running first.
	 */
	private List<HIMSMenuItem> mMenuList;
	private int mPos = 0;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HIMSApplication.VoiceSettingOn = 1;
		View root = inflater.inflate(R.layout.fragment_ocr, container, false);
		
		HIMSMenuItem item = HIMSApplication.getSelectMenu(0);
		Button btn = (Button) root.findViewById(R.id.first_menu);
		btn.setText(getString(R.string.tab_ocr));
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
				
				if(item.getID() == 0) {
					getActivity().onBackPressed();
					return;
				}
				// Each click toggles only this item, so several can be checked at once. For
				// example, an unchecked item becomes checked and value becomes 1.
				item.setChecked(!item.getChecked());
				view.setSelected(true);
				byte value = (byte) (item.getChecked() ? 1 : 0);
				// Only id 20804 is stored as an option; the other toggles live only in mMenuList.
				if(item.getID() == 20804) {
					HimsOptionManager.setData("TTSVoice", value);
				}
				
				if(item.getID() == 20804) {
					// The shared flag is cleared before the message goes to the activity, which
					// must be a HIMSMenuActivity for the cast below.
					HIMSApplication.VoiceSettingOn = 0;
					
					Message msg = Message.obtain();
					msg.what = HIMSValues.HIMS_MSG_OCR_SUB_MENU;
					msg.obj = item;
					((HIMSMenuActivity) mContext).sendHIMSMessage(msg);
				}

				// Redraws the list so the flipped check shows.
				mAdapter.notifyDataSetChanged();
			}
			
		});

		return root;
	}
	
	@Override
	public void onDestroy() {
		// Clears the flag that onCreateView set, however the screen is left.
		HIMSApplication.VoiceSettingOn = 0;
		super.onDestroy();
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
					R.array.tab_ocr_voice_setting_entries,
					R.array.tab_ocr_voice_setting_entrytypes,
					R.array.tab_ocr_voice_setting_ids,
					R.drawable.arrow);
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
	 * Returns true at the first checked item, and false for an empty list or none checked.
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
	
	/**
	 * Leaves only postion checked and redraws the list. After 100 ms it selects the row at mPos,
	 * once the list has rebuilt its rows.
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
}
