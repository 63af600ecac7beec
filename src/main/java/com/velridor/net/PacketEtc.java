/*
 * Wraps each short protocol command in a HIMSPacket and hands it to HIMSApplication.addHimsPack
 * for sending. The methods differ only in body length and in how many protocol values they copy
 * into the body.
 */
package com.velridor.net;

import com.velridor.common.HIMSApplication;
import com.velridor.model.HIMSProtocol;

public class PacketEtc {
	private static final String TAG = PacketEtc.class.toString();
	
	public static void sendPackEtc(HIMSProtocol ptl){
		HIMSPacket packet = new HIMSPacket();
		// A five-byte body: setPack fills it from offset 0, and any byte it does not write stays
		// zero.
		packet.setPack(5, ptl.getData0(), ptl.getData1(),ptl.getVal0(), ptl.getVal1());
		HIMSApplication.addHimsPack(packet);
	}
	public static void sendPack(HIMSProtocol ptl){
		HIMSPacket packet = new HIMSPacket();
		packet.setPack(2, ptl.getData0(), ptl.getData1());
		HIMSApplication.addHimsPack(packet);
	}
	public static void sendPack(HIMSProtocol ptl, byte val1){
		HIMSPacket packet = new HIMSPacket();
		packet.setPack(4, ptl.getData0(), ptl.getData1(), ptl.getVal0(), val1);
		HIMSApplication.addHimsPack(packet);
	}
	public static void sendPackVal(HIMSProtocol ptl){
		HIMSPacket packet = new HIMSPacket();
		packet.setPack(3, ptl.getData0(), ptl.getData1(), ptl.getVal0());
		HIMSApplication.addHimsPack(packet);
	}

}
