/*
 * Queues a save command with a three-byte body: the protocol's two command bytes followed by the
 * caller's type byte.
 */
package com.velridor.net;

import com.velridor.common.HIMSApplication;
import com.velridor.model.HIMSProtocol;

public class SavePacket {

    public static void sendPack(HIMSProtocol protocol, byte type) {
	HIMSPacket packet = new HIMSPacket();

	packet.setPack(3, protocol.getData0(), protocol.getData1(), type);

	HIMSApplication.addHimsPack(packet);
    }
}
