/*
 * Surface view that draws bitmap frames on its own looper thread and forwards touches to a
 * swappable gesture handler. addBMP posts a frame to ViewThread, whose handler calls draw to lock
 * the surface canvas, clear it to black, scale the bitmap to screen width and post it.
 * surfaceCreated starts the thread and sets mRun; surfaceDestroyed clears mRun and stops the
 * thread, so frames outside that window are dropped. setVideoLayout sizes the view against the
 * window according to a layout mode.
 */
package com.velridor.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback
{
	private static final String TAG = VideoView.class.toString();

	long mDrawSize =0;
	/**
	 * Static and public; draw renders only once it exceeds 1.
	 */
	public static int keyFrameCnt = 0;
	private ViewThread mThread;
	private SurfaceHolder mHolder;
	private Context mContext;
	
	private float mVideoAspectRatio;
	private int mVideoWidth;
	private int mVideoHeight;
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	
	private HimsTouchEvent mTouch;
	
	private boolean mRun = false;
	
	private float mAspectRatio = 0;
	private int mVideoLayout = 1;

	public VideoView(Context context)
	{
		super(context);

		initView(context);
	}
	
	
	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	    initView(context);
	 }
	
	public VideoView(Context context, AttributeSet attrs) {
	   this(context, attrs, 0);
	   initView(context);
	 }

	public void initView(Context context)
	{
		mContext = context;
		mHolder	= getHolder();
		mHolder.addCallback(this);
	}

	/**
	 * Synchronized swap, in which the previous handler's exit runs before the new one is
	 * installed.
	 */
	public synchronized void setTouchEvent(HimsTouchEvent touch)
	{
		if( mTouch!= null ){
			mTouch.exit();
			mTouch = null;
		}
		mTouch = touch;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	    // getDefaultSize uses the video size only for an UNSPECIFIED spec; AT_MOST and EXACTLY
	    // take the spec size.
	    int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
	    int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
	    setMeasuredDimension(width, height);
	}
	
	public void setVideoLayout(int layout, float aspectRatio)
	{
	    ViewGroup.LayoutParams lp = getLayoutParams();
	    Context context = mContext;
	    DisplayMetrics disp = context.getResources().getDisplayMetrics();
	    int windowWidth = disp.widthPixels;
	    int windowHeight = disp.heightPixels;
	    
	    float windowRatio = windowWidth / (float)windowHeight; 
	    // An aspectRatio at or below 0.01 falls back to mVideoAspectRatio.
	    float videoRatio = aspectRatio <= 0.01 ? mVideoAspectRatio : aspectRatio;
	    mSurfaceHeight = mVideoHeight;
	    mSurfaceWidth = mVideoWidth;
	    
	    if( layout == 0 && mSurfaceWidth < windowWidth && mSurfaceHeight < windowHeight ) { 
	        // 원본 그대로이면서, 원본의 사이즈가 디스플레이 사이즈보다 작을때
	        lp.width = (int)(mSurfaceHeight * videoRatio);
	        lp.height = mSurfaceHeight;
	        
	    } else if( layout == 3 ){
	        // Layout 3 covers the window and overflows one axis. For example, a 1920x1080 window
	        // (ratio 1.78) with a 4:3 video gives 1920x1440.
	        lp.width = (windowRatio > videoRatio) ? windowWidth : (int)(windowHeight * videoRatio);
	        lp.height = (windowRatio < videoRatio) ? windowHeight : (int)(windowWidth / videoRatio);
	    } else {
	        // Layout 2 stretches to the window. Other modes fit inside it, so the same 4:3 video
	        // gives 1440x1080.
	        boolean full = (layout == 2);
	        lp.width = (full || windowRatio < videoRatio) ? windowWidth : (int)(windowHeight * videoRatio);
	        lp.height = (full || windowRatio > videoRatio) ? windowHeight : (int)(windowWidth / videoRatio);
	        
	    }
	    setLayoutParams(lp);
	    // The buffer stays at video size, while the layout size above sets how large it appears.
	    getHolder().setFixedSize(mSurfaceWidth, mSurfaceHeight);
	    
	    Log.d(TAG, mVideoWidth + " "+ mVideoHeight + " " + mVideoAspectRatio + " " +mSurfaceWidth + " "+
	    			mSurfaceHeight+" "+lp.width+" "+lp.height+" " + windowWidth+" "+
	    			windowHeight+" "+windowRatio);
	    
	    mVideoLayout = layout;
	    mAspectRatio = aspectRatio;
	}
		
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The thread is created only if none exists, so repeated creates reuse it.
		if( mThread == null ){
			mThread = new ViewThread(this);
			mThread.start();
		}
		mRun = true;
		setWillNotDraw(false);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// mRun is cleared first so draw stops, and nulling mThread lets the next surfaceCreated
		// start a new thread. The touch handler is exited but kept.
		mRun = false;
		mThread.exit();
		mThread = null;
		if( mTouch!= null )
			mTouch.exit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if( mTouch != null)
			return mTouch.onTouchProcess(event);			

		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		return false;
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
	
	public void addBMP(Bitmap bmp)
	{
		if( mThread != null ){
			mThread.fireEnvet(bmp);
		
		}
	}
	public void removeBMP()
	{
	}
	public boolean isRun()
	{
		return mRun;
	}

	public void draw(Bitmap bmp)
	{
		if(mRun && keyFrameCnt>1){
			Canvas canvas = null;
			try {
				canvas = mHolder.lockCanvas(null);
				synchronized (mHolder) {
					if (canvas != null) {
						Paint	mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
						// Scales uniformly to screen width. For example, a 640x480 bitmap on a
						// 1920-pixel-wide screen is scaled by 3 to 1920x1440.
						float mScale  = mContext.getResources().getDisplayMetrics().widthPixels /(float)bmp.getWidth();
						
						Matrix 	mMatrix = new Matrix();
						mMatrix.postScale(mScale, mScale);

						canvas.drawColor(Color.BLACK);
						canvas.drawBitmap(bmp,mMatrix,mBitmapPaint);
					
					}
				}
			} finally {
				// Unlocking in finally posts the canvas even if drawing throws, so the surface is
				// not left locked.
				if (canvas != null)	{
					mHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	
	}

	public class ViewThread extends Thread {

		private Looper myLooper;
		WeakReference<VideoView> mView;
		boolean mRun= true;
		private Handler mHandler;
		
		public ViewThread(VideoView view) {		
			mView = new WeakReference<VideoView>(view);
		}

		@Override
		public void run(){

			Looper.prepare();
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(mRun)mView.get().draw((Bitmap)msg.obj);
				}
			};
			myLooper = Looper.myLooper();
			Looper.loop();
		}
		
		/**
		 * Uses its own mRun flag, separate from the view's. Frames are dropped while mHandler is
		 * still null before run creates it, and after exit.
		 */
		public void fireEnvet(Bitmap bmp){
			if( mRun ){
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = bmp;
				if( mHandler != null )
					mHandler.sendMessage(msg);
			}
		}

		public void exit()
		{
			try {		
				mRun = false;
				// Quitting the looper ends run, and join then waits at most 10 ms.
				myLooper.quit();
				mHandler.getLooper().quit();
				mHandler = null;
				join(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
		}
	}

}
