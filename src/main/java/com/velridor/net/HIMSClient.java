/*
 * Keeps a TCP link to the device. The constructor starts a connect thread, which opens the socket,
 * starts a receive thread and sends a handshake. The receive thread reads each packet as header,
 * body and tail into the shared receive queue. When reading stops, it queues a disconnect packet,
 * then either reconnects on the same Wi-Fi network or shows a dialog that ends the app. Outgoing
 * packets pass through mSendQueue, whose listener is this client. mRunning gates every loop and
 * send.
 */
package com.velridor.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HimsProtocolManager;
import com.velridor.ebotviewer.R;
import com.velridor.ebotviewer.SplashActivity;
import com.velridor.player.HimsSockQueue;
import com.velridor.utils.HimsUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class HIMSClient implements HimsSockQueue.OnSocketListener {
	private static final String TAG = HIMSClient.class.toString();

	/**
	 * connect reads port and serverAddr on the thread that init starts, so values passed to
	 * setServerInfo after construction may arrive after that read.
	 */
	private int port = 6567;
	public HimsSockQueue mSendQueue;
	HimsSockQueue mRecvQueue;
	InputStream mIS = null;
	OutputStream mOS;
	Socket mSocket;
	private String serverAddr;
	long mRecvSize = 0;
	private volatile boolean mRunning = false;
	private Thread mRecvThread;
	private Thread mConnectThread;
	private Context mContext;
	private SendThread mSendThread;
	/**
	 * Allows one reconnect per lost link. recvPacket sets it for each packet received, and both
	 * SocketThread, when it uses the retry, and stop clear it.
	 */
	boolean connectionRetry = true;
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * creates the client, and that thread must have one. mContext must be set before a failure,
	 * since the dialog is built from it.
	 */
	Handler disconnectHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			SplashActivity.cantConnect = true;
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert.setTitle("Fail to connect");
			alert.setMessage("Can't connect to E-bot");
			alert.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					});
			AlertDialog dialog = alert.create();
			dialog.show();
		};
	};

	public HIMSClient(HimsSockQueue queue) {
		this.mRecvQueue = queue;
		init();
	}

	public HIMSClient(HimsSockQueue queue, int port, String addr) {
		this.port = port;
		this.serverAddr = addr;
		this.mRecvQueue = queue;
		init();
	}

	public void init() {
		mSendQueue = new HimsSockQueue();
		mSendQueue.setSocketListener(this);
		mConnectThread = new Thread(new ConnectThread());
		mConnectThread.start();
	}
	
	public boolean isRun() {
		return mRunning;
	}

	/**
	 * With the 5000 ms read timeout, five seconds without incoming data make a read throw, which
	 * ends the receive loop just as a lost link does.
	 */
	public void connect() throws Exception {
		try {
			mSendThread = new SendThread();
			mSendThread.start();
			InetAddress host = InetAddress.getByName(serverAddr);
			InetSocketAddress addr = new InetSocketAddress(host, port);

			mSocket = new Socket();

			mSocket.connect(addr, 5000);
			mSocket.setSoTimeout(5000);

			mIS = mSocket.getInputStream();
			mOS = mSocket.getOutputStream();

			mRunning = true;

			mRecvThread = new Thread(new SocketThread());
			mRecvThread.start();

			// Handshake announcing the device version, sent once the receive thread is up; it goes
			// through this client even before the constructor has returned it to its owner.
			HIMSApplication.mHimsClient = this;
			PacketWiFi.sendPack(HimsProtocolManager
					.getProtocolRes(R.integer.wifi_connect),
					HIMSApplication.getDeviceVersion());
			
			SplashActivity.connected = true;
			
		} catch (IOException e) {
			e.printStackTrace();
			android.util.Log.d("", "fail to connect");
			
			// Every IOException, host lookup and connect timeout included, becomes one generic
			// Exception, which ConnectThread turns into the failure dialog.
			throw new Exception("fail to connect");
		}
	}

	public void stop() {
		PacketWiFi.sendPack(HimsProtocolManager
				.getProtocolRes(R.integer.wifi_disconnect));

		// A deliberate stop must not make the receive thread reconnect.
		connectionRetry = false;
		mRunning = false;
		// Closing the socket makes a read that is blocked in the receive thread throw, so that
		// thread leaves recvPacket.
		if (mSocket != null && mSocket.isConnected()) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mSocket = null;
		}
		if (mIS != null) { 
			try {
				mIS.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mIS = null;
		}
		if (mOS != null) { 
			try {
				mOS.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mOS = null;
		}

		// Each join waits at most 10 ms, so the threads may still be finishing when stop returns.
		try {
			if (mRecvThread != null) {
				mRecvThread.join(10);
			}
			mConnectThread.join(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if(mSendThread != null)
			mSendThread.exit();
	}

	public void setServerInfo(int port, String addr) {
		this.port = port;
		this.serverAddr = addr;
	}

	public void setContext(Context context) {
		mContext = context;
	}
	
	/**
	 * Reads until exactly getHeaderLen() bytes fill pack.header, asking each time only for the
	 * remainder: with a length of 8 and a first read of 5, the next read asks for 3 at offset 5.
	 * Returns -1 at end of stream or on IOException. Returns 0 when the header is complete, and
	 * also when mRunning is cleared part way, which leaves the header partly filled.
	 */
	public int readHeader(InputStream ois, HIMSPacket pack) {

		int nLen = 0;
		int tot = 0;
		int nRead = 0;

		int nReadSize = pack.getHeaderLen();
		nLen = nReadSize;

		while (mRunning) {
			try {
				nRead = ois.read(pack.header, tot, nLen);
				if (nRead < 0)
					return -1;

				tot += nRead;

				if (tot == nReadSize)
					break;

				nLen = nReadSize - tot;

				android.util.Log.i(TAG, "readHeader continue read : " + nRead
						+ " remain : " + nLen + " size : " + nReadSize);
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}
		return 0;
	}

	public int readBody(InputStream ois, HIMSPacket pack) {
		int tot = 0;
		int nLen = 0;
		int nRead = 0;
		int bodyLen = 0;

		// Lengths above int range are rejected.
		if (pack.getBodyLen() > Integer.MAX_VALUE) {
			android.util.Log.i(TAG, "readBody recv len : " + pack.getBodyLen());
			return -2;
		}

		bodyLen = pack.getBodyLen();
		nLen = pack.getBodyLen();

		// A zero length skips the loop and gives an empty body. Reads come in chunks of at most
		// 8192 bytes, so a declared length of 20000 takes at least three reads: 8192, 8192 and
		// 3616.
		if (bodyLen >= 0) {
			// grow the body as bytes actually arrive instead of trusting the header up front
			ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(bodyLen, 8192));
			byte[] chunk = new byte[8192];

			while (mRunning && tot < bodyLen) {
				try {
					nRead = ois.read(chunk, 0, Math.min(chunk.length, nLen));
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}
				if (nRead < 0)
					return -1;

				received.write(chunk, 0, nRead);
				tot += nRead;

				if (tot == bodyLen)
					break;
				nLen = bodyLen - tot;
			}
			// If mRunning ended the loop early, the body is padded with zero bytes up to the
			// declared length.
			if (tot == bodyLen)
				pack.body = received.toByteArray();
			else
				pack.body = java.util.Arrays.copyOf(received.toByteArray(), bodyLen);
		} else {
			android.util.Log.i(TAG, "readBody recv len : " + bodyLen);
			return -2;
		}
		return 0;
	}

	/**
	 * Same loop as readHeader, filling pack.tail. With a tail length of 0 the first read returns 0
	 * and the loop ends at once.
	 */
	public int readTail(InputStream ois, HIMSPacket pack) {
		int tot = 0;
		int nLen = 0;
		int nRead = 0;
		int tailLen = 0;

		tailLen = pack.getTailLen();
		nLen = pack.getTailLen();

		while (mRunning) {
			try {
				nRead = ois.read(pack.tail, tot, nLen);
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
			if (nRead < 0)
				return -1;

			tot += nRead;

			if (tot == tailLen)
				break;

			nLen = tailLen - tot;
		}
		return 0;
	}

	/**
	 * Returns 0 in every case. A failed read ends the loop while mRunning stays true, and
	 * SocketThread uses that to tell a lost link from stop.
	 */
	public int recvPacket() {

		HIMSPacket pack;
		try {

			while (mRunning) {
				pack = new HIMSPacket();

				if (readHeader(mIS, pack) < 0) {
					android.util.Log.d("", "#1 mark 1");
					return 0;
				}

				if (readBody(mIS, pack) < 0) {
					android.util.Log.d("", "#1 mark 2");
					return 0;
				}

				if (readTail(mIS, pack) < 0) {
					android.util.Log.d("", "#1 mark 3");
					return 0;
				}
				mRecvQueue.add(pack);
				connectionRetry = true;
			}
			return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
		finally {
			// Runs however the loop ended, stop included, so the receive queue always gets the
			// disconnect packet before the stream and socket are dropped.
			try {

				// queue a disconnect notification packet
				pack = new HIMSPacket();
				pack.setPack(3, (byte) -1, (byte) 0,
						(byte) 0);
				mRecvQueue.add(pack);
				if (mIS != null)
					mIS.close();
				if (mSocket != null)
					mSocket.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
			mIS = null;
			mSocket = null;
		}
	}

	/**
	 * Skips quietly when not running or not connected, and logs and swallows write errors. Since
	 * it returns 0 in every case, callers cannot detect a failed send.
	 */
	public int sendPacket(HIMSPacket pack) {
		if (!mRunning) return 0;
		if (mSocket == null || !mSocket.isConnected()) return 0;
		try {
			mOS.write(pack.getPack(), 0, pack.getPackLen());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void addSendPack(HIMSPacket pack) {
		HimsUtils.logHex(pack.getPack());
		if(mRunning)
			mSendQueue.add(pack);
	}

	/**
	 * Called by mSendQueue for each queued packet. The packet is cleared after the write attempt,
	 * whether or not it was sent.
	 */
	@Override
	public void onSocketListener(HIMSPacket pack) {
		sendPacket(pack);
		pack.clear();
	}

	private class SocketThread implements Runnable {

		@Override
		public void run() {
			recvPacket();

			// After a deliberate stop the client neither reconnects nor shows the failure dialog.
			if (!mRunning)
				return;

			// If the link is lost again before any packet arrives after a used retry, this is
			// false and the dialog shows. A retry runs only when the current Wi-Fi SSID equals
			// SplashActivity.ssid; on another network there is neither a reconnect nor a dialog.
			if (connectionRetry) {
				connectionRetry = false;
				WifiManager mng = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
				
				String ssid = mng.getConnectionInfo().getSSID();
				if(ssid.equals(SplashActivity.ssid)) {
					mConnectThread = new Thread(new ConnectThread());
					mConnectThread.start();
				}
			}
			else {
				sendDisconnectHandler();
			}
		}
	}
	
	public void sendDisconnectHandler() {
		disconnectHandle.sendEmptyMessage(0);
	}

	private class ConnectThread implements Runnable {

		@Override
		public void run() {
			try {
				connect();
			} catch (Exception e) {
				// A failed connect, a reconnect attempt included, shows the dialog directly,
				// whatever connectionRetry holds.
				disconnectHandle.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * mSndHandler and myLooper exist only after run has reached them, so fireEnvet and exit need
	 * the thread's loop to have started.
	 */
	public class SendThread extends Thread {
		Handler mSndHandler;
		Looper myLooper;

		@Override
		public void run() { // ## starting point of Client Sender Thread ##

			// Looper class is dealing with implementing message loop for
			// the sender thread
			// When a message comes to the thread, Looper retrieves the
			// message and dispatches it to the Handler
			Looper.prepare();

			// define the job when the thread receives the event from
			// other threads
			mSndHandler = new Handler() {
				public void handleMessage(Message msg) {
					// msg carries the packet to send
					if (mRunning) {
						sendPacket((HIMSPacket) msg.obj);
					}
				}
			};

			myLooper = Looper.myLooper();
			Looper.loop();

		}

		// This fireEnvet() can be called by other threads to
		// send an event(message) to the Handler of this thread
		public void fireEnvet(Message msg) {
			if (mRunning)
				mSndHandler.sendMessage(msg);
		}

		public void exit() {
			try {
				myLooper.quit();
				mSndHandler.getLooper().quit();

				this.join(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
