/*
 * Shows saved videos as a selectable thumbnail grid and deletes the chosen ones locally and on the
 * device side. Every tap goes to processImageClick, which toggles the item's selection and calls
 * updateListView to match the Delete and Select-all buttons and focus links to the selection.
 * Unlike the OCR screen, every thumbnail is decoded in full, and deletion runs on the calling
 * thread as one packet, after which the grid is rebuilt.
 */
package com.velridor.ebotviewer;

import android.app.Activity;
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
import android.widget.TextView;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HimsProtocolManager;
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

public class SaveVideoActivity extends SaveActivity implements View.OnClickListener {
	static final String TAG = SaveVideoActivity.class.toString();

	Button mBtnDelete;
	Button mBtnSelect;
	Button mBtnFullImage;
	Button mBtnExit;
	Button mPrev;
	int mSelectedId;
	boolean mSelectedAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_save);

		mFileManger = HIMSApplication.getVideoManager();

		// left menu
		mPrev = (Button) findViewById(R.id.first_menu);
		mPrev.setText(HimsUtils.getString(R.string.image_list));
		mPrev.setOnClickListener(this);
		mPrev.setNextFocusDownId(R.id.selectall);

		mBtnDelete = (Button) findViewById(R.id.delete);
		mBtnDelete.setText(HimsUtils.getString(R.string.save_image_delete));
		mBtnDelete.setOnClickListener(this);
		mBtnDelete.setEnabled(false);
		mBtnDelete.setFocusable(false);

		mBtnFullImage = (Button) findViewById(R.id.fullimage);
		mBtnFullImage.setVisibility(View.GONE);

		mBtnSelect = (Button) findViewById(R.id.selectall);
		mBtnSelect.setText(HimsUtils.getString(R.string.save_image_select));
		mBtnSelect.setOnClickListener(this);
		// Starting with the Select-all id lets updateListView return focus to that button on the
		// first refresh.
		mSelectedId = mBtnSelect.getId();

		mBtnSelect.setSelected(true);
		mBtnSelect.requestFocusFromTouch();
		mBtnSelect.setNextFocusUpId(mPrev.getId());

		// right menu

		mBtnExit = (Button) findViewById(R.id.exit);
		mBtnExit.setOnClickListener(this);
		TextView textview = (TextView) findViewById(R.id.sec_menu);
		textview.setText(HimsUtils.getString(R.string.delete_mode));

		// grid view
		mGridView = (GridView) findViewById(R.id.gridView);
		mGridAdapter = new GridViewAdapter(this, R.layout.row_grid, getData(), true);

		mGridView.setAdapter(mGridAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				GridViewAdapter.ViewHolder holder = (GridViewAdapter.ViewHolder) v.getTag();

				ImageItem item = mGridAdapter.getItem(position);
				processImageClick(mSelectedId, item, holder);
			}
		});

		mGridView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return processkeyEvent(v, keyCode, event);
			}
		});

		// If nothing has been downloaded yet, a message with what set to 7 is sent to the manager.
		if (mFileManger.isDownload() == false) {
			Message msg = new Message();
			msg.what = 7;
			mFileManger.sendDownLoadMessage(msg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		HIMSApplication.pushActivity(this);
	}

	@Override
	public void onDestroy() {
		HIMSApplication.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initFocus() {

	}

	@Override
	public List<ImageItem> getData() {
		final ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();

		// The TreeMap sorts by file key, so grid order follows the keys. Each thumbnail path is
		// looked up under "Tb_" plus the key.
		SortedMap<String, SaveInfo> sort = new TreeMap<String, SaveInfo>(mFileManger.getFileList());
		SortedMap<String, String> sortThumb = new TreeMap<String, String>(mFileManger.getThumbList());

		Log.i(">>>","! "+0);
		for (Map.Entry<String, SaveInfo> entry : sort.entrySet()) {
			// Each thumbnail is decoded at full size, with no sampling and no visible-range limit.
			Bitmap bmp = BitmapFactory.decodeFile(sortThumb.get("Tb_" + entry.getKey()));
			Log.i("!!!", entry.getKey());

			SaveInfo info = mFileManger.getFileKey("Tb_" + entry.getKey());
			// New items are built without reading the adapter, so current selections are not
			// carried into the new list.
			imageItems.add(new ImageItem(bmp, info.key));
		}

		return imageItems;
	}

	@Override
	public void updateImageList() {
		// The adapter is emptied and refilled from the manager's current lists, so deleted files
		// drop out of the grid.
		mGridAdapter.clear();
		mGridAdapter.addAll(getData());
		mGridAdapter.notifyDataSetChanged();

		if (mGridAdapter.getCount() == 0) {
			mBtnDelete.setEnabled(false);
			mBtnDelete.setFocusable(false);
		}
	}

	@Override
	public void sendDeleteFiles() {
		// The count comes from getCheckItemCount rather than from the loop below. It is the number
		// the packet reports and it decides whether a packet is sent at all.
		short count = getCheckItemCount();
		StringBuilder sb = new StringBuilder();

		List<ImageItem> list = mGridAdapter.getItem();

		// Each selected file is deleted locally and its url appended with a "::" separator, so two
		// files with urls a and b give "a::b::".
		for (ImageItem item : list) {
			if (item.getSelected()) {
				SaveInfo info = mFileManger.getSaveInfo(item.getTitle());
				mFileManger.deleteFile(info);
				sb.append(info.url);
				sb.append("::");
			}
		}

		if (count > 0) {
			HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.delete_video);

			try {
				// All urls go out in a single UTF-16BE packet on the calling thread, with no
				// batching and no wait for a reply.
				PacketFiles.sendPack(ptl, sb.toString().getBytes("UTF-16BE"), count);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		updateImageList();
	}

	public void processImageClick(int id, ImageItem item, GridViewAdapter.ViewHolder holder) {
		// Every tap toggles selection, whatever the last clicked button was. A null holder leaves
		// the item unchanged, and otherwise the visible check mark decides the direction.
		if (holder != null) {
			if (holder.selectedImage.getVisibility() == View.VISIBLE) {
				holder.selectedImage.setVisibility(View.GONE);
				holder.unSelectImage.setVisibility(View.VISIBLE);
				item.setSelected(false);
			} else {
				holder.selectedImage.setVisibility(View.VISIBLE);
				holder.unSelectImage.setVisibility(View.GONE);
				item.setSelected(true);
			}
		}

		updateListView();
	}

	@Override
	public void updateListView() {
		// A grid with no child views is empty or not yet laid out, so focus goes to the list
		// instead.
		if (mGridView.getChildCount() >= 1) {
			int selectCount = 0;
			List<ImageItem> lst = mGridAdapter.getItem();
			for (ImageItem i : lst) {
				if (i.getSelected()) {
					selectCount++;
				}
			}

			// Delete is enabled only while something is selected. The focus links are rewired so
			// that moving down from the first menu reaches Delete only when it is enabled.
			if (selectCount == 0) {
				mBtnDelete.setEnabled(false);
				mBtnDelete.setFocusable(false);
				mPrev.setNextFocusDownId(mBtnSelect.getId());
				mBtnSelect.setNextFocusUpId(mPrev.getId());
			} else {
				mBtnDelete.setEnabled(true);
				mBtnDelete.setFocusable(true);
				mBtnFullImage.setNextFocusUpId(mBtnDelete.getId());
				mPrev.setNextFocusDownId(mBtnDelete.getId());
			}

			// When every item is selected, the button's text switches to cancelling the selection.
			if (selectCount == lst.size()) {
				mBtnSelect.setText(HimsUtils.getString(R.string.select_all_cancel));
			} else {
				mBtnSelect.setText(HimsUtils.getString(R.string.save_image_select));
			}

			if (mSelectedId > 0)
				findViewById(mSelectedId).requestFocusFromTouch();
		} else {
			foucsListView();
		}
	}

	@Override
	public void onClick(View view) {
		mSelectedId = view.getId();

		if (view.getId() == R.id.first_menu) {
			finish();
		} else {
			if (view.getId() == R.id.delete) {
				List<ImageItem> list = mGridAdapter.getItem();
				for (ImageItem item : list) {
					// The confirmation appears only when at least one item is selected.
					if (item.getSelected()) {
						PacketOptions.sendTTS(HimsUtils.getString(R.string.save_image_delete));
						showAlert();
						break;
					}
				}
			} else if (view.getId() == R.id.selectall) {
				if (isAllSelected()) {
					mGridAdapter.setlectAll(false);
					PacketOptions.sendTTS(HimsUtils.getString(R.string.save_image_select_cancel));
				} else {
					mGridAdapter.setlectAll(true);
					PacketOptions.sendTTS(HimsUtils.getString(R.string.save_image_select));
				}
			} else if (view.getId() == R.id.exit) {
				// Returning early skips the selection highlight and refresh below.
				finish();
				return;
			}

			mBtnDelete.setSelected(false);
			mBtnFullImage.setSelected(false);
			mBtnSelect.setSelected(false);

			view.setSelected(true);
			view.requestFocus();

			updateListView();

		}
	}

	public void startMediaPlayer(String _fileName) {
		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(_fileName), "video/*");

		startActivity(intent);
	}
}
