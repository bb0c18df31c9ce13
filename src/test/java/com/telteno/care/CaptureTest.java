package com.telteno.care;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Jobs 6 and 7: snapshot and recording of the device's live stream, served at test time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {

	/** Job 6: the camera button writes a JPG of the live view into the current user's folder. */
	@Test
	public void snapshotWritesJpg() throws Exception {
		try (Live live = new Live()) {
			ActivityController<CareActivity> app = start();
			try {
				Set<String> before = names();
				((ImageButton) Host.field(app.get(), "camera")).performClick();
				Set<String> now = names();
				now.removeAll(before);
				assertEquals(1, now.size());
				String name = now.iterator().next();
				assertTrue(name, name.endsWith(".jpg"));
				byte[] jpg = Files.readAllBytes(new File(folder(), name).toPath());
				assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8}, Arrays.copyOf(jpg, 2));
				// the stream's picture, not a blank view: its left and right differ
				Bitmap b = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
				assertNotEquals(b.getPixel(b.getWidth() / 10, b.getHeight() / 2), b.getPixel(b.getWidth() * 9 / 10, b.getHeight() / 2));
			} finally {
				Host.close(app);
			}
		}
	}

	/**
	 * Job 7: rec starts the .h264 of the stream with a .png of its first frame and the device's
	 * record start, the icon blinks; rec again stops both and adds the video to the gallery.
	 */
	@Test
	public void recordAndStop() throws Exception {
		try (Live live = new Live()) {
			ActivityController<CareActivity> app = start();
			try {
				CareActivity care = app.get();
				CareActivity.Player1 player = Host.field(care, "playerView1");
				ImageButton rec = Host.field(care, "rec");
				rec.performClick();
				Set<Integer> icons = new HashSet<>();
				for (int i = 0; i < 10; i++) {
					Host.run(250);
					BitmapDrawable d = (BitmapDrawable) rec.getDrawable();
					icons.add(d.getBitmap().getPixel(d.getBitmap().getWidth() / 2, d.getBitmap().getHeight() / 2));
				}
				assertTrue("icon blinks", icons.size() >= 2);
				assertTrue(sent(care, "set_record_start"));
				File h264 = new File(folder(), player.recordName + ".h264");
				// the first frame at the stream's size
				byte[] png = Files.readAllBytes(new File(folder(), player.recordName + ".png").toPath());
				assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
				assertEquals(320, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
				rec.performClick();
				Host.run(1500);
				assertTrue(sent(care, "set_record_stop"));
				// the stream's pictures, as H.264 that ffprobe reads
				Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-show_entries",
						"stream=codec_name,width,nb_read_frames", "-of", "csv=p=0", h264.getPath()).start();
				String probe = new String(p.getInputStream().readAllBytes()).trim();
				assertTrue(probe, probe.matches("h264,320,[1-9]\\d+"));
				boolean scanned = false;
				for (Intent i : shadowOf(care.getApplication()).getBroadcastIntents())
					scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(h264).equals(i.getData());
				assertTrue("gallery scan", scanned);
				assertTrue("gallery entry", gallery.rows.containsValue(h264.getAbsolutePath()));
			} finally {
				Host.close(app);
			}
		}
	}

	/** Job 7: a recording stops by itself when its 600 s count runs out, as if rec were tapped. */
	@Test
	public void recordStopsAfter600s() throws Exception {
		try (Live live = new Live()) {
			ActivityController<CareActivity> app = start();
			try {
				CareActivity care = app.get();
				CareActivity.Player1 player = Host.field(care, "playerView1");
				((ImageButton) Host.field(care, "rec")).performClick();
				Host.run(1500);
				int left = Host.field(care, "recRecordTime");
				assertTrue(left + " s left", left >= 597 && left < 600);
				assertTrue(Host.<Boolean>field(player, "isRecord"));
				// the count runs in real seconds: skip to its end
				Field f = CareActivity.class.getDeclaredField("recRecordTime");
				f.setAccessible(true);
				f.setInt(care, 0);
				Host.run(2500);
				assertFalse(Host.<Boolean>field(player, "isRecord"));
				assertTrue(sent(care, "set_record_stop"));
			} finally {
				Host.close(app);
			}
		}
	}

	/** Job 7: rec tapped twice once the stream is lost while recording stops the device once. */
	@Test
	public void recAfterTheStreamIsLostStopsTheDeviceOnce() throws Exception {
		ActivityController<CareActivity> app;
		try (Live live = new Live()) {
			app = start();
			((ImageButton) Host.field(app.get(), "rec")).performClick();
			Host.run(500);
		}
		try {
			CareActivity care = app.get();
			CareActivity.Player1 player = Host.field(care, "playerView1");
			for (int i = 0; i < 40 && Host.<Boolean>field(player, "isOpen"); i++) Host.run(250);
			assertFalse("stream lost", Host.<Boolean>field(player, "isOpen"));
			for (int i = 0; i < 2; i++) {
				((ImageButton) Host.field(care, "rec")).performClick();
				Host.run(1500);
			}
			assertEquals(1, MainScreenTest.sent(care, "set_record_stop").size());
		} finally {
			Host.close(app);
		}
	}

	/** Without a stream (nor USB camera) camera and rec make no file and start no recording. */
	@Test
	public void noSourceNoCapture() throws Exception {
		Host.prepare();
		ActivityController<CareActivity> app = Robolectric.buildActivity(CareActivity.class).setup();
		try {
			CareActivity care = app.get();
			Host.run(2500);
			Set<String> before = names();
			((ImageButton) Host.field(care, "camera")).performClick();
			((ImageButton) Host.field(care, "rec")).performClick();
			Host.run(1000);
			assertEquals(before, names());
			assertFalse(Host.<Boolean>field(Host.field(care, "playerView1"), "isRecord"));
			assertFalse(sent(care, "set_record_start"));
		} finally {
			Host.close(app);
		}
	}

	private static Host.Gallery gallery;

	/** Starts the app and waits until it decodes the live stream. */
	static ActivityController<CareActivity> start() throws Exception {
		gallery = Host.prepare();
		ActivityController<CareActivity> app = Robolectric.buildActivity(CareActivity.class).setup();
		CareActivity.Player1 player = Host.field(app.get(), "playerView1");
		for (int i = 0; i < 40 && !player.isStartDecord; i++) Host.run(250);
		// the main screen shows 1.5 s after start
		Host.run(2500);
		assertTrue("stream decoded", player.isStartDecord);
		return app;
	}

	static File folder() {
		return new File(CareActivity.saveFolderPath, CareActivity.currentSelectName);
	}

	static Set<String> names() {
		String[] list = folder().list();
		return new HashSet<>(list == null ? new ArrayList<String>() : Arrays.asList(list));
	}

	/** The command is queued for the device or sent. */
	private static boolean sent(CareActivity care, String command) throws Exception {
		String log = Host.field(care, "logString");
		return (log + CareActivity.cmdList).contains("\"command\":\"" + command + "\"");
	}

	/**
	 * The device's stream at rtsp://127.0.0.1:554/live: a 320x240 H.264 clip that ffmpeg makes,
	 * looped at 15 frames a second, as RTP over the RTSP connection (a UDP setup is refused).
	 */
	static class Live extends Thread implements Closeable {
		private final ServerSocket server = new ServerSocket();
		private final List<byte[]> nals = new ArrayList<>();
		private volatile Socket client;

		Live() throws Exception {
			File clip = File.createTempFile("live", ".h264");
			Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=15",
					"-t", "2", "-c:v", "libx264", "-g", "15", "-bf", "0", "-x264-params", "repeat-headers=1",
					"-pix_fmt", "yuv420p", clip.getPath()).inheritIO().start();
			assertEquals(0, p.waitFor());
			byte[] b = Files.readAllBytes(clip.toPath());
			clip.delete();
			// NAL units between start codes, without the zero of a four-byte code
			List<Integer> at = new ArrayList<>();
			for (int i = 0; i + 2 < b.length; i++)
				if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1) at.add((i += 2) + 1);
			at.add(b.length + 3);
			for (int k = 0; k + 1 < at.size(); k++) {
				int end = at.get(k + 1) - 3;
				while (b[end - 1] == 0) end--;
				nals.add(Arrays.copyOfRange(b, at.get(k), end));
			}
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 554));
			setDaemon(true);
			start();
		}

		@Override
		public void close() throws IOException {
			server.close();
			if (client != null) client.close();
		}

		@Override
		public void run() {
			while (!server.isClosed())
				try (Socket s = server.accept()) {
					serve(client = s);
				} catch (Exception e) {
					// the player closed the connection
				}
		}

		private void serve(Socket s) throws Exception {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream out = s.getOutputStream();
			for (String line; (line = in.readLine()) != null; ) {
				String cseq = "", transport = "", body = "";
				for (String h; !(h = in.readLine()).isEmpty(); ) {
					if (h.startsWith("CSeq:")) cseq = h.substring(5).trim();
					if (h.startsWith("Transport:")) transport = h;
				}
				String reply = "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nSession: 1\r\n";
				if (line.startsWith("DESCRIBE")) {
					body = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=live\r\nt=0 0\r\nm=video 0 RTP/AVP 96\r\n"
							+ "a=rtpmap:96 H264/90000\r\na=fmtp:96 packetization-mode=1\r\na=control:track0\r\n";
					reply += "Content-Base: rtsp://127.0.0.1:554/live/\r\nContent-Type: application/sdp\r\n";
				} else if (line.startsWith("SETUP")) {
					reply = transport.contains("TCP") ? reply + "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n"
							: "RTSP/1.0 461 Unsupported Transport\r\nCSeq: " + cseq + "\r\n";
				}
				out.write((reply + "Content-Length: " + body.length() + "\r\n\r\n" + body).getBytes(StandardCharsets.ISO_8859_1));
				if (line.startsWith("PLAY")) play(out);
			}
		}

		/** Sends the clip for ever, a NAL unit a packet or in FU-A fragments of 1400 bytes. */
		private void play(OutputStream out) throws Exception {
			long next = System.currentTimeMillis();
			for (int seq = 0, ts = 0; ; )
				for (byte[] nal : nals) {
					int type = nal[0] & 31;
					boolean frame = type == 1 || type == 5;
					if (nal.length <= 1400) rtp(out, seq++, ts, frame, new byte[0], nal, 0, nal.length);
					else for (int off = 1; off < nal.length; off += 1400) {
						int n = Math.min(1400, nal.length - off);
						boolean last = off + n == nal.length;
						byte[] fu = {(byte) (nal[0] & 0xe0 | 28), (byte) ((off == 1 ? 0x80 : 0) | (last ? 0x40 : 0) | type)};
						rtp(out, seq++, ts, frame && last, fu, nal, off, n);
					}
					if (frame) {
						ts += 6000;
						next += 66;
						Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
					}
				}
		}

		private static void rtp(OutputStream out, int seq, int ts, boolean mark, byte[] head, byte[] data, int off, int n) throws IOException {
			int len = 12 + head.length + n;
			byte[] p = new byte[4 + len];
			byte[] h = {'$', 0, (byte) (len >> 8), (byte) len, (byte) 0x80, (byte) ((mark ? 0x80 : 0) | 96),
					(byte) (seq >> 8), (byte) seq, (byte) (ts >> 24), (byte) (ts >> 16), (byte) (ts >> 8), (byte) ts, 1, 2, 3, 4};
			System.arraycopy(h, 0, p, 0, 16);
			System.arraycopy(head, 0, p, 16, head.length);
			System.arraycopy(data, off, p, 16 + head.length, n);
			out.write(p);
		}
	}
}
