package com.velridor.jcodec;

import java.nio.ByteBuffer;

/**
 * Read buffer over the bytes of an SPS NAL unit (without its header byte).
 */
public class IsoBufferWrapperImpl {

	private final ByteBuffer buffer;

	public IsoBufferWrapperImpl(byte[] data) {
		buffer = ByteBuffer.wrap(data);
	}

	public ByteBuffer getBuffer() {
		// Each reader gets its own position over the shared bytes, starting at 0.
		return buffer.duplicate();
	}
}
