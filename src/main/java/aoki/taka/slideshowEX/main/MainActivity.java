/*
 * Runs a full-screen slideshow. onCreate reads the preferences, sets up a GLView renderer and a
 * set of optional overlays (clocks, calendar, weather, battery, map, file info and music info),
 * then starts the image Target, the streaming server and the GLView, and finally builds the
 * background-music list. Pause state lives in glView.renderer.isPause and is flipped only through
 * PausePLay, which also drives the music player, video playback and the system bars. Music follows
 * GetMusicFileList → MusicListAt → onFileListGeted → Play → MusicAt → MusicPlay, and each finished
 * track calls NextBgmPlay through onCompletion. onPause saves renderer, panel and map state to
 * preferences, and onResume restores the pause flag and reloads the current picture.
 */
package aoki.taka.slideshowEX.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import aoki.taka.slideshowEX.ImageLoader;
import aoki.taka.slideshowEX.MP3File;
import aoki.taka.slideshowEX.MessageBox;
import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.MySlideshowEXApp;
import aoki.taka.slideshowEX.PowerConnectReceiver;
import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.SharedManager;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import aoki.taka.slideshowEX.explorer.controler.FileControleListener;
import aoki.taka.slideshowEX.explorer.targets.Target;
import aoki.taka.slideshowEX.explorer.targets.TargetFactory;
import aoki.taka.slideshowEX.userview.CalendarView;
import aoki.taka.slideshowEX.userview.DigitalClock;
import aoki.taka.slideshowEX.userview.MyAnalogClock;
import aoki.taka.slideshowEX.userview.MyVideoView;
import aoki.taka.slideshowEX.userview.SortableListViewLayout;
import aoki.taka.streaming.server.ServerFunction;
import aoki.taka.weather.Weather;
import aoki.taka.weather.WeatherControl;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.uphyca.imageloadlib.ImageCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity is itself the gesture, sensor, media-control, loader and app callback listener. The
 * same instance is passed as `this` to the GestureDetector, the light sensor registration, each
 * MediaPlayer, the BGM Target factory and WeatherControl.
 */
public class MainActivity extends FragmentActivity  implements GestureDetector.OnGestureListener, SlideshowStartListener, FileControleListener, EvalutionListener, LoadingListener, WeatherControl.WeatherListener, SensorEventListener  ,
								MediaPlayer.OnCompletionListener ,  MediaController.MediaPlayerControl , LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * グローバル変数
	 */
	public static final String DISK_CACHE_SUBDIR = "imageFetcher";
	/**
	 * Application context. The music tasks use it for their toasts, for the cache directory path
	 * and when reading track metadata.
	 */
	private Context context;
	/**
	 * Slideshow surface. Its renderer holds isPause, startTime, pauseTime, imageCountFore and the
	 * current sprite, and the gesture and pause code in this class reads and writes all of them.
	 */
	public GLView glView;
	public ImageView InfoIcon;
	public ImageCache mImageCache;
	/**
	 * Decode options shared with mImageLoader. Only inSampleSize is set, and it comes from
	 * quality.
	 */
	public BitmapFactory.Options opt;
	public ImageLoader mImageLoader;
	public SharedPreferences sp;
	public PullToRefreshListView mImageList;
	LinearLayout info_panel , list_panel ,navi_panel;	
	public TextView mFileNameText;
	private ProgressDialog dialog;
	/**
	 * Finishes the activity when PowerConnectReceiver.FINISH_ACTION is broadcast. It is registered
	 * in onCreate and unregistered in onDestroy.
	 */
	private	 FinishReceiver receiver =  new FinishReceiver();
	/**
	 * Built on the UI thread together with the activity. Every Runnable posted to it from the
	 * AsyncTasks, the media-player callback or the renderer callbacks therefore runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	private GestureDetector gestureDetector = null;
	private  VideoCastConsumerImpl mCastConsumer;
	public GoogleMap mMap;
	private MediaPlayer mp;
	public String info_panel_background;
	private ImageView playImage , JacketImage, chargeImage=null,batteryImage=null;
	private View BgmWaitBar,bgm_toast;
	public View mapInfoView;
	public CalendarView cal;
	/**
	 * quality becomes the BitmapFactory inSampleSize; zero or less leaves it unset. timespan is
	 * the slide interval in milliseconds. anime_speed is read from "anime_speed_key".
	 */
	private int quality,timespan,anime_speed;
	/**
	 * TextColor is the digital clock's original text colour. continueImageCount is restored from
	 * "image_count", which onPause writes from the renderer's imageCountFore.
	 */
	public int TextColor , continueImageCount=0;
	private boolean fadeinout,panzoom,move, playbgm,isBGM_Info,isMp3Shuffle,isLightSensor;
	public boolean isDispInfoSwitch,isExtVideo,isStreamLoad;
	public boolean isGradient,isScreenFit,isVideoMute,isVideoCheck;
	public String targetValue,BGM_Toast,weather_word;
	private String imagePath,musicFile,datetimeMode,datetimePlace,sort_no;
	private String MyPaternID;
	private int datetimeSize;
	/**
	 * isInfoPanel is set in onCreate when at least one overlay is enabled. While it is false, the
	 * info-panel and info-icon methods either do nothing or keep the panel hidden.
	 */
	boolean isAdShowing = false,isBattery=false,isInfoPanel=false;
	public int refreshInterval;
	public Target mTargetImage;
	private Target mTargetBgm;
	public GLView.ExternalVideoListener mExternalVideoListener;
	public LinearLayout mYouTubeView;
	public YouTubePlayer mYouTubePlayer;
	public FrameLayout mSurface;
	public MyVideoView mVideo;
	public DragViewListener dragListener;
	public CompoundButton fileCheck;
	private CompoundButton infoCheck ;
	private TextView batteryText=null,bgm_title;
	public TextView streamLoadtext;
	public WeatherControl WEATER;
	/**
	 * Records which BGM task ran last: true for the listing, false for loading one track.
	 * onAuthGeted uses it to restart the same task.
	 */
	private boolean isSubfolderCheck, isListMusicTask=true , isMap_Info;
	private  DisplayMetrics displayMetrics;
	/**
	 * Overlay scale factors, restored from preferences and saved in onPause. Each tap moves a
	 * clock through 1.0, 1.5, 2.0, 2.5 and 3.0, then back to 1.0.
	 */
	private float dclockSize=1,aclockSize=1 , calendarSize=1;
	private Toast BgmToast;
	public TextView mDispFileNameText , mDispSizeText, mDispDatetimeText;
	private boolean isDispFilenameInfo , isDispDatetimeInfo , isDispSizeInfo
					,isFirstDescription=true,isHiddenNavigationBar;
	boolean isNotDescription,isNotEvalution;
	private MP3File mCurrentMP3;
	private List<MP3File> mMusicList;
	private SortableListViewLayout mLayout;
	private  PowerManager.WakeLock wakelock;
	/**
	 * Activity reference used inside the anonymous classes. onDestroy sets it to null.
	 */
	private MainActivity me;
	private ConnectivityManager cm;
	/**
	 * Item limits read from preferences. Each is -1 when no value is stored.
	 */
	public int Max_All = -1,Max_Photo = -1,Max_Album = -1;
	int StartCount;
	private SensorManager mSensorManager;
	/**
	 * True while the light sensor holds the slideshow paused. A run of dark readings therefore
	 * pauses only once, and the first bright reading resumes.
	 */
	private boolean isSensorPause=false;
	public ServerFunction mServer;
	private SharedManager mSharedManager;
	/**
	 * Two-finger distance measured on the previous touch event. It is 0 after any single-pointer
	 * event.
	 */
	private float m_previousDistance;
	
    /**
     * Builds the whole screen in one pass. Preferences come first, then the theme and window
     * features (both must precede setContentView), then the views and their listeners, then the
     * image pipeline and server, and last glView.start and the music listing.
     */
    @SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        @SuppressWarnings("unused")
		Tracker tracker = ((MySlideshowEXApp) getApplication()).getTracker(MySlideshowEXApp.TrackerName.APP_TRACKER);
        context = getApplicationContext();
        me = this;
        mServer = MySlideshowEXApp.getServer(context);
        cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // The receiver stays registered for the activity's whole life; the matching unregister is
        // in onDestroy.
        IntentFilter filter = new IntentFilter(PowerConnectReceiver.FINISH_ACTION);
	    registerReceiver(receiver, filter);
	    
	    //パワーマネージャーを取得してスクリーンオフを非反応に
	    PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
	    //　onPuauseなどで外すのを忘れないように
	    wakelock = pm.newWakeLock(
	    		PowerManager.FULL_WAKE_LOCK |
	            PowerManager.ACQUIRE_CAUSES_WAKEUP
	            | PowerManager.ON_AFTER_RELEASE, "SlideshowEX");
	    
	    // The activity serves as both the detector's context and its OnGestureListener.
	    // onTouchEvent hands every event to the detector after doing its own pinch handling.
	    gestureDetector = new GestureDetector(this, this);
	    
	    // Physical display metrics, passed on to glView.start.
	    displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                
        //ロック画面の上にも表示し、スクリーンオフを防止する
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | 
        			WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
        			WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        
        mSharedManager = new SharedManager(context);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Preference-set ID captured at creation. onPause looks at it again before saving state
        // and passes it to SharedManager.QuickSave.
        MyPaternID = sp.getString("patern_id", "0");
        targetValue = sp.getString("target_key", null);
        // When nothing is stored, the image path and the music source both default to the same
        // "select" string resource.
        imagePath = sp.getString("image_dir_key", getString(R.string.select_image_dir));
        musicFile = sp.getString("music_file_key",  getString(R.string.select_image_dir));
        weather_word = sp.getString("weather_keyword", "London");
        // Integer.parseInt throws on a non-numeric stored value, which would abort onCreate here.
        // The same holds for the other parsed settings below.
        quality = Integer.parseInt(sp.getString("resolution_key", "2"));
        // Converts seconds to milliseconds, and the "m" unit multiplies by 60 again. A stored 10
        // gives 10 * 1000 = 10000 ms, or 600000 ms in minutes mode.
        timespan = sp.getInt("span_time_key", 10) * 1000;
        if(sp.getString("change_unit", "s").equals("m")) timespan *= 60;
        anime_speed = Integer.parseInt(sp.getString("anime_speed_key", "10"));
        playbgm =  sp.getBoolean("playbgm_key", false);
        panzoom =  sp.getBoolean("panzoom_key", false);
        fadeinout = sp.getBoolean("fadeinout_key", true);
        move = sp.getBoolean("move_key", false);
        sort_no = sp.getString("play_sort_key", "1");
        datetimeMode = sp.getString("datetime_key", "nothing");
        datetimePlace =  sp.getString("datetime_place_key", "LU");
        datetimeSize =  Integer.parseInt(sp.getString("datetime_size_key", "2"));
        isSubfolderCheck = sp.getBoolean("subfolder_key", false);
        boolean isInfoeSwitch = sp.getBoolean("info_switch_key", true);
        boolean isAnalogClock = sp.getBoolean("analog_clock_key", false);
        boolean isDigitalClock = sp.getBoolean("digital_clock_key", false);
        boolean isCalendar = sp.getBoolean("calendar_key", false);
        boolean isWeather = sp.getBoolean("weather_display_key", false);
        isBGM_Info = sp.getBoolean("bgm_info_key", false);
        isMap_Info = sp.getBoolean("map_info_key", false);
        isMp3Shuffle = sp.getBoolean("mp3_shuffle_key", false);
        isVideoCheck = sp.getBoolean("play_video_key", true);
        isVideoMute = sp.getBoolean("video_mute_key", false);
        isExtVideo = sp.getBoolean("external_video_key", false);
        isStreamLoad = sp.getBoolean("stream_load_key", false);
        isLightSensor = sp.getBoolean("light_sensor_key", false);
        continueImageCount = sp.getInt("image_count", 0);
        // Index of the track to resume. Play checks it against the size of the rebuilt list before
        // using it.
        music_no = sp.getInt("music_no", 0);
        dclockSize =  sp.getFloat("dclockSize", 1);
        // The analog clock defaults to 3.0, the largest step of its tap cycle, while the digital
        // clock and calendar default to 1.0.
        aclockSize =  sp.getFloat("aclockSize", 3);
        calendarSize =  sp.getFloat("calendarSize", 1);
        isDispFilenameInfo = sp.getBoolean("display_filename_key", false);
        isDispDatetimeInfo = sp.getBoolean("display_datetime_key", false);
        isDispSizeInfo = sp.getBoolean("display_size_key", false);
        isBattery = sp.getBoolean("battery_key", false);
        // ARGB colour string in "#AARRGGBB" form. It becomes the background of each panel and of
        // the music toast, and it is tested below to choose the theme.
        info_panel_background = sp.getString("info_panel_background_key", "#88000000");
        isGradient = sp.getBoolean("gradient_key", false);
        // "showagain" suppresses the description dialog and "evalution" suppresses the rating
        // dialog.
        isNotDescription = sp.getBoolean("showagain",false);
        isNotEvalution = sp.getBoolean("evalution",false);
        isDispInfoSwitch = sp.getBoolean("is_info_switch", true);
        isScreenFit = sp.getBoolean("screen_fit_key", true);
        isHiddenNavigationBar = sp.getBoolean("hidden_navigationbar_key", false);
        Max_All = sp.getInt("all_max_key", -1);
        Max_Photo = sp.getInt("photo_max_key", -1);
        Max_Album = sp.getInt("album_max_key", -1);
        BGM_Toast = sp.getString("bgm_toast_key", "1");
        // Parsed with Integer.valueOf, which also throws on a non-numeric stored value.
        refreshInterval =  Integer.valueOf(sp.getString("refresh_interval_key", "60"));
        String info_panel_gravity =  sp.getString("info_panel_gravity_key", "center");
     	// Launch counter, incremented on each creation and committed synchronously.
     	StartCount= sp.getInt("StartCount", 0);
     	StartCount++;
     	sp.edit().putInt("StartCount", StartCount).commit();
        String targetBgmValue = sp.getString("target_mp3_key", null);
        // BGM source. MusicListAt and MusicAt both go through its Auth and its file controller.
        mTargetBgm = TargetFactory.CreateTargetFromValue(this,this,false,targetBgmValue);
        
        boolean isWhite = false;
    	int themeID;
    	// Characters 3 to 8 are the RRGGBB part of "#AARRGGBB". "#88ffffff" yields "ffffff" and a
    	// light theme; the default "#88000000" yields a dark one. A stored string shorter than
    	// nine characters throws here.
    	if(info_panel_background.substring(3, 9).equals("ffffff")){
			isWhite = true;
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) themeID = android.R.style.Theme_DeviceDefault_Light;
    		else themeID = android.R.style.Theme_Light;
    	}else{
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) themeID = android.R.style.Theme_DeviceDefault;
    		else themeID = android.R.style.Theme_Black;
    	}
		// setTheme only affects views inflated after it, so it has to run before setContentView
		// below.
		setTheme(themeID);
    	
        //タイトルバーなし,フルスクリーン
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must run before setContentView or the framework throws.
        // FLAG_FULLSCREEN hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        //照度センサー取得
        if(isLightSensor) mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        
        //スクリーンオフ防止
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // プログレスダイアログの設定
        dialog = new ProgressDialog( this );
        // The spinner is shown now and handed to glView.start. onPause dismisses it.
        dialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        dialog.setMessage(getString(R.string.loading));        
        // ProgressDialog を表示
        dialog.show();

        //メインレイアウトの確定
  		setContentView(R.layout.main_layout);
		// The system bars are hidden from the start. Later, PausePLay and onLoading switch them
		// between hidden and shown according to the pause state.
		HideBar();
          
        //動画プレイヤー
        mSurface = (FrameLayout)findViewById(R.id.surface);
	    mVideo = (MyVideoView)findViewById(R.id.videoView);

        //OpenGLビュー生成
        glView = (GLView)this.findViewById(R.id.gLView1);
        // Asks for 8 bits in each of the red, green, blue and alpha channels, a 16-bit depth
        // buffer and no stencil buffer.
        glView.setEGLConfigChooser(8,8,8,8,16, 0); // 透過処理のためにはこれを入れないといけない
        glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // backgroundColor is 1 for the light theme and 0 for the dark one; GLView reads this
        // value.
        if(isWhite) glView.backgroundColor = 1;
        else glView.backgroundColor = 0;
        
        InfoIcon = (ImageView)findViewById(R.id.infoicon);
        // Tapping the icon turns the info switch on, applies the panel's current slot again and
        // hides the icon.
        InfoIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetInfoSwitch(true);
				dragListener.SetInfomationPanel(dragListener.myLayoutt_no);
				HideInfoIcon();
			}
        	
        });

        //全パネルの設定
        info_panel = (LinearLayout)findViewById(R.id.info_panel);
        mImageList = (PullToRefreshListView)findViewById(R.id.image_list);
        list_panel = (LinearLayout)findViewById(R.id.list_panel);
        navi_panel = (LinearLayout)findViewById(R.id.navi_panel);
        list_panel.setBackgroundColor(Color.parseColor(info_panel_background));
        list_panel.setVisibility(View.GONE);
        navi_panel.setBackgroundColor(Color.parseColor(info_panel_background));
        navi_panel.setVisibility(View.GONE);
        streamLoadtext = (TextView)navi_panel.findViewById(R.id.streamload_text);
        
        //一覧表示
        fileCheck = (CompoundButton)navi_panel.findViewById(R.id.image_list_check);
        // The list panel follows this checkbox with a fade. playAnime reads the same checkbox when
        // pausing and resuming.
        fileCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					list_panel.setVisibility(View.VISIBLE);
					list_panel.startAnimation(fadein);
				}else{
					list_panel.setVisibility(View.GONE);
					list_panel.startAnimation(fadeout);
				}
			}
		});
        
        // This checkbox and SetInfoSwitch call each other. setChecked only fires this listener
        // when the state actually changes, and the nested SetInfoSwitch call finds the visibility
        // already matching, so the panel fades only once.
        infoCheck = (CompoundButton)info_panel.findViewById(R.id.info_panel_check);
        infoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SetInfoSwitch(isChecked);
			}
		});
        
     // ファイル名
     	mFileNameText = (TextView) navi_panel.findViewById(R.id.filename_text);
     	
     	// インフォスィッチ
		View info_panel_switch = findViewById(R.id.info_panel_switch);
		// isInfoeSwitch controls only whether the switch view itself is visible.
		if(isInfoeSwitch) info_panel_switch.setVisibility(View.VISIBLE);
		else info_panel_switch.setVisibility(View.GONE);
        
        //バッテリー
        View batteryLayout = findViewById(R.id.battery_layout);
        // The battery views are looked up only here. mBroadcastReceiver, which writes to them, is
        // registered only when isBattery is set, so it never touches them while they are null.
        if(isBattery){
        	chargeImage = (ImageView)findViewById(R.id.battery_charge);
        	batteryImage = (ImageView)findViewById(R.id.battery_image);
        	batteryText = (TextView)findViewById(R.id.battery);
        	batteryLayout.setVisibility(View.VISIBLE);
        }else{
        	batteryLayout.setVisibility(View.GONE);
        }
        
        //アナログクロック
        final MyAnalogClock aclock = (MyAnalogClock)findViewById(R.id.analogClock1);
        if(!isAnalogClock){
        	aclock.setVisibility(View.GONE);
        }else{
        	aclock.SetSize(aclockSize);
        	aclock.setOnTouchListener(new View.OnTouchListener() {

        		@Override
        		public boolean onTouch(View view, MotionEvent event) {

        			// Each finger lift adds 0.5, wrapping after 3.0: 2.5 → 3.0 → 3.5, which resets
        			// to 1.0. Returning true consumes the touch, so it never reaches the
        			// activity's gesture handling.
        			if(event.getAction() == MotionEvent.ACTION_UP){
        				aclockSize+=0.5f;
        				if(aclockSize>3.0f) aclockSize =1.0f;
        				aclock.SetSize(aclockSize);
        			}

        			return true;
        		}
        	});
        }
        
        //デジタルクロック
        final DigitalClock dclock = (DigitalClock)findViewById(R.id.digitalClock1);
        // Captures the digital clock's default text colour before anything changes it.
        TextColor =  dclock.getCurrentTextColor();
        if(!isDigitalClock){
        	dclock.setVisibility(View.GONE);
        }else{
        	dclock.SetSize(dclockSize);
        	dclock.setOnTouchListener(new View.OnTouchListener() {

        		@Override
        		public boolean onTouch(View view, MotionEvent event) {

        			// Same 1.0 to 3.0 cycle as the analog clock.
        			if(event.getAction() == MotionEvent.ACTION_UP){
        				dclockSize+=0.5f;
        				if(dclockSize>3.0f) dclockSize =1.0f;
        				dclock.SetSize(dclockSize);
        			}

        			return true;
        		}
        	});
        }
        
        // カレンダー設定
        cal = (CalendarView)findViewById(R.id.calendarView1);
        // The size is applied even when the calendar stays hidden, and onPause saves cal.mySize
        // either way.
        cal.SetSize(this.calendarSize); 
        if (!isCalendar) {
			cal.setVisibility(View.GONE);
		} else {
			// The calendar receives the activity. Its loader is built through cal.CreateLoader
			// when onCreateLoader is asked for LOADER_CALENDAR.
			cal.mainActivity = this;
			// Semi-transparent grey for today's cell: lighter on the light theme, darker on the
			// dark one.
			if(isWhite)cal.todayBackgroundColor = 0x88c0c0c0;
			else cal.todayBackgroundColor = 0x88808080;
			cal.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
				
					// A lift shows the zoom buttons, or, when the info is already showing, only
					// clears that flag.
					if(event.getAction() == MotionEvent.ACTION_UP){
						if(!cal.isShowInfo) cal.ViewZoomButton();
						else cal.isShowInfo = false;
					}
					
					return true;
				}
			});
			cal.Refresh();
		}
        
        //ウェザー設定
        View weatherView = findViewById(R.id.weather_include);
    	if(isWeather){
    		 // WeatherControl gets this activity as its listener. Results arrive in
    		 // onWeatherLoaded, the only place where the weather views are filled.
    		 WEATER = new WeatherControl(this,this);
    	}else{
    		weatherView.setVisibility(View.GONE);
    	}
    	
    	//BGM音楽情報
    	View bgm_infoView = findViewById(R.id.bgm_info_include);
    	// These views are bound only when both music info and BGM are on. Otherwise BgmWaitBar,
    	// JacketImage and bgm_title stay null.
    	if(isBGM_Info && playbgm){
    		BgmWaitBar = bgm_infoView.findViewById(R.id.BgmWaitBar);
    		JacketImage = (ImageView)bgm_infoView.findViewById(R.id.jacket);
        	JacketImage.setVisibility(View.GONE);
        	bgm_title = (TextView)bgm_infoView.findViewById(R.id.music_title);
        	// Tapping the jacket image skips to the next track.
        	JacketImage.setOnTouchListener(new View.OnTouchListener() {
        		
        		@Override
        		public boolean onTouch(View view, MotionEvent event) {
        			if(event.getAction() == MotionEvent.ACTION_UP){
        				NextBgmPlay();
        			}
        			
        			return true;
        		}
        	});
    	}else{
    		bgm_infoView.setVisibility(View.GONE);
    	}
    	
    	//画像ファイル情報
    	View imageInfoView = findViewById(R.id.fileinfo_include);
    	// The group is shown when any of the three fields is enabled, and each field is then shown
    	// or hidden on its own.
    	if(isDispFilenameInfo || isDispDatetimeInfo || isDispSizeInfo){
    		imageInfoView.setVisibility(View.VISIBLE);
    		mDispFileNameText = (TextView)findViewById(R.id.filename);
    		mDispDatetimeText = (TextView)findViewById(R.id.datetime);
    		mDispSizeText = (TextView)findViewById(R.id.size);
    		
    		if(isDispFilenameInfo) mDispFileNameText.setVisibility(View.VISIBLE);
    		else mDispFileNameText.setVisibility(View.GONE);
    		if(isDispDatetimeInfo) mDispDatetimeText.setVisibility(View.VISIBLE);
    		else mDispDatetimeText.setVisibility(View.GONE);
    		if(isDispSizeInfo) mDispSizeText.setVisibility(View.VISIBLE);
    		else mDispSizeText.setVisibility(View.GONE);
    	}else{
    		imageInfoView.setVisibility(View.GONE);
    	}
    	
    	//マップ情報
    	mapInfoView = findViewById(R.id.map_include);
    	// Places the camera at the saved latitude, longitude and tilt, with zoom 8 and bearing 0.
    	// onPause writes the current camera back to preferences.
    	if(isMap_Info){
    		mapInfoView.setVisibility(View.VISIBLE);
    		
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            
            float lat = sp.getFloat("map_lat", 35.68138f);
        	float lng = sp.getFloat("map_lng", 139.76608f);  
        	sp.getFloat("map_zoom", 8.0f);
        
        float tilt = sp.getFloat("map_tilt", 60);
        	
            LatLng target = new LatLng(lat,lng);
            float zoom = 8.0f;
            
            CameraUpdate camera = CameraUpdateFactory.newCameraPosition(
	        		new CameraPosition(target, zoom, tilt, 0));
            mMap.moveCamera(camera); 
    	}else{
    		mapInfoView.setVisibility(View.GONE);
    	}
    	
    	//外部動画プレイヤー呼び出しコールバック
        mExternalVideoListener = new GLView.ExternalVideoListener() {
			
			@Override
			public void onStartStreaming(MyFile file) {
				glView.CloseDialog();
				if( file != null) StaticFunction.PlayExternal(me, mTargetImage, file);
			}
		};
    	
        //インフォメーションパネルの配置          
        if (info_panel_gravity.equals("center")) {
			info_panel.setGravity(Gravity.CENTER);
		} else if (info_panel_gravity.equals("left_top")) {
			info_panel.setGravity(Gravity.LEFT | Gravity.TOP);
		} else if (info_panel_gravity.equals("right_bottom")) {
			info_panel.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		}
        
		// The drag listener moves the panel between slots. The saved slot number defaults to
		// SLOT_RIGHT.
		dragListener = new DragViewListener(this,info_panel);
		info_panel.setOnTouchListener(dragListener);
		dragListener.SetInfomationPanel(sp.getInt("info_panel_no", DragViewListener.SLOT_RIGHT));
        
        //インフォメーションパネルの表示確定
        if  (isBattery || isAnalogClock || isDigitalClock || isCalendar || isWeather ||
        		isBGM_Info || isDispFilenameInfo || isDispDatetimeInfo || isDispSizeInfo ||isMap_Info) {
			isInfoPanel = true;
		}
        
     // 音楽トースト
		LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent to serve as the custom view of BgmToast. MusicPlay fills in
		// its jacket, title and artist before each showing.
		bgm_toast = inflater.inflate(R.layout.music_toast,null);
		bgm_toast.setBackgroundColor(Color.parseColor(info_panel_background));
        
	  //アニメーション設定
		//停止アイコン
		playImage = (ImageView)findViewById(R.id.play);
		playImage.setVisibility(View.GONE);
		
	    // fadein and fadeout are shared by every panel. They are assigned here, after the checkbox
	    // listeners that use them were installed, but those listeners only run on later user
	    // input.
	    fadeout = new AlphaAnimation( 1f, 0f );
	    fadeout.setDuration( 400);
	    fadeout.setInterpolator(new AccelerateInterpolator());
	    
	    fadein = new AlphaAnimation( 0f, 1f );
	    fadein.setDuration( 400);
	    fadein.setInterpolator(new AccelerateInterpolator());

		//再生・停止アイコンは1秒でフェードアウト
		playAnimeset.addAnimation(new AlphaAnimation(1.0f,0.0f));
		// The play/pause icon fades from opaque to clear over one second. Fill-after keeps it
		// invisible until the next playAnime.
		playAnimeset.setDuration(1000);
		playAnimeset.setFillAfter(true);
		
		//YOUTUBE
		mYouTubeView = (LinearLayout)findViewById(R.id.fragmentz);
		mYouTubeView.setVisibility(View.GONE);
		// The YouTube fragment and its next/previous buttons exist only for the "YOUTUBE" target.
		// mYouTubePlayer stays null otherwise, and playAnime uses that to decide whether to flash
		// the icon.
		if(targetValue != null && targetValue.equals("YOUTUBE")){
			mYouTubeView.setVisibility(View.VISIBLE);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			YouTubePlayerSupportFragment fragment = new YouTubePlayerSupportFragment();
		    fragmentTransaction.add(R.id.fragmentz, fragment);
		    fragmentTransaction.commit();
		    // The player's events keep the slideshow's pause state in step with the video.
		    fragment.initialize(getString(R.string.google_api_key), new YouTubePlayer.OnInitializedListener() {
				
				@Override
				public void onInitializationSuccess(YouTubePlayer.Provider provider,
						YouTubePlayer player, boolean wasRestored) {
					
					// wasRestored is true when the player comes back from saved state. Listeners
					// are attached only to a freshly created player.
					if (!wasRestored) {
						mYouTubePlayer = player;
						mYouTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
						mYouTubePlayer.setManageAudioFocus(true);
						mYouTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {

						    @Override
						    public void onStopped() {
						    }

						    @Override
						    public void onSeekTo(int positionMillis) {
						    }

						    @Override
						    public void onPlaying() {
						          // When playback starts, the slideshow is unpaused if it was
						          // paused and the wait dialog is closed.
						          if(glView.renderer.isPause)PausePLay();
						    	glView.CloseDialog();
						    }

						    @Override
						    public void onPaused() {
						    	// When the user pauses inside the player, the slideshow pauses too
						    	// if it was running.
						    	if(!glView.renderer.isPause)PausePLay();
						    }

						    @Override
						    public void onBuffering(boolean isBuffering) {
						    }
						});

						mYouTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

						    @Override
						    public void onVideoStarted() {

						    }

						    @Override
						    public void onVideoEnded() {
						    	// When a video ends, the current sprite is put on standby and
						    	// GLView is asked to move on with no delay.
						    	glView.renderer.getCurrentSprite().isStandby = true;  
						    	glView.waitNextVideo(0);
						    }

						    @Override
						    public void onLoading() {
						    	// The slideshow pauses while a video loads. onLoaded then starts
						    	// playback, and onPlaying unpauses the show.
						    	if(!glView.renderer.isPause) PausePLay();
						    }

						    @Override
						    public void onLoaded(String videoId) {
						    	// when the video is loaded and playback is only possible.
						    	mYouTubePlayer.play();
						    }

						    @Override
						    public void onError(YouTubePlayer.ErrorReason reason) {
						    	// Player errors appear as a toast showing the reason's name; the
						    	// pause state is left as it is.
						    	Toast.makeText(me, reason.toString(), Toast.LENGTH_LONG).show();
						    }

						    @Override
						    public void onAdStarted() {

						    }
						});	
					}

				}

				@Override
				public void onInitializationFailure(YouTubePlayer.Provider provider,
						YouTubeInitializationResult result) {
							
				}
		    });

		    // set listeners
		    Button nextBtn = (Button) mYouTubeView.findViewById(R.id.yt_next);
		    Button prevBtn = (Button) mYouTubeView.findViewById(R.id.yt_prev);

		    // next/previous button listeners
		    nextBtn.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		    	  // These buttons only set flags. The renderer acts on isNext and isPrevious, the
		    	  // same flags onFling sets.
		    	  glView.renderer.isNext = true;
		      }
		    });
		    prevBtn.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		    	  glView.renderer.isPrevious = true;
		      }
		    });
		}
	    
		//イメージキャッシュ後ロード
		mTargetImage = TargetFactory.CreateTargetFromValue(this,glView,true,targetValue);
        mImageCache = ImageCache.findOrCreateCache(this, DISK_CACHE_SUBDIR);
        opt = new BitmapFactory.Options();
        // inSampleSize n decodes each dimension at 1/n. The default quality of 2 halves width and
        // height, leaving a quarter of the pixels.
        if(quality > 0) opt.inSampleSize = quality;
        mImageLoader = new ImageLoader(context,  mTargetImage,mImageCache, opt);
        
        //サーバースタート
        mServer.startServer(mTargetImage);
        
		//最後にGLViewスタート
		glView.start(getApplicationContext(), this , displayMetrics, imagePath,isSubfolderCheck, timespan, panzoom, move , fadeinout ,quality,anime_speed,datetimeMode, datetimePlace, datetimeSize,sort_no,dialog,handler);
		
		//音楽
		GetMusicFileList();
		
		info_panel.invalidate();
    }
    
    /**
     * Shows or hides the info panel with a fade and moves the floating info icon the opposite way.
     * Without any overlay the panel is just hidden, and neither the checkbox nor isDispInfoSwitch
     * changes.
     */
    public void SetInfoSwitch(boolean check){
		if (!isInfoPanel) {
			info_panel.setVisibility(View.GONE);
		} else {
			infoCheck.setChecked(check);
			isDispInfoSwitch = check;
			if (isDispInfoSwitch) {
				if (info_panel.getVisibility() == View.GONE) {
					info_panel.setVisibility(View.VISIBLE);
					info_panel.startAnimation(fadein);
				}
				
				HideInfoIcon();
			} else {
				if (info_panel.getVisibility() == View.VISIBLE) {
					info_panel.setVisibility(View.GONE);
					info_panel.startAnimation(fadeout);
				}
				
				ShowInfoIcon();
			}
		}
		
    }
    
    //BGMの一覧取得をバックグランドで開始
    private void GetMusicFileList()
    {
    	// Any current track is stopped and a new empty list is created before MusicListAt runs.
    	// glView.isMusicStanby stays false until MusicAt finishes loading a track; with BGM off it
    	// is set at once.
    	if( playbgm )
    	{

    		if( isBGM_Info )
       		{
       			BgmWaitBar.setVisibility(View.VISIBLE);
       			BgmWaitBar.startAnimation(fadein);
       			JacketImage.setVisibility(View.GONE);
       			bgm_title.setText("Listing...");
       		}
    		
    		MusicStop( );
    		glView.isMusicStanby = false;
    		mMusicList = new ArrayList<MP3File>();
    		MusicListAt at = new MusicListAt();
    		at.execute( musicFile );
    		
    	}
    	else
    	{
    		glView.isMusicStanby = true;
    	}
    }

    /**
     * Lists the BGM sources named in musicFile, one per line. In a tabbed line, field 0 is the
     * path, field 1 goes to getStartFile, and the entry is a file only when field 2 equals "mp3",
     * so such a line needs three fields. A line without tabs is a file only if its extension is a
     * music one. If Auth() fails, nothing is listed, and onAuthGeted reruns the task when it is
     * called.
     */
    private class MusicListAt extends AsyncTask<String ,  Integer, String> {

		@Override
    	protected String doInBackground( String... params ) {
    		// Set first, so an auth callback arriving during this task restarts the listing rather
    		// than a track load.
    		isListMusicTask = true;
    		
    		if(glView == null) return null;
    		
    		glView.isMusicStanby = false;
    		
    		if(mTargetBgm.Auth()){
				
    			  String[] lines = musicFile.split("\n");
			      
			      List<MyFile> targets = new ArrayList<MyFile>();
			      
			      for (String s : lines) {
			    	  String[] line = s.split("\t");
			    	  MyFile m;
			    	  
			    	  // Example: "path\tx\tmp3" produces a file entry, while "path\tx\tfolder"
			    	  // produces a folder entry.
			    	  if(line.length > 1){
			    		 m = mTargetBgm.getStartFile(line[0],line[1]);
			    		 m.isDir = !line[2].equals("mp3");
			    	  }else{
			    		 m = mTargetBgm.getStartFile(line[0],"old_ver"); 
			    		 m.isDir = !StaticFunction.IsMusicExtFile(line[0]); //ファイルの拡張子で判断
			    	  }
			    	  
			    	  targets.add(m);
			      }
			      
					// A listing failure is reported by a toast posted to the UI thread; the task
					// still returns null.
					try {
						mTargetBgm.getFileControler().getFileList(targets,false);
					} catch (final Exception e) {
						e.printStackTrace();
						handler.post( new Runnable() {
							public void run() {
								Toast.makeText(context,e.getMessage(), Toast.LENGTH_LONG).show();
							}
						});
					}
					
			}
			
    		return null;
    	}
    	
    	@Override
		protected void onPostExecute(String result) {
		}

    }
    
    /**
     * Prepares one track off the UI thread. Remote sources are first copied into the app cache,
     * metadata is then read using the local path, and onPostExecute starts playback through
     * MusicPlay.
     */
    private class MusicAt extends AsyncTask<MP3File ,  Integer, MP3File> {
    	
    	@Override
		public void onProgressUpdate(Integer... values) {

		}

    	@Override
        protected MP3File doInBackground( MP3File... params ) {
    		// Marks the track load as the task that onAuthGeted should repeat.
    		isListMusicTask = false;
    		
    		MP3File  result = null;
    		
    		if(mTargetBgm.Auth() && glView != null){
    			glView.isMusicStanby = false;
        		result = params[0];
        		String targetPath;
        		
        		// For these remote target values the track plays from a cache copy named after its
        		// Key, for example Key "abc" becomes cacheDir + "/abc". Other targets use
        		// OrijinalPath directly.
        		if(mTargetBgm.Value.equals("DROPBOX") || mTargetBgm.Value.equals("DRIVE") 
        				|| mTargetBgm.Value.equals("SMB") || mTargetBgm.Value.equals("ONEDRIVE") || mTargetBgm.Value.equals("BOX")){
        			targetPath = context.getCacheDir().getPath() + "/" + result.Key;
        			
        			CreateCacheFile(result.OrijinalPath,targetPath);
        			
        		}else{
        			targetPath = result.OrijinalPath;
        		}
        		
    			// The player is stopped on the UI thread, which also pauses and resumes it.
    			handler.post( new Runnable() {
    				public void run() {
    					MusicStop();
    				}
    			});
    			
    			// Metadata is read with targetPath, which for remote sources is the cache copy
    			// written just above.
    			result.SetMetaData(getApplicationContext(),targetPath);

    		}
    		
    		return result;
           
        }
        @Override
        protected void onPostExecute( MP3File mp3File ) {
        	
        	// glView is checked because onDestroy sets it to null while a task may still be
        	// running.
        	if(mp3File != null && glView != null){
        	
            	try {
    	    		// isMusicStanby must be true before MusicPlay, which otherwise returns without
    	    		// playing.
    	    		glView.isMusicStanby = true;
    	    		MusicPlay();
    	    	} catch (IllegalArgumentException e) {
    				Toast(e.getLocalizedMessage());
    			} catch (SecurityException e) {
    				Toast(e.getLocalizedMessage());
    			} catch (IllegalStateException e) {
    				Toast(e.getLocalizedMessage());
    			}
    			
        	}
        }
        
        /**
         * Copies a remote file into the cache once. An existing cache file is reused as it is, and
         * a failed copy is deleted so the next attempt starts over. The copy uses a 1 KB buffer,
         * and the streams are closed in finally.
         */
        private synchronized void CreateCacheFile(String orijinalPath, String cachePath) {
			File cacheFile = null;
			BufferedInputStream bis = null ;
			BufferedOutputStream bos = null;
			InputStream is=null;

			try {
				cacheFile = new File(cachePath);
				if(cacheFile.exists()) return;
				
				is = mTargetBgm.getFileControler().getInputStream(orijinalPath,false);
				bis = new BufferedInputStream(is);
				bos = new BufferedOutputStream(new FileOutputStream (cacheFile.getAbsolutePath()));
				int len;
				byte[] buf = new byte[1024];
				while ( ( len = bis.read(buf) ) != -1){
				    bos.write(buf, 0, len);
				}
				
				bos.flush();
				
			}catch (Exception e) {
				Toast(e.getLocalizedMessage());
				
				StaticFunction.delete(cacheFile);
				
			}finally{
				
				ImageLoader.safeClose(bos);
				ImageLoader.safeClose(is);
				ImageLoader.safeClose(bis);
			}
		}
        
        /**
         * Toast helper for background code: the message is posted to the UI handler.
         */
        private void Toast(final String msg){
    		handler.post( new Runnable() {
    				public void run() {
    					Toast.makeText(context,msg, 
    			    	        Toast.LENGTH_LONG).show();
    				}
    			});
    	}
   }

   
    /**
     * Plays track no of mMusicList, or shows the not-found toast when no is past the end, which
     * includes an empty list. It shows the loading state, keeps the track in mCurrentMP3 so
     * onAuthGeted can retry it, and hands it to a new MusicAt.
     */
    private void Play( int no )
    {
    	if( no >= mMusicList.size() )
  	 {
       	 Toast.makeText(this, getString(R.string.notfound_bgm),
  	    	        Toast.LENGTH_LONG).show();
  	 }
    	else
    	{
	    	try {
	    		
	    		if( isBGM_Info )
	       		{
	       			BgmWaitBar.setVisibility(View.VISIBLE);
	       			BgmWaitBar.startAnimation(fadein);
	       			JacketImage.setVisibility(View.GONE);
	       			bgm_title.setText("BGM Loading...");
	       		}
	    		
	    		mCurrentMP3 = mMusicList.get(no);
	    		MusicAt mMusicAt = new MusicAt();
	    		mMusicAt.execute( mCurrentMP3 );

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Toast.makeText(this, e.getMessage(),
		    	        Toast.LENGTH_LONG).show();
			} catch (SecurityException e) {
				e.printStackTrace();
				Toast.makeText(this, e.getMessage(),
		    	        Toast.LENGTH_LONG).show();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Toast.makeText(this, e.getMessage(),
		    	        Toast.LENGTH_LONG).show();
			}
    	}
    }
    
    /**
     * Applies the stored panel colour again. onResume calls this when an info panel exists.
     */
    public void setInfoPanelBackground(){
    	info_panel.setBackgroundColor(Color.parseColor(info_panel_background));
    }
    
    /**
     * Undoes onPause. It takes the wake lock again, restores the user's pause state from
     * motoPause, restarts music only if the show was not paused, and registers the battery
     * receiver and light sensor again.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	// Acquired here and released in onPause. The lock created in onCreate is a full wake lock
    	// with ACQUIRE_CAUSES_WAKEUP, so acquiring it turns the screen on.
    	wakelock.acquire();	
    	
    	if(glView != null && glView.renderer != null){
    		glView.onResume();
	    	glView.renderer.isPause = motoPause;
	    	// For a still image, the renderer resets to the front index so the current picture is
	    	// reloaded after the surface returns. When the image path is a URL, the reload waits off
	    	// the UI thread for up to about ten seconds for a connection; the result is ignored.
	    	if(glView.renderer.isTaskStared && !glView.renderer.getCurrentSprite().myFile.isVideo){
	    		final MyRenderer renderer = glView.renderer;
	    		new Thread(new Runnable() {
	    			public void run() {
	    				networkCheck();
	    				renderer.imageCount = renderer.imageCountFore;
	    				renderer.isChangeNo = true;
	    			}
	    		}).start();
			}
    	}
        
	    if(mp != null && isPrepared && playbgm && !motoPause) start();
	    
	    if(isBattery) {
	    	IntentFilter filter = new IntentFilter();
	    	filter.addAction(Intent.ACTION_BATTERY_CHANGED);
	    	// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
	    	// level at once and the display fills in without waiting for a change.
	    	registerReceiver(mBroadcastReceiver, filter);
	    }
	    
	    if(isLightSensor && mSensorManager != null){
		    List<Sensor> sensors = 
		      mSensorManager.getSensorList(
		        Sensor.TYPE_LIGHT);
		    // Only the first light sensor is used. With no light sensor, no listener is registered
		    // and brightness is never changed.
		    if(sensors.size()>0){
		      Sensor s = sensors.get(0);
		      mSensorManager.registerListener(this, s, 
		        SensorManager.SENSOR_DELAY_UI);
		    }
	    }
	    
	    if(isInfoPanel) {
	    	setInfoPanelBackground();
	    }
	    
	    // Returns the panel and icon to the saved switch state.
	    SetInfoSwitch(isDispInfoSwitch);
    	
    }    
    
    //ネットワーク上の画像の場合は接続されるまで最大10秒待つ
    private boolean networkCheck(){
    	
    	// Only URL paths wait. The network is checked up to ten times one second apart; the first
    	// connected check returns true, and after the tenth failure (about ten seconds) it returns
    	// false. Local paths return true at once.
    	if(imagePath.contains("://")){	
	    	int count = 0;
			do{
				NetworkInfo nInfo = cm.getActiveNetworkInfo();
				if(nInfo != null && nInfo.isConnected()){ return true;}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}while(++count != 10);
			
			return false;
    	}
    	
    	return true;
    }
    
    long pauseTime;
    /**
     * Pause state captured at the last onPause. onResume copies it back, so a show the user had
     * paused stays paused, even though the renderer is forced to pause in between.
     */
    private boolean motoPause = false;
    @Override
    protected void onPause() {
    	super.onPause();
    	// Releases the wake lock taken in onResume; the two calls must stay paired.
    	wakelock.release();
    	if(glView != null && glView.renderer != null){
    		// The user's state is captured before the renderer is forced to pause below. Reversing
    		// the two steps would always save true.
    		motoPause = glView.renderer.isPause;
    		glView.onPause();
    		glView.renderer.isPause = true;
    	}
    	// Music is paused rather than stopped, so onResume can restart it from the same position.
    	if(mp != null && isPrepared && isPlaying()) pause();
    	if(dialog != null) dialog.dismiss();
    	
    	if(isBattery) unregisterReceiver(mBroadcastReceiver);

		//位置情報
		if(mMap != null){
			// The map camera is saved here so the next onCreate can restore it. mMap exists only
			// when map info is on.
			SharedPreferences.Editor edit = sp.edit();  
			CameraPosition cp = mMap.getCameraPosition();
			edit.putFloat("map_lat", (float)cp.target.latitude);
			edit.putFloat("map_lng", (float)cp.target.longitude);
			edit.putFloat("map_zoom", cp.zoom);
			edit.putFloat("map_tilt", cp.tilt);
			edit.commit();
		} 
		
		//Sharedへ保存
		if(MyPaternID == sp.getString("patern_id", "0")){
			// Saves the panel slot, current image index, overlay sizes and info switch, then calls
			// SharedManager.QuickSave with the preference-set ID.
			SharedPreferences.Editor edit = sp.edit();  
			edit.putInt("info_panel_no", dragListener.myLayoutt_no);
			edit.putInt("image_count", glView.renderer.imageCountFore);
			edit.putFloat("dclockSize", dclockSize);
			edit.putFloat("aclockSize", aclockSize);
			edit.putFloat("calendarSize", cal.mySize);	
			edit.putBoolean("is_info_switch", isDispInfoSwitch);	

			// The thumbnail key, the file's Path plus "thum", is written only when the index falls
			// inside fileList.
			if(glView.fileList.size() > glView.renderer.imageCountFore){
				String thumKey = glView.fileList.get(glView.renderer.imageCountFore).Path + "thum";
				edit.putString("last_thumbkey", thumKey);
			}
			edit.commit();
			
			mSharedManager.QuickSave(MyPaternID);	
		}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Returns true without adding any menu items.
    	return true;
    }
  
    
    @Override
	public void onStart() {
	    super.onStart();
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    Tracker t = ((MySlideshowEXApp) getApplication()).getTracker(
    	        MySlideshowEXApp.TrackerName.APP_TRACKER);
	    
	    if(imagePath != null){
    	    try{
    	    	
    	    	String source = "unknown";
    	    	
    	    	if(imagePath.indexOf("picasaweb.google.com")>0) source  = "googleplus";
    	    	else  if(imagePath.indexOf("://")>0) source  = imagePath.substring(0, imagePath.indexOf("://"));
    	    	else  if(imagePath.indexOf("/",2)>0)  source  = imagePath.substring(0, imagePath.indexOf("/",2));
    	 		
    	 		t.send(new HitBuilders.EventBuilder()
    	             .setCategory("source")
    	             .setAction("image")
    	             .setLabel(source)
    	             .build());
    	 		
    	    }catch(Exception e){
    	    	e.printStackTrace();
    	    }
    	}
	    
	    // Same labelling for the BGM source, without the picasaweb case. It is sent only when BGM
	    // is on.
	    if(musicFile != null && playbgm){
    	    try{
    	    	String source = "unknown";
    	    	
    	    	if(musicFile.indexOf("://")>0) source  = musicFile.substring(0, musicFile.indexOf("://"));
    	    	else  if(musicFile.indexOf("/",2)>0)  source  = musicFile.substring(0, musicFile.indexOf("/",2));
    	    	
    	 		t.send(new HitBuilders.EventBuilder()
    	             .setCategory("source")
    	             .setAction("bgm")
    	             .setLabel(source)
    	             .build());
    	 		
    	    }catch(Exception e){
    	    	e.printStackTrace();
    	    }
	    }
	    
	    // Sends the queued analytics hits now rather than at the next scheduled dispatch.
	    GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();

    }

    /**
     * Pauses music and releases the light sensor whenever the activity stops being visible.
     */
    @Override
    protected void onStop() {
    	super.onStop();
    	if(mp != null && isPrepared && isPlaying()) pause(); 
    	if(mSensorManager != null) mSensorManager.unregisterListener(this);
    	GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
    /**
     * Tears things down in order: server and GLView, then the finish receiver, then music, then
     * the calendar and the image adapter, then every view's drawables, and finally the references
     * to glView and this activity. MusicStop releases only a playing player, so the player is also
     * stopped and released explicitly here.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	mServer.stopServer();
    	glView.onDestroy();
	    unregisterReceiver(receiver);
	    
	    MusicStop( );
	    // Cancels any outstanding requests on the BGM file controller.
	    mTargetBgm.getFileControler().requestCancel();
	    if(mp != null){
	    	mp.stop();
	    	mp.reset();
	    	mp.release();
	    	mp = null;
	    }
	    if(BgmToast != null) BgmToast.cancel();
	    
	    if(cal != null){
	    	cal.Release();
	    	cal  =null;
	    }
	    
	    // The adapter's task is cancelled while glView is still set; glView is set to null only a
	    // few steps later.
	    glView.mImageAdapter.TaskCancel();
	    cleanupView(findViewById(R.id.main_layout));
        glView.mImageAdapter = null;
        mImageList.setAdapter(null);
        glView = null;
	    me = null;
	    
	    //念のためメモリーを開放しておく
		System.gc();
    }

    
    //音楽シャッフル
    public void Mp3shuffle(){
    	// Shuffles by drawing a random element from those left at each step, which gives every
    	// order the same chance. With three tracks the draws come from 3, then 2, then 1
    	// remaining. onFileListGeted calls this after sorting, so it replaces the title order.
    	ArrayList<MP3File> tmpList = new ArrayList<MP3File>();
		while(mMusicList.size()>0){
			int choice = (int)(Math.random() * mMusicList.size());
			tmpList.add(mMusicList.get(choice));
			mMusicList.remove(choice);
		}
		mMusicList = tmpList;
    }
    
    /**
     * Picks flags by API level. Levels 11–13 only dim the bars (low profile). On 14 and later the
     * bars are dimmed, unless the navigation bar is set to be hidden: then 16+ also hides the
     * status bar and lays out behind the navigation bar, while 14–15 hide only the navigation bar.
     * Below 11 nothing changes.
     */
    @SuppressLint("NewApi")
	public void HideBar(){
    	int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB && SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE );
        } else if(SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
        	if(isHiddenNavigationBar){
        		if(SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
        			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION 
        					| View.SYSTEM_UI_FLAG_FULLSCREEN);
        		}else{
        			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
        		}
        	}else{
        		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE );
        	}
        }   
    }
    
    /**
     * Clears all system-UI flags, except on 14+ with a hidden navigation bar, where the bars stay
     * as HideBar left them.
     */
    @SuppressLint("NewApi")
	public void ShowBar(){
    	int SDK_INT = Build.VERSION.SDK_INT;
    	if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB && SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    	} else if(SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !isHiddenNavigationBar){
    		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    	}
    }
    
    /**
     * Applies pinch zoom to the current sprite and clears isMove on lift. Every event then goes to
     * the gesture detector, whose result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

    	//2本指でズーム
    	float distance = 0;
    	// Distance between the first two pointers; it stays 0 for single-finger events.
    	if(event.getPointerCount() > 1){
    
        // ポインターIDを取得
        int pointer_id_1 = event.getPointerId(0);
        int pointer_id_2 = event.getPointerId(1);

        // ID からポインターのIndexを取得
        int pointer_index_1 = event.findPointerIndex(pointer_id_1);
        int pointer_index_2 = event.findPointerIndex(pointer_id_2);
        
        // ２点の距離を計算
        float x = event.getX(pointer_index_2) - event.getX(pointer_index_1);
    	float y = event.getY(pointer_index_2) - event.getY(pointer_index_1);
    	distance = (float) Math.sqrt(x * x + y * y);

        }
    	
    	switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
	        break;
		case MotionEvent.ACTION_MOVE:
			if(event.getPointerCount() > 1){//2点タッチ
				// Changes of 2 px or less are ignored; larger ones move m_scale by 0.05. Shrinking
				// is refused once both scaled sides would be smaller than the screen (sW, sH), and
				// growing stops above 3.0. Example: a 1000×800 sprite on a 1080×1920 screen at
				// scale 1.0 gives 950 < 1080 and 760 < 1920, so zooming out is refused.
				if(Math.abs(distance - m_previousDistance) > 2){
					if( m_previousDistance > distance){//ズームアウト
						
						float scale = getCurrentSprite().m_scale - 0.05f;
						if(!(getCurrentSprite().width * scale <  glView.renderer.sW &&
								getCurrentSprite().height * scale <  glView.renderer.sH )){
							getCurrentSprite().m_scale = scale;
						}
					} else {//ズームイン
						float scale = getCurrentSprite().m_scale + 0.05f;
						if(!(scale>3.0f)) getCurrentSprite().m_scale = scale;
					}
					
				}
			}
			
			break;
		case MotionEvent.ACTION_UP:
			 glView.renderer.isMove = false;
			 break;
		default:
			break;
		}

		// Stored on every event, so the next move compares against it.
		m_previousDistance = distance;
		
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Starts a drag. isMove stays set until ACTION_UP clears it, and the raw position becomes the
	 * origin for onScroll's deltas.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		glView.renderer.isMove = true;
        offsetX = (int) e.getRawX();
        offsetY = (int) e.getRawY();
		return true;
	}

	/**
	 * Ignored while the renderer is not on standby or is already moving to another image. Each
	 * accepted fling sets kanseiX and kanseiY from the velocity divided by the screen size and by
	 * 100; 2000 px/s over a 1000 px width gives 0.02. A mostly horizontal fling faster than one
	 * screen width per second instead zeroes them and goes to the previous or next image, nudging
	 * moveX by a fortieth of sW.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		boolean result = false;
		
		if(!glView.isStanby || glView.renderer.isPrevious || glView.renderer.isNext) return result;
		
		float dx = Math.abs(velocityX);
		float dy = Math.abs(velocityY);
		
		getCurrentSprite().kanseiX =  velocityX / glView.renderer.screenW /100 ;
		getCurrentSprite().kanseiY =  -velocityY / glView.renderer.screenH /100 ;
		
		if (dx > dy && dx > glView.renderer.screenW) {
			getCurrentSprite().kanseiX =  0 ;
			getCurrentSprite().kanseiY =  0 ;
			
			// e1 is the press and e2 the lift, so a growing x means a left-to-right swipe, which
			// goes to the previous image.
			if (e1.getX() <  e2.getX()) {
            	glView.DelayDialog(getString(R.string.previous));
				getCurrentSprite().moveX =  glView.renderer.sW/40.0f ;
				glView.renderer.isPrevious = true;
			} else {
				glView.DelayDialog(getString(R.string.next));
				getCurrentSprite().moveX =  -glView.renderer.sW/40.0f ;
				glView.renderer.isNext = true;
 			}
			result = true;
		}

		return result;
	}

	/**
	 * Fetches the renderer's current sprite fresh on each call.
	 */
	private MySprite getCurrentSprite() {
		return glView.renderer.getCurrentSprite();
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	 private int offsetX, offsetY;
	/**
	 * Moves the current sprite by the finger's travel since the last event, at 512 px per unit. A
	 * 64 px move right adds 0.125 to currentX, and a 64 px move down lowers currentY by 0.125. For
	 * a video, each scroll event also seeks by 1% of the duration, clamped to the range 0 to
	 * duration.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// スクロールが実行された
        int x = (int) e2.getRawX();
        int y = (int) e2.getRawY();
        int diffX = offsetX - x;
        int diffY = offsetY - y;
        
        if(diffX != 0) {
        	getCurrentSprite().currentX -= diffX / 512.0f;
        }
        if(diffY != 0) {
        	getCurrentSprite().currentY += diffY / 512.0f;
        }
        
        if(glView.renderer.getCurrentSprite().myFile != null && glView.renderer.getCurrentSprite().myFile.isVideo){
			int position = glView.mVideo.getCurrentPosition();
			int duration = glView.mVideo.getDuration();
			
			// A finger moving left seeks backward; a diffX of 0 counts as forward.
			if(diffX > 0){//前へ
				position = position - (duration / 100);
			}else{
				position = position + (duration / 100);
			}
			
			if(position < 0) position =0;
			if(position > duration) position = duration;
			
			glView.mVideo.seekTo(position);
			glView.mVideoController.show();
			
		}
        
        // The origin follows the finger, so each call sees only its own delta.
        offsetX = x;
        offsetY = y;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	//シングルクリック
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		// On the YouTube target a tap does nothing here; pausing follows the YouTube player's own
		// events instead.
		if(glView != null && !glView.mTargetImage.Value.equals("YOUTUBE")) PausePLay();
		
		return true;
	}
	
    /**
     * Toggles pause. Keeping the elapsed time in pauseTime on pause and rebuilding startTime from
     * it on resume lets the slide timer resume where it stopped instead of jumping.
     */
    private void PausePLay()
    {
    	// playAnime receives the state from before the toggle, so true means the show is resuming.
    	playAnime( glView.renderer.isPause );
		if(glView.renderer.isPause){

			// Zoom returns to 1.0 whenever the show resumes.
			getCurrentSprite().m_scale = 1.0f;
			// Example: a slide started at 1000 ms and paused at 4000 gives pauseTime 3000.
			// Resuming at 10000 sets startTime to 7000, so 3000 ms count as elapsed again.
			glView.renderer.startTime = System.currentTimeMillis() - glView.renderer.pauseTime;
			glView.renderer.isPause = false;
			
			//BGM
			if(mp != null && isPrepared && playbgm) start();
			
			//動画
			if(glView.renderer.getCurrentSprite().myFile != null && glView.renderer.getCurrentSprite().myFile.isVideo && !glView.isVideoError){
				// A video resumes only when the current file is a video without a playback error.
				// YouTube files resume through the YouTube player, all others through mVideo.
				if(glView.renderer.getCurrentSprite().myFile.isYoutube){
					mYouTubePlayer.play();
				}else{
					mVideo.start();
				}
			}

			HideBar();
			// When the info switch is off, the info icon is shown while playing and hidden while
			// paused.
			if(!isDispInfoSwitch) ShowInfoIcon();
			

		}else{
    	    //タイマー処理
			glView.renderer.pauseTime = System.currentTimeMillis() - glView.renderer.startTime;
			glView.renderer.isPause = true;
			

			// pause() calls mp directly, so mp and isPrepared are checked first; start() above has
			// the same guard.
			if(mp != null && isPrepared && isPlaying()) pause();
			
			if(glView.renderer.getCurrentSprite().myFile != null && glView.renderer.getCurrentSprite().myFile.isVideo){
				if(glView.renderer.getCurrentSprite().myFile.isYoutube) mYouTubePlayer.pause();
				else mVideo.pause();
			}
			
			ShowBar();
			if(!isDispInfoSwitch) HideInfoIcon();
		}
    }
    
    /**
     * Sets the overlays for the new state. Resuming shows the play icon and the info panel and
     * hides the navigation and list panels. Pausing does the reverse and selects the list row
     * after imageCountFore. The icon flash is skipped whenever a YouTube player exists.
     */
    public void playAnime(boolean isPlay){
    	if(isPlay){
    		playImage.setImageResource(R.drawable.play);
    		if(isInfoPanel && isDispInfoSwitch && info_panel.getVisibility() == View.GONE) {
    			info_panel.setVisibility(View.VISIBLE);
				info_panel.startAnimation(fadein);
    		}
    		navi_panel.setVisibility(View.GONE);
    		navi_panel.startAnimation(fadeout);
    		
    		if(fileCheck.isChecked()){
    			list_panel.setVisibility(View.GONE);
    			list_panel.startAnimation(fadeout);
    		}
    		
    	}else{
    		playImage.setImageResource(R.drawable.pause);
    		
    		if(isInfoPanel && isDispInfoSwitch && info_panel.getVisibility() == View.VISIBLE) {
    			info_panel.setVisibility(View.GONE);
    			info_panel.startAnimation(fadeout);
    		}
    		navi_panel.setVisibility(View.VISIBLE);
    		navi_panel.startAnimation(fadein);
    		if(fileCheck.isChecked()){
    			list_panel.setVisibility(View.VISIBLE);
    			list_panel.startAnimation(fadein);
    		}
    		
    		mImageList.getRefreshableView().setSelection(glView.renderer.imageCountFore + 1);
    		
    	}
    	
    	if(mYouTubePlayer == null){
    		playImage.setVisibility(View.VISIBLE);
    		playImage.startAnimation(playAnimeset);
    	}
    }
    
    /**
     * Created at field initialization so that onCreate can add its alpha animation before the
     * first use.
     */
    AnimationSet playAnimeset = new AnimationSet(true);
    AlphaAnimation fadeout;
    AlphaAnimation fadein;
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  

      // Only the external-player request code is handled. After that player returns, the next
      // video is scheduled 3000 ms later.
      if(requestCode == MY_EXTERNAL_PLAYER && glView != null){
    	    ShowBar();
    	    
    	    Toast.makeText(context, getString(R.string.video_back), Toast.LENGTH_SHORT).show();
        	glView.waitNextVideo(3000);
        	
       }  
     }  
	
	/**
	 * Request code that identifies the external video player's result in onActivityResult.
	 */
	public static final int MY_EXTERNAL_PLAYER = 99;//結果分岐用のint
	
	/**
	 * Work on views is posted to the UI handler. The panel slot and overlay flag are read again
	 * from preferences, and the panel is made visible only while running with the switch on. The
	 * description dialog opens at most once per activity instance, and never when "showagain" is
	 * set.
	 */
	@Override
	public void onSlideshowStarted() {
		if(isInfoPanel) {
			handler.post( new Runnable() {
				public void run() {
					int info_panel_no = sp.getInt("info_panel_no", DragViewListener.SLOT_RIGHT);
					boolean isOverlay = sp.getBoolean("isoverlay", true);
					dragListener.isOverlay = isOverlay;
					dragListener.SetInfomationPanel(info_panel_no);
					
					// インフォメーションパネルの表示確定
					if (glView != null && glView.renderer != null && !glView.renderer.isPause && isDispInfoSwitch) {
						LinearLayout infoPanel = (LinearLayout) me.findViewById(R.id.info_panel);
						infoPanel.setVisibility(View.VISIBLE);
						
					}
				}
			});
		}
		
		//Descriptionダイアログ
		if( !isNotDescription && isFirstDescription ){
			 isFirstDescription = false;
			
			handler.post( new Runnable() {
		    	public void run() {
			    	MessageBox.OpenDescription(me,true);
		    	}
			});
		}
		
	}

	@Override
	public void onEvalutionChecked() {
			//評価ダイアログ
		if( !isNotEvalution ){
			// Opens the rating dialog on the UI thread unless the prompt was turned off.
			handler.post( new Runnable() {
				public void run() {
					MessageBox.OpenEvalution(me,true);
				}
			});
		}
	}

	@Override
	public void onLoading(boolean isStart) {
		// Only the end of loading matters; at that point the system bars are set to match the
		// pause state.
		if( !isStart ){
			//リソース読み込み完了時
			handler.post( new Runnable() {
		    	public void run() {
		    		if(glView != null && glView.renderer!= null){
				    	if( glView.renderer.isPause) ShowBar( );
						else HideBar();
		    		}
		    	}
			});
		}
	}

	/**
	 * Fills the weather overlay and hides its wait indicator. Temperatures use the Celsius fields
	 * unless "weather_iscelsius" is false, for example "21℃" for the current value and "25/14℃"
	 * for max/min. On an error the x icon replaces the weather icon, while the texts are still
	 * set.
	 */
	@Override
	public void onWeatherLoaded(Weather myWeather) {
	    	 LinearLayout ll = (LinearLayout)findViewById(R.id.weather_include);
	    	 ll.findViewById(R.id.weatger_wait).setVisibility(View.GONE);
	         ImageView WeatherImageView = (ImageView) ll.findViewById(R.id.weather_icon);
	         TextView CurrentTempTextView = (TextView) ll.findViewById(R.id.weather_current_temp);
	         TextView TempTextView = (TextView) ll.findViewById(R.id.weather_temp);
	         TextView PlaceTextView = (TextView) ll.findViewById(R.id.weather_place);
	         TextView DescriptionTextView = (TextView) ll.findViewById(R.id.weather_description);

	         if(sp.getBoolean("weather_iscelsius", true)){
		         String tanni =  "℃";
		    	 CurrentTempTextView.setText(myWeather.tempC + tanni);
		    	 TempTextView.setText(myWeather.tempMaxC + "/" + myWeather.tempMinC + tanni);
	         }else{
	        	 String tanni =  "ﾟF";
	        	 CurrentTempTextView.setText(myWeather.tempF + tanni);
		    	 TempTextView.setText(myWeather.tempMaxF + "/" + myWeather.tempMinF + tanni);
	         }
	    	 
	    	 WeatherImageView.setVisibility(View.VISIBLE);
	    	 
	    	 if(myWeather.isError){
	    		 WeatherImageView.setImageResource(R.drawable.x);
	    	 }else{
	    		 WeatherImageView.setImageResource(myWeather.IconID);
	    	 }
	         
	         PlaceTextView.setText(myWeather.City);
	         DescriptionTextView.setText(myWeather.CurrentDescription);
	         
	         PlaceTextView.requestFocus();
	}
	
	private class FinishReceiver extends BroadcastReceiver {
		  @Override
		  public void onReceive(Context context, Intent intent) {
		   if(intent.getAction().equals(PowerConnectReceiver.FINISH_ACTION)){
			   finish();
		   }
		  }
		 }
	
	@Override
	public void finish() {
	 super.finish();
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// ここは特に使用しない
		
	}
	
	//照度センサーの変化時に呼ばれる
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings of 50 lux or less pause the show and dim the window to 5% brightness; brighter
		// readings restore system brightness and resume. isSensorPause makes each side act only
		// once: for readings 40, 30 and 80, the show pauses on 40, ignores 30 and resumes on 80.
		switch(event.sensor.getType()){
			case Sensor.TYPE_LIGHT:
				int value = (int)event.values[0];
				if(value <= 50){
					if(!isSensorPause){
						isSensorPause = true;
						
						if(glView != null && glView.renderer != null){
							if(!glView.renderer.isPause) PausePLay();
				    	}
						 //スクリーンブライトネス
		        	    WindowManager.LayoutParams lp = getWindow().getAttributes();
		        	    lp.screenBrightness = 0.05f; // 0.0～1.0の設定範囲
		        	    getWindow().setAttributes(lp);
					}
					
				}else{
					if(isSensorPause){
						 isSensorPause = false;
						 //自動スクリーンブライトネス
			        	 WindowManager.LayoutParams  lp = this.getWindow().getAttributes();
						 lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
						 getWindow().setAttributes(lp);
						 if(glView.renderer.isPause) PausePLay();
					}
				}
				break;
		}
		
	}

    /**
     * Updates the battery overlay on each ACTION_BATTERY_CHANGED. It sets the percentage text, an
     * icon by level band (100 full, then 80–99, 60–79, 40–59, 20–39 and below 20 empty, so 57
     * shows the 40 icon), and the charge mark, which is visible only while charging.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
    			int status = intent.getIntExtra("status", 0);
    			int health = intent.getIntExtra("health", 0);
    			int level = intent.getIntExtra("level", 0);
    			int plugged = intent.getIntExtra("plugged", 0);
    			batteryText.setText(level + "%");
    			
    			if(level == 100) batteryImage.setImageResource(R.drawable.battery_full);
    			else if(level >= 80) batteryImage.setImageResource(R.drawable.battery_80);
    			else if(level >= 60) batteryImage.setImageResource(R.drawable.battery_60);
    			else if(level >= 40) batteryImage.setImageResource(R.drawable.battery_40);
    			else if(level >= 20) batteryImage.setImageResource(R.drawable.battery_20);
    			else batteryImage.setImageResource(R.drawable.battery_empty);

    			switch (status) {
    			case BatteryManager.BATTERY_STATUS_UNKNOWN:
    				// "不明"
    				chargeImage.setVisibility(View.GONE);
    				break;
    			case BatteryManager.BATTERY_STATUS_CHARGING:
    				// "充電中"
    				chargeImage.setVisibility(View.VISIBLE);
    				break;
    			case BatteryManager.BATTERY_STATUS_DISCHARGING:
    				// "放電中"
    				chargeImage.setVisibility(View.GONE);
    				break;
    			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
    				// "充電していない"
    				chargeImage.setVisibility(View.GONE);
    				break;
    			}

    			switch (health) {
    			case BatteryManager.BATTERY_HEALTH_DEAD:
    				// "電池死亡"
    				break;
    			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
    				// "電池の過熱"
    				break;
    			case BatteryManager.BATTERY_HEALTH_GOOD:
    				// "電池は安定"
    				break;
    			}

    			switch (plugged) {
    			case BatteryManager.BATTERY_PLUGGED_AC:
    				// "ACアダプタ"
    				break;
    			case BatteryManager.BATTERY_PLUGGED_USB:
    				// "USB"
    				break;
    			}
    			
    		}
    		
    	}
    	
    };
    
    /**
     * Index of the current track in mMusicList. NextBgmPlay and PreviousBgmPlay wrap it, and
     * MusicPlay saves it.
     */
    private int music_no = 0;
    /**
     * True from onPrepared until a new player is created or MusicStop releases the old one.
     * Callers of start and pause check it.
     */
    private boolean isPrepared =false;
    @Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Each finished track advances to the next, wrapping at the end of the list.
		NextBgmPlay();
	}
    
    /**
     * Example with 5 tracks: music_no 4 becomes 5, which wraps to 0.
     */
    public void NextBgmPlay(){
    	music_no++;
		if(music_no >= mMusicList.size()) music_no = 0;
		Play(music_no);
    }
    
    /**
     * Example with 5 tracks: music_no 0 becomes -1, which wraps to 4.
     */
    public void PreviousBgmPlay(){
    	music_no--;
		if(music_no < 0) music_no = mMusicList.size() - 1;
		Play(music_no);
    }
    
    /**
     * Plays mMusicList[music_no] once MusicAt has loaded it. It shows the music toast according to
     * BGM_Toast, replaces the player, prepares it asynchronously, and starts it in onPrepared
     * unless the show is paused. It does nothing unless BGM is on and isMusicStanby is set.
     */
    private void MusicPlay()
    {
    	if( playbgm && glView.isMusicStanby)
    	{
			
			try {
				//テキスト生成
				ImageView image =(ImageView)bgm_toast.findViewById(R.id.jacket_image);
				image.setImageBitmap(mMusicList.get(music_no).GetJacketImage());
				TextView title =(TextView)bgm_toast.findViewById(R.id.music_title);
				title.setText(mMusicList.get(music_no).Title);
				TextView artist =(TextView)bgm_toast.findViewById(R.id.music_artist);
				artist.setText(mMusicList.get(music_no).Artist);
				//トーストオプション
				boolean isToast = false;
				// "1" shows a toast for every track, "2" only for tracks not yet played in this
				// list, "3" never; any other value also shows none.
				if(BGM_Toast.equals("1")) isToast =true;
				else if(BGM_Toast.equals("2")){
					if(mMusicList.get(music_no).isPlayed) isToast =false;
					else isToast =true;
				}else if(BGM_Toast.equals("3")) isToast =false;
				//トースト表示
				if (isToast) {
					// A single Toast is created and reused, so the BgmToast.cancel call in
					// onDestroy reaches it.
					if(BgmToast ==null){
						BgmToast = new Toast(this);
						BgmToast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
						BgmToast.setDuration(Toast.LENGTH_LONG);
					}
					BgmToast.setView(bgm_toast); 
					BgmToast.show();
				}
				
				//再生
				if(mp != null) {
					// The previous player is released before a new one is built, so only one
					// player exists at a time.
					mp.release();
					mp = null;
				}

				isPrepared = false;
				mp = new MediaPlayer();
				mp.setOnCompletionListener(this);
				mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer player) {
						
						isPrepared = true;
						// Start is posted to the UI thread and skipped while paused. PausePLay or
						// onResume starts the player later through the isPrepared check.
						handler.post( new Runnable() {
					    	public void run() {
					    		if(!glView.renderer.isPause) start();
					    	}
						});
						
					}
				});
				// setDataSource is given only the stream's file descriptor, and takes its own
				// copy, so the stream is closed after it.
				FileInputStream mediaInputStream = new FileInputStream(mMusicList.get(music_no).TargetlPath);
				try {
					mp.setDataSource(mediaInputStream.getFD());
				} finally {
					mediaInputStream.close();
				}
				mp.prepareAsync();

				// The saved index lets the next launch resume at this track; isPlayed feeds the
				// "2" toast mode.
				sp.edit().putInt("music_no", music_no).commit();
				mMusicList.get(music_no).isPlayed = true;
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The info overlay switches from the wait bar to the jacket and title even if player
			// setup threw above.
			if( isBGM_Info )
    		{
    			BgmWaitBar.setVisibility(View.GONE);
    			BgmWaitBar.startAnimation(fadeout);
    			JacketImage.setVisibility(View.VISIBLE);
    			JacketImage.startAnimation(fadein);
    			bgm_title.setText(mMusicList.get(music_no).Title);
    			JacketImage.setImageBitmap(mMusicList.get(music_no).GetJacketImage());
    			JacketImage.startAnimation(fadein);
    			bgm_title.requestFocus();
    		}	
		
    	}
    }
    
    /**
     * Stops and releases the player only while it is prepared and playing. A paused or
     * still-preparing player is kept, which is why onDestroy releases it separately.
     */
    public void MusicStop()
    {
    	if(mp != null && isPrepared) {
    		if(mp.isPlaying()){
    			mp.stop();
    			mp.reset();
    			mp.release();
    			mp = null;
    			isPrepared = false;
    		}
    	}
    }
    
    /**
     * Imageviewのメモリーを開放する
     * @param view
     */
    public static final void cleanupView(View view) {

            // Clears image and background drawables depth-first, from view down through every
            // child, so the view tree no longer holds their bitmaps. ImageButton is an ImageView,
            // so both branches do the same thing.
            if (view instanceof ImageButton) {
                    ImageButton ib = (ImageButton) view;
                    ib.setImageDrawable(null);
            } else if (view instanceof ImageView) {
                    ImageView iv = (ImageView) view;
                    iv.setImageDrawable(null);
            }
            view.setBackgroundDrawable(null);
            if (view instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) view;
                    int size = vg.getChildCount();
                    for( int i = 0; i < size; i++ ) {
                            cleanupView(vg.getChildAt(i));
                    }
            }
    }

	/**
	 * Orders tracks by Title with String.compareTo, which is case-sensitive, so "Zebra" sorts
	 * before "apple". Titles come from file names in onFileListGeted.
	 */
	public static class BgmSort implements Comparator<MP3File>{

		@Override
		public int compare(MP3File lhs, MP3File rhs) {
			return lhs.Title.compareTo(rhs.Title);
		}
		 
	}
	
    /**
     * These MediaPlayerControl methods act directly on mp. start, pause, seekTo and isPlaying need
     * a non-null player, which each caller in this class checks first.
     */
    @Override
	public void start() {	
	    	mp.start();
	    }

	@Override
	public void pause() {	    
	    	mp.pause();
	    }
	    
	    @Override
	public int getDuration() {	
	    	// Reports 0 with no player; getCurrentPosition likewise reports 0 until the player is
	    	// prepared.
	    	return mp == null ? 0 : mp.getDuration();
	    }

	  @Override
	public int getCurrentPosition() {
		return !isPrepared ? 0 : mp.getCurrentPosition();
	  }

	  @Override
	public void seekTo(int pos) {
	    	mp.seekTo(pos);
	  }

	  @Override
	public boolean isPlaying() {
	    	return mp.isPlaying();
	  }

	  @Override
	  public int getBufferPercentage() {
	    	// Neither buffering nor an audio session is reported.
	    	return 0;
	  }


	  @Override
	public boolean canPause() {
		return true;
	  }

	  @Override
	public boolean canSeekBackward() {
		return true;
	  }

	  @Override
	public boolean canSeekForward() {
		return true;
	  }

	  @Override
	  public int getAudioSessionId() {
	    	return 0;
	  }
	  
		/**
		 * The floating icon is shown or hidden, with a fade, only when an info panel exists.
		 */
		public void ShowInfoIcon() {
			if (isInfoPanel) {
				InfoIcon.setVisibility(View.VISIBLE);
				InfoIcon.startAnimation(fadein);
			}
		}
	  
		public void HideInfoIcon() {
			if (isInfoPanel) {
				InfoIcon.setVisibility(View.GONE);
				InfoIcon.startAnimation(fadeout);
			}
		}

		/**
		 * Reruns the BGM task that started last, as recorded by isListMusicTask: either the
		 * listing with musicFile or the load of mCurrentMP3.
		 */
		@Override
		public void onAuthGeted() {
			if(isListMusicTask){
				MusicListAt at = new MusicListAt();
	    		at.execute( musicFile );
			}else{
				MusicAt at = new MusicAt();
				at.execute( mCurrentMP3 );
			}
		}

		@Override
		public boolean onFileGeted(MyFile myFile) {
			// Returns false for every file.
			return false;
		}

		/**
		 * Rebuilds mMusicList from the delivered files, skipping folders and titling each track
		 * with its file name. The list is then sorted by title and shuffled if enabled.
		 */
		@Override
		public void onFileListGeted(Collection<MyFile> fileList) {
			mMusicList.clear();
			for (MyFile file : fileList) {
				if(!file.isDir){
					MP3File mp3 = new MP3File(file.OrijinalPath);
					mp3.Title = file.FileName;
					mMusicList.add(mp3);
				}
			}
			
			Collections.sort(mMusicList, new MainActivity.BgmSort());
    		  if(isMp3Shuffle) Mp3shuffle();
    		  
    		  // Play touches views and shows toasts, so it is posted to the UI thread. A saved
    		  // index past the end of the new list shows the not-found toast.
    		  handler.post( new Runnable(){
    				
    				public void run() {
    					Play( music_no );
    				}
    			});
		}

		@Override
		public void onChecked(boolean isCheck, String path) {
			
		}

		@Override
		public void onGetCheckBox(CheckBox check, String path) {
			
		}
		
		@Override
		public void onStartPopup(int result, Object o) {
			
		}

		@Override
		public void onReturnResult(String path, String filename, String folder, String icon, String title, boolean onCheck) {
			
		}

		@Override
		public void onSpecialDirSelected(MyFile myFile) {
			
		}

		@Override
		public void onPaused() {
			// Pauses the slideshow if it is running; a paused show is left as it is.
			if(!glView.renderer.isPause){
				PausePLay();
			}
		}

		/**
		 * Loader id for the calendar. onCreateLoader returns null for any other id.
		 */
		public static final int LOADER_CALENDAR = 0;

		// ローダ生成
		@Override
		public Loader onCreateLoader(int id, Bundle args) {
			switch (id) {
			case LOADER_CALENDAR:
				return cal.CreateLoader(LOADER_CALENDAR, null, this);
			}

			return null;
		}

		// ローダ読み込み完了
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// The loaded cursor goes straight to the calendar.
			cal.SetCalendarData(data);
		}

		// ローダリセット
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

		//回転時
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			// Runs only when the activity handles configuration changes itself; otherwise the
			// activity is recreated. In both orientations mVideo is sized to glView and its holder
			// is fixed with width and height swapped. Landscape switches to full screen, and
			// portrait forces non-full-screen.
			super.onConfigurationChanged(newConfig);
			if(mVideo != null){
				if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					mVideo.setDimensions(glView.getWidth() , glView.getHeight());
					mVideo.getHolder().setFixedSize(glView.getHeight(), glView.getWidth());
				}else{
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN , WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					mVideo.setDimensions(glView.getWidth() , glView.getHeight());
					mVideo.getHolder().setFixedSize(glView.getHeight(), glView.getWidth());
				}
				
			}
		}
		
		//キャストリスナー
		private void setupCastListener() {
			mCastConsumer = new VideoCastConsumerImpl() {
				
				@Override
				public void onApplicationConnected(
						ApplicationMetadata appMetadata, String sessionId,
						boolean wasLaunched) {
					
				}
				
				@Override
				public void onApplicationDisconnected(int errorCode) {
					
				}
				
				@Override
				public void onConnectionSuspended(int cause) {
					
				}
				
				@Override
				public void onConnectivityRecovered() {
					
				}
				
				@Override
				public void onDisconnected() {
					
				}
				
				@Override
				public void onFailed(int resourceId, int statusCode) {
					
				}
				
				@Override
				public void onRemoteMediaPlayerMetadataUpdated() {
					
				}
				
			};
		}
		
		@Override
		public void onError(String mes) {
			// Shows the reported message as a long toast.
			Toast.makeText(this, mes, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onFileSelected(MyFile myFile) {
			
		}
		
	}
