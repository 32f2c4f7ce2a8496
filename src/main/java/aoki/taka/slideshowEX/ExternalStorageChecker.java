package aoki.taka.slideshowEX;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExternalStorageChecker {

	private final static String pathOfFstab = "/system/etc/vold.fstab";
	/**
	 * Group 2 becomes the volume label and group 3 the mount point, e.g. "dev_mount sdcard
	 * /mnt/sdcard ..." gives label "sdcard" at "/mnt/sdcard".
	 */
	private final static String fstabMatchingPatt = "^(dev|fuse)_mount\\s+(\\S+)\\s+(\\S+)";
	/**
	 * Pairs of (name regex, separator regex); a null separator means the whole variable value is
	 * one path.
	 */
	private final static String[] EnvValKeywords ={
		"^EXTERNAL_STORAGE_ALL$","\\s*:\\s*",
		"^SECONDARY_STORAGE$","\\s*:\\s*",
		"^SECOND_VOLUME_STORAGE$",null,
		"^THIRD_VOLUME_STORAGE$",null,
		"^INTERNAL_STORAGE\\d*$",null,
		"^EXTERNAL_STORAGE\\d*$",null,
		"^EXTERNAL_[A-Z0-9]+_STORAGE\\d*$",null,
		"^EXTERNAL_STORAGE_[A-Z0-9]+$",null,
		"^EXTERNAL_REMOVABLE_SDCARD\\d*$",null
	};
	
	private boolean fstabExistStatus = false;
	
	private boolean searchUnregisteredMountPointFlag = false;
	
	/**
	 * Size fields stay -1 until the storage is found in /proc/mounts.
	 */
	public static class FsInfo{
		
		public  String mountPoint = null;
		public  String labelForVolume = null;
		public  boolean isMounted = false;
		public  String fileSystem = null;
		public  long totalSzie = -1;
		public  long availableSize = -1;

		public FsInfo(){
		}
		public FsInfo(String label){
			setLabel(label);
		}
		
		public void setFileSystem(String fsys){
			fileSystem = fsys;
		}
		public void setMountStatus(boolean ism){
			isMounted = ism;
		}
		/**
		 * Multiplies as long so that large block counts don't overflow int, e.g. 4096 * 1000000
		 * gives 4096000000.
		 */
		public void setSize(int blkSize,int blkCount,int avaCount){
			if(isMounted){
				this.totalSzie = (long)blkSize * blkCount;
				this.availableSize = (long)blkSize * avaCount;
			}else{
				totalSzie = -1;
				availableSize = -1;
			}
		}
		public void setLabel(String lfv){
			labelForVolume = lfv;
		}
		/**
		 * Copies every field but puts in the given mount point, so the stored entry is not changed
		 * by callers.
		 */
		protected FsInfo clone(String mp){
			FsInfo res = new FsInfo();
			res.mountPoint = mp;
			res.isMounted = this.isMounted;
			res.totalSzie = this.totalSzie;
			res.availableSize = this.availableSize;
			res.labelForVolume = this.labelForVolume;
			res.fileSystem = this.fileSystem;
			return res;
		}
	}
	

	private File defaultExternalStorage;
	private String defaultExternalStorageState;
	private HashMap<String, FsInfo> storagePaths;

	public  final static int GET_ALL_STORAGE = 0x00;
	public  final static int OMIT_DEFAULT_STORAGE = 0x01;
	public  final static int OMIT_UNMOUNT_STORAGE = 0x02;
	
	/**
	 * <ol>
	 * <li>This Constructor is same as defalt construtor.
	 * <li>This constructor dose not scan for mount point
	 *     of external storage that does not mount to registered path.
	 * </ol>
	 * @see #ExternalStorageChecker(boolean)
	 */
	public ExternalStorageChecker(){
		initialize(false);
	}
	
	/**
	 * this constructor is scan for mount point of external storage
	 * that do not mount to registered path.<br>
	 * <ol>
	 * <li>If some packages mount external storage
	 *     to special path those do not register to system registry,
	 *     there is a possibility of missing information.<br>
	 * <li>This constructor also may find external storage path not mounted.<br>
	 *     so when this function use this information,
	 *     should consider it.
	 * </ol>
	 * @param isfunc isfunc is true,scan for mount point
	 *               of external storage that do not mount
	 *               to registered path.
	 */
	public ExternalStorageChecker(boolean isfunc){
		initialize(isfunc);
	}
	/**
	 * Order matters: fstab entries carry labels, and the environment step only adds paths not yet
	 * present, so labels survive; the mount check then fills status for all of them.
	 */
	private void initialize(boolean isfunc){
		searchUnregisteredMountPointFlag = isfunc;
		defaultExternalStorage = Environment.getExternalStorageDirectory();
		defaultExternalStorageState = Environment.getExternalStorageState();
		storagePaths = new HashMap<String, FsInfo>();
		getPathFromFstab();
		getPathFromEnvVal();
		checkMountedStorage();
	}

	/**
	 * check if fstab file exist or not.
	 * @return if fstab file exist,returns true.
	 */
	public boolean isExistFstabFile(){
		return fstabExistStatus;
	}
	
	/**
	 * get default external storage path.
	 * @return default external storage path.
	 */
	public String getDefaultStoragePath(){
		return defaultExternalStorage.toString();
	}
	/**
	 * get default external storage state.
	 * @return default external storage state.
	 */
	public String getDefaultStorageStatus() {
		return defaultExternalStorageState;
	}
	
	/**
	 * get number of external storage path.
	 * @return number of external storage path.
	 */
	public int count(){
		return storagePaths.size();
	}
	/**
	 * get number of external storage path.
	 * @param code the condition of count number external storage.
	 * @return number of external storage path.
	 */
	public int count(int code){
		// A clear OMIT bit means the matching storage kind is counted; the default storage is
		// skipped entirely when OMIT_DEFAULT_STORAGE is set.
		boolean usf = (code & OMIT_UNMOUNT_STORAGE) == 0 ? true:false;
		boolean dsf = (code & OMIT_DEFAULT_STORAGE) == 0 ? true:false;
		String dPath = getDefaultStoragePath();
		int cnt = 0;
		Iterator<String> keysIterator;
		for(keysIterator = storagePaths.keySet().iterator();keysIterator.hasNext();){
			String key = keysIterator.next();
			FsInfo fsi = storagePaths.get(key);
			if(key.equals(dPath)){
				if(dsf){
					if(fsi.isMounted){
						cnt++;
					}else{
						if(usf){
							cnt++;
						}
					}
				}
			}else{
				if(fsi.isMounted){
					cnt++;
				}else{
					if(usf){
						cnt++;
					}
				}
			}
		}
		return cnt;
	}
	
	/**
	 * returns array of external storage path.<br>
	 * <ol>
	 * <li>There is one or more paths when external storage exist.
	 * <li>The order of the paths is unsorted.
	 * </ol> 
	 * <br>
	 * @return String[] of external storage paths.
	 */
	public String[] getStoragePaths(){
		return getStoragePaths(GET_ALL_STORAGE);
	}
	/**
	 * returns array of external storage path depends on the condition.
	 * 
	 * @param code The condition of getting external storage path.
	 * @return String[] of external storage paths.
	 */
	public String[] getStoragePaths(int code){
		// Same filter rules as count(int), so the array length always equals count(code).
		boolean usf = (code & OMIT_UNMOUNT_STORAGE) == 0 ? true:false;
		boolean dsf = (code & OMIT_DEFAULT_STORAGE) == 0 ? true:false;
		Iterator<String> keysIterator;
		ArrayList<String> tmp = new ArrayList<String>();
		String dPath = getDefaultStoragePath();
		for(keysIterator = storagePaths.keySet().iterator();keysIterator.hasNext();){
			String path = keysIterator.next();
			FsInfo fsi = storagePaths.get(path);
			if(path.equals(dPath)){
				if(dsf){
					if(fsi.isMounted){
						tmp.add(path);
					}else{
						if(usf){
							tmp.add(path);
						}
					}
				}
			}else{
				if(fsi.isMounted){
					tmp.add(path);
				}else{
					if(usf){
						tmp.add(path);
					}
				}
			}
		}
		return tmp.toArray(new String[tmp.size()]);
	}
	private final static int INCLUDE = 0x00;
	private final static int EQUALS = 0x01;
	private final static int NOT_INCLUDE = -0x01;
	/**
	 * Checks whether fPath is ePath or lies under it; the added "/" keeps "/mnt/sdcard2" from
	 * matching "/mnt/sdcard".
	 */
	private int comparePath(String fPath,String ePath){
		int res = NOT_INCLUDE;
		if(fPath.indexOf(ePath) == 0){
			if( fPath.length() == ePath.length() ){
				res = EQUALS;
			}else{
				ePath += "/";
				if(fPath.indexOf(ePath) == 0){
					res = fPath.length() == ePath.length() ? EQUALS : INCLUDE;
				}
			}
		}
		return res;
	}
	/**
     * get external storage information structure
     * of the storage path containing the given path.
	 */
	public FsInfo getExStorageInfo(String path){
		FsInfo fsi = null;
		ArrayList<String> tmp = new ArrayList<String>();
		Iterator<String> keysIterator;
		for(keysIterator = storagePaths.keySet().iterator();keysIterator.hasNext();){
			String sPath = keysIterator.next();
			int res = comparePath(path,sPath);
			switch(res){
			// Falls through on purpose: an exact match drops earlier prefix matches and is kept
			// alone.
			case EQUALS:
				tmp.clear();
			case INCLUDE:
				tmp.add(sPath);
				break;
			}
			if(res == EQUALS){
				break;
			}
		}
		// With several containing paths the longest wins, so "/mnt/sdcard/ext/x" picks
		// "/mnt/sdcard/ext" over "/mnt/sdcard". Returns null when no path contains the argument.
		switch(tmp.size()){
		case 0:
			break;
		case 1:
			fsi = storagePaths.get(tmp.get(0)).clone(tmp.get(0));
			break;
		default:
			String mPath = null;
			int mlen = -1;
			for(int t=0;t<tmp.size();t++){
				int l = tmp.get(t).length();
				if(l > mlen){
					mlen = l;
					mPath = tmp.get(t);
				}
			}
			fsi = storagePaths.get(mPath).clone(mPath);
			break;
		}
		return fsi;
	}

	/**
	 * True only for a direct, non-hidden child of the default path, e.g. "/mnt/sdcard/ext" but not
	 * "/mnt/sdcard/a/b" or "/mnt/sdcard/.x".
	 */
	private boolean isUnregisteredMountPoint(String mountPoint,String defPath){
		boolean res = false;
		if(mountPoint.indexOf(defPath + "/") == 0 && defPath.length() != mountPoint.length()){
			String snd = mountPoint.substring(defPath.length()+1);
			if(!(snd.indexOf("/") > 0 || snd.indexOf(".") == 0)){
				res = true;
			}
		}
		return res;
	}

	private FsInfo getFilledFsInfo(FsInfo fsi,String path,String fsys){
		StatFs sfs = new StatFs(path);
		if(fsi == null){
			fsi = new FsInfo();
		}
		// Called only for paths listed in /proc/mounts, so the entry is marked as mounted.
		fsi.setMountStatus(true);
		fsi.setSize(sfs.getBlockSize(), sfs.getBlockCount(), sfs.getAvailableBlocks());
		fsi.setFileSystem(fsys);
		return fsi;
	}
	
	private void checkMountedStorage() {
		BufferedReader reader = null;
		String defPath = defaultExternalStorage.toString();
		try {
			reader = new BufferedReader(new FileReader("/proc/mounts"));
			for (String line; (line = reader.readLine()) != null;) {
				// Fields of a mounts line are device, mount point and file system type, in that
				// order.
				String[] ele = line.split("\\s+");
				if (storagePaths.containsKey(ele[1])) {
					FsInfo fsi = storagePaths.get(ele[1]);
					storagePaths.put(ele[1],getFilledFsInfo(fsi, ele[1], ele[2]));
				} else if (searchUnregisteredMountPointFlag && isUnregisteredMountPoint(ele[1], defPath)) {
					storagePaths.put(ele[1],getFilledFsInfo(null, ele[1], ele[2]));
				}
			}
		} catch (FileNotFoundException e) {
			// The mounts list is required, so a read failure stops construction instead of leaving
			// every entry unmounted.
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void getPathFromEnvVal() {
		Map<String,String> envs = System.getenv();
		Iterator<String> keysIterator;
		for(keysIterator = envs.keySet().iterator();keysIterator.hasNext();){
			String key = keysIterator.next();
			// Steps by two through the keyword pairs; only the first matching pattern applies to
			// each variable.
			for(int t=0;t<EnvValKeywords.length;t+=2){
				if(key.matches(EnvValKeywords[t])){
					if(EnvValKeywords[t+1] != null){
						String[] ele = envs.get(key).split(EnvValKeywords[t+1]);
						for(String mp : ele){
							// Skips empty pieces, such as those from a trailing separator.
							if(mp.length() > 0){
								if(!storagePaths.containsKey(mp)){
									storagePaths.put(mp, new FsInfo());
								}
							}
						}
					}else{
						String mp = envs.get(key);
						if(mp.length() > 0){
							if(!storagePaths.containsKey(mp)){
								storagePaths.put(mp, new FsInfo());
							}
						}
					}
					break;
				}
			}
		}
		// The default storage is always in the map, even when no variable names it.
		String dsPath = defaultExternalStorage.toString(); 
		if(!storagePaths.containsKey(dsPath)){
			storagePaths.put(dsPath, new FsInfo());
		}
	}
	
	public void getPathFromFstab(){
		FileReader fr;
		try {
        	String line; 
            fr = new FileReader(pathOfFstab);
            BufferedReader bfr = new BufferedReader(fr);
            Pattern patt = Pattern.compile(fstabMatchingPatt);
            while((line = bfr.readLine()) != null){
            	Matcher mchr =patt.matcher(line);
            	if(mchr.find()){
            		// Later fstab lines with the same mount point replace earlier ones.
            		storagePaths.put(mchr.group(3), new FsInfo(mchr.group(2)));
            	}
            }
            bfr.close();
            // Set only after the whole file has been read; a missing or unreadable file leaves the
            // map without fstab entries.
            fstabExistStatus = true;
		} catch (FileNotFoundException e) {
			fstabExistStatus = false;
		} catch (IOException e) {
			fstabExistStatus = false;
		}
	}
}
