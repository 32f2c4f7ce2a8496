/*
 * Lists Google Drive folders, including items shared with the user at the root, and opens
 * full-file streams by Drive id. getFileList authenticates once, clears the collected results,
 * walks each target through getFiles and addFileList, and then reports everything to the listener.
 * GetFiles runs one query per folder and turns each Drive File into a DriveEntry, which
 * addFileList filters by open mode before recursing into folders when IsSubDir is set. An
 * HttpResponseException with status 401, 403 or 404 that reaches getFileList prompts an account
 * choice before the exception is rethrown.
 */
package aoki.taka.slideshowEX.explorer.controler;

import android.content.Context;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.explorer.targets.Target;
import aoki.taka.slideshowEX.explorer.targets.TargetDrive;
import aoki.taka.slideshowEX.explorer.targets.entry.DriveEntry;

import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.restclientv2.exceptions.BoxRestException;
import com.dropbox.client2.exception.DropboxException;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.http.HttpResponseException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.microsoft.live.LiveOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileControlerDrive extends FileControler
{

	private Context context;
	public static String PICASA_URL = "https://picasaweb.google.com/data/";

	private String ACCOUNT_PICK = PICASA_URL+"aoki.taka.slideshowEX.account.pick";
	private TargetDrive mTargetDrive;

	public FileControlerDrive(FileControleListener _listener, Context _context,  Target _TargetDrive)
	{
		super(_listener, _TargetDrive);
		context = _context;
		mTargetDrive = (TargetDrive)_TargetDrive;
	}
	
	@Override
	public InputStream getInputStream(String filePath, boolean isThumb) throws IOException,
			DropboxException, LiveOperationException, BoxRestException, BoxServerException,
			AuthFatalFailureException
	{
		// The returned key is where the new stream is stored in mInputList below.
		String key = CloseInputStream(filePath, isThumb);

		InputStream in ;
		// Thumbnails come from the superclass's stream handling, and only full files go through
		// the Drive download.
		if(isThumb)
		{
			in = super.getInputStream(filePath, isThumb);
		}else{
			String gkey = filePath.replace("googledrive://", "");
			in = mTargetDrive.downloadFile(gkey);
		}
		
		mInputList.put(key, in);

		return in;
	}
	
	@Override
	public void getFileList(List<MyFile> targets, boolean isImage) throws Exception 
	{
		isImageOpen = isImage;
		// The map is cleared first so that entries from an earlier listing are not reported again.
		totalMyFiles.clear();
		// Authentication runs before any listing call.
		mTargetDrive.OAuth();
		try
		{
			for (MyFile target : targets)
			{
			    	getFiles(target);
			    	// Cancellation is checked between targets, and addFileList also checks it
			    	// between entries.
			    	if(isCancel)break;
			}
			// This line is reached once every target has been processed or the loop was cancelled,
			// and the listener receives the values of totalMyFiles.
			mListener.onFileListGeted(totalMyFiles.values());
		}
		catch (Exception e)
		{
			// The account prompt runs before the exception propagates, so callers still see the
			// failure.
			handleException(e);
			throw e;
		} 
	}


	private void handleException(Exception e)
	{
		if(e instanceof HttpResponseException){
			int statusCode = ((HttpResponseException)e).getStatusCode();
			// Only these three statuses ask the target to pick an account, and any other status or
			// exception type passes through untouched.
			if(statusCode == 401 || statusCode == 403 || statusCode == 404){
				mTargetDrive.PickAcount();
			}
		}
	}

	
    @Override
    protected void getFiles(MyFile target) throws Exception
    {
		if(MaxCountCheck())
		{
		    	// A plain file chosen as a target is added directly, with no counter, while
		    	// folders and the root are listed by their id.
		    	if((!target.isDir)&&(!target.isRootDir))
		    	{
		    		SetFile(target,null);
		    	}
		    	else
		    	{
					addFileList(target.OrijinalPath);
				}
		}
    }
    
    private void addFileList(String path) throws Exception{
    	// One counter is kept per folder listing and passed to SetFile by reference through the
    	// one-element array.
    	int[] photo_count = new int[1];
		for(DriveEntry entry: GetFiles(path))
		{
			// Drive ids that were already collected are skipped, so a file reachable from two
			// folders is listed once.
			if(totalMyFiles.containsKey(entry.Key))continue;
		    if(entry.isDir|| (isImageOpen && StaticFunction.IsTargetExt(entry.Title, IsVideo, IsExtVideo, entry.MimeType))||
		    	(!isImageOpen && StaticFunction.IsMusicExtFile(entry.Title)))
		    {
		    	MyFile myFile = new MyFile(entry, mTargetDrive.token);
		    	myFile.sortNo = 1;
		    	if(myFile.isDir)
		    	{
		    		myFile.onCheck = true;
		    		if(myFile.isShared){
		    			myFile.setIcon(mTarget.context, "folder_link");
		    		}else{
		    			myFile.setIcon(mTarget.context, "folder");
		    		}
		    		// The walk is depth first, so the subfolder's contents are collected before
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
		    	// A false from SetFile ends only this folder's loop, and the caller's loop carries
		    	// on.
		    	if(!SetFile(myFile,photo_count)){
		    		return;
		    	}
		    }
			if(isCancel)break;
		}
		
    }
	
		public List<DriveEntry> GetFiles(String key)
		{
		    List<DriveEntry> result = new ArrayList<DriveEntry>();

			try
			{
				// Getting the token first can raise the Google auth exceptions that are caught
				// below.
				if(mTargetDrive.credential!=null)	mTargetDrive.credential.getToken();

			    Drive.Files.List request = mTargetDrive.service.files().list();
			    if(key.equals("root")){
			    	// At the root, the query takes items in the root folder plus everything shared
			    	// with the user, and both branches exclude trashed items.
			    	request.setQ("('root' in parents or sharedWithMe) and trashed = false");
			    }else{
			    	// The folder id is placed inside single quotes, so key "abc" gives "'abc' in
			    	// parents and trashed = false".
			    	request.setQ("'"+key+"' in parents and trashed = false");
				}
			    // There is one execute call, so the list holds only what this single response
			    // returns.
			    FileList files = request.execute();
				
				List<File> fileItems = files.getItems();
				if(IsSort)
				{
					if(IsDateSort){
						if(IsAsc){
							Collections.sort(fileItems, new FileControlerDrive.DateSortAsc()); 
						}else{
							Collections.sort(fileItems, new FileControlerDrive.DateSortDesc());
						}
					}else{
						if(IsAsc){
							Collections.sort(fileItems, new FileControlerDrive.FileSortAsc()); 
						}else{
							Collections.sort(fileItems, new FileControlerDrive.FileSortDesc());
						}
						
					}
				}
				for(File element:fileItems)
				{
		    		DriveEntry driveEntry = new DriveEntry();
		    		driveEntry.Title = element.getTitle();
		    		driveEntry.Key = element.getId();
		    		
		    		driveEntry.Url = element.getDownloadUrl();
		    		driveEntry.Datetime = element.getModifiedDate();
		    		driveEntry.MimeType=element.getMimeType();
		    		driveEntry.ThumbUrl=element.getThumbnailLink();
		    		driveEntry.isShared=element.getShared();
		    		
		    	    // The Google Drive folder MIME type is what marks an entry as a directory.
		    	    if(element.getMimeType().equals("application/vnd.google-apps.folder"))
		    	    {
		    	    	driveEntry.isDir = true;
		    	    }
		    	    else
		    	    {
		    	    	driveEntry.isDir = false;
		    	    	Long size = element.getFileSize();
		    	    	// Size is copied only for files, and only when Drive reports one, so
		    	    	// otherwise len keeps its default.
		    	    	if(size != null)
		    	    		driveEntry.len = size;
		    	    }
		    	    	result.add(driveEntry);
				}
			}
		    catch (UserRecoverableAuthException e)
			{
		    	e.printStackTrace();
			}
			catch (GoogleAuthException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		    
		    
		    // Auth and I/O failures can only be raised before any entry is added, so in those
		    // cases the caller gets an empty list.
		    return result;
		}


	    public static class DateSortAsc implements Comparator<File> {
	        public int compare(File src, File target) {
	        	
	       		// Modified times are compared as the decimal strings of their millisecond values.
	       		String srcDate = Long.toString(src.getModifiedDate().getValue());
		   		String targetDate  = Long.toString(target.getModifiedDate().getValue());

		        return srcDate.compareTo(targetDate);
	        }
	    }

	    /**
	     * Compares the same strings as DateSortAsc but swaps the operands.
	     */
	    public static class DateSortDesc implements Comparator<File> {
	        public int compare(File src, File target) {
		       	String srcDate = Long.toString(src.getModifiedDate().getValue());
		   		String targetDate  = Long.toString(target.getModifiedDate().getValue());
		        return targetDate.compareTo(srcDate);
	        }
	    }
	    public static class FileSortAsc implements Comparator<File> {
	        public int compare(File src, File target) {
		        // Folders come first: the negated folder test becomes "false" for folders and
		        // "true" for files, and "false" sorts before "true".
		        return ((!src.getMimeType().equals("application/vnd.google-apps.folder"))+src.getTitle()).compareTo(((!target.getMimeType().equals("application/vnd.google-apps.folder"))+target.getTitle()));
	        }
	    }
	    public static class FileSortDesc implements Comparator<File> {
	        public int compare(File src, File target) {
		        // The operands are swapped, so files come first and names run in reverse order.
		        return ((!target.getMimeType().equals("application/vnd.google-apps.folder"))+target.getTitle()).compareTo(((!src.getMimeType().equals("application/vnd.google-apps.folder"))+src.getTitle()));
	        }
	    }
	    public static class DriveFileSort implements Comparator<DriveEntry> {
	        public int compare(DriveEntry src, DriveEntry target) {
		        // Gives the same folders-first, then-by-title ordering as FileSortAsc, applied to
		        // DriveEntry objects through isDir.
		        return ((!src.isDir)+src.Title).compareTo(((!target.isDir)+target.Title));
	        }
	    }
	    
}
