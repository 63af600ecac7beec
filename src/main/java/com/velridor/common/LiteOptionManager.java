/*
 * Loads and saves the Lite option map as tagged key and value lines in a local file. It falls back
 * to bundled raw resources when the file is absent or when defaults are requested.
 */
package com.velridor.common;

import android.util.Log;

import com.velridor.ebotviewer.R;
import com.velridor.utils.HimsFileReader;
import com.velridor.utils.HimsFileWriter;
import com.velridor.utils.HimsUtils;

import java.nio.ByteBuffer;
import java.util.Map;

public class LiteOptionManager extends HimsOptionManager {
	static final String TAG = LiteOptionManager.class.toString();
	@Override
	public void readFile() {
	 
		mMapConfig.clear();
		
		HimsFileReader reader = new HimsFileReader(
				HimsUtils.getHimsFileName("lite_optionFile.txt"));
		ByteBuffer bb = null;
		if(reader.isExit()) {
			// The buffer is sized to the file length up front. Chunks from readData are appended
			// until it returns null, and then the whole array is parsed.
			bb = ByteBuffer.allocate((int)reader.getFileLength());
			while(true) {

				byte[] data = reader.readData();
				if(data == null) 
					break;
				bb.put(data);
			}
			Log.i(TAG,"end = " + bb.toString());
			parseData(bb.array());
			bb.clear();
		} else {
			readRawFile(R.raw.lite_optionfile);
	 	}
		reader.closeFile();
	} 
 
	@Override
	public void writeFile() {
		String strFileName = "lite_optionFile.txt";
		// The old file is deleted first so the writer starts from empty; each map entry becomes
		// one line.
		HimsUtils.deleteFile(HimsUtils.getHimsFileName(strFileName));
		HimsFileWriter writer = new HimsFileWriter(
				HimsUtils.getHimsFileName(strFileName));
		for(Map.Entry<String, String> entry : mMapConfig.entrySet()) {
			String strItem 
			= String.format("%s%s%s%s%s%s\n",
					"<key>",
					entry.getKey(),
					"</key>",
					"<value>",
					entry.getValue(),
					"</value>"
					);
			writer.writeData(strItem.getBytes());
		}
		writer.closeFile(); 
	}
	 
	@Override
	public void savePackList(String filename, byte[] data) {
		// The received data is parsed into the map, and the whole map is then written to the file.
		parseData(data);
		 writeFile();
		
	}
	
	@Override
	public void initOptions() {
		// Both this reset and initAll set the selected color back to index 0 after loading their
		// defaults.
		readRawFile(R.raw.option_init);
		setSelectedColor(0);
	}
	
	@Override
	public void initOCR() {
		readRawFile(R.raw.lite_ocr_init);
	}
	
	@Override
	public void initAll() {
		readRawFile(R.raw.lite_optionfile);
		setSelectedColor(0);
	}	
 
}
