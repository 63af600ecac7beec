/*
 * Reads a file of records, each a type byte, a length and a payload, through one RandomAccessFile.
 * The expected order is readSPS, then readPPS, then readData until it fails; read runs that whole
 * sequence, logs each record length and closes the file. getHeader, getSPS and getPPS build
 * start-code-prefixed arrays the same way as H264Parser, and stop closes the file so later reads
 * return at once. If the constructor can't open the file, mRAF stays null and every read returns
 * early.
 */
package com.velridor.utils;

import android.os.Environment;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class H264Reader {
	private static final String TAG = H264Reader.class.toString();
	
	public static final String SAMPLE = Environment.getExternalStorageDirectory()
			 + "/audiopacket.dat";
	 
	 RandomAccessFile mRAF;
	 int mLength;
	 static int pos = 0;
	 
	 public H264Reader(String fileName){
		 try {
			mRAF = new RandomAccessFile(fileName, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	 }
	 
	 public byte[] mSPS ;
	 public byte[] mPPS ;
	 
	 public void readSPS(){
		 try {
			if( mRAF == null ){
				return;
			}
			mRAF.readByte();  //skip type byte
			 // Here the length is a full big-endian int from readInt, unlike the masked three-byte
			 // length in readData.
			 int nLen = mRAF.readInt();
			 mSPS = new byte[nLen];
			mRAF.read(mSPS, 0, nLen);
		} catch (IOException e) {
			e.printStackTrace();
		}
	 }
	 
	 public void readPPS(){
		 try {
			if( mRAF == null ){
				return;
			}
			mRAF.readByte();  //skip type byte
			int nLen = mRAF.readInt();
			 mPPS = new byte[nLen];
			mRAF.read(mPPS, 0, nLen);
		} catch (IOException e) {
			e.printStackTrace();
		}
	 }
	 public int readData(ByteBuffer buffer){
		 int nReadLen = -1;
		 try {
			if( mRAF == null ){
				return nReadLen;
			}
			byte dataType = mRAF.readByte();
			
			// Types other than 0 or 1 give -2, apart from the -1 used for no file, a length below
			// 1 or end of file.
			if(dataType<0 || dataType >1){
				return -2;
			}
			
			byte[] len = new byte[4];
			mRAF.read(len,0,4);
			// Only the low 3 bits of len[1] plus len[2] and len[3] count, and len[0] is ignored:
			// 00 01 02 03 gives 65536 + 512 + 3 = 66051, and the largest value is 524287.
			int dataLen = (len[1]&0x07) << 16| (len[2]&0xFF)<<8|(len[3]&0xFF);
			if(dataLen < 1 ){
				return nReadLen;
			}
			byte[] data = new byte[dataLen];
			nReadLen = mRAF.read(data, 0, dataLen);
			if( nReadLen < 0 ){
				return nReadLen;
			}
			
			// The buffer needs at least dataLen bytes remaining, or put throws
			// BufferOverflowException.
			buffer.put(data, 0, data.length);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return nReadLen;
	 }
	 
	 public byte[] readData(){
		 byte[] result = null;
		 byte[] data = null;
		 try {
			if( mRAF == null ){
				return result;
			}
			
			byte dataType = mRAF.readByte();
			
			// The test reduces to dataType != 0, so only type 0 records are returned.
			if(dataType<0 || dataType >1 || dataType != 0 ){
				return result;
			}
			
			byte[] len = new byte[4];
			mRAF.read(len,0,4);
			
			int dataLen = HimsConverter.bigBytetoInt(len);
			
			if(dataLen < 1 ){
				return result;
			}
			data = new byte[dataLen];
			int nReadLen = mRAF.read(data, 0, dataLen);
			if( nReadLen < 0 ){
				return result;
			}
			
			return data;
						
		} catch (IOException e) {
			try {
				mRAF.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return data;
	 }
	 
	 public void read(){
		 if( mRAF == null ){
			 return;
		 }
		 readSPS();
		 readPPS();
		 byte[] temp = null;
		 while( true ){
			 temp = readData();
			 if( temp == null ){
				 break;
			 }else{
				 Log.i(TAG, "read data len : " + temp.length);
			 }
		}
		try {
			mRAF.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	 }
	 
	 public byte[] getHeader() {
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

		public byte[] getPPS() {
			int nHeadLen = 5 + mPPS.length - 1; // 4+1+mPPS.length -1;
			byte[] temp = new byte[nHeadLen];
			temp[0] = 0x00;
			temp[1] = 0x00;
			temp[2] = 0x00;
			temp[3] = 0x01;
			System.arraycopy(mPPS, 0, temp, 4, mPPS.length);
			return temp;
		}

		public byte[] getSPS() {
			int nHeadLen = 5 + mSPS.length - 1; // 4+1+mSPS.length -1;
			byte[] temp = new byte[nHeadLen];
			temp[0] = 0x00;
			temp[1] = 0x00;
			temp[2] = 0x00;
			temp[3] = 0x01;
			System.arraycopy(mSPS, 0, temp, 4, mSPS.length);
			return temp;
		}
		
		public void stop(){
			if( mRAF != null ){
				try {
					mRAF.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mRAF = null;
			}  
		}
}
