/*
 * Reassembles an option file sent over several packets, then hands the name and data to the option
 * manager and posts a state update. It keeps its own mList, separate from the one in ProcessFile,
 * so an option-file transfer and a file-list transfer do not mix packets.
 */
package com.velridor.net;

import android.os.Message;
import android.util.Log;

import com.velridor.common.HIMSApplication;
import com.velridor.player.VideoActivity;

import java.util.ArrayList;
import java.util.List;

public class ProcessOptionFile extends ProcessFile {

	final static String TAG = ProcessOptionFile.class.toString();
	static List<HIMSPacket> mList = new ArrayList<HIMSPacket>();

	public static void processPack(HIMSPacket pack) {
		Log.d("", "pack.getPC() = [" + pack.getPC() + "], pack.getSN() = ["
				+ pack.getSN() + "]");
		if (1 == pack.getSN()) {
			mList.clear();
			mList.add(pack);
			// A transfer of one packet ends with it too.
			if (pack.getPC() == 1) {
				parsePacket();
				mList.clear();
			}
		} else if (pack.getPC() == pack.getSN()) {
			mList.add(pack);
			parsePacket();
			mList.clear();
		} else {
			mList.add(pack);
		}
	}

	public static void parsePacket() {
		String filename = parseFileName(mList.get(0));

		// An empty name drops the whole transfer after logging an error.
		if ("".equals(filename)) {
			Log.e(TAG, "option file name null");
		} else {
			byte[] data = parseFileData(mList);

			HIMSApplication.getOptionManager().savePackList(filename, data);

			Message msg = new Message();
			msg.what = VideoActivity.DECODE_EBOT_STATE_UPDATE;
			HIMSApplication.notifyState(msg);
		}
	}
}
