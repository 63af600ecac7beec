/*
 * Application-wide hub for a viewer app that talks to a camera device over a socket. It holds
 * global state in static fields: an activity stack guarded by VideoLock, the download, stream,
 * option and key managers, the chosen locale resources and the shared OCR and mode flags. init
 * wires a receive queue to this class as its listener, starts a Looper-backed RecvThread, then
 * opens the HIMSClient; queued packets go through onSocketListener into that thread and on to
 * ProcessHimsPack. notifyState and updateState handle decoded messages, change options and flags,
 * open dialogs, and pass most of them to the current VideoActivity. stop tears all of this down in
 * order.
 */
package com.velridor.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.velridor.ebotviewer.CameraActivity;
import com.velridor.ebotviewer.HIMSMenuActivity;
import com.velridor.ebotviewer.LiteAdvanceActivity;
import com.velridor.ebotviewer.LiteBasicActivity;
import com.velridor.ebotviewer.MarkerAdapter;
import com.velridor.ebotviewer.R;
import com.velridor.ebotviewer.SplashActivity;
import com.velridor.ebotviewer.VideoListActivity;
import com.velridor.model.HIMSMenuItem;
import com.velridor.model.HIMSProtocol;
import com.velridor.model.ImageItem;
import com.velridor.net.HIMSClient;
import com.velridor.net.HIMSPacket;
import com.velridor.net.PacketEtc;
import com.velridor.net.PacketFiles;
import com.velridor.net.PacketOptions;
import com.velridor.net.ProcessHimsPack;
import com.velridor.net.SavePacket;
import com.velridor.player.HimsSockQueue;
import com.velridor.player.OCRTouchEvent;
import com.velridor.player.VideoActivity;
import com.velridor.player.VideoView;
import com.velridor.utils.HimsUtils;
import com.velridor.utils.VideoLock;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class HIMSApplication extends Application implements
		HimsSockQueue.OnSocketListener {

	public static final String TAG = HIMSApplication.class.toString();
	/**
	 * Set only by stop, so the socket-disconnect dialog in notifyState is not shown while the app
	 * is shutting down.
	 */
	private boolean mExit = false;

	public static HIMSApplication mThis;

	private List<ImageItem> mImageItemList;
	private KeyEventManager mKeyEventManager;

	/**
	 * Activities pushed in start order, with the top at the end; every access in this class is
	 * wrapped in the VideoLock write lock.
	 */
	private static Stack<Activity> mStack;

	public static long mPackcount = 0;

	private byte mVersion = 0;
	private boolean mEnableVideo;
	private boolean mIsMediayPlayOn;
	public HimsSockQueue mRecvQueue;
	private RecvThread mRecvThread;

	private static HimsOptionManager mOptionManager;
	public static HimsStreemManager mStreemManager;
	public static HimsDownloadManager mImageManager;
	public static HimsDownloadManager mOCRManager;
	public static HimsDownloadManager mVideoManager;
	public static HIMSClient mHimsClient;

	public static Context mContext;
	
	public static byte mDeviceType;
	public static byte mDeviceVersion;
	public static byte mSendDirection;
	public static Resources mResLocale;
	public static HIMSMenuItem[] mSelectedMenu;
	public static int CAMERA_MODE_CHANGING = 0;
	public static HIMSMenuActivity menuActivity;
	public static boolean MODE_CHANGING = false;
	public static HimsDownloadManager currentManager;
	static Activity mCurrActivity;
	public static VideoView mVideoView;
	public static Activity createdMenuActivity = null;
	public static int VoiceSettingOn = 0;
	public static boolean Information = false;
	public static boolean FileImage = false;
	public static boolean FullImageDelete = false;
	public static boolean FullImageClose = false;
	public static boolean OCRMenu = false;
	public static boolean OCRMenu2 = false;
	public static boolean fullsize_ocr = false;
	public static boolean continuous_ocr = false;
	public static boolean fullsize_ocr_preview = false;
	public static boolean distance_disable = false;
	public static boolean ocr_disable = false;

	static public Context getContext() {
		if (mContext == null)
			mContext = mThis.getApplicationContext();
		return mContext;
	}

	/**
	 * Publishes this instance through mThis for the static accessors. Menu slots 0, 3 and 4 get
	 * empty items; slots 1 and 2 stay null until setSelectMenu fills them, so getSelectMenu can
	 * return null for them.
	 */
	public HIMSApplication()
	{
		mThis = this;
		mSelectedMenu = new HIMSMenuItem[5];
		mSelectedMenu[0] = new HIMSMenuItem();
		mSelectedMenu[3] = new HIMSMenuItem();
		mSelectedMenu[4] = new HIMSMenuItem();
	}
	
	public void onCreate() {
		super.onCreate();
	}

	public void onTerminate() {
		Log.i(TAG, "onTerminate");		
	}

	/**
	 * Must run before the static managers, the stack or the client are used, because most
	 * accessors do no null checks. The null guards let it run again after stop has cleared those
	 * fields. The option defaults below are written on every call, so they replace any values
	 * restored for those keys. splashContext must be set through setSplashContext before this
	 * call, or the client gets null.
	 */
	public void init() {

		mContext = getApplicationContext();
		HimsProtocolManager.loadPack();
		mDeviceType = (byte) HimsUtils.getInteger(R.integer.pad_device_type);
		mSendDirection = (byte) HimsUtils.getInteger(R.integer.pad_send_direction);
		mDeviceVersion = (byte) HimsUtils.getInteger(R.integer.pad_make_verison);
		// The stored language index goes through setLocale, which turns it into a bit flag.
		int locale = HimsOptionManager.getIntValue("Language");
		setLocale(locale);

		if (mImageManager == null)
			mImageManager = new ImageDownloadManager(R.string.image_uri);
		
		if (mOCRManager == null)
			mOCRManager = new OCRDownloadManager(R.string.ocr_uri);

		if (mVideoManager == null)
			mVideoManager = new VideoDownloadManager(R.string.video_uri);

		if (mStack == null)
			mStack = new Stack<Activity>();

		if( mStreemManager == null )
			mStreemManager = new HimsStreemManager();
		
		if( mKeyEventManager == null )
			mKeyEventManager = new KeyEventManager();
		
		HimsOptionManager.setData("AutoScroll", 1);
		HimsOptionManager.setData("CameraFreeze", false);
		HimsOptionManager.setData("OCRPlayState", false);
		HimsOptionManager.setData("OCRState", 1);
		HimsOptionManager.setData("ImageZoomLevel",
				10); // default : 10X
		HimsOptionManager.setData("ZoomLevel",
				10);

		HimsOptionManager.setData("Distance_QuickColor", false);
		HimsOptionManager.setData("Near_QuickColor", false);
		HimsOptionManager.setData("Distance_CurrentSelectColor", 1);
		HimsOptionManager.setData("Near_CurrentSelectColor", 1);

		mRecvQueue = new HimsSockQueue();
		mRecvQueue.setSocketListener(this);
		String strEbotIP = HIMSPrefernece.loadPreferences(
				HIMSValues.PREF_EBOT_IP, HimsUtils.getString(R.string.ebot_server_ip));
		int nEbotPort = HIMSPrefernece.loadPreferences(
				HIMSValues.PREF_EBOT_PORT, HimsUtils.getInteger(R.integer.ebot_server_port));

		mRecvThread = new RecvThread();
		// The thread is started after the queue listener is registered and before the client
		// connects, so packets from the queue are routed through onSocketListener into this thread.
		mRecvThread.start();

		// The client gets the same queue the listener was registered on, so received packets reach
		// onSocketListener.
		mHimsClient = new HIMSClient(mRecvQueue, nEbotPort, strEbotIP);
		mHimsClient.setContext(splashContext);

		// Creates the storage folder and its thumbnail subfolder for each of image, OCR and video.
		String path = HimsUtils.getHimsPath(R.string.image_uri);
		HimsUtils.makeDir(path);
		HimsUtils.makeDir(path + HimsUtils.getString(R.string.thumb_uri));

		path = HimsUtils.getHimsPath(R.string.ocr_uri);
		HimsUtils.makeDir(path);
		HimsUtils.makeDir(path + HimsUtils.getString(R.string.thumb_uri));

		path = HimsUtils.getHimsPath(R.string.video_uri);
		HimsUtils.makeDir(path);
		HimsUtils.makeDir(path + HimsUtils.getString(R.string.thumb_uri));
	}

	/**
	 * Returns the top of the activity stack, or null when it is empty, so callers that cast or
	 * dereference the result depend on an activity having been pushed.
	 */
	static public Activity getCurrentActivity() {
		Activity lastElement = null;
		VideoLock.getInstance().getWriteLock();

		if (!mStack.isEmpty()) {
			VideoLock.getInstance().releaseWriteLock();
			lastElement = mStack.lastElement();
		} else {
			VideoLock.getInstance().releaseWriteLock();
		}

		return lastElement;
	}

	/**
	 * An activity already on the stack is not pushed again, so calling this twice does not move it
	 * to the top.
	 */
	static public void pushActivity(Activity activity) {
		VideoLock.getInstance().getWriteLock();

		if (!mStack.contains(activity))
			mStack.push(activity);

		VideoLock.getInstance().releaseWriteLock();
	}

	static public void removeActivity(Activity activity) {
		VideoLock.getInstance().getWriteLock();

		if (!mStack.contains(activity)) {
			VideoLock.getInstance().releaseWriteLock();
		} else {
			mStack.remove(activity);
			VideoLock.getInstance().releaseWriteLock();
		}
	}

	/**
	 * Pops and finishes each activity above index pos. For example, with 5 entries and pos 2, the
	 * three top ones are finished and indices 0 and 1 stay. A pos at or above the size does
	 * nothing.
	 */
	static public void moveActivity(int pos) {
		VideoLock.getInstance().getWriteLock();

		int size = mStack.size();
		for (int i = pos; i < size; i++) {
			Activity activity = mStack.pop();
			activity.finish();
		}

		VideoLock.getInstance().releaseWriteLock();
	}

	/**
	 * Also stores the version as the EBotVersion option so the option layer can see it.
	 */
	static public void setVersion(byte ver) {
		mThis.mVersion = ver;
		HimsOptionManager.setData("EBotVersion", ver);
	}

	static public byte getVersion() {
		return mThis.mVersion;
	}

	static public void setEnableVideo(boolean enable) {
		mThis.mEnableVideo = enable;
	}

	static public boolean getEnableVideo() {
		return mThis.mEnableVideo;
	}

    static public void setMediaPlayOn(boolean on) {
        mThis.mIsMediayPlayOn = on;
    }

    static public boolean getMediaPlayOn() {
        return mThis.mIsMediayPlayOn;
    }

	static public void setImageItemList(List<ImageItem> list) {
		mThis.mImageItemList = list;
	}

	static public List<ImageItem> getImageItemList() {
		return mThis.mImageItemList;
	}


	/**
	 * The subclass is chosen once, by the version at the first call, and cached. A later
	 * setVersion does not replace it until the field is cleared.
	 */
	static public HimsOptionManager getOptionManager() {
		if (mOptionManager == null) {
			if( getVersion() == HIMSValues.VER_EBOT )
				mOptionManager = new EBotOptionManager();
			else
				mOptionManager = new LiteOptionManager();
		}

		return mOptionManager;
	}


	static public HimsStreemManager getStreemManager() {
		return mStreemManager;
	}
	
	static public HimsDownloadManager getImageManager() {
		return mImageManager;
	}

	static public HimsDownloadManager getOCRManager() {
		return mOCRManager;
	}

	static public HimsDownloadManager getVideoManager() {
		return mVideoManager;
	}

	static public KeyEventManager getKeyEventManager() {
		return mThis.mKeyEventManager;
	}

	/**
	 * Queues a packet for the control socket; dropped when no client exists (before init or after stop).
	 */
	static public void addHimsPack(HIMSPacket pack) {
		HIMSClient client = mHimsClient;
		if (client != null)
			client.addSendPack(pack);
	}

	/**
	 * The option file is written and the web-server-off packet is sent before mHimsClient is
	 * cleared, because addHimsPack drops packets once the client is null. Each component is
	 * stopped, then its field is nulled, so a later init builds fresh ones.
	 */
	public void stop() {
		mExit = true;

		getOptionManager().writeFile();
		
		HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.web_server_off);
		SavePacket.sendPack(ptl, ptl.getVal0());
		
		if (mHimsClient != null) {
			mHimsClient.stop();
			mHimsClient = null;
		}

		if (mStreemManager != null) {
			mStreemManager.stop();
			mStreemManager = null;
		}

		if (mRecvQueue != null) {
			mRecvQueue.stop();
			mRecvQueue = null;
		}

		// With mRecvThread null, onSocketListener drops any packet that still arrives.
		if (mRecvThread != null) {
			mRecvThread.exit();
			mRecvThread = null;
		}

		if (mImageManager != null) {
			mImageManager.stop();
			mImageManager = null;
		}

		if (mOCRManager != null) {
			mOCRManager.stop();
			mOCRManager = null;
		}

		if (mVideoManager != null) {
			mVideoManager.stop();
			mVideoManager = null;
		}
		
		if( mStack != null )
		{
			mStack.clear();
			mStack = null;
		}
		
		if (mKeyEventManager != null) {
			mKeyEventManager = null;
		}
	}

	static public byte getDeviceType() {
		return mDeviceType;
	}

	static public byte getSendDirect() {
		return mSendDirection;
	}
	
	static public byte getDeviceVersion() {
		return mDeviceVersion;
	}
	
	/**
	 * The stored value is a bit position: 1 << val is matched against the HIMSValues language
	 * flags. Any value with no match, including a shift that lands on an unlisted bit, falls back
	 * to English. The result is a separate Resources object in mResLocale, and the application's
	 * own configuration stays unchanged.
	 */
	static public void setLocale(int val) {
		Context context = getContext();
		Resources standardResources = context.getResources();
		AssetManager assets = standardResources.getAssets();
		DisplayMetrics metrics = standardResources.getDisplayMetrics();
		Configuration config = new Configuration(
				standardResources.getConfiguration());
		// language bit flag
		val = 1 << val;
		switch (val) {
		case HIMSValues.VAL_LANG_KOREA:
			config.locale = Locale.KOREAN;
			break;
		case HIMSValues.VAL_LANG_ENGLISH_US:
			config.locale = Locale.ENGLISH;
			break;
		case HIMSValues.VAL_LANG_FRENCH:
			config.locale = Locale.FRENCH;
			break;
		case HIMSValues.VAL_LANG_ITALIAN:
			config.locale = Locale.ITALIAN;
			break;
		case HIMSValues.VAL_LANG_GERMAN:
			config.locale = Locale.GERMAN;
			break;
		case HIMSValues.VAL_LANG_SWEDISH:
			config.locale = new Locale("sv", "SV");
			break;
		case HIMSValues.VAL_LANG_NORWEGIAN:
			config.locale = new Locale("no", "NO");
			break;
		case HIMSValues.VAL_LANG_DUTCH_BEL:
			config.locale = new Locale("nl", "NL");
			break;
		case HIMSValues.VAL_LANG_ENGLISH_UK:
			config.locale = Locale.ENGLISH;
			break;
		case HIMSValues.VAL_LANG_ENGLISH_AUS:
			config.locale = Locale.ENGLISH;
			break;
		case HIMSValues.VAL_LANG_ENGLISH_IND:
			config.locale = Locale.ENGLISH;
			break;
		case HIMSValues.VAL_LANG_FINNISH:
			config.locale = new Locale("fi", "FI");
			break;
		case HIMSValues.VAL_LANG_FRENCH_CAN:
			config.locale = Locale.FRENCH;
			break;
		case HIMSValues.VAL_LANG_PORTUGUESE:
			config.locale = new Locale("pt", "PT");
			break;
		case HIMSValues.VAL_LANG_PORTUGUESE_BRA:
			config.locale = new Locale("pt", "BR");
			break;
		case HIMSValues.VAL_LANG_GREEK:
			config.locale = new Locale("el", "EL");
			break;
		case HIMSValues.VAL_LANG_POLISH:
			config.locale = new Locale("pl", "PL");
			break;
		case HIMSValues.VAL_LANG_TURKISH:
			config.locale = new Locale("tr", "TR");
			break;
		case HIMSValues.VAL_LANG_ARABIC:
			config.locale = new Locale("ar", "AR");
			break;
		default:
			config.locale = Locale.ENGLISH;
			break;
		}

		mResLocale = null;
		// Callers read localized strings through getLocale, so they pick up the new language only
		// after this assignment.
		mResLocale = new Resources(assets, metrics, config);
	}

	static public Resources getLocale() {
		return mResLocale;
	}
	
	static public HIMSMenuItem getSelectMenu(int pos) {
		return mSelectedMenu[pos];
	}

	/**
	 * Slot 0 keeps the item set in the constructor; writes to it are ignored.
	 */
	static public void setSelectMenu(HIMSMenuItem item, int pos) {
		if (pos == 0)
			return;

		mSelectedMenu[pos] = item;
	}

	/**
	 * From a camera or Lite view, the menu is started on top of it. If the menu is already on top,
	 * nothing happens. From any other screen, the stack is unwound to the menu's depth. The scan
	 * then keeps the last HIMSMenuActivity in iteration order, which is the one nearest the top,
	 * in menuActivity.
	 */
	static public void startMenuActivity() {
		if (mThis.getCurrentActivity() instanceof CameraActivity || mThis.getCurrentActivity() instanceof LiteBasicActivity || mThis.getCurrentActivity() instanceof LiteAdvanceActivity) {
			Intent menu = new Intent(getCurrentActivity(),
					HIMSMenuActivity.class);
			getCurrentActivity().startActivity(menu);
		} else if (mThis.getCurrentActivity() instanceof HIMSMenuActivity) {
			// already on the menu
		} else {
			mThis.moveActivity(HIMSValues.VAL_MOVE_MENU_ACTIVITY);
		}

		Iterator<Activity> itr = mStack.iterator();
		while (itr.hasNext()) {
			Activity temp = itr.next();
			if (temp instanceof HIMSMenuActivity) {
				menuActivity = (HIMSMenuActivity) temp;
			}
		}

	}



	/**
	 * Dispatches on msg.what: 7 goes to a CameraActivity on top, the two socket codes connect or
	 * disconnect the stream, 6 and 8 go to updateState, and joystick key-up either reopens the
	 * video list or becomes a key event.
	 */
	static public void notifyState(Message msg) {
		if (7 == msg.what) {
			if (mThis.getCurrentActivity() instanceof CameraActivity) {
				((VideoActivity) mThis.getCurrentActivity())
						.sendScokEvent(msg);
			}
		}else if (HimsStreemManager.DECODE_SOCKET_CONNECT == msg.what) {
			HIMSApplication.mStreemManager.connectSock();
		} else if (HimsStreemManager.DECODE_SOCKET_DISCONNECT == msg.what) {
			// A disconnect during stop is ignored. Otherwise the stream socket is dropped and the
			// current activity shows the disconnect dialog.
			if (!mThis.mExit) {
				HIMSApplication.mStreemManager.disConnectSock();
				HimsUtils.showDlg(HimsUtils.getString(R.string.dissconnect_ebot_msg),
						mThis.getCurrentActivity(), true);
			}
		}  else if (6 == msg.what
				|| 8 == msg.what) {
			updateState(msg);
		} else if (HIMSValues.VAL_JOYSTICK_KEY_UP == msg.what) {
			// While media is playing, key-up returns to VideoListActivity with CLEAR_TOP, so
			// activities above an existing instance are closed.
			if (HIMSApplication.getMediaPlayOn()) {
				Intent intent = new Intent();
				intent.setClass(getContext(), VideoListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getCurrentActivity().startActivity(intent);
			} else {
				
				// On the camera and Lite views, joystick keys are not turned into key events.
				if( (mThis.getCurrentActivity() instanceof CameraActivity) || (mThis.getCurrentActivity() instanceof LiteBasicActivity) || (mThis.getCurrentActivity() instanceof LiteAdvanceActivity) )
					return;
				mThis.mKeyEventManager.makeKeyEvent(msg.arg1, msg.arg2);
			}
		}

	}
	

	public void setSplashContext(SplashActivity splash) {
		splashContext = splash;
	}
	
	/**
	 * Handed to the HIMSClient in init; stays null unless setSplashContext runs first.
	 */
	Context splashContext = null;
	
	static public void updateState(Message msg) {
		// msg.obj must be a HIMSPacket, and getData1 picks the branch. Except for the menu-change
		// and contrast branches, which return early, the message is then also passed to the
		// current activity if it is a VideoActivity.
		HIMSPacket pack = (HIMSPacket) msg.obj;

		if (pack == null) {
			Log.e(TAG, "updateState packet null");
			return;
		}

		// 1.카메라 모드 변경
		if (pack.getData1() == HIMSValues.VAL_ETC_CAMERA_MODE_CHANGE) {
			// Value 2 is not stored as CameraMode. Value 3 is stored and also sets
			// CAMERA_MODE_CHANGING to 1, while 0 or 1 resets it to 0. On anything but the EBot
			// version, the stack is unwound to the camera screen.
			if (pack.getValue0() != 2) {
				HimsOptionManager.setData("CameraMode",
						pack.getValue0());

				if (HIMSApplication.getVersion() != HIMSValues.VER_EBOT) {
					mThis.moveActivity(HIMSValues.VAL_MOVE_CAMERA_ACTIVITY);
				}
			}
			
			if (pack.getValue0() == 3)
				CAMERA_MODE_CHANGING = 1;
			else if (pack.getValue0() == 1 || 
					pack.getValue0() == 0)
				CAMERA_MODE_CHANGING = 0;
		}
		// 2. 확대모드 값 변경
		else if (pack.getData1() == HIMSValues.VAL_ETC_ZOOM_CHAGNE) {
			HimsOptionManager.setData("ZoomLevel",
					pack.getValue0());
		}
		// 3. 색상 변경
		else if (pack.getData1() == HIMSValues.VAL_ETC_COLOR_CHANGE) {
			// Colour changes go through setSelectedColor rather than setData.
			HimsOptionManager.setSelectedColor(pack.getValue0());
		} // 4. 자동스크롤 On/Off
		else if (pack.getData1() == HIMSValues.VAL_ETC_AUTOSCROLL_CHANGE) {
			HimsOptionManager.setData("AutoScroll",
					pack.getValue0());
		} // 5. OCR 상태변경
		else if (pack.getData1() == HIMSValues.VAL_ETC_OCR_CHANGE) {
			// Value 2 is ignored. Value 3 only sets fullsize_ocr and leaves OCRState unchanged.
			// Value 1 clears all three OCR flags and, in OCR field mode 1, asks viewChangeHandler
			// to close the full-size OCR view. Every value other than 2 and 3 is stored as
			// OCRState.
			if (pack.getValue0() != 2) 
			{
				if(pack.getValue0() == 3)
				{
					fullsize_ocr = true;
				}
				else
				{
					if( pack.getValue0() == 1 )
					{
						fullsize_ocr = false;
						continuous_ocr = false;
						fullsize_ocr_preview = false;
						if( HimsOptionManager.getIntValue("OCRFieldMode") == 1 ) {
							Message.obtain(viewChangeHandler, 1).sendToTarget();
						}
					}
					HimsOptionManager.setData("OCRState", pack.getValue0());
				}
			}
		} 
		// 6. 접속 시작
		else if (pack.getData1() == HIMSValues.VAL_ETC_EBOT_VERSION) {
			// Once the device reports its version, the file option request is sent.
			HIMSApplication.setVersion((byte) pack.getValue0());

			HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(R.integer.file_option_id);
			PacketFiles.sendPack(ptl);
		} 
		// 7. 설정메뉴 닫기
		 
		else if (pack.getData1() == HIMSValues.VAL_ETC_MENU_CHANGE) {
			// Value 0 opens the menu unless it is already on top or the device is Lite Basic.
			if (pack.getValue0() == 0) {
				if( !(mThis.getCurrentActivity() instanceof HIMSMenuActivity) )
				{
					if( getVersion() != HIMSValues.VER_EBOT_LITE_BASIC)
						HIMSApplication.startMenuActivity();
				}		
			}

			// Returns before the trailing pass-through, so the viewer does not get this message.
			return;

		} // 8. 플랙락 On/Off
		else if (pack.getData1() == HIMSValues.VAL_ETC_FOCUS_LOCK_CHANGE) {
			HimsOptionManager.setData("FocusLock", pack.getValue0());
		}
		// 9. 화면 프리즈 On/Off
		else if (pack.getData1() == HIMSValues.VAL_ETC_FREEZE_CHANGE) {
			HimsOptionManager.setData("CameraFreeze",
					pack.getValue0());
		} 
		else if (pack.getData1() == HIMSValues.VAL_ETC_EBOT_CONTRAST_CHANGE) {
			// A failure here, such as a current activity that is not a VideoActivity, is only
			// logged. The early return keeps the message from being sent to the viewer a second
			// time.
			try {
				HimsOptionManager.setContrast(pack.getValue0() );
				((VideoActivity) mThis.getCurrentActivity()).sendScokEvent(msg);
			} catch (Exception e) {
				HimsUtils.log(e.toString());
			}

			return;
		 
		}else if (pack.getData1() == HIMSValues.VAL_ETC_EBOT_NOT_ENOUGH_MEMORY) {
			
			
			// Value 0 reports low memory. Value 1 reports a missing SD card and, if continuous OCR
			// was running, falls back to full-size OCR, leaving the screen to continuousHandler in
			// field mode 1.
			if(pack.getValue0()==0)
			{
				HimsUtils.showDlg(HimsUtils.getString(R.string.dlg_not_enough_memory_msg),
						mThis.getCurrentActivity(), false);
			}
			else if(pack.getValue0()==1)
			{
				HimsUtils.showDlg(HimsUtils.getString(R.string.dlg_no_sdcard),
						mThis.getCurrentActivity(), false);
			
				if( continuous_ocr )
				{
					fullsize_ocr = true;
					continuous_ocr = false;
					
					if( HimsOptionManager.getIntValue("OCRFieldMode") == 1 ) {
						Message.obtain(continuousHandler).sendToTarget();//after error dialog, change view to OCR preview
					}
				}
			}
		}
		else if (pack.getData1() == HIMSValues.VAL_ETC_VOICE_GUIDE_CHANGE) 
			HimsOptionManager.setData("VoiceGuide", pack.getValue0());
		else if (pack.getData1() == HIMSValues.VAL_ETC_TTS_VOLUME_CHANGE) {
			// The incoming volume is stored, copied to the adapter's seek bar when that bar
			// exists, and the menu fragment is rebuilt while the voice setting page is open.
			HimsOptionManager.setData("TTSVolume",
					pack.getValue0());
	        if(MarkerAdapter.volumeSeekBar==null) Log.i("MarkerAdapter.volumeSeekBar","NULL");
	        else {
	        	Log.i("MarkerAdapter.volumeSeekBar","NOT NULL");
	        	SeekBar sb = (SeekBar) MarkerAdapter.volumeSeekBar;
	        	Log.i("MarkerAdapter.volumeSeekBar",sb.getProgress()+"|"+sb.getId());
	        	sb.setProgress(pack.getValue0());
	        }
	        if( VoiceSettingOn == 1 && createdMenuActivity != null)
	        {
				((HIMSMenuActivity) createdMenuActivity).changeFragment();
	        }
		}
		else if(pack.getData1() == 14)
		{
			
		}
		else if(pack.getData1() == HIMSValues.VAL_ETC_CAMERA_PREVIEW_CHANGE)
		{
			
		}
		else if (pack.getData1() == HIMSValues.VAL_ETC_MODE_CHANGE) {
			// MODE_CHANGING is true only for value 1; every other value clears it.
			if (pack.getValue0() == 1) {
				MODE_CHANGING = true;
			} else {
				MODE_CHANGING = false;
			}
		}
		else if (pack.getData1()==HIMSValues.VAL_ETC_CONTRAST)
	    {

	    }
		else if (pack.getData1()==HIMSValues.VAL_ETC_COUNTRY_CODE)
	    {
			// Stored one higher than received: a packet value of 0 is saved as CountryCode 1.
			HimsOptionManager.setData("CountryCode", pack.getValue0()+1);

	    }
		else if (pack.getData1() == HIMSValues.VAL_ETC_BATTERY_STATUS)
		{
			// A level of 5 or below uses the shutdown text, and pressing Ok then kills the
			// process. Above 5 the warning is only shown.
			AlertDialog.Builder builder = new AlertDialog.Builder(HIMSApplication.getCurrentActivity());
			builder.setTitle("Low battery");
			
			final AlertDialog dlg;
			final int value = pack.getValue0();
			
			if(value<=5)
			{
				builder.setMessage(String.format(HimsUtils.getString(R.string.low_battery_shutdown), pack.getValue0()));
			}
			else
			{
				builder.setMessage(String.format(HimsUtils.getString(R.string.low_battery), pack.getValue0()));
			}
			
			dlg = builder.create();
			
			
			builder.setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int whichButton) {

			          dlg.dismiss();
			          
			          if(value<=5)
			          {
			        	  android.os.Process.killProcess(android.os.Process.myPid());
			        	                	  
			          }
			      }
			    });
			builder.show();
		}
		else if (pack.getData1() == HIMSValues.VAL_ETC_CONTINUOUS_OCR)
		{
			// Values 0, 1, 2, 3 and 15 drive continuous OCR; any other value is ignored.
			switch(pack.getValue0())
			{
			// Ends continuous OCR: OCRState goes back to 1 and the full-size OCR view is closed
			// through the handler.
			case 0:
				HimsOptionManager.setData("OCRState",
						 1);
				Message.obtain(viewChangeHandler, 1).sendToTarget();//re-Rec View
				fullsize_ocr = false;
				continuous_ocr = false;
				
				break;
			// Starts continuous OCR and gives the shared video view an OCR touch handler bound to
			// the current activity.
			case 1:
				fullsize_ocr = false;
				continuous_ocr = true;
				mVideoView.setTouchEvent(new OCRTouchEvent(getCurrentActivity()));
				break;
			// Pauses continuous OCR and asks the user, by speech and dialog, whether to stop it.
			// Cancel resumes; Ok sets OCRState to 0 and sends the analyze request. Both hide the
			// control menu.
			case 2:
				
				// The stop packet is sent first, then 50 ms pass on this thread before the TTS
				// prompt is sent.
				PacketEtc.sendPackVal(HimsProtocolManager.getProtocolRes(R.integer.ocr_continuous_stop));
				try {
					Thread.sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				PacketOptions.sendTTS(HimsUtils.getString(R.string.WantToStopOCR));
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(HIMSApplication.getCurrentActivity());
				dialog.setTitle(HimsUtils.getString(R.string.WantToStopOCR));
				dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PacketEtc.sendPackVal(HimsProtocolManager.getProtocolRes(R.integer.ocr_continuous_resume));
			    		Message.obtain(viewChangeHandler, 0).sendToTarget();
					}
				});
				dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
			    		
						HimsOptionManager.setData("OCRState", 0); // OCR스테이트 변경해줘야 한다
			    		fullsize_ocr = false;
			    		continuous_ocr = true;
			    		PacketEtc.sendPackVal(HimsProtocolManager.getProtocolRes(R.integer.ocr_continuous_analyze));
						Message.obtain(viewChangeHandler, 0).sendToTarget();
					}
				});
				dialog.show();
			
				break;
			// Asks whether to view the result. Cancel, if any OCR is active, closes full-size OCR
			// and turns continuous mode off. Ok sends the view request. Each then clears the flags
			// and sets OCRState.
			case 3:
				PacketOptions.sendTTS(HimsUtils.getString(R.string.WantToPlayOCR));
				dialog = new AlertDialog.Builder(HIMSApplication.getCurrentActivity());
				dialog.setTitle(HimsUtils.getString(R.string.WantToPlayOCR));
				dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(fullsize_ocr || continuous_ocr)
						{
							Message.obtain(viewChangeHandler, 1).sendToTarget();
							fullsize_ocr = false;
							continuous_ocr = false;
							PacketEtc.sendPackVal(HimsProtocolManager.getProtocolRes(R.integer.ocr_continuous_off));
							
							// A new Handler binds to the clicking thread's looper, so this
							// runnable with zero delay runs on a later turn of that loop, after
							// the close request already queued to viewChangeHandler.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Message.obtain(viewChangeHandler, 0).sendToTarget();
									HimsOptionManager.setData("OCRState", 1);
								}
							}, 0);
						}
					}
				});
				dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						PacketEtc.sendPackVal(HimsProtocolManager.getProtocolRes(R.integer.ocr_continuous_view));
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								fullsize_ocr = false;
								continuous_ocr = false;
								Message.obtain(viewChangeHandler, 0).sendToTarget();
								HimsOptionManager.setData("OCRState", 0);
							}
						}, 0);
					}
				});
				dialog.show();
				break;
			// Same shutdown as Cancel in case 3, but with no check of the OCR flags: close
			// full-size OCR, send off, then hide the menu and set OCRState to 1 on a later loop
			// turn.
			case 15:
				Message.obtain(viewChangeHandler, 1).sendToTarget();
				fullsize_ocr = false;
				continuous_ocr = false;
				PacketEtc.sendPackVal(HimsProtocolManager.getProtocolRes(R.integer.ocr_continuous_off));
				
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Message.obtain(viewChangeHandler, 0).sendToTarget();
						HimsOptionManager.setData("OCRState", 1);
					}
				}, 0);
				break;
			default:
				break;
			}
		}
		else if (pack.getData1() == 37)
		{
			// Each value only sets its disable flag; nothing in this class clears these flags.
			switch(pack.getValue0())
			{
			case 0:
				distance_disable = true;
				break;
			case 1:
				ocr_disable = true;
				break;
			}
		}

		// for Viewer
		if (mThis.getCurrentActivity() instanceof VideoActivity)
			((VideoActivity) mThis.getCurrentActivity()).sendScokEvent(msg);
		
	}

	/**
	 * Runs on the queue's thread. The packet is wrapped in a Message whose what stays 0 and handed
	 * to RecvThread; after stop it is dropped.
	 */
	@Override
	public void onSocketListener(HIMSPacket pack) {
		if (mRecvThread != null) {
			Message msg = Message.obtain();
			msg.obj = pack;
			mRecvThread.fireEvent(msg);
		}
	}

	/**
	 * Worker thread with its own Looper, so packets are processed one at a time and in arrival
	 * order, off the thread that receives them.
	 */
	public class RecvThread extends Thread {

		Handler mRecvHandler;
		Looper myLooper;
		boolean mRun = true;

		/**
		 * mRecvHandler is only assigned here, so fireEvent works only after the thread has reached
		 * this point.
		 */
		public void run() {
			Looper.prepare();
			mRecvHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (mRun)
						ProcessHimsPack.processPack((HIMSPacket) msg.obj);
				}
			};

			myLooper = Looper.myLooper();
			Looper.loop();
		}

		/**
		 * Messages are refused once exit has cleared mRun; any already queued are also skipped by
		 * handleMessage.
		 */
		public void fireEvent(Message msg) {
			if (mRun)
				mRecvHandler.sendMessage(msg);
		}

		/**
		 * Clears mRun before quitting the looper so no more packets are processed, then waits at
		 * most 10 ms for the thread to end.
		 */
		public void exit() {
			try {
				mRun = false;
				myLooper.quit();
				mRecvHandler.getLooper().quit();
				join(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Built when the class loads, so it runs on the looper of that thread. Both cases cast the top
	 * activity and assume the matching screen is in front.
	 */
	public static Handler viewChangeHandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				
				switch(msg.what){
					// Hides the control menu in the view and in the activity's state, then tells
					// the device the menu was closed.
					case 0:
							HIMSApplication.getCurrentActivity().findViewById(R.id.control_menu).setVisibility(View.GONE);
							((VideoActivity)HIMSApplication.getCurrentActivity()).setControlMenu(false);
							PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_close));
						break;
						
					// Leaves full-size OCR on the camera screen.
					case 1:
						
						((CameraActivity)HIMSApplication.getCurrentActivity()).finishFullSizeOCR();
						
						break;
						
				} 
				
			}
			
		};

    /**
     * Used after the SD-card error in continuous OCR. It returns the camera screen to preview,
     * then hides the control menu and tells the device, in the same way as case 0 of
     * viewChangeHandler.
     */
    public static Handler continuousHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
        	((CameraActivity) HIMSApplication.getCurrentActivity()).backToPreviewMode();
        	HIMSApplication.getCurrentActivity().findViewById(R.id.control_menu)
					.setVisibility(View.GONE);
		
			
			((VideoActivity) HIMSApplication.getCurrentActivity())
					.setControlMenu(false);
			PacketEtc
					.sendPack(HimsProtocolManager
							.getProtocolRes(R.integer.ebot_control_menu_close));
        }

    };
}
