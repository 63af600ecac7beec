/*
 * Shares one instance's two independent semaphores, a one-permit write lock and a ten-permit read
 * lock, for callers to take and release in pairs; holding one never blocks the other.
 */
package com.velridor.utils;

import java.util.concurrent.Semaphore;

public class VideoLock {
    private Semaphore writeLock = new Semaphore(1);
    private Semaphore readLock = new Semaphore(10);
    
    private VideoLock(){}
    
    public static VideoLock getInstance(){
        return SingletonHolder.INSTANCE;
    }
    
    
    private static class SingletonHolder {
        public static final VideoLock INSTANCE = new VideoLock();
    }
    
    public void getWriteLock(){
        try {
            writeLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Falls back to an uninterruptible wait and then restores the interrupt flag, so the
            // method returns only once a permit is held.
            writeLock.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
        
    }
    
    public void releaseWriteLock(){
        writeLock.release();
    }
    
    public void getReadLock() throws InterruptedException{
        readLock.acquire();
    }
    
    public void releaseReadLock(){
        readLock.release();
    }
}
