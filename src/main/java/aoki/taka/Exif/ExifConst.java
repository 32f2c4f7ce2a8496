package aoki.taka.Exif;

public interface ExifConst {

	/**
	 * Selects the thumbnail encoding; JPEG is 0x00 and TIFF is 0x01.
	 */
	public final static int THUMB_JPEG = 0x00;				//jpeg of thumbnail 
	public final static int THUMB_TIFF = 0x01;				//tiff of thumbnail 

	//TAG Type
	public final static int TAG_TYPE_BYTE = 0x01;			//unsigned byte
	public final static int TAG_TYPE_ASCII = 0x02;			//7bit data char *x
	public final static int TAG_TYPE_SHORT = 0x03;			//unsigned 2byte value
	public final static int TAG_TYPE_LONG = 0x04;			//unsigned 4byte value
	public final static int TAG_TYPE_RATIONAL = 0x05;		//unsigned 4byte/4byte
	public final static int TAG_TYPE_UNDEFINED = 0x07;		//binary data char *x
	public final static int TAG_TYPE_SLONG = 0x09;			//signed 4byte data
	public final static int TAG_TYPE_SRATIONAL = 0x0a;		//signed 4byte/4byte
}
