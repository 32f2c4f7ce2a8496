/*
 * Serves files over StreamServer on the same port as MyHTTPServer, as a lazily created single
 * instance. The request URI itself carries the file's directory, size and name after
 * STREAMING_APP. Only paths in MyHTTPServer.ServedPaths are served. The file is read through a
 * StreamSource built from mTarget, which setStreamTarget must supply beforehand. Range headers
 * give a 206 with Content-Range, a start beyond the end gives 416, and an IOException gives 403.
 */
package aoki.taka.streaming.server;

import android.content.Context;
import android.util.Log;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.explorer.targets.Target;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Streamer extends StreamServer {
	public static final int PORT = 33588;
	public static final String STREAMING_APP = "/aoki/taka/slideshowex/";
	public static final String URL = "http://"+StaticFunction.getLocalIpAddress()+":"+Streamer.PORT+Streamer.STREAMING_APP;
	
	/**
	 * Created on the first getInstance call; if the constructor throws, null is returned and the
	 * next call tries again.
	 */
	private static Streamer instance = null;
	MyFile myFile = null;
	Target mTarget;
	Context context;
	
	protected Streamer(int port) throws IOException {
		super(port, new File("."));
	}
	
	public static Streamer getInstance(){
		if(instance == null){
			try{
				instance = new Streamer(PORT);
			}catch (IOException e){
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	private static Pattern pattern = Pattern.compile("^.*\\.(?i)(mp3|wma|wav|aac|ogg|m4a|flac|mp4|avi|mpg|mpeg|3gp|3gpp|mkv|flv|rmvb)$");

	public static boolean isStreamMedia(MyFile f){
		Matcher m = pattern.matcher(f.FileName);
		return m.matches();
	}

	public void setStreamTarget(Target _target){
		mTarget = _target;
		context = _target.context;
	}
	
	public void setStreamSrc(MyFile f){
		myFile = f;
	}
	
	@Override
    public Response serve( String uri, String method, Properties header, Properties parms, Properties files ){
		Response res;
		try{
    		MyFile f = null;
    		try{
    			// "/aoki/taka/slideshowex/a/b/100/x.mp3" becomes "a/b/100/x.mp3" and then
    			// {"a/b","100","x.mp3"}.
    			String[] para = getLast3FromPath(URLDecoder.decode(uri,"UTF-8").replace(Streamer.STREAMING_APP,""));
    			String path = para[0];
    			long size = Long.parseLong(para[1]);
    			String name = para[2];
    			f = new MyFile(path,name);
    			f.FileSize = size;
    			// only a path that the app has given out is served
    			if(!MyHTTPServer.ServedPaths.contains(path)) f = null;
    		}
    		catch(Exception e){Log.e("stream_parse", e.toString());}
    		
    		if ( f == null ){
    			res = new Response( "404 Not Found", "text/plain", null );
    			res.addHeader("Accept-Ranges", "bytes");
    			return res;
    		}

    		String range = header.getProperty("range");
    		long cbSkip = 0;
    		long endAt = -1;
    		if (range != null) {
    		    if (range.startsWith("bytes=")) {
    		        range = range.substring("bytes=".length());
    		        int minus = range.indexOf('-');
    		        try {
    		            // As in MyHTTPServer, "bytes=-500" keeps cbSkip 0, and "bytes=100-" sets
    		            // cbSkip 100 but leaves endAt -1.
    		            if (minus > 0) {
    		                cbSkip = Long.parseLong(range.substring(0, minus));
    		                endAt = Long.parseLong(range.substring(minus + 1));
    		            }
    					}
    		            catch (NumberFormatException nfe) {}
    		        }
    		    }
    		
    		Log.d("Explorer", "Request: " + range + " from: " + cbSkip + ", to: " + endAt);
    		StreamSource source = new StreamSource(mTarget,f);
    		long fileLen = source.length();
    		if (range==null || cbSkip < 0) {
    			source.reset();
    		    res = new Response("200 OK", source.getMimeType(), source);
    		    res.addHeader("Content-Length", ""+fileLen);
    		} else{
    		    // The start is compared with the length StreamSource reports, not with the size
    		    // taken from the URI.
    		    if (cbSkip >= fileLen) {
    		        res = new Response("416 Requested Range Not Satisfiable", "text/plain", null);
    		        res.addHeader("Content-Range", "bytes 0-0/" + fileLen);
    		        res.addHeader("Accept-Ranges", "bytes");
    		        return res;
    		    } else {
    		        // With length 1000, "bytes=200-" gives endAt 999 and newLen 800.
    		        if (endAt < 0 || endAt >= fileLen) {
    		            endAt = fileLen - 1;
    		        }
    		        long newLen = endAt - cbSkip + 1;
    		        if (newLen < 0) {
    		            newLen = 0;
    		        }
    		        
    		        Log.d("Explorer", "start=" + cbSkip + ", endAt=" + endAt + ", newLen=" + newLen);
    		        source.moveTo(cbSkip);
    		        
    		        Log.d("Explorer", "Skipped " + cbSkip + " bytes");
    		        res = new Response("206 Partial Content", source.getMimeType(), source);
    		        res.addHeader("Content-Length", ""+newLen);
    		        // The total in Content-Range is the size from the URI, while the clamping
    		        // above used source.length().
    		        String headerValue = "bytes "+cbSkip+"-"+endAt+"/"+f.FileSize;
    		        res.addHeader("Content-Range", headerValue);
    		    }
    		} 
    	}catch(IOException e){
    		e.printStackTrace();
    		// Any IOException from opening, resetting or seeking the source becomes 403.
    		res = new Response( "403 Forbidden", "text/plain", null );
    	}
		// The early 404 and 416 returns add this header themselves, because they skip this line.
		res.addHeader("Accept-Ranges", "bytes");
    	return(res);
	}
	
	/**
	 * Three-part form of MyHTTPServer.getLast3FromPath without the datetime: "a/b/100/x.mp3" gives
	 * {"a/b","100","x.mp3"}.
	 */
	public synchronized String[] getLast3FromPath (String path){
		String[] para = path.split("/");
		int len = para.length-1;
		String ret_path = "";
		for(int i=0;i<len-1;i++){
			if(i==0) ret_path += para[i];
			else ret_path = ret_path + "/" + para[i];
		}
		//  path, file size, filename
		String[] ret = {ret_path,para[len-1],para[len]};
		return ret;
		
	}
}
