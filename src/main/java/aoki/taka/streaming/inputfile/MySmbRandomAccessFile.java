/*
 * Wraps jcifs's SmbRandomAccessFile so the streaming code can read SMB files through the
 * SuperRandomAccessFile interface, each method forwarding to the jcifs file opened read-only. The
 * protected no-argument superclass constructor runs, leaving the superclass's local file unset;
 * all six of its methods are overridden here, so that file is never used.
 */
package aoki.taka.streaming.inputfile;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

/**
 * A file on an SMB share read at any position (jcifs SmbRandomAccessFile).
 */
public class MySmbRandomAccessFile extends SuperRandomAccessFile {
	private SmbRandomAccessFile mFile;

	public MySmbRandomAccessFile(SmbFile file) throws SmbException, MalformedURLException, UnknownHostException {
		mFile = new SmbRandomAccessFile(file, "r");
	}

	@Override
	public int read() throws IOException {
		return mFile.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return mFile.read(b, off, len);
	}

	@Override
	public void seek(long pos) throws IOException {
		mFile.seek(pos);
	}

	@Override
	public long getFilePointer() throws IOException {
		return mFile.getFilePointer();
	}

	@Override
	public long length() throws IOException {
		return mFile.length();
	}

	@Override
	public void close() throws IOException {
		mFile.close();
	}
}
