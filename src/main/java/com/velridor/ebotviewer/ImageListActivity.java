/*
 * Presents the image manager's saved files as a grid of thumbnails next to a side menu, and asks
 * the manager to download when it reports none done. getData builds the grid items in key order,
 * decoding only the thumbnails near the scroll position, and updateImageList runs each time a
 * scroll comes to rest. Tapping a cell opens CameraImageActivity with that file's save info, while
 * the side menu either closes this screen or opens SaveImageActivity. Returning from either child
 * refreshes the grid and the list, and sendDeleteFiles tells the device about each selected item
 * before deleting it locally.
 */
package com.velridor.ebotviewer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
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

public class ImageListActivity extends SaveActivity implements View.OnClickListener {
	static final String TAG = ImageListActivity.class.toString();
	MenuAdapter mAdapter;
	boolean mSelectedAll = false;
	ProgressDialog mProgressDialog;
	List<HIMSMenuItem> mListMenu = new ArrayList<HIMSMenuItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_list);
		
		mFileManger = HIMSApplication.getImageManager();
		// Makes the image manager the app-wide current manager as well as this screen's own.
		HIMSApplication.currentManager = mFileManger;
		
		HIMSMenuItem menu = HIMSApplication.getSelectMenu(0);
		Button btn = (Button)findViewById(R.id.first_menu); 
		btn.setText(getString(R.string.tab_save));
		btn.setOnClickListener(this);
		
		menu = HIMSApplication.getSelectMenu(1);
		TextView textview = (TextView)findViewById(R.id.sec_menu); 
		textview.setText(menu.getMenu());
		
		mGridView = (GridView) findViewById(R.id.gridView);
		// The grid starts without check markers; getData decodes thumbnails using firstItem and
		// itemCount as they stand when it runs.
		mGridAdapter = new GridViewAdapter(this, R.layout.row_grid, getData(), false);
		mGridView.setAdapter(mGridAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
				ImageItem item = mGridAdapter.getItem(position);
				Intent newIntent = new Intent();
				fileText = "IMAGE";
				newIntent.setClass(ImageListActivity.this, CameraImageActivity.class);
				SaveInfo info = mFileManger.getSaveInfo(item.getTitle());
				// If the title has no save info, the viewer still starts, only without extras.
				if(info != null) {
					newIntent.putExtra("title", info.key);
					newIntent.putExtra("url", info.url);
					newIntent.putExtra("open", R.integer.open_image);
					newIntent.putExtra("close", R.integer.close_image);
				}
				startActivityForResult(newIntent, 1);
			}
		});
		
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Reloads only once scrolling stops, so firstItem, updated on every scroll
				// callback, has settled by then.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					updateImageList();
				}
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
				
				
			}
		});
		
		mGridView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return processkeyEvent(v, keyCode, event);
			}
		});
		
		
		mListMenu = HimsResManager.loadMenu(R.array.save_imagelist_entries, "none", R.array.save_imagelist_ids, 0);
		mListView = (ListView)findViewById(R.id.list);
		
		mAdapter = new MenuAdapter(this,mListMenu);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
			{
				mListPos = position;

				final HIMSMenuItem menu = mListMenu.get(mListPos);
				// Menu ID 0 closes the screen; any other entry opens the save screen and speaks
				// the screen's label.
				if (menu.getID() == 0) {
					finish();
				} else {
					Intent newIntent = new Intent();
					newIntent.setClass(ImageListActivity.this, SaveImageActivity.class);
					startActivityForResult(newIntent, 100);
					PacketOptions.sendTTS(HimsUtils.getString(R.string.save_imagelist));
				}
			}
		});
		
		Log.i(TAG, "image dwonload state = " + mFileManger.isDownload());
		
		// Message code 7 goes to the manager only when it is not already downloaded.
		if(mFileManger.isDownload() == false){
			Message msg = new Message();
			msg.what = 7;
			mFileManger.sendDownLoadMessage(msg);
		}
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		HIMSApplication.pushActivity(this);
		
		// When the FileImage flag is set, this screen closes as soon as it returns to the front.
		if(HIMSApplication.FileImage) {
			finish();
		}
	}
	
	@Override 
	public void onDestroy() {
		mGridAdapter.clear();
		HIMSApplication.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels and finishes, and the event still passes on to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(RESULT_CANCELED);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public ArrayList<ImageItem> getData() {
        final ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
        // The TreeMap copies sort by key, so grid order is the keys' natural order; each thumbnail
        // path is stored under "Tb_" plus the file key.
        final SortedMap<String, SaveInfo> sort = new TreeMap<String, SaveInfo>(mFileManger.getFileList());
        final SortedMap<String, String> sortThumb = new TreeMap<String, String>(mFileManger.getThumbList());
        int i = 0;
        
        if (sort.entrySet() != null) {
        	for(Map.Entry<String, SaveInfo> entry : sort.entrySet()) {
        		Bitmap tmpBitmap;
        		final BitmapFactory.Options out = new BitmapFactory.Options();
	    		// A bounds-only decode reads the thumbnail's size without allocating pixels.
	    		out.inJustDecodeBounds = true;
	    		
	    		BitmapFactory.decodeFile(sortThumb.get("Tb_"+entry.getKey()),out);
	    		int hight = out.outHeight;
				
	    		// The sample size aims for about 120 pixels of height: a 480-pixel thumbnail gives
	    		// 4 and decodes at 120, and heights under 120 give 0, which BitmapFactory treats
	    		// as 1.
	    		int imageScaleHight = hight / 120;
	    		final BitmapFactory.Options options = new BitmapFactory.Options();
		    	options.inSampleSize = imageScaleHight;
		    		
		    	// Only thumbnails in the visible range are decoded
		    	if(i >= firstItem && i <= firstItem+itemCount) {
		    		tmpBitmap = BitmapFactory.decodeFile(sortThumb.get("Tb_"+entry.getKey()),options);
		    	} else {
		    		// Cells outside the range keep their title but get a null bitmap; with
		    		// firstItem 6 and itemCount 12, indexes 6 to 18 inclusive are decoded.
		    		tmpBitmap = null;
		    	}
		    	SaveInfo info = mFileManger.getFileKey("Tb_"+entry.getKey());
		    	
		    	// The title is the key from the thumbnail's save info, and the click and delete
		    	// paths pass it back to getSaveInfo.
		    	imageItems.add(new ImageItem(tmpBitmap, info.key));
		    	i++;
	        }
        	
        	return imageItems;
        }
        
        return imageItems;
    }
	
	@Override
	public void sendDeleteFiles() {
		final List<ImageItem> list = mGridAdapter.getItem();
		
		for(ImageItem item : list ) {
			// Only items whose selected flag is set are deleted.
			if(item.getSelected() == true) {
				
				try {
					SaveInfo info = mFileManger.getSaveInfo(item.getTitle());
					HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.delete_image);
					// The device is told first, with the file URL as UTF-16BE bytes; if encoding
					// throws, the stack trace is printed and that file is not removed locally.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request or result code, so returning from either the viewer or the save
		// screen triggers a full refresh.
		updateImageList();
		updateListView();
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.first_menu:
			finish();
			break;
		}
	}
	
}
