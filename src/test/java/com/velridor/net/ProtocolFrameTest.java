/*
 * Checks control frames built by HIMSPacket byte for byte: FC FC, two zero bytes, little-endian
 * packet count 1, sequence number 1 and body length, then the body, the two checksum bytes and FD
 * FD. Received headers must read their length unsigned, and checkPack must catch a changed body.
 * Video packet headers give a type from the flag bits and a 19-bit length. Little-endian numbers
 * whose low byte is 0x80 or above must read back whole. H264Parser must keep only the current
 * stream's SPS and PPS after clear.
 */
package com.velridor.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velridor.utils.H264Parser;
import com.velridor.utils.HimsConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The control frame the app builds (header, body, checksum, tail), the video packet header it reads and
 * the parameter sets a video stream starts with.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolFrameTest {

	/**
	 * Narrows each int to a byte, so expected frames can be written with unsigned values such as
	 * 0xfc.
	 */
	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) values[i];
		return b;
	}

	@Test
	public void controlFramesCarryTheBodyAndTheChecksumOfHeaderAndBody() {
		HIMSPacket version = new HIMSPacket();
		version.setPack(3, (byte) 0x26, (byte) 0x08, (byte) 0x00);
		// Body 26 08 00 has length 3 (03 00), and the checksum c6 ca is stored low byte first.
		assertArrayEquals(bytes(0xfc, 0xfc, 0, 0, 1, 0, 1, 0, 3, 0, 0x26, 0x08, 0x00, 0xc6, 0xca, 0xfd, 0xfd),
				version.getPack());

		HIMSPacket enable = new HIMSPacket();
		enable.setPack(2, (byte) 0x41, (byte) 0x02);
		assertArrayEquals(bytes(0xfc, 0xfc, 0, 0, 1, 0, 1, 0, 2, 0, 0x41, 0x02, 0x4c, 0x93, 0xfd, 0xfd),
				enable.getPack());
		assertEquals(0x41, enable.getData0());
		assertEquals(0x02, enable.getData1());
		// A two-byte body has no value byte, and the test expects 0 for it.
		assertEquals(0, enable.getValue0());
	}

	@Test
	public void aReceivedFrameReadsItsLengthUnsignedAndChecksItsChecksum() {
		HIMSPacket big = new HIMSPacket();
		big.header = bytes(0xfc, 0xfc, 0, 0, 1, 0, 1, 0, 0x10, 0x80);
		// Length bytes 10 80 read little-endian give 0x8010; read signed, the 0x80 high byte would
		// turn the length negative.
		assertEquals(0x8010, big.getBodyLen());

		// the checksum was made with the tail still zero
		HIMSPacket enable = new HIMSPacket();
		enable.setPack(2, (byte) 0x41, (byte) 0x02);
		assertTrue(enable.checkPack());
		// Changing one body byte from 0x02 to 0x03 no longer matches the stored checksum.
		enable.body[1] = 0x03;
		assertFalse(enable.checkPack());
	}

	@Test
	public void videoHeaderGivesTheTypeAndA19BitLength() {
		Packet key = new Packet();
		// Flag byte 0x19 has both 0x08 and 0x10 set, giving type 1; its low bits 001 with 02 03
		// give length 0x10203.
		key.setHeader(bytes(0, 0, 0x08 | 0x10 | 0x01, 0x02, 0x03));
		assertEquals(1, key.getMsgType());
		assertEquals(0x10203, key.getLen());

		Packet audio = new Packet();
		audio.setHeader(bytes(0, 0, 0x10, 0x00, 0x80));
		assertEquals(3, audio.getMsgType());
		assertEquals(0x80, audio.getLen());

		Packet frame = new Packet();
		frame.setHeader(bytes(0, 0, 0x07, 0xff, 0xff));
		assertEquals(0, frame.getMsgType());
		// With neither flag set the type is 0, and all 19 length bits set give the largest length,
		// 0x7ffff.
		assertEquals(0x7ffff, frame.getLen());
	}

	@Test
	public void littleEndianNumbersWithALowByteOf0x80OrAboveReadBackWhole() {
		HIMSPacket list = new HIMSPacket();
		list.sendFileData((byte) 0x30, (byte) 0x04, new byte[398]);
		// The two command bytes plus 398 data bytes make 400, which is 0x190 and has a low byte of
		// 0x90.
		assertEquals(400, list.getBodyLen());
		assertEquals(0x12345690, HimsConverter.littletoInt(bytes(0x90, 0x56, 0x34, 0x12)));
	}

	@Test
	public void eachStreamAfterClearStoresItsOwnSpsAndPps() {
		// Two streams differ only in their SPS level byte, so a header left over from the first
		// would show up in the second.
		for (int level = 0x1e; level <= 0x1f; level++) {
			H264Parser.clear();
			Packet sps = new Packet();
			sps.body = bytes(0x67, 0x42, level);
			Packet pps = new Packet();
			pps.body = bytes(0x68, 0xce);
			assertEquals(1, H264Parser.parse(sps));
			assertEquals(2, H264Parser.parse(pps));
			// Each parameter set is stored behind a 00 00 00 01 start code, SPS first and then
			// PPS.
			assertArrayEquals(bytes(0, 0, 0, 1, 0x67, 0x42, level, 0, 0, 0, 1, 0x68, 0xce), H264Parser.getHeader());
		}
	}
}
