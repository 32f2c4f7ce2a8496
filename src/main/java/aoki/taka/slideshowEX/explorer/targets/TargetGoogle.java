/*
 * Sets up a Google photo source. The constructor reads the saved account name from "picasa_acount"
 * and builds an OAuth2 credential scoped to PICASA_URL. Auth only checks that an account name is
 * known. PickAcount asks the listener to show the account chooser, and the chosen name comes back
 * through onActivityResult, which saves it. OAuth must run after an account is known: it selects
 * that account on the credential, builds the PicasaClient and fetches the token. getStartFile
 * marks special URLs with their own icons and turns search URLs into non-directory search entries.
 */
package aoki.taka.slideshowEX.explorer.targets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.explorer.ExplorerBase;
import aoki.taka.slideshowEX.explorer.controler.FileControleListener;
import aoki.taka.slideshowEX.explorer.controler.FileControlerGoogle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.picasa.PicasaClient;

import java.io.IOException;
import java.util.Arrays;

public class TargetGoogle extends Target
{
	private GoogleAccountCredential credential;

	/**
	 * One transport shared by the PicasaClient that OAuth builds.
	 */
	private HttpTransport transport = AndroidHttp.newCompatibleTransport();
	public PicasaClient client;
	public String token;

	public TargetGoogle(Activity _activity,FileControleListener _listener,boolean isImageOpen,int index)
	{
		super(_activity,_listener,isImageOpen,index);

		isAccount = true;
		keyword_key = "picasa_keyword";
		// Null when no account was saved, which Auth treats as signed out.
		MyAcount = sp.getString("picasa_acount",null);

		// The credential is not bound to any account until OAuth sets the selected name.
		credential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList(FileControlerGoogle.PICASA_URL));
		mControler = new FileControlerGoogle(_listener,_activity,this);
	}

	@Override public boolean Auth()
	{
		boolean ret = false;

		// Makes no network call: true only means an account name is known, not that a token was
		// obtained.
		if(MyAcount==null)
		{
			PickAcount();
		}
		else
		{
			ret = true;
		}

		return ret;
	}

	@Override public MyFile getStartFile(String path,String title)
	{
		MyFile ret;

		if(path==null)
		{
			ret = new MyFile("/",Title);
			ret.isRootDir = true;
		}
		else
		{
			ret = new MyFile(path,title);
			
			ret.isDir = true;
			// Ordinary album entries are browsable folders that can be checked.
			ret.onCheck = true;

			if(path.equals(FileControlerGoogle.NEWALBUM_URL) || path.equals(FileControlerGoogle.ALLALBUM_URL))
			{
				ret.setIcon(context,"folder_bak");
			}
			else if(path.equals(FileControlerGoogle.FEATURED_URL))
			{
				ret.setIcon(context,"hot");
			}
			else
			{
				ret.setIcon(context,"folder");
			}

			// Runs after the icon choice, so search URLs (PICASAALL_URL plus "?q=", or
			// PICASA_SEARCH) end up with the search icon. They also become non-directory,
			// uncheckable search entries.
			if(path.startsWith(FileControlerGoogle.PICASAALL_URL + "?q=") || path.equals(FileControlerGoogle.PICASA_SEARCH))
			{
				ret.setIcon(context,"search");
				ret.isSearch = true;

				ret.isDir = false;
				ret.onCheck = false;
			}
		}

		return ret;
	}

	@Override public void PickAcount()
	{
		// The request code here must match the case handled in onActivityResult for the chosen
		// account to be stored.
		mListener.onStartPopup(ExplorerBase.POP_PICK_ACCOUNT_GOOGLE, credential.newChooseAccountIntent());
	}

	/**
	 * Builds the client before fetching the token, so client is set even if getToken fails. When
	 * the user must grant consent, the recovery intent is launched under SHOW_PICASA_AUTHORIZATION
	 * and token keeps its previous value. Other IOException and GoogleAuthException errors reach
	 * the caller.
	 */
	public void OAuth() throws IOException, GoogleAuthException
	{
		try
		{
			credential.setSelectedAccountName(MyAcount);

			client = new PicasaClient(transport.createRequestFactory(credential));
			client.setApplicationName(context.getString(R.string.app_name) + "_picasa");

			token = credential.getToken();
		}
		catch(UserRecoverableAuthException ex)
		{
			mActivity.startActivityForResult(ex.getIntent(), ExplorerBase.SHOW_PICASA_AUTHORIZATION);
		}
	}

	/**
	 * Builds a Drive client from the given credential, using GSON for JSON and the app name with
	 * "_drive" appended.
	 */
	private Drive getDriveService(GoogleAccountCredential credential)
	{
		Drive.Builder builder = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential);
		builder.setApplicationName(context.getString(R.string.app_name) + "_drive");
		return builder.build();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			// Only the account chooser's result is handled; every other request code is ignored.
			case ExplorerBase.POP_PICK_ACCOUNT_GOOGLE://アカウント選択画面でアカウントを選択した場合
				if(resultCode==Activity.RESULT_OK && data!=null)
				{
					Bundle extras = data.getExtras();
					if(extras!=null)
					{
						// The chosen name is read from the "authAccount" extra. It is committed to
						// preferences and copied to MyAcount, so the next Auth returns true.
						String acountname = data.getStringExtra("authAccount");

						sp.edit().putString("picasa_acount",acountname).commit();
						MyAcount = acountname;
					}
				}
				break;
		}
	}
}
