// Stand-in for the app's missing JNI library libbasicplayer.so (com.velridor.player.NativeCall): a
// Robolectric shadow that decodes for real with jcodec, H.264 into the given Bitmap and ADTS AAC into
// 16-bit little-endian interleaved stereo PCM.
package stubs;

import android.graphics.Bitmap;

import com.velridor.player.NativeCall;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.aac.SampleBuffer;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeCall.class)
public class ShadowNativeCall {

	private static H264Decoder sVideo;
	private static Bitmap sLastFrame;
	private static byte[][] sPlanes;
	private static Decoder sAudio;
	private static int sAudioConfig = -1;

	// replaces System.loadLibrary("basicplayer")
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int initBasicPlayer() {
		return 0;
	}

	// info is Annex-B SPS + PPS
	@Implementation
	protected static synchronized int openCodec(int width, int height, byte[] info) {
		H264Decoder dec = new H264Decoder();
		int w = width, h = height;
		for (byte[] nal : nalUnits(ByteBuffer.wrap(info))) {
			// jcodec takes parameter sets without their NAL header byte
			ByteBuffer rbsp = ByteBuffer.wrap(nal, 1, nal.length - 1);
			if ((nal[0] & 0x1F) == 7) {
				SeqParameterSet sps = SeqParameterSet.read(rbsp.duplicate());
				w = (sps.picWidthInMbsMinus1 + 1) * 16;
				h = (sps.picHeightInMapUnitsMinus1 + 1) * 16;
				dec.addSps(List.of(rbsp));
			} else if ((nal[0] & 0x1F) == 8) {
				dec.addPps(List.of(rbsp));
			}
		}
		if (w <= 0 || h <= 0)
			return -1;
		sPlanes = Picture.create(w, h, ColorSpace.YUV420J).getData();
		sVideo = dec;
		return 0;
	}

	// decodes data[0..size) (Annex-B) and draws the picture into bmp, scaled to its size
	@Implementation
	protected static synchronized int renderData(Bitmap bmp, byte[] data, int size) {
		if (sVideo == null || bmp == null || bmp.isRecycled())
			return -1;
		Picture pic;
		try {
			pic = sVideo.decodeFrame(ByteBuffer.wrap(data, 0, size), sPlanes);
		} catch (RuntimeException e) {
			return -1;	// e.g. a P frame without its reference
		}
		if (pic == null)
			return -1;
		int pw = pic.getWidth(), ph = pic.getHeight();
		Picture rgb = Picture.create(pw, ph, ColorSpace.RGB);
		ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB).transform(pic, rgb);
		byte[] px = rgb.getPlaneData(0);
		int bw = bmp.getWidth(), bh = bmp.getHeight();
		int[] argb = new int[bw * bh];
		for (int y = 0; y < bh; y++)
			for (int x = 0; x < bw; x++) {
				int i = ((y * ph / bh) * pw + x * pw / bw) * 3;
				argb[y * bw + x] = 0xFF000000 | ((px[i] + 128) << 16) | ((px[i + 1] + 128) << 8) | (px[i + 2] + 128);
			}
		bmp.setPixels(argb, 0, bw, 0, 0, bw, bh);
		sLastFrame = bmp;
		return 0;
	}

	/** The bitmap of the last decoded video frame, or null. */
	public static synchronized Bitmap lastFrame() {
		return sLastFrame;
	}

	@Implementation
	protected static synchronized void closeCodec() {
		sVideo = null;
		sPlanes = null;
	}

	@Implementation
	protected static int openAudio(int nFreq, int nChannel, int audioTypeFlag) {
		return 0;
	}

	@Implementation
	protected static synchronized void closeAudio() {
		sAudio = null;
		sAudioConfig = -1;
	}

	// one ADTS AAC frame in, s16le interleaved stereo PCM out; null when nothing was decoded
	@Implementation
	protected static synchronized byte[] decodeAudioData(byte[] data, int size) {
		if (data == null || size < 7 || (data[0] & 0xFF) != 0xFF || (data[1] & 0xF0) != 0xF0)
			return null;
		int headerLen = (data[1] & 1) == 1 ? 7 : 9;
		int objectType = ((data[2] >> 6) & 3) + 1;
		int rateIndex = (data[2] >> 2) & 0xF;
		int channels = ((data[2] & 1) << 2) | ((data[3] >> 6) & 3);
		int config = (objectType << 11) | (rateIndex << 7) | (channels << 3);	// AudioSpecificConfig
		try {
			if (sAudio == null || config != sAudioConfig) {
				sAudio = new Decoder(new byte[] { (byte) (config >> 8), (byte) config });
				sAudioConfig = config;
			}
			SampleBuffer out = new SampleBuffer();
			out.setBigEndian(false);
			sAudio.decodeFrame(Arrays.copyOfRange(data, headerLen, size), out);
			byte[] pcm = out.getData();
			if (pcm == null || pcm.length == 0)
				return null;
			if (out.getChannels() == 1) {
				byte[] stereo = new byte[pcm.length * 2];
				for (int i = 0; i + 1 < pcm.length; i += 2) {
					stereo[i * 2] = stereo[i * 2 + 2] = pcm[i];
					stereo[i * 2 + 1] = stereo[i * 2 + 3] = pcm[i + 1];
				}
				pcm = stereo;
			}
			return pcm;
		} catch (Exception e) {
			return null;
		}
	}


	/** The NAL units of an Annex-B buffer, without their start codes (jcodec's splitter). */
	static List<byte[]> nalUnits(ByteBuffer annexB) {
		List<byte[]> nals = new ArrayList<byte[]>();
		ByteBuffer buf = annexB.duplicate();
		ByteBuffer nal;
		while ((nal = H264Utils.nextNALUnit(buf)) != null) {
			if (nal.remaining() > 1)
				nals.add(NIOUtils.toArray(nal));
		}
		return nals;
	}
}
