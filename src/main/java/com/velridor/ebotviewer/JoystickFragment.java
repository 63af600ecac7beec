/*
 * Lists joystick speed choices as checkable rows, with the saved speed checked on attach. Picking
 * a speed checks only that row, stores the protocol's first value under JoyStickSpeed and sends
 * that value to the device; the row with ID 0 goes back instead. The saved value is read back as a
 * list index, so the check shown on the next attach matches the choice only while each item's
 * first value equals its position.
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
import com.velridor.common.HimsProtocolManager;
import com.velridor.common.HimsResManager;
import com.velridor.model.HIMSMenuItem;
import com.velridor.model.HIMSProtocol;
import com.velridor.net.PacketOptions;

import java.util.ArrayList;
import java.util.List;

public class JoystickFragment extends Fragment implements View.OnClickListener {
	static final String TAG = JoystickFragment.class.toString();
	private Context mContext;
	private ListView mListView;
	private int mPos = 0;
	private List<HIMSMenuItem> mMenuList = new ArrayList<HIMSMenuItem>();
	private MarkerAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_ocr, container, false);

		HIMSMenuItem menu = HIMSApplication.getSelectMenu(0);
		Button btn = (Button) root.findViewById(R.id.first_menu);
		btn.setText(getString(R.string.tab_options));
		btn.setFocusable(true);
		btn.requestFocus();
		btn.setOnClickListener(this);

		menu = HIMSApplication.getSelectMenu(1);
		TextView text = (TextView) root.findViewById(R.id.sec_menu);
		text.setText(menu.getMenu());
		text.setSelected(true);

		mListView = (ListView) root.findViewById(R.id.list);
		mAdapter = new MarkerAdapter(getActivity(), mMenuList);

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				mPos = position;
				final HIMSMenuItem menu = mMenuList.get(position);

				if (menu.getID() == 0) {
					getActivity().onBackPressed();
				} else {
					// The visual check moves before the packet goes out.
					updateCheck(position);
					final HIMSProtocol ptl = HimsProtocolManager.getProtocol(menu.getID());
					// The same first value is stored as the speed setting and also sent as the
					// packet's value.
					HimsOptionManager.setData("JoyStickSpeed", ptl.getVal0());
					PacketOptions.sendPack(ptl, ptl.getVal0());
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
			mMenuList = HimsResManager.loadMenu(R.array.menu_options_joystick_entries,
					R.array.menu_options_joystick_entrytypes, R.array.menu_options_joystick_ids, 0);

			// Used directly as an index into the menu list, so it must be between 0 and the list
			// size minus one.
			int val = HimsOptionManager.getIntValue("JoyStickSpeed");

			HIMSMenuItem item = mMenuList.get(val);
			item.setChecked(true);

			// The checked item also becomes the level-2 selection.
			HIMSApplication.setSelectMenu(item, 2);
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onClick(View v) {
		getActivity().onBackPressed();
	}

	/**
	 * Leaves exactly one item checked, the one at postion, when that is a valid index; any other
	 * value unchecks all of them.
	 */
	public void updateCheck(int postion) {
		for (int i = 0; i < mMenuList.size(); i++) {
			HIMSMenuItem item = mMenuList.get(i);
			if (i == postion) {
				item.setChecked(true);
			} else {
				item.setChecked(false);
			}
		}

		mAdapter.notifyDataSetChanged();

		// Reselect the row once the list has been redrawn
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// getChildAt takes mPos as an index among the row views currently attached and
				// returns null when there is none at that index, which the check skips.
				final View view = mListView.getChildAt(mPos);
				if (view != null) {
					view.setSelected(true);
				}
			}
		}, 100L);
	}
}
