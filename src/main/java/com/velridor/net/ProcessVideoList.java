/*
 * Splits packets after the first by whether their sequence number equals the packet count.
 */
package com.velridor.net;

public class ProcessVideoList {

    public static void processPack(HIMSPacket pack) {
	
	if (1 != pack.getSN()) {
		if (pack.getPC() == pack.getSN()) {
		} else {
		}
	}
	}
}
