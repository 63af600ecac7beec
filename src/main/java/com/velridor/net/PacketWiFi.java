/*
 * Builds Wi-Fi command packets from a protocol entry and queues them with
 * HIMSApplication.addHimsPack: length 2 carries only the two command bytes, length 3 adds one
 * value byte.
 */
package com.velridor.net;

import com.velridor.common.HIMSApplication;
import com.velridor.model.HIMSProtocol;

public class PacketWiFi {

    private static final String TAG = PacketWiFi.class.toString();

    public static void sendPack(HIMSProtocol protocol) {
	HIMSPacket packet = new HIMSPacket();
	packet.setPack(2, protocol.getData0(), protocol.getData1());

	HIMSApplication.addHimsPack(packet);
    }

    public static void sendPack(HIMSProtocol protocol, byte value) {
	HIMSPacket packet = new HIMSPacket();
	packet.setPack(3, protocol.getData0(), protocol.getData1(), value);

	HIMSApplication.addHimsPack(packet);
    }
}
