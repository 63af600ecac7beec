/*
 * Decodes compressed audio through native calls: InitLib starts the native player and then opens
 * audio, decodeAudio returns PCM bytes for each input buffer, and stop closes audio; video decode
 * always returns null.
 */
package com.velridor.codec;

import android.graphics.Bitmap;
import android.util.Log;

import com.velridor.player.NativeCall;
import com.velridor.player.VideoActivity;

public class AudioSoftwareCodec extends HIMSCodec {

	private static final String TAG = AudioSoftwareCodec.class.toString();

	public AudioSoftwareCodec() {
		super();
	}

	public AudioSoftwareCodec(VideoActivity activity) {
        super(activity);
 	}
 
	@Override
	public int InitLib() {
		
		int iRted 	= 0;

		//aac 
		int iErr = NativeCall.initBasicPlayer();
		// A negative code from either native step makes the result -1, and openAudio runs only
		// after initBasicPlayer succeeds.
		if(iErr < 0){
			iRted = -1;
		}else{
			iErr = NativeCall.openAudio(128000, 44100, 2);
			if(iErr < 0){
				iRted = -1;
			}
		}
		
		return iRted;
	}

	@Override
	public Bitmap decode(byte[] nal) {
		return null;
	}
	
	@Override
	public byte[] decodeAudio(byte[] aac){
		
		byte [] pcm = NativeCall.decodeAudioData(aac, aac.length) ;	
		if(pcm == null){
			Log.e(TAG, "audio decode err : " );
			return null;
		}
		
		// Only successful decodes are counted, and each GC_CLEAR_SIZE-th one triggers System.gc().
		mFrameSize ++ ;
		if(mFrameSize % GC_CLEAR_SIZE == 0){
			System.gc();
		}
	
		return pcm;
	}
	
	
	@Override
	public void stop(){
		NativeCall.closeAudio();
	}
}
