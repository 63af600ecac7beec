/*
 * Keeps a local folder of files and "Tb_" thumbnails in step with lists fetched from a server.
 * downloadUpdateList fetches a list of PLUS/DEL lines, and the result arrives in
 * onDownloadComplete, which calls updateList. updateList deletes removed entries, rescans the disk
 * and downloads only names still missing. It then chains to downloadFileList, whose result goes to
 * updateFile for the same missing-only download. mUri, set first by downloadUpdateList, roots
 * every later URL and path, and progress reaches the screen only while SaveActivity is current.
 */
package com.velridor.common;

import android.os.Handler;
import android.os.Message;

import com.velridor.ebotviewer.R;
import com.velridor.ebotviewer.SaveActivity;
import com.velridor.model.HIMSProtocol;
import com.velridor.model.SaveInfo;
import com.velridor.net.DownloadFiles;
import com.velridor.net.DownloadList;
import com.velridor.net.PacketFiles;
import com.velridor.utils.FileSanner;
import com.velridor.utils.HimsFileWriter;
import com.velridor.utils.HimsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * One onDownloadComplete serves both the list and file downloaders, so the request code alone
 * tells the steps apart.
 */
public class HimsFileManager implements DownloadFiles.DownloadListener, DownloadList.DownloadListener {
	public static final String TAG = HimsFileManager.class.toString();
	public static final String THUMB_PREFIX = "Tb_";
	public static final String KEY_ELEMENT_START = "<list>";
	public static final String KEY_ELEMENT_END = "</list>";
	/**
	 * The values up to HIMS_DOWNLOAD_FILE_LIST, plus UPDATE_FILE, are request codes passed to
	 * start and returned in onDownloadComplete; STOP and END travel as Message.what values.
	 */
	public static final int HIMS_DOWNLOAD_ALL = 1;
	public static final int HIMS_DOWNLOAD_FILE = 2;
	public static final int HIMS_DOWNLOAD_START = 3;
	public static final int HIMS_DOWNLOAD_WRITE = 4;
	public static final int HIMS_DOWNLOAD_END = 5;
	public static final int HIMS_DOWNLOAD_STOP = 6;
	public static final int HIMS_DOWNLOAD_UPDATE_LIST = 7;
	public static final int HIMS_DOWNLOAD_FILE_LIST = 8;
	public static final int HIMS_DOWNLOAD_UPDATE_FILE = 10;
	public static final String FILE_PLUS = "PLUS";
	public static final String FILE_DELETE = "DEL";
	Map<String, SaveInfo> mFileList = new HashMap<String, SaveInfo>();
	Map<String, String> mThumbList = new HashMap<String, String>();
	/**
	 * Maps a file name to its path from the server list; it is pruned to names absent on disk
	 * before being handed to DownloadFiles.
	 */
	Map<String, String> mNewSet = new HashMap<String, String>();
	Map<String, String> mDelSet = new HashMap<String, String>();

	TreeMap<String, String> mNewThumb = new TreeMap<String, String>();
	Map<String, String> mDelThumb = new HashMap<String, String>();
	DownloadFiles mDownloadFiles;
	String mCurDownLoadFile;
	boolean mDownload;
	/**
	 * A resource id, not a path; downloadUpdateList overwrites it, and every later URL, path and
	 * scan reads it.
	 */
	int mUri = R.string.thumb_uri;
	/**
	 * Handler's no-argument constructor binds to the constructing thread's Looper, so the manager
	 * must be built on a thread that has one.
	 */
	FileHandler mHandler = new FileHandler(this);
	DownloadList mDownloadList = new DownloadList();

	public HimsFileManager() {
		mDownloadList.setDownloadListListener(this);
		mDownloadFiles = new DownloadFiles();
		mDownloadFiles.setDownloadListListener(this);
	}

	public Map<String, SaveInfo> getFileList() {
		return mFileList;
	}

	/**
	 * Each call rescans the disk and replaces the cached map, which deleteFile later consults.
	 */
	public Map<String, String> getThumbList() {
		mThumbList.clear();
		mThumbList = FileSanner.scanThumbFile(mUri);

		return mThumbList;
	}

	public SaveInfo getSaveInfo(String key) {
		return mFileList.get(key);
	}

	public SaveInfo getFileKey(String thumb) {
		// String.replace removes every "Tb_", and the match ignores case, so "Tb_a.jpg" finds key
		// "A.JPG"; an unmatched name returns null.
		String file = thumb.replace(THUMB_PREFIX, "");
		for (Map.Entry<String, SaveInfo> entry : mFileList.entrySet()) {
			if (file.equalsIgnoreCase(entry.getKey())) {
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * Clears only the cached lists; running downloads are stopped by a HIMS_DOWNLOAD_STOP message
	 * instead.
	 */
	public void stop() {
		mFileList.clear();
		if (null != mNewSet) {
			mNewSet.clear();
		}
	}

	public void deleteFile(SaveInfo info) {
		HimsUtils.deleteFile(info.file);
		String thumb = HimsUtils.getFileName(info.thumbFile);

		// The thumbnail is deleted only if it appeared in the last scan, so getThumbList or an
		// update must run before this.
		String deleteThumb = mThumbList.get(thumb);
		if (null != deleteThumb) {
			HimsUtils.deleteFile(deleteThumb);
		}

		mFileList.remove(info.key);
		mThumbList.remove(thumb);
	}

	public boolean isDownload() {
		return mDownload;
	}

	/**
	 * 업데이트 파일리스트를 다운로드 한다.
	 */
	public void downloadUpdateList(int uri) {
		mUri = uri;
		String url = HimsUtils.getUrl(mUri, HimsUtils.getString(R.string.update_file));
		mDownloadList.start(HIMS_DOWNLOAD_UPDATE_LIST, url);

	}

	public void downloadFileList() {
		String url = HimsUtils.getUrl(mUri, HimsUtils.getString(R.string.file_list));
		mDownloadList.start(HIMS_DOWNLOAD_FILE_LIST, url);
	}

	public void updateList(byte[] data) {
		mFileList.clear();
		mThumbList.clear();
		mNewSet.clear();
		mDelSet.clear();
		mNewThumb.clear();
		mDelThumb.clear();
		String dir = HimsUtils.getHimsPath(mUri);
		parseData(data);

		// Deletion happens before the rescan below, so removed files do not reappear in mFileList.
		HimsUtils.deleteFile(mDelSet.keySet(), dir);
		dir = HimsUtils.getHimsPath(mUri) + HimsUtils.getString(R.string.thumb_uri);
		HimsUtils.deleteFile(mDelThumb.keySet(), dir);
		mFileList = FileSanner.scanFile(mUri);
		mThumbList = FileSanner.scanThumbFile(mUri);
		// Names listed by the server but not on disk: server {a,b} and disk {a,c} give {b}, so a
		// is pruned from both pending maps.
		Set<String> set = compareNewFileList(mFileList.keySet(), mNewSet.keySet());
		Set<String> removekey = new HashSet<String>();
		for (String key : mNewSet.keySet()) {
			if (!set.contains(key)) {
				removekey.add(key);
			}
		}

		for (String key : removekey) {
			mNewSet.remove(key);
			mNewThumb.remove(key);
		}

		if (!mNewSet.isEmpty()) {
			// 파일 다운로드 및 썸네일 시작
			mDownload = true;
			downloadFile(HIMS_DOWNLOAD_UPDATE_FILE);
		} else {
			// Here the reported size is always 0.
			notifyDownloadProgress(HIMS_DOWNLOAD_END, mNewSet.size()); // 모두다
																		// 파일이
																		// 있을때
			mDownload = false;
			// Even with nothing to update, the full file list is still checked next.
			downloadFileList();
		}
	}

	/**
	 * 전체 파일리스트를 읽고 추가할 파일을 다운로드 한다.
	 */
	public void updateFile(byte[] data) {
		// Same pruning as updateList, but nothing is deleted and every line counts as an addition.
		mFileList.clear();
		mNewSet.clear();
		mDelSet.clear();
		mNewThumb.clear();
		mDelThumb.clear();
		parseFileList(data);

		mFileList = FileSanner.scanFile(mUri);
		mThumbList = FileSanner.scanThumbFile(mUri);

		Set<String> set = compareNewFileList(mFileList.keySet(), mNewSet.keySet());
		Set<String> removekey = new HashSet<String>();
		for (String key : mNewSet.keySet()) {
			if (!set.contains(key)) {
				removekey.add(key);
			}
		}

		for (String key : removekey) {
			mNewSet.remove(key);
			mNewThumb.remove(key);
		}

		if (!mNewSet.isEmpty()) {
			mDownload = true;
			downloadFile(HIMS_DOWNLOAD_FILE);
		} else {
			mDownload = false;
			notifyDownloadProgress(HIMS_DOWNLOAD_END, mNewSet.size());
		}
	}

	/**
	 * Progress is dropped when the current activity is not SaveActivity; the int is boxed into
	 * msg.obj.
	 */
	public void notifyDownloadProgress(int message, int progress) {
		if (HIMSApplication.getCurrentActivity() instanceof SaveActivity) {
			SaveActivity activity = (SaveActivity) HIMSApplication.getCurrentActivity();
			Message msg = new Message();
			msg.what = message;
			msg.obj = progress;
			activity.sendMessage(msg);
		}
	}

	public int downloadFile(int requestcode) {
		// DownloadFiles receives the pending maps themselves, not copies made here; the return
		// value is always 0.
		mDownloadFiles.start(requestcode, mNewSet, mNewThumb, HimsUtils.getString(mUri)); // 썸네일
																							// 목록
																							// 전송
		return 0;
	}

	public String getFileUrl(Map<String, String> map) {
		String name = "";
		// Takes the first entry's value and removes it; an empty map yields "".
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			name = iter.next().getValue();
			iter.remove();
			break;
		}
		return name;
	}

	@Override
	public void onDownloadComplete(int requestcode, String result) {
		// Result text is list data for the list codes and only log text for the file codes.
		if (HIMS_DOWNLOAD_UPDATE_LIST == requestcode) {
			updateList(result.getBytes());
		} else if (HIMS_DOWNLOAD_FILE_LIST == requestcode) {
			updateFile(result.getBytes());
		} else if (HIMS_DOWNLOAD_UPDATE_FILE == requestcode) {
			HimsUtils.log("update download finish : " + result);
			downloadFileList();
		}
		// Final step of the chain: refresh the disk view, then signal the end.
		if (HIMS_DOWNLOAD_FILE == requestcode) {
			HimsUtils.log("file download finish : " + result);
			mDownload = false;
			mFileList = FileSanner.scanFile(mUri);
			mThumbList = FileSanner.scanThumbFile(mUri);

			// mNewSet still holds what was queued for this batch, so its size is reported with
			// SaveActivity's DOWNLOAD_END.
			notifyDownloadProgress(SaveActivity.DOWNLOAD_END, mNewSet.size());
		}
	}

	public void processMessage(Message msg) {
		// Stopping halts both downloaders and sends the cancel packet to the device.
		if (HIMS_DOWNLOAD_STOP == msg.what) {
			mDownload = false;
			mDownloadFiles.stop();
			mDownloadList.stop();
			HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.file_send_cancel_id);
			PacketFiles.sendPack(ptl);
		}
		// Cleared for every message, stopped or not.
		msg.obj = null;
	}

	public void saveFile(String file, byte[] data) {
		// All bytes are written before the file is closed.
		HimsFileWriter writer = new HimsFileWriter(file);
		writer.writeData(data);
		writer.closeFile();
	}

	/**
	 * 1. lst 파일 읽기 2. PLUS or DEL 읽기
	 **/
	public void parseData(byte[] data) {
		String lineSep = System.getProperty("line.separator");
		String strdata = new String(data);
		// Lines split on the platform separator; a trailing carriage return lands in the path
		// field, which trim removes.
		String[] str = strdata.split(lineSep);
		for (int i = 0; i < str.length; i++) {
			// Each line is "ACTION,path"; a blank action skips the line.
			String[] list = str[i].split(",");

			if (null == list[0] || list[0].isEmpty()) {
				continue;
			}
			// Thumbnail path is the file's directory, "/", the thumb folder, then "Tb_" and the
			// thumb name.
			String thumbname = HimsUtils.extractDir(list[1].trim()) + "/" + HimsUtils.getString(R.string.thumb_uri) + THUMB_PREFIX
					+ HimsUtils.extractThumbName(list[1].trim());
			// A deleted entry is keyed by the name with its extension, which deleteFile joins to
			// the folder.
			if (FILE_PLUS.equalsIgnoreCase(list[0])) {
				mNewSet.put(HimsUtils.getFileName(list[1].trim()), list[1].trim());
				mNewThumb.put(HimsUtils.getFileName(thumbname), thumbname);
			} else {
				mDelSet.put(HimsUtils.extractFileName(list[1].trim()), list[1].trim());
				mDelThumb.put(HimsUtils.extractFileName(thumbname), thumbname);
			}
		}
	}

	public void parseFileList(byte[] data) {
		String lineSep = System.getProperty("line.separator");
		String strdata = new String(data);
		String[] str = strdata.split(lineSep);

		for (int i = 0; i < str.length; i++) {
			// Each non-empty line is a single path.
			if (null == str[i] || str[i].isEmpty()) {
				continue;
			}
			String thumbname = HimsUtils.extractDir(str[i].trim()) + "/" + HimsUtils.getString(R.string.thumb_uri) + THUMB_PREFIX
					+ HimsUtils.extractThumbName(str[i].trim());

			mNewSet.put(HimsUtils.getFileName(str[i].trim()), str[i].trim());
			mNewThumb.put(HimsUtils.getFileName(thumbname), thumbname);

		}
	}

	public static Set<String> compareNewFileList(Set<String> oldList, Set<String> newlist) {
		// Copies new, then removes old, so neither argument changes: new {a,b}, old {a} gives {b}.
		Set<String> result = new HashSet<String>();
		result.addAll(newlist);
		result.removeAll(oldList);

		return result;
	}

	public static Set<String> compareOldFileList(Map<String, String> oldList, Map<String, String> newlist) {
		// Keys present in old but absent from new, computed on copies.
		Set<String> set1 = new HashSet<String>(oldList.keySet());
		Set<String> set2 = new HashSet<String>(newlist.keySet());

		Set<String> result; // result 변수 선언
		result = new HashSet<String>(set1); // set1 복사
		result.removeAll(set2); // set2가 가지고 있는 값들을 제거

		return result;
	}

	public static Set<String> compareCommonFileList(Map<String, String> oldList, Map<String, String> newlist) {
		// Keys present in both maps.
		Set<String> set1 = new HashSet<String>(oldList.keySet());
		Set<String> set2 = new HashSet<String>(newlist.keySet());

		Set<String> result; // result 변수 선언
		result = new HashSet<String>(set1); // set1 복사
		result.retainAll(set2); // set2가 가지고 있는 값들만 남기고 제거

		return result;

	}

	public void sendDownLoadMessage(Message msg) {
		// The message is handled on the handler's thread; only HIMS_DOWNLOAD_UPDATE_LIST is acted
		// on, with arg1 as the uri resource id.
		mHandler.sendMessage(msg);
	}

	static class FileHandler extends Handler {
		/**
		 * A weak reference, so the static handler does not keep the manager reachable.
		 */
		WeakReference<HimsFileManager> mManager;

		FileHandler(HimsFileManager manager) {
			mManager = new WeakReference<HimsFileManager>(manager);
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case HIMS_DOWNLOAD_UPDATE_LIST:
				mManager.get().downloadUpdateList(message.arg1);
				break;
			}
		}
	}
}
