/*
 * Lists local storage: at the root it shows each mounted storage path as a folder, and any other
 * directory is listed by the superclass.
 */
package aoki.taka.slideshowEX.explorer.controler;

import aoki.taka.slideshowEX.ExternalStorageChecker;
import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.explorer.targets.Target;

import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.util.ArrayList;

public class FileControlerSD extends FileControler {	
	public FileControlerSD(FileControleListener FileListener,Target target) {
		super(FileListener,target);
	}
	/**
	 * ルートならマウントされているストレージを列挙し、それ以外は親クラスで取得する
	 * @param target 取得対象
	 */
	protected void getFiles(MyFile target) throws DropboxException, Exception
	{

		if(target.isRootDir==true){
    		//★ルート直下のフォルダ表示を行う
    		ExternalStorageChecker esc=new ExternalStorageChecker();
    		String[] mountPoints = esc.getStoragePaths(0);
    	    ArrayList<java.io.File> fileList = new ArrayList<java.io.File>();
    		
    	    //マウントの指定
    		for(String path:mountPoints){
    			// Each mount point becomes a File with a trailing slash. A cancel stops adding
    			// more, but those already added still go to SetFileList.
    			fileList.add(new java.io.File(path+"/"));
    			if(isCancel==true)break;
    		}
    	        
	        SetFileList(fileList);  
		}
		else{
			super.getFiles(target);
		}
	}

}
