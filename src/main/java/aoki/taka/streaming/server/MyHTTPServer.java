/*
 * Serves files of the current Target over HTTP. serve() reads the path, size, datetime and thumb
 * query parameters and refuses any path that is not in ServedPaths. It then opens a MyInputStream
 * from the target's file controller: a thumbnail stream, a random-access file for INTERNAL, SD and
 * SMB targets, or a plain input stream for other targets. Streamable media with a Range header get
 * a 206 answer with Content-Range; every other request gets a chunked 200. Until SetTraget is
 * called, reading mTarget.Value throws inside the try, so every request ends as a 404.
 */
package aoki.taka.streaming.server;

import android.graphics.BitmapFactory;
import android.util.Log;

import aoki.taka.slideshowEX.ImageLoader;
import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.explorer.targets.Target;
import aoki.taka.streaming.inputfile.MyInputStream;
import aoki.taka.streaming.inputfile.SuperRandomAccessFile;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyHTTPServer extends NanoHTTPD{
	public static final int PORT = 33588;
	public static final String STREAMING_APP = "/aoki/taka/slideshowex/";
	public static final String URL_LOCAL = "http://localhost:"+PORT+STREAMING_APP;
	/**
	 * Built once at class load, so the address is whichever local IP StaticFunction reported at
	 * that moment.
	 */
	public static final String URL = "http://"+StaticFunction.getLocalIpAddress()+":"+PORT+STREAMING_APP;
	private Target mTarget = null;
	String ipAddress = null;
	/** The paths the app has put in its addresses (MyFile.getServerUrl, for each file it lists); only these are served. */
	public static final Set<String> ServedPaths = Collections.synchronizedSet(new HashSet<String>());
	
	public void SetTraget(Target target){
		mTarget = target;
	}
	
	/**
	 * Matches only names ending in one of these extensions, in any letter case because of (?i):
	 * "Song.MP3" matches, "song.mp3.txt" does not.
	 */
	private static Pattern pattern = Pattern.compile("^.*\\.(?i)(mp3|wma|wav|aac|ogg|m4a|flac|mp4|avi|mpg|mpeg|3gp|3gpp|mkv|flv|rmvb)$");

	public static boolean isStreamMedia(MyFile f){
		Matcher m = pattern.matcher(f.FileName);
		return m.matches();
	}
	
	public MyHTTPServer()  {
        super(PORT);
	}
	
	@Override
    public Response serve( String uri, Method method, Map<String, String> header, Map<String, String> parameters, Map<String, String> files ){
		Response res;
		MyInputStream in;
		// A request without a path parameter is refused before the target is touched.
		if(!parameters.containsKey("path")){
			res = new Response(Response.Status.NOT_FOUND,"text/plain","");
			return res;
		}
		boolean isRangeStream = false;
		String path;
		long size;
		Boolean isStream,isThumbnail;
		MyFile f;
		String etag,mime;
		try{
			// Only these three target values get seekable random access; any other target is read
			// sequentially.
			if(mTarget.Value.equals("INTERNAL") || mTarget.Value.equals("SD") || mTarget.Value.equals("SMB")) isRangeStream = true;
			path = URLDecoder.decode(parameters.get("path"),"UTF-8");
			// The check runs on the decoded path, so "a%2Fb" is looked up as "a/b".
			if(!ServedPaths.contains(path)) throw new FileNotFoundException(path);
			// A missing or non-numeric size throws NumberFormatException, which the catch below
			// turns into a 404.
			size = Long.parseLong(parameters.get("size"));
			String dt = parameters.get("datetime");
			// The file name is the last URI segment, e.g. "/aoki/taka/slideshowex/song.mp3" gives
			// "song.mp3".
			String[] uris = uri.split("\\/");
			String name = uris[uris.length-1];
			// Only "true", in any case, selects a thumbnail; a missing parameter gives false.
			isThumbnail = Boolean.valueOf(parameters.get("thumb"));
			f = new MyFile(path,name);
			f.FileSize = size;
			isStream = isStreamMedia(f);
			// The ETag changes whenever the path, datetime or size changes; a missing datetime is
			// concatenated as "null".
			etag = Integer.toHexString((f.OrijinalPath+dt+f.FileSize).hashCode());
			mime = f.getMimeType();
			if(isThumbnail){
				mime = "image/*";
				InputStream basein;
				// This special path gives the built-in video poster instead of a file, but it must
				// still be in ServedPaths to get past the check above.
				if(path.equals("video_image")){
					basein = StaticFunction.Bitmap2InputStream(BitmapFactory.decodeResource(mTarget.context.getResources(),R.drawable.ic_media_video_poster));
				}else{
					basein = mTarget.getFileControler().getInputStream(path, true);
				}
				in = new MyInputStream(basein);
			}else if(isRangeStream){
				SuperRandomAccessFile raf = mTarget.getFileControler().getRandomAccessFile(f.OrijinalPath);
				in = new MyInputStream(raf);
			}else{
				InputStream basein = mTarget.getFileControler().getInputStream(f.OrijinalPath,false);
				in = new MyInputStream(basein);
			}
			in.setDataLength(size);
		}catch(Exception e){
			Log.e("stream_parse", e.toString());
			res = new Response(Response.Status.NOT_FOUND,"","");
			return res;
		}
		long start = 0, stop = -1;
		String range = header.get("range");
		// Ranges are honoured only for streamable media that is not a thumbnail; everything else
		// falls through to a full 200.
		if (range != null && isStream && !isThumbnail) {
			if (range.startsWith("bytes=")) {
				range = range.substring("bytes=".length());
				int minus = range.indexOf('-');
				// Because minus must be above 0, a suffix range such as "bytes=-500" keeps start 0
				// and stop -1. For "bytes=100-", start becomes 100, then parsing the empty end
				// throws, leaving stop at -1.
				if (minus > 0) {
					try {
						start = Long.parseLong(range.substring(0, minus));
						stop = Long.parseLong(range.substring(minus + 1));
					} catch (NumberFormatException ignore) {}
				}
			}
			// A start at or beyond the file size gives 416, and the opened stream is closed
			// because no body will use it.
			if (start >= f.FileSize) {
                res = new Response(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
				res.addHeader("Content-Range", "bytes 0-0/" + size);
				ImageLoader.safeClose(in);
			} else {
				// An open or oversized end is clamped to the last byte: with size 1000,
				// "bytes=200-5000" gives stop 999 and newLen 800.
				if (stop < 0 || stop >= size) {
					stop = size - 1;
				}
				long newLen = stop - start+1;
				if (newLen < 0) {
					newLen = 0;
				}
                try{in.seek(start);}catch(Exception e){
                	e.printStackTrace();
                	ImageLoader.safeClose(in);
                	return new Response(Response.Status.NOT_FOUND,"","");
                }
                // Passes the end offset stop+1 rather than newLen, in the same form as the full
                // size set before.
                in.setDataLength(stop+1);
                res = new Response(Response.Status.PARTIAL_CONTENT, mime, in);
				res.addHeader("Content-Range", "bytes "+start+"-"+stop+"/"+size); 
                res.addHeader("Content-Length", ""+newLen);
                res.addHeader("Accept-Ranges", "bytes");
                res.addHeader("ETag", etag);
			}
		} else {
            res = new Response(Response.Status.OK, mime, in);
            // No Content-Length is set on this path, so the body is sent chunked.
            res.setChunkedTransfer(true);
            res.addHeader("ETag", etag);
		}
		return res;
	}
	
	/**
	 * Splits "a/b/100/t/x.mp3" into {"a/b","100","t","x.mp3"}: directory, size, datetime and file
	 * name. A path with fewer than four segments throws ArrayIndexOutOfBoundsException.
	 */
	public synchronized String[] getLast3FromPath (String path){
		String[] para = path.split("/");
		int len = para.length-1;
		String ret_path = "";
		for(int i=0;i<len-2;i++){
			if(i==0) ret_path += para[i];
			else ret_path = ret_path + "/" + para[i];
		}
		//  path, file size, datetime,filename
		String[] ret = {ret_path,para[len-2],para[len-1],para[len]};
		return ret;
	}
}
