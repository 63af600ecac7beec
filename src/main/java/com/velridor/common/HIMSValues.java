/*
 * Gathers the shared constants of the app in one class of static fields with no methods: numeric
 * limits, preference key strings, storage paths, and byte or int codes for menu messages, joystick
 * buttons, touch gestures, language flags and device protocol events. Other code reads these
 * fields directly, so the class holds no logic beyond the few values it computes. FILE_PATH and
 * CAPTUER_FILE are the only values built at runtime, once, when the class is first initialized.
 * Many fields are final and so are compile-time constants, but many others are plain public static
 * fields that any code can reassign.
 */
package com.velridor.common;

import android.os.Environment;

public class HIMSValues
{
	/**
	 * Zoom and scroll upper bounds. As static final primitives they are compile-time constants, so
	 * classes compiled against them copy the value in, and changing one here needs those classes
	 * rebuilt too.
	 */
	public static final int HIMS_IMAGE_ZOOM_MAX = 62;
	public static final int HIMS_CAMEAR_ZOOM_MAX = 62;
	public static final int HIMS_SCROLL_SPEED_MAX = 12;
	
	// 대비 관련
	public static final int HIMS_CONTRAST_MIN = 0;
	/**
	 * If both ends are used as bounds, contrast takes 40 integer steps, from 0 to 39.
	 */
	public static final int HIMS_CONTRAST_MAX = 39;
	
	/**
	 * These preference names are public static but not final, so they are not compile-time
	 * constants and can be reassigned at runtime; every read sees whatever value was last
	 * assigned.
	 */
	public static String PREF_NAME = "HIMS_PREF";
	public static String PREF_BITMAP = "HIMS_BITMAP";
	public static String PREF_EBOT_IP = "HIMS_EBOT_IP";
	public static String PREF_EBOT_PORT = "HIMS_EBOT_PORT";
	public static String PREF_STREEM_IP = "HIMS_STREEM_IP";
	public static String PREF_STREEM_PORT = "HIMS_STREEM_PORT";

	public static final int DECODE_SOFTWARE_CODEC = 1;						// 소프트웨어 H.264 디코딩 모드
	public static final int DECODE_HARDWARE_CODEC = 2;						// 하드웨어 H.264 디코딩 모드
	
	/**
	 * Computed only once, at class initialization, from Environment.getExternalStorageDirectory().
	 * The trailing slash lets file names be appended directly.
	 */
	public static final String FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/android/data/";
	/**
	 * For a storage root R this gives R/android/data/capture.jpg. Like FILE_PATH, it is fixed when
	 * the class is initialized.
	 */
	public static final String CAPTUER_FILE = FILE_PATH+"capture.jpg";

	/**
	 * Bare file names with no directory part; a caller must join them to a folder itself.
	 */
	public static final String OPTIONFILE = "optionFile.txt";
	public static final String LITE_OPTIONFILE = "lite_optionFile.txt";
	
	// Intent Values
	public static final String LIST_POS = "LIST_POS";
	
	// Sub Menu Message
	public static final int HIMS_MSG_OPTION_SUB_MENU = 1;
	/**
	 * The exit message for the option sub menu is 2.
	 */
	public static final int HIMS_MSG_OPTION_SUB_MENU_EXIT = 2;
	
	// Sub OCR Menu Message
	public static final int HIMS_MSG_OCR_SUB_MENU = 3;
	/**
	 * The OCR exit message is also 2, the same as HIMS_MSG_OPTION_SUB_MENU_EXIT, so the value
	 * alone cannot tell the two exits apart, and both cannot be case labels of one switch.
	 */
	public static final int HIMS_MSG_OCR_SUB_MENU_EXIT = 2;
	
	public static final String THUMB_EXT = ".jpg";							// Thumbnail file 확장자
	/**
	 * These are non-final ints. Non-final fields are not constant expressions, so Java will not
	 * accept them as switch case labels; they can only be compared with if tests.
	 */
	public static int VAL_MOVE_CAMERA_ACTIVITY = 1;
	public static int VAL_MOVE_MENU_ACTIVITY = 2;
	
	// EBOT Version
	public static byte VER_EBOT = 0;					// PC 갈릴레오
	public static byte VER_EBOT_LITE_BASIC = 1;			// Basic
	public static byte VER_EBOT_LITE_ADVANCE = 2;		// Advance
	
	// value usge
	public static byte USE_NONE = 0;
	/**
	 * Usage codes run from 0 (none) to 5 without gaps, and like the fields above they are
	 * non-final.
	 */
	public static byte USE_PROTOCOL_DATA = 1;
	public static byte USE_PROTOCOL_VALUE0 = 2;
	public static byte USE_PROTOCOL_VALUE1 = 3;
	public static byte USE_PROTOCOL_VALUE_ALL = 4;
	public static byte USE_EXTERNAL_VALUE = 5;
	
	//조이스틱 핸들러 Message
	public static byte VAL_JOYSTICK_KEY_DWON = 0;
	public static byte VAL_JOYSTICK_KEY_UP = 1;
	
	//조이스틱 버튼
	public static byte VAL_JOYSTICK_UP = 1;
	public static byte VAL_JOYSTICK_DOWN = 2;
	public static byte VAL_JOYSTICK_LEFT = 4;
	public static byte VAL_JOYSTICK_RIGHT = 8;
	/**
	 * ENTER reuses the value 1 of VAL_JOYSTICK_UP, so the two can only be told apart by where the
	 * byte is read from.
	 */
	public static byte VAL_JOYSTICK_ENTER = 1;
	/**
	 * -128 is bit 0x80 in a signed byte. Widened to int it becomes 0xFFFFFF80, so compare (value &
	 * 0xFF) == 0x80 when mixing it with int arithmetic.
	 */
	public static byte VAL_JOYSTICK_MENU = -128;
	public static final String KEY_JOYSTICK_SPEED = "JoyStickSpeed";

	/*===================== Key Define =======================*/
	
	// 초기 정보
	public static final String KEY_SOFTWARE_VERSION = "Info_SW";
	public static final String KEY_EBOT_VERSION = "EBotVersion";
	public static final String KEY_COUNTRY_CODE = "CountryCode";
	public static final String KEY_SERIAL_NUMBER = "Info_SN";
	public static final String KEY_WIFI_AP = "Info_AP";
	public static final String KEY_BATTERY = "Info_Battery";
	public static final String KEY_INCLINATION = "Inclination";
	public static final String KEY_WIFI_PASSWORD = "WiFiPassword";
	public static final String KEY_WIFI_RESOLUTION = "WiFiResolution";
	
	
	// 언어설정
	public static final String KEY_LANGUAGE = "Language";
	/**
	 * Each language is one bit, so a set of languages fits in one int mask. For example, KOREA |
	 * ENGLISH_US | FRENCH is 0x07, and (mask & VAL_LANG_X) != 0 tests one language.
	 */
	public static final int VAL_LANG_KOREA			= 0x01;
	public static final int VAL_LANG_ENGLISH_US		= 0x02;
	public static final int VAL_LANG_FRENCH		  	= 0x04;
	public static final int VAL_LANG_ITALIAN		= 0x08;
	public static final int VAL_LANG_SPANISH		= 0x10;
	public static final int VAL_LANG_GERMAN		 	= 0x20;
	public static final int VAL_LANG_SWEDISH		= 0x40;
	public static final int VAL_LANG_NORWEGIAN		= 0x80;
	/**
	 * The bits do not rise in listing order: DANISH is 0x200 while JAPANSE below it is 0x100, and
	 * SPANISH_MEX at 0x80000 sits between RUSSIAN and CATALAN.
	 */
	public static final int VAL_LANG_DANISH			= 0x200;
	public static final int VAL_LANG_JAPANSE		= 0x100;
	public static final int VAL_LANG_DUTCH_BEL		= 0x400;	// Flemish	
	public static final int VAL_LANG_ENGLISH_UK		= 0x800;	
	public static final int VAL_LANG_ENGLISH_AUS	= 0x1000;	
	public static final int VAL_LANG_ENGLISH_IND	= 0x2000;
	public static final int VAL_LANG_FINNISH		= 0x4000;
	public static final int VAL_LANG_FRENCH_CAN		= 0x8000;
	public static final int VAL_LANG_PORTUGUESE		= 0x10000;
	public static final int VAL_LANG_PORTUGUESE_BRA	= 0x20000;	// Brasilian
	public static final int VAL_LANG_RUSSIAN		= 0x40000;
	public static final int VAL_LANG_CATALAN		= 0x100000;
	public static final int VAL_LANG_CZECH			= 0x200000;
	public static final int VAL_LANG_SPANISH_MEX	= 0x80000;
	public static final int VAL_LANG_GREEK			= 0x400000;
	public static final int VAL_LANG_POLISH			= 0x800000;
	public static final int VAL_LANG_TURKISH		= 0x1000000;
	public static final int VAL_LANG_CHINESE		= 0x2000000;	
	/**
	 * ARABIC at 0x4000000 is bit 26, the highest bit used, so every mask of these flags stays a
	 * positive int.
	 */
	public static final int VAL_LANG_ARABIC			= 0x4000000;	
	
	// TTS 언어 설정
	public static final String KEY_TTS_TYPE = "TTSType";
	public static final String KEY_TTS_SPEED = "TTSSpeed";
	
	// 음성 설정
	public static final String KEY_VOICE_GUIDE = "VoiceGuide";
	public static final String KEY_VOICE_SETTING_TTSVOICE = "TTSVoice";
	/**
	 * This holds the same text, "TTSSpeed", as KEY_TTS_SPEED, so the two keys name one stored
	 * entry in any store where both are used.
	 */
	public static final String KEY_VOICE_SETTING_TTSSPEED = "TTSSpeed";
	public static final String KEY_VOICE_SETTING_TTSPITCH = "TTSPitch";
	public static final String KEY_VOICE_SETTING_TTSVOLUME = "TTSVolume";
	/**
	 * The upper bounds for TTS speed, pitch and volume are 13, 14 and 15.
	 */
	public static final int OCR_VOICE_SETTING_TTSSPEED_MAX = 13;
	public static final int OCR_VOICE_SETTING_TTSPITCH_MAX = 14;
	public static final int OCR_VOICE_SETTING_TTSVOLUME_MAX = 15;
	
	// OCR 설정
	public static final String KEY_OCR_STATE = "OCRState";
	public static final String KEY_OCR_PLAY_STATE = "OCRPlayState";
	public static final String KEY_OCR_LANGUAGE = "OCRLanguage";
	public static final String KEY_OCR_VIEW_MODE = "OCRViewMode";
	public static final String KEY_OCR_FIELD_MODE = "OCRFieldMode";
	public static final String KEY_OCR_DESKEW = "OCRDeskew";
	public static final String KEY_OCR_PERSPECTIVE = "OCRPerspective";
	public static final String KEY_OCR_CONTRAST_DISTANCE = "Distance_OCR_Contrast";
	public static final String KEY_OCR_CONTRAST_NEAR = "Near_OCR_Contrast";
	
	// 시아타입 거리/근거리
	public static final String KEY_CAMERA_MODE = "CameraMode";
	/**
	 * Camera mode codes are non-final bytes: 0 for distance and 1 for near.
	 */
	public static byte VAL_CAMERA_MODE_DISTANCE = 0x00;			// 거리시야
	public static byte VAL_CAMERA_MODE_NEAR = 0x01;				// 근거리시야
	
	//거리,근거리 시아 공통
	public static final String KEY_CAMERA_ZOOM_LEVEL = "ZoomLevel";
	public static final String KEY_CAMERA_FREEZE = "CameraFreeze";
	public static final String KEY_FOCUS_LOCK = "FocusLock";
	
	
	
	// 색상설정
	public static final String KEY_SELECT_COLOR_0 = "Natural_Color";
	public static final String KEY_SELECT_COLOR_1 = "Distance_SelectColor1";
	public static final String KEY_SELECT_COLOR_2 = "Distance_SelectColor2";
	public static final String KEY_SELECT_COLOR_3 = "Distance_SelectColor3";
	public static final String KEY_SELECT_COLOR_4 = "Distance_SelectColor4";
	public static final String KEY_SELECT_COLOR_5 = "Distance_SelectColor5";
	public static final String KEY_SELECT_COLOR_6 = "Distance_SelectColor6";
	public static final String KEY_SELECT_COLOR_7 = "Distance_SelectColor7";
	
	public static final String KEY_SELECT_NEAR_COLOR_1 = "Near_SelectColor1";
	public static final String KEY_SELECT_NEAR_COLOR_2 = "Near_SelectColor2";
	public static final String KEY_SELECT_NEAR_COLOR_3 = "Near_SelectColor3";
	public static final String KEY_SELECT_NEAR_COLOR_4 = "Near_SelectColor4";
	public static final String KEY_SELECT_NEAR_COLOR_5 = "Near_SelectColor5";
	public static final String KEY_SELECT_NEAR_COLOR_6 = "Near_SelectColor6";
	public static final String KEY_SELECT_NEAR_COLOR_7 = "Near_SelectColor7";
	
	/**
	 * DISABLE is 0, NATURAL is 1 and GRAYSCALE is 0x0A, so the codes are not consecutive.
	 */
	public static final byte VAL_COLOR_NATURAL = 0x01;	// 자연색
	public static final byte VAL_COLOR_DISABLE = 0x00;	// 무효
	public static final byte VAL_COLOR_GRAYSCALE = 0x0A;	// 흑백
	
	/**
	 * The rotation check values run START 1, CANCEL 0, CONFIRM 2; they do not follow the order of
	 * the steps.
	 */
	public static final byte VAL_DISTANCE_VIEW_DIRECTION_START = 0x01;		// 회전 체크 시작시
	public static final byte VAL_DISTANCE_VIEW_DIRECTION_CANCEL = 0x00;		// 회전 체크 취소시
	public static final byte VAL_DISTANCE_VIEW_DIRECTION_CONFIRM = 0x02;		// 회전 확인시
	
	public static final String KEY_CURRENT_SELECT_COLOR = "Distance_CurrentSelectColor";
	public static final String KEY_CURRENT_SELECT_NEAR_COLOR = "Near_CurrentSelectColor";
	
	//거리시아 관련
	//마커
	public static final String KEY_DISTANCE_MARKERMODE = "Distance_MarkerMode";
	/**
	 * Marker steps run 0 to 3, and END jumps to 0x0A.
	 */
	public static byte VAL_MARKER_START = 0x00;
	public static byte VAL_MARKER_CANCEL = 0x01;
	public static byte VAL_MARKER_INCREASE = 0x02;
	public static byte VAL_MARKER_DECREASE = 0x03;
	public static byte VAL_MARKER_END = 0x0A;
	//대비
	public static final String KEY_CONTRAST_DISTANCE = "Distance_Contrast";
	/**
	 * Distance contrast uses 3 and 4, and near contrast further down uses 5 and 6, so one byte
	 * gives both the view mode and the contrast level.
	 */
	public static byte VAL_CONTRAST_DISTANCE_NATURAL = 0X03;
	public static byte VAL_CONTRAST_DISTANCE_HIGH = 0X04;
	//퀵버튼
	public static final String KEY_DISTANCE_QUICK_COLOR = "Distance_QuickColor";
	//Marquee
	public static final String KEY_AUTO_SCROLL = "AutoScroll";
	public static final String KEY_AUTO_SCROLL_STATE = "AutoScrollState";
	public static final String KEY_AUTO_SCROLL_DIRECTION = "AutoScrollDirection";
	public static final String KEY_AUTO_SCROLL_SPEED = "AutoScrollSpeed";
	public static final String KEY_AUTO_SCROLL_RANGE = "AutoScrollRange";
	public static final String KEY_AUTO_SPEED = "AutoSpeed";
	//Video
	public static final String KEY_IMAGE_CONTRAST_DISTANCE = "Distance_Image_Contrast";
	public static final String KEY_IMAGE_CONTRAST_NEAR = "Near_Image_Contrast";
	public static final String KEY_IMAGE_ZOOM_LEVEL = "ImageZoomLevel";
	
	//근거리 시야 관련
	//마커
	public static final String KEY_NEAR_MARKERMODE = "Near_MarkerMode";
	//대비
	public static final String KEY_CONTRAST_NEAR = "Near_Contrast";
	public static byte VAL_CONTRAST_NEAR_NATURAL = 0X05;
	public static byte VAL_CONTRAST_NEAR_HIGH = 0X06;
	//퀵버튼
	public static final String KEY_NEAR_QUICK_COLOR = "Near_QuickColor";
	/**
	 * Index i holds the same text as KEY_SELECT_COLOR_(i+1); for example, keyColors[0] equals
	 * KEY_SELECT_COLOR_1, and indices run from 0 to 6. The literals are repeated rather than taken
	 * from those constants, so renaming a key means changing both places. The array is public and
	 * can be changed.
	 */
	public static String[] keyColors = {"Distance_SelectColor1", "Distance_SelectColor2",
		"Distance_SelectColor3", "Distance_SelectColor4","Distance_SelectColor5", "Distance_SelectColor6",
		"Distance_SelectColor7"};
	/**
	 * This is the near-view counterpart: keyNearColors[i] matches KEY_SELECT_NEAR_COLOR_(i+1).
	 */
	public static String[] keyNearColors = {"Near_SelectColor1", "Near_SelectColor2",
		"Near_SelectColor3", "Near_SelectColor4","Near_SelectColor5", "Near_SelectColor6",
		"Near_SelectColor7"};
	
	

	//1 Point Tab Value
	public static final int VAL_1_POINT_TAB = 0x01;
	public static final int VAL_1_POINT_LONG_CLICK = 0x02;
	public static final int VAL_1_POINT_DBOUBLE_TAB = 0x03;
	public static final int VAL_1_POINT_LEFT_START = 0x04;
	public static final int VAL_1_POINT_DRAG_LEFT_CHANGE_COLOR = 0x28;
	public static final int VAL_1_POINT_RIGHT_START = 0x2C;
	public static final int VAL_1_POINT_DRAG_RIGHT_CHANGE_COLOR = 0x29;
	
	// Touch 1Point Drag Value
	public static final byte VAL_1_POINT_DRAG_STOP = 0x0D;
	public static final byte VAL_1_POINT_DRAG_UP = 0x05;
	public static final byte VAL_1_POINT_DRAG_RIGHT = 0x08;
	public static final byte VAL_1_POINT_DRAG_DOWN = 0x06;
	public static final byte VAL_1_POINT_DRAG_LEFT = 0x07;
	public static final byte VAL_1_POINT_DRAG_LEFT_UP = 0x09;
	public static final byte VAL_1_POINT_DRAG_RIGHT_UP = 0x0A;
	public static final byte VAL_1_POINT_DRAG_LEFT_DOWN = 0x0B;
	public static final byte VAL_1_POINT_DRAG_RIGHT_DOWN = 0x0C;
	/**
	 * These three stay in the same code range but are declared int, unlike the byte drag codes
	 * above, so storing them in a byte needs a cast.
	 */
	public static final int VAL_1_POINT_RIGHT_START_UP = 0x0E;
	public static final int VAL_1_POINT_RIGHT_START_DOWN = 0x0F;
	public static final int VAL_1_POINT_FLICK = 0x10;
	
	// 2 Point Tab Value
	public static final int VAL_2_POINT_LONG_CLICK = 0x16;
	public static final int VAL_2_POINT_LONG_CLICK_STOP = 0x17;
	public static final int VAL_2_POINT_DBOUBLE_TAB = 0x15;
	public static final int VAL_2_POINT_DRAG_LEFT = 0x18;
	public static final int VAL_2_POINT_DRAG_RIGHT = 0x19;
	public static final int VAL_2_POINT_DRAG_UP = 0x1A;
	public static final int VAL_2_POINT_DRAG_DOWN = 0x1B;
	public static final int VAL_2_POINT_ZOOM_IN = 0x1C;
	public static final int VAL_2_POINT_ZOOM_OUT = 0x1D;
	public static final int VAL_2_POINT_ZOOM_STOP = 0x1E;
	
	// 3 Point Tab Value
	public static final int VAL_3_POINT_LONG_CLICK = 0x20;
	public static final int VAL_3_POINT_DBOUBLE_TAB = 0x1F;
	public static final int VAL_3_POINT_DRAG_UP = 0x21;
	public static final int VAL_3_POINT_DRAG_DOWN = 0x22;
	public static final int VAL_3_POINT_DRAG_LEFT = 0x23;
	public static final int VAL_3_POINT_DRAG_RIGHT = 0x24;
	
	/*===================== Protocol Define ==================*/
	// EBOT 연결 관련
	public static final byte VAL_DISCONNECT_EBOT = (byte)0xff;
	
	
	// =========================PC 갈릴레오 전용=========================
	/*=================Touch Protocol ==================*/
	//카메라상태
	public static final byte VAL_ETC_CAMERA_STATE = 0x00;
	//자동스크롤상태
	public static final byte VAL_ETC_AUTOSCROLL_STATE = 0x01;
	
	// Touch Input Region
	public static final byte VAL_DRAG_UP = 0x00;
	/**
	 * Drag regions use 0 to 7: the four straight directions first (up 0, down 1, left 2, right 3),
	 * then the four diagonals from 4 to 7.
	 */
	public static final byte VAL_DRAG_RIGHT = 0x03;
	public static final byte VAL_DRAG_LEFT = 0x02;
	public static final byte VAL_DRAG_DOWN = 0x01;
	public static final byte VAL_DRAG_LEFT_UP = 0x04;
	public static final byte VAL_DRAG_RIGHT_UP = 0x05;
	public static final byte VAL_DRAG_LEFT_DOWN = 0x06;
	public static final byte VAL_DRAG_RIGHT_DOWN = 0x07;
	
	// Touch Event
	public static final byte VAL_ETC_ZOOM_CHAGNE = 0x00;
	public static final byte VAL_ETC_COLOR_CHANGE = 0x01;
	public static final byte VAL_ETC_CAMERA_MODE_CHANGE = 0x02;
	public static final byte VAL_ETC_AUTOSCROLL_CHANGE = 0x03;
	public static final byte VAL_ETC_INFORMATION_BATTERY = 0x04;
	public static final byte VAL_ETC_CONNECTION_STATE = 0x05;
	public static final byte VAL_ETC_MENU_CHANGE = 0x05;
	public static final byte VAL_ETC_OCR_CHANGE = 0x04;
	public static final byte VAL_ETC_FOCUS_LOCK_CHANGE = 0x06;
	public static final byte VAL_ETC_FREEZE_CHANGE = 0x07;
	public static final byte VAL_ETC_VOICE_GUIDE_CHANGE = 0x0B;
	public static final byte VAL_ETC_TTS_VOLUME_CHANGE = 0x0D;
	public static final byte VAL_ETC_FIND_VIEW_CHANGE = 0x0C;
	public static final byte VAL_ETC_VIDEO_PLAY_OVER = 0x0E;
	public static final byte VAL_ETC_CAMERA_PREVIEW_CHANGE = 0x0F;
	public static final byte VAL_ETC_MODE_CHANGE = 0x10;
	public static final byte VAL_ETC_CONTRAST = 0x11;
	public static final byte VAL_ETC_COUNTRY_CODE = 0x12;
	
	public static final byte VAL_ETC_LIGHT = 0x13;
	public static final byte VAL_ETC_FOCUS = 0x14;
	public static final byte VAL_ETC_BATTERY_STATUS = 0x18;
	public static final byte VAL_ETC_MOVEMENT = 0x16;
	public static final byte VAL_ETC_IMAGE_SAVED = 0x19;
	public static final byte VAL_ETC_EBOT_VERSION = 0x08;
	/**
	 * NORWAY_VERSION is 0x25, the same as VAL_ETC_EBOT_STATE_REQ below.
	 */
	public static final byte VAL_ETC_NORWAY_VERSION = 0x25;
	public static final byte VAL_ETC_ANGLE = 0x1A;
	public static final byte VAL_ETC_CAMERA_OPERATION = 0x22;
	
	/*============= move activity==============*/
	public static final byte VAL_ETC_MENU = 0x24;
	public static final byte VAL_ETC_OCR = 0x23;
	public static final byte VAL_ETC_IMAGE = 0x21;
	public static final byte VAL_ETC_CAMERA = 0x20;
	public static final byte VAL_ETC_CONTINUOUS_OCR = 0x24;
	
	public static final byte VAL_ETC_EBOT_STATE_REQ = 0x25;
	public static final byte VAL_ETC_EBOT_STATE_CHANGE = 0x26;
	
	
	// EBOT 수정/삭제 완료
	public static final byte VAL_ETC_DELETE_COMPLETE = 0x1C;
	
	// EBOT 용량 오버
	public static final byte VAL_ETC_EBOT_NOT_ENOUGH_MEMORY = 0x0A;
	//EBOT ContrastChange
	public static final byte VAL_ETC_EBOT_CONTRAST_CHANGE = 0x09;
	//EBOT OCRState
	public static final byte VAL_ETC_OCR_STATE = 0x02;
	//OCR OSD값
	public static final byte VAL_ETC_OCR_OSD = 0x17;
	
	/*===================== Protocol Define ==================*/
	// network to file
	public static final byte VAL_MENU_KEY_ON_RES = 0x00;
	/**
	 * The menu key response is 0 for on and 1 for off.
	 */
	public static final byte VAL_MENU_KEY_OFF_RES = 0x01;
	
	public static final byte VAL_WIFI_RES = 0x41;
	
	public static final byte VAL_EBOT_LIST_UPDATE = 0x51;
	
	/**
	 * The file request and response codes are consecutive, 0x30 and 0x31.
	 */
	public static final byte VAL_FILE_REQ = 0x30;
	public static final byte VAL_FILE_RES = 0x31;
	
	/**
	 * The five file response kinds take the consecutive values 1 to 5: list, all thumbnails, one
	 * thumbnail, option file and video.
	 */
	public static final byte VAL_FILE_LIST_RES = 0x01;
	public static final byte VAL_FILE_ALL_THUMB_RES = 0x02;
	public static final byte VAL_FILE_ONE_THUMB_RES = 0x03;
	public static final byte VAL_FILE_OPTIONFILE_RES = 0x04;
	public static final byte VAL_FILE_VIDEO_RES = 0x05;
}
