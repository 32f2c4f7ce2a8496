/*
 * Lists and opens files on an SMB share through jcifs, using the credentials held by the TargetSMB
 * target. getInputStream and getRandomAccessFile both add the "smb:/" scheme when it is missing
 * and build an SmbFile with SmbTarget.auth. getInputStream also records the full-size stream in
 * mInputList. getFiles lists one folder through a filter, optionally sorts it by date or by name
 * with the nested comparators, and passes each entry not yet collected to SetFile. It descends
 * into subfolders when IsSubDir is set.
 */
package aoki.taka.slideshowEX.explorer.controler;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.explorer.targets.TargetSMB;
import aoki.taka.streaming.inputfile.MySmbRandomAccessFile;
import aoki.taka.streaming.inputfile.SuperRandomAccessFile;

import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.restclientv2.exceptions.BoxRestException;
import com.dropbox.client2.exception.DropboxException;
import com.microsoft.live.LiveOperationException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;

public class FileControlerSMB extends FileControler {
	/**
	 * Same object as the target passed to super, kept with its SMB type so its auth field can be
	 * read.
	 */
	private TargetSMB SmbTarget;
	
	public FileControlerSMB(FileControleListener _listener,TargetSMB _target) {
		super(_listener,_target);
		SmbTarget=_target;
	}
				
	@Override
	public InputStream getInputStream(String filePath, boolean isThumb)
			throws IOException, DropboxException, BoxRestException,
			BoxServerException, AuthFatalFailureException,
			LiveOperationException {
		// The key returned here is the one the new stream is stored under in mInputList.
		String key = CloseInputStream(filePath, isThumb);
		InputStream res = null;
		// Thumbnail requests open nothing and return null.
		if (!isThumb) {
			if(!filePath.startsWith("smb:/"))filePath="smb:/"+filePath;

			SmbFile mFile = new SmbFile(filePath, SmbTarget.auth);
			res = mFile.getInputStream();

			mInputList.put(key, res);
		}
		return res;
	}

	@Override
	public SuperRandomAccessFile getRandomAccessFile(String filePath)
			throws FileNotFoundException, MalformedURLException, SmbException,
	UnknownHostException {
		if(!filePath.startsWith("smb:/"))filePath="smb:/"+filePath;
		SmbFile mFile = new SmbFile(filePath, SmbTarget.auth);
		return new MySmbRandomAccessFile(mFile);
	}


	protected void getFiles(MyFile target) throws ParseException, DropboxException, SmbException, MalformedURLException {	
		// When MaxCountCheck says the limit is reached, the folder is not even listed.
		if(!MaxCountCheck())return;
		//フォルダ内ファイル一覧取得
		SmbFile[] smb_list = new SmbFile(target.Path, SmbTarget.auth).listFiles(new SmbFileFilter() {
			@Override
			public boolean accept(SmbFile pathname) throws SmbException {
				boolean keep = false;
				// Keeps visible folders, and readable files whose extension fits the current mode:
				// picture or video extensions when opening images, music extensions otherwise.
				if (!pathname.isHidden()) {
					if (pathname.isDirectory()) keep = true;
					else if (pathname.isFile() && pathname.canRead()) {
						keep = isImageOpen?
								StaticFunction.IsTargetExt(pathname.getName(), IsVideo, IsExtVideo): StaticFunction.IsMusicExtFile(pathname.getName());
					}
				}
				return keep;
			}
		});
		// Single-element array so SetFile receives a counter object for this folder's listing;
		// each recursive call starts its own.
		int[] photo_count = new int[1];

		//ソート
		List<SmbFile> list = Arrays.asList(smb_list);
		if(IsSort){
			if(IsDateSort){
				if(IsAsc)Collections.sort(list, new DateSortAsc());
				else Collections.sort(list, new DateSortDesc());
			}else{
				if(IsAsc)Collections.sort(list, new FileSortAsc());
				else Collections.sort(list, new FileSortDesc());
			}
		}
		for(SmbFile smb:list){
			// totalMyFiles is keyed by SMB path, so an entry already collected is skipped.
			if(!totalMyFiles.containsKey(smb.getPath())){
				MyFile myFile = new MyFile(smb);
				if (myFile.isDir) {
					myFile.onCheck = true;
					myFile.setIcon(mTarget.context, "folder");
					// Recursion is depth-first: the subfolder's contents go to SetFile before the
					// subfolder itself.
					if (IsSubDir) getFiles(myFile);
				} else if (!isImageOpen && StaticFunction.IsMusicExtFile(myFile.FileName)) {
					myFile.setIcon(mTarget.context, "mp3");
					myFile.onCheck = true;
				}
				// A false result from SetFile ends this folder's listing at once.
				if (!SetFile(myFile, photo_count))
					return;
			}
			// Cancellation is checked after every entry, including ones skipped as duplicates.
			if (isCancel)
				return;
		}

	}

	public static class DateSortAsc implements Comparator<SmbFile>
	{
		@Override
		public int compare(SmbFile src, SmbFile target) {
			// getDate values are boxed so Long.compareTo gives the order without overflow from
			// subtraction.
			Long s = src.getDate();
			Long t = target.getDate();
			return s.compareTo(t);
		}  
	}
	public static class DateSortDesc implements Comparator<SmbFile>
	{
		@Override
		public int compare(SmbFile src, SmbFile target) {
			Long s = src.getDate();
			Long t = target.getDate();
			return t.compareTo(s);
		}  
	}
	public static class FileSortAsc implements Comparator<SmbFile>
	{
		@Override
		public int compare(SmbFile src, SmbFile target) {
			int diff=0;
			// Comparing "false"+name with "true"+name puts folders first, since 'f' sorts before
			// 't'; for example "falsePics" comes before "truea.jpg". If the SMB query fails, diff
			// stays 0 and the pair counts as equal.
			try {
				// "false" prefix puts directories before files
				diff = (String.valueOf(!src.isDirectory())
						+ src.getName())
						.compareTo(
								String.valueOf(!target.isDirectory())
								+ target.getName());
			} catch (SmbException e) {
				e.printStackTrace();
			}
			return diff;
		}  
	}
	public static class FileSortDesc implements Comparator<SmbFile>
	{
		@Override
		public int compare(SmbFile src, SmbFile target) {
			int diff=0;
			try {
				// Operands are swapped, so files come before folders and names run in descending
				// order.
				diff = (String.valueOf(!target.isDirectory())
						+ target.getName())
						.compareTo(
								String.valueOf(!src.isDirectory())
								+ src.getName());
			} catch (SmbException e) {
				e.printStackTrace();
			}
			return diff;
		}  
	}
}
