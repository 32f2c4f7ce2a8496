/*
 * Runs the settings screen of the slideshow app and keeps the chosen settings in the default
 * SharedPreferences, where the slideshow, alarm and pattern code read them. The pager is built
 * from the item list that XmlLoad returns, and each item is passed to SetSettingItem, which keeps
 * a typed reference by its Key, fills in its summary from the stored values and attaches a
 * listener that opens a dialog, the file explorer or a save or load action. File choices go to
 * ExplorerBase through startActivityForResult, and the isImageOpen flag decides whether the result
 * is stored as the image selection or the music selection. The weather search runs on a worker
 * thread that polls fields of a WeatherControl and posts its result to the main thread through
 * handler. The lifecycle methods schedule the start and end alarms on pause, and refresh the
 * pattern ID, the menu visibility and the cache sizes on resume.
 */
package aoki.taka.slideshowEX.setting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import aoki.taka.slideshowEX.MessageBox;
import aoki.taka.slideshowEX.MyAlarm;
import aoki.taka.slideshowEX.MySlideshowEXApp;
import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.SharedManager;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.cast.CastPlayer;
import aoki.taka.slideshowEX.castcompanionlibrary.cast.VideoCastManager;
import aoki.taka.slideshowEX.explorer.ExplorerBase;
import aoki.taka.slideshowEX.main.MainActivity;
import aoki.taka.slideshowEX.setting.item.BaseItem;
import aoki.taka.slideshowEX.setting.item.CheckItem;
import aoki.taka.slideshowEX.setting.item.ListItem;
import aoki.taka.slideshowEX.setting.item.PreferenceListItem;
import aoki.taka.slideshowEX.setting.item.ScreenFileBgmItem;
import aoki.taka.slideshowEX.setting.item.ScreenFileImageItem;
import aoki.taka.slideshowEX.setting.item.ScreenFileItem;
import aoki.taka.slideshowEX.setting.item.ScreenItem;
import aoki.taka.weather.Weather;
import aoki.taka.weather.WeatherControl;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.uphyca.imageloadlib.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for location so a GPS weather search can get one fix. onWeatherLoaded is left empty
 * because the search thread reads WeatherControl's fields directly instead of waiting for that
 * callback.
 */
public class Setting extends ActionBarActivity implements LocationListener,WeatherControl.WeatherListener{
	
	/**
	 * Request code for the file explorer, and the only request code that onActivityResult handles.
	 */
	public static final int SHOW_EXPLORER = 1;
	private static final int SHOW_SLIDE = 0;
	public static final int SHOW_GOOGLE_CALENDAR_ACCOUNT_PICKER = 8;
	public static final int SHOW_GOOGLE_CALENDAR_AUTHORIZATION = 9;
    /**
     * The side menu fragment comes from the layout, and its container MenuFragmentGroup is shown
     * only when the screen is wider than it is tall.
     */
    public SettingList MenuFragment;
    private ViewGroup MenuFragmentGroup;
	
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private WeatherControl weather;
    private Handler handler = new Handler();
    private Context ctx;
    public ViewPager mViewPager;
    private File cacheDir;
    /**
     * Set by the image and music items just before openDevice runs. onActivityResult reads it to
     * decide where the returned file list is stored, so only one explorer request should be open
     * at a time.
     */
    private boolean isImageOpen;

    private Context context;
	private SharedPreferences sp;
	private ScreenFileImageItem image_dir_pref;
	private ScreenFileBgmItem bgm_dir_pref;
	private CheckItem bgm_pref;
	private CheckItem starttime_pref;
	private CheckItem endtime_pref;
	private CheckItem weather_pref;
	private ScreenItem timespan_pref;
	private ScreenItem cache_clear_pref;
	private CheckItem filter_month_pref;
	/**
	 * Points to this activity so the anonymous listeners can pass it to Toast and MessageBox,
	 * because inside those listeners "this" is the listener.
	 */
	private Setting me;
	private AlertDialog weatherDialog;
	private VideoCastManager mCastManager;
	/**
	 * Disk cache over cacheDir. The cache clear item empties it, and the pattern list items
	 * receive it through Init.
	 */
	private DiskLruCache mDiskCache;
	private PreferenceListItem patern_save_pref;
	private PreferenceListItem patern_load_pref;
	private SharedManager mSharedManager;
	/**
	 * ID of the pattern last saved or loaded. It is reloaded from "patern_id" in onResume and
	 * pushed to both pattern items so they can mark it.
	 */
	private String MyPaternID = "0";
	private ScreenItem media_cache_clear_pref;
	/**
	 * The whole internal cache directory. When getCacheDir falls back to internal storage,
	 * cacheDir lies inside it, and the media cache size then includes the image cache.
	 */
	private File mediaCacheDir;
	public Tracker myTracker;	
	private PackageInfo packageInfo;
	private Display display;
	
	/**
	 * Sets up every field that SetSettingItem and the lifecycle methods depend on (sp, cacheDir,
	 * mDiskCache, mSharedManager, display), builds the pager, and then handles the launching
	 * intent: "load_start" loads a pattern and starts the slideshow, and otherwise autostart may
	 * start it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        myTracker = ((MySlideshowEXApp) getApplication()).getTracker(MySlideshowEXApp.TrackerName.APP_TRACKER);
		setContentView(R.layout.activity_main);
		context = this;
		me = this;
		
		mCastManager = MySlideshowEXApp.getCastManager(getApplicationContext());
		// When a cast session already exists, the cast manager is asked to reconnect it so this
		// screen works with that session.
		if(mCastManager.isConnected()){
			mCastManager.reconnectSessionIfPossible(getApplicationContext(), true);
		}		
		ActionBar actionBar = getSupportActionBar();
        setupActionBar(actionBar);
		ctx = getApplicationContext();
		sp =PreferenceManager.getDefaultSharedPreferences(this);
		
        display = getWindowManager().getDefaultDisplay();

		
		cacheDir = getCacheDir(this, "imageFetcher");
		// The image cache lives in an "imageFetcher" subfolder with a limit of 1024 * 1024 * 100
		// bytes, which is 100 MB. SetCacheSize reports the size of this folder.
		mDiskCache = DiskLruCache.openCache(this, cacheDir, 1024 * 1024 * 100);
		mediaCacheDir = new File(context.getCacheDir().getPath());
		
		MenuFragmentGroup = (ViewGroup) findViewById(R.id.menu_fragment_group);
		MenuFragment = (SettingList) getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
		
		String packegeName = getPackageName();
		packageInfo = null;
		try {
			// The versionName from this lookup is used in the title, in the once-per-version start
			// message and in the "update_info" item.
			packageInfo = getPackageManager().getPackageInfo(packegeName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		setTitle(getString(R.string.app_name)+"  ver."+packageInfo.versionName);
		mSharedManager= new SharedManager(ctx);
		
        int target = 99; //モード番号
		
		// Each pager page comes from the list that XmlLoad builds for the mode number in target.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(),XmlLoad.Get(this,target).mList);
 		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

	    Button slideBtn =(Button)findViewById(R.id.show_button);
	    slideBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SlideshowStart();		
			}
	    });

	    // A "load_start" intent carries a "patern_id" int extra. That pattern is loaded into the
	    // preferences, this screen is closed, and the slideshow starts from the loaded values.
	    if(this.getIntent().getAction() != null){
		    if(this.getIntent().getAction().equals("load_start")){
		    	Integer paternID = this.getIntent().getExtras().getInt("patern_id");
		    	mSharedManager.Load(paternID.toString());
			    finish();
			    SlideshowStart();	
		    }	    	
	    }	    
	    // Autostart is skipped for "restart" intents, which come from loading a pattern, so a
	    // reload does not start playback by itself, and for "load_start", which has started it.
	    if(sp.getBoolean("autostart_key", false) && 
	    		(this.getIntent().getAction() == null || (this.getIntent().getAction().equals("restart") == false
	    		&& this.getIntent().getAction().equals("load_start") == false))){
			    SlideshowStart();	    	
	    }
		// The stored "version" defaults to "0", so a first run and any new versionName both show
		// the start message. The new name is then stored, so the message appears once per version.
		String version = sp.getString("version", "0");
		if(version.equals(packageInfo.versionName ) == false ){
			MessageBox.OpenStartMessage(this,packageInfo.versionName);
			sp.edit().putString("version", packageInfo.versionName).commit();
		}

	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setting, menu);
        // Puts the cast route button into the menu item media_route_menu_item.
        mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
		return true;
	}
	
    private void setupActionBar(ActionBar actionBar) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    
    /**
     * Opens the file explorer with the current selection. "is_image" tells the explorer what to
     * browse. "select_files" keeps only the newline-separated entries of the item value that have
     * more than three tab-separated fields: for "a\tb\tc\td\nx", "a\tb\tc\td" is kept and "x" is
     * dropped. "start_path" is sent only when listPath has a third field other than "mp3".
     */
    private void openDevice(ScreenItem item) {
    	ScreenFileItem sItem = (ScreenFileItem)item;
    	Intent intent = new Intent(getApplicationContext(),ExplorerBase.class);
    	intent.putExtra("is_image", isImageOpen);
		ArrayList<String> selectFiles = new ArrayList<String>();
		if(sItem.getValue() != null){
			String[] fields = sItem.getValue().split("\n");
			for(String s : fields){
				String[] line = s.split("\t");
				if(line.length > 3){
					selectFiles.add(s);
				}
			}
		}
		boolean isStart = false;
		if(sItem.listPath != null){
			String[] line = sItem.listPath.split("\t");
			if(line.length > 2){
				if(line[2].equals("mp3") == false){
					isStart = true;
				}
			}
		}
		if(isStart){
	    	intent.putExtra("start_path", sItem.listPath);						
		}
    	intent.putExtra("select_files", selectFiles);
    	// listPath is used once and then cleared, so a later open gets no start path unless the
    	// item sets one again.
    	sItem.listPath = null;
		startActivityForResult(intent, SHOW_EXPLORER);
    }
    

	
	/**
	 * Called once for each setting item. The cast on each branch assumes the item class that
	 * belongs to that key. Items with keys not listed here get no listener. Fields such as
	 * image_dir_pref, bgm_pref and patern_load_pref stay null until their items arrive, and the
	 * result and dialog code uses them.
	 */
	public void SetSettingItem(BaseItem myItem) {
		
		// 写真の場所
		if(myItem.Key.equals("image_dir_key")){
			image_dir_pref = (ScreenFileImageItem)myItem;
			image_dir_pref.SetListener(new ScreenItem.ScreenItemLictener(){
				@Override
				public void OnItemClicked(ScreenItem item){
					isImageOpen = true;
					openDevice(item);
				}
			});
		}
		else if(myItem.Key.equals("music_file_key")){
			bgm_dir_pref = (ScreenFileBgmItem)myItem;
			bgm_dir_pref.SetListener(new ScreenItem.ScreenItemLictener(){
				@Override
				public void OnItemClicked(ScreenItem item){
					isImageOpen = false;
					openDevice(item);
				}
			});
		}
		else if(myItem.Key.equals("starttime_key")){
			starttime_pref = (CheckItem)myItem;
			setStartTimeSummary(sp.getBoolean("starttime_key", false));
			// The returned value tells the CheckItem whether to accept the change. Turning the
			// item on returns false and opens the picker, and onTimeSet checks the item only after
			// a time is chosen, so cancelling leaves it off. Turning it off returns true and
			// resets the summary.
			starttime_pref.SetListener(new CheckItem.CheckItemLictener(){
				@Override
				public boolean OnCheckChanged(boolean isChecked) {
					boolean isCheck = false;
					if(isChecked){
						showTimePick(true);				
					}
					else{
						setStartTimeSummary(false);
						isCheck = true;
					}
					return isCheck;
				}				
			});
		}
		else if(myItem.Key.equals("endtime_key")){
			endtime_pref = (CheckItem)myItem;
			setEndTimeSummary(sp.getBoolean("endtime_key", false));
			endtime_pref.SetListener(new CheckItem.CheckItemLictener(){
				@Override
				public boolean OnCheckChanged(boolean isChecked) {
					boolean isCheck = false;
					if(isChecked){
						showTimePick(false);				
					}
					else{
						setEndTimeSummary(false);
						isCheck = true;
					}
					return isCheck;
				}				
			});
		}
		else if(myItem.Key.equals("playbgm_key")){
			bgm_pref= (CheckItem)myItem;
		}
		else if(myItem.Key.equals("weather_display_key")){
			weather_pref= (CheckItem)myItem;
			setWeatherSummary();
			// Always returns false. The check state is set explicitly instead: here when the item
			// is turned off, and by the weather dialog buttons when it is turned on.
			weather_pref.SetListener(new CheckItem.CheckItemLictener(){
				@Override
				public boolean OnCheckChanged(boolean isChecked) {
					if(isChecked == true){
						ShowWeatherDialog();
					}
					else{
						weather_pref.setChecked(false);
						setWeatherSummary();
					}
					
					return false;
				}				
			});			
		}
		else if(myItem.Key.equals("filter_month_key")){
			filter_month_pref= (CheckItem)myItem;
			setFilterMonthSummary();
			filter_month_pref.SetListener(new CheckItem.CheckItemLictener(){
				@Override
				public boolean OnCheckChanged(boolean isChecked) {
					if(isChecked == true){
						ShowFilterMonthDialog();
					}
					else{
						filter_month_pref.setChecked(false);
						setFilterMonthSummary();
					}
					
					return false;
				}				
			});			
		}
		else if(myItem.Key.equals("span_time_key")){
			timespan_pref = (ScreenItem)myItem;
			// The item value must be an integer string, or parseInt throws. The unit comes from
			// "change_unit", which defaults to "s".
			setTimeSpanSummary(Integer.parseInt(timespan_pref.getValue()), sp.getString("change_unit", "s"));
			timespan_pref.SetListener(new ScreenItem.ScreenItemLictener(){
				@Override
				public void OnItemClicked(ScreenItem item){
					ShowSeekDialog();
				}
			});
		}
		else if(myItem.Key.equals("play_sort_key")){
			ListItem sort_pref = (ListItem)myItem;
			sort_pref.SetLinstener(new ListItem.ListItemListener(){
				@Override
				public void OnSelectItemChanged(String value) {
					 // Any change of sort order resets the stored "image_count" to 0.
					 sp.edit().putInt("image_count", 0).commit(); 				
				}});
		}
		else if(myItem.Key.equals("description")){
			ScreenItem description_pref = (ScreenItem)myItem;
			description_pref.SetListener(new ScreenItem.ScreenItemLictener(){
				@Override
				public void OnItemClicked(ScreenItem item){
					MessageBox.OpenDescription(me,false);
				}
			});
		}
		else if(myItem.Key.equals("evalution")){
			ScreenItem evalution_pref = (ScreenItem)myItem;
			evalution_pref.SetListener(new ScreenItem.ScreenItemLictener(){
				@Override
				public void OnItemClicked(ScreenItem item){
					MessageBox.OpenEvalution(me,false);
				}
			});
		}
		else if(myItem.Key.equals("update_info")){
			ScreenItem evalution_pref = (ScreenItem)myItem;
			evalution_pref.SetListener(new ScreenItem.ScreenItemLictener(){
				@Override
				public void OnItemClicked(ScreenItem item){
					MessageBox.OpenStartMessage(me,packageInfo.versionName);
				}
			});
		}
		else if(myItem.Key.equals("cache_clear_key")){
			cache_clear_pref = (ScreenItem)myItem;
			SetCacheSize();
			cache_clear_pref.SetListener(new ScreenItem.ScreenItemLictener(){
				@Override
				public void OnItemClicked(ScreenItem item){
					// Nothing happens while the disk cache is null. After clearing, the summary is
					// recomputed from the folder size.
					if (mDiskCache != null) {
					mDiskCache.clearCache();
					getFilesDir().delete();
					SetCacheSize();
		        	Toast toast = Toast.makeText(me, getString(R.string.cache_clear), Toast.LENGTH_SHORT);
		        	toast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
		            toast.show();
					}
				}
			});
		}
		else if(myItem.Key.equals("media_cache_clear_key")){
			media_cache_clear_pref = (ScreenItem)myItem;
			SetMediaCacheSize();
			media_cache_clear_pref.SetListener(new ScreenItem.ScreenItemLictener(){
				@Override
				public void OnItemClicked(ScreenItem item){
					// Passes the internal cache directory to StaticFunction.delete, then measures
					// the directory again so the summary shows what is left.
					StaticFunction.delete(mediaCacheDir);
					SetMediaCacheSize();
		        	Toast toast = Toast.makeText(me, getString(R.string.media_cache_clear), Toast.LENGTH_SHORT);
		        	toast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
		            toast.show();
				}
			});
		}
		else if(myItem.Key.equals("patern_save_key")){
			patern_save_pref = (PreferenceListItem)myItem;
			// Pattern saving: when Save succeeds, the value becomes the stored "patern_id" and
			// MyPaternID, and both the save item and the load item are told the new current ID.
			patern_save_pref.SetMyPaternID(MyPaternID);			
			mSharedManager.SetListPreferences(patern_save_pref);
			patern_save_pref.SetLinstener(new PreferenceListItem.PreferenceListItemListener(){
				@Override
				public void OnInit(PreferenceListItem prefList) {
					prefList.Init(mSharedManager.PaternList,mDiskCache);
				}
				@Override
				public void OnSelectItemChanged(String value) {
					if(mSharedManager.Save(value)){
						Toast toast = Toast.makeText(me, getString(R.string.patern_saved_message).replace("paternID", value) , Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
			            toast.show();
			            sp.edit().putString("patern_id", value).commit();
			            MyPaternID = value;
			            patern_save_pref.SetMyPaternID(MyPaternID);
			            patern_load_pref.SetMyPaternID(MyPaternID);
					}
				}});
		}	
		else if(myItem.Key.equals("patern_load_key")){
			patern_load_pref = (PreferenceListItem)myItem;
			patern_load_pref.SetMyPaternID(MyPaternID);			
			mSharedManager.SetListPreferences(patern_load_pref);
			patern_load_pref.SetLinstener(new PreferenceListItem.PreferenceListItemListener(){
				@Override
				public void OnInit(PreferenceListItem prefList) {
					prefList.Init(mSharedManager.PaternList,mDiskCache);
				}
				@Override
				public void OnSelectItemChanged(String value) {
					// Pattern loading: when Load succeeds, this screen is restarted with CLEAR_TOP
					// and the "restart" action so every item is rebuilt from the loaded
					// preferences.
					if(mSharedManager.Load(value)){
						MyPaternID = value;
						Toast toast = Toast.makeText(me, getString(R.string.patern_loaded_message).replace("paternID", value), Toast.LENGTH_SHORT);
			        	toast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
			            toast.show();
			            Intent intent = new Intent(getApplicationContext(),Setting.class);
			            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            intent.setAction("restart");
			            startActivity(intent);
					}
				}});
		}	

	}


	
	/**
	 * An empty name returns "" without a lookup. A name with no string resource resolves to ID 0,
	 * and getString then throws Resources.NotFoundException.
	 */
	public String getStringFromName(String name) {
		String s = "";
		if(name.equals("") == false){
			int ID = getResourceID(name, "string");
			s = getString(ID);
		}
		return s;
		
	}
	
	/**
	 * An empty name returns null, not an empty array.
	 */
	public String[] getArrayFromName(String name) {
		String[] ss = null;
		if(name.equals("") == false){
			int ID = getResourceID(name, "array");
			ss = getResources().getStringArray(ID);
		}
		return ss;
	}
	

	/**
	 * Looks up resources only in this app's own package, so names must match resource names in the
	 * app.
	 */
	public int getResourceID(String name,String type){
		return context.getResources().getIdentifier(name, type, getPackageName());
	}



	
	/**
	 * Checks run in order. A missing "image_dir_key" shows a toast. If BGM is enabled but no
	 * "music_file_key" is stored, another toast is shown. Otherwise the local player starts, or
	 * the cast player when a cast session is connected. Only the cast player receives the image
	 * path and the "target_key" value as extras.
	 */
	private void SlideshowStart() {

		String imgaePath = sp.getString("image_dir_key", null);
		String targetValue = sp.getString("target_key", null);
		if(imgaePath == null){
			Toast toast = Toast.makeText(me, getString(R.string.notfound_image), Toast.LENGTH_LONG);
        	toast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);		
        	toast.show();
		} 	
		else if(
				sp.getBoolean("playbgm_key", false) 
				&& sp.getString("music_file_key", null) == null){
			Toast toast = Toast.makeText(me, getString(R.string.notfound_bgm), Toast.LENGTH_LONG);
        	toast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);		
        	toast.show();
		}
		else{		
			Intent intent;
			if(mCastManager.isConnected() == false){	
				intent = new Intent(getApplicationContext(),MainActivity.class);
			}
			else{
				intent = new Intent(getApplicationContext(),CastPlayer.class);
				intent.putExtra("path", imgaePath);
				intent.putExtra("target", targetValue);
				}
			// The result comes back with SHOW_SLIDE, which onActivityResult does not handle.
			startActivityForResult(intent,SHOW_SLIDE);
		}
		
		
	}

	/**
	 * Does nothing until the cache clear item has been registered, so the call from onResume
	 * before the items exist is harmless. Example: 5,242,880 bytes / 1024 / 1024 gives "5.0 MB".
	 */
	private void SetCacheSize() {
		try {
			if(cache_clear_pref != null){
				long size = size(cacheDir);
				float mega = size / (1024f) /(1024f);
				cache_clear_pref.SetSummary(getString(R.string.cache_clear_size)+" : " + mega +" MB");					
				cache_clear_pref.Notify();
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}						
	}
	
	private void SetMediaCacheSize() {
		try {
			if(media_cache_clear_pref != null){
				long media = size(mediaCacheDir);
				float media_mega = media / (1024f) /(1024f);
				media_cache_clear_pref.SetSummary(getString(R.string.cache_clear_size)+" : " + media_mega +" MB");					
				media_cache_clear_pref.Notify();				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Adds up file lengths recursively. A null file prints a message and counts as 0, and so does
	 * a directory whose listFiles returns null. A path that does not exist is not a directory, and
	 * its length() is 0.
	 */
	static long size(File file) throws IOException {
		long size = 0;
		   if (file == null) {
		      System.out.println("ERR: ディレクトリが見つかりませんでした。");
		   } else if (file.isDirectory()) {
		      File[] files = file.listFiles();
		      if (files != null) {
		         for (int i = 0; i < files.length; ++i) {
		            size += size(files[i]);
		         }
		      }
		   } else {
		      size = file.length();
		   }
		   return size;
		}
	
	@Override
	protected void onPause() {
		super.onPause();	
		if(MyPaternID == sp.getString("patern_id", "0")){
			mSharedManager.QuickSave(MyPaternID);
		}
		// Every pause registers each enabled alarm again from the stored hour and minute, which
		// default to 0:00. A disabled alarm is not registered here.
		if(sp.getBoolean("starttime_key", false) == true ){
			MyAlarm alarm = new MyAlarm(context);
			alarm.SetAlarm(
					"aoki.taka.slideshowEX.action.AlarmAction.start",
					sp.getInt("start_h", 0),
					sp.getInt("start_m", 0));
		}
		if(sp.getBoolean("endtime_key", false) == true ){
			MyAlarm alarm = new MyAlarm(context);
			alarm.SetAlarm(
					"aoki.taka.slideshowEX.action.AlarmAction.finish",
					sp.getInt("end_h", 0),
					sp.getInt("end_m", 0));
		}
	}
	
    @Override
    protected void onStop() {
    	super.onStop();		
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the explorer is handled. The returned "filelist" is joined with "\n"
		// into the same newline-separated format that openDevice splits: ["a","b"] becomes "a\nb",
		// and an empty list becomes "".
		if (resultCode == RESULT_OK) {
		    switch (requestCode) {
		        case SHOW_EXPLORER: // explorerの終了
		    		List<String> fileList = data.getStringArrayListExtra("filelist");
		    		String title= data.getStringExtra("title");
		    		String icon= data.getStringExtra("icon");
		    		String path = "";
		    		boolean isFirst = true;
		    		for(String f : fileList){
		    			if(isFirst){
		    				path += f;
		    				isFirst = false;
		    			}
		    			else{
		    				path += "\n" + f;
		    			}
		    		}
		    		// For images, the returned icon is stored as both the target icon and the
		    		// folder icon. For music, the selection is always stored as a folder, so the
		    		// folder icon is "folder".
		    		if(isImageOpen){
		    			editImageSummary(title, path, icon,icon);
		    			image_dir_pref.SetSummary(path,title,icon);
		    		}
		    		else{
		    			editBgmSummary(title, path, icon, true);
		    			bgm_dir_pref.SetSummary(path,title,icon);
		    		}

		            break;
		        default:
		            break;
		        }
		    }

	}







	/**
	 * Opens a 24-hour picker at the stored start or end time. Choosing a time writes the hour, the
	 * minute and the enabled flag in one commit, sends an analytics event labelled "HH:mm" (hour
	 * 7, minute 5 gives "07:05"), then checks the item and updates its summary. Cancelling writes
	 * nothing.
	 */
	private void showTimePick(final boolean isStart) {
		TimePickerDialog.OnTimeSetListener TimeSetListener;
		if(isStart){
			TimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		        @Override
		        public void onTimeSet(TimePicker view,
		                int hourOfDay, int minute) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("start_h", hourOfDay);
					editor.putInt("start_m", minute);
					editor.putBoolean("starttime_key", true);
					editor.commit();
					String startvalue = String.format("%1$02d:%2$02d", hourOfDay,minute);
					myTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
							.setAction("starttime").setLabel(startvalue).build());
					starttime_pref.setChecked(true);
					setStartTimeSummary(true);
					}
				};
		}
		else{
			TimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		        @Override
		        public void onTimeSet(TimePicker view,
		                int hourOfDay, int minute) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("end_h", hourOfDay);
					editor.putInt("end_m", minute);
					editor.putBoolean("endtime_key", true);
					editor.commit();
					String endvalue = String.format("%1$02d:%2$02d", hourOfDay,minute);
					myTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
							.setAction("endtime").setLabel(endvalue).build());
					endtime_pref.setChecked(true);
					setEndTimeSummary(true);
					}
				};
		}
		int h ; int m;
		if(isStart){
		h = sp.getInt("start_h", 0);
		m = sp.getInt("start_m", 0);
		}
		else{
			h = sp.getInt("end_h", 0);
			m = sp.getInt("end_m", 0);
		}
			TimePickerDialog timePickerDialog = new TimePickerDialog(
					this,
					TimeSetListener,
					h,
					m,
					true);
		timePickerDialog.show();		
	}

	/**
	 * When enabled, shows the stored time formatted by getTimeString; otherwise shows the default
	 * text. Notify makes the item redraw.
	 */
	private void setStartTimeSummary(boolean check) {
		if(check){
			starttime_pref.SetSummary(getTimeString(sp.getInt("start_h", 0),sp.getInt("start_m", 0)));
		}
		else{
			starttime_pref.SetSummary(getString(R.string.starttime_summary));
		}
		starttime_pref.Notify();
	}
	private void setEndTimeSummary(boolean check) {
		if(check){
			endtime_pref.SetSummary(getTimeString(sp.getInt("end_h", 0),sp.getInt("end_m", 0)));
		}
		else{
			endtime_pref.SetSummary(getString(R.string.endtime_summary));
		}
		endtime_pref.Notify();
	}
	
	/**
	 * The deprecated java.sql.Time(h, m, s) constructor makes a time on a fixed date, so the
	 * pattern from format_time should use only time fields. For example, 13:05 can be shown as
	 * "13:05" or "1:05 PM", depending on the pattern.
	 */
	private String getTimeString(int h, int m) {
		Time time = new Time(h,m,0);
        String mFormat = getResources().getString(R.string.format_time);
        SimpleDateFormat sdf = new SimpleDateFormat(mFormat);
		return sdf.format(time);
	}
	
	/**
	 * The summary shows the last search result text that the weather dialog stored when its OK
	 * button was pressed.
	 */
	private void setWeatherSummary(){
		boolean isDisplay = sp.getBoolean("weather_display_key", false);
		String searchResult = sp.getString("weather_search_result", "");
		if(isDisplay){
			weather_pref.SetSummary(getString(R.string.display) + " : " + searchResult);
		}
		else{
			weather_pref.SetSummary(getString(R.string.hide));			
		}
		weather_pref.Notify();		
	}
	/**
	 * Shows the stored "year/month" text as it is, for example "2014/3".
	 */
	private void setFilterMonthSummary(){
		boolean isDisplay = sp.getBoolean("filter_month_key", false);
		String ym = sp.getString("filter_month_value", "0");
		if(isDisplay){
			filter_month_pref.SetSummary(ym);
		}
		else{
			filter_month_pref.SetSummary(getString(R.string.filter_month_summary));			
		}
		filter_month_pref.Notify();		
	}	
	/**
	 * A new image selection also clears "last_thumbkey" and resets "image_count" to 0.
	 */
	private void editImageSummary(String title,String path , String targetIconName , String folderIconName){
		SharedPreferences.Editor editor = sp.edit();	
		editor.putString("image_dir_key", path);
		editor.putString("image_target_icon_name", targetIconName);
		editor.putString("image_folder_icon_name", folderIconName);
		editor.putString("image_folder_title", title);
		editor.putString("last_thumbkey", "");
		editor.putInt("image_count", 0);
		editor.commit();		
	}
	
	/**
	 * A new music selection also turns the BGM check on and resets "music_no" to 0. The returned
	 * folder icon name is not used by onActivityResult.
	 */
	private String editBgmSummary(String title,String path , String targetIconName , boolean isDir){
		bgm_pref.setChecked(true);
		String folderIconName;
		if(isDir){
			folderIconName = "folder";
		}
		else{
			folderIconName = "mp3";			
		}
	
		SharedPreferences.Editor editor = sp.edit();	
		editor.putString("music_file_key", path);		
		editor.putBoolean("playbgm_key", true);
		editor.putInt("music_no", 0);
		editor.putString("music_target_icon_name", targetIconName);
		editor.putString("music_folder_icon_name", folderIconName);
		editor.putString("music_folder_title", title);		
		editor.commit();
		return folderIconName;
	}

	/**
	 * The seek bar runs from 0 to 60, but a move to 0 is pushed back to 1. Changing the radio
	 * button only relabels the current value. OK stores the value and the unit and updates the
	 * summary, and Cancel discards both. Example: 15 with minutes selected is shown as "15", then
	 * the minute text, then a space and sec_change.
	 */
	private void ShowSeekDialog(){

        LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );  
        final View layout = inflater.inflate(R.layout.layout_slider, (ViewGroup) findViewById(R.id.seeklayout));
        final TextView timeView = (TextView) layout.findViewById(R.id.timetext);
        final SeekBar seekView =(SeekBar)layout.findViewById(R.id.seekTime);
        final RadioGroup radioGroup = (RadioGroup)layout.findViewById(R.id.radiogroup);
        final RadioButton radio_sec = (RadioButton)layout.findViewById(R.id.radio_sec);
        final RadioButton radio_min = (RadioButton)layout.findViewById(R.id.radio_min);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			        	@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
			        		String u;
					    	if(radio_sec.isChecked()){
					    		u = "s";
					    	}
					    	else{
					    		u = "m";
					    	}
					    	timeView.setText(getChangeWord(seekView.getProgress(),u));
						}        	
        });
        
        seekView.setMax(60);
        // The stored value is set before the change listener is attached below, so this first
        // value does not pass through the zero check.
        seekView.setProgress(sp.getInt("span_time_key", 10));
    	String u = sp.getString("change_unit", "s");
    	if(u.equals("s")){
        	radio_sec.setChecked(true);
    	}
    	else{
    		radio_min.setChecked(true);
    	}

    	timeView.setText(getChangeWord(seekView.getProgress(),u));
        
        seekView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
            	// setProgress(1) calls this listener again with 1, and the label is also set from
            	// the corrected value, so an interval of 0 can never be shown or saved.
            	if(progress == 0){
            		seekBar.setProgress(1);
            		progress = 1;
            	}
            	String u;
            	if(radio_sec.isChecked()){
            		u = "s";
            	}
            	else{
            		u = "m";
            	}
                timeView.setText(getChangeWord(progress,u));
            }
 
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
 
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.play_interval));
        builder.setView(layout);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sp.edit().putInt("span_time_key", seekView.getProgress()).commit();
				String u;
				if(radio_sec.isChecked()){
					u = "s";
				}
				else{
					u = "m";
				}
				sp.edit().putString("change_unit", u).commit();
				setTimeSpanSummary(seekView.getProgress(),u);
			}
		});        
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
        builder.create().show();    
        
	}
	
    private void setTimeSpanSummary(int time,String u) {
	    timespan_pref.SetSummary(getChangeWord(time,u));    
	    timespan_pref.Notify();    
	}
    
    /**
     * Any unit other than "s" is treated as minutes.
     */
    private String getChangeWord(int value, String u){
    	String unit;
    	if(u.equals("s")){
    		unit = getResources().getString(R.string.second);
    	}
    	else{
    		unit = getResources().getString(R.string.minute); 
    	}
    	return String.valueOf(value) + unit  + " " + getResources().getString(R.string.sec_change);
    }
    
	/**
	 * Shows a date picker with the day field hidden, so only a year and a month are chosen. OK
	 * stores the month and checks the item, and Cancel unchecks it. Either way the summary is
	 * refreshed.
	 */
	private void ShowFilterMonthDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    final DatePicker datePicker = new DatePicker(context);
		String ym = sp.getString("filter_month_value", "0");
		// A stored month is "year/month", for example "2014/3"; updateDate counts months from 0.
		if(ym.equals("0") == false){
			int y = Integer.parseInt(ym.split("/")[0]);
			int m = Integer.parseInt(ym.split("/")[1]);
		    datePicker.updateDate(y, m - 1,1);
		}
	    // The day field has no public ID, so it is found through the platform's internal "day" ID
	    // and hidden.
	    int day_id = Resources.getSystem().getIdentifier("day", "id", "android");
	    datePicker.findViewById(day_id).setVisibility(View.GONE);
	    builder.setView(datePicker)
	    .setTitle(context.getString(R.string.filter_month))
	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// getMonth counts from 0, so 1 is added before storing: year 2014 with month 2 is
				// stored as "2014/3".
				sp.edit().putString("filter_month_value", datePicker.getYear() + "/" + (datePicker.getMonth() + 1)).commit();
				filter_month_pref.setChecked(true);
				setFilterMonthSummary();
			}
		}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				filter_month_pref.setChecked(false);
				setFilterMonthSummary();	
			}
		}).create().show();
	    
	}	
	
	/**
	 * Builds the weather dialog from the stored mode (GPS or place name), unit and search word.
	 * The Search button starts a lookup on a new thread. OK stores the choices together with a
	 * keyword: "lat,lon" from the last search in GPS mode, or the typed text in place mode. Cancel
	 * unchecks the item.
	 */
	private void ShowWeatherDialog(){

        LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );  
        final View layout = inflater.inflate(R.layout.weather_setting, (ViewGroup) findViewById(R.id.weather_layout));
        LinearLayout weather_layout = (LinearLayout) layout.findViewById(R.id.weather_setting_layout);
        final RadioGroup weather_search_group = (RadioGroup) layout.findViewById(R.id.weather_search);
        final RadioButton radio_gps = (RadioButton) weather_search_group.findViewById(R.id.radioButton1);
        final RadioButton radio_place = (RadioButton) weather_search_group.findViewById(R.id.radioButton2);
        final Button searchBtn = (Button) weather_layout.findViewById(R.id.search_button);
        final RadioButton radio_celsius = (RadioButton) layout.findViewById(R.id.celsius);
        final RadioButton radio_fahrenheit = (RadioButton) layout.findViewById(R.id.fahrenheit);
        final EditText search_edit = (EditText) layout.findViewById(R.id.search_edit);
        final TextView resultPlace = (TextView) layout.findViewById(R.id.result_place);
        
        boolean isGps = sp.getBoolean("weather_issearch_gps", true);
        String searchResult = sp.getString("weather_search_result", "");
        String search_word = sp.getString("weather_search_word", "London");
        boolean isCelsius = sp.getBoolean("weather_iscelsius", true);
        
        resultPlace.setText(searchResult);
        search_edit.setText(search_word);
        
        if(isGps){
        	radio_gps.setChecked(true);
        	search_edit.setVisibility(View.GONE);
        }
        else{
    		radio_place.setChecked(true);
    		search_edit.setVisibility(View.VISIBLE);
        }
	    if(isCelsius){
	    	radio_celsius.setChecked(true);
	    }
	    else{
	    	radio_fahrenheit.setChecked(true);
	    }
        // The two radio buttons keep the place text field visible only in place-name mode.
        radio_gps.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RadioButton radio = (RadioButton)v;
				if(radio.isChecked()){
		    		search_edit.setVisibility(View.GONE);			
				}
				else{
		    		search_edit.setVisibility(View.VISIBLE);			}
				}			
		});        
        radio_place.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RadioButton radio = (RadioButton)v;
				if(radio.isChecked()){
		    		search_edit.setVisibility(View.VISIBLE);			
				}
				else{
		    		search_edit.setVisibility(View.GONE);			
				}
			}
        	
        });
        searchBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
		    	// Each press replaces weather, and onLocationChanged writes its fix into whichever
		    	// WeatherControl this field holds at that time.
		    	weather = new WeatherControl(me,me);
		        resultPlace.setText(me.getString(R.string.weather_loading));
				new Thread(new Runnable(){
					
		        	@Override
					public void run() {
		        		if(radio_gps.isChecked() == true){
		    			    // Chooses the best enabled provider that gives coarse accuracy at low
		    			    // power. If no provider is enabled, "error" is posted instead.
		    			    final LocationManager mLocationManager = (LocationManager) getSystemService( LOCATION_SERVICE );
		    		        Criteria criteria = new Criteria();
		    		        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		    		        criteria.setPowerRequirement( Criteria.POWER_LOW);
		    		        final String provider = mLocationManager.getBestProvider( criteria, true );

		    		        if ( provider != null ) {
		    		            // 位置情報取得開始
				                handler.post(new Runnable(){
									@Override
									public void run() {
				    		            // Location updates are requested from the main thread
				    		            // through handler, because requestLocationUpdates without
				    		            // a Looper argument needs a thread that has a Looper.
				    		            mLocationManager.requestLocationUpdates( provider, 0, 0, me );
									}
				                });
		    		            
		    		            // Checks every 100 ms until onLocationChanged sets isLocation,
		    		            // then looks up the place for "latitude,longitude" and waits the
		    		            // same way for isLoad.
		    		            while(weather.isLocation == false){
		    		            	try {
										Thread.sleep(100);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
		    		            }
		    		            weather.GetPlace(Double.toString(weather.latitude)+","+Double.toString(weather.lognitude));
	    		            	while(weather.isLoad == false){
	    		            		try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}	
	    		            	}
		    		        }
		    		        else{
				                handler.post(new Runnable(){
									@Override
									public void run() {
		    		            resultPlace.setText("error");
									}
				                });
		    		        }
		        		}
		        		else{
		        			weather.GetPlace(search_edit.getText().toString());
		        			while(weather.isLoad == false){
    		            		try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}	
		        			}
	        			}
		                // View changes are posted back to the main thread. When MyWeater is null,
		                // ErrMsg is shown instead of a place name.
		                handler.post(new Runnable(){
							@Override
							public void run() {
		                		if(weather.MyWeater == null){
		                			resultPlace.setText(weather.ErrMsg);
		                		}
		                		else{
		                			resultPlace.setText(weather.MyWeater.getPlace());
		                		}
							}
		                });
					}
		        }).start();
			}
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.weather_setting));
        builder.setView(layout);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {       
				weather_pref.setChecked(true);	
				sp.edit().putBoolean("weather_issearch_gps", radio_gps.isChecked()).commit();
				sp.edit().putBoolean("weather_iscelsius",  radio_celsius.isChecked()).commit();
				sp.edit().putString("weather_search_word", search_edit.getText().toString()).commit();	
				String keyword ;
				if(radio_gps.isChecked() == true){
					if(weather != null){
						// Uses the coordinates from the most recent search. If no search has been
						// run since this activity was created, weather is null and "0,0" is
						// stored. Example: a fix of 1.5, 2.25 is stored as "1.5,2.25".
						keyword = Double.toString(weather.latitude)+","+Double.toString(weather.lognitude);
					}
					else{
						keyword = "0,0";
					}
				}
				else{
					keyword = search_edit.getText().toString();					
				}
				sp.edit().putString("weather_keyword", keyword).commit();	
				// The stored search result is whatever resultPlace shows when OK is pressed,
				// including a loading or error text if the search has not finished.
				sp.edit().putString("weather_search_result", resultPlace.getText().toString()).commit();	
				setWeatherSummary();
			}
		});        
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {    
				weather_pref.setChecked(false);	
				setWeatherSummary();		
			}
		});
        weatherDialog = builder.create();
        weatherDialog.show();  
        
	}
	/**
	 * Only stores a fix while a search has created weather; fixes arriving before the first search
	 * are dropped. The search needs one fix, so the updates are removed at the first one.
	 */
	@Override
	public void onLocationChanged(Location location) {
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
		if(weather != null){
			weather.latitude = location.getLatitude(); 
			weather.lognitude = location.getLongitude();  
			weather.isLocation = true;
		}	
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onWeatherLoaded(Weather myWeater) {
		
	}
	

	/**
	 * Uses the external cache directory when one is available and storage is mounted, or on
	 * Gingerbread and later when it is not removable. Otherwise it uses internal cache. uniqueName
	 * is then added, so "imageFetcher" becomes "<cache>/imageFetcher".
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static File getCacheDir(Context context, String uniqueName) {
	  final String cachePath;
	  if (context.getExternalCacheDir() != null) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	      if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
	                   || !Environment.isExternalStorageRemovable()){
	        cachePath = context.getExternalCacheDir().getPath();
	      } else {
	        cachePath = context.getCacheDir().getPath();
	      }
	    } else {
	      if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
	        cachePath = context.getExternalCacheDir().getPath();
	      } else {
	        cachePath = context.getCacheDir().getPath();
	      }
	    }
	  } else {
	    
	    cachePath = context.getCacheDir().getPath();
	  }
	  return new File(cachePath + File.separator + uniqueName);
	}
	
	/**
	 * Rotation reaches this method, so the menu's visibility is recomputed for the new shape of
	 * the screen.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        SetMenuFragmentVisile();

	}	
	/**
	 * 画面の向きによってメニューの表示/非表示を切り替える
	 */
	private void SetMenuFragmentVisile(){
        Point size = new Point();
        overrideGetSize(display, size);

        // Only a screen wider than it is tall shows the menu. For example, 1280x800 shows it,
        // while 800x1280 and a square screen hide it.
        if(size.x >size.y){
        	MenuFragmentGroup.setVisibility(View.VISIBLE);
        }
        else{
        	MenuFragmentGroup.setVisibility(View.GONE);        	
        }

	}
	
	   @Override
	    public void onStart() {
	        super.onStart();
	        // Analytics is told the activity has started here and stopped in onStop, so the two
	        // calls stay paired.
	        GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    }
	    
	@Override
	protected void onResume() {
		super.onResume();	
		// Re-reads the current pattern ID, which other code may have changed while this screen was
		// hidden. Then it refreshes the menu visibility and both cache sizes, which can change
		// while a slideshow runs.
		MyPaternID = sp.getString("patern_id", "0");		
		SetMenuFragmentVisile();

		SetCacheSize();
		SetMediaCacheSize();
	}

	/**
	 * Calls Display.getSize through reflection. If the method does not exist, it falls back to the
	 * deprecated getWidth and getHeight. Other reflection errors are only printed, which leaves
	 * size as passed in, (0,0) for a new Point, so the menu is hidden.
	 */
	private void overrideGetSize(Display d,Point size) {
	    try {

	        Class<Display> c = Display.class;
	        Class pointClass = Class.forName("android.graphics.Point");
	 
	        Method newGetSize = c.getMethod("getSize", new Class[] { pointClass });

	        newGetSize.invoke(d, size);

	    } catch (NoSuchMethodException e) {
	        size.x = d.getWidth();
	        size.y = d.getHeight();
	    } catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Inflates the dialog and shows it through the given activity, but reads and writes
	 * "youtube_keyword" through that activity's application context. A null stored value leaves
	 * the field empty. OK saves the text exactly as typed, and Cancel changes nothing.
	 */
	public void ShowYoutubeKeywordDialog(Activity mActivity){
		final Context context = mActivity.getApplicationContext();

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService( LAYOUT_INFLATER_SERVICE );  
        final View layout = inflater.inflate(R.layout.picasa_keyword, (ViewGroup) mActivity.findViewById(R.id.layout_root));
        final EditText editKeyword = (EditText) layout.findViewById(R.id.editKeyword);
        String keyword = PreferenceManager.getDefaultSharedPreferences(context).getString("youtube_keyword", null);  
        editKeyword.setText(keyword);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(context.getResources().getString(R.string.picasa_keyword));
        builder.setIcon(R.drawable.youtube);
        builder.setView(layout);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {       
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);  
				SharedPreferences.Editor editor = settings.edit();  
				editor.putString("youtube_keyword", editKeyword.getText().toString());  
				editor.commit();
			}
		});        
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {     
            		
			}
		});
        builder.create().show();  		
		
	}
	
}
