package aoki.taka.Exif;

import aoki.taka.slideshowEX.GPS;

/**
 * Reads the GPS position of a JPEG from its EXIF GPS IFD.
 */
public class ExifGPS implements ExifConst {

	/** GPS IFD tags */
	public final static int TAG_GPS_LATITUDE_REF = 0x0001;
	public final static int TAG_GPS_LATITUDE = 0x0002;
	public final static int TAG_GPS_LONGITUDE_REF = 0x0003;
	public final static int TAG_GPS_LONGITUDE = 0x0004;

	public ExifGPS() {
	}

	/**
	 * Returns the position in decimal degrees, south and west negative, e.g. 35/1, 40/1, 5280/100
	 * with "N" gives 35.68133. Returns null when the data is not a JPEG with EXIF or has no
	 * complete latitude and longitude.
	 */
	public GPS GetGPS(byte[] jpeg) {
		Exif.Tiff tiff = Exif.Tiff.find(jpeg);
		if (tiff == null) return null;
		try {
			// Without a GPS IFD pointer there is no position.
			int gpsIfd = tiff.getSubIfd(tiff.getIfd0(), Exif.TAG_GPS_IFD_POINTER);
			if (gpsIfd < 0) return null;

			double lat = getDegree(tiff, gpsIfd, TAG_GPS_LATITUDE, TAG_GPS_LATITUDE_REF, "S");
			double lng = getDegree(tiff, gpsIfd, TAG_GPS_LONGITUDE, TAG_GPS_LONGITUDE_REF, "W");
			// A missing coordinate, or a zero denominator in one, gives NaN. Both coordinates are
			// needed.
			if (Double.isNaN(lat) || Double.isNaN(lng)) return null;

			// Narrowed to float for GPS.
			return new GPS((float) lat, (float) lng);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * Degrees, minutes and seconds (three rationals) as decimal degrees, negated when the
	 * reference is the given negative one. NaN when missing.
	 */
	private double getDegree(Exif.Tiff tiff, int ifd, int tag, int refTag, String negativeRef) {
		int entry = tiff.findEntry(ifd, tag);
		// Zero values counts as missing. Minutes and seconds are each optional.
		if (entry < 0 || tiff.getCount(entry) < 1) return Double.NaN;

		double degree = tiff.getRational(entry, 0);
		// For example, 35/1, 40/1, 5280/100 gives 35 + 40/60 + 52.8/3600 = 35.68133.
		if (tiff.getCount(entry) > 1) degree += tiff.getRational(entry, 1) / 60.0;
		if (tiff.getCount(entry) > 2) degree += tiff.getRational(entry, 2) / 3600.0;

		int refEntry = tiff.findEntry(ifd, refTag);
		// A missing reference leaves the value positive. Case and surrounding spaces are ignored.
		if (refEntry >= 0 && tiff.getAscii(refEntry).trim().equalsIgnoreCase(negativeRef)) {
			degree = -degree;
		}
		return degree;
	}
}
