/*
 * Shows the marker settings list and keeps at most one entry checked. It stores the checked
 * position, or MARKER_OFF when none is checked, as the marker option and sends each change through
 * PacketOptions. onAttach loads the entries and re-checks the saved one before onCreateView hands
 * the list to a MarkerAdapter. The marker_position and marker_size texts are enabled only while a
 * matching entry is checked. Clicking an enabled one records the choice in HIMSApplication
 * selection level 3 and passes a Message to the hosting HIMSMenuActivity.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HimsOptionManager;
import com.velridor.common.HimsResManager;
import com.velridor.common.Utils;
import com.velridor.model.HIMSMenuItem;
import com.velridor.net.PacketOptions;
import com.velridor.utils.HimsUtils;

import java.util.ArrayList;
import java.util.List;

public class MarkerFragment extends Fragment implements OnClickListener {
	
	/**
	 * Marker option value meaning no entry is checked; values below it are list positions.
	 */
	static final int MARKER_OFF = 4;
	
	private Context 	mContext;
	/**
	 * Starts empty and is replaced in onAttach, which runs before onCreateView, so the adapter
	 * gets the loaded list.
	 */
	private List<HIMSMenuItem> 	mMarkerList= new ArrayList<HIMSMenuItem>();
	
	private ListView mListView;
	private MarkerAdapter 	mAdapter;
	
	private TextView mTextPos;
	private TextView mTextWindow;
	
	static final String TAG =  ViewModeFragment.class.toString();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_marker, container, false);
		
		HIMSMenuItem menu = HIMSApplication.getSelectMenu(0);
		Button 	btn = (Button)root.findViewById(R.id.first_menu);
		btn.setFocusable(true);
		btn.requestFocus();
		btn.setOnClickListener(this);
		
		menu = HIMSApplication.getSelectMenu(1);
		TextView text = (TextView)root.findViewById(R.id.sec_menu);
		text.setText(menu.getMenu());
		text.setSelected(true);
		
		mTextPos = (TextView)root.findViewById(R.id.marker_position);
		mTextPos.setOnClickListener(this);
		mTextWindow = (TextView)root.findViewById(R.id.marker_size);
		mTextWindow.setOnClickListener(this);
		
		mListView= (ListView)root.findViewById(R.id.list);
		mAdapter = new MarkerAdapter(getActivity(), mMarkerList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener () {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {		
				// mPos holds the last clicked position; onClick and the delayed selection in
				// updateCheck both read it.
				mPos = position;
				TextView textPos = (TextView)getActivity().findViewById(R.id.marker_position);
				TextView textSize = (TextView)getActivity().findViewById(R.id.marker_size);
				textPos.setSelected(false);
				textSize.setSelected(false);
				HIMSMenuItem item = mMarkerList.get(position);
				
				// Clicking the checked entry turns the marker off. Clicking any other entry checks
				// only that one, stores its position as the marker option and makes it the level-2
				// selection.
				if( item.getChecked()) {
					item.setChecked(!item.getChecked());
					view.setSelected(false);
					mAdapter.notifyDataSetChanged();
					PacketOptions.sendMarkerOff();
					
					HimsOptionManager.setMarker(MARKER_OFF);
					// setEnable runs after the check change, so the two texts match the new state.
					setEnable();
					PacketOptions.sendTTS("off");
				} else {
					updateCheck(position);
					setEnable();
					HimsOptionManager.setMarker(mPos);
					HIMSApplication.setSelectMenu(item, 2);
					PacketOptions.sendSetMarker();
				}
			}			
		});
		
		setEnable();
		
		TextView textview = (TextView)root.findViewById(R.id.marker_position);
		textview.setBackgroundDrawable(Utils.getBackgroundDrawable(getActivity()));
		textview.setTextColor(Utils.getTextColorlist(getActivity()));
		
		textview = (TextView)root.findViewById(R.id.marker_size);
		textview.setBackgroundDrawable(Utils.getBackgroundDrawable(getActivity()));
		textview.setTextColor(Utils.getTextColorlist(getActivity()));
		
		return root;
	}
	
	private static final String LIST_POS = "LIST_POS";
	/**
	 * Last clicked list position, or the one restored from the marker option in onAttach.
	 */
	private int mPos = 0;
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		outState.putInt(LIST_POS, mPos);
		super.onSaveInstanceState(outState);
	}
	
	public void updateCheck(int postion) {
		// Leaves exactly the given position checked and all others unchecked; an out-of-range
		// position leaves none checked.
		for(int i = 0;  i < mMarkerList.size(); i++) {
			HIMSMenuItem item = mMarkerList.get(i);	
			if( i == postion) item.setChecked(true);
			else item.setChecked(false);
		}
		mAdapter.notifyDataSetChanged();
		// Delayed so the list can rebuild its children after notifyDataSetChanged. getChildAt
		// counts visible children, so the first visible position is taken off mPos.
		mListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				View view = mListView.getChildAt(mPos - mListView.getFirstVisiblePosition());
				if( view != null )
					view.setSelected(true);
			}
		}, 100);

	}
	
	 /**
	  * Disables both texts, then enables each one that a checked item matches: IDs 12001 or 12002
	  * for mTextPos, 12003 or 12004 for mTextWindow. Bits 1 and 2 of flag record which were
	  * enabled. Moving down from the list then goes to mTextPos if bit 1 is set, else to
	  * mTextWindow; with neither bit set, the earlier focus links stay.
	  */
	 public void setEnable() {
		 int flag = 0;
		 
		 mTextPos.setEnabled(false);
		 mTextWindow.setEnabled(false);
		 
		 for(int i = 0;  i < mMarkerList.size(); i++) {
				HIMSMenuItem item = mMarkerList.get(i);	
				if( item.getChecked()) {
					if( (item.getID() == 12001)
							|| (item.getID() == 12002) ) {
						mTextPos.setEnabled(true);
						flag |= 1;
					} else if( (item.getID() == 12003)
							|| (item.getID() == 12004) ) {
						mTextWindow.setEnabled(true);
						flag |= 2;
					}
				}
			}
		 
		 if((flag &1) == 0x01) {
			mListView.setNextFocusDownId(mTextPos.getId());
			mTextPos.setNextFocusUpId(mListView.getId());
		 }else if( (flag & 2) == 0x02) {
			mListView.setNextFocusDownId(mTextWindow.getId());
			mTextWindow.setNextFocusUpId(mListView.getId());
		 }
	}
	 
	/**
	 * Returns true when a checked item has an ID matching the clicked text: 12001 or 12002 for
	 * marker_position, 12003 or 12004 for marker_size. Any other id gives false.
	 */
	public boolean getCheckState(int id) {
		boolean ret = false;
		for(int i = 0;  i < mMarkerList.size(); i++) {
			HIMSMenuItem item = mMarkerList.get(i);	
			if(item.getChecked()) {
				if(id == R.id.marker_position) {
					if((item.getID() == 12001)
						|| (item.getID() == 12002) ) {
						return true;
					} 
				} else if (id == R.id.marker_size) {
					if( (item.getID() == 12003)
							|| (item.getID() == 12004)) {
						return true;
					}
				}
			}
		}
		return ret;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The selected highlight that onClick sets is cleared each time the fragment starts.
		TextView textPos = (TextView)getActivity().findViewById(R.id.marker_position);
		TextView textSize = (TextView)getActivity().findViewById(R.id.marker_size);
		textPos.setSelected(false);
		textSize.setSelected(false);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mContext = activity;
            int mode = HimsOptionManager.getMarker();
            // The list is reloaded on each attach, and the saved mode re-checks its item, becomes
            // the list position the buttons act on and is made selection level 2 before the view
            // is built.
            mMarkerList = HimsResManager.loadMenu(R.array.menu_marker_set_entries, "image", R.array.menu_marker_set_ids, R.drawable.ok);
            // Only modes below MARKER_OFF point at an entry, so with the marker off nothing is
            // checked and mPos stays 0.
            if(mode < MARKER_OFF ) {
            	HIMSMenuItem item = mMarkerList.get(mode);
            	mPos = mode;
            	HIMSApplication.setSelectMenu(item, 2);
            	item.setChecked( true );
            }
            
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		// first_menu and exit both act as the back key.
		if( ( id == R.id.first_menu) || (id == R.id.exit)) {
			getActivity().onBackPressed();
		} else if( getCheckState(id)) {
			view.setSelected(true);
			
			// The level-3 item, whose text MarkerActivity shows in fifth_menu, takes the clicked
			// text and ID 12005. Level 2 was set from the checked entry, and MarkerActivity picks
			// its drag axis from it.
			HIMSMenuItem item = HIMSApplication.getSelectMenu(3);
			item.setMenu(((TextView)view).getText().toString());
			item.setID(12005);
					
			item = HIMSApplication.getSelectMenu(1);
			// what carries the level-1 menu ID and obj the entry at mPos; the cast needs the host
			// activity to be a HIMSMenuActivity.
			Message msg = Message.obtain();
			msg.what = item.getID();
			msg.obj = mAdapter.getItem(mPos);			
			((HIMSMenuActivity)mContext).execActivity(msg);
			Log.i("ID", Integer.toString(mPos));
			
			// Positions 0 and 1 announce set_line_marker_pos, and 2 and 3 announce
			// set_window_marker_size; other positions send nothing.
			if(mPos == 0 || mPos == 1) {
				PacketOptions.sendTTS(HimsUtils.getString(R.string.set_line_marker_pos));
			} else if(mPos == 2 || mPos == 3) {
				PacketOptions.sendTTS(HimsUtils.getString(R.string.set_window_marker_size));
			}
			
		}
	}
}
