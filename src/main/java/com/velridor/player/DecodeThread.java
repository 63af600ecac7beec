/*
 * Runs a message loop on its own thread that reads and decodes video packets. Message 5
 * initializes the codec and reads packets from file into the VideoSockQueue until a read fails or
 * exit() is called. Message 1 decodes a packet into a bitmap for the VideoView, and message 2
 * decodes without displaying. The view, codec and queue are held weakly. mHandler exists only once
 * run() has started, so the fire calls need the thread started first.
 */
package com.velridor.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velridor.codec.HIMSCodec;
import com.velridor.net.Packet;

import java.lang.ref.WeakReference;

public class DecodeThread extends Thread {

	boolean mRun = true;

	WeakReference<VideoView> mView;
	WeakReference<HIMSCodec> mCodec;
	WeakReference<VideoSockQueue> mQueue;
	public DecodeThread (VideoView view, HIMSCodec codec,VideoSockQueue queue) {
		mView = new WeakReference<VideoView>(view);
		mCodec = new WeakReference<HIMSCodec>(codec);
		mQueue = new WeakReference<VideoSockQueue>(queue);
	}
	private Handler mHandler;
	private Looper myLooper;
	@Override
	public void run() {
		Looper.prepare();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mRun == false)
					return;
				switch (msg.what) {
				case 5 :
					mCodec.get().InitLib();
					while (mRun) {
						Packet p = new Packet();
						int i =	mCodec.get().readFile(p);
						// A non-zero read result ends the handler here and skips the decode that
						// follows the loop.
						if (i != 0)
							return;
						mQueue.get().add(p);
					}
					// 루프가 끝나면 아래 디코딩 처리로 이어진다.
				case 1:
					Packet pack = (Packet) msg.obj ;

					if (pack != null) {
						Bitmap bmp = mCodec.get().decode(pack.body);
						if (bmp != null)
							mView.get().addBMP(bmp);
						pack.clear();
					}
					break;
				case 2:
				{
					Packet pack2 = (Packet) msg.obj ;
					if (pack2 != null) {
						mCodec.get().decode(pack2.body);
						pack2.clear();
					}
					break;
				}
				default:
					break;
				}
			}
		};

		myLooper = Looper.myLooper();
		Looper.loop();

	}
	public void fireEnvet(Message msg) {
		if (mRun == false)
			return;
		mHandler.sendMessage(msg);
	}
	public void fireDelayEnvet(Message msg) {
		if (mRun == false)
			return;
		mHandler.sendMessageDelayed(msg, 300);
	}

	/**
	 * Clearing mRun first makes any messages still queued return early. The 10 ms join may return
	 * before the loop ends.
	 */
	public void exit () {
		try {
			mRun = false;
			myLooper.quit();
			mHandler.getLooper().quit();
			mHandler = null;
			join(10);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
