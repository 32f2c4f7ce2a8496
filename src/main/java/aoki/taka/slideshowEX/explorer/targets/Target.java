/*
 * Base for one browsable source of files. The constructor reads Title, Value and IconName at the
 * given index from three parallel string arrays, using the image set or the music set depending on
 * isImageOpen. It then resolves the drawable id for the icon. Subclasses must set mControler and
 * implement getStartFile. They may override Auth, PickAcount and onActivityResult for sign-in; by
 * default Auth returns true and the other two do nothing.
 */
package aoki.taka.slideshowEX.explorer.targets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.explorer.controler.FileControleListener;
import aoki.taka.slideshowEX.explorer.controler.FileControler;

import java.util.Map;

public abstract class Target{
	public String keyword_key;
	public boolean isAccount=false;
	public boolean isPickAccount=false;
	public String Title;
	public String Value;
	public String IconName;
	public int IconID;
	/**
	 * Empty by default, so getOrijinalKey equals Value for targets without an account.
	 */
	protected String MyAcount="";
	protected FileControler mControler;
	public Map<String, String> headers=null;
	protected FileControleListener mListener;
	protected SharedPreferences sp;
	public Activity mActivity;
	public Context context;
	
	public Target(Activity _activity,FileControleListener _listener,boolean isImageOpen,int index){
		mActivity=_activity;
		context=mActivity.getApplicationContext();
		mListener=_listener;
		sp=PreferenceManager.getDefaultSharedPreferences(context);
		CharSequence[] labels;
		CharSequence[] value;
		CharSequence[] icons;
		if(isImageOpen){
			labels=context.getResources().getStringArray(R.array.list_target);
			value=context.getResources().getStringArray(R.array.list_targetvalues);
			icons=context.getResources().getStringArray(R.array.list_targeticons);
		}else{
			labels=context.getResources().getStringArray(R.array.list_target_mp3);
			value=context.getResources().getStringArray(R.array.list_targetvalues_mp3);
			icons=context.getResources().getStringArray(R.array.list_targeticons_mp3);
		}
		// index must be valid in all three arrays of the chosen set.
		Title=(String) labels[index];
		Value=(String) value[index];
		IconName=(String) icons[index];
		// getIdentifier yields 0 when no drawable has that name.
		IconID=context.getResources().getIdentifier(IconName, "drawable",context.getPackageName());
	}
	public void PickAcount(){}
	public boolean Auth(){return true;}
	public abstract MyFile getStartFile(String path,String title);
	
	/**
	 * Appending the account gives the same kind of target a distinct key for each account.
	 */
	public String getOrijinalKey(){
		return Value+MyAcount;
	}
	public FileControler getFileControler() {return mControler;}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	/**
	 * Needs mControler to have been set by the subclass constructor.
	 */
	public void CloseStreaming() {
		mControler.CloseStreamList();
	}
}
