package com.velridor.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches a URL as UTF-8 text on a background thread and hands it to the listener.
 */
public class DownloadList {
	private static final String TAG = DownloadList.class.toString();

	public DownloadListener mListner;
	private volatile Thread mThread;
	private boolean mRun = false;
	private int mRequestCode;
	
	private DownloadThread mDownloadThread;
	public String mUrl;
	
	public interface DownloadListener {

		void onDownloadComplete(int requestCode, String result);
	}

	public void setDownloadListListener(DownloadListener listner) {
		mListner = listner;
	}

	/**
	 * Fields are set before stopping the old thread, which may still be reading mUrl.
	 */
	public synchronized void start(int requestCode, String url) {
		mRequestCode = requestCode;
		mUrl = url;
		Log.i("+++-" , mUrl);

		if (mThread != null)
			stop();
		
		mRun = true;
		mDownloadThread = new DownloadThread();
		mThread = new Thread(mDownloadThread);
		mThread.start();
	}

	public void stop() {
		mRun = false;
		if (mThread != null) {
			try {
				// Only waits 10 ms; the previous thread can still call the listener afterwards.
				mThread.join(10);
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
	
	public void download() {
		URL url = null;
		String result = "";
		// The monitor is not held while downloading, so a new start neither waits for this run
		// nor changes the request code it reports.
		int requestCode = mRequestCode;
		try {
			Log.i("+++--" , mUrl);
			url = new URL(mUrl);

			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(10000);
			conn.connect();
			conn.getContentLength();

			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String readed;
			StringBuilder sb = new StringBuilder();
			// Line endings are normalized to "\n", and a trailing one is always added.
			while (((readed = br.readLine()) != null) && (mRun && mThread == Thread.currentThread())) { 
				sb.append(readed + "\n");
			}
			br.close();
			result = sb.toString();

		} catch (IOException e) {

			e.printStackTrace();
		}
		// On failure the listener still runs, with an empty string; a run that a newer start
		// replaced leaves the report to that run.
		if (mListner != null && (mThread == null || mThread == Thread.currentThread()))
			mListner.onDownloadComplete(requestCode, result);
	}
}
