/*
 * Builds the information options screen: a header button that goes back, a menu loaded on attach,
 * and a single battery request sent five seconds after the view is created.
 * HIMSApplication.Information is set when the view is built and cleared in onDestroy, so it stays
 * true while this fragment exists. Clicking a row speaks its text, and the row with ID 0 also goes
 * back.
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
import com.velridor.common.HimsProtocolManager;
import com.velridor.common.HimsResManager;
import com.velridor.model.HIMSMenuItem;
import com.velridor.net.PacketOptions;
import com.velridor.utils.HimsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InformationFragment extends Fragment implements View.OnClickListener {
	static final String TAG = WiFiFragment.class.toString();
	private Context mContext;
	private ListView mListView;
	private int mPos = 0;
	/**
	 * Replaced in onAttach, which runs before onCreateView, so the adapter is built over the
	 * loaded menu.
	 */
	private List<HIMSMenuItem> mMennuList = new ArrayList<HIMSMenuItem>();
	private DefaultAdapter mAdapter;
	private Timer mTimer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_ocr, container, false);
		
		HIMSMenuItem menu = HIMSApplication.getSelectMenu(0);
		Button btn = (Button)root.findViewById(R.id.first_menu); 
		btn.setText(getString(R.string.tab_options));
		// Focus starts on the back button.
		btn.setFocusable(true);
		btn.requestFocus();
		btn.setOnClickListener(this);
		
		menu = HIMSApplication.getSelectMenu(1);
		TextView text = (TextView)root.findViewById(R.id.sec_menu); 
		text.setText(menu.getMenu());
		text.setSelected(true);
		
		menu = new HIMSMenuItem("", "", HimsUtils.getInteger(R.integer.information_battery_id));
		HimsProtocolManager.getProtocol(menu.getID());
		
		// Request battery information after a delay
		final TimerTask task = new TimerTask() {
		    @Override
		    public void run() {
		        PacketOptions.sendPack(new HIMSMenuItem("", "", HimsUtils.getInteger(R.integer.information_battery_id)));
		    }
		};

		// One-shot timer sends the battery request after 5 seconds. onDestroyView cancels it, so
		// it does not fire, nor its thread stay, once the screen is gone.
		mTimer = new Timer();
		mTimer.schedule(task, 5 * 1000);
		
		
		mListView = (ListView)root.findViewById(R.id.list);
		mAdapter = new DefaultAdapter(getActivity(),mMennuList,R.layout.list_marker_row);
		// Stays true until onDestroy, so it remains set while only the view is torn down and
		// rebuilt.
		HIMSApplication.Information = true;
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
			{
				mPos = position;
				view.setSelected(true);
				final TextView menuView = (TextView) view.findViewById(R.id.menu);
				// Speech uses the row's displayed text rather than the menu item, so what is read
				// matches what is shown.
				PacketOptions.sendTTS(menuView.getText().toString());
				
				final HIMSMenuItem menu = mMennuList.get(position);
				
				if(menu.getID() == 0) {
					getActivity().onBackPressed();
				} 
			}
		});
		
		return root;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the last clicked row under LIST_POS.
		outState.putInt("LIST_POS", mPos);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override 
	public void onDestroyView() {
		// A cancelled Timer cannot schedule again, so onCreateView creates a new one each time.
		mTimer.cancel();
		super.onDestroyView();
	}
	
	@Override 
	public void onDestroy() {
		HIMSApplication.Information = false;
		super.onDestroy();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mContext = activity;
			mMennuList = HimsResManager.loadMenu(R.array.options_information_entries, "none", R.array.options_information_ids, 0);
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onClick(View v) {
		// Any click this listener receives, which here is only the header button, goes back.
		getActivity().onBackPressed();
	}
}
