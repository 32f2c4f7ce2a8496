/*
 * Bing search source: it sets the keyword preference key and creates a FileControlerBing. Its
 * start file is always a search folder, either the root search or the given path and title.
 */
package aoki.taka.slideshowEX.explorer.targets;

import android.app.Activity;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.explorer.controler.FileControleListener;
import aoki.taka.slideshowEX.explorer.controler.FileControlerBing;

public class TargetBing extends Target{
    public TargetBing(Activity _activity,FileControleListener _listener,boolean isImageOpen,int index) {
    	super(_activity,_listener,isImageOpen,index);
		keyword_key="bing_keyword";
		mControler=new FileControlerBing(_listener,this);
	}
	@Override
	public MyFile getStartFile(String path,String title){
        MyFile res;
        // A null path gives the root search entry, with BING_SEARCH as path and an empty title.
        if(path==null){
            res = new MyFile(FileControlerBing.BING_SEARCH,"");
            res.isRootDir=true;
        }else {
            res = new MyFile(path, title);
        }
        res.isDir=true;
		res.isSearch = true;
		res.setIcon(context,"search");
        return res;
	}
}
