/*
 * Offers choices for resetting options. Choosing one other than back records it as the level-3
 * selection and opens a confirmation alert, whose prompt is also spoken. Confirming sends the
 * item's packet, resets the matching option group, saves the option file, tells the host
 * HIMSMenuActivity to refresh, and speaks a completion message. Declining only speaks a cancel
 * message.
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.velridor.common.HimsResManager;
import com.velridor.model.HIMSMenuItem;
import com.velridor.net.PacketOptions;
import com.velridor.utils.HimsUtils;

import java.util.ArrayList;
import java.util.List;

public class InitFragment extends Fragment implements View.OnClickListener {
	static final String TAG = InitFragment.class.toString();
	private Context mContext;
	private ListView mListView;
	private int mPos = 0;
	/**
	 * Filled in onAttach, which runs before onCreateView builds the adapter over it.
	 */
	private List<HIMSMenuItem> mMennuList = new ArrayList<HIMSMenuItem>();
	private DefaultAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_ocr, container, false);
		
		HIMSMenuItem menu = HIMSApplication.getSelectMenu(0);
		Button btn = (Button)root.findViewById(R.id.first_menu); 
		btn.setText(getString(R.string.tab_options));
		btn.setFocusable(true);
		btn.requestFocus();
		btn.setOnClickListener(this);
		
		menu = HIMSApplication.getSelectMenu(1);
		TextView text = (TextView)root.findViewById(R.id.sec_menu); 
		text.setText(menu.getMenu());
		text.setSelected(true);
		
		mListView = (ListView)root.findViewById(R.id.list);
		mAdapter = new DefaultAdapter(getActivity(),mMennuList,R.layout.list_marker_row);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
			{
				mPos = position;
				view.setSelected(true);
				final TextView menuView = (TextView) view.findViewById(R.id.menu);
				final HIMSMenuItem menu = mMennuList.get(position);
				
				if(menu.getID() == 0) {
					getActivity().onBackPressed();
				} else {
					// Recorded before the dialog opens, so the selection is kept even if the user
					// declines.
					HIMSApplication.setSelectMenu(menu, 3);
					
					if(menu.getID() != 0) {
						final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				    	alert.setIcon(android.R.drawable.ic_dialog_alert);
						alert.setTitle(HimsUtils.getString(R.string.tab_ocr_init));
						alert.setMessage(HimsUtils.getString(R.string.dlg_init_msg));
	
						alert.setPositiveButton(HimsUtils.getString(R.string.dlg_yes), 
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The device receives the item's packet before any local reset
								// happens.
								PacketOptions.sendPack(menu);
								
								// rid stays 0 when the ID matches none of the three reset IDs; the
								// option file is still written and the list update receives 0.
								int rid = 0;
								if(menu.getID() == HimsUtils.getInteger(R.integer.option_init_all_id)) {
									HIMSApplication.getOptionManager().initAll();
									rid = R.id.options;
									
									// Resetting everything or all options also calls setLocale(1);
									// an OCR-only reset leaves the locale alone.
									HIMSApplication.setLocale(1);
								} else if (menu.getID() == HimsUtils.getInteger(R.integer.option_init_options_id)) {
									HIMSApplication.getOptionManager().initOptions();
									rid = R.id.options;
									
									HIMSApplication.setLocale(1);
								} else if (menu.getID() == HimsUtils.getInteger(R.integer.option_init_ocr_id)) {
									HIMSApplication.getOptionManager().initOCR();
									rid = R.id.options;
								}

								// Written once after whichever branch ran, so every confirmed
								// reset is saved.
								HIMSApplication.getOptionManager().writeFile();
								((HIMSMenuActivity)getActivity()).updateList(rid);
								
								PacketOptions.sendTTS(HimsUtils.getString(R.string.initialization_complete));
							}
						}).setNegativeButton(HimsUtils.getString(R.string.dlg_no),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								PacketOptions.sendTTS(HimsUtils.getString(R.string.dlg_cancel));
							}
						}).show();
						
						// show() does not block, so this prompt is spoken while the dialog is
						// open, before the user answers.
						PacketOptions.sendTTS(HimsUtils.getString(R.string.dlg_init_msg));
					}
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
			mMennuList = HimsResManager.loadMenu(R.array.menu_options_init_entries, "none", R.array.menu_options_init_ids, 0);
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onClick(View v) {
		// The back button handler returns to the previous screen.
		getActivity().onBackPressed();
	}
}
