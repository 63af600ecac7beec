/*
 * Shows saved images as a selectable grid in a delete mode, where the user can open the full-image
 * viewer, select or clear all items, and delete the selected images. getData builds the items from
 * the file manager's file and thumbnail maps in sorted key order. It decodes thumbnails only for
 * the visible window and carries each position's selection over from the current adapter.
 * updateImageList swaps that list into the adapter, and selection changes from grid taps or the
 * select-all button flow into updateListView, which enables the delete button and rewires focus
 * order. Deletion runs on a worker thread that sends paths in batches, blocks in deleting.wait()
 * after each send, and finally signals a handler to refresh the grid.
 */
package com.velridor.ebotviewer;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class SaveImageActivity extends SaveActivity implements View.OnClickListener
{
    /**
     * Class.toString() prefixes the name with "class ", so log lines are tagged like "class
     * com.velridor.ebotviewer.SaveImageActivity".
     */
    static final String    TAG             = SaveImageActivity.class.toString();
    Button                 mBtnFullImage;
    Button                 mBtnSelect;
    Button                 mBtnDelete;
    Button                 mPrev;
    Button                 mBtnExit;
    /**
     * Id of the last clicked button; updateListView requests focus on it again after each refresh,
     * and it starts as the full-image button.
     */
    int                    mSelectedId;
    boolean                mSelectedAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save);
        // Must be assigned before getData runs at adapter creation below, since getData reads the
        // file and thumbnail maps from this manager.
        mFileManger = HIMSApplication.getImageManager();
        mPrev = (Button) findViewById(R.id.first_menu);
        mPrev.setText(HimsUtils.getString(R.string.image_list));
        mPrev.setOnClickListener(this);

        mPrev.setNextFocusDownId(R.id.fullimage);

        mBtnDelete = (Button) findViewById(R.id.delete);
        mBtnDelete.setText(HimsUtils.getString(R.string.save_image_delete));
        mBtnDelete.setOnClickListener(this);
        // Delete stays disabled and unfocusable until updateListView finds at least one selected
        // item.
        mBtnDelete.setEnabled(false);
        mBtnDelete.setFocusable(false);

        mBtnFullImage = (Button) findViewById(R.id.fullimage);
        mBtnFullImage.setText(HimsUtils.getString(R.string.save_image_full));
        mBtnFullImage.setOnClickListener(this);
        mSelectedId = mBtnFullImage.getId();
        mBtnFullImage.setSelected(true);
        mBtnFullImage.requestFocusFromTouch();
        mBtnFullImage.setNextFocusUpId(mPrev.getId());

        mBtnSelect = (Button) findViewById(R.id.selectall);
        mBtnSelect.setText(HimsUtils.getString(R.string.save_image_select));
        mBtnSelect.setOnClickListener(this);

        mBtnExit = (Button) findViewById(R.id.exit);
        mBtnExit.setOnClickListener(this);

        TextView textview = (TextView) findViewById(R.id.sec_menu);
        textview.setText(HimsUtils.getString(R.string.delete_mode));

        mGridView = (GridView) findViewById(R.id.gridView);
        // getData runs here before mGridAdapter is assigned; its null check means no selection is
        // carried over on first load.
        mGridAdapter = new GridViewAdapter(this, R.layout.row_grid, getData(),true);
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                GridViewAdapter.ViewHolder holder = (GridViewAdapter.ViewHolder)v.getTag();
                ImageItem item = mGridAdapter.getItem(position);
                processImageClick(mSelectedId, item, holder);
            }
        });

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Reloading once scrolling stops lets getData decode thumbnails for the newly
                // visible window; scrolled-in items otherwise keep null bitmaps.
                if(scrollState == SCROLL_STATE_IDLE)
                    updateImageList();
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Only records the first visible position; getData reads it to decide which
                // thumbnails to decode.
                firstItem2 = firstVisibleItem;
            }
        });

        mGridView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                return processkeyEvent(v, keyCode, event);
            }
        });

        Log.i(TAG, "download state = " + mFileManger.isDownload());
        // When isDownload reports false, a message with what set to 7 is handed to
        // sendDownLoadMessage.
        if(mFileManger.isDownload() == false)
        {
            Message msg = new Message();
            msg.what = 7;
            mFileManger.sendDownLoadMessage(msg);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        HIMSApplication.pushActivity(this);
        // The flag is reset before finishing so that a later resume of another instance does not
        // close it as well.
        if(HIMSApplication.FullImageClose)
        {
            HIMSApplication.FullImageClose = false;
            finish();
        }
    }

    @Override
    public void onDestroy()
    {
        mGridAdapter.clear();
        HIMSApplication.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back sets result 0 and finishes, but the event is still passed to the superclass rather
        // than consumed.
        if(KeyEvent.KEYCODE_BACK == keyCode)
        {
            setResult(0);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public List<ImageItem> getData()
    {
        final List<ImageItem> lists = new ArrayList<>();
        // Copying into TreeMaps orders entries by key, so grid positions follow sorted file keys
        // and stay stable between reloads.
        SortedMap<String, SaveInfo> sort = new TreeMap<>(mFileManger.getFileList());
        SortedMap<String, String> sortThumb = new TreeMap<>(mFileManger.getThumbList());
        int i = 0;
        if(sort.entrySet() != null)
        {
            for(Map.Entry<String, SaveInfo> entry : sort.entrySet())
            {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // With inJustDecodeBounds only the image dimensions are read into opts; no pixels
                // are allocated.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(sortThumb.get("Tb_" + entry.getKey()), opts);

                // Integer division picks a subsample factor for about 120-pixel-high thumbnails,
                // e.g. a 480-high thumbnail gives 4. Heights under 120 give 0, which BitmapFactory
                // treats as 1.
                int scale = opts.outHeight / 120;

                BitmapFactory.Options scaledOpts = new BitmapFactory.Options();
                scaledOpts.inSampleSize = scale;
                Bitmap bitmap = null;
                // Only positions from firstItem2 through firstItem2 + itemCount inclusive get a
                // bitmap, e.g. firstItem2 10 and itemCount 12 decode indices 10 to 22; the rest
                // keep null.
                if(i >= firstItem2 && i <= firstItem2 + itemCount)
                    bitmap = BitmapFactory.decodeFile(sortThumb.get("Tb_" + entry.getKey()), scaledOpts);
                final SaveInfo info = mFileManger.getFileKey("Tb_" + entry.getKey());

                ImageItem item = new ImageItem(bitmap, info.key);
                // Selection is copied by index from the adapter's current list, so it stays with a
                // position, not with a file, if the sorted order changes.
                if(mGridAdapter != null && mGridAdapter.getItem().size() > i)
                    item.setSelected(mGridAdapter.getItem(i).getSelected());
                lists.add(item);
                i++;
            }
            return lists;
        }
        return lists;
    }

    @Override
    public void sendDeleteFiles()
    {
        final List<ImageItem> list = new ArrayList<>();
        // The worker thread iterates this copy instead of the adapter's list.
        list.addAll(mGridAdapter.getItem());

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(HimsUtils.getString(R.string.DeletingFiles));
        deleteDlg = alertDialog.create();
        deleteDlg.show();

        // Created on the calling thread, so handleMessage clears and reloads the grid there once
        // the worker signals completion.
        final Handler tmpHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                mGridAdapter.clear();
                updateImageList();
            }
        };
        new Thread()
        {
            @Override
            public void run()
            {
                short count = 0;
                StringBuilder sb = new StringBuilder();

                // isDeleting stays true for the whole loop and both sends, and is cleared just
                // before the completion message.
                isDeleting = true;
                for(ImageItem item : list)
                {
                    if(item.getSelected())
                    {
                        // Each selected file is deleted through the manager first, then its url is
                        // appended with a "::" separator for the device packet.
                        SaveInfo info = mFileManger.getSaveInfo(item.getTitle());
                        mFileManger.deleteFile(info);
                        sb.append(info.url);
                        sb.append("::");
                        count += 1;
                        try
                        {
                            // send the collected paths in batches once they exceed 40000 bytes
                            if(sb.toString().getBytes("UTF-16BE").length > 40000)
                            {
                                // The batch that crosses the limit includes the current path;
                                // UTF-16BE uses two bytes per BMP character, so a batch is roughly
                                // 20000 characters.
                                final HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.delete_image);
                                try
                                {
                                    synchronized(deleting)
                                    {
                                        PacketFiles.sendPack(ptl, sb.toString().getBytes("UTF-16BE"), count);
                                        // The lock on deleting must be held to call wait; the
                                        // thread blocks here until that object is notified, so
                                        // batches go out one at a time.
                                        deleting.wait();
                                    }
                                }
                                catch (UnsupportedEncodingException e)
                                {
                                    e.printStackTrace();
                                }
                                // Buffer and count restart so the next packet only carries paths
                                // appended after this send.
                                sb = new StringBuilder();
                                count = 0;
                            }
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }

                try
                {
                    // Sends whatever remains after the loop; if nothing was selected the buffer is
                    // empty and no packet is sent.
                    if(sb.toString().getBytes("UTF-16BE").length > 0)
                    {
                        final HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.delete_image);
                        try
                        {
                            synchronized(deleting)
                            {
                                PacketFiles.sendPack(ptl, sb.toString().getBytes("UTF-16BE"), count);
                                deleting.wait();
                            }
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                isDeleting = false;
                // Signals the handler on the creating thread to rebuild the grid after the
                // deletions.
                tmpHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    @Override
    public void initFocus()
    {
    }

    @Override
    public void updateListView()
    {
        // Children exist only once the grid has laid out items; otherwise the delete button is
        // disabled and focus goes to the list.
        if(mGridView.getChildCount() >= 1)
        {
            int selectCount = 0;
            List<ImageItem> lst = mGridAdapter.getItem();
            for(ImageItem i : lst)
            {
                if(i.getSelected())
                {
                    selectCount++;
                }
            }

            // With nothing selected, up/down focus links prev and full-image directly, skipping
            // the disabled delete button.
            if(selectCount == 0)
            {
                mBtnDelete.setEnabled(false);
                mBtnDelete.setFocusable(false);
                mPrev.setNextFocusDownId(mBtnFullImage.getId());
                mBtnFullImage.setNextFocusUpId(mPrev.getId());
            }
            else
            {
                mBtnDelete.setEnabled(true);
                mBtnDelete.setFocusable(true);
                mBtnFullImage.setNextFocusUpId(mBtnDelete.getId());
                mPrev.setNextFocusDownId(mBtnDelete.getId());
            }

            // When every item is selected the button shows the cancel label, so the next press
            // clears all.
            if(selectCount == lst.size())
            {
                mBtnSelect.setText(HimsUtils.getString(R.string.select_all_cancel));
            }
            else
            {
                mBtnSelect.setText(HimsUtils.getString(R.string.save_image_select));
            }
            // Restores focus to the last clicked button.
            if(mSelectedId > 0)
                findViewById(mSelectedId).requestFocusFromTouch();
        }
        else
        {
            mBtnDelete.setEnabled(false);
            mBtnDelete.setFocusable(false);
            foucsListView();
        }
    }

    public void processImageClick(int id, ImageItem item, GridViewAdapter.ViewHolder holder)
    {
        if(holder != null)
        {
            // Toggles by the visibility of the selected marker, not by item.getSelected(), and
            // keeps both in step; with a null holder only the button state is refreshed.
            if(holder.selectedImage.getVisibility() == View.VISIBLE)
            {
                holder.selectedImage.setVisibility(View.GONE);
                holder.unSelectImage.setVisibility(View.VISIBLE);
                item.setSelected(false);
            }
            else
            {
                holder.selectedImage.setVisibility(View.VISIBLE);
                holder.unSelectImage.setVisibility(View.GONE);
                item.setSelected(true);
            }
        }

        updateListView();
    }

    @Override
    public void onClick(View view)
    {
        // Recorded before dispatch, so first_menu and exit also update it even though they finish
        // the activity.
        mSelectedId = view.getId();
        if(view.getId() == R.id.first_menu)
        {
            finish();
        }
        else if(view.getId() == R.id.delete)
        {
            boolean isselect = false;
            List<ImageItem> list = mGridAdapter.getItem();
            for(ImageItem item : list)
            {
                if(item.getSelected())
                {
                    isselect = true;
                    break;
                }
            }
            // Speech and the confirmation alert happen only when at least one item is selected;
            // otherwise the press just updates highlighting.
            if(isselect)
            {
                PacketOptions.sendTTS(HimsUtils.getString(R.string.save_image_delete));
                showAlert();
            }
        }
        else if(view.getId() == R.id.fullimage)
        {
            if(!mGridAdapter.getItem().isEmpty())
            {
                // The viewer always opens at the first grid item, and the whole item list is
                // handed over through HIMSApplication rather than the intent.
                Intent newIntent = new Intent();
                newIntent.setClass(this, FullImageActivity.class);
                ImageItem item = mGridAdapter.getItem(0);
                newIntent.putExtra("title", mFileManger.getSaveInfo(item.getTitle()).key);
                newIntent.putExtra("type", R.string.image_uri);
                HIMSApplication.setImageItemList(mGridAdapter.getItem());
                startActivityForResult(newIntent, 1);
            }
            // Spoken even when the grid is empty and no viewer is started.
            PacketOptions.sendTTS(HimsUtils.getString(R.string.save_image_full));
        }
        else if(view.getId() == R.id.selectall)
        {
            // Acts as a toggle: a fully selected grid is cleared, any other state selects
            // everything.
            if(isAllSelected())
            {
                mGridAdapter.setlectAll(false);
                PacketOptions.sendTTS(HimsUtils.getString(R.string.save_image_select_cancel));
            }
            else
            {
                mGridAdapter.setlectAll(true);
                PacketOptions.sendTTS(HimsUtils.getString(R.string.save_image_select));
            }
        }
        else if(view.getId() == R.id.exit)
        {
            // Returns early so the highlight and list updates below are skipped after finishing.
            finish();
            return;
        }

        // Clears highlight on the three action buttons so only the clicked view stays marked
        // selected.
        mBtnDelete.setSelected(false);
        mBtnFullImage.setSelected(false);
        mBtnSelect.setSelected(false);
        view.setSelected(true);
        view.requestFocus();
        updateListView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Reloads regardless of requestCode or resultCode when any started activity returns.
        updateImageList();
        updateListView();
    }

    @Override
    public void updateImageList()
    {
        Log.i("updateImageList", "updateImageList");
        // getData must run before clear, because it reads selection from the adapter's current
        // items; clearing first would drop all selections.
        List<ImageItem> list = getData();
        mGridAdapter.clear();
        mGridAdapter.addAll(list);
        mGridAdapter.notifyDataSetChanged();

        // An empty grid disables delete and resets the select button label, since updateListView
        // may not reach these buttons with no children.
        if(mGridAdapter.getCount() == 0)
        {
            mBtnDelete.setEnabled(false);
            mBtnDelete.setFocusable(false);
            mBtnSelect.setText(HimsUtils.getString(R.string.save_image_select));
        }
    }
}
