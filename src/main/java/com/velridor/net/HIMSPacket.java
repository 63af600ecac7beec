/*
 * Builds and checks framed messages made of a 10-byte header, a body of chosen length and a 4-byte
 * tail. Each builder method allocates the body, fills the header through setDefaultHeader, writes
 * the body fields and then calls setTail. setTail must come last because its checksum covers the
 * header and body as they stand. getPack joins the three arrays into one frame, and checkPack
 * recomputes the checksum on a copy of that frame to test a packet. The accessors read fixed
 * header and body offsets, so they need arrays already filled.
 */
package com.velridor.net;

import com.velridor.common.HIMSApplication;
import com.velridor.utils.HimsConverter;

import java.util.List;

public class HIMSPacket {
	/**
	 * Layout: bytes 0-1 hold the marker 0xFC 0xFC, byte 2 the device type, byte 3 the send
	 * direction, bytes 4-5 and 6-7 the shorts read by getPC and getSN, and bytes 8-9 the body
	 * length.
	 */
	public byte[] header = new byte[10];
	public byte[] body;
	/**
	 * checkPack reads the checksum from bytes 0-1, and bytes 2-3 hold the end marker 0xFD 0xFD;
	 * the array stays all zero until setTail runs.
	 */
	public byte[] tail = new byte[4];
	public List<HIMSPacket> list;
	/**
	 * 256 entries, one per byte value, looked up by checkSum with an index masked to 0-255.
	 */
	public static long CRCTABLE[] =
		{
		  0x00000000L,  0x04C11DB7L,  0x09823B6EL,  0x0D4326D9L,
		  0x130476DCL,  0x17C56B6BL,  0x1A864DB2L,  0x1E475005L,
		  0x2608EDB8L,  0x22C9F00FL,  0x2F8AD6D6L,  0x2B4BCB61L,
		  0x350C9B64L,  0x31CD86D3L,  0x3C8EA00AL,  0x384FBDBDL,
		  0x4C11DB70L,  0x48D0C6C7L,  0x4593E01EL,  0x4152FDA9L,
		  0x5F15ADACL,  0x5BD4B01BL,  0x569796C2L,  0x52568B75L,
		  0x6A1936C8L,  0x6ED82B7FL,  0x639B0DA6L,  0x675A1011L,
		  0x791D4014L,  0x7DDC5DA3L,  0x709F7B7AL,  0x745E66CDL,
		  0x9823B6E0L,  0x9CE2AB57L,  0x91A18D8EL,  0x95609039L,
		  0x8B27C03CL,  0x8FE6DD8BL,  0x82A5FB52L,  0x8664E6E5L,
		  0xBE2B5B58L,  0xBAEA46EFL,  0xB7A96036L,  0xB3687D81L,
		  0xAD2F2D84L,  0xA9EE3033L,  0xA4AD16EAL,  0xA06C0B5DL,
		  0xD4326D90L,  0xD0F37027L,  0xDDB056FEL,  0xD9714B49L,
		  0xC7361B4CL,  0xC3F706FBL,  0xCEB42022L,  0xCA753D95L,
		  0xF23A8028L,  0xF6FB9D9FL,  0xFBB8BB46L,  0xFF79A6F1L,
		  0xE13EF6F4L,  0xE5FFEB43L,  0xE8BCCD9AL,  0xEC7DD02DL,
		  0x34867077L,  0x30476DC0L,  0x3D044B19L,  0x39C556AEL,
		  0x278206ABL,  0x23431B1CL,  0x2E003DC5L,  0x2AC12072L,
		  0x128E9DCFL,  0x164F8078L,  0x1B0CA6A1L,  0x1FCDBB16L,
		  0x018AEB13L,  0x054BF6A4L,  0x0808D07DL,  0x0CC9CDCAL,
		  0x7897AB07L,  0x7C56B6B0L,  0x71159069L,  0x75D48DDEL,
		  0x6B93DDDBL,  0x6F52C06CL,  0x6211E6B5L,  0x66D0FB02L,
		  0x5E9F46BFL,  0x5A5E5B08L,  0x571D7DD1L,  0x53DC6066L,
		  0x4D9B3063L,  0x495A2DD4L,  0x44190B0DL,  0x40D816BAL,
		  0xACA5C697L,  0xA864DB20L,  0xA527FDF9L,  0xA1E6E04EL,
		  0xBFA1B04BL,  0xBB60ADFCL,  0xB6238B25L,  0xB2E29692L,
		  0x8AAD2B2FL,  0x8E6C3698L,  0x832F1041L,  0x87EE0DF6L,
		  0x99A95DF3L,  0x9D684044L,  0x902B669DL,  0x94EA7B2AL,
		  0xE0B41DE7L,  0xE4750050L,  0xE9362689L,  0xEDF73B3EL,
		  0xF3B06B3BL,  0xF771768CL,  0xFA325055L,  0xFEF34DE2L,
		  0xC6BCF05FL,  0xC27DEDE8L,  0xCF3ECB31L,  0xCBFFD686L,
		  0xD5B88683L,  0xD1799B34L,  0xDC3ABDEDL,  0xD8FBA05AL,
		  0x690CE0EEL,  0x6DCDFD59L,  0x608EDB80L,  0x644FC637L,
		  0x7A089632L,  0x7EC98B85L,  0x738AAD5CL,  0x774BB0EBL,
		  0x4F040D56L,  0x4BC510E1L,  0x46863638L,  0x42472B8FL,
		  0x5C007B8AL,  0x58C1663DL,  0x558240E4L,  0x51435D53L,
		  0x251D3B9EL,  0x21DC2629L,  0x2C9F00F0L,  0x285E1D47L,
		  0x36194D42L,  0x32D850F5L,  0x3F9B762CL,  0x3B5A6B9BL,
		  0x0315D626L,  0x07D4CB91L,  0x0A97ED48L,  0x0E56F0FFL,
		  0x1011A0FAL,  0x14D0BD4DL,  0x19939B94L,  0x1D528623L,
		  0xF12F560EL,  0xF5EE4BB9L,  0xF8AD6D60L,  0xFC6C70D7L,
		  0xE22B20D2L,  0xE6EA3D65L,  0xEBA91BBCL,  0xEF68060BL,
		  0xD727BBB6L,  0xD3E6A601L,  0xDEA580D8L,  0xDA649D6FL,
		  0xC423CD6AL,  0xC0E2D0DDL,  0xCDA1F604L,  0xC960EBB3L,
		  0xBD3E8D7EL,  0xB9FF90C9L,  0xB4BCB610L,  0xB07DABA7L,
		  0xAE3AFBA2L,  0xAAFBE615L,  0xA7B8C0CCL,  0xA379DD7BL,
		  0x9B3660C6L,  0x9FF77D71L,  0x92B45BA8L,  0x9675461FL,
		  0x8832161AL,  0x8CF30BADL,  0x81B02D74L,  0x857130C3L,
		  0x5D8A9099L,  0x594B8D2EL,  0x5408ABF7L,  0x50C9B640L,
		  0x4E8EE645L,  0x4A4FFBF2L,  0x470CDD2BL,  0x43CDC09CL,
		  0x7B827D21L,  0x7F436096L,  0x7200464FL,  0x76C15BF8L,
		  0x68860BFDL,  0x6C47164AL,  0x61043093L,  0x65C52D24L,
		  0x119B4BE9L,  0x155A565EL,  0x18197087L,  0x1CD86D30L,
		  0x029F3D35L,  0x065E2082L,  0x0B1D065BL,  0x0FDC1BECL,
		  0x3793A651L,  0x3352BBE6L,  0x3E119D3FL,  0x3AD08088L,
		  0x2497D08DL,  0x2056CD3AL,  0x2D15EBE3L,  0x29D4F654L,
		  0xC5A92679L,  0xC1683BCEL,  0xCC2B1D17L,  0xC8EA00A0L,
		  0xD6AD50A5L,  0xD26C4D12L,  0xDF2F6BCBL,  0xDBEE767CL,
		  0xE3A1CBC1L,  0xE760D676L,  0xEA23F0AFL,  0xEEE2ED18L,
		  0xF0A5BD1DL,  0xF464A0AAL,  0xF9278673L,  0xFDE69BC4L,
		  0x89B8FD09L,  0x8D79E0BEL,  0x803AC667L,  0x84FBDBD0L,
		  0x9ABC8BD5L,  0x9E7D9662L,  0x933EB0BBL,  0x97FFAD0CL,
		  0xAFB010B1L,  0xAB710D06L,  0xA6322BDFL,  0xA2F33668L,
		  0xBCB4666DL,  0xB8757BDAL,  0xB5365D03L,  0xB1F740B4L
		};
	/**
	 * Returns a copy of header bytes 2 and 3, as setDefaultHeader wrote them, with no conversion.
	 */
	public byte[] getDT(){
		byte[] temp = new byte[2];
		temp[0] = header[2];
		temp[1] = header[3];
		return temp;
	}
	/**
	 * Converts header bytes 4-5 through HimsConverter; setDefaultHeader sets this field to 1.
	 */
	public short getPC(){
		byte[] temp = new byte[2];
		temp[0] = header[4];
		temp[1] = header[5];
		return HimsConverter.littletoShort(temp);
	}
	/**
	 * Reads header bytes 6-7 the same way as getPC; setDefaultHeader also sets this one to 1.
	 */
	public short getSN(){
		byte[] temp = new byte[2];
		temp[0] = header[6];
		temp[1] = header[7];
		return HimsConverter.littletoShort(temp);
	}
	public int getHeaderLen(){
		return header.length;
	}
	public int getTailLen(){
		return tail.length;
	}

	/**
	 * Counts the arrays as they are, so it needs a body and ignores the length stored in the
	 * header; a 5-byte body gives 10 + 5 + 4 = 19.
	 */
	public int getPackLen(){
		return header.length + body.length + tail.length;
	}
	
	/**
	 * Reads the length as written in the header, which can differ from body.length if the header
	 * was set separately. The field is unsigned, so lengths of 32768 and more stay positive.
	 */
	public int getBodyLen(){
		byte[] temp = new byte[2];
		temp[0] = header[8];
		temp[1] = header[9];
		return HimsConverter.littletoShort(temp) & 0xFFFF;
	}

	/**
	 * Drops the data0 and data1 bytes at the front, so the body must hold at least two bytes; a
	 * 12-byte body gives a 10-byte array.
	 */
	public byte[] getFileData(){
		byte[] temp = new byte[body.length - 2];
		System.arraycopy(body, 2, temp, 0, temp.length);
		return temp;
	}
	/**
	 * Body is data0, data1, then the name bytes. The length is cast to short, so the name must be
	 * at most 32765 bytes for it to stay positive. A 10-byte name gives a 12-byte body and 12 in
	 * header bytes 8-9.
	 */
	public void sendFileData(byte data0, byte data1, byte[] fileName) {
		short len = (short) (fileName.length + 2);

 		body = new byte[len];
 		setDefaultHeader(len);
		body[0] = data0;
		body[1] = data1;
		System.arraycopy(fileName, 0, body, 2, fileName.length);
		setTail();
	}
	/**
	 * Body is data0, data1, count as two bytes at offset 2, then the name from offset 4; a 10-byte
	 * name gives a 14-byte body.
	 */
	public void sendDeleteFile(byte data0, byte data1, byte[] fileName, short count) {
		short len = (short) (fileName.length + 4);

		body = new byte[len];
		setDefaultHeader(len);
		body[0] = data0;
		body[1] = data1;
		HimsConverter.shorttolittleByte(count, body, 2);
		System.arraycopy(fileName, 0, body, 4, fileName.length);
		setTail();
	}
	

	/**
	 * getData0 and getData1 return 0 when body is null, as after clear, so that case looks the
	 * same as a real zero byte.
	 */
	public byte getData0() {
		if (body != null) 
			return body[0];
		return 0;
	}
	public byte getData1() {
		if (body == null)
			return 0;
		return body[1];
	}
	public byte getValue0() {
		// Returns 0 for bodies of fewer than three bytes, such as the one built by setPack(2,
		// data0, data1).
		if (body.length < 3) 
			return 0;
		return body[2];
	}
	
	public boolean checkPack() {
		//check sum stored in the first two tail bytes
		short nRet = HimsConverter.littletoShort(new byte[] { tail[0], tail[1] });
		
		// The sender computed the checksum over the frame with the tail still zero (setTail), so
		// it is computed here the same way, on a copy with the tail zeroed.
		byte[] pack = getPack();
		java.util.Arrays.fill(pack, header.length + body.length, pack.length, (byte) 0);
		long lcheck_sum_pack = checkSum(pack, getPackLen());
		
		// The cast keeps only the low 16 bits, the same part setTail stored.
		short lcheck_sum = (short) (lcheck_sum_pack & 0xFFFFFFFF);
		if(nRet == lcheck_sum) {
			return true;
		}
		return false;
	}
	
	/**
	 * Reads body bytes 2-3, where setPack(len, data0, data1, short) and sendDeleteFile put their
	 * short; needs a body of at least four bytes.
	 */
	public short getDataShort() {
		byte[] temp = new byte[2];

		temp[0] = body[2];
		temp[1] = body[3];
		return HimsConverter.littletoShort(temp);
	}
	
	/**
	 * Writes header fields only and sets byte 3 to 0. Body and tail are left as they are, so a
	 * checksum computed earlier no longer covers the new header.
	 */
	public void setHeader(byte data0, short data1, short data2, short len ) {
		header[0] = (byte) 0xFC;
		header[1] = (byte) 0xFC;
		header[2] = data0;
		header[3] = 0x00;
		
		HimsConverter.shorttolittleByte(data1, header, 4);
		HimsConverter.shorttolittleByte(data1, header, 6);
		HimsConverter.shorttolittleByte(len, header, 8);
	}
	
	/**
	 * Device type and direction come from HIMSApplication and both counters are set to 1; the
	 * length goes to bytes 8-9, where getBodyLen reads it.
	 */
	public void setDefaultHeader(short len){
		
		header[0] = (byte) 0xFC;
		header[1] = (byte) 0xFC;
		
		header[2] = HIMSApplication.getDeviceType();
		
		header[3] = HIMSApplication.getSendDirect();
		
		header[4] = (byte) 0x01;
		header[5] = 0x00;
		
		header[6] = (byte) 0x01;
		header[7] = 0x00;
		
		HimsConverter.shorttolittleByte(len, header, 8);
	}
	

	
	//packet tail configuration
	public void setTail() {
		//caculate check_sum
		long lcheck_sum_pack = checkSum(getPack(), getPackLen());
		// The checksum covers the whole frame, tail included, which is all zero on a new packet.
		// checkPack zeroes the tail on its copy, so the two agree only if the tail was zero here.
		// The cast keeps the low 16 bits: 0x1234ABCD becomes 0xABCD.
		short lcheck_sum = (short) (lcheck_sum_pack & 0xFFFFFFFF);
		//check_sum convert to tail
		HimsConverter.shorttolittleByte(lcheck_sum, tail);
		// The end marker is written after the checksum, so it never takes part in it.
		tail[2] = (byte) 0xFD;
		tail[3] = (byte) 0xFD;
	}


	//packet
	public void setPack(int len, byte data0, byte data1, byte data2, byte data3 ) {
		
		// len must be at least 4, the bytes written below, and any extra body bytes stay zero. The
		// header is filled before the body, and setTail runs last because the checksum covers
		// both.
		body = new byte[len];

		//body configuration
		setDefaultHeader((short)len);
		body[0] = data0;
		body[1] = data1;
		body[2] = data2;
		body[3] = data3;
		//caculate check_sum
		setTail();
	}
	

	//packet
	public void setPack(int len, byte data0, byte data1, byte[] data2 ) {
		
		// len must be at least data2.length + 2; len 8 with a 4-byte data2 leaves body bytes 6-7
		// zero.
		body = new byte[len];

		//body configuration
		setDefaultHeader((short)len);
		body[0] = data0;
		body[1] = data1;
		System.arraycopy(data2, 0, body, 2, data2.length);
		//caculate check_sum
		setTail();
	}
	public void setTTSPack(int len, byte data0, byte data1, byte[] data2 ) {
		// Same layout and call order as setPack(len, data0, data1, byte[]).
		body = new byte[len];

		//body configuration
		setDefaultHeader((short)len);
		body[0] = data0;
		body[1] = data1;
		System.arraycopy(data2, 0, body, 2, data2.length);
		//caculate check_sum
		setTail();
	}
	
	public void setPackForZoom(int len, byte data0, byte data1, byte data2, short data3, short data4 ) {
		
		body = new byte[len];

		//body configuration
		setDefaultHeader((short)len);
		body[0] = data0;
		body[1] = data1;
		body[2] = data2;
		// The two shorts are written from body offset 3, after the three single bytes, so len must
		// leave room for them.
		HimsConverter.shorttolittleByteForZoom(data3, data4, body, 3);
		//caculate check_sum
		setTail();
	}
	
	//packet setting
	public void setPack(int len, byte data0, byte data1, short data2 ) {
		
		body = new byte[len];

		//body configuration
		setDefaultHeader((short)len);
		body[0] = data0;
		body[1] = data1;
		// len must be at least 4; getDataShort reads this short back from offset 2.
		HimsConverter.shorttolittleByte(data2, body, 2);
		//caculate check_sum
		setTail();
	}
	//packet
	public void setPack(int len, byte data0, byte data1, byte data2, short data3 ) {
		
		body = new byte[len];

		//body configuration
		setDefaultHeader((short)len);
		body[0] = data0;
		body[1] = data1;
		body[2] = data2;
		// The short starts at offset 3, after three single bytes, so len must be at least 5.
		HimsConverter.shorttolittleByte(data3, body, 3);
		//caculate check_sum
		setTail();
	}
	
	//packet
	public void setPack(int len, byte data0, byte data1, byte data2 ) {
		
		// len must be at least 3.
		body = new byte[len];

		//body configuration
		setDefaultHeader((short)len);
		body[0] = data0;
		body[1] = data1;
		body[2] = data2;
		//caculate check_sum
		setTail();
	}
	//packet
	public void setPack(int len, byte data0, byte data1 ){
		//body configuration
		body = new byte[len];
		// With len 2 the body holds only these two bytes, and getValue0 then returns 0.
		setDefaultHeader((short)len);
		body[0] = data0;
		body[1] = data1;
		//caculate check_sum
		setTail();
	}
	
	//header, body and tail joined into one array
	public byte[] getPack(){
		
		// Builds a new array on each call, so changes to it do not reach header, body or tail;
		// checkPack relies on this when it zeroes the tail of its copy.
		int len = header.length + tail.length + body.length;
		
		byte[] temppack = new byte[len];
		
		System.arraycopy(header, 0, temppack, 0, header.length);
		System.arraycopy(body, 0, temppack, header.length, body.length);
		System.arraycopy(tail, 0, temppack, header.length + body.length, tail.length);
		return temppack;
	}
	
	/*
    Function: check_sum 循环冗余校验(CRC，Cyclic Redundancy Check)
    */
	public static long checkSum(byte[] packetData, int iLen)
	{
		// Starts at 0, so an iLen of 0 returns 0; iLen must not exceed packetData.length.
		long nCrc16 = 0;

		for(int i=0; i<iLen; i++)
		{
			// Each step shifts the running value left by 8 and XORs in the table entry picked by
			// bits 8-15 of the value XOR the data byte. The 0xFF mask turns the sign-extended byte
			// into 0-255. The long is never masked, so callers keep only its low 16 bits. Example:
			// the first byte (byte)0xFC with value 0 gives index 252, and the value becomes
			// CRCTABLE[252].
			nCrc16 = ((nCrc16 << 8)) ^ (CRCTABLE[(int) (0xFF & ((nCrc16 >> 8) ^ packetData[i]))]);
		}

		return nCrc16;
	}

	/**
	 * Nulls every array, so later calls other than getData0 and getData1 throw. The list object
	 * itself is emptied, which any other holder of it also sees.
	 */
	public void clear() {
		header = null;
		body = null;
		tail = null;
		if (list != null) {
			list.clear();
			list = null;
		}
	}
}
