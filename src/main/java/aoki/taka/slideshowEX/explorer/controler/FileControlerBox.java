/*
 * Lists a Box folder's images, videos or music for the slideshow explorer and opens download
 * streams for its files. The constructor builds one paging request that getFiles reuses for every
 * folder listing. getFiles sorts each listing with one of the nested comparators, filters it by
 * the superclass flags, recurses into subfolders when IsSubDir is set, and hands each kept item to
 * SetFile. getInputStream stores each stream it opens in mInputList under the key that
 * CloseInputStream returns.
 */
package aoki.taka.slideshowEX.explorer.controler;

import android.content.Context;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.explorer.targets.Target;
import aoki.taka.slideshowEX.explorer.targets.TargetBox;

import com.box.boxandroidlibv2.dao.BoxAndroidFolder;
import com.box.boxjavalibv2.dao.BoxCollection;
import com.box.boxjavalibv2.dao.BoxItem;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.boxjavalibv2.requests.requestobjects.BoxPagingRequestObject;
import com.box.boxjavalibv2.utils.ISO8601DateParser;
import com.box.restclientv2.exceptions.BoxRestException;
import com.microsoft.live.LiveOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class FileControlerBox extends FileControler
{
	private TargetBox mBoxTarget;
	
	public FileControlerBox(FileControleListener _listener, Context _context, Target _TargetBox)
	{
		super(_listener, _TargetBox);
		this.mBoxTarget = (TargetBox)_TargetBox;

		// A positive Max_Photo sets the page size; at zero or below the request asks for 1000
		// entries.
		int limit = 1000;
		if(Max_Photo > 0){
			limit = Max_Photo;
		}
		requestObj = BoxPagingRequestObject.pagingRequestObject(limit, 0);
		// Only these fields are requested, and the date comparators read created_at, so that field
		// must stay in this list.
		requestObj.getRequestExtras().addField("id");
		requestObj.getRequestExtras().addField("name");
		requestObj.getRequestExtras().addField("created_at");
		requestObj.getRequestExtras().addField("size");

	}
	@Override
	public InputStream getInputStream(String filePath, boolean isThumb) throws IOException,
			LiveOperationException, BoxRestException, BoxServerException, AuthFatalFailureException
	{
		// The returned key is where the new stream is stored in mInputList below.
		String key = CloseInputStream(filePath, isThumb);
		
		InputStream ret = null;
		if(isThumb)
		{
			// filePath goes to the files manager unchanged, as the item to fetch, and thumbnails
			// are requested as jpg.
			ret = mBoxTarget.mClient.getFilesManager().downloadThumbnail(filePath, "jpg", null);
		}
		else
		{
			ret = mBoxTarget.mClient.getFilesManager().downloadFile(filePath, null);
		}

		mInputList.put(key, ret);
		return ret;
	}
	
	
    @Override
    protected void getFiles(MyFile target) throws Exception
    {
		if(MaxCountCheck())
		{
			// Each folder gets one request, reusing requestObj with offset 0 and the constructor's
			// limit.
			BoxCollection collection = mBoxTarget.mClient.getFoldersManager().getFolderItems(target.OrijinalPath,requestObj);
			ArrayList<BoxTypedObject> boxObjects = collection.getEntries();
			
			if(IsSort)
			{
				if(IsDateSort){
					if(IsAsc){
						Collections.sort(boxObjects, new FileControlerBox.DateSortAsc()); 
					}else{
						Collections.sort(boxObjects, new FileControlerBox.DateSortDesc());
					}
				}else{
					if(IsAsc){
						Collections.sort(boxObjects, new FileControlerBox.FileSortAsc()); 
					}else{
						Collections.sort(boxObjects, new FileControlerBox.FileSortDesc());
					}
					
				}
			}
			
			
			// The one-element array lets SetFile update a running count for this folder, and each
			// recursive call starts its own counter at zero.
			int[] photo_count = new int[1];
			for(BoxTypedObject obj: boxObjects)
			{
				BoxItem item = (BoxItem)obj;
				// totalMyFiles is keyed by Box id, so an item that was already collected is
				// skipped.
				if(totalMyFiles.containsKey(item.getId()))continue;
				// Folders always pass, but files pass only when their name matches the open mode:
				// images or videos when isImageOpen is set, and music otherwise.
				if( item instanceof BoxAndroidFolder ||
					(isImageOpen && StaticFunction.IsTargetExt(item.getName(), IsVideo, IsExtVideo)) ||
					(!isImageOpen && StaticFunction.IsMusicExtFile(item.getName())))
			    {
					MyFile myFile = new MyFile(item);

			    	if(myFile.isDir)
			    	{
			    		myFile.onCheck = true;
			    		myFile.setIcon(mTarget.context, "folder");
			    		// The walk is depth first, so a subfolder's contents are collected before
			    		// the subfolder itself is passed to SetFile below.
			    		if(IsSubDir){
			    			getFiles(myFile);
			    		}
					}
					else if(!isImageOpen && StaticFunction.IsMusicExtFile(myFile.FileName))
			    	{
						myFile.setIcon(mTarget.context, "mp3");
						myFile.onCheck = true;
			    	}
			    	// A false from SetFile ends only this folder's loop, and a parent call resumes
			    	// with its next entry.
			    	if(!SetFile(myFile,photo_count)){
			    		return;
			    	}
				}
			}
		}
    }

    /**
     * The same request object serves every getFiles call, including recursive ones, because it
     * holds only the limit, offset and field list.
     */
    private BoxPagingRequestObject requestObj;
    /**
     * Sorts by created_at, oldest first, parsing the ISO 8601 strings again on each comparison.
     */
    public static class DateSortAsc implements Comparator<BoxTypedObject> {
        public int compare(BoxTypedObject src, BoxTypedObject target) {
	   		Date s = null;
	   		Date t = null;
			try {
				s = ISO8601DateParser.parse(src.getCreatedAt());
				t = ISO8601DateParser.parse(target.getCreatedAt());
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        return s.compareTo(t);
        }
    }
    /**
     * Parses the same way as DateSortAsc but swaps the operands, so the newest comes first.
     */
    public static class DateSortDesc implements Comparator<BoxTypedObject> {
        public int compare(BoxTypedObject src, BoxTypedObject target) {
	   		Date s = null;
	   		Date t = null;
			try {
				s = ISO8601DateParser.parse(src.getCreatedAt());
				t = ISO8601DateParser.parse(target.getCreatedAt());
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        return t.compareTo(s);
        }
    }
    public static class FileSortAsc implements Comparator<BoxTypedObject> {
        public int compare(BoxTypedObject src, BoxTypedObject target) {
        	BoxItem s = (BoxItem)src;
        	BoxItem t = (BoxItem)target;
	        // Joining the negated folder test to the name gives a "false" prefix for folders and a
	        // "true" prefix for files, and "false" sorts before "true". For example, folder "b"
	        // becomes "falseb" and file "a" becomes "truea", so the folder comes first.
	        return ((!(s instanceof BoxAndroidFolder))+s.getName()).compareTo(((!(t instanceof BoxAndroidFolder))+t.getName()));
        }
    }
    public static class FileSortDesc implements Comparator<BoxTypedObject> {
        public int compare(BoxTypedObject src, BoxTypedObject target) {
        	BoxItem s = (BoxItem)src;
        	BoxItem t = (BoxItem)target;
	        // The operands are swapped, so files come before folders and names run in reverse
	        // order.
	        return ((!(t instanceof BoxAndroidFolder))+t.getName()).compareTo(((!(s instanceof BoxAndroidFolder))+s.getName()));
        }
    }
}
