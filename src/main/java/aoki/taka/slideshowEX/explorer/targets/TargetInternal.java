/*
 * Sets up a local-storage source backed by the plain FileControler. getStartFile turns a null path
 * into a root entry titled Title. Any other path becomes a MyFile read from the file system, shown
 * with a folder or mp3 icon according to its directory flag.
 */
package aoki.taka.slideshowEX.explorer.targets;

import android.app.Activity;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.explorer.controler.FileControleListener;
import aoki.taka.slideshowEX.explorer.controler.FileControler;

import java.io.File;

public class TargetInternal extends Target
{
	public TargetInternal(Activity _activity,FileControleListener _listener,boolean isImageOpen,int index) 
	{
		super(_activity,_listener,isImageOpen,index);
		
		mControler = new FileControler(_listener,this);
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
