/*
 * Writes byte arrays in sequence to one file: the constructor makes the parent directory if needed
 * and opens the file emptied, writeData appends each array, and closeFile ends the output.
 */
package com.velridor.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class HimsFileWriter {
	private static final String TAG = HimsFileWriter.class.toString();
	
	 RandomAccessFile mRAF;
	 String mFileName;
	
	 public HimsFileWriter(String fileName){
		mFileName = fileName;
		
		makeDir(mFileName);
		opneFile();
	 }
	 
	 /**
	  * The argument is ignored and the parent of mFileName is used; mkdir creates only the last
	  * level, and the name must contain a directory part.
	  */
	 public void makeDir(String dirPath){
		 
		 File f = new File(mFileName);
		 
		 String path = f.getParent();
		 File dir = new File(path);
		 if( !dir.exists() ){
				dir.mkdir();
		 }
	 }
	 
	 public void opneFile(){
		try {
			// "rw" does not truncate, so an existing file is cut to nothing before the writes.
			mRAF = new RandomAccessFile(mFileName, "rw");
			mRAF.setLength(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	 }
	 
	 public int writeData(byte[] writeData){
			 try {
				// 0 means no file is open; 1 is returned otherwise, even after a write error
				// closes the file, so later calls return 0.
				if( mRAF == null ){
					return 0;
				}
				mRAF.write(writeData, 0, writeData.length);
							
			} catch (IOException e) {
				try {
					mRAF.close();
					mRAF = null;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			return 1;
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
