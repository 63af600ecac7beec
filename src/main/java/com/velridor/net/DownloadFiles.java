package com.velridor.net;

import android.util.Log;

import com.velridor.utils.HimsUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Downloads thumbnails one at a time on a background thread.
 */
public class DownloadFiles {
	private static final String TAG = DownloadFiles.class.toString();

	public DownloadListener mListner;
	private volatile Thread mThread;
	private boolean mRun = false;
	private int mRequestCode;
	
	private DownloadThread mDownloadThread;
	private Map<String, String> mDownloadList;
	private TreeMap<String, String> mThumbList;
	private String mSubUrl;

	public interface DownloadListener {

		void onDownloadComplete(int requestCode, String result);
	}

	public void setDownloadListListener(DownloadListener listner) {
		mListner = listner;
	}

	/**
	 * Restarts any running download first; the thumb map is consumed, so the caller's map empties
	 * as files complete.
	 */
	public void start(int requestCode, Map<String, String> map, TreeMap<String, String> thumb, String subUrl) {
		if (mThread != null)
			stop();

		mRequestCode = requestCode;
		mSubUrl = subUrl;
		
		mDownloadList = map;
		mThumbList = thumb;
		
		mRun = true;
		mDownloadThread = new DownloadThread();
		mThread = new Thread(mDownloadThread);
		mThread.start();
	}

	public void stop() {
		mRun = false;
		if (mThread != null) {
			try {
				// Waits at most one second; the old thread may still be writing after stop
				// returns.
				mThread.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mThread = null;
	}

	private class DownloadThread implements Runnable {

		@Override
		public void run() {
			download();
		}
	}
	
	int downloadCount = 0;
	public void download() {
		
		String outFile, fileName;
		// pollFirstEntry removes entries in key order, so a stopped run leaves the rest in the
		// map. A run that a newer start replaced stops too, though mRun is set again.
		while (mRun && mThread == Thread.currentThread() && !mThumbList.isEmpty()) {
			Map.Entry<String, String> entry = mThumbList.pollFirstEntry();
				outFile = HimsUtils.extractFileName(entry.getValue());
				fileName = HimsUtils.getHimsThumbPath(mSubUrl) + outFile;
				
				downloadFile(entry, fileName);
				
				downloadCount++;
		}
		
		// Reports "ok" even when downloads failed or were stopped part way; a run that a newer
		// start replaced leaves the report to that run.
		if (mListner != null && (mThread == null || mThread == Thread.currentThread())) {
			mListner.onDownloadComplete(mRequestCode, "ok");
		}
		downloadCount = 0;
	}

	/**
	 * IO errors are only logged; the file may be left partial or missing.
	 */
	public void downloadFile(Map.Entry<String, String> entry, String fileName) {
		
		try {
			URL imgUrl = new URL(HimsUtils.getUrl(entry.getValue()));
			Log.i("downloading...", imgUrl.toString());
			/* Open a connection to that URL. */
			URLConnection ucon = imgUrl.openConnection();

			ucon.setConnectTimeout(10000);
			ucon.connect();
			ucon.getContentLength();
			InputStream is = new BufferedInputStream(imgUrl.openStream(), 8192);
			OutputStream os = new FileOutputStream(fileName);
			/*
			 * Read bytes to the Buffer until there is nothing more to read(-1).
			 */
			byte data[] = new byte[1500];
			long total = 0;
			int count; 
			// Clearing mRun ends the copy early, leaving a truncated file.
			while ((count = is.read(data)) != -1 && mRun) {
				total += count;
				
				os.write(data, 0, count);
			}
			os.flush();
			os.close();
			is.close();

		} catch (IOException e) {

			e.printStackTrace();
		}
		// report progress every 11 files
		if (mListner != null)
			if (downloadCount % 11 == 0)
				if (downloadCount != 0)
					mListner.onDownloadComplete(mRequestCode, "ok");
	}
}
