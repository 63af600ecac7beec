/*
 * Shows the OCR recognition languages for the region set by the "CountryCode" option and lets the
 * user pick one extra language beside the fixed main one. onAttach builds the menu list and sets
 * its checks from the "Language" and "OCRLanguage" options. onCreateView binds that same list to
 * the view, so onAttach must run first. Each row ID is 20501 plus that language's bit in the OCR
 * language mask. updateCheck turns a tap into a check change, a four-byte mask sent to the device,
 * and a stored option.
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
import com.velridor.net.PacketFiles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class OCRLanguageFragment extends Fragment implements View.OnClickListener {

	static final String TAG = OCRLanguageFragment.class.toString();
	private Context mContext;

	private ListView mListView;
	/**
	 * Starts empty and is replaced in onAttach; if CountryCode is none of 0 to 4, the empty list
	 * stays and the screen shows no rows.
	 */
	private List<HIMSMenuItem> mMenuList = new ArrayList<HIMSMenuItem>();
	private MarkerAdapter mAdapter;

	/**
	 * Adapter position of the last tapped row, which updateCheck uses to reselect the row after
	 * the list redraws.
	 */
	private int mPos = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_ocr, container, false);

		HIMSApplication.getSelectMenu(0);
		Button btn = (Button) root.findViewById(R.id.first_menu);
		btn.setText(this.getString(R.string.tab_ocr));
		btn.setFocusable(true);
		// Focus starts on the header button, whose click goes back just like the back row.
		btn.requestFocus();

		btn.setOnClickListener(this);

		// The menu item at index 1 supplies the text of the second heading.
		HIMSMenuItem item = HIMSApplication.getSelectMenu(1);

		TextView text = (TextView) root.findViewById(R.id.sec_menu);
		text.setText(item.getMenu());
		text.setSelected(true);

		mListView = (ListView) root.findViewById(R.id.list);

		mAdapter = new MarkerAdapter(getActivity(), mMenuList);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// Stored before updateCheck runs so that its delayed reselect targets this row.
				mPos = position;

				HIMSMenuItem item = mMenuList.get(position);

				// ID 0 marks the back row, which leaves the screen instead of toggling a language.
				if (item.getID() == 0) {

					getActivity().onBackPressed();

				} else {
					updateCheck(position);
				}
			}
		});
		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps the tapped position under "LIST_POS".
		outState.putInt("LIST_POS", mPos);

		super.onSaveInstanceState(outState);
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

			int countryCode = HimsOptionManager.getIntValue("CountryCode");

			// Each region code from 0 to 4 picks its own pair of name and ID arrays, with the same
			// "image" type and ok drawable for every region.
			switch (countryCode) {
				case 0:
					mMenuList = HimsResManager.loadMenu(R.array.tab_ocr_language_entries, "image", R.array.tab_ocr_language_ids, R.drawable.ok);
					break;
				case 1:
					mMenuList = HimsResManager.loadMenu(R.array.tab_ocr_language_entries_west_europe, "image",
							R.array.tab_ocr_language_ids_west_europe, R.drawable.ok);
					break;
				case 2:
					mMenuList = HimsResManager.loadMenu(R.array.tab_ocr_language_entries_middle_europe, "image",
							R.array.tab_ocr_language_ids_middle_europe, R.drawable.ok);
					break;
				case 3:
					mMenuList = HimsResManager.loadMenu(R.array.tab_ocr_language_entries_asia_oceania, "image",
							R.array.tab_ocr_language_ids_asia_oceania, R.drawable.ok);
					break;
				case 4:
					mMenuList = HimsResManager.loadMenu(R.array.tab_ocr_language_entries_america, "image", R.array.tab_ocr_language_ids_america,
							R.drawable.ok);
					break;
			}

			int options_language = HimsOptionManager.getIntValue("Language");

			// map the UI language option to its bit position in the OCR language mask
			int mainLanguagePos = 0;
			// Values not listed leave mainLanguagePos at 0; several codes share one bit, e.g. 1,
			// 11, 12 and 13 all give 1, while 14 gives 11.
			switch (options_language) {
				case 0:
					mainLanguagePos = 0;
					break;

				case 1:
				case 11:
				case 12:
				case 13:
					mainLanguagePos = 1;
					break;

				case 2:
				case 15:
					mainLanguagePos = 2;
					break;

				case 3:
					mainLanguagePos = 3;
					break;

				case 4:
				case 19:
					mainLanguagePos = 4;
					break;

				case 5:
					mainLanguagePos = 5;
					break;

				case 6:
					mainLanguagePos = 6;
					break;

				case 7:
					mainLanguagePos = 7;
					break;

				case 8:
					mainLanguagePos = 8;
					break;

				case 9:
					mainLanguagePos = 9;
					break;

				case 10:
					mainLanguagePos = 10;
					break;

				case 14:
					mainLanguagePos = 11;
					break;

				case 16:
				case 17:
					mainLanguagePos = 12;
					break;

				case 18:
					mainLanguagePos = 13;
					break;

				case 20:
					mainLanguagePos = 14;
					break;

				case 21:
					mainLanguagePos = 15;
					break;

				case 22:
					mainLanguagePos = 16;
					break;

				case 23:
					mainLanguagePos = 17;
					break;

				case 24:
					mainLanguagePos = 18;
					break;

				case 25:
					mainLanguagePos = 19;
					break;
			}

			// The main language row is checked and drawn red; the loop stops at the first match,
			// and if the region list has no such ID, nothing is marked.
			for (HIMSMenuItem item : mMenuList) {

				if (item.getID() - 20501 == mainLanguagePos) {
					item.setChecked(true);
					item.setRed(true);
					break;
				}
			}

			// Only bits set in the stored mask become checks; the main language's bit need not be
			// in it, since that row is checked above.
			int languageMask = HimsOptionManager.getIntValue("OCRLanguage");

			for (HIMSMenuItem item : mMenuList) {

				int tmpPos = item.getID() - 20501;

				// The shift count is taken modulo 32. An ID 32 or more above 20501 would therefore
				// wrap onto a low bit; the back item (ID 0) has no bit.
				if (item.getID() != 0 && ((1 << tmpPos) & languageMask) == (1 << tmpPos)) {
					item.setChecked(true);
				}
			}

		} catch (ClassCastException e) {

			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onClick(View v) {
		getActivity().onBackPressed();
	}

	/**
	 * Makes the row at position the single extra language while keeping the main language checked
	 * and red, then tells the device and stores the choice. Its language switch must match the one
	 * in onAttach, since both derive the main row ID as 20501 plus the bit.
	 */
	public void updateCheck(int position) {

		int options_language = HimsOptionManager.getIntValue("Language");

		int mainLanguagePos = 0;
		switch (options_language) {
			case 0:
				mainLanguagePos = 0;
				break;

			case 1:
			case 11:
			case 12:
			case 13:
				mainLanguagePos = 1;
				break;

			case 2:
			case 15:
				mainLanguagePos = 2;
				break;

			case 3:
				mainLanguagePos = 3;
				break;

			case 4:
			case 19:
				mainLanguagePos = 4;
				break;

			case 5:
				mainLanguagePos = 5;
				break;

			case 6:
				mainLanguagePos = 6;
				break;

			case 7:
				mainLanguagePos = 7;
				break;

			case 8:
				mainLanguagePos = 8;
				break;

			case 9:
				mainLanguagePos = 9;
				break;

			case 10:
				mainLanguagePos = 10;
				break;

			case 14:
				mainLanguagePos = 11;
				break;

			case 16:
			case 17:
				mainLanguagePos = 12;
				break;

			case 18:
				mainLanguagePos = 13;
				break;

			case 20:
				mainLanguagePos = 14;
				break;

			case 21:
				mainLanguagePos = 15;
				break;

			case 22:
				mainLanguagePos = 16;
				break;

			case 23:
				mainLanguagePos = 17;
				break;

			case 24:
				mainLanguagePos = 18;
				break;

			case 25:
				mainLanguagePos = 19;
				break;
		}

		// Tapping the main language row does nothing, so that row can never be unchecked.
		if (mMenuList.get(position).getID() == (mainLanguagePos + 20501)) {
			return;
		}

		HIMSMenuItem options_language_item = null;
		for (HIMSMenuItem item : mMenuList) {

			if (item.getID() == (mainLanguagePos + 20501)) {
				options_language_item = item;
				break;
			}
		}

		HIMSMenuItem checkedItem = null;
		// The tapped row flips its check and every other row is cleared, so at most one extra
		// language stays checked besides the main one restored below.
		for (HIMSMenuItem item : mMenuList) {

			if (item.getID() == mMenuList.get(position).getID()) {

				checkedItem = item;

				if (item.getChecked()) {
					item.setChecked(false);
				} else {
					item.setChecked(true);
				}
			} else {
				item.setChecked(false);
			}
		}

		// Rechecks the main row that the loop cleared; it is null when the region list lacks that
		// ID.
		if (options_language_item != null) {
			options_language_item.setChecked(true);
			options_language_item.setRed(true);
		}

		// checkedItem is non-null here because the tapped row is itself in mMenuList.
		if (checkedItem.getChecked()) {
			HIMSProtocol ptl = HimsProtocolManager.getProtocol(checkedItem.getID());

			// The device gets both bits as a little-endian int: main bit 1 with extra row ID 20504
			// (bit 3) gives 2 + 8 = 10, sent as bytes 0A 00 00 00. Only 8 is stored, so the saved
			// mask holds just the extra language.
			byte[] buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
					.putInt((int) (Math.pow(2, mainLanguagePos) + Math.pow(2, checkedItem.getID() - 20501))).array();
			PacketFiles.sendPack(ptl, buffer);

			HimsOptionManager.setData("OCRLanguage", (int) Math.pow(2, checkedItem.getID() - 20501));

		} else {
			// Unchecking sends only the main bit, e.g. 2 for bit 1, and stores mask 0.
			HIMSProtocol ptl = HimsProtocolManager.getProtocol(checkedItem.getID());
			byte[] buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) Math.pow(2, mainLanguagePos)).array();
			PacketFiles.sendPack(ptl, buffer);

			HimsOptionManager.setData("OCRLanguage", 0);
		}

		// Redraws the checks, then after 100 ms reselects the tapped row. getChildAt takes an
		// index among visible children, hence the subtraction of the first visible position; a row
		// scrolled off screen gives null and is skipped.
		mAdapter.notifyDataSetChanged();

		mListView.postDelayed(new Runnable() {
			public void run() {
				View view = mListView.getChildAt(mPos - mListView.getFirstVisiblePosition());

				if (view != null) {
					view.setSelected(true);
				}
			}
		}, 100);
	}
}
