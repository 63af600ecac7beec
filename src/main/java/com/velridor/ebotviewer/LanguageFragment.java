/*
 * Shows a list of languages for the stored country code, marks the stored language as checked, and
 * applies a language when one is tapped. onAttach loads the menu items and onCreateView wraps them
 * in an adapter. A tap marks the chosen row and sends packets in a fixed order: the TTS type for
 * some languages, then the language value, then an OCR language bitmask. It also stores each value
 * with HimsOptionManager, resets the locale and asks the menu activity to rebuild its list. The
 * top button and any item with ID 0 go back.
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
import com.velridor.net.PacketFiles;
import com.velridor.net.PacketOptions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Options fragment that lists the selectable languages.
 */
public class LanguageFragment extends Fragment implements View.OnClickListener {
	final static String TAG = LanguageFragment.class.toString(); 	
	private MarkerAdapter mAdapter;
	private ListView mListView;

	private Context mContext;
	/**
	 * Replaced in onAttach by the menu loaded for the country code, and wrapped by the adapter in
	 * onCreateView. If the country code matches no case, it stays the empty list created here.
	 */
	private List<HIMSMenuItem> mMenuList = new ArrayList<HIMSMenuItem>();
    /**
     * Row last tapped. The delayed runnable in updateCheck reads it, and onSaveInstanceState saves
     * it under "LIST_POS".
     */
    private int mPos = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_ocr, container, false);
		
		HIMSApplication.getSelectMenu(0);
		Button btn = (Button) v.findViewById(R.id.first_menu);	
		btn.setFocusable(true);
		// The back button takes focus first, so focus starts on it rather than on the list.
		btn.requestFocus();
		btn.setOnClickListener(this);
		btn.setText(R.string.tab_options);
		
		HIMSApplication.getSelectMenu(1);
		TextView text = (TextView) v.findViewById(R.id.sec_menu);		
		text.setText(R.string.tab_options_language);	
		text.setSelected(true);
		

		mListView = (ListView) v.findViewById(R.id.list);
		mAdapter = new MarkerAdapter(getActivity(), mMenuList); 

		mListView.setAdapter(mAdapter);		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {	

                // Set before updateCheck, because updateCheck's delayed runnable selects the row
                // at mPos.
                mPos = pos;

                updateCheck(pos);
				
				HIMSMenuItem item = mMenuList.get(pos);
				// An item with ID 0 works as a back entry and changes no settings.
				if(item.getID() == 0) {
					getActivity().onBackPressed();
				} else {
					HIMSProtocol protocol =  HimsProtocolManager.getProtocol(item.getID());
					// Protocols fetched by fixed IDs, used below for the OCR language and TTS type
					// packets.
					HIMSProtocol ocr = HimsProtocolManager.getProtocol(0x4E25);
                    HIMSProtocol tts = HimsProtocolManager.getProtocol(0x4F4D);

                    // Turns the item ID's offset from 0x2905 into a single bit so it can be tested
                    // against the HIMSValues flags. For example, ID 0x2907 gives offset 2 and
                    // value 4. Java masks shift distances to five bits, so offsets of 32 or more
                    // would wrap around.
                    int language = 1 << (item.getID() - 0x2905);

                    //these languages switch the TTS type to 1
                    if((language & HIMSValues.VAL_LANG_ENGLISH_IND) == HIMSValues.VAL_LANG_ENGLISH_IND || (language & HIMSValues.VAL_LANG_FINNISH) == HIMSValues.VAL_LANG_FINNISH
                            || (language & HIMSValues.VAL_LANG_FRENCH_CAN) == HIMSValues.VAL_LANG_FRENCH_CAN || (language & HIMSValues.VAL_LANG_PORTUGUESE) == HIMSValues.VAL_LANG_PORTUGUESE
                            || (language & HIMSValues.VAL_LANG_PORTUGUESE_BRA) == HIMSValues.VAL_LANG_PORTUGUESE_BRA || (language & HIMSValues.VAL_LANG_CATALAN) == HIMSValues.VAL_LANG_CATALAN
                            || (language & HIMSValues.VAL_LANG_CZECH) == HIMSValues.VAL_LANG_CZECH || (language & HIMSValues.VAL_LANG_GREEK) == HIMSValues.VAL_LANG_GREEK
                            || (language & HIMSValues.VAL_LANG_POLISH) == HIMSValues.VAL_LANG_POLISH || (language & HIMSValues.VAL_LANG_TURKISH) == HIMSValues.VAL_LANG_TURKISH
                            || (language & HIMSValues.VAL_LANG_RUSSIAN) == HIMSValues.VAL_LANG_RUSSIAN) {

                        // For the listed languages the TTS type 1 packet is sent before the
                        // language packet and is also stored as "TTSType".
                        PacketOptions.sendPack(tts, (byte) 0x01);
                        HimsOptionManager.setData("TTSType", 0x01);
                    }

                    // Sends the language protocol with its first value.
                    PacketOptions.sendPack(protocol, protocol.getVal0());

                    //map the language to its OCR language position
                    int index = 0;
                    // Maps the language offset to an OCR language index, and some offsets share
                    // one index. For example, offsets 1, 11, 12 and 13 all give index 1, and 16
                    // and 17 both give 12. Offsets not listed reach the default and keep index 0.
                    switch(item.getID() - 0x2905) {
                        case 0:
                            index = 0;
                            break;
                        case 1:
                        case 11:
                        case 12:
                        case 13:
                            index = 1;
                            break;
                        case 2:
                        case 15:
                            index = 2;
                            break;
                        case 3:
                            index = 3;
                            break;
                        case 4:
                        case 19:
                            index = 4;
                            break;
                        case 5:
                            index = 5;
                            break;
                        case 6:
                            index = 6;
                            break;
                        case 7:
                            index = 7;
                            break;
                        case 8:
                            index = 8;
                            break;
                        case 9:
                            index = 9;
                            break;
                        case 10:
                            index = 10;
                            break;
                        case 14:
                            index = 11;
                            break;
                        case 16:
                        case 17:
                            index = 12;
                            break;
                        case 18:
                            index = 13;
                            break;
                        case 20:
                            index = 14;
                            break;
                        case 21:
                            index = 15;
                            break;
                        case 22:
                            index = 16;
                            break;
                        case 23:
                            index = 17;
                            break;
                        case 24:
                            index = 18;
                            break;
                        case 25:
                            index = 19;
                            break;
                        default:
                            break;
                    }

                    // Stored as a one-bit mask of 2 to the power of index. For example, index 4
                    // gives 16.
                    HimsOptionManager.setData("OCRLanguage", (int)java.lang.Math.pow(2.0, index));

                    // The same mask sent as four little-endian bytes. For example, 16 becomes 10
                    // 00 00 00.
                    byte[] lang = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int)java.lang.Math.pow(2.0, index)).array();

                    PacketFiles.sendPack(ocr, lang);

                    // onAttach later compares this stored value with each item ID minus 0x2905 to
                    // decide which row starts checked.
                    HimsOptionManager.setData("Language", protocol.getVal0());
					//Reset locale
					HIMSApplication.setLocale(protocol.getVal0());
					//Update menu list
					HIMSMenuActivity rlac = (HIMSMenuActivity) HIMSApplication.createdMenuActivity;

					// Casts the stored menu activity to HIMSMenuActivity, which throws
					// ClassCastException if it is another type. It then rebuilds that activity's
					// list for the options view's ID and calls changeLanguageFragment.
					rlac.updateList(HIMSApplication.getCurrentActivity().findViewById(R.id.options).getId());

                    rlac.changeLanguageFragment();
				}
			}
		});		

		return v;
	}

    @Override
    public void onSaveInstanceState(Bundle outState){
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
			
			// The country code picks which region's resource arrays build the menu. Cases 0 to 4
			// each load their own set.
			int country = HimsOptionManager.getIntValue("CountryCode");
			//Country Code
            switch(country) {
		    	case 0:
		    		mMenuList = HimsResManager.loadMenu(R.array.menu_options_language_entries, R.array.menu_options_language_entrytypes, R.array.menu_options_language_ids, 0);
		    		break;

		    	case 1: 	//Western Europe
		    		mMenuList = HimsResManager.loadMenu(R.array.menu_options_language_entries_west_europe,
		    								  R.array.menu_options_language_entrytypes_west_europe, 
		    								  R.array.menu_options_language_ids_west_europe, 0);
		    		break;
		    	
		    	case 2: 	//Middle Europe
		    		mMenuList = HimsResManager.loadMenu(R.array.menu_options_language_entries_middle_europe, 
		    								  R.array.menu_options_language_entrytypes_middle_europe, 
					   						  R.array.menu_options_language_ids_middle_europe, 0);
		    		break;
		    	
		    	case 3:		//	Asia / Oceania
		    		mMenuList = HimsResManager.loadMenu(R.array.menu_options_language_entries_asia_oceania, 
		    								  R.array.menu_options_language_entrytypes_asia_oceania, 
		    								  R.array.menu_options_language_ids_asia_oceania, 0);
		    		break;

		    	case 4:	//	America
		    		mMenuList = HimsResManager.loadMenu(R.array.menu_options_language_entries_america, 
											  R.array.menu_options_language_entrytypes_america,
													R.array. menu_options_language_ids_america, 0);
		    		break;			    
		    	default:
					break;
			}
			
			// The stored language is an offset that is matched against each item ID minus 0x2905.
			int lang = HimsOptionManager.getIntValue("Language");
			
            HIMSMenuItem item = null;
            // If no item matches, the loop leaves the last item in item, which is checked only if
            // it is the stored language; an empty list checks nothing.
            for(HIMSMenuItem tmp : mMenuList){
                item = tmp;
                if(lang == (tmp.getID() - 0x2905)){
                    break;
                }
            }

            if(item != null && lang == (item.getID() - 0x2905)){
                item.setChecked(true);
            }

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}				 
	}

	@Override
	public void onClick(View v) {
		// The top button leaves this screen the same way an ID 0 item does.
		getActivity().onBackPressed();
	}

    /**
     * Checks only the row at postion and unchecks every other row, then redraws through the
     * adapter. A postion outside the list leaves every row unchecked.
     */
    public void updateCheck(int postion){
        for(int i = 0; i < mMenuList.size(); ++i){
            HIMSMenuItem item = mMenuList.get(i);
            if(i == postion)
                item.setChecked(true);
            else
                item.setChecked(false);
        }
        mAdapter.notifyDataSetChanged();

        // Waits 100 ms so the list can redraw after notifyDataSetChanged before the row is
        // selected. getChildAt counts visible child views, and if no view exists at that index
        // nothing is selected.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View v = mListView.getChildAt(mPos);
                if (v != null)
                    v.setSelected(true);
            }
        }, 100);
    }
}
