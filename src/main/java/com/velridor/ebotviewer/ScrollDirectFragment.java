/*
 * Shows the scroll-direction options as a checkable list and applies the one the user picks.
 * onAttach loads the rows from three resource arrays and checks the row whose index equals the
 * stored "AutoScrollDirection" value. onCreateView then binds that same list object to a
 * MarkerAdapter, so later changes to the items show when the adapter refreshes. Picking a row with
 * ID 0, or pressing the top button, goes back; any other row becomes the only checked row, its
 * protocol's val1 is stored as the new option, and the protocol is sent.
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

//---------------------------------------------------------------------------------------------
// Function	: class ScrollDirectFragment
// Input	: N/A
// Return   : N/A
// Notes	: N/A
//---------------------------------------------------------------------------------------------
public class ScrollDirectFragment extends Fragment implements View.OnClickListener {
	static final String TAG = ScrollDirectFragment.class.toString();

	private Context mContext;

	/**
	 * Replaced in onAttach by the loaded menu. The adapter built in onCreateView wraps whatever
	 * list is here at that point, which is the loaded one because attach comes first.
	 */
	private List<HIMSMenuItem> mMenuList = new ArrayList<HIMSMenuItem>();

	private ListView mListView;
	private MarkerAdapter mAdapter;

	/**
	 * Position of the last clicked row. updateCheck's delayed step reads it, and
	 * onSaveInstanceState writes it under "LIST_POS".
	 */
	private int mPos = 0;

	// ---------------------------------------------------------------------------------------------
	// Function : onCreateView
	// Input : LayoutInflater, ViewGroup, Bundle
	// Return : View
	// ---------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ocr, container,
				false);

		HIMSMenuItem item = HIMSApplication.getSelectMenu(0);
		Button button = (Button) rootView.findViewById(R.id.first_menu);
		// The top button always shows the options-tab label and takes the initial focus; clicking
		// it runs onClick, which goes back.
		button.setText(getString(R.string.tab_options));
		button.setFocusable(true);
		button.requestFocus();
		button.setOnClickListener(this);

		item = HIMSApplication.getSelectMenu(1);

		TextView text = (TextView) rootView.findViewById(R.id.sec_menu);
		text.setText(item.getMenu());
		text.setSelected(true);

		mListView = (ListView) rootView.findViewById(R.id.list);
		mAdapter = new MarkerAdapter(getActivity(), mMenuList);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				// Must be set before updateCheck runs, because its delayed runnable reads mPos
				// rather than its own argument.
				mPos = position;
				HIMSMenuItem item = mMenuList.get(position);

				// A row with ID 0 acts as a back entry and changes no option.
				if (item.getID() == 0) {
					getActivity().onBackPressed();
				} else {
					updateCheck(position);
					HIMSProtocol ptl = HimsProtocolManager
							.getProtocol(item.getID());
					// The protocol's val1 is stored here, not the row position, while onAttach
					// uses the stored value as a row index; the two must agree for the right row
					// to be checked next time.
					HimsOptionManager.setData("AutoScrollDirection",
							ptl.getVal1());
					PacketOptions.sendScrollDirect(ptl);
				}
			}
		});
		return rootView;
	}

	// ---------------------------------------------------------------------------------------------
	// Function : onSaveInstanceState
	// Input : Bundle
	// Return : none
	// Notes : way of saving previous condition to come back again
	// ---------------------------------------------------------------------------------------------
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("LIST_POS", mPos); // selected option
		super.onSaveInstanceState(outState);

	}

	public void onStart() {
		super.onStart();
	}

	// ---------------------------------------------------------------------------------------------
	// Function : onAttach( called by android )
	// Input : Activity
	// Return : none
	// Notes :
	// ---------------------------------------------------------------------------------------------
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mContext = activity;

			mMenuList = HimsResManager.loadMenu(
					R.array.options_scroll_direction_entries,
					R.array.options_scroll_direction_entrytypes,
					R.array.options_scroll_direction_ids, 0);

			// The stored value indexes mMenuList directly, so it has to lie in 0..size-1; any
			// other value makes get throw IndexOutOfBoundsException.
			int pos = HimsOptionManager.getIntValue("AutoScrollDirection");

			HIMSMenuItem item = mMenuList.get(pos);
			item.setChecked(true);

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Function : onClick
	// Input : View
	// Return : none
	// Notes :
	// ---------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		getActivity().onBackPressed();
	}

	/**
	 * Leaves exactly one row checked: with 3 rows and postion 1, rows 0 and 2 are unchecked and
	 * row 1 is checked. A position outside the list unchecks every row.
	 */
	public void updateCheck(int postion) {
		int size = mMenuList.size();
		for (int i = 0; i < size; i++) {
			HIMSMenuItem item = mMenuList.get(i);
			if (i == postion) {
				item.setChecked(true);
			} else {
				item.setChecked(false);
			}
		}

		// Redraws the rows from the updated items. After 100 ms, once the list has had time to lay
		// them out again, the child view at index mPos is marked selected; a null child is
		// skipped.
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
