/*
 * Hands packets one at a time from producer threads to a single background thread, which passes
 * each to the registered listener. The worker starts in the constructor. add() waits until the
 * worker takes the packet, and stop() ends both sides.
 */
package com.velridor.player;

import com.velridor.net.Packet;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class DecodeQueue {

	private static final String TAG = DecodeQueue.class.toString();
	/**
	 * A SynchronousQueue holds no items, so add() blocks until the consumer takes the packet, or
	 * until stop().
	 */
	BlockingQueue<Packet> mQueue = new SynchronousQueue<Packet>();
	private volatile boolean mRunning = false;

	public interface OnDecodeListener {
		public void onDecodeListener(Packet pack);
	}
	public volatile OnDecodeListener mListner;
	private Thread mThread;
	private long mConut = 0;

	public void setDecodeListener(OnDecodeListener listner){
		mListner = listner;
	}

	public DecodeQueue() {
		mRunning = true;
		mThread = new Thread(new QueueThread(mQueue));
		mThread.start();
	}

	public void removeall() {
		mQueue.clear();
	}

	/**
	 * Retries the offer every 10 ms so that a producer waiting with no consumer notices stop() and
	 * returns, dropping the packet.
	 */
	public void add(Packet pack) {
		try {
			while (mRunning && !mQueue.offer(pack, 10, TimeUnit.MILLISECONDS));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the flag before interrupting so that both the add() loop and the worker loop exit.
	 * The join waits only 10 ms, so it may return before the worker has ended.
	 */
	public void stop () {
		mRunning = false;
		removeall();
		try {
			if (mThread != null) {
				mThread.interrupt();
				mThread.join(10);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private class QueueThread implements Runnable {

		private final BlockingQueue<Packet> queue;

		public QueueThread(BlockingQueue<Packet> sockQ) {
			queue = sockQ;
		}

		@Override
		public void run() {
			while (mRunning) {
				if (mListner != null) {
					try {
						Packet pack = queue.take();
						mListner.onDecodeListener(pack);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
