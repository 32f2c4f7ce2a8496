package aoki.taka.Exif;

/**
 * Reads the EXIF block (APP1 "Exif") of a JPEG held in memory. The TIFF structure inside it is
 * read in its own byte order ("II" little endian or "MM" big endian).
 */
public class Exif implements ExifConst {

	/** IFD0 tags */
	public final static int TAG_ORIENTATION = 0x0112;
	public final static int TAG_GPS_IFD_POINTER = 0x8825;

	/**
	 * Returns the clockwise rotation in degrees (0, 90, 180 or 270) that shows the picture upright,
	 * from the EXIF orientation tag: 3 is 180, 6 is 90 and 8 is 270. No tag, another value, or data
	 * that is not a JPEG with EXIF gives 0.
	 */
	public static int getOrientation(byte[] jpeg) {
		// find returns null for anything that is not a JPEG with a readable EXIF header, so bad
		// input never reaches the reads below.
		Tiff tiff = Tiff.find(jpeg);
		if (tiff == null) return 0;
		try {
			int entry = tiff.findEntry(tiff.getIfd0(), TAG_ORIENTATION);
			if (entry < 0) return 0;
			// The cast keeps the low 32 bits of the value. A type other than BYTE, UNDEFINED,
			// SHORT, LONG or SLONG throws and ends in the catch.
			switch ((int) tiff.getInt(entry, 0)) {
			case 3:
				return 180;
			case 6:
				return 90;
			case 8:
				return 270;
			default:
				return 0;
			}
		} catch (IndexOutOfBoundsException e) {
			// read throws this for any offset outside the APP1 block, so corrupt offsets or counts
			// give 0 instead of failing.
			return 0;
		}
	}

	/**
	 * The TIFF header and IFDs inside an APP1 segment. Offsets in the TIFF data are relative to
	 * its header (base); the methods take and return absolute positions in the byte array.
	 */
	static class Tiff {
		private byte[] data;
		private int base;
		private int end;
		private boolean littleEndian;

		/**
		 * Walks the JPEG markers up to the start of scan and returns the first EXIF APP1 block, or
		 * null.
		 */
		static Tiff find(byte[] jpeg) {
			if (jpeg == null || jpeg.length < 4) return null;
			// The file must open with the SOI marker FF D8.
			if ((jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) return null;

			int offset = 2;
			// Each pass needs four bytes: the FF, the marker byte and a two-byte length.
			while (offset + 4 <= jpeg.length) {
				// Every segment starts with FF. Anything else means the walk has lost its place,
				// so it stops.
				if ((jpeg[offset] & 0xff) != 0xff) return null;
				int marker = jpeg[offset + 1] & 0xff;
				if (marker == 0xff) {
					// fill byte before a marker
					offset++;
					continue;
				}
				offset += 2;
				// markers without a length
				if (marker == 0xd8 || marker == 0x01 || (marker >= 0xd0 && marker <= 0xd7)) continue;
				// start of scan or end of image: no metadata after this
				if (marker == 0xda || marker == 0xd9) return null;

				// The length is big endian and counts its own two bytes but not the marker. For
				// example, 00 10 is 16, so the segment data ends at offset + 16.
				int length = ((jpeg[offset] & 0xff) << 8) | (jpeg[offset + 1] & 0xff);
				// A length under 2 cannot hold itself, and one past the array means a truncated
				// file.
				if (length < 2 || offset + length > jpeg.length) return null;

				// At least 16 bytes: 2 of length, 6 of "Exif\0\0" and the 8-byte TIFF header. This
				// keeps the header reads below inside the segment.
				if (marker == 0xe1 && length >= 16
						&& jpeg[offset + 2] == 'E' && jpeg[offset + 3] == 'x'
						&& jpeg[offset + 4] == 'i' && jpeg[offset + 5] == 'f'
						&& jpeg[offset + 6] == 0 && jpeg[offset + 7] == 0) {
					Tiff tiff = new Tiff();
					tiff.data = jpeg;
					tiff.base = offset + 8;
					// end bounds every later read, so TIFF offsets cannot reach past this segment.
					tiff.end = offset + length;
					if (jpeg[tiff.base] == 'I' && jpeg[tiff.base + 1] == 'I') {
						tiff.littleEndian = true;
					} else if (jpeg[tiff.base] == 'M' && jpeg[tiff.base + 1] == 'M') {
						tiff.littleEndian = false;
					} else {
						return null;
					}
					// The byte-order mark must be followed by 42 in that same order.
					if (tiff.read(tiff.base + 2, 2) != 42) return null;
					return tiff;
				}
				// offset already points at the length field, so adding length lands on the next
				// marker.
				offset += length;
			}
			return null;
		}

		/** Reads an unsigned value of 1, 2 or 4 bytes at pos, in the TIFF byte order. */
		long read(int pos, int size) {
			// Every access goes through here. An offset taken from the file that falls outside
			// base..end throws instead of reading other data.
			if (pos < base || pos + size > end) throw new IndexOutOfBoundsException("exif " + pos);
			long value = 0;
			for (int i = 0; i < size; i++) {
				int b = data[pos + i] & 0xff;
				// Little endian puts byte i at bit 8*i, so 2A 00 gives 42. Big endian shifts, so
				// 00 2A gives 42.
				if (littleEndian) value |= ((long) b) << (8 * i);
				else value = (value << 8) | b;
			}
			return value;
		}

		/** Absolute position of IFD0 */
		int getIfd0() {
			// The IFD0 offset is in header bytes 4 to 7 and is relative to base.
			return base + (int) read(base + 4, 4);
		}

		/** Absolute position of an IFD whose offset is held by a pointer tag (e.g. the GPS IFD). */
		int getSubIfd(int ifd, int tag) {
			int entry = findEntry(ifd, tag);
			if (entry < 0) return -1;
			return base + (int) getInt(entry, 0);
		}

		/** Absolute position of the 12-byte entry with this tag in the IFD, or -1. */
		int findEntry(int ifd, int tag) {
			// A two-byte entry count, then 12-byte entries: tag (2), type (2), count (4), value or
			// offset (4).
			int count = (int) read(ifd, 2);
			for (int i = 0; i < count; i++) {
				int entry = ifd + 2 + i * 12;
				if (read(entry, 2) == tag) return entry;
			}
			return -1;
		}

		int getType(int entry) {
			return (int) read(entry + 2, 2);
		}

		int getCount(int entry) {
			return (int) read(entry + 4, 4);
		}

		static int getTypeSize(int type) {
			switch (type) {
			case TAG_TYPE_BYTE:
			case TAG_TYPE_ASCII:
			case TAG_TYPE_UNDEFINED:
				return 1;
			case TAG_TYPE_SHORT:
				return 2;
			case TAG_TYPE_LONG:
			case TAG_TYPE_SLONG:
				return 4;
			case TAG_TYPE_RATIONAL:
			case TAG_TYPE_SRATIONAL:
				return 8;
			default:
				// An unknown type has size 0, so getValuePos treats its value as held inside the
				// entry.
				return 0;
			}
		}

		/** Values of four bytes or less are held in the entry itself, larger ones at an offset. */
		int getValuePos(int entry) {
			// For example, 3 RATIONALs make 24 bytes and sit at an offset, while 1 SHORT makes 2
			// bytes and sits in the entry.
			int size = getTypeSize(getType(entry)) * getCount(entry);
			if (size <= 4) return entry + 8;
			return base + (int) read(entry + 8, 4);
		}

		/** The index-th integer value of a BYTE, SHORT, LONG or SLONG entry. */
		long getInt(int entry, int index) {
			int type = getType(entry);
			int pos = getValuePos(entry);
			switch (type) {
			case TAG_TYPE_BYTE:
			case TAG_TYPE_UNDEFINED:
				return read(pos + index, 1);
			case TAG_TYPE_SHORT:
				return read(pos + index * 2, 2);
			case TAG_TYPE_LONG:
				return read(pos + index * 4, 4);
			case TAG_TYPE_SLONG:
				// The int cast sign-extends, so an SLONG of FFFFFFFF reads as -1.
				return (int) read(pos + index * 4, 4);
			default:
				throw new IndexOutOfBoundsException("exif type " + type);
			}
		}

		/** The index-th value of a RATIONAL or SRATIONAL entry; NaN when the denominator is 0. */
		double getRational(int entry, int index) {
			int type = getType(entry);
			int pos = getValuePos(entry) + index * 8;
			double num, den;
			if (type == TAG_TYPE_RATIONAL) {
				num = read(pos, 4);
				den = read(pos + 4, 4);
			} else if (type == TAG_TYPE_SRATIONAL) {
				// Signed like SLONG, so a negative numerator or denominator keeps its sign.
				num = (int) read(pos, 4);
				den = (int) read(pos + 4, 4);
			} else {
				throw new IndexOutOfBoundsException("exif type " + type);
			}
			if (den == 0) return Double.NaN;
			return num / den;
		}

		/** The text of an ASCII entry, up to its first NUL. */
		String getAscii(int entry) {
			int count = getCount(entry);
			int pos = getValuePos(entry);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < count; i++) {
				int c = (int) read(pos + i, 1);
				if (c == 0) break;
				// Each byte becomes one char from 0 to 255. No charset decoding is done.
				sb.append((char) c);
			}
			return sb.toString();
		}
	}
}
