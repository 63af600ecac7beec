/*
 * Turns the packets of an image download into messages for the image download manager, choosing
 * the message kind by sequence number: 1 starts the download with the file name, a sequence equal
 * to the packet count ends it, and any other packet writes its data.
 */
package com.velridor.net;

import android.os.Message;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HimsDownloadManager;

public class ProcessDownload extends ProcessFile {

    public static void processPack(HIMSPacket pack) {

	Message message = new Message();

	HimsDownloadManager imageManager = HIMSApplication.getImageManager();

	// Checked first, so a transfer of one packet yields only the start message.
	if(1 == pack.getSN()){
	    //download start notification
	    message.what = HimsDownloadManager.HIMS_DOWNLOAD_START;
	    message.obj = parseFileName(pack);
	    imageManager.sendDownLoadMessage(message);
	}else if (pack.getPC() == pack.getSN()){
	    //download finished notification
	    message.what = HimsDownloadManager.HIMS_DOWNLOAD_END;
	    message.obj = pack.getFileData();

	    imageManager.sendDownLoadMessage(message);
	    
	}else{
	    //packet arrive notification
	    message.what = HimsDownloadManager.HIMS_DOWNLOAD_WRITE;
	    message.obj = pack.getFileData();
	    
	    imageManager.sendDownLoadMessage(message);
	}
    }
}
