/*
 * Offers the OCR view mode choices as a single-check list and applies the one picked. onAttach
 * loads the print entries and ids and checks the row at the stored "OCRViewMode" index.
 * onCreateView labels the button with the OCR tab string and the heading with the selected menu at
 * position 1, then binds the list to a MarkerAdapter. Clicking an id-0 row goes back. Any other
 * row takes the check, its protocol's first value is sent, and that value is stored as
 * "OCRViewMode".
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

public class OCRViewFragment extends Fragment implements View.OnClickListener {
	static final String TAG = ViewModeFragment.class.toString();
	private Context mContext;
	private ListView mListView;
	private MarkerAdapter mAdapter;
	private List<HIMSMenuItem> mMenuList = new ArrayList<HIMSMenuItem>();
	private int mPos = 0;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_ocr, container, false);
		
		HIMSMenuItem item = HIMSApplication.getSelectMenu(0);
		Button btn = (Button) root.findViewById(R.id.first_menu);
		btn.setText(getString(R.string.tab_ocr));
		btn.setFocusable(true);
		btn.requestFocus();
		btn.setOnClickListener(this);

		item = HIMSApplication.getSelectMenu(1);
		TextView tv = (TextView) root.findViewById(R.id.sec_menu);
		tv.setText(item.getMenu());
		tv.setSelected(true);

		mListView = (ListView) root.findViewById(R.id.list);
		mAdapter = new MarkerAdapter(getActivity(), mMenuList); 
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mPos is set before updateCheck so that its delayed pass selects this clicked
				// row.
				mPos = position;
				HIMSMenuItem item = mMenuList.get(position);
				if(item.getID() == 0) {
					getActivity().onBackPressed();
					return;
				}
				OCRViewFragment.this.updateCheck(position);
				// The clicked row is selected at once, and updateCheck selects it again after the
				// redraw.
				view.setSelected(true);
				HIMSProtocol ptl = HimsProtocolManager.getProtocol(item.getID());
				PacketOptions.sendPack(ptl, ptl.getVal0());
				// onAttach uses this value as the list index, so each protocol's first value is
				// expected to match its row position.
				HimsOptionManager.setData("OCRViewMode", ptl.getVal0());
			}
			
		});

		return root;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("LIST_POS", mPos);
		super.onSaveInstanceState(outState);
	}

	public void onStart() {
		super.onStart();
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try	{
			mContext = activity;
			mMenuList = HimsResManager.loadMenu(
					R.array.tab_ocr_print_entries,
					"image",
					R.array.tab_ocr_print_ids,
					R.drawable.ok);
			int pos = HimsOptionManager.getIntValue("OCRViewMode");
			// A stored mode outside the list's range throws IndexOutOfBoundsException here.
			mMenuList.get(pos).setChecked(true);
		} 
		catch (ClassCastException e)	{
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}
	
	@Override
	public void onClick(View v) {
		getActivity().onBackPressed();
	}
	
	/**
	 * Makes postion the only checked item, redraws the list, then reselects the clicked row 100 ms
	 * later once the rows are rebuilt.
	 */
	public void updateCheck(int postion) {
		for(int i = 0; i < mMenuList.size(); i ++) {
			HIMSMenuItem it = mMenuList.get(i);
			if(i == postion) {
				it.setChecked(true);
			}
			else {
				it.setChecked(false);
			}
		}
		mAdapter.notifyDataSetChanged();
		
		// getChildAt counts visible rows, so the first visible position is taken off mPos.
		mListView.postDelayed(new Runnable() {
			public void run() {
				// For example, mPos 7 with first visible 5 gives child 2, while a row scrolled out
				// of view gives null and is skipped.
				View child = mListView.getChildAt(mPos - mListView.getFirstVisiblePosition());
				if(child != null) {
					child.setSelected(true);
				}
			}
		}, 100);
	}
	
	/**
	 * Returns true at the first checked item, and false for an empty list or none checked.
	 */
	public boolean getCheckState() {
		boolean ok = false;
		for(int i = 0; i < mMenuList.size(); i ++) {
			HIMSMenuItem it = mMenuList.get(i);
			if(it.getChecked()) {
				ok = true;
				break;
			}
		}
		return ok;
	}
}
