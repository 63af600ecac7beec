/*
 * Lets the user pick one Wi-Fi resolution from a checkable list. onAttach loads the entries, their
 * types and IDs, and checks the row at the stored "WiFiResolution" index. Tapping a row with a
 * non-zero ID checks only that row, stores its position and sends the item to the device. A row
 * with ID 0 and the first-menu button both go back.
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
import com.velridor.common.HimsOptionManager;
import com.velridor.common.HimsResManager;
import com.velridor.model.HIMSMenuItem;
import com.velridor.net.PacketOptions;

import java.util.ArrayList;
import java.util.List;

public class WiFiResolutionFragment extends Fragment implements View.OnClickListener {
	static final String TAG = WiFiResolutionFragment.class.toString();
	private Context mContext;
	private ListView mListView;
	private MarkerAdapter mAdapter;
	private List<HIMSMenuItem> mMenuList = new ArrayList<HIMSMenuItem>(); 
	private int mPos = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_ocr, container, false);
		
		HIMSMenuItem item = HIMSApplication.getSelectMenu(0);
		Button btn= (Button) root.findViewById(R.id.first_menu);
		btn.setText(item.getMenu());
		btn.setFocusable(true);
		btn.requestFocus();
		btn.setOnClickListener(this);
		
		item = HIMSApplication.getSelectMenu(1);
		TextView text = (TextView) root.findViewById(R.id.sec_menu);
		text.setText(item.getMenu());
		text.setSelected(true);
		
		mListView = (ListView) root.findViewById(R.id.list);
		mAdapter = new MarkerAdapter(getActivity(), mMenuList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPos = position;
				HIMSMenuItem item = mMenuList.get(position);
				if (item.getID() == 0){
					getActivity().onBackPressed();
				}else{
					updateCheck(position);
					// The stored value is the row position, not the item ID. onAttach uses it as
					// an index into the freshly loaded list, so the array order must stay stable;
					// tapping the third row stores 2.
					HimsOptionManager.setData("WiFiResolution", position);
					PacketOptions.sendPack(item);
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
	public void onStart() {
		super.onStart();
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mContext = activity;
			mMenuList = HimsResManager.loadMenu(R.array.options_wifi_resolution_entries, R.array.options_wifi_resolution_entrytypes, R.array.options_wifi_resolution_ids, 0);
			int pos = HimsOptionManager.getIntValue("WiFiResolution");
			// The stored position must be a valid index into the loaded list for this get to
			// succeed.
			mMenuList.get(pos).setChecked(true);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onClick(View v) {
		getActivity().onBackPressed();
	}
	
	/**
	 * Exactly one item ends up checked: the one at the given position. All the others are cleared.
	 */
	public void updateCheck(int postion) {
		for (int i = 0; i < mMenuList.size(); ++i) {
			HIMSMenuItem item = mMenuList.get(i);
			if (i == postion)
				item.setChecked(true);
			else
				item.setChecked(false);
		}

		// The redraw happens first. After 100 ms the row at mPos is marked selected again, once
		// the list has rebuilt its child views.
		mAdapter.notifyDataSetChanged();
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				View view = mListView.getChildAt(mPos);
				if (view != null)
					view.setSelected(true);
			}
		}, 100);
	}
	
}
