/*
 * Shows the Wi-Fi options menu and sends each tapped item to the host HIMSMenuActivity by its ID.
 * onAttach loads the items from resource arrays before onCreateView wraps them in a
 * DefaultAdapter. ID 10701 is stored as selected menu 2, and the host is asked to start an
 * activity under the second selected menu's ID. ID 10702 is forwarded as a sub-menu message, and
 * any other ID, like the first-menu button, goes back.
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
import com.velridor.common.HimsResManager;
import com.velridor.model.HIMSMenuItem;

import java.util.ArrayList;
import java.util.List;

public class WiFiFragment extends Fragment implements View.OnClickListener {
	static final String TAG = WiFiFragment.class.toString();
	private Context mContext;
	private ListView mListView;
	private DefaultAdapter mAdapter;
	/**
	 * onAttach replaces this list, which works only because it runs before onCreateView hands the
	 * list to the adapter.
	 */
	private List<HIMSMenuItem> mMennuList = new ArrayList<HIMSMenuItem>(); 
	private int mPos = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_initialization, container, false);

		HIMSMenuItem item = HIMSApplication.getSelectMenu(0);
		Button btn = (Button) root.findViewById(R.id.first_menu);
		btn.setText(item.getMenu());
		btn.setFocusable(true);
		// Initial focus goes to the first-menu button, so key navigation starts there.
		btn.requestFocus();
		btn.setOnClickListener(this);

		item = HIMSApplication.getSelectMenu(1);
		TextView text = (TextView) root.findViewById(R.id.sec_menu);
		text.setText(item.getMenu());
		text.setSelected(true);

		mListView = (ListView) root.findViewById(R.id.list);
		mAdapter = new DefaultAdapter(getActivity(), mMennuList, R.layout.list_simple_row);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPos = position;
				view.setSelected(true);
				HIMSMenuItem item = mMennuList.get(position);
				if (item.getID() == 10701){
					// The item is stored in slot 2 before launching, and WiFiActivity reads that
					// slot when it sends the new password.
					HIMSApplication.setSelectMenu(item, 2);
					Message msg = Message.obtain();
					// The message code is the ID of the second selected menu, not a fixed
					// constant.
					msg.what= HIMSApplication.getSelectMenu(1).getID();
					msg.obj = item;
					((HIMSMenuActivity)mContext).execActivity(msg);
				}else if (item.getID() == 10702){
					Message msg = Message.obtain();
					msg.what = HIMSValues.HIMS_MSG_OPTION_SUB_MENU;
					msg.obj = item;
					((HIMSMenuActivity)mContext).sendHIMSMessage(msg);
				}else {
					// Every other ID, including any back entry in the list, acts like the system
					// back action.
					getActivity().onBackPressed();
				}
			}
		});
		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The last tapped position is written under "LIST_POS".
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
			mMennuList = HimsResManager.loadMenu(R.array.menu_wifi_entries, "none", R.array.menu_wifi_ids, 0);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onClick(View v) {
		getActivity().onBackPressed();
	}

}
