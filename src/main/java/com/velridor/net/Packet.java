/*
 * Holds a stream packet whose 5-byte header carries type flags and a 19-bit body length in bytes
 * 2-4.
 */
package com.velridor.net;

import com.velridor.common.HimsStreemManager;

public class Packet {
	public byte[] header = new byte[5];
	public byte[] body;
	public int getMsgType() {
		// The key-frame bit 0x08 is tested before the audio bit 0x10, so a header with both counts
		// as a key frame.
		if ((header[2]&0x08) != 0) {
			return HimsStreemManager.TYPE_VIDEO_KEY_FRAME;
		} 
		else if((header[2]&0x10) != 0) {
			return HimsStreemManager.TYPE_AUDIO;
		}
		else {
			return HimsStreemManager.TYPE_VIDEO;
		}
		
	}
	public int getLen(){
		// Bytes 0x09, 0x01, 0x00 give (1 << 16) | (1 << 8) = 65792.
		int iPackLen = ((header[2]& 0x07) << 16) | ((header[3] & 0xFF) << 8) | (header[4] & 0xFF);
		return iPackLen;
	}
	public void setHeader(byte[] pack){
		System.arraycopy(pack, 0, header, 0, 5);
	}
	
	public void clear() {
		header = null;
		body = null;
	}
	@Override
	public Packet clone() {
		Packet temp = new Packet();
		temp.body = new byte[this.body.length];
		System.arraycopy(this.header, 0, temp.header, 0, this.header.length);
		System.arraycopy(this.body, 0, temp.body, 0, this.body.length);
		return temp;
	}
}
