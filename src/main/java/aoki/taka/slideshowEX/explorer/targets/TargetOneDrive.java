/*
 * Sets up a OneDrive source through the Live SDK. The constructor reads the saved account id from
 * "onedrive_account" and creates the auth client. Auth returns true only once client exists.
 * Otherwise it calls initialize when an account is saved, or PickAcount, which logs out, and both
 * pass this object as the listener. onAuthComplete either builds the client and fetches "/me" to
 * store the account id before calling onAuthGeted, or clears the saved state and starts an
 * interactive login that reports back to onAuthComplete.
 */
package aoki.taka.slideshowEX.explorer.targets;

import android.app.Activity;
import android.os.Handler;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.explorer.controler.FileControleListener;
import aoki.taka.slideshowEX.explorer.controler.FileControlerOneDrive;

import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.LiveStatus;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetOneDrive extends Target implements LiveAuthListener
{
	private static final String APP_CLIENT_ID = "YOUR_ONEDRIVE_CLIENT_ID";
	public static final String COOKIES_KEY = "cookies";
	public static final String FILE_NAME = "com.microsoft.live";
	public static final String REFRESH_TOKEN_KEY = "refresh_token";
	private LiveAuthClient auth;

	public LiveConnectClient client;
	/**
	 * Handler bound to the thread that built this target; PickAcount posts the logout through it.
	 */
	private Handler handle = new Handler();
	/**
	 * Lets the anonymous Runnable and the login call pass this target as the auth listener.
	 */
	private TargetOneDrive me = this;

	public TargetOneDrive(Activity _activity,FileControleListener _listener,boolean isImageOpen,int index) 
	{
		super(_activity,_listener,isImageOpen,index);

		isAccount = true;
		MyAcount = sp.getString("onedrive_account",null);

		auth = new LiveAuthClient(mActivity,APP_CLIENT_ID);
		mControler = new FileControlerOneDrive(_listener,_activity,this);
	}

	@Override public void PickAcount()
	{
		handle.post(new Runnable(){@Override public void run()
		{
			auth.logout(me);
		}});
	}

	@Override public boolean Auth()
	{
		boolean ret = false;
		
		// The first call returns false while the session is set up; a later onAuthGeted tells the
		// listener the client is ready.
		if(client!=null)
		{
			ret = true;
		}
		else
		{
			if(MyAcount!=null)
			{
				auth.initialize(this);
			}
			else
			{
				PickAcount();
			}
		}
		
		return ret;
	}
	
	@Override public MyFile getStartFile(String path,String title)
	{
		MyFile ret;
		
		if(path==null)
		{
			// The root is the Live API path for the user's file list, not a file-system path.
			ret = new MyFile("/me/skydrive/files",Title);
			ret.isRootDir = true;
		}
		else
		{
			ret = new MyFile(path,title);
			
			// As in the other remote sources, anything without a music extension is treated as a
			// folder.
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
	
	@Override
	public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState)
	{
		// On a connected session, the client is created first and then "/me" is fetched to learn
		// the account id.
		if (status == LiveStatus.CONNECTED)
		{
			client = new LiveConnectClient(session);

			client.getAsync("/me", new LiveOperationListener(){
                @Override public void onError(LiveOperationException exception,LiveOperation operation)
				{
                	mListener.onError(exception.getLocalizedMessage());
                }
				@Override public void onComplete(LiveOperation operation)
				{
                    JSONObject result = operation.getResult();
                    try
					{
						// If parsing fails, MyAcount keeps its previous value, yet onAuthGeted
						// still fires below.
						MyAcount=result.getString("id");
						sp.edit().putString("onedrive_account",MyAcount).commit();
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}

                    mListener.onAuthGeted();
                }
			});
        }
		else
		{
        	// Any status other than CONNECTED clears the client and the saved account, then
        	// requests these scopes interactively. The login result comes back to this method.
        	client = null;
			MyAcount = null;
			sp.edit().putString("onedrive_account",null).commit();

			Iterable<String> scopes = Arrays.asList("wl.signin", "wl.basic", "wl.offline_access", "wl.photos","wl.skydrive");
			auth.login(mActivity,scopes,me);
        }
	}

	@Override
	public void onAuthError(LiveAuthException exception,Object userState)
	{
		// Errors from initialize or login reach the listener only as a message.
		mListener.onError(exception.getLocalizedMessage());
	}
}
