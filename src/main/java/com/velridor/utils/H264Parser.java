/*
 * Holds one H.264 stream's SPS and PPS in static fields and builds byte arrays from them with the
 * four-byte start code 00 00 00 01 in front. parse is fed packets in order: after clear, the first
 * body is stored as the SPS, the second as the PPS, and later ones are left alone. getHeader,
 * getSPS and getPPS need both fields set, so they are usable only after parse has returned 2.
 */
package com.velridor.utils;

import android.util.Log;

import com.velridor.net.Packet;

public class H264Parser {
	private static final String TAG = H264Parser.class.toString();

    
	public static byte[] mSPS ;
    public static byte[] mPPS ;
    static boolean mInitHeader = false;
    static int mStep = 0;
    
    public static byte[] getHeader() {
		// Example: a 10-byte SPS and a 4-byte PPS give 22 bytes, with the second start code at
		// indexes 14 to 17 and the PPS from 18.
		int nHeadLen = mSPS.length + 8 + mPPS.length;
		byte[] temp = new byte[nHeadLen];
		temp[0] = 0x00;
		temp[1] = 0x00;
		temp[2] = 0x00;
		temp[3] = 0x01;
		System.arraycopy(mSPS, 0, temp, 4, mSPS.length);
		temp[4 + mSPS.length] = 0x00;
		temp[5 + mSPS.length] = 0x00;
		temp[6 + mSPS.length] = 0x00;
		temp[7 + mSPS.length] = 0x01;
		System.arraycopy(mPPS, 0, temp, 8 + mSPS.length, mPPS.length);
		return temp;
	}

	public static byte[] getPPS() {
		// Comes to 4 plus the PPS length: the start code and the PPS, nothing more.
		int nHeadLen = 5 + mPPS.length - 1; // 4+1+mPPS.length -1;
		byte[] temp = new byte[nHeadLen];
		temp[0] = 0x00;
		temp[1] = 0x00;
		temp[2] = 0x00;
		temp[3] = 0x01;
		System.arraycopy(mPPS, 0, temp, 4, mPPS.length);
		return temp;
	}

	public static byte[] getSPS() {
		int nHeadLen = 5 + mSPS.length - 1; // 4+1+mSPS.length -1;
		byte[] temp = new byte[nHeadLen];
		temp[0] = 0x00;
		temp[1] = 0x00;
		temp[2] = 0x00;
		temp[3] = 0x01;
		System.arraycopy(mSPS, 0, temp, 4, mSPS.length);
		return temp;
	}

	
    public static byte[] getBody(Packet pk) {
    	// Copies only the first getLen() bytes of the body, while parse copies the whole body
    	// array.
    	byte[] temp = new byte[4 + pk.getLen()];
		System.arraycopy(pk.body, 0, temp, 4, pk.getLen());
		temp[0] = 0x00;
		temp[1] = 0x00;
		temp[2] = 0x00;
		temp[3] = 0x01;
		  return temp;
    }
	
   public static int parse(Packet pk){  	   		
   		byte[] pb = pk.body;
        int nLen = pb.length;

        // Returns 1 for the SPS, 2 for the PPS and 0 once both are held; setState(true) stops
        // capture the same way.
        if (mInitHeader == false) {
                mStep += 1;

                if (1 == mStep) {
                        mSPS = new byte[nLen];

                        System.arraycopy(pb, 0, mSPS, 0, nLen);

                        Log.i(TAG, nLen + " Set SPS = " + mSPS);

                        return 1;
                }
                else if (2 == mStep) {
                        mInitHeader = true;
                        mPPS = new byte[nLen];
                        System.arraycopy(pb, 0, mPPS, 0, nLen);
                          Log.i(TAG, nLen + " Set PPS = " + mPPS);

                          return 2;
                }
        }

        return 0;
    }
   
   public static void clear() {
                mSPS = null; // old sps free memory
                mPPS = null; // old pps free memory

                mStep = 0;
                mInitHeader   = false;
        }
   
   public static void setState(boolean initHeader){
	   mInitHeader = initHeader;
   }
   
   public static boolean getState(){
	   return mInitHeader;
   }
    
}
