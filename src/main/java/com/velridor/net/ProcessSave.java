/*
 * Reacts to save notices from the device. With data1 0, it tells the current download manager to
 * refresh its list when value0 matches it (0 image, 1 OCR, 2 video), waits, then closes screens
 * whose content may be stale. With data1 1 and value0 1, it asks for an image list update. The
 * packet is cleared in every case.
 */
package com.velridor.net;

import android.os.Message;
import android.os.SystemClock;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HimsDownloadManager;
import com.velridor.common.HimsProtocolManager;
import com.velridor.ebotviewer.CameraImageActivity;
import com.velridor.ebotviewer.FullImageActivity;
import com.velridor.ebotviewer.R;
import com.velridor.ebotviewer.SaveActivity;
import com.velridor.model.HIMSProtocol;

public class ProcessSave {

    final static String TAG = ProcessSave.class.toString();
    

    public static void processPack(HIMSPacket pack) {	
	if(pack.getData1() == 0){

	    Message message = new Message();
	    message.what = HimsDownloadManager.HIMS_DOWNLOAD_UPDATE_LIST;

	    if(HIMSApplication.currentManager == HIMSApplication.getImageManager() && pack.getValue0() == 0){
		HIMSApplication.getImageManager().sendDownLoadMessage(message);
	    }else if(HIMSApplication.currentManager == HIMSApplication.getOCRManager() && 1 == pack.getValue0()){
		HIMSApplication.getOCRManager().sendDownLoadMessage(message);
	    }else if(HIMSApplication.currentManager == HIMSApplication.getVideoManager() && 2 == pack.getValue0()){
		HIMSApplication.getVideoManager().sendDownLoadMessage(message);
	    }

	    // short pause before updating the UI
	    SystemClock.sleep(500);

	    if(pack.getValue0() == 0){
		if(HIMSApplication.getCurrentActivity() instanceof FullImageActivity){
		    // A full-image view is closed only when FullImageDelete was not set; the flag is reset
		    // on every image notice, so it covers one notice at most.
		    if(!HIMSApplication.FullImageDelete){
			HIMSApplication.FullImageClose = true;
			HIMSApplication.getCurrentActivity().finish();
		    }
		}
		HIMSApplication.FullImageDelete = false;
	    }

	    if(HIMSApplication.getCurrentActivity() instanceof SaveActivity){
		((SaveActivity)HIMSApplication.getCurrentActivity()).closeDeleteDlg();
	    }
	    
	    if(HIMSApplication.getCurrentActivity() instanceof CameraImageActivity){
		HIMSApplication.getCurrentActivity().finish();
	    }
	    
	}else if(1 == pack.getData1() && 1 == pack.getValue0()){
	    
	    HIMSProtocol protocol = HimsProtocolManager
		    .getProtocolRes(R.integer.image_list_update);

	    // The request carries the protocol's own value as its type byte.
	    SavePacket.sendPack(protocol, protocol.getVal0());

	}

	pack.clear();
    }

}
