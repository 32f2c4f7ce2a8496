/*
 * Local source for the public Downloads folder, browsed with the base FileControler. getStartFile
 * ignores its arguments and always starts at that directory.
 */
package aoki.taka.slideshowEX.explorer.targets;

import android.app.Activity;
import android.os.Environment;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.explorer.controler.FileControleListener;
import aoki.taka.slideshowEX.explorer.controler.FileControler;

import java.io.File;

public class TargetDownloads extends Target {

        public TargetDownloads(Activity _activity,FileControleListener _listener,boolean isImageOpen,int index) {
    	super(_activity,_listener,isImageOpen,index);
		mControler=new FileControler(_listener,this);
	}
	@Override
	public MyFile getStartFile(String path,String title){
		String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		MyFile mFile = new MyFile(new File(root));
        // An entry that MyFile does not flag as a directory gets the music icon.
        if (mFile.isDir) {
        	mFile.setIcon(context, "folder");
		} else {
			mFile.setIcon(context, "mp3");
		}
		return mFile;
	}
	
}
