/*
 * Google Drive source. The chosen account name is kept in preferences under "drive_acount"; Auth
 * asks the listener to show an account chooser when none is stored, and onActivityResult stores
 * the picked name. OAuth needs an account first. It selects that account, builds the Drive
 * service, fetches a token and puts a Bearer header into headers. If the user must grant consent,
 * it starts the consent activity instead. downloadFile uses service, so OAuth must have run before
 * it.
 */
package aoki.taka.slideshowEX.explorer.targets;

import android.app.Activity;
import android.content.Intent;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.explorer.ExplorerBase;
import aoki.taka.slideshowEX.explorer.controler.FileControleListener;
import aoki.taka.slideshowEX.explorer.controler.FileControlerDrive;
import aoki.taka.slideshowEX.explorer.targets.entry.DriveEntry;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

public class TargetDrive extends Target {
	public Drive service;
	public GoogleAccountCredential credential;
	public String token;
	
    public TargetDrive(Activity _activity,FileControleListener _listener,boolean isImageOpen,int index) {
    	super(_activity,_listener,isImageOpen,index);
    	isAccount=true;
    	// Null when no account was ever picked, which is what Auth checks.
    	MyAcount=sp.getString("drive_acount",null);
        // Requests the full Drive scope.
        credential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive"}));
		mControler=new FileControlerDrive(_listener,context,this);
	}
	@Override
	public boolean Auth(){
		if(MyAcount==null) {
			PickAcount();
			return false;
		}
        return true;
	}
    public void OAuth() throws IOException, GoogleAuthException{
		try {
			// The account must be selected before the service is built and the token is fetched.
			this.credential.setSelectedAccountName(MyAcount);
			this.service = getDriveService(this.credential);
			this.token = credential.getToken();
            headers = new HashMap<String, String>();
            // Every header request from this target sends "Bearer " followed by the current token.
            headers.put("Authorization","Bearer "+token);
		} catch (UserRecoverableAuthException e) {
			// When consent is needed, service is already rebuilt but token and headers keep their
			// earlier values.
			mActivity.startActivityForResult(e.getIntent(),ExplorerBase.SHOW_DRIVE_AUTHORIZATION);
		}
    }
    private Drive getDriveService(GoogleAccountCredential credential) {

		Drive.Builder builder = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential);
		builder.setApplicationName(context.getString(R.string.app_name)+"_drive");
		// The root URL can be replaced through the "stubs.drive.url" system property.
		builder.setRootUrl(System.getProperty("stubs.drive.url", Drive.DEFAULT_ROOT_URL));
		return builder.build();
    }
	@Override
	public void PickAcount(){
		Intent intent = credential.newChooseAccountIntent();
		// The chooser is started through the listener, and its result comes back to
		// onActivityResult.
		mListener.onStartPopup(ExplorerBase.POP_PICK_ACCOUNT_DRIVE, intent);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(requestCode) {
			case ExplorerBase.POP_PICK_ACCOUNT_DRIVE:
				    // Only a successful result with extras stores the account; a cancel leaves
				    // MyAcount unchanged.
				    if (resultCode == Activity.RESULT_OK && data!=null && data.getExtras()!=null) {
				      String accountName = data.getStringExtra("authAccount");
				      MyAcount=accountName;
						sp.edit().putString("drive_acount", accountName).commit();
				    }
				break;
		}
	}
	
	@Override
	public MyFile getStartFile(String path,String title){
		MyFile myFile;
		DriveEntry entry=new DriveEntry();
		if(path==null){
			// "root" is the Drive API's alias for the user's root folder.
			entry.Key="root";
			entry.Title=Title;
			myFile = new MyFile(entry,null);
            myFile.isRootDir=true;
		}else{
			entry.Key=path;
			entry.Title=title;
			// Given paths are taken as folders unless the title has a music extension, in which
			// case the entry becomes a file with the music icon.
			entry.isDir=true;
			myFile = new MyFile(entry,null);
			if (StaticFunction.IsMusicExtFile(title)) {
				myFile.setIcon(context,"mp3");
				myFile.isDir=false;
			}else{
				myFile.setIcon(context,"folder");
			}
		}
		return myFile;
	}

	public InputStream downloadFile( String key) throws IOException {
		InputStream res=null;
		
	    // Metadata is fetched first to get the download URL; a failure here throws IOException.
	    File file = service.files().get(key).execute();

	    // files without stored content have no download URL
	    if (file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
	    	try {
				HttpResponse resp = service.getRequestFactory().buildGetRequest(
				  new GenericUrl(file.getDownloadUrl()))
					.execute();
				// The returned stream is the raw response body, and the caller must close it.
				res=resp.getContent();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	    // Null when the file has no download URL.
	    return res;
	  }
	@Override
	public String getOrijinalKey(){
		return Value+MyAcount;
	}
    
}
