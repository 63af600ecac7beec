package com.velridor.player;

import com.velridor.net.HIMSPacket;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

/**
 * Hands packets one at a time from producers to a single consumer thread. The consumer thread
 * starts in the constructor.
 */
public class HimsSockQueue {

    private static final String TAG = HimsSockQueue.class.toString();

    private volatile boolean mRunning = false;
    /**
     * A SynchronousQueue holds no elements, so add blocks until the worker takes the packet, or
     * until stop. clear therefore has nothing buffered to drop.
     */
    BlockingQueue<HIMSPacket> mQueue = new SynchronousQueue<HIMSPacket>();
    private Thread mThread ;
    private long mConut = 0;

    public interface OnSocketListener{
        public void onSocketListener(HIMSPacket p);
    }
    // volatile: the worker, started in the constructor, polls it until setSocketListener runs.
    public volatile OnSocketListener mListner;

    public HimsSockQueue() {
        mRunning = true;
        mThread = new Thread(new QueueThread(mQueue));
        mThread.start();
    }

    public void setSocketListener(OnSocketListener l) {
        mListner = l;
    }
    public void removeall() {
        mQueue.clear();
    }

    public void add(HIMSPacket p) {
        try {
            while (mRunning && !mQueue.offer(p, 10, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public void stop() {
        mRunning = false;
        removeall();
        try {
            // The interrupt wakes a worker blocked in take; the join waits at most 10 ms.
            mThread.interrupt();
            mThread.join(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private class QueueThread implements Runnable{

        private final BlockingQueue<HIMSPacket> queue;
        public QueueThread(BlockingQueue<HIMSPacket> q){
            queue = q;
        }
        @Override
        public void run() {
            while (mRunning){
                // Without a listener this loop spins without blocking, and producers stay blocked
                // in add.
                if (mListner != null) {
                    try {
                        HIMSPacket pack = queue.take();
                        mListner.onSocketListener(pack);
                        // The 5 ms pause after each packet holds the next producer blocked in add
                        // for at least that long.
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
