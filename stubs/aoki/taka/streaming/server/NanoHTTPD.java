package aoki.taka.streaming.server;

/*
 * Stand-in for NanoHTTPD 2.0.x (the fi.iki.elonen.NanoHTTPD that MyHTTPServer was written
 * against), kept in MyHTTPServer's package. It is a thin adapter over the served
 * fi.iki.elonen.NanoHTTPD 2.3.1 engine that gives MyHTTPServer the 2.0 API:
 * serve(uri, Method, header, parms, files), Response(Status, mime, String|InputStream),
 * Response.addHeader, Response.setChunkedTransfer, start/stop.
 * As in 2.0: the uri and the parameters arrive decoded; a chunked response is sent chunked;
 * any other response sends data.available() bytes, with a "Content-Length" header of that
 * length unless the response has its own (which is then sent as given); no gzip.
 */

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class NanoHTTPD {

	public enum Method {
		GET, PUT, POST, DELETE, HEAD, OPTIONS
	}

	public static class Response {

		public enum Status {
			/**
			 * Only four statuses here; NanoHTTPD 2.0's Status also has others, such as BAD_REQUEST
			 * and INTERNAL_ERROR.
			 */
			OK(200),
			PARTIAL_CONTENT(206),
			NOT_FOUND(404),
			RANGE_NOT_SATISFIABLE(416);

			private final int requestStatus;

			Status(int requestStatus) {
				this.requestStatus = requestStatus;
			}

			public int getRequestStatus() {
				return requestStatus;
			}
		}

		private Status status;
		private String mimeType;
		private InputStream data;
		private final Map<String, String> header = new LinkedHashMap<String, String>();
		private boolean chunkedTransfer;

		public Response(Status status, String mimeType, InputStream data) {
			this.status = status;
			this.mimeType = mimeType;
			this.data = data;
		}

		public Response(Status status, String mimeType, String txt) {
			this.status = status;
			this.mimeType = mimeType;
			try {
				this.data = txt != null ? new ByteArrayInputStream(txt.getBytes("UTF-8")) : null;
			} catch (UnsupportedEncodingException e) {
				this.data = null;
			}
		}

		public void addHeader(String name, String value) {
			header.put(name, value);
		}

		public void setChunkedTransfer(boolean chunkedTransfer) {
			this.chunkedTransfer = chunkedTransfer;
		}

		/** Builds the 2.3.1 response that the engine sends. */
		fi.iki.elonen.NanoHTTPD.Response toEngineResponse() {
			fi.iki.elonen.NanoHTTPD.Response.IStatus st =
					fi.iki.elonen.NanoHTTPD.Response.Status.lookup(status.getRequestStatus());
			fi.iki.elonen.NanoHTTPD.Response out;
			if (chunkedTransfer) {
				out = fi.iki.elonen.NanoHTTPD.newChunkedResponse(st, mimeType, data);
			} else {
				long length = 0;
				if (data != null) {
					try {
						length = data.available();
					} catch (IOException e) {
						length = 0;
					}
				}
				out = new FixedLengthResponse(st, mimeType, data, length);
			}
			for (Map.Entry<String, String> e : header.entrySet()) {
				out.addHeader(e.getKey(), e.getValue());
			}
			return out;
		}
	}

	/**
	 * 2.0's fixed-length send: the body is the length given (data.available()) whatever
	 * "Content-Length" header the response carries; that header, when there, is sent as it is.
	 */
	private static class FixedLengthResponse extends fi.iki.elonen.NanoHTTPD.Response {
		FixedLengthResponse(IStatus status, String mimeType, InputStream data, long length) {
			super(status, mimeType, data, length);
		}

		@Override
		protected long sendContentLengthHeaderIfNotAlreadyPresent(PrintWriter pw, long defaultSize) {
			if (getHeader("content-length") == null) pw.print("Content-Length: " + defaultSize + "\r\n");
			return defaultSize;
		}
	}

	private final Engine engine;

	public NanoHTTPD(int port) {
		engine = new Engine(this, port);
	}

	public abstract Response serve(String uri, Method method, Map<String, String> header,
			Map<String, String> parms, Map<String, String> files);

	public void start() throws IOException {
		engine.start();
	}

	public void stop() {
		engine.stop();
	}

	/** The served 2.3.1 server, handing each request to the 2.0-style serve. */
	private static class Engine extends fi.iki.elonen.NanoHTTPD {
		private final NanoHTTPD owner;

		Engine(NanoHTTPD owner, int port) {
			super(port);
			this.owner = owner;
		}

		@Override
		@SuppressWarnings("deprecation")
		public fi.iki.elonen.NanoHTTPD.Response serve(String uri, fi.iki.elonen.NanoHTTPD.Method method,
				Map<String, String> headers, Map<String, String> parms, Map<String, String> files) {
			NanoHTTPD.Method m;
			try {
				m = NanoHTTPD.Method.valueOf(method.name());
			} catch (IllegalArgumentException e) {
				return newFixedLengthResponse(fi.iki.elonen.NanoHTTPD.Response.Status.BAD_REQUEST,
						MIME_PLAINTEXT, "BAD REQUEST: Syntax error.");
			}
			NanoHTTPD.Response r = owner.serve(uri, m, headers, parms, files);
			return r.toEngineResponse();
		}

		@Override
		protected boolean useGzipWhenAccepted(fi.iki.elonen.NanoHTTPD.Response r) {
			return false;
		}
	}
}
