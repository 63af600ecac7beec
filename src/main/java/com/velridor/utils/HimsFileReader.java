/*
 * Reads a file in chunks of up to 1024 bytes. The constructor opens it only if the path exists, so
 * a missing file leaves mRAF null and readData returns null; closeFile ends reading and can be
 * called more than once.
 */
package com.velridor.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class HimsFileReader {
	private static final String TAG = HimsFileReader.class.toString();
	
	RandomAccessFile mRAF;
	long mFileLength;
	String mFileName;
	public HimsFileReader(String fileName){
		mFileName = fileName;
		if( isExit() ){
			opneFile();
		}
	}
	
	public void opneFile(){
		try {
			mRAF = new RandomAccessFile(mFileName, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isExit(){
		File f = new File(mFileName);
		return f.exists();
	}
	
	/**
	 * File.length reports 0 for a missing path and is read afresh on each call.
	 */
	public long getFileLength(){
		File f = new File(mFileName);
		return f.length();
	}
	
	 public byte[] readData(){
		 byte[] result = null;
		 byte[] temp = null;
		 try {
			if( mRAF == null ){
				return result;
			}
			
			temp = new byte[1024];
			int nReadLen = mRAF.read(temp, 0, temp.length);
			if( nReadLen < 0 ){
				return result;
			}else if ( nReadLen != 1024 ){
				result = new byte[nReadLen];
				System.arraycopy(temp, 0, result, 0, nReadLen);
				return result;
			}
			
			return temp;
						
		} catch (IOException e) {
			try {
				mRAF.close();
				mRAF = null;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return temp;
	 }
	 
	 public void closeFile(){
		 try {
			 if( mRAF != null ){
				 mRAF.close();
				 mRAF = null;
			 }			 
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	 }

}
