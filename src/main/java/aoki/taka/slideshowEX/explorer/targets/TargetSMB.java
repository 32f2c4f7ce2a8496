/*
 * Sets up a network-share source using jcifs. The constructor loads server, user, password and
 * guest flag from preferences, and SetAccount replaces and saves them. Auth builds NTLM
 * credentials from these settings, or opens the account popup when no server is stored.
 * getStartFile builds smb entries, and getOrijinalKey joins Value with the connection settings so
 * each account gets a distinct key.
 */
package aoki.taka.slideshowEX.explorer.targets;

import android.app.Activity;
import android.content.SharedPreferences;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.explorer.ExplorerBase;
import aoki.taka.slideshowEX.explorer.controler.FileControleListener;
import aoki.taka.slideshowEX.explorer.controler.FileControlerSMB;

import jcifs.smb.NtlmPasswordAuthentication;

public class TargetSMB extends Target
{
	private String server;
	private boolean isGuest;
	public String pass;
	public String user;
	public NtlmPasswordAuthentication auth;

	public TargetSMB(Activity _activity,FileControleListener _listener,boolean isImageOpen,int index) 
	{
		super(_activity,_listener,isImageOpen,index);
		
		isAccount = true;
		server = sp.getString("smb_computer_key","");
		user   = sp.getString("smb_username_key","");
		pass   = sp.getString("smb_pass_key","");
		isGuest = sp.getBoolean("smb_guest_key",false);

		mControler = new FileControlerSMB(_listener,this);
	}
	
	@Override public void PickAcount()
	{
		mListener.onStartPopup(ExplorerBase.POP_PICK_ACCOUNT_SMB,null);
	}
	
	/**
	 * Does not rebuild auth, so Auth must run again before the new credentials are used.
	 */
	public void SetAccount(String _server,String _user,String _pass,boolean _guest)
	{
		server = _server;
		user = _user;
		pass = _pass;
		isGuest = _guest;
		
		SharedPreferences.Editor e = sp.edit();
		e.putString("smb_computer_key", server);
		e.putString("smb_username_key",user);
		e.putString("smb_pass_key",pass);
		e.putBoolean("smb_guest_key",isGuest);
		e.commit();
	}
	
	@Override public boolean Auth()
	{
		boolean ret = false;

		// An empty server, as on first use, opens the account popup and returns false.
		if(server.equals(""))
		{
			PickAcount();
		}
		else
		{
			if(isGuest)
			{
				// Guest access uses the user "Guest" with no domain and no password.
				auth = new NtlmPasswordAuthentication(null,"Guest",null);
			}
			else
			{
				auth = new NtlmPasswordAuthentication(null,user,pass);
			}

			ret = true;
		}
		
		return ret;
	}
	
	@Override public MyFile getStartFile(String path,String title)
	{
		MyFile ret;

		if(path==null)
		{
			ret = new MyFile("smb://" + server + "/",Title);
			ret.isRootDir = true;
		}
		else
		{
			if(path.startsWith("smb:/"))
			{
				ret = new MyFile(path,title);
			}
			else 
			{
				ret = new MyFile("smb:/" + path,title);
			}
			
			if(StaticFunction.IsMusicExtFile(path))
			{
				ret.setIcon(context,"mp3");
				ret.isDir = false;
			}
			else
			{
				ret.setIcon(context,"folder");
				ret.isDir = true;
			}
		}
		
		return ret;
	}
	
	@Override public String getOrijinalKey()
	{		
		// Joins the fields with no separators, so changing the server, user, password or guest
		// flag changes the key.
		return Value + server + user + pass + isGuest;
	}
}
