/*
 * Handles device state reports, keyed by data0 37 or 38 and then by data1. Camera-mode and
 * auto-scroll reports are stored in HimsOptionManager, and each one sends a request for the next
 * state: auto-scroll, then OCR. One reply therefore walks the device through a chain of queries.
 * Other reports go to HIMSApplication.notifyState as DECODE_EBOT_STATE_UPDATE with the packet
 * attached, or are stored as battery text.
 */
package com.velridor.net;

import android.os.Message;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HimsOptionManager;
import com.velridor.common.HimsProtocolManager;
import com.velridor.ebotviewer.HIMSMenuActivity;
import com.velridor.ebotviewer.R;
import com.velridor.model.HIMSProtocol;
import com.velridor.player.VideoActivity;

public class ProcessEBotState {

    public static void processPack(HIMSPacket pack) {

	if (pack.getData0() == 37) {
	    if (pack.getData1() == 0) {
		// camera mode
		HimsOptionManager.setData("CameraMode", pack.getValue0());

		HIMSProtocol protocol = HimsProtocolManager
			.getProtocolRes(R.integer.autoscroll_state_req);
		PacketEtc.sendPack(protocol);

	    } else if (pack.getData1() == 1) {
		// auto scroll state
		HimsOptionManager.setData("AutoScroll", pack.getValue0());

		HIMSProtocol protocol = HimsProtocolManager
			.getProtocolRes(R.integer.ocr_state_req);
		PacketEtc.sendPack(protocol);

	    } else if (pack.getData1() == 2) {
		Message message = new Message();
		message.what = VideoActivity.DECODE_EBOT_STATE_UPDATE;
		message.obj = pack;
		HIMSApplication.notifyState(message);
	    } else if (pack.getData1() == 4) {
		// battery info
		String str_battery = new String(pack.getFileData());

		HimsOptionManager.setData("Info_Battery", str_battery);

		// The information screen is refreshed only when the Information flag is set and a menu
		// activity exists.
		if (HIMSApplication.Information) {
		    if (HIMSApplication.createdMenuActivity != null) {
			HIMSMenuActivity info = (HIMSMenuActivity) HIMSApplication.createdMenuActivity;
			info.changeInformationFragment();
		    }

		}
	    } else if (pack.getData1() == 5) {
		// A connection report with value 0 sends a connection-state request.
		if (pack.getValue0() == 0)
		{
		    PacketEtc
			    .sendPackVal(HimsProtocolManager
				    .getProtocolRes(R.integer.connection_state_req));
		}
	    }

	} else if (pack.getData0() == 38) {
	    Message message = new Message();
	    message.what = VideoActivity.DECODE_EBOT_STATE_UPDATE;
	    message.obj = pack;

	    HIMSApplication.notifyState(message);
	}
    }
}
