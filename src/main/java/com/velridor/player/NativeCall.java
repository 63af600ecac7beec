/*
 * Declares static native entry points for codec, audio and bitmap work, all implemented in the
 * library basicplayer.
 */
package com.velridor.player;

import android.graphics.Bitmap;

public class NativeCall {

	static {
		// Runs once at class initialization; a missing library throws UnsatisfiedLinkError,
		// failing every native call.
		System.loadLibrary("basicplayer");
	}

	public native static int getMovieWidth();
	public native static int getMovieHeight();
	public native static int renderData(Bitmap bmp, byte[] data, int size);	
	public native static void closeCodec();
	public native static int openCodec(int width, int height, byte[] info);
	public native static void testDeode();
	public native static int testAudio();
	public native static int openAudio(int nFreq, int nChannel, int audioTypeFlag);
	public native static void closeAudio();
	
	/**
	 * 호출성공시 수신된 정보를 디코딩 여기서는 음성으로 변형됨..
	 * @param data
	 * @return
	 */
	public native static byte[] decodeAudioData(byte[] data, int size);
	
	public native static int initBasicPlayer();
	
	
}
