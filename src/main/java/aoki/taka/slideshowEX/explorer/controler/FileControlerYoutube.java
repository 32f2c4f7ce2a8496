/*
 * Searches videos for the query stored in the target MyFile's FileName, fetches the feed with an
 * asynchronous HTTP GET and parses the XML with a pull parser. Each entry that has a playable link
 * becomes a MyFile and is passed to SetFile. getFiles blocks by polling isFinish every 100 ms
 * until onFinish or onFailure sets it, so callers get a synchronous listing. isFinish is volatile
 * because the callback thread writes it while the calling thread reads it.
 */
package aoki.taka.slideshowEX.explorer.controler;

import android.net.Uri;
import android.util.Xml;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.explorer.targets.Target;
import aoki.taka.slideshowEX.explorer.targets.entry.YoutubeEntry;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileControlerYoutube extends FileControler {
	/**
	 * The base URL can be replaced through the "stubs.youtube.url" system property; the query and
	 * key are appended after "vq=".
	 */
	public static String SEARCH_URL=System.getProperty("stubs.youtube.url", "http://gdata.youtube.com/feeds/api/videos")+"?&part=snippet&vq=";
	private volatile boolean isFinish=false;
	private String API_KEY;

	public FileControlerYoutube(FileControleListener _listener,Target _target) {
		super(_listener,_target);
        API_KEY=_target.context.getString(R.string.google_api_key);
	}
		
	protected void getFiles(MyFile target){
	    final String query_word=target.FileName;
        // An empty query returns without making any request.
        if ("".equals(query_word))return;
        String targetUrl = SEARCH_URL + Uri.encode(query_word) + "&key=" + API_KEY;
        // For example, with Max_Photo 50 the URL ends with "&max-results=50"; zero or less leaves
        // the count to the server.
        if(Max_Photo>0)targetUrl=targetUrl+"&max-results="+Max_Photo;
        
        final int[] count = new int[1];

		AsyncHttpClient client = new AsyncHttpClient();
        // Reset before the request so that completion of an earlier search cannot end this wait.
        isFinish=false;
		client.get(targetUrl, new AsyncHttpResponseHandler(){
            @Override
			public void onSuccess(String response) {
				XmlPullParser xmlPullParser = Xml.newPullParser();
				try {
					xmlPullParser.setInput(new StringReader(response));
				} catch (XmlPullParserException e1) {}

				YoutubeEntry entry = null;
				try {
					int eventType = xmlPullParser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						try{
							if(eventType == XmlPullParser.START_TAG){
								String tagName = xmlPullParser.getName();
								// A fresh entry starts at each <entry> tag; tags before the first
								// one are ignored because entry is still null.
								if (tagName.equals("entry")) {
									entry = new YoutubeEntry();
								}
								if (entry != null) {
									if (tagName.equals("id")) {
										// Keeps only the last path segment of the id, so
										// ".../videos/abc" yields "abc".
										String[] buf = xmlPullParser.nextText().split("/");
										entry.ID = buf[buf.length - 1];
									}
									if (tagName.equals("published")) {
										entry.published = xmlPullParser.nextText();
									}
									if (tagName.equals("title")) {
										entry.Title = xmlPullParser.nextText();
									}
									String olink = null;
									// Attributes are read in order: href is set only when
									// format="1" is seen, and it takes the url read earlier on
									// that same content tag, or null if none has been read yet.
									for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
										String attributeName = xmlPullParser.getAttributeName(i);
										String attributeValue = xmlPullParser.getAttributeValue(i);
										if (tagName.equals("content")) {
											if (attributeName.equals("url")) {
												olink = attributeValue;
											}
											if (attributeName.equals("format") && (attributeValue.equals("1"))) {
												entry.href = olink;
											}
										}
										if (tagName.equals("thumbnail")) {
											// Only the thumbnail whose url ends in "1.jpg" is
											// kept.
											if (attributeName.equals("url") && attributeValue.endsWith("1.jpg")) {
												entry.thumUrl = attributeValue;
											}
										}
									}
								}
							}else if(eventType == XmlPullParser.END_TAG){
								String tagName = xmlPullParser.getName();
								// An entry is emitted at its closing tag, and only if it has an
								// href.
								if (tagName.equals("entry") && entry.href!=null) {
									MyFile file = new MyFile(entry);
									SetFile(file,count);
								}
							}
							eventType = xmlPullParser.next();
						}catch(Exception e){
							break;
						}
					}
				} catch (Exception e) {}
			}
			@Override
			public void onFinish(){isFinish=true;}
			@Override
			public void onFailure(Throwable error, String content){
				isFinish=true;
			}
		});

		// wait for the asynchronous request to complete
		while(!isFinish){
			// Sleeping 100 ms between checks; an interrupt is logged and the wait continues.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
}
