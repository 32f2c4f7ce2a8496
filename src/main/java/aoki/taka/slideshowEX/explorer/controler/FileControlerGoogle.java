/*
 * Builds Picasa Web Albums listings for the explorer. selectFile routes a chosen entry by exact
 * path match to the search popup, to the special-directory callback, or to normal file selection.
 * getFileList authenticates, copies the album and photo limits into the client, runs getFiles for
 * each target into the shared totalMyFiles, and hands their values to the listener. getFiles turns
 * the root into four fixed entries plus the user's albums, and expands the all-albums and
 * newest-album entries into album feeds. Any other path is read as an album feed by addFileList,
 * which sorts the photos and adds those passing the media filter.
 */
package aoki.taka.slideshowEX.explorer.controler;

import android.content.Context;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.SafeDateFormat;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.explorer.ExplorerBase;
import aoki.taka.slideshowEX.explorer.targets.Target;
import aoki.taka.slideshowEX.explorer.targets.TargetGoogle;

import com.google.api.client.http.HttpResponseException;
import com.google.api.services.picasa.PicasaUrl;
import com.google.api.services.picasa.model.AlbumEntry;
import com.google.api.services.picasa.model.AlbumFeed;
import com.google.api.services.picasa.model.MediaContent;
import com.google.api.services.picasa.model.PhotoEntry;
import com.google.api.services.picasa.model.UserFeed;

import java.io.IOException;
import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FileControlerGoogle extends FileControler {
	private TargetGoogle mTargetGoogle;
	private Context context;

	/**
	 * The base URL comes from the system property "stubs.picasa.url", with the public feed root as
	 * the default. Every URL below is concatenated from it once, at class initialization, so the
	 * property must be set before the class is first used.
	 */
	public static String PICASA_URL = System.getProperty("stubs.picasa.url", "https://picasaweb.google.com/data/");
	/**
	 * These constants act as identifiers that selectFile and getFiles compare with String.equals,
	 * so a path has to match them character for character.
	 */
	public static String PICASA_SEARCH = PICASA_URL + "aoki.taka.slideshowEX.search";
	public static String FEATURED_URL = PICASA_URL + "feed/api/featured";
	public static String NEWALBUM_URL = PICASA_URL + "feed/api/AutoNewAlbum";
	public static String ALLALBUM_URL = PICASA_URL + "feed/api/AllAlbums";
	public static String PICASAALL_URL = PICASA_URL + "feed/api/all";
	
	private String ACCOUNT_PICK = PICASA_URL+"aoki.taka.slideshowEX.account.pick";
	
	/**
	 * The cast means any Target that is not a TargetGoogle fails here with ClassCastException.
	 */
	public FileControlerGoogle(FileControleListener FileListener,Context context,Target target) {
		super(FileListener,target);		
		this.context=context;
		mTargetGoogle=(TargetGoogle)target;
	}
	
	@Override
    public void selectFile(MyFile target){
		// Search is tested first, then the three special directories. PICASAALL_URL is not among
		// them, so it falls through to onFileSelected like an album.
		if (target.Path.equals(PICASA_SEARCH)==true){
        	mListener.onStartPopup(ExplorerBase.POP_PICASA_SEARCH_DIALOG,"");
        }
		else if (target.Path.equals(FEATURED_URL)==true || target.Path.equals(NEWALBUM_URL)==true || target.Path.equals(ALLALBUM_URL)==true){
			mListener.onSpecialDirSelected(target);
		}
		else{
			mListener.onFileSelected(target);
		}
	}
	
	@Override
	public void getFileList(List<MyFile> targets,boolean isImage) throws Exception {
		//画像か音楽かのフラグ
		isImageOpen=isImage;
		
		//カウンタの初期化
   		totalMyFiles.clear();
   		
   		// Authentication runs before any feed request in this listing.
   		mTargetGoogle.OAuth();
   		
   		//ＰＩＣＡの最大取得計算
   		mTargetGoogle.client.max_album=Max_Album;
   		mTargetGoogle.client.max_photo=Max_Photo;

   		try{
			for(MyFile target:targets){
	   			getFiles(target);
	   			// A cancel skips the remaining targets, but the list collected so far is still
	   			// reported below.
	   			if(isCancel==true)break;
			}
			
			mListener.onFileListGeted(totalMyFiles.values());
			
		}
		catch(Exception e){
			handleException(e);
			// handleException only reacts to the error; the exception is then rethrown so the
			// caller also sees the failure.
			throw e;//上にも投げないと
		}
	}

	
	
	/**
	 * Only an HttpResponseException with status 401, 403 or 404 starts a new account pick. For
	 * example, a 500 or an IOException leaves the account unchanged.
	 */
	private void handleException(Exception e){
		if (e instanceof HttpResponseException) {
		      HttpResponseException responseException = (HttpResponseException) e;
		      int code=responseException.getStatusCode();
		      if(code==401||code==403||code==404){
		    	  //認証エラー時はアカウントを選び直す
		    	  mTargetGoogle.PickAcount();
		      }
		 }
	}
   
	protected void getFiles(MyFile target) throws Exception
    {
		// Nothing more is fetched once MaxCountCheck reports the limit is reached.
		if(MaxCountCheck()==false)return;

    	// A search entry with an empty keyword yields no files.
    	if(target.isSearch==true&&target.FileName.equals("")==true){
    		return;
    	}
    	

    	if(target.isRootDir==true){
    		
    		//特殊ディレクトリを先頭に格納しておく
    		
    		MyFile feature=mTarget.getStartFile(FEATURED_URL,context.getResources().getString(R.string.picasa_future));
    		MyFile search=mTarget.getStartFile(PICASA_SEARCH,context.getResources().getString(R.string.picasa_keyword));
    		MyFile newalbum=mTarget.getStartFile(NEWALBUM_URL,context.getResources().getString(R.string.picasa_new_album));
    		MyFile all=mTarget.getStartFile(ALLALBUM_URL,context.getResources().getString(R.string.picasa_all_album));
    		
    		//priorityを付け直す
    		feature.sortNo=1;
    		search.sortNo=2;
    		newalbum.sortNo=3;
    		all.sortNo=4;
    		SetFile(feature,null);
    		SetFile(search,null);
    		SetFile(newalbum,null);
    		SetFile(all,null);
    		    		
    		// "default" names the authenticated user, so the album list belongs to the account
    		// chosen in OAuth.
    		PicasaUrl url = PicasaUrl.relativeToRoot("feed/api/user/default");
    	     UserFeed feed = mTargetGoogle.client.executeGetUserFeed(url);
    	     if (feed.albums != null) {
        	     for (AlbumEntry album : feed.albums) {
              	    // The album's first link is stored as its path; opening it later sends that
              	    // URL through addFileList as an album feed.
              	    MyFile mf=new MyFile(album.links.get(0).href,album.title);
              	    mf.setIcon(context, "folder");
               	    mf.Datetime=SafeDateFormat.parse(album.updated);
              	    mf.isDir=true;
              	    mf.onCheck=true;
              	    // Each album is placed after whatever totalMyFiles holds at that moment. With
              	    // the four entries above stored, the first album gets 5 and the next 6.
              	    mf.sortNo=totalMyFiles.size()+1;//最後尾
              	    SetFile(mf,null);
          	    	if(isCancel==true)break;
        	     }
    	     }
    		
    		
    	}
    	else if(target.Path.equals(ALLALBUM_URL)||target.Path.equals(NEWALBUM_URL)){
    		PicasaUrl url = PicasaUrl.relativeToRoot("feed/api/user/default");
  	     	UserFeed feed = mTargetGoogle.client.executeGetUserFeed(url);
  	     	Date lastupdate=null;
  	     	String lastupdateAlbum=null;
  	     	if (feed.albums != null) {
      	     	for (AlbumEntry album : feed.albums) {
      	     		if(target.Path.equals(ALLALBUM_URL)){
      	     			// With all albums selected, every album feed is read in feed order into
      	     			// the one list.
      	     			addFileList(album.links.get(0).href);
      	     		}
      	     		else{
          	     		Date albumdatetime=SafeDateFormat.parse(album.updated);
          	     		// With newest album selected, the strictly latest "updated" date wins. Two
          	     		// albums updated at the same time keep the one seen first.
          	     		if(lastupdate==null||albumdatetime.after(lastupdate)){
          	     			lastupdate=albumdatetime;
          	     			lastupdateAlbum=album.links.get(0).href;
          	     		}
      	     		}
          	     	if(isCancel==true)break;
      	     	}
      	     	
      	     	if(target.Path.equals(NEWALBUM_URL)){
      	     		// Only the single newest album is expanded.
      	     		addFileList(lastupdateAlbum);
      	     	}
      	     	
      	     	
  	     	}
    	}
    	else{
    		// Everything else, including FEATURED_URL and album links, is read as an album feed.
    		addFileList(target.Path);
    	}
    	    	    
    }
	
	private void addFileList(String url) throws IOException, ParseException{
		// The one-element array lets SetFile change a count the caller holds; it starts at 0 for
		// each album feed.
		int photo_count[]={0};

		PicasaUrl _url=new PicasaUrl(url);
  	    AlbumFeed album = mTargetGoogle.client.executeGetAlbumFeed(_url);
  	    if (album.photos != null) {
         	 List<PhotoEntry> TargetPhotos=album.photos;
         	//ソートが必要な場合
         	 if(IsSort==true){
	      		 if(IsDateSort==true){
	      			 if(IsAsc==true){
	      				Collections.sort(TargetPhotos,new DateSortAsc());
		      		}
		      		else {
		      			Collections.sort(TargetPhotos,new DateSortDesc());
		      		}
	      		 }
	      		 else{
	      			 if(IsAsc==true){
	      				Collections.sort(TargetPhotos,new FileSortAsc());
		      		 }
		      		 else {
		      			Collections.sort(TargetPhotos,new FileSortDesc());
		      		 }	
	      	 	}
         	 } 
    	     for (PhotoEntry photo : TargetPhotos) {
    	    	 //動画表示対応
    	    	 MediaContent TargetContent=null;
    	    	 boolean isTarget=false;
    	    	 // With IsVideo on, a second content item of type "video/mpeg4" is preferred.
    	    	 // Otherwise the first content item is kept only if IsTargetExt accepts its title
    	    	 // and type.
    	    	 if(IsVideo==true&&photo.mediaGroup.content.size()>1&&photo.mediaGroup.content.get(1).type.equals("video/mpeg4")){
    	    		TargetContent=photo.mediaGroup.content.get(1);
    	    		isTarget=true;
    	    	}
    	    	else if(StaticFunction.IsTargetExt(photo.title,IsVideo,IsExtVideo,photo.mediaGroup.content.get(0).type) ==true)
    	    	{
    	    		TargetContent=photo.mediaGroup.content.get(0);
    	    		isTarget=true;
    	    	}
    	    	 
    	    	 if(isTarget==true)
    	    	 {
	    	    	 MyFile mf=new MyFile(photo,TargetContent);
	    	         // When SetFile returns false, the rest of this album is skipped.
	    	         if(SetFile(mf,photo_count)==false)break;
    	    	 }
      	     	
    	    	 if(isCancel==true)break;
    	     }
  	    }
	}
	
	
	public static class DateSortAsc implements Comparator<PhotoEntry>{
		@Override
		public int compare(PhotoEntry src, PhotoEntry target) {
			Date s = null;
			Date t = null;
			try {
				s=SafeDateFormat.parse(src.updated);
				t=SafeDateFormat.parse(target.updated);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return s.compareTo(t);
        }
		
	}
	
	public static class DateSortDesc implements Comparator<PhotoEntry>{
		@Override
		public int compare(PhotoEntry src, PhotoEntry target) {
			Date s = null;
			Date t = null;
			try {
				s=SafeDateFormat.parse(src.updated);
				t=SafeDateFormat.parse(target.updated);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return t.compareTo(s);
        }
		
	}
	
	public static class FileSortAsc implements Comparator<PhotoEntry>{
		@Override
		public int compare(PhotoEntry src, PhotoEntry target) {
			// String.compareTo orders by UTF-16 code units, so "B" sorts before "a".
			return src.title.compareTo(target.title);
        }
		
	}
	
	public static class FileSortDesc implements Comparator<PhotoEntry>{
		@Override
		public int compare(PhotoEntry src, PhotoEntry target) {
			// Swapping the arguments reverses the ascending order.
			return target.title.compareTo(src.title);
        }
		
	}
	

}
