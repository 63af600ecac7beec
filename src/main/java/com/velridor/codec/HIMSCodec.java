/*
 * Abstract base for the audio and video decoders. Subclasses supply InitLib and decode and may
 * override decodeAudio, readFile, stop and setView, whose defaults do nothing or return null or
 * -1. It holds the state they share: the init flag reported by getState, a decoded-frame counter,
 * the picture size, and the key-frame and capture flags.
 */
package com.velridor.codec;

import android.graphics.Bitmap;

import com.velridor.net.Packet;
import com.velridor.player.VideoActivity;

public abstract class HIMSCodec {
	private static final String TAG = HIMSCodec.class.toString();
		
	/**
	 * Decoders call System.gc() whenever their frame counter reaches a multiple of this value.
	 */
	protected static int GC_CLEAR_SIZE = 54000 ; //30 * 60 * 30
	
	protected boolean mInit=false;
	protected boolean mKeyFrame = false;
	protected VideoActivity mActivity = null; 
	protected long mFrameSize = 0; //解码帧数
	
	private boolean	mCaptureBitmap	= false;		//是否需要抓图
	
	public int mWidth = 0 ;
	public int mHeight = 0 ;
	 
	public boolean getCaptureBitmap(){
		return mCaptureBitmap ;
	}

	public void setCaptureBitmap(boolean capture){
		mCaptureBitmap = capture ;
	}
	
	public HIMSCodec() {
		super();
	}

	public HIMSCodec(VideoActivity activity) {
	    this.mActivity = activity;
	 }

	abstract public  int InitLib() ;
	
	abstract public Bitmap decode(byte[]nal) ;
	
	public byte[] decodeAudio(byte [] aac){
		return null;
	}

	public int readFile(Packet pack){
		return -1 ;
	}
	
	public void stop(){
		
	}
	

	public void setView(VideoActivity activity) {
	}
	
	public boolean getState(){
		return mInit ;
	}

	public boolean getKeyFrame(){
		return mKeyFrame;
	}

	public void setKeyFrame(boolean keyFrame){
		this.mKeyFrame=keyFrame;		
	}
}
