/*
 * Shows the OCR screen adjustment options as check rows and toggles them one tap at a time.
 * onAttach loads the rows and sets their checks from the stored "OCRDeskew" and "OCRPerspective"
 * options. onCreateView binds that list, so onAttach must come first. A tap flips one row, stores
 * the result for deskew or perspective, and sends it to the device as a one-byte flag.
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
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsOptionManager;
import com.velridor.common.HimsProtocolManager;
import com.velridor.common.HimsResManager;
import com.velridor.model.HIMSMenuItem;
import com.velridor.model.HIMSProtocol;
import com.velridor.net.PacketOptions;
import com.velridor.utils.HimsUtils;

import java.util.List;

public class OCRScreenFragment extends Fragment implements View.OnClickListener {

	static final String TAG = ViewModeFragment.class.toString();
	private Context mContext;

	private ListView mListView;
	/**
	 * Stays null until onAttach loads it.
	 */
	private List<HIMSMenuItem> mMenuList;
	private MarkerAdapter mAdapter;

	private int mPos = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_ocr, container, false);

		HIMSApplication.getSelectMenu(0);
		Button btn = (Button) root.findViewById(R.id.first_menu);
		btn.setText(this.getString(R.string.tab_ocr));
		btn.setFocusable(true);
		btn.requestFocus();

		btn.setOnClickListener(this);

		HIMSMenuItem item = HIMSApplication.getSelectMenu(1);

		TextView text = (TextView) root.findViewById(R.id.sec_menu);
		text.setText(item.getMenu());
		text.setSelected(true);

		mListView = (ListView) root.findViewById(R.id.list);

		mAdapter = new MarkerAdapter(getActivity(), mMenuList);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				mPos = position;

				HIMSMenuItem item = mMenuList.get(position);

				// ID 0 is the back row, which goes back instead of toggling.
				if (item.getID() == 0) {
					getActivity().onBackPressed();

				} else {
					item.setChecked(!item.getChecked());
					view.setSelected(true);

					// The new state goes out as byte 1 for checked and 0 for cleared.
					byte on = (byte) (item.getChecked() ? 1 : 0);

					// Only the deskew and perspective IDs are stored; any other row is still
					// toggled and sent, but not saved.
					if (item.getID() == HimsUtils.getInteger(R.integer.tab_ocr_adjust_deskew_id)) {
						HimsOptionManager.setData("OCRDeskew", on);

					} else if (item.getID() == HimsUtils.getInteger(R.integer.tab_ocr_adjust_perspective_id)) {
						HimsOptionManager.setData("OCRPerspective", on);
					}

					HIMSProtocol ptl = HimsProtocolManager.getProtocol(item.getID());
					PacketOptions.sendPack(ptl, on);

					mAdapter.notifyDataSetChanged();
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
	 * True when any row is checked; false for an empty list.
	 */
	public boolean getCheckState() {
		boolean check = false;
		for (int i = 0; i < mMenuList.size(); i++) {
			HIMSMenuItem item = mMenuList.get(i);
			if (item.getChecked()) {
				check = true;
				break;
			}
		}
		return check;
	}

	/**
	 * Checks only the row at postion and clears all others, unlike the tap handler, which flips a
	 * single row. After the redraw, the child at mPos is selected; getChildAt counts from the
	 * first visible child.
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

		mListView.postDelayed(new Runnable() {
			public void run() {
				View view = mListView.getChildAt(mPos);

				if (view != null) {
					view.setSelected(true);
				}
			}
		}, 100);
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mContext = activity;

			mMenuList = HimsResManager.loadMenu(R.array.tab_ocr_screen_adjust_entries, "image", R.array.tab_ocr_screen_adjust_ids, R.drawable.ok);

			// Removes the row at index 1 for every version other than VER_EBOT, so the loaded list
			// needs at least two rows.
			if (HIMSApplication.getVersion() != HIMSValues.VER_EBOT) {
				mMenuList.remove(1);
			}

			for (HIMSMenuItem item : mMenuList) {

				if (item.getID() == HimsUtils.getInteger(R.integer.tab_ocr_adjust_deskew_id)) {
					item.setChecked(HimsOptionManager.getBoolValue("OCRDeskew"));

				} else if (item.getID() == HimsUtils.getInteger(R.integer.tab_ocr_adjust_perspective_id)) {
					item.setChecked(HimsOptionManager.getBoolValue("OCRPerspective"));
				}
			}

		} catch (ClassCastException e) {

			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}
}
