/*
 * Shows saved OCR images as a selectable thumbnail grid and deletes the chosen ones, both locally
 * and on the device side, through protocol packets. onCreate builds the menus and the grid from
 * getData. A grid tap goes to processImageClick, which either opens a full-image view or toggles
 * the item's selection, and then updateListView matches the Delete and Select-all buttons to the
 * selection count. When scrolling stops, the list is rebuilt so that thumbnails are decoded only
 * for the visible window. Deletion runs on a worker thread that sends the paths in batches, waits
 * on the shared deleting lock after each packet, and then refreshes the grid through a Handler.
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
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

public class SaveOCRActivity extends SaveActivity implements View.OnClickListener {
	static final String TAG = SaveOCRActivity.class.toString();

	Button mBtnDelete;
	Button mBtnSelect;
	Button mBtnFullImage;
	Button mBtnExit;
	Button mPrev;
	/**
	 * Id of the last clicked menu button. processImageClick opens the full image only when it
	 * equals the full-image id, and updateListView returns focus to it when it is positive.
	 */
	int mSelectedId;
	boolean mSelectedAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_save);

		mFileManger = HIMSApplication.getOCRManager();

		// left menu
		mPrev = (Button) findViewById(R.id.first_menu);
		mPrev.setText(HimsUtils.getString(R.string.image_list));
		mPrev.setOnClickListener(this);
		mPrev.setNextFocusDownId(R.id.fullimage);

		mBtnDelete = (Button) findViewById(R.id.delete);
		mBtnDelete.setText(HimsUtils.getString(R.string.save_image_delete));
		mBtnDelete.setOnClickListener(this);
		mBtnDelete.setEnabled(false);
		mBtnDelete.setFocusable(false);

		mBtnFullImage = (Button) findViewById(R.id.fullimage);
		mBtnFullImage.setVisibility(View.GONE);

		mBtnSelect = (Button) findViewById(R.id.selectall);
		mBtnSelect.setText(HimsUtils.getString(R.string.save_image_select));

		mBtnSelect.setSelected(true);
		mBtnSelect.requestFocusFromTouch();
		mBtnSelect.setOnClickListener(this);
		// right menu

		mBtnExit = (Button) findViewById(R.id.exit);
		mBtnExit.setOnClickListener(this);
		TextView textview = (TextView) findViewById(R.id.sec_menu);
		textview.setText(HimsUtils.getString(R.string.delete_mode));

		// grid view
		mGridView = (GridView) findViewById(R.id.gridView);
		// getData runs here while mGridAdapter is still null, so the first list carries over no
		// selections.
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

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Rebuilding only once scrolling stops limits getData to one pass per scroll,
				// starting from the position that onScroll recorded.
				if (scrollState == SCROLL_STATE_IDLE)
					updateImageList();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				firstItemOCR2 = firstVisibleItem;
			}
		});

		mGridView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return processkeyEvent(v, keyCode, event);
			}
		});

		// If the manager has not downloaded yet, a message with what set to 7 is sent to it.
		// Otherwise the grid uses the lists the manager already holds.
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
	public ArrayList<ImageItem> getData() {
		final ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();

		// The TreeMap copies order the items by file key, so grid positions follow the keys'
		// string order. The thumbnail for key K is looked up under "Tb_" + K.
		SortedMap<String, SaveInfo> sort = new TreeMap<String, SaveInfo>(mFileManger.getFileList());
		SortedMap<String, String> sortThumb = new TreeMap<String, String>(mFileManger.getThumbList());

		int i = 0;
		for (Map.Entry<String, SaveInfo> entry : sort.entrySet()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sortThumb.get("Tb_" + entry.getKey()), opts);

			// Only the bounds were read above, and the sample size aims for a height of about 120
			// pixels. A 480-pixel-high thumbnail gives 4. Anything under 120 gives 0, which
			// BitmapFactory treats as 1, meaning full size.
			int scale = opts.outHeight / 120;

			final BitmapFactory.Options opts2 = new BitmapFactory.Options();
			opts2.inSampleSize = scale;
			
			// only decode thumbnails for the visible range
			Bitmap bmp;
			// The window is inclusive at both ends, so it covers itemCount + 1 positions starting
			// at firstItemOCR2. Items outside it get a null bitmap until a later scroll triggers a
			// rebuild.
			if(i >= firstItemOCR2 && i <= firstItemOCR2 + itemCount) {
				bmp = BitmapFactory.decodeFile(sortThumb.get("Tb_" + entry.getKey()),
						opts2);
			} else {
				bmp = null;
			}
			
			// The SaveInfo is fetched by its thumbnail key, and its key becomes the item title,
			// which getSaveInfo later uses to find the file.
			SaveInfo info = mFileManger.getFileKey("Tb_" + entry.getKey());
			ImageItem item = new ImageItem(bmp, info.key);
			// The selection is carried over from the adapter by position, as in SaveImageActivity.
			if (mGridAdapter != null && mGridAdapter.getItem().size() > i)
				item.setSelected(mGridAdapter.getItem(i).getSelected());
			imageItems.add(item);
			++i;
		}

		return imageItems;
	}

	@Override
	public void updateImageList() {
		// getData reads the selection from the adapter, so it runs before the adapter is cleared.
		List<ImageItem> list = getData();
		mGridAdapter.clear();
		mGridAdapter.addAll(list);
		mGridAdapter.notifyDataSetChanged();

		// An empty grid leaves nothing to delete, so Delete is turned off. A non-empty grid keeps
		// the button's state until updateListView runs.
		if (mGridAdapter.getCount() == 0) {
			mBtnDelete.setEnabled(false);
			mBtnDelete.setFocusable(false);
		}
	}

	@Override
	public void sendDeleteFiles() {
		// The worker iterates over this copy, not over the adapter's list, which the Handler
		// clears afterwards.
		final List<ImageItem> list = new ArrayList<ImageItem>();
		list.addAll(mGridAdapter.getItem());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(HimsUtils.getString(R.string.DeletingFiles));
		deleteDlg = builder.create();
		deleteDlg.show();

		// The Handler is bound to the thread that calls sendDeleteFiles, so the grid is cleared
		// and rebuilt there once the worker signals that it is done.
		final Handler tmpHandler = new Handler() {
			public void handleMessage(Message msg) {
				mGridAdapter.clear();
				updateImageList();
			}
		};

		new Thread() {
			public void run() {
				StringBuilder sb = new StringBuilder();
				short count = 0;
				isDeleting = true;

				for (ImageItem item : list) {
					if (item.getSelected()) {
						SaveInfo info = mFileManger.getSaveInfo(item.getTitle());

						mFileManger.deleteFile(info);

						sb.append(info.url);
						sb.append("::");
						count += 1;

						try {
							// UTF-16BE takes two bytes per character here. With 100-character
							// urls, each entry adds 204 bytes, so the 197th entry (40188 bytes)
							// triggers a send that includes that entry.
							int dataLength = sb.toString().getBytes("UTF-16BE").length;
							// send in batches once the payload grows too large
							if (dataLength > 40000) {
								HIMSProtocol ptl = HimsProtocolManager
										.getProtocolRes(R.integer.delete_ocr);

								try {
									synchronized (deleting) {
										PacketFiles.sendPack(ptl,
												sb.toString().getBytes("UTF-16BE"), count);
										// wait() releases the deleting lock and blocks until
										// another thread notifies on it, so the next batch is not
										// sent before the previous one is answered.
										deleting.wait();
									}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

								// A fresh buffer and count make each packet carry only its own
								// urls and their number.
								sb = new StringBuilder();
								count = 0;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

				try {
					// Sends whatever remains after the last full batch. Nothing is sent if no item
					// was selected or if the last batch emptied the buffer.
					if (sb.toString().getBytes("UTF-16BE").length > 0) {
						HIMSProtocol ptl = HimsProtocolManager
								.getProtocolRes(R.integer.delete_ocr);

						try {
							synchronized (deleting) {
								PacketFiles.sendPack(ptl, sb.toString().getBytes("UTF-16BE"), count);
								deleting.wait();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				isDeleting = false;
				// The refresh is posted to the Handler so that the views are touched on its thread
				// rather than on the worker.
				tmpHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	public void processImageClick(int id, ImageItem item, GridViewAdapter.ViewHolder holder) {
		if (id == R.id.fullimage) {

			Intent newIntent = new Intent();
			newIntent.setClass(this, FullImageActivity.class);

			SaveInfo info = mFileManger.getSaveInfo(item.getTitle());
			if (info != null) {
				newIntent.putExtra("title", info.key);
				newIntent.putExtra("type", R.string.ocr_uri);
				// The item list is stored in the application for the full-image screen. Request
				// code 1 brings control back to onActivityResult.
				HIMSApplication.setImageItemList(mGridAdapter.getItem());
			}

			startActivityForResult(newIntent, 1);
		} else {
			if (holder != null) {
				// The visible check mark drives the toggle: a shown mark deselects the item and a
				// hidden one selects it. A null holder leaves the item unchanged.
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
		}

		updateListView();
	}

	@Override
	public void updateListView() {
		// A grid with no child views is empty or not yet laid out, so focus moves to the list
		// instead of the buttons being updated.
		if (mGridView.getChildCount() >= 1) {
			int selectCount = 0;
			List<ImageItem> lst = mGridAdapter.getItem();
			for (ImageItem i : lst) {
				if (i.getSelected()) {
					selectCount++;
				}
			}

			// Delete is enabled only while at least one item is selected. When it is disabled,
			// moving focus down from the first menu goes to Select-all instead.
			if (selectCount == 0) {
				mBtnDelete.setEnabled(false);
				mBtnDelete.setFocusable(false);
				mPrev.setNextFocusDownId(mBtnSelect.getId());
			} else {
				mBtnDelete.setEnabled(true);
				mBtnDelete.setFocusable(true);
				mPrev.setNextFocusDownId(mBtnDelete.getId());
			}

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
					// The confirmation appears only if some item is selected, and the speech
					// prompt is sent once no matter how many are selected.
					if (item.getSelected()) {
						PacketOptions.sendTTS(HimsUtils.getString(R.string.save_image_delete));
						showAlert();
						break;
					}
				}
			} else if (view.getId() == R.id.selectall) {
				// Select-all works as a toggle: when everything is already selected, it clears
				// every selection.
				if (isAllSelected()) {
					mGridAdapter.setlectAll(false);
					PacketOptions.sendTTS(HimsUtils.getString(R.string.save_image_select_cancel));
				} else {
					mGridAdapter.setlectAll(true);
					PacketOptions.sendTTS(HimsUtils.getString(R.string.save_image_select));
				}
			} else if (view.getId() == R.id.exit) {
				finish();
				return;
			}

			mBtnDelete.setSelected(false);
			mBtnSelect.setSelected(false);

			view.setSelected(true);
			view.requestFocus();

			updateListView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs whatever the result, so the grid and buttons reflect the current item state after
		// the full-image screen returns.
		mGridAdapter.notifyDataSetChanged(); // RE-DRAW THE LIST
		updateListView();
	}
}
