/*
 * Brings a local folder of files and thumbnails in line with lists parsed from received packets,
 * then starts the next download step. updateList handles an update packet and updateFile a
 * file-list packet; both work on inherited maps and sets that each call clears first.
 */
package com.velridor.common;

import com.velridor.ebotviewer.R;
import com.velridor.utils.FileSanner;
import com.velridor.utils.HimsUtils;

import java.util.HashSet;
import java.util.Set;

public class OCRDownloadManager extends HimsDownloadManager
{

	public OCRDownloadManager(int uri) 
	{
		super(uri);
	}
	
    @Override
	public void updateList(byte [] packet) 
    {	
		// Reset all shared collections so nothing from an earlier packet leaks into this
		// comparison.
		mFileList.clear();
		mThumbList.clear();	
		mNewSet.clear();
		mDelSet.clear();
		mNewThumb.clear();
		mDelThumb.clear();
    	
    	String full_path = HimsUtils.getHimsPath(mUri);	    	
    	
		parseData(packet);
		
		// Delete the names parseData put in the deletion maps, files first, then thumbnails under
		// the thumbnail subfolder.
		HimsUtils.deleteFile(mDelSet.keySet(), full_path);
		
		full_path = HimsUtils.getHimsPath(mUri) + HimsUtils.getString(R.string.thumb_uri);
		HimsUtils.deleteFile(mDelThumb.keySet(), full_path);
    	
		mFileList = FileSanner.scanFile(mUri);
		mThumbList = FileSanner.scanThumbFile(mUri);
		Set<String> comp = compareNewFileList(mFileList.keySet(), mNewSet.keySet());
		Set<String> del_set = new HashSet<String>();
		
		// Keep in mNewSet and mNewThumb only keys that compareNewFileList returned; the rest are
		// dropped from both.
		for(String key : mNewSet.keySet())
		{
			if(comp.contains(key))
			{
				continue;
			}
			
			del_set.add(key);
		}
		
		for(String del_key : del_set)
		{
			mNewSet.remove(del_key);
			mNewThumb.remove(del_key);
		}
		
		// Any remaining new key triggers an update download; otherwise the full file list is
		// requested.
		if(!mNewSet.isEmpty())
		{
			mNewSet.clear();
			downloadFile(HIMS_DOWNLOAD_UPDATE_FILE);
		}
		else
		{
			downloadFileList();
		}

	}
    

    @Override
	public void updateFile(byte [] packet)
	{
        mDownload = true;
		mFileList.clear();
		mThumbList.clear();
		mNewSet.clear();
		mNewThumb.clear();
		mDelSet.clear();
		mDelThumb.clear();
		
  		parseFileList(packet);
  		mThumbList = FileSanner.scanThumbFile(mUri);
  		
  		// Each key returned here is looked up in mThumbList and that local thumbnail is deleted
  		// from disk.
  		Set<String> thumb_comp = compareNewFileList(mNewThumb.keySet(), mThumbList.keySet());
		for(String key : thumb_comp)
			HimsUtils.deleteFile(mThumbList.get(key));
  		
		Set<String> comp = compareNewFileList(mThumbList.keySet(), mNewThumb.keySet());
		Set<String> del_set = new HashSet<String>();
		for(String key : mNewThumb.keySet())
		{
			if(comp.contains(key))
			{
				continue;
			}
			
			del_set.add(key);
		}
		
		for(String del_key : del_set)
		{
			mNewThumb.remove(del_key);
		}
  		
		// mNewSet is empty from here on, so the end notification reports a count of zero.
		mNewSet.clear();
		if(!mNewThumb.isEmpty())
  		{
  			downloadFile(HIMS_DOWNLOAD_FILE);
  		}
  		else
  		{
  			mDownload = false;
  			mThumbList.clear();
  			mThumbList = FileSanner.scanThumbFile(mUri);
  			notifyDownloadProgress(HIMS_DOWNLOAD_END, mNewSet.size());
  		}
	}
}
