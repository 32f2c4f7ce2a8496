/*
 * Lists Dropbox folders for the slideshow and opens file, thumbnail or byte-range streams.
 * getFiles fetches a folder's metadata together with its contents, sorts them with one of the
 * nested comparators, filters them by open mode, recurses into subfolders when IsSubDir is set,
 * and hands each kept entry to SetFile. The two-argument getInputStream goes through the
 * DropboxAPI client and stores its stream in mInputList. The range overload builds and signs the
 * HTTP request itself so that it can add a Range header.
 */
package aoki.taka.slideshowEX.explorer.controler;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.SafeDateFormat;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.explorer.targets.TargetDropBox;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHeader;

public class FileControlerDropBox extends FileControler
{
	private DropboxAPI<AndroidAuthSession> mDBApi;
	public FileControlerDropBox(FileControleListener _listener, DropboxAPI<AndroidAuthSession> _mDBApi, TargetDropBox _target)
	{
		super(_listener, _target);
		this.mDBApi = _mDBApi;
	}
	
	
	@Override
	public InputStream getInputStream(String filePath, boolean isThumb) throws IOException,
			DropboxException
	{
		String key = CloseInputStream(filePath, isThumb);
		// Removing the prefix leaves the Dropbox path, so "dropbox:/Photos/a.jpg" becomes
		// "Photos/a.jpg".
		String url = filePath.replace("dropbox:/", "");
		
		InputStream in;
		// Thumbnails are fetched as 128x128 JPEG icons, and otherwise the file content is streamed
		// with no revision given.
		if(isThumb)
		{
	        in = mDBApi.getThumbnailStream(url, DropboxAPI.ThumbSize.ICON_128x128, DropboxAPI.ThumbFormat.JPEG);
		}
		else
		{
			in = mDBApi.getFileStream(url, null);
		}
		

		mInputList.put(key, in);

		return in;
	}
	
	@Override
	public InputStream getInputStream(String path, boolean isthumb, long beginOffset, Long endOffset)
			throws DropboxException
	{

		AndroidAuthSession session = mDBApi.getSession();
		
		// pathの先頭に／を付ける。
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		// The URL has the form /files/<access type>/<path> on the content server, with the session
		// locale added as a query parameter.
		String url =  "/files/" + session.getAccessType() + path;
        String[] params = {"locale", session.getLocale().toString()};
        String target = RESTUtility.buildURL(session.getContentServer(), 0, url, params);
        HttpGet req = new HttpGet(target);
        //request header에 Range추가
        //ex. Range: bytes=12345-
        StringBuilder rangeHeader = new StringBuilder();
        rangeHeader.append("bytes=");
        rangeHeader.append(Long.toString(beginOffset));
        rangeHeader.append("-");
        // With an end offset, the HTTP range is closed and inclusive, so begin 0 and end 1023
        // request "bytes=0-1023", the first 1024 bytes; without one, it runs to the end of the
        // file.
        if (endOffset != null) {
        	rangeHeader.append(endOffset.toString());
        }
        req.addHeader(new BasicHeader("Range", rangeHeader.toString()));
        // Signing happens after the headers are set and before execute, so the request carries the
        // session's authorization.
        session.sign(req);
        HttpResponse response = RESTUtility.execute(session, req, -1);
        return new DropboxAPI.DropboxInputStream(req, response);
	}

	
	
    @Override
    protected void getFiles(MyFile target)throws ParseException, DropboxException
    {
		if(MaxCountCheck())
		{
			// The listing flag is set so that contents holds the folder's children.
			Entry diEntry = mDBApi.metadata(target.OrijinalPath, 0, null, true, null);
			
			List<Entry> list = diEntry.contents;

			if(IsSort)
			{
				if(IsDateSort){
					if(IsAsc){
						Collections.sort(list, new FileControlerDropBox.DateSortAsc()); 
					}else{
						Collections.sort(list, new FileControlerDropBox.DateSortDesc());
					}
				}else{
					if(IsAsc){
						Collections.sort(list, new FileControlerDropBox.FileSortAsc()); 
					}else{
						Collections.sort(list, new FileControlerDropBox.FileSortDesc());
					}
					
				}
			}
			// One counter is kept per folder and passed to SetFile by reference through the
			// one-element array.
			int[] photo_count = new int[1];
			for(Entry data: list)
			{
				// totalMyFiles is keyed by Dropbox path, so entries that were already collected
				// are skipped.
				if(totalMyFiles.containsKey(data.path))continue;
				// Folders always pass; files pass when their name and MIME type match images or
				// videos in image mode, or when their name is a music file otherwise.
				if(data.isDir|| (isImageOpen && StaticFunction.IsTargetExt(data.fileName(), IsVideo, IsExtVideo, data.mimeType))||
					(!isImageOpen && StaticFunction.IsMusicExtFile(data.fileName())))
			    {
			    	MyFile myFile = new MyFile(data);
			    	
			    	if(myFile.isDir)
			    	{
			    		myFile.onCheck = true;
			    		myFile.setIcon(mTarget.context, "folder");
			    		// The walk is depth first, so the subfolder's contents are added before
			    		// the folder itself reaches SetFile.
			    		if(IsSubDir){
			    			getFiles(myFile);
			    		}
					}
			    	else if(!isImageOpen && StaticFunction.IsMusicExtFile(myFile.FileName))
			    	{
						myFile.setIcon(mTarget.context, "mp3");
						myFile.onCheck = true;
			    	}
			    	// A false from SetFile stops only this folder, and a parent listing continues
			    	// with its next entry.
			    	if(!SetFile(myFile,photo_count)){
			    		return;
			    	}
				}
			}
		}
    }
    

    public static class DateSortAsc implements Comparator<Entry> {
        public int compare(Entry src, Entry target) {
	   		Date s = null;
	   		Date t = null;
			try {
				// The modified strings are parsed with SafeDateFormat.parse_dd on every
				// comparison, which puts the oldest first.
				s = SafeDateFormat.parse_dd(src.modified);
				t = SafeDateFormat.parse_dd(target.modified);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        return s.compareTo(t);
        }
    }

    /**
     * Parses the same way as DateSortAsc but swaps the operands, so the newest comes first.
     */
    public static class DateSortDesc implements Comparator<Entry> {
        public int compare(Entry src, Entry target) {
	   		Date s = null;
	   		Date t = null;
			try {
				s = SafeDateFormat.parse_dd(src.modified);
				t = SafeDateFormat.parse_dd(target.modified);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        return t.compareTo(s);
        }
    }
    public static class FileSortAsc implements Comparator<Entry> {
        public int compare(Entry src, Entry target) {
	        // The negated isDir becomes "false" for folders and "true" for files, and "false"
	        // sorts before "true", so folders come first and each group is ordered by file name.
	        return (!src.isDir+src.fileName()).compareTo(((!target.isDir)+target.fileName()));
        }
    }
    public static class FileSortDesc implements Comparator<Entry> {
        public int compare(Entry src, Entry target) {
	        // The operands are swapped, so files come first and names run in reverse order.
	        return (!target.isDir+target.fileName()).compareTo(((!src.isDir)+src.fileName()));
        }
    }
}
