/*
 * Decodes H.264 with the platform MediaCodec and renders frames straight onto a Surface instead of
 * returning bitmaps. InitLib reads the picture size from the SPS held by H264Parser, configures a
 * video/avc decoder with the SPS and PPS as codec-specific data, and starts it. decode then feeds
 * one NAL unit per call and drains ready output to the surface. The Surface must be set before
 * InitLib, because configure binds it once.
 */
package com.velridor.codec;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.velridor.jcodec.IsoBufferWrapperImpl;
import com.velridor.jcodec.SeqParameterSet;
import com.velridor.player.VideoActivity;
import com.velridor.utils.H264Parser;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(16)
public class CopyOfHardwareCodec extends  HIMSCodec {

    final static String TAG = CopyOfHardwareCodec.class.toString();

    MediaCodec mCodec;
    Surface mSurface;

    ByteBuffer[] mInputbuffers = null;
    ByteBuffer[] mOutputbuffers = null;
    
    public CopyOfHardwareCodec(Surface surface){
        this.mSurface=surface;
    }

    public CopyOfHardwareCodec(Surface surface,VideoActivity activity){
        super(activity);
        this.mSurface=surface;
    }

    @Override
    @TargetApi(16)
    public int InitLib() {
        // Calls after a successful start return 0 without touching the codec.
        if(mInit){
            return  0;
        }
        if(mSurface==null){
        	Log.e(TAG, "video w ="+mWidth+" h="+mHeight+" surface = "+mSurface);
            return  -1;
        }

		Log.i(TAG, "init lib start");
		
        // Skips byte 0 of mSPS, so the parser starts at the byte after it.
        byte[] sps = new byte[H264Parser.mSPS.length-1];
        System.arraycopy(H264Parser.mSPS,1,sps,0,sps.length);
        IsoBufferWrapperImpl buf = new IsoBufferWrapperImpl(sps);
        try{		
	        SeqParameterSet seq = SeqParameterSet.read(buf);
	        // Sizes come in 16-pixel macroblocks: a width field of 79 gives (79+1)*16 = 1280 and a
	        // height field of 44 gives 720. On IOException both keep their earlier values, which
	        // are 0 on a new object.
	        mWidth=(seq.pic_width_in_mbs_minus1+1)*16;
	        mHeight=(seq.pic_height_in_map_units_minus1+1)*16;
        }catch(IOException e){
        	e.printStackTrace();
        }  
    	Log.i(TAG, "video w ="+mWidth+" h="+mHeight+" surface = "+mFrameSize);
        try{
            mCodec = MediaCodec.createDecoderByType("video/avc");
        }catch(IOException e){
            // rethrow throws the IOException unchanged without a throws clause; the throw keyword
            // only tells the compiler this path ends here.
            throw rethrow(e);
        }
        MediaFormat format = MediaFormat.createVideoFormat("video/avc",mWidth,mHeight);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(H264Parser.getSPS()));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(H264Parser.getPPS()));
        // For 1280x720 this allows input buffers of 1280*720*3 = 2,764,800 bytes.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,mWidth*mHeight*3);
        mCodec.configure(format, mSurface, null, 0);

        mCodec.start();
        mInputbuffers=mCodec.getInputBuffers();
        mOutputbuffers=mCodec.getOutputBuffers();
        mInit=true;
		
		Log.i(TAG, "init lib end");
        return 0 ;
    }

    public void setView(Surface surface){
    	this.mSurface = surface;
    }
  
    @Override
    public Bitmap decode(byte[] nal) {	
        if(mInit){
            // prepend the Annex B start code 00 00 00 01
            byte[]frame = new byte[nal.length+4];
            frame[0]=frame[1]=frame[2]=0;
            frame[3]=1;
            System.arraycopy(nal, 0, frame,4, nal.length);
            try{
                // A timeout of -1 blocks until an input buffer is free, so this call waits for as
                // long as the decoder holds them all.
                int index=mCodec.dequeueInputBuffer(-1);
                if(index>=0) {
                    ByteBuffer inputBuffer = mInputbuffers[index];
                    inputBuffer.clear();
                    inputBuffer.put(frame);
                    mCodec.queueInputBuffer(index, 0, frame.length, 0, 0);
                }
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // The first wait lasts up to 10000 microseconds; later polls use 0, so the loop
                // ends as soon as nothing is ready.
                int outIndex = mCodec.dequeueOutputBuffer(info, 10000);
                // drain every output that is ready, so the decoder keeps taking input
                while (outIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (outIndex >= 0) {
                        ByteBuffer outputBuffer = mOutputbuffers[outIndex];
                        if (info.size > 0) {
	                        Log.i(TAG, "MediaCodec info size ="+ info.size);
                        }
                        // The buffer is rendered when a surface is set and is released either way,
                        // so the decoder can reuse it.
                        mCodec.releaseOutputBuffer(outIndex, mSurface!= null);
                        outputBuffer.clear();
                    }else if(outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED){
						mOutputbuffers = mCodec.getOutputBuffers();
				    }	
                    // Other status codes, such as a format change, fall through to the next poll.
                    outIndex = mCodec.dequeueOutputBuffer(info, 0);
                }
            }
            catch (Exception e){
            	e.printStackTrace();
            }
            Log.i(TAG, "video decode end = " + mFrameSize) ;
			// The counter advances even when decoding threw, and null is returned because the
			// output went to the surface.
			mFrameSize ++ ;
			if(mFrameSize % GC_CLEAR_SIZE == 0){
				System.gc();
			}
        }
        return null;
    }

    @Override
    public void stop() {
        if(mCodec!=null){
            mCodec.stop();
            mCodec.release();
        }
        mCodec=null;
        Log.d("Enjsoft", "End");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
