/*
 * Builds JPEGs carrying a hand-made EXIF APP1 segment and checks that Exif.getOrientation and
 * ExifGPS.GetGPS read them back. app1 lays out the TIFF block, and jpeg splices it right after the
 * start-of-image marker of a plain grey JPEG. write saves the bytes to a file, and tests in other
 * classes such as ImageLoaderTest use these helpers too.
 */
package aoki.taka.Exif;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import aoki.taka.slideshowEX.GPS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExifTest {

	/**
	 * An APP1 "Exif" segment in the given byte order: IFD0 with the orientation (0: none) and, with
	 * latRef set, a GPS IFD of latitude and longitude as degrees, minutes and seconds/100.
	 */
	public static byte[] app1(ByteOrder order, int orientation, String latRef, int[] lat, String lngRef, int[] lng) {
		int n = (orientation > 0 ? 1 : 0) + (latRef != null ? 1 : 0);
		// Offsets inside the TIFF block: the 8-byte header, the 2-byte entry count, 12 bytes per
		// IFD0 entry and a 4-byte next-IFD link give the GPS IFD start. Its count, four 12-byte
		// entries and its link then give the start of the rationals. With both entries n is 2, so
		// gps is 38, data is 92 and the buffer is 140 bytes.
		int gps = 8 + 2 + 12 * n + 4, data = gps + 2 + 48 + 4;
		ByteBuffer b = ByteBuffer.allocate(data + 48).order(order);
		// The byte-order mark repeats its first letter, then come 42 and the offset 8 of IFD0, all
		// in the chosen byte order.
		b.put((byte) (order == ByteOrder.LITTLE_ENDIAN ? 'I' : 'M')).put(b.get(0)).putShort((short) 42).putInt(8);
		b.putShort((short) n);
		if (orientation > 0) b.putShort((short) 0x112).putShort((short) 3).putInt(1).putShort((short) orientation).putShort((short) 0);
		if (latRef != null) b.putShort((short) 0x8825).putShort((short) 4).putInt(1).putInt(gps);
		b.putInt(0);
		if (latRef != null) {
			b.putShort((short) 4);
			// An ASCII value of count 2 (the letter and a NUL) fits inside the 4-byte value field,
			// so it is padded there in place.
			b.putShort((short) 1).putShort((short) 2).putInt(2).put((byte) latRef.charAt(0)).putShort((short) 0).put((byte) 0);
			b.putShort((short) 2).putShort((short) 5).putInt(3).putInt(data);
			b.putShort((short) 3).putShort((short) 2).putInt(2).put((byte) lngRef.charAt(0)).putShort((short) 0).put((byte) 0);
			b.putShort((short) 4).putShort((short) 5).putInt(3).putInt(data + 24);
			b.putInt(0);
			// Each coordinate is three rationals (8 bytes each, 24 per coordinate), with seconds
			// over 100. So 35, 40, 5280 reads as 35 + 40/60 + 52.8/3600 = 35.68133.
			for (int[] v : new int[][] { lat, lng }) b.putInt(v[0]).putInt(1).putInt(v[1]).putInt(1).putInt(v[2]).putInt(100);
		}
		// Only the written part is copied; without GPS the tail of the buffer stays unused.
		int len = b.position();
		ByteBuffer seg = ByteBuffer.allocate(10 + len).order(ByteOrder.BIG_ENDIAN);
		// The length field counts itself and the six-byte Exif header but not the marker, giving 8
		// + len.
		seg.putShort((short) 0xffe1).putShort((short) (8 + len)).put("Exif\0\0".getBytes()).put(b.array(), 0, len);
		return seg.array();
	}

	/** A w x h JPEG with the segment put right after its start-of-image marker. */
	public static byte[] jpeg(int w, int h, byte[] segment) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.GRAY);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		byte[] j = out.toByteArray();
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		r.write(j, 0, 2);
		r.write(segment, 0, segment.length);
		r.write(j, 2, j.length - 2);
		return r.toByteArray();
	}

	public static File write(File dir, String name, byte[] data) throws IOException {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	private static int orientation(ByteOrder order, int tag) {
		return Exif.getOrientation(jpeg(8, 8, app1(order, tag, null, null, null, null)));
	}

	@Test
	public void orientationTagGivesClockwiseDegrees() {
		assertEquals(90, orientation(ByteOrder.BIG_ENDIAN, 6));
		assertEquals(180, orientation(ByteOrder.LITTLE_ENDIAN, 3));
		assertEquals(270, orientation(ByteOrder.BIG_ENDIAN, 8));
		assertEquals(0, orientation(ByteOrder.LITTLE_ENDIAN, 1));
		// no tag, no EXIF, a cut-off segment
		assertEquals(0, Exif.getOrientation(jpeg(8, 8, app1(ByteOrder.BIG_ENDIAN, 0, "N", new int[] { 1, 2, 3 }, "E", new int[] { 4, 5, 6 }))));
		assertEquals(0, Exif.getOrientation(jpeg(8, 8, new byte[0])));
		byte[] cut = jpeg(8, 8, app1(ByteOrder.BIG_ENDIAN, 6, null, null, null, null));
		// The first 20 bytes hold the 2-byte start marker, 4 bytes of marker and length, the
		// 6-byte header and only the 8-byte TIFF header, so no IFD entry is left.
		assertEquals(0, Exif.getOrientation(Arrays.copyOf(cut, 20)));
	}

	@Test
	public void gpsGivesDecimalDegreesSouthAndWestNegative() {
		GPS g = new ExifGPS().GetGPS(jpeg(8, 8, app1(ByteOrder.BIG_ENDIAN, 6, "N", new int[] { 35, 40, 5280 }, "E", new int[] { 139, 45, 0 })));
		assertEquals(35.68133, g.Latitude, 1e-4);
		assertEquals(139.75, g.Longitude, 1e-4);
		g = new ExifGPS().GetGPS(jpeg(8, 8, app1(ByteOrder.LITTLE_ENDIAN, 0, "S", new int[] { 33, 52, 0 }, "W", new int[] { 70, 30, 0 })));
		assertEquals(-33.86667, g.Latitude, 1e-4);
		assertEquals(-70.5, g.Longitude, 1e-4);
		assertNull(new ExifGPS().GetGPS(jpeg(8, 8, app1(ByteOrder.BIG_ENDIAN, 6, null, null, null, null))));
		assertNull(new ExifGPS().GetGPS(jpeg(8, 8, new byte[0])));
	}
}
