// Stand-in for the E-Bot device (the WiFi video magnifier the app remote-controls): its control TCP
// server (FC FC ... FD FD frames), its H.264/AAC video TCP server and its HTTP file server, all on
// 127.0.0.1. Runs by itself (main, with a console to send frames) or in-process (start/stop/send).
package stubs;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

public class EBotDevice {

	/** One frame received from the app, with the protocol names its bytes match. */
	public static class Frame {
		public final byte[] body;
		public final List<String> names;

		Frame(byte[] body, List<String> names) {
			this.body = body;
			this.names = names;
		}

		public int data0() {
			return body.length > 0 ? body[0] & 0xFF : -1;
		}

		public int data1() {
			return body.length > 1 ? body[1] & 0xFF : -1;
		}

		public boolean is(String name) {
			return names.contains(name);
		}

		public String name() {
			return names.isEmpty() ? "?" : String.join("|", names);
		}

		@Override
		public String toString() {
			return name() + " [" + hex(body) + "]";
		}
	}

	// Settings: set them before start().
	public int controlPort = 6567;
	public int videoPort = 6568;
	public int httpPort = 6569;
	/** Value of the version frame 26 08 v: 0 E-Bot, 1 Lite Basic, other Lite Advance. */
	public int version = 0;
	/** The app's resource folder: raw/protocol, raw/optionfile, values/integers.xml, values/strings.xml. */
	public File resDir = new File("src/main/res");
	/** Picture streamed as video; null streams a solid colour of color at width x height. */
	public File picture;
	public int color = 0x3366CC;
	public int width = 320;
	public int height = 240;
	public int fps = 15;
	/** ADTS AAC file sent as audio packets (looped); null sends no audio. */
	public File audio;
	/** Folder served over HTTP (e.g. files/image/a.jpg, files/image/thumb/Tb_a.jpg); null serves nothing. */
	public File filesDir;
	public boolean log = true;
	/** Battery text the device reports (25 04 <text>) when asked for information_battery_id. */
	public String battery = "80%";

	private final List<Frame> mReceived = new ArrayList<Frame>();
	private final List<Conn> mConns = new CopyOnWriteArrayList<Conn>();
	private final List<Socket> mVideoSockets = new CopyOnWriteArrayList<Socket>();
	private final List<String[]> mNames = new ArrayList<String[]>();	// {d0, d1, val0, name}
	private String mFileListName, mThumbUri;
	private byte[] mOptionFile;
	private byte[] mSps, mPps;
	private volatile List<byte[]> mGop = new ArrayList<byte[]>();	// slice NALs, [0] is the IDR
	private List<byte[]> mLiveGop;	// the live picture's GOP, shown again on close_image/close_ocr
	private final List<byte[]> mAudioFrames = new ArrayList<byte[]>();
	private int mAudioRate = 44100;
	private ServerSocket mControlServer, mVideoServer;
	private HttpServer mHttp;
	private volatile boolean mRunning;
	private final AtomicInteger mVideoConnects = new AtomicInteger();

	public EBotDevice() {
	}

	public synchronized void start() throws IOException {
		loadNames();
		File opt = new File(resDir, "raw/optionfile");
		mOptionFile = opt.exists() ? Files.readAllBytes(opt.toPath()) : null;
		mFileListName = readString("file_list");
		mThumbUri = readString("thumb_uri");
		encodeVideo(null);
		mLiveGop = mGop;
		if (audio != null)
			splitAdts(Files.readAllBytes(audio.toPath()));
		mRunning = true;
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		mControlServer = new ServerSocket();
		mControlServer.setReuseAddress(true);
		mControlServer.bind(new InetSocketAddress(lo, controlPort));
		mVideoServer = new ServerSocket();
		mVideoServer.setReuseAddress(true);
		mVideoServer.bind(new InetSocketAddress(lo, videoPort));
		mHttp = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		mHttp.createContext("/", this::serveHttp);
		mHttp.start();
		thread("ebot-control-accept", () -> acceptControl());
		thread("ebot-video-accept", () -> acceptVideo());
		log("listening on 127.0.0.1 control " + controlPort + ", video " + videoPort + ", http " + httpPort
				+ " (" + mNames.size() + " protocol names, version " + version + ")");
	}

	public synchronized void stop() {
		mRunning = false;
		closeQuietly(mControlServer);
		closeQuietly(mVideoServer);
		for (Conn c : mConns)
			closeQuietly(c.socket);
		for (Socket s : mVideoSockets)
			closeQuietly(s);
		if (mHttp != null)
			mHttp.stop(0);
	}

	/** Sends the frame data0 data1 values... to every connected app, as the device would on its own. */
	public void send(int data0, int data1, byte... values) {
		byte[] body = new byte[2 + values.length];
		body[0] = (byte) data0;
		body[1] = (byte) data1;
		System.arraycopy(values, 0, body, 2, values.length);
		for (Conn c : mConns)
			c.send(body, 1, 1);
	}

	/** Convenience for int values: send(0x26, 0x18, 5). */
	public void send(int data0, int data1, int... values) {
		byte[] v = new byte[values.length];
		for (int i = 0; i < v.length; i++)
			v[i] = (byte) values[i];
		send(data0, data1, v);
	}

	public List<Frame> received() {
		synchronized (mReceived) {
			return new ArrayList<Frame>(mReceived);
		}
	}

	public Frame lastReceived() {
		synchronized (mReceived) {
			return mReceived.isEmpty() ? null : mReceived.get(mReceived.size() - 1);
		}
	}

	public void clearReceived() {
		synchronized (mReceived) {
			mReceived.clear();
		}
	}

	/** The first received frame (since the last clearReceived) named name, waiting up to timeoutMs; null if none. */
	public Frame waitFor(String name, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (mReceived) {
			while (true) {
				for (Frame f : mReceived)
					if (f.is(name))
						return f;
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return null;
				mReceived.wait(left);
			}
		}
	}

	public boolean isConnected() {
		return !mConns.isEmpty();
	}

	/** How many video connections the app has opened since start. */
	public int videoConnects() {
		return mVideoConnects.get();
	}

	// ---- control connection ----

	private class Conn {
		final Socket socket;
		final OutputStream out;
		final Object signal = new Object();
		boolean gotConnect, gotOptionRequest;
		volatile boolean handshakeDone;

		Conn(Socket s) throws IOException {
			socket = s;
			out = s.getOutputStream();
		}

		synchronized void send(byte[] body, int pc, int sn) {
			int n = body.length;
			if (n < 2 || (n & 0x80) != 0 || n >= 0x8000)
				throw new IllegalArgumentException("body length " + n + " cannot be read by the app");
			byte[] f = new byte[14 + n];
			f[0] = f[1] = (byte) 0xFC;
			putShort(f, 4, pc);
			putShort(f, 6, sn);
			putShort(f, 8, n);
			System.arraycopy(body, 0, f, 10, n);
			// the app's checksum runs over header + body + the still-zero tail
			putShort(f, 10 + n, crc16(f));
			f[12 + n] = f[13 + n] = (byte) 0xFD;
			try {
				out.write(f);
				out.flush();
				if (log && pc == 1 && !(body[0] == 0x41 && body[1] == 0))
					log("-> " + hex(body));
			} catch (IOException e) {
				closeQuietly(socket);
			}
		}

		void read() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] header = new byte[10];
				while (mRunning) {
					in.readFully(header);
					byte[] body = new byte[(header[8] & 0xFF) | ((header[9] & 0xFF) << 8)];
					in.readFully(body);
					in.readFully(new byte[4]);
					Frame f = new Frame(body, namesOf(body));
					log("<- " + f);
					synchronized (mReceived) {
						mReceived.add(f);
						mReceived.notifyAll();
					}
					boolean optionRequest = f.is("file_option_id");
					synchronized (signal) {
						gotConnect |= f.is("wifi_connect");
						gotOptionRequest |= optionRequest;
						signal.notifyAll();
					}
					if (optionRequest && handshakeDone)
						sendOptionFile(this);
					answer(this, f);
					fileCommand(this, f);
				}
			} catch (IOException e) {
				// app closed the connection
			} finally {
				mConns.remove(this);
				closeQuietly(socket);
				synchronized (signal) {
					signal.notifyAll();
				}
				log("control connection closed");
			}
		}

		boolean waitFlag(boolean option, long ms) throws InterruptedException {
			long end = System.currentTimeMillis() + ms;
			synchronized (signal) {
				while (!(option ? gotOptionRequest : gotConnect) && !socket.isClosed()) {
					long left = end - System.currentTimeMillis();
					if (left <= 0)
						break;
					signal.wait(left);
				}
				return option ? gotOptionRequest : gotConnect;
			}
		}

		// start-up sequence, then a keepalive frame every 1.5 s while connected
		void run() {
			try {
				waitFlag(false, 1000);
				Thread.sleep(400);	// the app's receive handler is created a moment after it connects
				send(new byte[] { 0x26, 0x08, (byte) version }, 1, 1);
				if (waitFlag(true, 3000))
					sendOptionFile(this);
				handshakeDone = true;
				send(new byte[] { 0x41, 0x02 }, 1, 1);
				while (mRunning && !socket.isClosed()) {
					Thread.sleep(1500);
					send(new byte[] { 0x41, 0x00, 0x00 }, 1, 1);
				}
			} catch (InterruptedException e) {
				// stopped
			}
		}
	}

	private void acceptControl() {
		while (mRunning) {
			try {
				Socket s = mControlServer.accept();
				log("control connection from the app");
				Conn c = new Conn(s);
				mConns.add(c);
				thread("ebot-control-read", c::read);
				thread("ebot-control-run", c::run);
			} catch (IOException e) {
				// server closed
			}
		}
	}

	// the option file as 31 04 frames: SN 1 carries the name, SN 2..PC the text in 125-byte chunks
	private void sendOptionFile(Conn c) {
		if (mOptionFile == null) {
			log("no raw/optionfile under " + resDir);
			return;
		}
		int chunks = Math.max(1, (mOptionFile.length + 124) / 125);
		if (chunks + 1 > 127)
			throw new IllegalStateException("option file too long for one transfer");
		c.send(concat(new byte[] { 0x31, 0x04 }, "optionFile.txt".getBytes(StandardCharsets.UTF_8)), chunks + 1, 1);
		for (int i = 0; i < chunks; i++) {
			byte[] part = Arrays.copyOfRange(mOptionFile, i * 125, Math.min(mOptionFile.length, i * 125 + 125));
			if (part.length == 0)
				part = new byte[] { ' ' };
			c.send(concat(new byte[] { 0x31, 0x04 }, part), chunks + 1, i + 2);
		}
		log("-> option file, " + mOptionFile.length + " bytes in " + (chunks + 1) + " frames");
	}

	// ---- the device's state, reported back as 26 <id> <value> (spec/protocol.md §4) ----

	private int mZoom = 10, mZoomDist = -1, mColor = 1, mContrast = 19;
	private boolean mContinuousOcr;

	private void answer(Conn c, Frame f) {
		byte[] b = f.body;
		if (f.is("camera_mode_zoom_in") && b.length >= 5) {
			// a wider pinch than the last step zooms in, a narrower one zooms out
			int dist = (b[3] & 0xFF) | ((b[4] & 0xFF) << 8);
			if (mZoomDist >= 0 && dist != mZoomDist)
				mZoom = Math.max(1, Math.min(62, mZoom + (dist > mZoomDist ? 1 : -1)));
			mZoomDist = dist;
			c.send(new byte[] { 0x26, 0x00, (byte) mZoom }, 1, 1);
		} else if (f.is("camera_mode_zoom_stop")) {
			mZoomDist = -1;
		} else if (f.is("camera_color_prev") || f.is("ocr_color_prev") || f.is("freeze_color_prev")
				|| f.is("camera_color_next") || f.is("ocr_color_next") || f.is("freeze_color_next")) {
			mColor = (mColor + (f.name().contains("_next") ? 1 : 7)) % 8;
			c.send(new byte[] { 0x26, 0x01, (byte) mColor }, 1, 1);
			c.send(new byte[] { 0x26, 0x09, (byte) mContrast }, 1, 1);
		} else if (b.length >= 4 && b[0] == code("tab_options_contrast_id")) {
			// camera contrast: data1 is the contrast colour, then the value as a little-endian short
			mContrast = (b[2] & 0xFF) | ((b[3] & 0xFF) << 8);
			c.send(new byte[] { 0x26, 0x09, (byte) mContrast }, 1, 1);
		} else if (f.is("camera_mode_near") || f.is("camera_mode_distance")) {
			c.send(new byte[] { 0x26, 0x02, (byte) (f.is("camera_mode_near") ? 1 : 0) }, 1, 1);
		} else if (f.is("tab_options_focus_lock_on") || f.is("tab_options_focus_lock_id")) {
			c.send(new byte[] { 0x26, 0x06, (byte) (f.is("tab_options_focus_lock_on") ? 1 : 0) }, 1, 1);
		} else if (f.is("camera_autoscorll_start") || f.is("camera_autoscorll_stop")) {
			c.send(new byte[] { 0x26, 0x03, (byte) (f.is("camera_autoscorll_start") ? 0 : 1) }, 1, 1);
		} else if (f.is("ocr_start") || f.is("ocr_exit")) {
			c.send(new byte[] { 0x26, 0x04, (byte) (f.is("ocr_start") ? 0 : 1) }, 1, 1);
		} else if (f.is("ocr_continuous_start")) {
			mContinuousOcr = true;
			c.send(new byte[] { 0x26, 0x24, 0x01 }, 1, 1);
		} else if (f.is("ocr_continuous_off") && mContinuousOcr) {
			// only a change is reported: the app answers 26 24 0F with another ocr_continuous_off
			mContinuousOcr = false;
			c.send(new byte[] { 0x26, 0x24, 0x0F }, 1, 1);
		} else if (f.is("camera_freeze_off")) {
			c.send(new byte[] { 0x26, 0x07, 0x00 }, 1, 1);
		} else if (f.is("information_battery_id")) {
			c.send(concat(new byte[] { 0x25, 0x04 }, battery.getBytes(StandardCharsets.UTF_8)), 1, 1);
		}
	}

	// ---- saved files (spec/protocol.md §3.4) ----

	// delete_*: d0 d1 count(LE16) UTF-16BE "path::path::", each batch answered 51 00 <type>;
	// open_image/open_ocr: d0 d1 UTF-16BE path, shown in the video until close_image/close_ocr
	private void fileCommand(Conn c, Frame f) {
		String[] delete = { "delete_image", "delete_ocr", "delete_video" };
		for (int type = 0; type < delete.length; type++) {
			if (!f.is(delete[type]) || f.body.length < 4)
				continue;
			for (String path : new String(f.body, 4, f.body.length - 4, StandardCharsets.UTF_16BE).split("::")) {
				if (filesDir == null || path.isEmpty())
					continue;
				File file = new File(filesDir, path);
				String name = file.getName();
				file.delete();
				new File(file.getParentFile(), mThumbUri + "Tb_" + name.substring(0, Math.max(0, name.lastIndexOf('.'))) + ".jpg").delete();
			}
			c.send(new byte[] { 0x51, 0x00, (byte) type }, 1, 1);
		}
		try {
			if ((f.is("open_image") || f.is("open_ocr")) && filesDir != null) {
				BufferedImage img = ImageIO.read(new File(filesDir, new String(f.body, 2, f.body.length - 2, StandardCharsets.UTF_16BE)));
				if (img != null) {
					BufferedImage shown = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
					shown.createGraphics().drawImage(img, 0, 0, width, height, null);
					encodeVideo(shown);
				}
			} else if (f.is("close_image") || f.is("close_ocr")) {
				mGop = mLiveGop;
			}
		} catch (IOException e) {
			log("cannot show " + f + ": " + e);
		}
	}

	/** data0 of the protocol entry of that name. */
	private byte code(String name) {
		for (String[] e : mNames)
			if (e[3].equals(name))
				return Byte.parseByte(e[0]);
		return -1;
	}

	// ---- protocol names ----

	private void loadNames() throws IOException {
		mNames.clear();
		Map<String, List<String>> intNames = new HashMap<String, List<String>>();
		File ints = new File(resDir, "values/integers.xml");
		if (ints.exists()) {
			Matcher m = Pattern.compile("<integer\\s+name=\"([^\"]+)\"\\s*>\\s*(-?\\d+)\\s*</integer>")
					.matcher(new String(Files.readAllBytes(ints.toPath()), StandardCharsets.UTF_8));
			while (m.find())
				intNames.computeIfAbsent(m.group(2), k -> new ArrayList<String>()).add(m.group(1));
		}
		File ptl = new File(resDir, "raw/protocol");
		if (!ptl.exists()) {
			log("no raw/protocol under " + resDir + ": received frames are shown as bytes only");
			return;
		}
		// comment lines become markers, so each entry can be paired with the "# name" line before it
		StringBuilder text = new StringBuilder();
		for (String line : new String(Files.readAllBytes(ptl.toPath()), Charset.forName("EUC-KR")).split("\r?\n")) {
			line = line.trim();
			if (line.startsWith("#"))
				text.append('\u0000').append(line.substring(1).trim()).append('\u0000');
			else
				text.append(line);
		}
		Matcher m = Pattern.compile("\u0000([^\u0000]*)\u0000|\"?(-?\\d+)\"?\\s*:\\s*\\[([^\\]]*)\\]").matcher(text);
		String comment = null;
		while (m.find()) {
			if (m.group(1) != null) {
				comment = m.group(1);
				continue;
			}
			String fields = m.group(3);
			String d0 = field(fields, "data0"), d1 = field(fields, "data1"), v0 = field(fields, "val0");
			List<String> names = new ArrayList<String>();
			if (comment != null && !comment.isEmpty())
				names.add(comment);
			for (String n : intNames.getOrDefault(m.group(2), new ArrayList<String>()))
				if (!names.contains(n))
					names.add(n);
			for (String n : names)
				mNames.add(new String[] { d0, d1, v0, n });
			comment = null;
		}
	}

	private static String field(String fields, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?(-?\\d+)").matcher(fields);
		return m.find() ? String.valueOf((byte) Integer.parseInt(m.group(1))) : "0";
	}

	private List<String> namesOf(byte[] body) {
		List<String> all = new ArrayList<String>(), exact = new ArrayList<String>();
		if (body.length < 2)
			return all;
		for (String[] e : mNames) {
			if (Byte.parseByte(e[0]) != body[0] || Byte.parseByte(e[1]) != body[1])
				continue;
			if (!all.contains(e[3]))
				all.add(e[3]);
			if (body.length > 2 && Byte.parseByte(e[2]) == body[2] && !exact.contains(e[3]))
				exact.add(e[3]);
		}
		return exact.isEmpty() ? all : exact;
	}

	private String readString(String name) throws IOException {
		File f = new File(resDir, "values/strings.xml");
		if (!f.exists())
			return null;
		Matcher m = Pattern.compile("<string\\s+name=\"" + name + "\"[^>]*>([^<]*)</string>")
				.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		return m.find() ? m.group(1).trim() : null;
	}

	// ---- video ----

	// Encodes one GOP (an IDR then P frames, one second long) of the still picture; it is sent over and over.
	// img null: the picture file or the solid colour; else img, at the stream's size
	private void encodeVideo(BufferedImage img) throws IOException {
		int w = width, h = height;
		if (img == null && picture != null) {
			img = ImageIO.read(picture);
			if (img == null)
				throw new IOException("cannot read picture " + picture);
			w = img.getWidth();
			h = img.getHeight();
		}
		w &= ~15;
		h &= ~15;
		Picture rgb = Picture.create(w, h, ColorSpace.RGB);
		byte[] px = rgb.getPlaneData(0);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int c = img != null ? img.getRGB(x, y) : color;
				int i = (y * w + x) * 3;
				px[i] = (byte) (((c >> 16) & 0xFF) - 128);
				px[i + 1] = (byte) (((c >> 8) & 0xFF) - 128);
				px[i + 2] = (byte) ((c & 0xFF) - 128);
			}
		// studio-range YUV (the stream says nothing of full range, so decoders read it as studio range),
		// handed to the encoder under the colour space it accepts
		Picture yuv = Picture.create(w, h, ColorSpace.YUV420);
		ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420).transform(rgb, yuv);
		yuv = Picture.createPicture(w, h, yuv.getData(), ColorSpace.YUV420J);
		H264Encoder enc = H264Encoder.createH264Encoder();
		enc.setKeyInterval(fps);
		List<byte[]> gop = new ArrayList<byte[]>();
		ByteBuffer buf = ByteBuffer.allocate(w * h * 3 + 4096);
		for (int i = 0; i < fps; i++) {
			buf.clear();
			ByteBuffer out = enc.encodeFrame(yuv, buf).getData();
			ByteArrayOutputStream slices = new ByteArrayOutputStream();
			ByteBuffer unit;
			while ((unit = H264Utils.nextNALUnit(out)) != null) {
				byte[] nal = NIOUtils.toArray(unit);
				int type = nal[0] & 0x1F;
				if (type == 7) {
					mSps = nal;
				} else if (type == 8) {
					mPps = nal;
				} else {
					if (slices.size() > 0)
						slices.write(new byte[] { 0, 0, 0, 1 });
					slices.write(nal);
				}
			}
			gop.add(slices.toByteArray());
		}
		mGop = gop;
		width = w;
		height = h;
	}


	private void splitAdts(byte[] a) {
		mAudioFrames.clear();
		int[] rates = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350 };
		int i = 0;
		while (i + 7 <= a.length) {
			if ((a[i] & 0xFF) != 0xFF || (a[i + 1] & 0xF0) != 0xF0) {
				i++;
				continue;
			}
			int len = ((a[i + 3] & 3) << 11) | ((a[i + 4] & 0xFF) << 3) | ((a[i + 5] & 0xFF) >> 5);
			if (len < 7 || i + len > a.length)
				break;
			if (mAudioFrames.isEmpty())
				mAudioRate = rates[Math.min(12, (a[i + 2] >> 2) & 0xF)];
			mAudioFrames.add(Arrays.copyOfRange(a, i, i + len));
			i += len;
		}
		log("audio: " + mAudioFrames.size() + " ADTS frames at " + mAudioRate + " Hz");
	}

	private void acceptVideo() {
		while (mRunning) {
			try {
				Socket s = mVideoServer.accept();
				log("video connection from the app");
				mVideoSockets.add(s);
				mVideoConnects.incrementAndGet();
				thread("ebot-video", () -> streamVideo(s));
				if (!mAudioFrames.isEmpty())
					thread("ebot-audio", () -> streamAudio(s));
			} catch (IOException e) {
				// server closed
			}
		}
	}

	// SPS, PPS, then the GOP at fps frames a second, an IDR every second
	private void streamVideo(Socket s) {
		try {
			OutputStream out = s.getOutputStream();
			writeMedia(out, mSps, 0);
			writeMedia(out, mPps, 0);
			long next = System.nanoTime();
			List<byte[]> gop = mGop;
			for (int i = 0; mRunning; i++) {
				int k = i % gop.size();
				if (k == 0)
					gop = mGop;	// another picture starts at its IDR
				writeMedia(out, gop.get(k), k == 0 ? 0x08 : 0);
				next += 1000000000L / fps;
				long wait = (next - System.nanoTime()) / 1000000;
				if (wait > 0)
					Thread.sleep(wait);
			}
		} catch (IOException | InterruptedException e) {
			// app closed the connection
		} finally {
			mVideoSockets.remove(s);
			closeQuietly(s);
			log("video connection closed");
		}
	}

	private void streamAudio(Socket s) {
		try {
			OutputStream out = s.getOutputStream();
			long next = System.nanoTime();
			for (int i = 0; mRunning && !s.isClosed(); i++) {
				writeMedia(out, mAudioFrames.get(i % mAudioFrames.size()), 0x10);
				next += 1024L * 1000000000L / mAudioRate;
				long wait = (next - System.nanoTime()) / 1000000;
				if (wait > 0)
					Thread.sleep(wait);
			}
		} catch (IOException | InterruptedException e) {
			// app closed the connection
		}
	}

	// 5-byte header: 00 00, flags (0x08 key frame, 0x10 audio) with length bits 16-18, length bits 15-8, 7-0
	private static void writeMedia(OutputStream out, byte[] body, int flags) throws IOException {
		int n = body.length;
		byte[] p = new byte[5 + n];
		p[2] = (byte) (flags | ((n >> 16) & 7));
		p[3] = (byte) (n >> 8);
		p[4] = (byte) n;
		System.arraycopy(body, 0, p, 5, n);
		synchronized (out) {
			out.write(p);
			out.flush();
		}
	}

	// ---- HTTP ----

	// <cat>/<file_list> gives the folder's files, one "<cat>/<name>" a line; anything else is the file at the decoded path
	private void serveHttp(HttpExchange ex) throws IOException {
		String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
		while (path.startsWith("/"))
			path = path.substring(1);
		log("http GET " + path);
		byte[] data = null;
		String type = "application/octet-stream";
		if (filesDir != null) {
			File f = new File(filesDir, path);
			if (mFileListName != null && path.endsWith(mFileListName) && !f.isFile()) {
				String dir = path.substring(0, path.length() - mFileListName.length());
				StringBuilder list = new StringBuilder();
				File[] files = new File(filesDir, dir).listFiles();
				if (files != null) {
					Arrays.sort(files);
					for (File e : files)
						if (e.isFile() && e.getName().lastIndexOf('.') > 0)
							list.append(dir).append(e.getName()).append('\n');
				}
				data = list.toString().getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=utf-8";
			} else if (f.isFile()) {
				data = Files.readAllBytes(f.toPath());
			}
		}
		if (data == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
			ex.getResponseBody().write(data);
		}
		ex.close();
	}

	// ---- helpers ----

	private static int[] sCrcTable;

	// low 16 bits of the app's checksum: CRC-32/MPEG table (poly 04C11DB7), run over the whole frame
	static int crc16(byte[] frame) {
		if (sCrcTable == null) {
			int[] t = new int[256];
			for (int i = 0; i < 256; i++) {
				int c = i << 24;
				for (int k = 0; k < 8; k++)
					c = (c & 0x80000000) != 0 ? (c << 1) ^ 0x04C11DB7 : c << 1;
				t[i] = c;
			}
			sCrcTable = t;
		}
		int c = 0;
		for (byte b : frame)
			c = ((c << 8) ^ sCrcTable[((c >> 8) ^ b) & 0xFF]) & 0xFFFF;
		return c;
	}

	private static void putShort(byte[] a, int at, int v) {
		a[at] = (byte) v;
		a[at + 1] = (byte) (v >> 8);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	static String hex(byte[] a) {
		StringBuilder sb = new StringBuilder();
		for (byte b : a) {
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	private void log(String s) {
		if (log)
			System.out.println("[EBot] " + s);
	}

	private static void thread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private static void closeQuietly(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/**
	 * java stubs.EBotDevice [--version N] [--picture FILE | --color RRGGBB --size WxH] [--fps N] [--audio FILE]
	 * [--files DIR] [--res DIR] [--control-port P] [--video-port P] [--http-port P] [--quiet]
	 * Console: "send 26 18 05" sends the frame 26 18 05 (hex bytes), "quit" stops.
	 */
	public static void main(String[] args) throws Exception {
		EBotDevice d = new EBotDevice();
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			String v = a.equals("--quiet") ? null : args[++i];
			switch (a) {
			case "--version": d.version = Integer.parseInt(v); break;
			case "--picture": d.picture = new File(v); break;
			case "--color": d.color = Integer.parseInt(v, 16); break;
			case "--size": d.width = Integer.parseInt(v.split("x")[0]); d.height = Integer.parseInt(v.split("x")[1]); break;
			case "--fps": d.fps = Integer.parseInt(v); break;
			case "--audio": d.audio = new File(v); break;
			case "--files": d.filesDir = new File(v); break;
			case "--res": d.resDir = new File(v); break;
			case "--control-port": d.controlPort = Integer.parseInt(v); break;
			case "--video-port": d.videoPort = Integer.parseInt(v); break;
			case "--http-port": d.httpPort = Integer.parseInt(v); break;
			case "--quiet": d.log = false; break;
			default: throw new IllegalArgumentException("unknown option " + a);
			}
		}
		d.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+");
			if (w[0].equals("quit")) {
				d.stop();
				return;
			} else if (w[0].equals("send") && w.length >= 3) {
				byte[] v = new byte[w.length - 3];
				for (int i = 0; i < v.length; i++)
					v[i] = (byte) Integer.parseInt(w[i + 3], 16);
				try {
					d.send(Integer.parseInt(w[1], 16), Integer.parseInt(w[2], 16), v);
				} catch (IllegalArgumentException e) {
					System.out.println(e.getMessage());
				}
			} else if (!w[0].isEmpty()) {
				System.out.println("commands: send <data0> <data1> [value ...] (hex bytes), quit");
			}
		}
		// console closed (e.g. run in the background): keep serving
		Thread.currentThread().join();
	}
}
