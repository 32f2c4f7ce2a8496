package aoki.taka.streaming.server;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.explorer.targets.Target;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * One file of a target as the body of a Streamer response: its length and mime type, and its bytes
 * from the start (reset) or from a position (moveTo), read through the target's FileControler.
 */
public class StreamSource extends InputStream {
	private Target mTarget;
	private MyFile mFile;
	private InputStream mIn;

	public StreamSource(Target _target, MyFile _file) {
		mTarget = _target;
		mFile = _file;
	}

	/**
	 * The size given with the file, else the size of the local file.
	 */
	public long length() {
		// A FileSize of 0 or less counts as unknown, so the length is taken from the local file.
		// File.length gives 0 when no file is at that path.
		if (mFile.FileSize > 0) return mFile.FileSize;
		return new File(mFile.OrijinalPath).length();
	}

	public String getMimeType() {
		return mFile.getMimeType();
	}

	@Override
	public synchronized void reset() throws IOException {
		moveTo(0);
	}

	public void moveTo(long pos) throws IOException {
		// The old stream is closed first, so each seek leaves only one stream open with the
		// controler.
		close();
		try {
			mIn = mTarget.getFileControler().getInputStream(mFile.OrijinalPath, false, pos, null);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	@Override
	public int read() throws IOException {
		// The stream opens lazily: the first read starts at byte 0 unless moveTo came first.
		if (mIn == null) moveTo(0);
		return mIn.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (mIn == null) moveTo(0);
		return mIn.read(b, off, len);
	}

	@Override
	public int available() throws IOException {
		// Nothing is opened just to answer available().
		if (mIn == null) return 0;
		return mIn.available();
	}

	@Override
	public void close() throws IOException {
		if (mIn != null) {
			// The field is cleared before closing, so a close that throws still leaves the next
			// read to reopen.
			InputStream in = mIn;
			mIn = null;
			in.close();
		}
	}
}
