/*
 * Builds outgoing command packets for option changes and queues each one with
 * HIMSApplication.addHimsPack. Most methods resolve a HIMSProtocol by a menu item's ID, by a
 * resource ID, or from the menu item selected at slot 1, 2 or 3 of HIMSApplication.getSelectMenu.
 * They then copy its data0 and data1 command bytes and append a payload. The first argument to
 * setPack tracks the body size: 2 for the two command bytes plus the payload bytes, so one byte
 * gives 3 and a short or two bytes give 4.
 */
package com.velridor.net;

import android.util.Log;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsOptionManager;
import com.velridor.common.HimsProtocolManager;
import com.velridor.ebotviewer.R;
import com.velridor.model.ColorItem;
import com.velridor.model.HIMSMenuItem;
import com.velridor.model.HIMSProtocol;
import com.velridor.utils.HimsUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class PacketOptions {

    private static final String TAG = PacketOptions.class.toString();

    /**
     * Sends the color pair as two payload bytes, letter then background; each int keeps only its
     * low 8 bits after the cast, so 0x1FF would go out as 0xFF.
     */
    public static void sendPack(ColorItem colorItem) {

	HIMSPacket packet = new HIMSPacket();
	HIMSProtocol protocol = HimsProtocolManager
		.getProtocol(colorItem.getId());

	packet.setPack(
		4,
		protocol.getData0(),
		protocol.getData1(),
		(byte) colorItem.getLetter(), (byte) colorItem.getBG());

	HIMSApplication.addHimsPack(packet);
    }

    /**
     * Sends the protocol's own stored value, so the menu entry alone decides the byte.
     */
    public static void sendPack(HIMSMenuItem menuItem) {
	HIMSPacket packet = new HIMSPacket();
	HIMSProtocol protocol = HimsProtocolManager
		.getProtocol(menuItem.getID());

	packet.setPack(3, protocol.getData0(), protocol.getData1(),
		protocol.getVal0());

	HIMSApplication.addHimsPack(packet);
    }

    public static void sendPack(HIMSMenuItem menuItem, boolean enable) {
	HIMSPacket packet = new HIMSPacket();
	HIMSProtocol protocol = HimsProtocolManager
		.getProtocol(menuItem.getID());

	// A boolean travels as one byte: 1 for enabled, 0 for disabled.
	int val = enable ? 1 : 0;

	packet.setPack(3, protocol.getData0(), protocol.getData1(), (byte) val);

	HIMSApplication.addHimsPack(packet);
    }

    public static void sendPack(HIMSMenuItem menuItem, short value) {
	HIMSPacket packet = new HIMSPacket();
	HIMSProtocol protocol = HimsProtocolManager
		.getProtocol(menuItem.getID());

	packet.setPack(4, protocol.getData0(), protocol.getData1(), value);

	HIMSApplication.addHimsPack(packet);
    }

    public static void sendPack(HIMSMenuItem menuItem, byte val) {
	HIMSPacket packet = new HIMSPacket();
	HIMSProtocol protocol = HimsProtocolManager
		.getProtocol(menuItem.getID());

	packet.setPack(3, protocol.getData0(), protocol.getData1(), val);

	HIMSApplication.addHimsPack(packet);
    }

    public static void sendPack(HIMSProtocol protocol, byte val) {
	HIMSPacket packet = new HIMSPacket();

	packet.setPack(3, protocol.getData0(), protocol.getData1(), val);

	HIMSApplication.addHimsPack(packet);
    }

    public static void sendPack(HIMSProtocol protocol, short val) {
	HIMSPacket packet = new HIMSPacket();
	packet.setPack(4, protocol.getData0(), protocol.getData1(), val);

	HIMSApplication.addHimsPack(packet);
    }

    public static void sendContrast(HIMSProtocol protocol, int val) {

	HIMSPacket packet = new HIMSPacket();
	// The second command byte is the contrast color from HimsOptionManager, not the protocol's
	// data1.
	int color = HimsOptionManager.getContrastColor();

	// val is cut to a short, so 70000 would arrive as 4464 (70000 - 65536).
	packet.setPack(4, protocol.getData0(), (byte) color, (short) val);

	HIMSApplication.addHimsPack(packet);
    }

    public static void sendCameraContrast(HIMSProtocol protocol) {
	HIMSPacket packet = new HIMSPacket();
	packet.setPack(3, protocol.getData0(), protocol.getData1(),
		protocol.getVal0());

	HIMSApplication.addHimsPack(packet);
    }

    public static void sendMarkerOff() {
	HIMSPacket packet = new HIMSPacket();
	// The protocol comes from the menu selected at slot 1; no payload follows, so the length is
	// just the 2 command bytes.
	HIMSMenuItem menuItem = HIMSApplication.getSelectMenu(1);
	HIMSProtocol protocol = HimsProtocolManager
		.getProtocol(menuItem.getID());

	packet.setPack(2, protocol.getData0(), protocol.getData1());

	HIMSApplication.addHimsPack(packet);
    }

    public static void sendSetMarker() {
	HIMSPacket packet = new HIMSPacket();
	// data1 is 1 when the camera is in distance mode and 2 in every other mode, overriding the
	// protocol's data1.
	byte data1 = HimsOptionManager.getCameraMode() == HIMSValues.VAL_CAMERA_MODE_DISTANCE ? (byte) 1
		: (byte) 2;

	HIMSMenuItem menuItem = HIMSApplication.getSelectMenu(2);
	HIMSProtocol protocol = HimsProtocolManager
		.getProtocol(menuItem.getID());

	packet.setPack(3, protocol.getData0(), data1, protocol.getVal0());

	HIMSApplication.addHimsPack(packet);
    }

    public static void sendMarkerSize(int size) {
	HIMSPacket packet = new HIMSPacket();
	HIMSMenuItem menuItem = HIMSApplication.getSelectMenu(3);
	HIMSProtocol protocol = HimsProtocolManager
		.getProtocol(menuItem.getID());

	// size keeps only its low byte, so 300 would be sent as 44.
	packet.setPack(3, protocol.getData0(), protocol.getData1(), (byte) size);

	HIMSApplication.addHimsPack(packet);
    }

    public static void sendJoyStick(HIMSMenuItem menuItem, byte direction) {
	HIMSPacket packet = new HIMSPacket();
	HIMSProtocol protocol = HimsProtocolManager
		.getProtocol(menuItem.getID());

	// Payload order is the protocol value first, then the direction byte.
	packet.setPack(4, protocol.getData0(), protocol.getData1(),
		protocol.getVal0(), direction);

	HIMSApplication.addHimsPack(packet);
    }

    public static void sendScrollDirect(HIMSProtocol protocol) {

	HIMSPacket packet = new HIMSPacket();

	// val1 is narrowed to a byte to fit the one-byte slot after val0.
	packet.setPack(4, protocol.getData0(), protocol.getData1(),
		protocol.getVal0(), (byte) protocol.getVal1());

	HIMSApplication.addHimsPack(packet);
    }

    public static void sendScrollUserRange(HIMSProtocol protocol, byte ratio) {
	HIMSPacket packet = new HIMSPacket();

	packet.setPack(4, protocol.getData0(), protocol.getData1(),
		protocol.getVal0(), ratio);

	HIMSApplication.addHimsPack(packet);
    }

    public static void sendScrollSpeed(HIMSProtocol protocol, byte speed) {
	HIMSPacket packet = new HIMSPacket();

	packet.setPack(4, protocol.getData0(), protocol.getData1(),
		protocol.getVal0(), speed);

	HIMSApplication.addHimsPack(packet);
    }

    public static void sendTTS(HIMSProtocol protocol, byte size) {
	HIMSPacket packet = new HIMSPacket();
	packet.setPack(3, protocol.getData0(), protocol.getData1(),
		size);

	HIMSApplication.addHimsPack(packet);
    }

    public static void sendTTS(HIMSMenuItem menuItem, byte[] value) {
	HIMSPacket packet = new HIMSPacket();
	HIMSProtocol protocol = HimsProtocolManager
		.getProtocol(menuItem.getID());

	packet.setPack(2 + value.length, protocol.getData0(),
		protocol.getData1(), value);

	HIMSApplication.addHimsPack(packet);
    }

    public static void sendTTS(HIMSProtocol protocol, byte[] value) {
	HIMSPacket packet = new HIMSPacket();

	packet.setPack(2 + value.length, protocol.getData0(),
		protocol.getData1(), value);

	HIMSApplication.addHimsPack(packet);
    }

    public static void sendTTS(String value) {
	HIMSPacket packet = new HIMSPacket();

	HIMSProtocol protocol = HimsProtocolManager
		.getProtocol(HimsUtils.getInteger(R.integer.tts));

	// The payload comes from the UTF-16BE conversion below, not from the string gbEncoding builds.
	gbEncoding(value);

	// UTF-16BE writes two bytes per character in the Basic Multilingual Plane, high byte first, so
	// "Hi" becomes 4 bytes and a length of 6.
	Charset charset = Charset.forName("UTF-16BE");
	byte[] b = value.getBytes(charset);
        packet.setTTSPack(2 + b.length, protocol.getData0(),
		protocol.getData1(), b);

	HIMSApplication.addHimsPack(packet);
    }

    /**
     * Returns the text as escapes, a backslash, u and four hex digits per char, after printing
     * each char to standard output and logging the result.
     */
    public static String gbEncoding(final String gbString) {
        char[] utfBytes = gbString.toCharArray();
        for (int byteIndex = 0; byteIndex < utfBytes.length; byteIndex++) {
            System.out.println(utfBytes[byteIndex]);
        }
        String unicodeBytes = "";
        for (int byteIndex = 0; byteIndex < utfBytes.length; byteIndex++) {
            String hexB = Integer.toHexString(utfBytes[byteIndex]);
            // Left-pads with zeros; a char never exceeds 0xFFFF, so 'A' (0x41) becomes 0041 and no
            // value needs more than four digits. Characters outside the Basic Multilingual Plane
            // appear as two escapes, one per surrogate.
            while (hexB.length() < 4) {
                hexB = "0" + hexB;
            }
            unicodeBytes = unicodeBytes + "\\u" + hexB;
        }
        Log.i("unicodeBytes", "unicodeBytes is: " + unicodeBytes);
        return unicodeBytes;

    }

    public static void sendZoom(HIMSProtocol protocol, int x, int y) {
	HIMSPacket packet = new HIMSPacket();

	// Length 7 is the two command bytes, one byte for val0 and two shorts for x and y; coordinates
	// beyond the short range wrap.
	packet.setPackForZoom(7, protocol.getData0(), protocol.getData1(),
		protocol.getVal0(), (short) x, (short) y);

	HIMSApplication.addHimsPack(packet);
    }

    public static void sendPW(HIMSMenuItem menuItem, String pw) {

	HIMSPacket packet = new HIMSPacket();
	HIMSProtocol protocol = HimsProtocolManager
		.getProtocol(10013);

	// US-ASCII encodes one byte per char, replacing unmappable chars with '?', so pw.length()
	// matches the encoded byte count.
	int len =  2+ pw.length();
		
	try {
	    packet.setPack(len, protocol.getData0(), protocol.getData1(),
		    pw.getBytes("US-ASCII"));
	} catch (UnsupportedEncodingException e) {
	    e.printStackTrace();
	}

	HIMSApplication.addHimsPack(packet);
    }
}
