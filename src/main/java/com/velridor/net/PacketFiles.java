/*
 * Builds file-related packets from a protocol's two data bytes, optionally followed by a file name
 * and a count, and queues each through HIMSApplication.addHimsPack.
 */
package com.velridor.net;

import com.velridor.common.HIMSApplication;
import com.velridor.model.HIMSProtocol;

public class PacketFiles {
	private static final String TAG = PacketFiles.class.toString();
	
	public static void sendPack(HIMSProtocol ptl){
		HIMSPacket packet = new HIMSPacket();
		packet.setPack(2, ptl.getData0(), ptl.getData1());
		HIMSApplication.addHimsPack(packet);
		
	}
	

	public static void sendPack(HIMSProtocol ptl, byte[] fileName) {
		HIMSPacket packet = new HIMSPacket();
		packet.sendFileData(ptl.getData0(), ptl.getData1(), fileName);
		HIMSApplication.addHimsPack(packet);
	}
	public static void sendPack(HIMSProtocol ptl, byte[] fileName, short count) {
		HIMSPacket packet = new HIMSPacket();
		// sendDeleteFile places the count before the name, at body offset 2.
		packet.sendDeleteFile(ptl.getData0(), ptl.getData1(), fileName, count);
		HIMSApplication.addHimsPack(packet);
	}

}
