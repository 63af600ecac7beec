/*
 * Decodes H.264 in native code into Android bitmaps. InitLib starts the native player, sizes two
 * RGB_565 bitmaps from the SPS in H264Parser, and opens the native codec with the stream header.
 * decode prefixes each NAL unit with a start code and renders it into one of those bitmaps. stop
 * recycles the bitmaps and closes the codec.
 */
package com.velridor.codec;

import android.graphics.Bitmap;
import android.util.Log;

import com.velridor.jcodec.IsoBufferWrapperImpl;
import com.velridor.jcodec.SeqParameterSet;
import com.velridor.player.NativeCall;
import com.velridor.player.VideoActivity;
import com.velridor.utils.H264Parser;

import java.io.IOException;

public class SoftCodec extends HIMSCodec {

	private static final String TAG = SoftCodec.class.toString();
	Bitmap[] mBmp;	
	
	long mIdx = 0 ;
	
	final int MAX_BITMAP_BUFFER = 2 ;
	
	public SoftCodec() {
		super();
	}

	public SoftCodec(VideoActivity activity) {
        super(activity);
 	}
 
	@Override
	public int InitLib() {
		
		int iRted 	= 0;
			
		Log.i(TAG, "set video width 000 = "+mInit);
		// Calls that come after initialization return 0, and mInit is set only after openCodec
		// succeeds.
		if(!mInit){
			//h264
			int iErr = NativeCall.initBasicPlayer();
			if(iErr < 0){
				iRted = -1;
				Log.i(TAG, "set video width 111= "+mWidth+" height = "+mHeight);
			}else{
				
				byte[] header =  H264Parser.getHeader() ;
		        // Byte 0 of mSPS is dropped before parsing; width and height are macroblock counts
		        // times 16, so fields 119 and 67 give 1920x1088.
		        byte[] sps_buffer = new byte[H264Parser.mSPS.length-1];
		        System.arraycopy(H264Parser.mSPS, 1, sps_buffer, 0, sps_buffer.length); 
		        Log.i(TAG, "set video width 222= "+mWidth+" height = "+mHeight);
		        IsoBufferWrapperImpl buf = new IsoBufferWrapperImpl(sps_buffer);
		        try{		
			        SeqParameterSet seq = SeqParameterSet.read(buf);
			        mWidth=(seq.pic_width_in_mbs_minus1+1)*16;
			        mHeight=(seq.pic_height_in_map_units_minus1+1)*16;
			        
			        mBmp = new Bitmap[MAX_BITMAP_BUFFER] ;
			        
					for(int i = 0 ; i < MAX_BITMAP_BUFFER; i ++){
						mBmp[i] = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
					}					
			        Log.i(TAG, "set video width = "+mWidth+" height = "+mHeight);
		        }catch(IOException e){
		        	e.printStackTrace();
		        }  
		        
		        // openCodec runs even if SPS parsing threw, using the dimensions held from before.
		        iErr = NativeCall.openCodec(mWidth, mHeight, header) ;
				if(iErr < 0){
					iRted = -1;
				}else{
					mInit=true;
				}
			}
		}

		return iRted;
	}

	@Override
	public Bitmap decode(byte[] nal) {
		
		Bitmap bmp = null ;
		if(mInit){
			byte[] buf = new byte[nal.length+4];
			buf[0] = buf[1] = buf[2] = 0;
			buf[3] = 1;
	        System.arraycopy(nal, 0, buf, 4, nal.length);
			
			// alternate between the two bitmaps
			int idx = (int)(mIdx++ % MAX_BITMAP_BUFFER) ;
			
			int iErr = NativeCall.renderData(mBmp[idx], buf, buf.length) ;
			// On a negative native result null is returned, and the slot still advances.
			if(iErr < 0){
				Log.e(TAG, "decode err : " + iErr ) ;
			}else{
				bmp = mBmp[idx] ;
			}
		}

		return bmp;
	}

	@Override
	public void stop(){
		if (mBmp != null) {
			for (int i = 0; i < MAX_BITMAP_BUFFER; i++) {
				mBmp[i].recycle();
				mBmp[i] = null;
			}
		}
		NativeCall.closeCodec() ;
	}
}
