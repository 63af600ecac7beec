/*
 * Receives media packets over a TCP socket and feeds them to audio and video queues. ConnectThread
 * loops on connect(). connect() opens the socket with a 5 s connect timeout and a 2 s read
 * timeout, then blocks in sndnrecvPacket(). That method reads a header and then a body of the
 * length the header gives, until a read fails or the client stops. The loop then queues a
 * connection packet and retries after 1 s. mRunning, mSocket and mIS are shared between the
 * reading thread and stop().
 */
package com.velridor.net;

import android.util.Log;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HimsStreemManager;
import com.velridor.player.AudioSocketQueue;
import com.velridor.player.VideoSockQueue;
import com.velridor.player.VideoView;
import com.velridor.utils.H264Parser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public class VideoClient{
	private static final String TAG = VideoClient.class.toString();
	/**
	 * Cap on the first body allocation; readBody doubles the buffer from here as bytes arrive.
	 */
	private static final int READ_CHUNK_SIZE = 64 * 1024;
	 Socket mSocket;

    private String serverAddr;
    private int port = 6567;
    long mRecvSize = 0;
    
    VideoSockQueue mVideoQueue = null;
    AudioSocketQueue mAudioQueue = null;
    private BufferedInputStream mIS;
    private Thread mThread;
    /**
     * ConnectThread uses this as its loop condition, and stop() may clear it from another thread,
     * hence volatile.
     */
    private volatile Thread mConnectThread;
    
    private boolean mRunning = false;    
    private boolean mPlay = true;
    
    public VideoClient(VideoSockQueue video){
    	mVideoQueue = video;
    	init();
    }
    
    public VideoClient(VideoSockQueue video, AudioSocketQueue audio, int port, String serverAddr){
    	this.port = port;
    	this.serverAddr = serverAddr;
    	mVideoQueue = video;
    	mAudioQueue = audio;        
    }
    
    /**
     * Replacing mConnectThread makes an earlier ConnectThread exit after its current pass.
     */
    public void startConnectThread(){
    	mConnectThread = new Thread(new ConnectThread());
    	mConnectThread.start();
    	mConnectThread.setName("Video Connect Thread!!");
    }
    
    private class ConnectThread implements Runnable{
    	
		@Override
		public void run() {
			Thread.currentThread().setName("Connect Thread!!");
			// Loops until the owner stops the client. connect() blocks while packets are read, then
			// the loop resends the connection packet and retries after 1 s.
			while(mConnectThread == Thread.currentThread())
			{
				// Returns only after the connection fails, the read loop ends or stop() runs.
				connect();
				Log.d("", "Video client reconnected!!!");
				try{
					// send the video connection message
					HIMSPacket pack = new HIMSPacket();
					pack.setPack(3, (byte) 37, (byte) 5, (byte) 2);
					HIMSApplication.addHimsPack(pack);
					// Limits retries to about one per second while the server is unreachable.
					Thread.sleep(1000);
				} catch (Exception ex) {
					ex.printStackTrace();									
				}
			}
		}
    	
    }
    
    /**
     * Any IOException, from name lookup to a refused connection, is printed and passed to stop().
     */
    public void connect() {
		try {
			InetAddress serverAddrs = InetAddress.getByName(serverAddr);
            InetSocketAddress serverAddress = new InetSocketAddress(serverAddrs, port);
            mSocket = new Socket();
            mSocket.connect(serverAddress, 5000);
            mSocket.setKeepAlive(true);
            // After 2000 ms without data, read() throws SocketTimeoutException, so the read
            // helpers return -1 and the connection is retried.
            mSocket.setSoTimeout(2000);
            mIS = new BufferedInputStream(mSocket.getInputStream());
            // A stop that came while connecting keeps the client stopped.
            mRunning = mConnectThread == Thread.currentThread();
            sndnrecvPacket();
		} catch (IOException e) {
			e.printStackTrace();
			stop();
		}
	}

    public void init() {
    	setPlay(true);
    	
    	mThread = new Thread(new SocketThread());    	    	
    	mThread.start();
    	mThread.setName("Video Socket Thread!!!");
    }

    /**
     * Clears mRunning first so the read loops stop at their next check; closing the socket makes a
     * blocked read throw. Each join waits at most 10 ms.
     */
    public void stop(){
    	mRunning = false;
    	setPlay(false);
    	if(mSocket != null && mSocket.isConnected()) {    		
    		try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		mSocket = null;
    	}
    	
    	if( mIS != null ) {
    		try {
				mIS.close();				
			} catch (IOException e) {
				e.printStackTrace();
			}    		
    	}
    
    	try {
    		if (mThread != null) {
    			mThread.join(10);
    		}
    		
    		if(mConnectThread != null){
    			mConnectThread.join(10);
    		}
    	} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	// A stop from the owner ends the connect loop; connect() stopping after a failure, on that
    	// thread, leaves the loop to retry.
    	if (Thread.currentThread() != mConnectThread)
    		mConnectThread = null;
    }
    
    public void setServerInfo(int port, String serverAddr) {
    	this.port = port;
    	this.serverAddr = serverAddr;    	
    }
    
	private class SocketThread implements Runnable {
		@Override
		public void run() {
			sndnrecvPacket();
		}
	};
	
	public void setPlay(boolean flag) {
		mPlay = flag;
	}
	
	public boolean isPlay() {
		return mPlay;
	}

    /**
     * Loops because one read may return fewer bytes than asked: for an 8-byte header, a read of 5
     * leaves nLen at 3. Returns -1 on end of stream or IOException, else 0.
     */
    public int readHeader(InputStream ois, Packet pack) {
    	int tot = 0;    	
    	int nReadSize = pack.header.length;
    	int nLen = nReadSize;
        while (mRunning) {
            int nRead = 0;
            try {
        
                nRead = ois.read(pack.header, tot, nLen);
                if(nRead < 0) {                	
                    return -1;
                }

                tot += nRead;
                
                if(tot != nReadSize) {
                    nLen = nReadSize - tot;
                	Log.i(TAG, "readHeader continue read : " + nRead + " remain : " + nLen + " size : " + nReadSize);
                   	continue;
                }
            } catch (IOException e) {                
            	e.printStackTrace();
                return -1;                
            }
            break;
        }
        return 0;
    }
    
	/**
	 * Returns -2 for a negative length, -1 on end of stream or IOException, and 0 otherwise.
	 */
	public int readBody(InputStream ois, Packet pack) {
	    
		int nReadSize = pack.getLen();
		int nLen = pack.getLen();

		int tot = 0;

		if (nReadSize >= 0) {
			// grow the body buffer as data arrives instead of trusting the header length up front
			byte[] buf = new byte[Math.min(nReadSize, READ_CHUNK_SIZE)];
			pack.body = buf;
		    
			while(mRunning && mSocket != null && mSocket.isConnected())
			{
	        	try {
	        		if (tot == buf.length) {
	        			// Example: a length of 200000 starts at 65536, doubles to 131072, then
	        			// takes min(200000, 262144) = 200000, so the buffer never exceeds the
	        			// length. The long arithmetic keeps the doubling from overflowing int.
	        			buf = Arrays.copyOf(buf, (int) Math.min((long) nReadSize, (long) buf.length * 2));
	        			pack.body = buf;
	        		}
	        		// Capping the read by the bytes still owed keeps it from consuming the next
	        		// packet's header.
	        		int nRead = ois.read(buf, tot, Math.min(nLen, buf.length - tot));
	                if(nRead < 0) {                	
	                	return -1;
	                }

	            	tot += nRead;
	            	if(tot != nReadSize) {
	                    nLen = nReadSize - tot;
		          	    continue;
		            }	            	
	        	} catch (IOException e) {                	
	            	e.printStackTrace();
	                return -1;
	            }
		          
		        break;
		    }

			// If the loop stopped early, this pads the body with zero bytes up to the declared
			// length.
			if (buf.length != nReadSize) {
				pack.body = Arrays.copyOf(buf, nReadSize);
			}
		} else {
		    Log.i(TAG, "readBody recv len : " + nReadSize);
			return -2;
		}
	
		return 0;
	}
	
	/**
	 * The finally block closes and nulls mIS and mSocket, so the next connect() starts from a new
	 * socket.
	 */
	public int sndnrecvPacket() {
		try {
		    while(mRunning && mSocket != null && mSocket.isConnected())
			{
		    	Packet pack = new Packet();
		    	if( readHeader(mIS, pack) < 0) {
		    	    break;
		    	}
		    	
		    	if( readBody(mIS, pack) < 0) {
		    	    break;
		    	}
		    	
		        // Audio skips H.264 parsing; this branch needs mAudioQueue, which only the
		        // four-argument constructor sets.
		        if(pack.getMsgType() == HimsStreemManager.TYPE_AUDIO) {
		        	// audio
		        	mAudioQueue.add(pack);
		        	continue;
		        }
		        
		        int ret = H264Parser.parse(pack);
		        // A result of 2 sets the codec, but the packet is still cleared below, since only
		        // a result of 0 is queued.
		        if(2 == ret) {
		        	HIMSApplication.getStreemManager().setCodec();
		        }
	
		        if( ret == 0) {
		        	// Key frames are always queued; other frames are cleared until isIframSet() is
		        	// true.
		        	if(pack.getMsgType() == HimsStreemManager.TYPE_VIDEO_KEY_FRAME) {
		        		// key frame
		        		VideoView.keyFrameCnt++;
		        		mVideoQueue.add(pack);
		        	}
		        	else
		        	{						
		        		if(HIMSApplication.getStreemManager().isIframSet())
		        		{
		        			mVideoQueue.add(pack);
		        		}
		        		else
		        		{
		        			pack.clear();
		        		}
		        	}
		        }
		        else {
		        	pack.clear();
		        }
			}
		} finally {
			try {
				if (mIS != null) {
					mIS.close();
				}
				if (mSocket != null) {
					mSocket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			mIS = null;
			mSocket = null;
		}

		return 0;
	}       

}
