/*
 * Background service behind the home-screen slideshow widget: each start intent carries a widget
 * ID and an action, and the service works out which of the numbered patterns that widget now
 * shows, redraws it and stops. Play and setting first load the shown pattern into the default
 * preferences through SharedManager, then open MainActivity or Setting. Next and prev only step
 * the pattern number, and bgm flips that pattern's music flag. set fills the one shared
 * RemoteViews from per-pattern preference keys and the disk thumbnail cache, then SetPendingIntent
 * wires the buttons back to this service and pushes the views. Each widget's current pattern is
 * kept under patern_widget_ID plus the widget ID.
 */
package aoki.taka.slideshowEX;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import aoki.taka.slideshowEX.main.MainActivity;
import aoki.taka.slideshowEX.setting.Setting;

import com.uphyca.imageloadlib.DiskLruCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyWidgetService extends Service {
    /**
     * Highest pattern number; patterns run from 1 to MAX_PATERN, and NEXT and PREV wrap around at
     * both ends.
     */
    public static int MAX_PATERN = 6;

    public static String START_ACTION =
            "aoki.taka.slideshowEX.action.start";
    /**
     * PLAY through BGM are the actions SetPendingIntent puts on the widget buttons and that
     * onStart matches to choose what to do.
     */
    public static String PLAY_ACTION =
            "aoki.taka.slideshowEX.action.play";
    public static String NEXT_ACTION =
            "aoki.taka.slideshowEX.action.next";
    public static String PREV_ACTION =
            "aoki.taka.slideshowEX.action.prev";
    public static String SETTING_ACTION=
            "aoki.taka.slideshowEX.action.setting";
    public static String BGM_ACTION=
            "aoki.taka.slideshowEX.action.bgm";

    private SharedPreferences defaultSP;
    private DiskLruCache mImageCache;
    /**
     * One RemoteViews is reused for every widget; set overwrites all its variable parts before
     * each push, so running set before SetPendingIntent keeps one widget's content out of
     * another's.
     */
    private RemoteViews remoteViews;
    /**
     * Widget IDs seen by this service instance, with no duplicates; onConfigurationChanged redraws
     * exactly these.
     */
    private List<Integer> mIdList;
    private AppWidgetManager mAppWidgetManager;
    /**
     * Last orientation seen; it starts at 0, so the first configuration change with a real
     * orientation triggers a redraw.
     */
    private int mOrientation;
    private SharedManager mSharedManager;
    private Context context;

    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId){
        super.onStart(intent,startId);
        if(intent != null){
            // Without extras the ID stays 0, which is AppWidgetManager.INVALID_APPWIDGET_ID, so
            // such intents skip all the work below.
            int MyAppWidgetId = 0;
            context = getApplicationContext();
            defaultSP = PreferenceManager.getDefaultSharedPreferences(context);

            Bundle extras = intent.getExtras();
            if (extras!=null)
                MyAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID)   ;

            if(MyAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID){
                if(mIdList == null)
                    mIdList = new ArrayList<>();

                if(mIdList.indexOf(Integer.valueOf(MyAppWidgetId)) == -1)
                    mIdList.add(MyAppWidgetId);

                // Opened once per service instance with a size limit of 1024 * 1024 * 100 =
                // 104857600 bytes; set reads thumbnails from it and is reached only after this
                // block has run.
                if(mImageCache == null){
                    File cacheDir = Setting.getCacheDir(this, MainActivity.DISK_CACHE_SUBDIR);
                    mImageCache = DiskLruCache.openCache(this, cacheDir, 1024 * 1024 * 100);
                }

                if(remoteViews == null)
                    remoteViews = new RemoteViews(this.getPackageName(), R.layout.widget);

                // A widget with no stored pattern starts on pattern 1.
                int PaternID = defaultSP.getInt("patern_widget_ID" + MyAppWidgetId, 1);
                String action = intent.getAction();
                // The music flag is read before any step, so PLAY and SETTING load the flag of the
                // pattern currently shown.
                boolean isBgm = defaultSP.getBoolean("patern_bgm" + PaternID, false);

                // The shown pattern is loaded into the default preferences before MainActivity
                // opens, so the slideshow starts with its settings; NEW_TASK is needed to start an
                // activity from a service.
                if (PLAY_ACTION.equals(action)) {
                    Load(PaternID, isBgm);
                    Intent playIntent = new Intent(
                            getApplicationContext(),
                            MainActivity.class);
                    playIntent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(playIntent);
                }else if(NEXT_ACTION.equals(action)){
                    // Steps forward with wraparound: 3 becomes 4, 6 becomes 1.
                    PaternID = PaternID + 1 > MAX_PATERN ? 1 : PaternID + 1;
                }else if(PREV_ACTION.equals(action)){
                    // Steps back with wraparound: 4 becomes 3, 1 becomes 6.
                    PaternID = PaternID - 1 < 1 ? MAX_PATERN : PaternID - 1;
                }else if(SETTING_ACTION.equals(action)){
                    Load(PaternID, isBgm);
                    Intent settingIntent = new Intent(
                            getApplicationContext(),
                            Setting.class);
                    settingIntent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(settingIntent);
                }else if(BGM_ACTION.equals(action)){
                    // Flips the stored flag; set below reads it back, so the checkbox shows the
                    // new state.
                    defaultSP.edit()
                            .putBoolean("patern_bgm" + PaternID, !isBgm)
                            .commit();
                }
                set(PaternID);

                // The buttons are wired and the widget pushed only after set has filled the views;
                // the possibly stepped pattern is then stored for this widget, so the next tap
                // continues from it.
                SetPendingIntent(MyAppWidgetId);
                defaultSP.edit()
                        .putInt("patern_widget_ID" + MyAppWidgetId, PaternID)
                        .commit();

                // Asks the system to stop this service once the single action is handled.
                context.stopService(intent);
            }
        }
    }

    /**
     * Makes the pattern active: SharedManager.Load copies its saved file over the default
     * preferences, patern_id and playbgm_key record the choice, and QuickSave writes the defaults
     * back into that pattern when auto-save is on. IDs of 0 or below do nothing.
     */
    private void Load(int PaternID, boolean isBgm){
        if(mSharedManager == null)
            mSharedManager = new SharedManager(this.context);

        if(PaternID > 0) {
            String strPaternID = String.valueOf(PaternID);
            mSharedManager.Load(strPaternID);

            defaultSP.edit().putString("patern_id", strPaternID).commit();
            defaultSP.edit().putBoolean("playbgm_key", isBgm).commit();
            mSharedManager.QuickSave(String.valueOf(PaternID));
        }
    }

    /**
     * Synchronized so pushes of the shared RemoteViews do not overlap; the manager is fetched on
     * first use.
     */
    synchronized private void UpdateWidget(int id){
        if(mAppWidgetManager == null)
            mAppWidgetManager = AppWidgetManager.getInstance(this);

        mAppWidgetManager.updateAppWidget(id, remoteViews);
    }

    /**
     * Renders one pattern from the per-pattern keys that SharedManager.Save writes. ID 0 shows the
     * current settings instead, reading last_thumbkey and image_folder_title.
     */
    private void set(int PaternID){
        if(remoteViews == null)
            remoteViews = new RemoteViews(this.getPackageName(), R.layout.widget);

        String PaternIconName = defaultSP.getString("patern_icon_name" + PaternID, "folder");
        // The icon name is resolved to a drawable ID at run time; a name with no matching drawable
        // gives 0.
        int IconId = context.getResources().getIdentifier(
                PaternIconName, "drawable", context.getPackageName());
        remoteViews.setImageViewResource(R.id.title_image, IconId);

        boolean isBgm = defaultSP.getBoolean("patern_bgm" + PaternID, false);

        if(isBgm)
            remoteViews.setImageViewResource(
                    R.id.bgm_check, android.R.drawable.checkbox_on_background);
        else
            remoteViews.setImageViewResource(
                    R.id.bgm_check, android.R.drawable.checkbox_off_background);

        // Example: patern_count 3 and patern_pages 10 give the text PAGE 3/10.
        String PaternCount = "PAGE " + defaultSP.getInt("patern_count" + PaternID, 0)
                + "/" + defaultSP.getInt("patern_pages" + PaternID, 0);
        remoteViews.setTextViewText(R.id.pages, PaternCount);

        String PaternThumbKey;
        String PaternText;
        String PaternNo;

        if(PaternID == 0){
            PaternThumbKey = defaultSP.getString("last_thumbkey", null);
            PaternText = defaultSP.getString("image_folder_title","");
            PaternNo = context.getString(R.string.now_setting);
        }else {
            PaternThumbKey = defaultSP.getString("patern_thumbkey" + PaternID, null);
            PaternText = defaultSP.getString("patern_title" + PaternID,
                    context.getResources().getString(R.string.not_patern));
            PaternNo = context.getString(R.string.setting) + PaternID;
        }

        if(PaternThumbKey != null) {
            // The key is hashed before the cache lookup; a cache miss shows the gallery icon, and
            // a pattern with no thumbnail key shows the preferences icon.
            PaternThumbKey = StaticFunction.hashKeyForDisk(PaternThumbKey);

            Bitmap thumb = mImageCache.get(PaternThumbKey);
            if(thumb != null)
                remoteViews.setImageViewBitmap(R.id.widget_image, thumb);
            else
                remoteViews.setImageViewResource(
                        R.id.widget_image, android.R.drawable.ic_menu_gallery);
        }else{
            remoteViews.setImageViewResource(
                    R.id.widget_image, android.R.drawable.ic_menu_preferences);
        }

        remoteViews.setTextViewText(R.id.widget_no, PaternNo);
        remoteViews.setTextViewText(R.id.widget_title, PaternText);
    }

    /**
     * Points each button at this service with its own action and this widget's ID, then pushes the
     * views; this is the only path that calls UpdateWidget.
     */
    private void SetPendingIntent(int MyAppWidgetId){
        SetPendingIntent(
                R.id.imagePlay,
                PLAY_ACTION, MyAppWidgetId);
        SetPendingIntent(
                R.id.imageNext,
                NEXT_ACTION, MyAppWidgetId);
        SetPendingIntent(
                R.id.imagePrev,
                PREV_ACTION, MyAppWidgetId);
        SetPendingIntent(
                R.id.widget_image,
                SETTING_ACTION, MyAppWidgetId);
        SetPendingIntent(
                R.id.bgm,
                BGM_ACTION, MyAppWidgetId);

        UpdateWidget(MyAppWidgetId);
    }

    private void SetPendingIntent(int id, String action, int MyAppWidgetId){
        Intent mIntent = new Intent(context, MyWidgetService.class);
        mIntent.setAction(action);
        mIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, MyAppWidgetId);

        // The request code is the widget ID and each button has its own action, so every widget
        // and button gets a separate PendingIntent.
        PendingIntent pintent =
                PendingIntent.getService(
                        context,
                        MyAppWidgetId,
                        mIntent,
                        0);
        remoteViews.setOnClickPendingIntent(id, pintent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 何かの設定が変わった時
        int orientation = newConfig.orientation;
        // Redraws every known widget when the orientation changes.
        if(orientation != mOrientation) {
            mOrientation = orientation;
            if (mIdList != null) {
                for (int id : mIdList) {
                    // The default here is 0, unlike 1 in onStart, so a widget with no stored
                    // pattern shows the current settings.
                    int PaternID = defaultSP.getInt("patern_widget_ID" + id, 0);
                    set(PaternID);
                    SetPendingIntent(id);
                }
            }
        }
    }
}
