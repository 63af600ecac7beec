/*
 * Converts between byte arrays and ints or shorts: the readers return -1 when the array length is
 * wrong, and the writers store the low byte first.
 */
package com.velridor.utils;

public class HimsConverter {
	public static int bigBytetoInt(byte[] byteNum) {
		if (byteNum.length != 4) {
			return -1;
		}

		// Reads a 19-bit value: byteNum[0] is dropped and only the low 3 bits of byteNum[1] count,
		// so 00 01 02 03 gives 66051.
		return (byteNum[1] & 0x07) << 16 | (byteNum[2] & 0xFF) << 8
				| (byteNum[3] & 0xFF);
	}

	public static int littletoInt(byte[] byteNum) {
		if (byteNum.length != 4) {
			return -1;
		}

		// byteNum[3] is not masked, but its sign bits shift past bit 31, so 01 00 00 80 gives
		// 0x80000001.
		return (byteNum[0] & 0xFF) | (byteNum[1] & 0xFF) << 8 | (byteNum[2] & 0xFF) << 16
				| (byteNum[3] << 24);
	}

	public static short littletoShort(byte[] byteNum) {
		if (byteNum.length != 2) {
			return -1;
		}
		return (short) ((byteNum[0] & 0xFF) | (byteNum[1] << 8));
	}

	
	public static void shorttolittleByte(short val, byte[] data) {
		data[0] = (byte) (val);
		data[1] = (byte) (val >> 8);
	}
	
	public static void shorttolittleByte(short val, byte[] data, int startPos) {
		data[startPos] = (byte) (val);
		data[startPos + 1] = (byte) (val >> 8);
	}

	/**
	 * Writes val then val1 at startPos, so data needs four bytes from there.
	 */
	public static void shorttolittleByteForZoom(short val, short val1, byte[] data,
			int startPos) {
		data[startPos] = (byte) (val);
		data[startPos + 1] = (byte) (val >> 8);
		data[startPos + 2] = (byte) (val1);
		data[startPos + 3] = (byte) (val1 >> 8);
	}

	/**
	 * Example: 0x12345678 becomes 78 56 34 12.
	 */
	public static byte[] inttolittleByte(int val) {
		byte[] ret = new byte[4];
		ret[0] = (byte) (val);
		ret[1] = (byte) (val >> 8);
		ret[2] = (byte) (val >> 16);
		ret[3] = (byte) (val >> 24);
		return ret;
	}
}
