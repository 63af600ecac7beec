/*
 * Lists one directory chosen by a file type and turns its entries into maps keyed by
 * HimsUtils.getFileName of each name. scanFile keeps media files and wraps each in a SaveInfo
 * holding its full path, sub-URL and expected thumbnail path, while scanThumbFile maps each entry
 * of the thumbnail subdirectory to its full path. Both return an empty map when listFiles gives
 * null, as it does for a missing directory.
 */
package com.velridor.utils;

import android.util.Log;

import com.velridor.ebotviewer.R;
import com.velridor.model.SaveInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

public class FileSanner {

	public static Map<String, SaveInfo> scanFile(int fileType) {
		String fileDir = HimsUtils.getHimsPath(fileType);
		String suburi = HimsUtils.getSubUrl(fileType) ;
		File dir = new File(fileDir);

		// The suffix test is case-sensitive, so a name ending in ".JPG" is left out.
		File[] file = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".mp4") || name.endsWith(".avi")
						|| name.endsWith(".jpg") || name.endsWith(".png");
			}
		});

		Map<String, SaveInfo> list = new HashMap<String, SaveInfo>();

		if (null != file) {
			for (File f : file) {
				String name = HimsUtils.extractFileName(f.getAbsolutePath());
				SaveInfo info = new SaveInfo();
				info.key = HimsUtils.getFileName(name);
				// Paths are joined by plain concatenation, so fileDir has to end with a separator
				// for these to be valid file paths.
				info.file = fileDir + name;
				info.url = suburi + name;
				info.thumbFile = fileDir + HimsUtils.getString(R.string.thumb_uri) + "Tb_" + name ;
				// Files sharing a key leave only the one listed last, and listFiles order is not
				// specified.
				list.put(HimsUtils.getFileName(name), info);
			}
			Log.i("FileScanner scanFile", Integer.toString(list.size()));
			return list;
		} else {
			return list;
		}
	}

	public static Map<String, String> scanThumbFile(int fileType) {
		String fileDir = HimsUtils.getHimsPath(fileType)
				+ HimsUtils.getString(R.string.thumb_uri);
		File dir = new File(fileDir);

		// No filter here, so subdirectories are mapped as well.
		File[] file = dir.listFiles();

		Map<String, String> list = new HashMap<String, String>();

		if (null != file) {
			for (File f : file) {
				String name = HimsUtils.extractFileName(f.getAbsolutePath());
				list.put(HimsUtils.getFileName(name), fileDir + name);
			}
			Log.i("FileScanner scanThumbFile", Integer.toString(list.size()));
			return list;
		} else {
			return list;
		}
	}
}
