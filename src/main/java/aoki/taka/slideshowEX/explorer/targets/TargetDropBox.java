/*
 * Sets up a Dropbox browsing source. The constructor wraps an Android auth session in a Dropbox
 * API client and hands that same client to the Dropbox file controller. Auth reads a saved token
 * from the "drop_box_auth" preferences. If a token is found it is applied to the shared session
 * and Auth returns true; otherwise it starts sign-in and returns false. getStartFile builds the
 * MyFile entries the explorer displays.
 */
package aoki.taka.slideshowEX.explorer.targets;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.explorer.controler.FileControleListener;
import aoki.taka.slideshowEX.explorer.controler.FileControlerDropBox;
import aoki.taka.slideshowEX.explorer.targets.entry.DropBoxAuth;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

public class TargetDropBox extends Target
{
	public DropboxAPI<AndroidAuthSession> mDBApi;
	public DropBoxAuth DBAuth;

	public TargetDropBox(Activity _activity,FileControleListener _listener,boolean isImageOpen,int index) 
	{
		super(_activity,_listener,isImageOpen,index);

		// Marks this as a source that needs an account, like the other remote sources.
		isAccount = true;

		AppKeyPair access = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
		AndroidAuthSession session = new AndroidAuthSession(access,DropBoxAuth.ACCESS_TYPE);
		mDBApi = new DropboxAPI<AndroidAuthSession>(session);

		// The controller gets this same mDBApi, so a token Auth later sets on its session applies
		// to the controller's requests too.
		mControler = new FileControlerDropBox(_listener,mDBApi,this);
	}
	
	@Override public void PickAcount()
	{
		// Records that a sign-in was started and keeps the DropBoxAuth instance in DBAuth.
		isPickAccount = true;
		DBAuth = new DropBoxAuth();
		DBAuth.Auth(context);
	}
	
	@Override public boolean Auth()
	{
		boolean ret = false;
		
		SharedPreferences sp = context.getSharedPreferences("drop_box_auth", Context.MODE_PRIVATE);
		MyAcount   = sp.getString("access_token2","");
		String userKey     = sp.getString("access_tokem","");
		String userSecret = sp.getString("access_token_secret","");

		// An empty stored token, including a first run with nothing saved, leads to sign-in and
		// leaves the result false.
		if(MyAcount.equals(""))
		{
			PickAcount();
		}
		else
		{
			if(!MyAcount.equals(""))
			{
				// Puts the saved OAuth2 token on the session that the controller shares.
				mDBApi.getSession().setOAuth2AccessToken(MyAcount);
			}
			else
			{
				AccessTokenPair pair = new AccessTokenPair(userKey,userSecret);
				mDBApi.getSession().setAccessTokenPair(pair);
			}
			
			ret = true;
		}
		
		return ret;
	}
	
	@Override public MyFile getStartFile(String path,String title)
	{
		MyFile ret;

		// A null path means the root: "/" titled with this target's Title and flagged as root.
		if(path==null)
		{
			ret = new MyFile("/",Title);
			ret.isRootDir = true;
		}
		else
		{
			ret = new MyFile(path,title);
			
			// Remote entries carry no directory flag, so the kind is guessed from the path:
			// anything IsMusicExtFile rejects is shown as a folder.
			if(!StaticFunction.IsMusicExtFile(path))
			{
				ret.setIcon(context,"folder");	
				ret.isDir = true;
			}
			else
			{
				ret.setIcon(context,"mp3");
				ret.isDir = false;
			}
		}
		
		return ret;
	}
}
