package aoki.taka.streaming.inputfile;

import java.io.IOException;
import java.io.InputStream;

/**
 * The body of a streaming server response: a stream, or a random access file that can seek.
 * With setDataLength, available() gives the bytes left up to that length, which is what the
 * server sends for a response without its own length; seek moves to a range's start.
 */
public class MyInputStream extends InputStream {
	private InputStream mIn;
	private SuperRandomAccessFile mFile;
	/**
	 * -1 means no length is set, and available() falls back to the source.
	 */
	private long mDataLength = -1;
	private long mPosition = 0;

	public MyInputStream(InputStream in) {
		mIn = in;
	}

	public MyInputStream(SuperRandomAccessFile file) {
		mFile = file;
	}

	public void setDataLength(long length) {
		mDataLength = length;
	}

	/**
	 * Moves to pos: a random access file seeks there; a stream can only go forward and skips.
	 */
	public void seek(long pos) throws IOException {
		if (mFile != null) {
			mFile.seek(pos);
		} else {
			// A stream cannot go back, so only forward seeks work here.
			if (pos < mPosition) throw new IOException("cannot seek back on a stream");
			long skip = pos - mPosition;
			while (skip > 0) {
				long n = mIn.skip(skip);
				// skip can return 0 before the end; reading one byte tells a stall from the end of
				// the data, where the loop stops.
				if (n <= 0) {
					if (mIn.read() < 0) break;
					n = 1;
				}
				skip -= n;
			}
		}
		// Positions count from the start of the data, so available() counts what is left from
		// here.
		mPosition = pos;
	}

	@Override
	public int read() throws IOException {
		int b = (mFile != null) ? mFile.read() : mIn.read();
		if (b >= 0) mPosition++;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = (mFile != null) ? mFile.read(b, off, len) : mIn.read(b, off, len);
		if (n > 0) mPosition += n;
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		if (n <= 0) return 0;
		if (mFile != null) {
			// Clamped to the end of the file and returns the bytes actually skipped, e.g. pointer
			// 900, length 1000, n 500 gives 100.
			long pos = Math.min(mFile.getFilePointer() + n, mFile.length());
			long skipped = pos - mFile.getFilePointer();
			mFile.seek(pos);
			mPosition += skipped;
			return skipped;
		}
		long skipped = mIn.skip(n);
		if (skipped > 0) mPosition += skipped;
		return skipped;
	}

	@Override
	public int available() throws IOException {
		long left;
		if (mDataLength >= 0) {
			// e.g. length 1000 at position 400 leaves 600.
			left = mDataLength - mPosition;
		} else if (mFile != null) {
			left = mFile.length() - mFile.getFilePointer();
		} else {
			return mIn.available();
		}
		// A position past the length gives 0, and anything above Integer.MAX_VALUE, such as 3 GiB,
		// is capped because available() returns an int.
		if (left < 0) left = 0;
		return (int) Math.min(Integer.MAX_VALUE, left);
	}

	@Override
	public void close() throws IOException {
		if (mFile != null) mFile.close();
		if (mIn != null) mIn.close();
	}
}
