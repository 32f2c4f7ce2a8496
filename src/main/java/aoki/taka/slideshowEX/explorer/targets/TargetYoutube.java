/*
 * Sets up a video search source using FileControlerYoutube. getStartFile returns SEARCH_URL with
 * an empty title for a null path, or the given path otherwise. Every entry it returns is marked as
 * a directory and a search, with the search icon.
 */
package aoki.taka.slideshowEX.explorer.targets;

import android.app.Activity;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.explorer.controler.FileControleListener;
import aoki.taka.slideshowEX.explorer.controler.FileControlerYoutube;

public class TargetYoutube extends Target
{
	public TargetYoutube(Activity _activity,FileControleListener _listener,boolean isImageOpen,int index) 
	{
		super(_activity,_listener,isImageOpen,index);
		
		mControler = new FileControlerYoutube(_listener,this);
	}

	@Override public MyFile getStartFile(String path,String title)
	{
		MyFile ret;
		
		if(path==null)
		{
			ret = new MyFile(FileControlerYoutube.SEARCH_URL,"");
			ret.isRootDir = true;
		}
		else
		{
			ret = new MyFile(path,title);
		}
		
		ret.isDir = true;

		ret.isSearch = true;
		ret.setIcon(context,"search");

		return ret;
	}
}
