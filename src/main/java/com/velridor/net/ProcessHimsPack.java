/*
 * Logs every received packet in hex and dispatches it by data0: file lists and option files (49),
 * device state (37, 38), Wi-Fi (65), keys, and saves (81). A data0 of -1 becomes a
 * socket-disconnect message instead of reaching a handler.
 */
package com.velridor.net;

import android.os.Message;
import android.os.SystemClock;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsStreemManager;
import com.velridor.utils.HimsUtils;

public class ProcessHimsPack {

    public static void processPack(HIMSPacket pack) {
	HimsUtils.logHexRecv(pack.getPack());

	// check the receive pack type
	if (pack.getData0() == 49) {
	    if (pack.getData1() == 1) {
		ProcessFileList.processPack(pack);
	    } else if (pack.getData1() == 4) {
		ProcessOptionFile.processPack(pack);
	    }
	} else if (pack.getData0() == 37) {
	    ProcessEBotState.processPack(pack);
	} else if (pack.getData0() == 38) {
	    ProcessEBotState.processPack(pack);
	} else if (pack.getData0() == 65) {
	    ProcessWiFi.processPack(pack);
	} else if (pack.getData0() == -1) {
	    Message message = new Message();
	    message.what = HimsStreemManager.DECODE_SOCKET_DISCONNECT;
	    HIMSApplication.notifyState(message);
	} else if (pack.getData0() == HIMSValues.VAL_JOYSTICK_KEY_UP) {
	    // Key packets wait 500 ms on the calling thread before being passed on.
	    pauseProcess();
	    ProcessKey.processPack(pack);
	} else if(pack.getData0() == 81){
	    ProcessSave.processPack(pack);
	}
    }

    private static void pauseProcess() {
	SystemClock.sleep(500);
    }
}
