/*
 * Handles Wi-Fi notices: a data1 of 2 turns video on in HIMSApplication, any other value is
 * ignored, and the packet is cleared either way.
 */
package com.velridor.net;

import com.velridor.common.HIMSApplication;

public class ProcessWiFi {

    public static final byte VAL_WIFI_CONNECT = 0x00;
    public static final byte VAL_WIFI_DISCONNECT = 0x01;
    public static final byte VAL_VIDEO_ENABLE = 0x02;
    

    public static void processPack(HIMSPacket pack) {
	if (pack.getData1() == VAL_VIDEO_ENABLE) {
	    HIMSApplication.setEnableVideo(true);
	}
	pack.clear();
    }
}
