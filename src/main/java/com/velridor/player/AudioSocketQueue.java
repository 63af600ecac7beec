package com.velridor.player;

import com.velridor.net.Packet;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class AudioSocketQueue {
	private static final String TAG = AudioSocketQueue.class.toString();
	/**
	 * SynchronousQueue holds no elements: each add waits until the worker takes it, or until stop,
	 * so producers are paced by the listener.
	 */
	BlockingQueue<Packet> mQueue = new SynchronousQueue<Packet>();
	private volatile boolean mRunning = false;
	private Thread mThread;
	public volatile OnAudioSocketListener mListner;
	private long mConut = 0;

	/**
	 * 생성자
	 */
	public AudioSocketQueue() {
		mRunning = true;
		mThread = new Thread(new QueueThread(mQueue));
		mThread.start();
	}

	/**
	 * 오디오 리스너 등록
	 * 
	 * @param listner
	 */
	public void setAudioListener(OnAudioSocketListener listner) {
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
		// The worker may be blocked in take when the flag is cleared, so it is interrupted; the
		// 10 ms join does not wait for it to finish.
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
			// The loop spins without sleeping until a listener is set, and until then every add
			// call blocks.
			while (mRunning) {
				if (mListner != null) {
					Packet pack;
					try {
						pack = queue.take();
						mListner.onAudioSocketListener(pack);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	public interface OnAudioSocketListener {
		abstract void onAudioSocketListener(Packet pack);
	}
}
