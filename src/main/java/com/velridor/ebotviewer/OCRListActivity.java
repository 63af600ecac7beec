/*
 * Lists saved OCR images as a thumbnail grid, opens one in CameraImageActivity on tap, and offers
 * a side menu that leads to a delete screen. onCreate makes the OCR file manager the application's
 * current manager and sends it a message when isDownload() is false. getData rebuilds the grid
 * items from the manager's file and thumbnail maps in key order. It decodes thumbnails only near
 * the scroll position that the scroll listener records. Returning from any started activity, or
 * scrolling to rest, refreshes the grid.
 */
package com.velridor.ebotviewer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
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

public class OCRListActivity extends SaveActivity implements View.OnClickListener {

	static final String TAG = OCRListActivity.class.toString();

	ProgressDialog mProgressDialog;

	MenuAdapter mAdapter;
	boolean mSelectedAll = false;

	List<HIMSMenuItem> mListMenu = new ArrayList<HIMSMenuItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_image_list);

		mFileManger = HIMSApplication.getOCRManager();

		HIMSApplication.currentManager = mFileManger;

		HIMSMenuItem menu = HIMSApplication.getSelectMenu(0);

		Button btn = (Button) findViewById(R.id.first_menu);
		btn.setText(this.getString(R.string.tab_save));

		btn.setOnClickListener(this);

		menu = HIMSApplication.getSelectMenu(1);

		TextView textview = (TextView) findViewById(R.id.sec_menu);
		textview.setText(menu.getMenu());

		mGridView = (GridView) findViewById(R.id.gridView);
		mGridAdapter = new GridViewAdapter(this, R.layout.row_grid, getData(), false);
		mGridView.setAdapter(mGridAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ImageItem item = mGridAdapter.getItem(position);

				Intent newIntent = new Intent();

				fileText = "OCR";
				newIntent.setClass(OCRListActivity.this, CameraImageActivity.class);

				// If no SaveInfo matches the title, the activity still starts, but without the
				// title, url or open and close extras.
				SaveInfo info = mFileManger.getSaveInfo(item.getTitle());

				if (info != null) {
					newIntent.putExtra("title", info.key);
					newIntent.putExtra("url", info.url);
					newIntent.putExtra("open", R.integer.open_ocr);
					newIntent.putExtra("close", R.integer.close_ocr);
				}

				startActivityForResult(newIntent, 1);
			}
		});

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Thumbnails are reloaded only when scrolling stops, using the first visible index
				// kept by onScroll.
				if (scrollState == SCROLL_STATE_IDLE) {
					updateImageList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				firstItemOCR = firstVisibleItem;
			}
		});

		mGridView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return processkeyEvent(v, keyCode, event);
			}
		});

		mListMenu = HimsResManager.loadMenu(R.array.save_imagelist_entries, "none", R.array.save_imagelist_ids, 0);

		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new MenuAdapter(this, mListMenu);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				mListPos = position;

				HIMSMenuItem menu = mListMenu.get(mListPos);

				// ID 0 is the back row and ends the activity.
				if (menu.getID() == 0) {

					finish();

				} else {
					Intent newIntent = new Intent();
					newIntent.setClass(OCRListActivity.this, SaveOCRActivity.class);

					// Opens the delete screen and announces delete mode by speech.
					startActivityForResult(newIntent, 1);

					PacketOptions.sendTTS(HimsUtils.getString(R.string.delete_mode));
				}
			}
		});

		// When the manager reports no download yet, message code 7 is passed to it.
		if (!mFileManger.isDownload()) {

			Message msg = new Message();
			msg.what = 7;
			mFileManger.sendDownLoadMessage(msg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registers with the application on each resume; onDestroy removes it again.
		HIMSApplication.pushActivity(this);
	}

	@Override
	public void onDestroy() {
		HIMSApplication.removeActivity(this);

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back reports a cancel and finishes, then still passes the event on to super.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(RESULT_CANCELED);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public List<ImageItem> getData() {

		List<ImageItem> imageItems = new ArrayList<ImageItem>();

		// The TreeMap copies sort entries by key in natural string order, so grid positions follow
		// the keys.
		SortedMap<String, SaveInfo> sort = new TreeMap<String, SaveInfo>(mFileManger.getFileList());

		SortedMap<String, String> sortThumb = new TreeMap<String, String>(mFileManger.getThumbList());

		int count = 0;

		if (sort.entrySet() != null) {

			for (Map.Entry<String, SaveInfo> entry : sort.entrySet()) {

				Bitmap bitmap = null;

				BitmapFactory.Options options = new BitmapFactory.Options();
				// This first decode only reads the bounds, to learn the thumbnail height.
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(sortThumb.get("Tb_" + entry.getKey()), options);

				// Scales thumbnails toward 120 px high: a 480 px thumbnail gives 4, and anything
				// under 120 gives 0, which BitmapFactory treats as 1.
				int iScale = options.outHeight / 120;

				options = new BitmapFactory.Options();
				options.inSampleSize = iScale;

				// only decode thumbnails near the visible range
				if (count >= firstItemOCR && count <= firstItemOCR + itemCount) {
					bitmap = BitmapFactory.decodeFile(sortThumb.get("Tb_" + entry.getKey()), options);
				}

				count++;

				// The title comes from the SaveInfo of the thumbnail key; the grid click and
				// sendDeleteFiles look the file up again by this title.
				SaveInfo info = mFileManger.getFileKey("Tb_" + entry.getKey());

				imageItems.add(new ImageItem(bitmap, info.key));
			}
		}

		return imageItems;
	}

	@Override
	public void sendDeleteFiles() {
		// For each selected grid item, asks the device to delete the image by its url encoded as
		// UTF-16BE, then removes it locally; the grid is refreshed once, after the loop.
		List<ImageItem> list = mGridAdapter.getItem();

		for (ImageItem item : list) {
			if (item.getSelected()) {
				try {
					SaveInfo info = mFileManger.getSaveInfo(item.getTitle());

					HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.delete_image);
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
	public void onClick(View v) {
		if (v.getId() == R.id.first_menu) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, including a cancel, refreshes both the grid and the menu list.
		updateImageList();
		updateListView();
	}
}
