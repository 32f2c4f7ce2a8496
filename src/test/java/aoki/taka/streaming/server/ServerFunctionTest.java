/*
 * Checks what the streaming servers send for a file of known bytes: the whole file and a
 * thumbnail, byte ranges with their status and headers, and 404 for files whose addresses were
 * never given out. start hands a target to the server and drains the main looper. raw sends a
 * hand-written range request so that the status line and headers can be read as sent. Streamer's
 * serve is also called directly.
 */
package aoki.taka.streaming.server;

import static org.junit.Assert.*;

import android.app.Activity;

import aoki.taka.slideshowEX.Host;
import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.MySlideshowEXApp;
import aoki.taka.slideshowEX.explorer.targets.Target;
import aoki.taka.slideshowEX.explorer.targets.TargetFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The streaming server as a player reaches it: ServerFunction → StreamerService → MyHTTPServer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerFunctionTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private ServerFunction server;
	private Target target;
	private MyFile video;
	private byte[] bytes;

	@Before public void setUp() throws Exception {
		Host.bindStreamer();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		target = TargetFactory.CreateTargetFromValue(a, null, true, "INTERNAL");
		server = MySlideshowEXApp.getServer(a);
		video = new MyFile(write(tmp.newFolder("movies"), "clip one.mp4", 3000));
		bytes = read(new java.io.FileInputStream(video.Path));
	}

	@After public void release() { Host.release(); }

	static File write(File dir, String name, int n) throws IOException {
		File f = new File(dir, name);
		byte[] b = new byte[n];
		// The i / 256 term shifts each 256-byte block, so bytes read from an offset that is wrong
		// by a multiple of 256 still differ: byte 0 is 0, but byte 256 is (1792 + 1) mod 256 = 1.
		for (int i = 0; i < n; i++) b[i] = (byte) (i * 7 + i / 256);
		FileOutputStream out = new FileOutputStream(f);
		out.write(b);
		out.close();
		return f;
	}

	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	private void start(Target t) {
		server.startServer(t);
		// Runs whatever startServer left queued on the main looper, so the server is up before the
		// test connects.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void servesTheTargetsFileAndItsThumbnail() throws Exception {
		start(target);
		HttpURLConnection c = (HttpURLConnection) new URL(video.getServerUrl("127.0.0.1", false)).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals("chunked", c.getHeaderField("Transfer-Encoding"));
		assertEquals("video/mp4", c.getContentType());
		assertArrayEquals(bytes, read(c.getInputStream()));

		// a video without a thumbnail of its own gets the poster
		c = (HttpURLConnection) new URL(video.getServerUrl("127.0.0.1", true)).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals("image/*", c.getContentType());
		byte[] png = read(c.getInputStream());
		// ISO-8859-1 maps each byte to one char, so this compares the four-byte PNG signature.
		assertEquals("\u0089PNG", new String(png, 0, 4, "ISO-8859-1"));

		MyFile gone = new MyFile(new File(tmp.getRoot(), "gone.mp4"));
		assertEquals(404, ((HttpURLConnection) new URL(gone.getServerUrl("127.0.0.1", false)).openConnection()).getResponseCode());
		// a file whose address the app has not given out is not served
		String other = write(tmp.getRoot(), "other.mp4", 10).getPath();
		// The path is encoded twice and a size is given, but this file never went through
		// getServerUrl, so the answer is 404.
		assertEquals(404, ((HttpURLConnection) new URL(MyHTTPServer.URL_LOCAL + "other.mp4?size=10&path=" + URLEncoder.encode(URLEncoder.encode(other, "UTF-8"), "UTF-8")).openConnection()).getResponseCode());
		assertEquals(404, ((HttpURLConnection) new URL(MyHTTPServer.URL_LOCAL + "a.mp4").openConnection()).getResponseCode());
	}

	@Test
	public void rangeIsExactlyThoseBytes() throws Exception {
		start(target);
		String[] r = raw(video.getServerUrl("127.0.0.1", false), "bytes=100-199");
		assertTrue(r[0], r[0].startsWith("HTTP/1.1 206"));
		assertTrue(r[0], r[0].contains("Content-Range: bytes 100-199/3000"));
		assertEquals(100, r[1].length());
		assertEquals(new String(Arrays.copyOfRange(bytes, 100, 200), "ISO-8859-1"), r[1]);

		r = raw(video.getServerUrl("127.0.0.1", false), "bytes=2990-");
		// Ranges include both ends: 100-199 is 100 bytes, and the open-ended 2990- becomes
		// 2990-2999, which is ten bytes.
		assertTrue(r[0], r[0].contains("Content-Range: bytes 2990-2999/3000"));
		assertEquals(new String(Arrays.copyOfRange(bytes, 2990, 3000), "ISO-8859-1"), r[1]);
		assertTrue(r[0], r[0].contains("Content-Length: 10"));

		// A start of 3000 lies past the last byte, 2999, so the answer is 416.
		assertTrue(raw(video.getServerUrl("127.0.0.1", false), "bytes=3000-3001")[0].startsWith("HTTP/1.1 416"));
	}

	/** Streamer, the older server (URL .../path/size/name): a given-out file's span, nothing else. */
	@Test
	public void streamerServesAGivenOutFilesSpan() throws Exception {
		java.net.ServerSocket free = new java.net.ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		Streamer st = new Streamer(port) {};
		// The return value is dropped; this call is what gives the video's address out, and
		// without it serve answers 404, as it does for other.mp4 below.
		video.getServerUrl("127.0.0.1", false);
		st.setStreamTarget(target);
		Properties range = new Properties();
		range.setProperty("range", "bytes=100-199");
		// No socket is used here, and the header key is lower case, as StreamServer passes header
		// names.
		StreamServer.Response r = st.serve(Streamer.STREAMING_APP + video.Path + "/3000/clip one.mp4", "GET", range, null, null);
		assertEquals("bytes 100-199/3000", r.header.getProperty("Content-Range"));
		assertEquals("100", r.header.getProperty("Content-Length"));
		r.data.close();
		String other = write(tmp.getRoot(), "other.mp4", 10).getPath();
		assertTrue(st.serve(Streamer.STREAMING_APP + other + "/10/other.mp4", "GET", range, null, null).status.startsWith("404"));
	}

	/** ExplorerBase starts the server before a target is chosen; the target comes later. */
	@Test
	public void serverStartedWithoutTargetTakesTheLaterOne() throws Exception {
		start(null);
		assertTrue(raw(video.getServerUrl("127.0.0.1", false), "bytes=0-0")[0].startsWith("HTTP/1.1 404"));
		// The same address that got 404 without a target gets 206 for its first byte once a later
		// start supplies the target.
		start(target);
		assertTrue(raw(video.getServerUrl("127.0.0.1", false), "bytes=0-0")[0].startsWith("HTTP/1.1 206"));
	}

	/** A GET with a Range header on a connection the server closes: {head, body as ISO-8859-1}. */
	static String[] raw(String url, String range) throws IOException {
		URL u = new URL(url);
		Socket s = new Socket("127.0.0.1", u.getPort());
		// The read timeout makes a server that never closes fail the test instead of hanging it.
		s.setSoTimeout(10000);
		// Connection: close has the server end the connection after the reply, which lets read
		// reach the end of the stream.
		s.getOutputStream().write(("GET " + u.getFile() + " HTTP/1.1\r\nHost: 127.0.0.1\r\nRange: " + range
				+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		String all;
		try {
			all = new String(read(s.getInputStream()), "ISO-8859-1");
		} catch (IOException e) {
			// A failed read leaves an empty head, so the caller's check fails with that empty text
			// as its message.
			all = "";
		}
		s.close();
		int i = all.indexOf("\r\n\r\n");
		// Splits at the first blank line; when there is none, the whole reply is the head. With
		// one char per byte, the body's length equals its byte count.
		return i < 0 ? new String[] { all, "" } : new String[] { all.substring(0, i), all.substring(i + 4) };
	}
}
