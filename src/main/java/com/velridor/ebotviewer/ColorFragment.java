/*
 * Lists the color presets through a ColorAdapter and hands row clicks to the hosting
 * HIMSMenuActivity. onAttach rebuilds mColorList from resource arrays and HimsOptionManager's
 * stored colors, and onCreateView wraps that same list object in the adapter. A clicked row's
 * position is kept in mPos, which survives recreation through the saved state. updateData later
 * writes the returned letter and background to that row, stores them and sends them with
 * PacketOptions.sendPack.
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsOptionManager;
import com.velridor.model.ColorItem;
import com.velridor.model.HIMSMenuItem;
import com.velridor.net.PacketOptions;
import com.velridor.utils.HimsUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorFragment extends Fragment implements View.OnClickListener {
	static final String TAG = ViewModeFragment.class.toString();
	protected static int bg_color;

	private ListView mListView;
	private ColorAdapter mAdapter;
	private List<ColorItem> mColorList = new ArrayList<ColorItem>();
	
	private int mPos = 0;
	private Context mContext;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_color, container, false);
		Button btn;
		if (savedInstanceState != null)
			mPos = savedInstanceState.getInt("LIST_POS", 0);
		
		/* write the name of the selected menu */
        HIMSMenuItem menu = HIMSApplication.getSelectMenu(0);
        // This button works as a back button through onClick.
        btn = (Button)rootView.findViewById(R.id.first_menu);
        btn.setOnClickListener(this);
        btn.setFocusable(true);
        btn.requestFocus();
        
        menu = HIMSApplication.getSelectMenu(1);
        TextView text;        
        text = (TextView)rootView.findViewById(R.id.sec_menu);
        text.setText(menu.getMenu());
        text.setSelected(true);	/* for scroll */
        
        mListView = (ListView)rootView.findViewById(R.id.list);
        mAdapter = new ColorAdapter(getActivity(), mColorList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// The message carries the selected level-1 menu id as what, the ColorItem as obj
        		// and the row as arg1. mContext must be a HIMSMenuActivity, or the cast fails.
        		HIMSMenuItem item = HIMSApplication.getSelectMenu(1);
        		mPos = position;
        		Message msg = Message.obtain();
        		msg.what = item.getID();
        		msg.obj = mAdapter.getItem(position);
        		msg.arg1 = position;
        		((HIMSMenuActivity)mContext).execActivity(msg);
        	}
        });
        
        return rootView;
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
        	int[] ids;
        	// Entry names, ids, text colors and background colors are paired by index, so the
        	// other three arrays need at least as many elements as the names. The id array depends
        	// on whether the camera is in distance mode.
        	String[] select = HimsUtils.getStringArray(R.array.color_select_entries);
        	if (HimsOptionManager.getCameraMode() == HIMSValues.VAL_CAMERA_MODE_DISTANCE) {
        		ids = HimsUtils.getIntArray(R.array.color_select_distance_ids);
        	} else {
        		ids = HimsUtils.getIntArray(R.array.color_select_near_ids);	
        	}
        	
        	int[] colors = HimsOptionManager.getTextColors();
        	int[] bgColors = HimsOptionManager.getBGColors();
        	
        	// Runs on every attach, so the list is emptied first and reattaching does not append
        	// the entries a second time.
        	mColorList.clear();
        	for (int i = 0; i < select.length; i++) {
        		ColorItem item = new ColorItem(ids[i], select[i], 
        				colors[i], bgColors[i]);
        		mColorList.add(item);
        	}
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
    	// Saved so that updateData targets the same row after the fragment is recreated.
    	outState.putInt("LIST_POS", mPos);
        super.onSaveInstanceState(outState);
    }
	
	@Override
	public void onClick(View v) {
		getActivity().onBackPressed();
	}

	/**
	 * Reads the "letter" and "bg" int extras, using 0 when absent, and updates the row at mPos. It
	 * then refreshes the list, stores the pair under that row's color key and sends the item.
	 */
	public void updateData(Intent data) {
		ColorItem item = mAdapter.getItem(mPos);
		item.setLetter(data.getIntExtra("letter", 0));
		item.setBG(data.getIntExtra("bg", 0));
		mAdapter.notifyDataSetChanged();
		String key = HimsOptionManager.getColorKey(mPos);
		HimsOptionManager.setColor(key, item.getLetter(), item.getBG());
		PacketOptions.sendPack(item);
	}
}
