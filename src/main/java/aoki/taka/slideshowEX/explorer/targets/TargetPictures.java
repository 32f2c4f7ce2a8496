/*
 * Sets up a camera-photo source using the plain FileControler. getStartFile ignores both arguments
 * and returns the public DCIM directory, so browsing from this target starts there. That entry is
 * not flagged as a root.
 */
package aoki.taka.slideshowEX.explorer.targets;

import android.app.Activity;
import android.os.Environment;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.explorer.controler.FileControleListener;
import aoki.taka.slideshowEX.explorer.controler.FileControler;

import java.io.File;

public class TargetPictures extends Target
{
	public TargetPictures(Activity _activity,FileControleListener _listener,boolean isImageOpen,int index)
	{
		super(_activity,_listener,isImageOpen,index);
		
		mControler = new FileControler(_listener,this);
	}

	@Override public MyFile getStartFile(String path,String title)
	{
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());

		MyFile ret = new MyFile(file);

		if(ret.isDir)
		{
			ret.setIcon(context,"folder");
		}
		else
		{
			ret.setIcon(context,"mp3");
		}

		return ret;
	}
}
