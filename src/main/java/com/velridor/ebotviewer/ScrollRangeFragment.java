/*
 * Shows the scroll-range options and applies the user's choice. The rows come from three resource
 * arrays and are loaded in both onAttach and onStart, where a stored "AutoScrollRange" of 1 checks
 * the first row; onStart also hands the list to the adapter. Clicking ID 0 or the top button pops
 * the back stack. ID 14001 flips the on/off state, stores it and sends it as a byte, while 14002
 * stores 1, sends the protocol's val0 and asks the hosting HIMSMenuActivity to open the next
 * screen. mContext holds the host from onAttach to onDetach.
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
import com.velridor.common.HimsOptionManager;
import com.velridor.common.HimsProtocolManager;
import com.velridor.common.HimsResManager;
import com.velridor.model.HIMSMenuItem;
import com.velridor.model.HIMSProtocol;
import com.velridor.net.PacketOptions;

import java.util.ArrayList;
import java.util.List;

//---------------------------------------------------------------------------------------------
// Function	: class ScrollRangeFragment
// Input	: N/A
// Return   : N/A
// Notes	: N/A
//---------------------------------------------------------------------------------------------
public class ScrollRangeFragment extends Fragment implements View.OnClickListener {
	static final String TAG = ScrollRangeFragment.class.toString();

	private Context mContext;

	private List<HIMSMenuItem> mMenuList = new ArrayList<HIMSMenuItem>();

	private ListView mListView;
	private MenuAdapter mAdapter;

	private int mPos = 0;

	// ---------------------------------------------------------------------------------------------
	// Function : onCreateView
	// Input : LayoutInflater, ViewGroup, Bundle
	// Return : View
	// ---------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_initialization,
				container, false);

		HIMSMenuItem item = HIMSApplication.getSelectMenu(0);
		Button button = (Button) rootView.findViewById(R.id.first_menu);
		button.setText(item.getMenu());
		button.setFocusable(true);
		button.requestFocus();
		button.setOnClickListener(this);

		item = HIMSApplication.getSelectMenu(1);

		TextView text = (TextView) rootView.findViewById(R.id.sec_menu);
		text.setText(item.getMenu());
		text.setSelected(true);

		mListView = (ListView) rootView.findViewById(R.id.list);
		mAdapter = new MenuAdapter(getActivity(), mMenuList);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				mPos = position;
				HIMSMenuItem item;
				HIMSProtocol data;

				// The row's ViewHolder comes from the clicked view's tag, so MenuAdapter must have
				// set it; it is used to update the checkbox in place.
				MenuAdapter.ViewHolder holder = ((MenuAdapter.ViewHolder) v.getTag());
				item = mMenuList.get(position);

				if (item.getID() == 0) {
					getActivity().getSupportFragmentManager().popBackStack();
				} else {
					// The protocol is looked up for every nonzero ID, but only the two handled IDs
					// act on it; any other ID ends here with nothing sent or stored.
					data = HimsProtocolManager.getProtocol(item.getID());
					// 14001: on/off toggle item
					if (item.getID() == 14001) {
						// Flips the item's state, then copies it into the visible checkbox so the
						// row changes without a notifyDataSetChanged.
						item.setChecked(!item.getChecked());

						if (item.getChecked()) {
							holder.check.setChecked(true);
						} else {
							holder.check.setChecked(false);
						}

						HimsOptionManager.setData("AutoScrollRange",
								(item.getChecked() ? 1 : 0));
						// The same state is sent as byte 1 or 0 after being stored as int 1 or 0.
						PacketOptions.sendScrollUserRange(data,
								(item.getChecked() ? (byte) 1 : (byte) 0));
					// 14002: custom range item
					} else if (item.getID() == 14002) {
						// Choosing the custom range stores 1 and sends val0 before the custom
						// screen opens, whatever the toggle showed.
						v.setSelected(true);

						HimsOptionManager.setData("AutoScrollRange", 1);
						PacketOptions.sendPack(data, data.getVal0());

						HIMSMenuItem secItm = HIMSApplication.getSelectMenu(1);

						// The message names the screen by the ID of the menu item at index 1 and
						// carries the clicked item as obj. mContext must be a HIMSMenuActivity
						// here, or the cast throws.
						Message newMessage = Message.obtain();
						newMessage.what = secItm.getID();
						newMessage.obj = item;

						((HIMSMenuActivity) mContext)
								.execActivity(newMessage);
					}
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

		// The list is loaded again and handed to the adapter, so the check marks follow the stored
		// option each time the fragment starts.
		mMenuList = HimsResManager.loadMenu(R.array.options_scroll_range_entries,
				R.array.options_scroll_range_entrytypes,
				R.array.options_scroll_range_ids, 0);

		int pos = HimsOptionManager.getIntValue("AutoScrollRange");

		// Only a stored 1 checks the first row; any other value leaves the rows as loadMenu
		// returns them.
		if (pos == 1) {
			HIMSMenuItem item = mMenuList.get(0);
			item.setChecked(true);
		}

		if (mAdapter != null)
			mAdapter.setData(mMenuList);

		// onCreateView runs before onStart, so the adapter exists by this point.
		mAdapter.notifyDataSetChanged();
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
					R.array.options_scroll_range_entries,
					R.array.options_scroll_range_entrytypes,
					R.array.options_scroll_range_ids, 0);

			int pos = HimsOptionManager.getIntValue("AutoScrollRange");

			if (pos == 1) {
				HIMSMenuItem item = mMenuList.get(0);
				item.setChecked(true);
			}

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Function : onDetach( called by android )
	// Input : none
	// Return : none
	// Notes :
	// ---------------------------------------------------------------------------------------------
	public void onDetach() {
		super.onDetach();

		// Cleared on detach, so mContext can only be used while the fragment is attached.
		mContext = null;
	}

	// ---------------------------------------------------------------------------------------------
	// Function : onClick
	// Input : View
	// Return : none
	// Notes :
	// ---------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		getActivity().getSupportFragmentManager().popBackStack();
	}
}
