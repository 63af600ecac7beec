/*
 * Lists the view-mode menu and passes a tapped item to the host HIMSMenuActivity as a sub-menu
 * message. onAttach builds the items from two parallel resource arrays. It clears and refills
 * mMenuList in place, so the adapter created in onCreateView over that same list shows them. The
 * header shows the names of the first two selected menus. The tapped position is kept in mPos and
 * saved under "LIST_POS".
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSValues;
import com.velridor.model.HIMSMenuItem;
import com.velridor.utils.HimsUtils;

import java.util.ArrayList;

public class ViewModeFragment extends Fragment {
	static final String TAG = ViewModeFragment.class.toString();
	private Context mContext;
	private ListView mListView;
	private MenuAdapter mAdapter;
	private ArrayList<HIMSMenuItem> mMenuList = new ArrayList<HIMSMenuItem>(); 
	private int mPos = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "create view");
		if (savedInstanceState != null)
			savedInstanceState.getInt("LIST_POS", 0);
		
		View root = inflater.inflate(R.layout.fragment_viewmode, container, false);
		HIMSMenuItem first = HIMSApplication.getSelectMenu(0);
		HIMSMenuItem sec = HIMSApplication.getSelectMenu(1);

		TextView text = (TextView) root.findViewById(R.id.first_menu);
		text.setText(first.getMenu());

		TextView text1 = (TextView) root.findViewById(R.id.sec_menu);
		text1.setText(sec.getMenu());
		text1.setSelected(true);

		mListView = (ListView) root.findViewById(R.id.list);
		
		// The adapter holds the same list object that onAttach refills, which is why that method
		// clears the list rather than replacing it.
		mAdapter = new MenuAdapter(getActivity() , mMenuList);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPos = position;
				view.setSelected(true);
				HIMSMenuItem item = mAdapter.getItem(position);
				// The host handles HIMS_MSG_OPTION_SUB_MENU with the tapped item in obj. The cast
				// below fails with ClassCastException at click time if the host is not an
				// HIMSMenuActivity.
				Message msg = Message.obtain();
				msg.what = HIMSValues.HIMS_MSG_OPTION_SUB_MENU;
				msg.obj = item;
				((HIMSMenuActivity)mContext).sendHIMSMessage(msg);
			}
		});
		return root;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, " create view onStart");
	}
	
	
	/**
	 * The items are loaded anew every time the fragment is attached. The entries and IDs arrays
	 * are matched by index, so the IDs array must be at least as long as the entries array.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mContext = activity;
			String[] entries = HimsUtils.getStringArray(R.array.menu_view_mode_entries);
			int[] ids = HimsUtils.getIntArray(R.array.menu_view_mode_ids);
			mMenuList.clear();
			for(int i = 0; i < entries.length; i++){
				// Every item gets the fixed type "image" and its ID from ids[i] at the same index.
				HIMSMenuItem item = new HIMSMenuItem(entries[i], "image", "", ids[i], 0, false);
				mMenuList.add(item);
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		// The last tapped position is written under "LIST_POS".
		outState.putInt("LIST_POS", mPos);
		super.onSaveInstanceState(outState);
	}
}
