package com.velridor.player;

import com.velridor.net.Packet;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class AudioQueue {
	private static final String TAG = AudioQueue.class.toString();
	/**
	 * SynchronousQueue has no capacity, so add blocks until the worker thread takes the packet or
	 * stop is called; clear has no buffered packets to drop.
	 */
	BlockingQueue<Packet> mQueue = new SynchronousQueue<Packet>();
	private volatile boolean mRunning = false;
	private Thread mThread;
	public volatile OnAudioListener mListner;
	private long mConut = 0;

	/**
	 * 생성자
	 */
	public AudioQueue() {
		mRunning = true;
		mThread = new Thread(new QueueThread(mQueue));
		mThread.start();
	}

	/**
	 * 오디오 리스너 등록
	 * 
	 * @param listner
	 */
	public void setAudioListener(OnAudioListener listner) {
		mListner = listner;
	}

	/**
	 * 큐 클리어
	 */
	public void removeall() {
		mQueue.clear();
	}

	/**
	 * 큐에 엘리먼트 추가
	 * 
	 * @param pack
	 */
	public void add(Packet pack) {
		try {
			while (mRunning && !mQueue.offer(pack, 10, TimeUnit.MILLISECONDS));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 큐쓰레드 정지
	 */
	public void stop() {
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

	/**
	 * 쓰레드 클래스
	 */
	private class QueueThread implements Runnable {
		private final BlockingQueue<Packet> queue;

		public QueueThread(BlockingQueue<Packet> q) {
			queue = q;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// stop interrupts the thread waiting inside take; join waits only 10 ms.
			while (mRunning) {
				// With no listener set this loop spins without waiting, and add blocks until a
				// listener is set.
				if (mListner != null) {
					Packet pack;
					try {
						pack = queue.take();
						mListner.onAudioListener(pack);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	public interface OnAudioListener {
		abstract void onAudioListener(Packet pack);
	}
}
