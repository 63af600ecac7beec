/*
 * Shows the saved videos as a grid of thumbnails and plays a tapped one in an outside video
 * player. A side menu either closes the screen or opens SaveVideoActivity. The video file manager
 * is stored both here and as HIMSApplication.currentManager. getData turns its file list and
 * thumbnail list into grid items, and sendDeleteFiles and onActivityResult rebuild the grid from
 * it. Request code MEDIAPLAY_CLOSE tells onActivityResult that the player closed, so it clears the
 * media-play flag. Any other request code means SaveVideoActivity returned, so it refreshes the
 * grid and list.
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HimsProtocolManager;
import com.velridor.common.HimsResManager;
import com.velridor.model.HIMSMenuItem;
import com.velridor.model.HIMSProtocol;
import com.velridor.model.ImageItem;
import com.velridor.model.SaveInfo;
import com.velridor.net.PacketFiles;
import com.velridor.net.PacketOptions;
import com.velridor.utils.HimsUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class VideoListActivity extends SaveActivity implements View.OnClickListener{
	static final String TAG = VideoListActivity.class.toString();

	/**
	 * Request code for the player launch. SaveVideoActivity is started with request code 1, so
	 * onActivityResult can tell the two returns apart.
	 */
	static final int MEDIAPLAY_CLOSE = 100;
	ProgressDialog mProgressDialog;
	MenuAdapter mAdapter;
	boolean mSelectedAll = false;
	List<HIMSMenuItem> mListMenu = new ArrayList<HIMSMenuItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_list);

		mFileManger = HIMSApplication.getVideoManager();
		// Publishes the video manager as the current one, so code that reads
		// HIMSApplication.currentManager works on videos while this screen is set up.
		HIMSApplication.currentManager = mFileManger;

		HIMSMenuItem menu = HIMSApplication.getSelectMenu(0);
		Button btn = (Button) findViewById(R.id.first_menu);
		btn.setText(menu.getMenu());
		btn.setOnClickListener(this);

		menu = HIMSApplication.getSelectMenu(1);
		TextView textview = (TextView) findViewById(R.id.sec_menu);
		textview.setText(menu.getMenu());

		mGridView = (GridView) findViewById(R.id.gridView);
		mGridAdapter = new GridViewAdapter(this, R.layout.row_grid, getData(), false);

		mGridView.setAdapter(mGridAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ImageItem item = mGridAdapter.getItem(position);
				// The grid item's title is the key used to look up its SaveInfo. The stored url is
				// passed through HimsUtils.getUrl before it is played.
				SaveInfo info = mFileManger.getSaveInfo(item.getTitle());
				String url = HimsUtils.getUrl(info.url);
				startMediaPlayer(url);
			}
		});

		mGridView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return processkeyEvent(v, keyCode, event);
			}
		});

		/*
		 * Third menu.
		 */
		mListMenu = HimsResManager.loadMenu(R.array.save_imagelist_entries, "none", R.array.save_imagelist_ids, 0);
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new MenuAdapter(this, mListMenu);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mListPos = position;
				HIMSMenuItem menu = mListMenu.get(mListPos);
				// An item with ID 0 closes the screen. Any other ID opens SaveVideoActivity, and
				// its return lands in the else branch of onActivityResult, which refreshes the
				// views.
				if (menu.getID() == 0) {
					finish();
				} else {
					Intent newIntent = new Intent();
					newIntent.setClass(VideoListActivity.this, SaveVideoActivity.class);
					startActivityForResult(newIntent, 1);

					PacketOptions.sendTTS(HimsUtils.getString(R.string.save_imagelist));
				}
			}
		});

		// Request the thumbnail download if it has not been done yet.
		if(!mFileManger.isDownload()){
			Message msg = new Message();
			msg.what = 7;
			mFileManger.sendDownLoadMessage(msg);
		} 
	}

	@Override
	public void onResume(){
		super.onResume();
		HIMSApplication.pushActivity(this);
	}
	
	@Override
	public void onDestroy(){
		HIMSApplication.removeActivity(this);
		super.onDestroy(); 
	}

	public boolean onKeyDown(int key, KeyEvent event) {
		// Back sets a cancelled result and finishes, but the key event is still passed on to the
		// superclass.
		if( KeyEvent.KEYCODE_BACK == key ) {
			this.setResult(Activity.RESULT_CANCELED);
			finish();
		}

		return super.onKeyDown(key, event);
	}

	public List<ImageItem> getData() {
		final List<ImageItem> imageItems = new ArrayList<ImageItem>();
		// Copying into a TreeMap makes the loop below visit files in ascending key order, so the
		// grid follows that order.
		SortedMap<String, SaveInfo> sort = new TreeMap<String, SaveInfo>(mFileManger.getFileList());

		/*
		 * Sort thumbnail list. 
		 */
		SortedMap<String, String> sortThumb = new TreeMap<String, String>(mFileManger.getThumbList());
		Log.i("Video sortThumb", sortThumb.toString());
		Log.i("Video sort", sort.toString());
		if (sort.entrySet() == null) {
			return imageItems;
		}
		for (Map.Entry<String, SaveInfo> entry : sort.entrySet()) {
			// Each file key k finds its thumbnail path under "Tb_" + k. For example, key "clip1"
			// decodes the file at sortThumb.get("Tb_clip1"). The item title is the key of the
			// SaveInfo filed under that same prefixed name.
			Bitmap bitmap = BitmapFactory.decodeFile(sortThumb.get("Tb_"+entry.getKey()));
			SaveInfo info = mFileManger.getFileKey("Tb_"+entry.getKey());
			imageItems.add(new ImageItem(bitmap, info.key));
		}
		return imageItems;
	}

	@Override
	public void sendDeleteFiles(){
		// Only selected items are deleted. Each one sends a delete_image packet and is then
		// removed from the manager, and the grid is rebuilt once after the loop.
		List<ImageItem> list = mGridAdapter.getItem();
		for(ImageItem item : list){
			if (item.getSelected()){
				try {
					SaveInfo info = mFileManger.getSaveInfo(item.getTitle());
					HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.delete_image);
					// UTF-16BE writes each character as two bytes, high byte first, so "a" becomes
					// 0x00 0x61.
					PacketFiles.sendPack(ptl, info.url.getBytes("UTF-16BE"));
					mFileManger.deleteFile(info);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}	
		updateImageList();
	}


	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.first_menu) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The player has closed. This clears the flag set in startMediaPlayer and tells the device
		// with a close_image packet.
		if (requestCode == MEDIAPLAY_CLOSE){
			HIMSApplication.setMediaPlayOn(false);
			PacketFiles.sendPack(HimsProtocolManager.getProtocolRes(R.integer.close_image));
		} else {
			updateImageList();
			updateListView();
		}
	}

	public void startMediaPlayer(String fileName) {
		// The flag is set before launch and cleared only when onActivityResult gets
		// MEDIAPLAY_CLOSE.
		HIMSApplication.setMediaPlayOn(true);
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(fileName), "video/*");
		Log.i("---", fileName);

		startActivityForResult(intent, MEDIAPLAY_CLOSE);
	}
}
