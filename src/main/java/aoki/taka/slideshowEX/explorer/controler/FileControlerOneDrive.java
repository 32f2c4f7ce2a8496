/*
 * Lists OneDrive content through the Live SDK's asynchronous calls. getFileList resets the count
 * of pending requests. It adds single non-folder targets directly as audio entries, and for
 * folders calls getFiles, which raises cnt_getting and sends getAsync with this object as
 * listener. Each onComplete filters the response's "data" array by type and by image or audio
 * mode, sorts it, and turns entries into MyFile objects; with IsSubDir it also requests
 * subfolders. A background thread polls the counter every 100 ms and reports totalMyFiles once the
 * counter reaches zero or a cancel is set. getInputStream serves full files through a Live
 * download and thumbnails through the superclass.
 */
package aoki.taka.slideshowEX.explorer.controler;

import android.content.Context;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.explorer.targets.Target;
import aoki.taka.slideshowEX.explorer.targets.TargetOneDrive;

import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.restclientv2.exceptions.BoxRestException;
import com.dropbox.client2.exception.DropboxException;
import com.microsoft.live.LiveDownloadOperation;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileControlerOneDrive extends FileControler implements LiveOperationListener {
	private TargetOneDrive mTargetOneDrive;
	// Raised by the listing thread and lowered by the callbacks on the main thread
	private final AtomicInteger cnt_getting = new AtomicInteger();
    private Time time=new Time();
	public FileControlerOneDrive(FileControleListener FileListener,Context context,Target target) {
		super(FileListener,target);
		// The cast means any Target that is not a TargetOneDrive fails here with
		// ClassCastException.
		mTargetOneDrive=(TargetOneDrive)target;
	}
	
	private LiveDownloadOperation operation;//これラストのストリームしか保持できないがとりあえず１つ作っとく
	@Override
	public InputStream getInputStream(String Path,boolean isThumbImage) throws IOException, LiveOperationException,BoxRestException, BoxServerException, AuthFatalFailureException, DropboxException{
		InputStream is=null;
		// CloseInputStream runs before the new stream is opened, and the key it returns is where
		// that stream is stored in mInputList.
		String key=CloseInputStream(Path,isThumbImage);
		// Thumbnails use the inherited stream path; full files are downloaded by path through the
		// Live client.
		if(isThumbImage){
			is = super.getInputStream(Path,isThumbImage);
        }
        else {
            operation = mTargetOneDrive.client.download(Path);
			is = operation.getStream();
        }
		mInputList.put(key, is);
		return is;
	}
	
	
	
	@Override
	public void getFileList(List<MyFile> targets,boolean isImage) throws Exception{
		//画像か音楽かのフラグ
		isImageOpen=isImage;
		
		//カウンタの初期化
		totalMyFiles.clear();
		// The counter is reset so that requests still counted from an earlier listing do not delay
		// this one.
		cnt_getting.set(0);

		try{
		
			for(final MyFile target:targets){
				
				// A target that is neither a folder nor the root is treated as one audio file. It
				// is built from OrijinalPath with no request, so the counter is not raised.
				if(target.isDir==false&&target.isRootDir==false){
					//Mp3の設定(１曲再生時)
					MyFile mf=new MyFile(target.OrijinalPath,target.FileName);
					mf.isDir=false;
					mf.setIcon(mTarget.context,"mp3");
					mf.onCheck=true;
					SetFile(mf,null);
				}
				else{
					getFiles(target);
				}
				
	   			if(isCancel==true)break;
			}
			
			
			//全部の取得が終わるまで待ってから通知する
			Thread thread =new Thread(new Runnable(){
				public void run() {
				// A cancel ends the wait early, so the listener gets whatever had been collected.
				while (cnt_getting.get()>0&&isCancel==false) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				}
				mListener.onFileListGeted(totalMyFiles.values());
			}
			});
			thread.start();
			
		}  
		catch(Exception e){
			// Failures while starting requests go to the listener as a message and are not
			// rethrown.
			mListener.onError(e.getLocalizedMessage());
		}
	}
    
	protected void getFiles(final MyFile target) throws Exception
    {
		if(MaxCountCheck()==false)return;

    	// With no client, nothing is requested and the counter is left alone, so the folder adds
    	// nothing.
    	if(mTargetOneDrive.client!=null){
    		// The counter is raised before getAsync so that a fast callback cannot lower it first.
    		cnt_getting.incrementAndGet();//ジョブを１つ増やす

    		mTargetOneDrive.client.getAsync(target.Path,this);//結果はonComplete()で受け取る

    	}
    	    	    
    }
	
	
	
	@Override
	public void onComplete(LiveOperation operation) {
		// Each response starts its own count at 0 for SetFile.
		int[] photo_count={0};

		boolean isFile;
		JSONObject result = operation.getResult();
	     // Check for errors.
		try{
	        // A missing or null "error" key means the request succeeded.
	        if (result.isNull("error")) {
	        	JSONArray array = result.getJSONArray("data");
				
				//ソート用に、フィルタ処理を行った後のリストを作る
				List<JSONObject> TargetFile=new ArrayList<JSONObject>(); 
				
				// The first pass keeps folders and albums in every mode. In image mode it also
				// keeps photos, and videos whose name passes IsTargetExt; otherwise it keeps audio
				// only.
				for(int i=0;i< array.length();i++){
					JSONObject data=array.getJSONObject(i);
					
					String filename=data.getString("name");
					String type=data.getString("type");
					
			    	if(type.equals("folder")==true||type.equals("album")==true){
			    		TargetFile.add(data);
			    	}
			    	else if(isImageOpen==true){
			    			if(type.equals("photo")==true||(StaticFunction.IsTargetExt(filename,IsVideo,IsExtVideo)==true&&type.equals("video")==true)){
			    				TargetFile.add(data);
					    	}
			    	}
			    	else{
			    		if(type.equals("audio")==true){
			    			TargetFile.add(data);
				    	}
			    	}
				}
				
				
				
				//ソート処理
				if(IsSort==true){

		    		 if(IsDateSort==true){
		    			 if(IsAsc==true){
		    				Collections.sort(TargetFile,new DateSortAsc());
			      		}
			      		else {
			      			Collections.sort(TargetFile,new DateSortDesc());
			      		}
		    		 }
		    		 else{
		    			 if(IsAsc==true){
		    				Collections.sort(TargetFile,new FileSortAsc());
			      		 }
			      		 else {
			      			Collections.sort(TargetFile,new FileSortDesc());
			      		 }	
		    	 	}
		    	 } 
				
				for(JSONObject data:TargetFile){
					
	            	 	//取得するべきは、name:フォルダ名、FileSize:容量、ID:ID
						//thumbImage:サムネイルパス、
						MyFile mf = null;
						isFile=true;
						
						String id=data.getString("id");
						String filename=data.getString("name");
						String type=data.getString("type");

						if(type.equals("folder")||type.equals("album")){
		            		isFile=false;
		            	}
	        			
		            	if(isFile==false){
		            		// The folder path is its id plus "/files", which is what getFiles
		            		// passes to getAsync.
		            		mf=new MyFile(id+"/files",filename);
		            		mf.isDir=true;
		    		    	mf.onCheck=true;
		    		    	mf.setIcon(mTarget.context, "folder");
		    		    	
		    		    	
		    		    	// Recursing here raises the counter before this callback lowers its
		    		    	// own, so the waiting thread keeps waiting for the subfolder's
		    		    	// response.
		    		    	if(IsSubDir)getFiles(mf);
		    		    	
		                }
		            	else if(isImageOpen==true){
		            		// && binds tighter than ||, so this reads as photo OR (accepted
		            		// extension AND video), matching the filter above.
		            		if(type.equals("photo")||StaticFunction.IsTargetExt(filename,IsVideo,IsExtVideo)&&type.equals("video"))
			        		{
		            			mf=new MyFile(data.getString("source"),filename);	            			

		            			if(type.equals("photo")){
		            				//サムネイルだけをとる
			            			JSONArray array2=data.optJSONArray("images");
			            			// If several images are of type "thumbnail", the last one
			            			// wins.
			            			for(int i=0;i< array2.length();i++){
										JSONObject image=array2.optJSONObject(i);
			            				if(image.getString("type").equals("thumbnail")){
			            					mf.ThumbUrl=image.getString("source");
			            				}
			            			}
		            			}
		            			else{
		            				// Videos take their thumbnail from the "picture" field
		            				// instead.
		            				mf.ThumbUrl=data.getString("picture");
		            			}
			        		}
		            	}
		            	else if(type.equals("audio")){
	            			mf=new MyFile(data.getString("source"),filename);
	            			mf.setIcon(mTarget.context, "mp3");
	            			mf.onCheck=true;
		            	}
	        			if (mf !=null){
	        				mf.isOneDrive=true;
	        				
	        				// The size is read as a string and parsed by Long.valueOf.
	        				mf.FileSize=Long.valueOf(data.getString("size"));
	        				mf.Datetime=StaticFunction.ISO8601toDate(data.getString("client_updated_time"));
	        				mf.VideoCheck();
		    		    	
	        				// The source URL becomes the video path and the stream Uri as well.
	        				mf.VideoPath=mf.Path;
	        				mf.StreamUrl=Uri.parse(mf.Path);
	        				mf.isStreamingMyServer=false;
	        				mf.isStreamingThumbMyServer=false;
	        				mf.isCastThumbDirect=true;
	        				
		    		    	// When SetFile returns false, the rest of this response is skipped,
		    		    	// but the counter is still lowered below.
		    		    	if(SetFile(mf,photo_count)==false)break;
		    		    	Log.i("photo_count", String.valueOf(photo_count[0]));
	        			}	            		

				}
	        }else {
	            // Handle the error.
	        	JSONObject error=result.getJSONObject("error");

	            // The API error message is turned into an exception so it reaches the same Toast
	            // as other failures.
	            throw new Exception(error.getString("message"));
	        }

		}
		catch(Exception e){
			e.printStackTrace();
			Toast.makeText(mTargetOneDrive.context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	    // This runs after the try/catch, so each response lowers the counter exactly once, whether
	    // it succeeded or failed.
	    cnt_getting.decrementAndGet();
	}

	
	

	
	
	
	@Override
	public void onError(LiveOperationException exception, LiveOperation operation) {
        // A failed request still counts as done; otherwise the waiting thread would only stop on
        // cancel. Its error is shown as onComplete shows one.
        Toast.makeText(mTargetOneDrive.context, exception.getMessage(), Toast.LENGTH_LONG).show();
        cnt_getting.decrementAndGet();
	}

	public static class DateSortAsc implements Comparator<JSONObject>{
		@Override
		public int compare(JSONObject src, JSONObject target) {
			Date s = null;
			Date t = null;
			try {
				// The "client_updated_time" values are parsed again on every comparison.
				s = StaticFunction.ISO8601toDate(src.getString("client_updated_time"));
				t =StaticFunction.ISO8601toDate(target.getString("client_updated_time"));
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return s.compareTo(t);
        }
		
	}
	
	public static class DateSortDesc implements Comparator<JSONObject>{
		@Override
		public int compare(JSONObject src, JSONObject target) {
			Date s = null;
			Date t = null;
			try {
				s =StaticFunction.ISO8601toDate(src.getString("client_updated_time"));
				t =StaticFunction.ISO8601toDate(target.getString("client_updated_time"));
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return t.compareTo(s);
        }
		
	}
	
	//フォルダを先にして名前順に並べる
	public static class FileSortAsc implements Comparator<JSONObject>{
		@Override
		public int compare(JSONObject src, JSONObject target) {
			int diff = 0;
			
			try {
				
				String stype=src.getString("type");
				boolean sIsDir=false;
				if(stype.equals("folder")==true||stype.equals("album")==true){
					sIsDir=true;
		    	}

				String ttype=target.getString("type");
				boolean tIsDir=false;
				if(ttype.equals("folder")==true||ttype.equals("album")==true){
					tIsDir=true;
		    	}
				
				// Prefixing "false" for folders and "true" for files sorts folders first, since
				// 'f' is less than 't'. For example, folder "b" becomes "falseb" and sorts before
				// file "a", which becomes "truea".
				diff=(String.valueOf(!sIsDir)+src.getString("name")).compareTo(String.valueOf(!tIsDir)+target.getString("name"));
			
			} catch (JSONException e) {
				e.printStackTrace();
			}

            // A JSONException leaves diff at 0, so the pair counts as equal.
            return diff;
        }
		
	}
	
	public static class FileSortDesc implements Comparator<JSONObject>{
		@Override
		public int compare(JSONObject src, JSONObject target) {
			int diff = 0;
			
			try {
				
				String stype=src.getString("type");
				boolean sIsDir=false;
				if(stype.equals("folder")==true||stype.equals("album")==true){
					sIsDir=true;
		    	}

				String ttype=target.getString("type");
				boolean tIsDir=false;
				if(ttype.equals("folder")==true||ttype.equals("album")==true){
					tIsDir=true;
		    	}
				
				// Both the prefix and the name are compared in reverse, so files come before
				// folders here. For example, "truea" for a file sorts ahead of "falseb" for a
				// folder.
				diff=(String.valueOf(!tIsDir)+target.getString("name")).compareTo(String.valueOf(!sIsDir)+src.getString("name"));
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
            return diff;
        }
		
	}



}
