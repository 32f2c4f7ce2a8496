package aoki.taka.streaming.server;

/*
 * Stand-in for the NanoHTTPD 1.x-style server that Streamer extends (the class kept in this
 * package as StreamServer): constructor (int port, File wwwroot) that starts serving at once,
 * serve(uri, method, Properties header, Properties parms, Properties files), and
 * Response(String status, String mime, InputStream) with addHeader. It runs on the served
 * fi.iki.elonen.NanoHTTPD 2.3.1 engine. As in 1.x: the uri and parameters arrive decoded, header
 * names in lower case; a response sends the length given by its "Content-Length" header, or else
 * data.available() bytes.
 */

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public abstract class StreamServer {

	public static class Response {
		public String status;
		public String mimeType;
		public InputStream data;
		public Properties header = new Properties();

		public Response(String status, String mimeType, InputStream data) {
			this.status = status;
			this.mimeType = mimeType;
			this.data = data;
		}

		public void addHeader(String name, String value) {
			header.put(name, value);
		}

		/** Builds the 2.3.1 response that the engine sends; the status line is status as given. */
		fi.iki.elonen.NanoHTTPD.Response toEngineResponse() {
			final String line = status;
			int code;
			try {
				code = Integer.parseInt(line.trim().split(" ")[0]);
			} catch (Exception e) {
				code = 500;
			}
			final int requestStatus = code;
			fi.iki.elonen.NanoHTTPD.Response.IStatus st = new fi.iki.elonen.NanoHTTPD.Response.IStatus() {
				@Override
				public String getDescription() {
					return line;
				}

				@Override
				public int getRequestStatus() {
					return requestStatus;
				}
			};
			long length = 0;
			String contentLength = null;
			for (String name : header.stringPropertyNames()) {
				if (name.equalsIgnoreCase("Content-Length")) contentLength = header.getProperty(name);
			}
			if (contentLength != null) {
				length = Long.parseLong(contentLength.trim());
			} else if (data != null) {
				try {
					length = data.available();
				} catch (IOException e) {
					length = 0;
				}
			}
			fi.iki.elonen.NanoHTTPD.Response out =
					fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(st, mimeType, data, length);
			// The engine writes Content-Length itself, from the length given above.
			for (String name : header.stringPropertyNames()) {
				if (!name.equalsIgnoreCase("Content-Length")) out.addHeader(name, header.getProperty(name));
			}
			return out;
		}
	}

	/** Starts serving at once, as 1.x did; wwwroot is unused since serve is always overridden. */
	public StreamServer(int port, File wwwroot) throws IOException {
		new Engine(this, port).start();
	}

	/**
	 * Abstract here; in NanoHTTPD 1.x serve has a body that serves files under wwwroot.
	 */
	public abstract Response serve(String uri, String method, Properties header, Properties parms,
			Properties files);

	/** The served 2.3.1 server, handing each request to the 1.x-style serve. */
	private static class Engine extends fi.iki.elonen.NanoHTTPD {
		private final StreamServer owner;

		Engine(StreamServer owner, int port) {
			super(port);
			this.owner = owner;
		}

		@Override
		@SuppressWarnings("deprecation")
		public fi.iki.elonen.NanoHTTPD.Response serve(String uri, fi.iki.elonen.NanoHTTPD.Method method,
				Map<String, String> headers, Map<String, String> parms, Map<String, String> files) {
			StreamServer.Response r = owner.serve(uri, method.name(), toProperties(headers), toProperties(parms),
					toProperties(files));
			return r.toEngineResponse();
		}

		@Override
		protected boolean useGzipWhenAccepted(fi.iki.elonen.NanoHTTPD.Response r) {
			return false;
		}

		private static Properties toProperties(Map<String, String> map) {
			Properties p = new Properties();
			for (Map.Entry<String, String> e : map.entrySet()) {
				if (e.getKey() != null && e.getValue() != null) p.put(e.getKey(), e.getValue());
			}
			return p;
		}
	}
}
