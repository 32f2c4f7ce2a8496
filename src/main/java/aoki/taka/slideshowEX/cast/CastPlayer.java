/*
 * Reads the slideshow settings, builds the Target from the "target" extra and starts the shared
 * streaming server with it before any file is sent. The Target's FileControler lists the files on
 * a background thread and reports each one through onFileGeted into fileList. onFileListGeted then
 * orders and trims a copy of that list and hands it to the UI thread. There, CastNext sends one
 * file and posts itself again after timespan, while onDestroy stops the loop, the listing and the
 * server.
 */
package aoki.taka.slideshowEX.cast;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.MyFileSort;
import aoki.taka.slideshowEX.MySlideshowEXApp;
import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.castcompanionlibrary.cast.VideoCastManager;
import aoki.taka.slideshowEX.explorer.controler.FileControleListener;
import aoki.taka.slideshowEX.explorer.targets.Target;
import aoki.taka.slideshowEX.explorer.targets.TargetFactory;
import aoki.taka.streaming.server.ServerFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The slideshow on a cast device. Extras: "path", the image folders as Setting stores them
 * (image_dir_key), and "target", the source's target_key value. The files are listed through the
 * Target as GLView lists them, sorted by play_sort_key, and sent to the device one after another
 * at the slide interval (span_time_key, in minutes when change_unit is "m"), round and round.
 * Back stops the show.
 */
public class CastPlayer extends Activity implements FileControleListener {
	private TextView mDeviceText;
	private TextView mFileText;
	private TextView mCountText;
	private Handler handler = new Handler();
	private SharedPreferences sp;
	private Target mTarget;
	private ServerFunction mServer;
	private VideoCastManager mCastManager;
	private CastFunction mCastFunction;
	/**
	 * Synchronized because onFileGeted fills it on the listing thread.
	 */
	private List<MyFile> fileList = Collections.synchronizedList(new ArrayList<MyFile>());
	private String imagePath;
	private String sort_no;
	private int timespan, castCount, Max_All, Max_Album, Max_Photo;
	private boolean isSubDirCheck, isVideoCheck, isExtVideo, isScreenFit;
	/**
	 * These defaults stay for any play_sort_key other than "0" to "4", such as "99", whose order
	 * FileGetFinish leaves as listed.
	 */
	private boolean isDateSort = true, isAscSort = false, isRandom = false;
	private boolean isStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cast_player);
		mDeviceText = (TextView)findViewById(R.id.cast_device);
		mFileText = (TextView)findViewById(R.id.cast_file);
		mCountText = (TextView)findViewById(R.id.cast_count);

		Intent intent = getIntent();
		imagePath = intent.getStringExtra("path");
		String targetValue = intent.getStringExtra("target");

		// The same settings MainActivity and GLView read for the slideshow.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// For example, span_time_key 10 gives 10000 ms, or 600000 ms when change_unit is "m".
		timespan = sp.getInt("span_time_key", 10) * 1000;
		if(sp.getString("change_unit", "s").equals("m")) timespan *= 60;
		sort_no = sp.getString("play_sort_key", "1");
		isSubDirCheck = sp.getBoolean("subfolder_key", false);
		isVideoCheck = sp.getBoolean("play_video_key", true);
		isExtVideo = sp.getBoolean("external_video_key", false);
		isScreenFit = sp.getBoolean("screen_fit_key", true);
		Max_All = sp.getInt("all_max_key", -1);
		Max_Photo = sp.getInt("photo_max_key", -1);
		Max_Album = sp.getInt("album_max_key", -1);
		if(sort_no.equals("0")){
			isRandom = true;
		}else if(sort_no.equals("1")){
			isDateSort=false;isAscSort=true;
		}else if(sort_no.equals("2")){
			isDateSort=false;isAscSort=false;
		}else if(sort_no.equals("3")){
			isDateSort=true;isAscSort=true;
		}else if(sort_no.equals("4")){
			isDateSort=true;isAscSort=false;
		}

		mCastManager = MySlideshowEXApp.getCastManager(getApplicationContext());
		mCastFunction = new CastFunction(this);
		mDeviceText.setText(mCastManager.getDeviceName() == null ? "" : getString(R.string.cast_player_title, mCastManager.getDeviceName()));
		mFileText.setText(getString(R.string.cast_loading));

		// The device reads the files from the streaming server, which serves them through this
		// target.
		mTarget = TargetFactory.CreateTargetFromValue(this, this, true, targetValue);
		mServer = MySlideshowEXApp.getServer(getApplicationContext());
		// The server must serve through mTarget before CastNext sends any address to the device.
		mServer.startServer(mTarget);
		mServer.setSteramTarget(mTarget);

		getFileList();
	}

	private void getFileList(){
		fileList.clear();
		// Auth and listing run off the UI thread. When Auth returns false, onAuthGeted starts this
		// listing again after sign-in.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					if(mTarget.Auth()){
						// The controller sorts each folder unless the show is random. Max_All is
						// not passed here, because FileGetFinish applies it to the whole list.
						mTarget.getFileControler().SetParameter(true, isSubDirCheck, isVideoCheck, isExtVideo, isScreenFit, !isRandom, isDateSort, isAscSort, Max_Album, Max_Photo);
						mTarget.getFileControler().getFileListFromPath(imagePath, true);
					}
				}catch (final Exception e) {
					onError(e.getMessage());
				}
			}
		}).start();
	}

	/** Orders the list as the slideshow does, then starts casting on the UI thread. */
	private void FileGetFinish(){
		// A snapshot, so sorting and trimming never touch fileList while the listing thread can
		// still change it.
		final List<MyFile> list = new ArrayList<MyFile>(fileList);
		if(!sort_no.equals("99")){
			if(isRandom){
				StaticFunction.shuffle(list);
			}else{
				Collections.sort(list, new MyFileSort(isDateSort, isAscSort));
			}
		}
		// Max_All 0 or less means no limit. For example, 120 files with Max_All 100 keep the first
		// 100 after sorting.
		while(Max_All > 0 && list.size() > Max_All){
			list.remove(list.size()-1);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The listing can end after the activity was destroyed.
				if(isStop) return;
				if(list.size() == 0){
					mFileText.setText(getString(R.string.notfound_image));
					return;
				}
				castList = list;
				castCount = 0;
				CastNext.run();
			}
		});
	}

	/**
	 * Written and read only on the UI thread.
	 */
	private List<MyFile> castList;

	private Runnable CastNext = new Runnable() {
		@Override
		public void run() {
			if(isStop) return;
			// A lost connection ends the loop, since nothing is posted again.
			if(!mCastManager.isConnected()){
				mFileText.setText(getString(R.string.cast_not_connected));
				return;
			}
			// The modulo wraps the show. With 3 files, castCount 3 gives index 0 again.
			int index = castCount % castList.size();
			MyFile file = castList.get(index);
			// Start position 0, autoplay on, duration unknown (0).
			mCastFunction.loadRemoteMedia(file, 0, true, 0, true);
			mFileText.setText(getString(R.string.cast_now, file.FileName));
			mCountText.setText(getString(R.string.cast_count, index + 1, castList.size()));
			castCount++;
			// The next file follows after timespan, whatever the length of the current media.
			handler.postDelayed(CastNext, timespan);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isStop = true;
		handler.removeCallbacks(CastNext);
		// Cancelling makes the listing thread stop adding files.
		if(mTarget.getFileControler() != null) mTarget.getFileControler().requestCancel();
		mServer.stopServer();
	}

	@Override
	public void onAuthGeted() {
		getFileList();
	}

	@Override
	public boolean onFileGeted(MyFile myFile) {
		fileList.add(myFile);
		return true;
	}

	@Override
	public void onFileListGeted(Collection<MyFile> files) {
		// fileList is used instead of files because files, taken from totalMyFiles, also holds the
		// folders of this listing, which never reach onFileGeted.
		FileGetFinish();
	}

	@Override
	public void onError(final String mes) {
		// Errors can come from the listing thread, so the Toast is posted to the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CastPlayer.this, mes, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The explorer's row and selection callbacks have no use in a cast show.
	 */
	@Override
	public void onChecked(boolean isCheck, String path) {}
	@Override
	public void onGetCheckBox(CheckBox check, String path) {}
	@Override
	public void onStartPopup(int requestCode, Object func) {}
	@Override
	public void onReturnResult(String path, String filename, String folder, String icon, String title, boolean onCheck) {}
	@Override
	public void onSpecialDirSelected(MyFile myFile) {}
	@Override
	public void onFileSelected(MyFile myFile) {}
}
