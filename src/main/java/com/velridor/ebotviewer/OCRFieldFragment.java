/*
 * Presents the OCR area choices as a single-choice list. onAttach loads the entries from resources
 * and checks the one at the stored OCRFieldMode index; onCreateView then fills the header and
 * wraps that list in a MarkerAdapter. Clicking an entry with ID 0 goes back. Clicking any other
 * entry checks only that entry, sends its protocol value and stores it as OCRFieldMode.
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

public class OCRFieldFragment extends Fragment implements View.OnClickListener {
	static final String TAG  = ViewModeFragment.class.toString();
	private Context mContext;
	private ListView mListView;
	private MarkerAdapter mAdapter;
	/**
	 * Replaced in onAttach by the loaded menu, which runs before onCreateView, so the adapter
	 * built there wraps the loaded list.
	 */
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
		btn.setText(getString(R.string.tab_ocr));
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
				// An entry with ID 0 acts as a back row and changes no state.
				if(item.getID() == 0) {
					getActivity().onBackPressed();
				} else {
					updateCheck(position);
					// The protocol for the item's ID supplies val0, which is both sent to the
					// device and stored as OCRFieldMode.
					HIMSProtocol ptl = HimsProtocolManager.getProtocol(item.getID());
					PacketOptions.sendPack(ptl, ptl.getVal0());
					HimsOptionManager.setData("OCRFieldMode", ptl.getVal0());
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
	 * Makes the list single-choice: only postion stays checked and all others are cleared. After
	 * the redraw, the child at index mPos is marked selected 100 ms later, once the ListView has
	 * laid out its rows again.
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
			// OCRFieldMode is read back as an index into this list, so the stored value must be a
			// valid row index.
			mMenuList = HimsResManager.loadMenu(R.array.tab_ocr_area_entries, "image", R.array.tab_ocr_area_ids, R.drawable.ok);	
			int pos = HimsOptionManager.getIntValue("OCRFieldMode");
			mMenuList.get(pos).setChecked(true);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}		
	}	
	
}
