/*
 * Carries video and audio packets from a socket client through two queues to looper-backed worker
 * threads, then decodes them and sends the output to the video view or to an AudioTrack. The
 * client fills the queues, and the queue listeners post Handler messages: video messages use what
 * = mCodeType, and audio messages use DECODE_AUDIO_CODEC. Each DecodeThread handler calls
 * onDecodeListener or onAudioListener on its own thread. Decoded PCM is posted to the play thread
 * with a 300 ms delay and written to the track there. The constructor runs init, setActivity and
 * pause resume or halt playback, connectSock starts the client, and clear releases everything.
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

// hims hd video 데몬을 통해서 데이터를 받아 보여주기 위한 콘트롤 클래스
@SuppressWarnings("all")
public class CopyOfHimsStreemManager implements VideoSockQueue.OnSocketListener, AudioSocketQueue.OnAudioSocketListener {
	private static final String TAG = VideoActivity.class.toString();
	/**
	 * Values compared with Packet.getMsgType(): 1 marks a key frame and 3 marks audio, which the
	 * file-test case uses to route packets.
	 */
	public static final int TYPE_VIDEO = 0;
	public static final int TYPE_AUDIO = 3;
	public static final int TYPE_VIDEO_KEY_FRAME = 1;
	/**
	 * Values from here down are Message.what codes for the DecodeThread handler, a separate
	 * numbering from the packet types above, so equal numbers do not clash.
	 */
	public static final int DECODE_SOCKET_CONNECT = 1000001;
	public static final int DECODE_SOCKET_DISCONNECT = 1000002;
	public static final int DECODE_AUDIO_CODEC = 3;
	public static final int DECODE_AUDIO_PLAY = 4;
	public static final int DECODE_SOFTWARE_CODEC = 1;
	public static final int DECODE_HARDWARE_CODEC = 2;
	VideoClient mClient;
	/**
	 * Also used as the what of queued video messages, so removeMsg(mCodeType) drops the pending
	 * frames for whichever mode is active.
	 */
	int mCodeType = DECODE_HARDWARE_CODEC;
	protected DecodeThread mThreadVideo; // socket listener -> on socket light queue add -> decode ok -> add player queue -> play
	protected DecodeThread mThreadAudio;
	protected DecodeThread mThreadTest;// test temp 쓰레드
	protected DecodeThread mThreadPlay; // 오디오 재생 쓰레드
	protected VideoSockQueue mVideoSockQueue; // 비디오 socket에서 데이터가 들어오는 light queue
	protected AudioSocketQueue mAudioSockQuequ; // 오디오 socket 이 들어오는 light queue
	protected HIMSCodec mVideoCodec; // 비디오 코덱
	protected HIMSCodec mAudioCodec; // 오디오 코덱
	private VideoActivity mActivity;
	private AudioTrack mAudioTrack;

	/**
	 * When no video codec exists (first call, or after pause dropped a hardware codec), a
	 * SoftCodec is made and the mode switches to software, so decoded frames then arrive as
	 * bitmaps for the view.
	 */
	public void setActivity(VideoActivity context) {
		mActivity = context;
		if (mVideoCodec == null) {
			mVideoCodec = new SoftCodec(mActivity);
			mCodeType = DECODE_SOFTWARE_CODEC;
		}

		if (mClient != null) {
			mClient.setPlay(true);
		}
		
		if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
			mAudioTrack.play();
		}
	}

	/**
	 * Only a hardware codec is released here; a software codec survives the pause and is reused by
	 * the next setActivity.
	 */
	public void pause() {
		if (mClient != null) {
			mClient.setPlay(false);
		}

		if(mCodeType == DECODE_HARDWARE_CODEC && mVideoCodec != null){
			mVideoCodec.stop();
			mVideoCodec = null;
		}
		
		if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			mAudioTrack.stop();
		}
	}

	public void stop() {
		clear();
	}

	public CopyOfHimsStreemManager() {
		init();
	}

	/**
	 * Each resource is created only when its field is null, so repeated calls keep existing
	 * threads, queues and track. The three threads get no view and all decoding goes through this
	 * manager's listeners.
	 */
	public void init() {
		// 쓰레드 초기화
		if (mThreadVideo == null) {
			mThreadVideo = new DecodeThread(null);
			mThreadVideo.start();
		}
		if (mThreadAudio == null) {
			mThreadAudio = new DecodeThread(null);
			mThreadAudio.start();
		}
		if (mThreadPlay == null) {
			mThreadPlay = new DecodeThread(null);
			mThreadPlay.start();
		}

		if (mAudioCodec == null) {
			mAudioCodec = new AudioSoftwareCodec(mActivity);
			mAudioCodec.InitLib(); // library init
		}

		if (mVideoSockQueue == null) {
			mVideoSockQueue = new VideoSockQueue();
			mVideoSockQueue.setSocketListener(this);
		}

		if (mAudioSockQuequ == null) {
			mAudioSockQuequ = new AudioSocketQueue();
			mAudioSockQuequ.setAudioListener(this);
		}

		if (mAudioTrack == null) {
			// The minimum buffer for 44100 Hz stereo 16-bit PCM is reused as the track buffer, so
			// it must match the format used below.
			int bufsize = AudioTrack.getMinBufferSize(
					44100, // 녹음 및 재생에서 동일한 주파수를 설정해야 PCM을 바로 재생 가능.
					AudioFormat.CHANNEL_OUT_STEREO, // 2채널 재생
					AudioFormat.ENCODING_PCM_16BIT);

			mAudioTrack 
			= new AudioTrack(
					AudioManager.STREAM_MUSIC, // 오디오 재생경로(volume 설정과 연관)
					44100, // sample rate
					AudioFormat.CHANNEL_OUT_STEREO, // 2채널 재생
					AudioFormat.ENCODING_PCM_16BIT, // pcm 16bit 재생
					bufsize, AudioTrack.MODE_STREAM); //버퍼 크기 , 재생 방식(STREAM은 재생을 하면서 데이터가 공급되는 방식)

			
			// Started at once so PCM written by the play thread is heard without a further play()
			// call.
			mAudioTrack.play();// 재생시작
		}
	}

	/**
	 * The client is stopped first so no new packets reach the queues while codecs, queues and
	 * threads are torn down; after this every field is null.
	 */
	public void clear() {
		if (mClient != null) {
			mClient.stop();
			mClient = null;
		}

		if (mVideoCodec != null) {
			mVideoCodec.stop();
			mVideoCodec = null;
		}

		if (mAudioCodec != null) {
			mAudioCodec.stop();
			mAudioCodec = null;
		}

		if (mVideoSockQueue != null) {
			mVideoSockQueue.stop();
			mVideoSockQueue = null;
		}

		if (mAudioSockQuequ != null) {
			mAudioSockQuequ.stop();
			mAudioSockQuequ = null;
		}

		if (mThreadAudio != null) {
			mThreadAudio.exit();
			mThreadAudio = null;
		}

		if (mThreadVideo != null) {
			mThreadVideo.exit();
			mThreadVideo = null;
		}

		if (mThreadTest != null) {
			mThreadTest.exit();
			mThreadTest = null;
		}

		if (mThreadPlay != null) {
			mThreadPlay.exit();
			mThreadPlay = null;
		}

		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
		System.gc();
		Log.i(TAG, "*** destory resource release ***");
	}

	/**
	 * IP and port come from preferences, with resource defaults; at most one client exists, so a
	 * second call while connected does nothing.
	 */
	public void connectSock() {
		if (mClient == null) {
			String strStreemIP = HIMSPrefernece.loadPreferences(
					HIMSValues.PREF_STREEM_IP,
					HimsUtils.getString(R.string.video_server_ip));
			int nSteemPort = HIMSPrefernece.loadPreferences(
					HIMSValues.PREF_STREEM_PORT,
					HimsUtils.getInteger(R.integer.video_server_port));

			mClient = new VideoClient(mVideoSockQueue, mAudioSockQuequ, nSteemPort,
					strStreemIP);
			mClient.startConnectThread();
		}
	}

	public void disConnectSock() {
		if (mClient != null) {
			mClient.stop();
			mClient = null;
		}
	}

	public void setCodec() {
		Log.e(TAG, " header init decode " + H264Parser.getState());

		 if (mVideoCodec != null) {
			 mVideoCodec.InitLib();
		 }
	}

	/**
	 * Hardware mode reports the codec's key-frame flag, and software mode reports the codec state.
	 */
	public boolean isIframSet(){
		boolean blVal = false;
		if (mVideoCodec != null){
			if(DECODE_HARDWARE_CODEC == mCodeType){
				if( mVideoCodec.getKeyFrame()){
					blVal = true;
				}
			}else{
				if( mVideoCodec.getState()){
					blVal = true;
				}
			}
		}
		
		return blVal;
	}
	
	/*
	 * 비디오 소켓에서 데이터가 들어왔을 때 처리
	 */
	@Override
	public void onSocketListener(Packet pack) {
		// 키프레임 패킷일 경우 처리
		if (pack.getMsgType() == TYPE_VIDEO_KEY_FRAME) {
			// The key-frame flag is set only when the codec state is already true.
			if (mVideoCodec != null && mVideoCodec.getState()) {
				mVideoCodec.setKeyFrame(true); // 키프레임 실행
			}

			Log.e(TAG, " video decode get iframe " + H264Parser.getState());
			// Pending decode messages are dropped so decoding restarts at this key frame; the key
			// frame itself is posted afterwards and so survives the purge.
			mThreadVideo.removeMsg(mCodeType); // 디코딩 할 데이터가 있으면 전부 날려 여여여
		}

		// 디코딩 할 데이터가 들어왔다라는 메세지 전송 >> 디코드 스레드에서 처리
		Message msg = new Message();
		msg.what = mCodeType;
		msg.obj = pack; // video sock queue pack
		// Handed to the video thread; if that thread has stopped, fireEnvet clears the packet
		// instead.
		mThreadVideo.fireEnvet(msg);
	}

	/*
	 * 오디오에서 데이터가 들어왔을 때 처리
	 */
	@Override
	public void onAudioSocketListener(Packet pack) {
	 if(pack != null)
		{
			Message msg = new Message();
			msg.what = DECODE_AUDIO_CODEC;
			msg.obj = pack;
			mThreadAudio.fireEnvet(msg);
		}
	}

	// 비디오에서 data decode 
	public void onDecodeListener(Packet pack) {
		// Runs on the video thread. Frames are decoded only while the foreground activity is a
		// VideoActivity, and the packet is cleared in every case once handled.
		if (pack != null) {

			// 현재 activity 가 video 형일 때만 화면에 보여줌
			if (HIMSApplication.getCurrentActivity() instanceof VideoActivity
					&& mVideoCodec != null) { 

				// 소프트웨어 디코딩일때만 비트맵을 그려서 넘김 
				if (mCodeType == DECODE_SOFTWARE_CODEC) {
					// 1. 디코드 하고  
					Bitmap bmp = mVideoCodec.decode(pack.body);
					if (bmp != null) {
						mActivity.getVideoView().addBMP(bmp); //비트맵에 추가함

					}
				} else if(mCodeType == DECODE_HARDWARE_CODEC) {
					// In hardware mode the return value is not used here.
					mVideoCodec.decode(pack.body); 
				}
			}

			// 패킷 클리어
			pack.clear(); 
		}
	}

	/**
	 * Runs on the audio thread; decoded PCM longer than one byte is passed to the play thread,
	 * with arg1 carrying the byte count used by write.
	 */
	public void onAudioListener(Packet pack) {
		if (pack != null) {
			// 현재 activity 가 video 형일 때만 재생함
			if (HIMSApplication.getCurrentActivity() instanceof VideoActivity
					&& mAudioCodec != null) {
				byte[] aData = mAudioCodec.decodeAudio(pack.body);

				if (aData != null && aData.length > 1) {
					Message msg = new Message();
					msg.what = DECODE_AUDIO_PLAY;
					msg.arg1 = aData.length;
					msg.obj = aData;
					mThreadPlay.fireDelayEnvet(msg);
				}
			}

			pack.clear();
		}
	}

	// 디코딩을 위한 thread
	public class DecodeThread extends Thread {
		private Handler mHandler;
		private Looper myLooper;
		/**
		 * Cleared by exit; it gates posting of new messages and ends the local-file test loop.
		 */
		boolean mRun = true;
		long mDecodeSize = 0;
		WeakReference<VideoView> mView; // 이미지뷰

		public DecodeThread(VideoView view) {
			mView = new WeakReference<VideoView>(view);
		}

		public void run() {
			Looper.prepare();
			// Handler 이벤트 사이에서 이벤트 송수신 
			mHandler = new Handler() {
				public void handleMessage(Message msg) {

					switch (msg.what) {
					case DECODE_AUDIO_CODEC:
						 onAudioListener((Packet) msg.obj);
						break;
					case DECODE_AUDIO_PLAY:
						 // In stream mode write blocks until the bytes are queued, which paces the
						 // play thread to the audio output rate.
						 mAudioTrack.write((byte[]) msg.obj, 0, msg.arg1);
						 msg.obj = null;
						break;
					case DECODE_SOFTWARE_CODEC:
					case DECODE_HARDWARE_CODEC: // 비디오 디코딩
						onDecodeListener((Packet) msg.obj); // 디코딩 
						break;

					// Connection status: arg1 of 1 means the connect failed, and any other value
					// means the socket dropped.
					case 255: 
						// 서버와 연결 안될경우 팝업 메세지 
						if (msg.arg1 == 1) HimsUtils.showDlg("Streeming Socket connect failed!!",HIMSApplication.getCurrentActivity(), true);
						else HimsUtils.showDlg("Streeming Socket disconnected !!", HIMSApplication.getCurrentActivity(), true);
						break;

					// Reads a sample H.264 file on this thread and blocks it until done. The first
					// pass queues SPS and then PPS packets; later passes read frames, build the
					// header from the body and route each one to the audio or video queue until
					// data ends or mRun is cleared.
					case 5: // 로컬 파일을 읽어서 테스트 하기위한 처리
						H264Parser.clear();
						H264Reader reader = new H264Reader(H264Reader.SAMPLE);
						
						boolean first = true;

						while (mRun) {
							Packet pack = new Packet();
							
							if (first) {
								first = false;
								reader.readSPS();
								pack.body = reader.mSPS;
								CopyOfHimsStreemManager.this.mVideoSockQueue.add(pack);

								pack = new Packet();
								reader.readPPS();
								pack.body = reader.mPPS;
									CopyOfHimsStreemManager.this.mVideoSockQueue.add(pack);
									continue;
							}

							pack.body = reader.readData();
							if (pack.body == null) {
								break;
							}

							pack.setHeader(pack.body);

							if (pack.getMsgType() == TYPE_AUDIO) {
								CopyOfHimsStreemManager.this.mAudioSockQuequ.add(pack);
							} else {
								CopyOfHimsStreemManager.this.mVideoSockQueue.add(pack);
							}
						}

						reader.stop(); 
						H264Parser.clear();

						break;
					}
				}
			};

			myLooper = Looper.myLooper(); // 이 쓰레드의 looper
			
			Looper.loop();
		}

		
		public void fireEnvet(Message msg) {
			if (!(mRun)) {
				Packet pack = (Packet) msg.obj;
				if (pack != null) {
					pack.clear();
				}
			} else {
				mHandler.sendMessage(msg);
			}

		}

		/**
		 * If the handler is not created yet, waits 300 ms once before posting. Each message is
		 * delivered 300 ms late, and nothing is posted once the thread has stopped.
		 */
		public void fireDelayEnvet(Message msg) {
			// 지연 시간 추가
			if (mRun) {
				if (mHandler == null) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mHandler.sendMessageDelayed(msg, 300);
			}
		}

		public void removeMsg(int what) {
			if (mRun) {
				if (mHandler.hasMessages(what)) {
					mHandler.removeMessages(what);
					Log.i(TAG, "remove video decode pack");
				}
			}
		}

		public void setThreadState(boolean state) {
			mRun = state;
		}

		/**
		 * Drops pending video-type messages, stops accepting new ones, quits the looper and waits
		 * at most 10 ms for the thread to end.
		 */
		public void exit() {
			try {
				removeMsg(mCodeType);
				mRun = false;
				myLooper.quit();
				mHandler = null;
				this.join(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
