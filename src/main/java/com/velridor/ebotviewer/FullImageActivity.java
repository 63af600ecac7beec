/*
 * Shows one saved image or OCR file full screen, chosen by the "type" and "title" extras, together
 * with its shared ImageItem selection. A tap on the container toggles selection and speaks select
 * or cancel; a horizontal swipe moves through the manager's file list, wrapping at both ends.
 * Delete asks for confirmation, sends a delete packet with the file url, removes the file from the
 * manager and the shared list, and shows the next file. mInfo is the current file and becomes null
 * after the last one is deleted, which disables delete. onDestroy recycles the bitmap and sends an
 * image-list update.
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HimsDownloadManager;
import com.velridor.common.HimsProtocolManager;
import com.velridor.model.HIMSProtocol;
import com.velridor.model.ImageItem;
import com.velridor.model.SaveInfo;
import com.velridor.net.PacketFiles;
import com.velridor.net.PacketOptions;
import com.velridor.utils.HimsUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullImageActivity extends Activity implements View.OnClickListener
{
	HimsDownloadManager mManager;

	SaveInfo mInfo;
	
	/**
	 * The map holds the same ImageItem objects as the application list, so selection changes here
	 * show up there.
	 */
	Map<String, ImageItem> mItems = new HashMap<String, ImageItem>();

	CheckedTextView mCheck;
	FrameLayout mContainer;
	ImageView mImage;
	
	/**
	 * This holds the delete protocol resource, chosen by the type extra.
	 */
	int mDeletePtl;
	
	/**
	 * This is the touch-down point, kept to measure the swipe on release.
	 */
	Point mFirst = new Point();
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_image_full);
		
		Button btn = null;
		
		btn = (Button)findViewById(R.id.first_menu);
		btn.setText(HimsUtils.getString(R.string.delete_mode));
		btn.setOnClickListener(this);
		
		TextView textview = (TextView)findViewById(R.id.delete);
		textview.setOnClickListener(this);
		
		mImage = (ImageView)findViewById(R.id.image);
		
		mCheck = (CheckedTextView)findViewById(R.id.check);
		mCheck.setOnClickListener(this);
		
		List<ImageItem> list = HIMSApplication.getImageItemList();
		for(ImageItem item : list)
			mItems.put(item.getTitle(), item);
		
		mContainer = (FrameLayout)findViewById(R.id.image_container);
		
		Bundle b = getIntent().getExtras(); 
		if(b != null)
		{
			int type = b.getInt("type");
			
			if(type == R.string.image_uri)
			{
				mDeletePtl = R.integer.delete_image;

				mManager = HIMSApplication.getImageManager();
			}
			else if(type == R.string.ocr_uri)
			{
				mDeletePtl = R.integer.delete_ocr;
				
				mManager = HIMSApplication.getOCRManager();
			}
			
			String title = b.getString("title");

			// The title extra must be a key in the chosen manager's file list.
			mInfo = (SaveInfo) mManager.getFileList().get(title);
			
			TextView tv = (TextView)findViewById(R.id.filename);
			
			tv.setText(mInfo.key);
			
			ImageItem item = mItems.get(mInfo.key);
			if(item != null)
				mCheck.setChecked(item.getSelected());
			
			
			if(!mInfo.file.isEmpty())
			{
				// The thumbnail file is decoded, and only when the file path is non-empty.
				Bitmap myBitmap = BitmapFactory.decodeFile(mInfo.thumbFile);
				mImage.setImageBitmap(myBitmap);
			}
			
			mContainer.setOnTouchListener(new View.OnTouchListener()
	        {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					int action = event.getAction();
					
					int x = (int) event.getX();
					int y = (int) event.getY();
					
					switch (action) 
					{
					case MotionEvent.ACTION_DOWN:
						
						mFirst.set(x, y);
						
						break;
					case MotionEvent.ACTION_UP:
						
						porcessTouch(x, y);
						
						break;
					}
					// Returning true keeps the container receiving the ACTION_UP that follows a
					// down. Move events are ignored.
					return true;
				}
			});
		}
	}
	
	// A short tap toggles selection, a horizontal swipe moves to the next/previous image
	public void porcessTouch(int x, int y)
	{
		// After the last file is deleted mInfo is null, and there is nothing to select or page to.
		if(mInfo == null)
			return;
		
		// Only horizontal distance counts. With a down at x=100, an up at x=112 gives 12, which is
		// a tap, and an up at x=40 gives -60, which goes to the previous file.
		int dis = x - mFirst.x;
		if(Math.abs(dis) < 20)
		{
			ImageItem item = mItems.get(mInfo.key);

			if(item != null)
			{
				item.setSelected(!item.getSelected());
				mCheck.setChecked(item.getSelected());
				
				
				if(item.getSelected())
				{
					PacketOptions.sendTTS("select");
				}
				else
				{
					PacketOptions.sendTTS("cancel");
				}
			}
		}
		else
		{
			// A rightward swipe (positive distance) goes to the next file.
			if(dis > 0)
				mInfo = getNext();
			else
				mInfo = getPrev();
		
			changeImage();
		}
	}
	
	public void changeImage()
	{
		// The old bitmap is recycled before a new one is decoded.
		clearBitmap();
		
		if(mInfo != null)
		{
			Bitmap myBitmap = BitmapFactory.decodeFile(mInfo.thumbFile);
			mImage.setImageBitmap(myBitmap);
			
			TextView tv = (TextView)findViewById(R.id.filename);
			
			tv.setText(mInfo.key);
			
			ImageItem item = mItems.get(mInfo.key);
			
			if(item != null)
				mCheck.setChecked(item.getSelected());
		}
		else
		{
			// With no current file, the image is cleared and delete is disabled.
			mImage.setImageBitmap(null);
			
			((TextView)findViewById(R.id.delete)).setEnabled(false);
		}
	}
	
	public SaveInfo getNext()
	{
		SaveInfo next = null;
		
		// Order follows the key set's iteration. If the current key is not found, null is
		// returned.
		Object[] values = mManager.getFileList().keySet().toArray();
		
		for(int  i = 0; i < values.length; i++)
		{
			if(mInfo.key.equals(values[i]))
			{
				// The last position wraps to the first. With three keys and the current one at
				// index 2, index 0 is returned.
				if(i == values.length - 1)
					next = (SaveInfo) mManager.getFileList().get(values[0]);
				else
					next = (SaveInfo) mManager.getFileList().get(values[i + 1]);
				
				break;
			}
		}
		
		return next;
	}

	public SaveInfo getPrev()
	{
		SaveInfo next = null;
		
		Object[] values = mManager.getFileList().keySet().toArray();
		
		for(int  i = 0; i < values.length; i++)
		{
			if(mInfo.key.equals(values[i]))
			{
				// The first position wraps to the last.
				if(i == 0)
					next = (SaveInfo) mManager.getFileList().get(values[values.length - 1]);
				else
					next = (SaveInfo) mManager.getFileList().get(values[i - 1]);
				
				break;
			}
		}
		
		return next;
	}
	
	
	public void deleteImage()
	{
		try
		{
			// The neighbor is taken before deleting. With a single file it wraps to that same
			// entry, which the check below turns into null.
			SaveInfo next = getNext();
			
			// The url plus "::" is encoded as UTF-16BE and sent with a count of 1.
			String item = mInfo.url + "::";
			
			HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(mDeletePtl);
			PacketFiles.sendPack(ptl, item.getBytes("UTF-16BE"), (short) 1);
			
			mManager.deleteFile(mInfo);
			
			
			List<ImageItem> imageItems = HIMSApplication.getImageItemList();
			
			// The item is also dropped from the shared application list.
			imageItems.remove(mItems.get(mInfo.key));

			if(mInfo == next)
			{
				mInfo = null;
			}
			else
			{
				mInfo = next;
			}
			changeImage();
			
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		HIMSApplication.pushActivity(this);
	}

	@Override
	public void onStop() 
	{
		super.onStop();
	}

	@Override
	public void onDestroy() 
	{
		// The shown bitmap is recycled before the activity goes away.
		clearBitmap();
		
		HIMSApplication.removeActivity(this);

		
		// Value 0 is sent with the image-list-update protocol as this screen closes.
		HIMSProtocol ptl = HimsProtocolManager.getProtocol(HimsUtils.getInteger(R.integer.image_list_update));

		PacketOptions.sendTTS(ptl, (byte) 0);

		super.onDestroy();
		
        System.gc();
	}
	
	
	public void clearBitmap()
	{
		
    	Drawable drawable = mImage.getDrawable();
    	
    	if (drawable instanceof BitmapDrawable)  
        {
    		BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
    		Bitmap bitmap = bitmapDrawable.getBitmap();
    		
    		if(bitmap != null)
    			bitmap.recycle();
        } 
	}

	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.delete)
		{
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			
			ad.setIcon(android.R.drawable.ic_dialog_alert);
			
			ad.setTitle("Delete");
			ad.setMessage(HimsUtils.getString(R.string.dlg_delete_msg));
			ad.setPositiveButton(HimsUtils.getString(R.string.dlg_yes), new DialogInterface.OnClickListener() 
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// The application-wide FullImageDelete flag is raised before the delete runs.
					HIMSApplication.FullImageDelete = true;
					
					deleteImage();
				}
			});
			
			ad.setNegativeButton(HimsUtils.getString(R.string.dlg_no), new DialogInterface.OnClickListener() 
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					
				}
			});
			
			ad.show();
			
		}
		else if(v.getId() == R.id.image)
		{
		}
		else if(v.getId() == R.id.check)
		{
			// After the last delete mInfo is null, so this guard keeps the check tap from looking
			// up a key.
			ImageItem item = (mInfo != null) ? mItems.get(mInfo.key) : null;
			
			if(item != null)
			{
				item.setSelected(!item.getSelected());
				mCheck.setChecked(item.getSelected());
				
				if(item.getSelected())
				{
					PacketOptions.sendTTS("select");
				}
				else
				{
					PacketOptions.sendTTS("cancel");
				}
			}
		}
		else
			finish();
	}
	
}
