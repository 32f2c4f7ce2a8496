/*
 * Runs a photo and video slideshow on a GLSurfaceView, with MainActivity as its host. start copies
 * settings and shared widgets from the activity, hooks up the video player, list and map, loads
 * the file list on a background thread, and then installs a MyRenderer. Files come back through
 * the FileControleListener callbacks: onFileGeted adds each one to fileList, and onFileListGeted
 * finishes the list by sorting, trimming and rebinding the adapter. The isStanby flag is false
 * while the list is loading and gates list clicks. Video playback swaps this view for the
 * activity's video view, and the player callbacks tell the renderer to advance through
 * waitNextVideo.
 */
package aoki.taka.slideshowEX.main;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import aoki.taka.slideshowEX.ImageLoader;
import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.MyFileSort;
import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.castcompanionlibrary.cast.VideoCastManager;
import aoki.taka.slideshowEX.castcompanionlibrary.widgets.MiniController;
import aoki.taka.slideshowEX.explorer.controler.FileControleListener;
import aoki.taka.slideshowEX.explorer.targets.Target;
import aoki.taka.slideshowEX.setting.Setting;
import aoki.taka.slideshowEX.userview.CalendarView;
import aoki.taka.slideshowEX.userview.MyVideoView;
import aoki.taka.weather.WeatherControl;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.uphyca.imageloadlib.ImageCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GLView extends GLSurfaceView implements FileControleListener {
	private static final String TAG = "DiskLruCache";
	private SlideshowStartListener  mStartListener;
	public EvalutionListener  mEvalutionListener;
	public LoadingListener  mLoadingListener;
	public DragViewListener dragListener;
	public int MAX_PAGE = 20;
	public Handler handler;
	public List<MyFile>  fileList = null;
	public Target mTargetImage;
	public WeatherControl mWeather = null;
	public MainActivity mActivity;
	public ImageLoader mImageLoader;
	public ProgressDialog dialog;
	public int quality, timespan, anime_speed,MyPage=0;
	/**
	 * False from each RefreshFileList until the list is ready. It turns true in onFileGeted once
	 * streaming has two files, or in FileGetFinish's posted runnable; list clicks are refused
	 * while it is false.
	 */
	public boolean isStanby = false;
	public boolean isMusicStanby = false;
	public boolean isSubDirCheck = false, isMove = false, isPanZoom = false, isFadeInOut = true;
	public boolean isDropBox = false, isDrive = false, isWeather= false;
	public String imagePath,datetimeMode,datetimePlace,sort_no;
	public int datetimeSize;
	public ListTemplateAdapter mImageAdapter;
	private GLView me;
	public PullToRefreshListView mImageList;
	public MyRenderer renderer;
	public TextView mDispDatetimeText, mDispFileNameText,mDispSizeText;
	public CalendarView mCalendar;
	private TextView mFileNameText;
	public int backgroundColor =0,ViewCount=0;
	public DisplayMetrics displayMetrics;
	/**
	 * Set in start from sort_no, then passed to the file controller and to MyFileSort; fields that
	 * no sort_no case assigns keep the defaults shown.
	 */
	public boolean isDateSort=true,isAscSort=false,isRandom=false,isScreenFit,isVideCheck,isExtVideo;
	private Context context;
    private boolean isVideoMute;
    public ExternalVideoListener mExternalVideoListener;
    private AlphaAnimation fadeout = new AlphaAnimation(1.0f, 0.25f );
	private AlphaAnimation fadein = new AlphaAnimation( 0.25f,1.0f);
    public ImageCache mImageCache;
    public boolean isImageListClick=false;
    public BitmapFactory.Options opt;
    /**
     * Video position in milliseconds that onPrepared seeks to; StartVideo sets it before each
     * video.
     */
    public int StartDuration =0,Max_Photo,Max_Album,refreshInterval;
    /**
     * Set true by the player's error callback and cleared once a later video prepares.
     */
    public boolean isVideoError = false;
    public String resourceDirectory;

    public MyVideoView mVideo;
    public MediaController mVideoController;
    
	public GLView(Context context) { super(context); }

	public GLView(Context context, AttributeSet attrs) { super(context, attrs); }

	/**
	 * Passes every argument straight to start, so a view built this way is fully set up.
	 */
	public GLView(Context _context, MainActivity _activity,DisplayMetrics _displayMetrics, String _imagePath,
			boolean _isSubDircheck, int _timespan, boolean _panzoom, boolean _move, boolean _fadeinout, int _quality,
			int _anime_speed,String _datetimeMode, String _datetimePlace,int _datetimeSize,String _sort_no,ProgressDialog _dialog,Handler _handler) {
		super(_context);start(_context,_activity,_displayMetrics,_imagePath,_isSubDircheck,_timespan,_panzoom,_move,_fadeinout,_quality,_anime_speed, _datetimeMode, _datetimePlace,_datetimeSize,_sort_no,_dialog,_handler);
	}
	
	/**
	 * Order matters here: the adapter must exist before RefreshFileList, because that method
	 * cancels the adapter's tasks. The renderer is created last, after the background file fetch
	 * has been started.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void start(Context _context, MainActivity _activity, DisplayMetrics _displayMetrics,String _imagePath, boolean _isSubDircheck, int _timespan, boolean _panzoom, boolean _move, boolean _fadeinout,
			int _quality, int _anime_speed,String _datetimeMode, String _datetimePlace,int _datetimeSize,String _sort_no,ProgressDialog _dialog,Handler _handler) {
		context = _context;
		mActivity = _activity;
		mImageLoader = _activity.mImageLoader;
		mImageCache = _activity.mImageCache;
		opt = _activity.opt;
		displayMetrics = _displayMetrics;
		isStanby = false; me = this;
		imagePath = _imagePath;
		isSubDirCheck = _isSubDircheck;
		quality = _quality; timespan = _timespan; isMove = _move; isPanZoom = _panzoom; isFadeInOut = _fadeinout;anime_speed = _anime_speed;sort_no=_sort_no;
		datetimeMode = _datetimeMode; datetimePlace = _datetimePlace;datetimeSize = _datetimeSize;
		// The activity serves as all three listeners, so slideshow start, rating and loading
		// events go back to MainActivity.
		dialog = _dialog;handler = _handler;mStartListener = _activity;mEvalutionListener = _activity;mLoadingListener = _activity; dragListener = _activity.dragListener;
		// This list object is shared: the adapter built below receives it, and onFileGeted fills
		// it from the fetch thread.
		fileList = new ArrayList<MyFile>();

		mTargetImage = _activity.mTargetImage;
		mWeather = _activity.WEATER;
		mImageList = _activity.mImageList;
		mFileNameText = _activity.mFileNameText;
		mMap = _activity.mMap;
		mapInfoView = _activity.mapInfoView;
		mDispDatetimeText =_activity.mDispDatetimeText;
		mDispFileNameText = _activity.mDispFileNameText;
		mDispSizeText =  _activity.mDispSizeText;
		mCalendar = _activity.cal;
		isScreenFit = _activity.isScreenFit;
		isVideCheck = _activity.isVideoCheck;
		isVideoMute =  _activity.isVideoMute;
		isExtVideo = _activity.isExtVideo;
		Max_Photo = _activity.Max_Photo;
		Max_Album = _activity.Max_Album;
		refreshInterval = _activity.refreshInterval;
		
        mActivity.mServer.setSteramTarget(mTargetImage);
		if (mTargetImage.Value.equals("DROPBOX")) isDropBox = true;

		// Video wiring is done only when video files are enabled; otherwise mVideo keeps its
		// initial null, which StartImage checks for.
		if(isVideCheck){
			// Cache directory path with a trailing slash added, ready to have a file name
			// appended.
			resourceDirectory = context.getCacheDir().getPath()+ "/";
    		mExternalVideoListener = _activity.mExternalVideoListener;

    		mVideo = _activity.mVideo;
    		mVideoController = new MediaController(_activity);
    		mVideo.setMediaController(mVideoController);
			 mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
			        public void onPrepared(MediaPlayer mp) {
			        	//ローディング画面解除
    					CloseDialog();
    					if(isVideoMute)mp.setVolume(0.0f, 0.0f); else mp.setVolume(100.0f, 100.0f);
    					setVideoThumb();

        	        	// The decoded video size replaces the stored width and height of the
        	        	// current file (fileList[imageCountFore]), so SetFileInfo shows the real
        	        	// dimensions.
        	        	MyFile file = fileList.get(renderer.imageCountFore);
        	        	file.Width = mp.getVideoWidth(); file.Height = mp.getVideoHeight();
						SetFileInfo(file);

        	        	renderer.getCurrentSprite().isStandby = true;
			        	
	 		    		FrameLayout.LayoutParams  params;

	 		    		// Wider than tall fills the width, e.g. 1920x1080 gives MATCH_PARENT x
	 		    		// WRAP_CONTENT. A 720x1280 or square video fills the height instead.
	 		    		if(mp.getVideoWidth() > mp.getVideoHeight()){
	 		    			params = new FrameLayout.LayoutParams(
	 			        			FrameLayout.LayoutParams.MATCH_PARENT,   // 幅
	 		                        FrameLayout.LayoutParams.WRAP_CONTENT   // 高さ
		 		        				);
	 		    		}else{
	 			    		params = new FrameLayout.LayoutParams(
	 			        			FrameLayout.LayoutParams.WRAP_CONTENT,   // 幅
	 		                        FrameLayout.LayoutParams.MATCH_PARENT   // 高さ
		 		        				);		    			
	 		    		}
	 		    		params.gravity = Gravity.CENTER;
	 		    		mVideo.setLayoutParams(params);

	 		    		// Starts from StartDuration, which is 0 unless StartVideo was given a
	 		    		// resume position.
	 		    		mVideo.seekTo(StartDuration);

	 		    		// When the slideshow is paused, the video stays prepared at the seek
	 		    		// position and is not started.
	 		    		if(!renderer.isPause){
	 		    			mVideo.start();
	 		    			//コントローラ反映
	 					    try {
	 					        // updatePausePlay is private in MediaController, so it is called
	 					        // by reflection to refresh the play/pause button; any failure is
	 					        // ignored and playback goes on.
	 					        Method m = MediaController.class.getDeclaredMethod("updatePausePlay");
	 					        m.setAccessible(true);
	 					        m.invoke(mVideoController);
	 					    } catch (Exception e) {
	 					    }
	 		    		}
	        	        
	 		    		isVideoError = false;
			        }
			 });

			 mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { 
				    public void onCompletion(MediaPlayer mp) { 
				    	setVideoThumb();
						// Resets the player and stops playback, then calls waitNextVideo(0), which
						// asks the renderer to advance at once unless it is paused.
						mp.reset();
				    	mVideo.stopPlayback();
        	        	renderer.getCurrentSprite().isStandby = true;

	    		    	waitNextVideo(0);
	    		    	
				    }
			 });

			 mVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
		        public boolean onError(MediaPlayer mp, int what, int extra)  {  
	                	// On error the loader is released, the pending dialog is closed, the
	                	// sprite is marked standby, and the renderer is told to advance after 3000
	                	// ms.
	                	mImageLoader.Release();
	        			CloseDialog();
	        			isVideoError = true;
	        			renderer.getCurrentSprite().isStandby = true;
    		    		waitNextVideo(3000);
    		    		
		        		Toast.makeText(context,context.getString(R.string.video_error), Toast.LENGTH_SHORT).show();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the OnCompletionListener.
                    return true;  
		        }
			 });
			 
	            // This listener exists only from Ice Cream Sandwich on. Whenever system UI
	            // visibility changes, the bars are hidden again through the handler.
	            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
//		            ビデオUI制限呼び出しを呼び出す(コントローラー表示時)
		            mVideo.setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener(){
		                @Override
						public void onSystemUiVisibilityChange(int visibility) {
		                    handler.post(new Runnable() {
					            @Override
					            public void run() {
					            	mActivity.HideBar();
					            }
		                    });
		                }
		            });
	            }
		}
		// Each fade lasts one second. fillAfter keeps the final alpha, so the map info panel stays
		// at 0.25 after fadeout until fadein brings it back to 1.0.
		fadeout.setDuration(1000);fadeout.setFillAfter(true);
		fadein.setDuration(1000);fadein.setFillAfter(true);

		Setting.getCacheDir(_context,DISK_INFO_SUBDIR);
		
		// Weather is fetched only when the activity supplies a WeatherControl; isWeather records
		// this for RefreshInformation.
		if(mWeather != null){
			isWeather = true;
			mWeather.GetWeather(_activity.weather_word);
		}else{
			isWeather = false;
		}

		// "0" means random order; "1" and "2" are non-date ascending and descending; "3" and "4"
		// are date ascending and descending. Any other value, such as "99", keeps the defaults,
		// which are date descending and not random.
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
		
		mImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
            	// Clicks made while the list is still loading only show a toast.
            	if(!isStanby){
        			Toast.makeText(context, "Now Loading...", Toast.LENGTH_SHORT).show();
            	}else{
	                ListView listView = (ListView)parent;
	                // クリックされたアイテムを取得します
	                MyFile file = (MyFile) listView.getItemAtPosition(position);
	                DelayDialog(file.FileName);
	                
	                // The list's first row is its header, so row position shows file position
	                // minus one; the renderer loads fileList[imageCount] next.
	                renderer.imageCount=position-1;
	                // isChangeNo tells the renderer to jump to imageCount instead of going on in
	                // sequence.
	                renderer.isChangeNo = true;
	                
	                isImageListClick = true;
	                
                	// Rebuilds the clicked row's view for the matching fileList index
                	// (position-1), reusing the same view.
                	mImageAdapter.getView(position-1,view,parent);

            	}
            }
        });
        
        mImageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() 
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) 
            {
            	RefreshFileList();
            }
        });
        
		// Built before the RefreshFileList call below, because that call uses mImageAdapter.
		// FileGetFinish later replaces this adapter with a new one.
		mImageAdapter = new ListTemplateAdapter(context,this,mTargetImage, R.layout.imagefile,fileList);
		mImageList.setAdapter(mImageAdapter);
		
		if(mMap != null){
			map_settings = mMap.getUiSettings();
			map_settings.setZoomControlsEnabled(false);

			// Returning false never consumes a touch, so touches on the info panel reach the views
			// beneath it.
			mapInfoView.setOnTouchListener(
					new OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event){
							return false;
						}
					});

			mMap.setOnMapClickListener(
					new GoogleMap.OnMapClickListener() {
						// A tap on the map turns zoom controls on and fades the info panel back in
						// if it was faded out.
						public void onMapClick(LatLng pos) {
							map_settings.setZoomControlsEnabled(true);
							if(isMapTranrate){
							mapInfoView.startAnimation(fadein);
							isMapTranrate = false;
							}
							  }
						});
		}

		RefreshFileList();
	    // continueImageCount from the activity is handed to the renderer.
	    renderer = new MyRenderer(this,_activity.continueImageCount);
		setRenderer(renderer);
}

//	--------------------------------------------------------------------------------
	public synchronized void RefreshFileList(){
		isStanby = false;
		if(mActivity.isStreamLoad){
			mActivity.streamLoadtext.setVisibility(View.VISIBLE);
			mActivity.fileCheck.setChecked(false);
			mActivity.fileCheck.setVisibility(View.GONE);
			mActivity.list_panel.setVisibility(View.GONE);
		}
		// Pending adapter tasks are cancelled and dropped before fileList is cleared and the new
		// fetch starts.
		mImageAdapter.TaskCancel();
		mImageAdapter.TaskList.clear();

		fileList.clear();
		getFileList();
	}
		
//	--------------------------------------------------------------------------------
	private void getFileList(){
		new Thread( new Runnable() {
			@Override
			public void run() {
				try{
					if(mTargetImage.Auth()){
						mTargetImage.getFileControler().SetParameter(true, isSubDirCheck,isVideCheck,isExtVideo,isScreenFit,!isRandom,isDateSort,isAscSort,Max_Album,Max_Photo);
						mTargetImage.getFileControler().getFileListFromPath(imagePath,true);
					}
				}catch (final Exception e) {
		        	if(handler != null){
		        		handler.post(new Runnable() {
		        			public void run() {
		        				if(context!=null) Toast.makeText(context,e.getMessage(), Toast.LENGTH_SHORT).show();
		        			}
		        		});
		        	}
				}
			}
		}).start();
	}


//  --------------------------------------------------------------------------------
    public  static final int DISK_CACHE_SIZE = 1024*1024*100;//100mb
    public  static final String DISK_INFO_SUBDIR = "imageInfo";

    /**
     * mCastManager is cleaned up only when it is non-null. The renderer and loader are released,
     * and references are then nulled; several posted runnables check for these nulls.
     */
    public void onDestroy(){
    	if(mCastManager != null) {
            mMini.removeOnMiniControllerChangedListener(mCastManager);
            mCastManager.removeMiniController(mMini);
            mCastManager.clearContext(mActivity);
    	}
    	renderer.Release();
    	mImageLoader.Release();
    	dialog = null; handler = null; mStartListener = null; mEvalutionListener = null; mLoadingListener = null; dragListener = null; fileList = null; mWeather = null;mImageList = null;mFileNameText = null;mCalendar = null;mActivity.opt = null;
    	renderer = null;
    }

//	--------------------------------------------------------------------------------
	public boolean onFileGeted(MyFile myFile) {
		fileList.add(myFile);
		
	        if(mActivity.isStreamLoad){
	    		if(fileList.size() > 1){
	    			if(!isStanby){
	    				mStartListener.onSlideshowStarted();

	    				handler.post(new Runnable() {
	    					public void run() {
	    						mImageList.onRefreshComplete();
	    					}
	    				});
	    				isStanby = true;
	    			}

	    			if(fileList.size() % 10==0){
	    				handler.post(new Runnable() {
	    					public void run() {
	    			        	// This runnable may run after onDestroy has nulled these fields,
	    			        	// so it returns early in that case.
	    			        	if(mActivity == null || mImageAdapter == null || fileList == null) return;

	    						mActivity.streamLoadtext.setText(mActivity.getString(R.string.stream_load) +":"+fileList.size());
	    					}
	    				});

	    			}
	    		}
	        }
                      
		return true;
	}

	/**
	 * A null list only closes the dialog, and an empty list shows a "not found" toast. Otherwise
	 * the list is finished in place and the UI is rebound on the handler thread.
	 */
	private void FileGetFinish() {
            if (fileList == null) {
                    CloseDialog();
            } else if (fileList.size() == 0) {
                    handler.post(new Runnable() {
                            public void run() {
                                    Toast.makeText(context,context.getResources().getString(R.string.notfound_image), Toast.LENGTH_LONG).show();
                            }
                    });

                    CloseDialog();
            }else {
            	// A single file is added twice, so [a] becomes [a, a] and the list always holds at
            	// least two entries.
            	if(fileList.size()==1){
            		fileList.add(fileList.get(0));
            	}
 
            	// Sorting is skipped for sort_no "99" and in stream-load mode, which keeps the
            	// order in which files arrived.
            	if (!sort_no.equals("99") && !mActivity.isStreamLoad) {
            		if (isRandom) {
            			StaticFunction.shuffle(fileList);
            		} else {
            			Collections.sort(fileList, new MyFileSort(isDateSort, isAscSort));
            		}
            	}
            	
            	// Items are dropped from the end. For example, with Max_All 100 and 150 files the
            	// last 50 are removed. A Max_All of 0 or below means no limit.
            	if (mActivity.Max_All > 0 && fileList.size() > mActivity.Max_All) {
            		while (fileList.size() > mActivity.Max_All) {
                        fileList.remove(fileList.size()-1);
            		}
            		
            	}
            	
            	// Saves the final count under "image_pages"; commit writes it at once.
            	mActivity.sp.edit().putInt("image_pages",fileList.size()).commit();
            	
                handler.post(new Runnable() {
                        public void run() {
                    if (mImageList != null) {
                        mActivity.fileCheck.setVisibility(View.VISIBLE);
                        mActivity.streamLoadtext.setVisibility(View.GONE);
                            mImageList.onRefreshComplete();
                            // A fresh adapter is bound to the finished list, replacing the one
                            // made in start.
                            mImageAdapter = new ListTemplateAdapter(context,me,mTargetImage, R.layout.imagefile,fileList);
                            mImageList.setAdapter(mImageAdapter);
                            mImageAdapter.notifyDataSetChanged();

                            // In stream-load mode onFileGeted has already started the slideshow,
                            // so it is not started a second time.
                            if(!mActivity.isStreamLoad)mStartListener.onSlideshowStarted();
                        }
                        // Runs after the list has been rebound, so clicks are accepted only then.
                        // It is set even when mImageList has been nulled.
                        isStanby = true;
            }
        });
            }
    }


//	--------------------------------------------------------------------------------
   	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void SetFileInfo(MyFile myFile){
    	mFileNameText.setText(context.getResources().getString(R.string.filename) + myFile.FileName);
    	mFileNameText.requestFocus();

    	if(mDispFileNameText != null){
    		mDispFileNameText.setText(getPreffix(myFile.FileName));
    	}
        if(mDispDatetimeText != null){
			if(myFile.Datetime != null){
				mDispDatetimeText.setText(myFile.Datetime.toLocaleString());
			}else{
				mDispDatetimeText.setText("Datetime unknown");
			}
        }
        if(mDispSizeText != null){
        	// Shown as width x height, for example "1920 x 1080".
        	mDispSizeText.setText(myFile.Width+" x "+myFile.Height);
    	}
    	
    	if(mMap != null){
    		map_settings.setZoomControlsEnabled(false);
    		// The old marker is removed first, so at most one marker is on the map.
    		if(marker != null)marker.remove();
    		
    		if(myFile.isMap){
        		// isMapTranrate is true while the panel is faded out, so each fade animation runs
        		// only on a change of state, not on every file.
        		if(isMapTranrate)mapInfoView.startAnimation(fadein);
        		isMapTranrate = false;

            	LatLng latlng = new LatLng(myFile.Latitude, myFile.Longitude);
                CameraUpdate cu = CameraUpdateFactory.newLatLng(latlng);
                
            	mMap.animateCamera(cu);
            	
                MarkerOptions opt = new MarkerOptions();
                opt.position(latlng);
                opt.title(getPreffix(myFile.FileName));
                marker = mMap.addMarker(opt);
            }else{
            	if(!isMapTranrate)mapInfoView.startAnimation(fadeout);
            	
            	isMapTranrate = true;
        	}   
    	}
    	
		// Focus goes to the plain file-name view when paused or when there is no overlay text
		// view; otherwise it goes to the overlay.
		if(renderer.isPause||mDispFileNameText==null)mFileNameText.requestFocus();
		else mDispFileNameText.requestFocus();
   	}
   	
    public GoogleMap mMap;
    private Marker marker;
    private UiSettings map_settings;
    private View mapInfoView;
    
// ----------------------------------------------------------------------
	public static String getPreffix(String fileName) {
		if (fileName == null)
			return null;
		int point = fileName.lastIndexOf(".");
		if (point != -1) {
			return fileName.substring(0, point);
		}
		return fileName;
	}

    /**
     * Runs on the handler thread. The calendar refreshes when it is VISIBLE or INVISIBLE, and is
     * skipped only when it is GONE.
     */
    public void RefreshCalendar(){
		handler.post(new Runnable() {
			public void run() {
            	if(mCalendar.getVisibility() != View.GONE )
            	mCalendar.Refresh();
			}
		});
    }
    
    /**
     * Reloads the file list on the handler thread, refreshes the weather if weather is enabled,
     * and shows a toast.
     */
    public void RefreshInformation(){
		handler.post(new Runnable() {
			public void run() {
				RefreshFileList();
				if(isWeather)mWeather.RefreshWeather();
				Toast.makeText(context,"Refresh Information!", Toast.LENGTH_LONG).show();
			}
		});    	
    }
    
    /**
     * True while the map info panel is faded out; SetFileInfo and the map click handler use it so
     * they do not repeat a fade.
     */
    boolean isMapTranrate=false;
    /**
     * Set by DelayDialog and cleared by CloseDialog; it decides whether a delayed dialog still
     * appears.
     */
    private boolean isDialogStandby=false;

	/**
	 * Shows the dialog only if loading takes more than 500 ms. If CloseDialog runs within that
	 * time, for example when a video prepares in 300 ms, the flag is false when the thread wakes
	 * and no dialog appears.
	 */
	public void DelayDialog(final String message){
		isDialogStandby = true;
		new Thread(new Runnable() {
		public void run(){
			try {
				Thread.sleep(500);
				if(isDialogStandby){
					if(handler != null){
					handler.post(new Runnable() {
						public void run() {
		        			if(dialog != null){
    		                    dialog.setMessage(message);
    		                    dialog.show();
		        			}
						}
					});
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}}).start();
	}
	
	/**
	 * The flag is cleared at once on the caller's thread, which stops any pending DelayDialog.
	 * Hiding the bars and dismissing the dialog are posted to the handler.
	 */
	public void CloseDialog(){
		isDialogStandby = false;
		if(handler != null){
		handler.post(new Runnable() {
			public void run() {
				if(mActivity !=null)mActivity.HideBar();
				if(dialog !=null && dialog.isShowing()){
            		dialog.dismiss();
            	}
			}
		});
		}
	}
	
//----------------------------------------------------------------------------------
    public void SaveFileInfo(MyFile _myFile){
		final String key = StaticFunction.hashKeyForDisk(_myFile.Path);
		FileOutputStream fos = null;
		try{
				fos = context.openFileOutput(key,Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(_myFile);
				oos.close();
		}catch(Exception e){
			Log.d( TAG,"setError");
		}finally{
			ImageLoader.safeClose(fos);
		}
    }

    /**
     * Reads the cached object only once per instance. Five fields are copied into the given MyFile
     * and isSerialize is set, so later calls skip the disk. A missing file leaves the flag false,
     * so the next call tries again.
     */
    public void LoadFileInfo(MyFile _myFile){
       if(!_myFile.isSerialize){
    	   final String key = StaticFunction.hashKeyForDisk(_myFile.Path);
    	   FileInputStream fis = null;
    	   try{
    		   fis = context.openFileInput(key);
    		   ObjectInputStream ois = new ObjectInputStream(fis);
    		   MyFile data = (MyFile)ois.readObject();
    		   ois.close();
    		   
    		   _myFile.isMap = data.isMap;
    		   _myFile.Width = data.Width;
    		   _myFile.Height = data.Height;
    		   _myFile.Latitude = data.Latitude;
    		   _myFile.Longitude = data.Longitude;
    		   
    		   _myFile.isSerialize=true;
    	   }catch(FileNotFoundException e) {
    			   _myFile.isSerialize=false;  
    	   }catch(Exception e){
    		   Log.d( TAG,"getError");
    	   }finally{
    		   ImageLoader.safeClose(fis);
    	   }
       }
    }

// 	ExternalVideoListener -----------------------------------------------------
    public interface ExternalVideoListener {
		public void onStartStreaming(MyFile _myFile);
	}
    
 // ----------------------------------------------------------------------
    public class FileFilter implements FilenameFilter {
		public boolean accept(File dir, String file) {

			File targetFile = new File(dir.getAbsolutePath() + "/" + file);
				
			if (targetFile.isHidden()) {
				return false;
			} else {
				if (targetFile.isDirectory()) {
					return isSubDirCheck;
				}
			}
			return StaticFunction.IsTargetExt(file, isVideCheck, isExtVideo);
		}
	}
    
//------------------------------------------------------------------------	
	public void StartVideo(int startPosition){
		StartDuration = startPosition;
    	final MyFile file = fileList.get(renderer.imageCountFore);
		DelayDialog(file.FileName);

		if(handler != null){
		handler.post(new Runnable() {
			public void run() {
				if(renderer != null){
					MyFile file = fileList.get(renderer.imageCountFore);
					SetFileInfo(file);
					if(file.isYoutube){
						// Checks every 100 ms until the activity's YouTube player exists, then
						// loads the file's VideoPath into it.
						while(mActivity.mYouTubePlayer == null){
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						mActivity.mYouTubePlayer.loadVideo(file.VideoPath);
						mActivity.mYouTubeView.setVisibility(View.VISIBLE);
					}else{
						boolean isStreamingMyServer = file.isStreamingMyServer;
		        		if(isExtVideo){
			    			CloseDialog();
		        			mExternalVideoListener.onStartStreaming(file);
		        		}else if(file.isStreamingMyServer){
							if(mTargetImage.headers != null){
				                try {
				                	// The setVideoURI(Uri, Map) overload is found by reflection so
				                	// the request headers can be passed. Reflection exceptions are
				                	// only printed, and then no URI is set.
				                	Method m = mVideo.getClass().getMethod("setVideoURI",  Uri.class, Map.class);
				                	m.invoke(mVideo, Uri.parse(file.VideoPath),mTargetImage.headers);
				                }catch (NoSuchMethodException e2) {
				                	e2.printStackTrace();
				                	} catch (IllegalAccessException e) {
				                		e.printStackTrace();
				                	} catch (IllegalArgumentException e) {
				                		e.printStackTrace();
				                	} catch (InvocationTargetException e) {
				                		e.printStackTrace();
				                	}
							}else{
			        			  mVideo.setVideoURI(Uri.parse(file.VideoPath));
							}
		        		}else{
		        			mVideo.setVideoPath(file.VideoPath);
		        		}
		        		mVideo.setVisibility(View.VISIBLE);
		        		mVideo.setFocusable(true);
		        		mVideoController.setFocusable(true);
		        		mVideoController.setAnchorView(mVideo);
					}
					// The GL view is hidden while a video plays; StartImage or StopVideo shows it
					// again.
					me.setVisibility(View.GONE);
				}
			}
		});
		}
	}
	
	/**
	 * Hides the video view if one exists and shows the GL view again, on the handler thread.
	 */
	public void StartImage() {
		if(handler != null){
		handler.post(new Runnable() {
			public void run() {
				if(mVideo != null)mVideo.setVisibility(View.GONE);
				me.setVisibility(View.VISIBLE);
			}
		});
		}
	}
	
	/**
	 * Makes sure the current video has a cached thumbnail. On a cache miss it creates a MICRO_KIND
	 * thumbnail from VideoPath and caches it only if creation succeeded.
	 */
	private void setVideoThumb(){
		MyFile _myFile = renderer.getCurrentSprite().myFile;
		Bitmap thum = mImageLoader.getBitmapFromCache(_myFile.getThumKey());
		if(thum == null){
			thum = ThumbnailUtils.createVideoThumbnail(_myFile.VideoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
			if(thum != null){
				mImageLoader.addBitmapToCache(_myFile.getThumKey(), thum);
			}
		}
	}
	
	/**
	 * Stops playback, hides the controller, and shows the GL view again, all on the handler
	 * thread.
	 */
	public void StopVideo(){
		handler.post(new Runnable() {
			public void run() {
		    	mVideo.stopPlayback();
		    	mVideoController.hide();
		    	me.setVisibility(VISIBLE);
		    	mVideo.setVisibility(GONE);
			}
		});
	}
	
	/**
	 * Sleeps on its own thread for the given time in milliseconds, with 0 meaning no delay, then
	 * sets renderer.isNext unless the renderer is paused or already released. An interrupt only
	 * cuts the wait short.
	 */
	public void waitNextVideo(final int wait){
		new Thread(new Runnable() {
			public void run(){
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if(renderer !=null){
					if(!renderer.isPause)renderer.isNext=true;
				}
			}
		}).start();
	}
    	// ----------------------------------------------------------------------
    @Override
	public void onAuthGeted() {
		// Called once authentication finishes, and starts the fetch that Auth held back.
		getFileList();
	}

	// ----------------------------------------------------------------------
    @Override
	public void onFileListGeted(Collection<MyFile> fileList) {
		// Completion callback: FileGetFinish works on fileList, which onFileGeted has already
		// filled.
		isStanby = false;
		FileGetFinish();
	}

	
	// ----------------------------------------------------------------------
    @Override
	public void onSpecialDirSelected(MyFile _myFile) {}
    @Override
	public void onFileSelected(MyFile _myFile) {}
    @Override
   	public void onStartPopup(int _requestCode, Object _func) {}
	@Override
	public void onReturnResult(String _path, String _filename, String _folder,String _icon,String _title, boolean _onCheck) {}
	@Override
	public void onError(String mes) {
		// Shows the controller's error message as a long toast.
		Toast.makeText(context,mes, Toast.LENGTH_LONG).show();
	}
    
    	//GooglePlay services---------------------------------------------
    private VideoCastManager mCastManager;
    private MiniController mMini;
	@Override
	public void onGetCheckBox(CheckBox checkListing, String realPath) {
	}
	@Override
	public void onChecked(boolean isCheck, String realPath) {
	}
    
    
}
