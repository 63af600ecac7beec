/*
 * An abstract base screen pairs a list with a grid of ImageItem entries; subclasses supply the
 * data through getData, perform deletion through sendDeleteFiles and assign the list, grid and
 * adapter fields. Download events reach SaveHandler through sendMessage: START opens a progress
 * dialog, UPDATE, STOP and END advance it, and END also queues a NO_UPDATE message that reloads
 * the grid from getData. Focus moves between list and grid through delayed posts, and D-pad keys
 * move the grid selection by 1 or 3, returning to the list at the edges. Closing the delete dialog
 * runs on a worker thread and goes back to the UI thread through dlgHandler.
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velridor.common.HimsDownloadManager;
import com.velridor.model.ImageItem;
import com.velridor.net.PacketOptions;
import com.velridor.utils.HimsUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Subclasses must set mListView, mGridView and mGridAdapter before onResume and onDestroy, since
 * initFocus, onDestroy and the key and count methods use them without null checks.
 */
public abstract class SaveActivity extends Activity{
	static final String TAG = SaveActivity.class.toString();
	public static final String SAMPLE_URL = "http://pseudo01.hddn.com/vod/demo.flowplayervod/bbb-800.mp4";
	/* select list view */
	protected ListView mListView;
	protected GridView mGridView;
		
	/* select list view position  */
	protected int mListPos = 0;
	
	/* grid view adapter */
	protected GridViewAdapter mGridAdapter;

	/*  delete popup dialog box  */
	protected AlertDialog mAlert;
	
	/* Download package handler*/
	protected static HimsDownloadManager mFileManger;
	/* progress dialog*/
	protected ProgressDialog mProgressDialog;

	/**
	 * These are the message.what codes that SaveHandler dispatches on; it ignores any other code.
	 */
	public static final int DOWNLOAD_START = 1;
	public static final int DOWNLOAD_UPDATE = 2;
	public static final int DOWNLOAD_END = 3;
	public static final int DOWNLOAD_STOP = 4;
	public static final int DOWNLOAD_NO_UPDATE = 5;
	static public String fileText = null;
	
	/* message handler */
	static class SaveHandler extends Handler{
		/**
		 * The activity is held weakly so queued download messages do not keep it alive; get()
		 * returns null once it is collected, and such a message is then dropped.
		 */
		WeakReference<SaveActivity> mContext;
		SaveHandler(SaveActivity activity){
			mContext = new WeakReference<SaveActivity>(activity);
		}
		@Override
		public void handleMessage(Message message){
			SaveActivity activity = mContext.get();
			if(activity == null)
				return;
			switch ( message.what ){
			// A START message must carry in obj a value whose string form parses as an int,
			// because it becomes the progress maximum.
			case DOWNLOAD_START:
				activity.shwoProgress(message);
				break;
			// STOP and END share updateProgress with UPDATE, and only END there triggers the grid
			// reload and closes the dialog.
			case DOWNLOAD_UPDATE:
			case DOWNLOAD_STOP:
			case DOWNLOAD_END:
				activity.updateProgress(message);
				break;
			case DOWNLOAD_NO_UPDATE:
				activity.updateImageList();
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Because super is not called, the back key does not finish this activity.
	 */
	@Override
	public void onBackPressed(){
	}
	@Override
	public void onResume(){
		super.onResume();
		// Each resume restores the list selection and focus, after a 300 ms delay so the list has
		// laid out its rows.
		initFocus();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		mGridAdapter.clearBmp();
	}
	
	public void  showAlert(){
		// The delete prompt text goes to PacketOptions.sendTTS before the dialog appears, so the
		// same string is both sent and shown.
		PacketOptions.sendTTS(HimsUtils.getString(R.string.dlg_delete_msg));
		
		mAlert =  new AlertDialog.Builder(SaveActivity.this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Delete")
		.setMessage(HimsUtils.getString(R.string.dlg_delete_msg))
		.setPositiveButton(HimsUtils.getString(R.string.dlg_yes),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Yes deletes and then refocuses the list, while No only refocuses it.
				sendDeleteFiles();
				foucsListView();
			}

		}).setNegativeButton(HimsUtils.getString(R.string.dlg_no),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				foucsListView();
			}
		}).show();
	}
	
	public void initFocus(){
		mListView.postDelayed(new Runnable(){
			@Override
			public void run() {
				Log.i(TAG, "list pos : " + mListPos);
				// getChildAt indexes visible rows only, so mListPos counts from the first visible
				// row; when it is out of range the selection is skipped and only focus is
				// requested.
				View childView = mListView.getChildAt(mListPos);
				if (childView != null) {
					childView.setSelected(true);
				}
				mListView.requestFocusFromTouch();
			}
		}, 300);
	}
	
	public void foucsListView(){
		if(mListView!=null){
			mListView.postDelayed(new Runnable(){
				@Override
				public void run() {
					Log.i(TAG, "list pos : " + mListPos);
					View childView = mListView.getChildAt(mListPos);
					if (childView != null) {
						childView.setSelected(true);
					}
					mListView.requestFocusFromTouch();
				}
			}, 100);
		}
	}
	
	public boolean selectedGridviewItem(){
		// The result is the focus state sampled before the post, so the call that moves focus to
		// the grid returns false.
		boolean bFoucs = mGridView.isFocused();
		if (mGridView.getChildCount() > 0)
		{
			if (bFoucs == false)
			{
				mGridView.post(new Runnable()
				{
					@Override
					public void run()
					{
						mGridView.requestFocusFromTouch();
					}
				});
			}
		}
		return bFoucs;
	}
	
	/* download list view item data sets */
	public abstract List<ImageItem> getData();
	/* delete  list view item data sets */
	public abstract void sendDeleteFiles();
	
	public boolean isAllSelected(){
		boolean result = false;
		List<ImageItem> src = mGridAdapter.getItem();
		int selectedCount = 0;
		
		for (ImageItem holder : src) {
			if(holder.getSelected())
				selectedCount++;
		}
		// The nonzero check makes an empty grid count as not all selected.
		if(selectedCount == src.size() && selectedCount!=0){
			result =true;
		}
		return result;
	}

	public short getCheckItemCount()
	{
		List<ImageItem> src = mGridAdapter.getItem();
		// The count is a short, so it wraps past 32767 selected items.
		short selectedCount = 0;
		
		for (ImageItem holder : src) {
			if(holder.getSelected())
				selectedCount++;
		}
		return selectedCount;
	}
	
	public boolean hasCheckedItem()
	{
		boolean result = false;
		List<ImageItem> src = mGridAdapter.getItem();
		
		for (ImageItem holder : src) {
			if(holder.getSelected()) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	public void updateListView(){
		foucsListView();
	}
	
	public void shwoProgress(Message msg){
		// Show a progress indication for the download
		mProgressDialog = new ProgressDialog(SaveActivity.this);
		mProgressDialog.setTitle("Download");
		mProgressDialog.setMessage("Download in progress ...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setProgress(0);
		// A non-numeric obj makes parseInt throw NumberFormatException here.
		mProgressDialog.setMax(Integer.parseInt(msg.obj.toString()));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, HimsUtils.getString(R.string.dlg_cancel), 
                new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int which) 
                    {
                    	// The request goes through the static mFileManger, which is shared by
                    	// every instance and must be set before Cancel is pressed.
                    	Message msgObj = new Message();
                		// force-stop request for the download manager
                		msgObj.what = 6;
                		mFileManger.sendDownLoadMessage(msgObj);
                        dialog.dismiss();
                        // Clearing the field makes later progress messages skip the dialog instead
                        // of updating a dismissed one.
                        mProgressDialog = null;
                    }
                });
        mProgressDialog.show();
	}
	
	public synchronized void updateImageList(){
		mGridAdapter.clear();
		mGridAdapter.addAll(getData());
		mGridAdapter.notifyDataSetChanged();
	}
	
	public void updateProgress(Message msg){
		if(DOWNLOAD_END == msg.what){
			// The reload is queued as its own message rather than called directly, so it runs
			// after the current message has finished.
			Message updateMsg = mHandler.obtainMessage(DOWNLOAD_NO_UPDATE);
			updateMsg.what = DOWNLOAD_NO_UPDATE;
			mHandler.sendMessage(updateMsg);
		}
		if(mProgressDialog!=null){
			// The bar moves one step per UPDATE, STOP or END message whatever the payload, so with
			// a max of 5 it fills only after five messages.
			int progressVal = mProgressDialog.getProgress()+1;
			mProgressDialog.setProgress(progressVal);
			if(DOWNLOAD_END == msg.what){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}
	
	public boolean processkeyEvent(View v, int keyCode, KeyEvent event){
		
		final int childCount = mGridView.getChildCount();
		boolean bEventFiltered = false;
		
		// With an empty grid no key is consumed and the method returns false.
		if (childCount >= 1)
		{
			if ( (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				mGridView.post(new Runnable()
				{
					@Override
					public void run()
					{
						// The selection changes in a post, after the current key event has
						// finished; past the last item, focus returns to the list.
						int newPos = mGridView.getSelectedItemPosition() + 1;
						if (newPos < mGridView.getCount())
							mGridView.setSelection(newPos);
						else
							updateListView();
					}
				});
				bEventFiltered = true;
			}
			else if ( (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				mGridView.post(new Runnable()
				{
					@Override
					public void run()
					{
						int newPos = mGridView.getSelectedItemPosition() - 1;
						if (newPos >= 0)
							mGridView.setSelection(newPos);
						else
							updateListView();
					}
				});
				bEventFiltered = true;
			}
			else if ( (KeyEvent.KEYCODE_DPAD_UP == keyCode) && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				mGridView.post(new Runnable()
				{
					@Override
					public void run()
					{
						// A step of 3 counts as one row: from position 4, Up goes to 1, and from 2
						// it gives -1, so focus returns to the list.
						int newPos = mGridView.getSelectedItemPosition() - 3;
						if (newPos >= 0)
							mGridView.setSelection(newPos);
						else
							updateListView();
					}
				});
				bEventFiltered = true;
			}
			else if ( (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				mGridView.post(new Runnable()
				{
					@Override
					public void run()
					{
						int newPos = mGridView.getSelectedItemPosition() + 3;
						// With 9 items, Down from position 7 gives 10, which is not below the
						// count, so focus returns to the list.
						if (newPos < mGridView.getCount())
							mGridView.setSelection(newPos);
						else
							updateListView();
					}
				});
				bEventFiltered = true;
			}
		}
		// A true result tells the caller the key was consumed; ACTION_UP and other keys return
		// false.
		return bEventFiltered;
	}
	
	int firstItem = 0;
	int firstItem2 = 0;
	int firstItemOCR = 0;
	int firstItemOCR2 = 0;
	int itemCount = 11;
	AlertDialog deleteDlg = null;
	/**
	 * The handler binds to the looper of the thread that builds the activity, so sendMessage can
	 * be called from download threads while handling stays on that thread.
	 */
	SaveHandler mHandler = new SaveHandler(this);
	public synchronized void sendMessage(Message msg){
		mHandler.sendMessage(msg);
	}
	
	public void closeDeleteDlg(){
		if(deleteDlg!=null){
			// The work runs on its own thread so the two-second sleep does not block the UI
			// thread.
			new Thread(){
				public void run(){
					// During a deletion this path only wakes threads waiting on the deleting
					// monitor and leaves the dialog open; otherwise the completion text is shown
					// and the dialog is dismissed 2000 ms later.
					if(isDeleting)
					{
						synchronized(deleting)
						{
							Log.d("", "Kim ++deleting.notifyAll++");
							deleting.notifyAll();
							Log.d("", "Kim --deleting.notifyAll--");
						}
					}
					else
					{
						Message.obtain(dlgHandler, 0).sendToTarget();
						try{
							sleep(2000);
						}catch(Exception ex){
							ex.printStackTrace();
						}
						Message.obtain(dlgHandler, 1).sendToTarget();
					}
				}
			}.start();
		}
	}
	
	/**
	 * isDeleting chooses the path in closeDeleteDlg, and deleting is the monitor that
	 * closeDeleteDlg notifies.
	 */
	boolean isDeleting = false;
	Object deleting = new Object();

	Handler dlgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				if(deleteDlg!=null){
					TextView msgTxt = (TextView)deleteDlg.findViewById(android.R.id.message);
					// The completion text is sent to sendTTS only when it is not already shown, so
					// repeated closes do not send it twice.
					if(!msgTxt.getText().toString().equalsIgnoreCase(HimsUtils.getString(R.string.DeleteComplete)))
					{
						PacketOptions.sendTTS(HimsUtils.getString(R.string.DeleteComplete));
					}
					deleteDlg.setMessage(HimsUtils.getString(R.string.DeleteComplete));
				}
				break;
			case 1:
				if(deleteDlg!=null){
					deleteDlg.dismiss();
					// Clearing deleteDlg makes later closeDeleteDlg calls and queued messages do
					// nothing.
					deleteDlg = null;
				}
				break;
			}
		}
	};
}
