/*
 * Hands packets from a producer to a listener through an unbounded blocking queue drained by two
 * worker threads started in the constructor. Workers take packets only once a listener is set, so
 * earlier packets wait in the queue. With two workers the listener can run concurrently, and
 * packets may finish out of order. stop clears the flag, drops queued packets and interrupts the
 * workers.
 */
package com.velridor.player;

import com.velridor.net.Packet;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class VideoSockQueue{

	public static interface OnSocketListener{
		void onSocketListener(Packet pack);
	}
	
	public volatile OnSocketListener mListner;
	BlockingQueue<Packet> mQueue = new LinkedBlockingQueue<Packet>();
	private Thread[] mThread = new Thread[2];
	private static final String TAG = VideoSockQueue.class.toString();
	
	private volatile boolean mRunning = false;
	private long mConut= 0;

	private QueueThread mQueueProcess;
	
	public VideoSockQueue()
	{
		mRunning = true;
		mQueueProcess = new QueueThread(mQueue);

		for(int i=0;i<2;i++){
			mThread[i] = new Thread(new QueueThread(mQueue));	
			mThread[i].start();
		}
	}

	public void setSocketListener(OnSocketListener listner)
	{
		mListner = listner;

	}

	public int getSize(){
		return mQueue.size();
	}
	public void removeall(){
		mQueue.clear();
	}

	public void add(Packet pack)
	{
		try {
			// put on an unbounded LinkedBlockingQueue does not wait for space.
			mQueue.put(pack);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void stop()
	{
		// Clearing the queue drops packets still waiting. A worker blocked in take() is woken by
		// the interrupt.
		mRunning = false;
		removeall();
		try {
			for (Thread thread : mThread) {
				thread.interrupt();
				// Each worker gets at most 10 ms to finish.
				thread.join(10);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private class QueueThread implements Runnable
	{
		private final BlockingQueue<Packet> queue;

		public QueueThread(BlockingQueue<Packet> q) { queue = q; }

		@Override
		public void run() { 	
			while (mRunning) {

				if( mListner!=null ){
					try {
						 Packet pack = queue.take();
						 mListner.onSocketListener(pack );
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}
}
