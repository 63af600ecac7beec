/*
 * Keeps the local image folder and its thumbnail subfolder in step with file lists sent by the
 * device. It deletes the listed files and downloads only entries that are not already present.
 * updateList handles the full list and either starts an update download or requests the file list.
 * updateFile handles that file list and either downloads missing thumbnails or reports the end.
 */
package com.velridor.common;

import com.velridor.ebotviewer.R;
import com.velridor.utils.FileSanner;
import com.velridor.utils.HimsUtils;

import java.util.HashSet;
import java.util.Set;

public class ImageDownloadManager extends HimsDownloadManager 
					{
	public ImageDownloadManager(int uri) { super(uri); }

	@Override
	public void updateList(byte[] buffs) {
		mFileList.clear();
		mThumbList.clear();
		mNewSet.clear();
		mDelSet.clear();
		mNewThumb.clear();
		mDelThumb.clear();
		String uri = HimsUtils.getHimsPath(mUri); 
		/* parse the new new packlist from ebot */
		parseData(buffs);

		/* delete old image file in android device */
		HimsUtils.deleteFile(mDelSet.keySet(), uri);
		uri = HimsUtils.getHimsPath(mUri);
		uri += HimsUtils.getString(R.string.thumb_uri);
		HimsUtils.deleteFile(mDelThumb.keySet(), uri);
		
		/* get files list from android device */
		mFileList = FileSanner.scanFile(mUri);
		mThumbList = FileSanner.scanThumbFile(mUri);
		
		/* compare with android device file list */
		Set<String> setExcept = 
				compareNewFileList(
						mFileList.keySet(), mNewSet.keySet());
		Set<String> setRemove = new HashSet<String>();

		/* get real new file set */
		for(String key : mNewSet.keySet()){
			if(!setExcept.contains(key)) {
				setRemove.add(key);
			}
		}

		// Only keys found in setExcept stay in mNewSet and mNewThumb.
		for(String key : setRemove) {
			mNewSet.remove(key);
			mNewThumb.remove(key);
		}
			
		// mNewSet is emptied before the download starts, so at that point only mNewThumb still
		// holds the pending entries.
		if(!mNewSet.isEmpty()){
			mNewSet.clear();
			downloadFile(HIMS_DOWNLOAD_UPDATE_FILE);
			
		} else { 
			 downloadFileList();
		} 
	}

	@Override
	public void updateFile(byte[] buffs) {	
		mDownload = true;
		mFileList.clear();
		mThumbList.clear();
		mNewSet.clear();
		mNewThumb.clear();
		mDelSet.clear();
		mDelThumb.clear();
		/* parsing the file list from ebot */
		parseFileList(buffs);
		mThumbList = FileSanner.scanThumbFile(mUri);
		
		Set<String> setDelete = 
				compareNewFileList(mNewThumb.keySet(), mThumbList.keySet());
		// Each key returned by this comparison has its local thumbnail file deleted.
		for(String key : setDelete)
			HimsUtils.deleteFile(mThumbList.get(key));
		
		
		Set<String> setExcept = 
				compareNewFileList(
						mThumbList.keySet(), mNewThumb.keySet());
		Set<String> setRemove = new HashSet<String>();

		/* get real new file set */
		for(String key : mNewThumb.keySet()){
			if(!setExcept.contains(key)) {
				setRemove.add(key);
			}
		}
		
		for(String key : setRemove) {
			mNewThumb.remove(key);
		}
				
		mNewSet.clear();
		
		if(!mNewThumb.isEmpty()) {
			downloadFile(HIMS_DOWNLOAD_FILE);
		} else {
			mDownload = false;
			mThumbList.clear();
			mThumbList = FileSanner.scanThumbFile(mUri);
			// mNewSet was cleared above, so this end notice always reports a count of 0.
			notifyDownloadProgress(HIMS_DOWNLOAD_END, mNewSet.size());
		}
	} 

}
