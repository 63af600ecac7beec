/*
 * Forwards a key packet's command bytes and body length as an app message, then clears the packet.
 */
package com.velridor.net;

import android.os.Message;

import com.velridor.common.HIMSApplication;

public class ProcessKey {

    public static final byte VAL_KEY_EVENT = (byte) 0x80;

    public static void processPack(HIMSPacket pack) {
	Message message = new Message();
	message.what = pack.getData0();
	message.arg1 = pack.getData1();
	// Only ints are copied into the message, so clearing the packet afterwards leaves the message
	// intact.
	message.arg2 = pack.getBodyLen();

	HIMSApplication.notifyState(message);

	pack.clear();
    }
}
