/*
 * Sets up a storage-card source whose listing goes through FileControlerSD. getStartFile turns a
 * null path into a root entry "/" titled Title. Any other path is read from the file system and
 * given a folder or mp3 icon by its directory flag.
 */
package aoki.taka.slideshowEX.explorer.targets;

import android.app.Activity;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.explorer.controler.FileControleListener;
import aoki.taka.slideshowEX.explorer.controler.FileControlerSD;

import java.io.File;

public class TargetSD extends Target
{
	public TargetSD(Activity _activity,FileControleListener _listener,boolean isImageOpen,int index) 
	{
		super(_activity,_listener,isImageOpen,index);
		
		mControler = new FileControlerSD(_listener,this);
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
			File file = new File(path);
			ret = new MyFile(file);
			
			if(ret.isDir)
			{
				ret.setIcon(context,"folder");	
			}
			else
			{
				ret.setIcon(context,"mp3");
			}
		}
		
		return ret;
	}
}
