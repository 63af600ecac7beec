package com.velridor.ebotviewer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsResManager;
import com.velridor.model.ColorItem;
import com.velridor.model.HIMSMenuItem;
import com.velridor.net.PacketOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings menu. The options, OCR and save buttons pick the tab list from HimsResManager that the
 * menu list shows; the save tab exists only on the E-Bot version. A clicked item is stored as
 * selection 1 and either opens its sub-menu fragment in the fragment container, with a back stack
 * entry so the fragments' back buttons and the BACK key return to the list, or starts its
 * activity. ENTER from the device joystick clicks the focused row or button as any key press does.
 */
public class HIMSMenuActivity extends FragmentActivity implements View.OnClickListener {
	private ListView mListView;
	private MenuAdapter mAdapter;
	private List<HIMSMenuItem> mListMenu = new ArrayList<HIMSMenuItem>();
	
	/* string id of the shown tab, the key of its list in HimsResManager */
	private int mTabRes = R.string.tab_options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		
		HIMSApplication.createdMenuActivity = this;
		// The lists depend on the version, the camera mode and the language, so they are built here.
		HimsResManager.loadTabMenus();
		
		// All three buttons share onClick, which tells them apart by view id.
		findViewById(R.id.options).setOnClickListener(this);
		findViewById(R.id.tab_ocr).setOnClickListener(this);
		findViewById(R.id.tab_save).setOnClickListener(this);
		// getMenu gives null for a tab with no list, so the save button is hidden instead of
		// offering an empty tab.
		if (HimsResManager.getMenu(R.string.tab_save) == null) {
			findViewById(R.id.tab_save).setVisibility(View.GONE);
		}
		
		mListView = (ListView)findViewById(R.id.menu_list);
		mAdapter = new MenuAdapter(this, mListMenu);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// MenuAdapter disables the OCR rows while OCR is unavailable.
				if (!view.isEnabled()) {
					return;
				}
				
				HIMSMenuItem item = mListMenu.get(position);
				// A switch row toggles in place; it is neither stored as selection 1 nor opened.
				if ("switch".equalsIgnoreCase(item.getType())) {
					// The switch's own listener in MenuAdapter sends the packet.
					MenuAdapter.ViewHolder holder = (MenuAdapter.ViewHolder)view.getTag();
					holder.sw.toggle();
					// The item keeps the new state, so a later redraw of the row matches the
					// switch.
					item.setChecked(holder.sw.isChecked());
					return;
				}
				
				HIMSApplication.setSelectMenu(item, 1);
				openMenu(item.getID());
			}
		});
		
		// The options tab is shown first, which also fills selection 0 before any item is clicked.
		showTab(R.id.options);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Pushed on every resume and removed once in onDestroy.
		HIMSApplication.pushActivity(this);
	}
	
	@Override
	public void onDestroy() {
		HIMSApplication.removeActivity(this);
		super.onDestroy();
	}
	
	/**
	 * A tab button closes any open sub-menu and shows its list.
	 */
	@Override
	public void onClick(View v) {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so no sub-menu stays over
		// the new tab's list.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		showTab(v.getId());
	}
	
	/**
	 * Shows the list of the tab whose button id is given and names the tab in selection 0. Any
	 * other id, such as 0, redraws the current tab.
	 */
	private void showTab(int viewId) {
		if (viewId == R.id.options) {
			mTabRes = R.string.tab_options;
		} else if (viewId == R.id.tab_ocr) {
			mTabRes = R.string.tab_ocr;
		} else if (viewId == R.id.tab_save) {
			mTabRes = R.string.tab_save;
		}
		
		HIMSApplication.getSelectMenu(0).setMenu(getString(mTabRes));
		// mListMenu must be the list the adapter shows, because the click listener indexes it by
		// row position.
		mListMenu = HimsResManager.getMenu(mTabRes);
		mAdapter.setData(mListMenu);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Opens the screen of a tab item, by its id from the menu_tab_*_ids arrays.
	 */
	private void openMenu(int id) {
		// An id not listed here does nothing.
		switch (id) {
		case 10001:	// colour
			showFragment(new ColorFragment());
			break;
		case 10002:	// contrast
			startActivity(new Intent(this, ContrastActivity.class));
			break;
		case 10003:	// joystick speed
			showFragment(new JoystickFragment());
			break;
		case 10005:	// language
			showFragment(new LanguageFragment());
			break;
		case 10006:	// marker
			showFragment(new MarkerFragment());
			break;
		case 10007:	// Wi-Fi
			showFragment(new WiFiFragment());
			break;
		case 10008:	// information
			showFragment(new InformationFragment());
			break;
		case 10010:	// auto scroll
			showFragment(new AutoScrollFragment());
			break;
		case 10011:	// distance view direction
			startActivity(new Intent(this, DirectionActivity.class));
			break;
		case 10012:	// view mode
			showFragment(new ViewModeFragment());
			break;
		case 10014:	// reset
			showFragment(new InitFragment());
			break;
		case 20001:	// OCR area
			showFragment(new OCRFieldFragment());
			break;
		case 20002:	// OCR display
			showFragment(new OCRViewFragment());
			break;
		case 20003:	// voice type
			showFragment(new OCRTTSTypeFragment());
			break;
		case 20004:	// reading speed
			showFragment(new OCRTTSSpeedFragment());
			break;
		case 20005:	// OCR language
			showFragment(new OCRLanguageFragment());
			break;
		case 20007:	// page correction
			showFragment(new OCRScreenFragment());
			break;
		case 20008:	// voice settings
			showFragment(new OCRVoiceSettingFragment());
			break;
		case 30001:	// saved images
			startActivity(new Intent(this, ImageListActivity.class));
			break;
		case 30002:	// saved OCR pages
			startActivity(new Intent(this, OCRListActivity.class));
			break;
		case 30003:	// saved videos
			startActivity(new Intent(this, VideoListActivity.class));
			break;
		}
	}
	
	private void showFragment(Fragment fragment) {
		// commit() is asynchronous, so findFragmentById still returns the old fragment until the
		// main loop runs the transaction.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragment)
				.addToBackStack(null)
				.commit();
	}
	
	/**
	 * Puts a new fragment in place of the shown one; the pop runs before the replace, so BACK
	 * still returns to the list.
	 */
	private void reshowFragment(Fragment fragment) {
		getSupportFragmentManager().popBackStack();
		showFragment(fragment);
	}
	
	private Fragment getShownFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}
	
	/**
	 * The device changed the TTS volume while the voice settings are open. Called on the receive
	 * thread.
	 */
	public void changeFragment() {
		// Fragment transactions must run on the main thread, so the work is posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The screen is rebuilt only if the voice settings are still shown; otherwise the
				// update is dropped.
				if (getShownFragment() instanceof OCRVoiceSettingFragment) {
					reshowFragment(new OCRVoiceSettingFragment());
				}
			}
		});
	}
	
	/**
	 * The battery text arrived while the information screen is open. Called on the receive thread.
	 */
	public void changeInformationFragment() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// As above: nothing happens once the information screen has been left.
				if (getShownFragment() instanceof InformationFragment) {
					reshowFragment(new InformationFragment());
				}
			}
		});
	}
	
	/**
	 * Builds the language list again under the new locale.
	 */
	public void changeLanguageFragment() {
		// Nothing is posted here, so callers must already be on the main thread.
		reshowFragment(new LanguageFragment());
	}
	
	/**
	 * ContrastActivity closed; the contrast row shows the stored contrast.
	 */
	public void contrastUpdate() {
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds the tab lists again, after a reset or a language change, and redraws the tab whose
	 * button id is given (R.id.options, or 0 for the current tab).
	 */
	public void updateList(int viewId) {
		// The lists are rebuilt before showTab, which reads them.
		HimsResManager.loadTabMenus();
		showTab(viewId);
	}
	
	/**
	 * Sub-menu messages from the fragments, with the clicked item as obj. Message 1 opens the
	 * screen of an auto scroll or Wi-Fi item; the view mode entries have none, so their choice is
	 * sent. Message 3 comes from the voice on/off toggle (20804), whose state the fragment only
	 * stored, so it is sent here.
	 */
	public void sendHIMSMessage(Message msg) {
		// obj must be a HIMSMenuItem, or the cast throws ClassCastException.
		HIMSMenuItem item = (HIMSMenuItem)msg.obj;
		
		// Any other msg.what is ignored.
		if (HIMSValues.HIMS_MSG_OPTION_SUB_MENU == msg.what) {
			switch (item.getID()) {
			case 10402:	// scroll direction
				showFragment(new ScrollDirectFragment());
				break;
			case 10403:	// scroll range
				showFragment(new ScrollRangeFragment());
				break;
			case 10702:	// video resolution
				showFragment(new WiFiResolutionFragment());
				break;
			default:	// view mode
				PacketOptions.sendPack(item);
				break;
			}
		} else if (HIMSValues.HIMS_MSG_OCR_SUB_MENU == msg.what) {
			PacketOptions.sendPack(item, item.getChecked());
		}
	}
	
	/**
	 * Starts the activity of the level-1 item whose id is msg.what. A colour row opens
	 * ColorActivity with its colours, and onActivityResult goes on to BGColorActivity.
	 */
	public void execActivity(Message msg) {
		Intent intent = new Intent();
		
		switch (msg.what) {
		case 10001:	// colour
			// For the colour row obj is a ColorItem and arg1 its row position.
			ColorItem color = (ColorItem)msg.obj;
			intent.setClass(this, ColorActivity.class);
			intent.putExtra("position", msg.arg1);
			intent.putExtra("letter", color.getSetLetterColor());
			intent.putExtra("bg", color.getSetBGColor());
			intent.putExtra("one", color.getTitle());
			// Requested for a result so onActivityResult can go on to BGColorActivity; the return
			// skips the plain startActivity below.
			startActivityForResult(intent, 10001);
			return;
		case 10006:	// marker position or size
			intent.setClass(this, MarkerActivity.class);
			break;
		case 10007:	// Wi-Fi password
			intent.setClass(this, WiFiActivity.class);
			break;
		case 10010:	// auto scroll custom range
			intent.setClass(this, ScrollRangeActivity.class);
			break;
		// Other ids start nothing.
		default:
			return;
		}
		
		startActivity(intent);
	}
	
	/**
	 * The colour chain, as in LiteBasicActivity: ColorActivity (10001) result 1 goes on to
	 * BGColorActivity (101), other results are saved; BGColorActivity results 1 and 2 are saved
	 * and 0 goes back to ColorActivity. Saving is done by the shown ColorFragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel ends the colour chain without saving anything.
		if (resultCode != RESULT_OK) {
			return;
		}
		
		if (requestCode == 10001) {
			// A missing result extra reads as 0, which here counts as a result to save.
			if (data.getIntExtra("result", 0) == 1) {
				Intent intent = new Intent(this, BGColorActivity.class);
				// putExtras copies every extra, so the colours chosen so far travel to the next
				// screen.
				intent.putExtras(data);
				startActivityForResult(intent, 101);
			} else {
				updateColor(data);
			}
		} else if (requestCode == 101) {
			int ret = data.getIntExtra("result", 0);
			// A result other than 0, 1 or 2 is dropped.
			if (ret == 1 || ret == 2) {
				updateColor(data);
			} else if (ret == 0) {
				Intent intent = new Intent(this, ColorActivity.class);
				intent.putExtras(data);
				startActivityForResult(intent, 10001);
			}
		}
	}
	
	private void updateColor(Intent data) {
		// The colour is saved only while ColorFragment is still shown; otherwise the result is
		// lost.
		Fragment fragment = getShownFragment();
		if (fragment instanceof ColorFragment) {
			((ColorFragment)fragment).updateData(data);
		}
	}
	
	/**
	 * Closes the menu when a file screen returns to the camera; the caller tells the device itself.
	 */
	public void setSilenceFinish() {
		finish();
	}
}
