/*
 * Shows a two-level header and a single-choice list of menu items. The header's button and
 * subtitle take their text from slots 0 and 1 of the application's selected-menu path. Clicking an
 * entry with ID 0 goes back. Clicking any other entry checks only that entry and records it as
 * slot 3 of the path. The button also goes back.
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
import com.velridor.model.HIMSMenuItem;

import java.util.ArrayList;
import java.util.List;

public class OCRInitFragment extends Fragment implements View.OnClickListener {
	static final String TAG  = ViewModeFragment.class.toString();
	private Context mContext;
	private ListView mListView;
	private MarkerAdapter mAdapter;
	private List<HIMSMenuItem> mMenuList = new ArrayList<HIMSMenuItem>();
	/**
	 * The last clicked position; it is saved as LIST_POS and tells updateCheck which child to
	 * highlight.
	 */
	private int mPos = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_ocr, container, false);
		HIMSMenuItem item = HIMSApplication.getSelectMenu(0);
		Button btn = (Button)root.findViewById(R.id.first_menu);
		btn.setText(item.getMenu());
		btn.setFocusable(true);
		btn.requestFocus();
		btn.setOnClickListener(this);
		item = HIMSApplication.getSelectMenu(1);
		TextView text = (TextView)root.findViewById(R.id.sec_menu);
		text.setText(item.getMenu());
		text.setSelected(true);
		
		mListView = (ListView)root.findViewById(R.id.list);
		mAdapter = new MarkerAdapter(getActivity(), mMenuList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {						
				mPos = position;
				HIMSMenuItem item = mMenuList.get(position);
				// An entry with ID 0 acts as a back row and records nothing.
				if(item.getID() == 0) {
					getActivity().onBackPressed();
				} else {
					updateCheck(position);
					// Records the clicked item in selected-menu slot 3, which follows slots 0 and
					// 1 shown in the header.
					HIMSApplication.setSelectMenu(item, 3);
				}				
			}			
		});		
		return root;
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("LIST_POS", mPos);		
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onClick(View v) {
		getActivity().onBackPressed();
	}	
	
	/**
	 * Keeps exactly one entry checked, the one at postion, then redraws. After 100 ms the child at
	 * index mPos is marked selected so the highlight lands after the ListView has laid out its
	 * rows.
	 */
	public void updateCheck(int postion) {
		HIMSMenuItem item;
		for(int i =0; i < mMenuList.size(); i++) {
			item = mMenuList.get(i);
			if(i == postion)
				item.setChecked(true);
			else
				item.setChecked(false);
		}
		mAdapter.notifyDataSetChanged();
		mListView.postDelayed(new Runnable() {
			public void run() {
				View view = mListView.getChildAt(mPos);
				if(view != null) 
					view.setSelected(true);
			}
		}, 100);
	}
	
	/**
	 * Returns true as soon as any item is checked; an empty list or one with nothing checked gives
	 * false.
	 */
	public boolean getCheckState() {
		boolean ret = false;
		HIMSMenuItem item;
		for(int i =0; i < mMenuList.size(); i++) {
			item = mMenuList.get(i);
			if(item.getChecked()) {
				ret = true;
				break;
			}
		}		
		return ret;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mContext = activity;		
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}		
	}	
	
}
