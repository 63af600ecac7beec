/*
 * Keeps a device's saved files on local storage in step with lists fetched from the server. An
 * update list comes back through onDownloadComplete to updateList, which deletes the files its DEL
 * lines name, then either fetches the PLUS files missing locally or moves on to the full file
 * list. The full list goes to updateFile, which deletes local files and thumbnails the list does
 * not name and downloads those it names but the device lacks. The maps mNewSet and mNewThumb are
 * emptied and refilled on each pass and handed to DownloadFiles as the work queue. mDownload stops
 * a second file-list request while one is running.
 */
package com.velridor.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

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

public abstract class HimsDownloadManager implements DownloadFiles.DownloadListener, DownloadList.DownloadListener {

	public final static String TAG = HimsFileManager.class.toString();

	/**
	 * Codes passed as the request kind to DownloadList and DownloadFiles, which hand them back in
	 * onDownloadComplete; mState takes NONE, FILE_LIST or FILE.
	 */
	public final static int HIMS_DOWNLOAD_NONE = 0;
	public final static int HIMS_DOWNLOAD_ALL = 1;
	public final static int HIMS_DOWNLOAD_FILE = 2;
	public final static int HIMS_DOWNLOAD_START = 3; // download start
	public final static int HIMS_DOWNLOAD_WRITE = 4; // download file write
	public final static int HIMS_DOWNLOAD_END = 5; // download end
	public final static int HIMS_DOWNLOAD_STOP = 6; // download stop

	public final static int HIMS_DOWNLOAD_UPDATE_LIST = 7;
	public final static int HIMS_DOWNLOAD_FILE_LIST = 8;
	public final static int HIMS_DOWNLOAD_UPDATE_FILE = 10;

	public final static String KEY_ELEMENT_START = "<list>";
	public final static String KEY_ELEMENT_END = "</list>";
	/**
	 * parseData treats a first column equal to PLUS, ignoring case, as an add, and any other
	 * non-empty value as a delete, not only DEL.
	 */
	public final static String FILE_PLUS = "PLUS";
	public final static String FILE_DELETE = "DEL";
	/**
	 * Put before every thumbnail file name; getFileKey strips it to find the main file's key.
	 */
	public final static String THUMB_PREFIX = "Tb_";

	FileHandler mHandler;

	/**
	 * A TreeMap, so entries stay sorted by key; each rescan replaces this object with the map the
	 * scan returns.
	 */
	Map<String, SaveInfo> mFileList = new TreeMap<String, SaveInfo>();
	Map<String, String> mThumbList = new TreeMap<String, String>();

	/**
	 * Files still to download, file name to server path; downloadFile passes this same map to
	 * DownloadFiles.
	 */
	Map<String, String> mNewSet = new HashMap<String, String>();
	Map<String, String> mDelSet = new HashMap<String, String>();

	TreeMap<String, String> mNewThumb = new TreeMap<String, String>();
	Map<String, String> mDelThumb = new HashMap<String, String>();

	int mUri;

	int mState = HIMS_DOWNLOAD_NONE;

	DownloadList mDownloadList;
	DownloadFiles mDownloadFiles;

	/**
	 * True while a list or file download is running; downloadFileList starts a fetch only when it
	 * is false.
	 */
	boolean mDownload;

	String mCurDownLoadFile;

	public HimsDownloadManager(int uri) {
		mUri = uri;

		mHandler = new FileHandler(this);

		mDownloadList = new DownloadList();
		mDownloadList.setDownloadListListener(this);

		mDownloadFiles = new DownloadFiles();
		mDownloadFiles.setDownloadListListener(this);

		// The constructor fills the list from a local scan before any server list is fetched.
		mFileList = FileSanner.scanFile(mUri);
	}

	public Map<String, SaveInfo> getFileList() {
		return mFileList;
	}

	public Map<String, String> getThumbList() {
		// Each call rescans storage, so the thumbnail list reflects files written since the last
		// call.
		mThumbList.clear();
		mThumbList = FileSanner.scanThumbFile(mUri);

		return mThumbList;
	}

	public SaveInfo getSaveInfo(String key) {
		return mFileList.get(key);
	}

	public SaveInfo getFileKey(String thumbKey) {
		// Removes every occurrence of the prefix, so "Tb_photo" gives the key "photo".
		String key = thumbKey.replace(THUMB_PREFIX, "");
		return mFileList.get(key);
	}

	public void stop() {
		Log.i("clear", "1");
		mFileList.clear();

		if (mNewSet != null) {
			mNewSet.clear();
		}

	}

	// 파일과 썸네일 삭제
	public void deleteFile(SaveInfo info) {
		// The thumbnail is deleted only if the last thumbnail scan found it, since its path comes
		// from mThumbList.
		HimsUtils.deleteFile(info.file);

		String key = HimsUtils.getFileName(info.thumbFile);
		String value = mThumbList.get(key);

		if (value != null)
			HimsUtils.deleteFile(value);

		mFileList.remove(info.key);
		mThumbList.remove(key);
	}

	public boolean isDownload() {
		return mDownload;
	}

	public void downloadUpdateList() {
		String url = HimsUtils.getUrl(mUri,
				HimsUtils.getString(R.string.update_file));

		mDownloadList.start(HIMS_DOWNLOAD_UPDATE_LIST, url);

	}

	public synchronized void downloadFileList() {
		// mState changes even when a download is already running, but the request itself is then
		// dropped.
		mState = HIMS_DOWNLOAD_FILE_LIST;

		if (!mDownload) {
			mDownload = true;

			Log.i(TAG, "downloadFileList  = " + mDownload + " state = " + mState);
			
			String url = HimsUtils.getUrl(mUri,
					HimsUtils.getString(R.string.file_list));
			Log.i("+++", url);
			mDownloadList.start(HIMS_DOWNLOAD_FILE_LIST, url);
		}
	}

	public void updateList(byte[] data) {

		Log.i("clear", "list");

		// All six maps are emptied so that after parseData they hold only this update list's
		// entries.
		mFileList.clear();
		mThumbList.clear();
		mNewSet.clear();
		mNewThumb.clear();
		mDelSet.clear();
		mDelThumb.clear();

		String path = HimsUtils.getHimsPath(mUri);
		parseData(data);

		// parseData puts the DEL lines into mDelSet and mDelThumb, keyed by the name with its
		// extension, so these remove the listed files and thumbnails.
		HimsUtils.deleteFile(mDelSet.keySet(), path);

		path = HimsUtils.getHimsPath(mUri)
				+ HimsUtils.getString(R.string.thumb_uri);

		HimsUtils.deleteFile(mDelThumb.keySet(), path);

		// Rescanning after the deletions makes the comparison below see only files that are still
		// on the device.
		mFileList = FileSanner.scanFile(mUri);
		mThumbList = FileSanner.scanThumbFile(mUri);

		{
			// missing holds the server entries not found by the fresh scan; every
			// other entry is dropped from mNewSet and mNewThumb, so only those missing files are
			// fetched.
			Set<String> missing = compareNewFileList(mFileList.keySet(),
					mNewSet.keySet());
			// Example: local keys {a, b} and new keys {b, c} give missing {c}, so b is dropped and
			// only c is fetched.
			Set<String> set = new HashSet<String>();

			for (String key : mNewSet.keySet())
				if (!missing.contains(key))
					set.add(key);

			for (String str : set) {
				mNewSet.remove(str);
				mNewThumb.remove(str);
			}

			if (!mNewSet.isEmpty()) {
				// The flag is cleared when the UPDATE_FILE download reports back, and that report
				// starts the full file list.
				mDownload = true;
				downloadFile(HIMS_DOWNLOAD_UPDATE_FILE);
			} else
				downloadFileList();

		}

	}

	public void updateFile(byte[] data) {
		Log.i(TAG, "111 download = " + mDownload + " state = " + mState);
		mState = HIMS_DOWNLOAD_FILE;

		mFileList.clear();
		mThumbList.clear();
		mNewSet.clear();
		mDelSet.clear();
		mNewThumb.clear();
		mDelThumb.clear();
		Set<String> set;
		// Both scans are taken before parsing, so they show the device as it was before any
		// deletions.
		Map<String, SaveInfo> file = FileSanner.scanFile(mUri);
		Map<String, String> local = FileSanner.scanThumbFile(mUri);

		// 서버에 추가된 파일 수신.
		// 추가
		parseFileList(data);

		// 삭제
		set = compareNewFileList(mNewSet.keySet(), file.keySet());

		// 본체 삭제.
		String path = HimsUtils.getHimsPath(mUri);
		HimsUtils.deleteFile(set, path);

		// thumb 삭제.
		set = compareNewFileList(mNewThumb.keySet(), local.keySet());
		path = HimsUtils.getHimsPath(mUri) + HimsUtils.getString(R.string.thumb_uri);		
		HimsUtils.deleteFile(set, path);

		// The reverse difference, here {c}: list entries not on the device, the only ones left to
		// download.
		set = compareNewFileList(file.keySet(), mNewSet.keySet());

		Set<String> removekey = new HashSet<String>();

		for (String key : mNewSet.keySet())
			if (!set.contains(key))
				removekey.add(key);

		for (String str : removekey) {
			mNewSet.remove(str);
			mNewThumb.remove(str);
		}

		Log.i("--->", mNewSet.toString());

		if (!mNewSet.isEmpty()) {
			downloadFile(HIMS_DOWNLOAD_FILE);
		} else {
			// Nothing to fetch, so the pass ends here: the state resets, lists are rescanned and
			// the screen gets END with 0.
			mState = HIMS_DOWNLOAD_NONE;
			mDownload = false;

			mFileList.clear();
			mThumbList.clear();
			mFileList = FileSanner.scanFile(mUri);
			mThumbList = FileSanner.scanThumbFile(mUri);			
			notifyDownloadProgress(HIMS_DOWNLOAD_END, mNewSet.size());
		}
	}

	public void notifyDownloadProgress(int type, int val) {
		// The message is sent only when the current activity is a SaveActivity; otherwise the
		// progress event is dropped.
		Object activity = HIMSApplication.getCurrentActivity();

		if (activity instanceof SaveActivity) {
			SaveActivity save = (SaveActivity) activity;
			Message m = new Message();
			m.what = type;
			m.obj = val;
			save.sendMessage(m);
		}

	}

	// 파일 다운로드
	public int downloadFile(int state) {
		// mNewSet and mNewThumb are passed as they are, not as copies; the method returns 0 in
		// every case.
		mDownloadFiles.start(state, mNewSet, mNewThumb,
				HimsUtils.getString(mUri));

		return 0;
	}

	public String getFileUrl(Map<String, String> map) {
		// Takes the value of the first entry in iteration order and removes that entry from the
		// map; an empty map gives "".
		String value = "";
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		if (iter.hasNext()) {
			value = iter.next().getValue();
			iter.remove();
		}

		return value;
	}

	// 목록/파일 다운로드 완료 처리
	@Override
	public synchronized void onDownloadComplete(int what, String args) {

		// The first three kinds form one else-if chain; HIMS_DOWNLOAD_FILE is checked separately
		// below.
		if (HIMS_DOWNLOAD_UPDATE_LIST == what) {
			updateList(args.getBytes());
		}else if (HIMS_DOWNLOAD_FILE_LIST == what) {
			// 이제 List다운로드 끝나면 파일 다운로드하기 위해서 이동

			if ("".equals(args)) {
				// An empty result is taken as a failed list download: the screen is told the
				// download ended, and updateFile, which deletes the local files and thumbnails
				// that the list does not name, runs only for a list with text.
				HimsUtils.log("download list failed : " + args);
				mState = HIMS_DOWNLOAD_NONE;
				mDownload = false;
				mFileList.clear();
				mThumbList.clear();
				notifyDownloadProgress(HIMS_DOWNLOAD_END, 0);

			} else
				updateFile(args.getBytes());

		} else if (HIMS_DOWNLOAD_UPDATE_FILE == what) {
			HimsUtils.log("update download finish : " + args);
			mDownload = false;
			// mDownload is cleared first, because downloadFileList starts nothing while it is
			// true.
			downloadFileList();
		}

		if (HIMS_DOWNLOAD_FILE == what) {
			HimsUtils.log("file download finish : " + args);
			mState = HIMS_DOWNLOAD_NONE;
			mDownload = false;

			// The size is read from mNewSet at completion time, after updateFile pruned it to the
			// missing files.
			notifyDownloadProgress(SaveActivity.DOWNLOAD_END, mNewSet.size());

		}
	}

	//파일 다운로드 취소
	public void processMessage(Message msg) {
		// A stop halts both downloaders and sends the cancel packet; mState is left as it was.
		if (HIMS_DOWNLOAD_STOP == msg.what) {
			mDownload = false;
			mDownloadFiles.stop();
			mDownloadList.stop();

			//cancel 메시지 전송.
			HIMSProtocol ptl = HimsProtocolManager
					.getProtocolRes(R.integer.file_send_cancel_id);
			PacketFiles.sendPack(ptl);
		}

		// The payload is dropped for every message, whatever its kind.
		msg.obj = null;
	}

	public void saveFile(String filepath, byte[] b) {
		HimsFileWriter writer = new HimsFileWriter(filepath);
		writer.writeData(b);
		writer.closeFile();
	}

	//Message처리
	static class FileHandler extends Handler {

		/**
		 * Held weakly so that queued messages do not keep the manager reachable; only
		 * HIMS_DOWNLOAD_UPDATE_LIST is acted on, and other kinds are ignored.
		 */
		WeakReference<HimsDownloadManager> mManager;

		FileHandler(HimsDownloadManager manager) {
			mManager = new WeakReference<HimsDownloadManager>(manager);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIMS_DOWNLOAD_UPDATE_LIST:
				mManager.get().downloadFileList();
				break;

			}
		}
	}

	public void parseData(byte[] fileList) {
		// The payload is split on the platform line separator, and each line is read as
		// "TYPE,path".
		String token = System.getProperty("line.separator");

		String strFileList = new String(fileList);
		String[] st = strFileList.split(token);
		String value = "";

		for (int x = 0; x < st.length; x++) {

			String[] list = st[x].split(",");
			// list[0] 값이 비어서 오면 type값을 사용하지 않는것.
			// List는 리스트만 오는게 아니라 명령어도 포함되어 있기 때문에 list 0번째의 값을 읽어야됨.추가인지
			// 삭제인지.
			if (list[0] == null || list[0].isEmpty()) {
			} else {

				// For "PLUS,dir/a.jpg" the thumbnail path becomes "dir/" + thumb_uri + "Tb_" + the
				// name extractThumbName returns.
				String file_dir = HimsUtils.extractDir(list[1].trim());
				String file_name = HimsUtils.extractThumbName(list[1].trim());

				value = file_dir + "/" + HimsUtils.getString(R.string.thumb_uri)
						+ THUMB_PREFIX + file_name;

				// An added entry goes into mNewSet and mNewThumb, keyed by file name; a deleted
				// one into mDelSet and mDelThumb, keyed by the name with its extension, which
				// deleteFile joins to the folder.
				if (FILE_PLUS.equalsIgnoreCase(list[0])) {
					// add
					mNewSet.put(HimsUtils.getFileName(list[1].trim()), list[1]
							.trim());
					mNewThumb.put(HimsUtils.getFileName(value), value);

				} else {
					// del
					mDelSet.put(HimsUtils.extractFileName(list[1].trim()), list[1]
							.trim());
					mDelThumb.put(HimsUtils.extractFileName(value), value);
				}

			}
		}
	}

	public void parseFileList(byte[] fileList) {
		String token = System.getProperty("line.separator");

		String strFileList = new String(fileList);
		String[] st = strFileList.split(token);

		for (int x = 0; x < st.length; x++) {

			if (st[x] == null || st[x].isEmpty()) {

			} else {
				// Each non-empty line is one server path; a SaveInfo is built for it with local
				// paths under the download folder.
				String fileName = HimsUtils.extractFileName(st[x]);

				String root_path = HimsUtils.getHimsPath(mUri);

				SaveInfo info = new SaveInfo();
				info.key = HimsUtils.getFileName(fileName);
				info.file = root_path + fileName;
				info.url = st[x];
				info.thumbFile = root_path
						+ HimsUtils.getString(R.string.thumb_uri)
						+ THUMB_PREFIX + fileName;

				// The line also goes into mFileList, which updateFile replaces with a rescan only
				// when nothing needs downloading.
				mFileList.put(info.key, info);

				String file_dir;
				String file_name;
				String value;

				file_dir = HimsUtils.extractDir(st[x].trim());
				file_name = HimsUtils.extractThumbName(st[x].trim());

				value = file_dir + "/" + HimsUtils.getString(R.string.thumb_uri)
						+ THUMB_PREFIX + file_name;

				// Every listed file is queued here; updateFile later removes the ones already on
				// the device.
				mNewSet.put(HimsUtils.getFileName(st[x].trim()), st[x].trim());
				mNewThumb.put(HimsUtils.getFileName(value), value);

			}
		}
	}

	// B에만 있는 key (B-A)
	public static Set<String> compareNewFileList(Set<String> A, Set<String> B) {
		// B is copied, so neither input changes; A {a, b} and B {b, c} give {c}.
		Set<String> B_notA = new HashSet<String>(B);
		B_notA.removeAll(A);

		return B_notA;
	}

	// A-B를 key 기준으로 연산
	public static Set<String> compareOldFileList(Map<String, String> A,
			Map<String, String> B) {

		// With A {a, b} and B {b, c} the result is {a}; both key sets are copied first, so the
		// maps are untouched.
		Set<String> set_A = new HashSet<String>(A.keySet());
		Set<String> set_B = new HashSet<String>(B.keySet());

		Set<String> A_notB = new HashSet<String>(set_A);
		A_notB.removeAll(set_B);

		return A_notB;
	}

	// 공통점(교집합)을 key 기준으로 연산
	public static Set<String> compareCommonFileList(Map<String, String> A,
			Map<String, String> B) {

		// With A {a, b} and B {b, c} the result is {b}.
		Set<String> set_A = new HashSet<String>(A.keySet());
		Set<String> set_B = new HashSet<String>(B.keySet());

		// key를 기준으로 두개의 set에서 중복되는 부분이 있는지 확인.
		Set<String> common = new HashSet<String>(set_A);
		common.retainAll(set_B);

		return common;
	}

	public void sendDownLoadMessage(Message msg) {
		synchronized (mHandler) {
			// Only the what of msg is forwarded; its obj and arguments are not sent on to
			// FileHandler.
			mHandler.sendMessage(mHandler.obtainMessage(msg.what));
		}
	}

}
