/*
 * Collects the packets of a file-list transfer in the shared mList and, when the last one arrives,
 * parses its name and data and empties the list.
 */
package com.velridor.net;

public class ProcessFileList extends ProcessFile {
    
    public static void processPack(HIMSPacket pack) {
	
	// A new first packet discards any partial transfer; a one-packet transfer stays in the list
	// until then.
	if(1 == pack.getSN()){
	    mList.clear();
	    mList.add(pack);
	}else if (pack.getPC() == pack.getSN()){
	    mList.add(pack);
	    parsePacket();
	    mList.clear();
	}else{
	    mList.add(pack);
	}
    }
    
    public static void parsePacket(){
	
	//get file name
	String filename = parseFileName(mList.get(0));
	
	//get file data
	byte[] data = parseFileData(mList);
	
    }
}
