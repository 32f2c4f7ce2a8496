package aoki.taka.streaming.inputfile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file read at any position, for the streaming server's range requests. This class reads local
 * files; subclasses read other stores (MySmbRandomAccessFile).
 */
public class SuperRandomAccessFile {
	private RandomAccessFile mFile;

	/**
	 * Leaves mFile null; a subclass using this constructor must override every method, since the
	 * ones here read mFile.
	 */
	protected SuperRandomAccessFile() {
	}

	public SuperRandomAccessFile(String path) throws FileNotFoundException {
		// Read-only, in mode "r"; a missing path throws FileNotFoundException here, not on the
		// first read.
		mFile = new RandomAccessFile(path, "r");
	}

	public int read() throws IOException {
		return mFile.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return mFile.read(b, off, len);
	}

	public void seek(long pos) throws IOException {
		mFile.seek(pos);
	}

	public long getFilePointer() throws IOException {
		return mFile.getFilePointer();
	}

	public long length() throws IOException {
		return mFile.length();
	}

	public void close() throws IOException {
		mFile.close();
	}
}
