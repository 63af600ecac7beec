/*
 * Receives video and audio packets from a streaming socket client, decodes them on dedicated
 * Looper threads, shows frames in the activity's VideoView and plays sound through an AudioTrack.
 * The constructor's init() builds the threads, the audio codec, both socket queues with this
 * object as their listener, and the AudioTrack. connectSock() then starts a VideoClient that fills
 * the queues. Video goes from onSocketListener to the video thread and onDecodeListener. Audio
 * goes from onAudioSocketListener to the audio thread and onAudioListener, then, delayed, to the
 * play thread that writes PCM. setActivity() and pause() bind and release the video codec, and
 * clear() tears everything down.
 */
package com.velridor.common;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.velridor.codec.AudioSoftwareCodec;
import com.velridor.codec.HIMSCodec;
import com.velridor.codec.HardwareCodec;
import com.velridor.codec.SoftCodec;
import com.velridor.ebotviewer.R;
import com.velridor.net.Packet;
import com.velridor.net.VideoClient;
import com.velridor.player.AudioSocketQueue;
import com.velridor.player.VideoActivity;
import com.velridor.player.VideoSockQueue;
import com.velridor.player.VideoView;
import com.velridor.utils.H264Parser;
import com.velridor.utils.H264Reader;
import com.velridor.utils.HimsUtils;

import java.lang.ref.WeakReference;

public class HimsStreemManager
							implements 
								VideoSockQueue.OnSocketListener, 
								AudioSocketQueue.OnAudioSocketListener {

	private static final String TAG = VideoActivity.class.toString();
	
	public static final int DECODE_SOCKET_CONNECT = 1000001;
	public static final int DECODE_SOCKET_DISCONNECT = 1000002;
	
	public static final int TYPE_VIDEO = 0;
	public static final int TYPE_VIDEO_KEY_FRAME = 1;
	public static final int TYPE_AUDIO = 3;
		
	/**
	 * Message.what codes dispatched by DecodeThread's handler: 1 and 2 both decode video, 3
	 * decodes audio, and 4 writes decoded PCM to the AudioTrack.
	 */
	public static final int DECODE_SOFTWARE_CODEC = 1;
	public static final int DECODE_HARDWARE_CODEC = 2;
	public static final int DECODE_AUDIO_CODEC = 3;
	public static final int DECODE_AUDIO_PLAY = 4;
	
	/**
	 * Each DecodeThread has its own Looper, so video decoding, audio decoding and PCM playback
	 * each run in order on separate threads.
	 */
	protected DecodeThread mThreadVideo, mThreadTest;
	protected DecodeThread mThreadAudio, mThreadPlay;
	
	protected VideoSockQueue mVideoSockQueue;
	protected AudioSocketQueue mAudioSockQuequ;
	VideoClient mClient;
	
	protected HIMSCodec mVideoCodec;
	protected HIMSCodec mAudioCodec;
	

	private VideoActivity mActivity;

	/**
	 * The constructor's init() overwrites this HARDWARE default with SOFTWARE, so hardware mode
	 * applies only if the field is changed afterwards.
	 */
	int mCodeType = DECODE_HARDWARE_CODEC;
	private AudioTrack mAudioTrack;
	/** Default Constructor */
	public HimsStreemManager(){	init(); }
	
	/**
	 * In hardware mode the codec is rebuilt on every call because it renders to the current
	 * VideoView surface, and it is initialised only when H264Parser reports a ready state. In
	 * software mode an existing SoftCodec is kept. The method then resumes the client and restarts
	 * an AudioTrack that pause() stopped.
	 */
	public void setActivity(VideoActivity act) {
		mActivity = act;
		Log.i(TAG, "start setActivity : " + H264Parser.getState() +
				" socket state : " + H264Parser.getState());
		if(mCodeType == DECODE_HARDWARE_CODEC){

			if(mVideoCodec != null) {
				mVideoCodec.stop();
				mVideoCodec = null;
			}
			VideoView videoView = mActivity.getVideoView();
			mVideoCodec = new HardwareCodec(videoView.getHolder().getSurface(),mActivity);
			if(H264Parser.getState())
				mVideoCodec.InitLib();
		} else {
			if(mVideoCodec == null) {
				mVideoCodec = new SoftCodec(mActivity); 
			}
		}
		Log.i(TAG, "end setActivity : " + mVideoCodec.getState() +
				" socket state : " + H264Parser.getState());
		if(mClient != null) {
			mClient.setPlay(true);
		}
		
		if(mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
			mAudioTrack.play();
		}
	}
	
	/**
	 * In hardware mode the codec is released because its surface belongs to the view being paused;
	 * setActivity() creates a new one.
	 */
	public void pause() {
		if(mClient != null)
			mClient.setPlay(false);
		if(mCodeType == DECODE_HARDWARE_CODEC) { 
			if(mVideoCodec != null) {
				mVideoCodec.stop();
				mVideoCodec = null;
			}
		}
		
		if(mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			mAudioTrack.stop();
		}
	}
		
	public void stop() {
		clear();
	}
	
	/**
	 * Each member is created only when null, so calling init() again after clear() rebuilds just
	 * what was released. The AudioTrack is a 44.1 kHz, stereo, 16-bit streaming track with the
	 * minimum buffer size, and it starts playing before any data arrives.
	 */
	public void init(){
		mCodeType = DECODE_SOFTWARE_CODEC;
		if(mThreadVideo == null) {
			mThreadVideo = new DecodeThread(null);
			mThreadVideo.start();
		}
		
		if(mThreadAudio == null) {
			mThreadAudio = new DecodeThread(null);
			mThreadAudio.start();
		}
		if(mThreadPlay == null) {
			mThreadPlay = new DecodeThread(null);
			mThreadPlay.start();
		}
		if(mAudioCodec == null) {
			mAudioCodec = new AudioSoftwareCodec(mActivity);
			mAudioCodec.InitLib();
		}
		
		if(mVideoSockQueue == null) {
			mVideoSockQueue = new VideoSockQueue();
			mVideoSockQueue.setSocketListener(this);
		}
		if(mAudioSockQuequ == null) {
			mAudioSockQuequ = new AudioSocketQueue();
			mAudioSockQuequ.setAudioListener(this);
		}
		
		if(mAudioTrack == null) {
			int buffsize = AudioTrack.getMinBufferSize(44100,
					AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_16BIT);
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					44100,
					AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_16BIT,
					buffsize,
					AudioTrack.MODE_STREAM);
			mAudioTrack.play();
		}
	}
	
	/**
	 * The client that feeds both queues is stopped first, then the codecs, queues, threads and
	 * AudioTrack; every field is left null.
	 */
	public void clear() {
		
		if(mClient != null) {
			mClient.stop();
			mClient = null;
		}
		
		if(mVideoCodec != null) {
			mVideoCodec.stop();
			mVideoCodec = null;
		}
		if(mAudioCodec != null) {
			mAudioCodec.stop();
			mAudioCodec = null;
		}
		
		if(mVideoSockQueue != null) {
			mVideoSockQueue.stop();
			mVideoSockQueue = null;
		}
		if(mAudioSockQuequ != null) {
			mAudioSockQuequ.stop();;
			mAudioSockQuequ = null;
		}
		
		if(mThreadAudio != null) {
			mThreadAudio.exit();
			mThreadAudio = null;
		}
		if(mThreadVideo != null) {
			mThreadVideo.exit();
			mThreadVideo = null;
		}
		
		if(mThreadTest != null) {
			mThreadTest.exit();
			mThreadTest = null;
		}
		
		if(mThreadPlay != null) {
			mThreadPlay.exit();
			mThreadPlay = null;
		}
		
		if(mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
		
		System.gc();
		
		Log.i(TAG, "*** destory resource release ***");
	}
	
	/**
	 * The client is created only when none exists, so repeated calls do nothing. The address and
	 * port come from saved preferences, with resource values as defaults.
	 */
	public void connectSock() {
		if(mClient == null) {
			Log.i(TAG,"set connect stream sock");
			String strStreemIP = HIMSPrefernece.loadPreferences(
					HIMSValues.PREF_STREEM_IP,
					HimsUtils.getString(R.string.video_server_ip));
			
			int nStreemPort = HIMSPrefernece.loadPreferences(
					HIMSValues.PREF_STREEM_PORT,
					HimsUtils.getInteger(R.integer.video_server_port));
			mClient = new VideoClient(mVideoSockQueue,mAudioSockQuequ, 
					nStreemPort, 
					strStreemIP);
			mClient.startConnectThread();
		}
	}
	
	public void disConnectSock() {
		if(mClient != null){
			mClient.stop();
			mClient = null;
		}
	}
	
	/**
	 * Acts only in software mode: it creates the SoftCodec if it is missing and calls InitLib on
	 * every call, even on an existing codec.
	 */
	public void setCodec() {
		Log.e(TAG," set setCodec " + H264Parser.getState());
		if(mCodeType == DECODE_SOFTWARE_CODEC) {
			if(mVideoCodec == null) {
				mVideoCodec = new SoftCodec(mActivity); 
			}
			mVideoCodec.InitLib();
		}
	}
	
	/**
	 * Returns true only when a codec exists and reports a ready state. A codec that is present but
	 * not ready triggers setCodec() as a retry, and a null codec simply yields false.
	 */
	public boolean isIframSet() {
		boolean bset = false;
		if(mVideoCodec != null){ 
			if(mVideoCodec.getState()) {
				bset = true;
			} else
				setCodec();
		} 
		return bset;
	}
		
	@Override
	public void onSocketListener(Packet pack) {
		// On a key frame, a ready codec is marked as having one, and pending video decode messages
		// are dropped so that decoding restarts from this frame instead of working through a
		// backlog.
		if(pack.getMsgType() == TYPE_VIDEO_KEY_FRAME) {
			if(mVideoCodec != null){ 
				if(mVideoCodec.getState())
					mVideoCodec.setKeyFrame(true);
			}
			Log.e(TAG," video decode get iframe " + H264Parser.getState());
			mThreadVideo.removeMsg(mCodeType);
			
		}
		// Until the codec has seen a key frame, every packet is cleared and dropped. After that,
		// mCodeType is used as the message code, and the handler routes it to onDecodeListener in
		// either mode.
		if(mVideoCodec != null && mVideoCodec.getKeyFrame()) {
			Message msg = new Message();
			msg.what = mCodeType;
			msg.obj = pack;
			mThreadVideo.fireEnvet(msg);
		} else {
			Log.e(TAG," video decode codec not init " + HIMSApplication.mPackcount);
			pack.clear();
		}
		
	}
	
	@Override
	public void onAudioSocketListener(Packet pack) {
		if(pack != null) {
			Message msg = new Message();
			msg.what = DECODE_AUDIO_CODEC;
			msg.obj = pack;
			mThreadAudio.fireEnvet(msg);
		}
	}
	
	/**
	 * Runs on the video DecodeThread. In software mode each packet becomes a Bitmap handed to the
	 * VideoView, and with no activity the packet is dropped. In hardware mode the result of decode
	 * is ignored. The packet is cleared in every path after use.
	 */
	public void onDecodeListener(Packet packet) {
		if(packet != null) {
			if(mVideoCodec != null) {
				if(mCodeType == DECODE_SOFTWARE_CODEC) 	 {
					if(mActivity == null) {
						packet.clear();
						return;
					}
					Bitmap bmap = mVideoCodec.decode(packet.body);
					if(bmap != null) {
						VideoView videoView = mActivity.getVideoView();
						videoView.addBMP(bmap);
					}
					
				} else if(mCodeType == DECODE_HARDWARE_CODEC) {
					mVideoCodec.decode(packet.body);
				}	
			}
			packet.clear();
		}
	}
	
	/**
	 * Runs on the audio DecodeThread and decodes only while the current activity is a
	 * VideoActivity; any output of one byte or less is discarded.
	 */
	public void onAudioListener(Packet packet) {
		if(packet != null) {
			if(HIMSApplication.getCurrentActivity() 
					instanceof VideoActivity && mAudioCodec != null) {
				byte[] data = mAudioCodec.decodeAudio(packet.body);
				if(data != null && data.length > 1) {
					Message msg = new Message();
					msg.what = DECODE_AUDIO_PLAY;
					msg.arg1 = data.length;
					msg.obj = data;
					// Decoded PCM reaches the play thread 300 ms later, with arg1 carrying the
					// byte count that the handler passes to AudioTrack.write.
					mThreadPlay.fireDelayEnvet(msg);
				}
			}
			packet.clear();
		}
	}	
	
	
	/**
	 * The handler is created only inside run(), so mHandler is null until the thread has started.
	 * mRun controls whether messages are posted and ends the sample-reading loop.
	 */
	public class DecodeThread extends Thread {
		private Handler mHandler;
		private Looper myLooper;
		boolean mRun = true;
		WeakReference<VideoView> mView;
		long mDecodeSize = 0;
		public DecodeThread(VideoView view){
			mView = new WeakReference<VideoView>(view);
		}
		public void run() {
			Looper.prepare();
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch(msg.what) {
						case DECODE_SOFTWARE_CODEC:
							onDecodeListener((Packet)msg.obj);
							break;
						case DECODE_HARDWARE_CODEC:
							onDecodeListener((Packet)msg.obj);
							break;
						case DECODE_AUDIO_CODEC:
							onAudioListener((Packet)msg.obj);
							break;
						case DECODE_AUDIO_PLAY:
							mAudioTrack.write((byte[])msg.obj, 0, msg.arg1);
							msg.obj = null;
							break;
						// Pushes the bundled sample stream into the socket queues as if it came
						// from the network. It first sends one SPS packet and one PPS packet to
						// the video queue. It then routes each data unit by its message type until
						// readData returns null or mRun is cleared.
						case 5:
							/* feed the sample stream into the socket queues */
							H264Parser.clear();
							H264Reader reader = 
							new H264Reader(H264Reader.SAMPLE);
							boolean bRead = true;
							while(mRun) {
								Packet pack = new Packet();
								if(bRead) {
									bRead = false;
									reader.readSPS();
									pack.body = reader.mSPS;
									mVideoSockQueue.add(pack);
									pack = new Packet();
									reader.readPPS();
									pack.body = reader.mPPS;
									mVideoSockQueue.add(pack);
									continue;
								}
								pack.body = reader.readData();
								if(pack.body == null)
									break;
								pack.setHeader(pack.body);
								if(pack.getMsgType() == TYPE_AUDIO) {
									mAudioSockQuequ.add(pack);
								} else {
									mVideoSockQueue.add(pack);
								}
								
							}
							reader.stop();
							H264Parser.clear();
							break;
						// Socket status notice: an arg1 of 1 shows a connection-failed dialog, and
						// any other value shows a disconnection dialog.
						case 255:
							if(msg.arg1 == 1){
								HimsUtils.showDlg("Streeming Socket connect failed!!",
										HIMSApplication.getCurrentActivity(),true);
							} else {
								HimsUtils.showDlg("Streeming Socket disconnected !!",
										HIMSApplication.getCurrentActivity(),true);
							}
							break;
					}
				}
			};
			
			myLooper = Looper.myLooper();
			Looper.loop();
		}
			
		/**
		 * While the thread is stopping, the packet is cleared instead of posted, so it is still
		 * released even though it is never decoded.
		 */
		public void fireEnvet(Message msg){
			if(!mRun) {
				Packet pack = (Packet)msg.obj;
				if(pack != null){
					pack.clear();
				}
				return;
			} else { 
				mHandler.sendMessage(msg);
			}
		}
		
		/**
		 * If run() has not created the handler yet, this waits 300 ms once before posting; the
		 * message itself is delivered 300 ms after it is sent.
		 */
		public void fireDelayEnvet(Message msg){
			if(mRun) {
				if(mHandler == null) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mHandler.sendMessageDelayed(msg, 300);
			} 
		}
		
		public void removeMsg(int msg){
			if(mRun && mHandler.hasMessages(msg)){
				mHandler.removeMessages(msg);
				Log.i(TAG, "remove video decode pack");
			}
		}
		
		public void setThreadState(boolean flg){
			mRun = flg;
		}
		
		/**
		 * Drops queued decode messages of the current codec type and clears mRun so that fireEnvet
		 * stops posting. It then quits the Looper and waits at most 10 ms for the thread to end.
		 */
		public void exit(){
			try {
				removeMsg(mCodeType);
				mRun = false;
				myLooper.quit();
				mHandler = null;
				join(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
	// decode end 
}
