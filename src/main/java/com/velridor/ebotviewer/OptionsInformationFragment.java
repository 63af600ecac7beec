/*
 * Shows a device information screen with a back button, a heading and four labels. The labels get
 * the stored software version, serial number, battery and Wi-Fi AP strings appended. Building the
 * view also sends a packet for the item with the information_battery_id. The labels show whatever
 * the option store holds at that moment, and nothing in this class refreshes them later.
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HimsOptionManager;
import com.velridor.common.HimsProtocolManager;
import com.velridor.model.HIMSMenuItem;
import com.velridor.net.PacketOptions;
import com.velridor.utils.HimsUtils;

public class OptionsInformationFragment extends Fragment implements View.OnClickListener {
	static final String TAG = ViewModeFragment.class.toString();
	private Context mContext;
	private int mProgress;
	private SeekBar mSeekBar;

	private int mPos = 0;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_information, container, false);
		
		HIMSMenuItem item = HIMSApplication.getSelectMenu(0);
		Button btn = (Button) root.findViewById(R.id.first_menu);
		btn.setText(item.getMenu());
		btn.setFocusable(true);
		btn.requestFocus();
		btn.setOnClickListener(this);

		item = HIMSApplication.getSelectMenu(1);
		TextView tv = (TextView) root.findViewById(R.id.sec_menu);
		tv.setText(item.getMenu());
		tv.setSelected(true);

		// The item is built only to carry this id; its empty strings play no part.
		HIMSMenuItem item1 = new HIMSMenuItem("", "", HimsUtils.getInteger(R.integer.information_battery_id));
		HimsProtocolManager.getProtocol(item1.getID());
		// The item itself is passed to sendPack, not the protocol looked up on the line above.
		PacketOptions.sendPack(item1);

		TextView p = (TextView) root.findViewById(R.id.software_version);
		// Each label keeps its layout text as a prefix with the stored value appended. Because
		// this runs on a freshly inflated layout each time, values do not pile up across
		// recreations.
		p.setText(p.getText() + HimsOptionManager.getStringValue("Info_SW"));
		
		p = (TextView) root.findViewById(R.id.serial_number);
		p.setText(p.getText() + HimsOptionManager.getStringValue("Info_SN"));
		
		p = (TextView) root.findViewById(R.id.battery);
		p.setText(p.getText() + HimsOptionManager.getStringValue("Info_Battery"));
		
		p = (TextView) root.findViewById(R.id.wifi_ap);
		p.setText(p.getText() + HimsOptionManager.getStringValue("Info_AP"));
		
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
		} 
		catch (ClassCastException e)	{
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}
	
	@Override
	public void onClick(View v) {
		// The button leaves this screen the same way the system back key does.
		getActivity().onBackPressed();
	}
}
