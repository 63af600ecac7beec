/*
 * Keeps option key/value pairs in the inherited mMapConfig and persists them to optionFile.txt,
 * falling back to a bundled raw resource when the file does not exist. readFile replaces the map
 * contents, writeFile rewrites the whole file from the map, and savePackList parses incoming bytes
 * and then writes. The init methods reload defaults from other raw resources.
 */
package com.velridor.common;

import android.util.Log;

import com.velridor.ebotviewer.R;
import com.velridor.utils.HimsFileReader;
import com.velridor.utils.HimsFileWriter;
import com.velridor.utils.HimsUtils;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("all")
public class EBotOptionManager extends HimsOptionManager {
	final static String TAG = EBotOptionManager.class.toString();

	@Override
	public void readFile(){
		mMapConfig.clear(); // 기존 데이터 삭제
		HimsFileReader reader = new HimsFileReader(HimsUtils.getHimsFileName("optionFile.txt"));
		if(reader.isExit()){
			// The buffer is sized to the file length, so the chunks from readData must add up to
			// no more than that length.
			ByteBuffer buff = ByteBuffer.allocate((int) reader.getFileLength());
			
			while(true){
				byte[] data = reader.readData();
				if(data == null) break;
				buff.put(data);
			}
			
			String end = buff.toString();
			Log.i(TAG,"end = " + end);
			// The whole backing array is parsed, including any bytes left unfilled.
			parseData(buff.array());	
			buff.clear();
			
			reader.closeFile();
		}else{
			readRawFile(R.raw.optionfile);
			reader.closeFile();
		}
	}
	
	@Override
	public void writeFile(){
		String path = HimsUtils.getHimsFileName("optionFile.txt");
		// The old file is deleted first, so the file ends up holding only the current map entries.
		HimsUtils.deleteFile(path);
		
		HimsFileWriter writer = new HimsFileWriter(HimsUtils.getHimsFileName("optionFile.txt"));
		Iterator<Map.Entry<String, String>> it = mMapConfig.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, String> mapEntry = it.next();
			String strKey = mapEntry.getKey();
			String strValue = mapEntry.getValue();
			
			// Each entry becomes one line, for example key a and value b give
			// "<key>a</key><value>b</value>".
			strKey = String.format("%s%s%s%s%s%s\n", "<key>",strKey,"</key>","<value>",strValue,"</value>");
			
			byte[] data = strKey.getBytes();
			writer.writeData(data);
		}
		
		writer.closeFile();
	}
	
	@Override
	public void savePackList(String filename, byte[] data){
		parseData(data);
		writeFile();
	}
	
	@Override
	public void initOptions(){
		readRawFile(R.raw.option_init);
		setSelectedColor(0);
	}
	
	@Override
	public void initOCR(){
		readRawFile(R.raw.ocr_init);		
	}
	
	@Override
	public void initAll(){
		readRawFile(R.raw.optionfile);
		setSelectedColor(0);
	}
	
}
