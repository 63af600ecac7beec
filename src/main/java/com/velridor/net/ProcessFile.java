/*
 * Joins a multi-packet file transfer: the first packet carries the file name and the later packets
 * carry the data. mList is a static buffer shared by subclasses that do not declare their own.
 */
package com.velridor.net;

import com.velridor.utils.HimsUtils;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ProcessFile {

    static List<HIMSPacket> mList = new ArrayList<HIMSPacket>();

    public static String parseFileName(HIMSPacket pack){

	String filename ="";

	try {
	    filename = new String (pack.getFileData(), "utf-8");
	} catch (UnsupportedEncodingException e) {
	    e.printStackTrace();
	}	

	// An empty decoded name returns early without calling extractFileName.
	if("".equals(filename)){
	    return "";
	}

	filename = HimsUtils.extractFileName(filename);

	return filename;
    }

    public static byte[] parseFileData(List<HIMSPacket> list){		
	int size = 0;

	// get total size of byte[]
	for (HIMSPacket pack : list) {
	    // Each data packet adds its body length minus the 2 command bytes; packet 1 is skipped
	    // because it holds the name.
	    if(pack.getSN() != 1)
		size = size + pack.getBodyLen() - 2;
	}

	ByteBuffer byteBuffers = ByteBuffer.allocate(size);

	// join byte[];
	for (HIMSPacket pack : list) {
	    if(pack.getSN() != 1)
		byteBuffers.put(pack.getFileData());
	}

	byte[] fileData = byteBuffers.array();

	((Buffer) byteBuffers).clear();

	return fileData;
    }
}
