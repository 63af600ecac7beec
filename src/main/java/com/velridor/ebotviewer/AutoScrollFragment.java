/*
 * Shows the auto-scroll options as a focusable list built from resource arrays, with a back button
 * and a title taken from the second selected menu entry. onAttach must run before onCreateView: it
 * loads the menu items and fills in the stored scroll speed, and onCreateView then wraps that same
 * list in a MenuAdapter. A click on a row either goes back (ID 0), toggles a check item, or, for
 * IDs 10402 and 10403, speaks a prompt and posts a sub-menu message to the hosting
 * HIMSMenuActivity. The left and right D-pad keys step the seekbar of the selected row.
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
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
import com.velridor.net.PacketOptions;
import com.velridor.utils.HimsUtils;

import java.util.ArrayList;
import java.util.List;

public class AutoScrollFragment extends Fragment implements View.OnClickListener{

	static final String TAG = AutoScrollFragment.class.toString();

	private Context mContext;
	private MenuAdapter mAdapter;	private ListView mListView;
	private List<HIMSMenuItem> mMenuList = new ArrayList<HIMSMenuItem>();
	
	/**
	 * Position of the last clicked row, stored under LIST_POS when the fragment state is saved.
	 */
	private int mPos = 0;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_initialization, container, false);
		
		HIMSMenuItem menu = HIMSApplication.getSelectMenu(0);		
		Button firstMenu = (Button)view.findViewById(R.id.first_menu);
		firstMenu.setText(getString(R.string.tab_options));

		firstMenu.setFocusable(true);
		// Focus starts on the back button, so key navigation begins there.
		firstMenu.requestFocus();
		firstMenu.setOnClickListener(this);
		
		menu = HIMSApplication.getSelectMenu(1);		
		TextView secMenu = (TextView)view.findViewById(R.id.sec_menu);
		secMenu.setText(menu.getMenu());
		secMenu.setSelected(true);

		mListView = (ListView)view.findViewById(R.id.list);

		// mMenuList was replaced in onAttach, so the adapter has to be built here, after attach,
		// to show the loaded items.
		mAdapter = new MenuAdapter(getActivity(), mMenuList);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
				
				mPos = position;
				MenuAdapter.ViewHolder holder = (MenuAdapter.ViewHolder)itemView.getTag();
				itemView.requestFocus();
				
				HIMSMenuItem item = mMenuList.get(position);
				// ID 0 acts as a back row and skips all other handling.
				if (item.getID() == 0) {
					getActivity().onBackPressed();
					return;
				}
				
				if ("check".equals(item.getType())) {
					item.setChecked(!item.getChecked());
					// The holder's checkbox follows the toggled item state, so the visible row and
					// the model agree.
					if (item.getChecked()) {
						holder.check.setChecked(true);
					}
					else {
						holder.check.setChecked(false);
					}
				}
				
				itemView.setSelected(true);										
				 
				// Both range items open a sub-menu through the host activity, so mContext must be
				// a HIMSMenuActivity or the cast throws.
				if (item.getID() == 10402 || item.getID() == 10403) {
					PacketOptions.sendTTS(HimsUtils.getString(R.string.scroll_range));
					Message msg = Message.obtain();
					msg.what = HIMSValues.HIMS_MSG_OPTION_SUB_MENU;
					msg.obj = item;
					((HIMSMenuActivity)mContext).sendHIMSMessage(msg);
				}
			}
		});
		
		mListView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				boolean flag = false;
				
				int index = mListView.getSelectedItemPosition();
				View selectedView = mListView.getSelectedView();
				// With no selected row there is nothing to adjust; returning false lets the list
				// handle the key normally.
				if (selectedView == null)
					return flag;
				
				HIMSMenuItem item = mAdapter.getItem(index);
				MenuAdapter.ViewHolder holder = (MenuAdapter.ViewHolder)selectedView.getTag();
				// Left decrements on key-down and consumes the event, while right increments on
				// key-up and returns false, so the list still sees it. For example, a seekbar at
				// progress 5 goes to 4 after one left press.
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
					if ("seekbar".equalsIgnoreCase(item.getType())) {
						holder.seekbar.setProgress(holder.seekbar.getProgress() - 1);
						flag = true;
					}
				}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_UP) {
					if ("seekbar".equalsIgnoreCase(item.getType())) {
						holder.seekbar.setProgress(holder.seekbar.getProgress() + 1);
					}
				}
				return flag;
			}
		});
		
		return view;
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
        	
        	// The items come from three parallel resource arrays of labels, types and IDs.
        	mMenuList = HimsResManager.loadMenu(R.array.menu_options_scroll_entries, R.array.menu_options_scroll_entrytypes, R.array.menu_options_scroll_ids, 0);
        	for (HIMSMenuItem item : mMenuList) {
        		// Item 10404 takes the stored AutoScrollSpeed option, narrowed to short, as its
        		// data1.
        		if (item.getID() == 10404) {
        			item.setData1((short) HimsOptionManager.getIntValue("AutoScrollSpeed"));
        		}
        	}           	
        } 
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }	
	
	/**
	 * Only the first-menu button registers this listener, so any click here leaves the screen.
	 */
	@Override
	public void onClick(View v) {	
		getActivity().onBackPressed();
	}
}
