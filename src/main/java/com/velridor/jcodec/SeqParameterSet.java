package com.velridor.jcodec;

import java.io.IOException;

/**
 * The picture size fields of an H.264 sequence parameter set; the parsing is jcodec's.
 */
public class SeqParameterSet {

	public int pic_width_in_mbs_minus1;
	public int pic_height_in_map_units_minus1;

	public static SeqParameterSet read(IsoBufferWrapperImpl buf) throws IOException {
		org.jcodec.codecs.h264.io.model.SeqParameterSet sps;
		try {
			sps = org.jcodec.codecs.h264.io.model.SeqParameterSet.read(buf.getBuffer());
		} catch (RuntimeException e) {
			// Any RuntimeException from parsing becomes an IOException, the one failure callers
			// must handle.
			throw new IOException(e);
		}
		SeqParameterSet seq = new SeqParameterSet();
		// Width in pixels is (value + 1) × 16: 79 gives 1280.
		seq.pic_width_in_mbs_minus1 = sps.picWidthInMbsMinus1;
		seq.pic_height_in_map_units_minus1 = sps.picHeightInMapUnitsMinus1;
		return seq;
	}
}
