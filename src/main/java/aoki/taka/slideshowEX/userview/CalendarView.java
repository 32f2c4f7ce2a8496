/*
 * Draws a vertical month calendar. The constructor builds a zoom button row, a title, a weekday
 * header and a fixed grid of six rows by seven day cells, then calls init to fill that grid for a
 * month at a given scale. Events come from the system calendar provider: CreateLoader builds a
 * CursorLoader over the current month's instances, and SetCalendarData turns a cursor into
 * mEventMap and redraws. SetSize and Refresh always redraw the month of mToday, with the scale
 * clamped to 1.5–3. ViewZoomButton shows the zoom row, and a background countdown thread hides it
 * again.
 */
package aoki.taka.slideshowEX.userview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CalendarContract.Instances;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.main.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CalendarView extends LinearLayout {

  /**
   * Six rows of seven cells fit any month: at most 6 leading blanks plus 31 days is 37 cells,
   * within the 42 available.
   */
  private static final int WEEK_7 = 7;
  private static final int MAX_WEEK = 6;

  /**
   * There is one countdown thread at a time, and ViewZoomButton starts a new one only when this
   * one is absent or finished.
   */
  private Thread BtnViewThread;
  /**
   * The Handler binds to the looper of the thread that constructs the view; background threads
   * post all view changes through it.
   */
  private Handler handler = new Handler();

  private Context context;
  private LinearLayout zoom;
  
  /**
   * Each key is a day of the month taken from Event.getDay, and its list holds the events starting
   * that day in cursor order; a list exists only once an event has been added to it.
   */
  private SparseArray<List<Event>> mEventMap = new SparseArray<List<Event>>();

  private TextView mTitle;
  private LinearLayout mWeekLayout;
  private ArrayList<LinearLayout> mWeeks;

  private Calendar mToday;

  private int padding;
  private int paddintT;

  public int todayColor = Color.RED;
  public int todayBackgroundColor = Color.DKGRAY;
  public int defaultBackgroundColor = Color.TRANSPARENT;
  public float titleFontPx;
  /**
   * The value goes to the single-argument setTextSize, which reads it as scaled sp, not pixels.
   */
  public float dayFontPx = 12;
  /**
   * Stays 0 until SetSize runs, because the constructor calls init with 1.0 directly. The first
   * zoom press still ends at 1.5, because SetSize clamps the value.
   */
  public float mySize;
  /**
   * Calendar weekday constant for the first column; with SUNDAY (1), Sunday is the leftmost
   * column.
   */
  public int beginningWeek = Calendar.SUNDAY;

  public  int defaultColor;
  private String mFormat = this.getResources().getString(R.string.format_time);
  /**
   * Seconds left before the zoom row hides, where 0 means hidden; a zoom button press resets it to
   * 3 and so extends a running countdown.
   */
  private int btnViewtime = 0;
  public  MainActivity mainActivity;
  public  ImageView UpBtn;
  public  ImageView DownBtn;
  public  boolean isShowInfo = false;
  /**
   * Read once when the view is built; it decides whether Refresh restarts the event loader.
   */
  private boolean isGoogleCalendar;


  public CalendarView(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.context = context;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);  
	isGoogleCalendar = prefs.getBoolean("google_calendar_key", false);

    new SimpleDateFormat(mFormat);

    this.setOrientation(LinearLayout.VERTICAL);

    mWeeks = new ArrayList<LinearLayout>();

    //余白の設定
    float density = context.getResources().getDisplayMetrics().density;
    // Converts to pixels by truncation; at density 1.5, 3dp becomes 4px and 5dp becomes 7px.
    padding = (int) (3 * density);
    paddintT = (int) (5 * density);
    
    //初期化
    titleFontPx = 16;
    mToday = Calendar.getInstance();
    mTitle = new TextView(context);
    mTitle.setGravity(Gravity.CENTER_HORIZONTAL);
    //TEXTをClockopiaに変更し、Boldにする
    Typeface type = Typeface.createFromAsset(context.getAssets(), "Clockopia.ttf");
    type = Typeface.create(type, Typeface.BOLD);
    mTitle.setTypeface(type);
    // This placeholder is replaced by the month title when init runs at the end of the
    // constructor.
    mTitle.setText("DEBUG");
    mTitle.setPadding(0, paddintT, 0, paddintT);

    zoom = new LinearLayout(context);
    zoom.setOrientation(HORIZONTAL);
    zoom.setGravity(Gravity.CENTER_HORIZONTAL);
	UpBtn = new ImageView(context);
	DownBtn = new ImageView(context);
	UpBtn.setImageResource(android.R.drawable.btn_plus);
	DownBtn.setImageResource(android.R.drawable.btn_minus);
	DownBtn.setPadding(0, 0, 30, 0);
	zoom.addView(DownBtn);
	zoom.addView(UpBtn);
    // The zoom row stays hidden until ViewZoomButton fades it in.
    zoom.setVisibility(View.GONE);
    
    //カレンダーサイズ拡大縮小用ボタンの設定
    UpBtn.setOnTouchListener(new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			boolean Consume = false;
			// On release, the scale rises by 0.5 up to 3 and the row is redrawn. For any other
			// action on this button the listener returns true, because a view only receives the
			// later ACTION_UP if it consumed the ACTION_DOWN.
			if(event.getAction() == MotionEvent.ACTION_UP && v == UpBtn){
				 // For example, 2.5 becomes 3.0, and 3.0 stays at 3.
				 mySize += 0.5;
			     if(mySize > 3) mySize = 3;
			     btnViewtime = 3;
			     SetSize(mySize);
			}else if(v == UpBtn){
				Consume = true;
			}
			return Consume;
		}    	
    });
    DownBtn.setOnTouchListener(new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			boolean Consume = false;
			if(event.getAction() == MotionEvent.ACTION_UP && v == DownBtn){
				 // For example, 2.0 becomes 1.5, and 1.5 would become 1.0 but is clamped back to
				 // 1.5.
				 mySize -= 0.5;
			     if(mySize < 1.5) mySize = 1.5f;
			     btnViewtime = 3;
			     SetSize(mySize);
			}else if (v == DownBtn){
				Consume = true;
			}
			return Consume;
		}    	
    });
    
    addView(zoom, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    addView(mTitle, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    // Captured before any cell is coloured, so init can reset cells that are not today to the
    // theme's normal text color.
    defaultColor = mTitle.getTextColors().getDefaultColor();

    mWeekLayout = new LinearLayout(context);

    //曜日の設定
    Calendar cal = Calendar.getInstance();
    // Moves to that weekday within the current week; stepping one day per column then gives the
    // seven abbreviated names in column order.
    cal.set(Calendar.DAY_OF_WEEK, beginningWeek);
    SimpleDateFormat wdformat = new SimpleDateFormat("E");
    for (int j = 0; j < WEEK_7; j++) {
      TextView dayOfWeek = new TextView(context);

      dayOfWeek.setText(wdformat.format(cal.getTime()));
      dayOfWeek.setGravity(Gravity.CENTER_HORIZONTAL);
      dayOfWeek.setPadding(padding, 5, padding, 5);

      LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
      lp.weight = 1;
      mWeekLayout.addView(dayOfWeek, lp);

      cal.add(Calendar.DAY_OF_MONTH, 1);
    }

    addView(mWeekLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

    //日付の設定
    for (int i = 0; i < MAX_WEEK; i++) {
      LinearLayout weekly = new LinearLayout(context);
      mWeeks.add(weekly);
      for (int j = 0; j < WEEK_7; j++) {
        TextView dayView = new TextView(context);

        // These numbers 1 to 42 are placeholders; init overwrites every cell.
        dayView.setText(String.valueOf((i * WEEK_7) + (j + 1)));
        dayView.setGravity(Gravity.RIGHT);
        dayView.setTextScaleX(0.8f);
        dayView.setPadding(padding, 5, padding, 5);
    	Typeface dayTypeface = Typeface.createFromAsset(context.getAssets(), "Clockopia.ttf");
    	dayTypeface = Typeface.create(dayTypeface, Typeface.NORMAL);
    	dayView.setTypeface(dayTypeface);

    	LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lp.weight = 1;

        weekly.addView(dayView, lp);
      }
      addView(weekly, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    //セット
    this.init(mToday.get(Calendar.YEAR), mToday.get(Calendar.MONTH),1.0f);
  }

  private String getTitle(Date time) {
    String format = mTitle.getContext().getString(R.string.format_month_year);
    SimpleDateFormat sdf = new SimpleDateFormat(format);
    return sdf.format(time);
  }

  /**
   * init relabels and resizes the existing cells and creates no new views. Leading and trailing
   * cells are blanked and lose their touch listener. Day cells get today's highlight and an event
   * mark from mEventMap, which is keyed only by day number.
   */
  public void init(int year, int month, float times) {


    Calendar cal = Calendar.getInstance();

    // clear() zeroes every field first, so only year, month and day 1 decide the date the title
    // and offset come from.
    cal.clear();
    cal.set(Calendar.YEAR, year);
    cal.set(Calendar.MONTH, month);
    cal.set(Calendar.DAY_OF_MONTH, 1);

    int today_year = mToday.get(Calendar.YEAR);
    int today_month = mToday.get(Calendar.MONTH);
    int today_day   = mToday.get(Calendar.DAY_OF_MONTH);

    // For example, titleFontPx 16 at scale 1.5 gives a title size of 24.
    mTitle.setTextSize(titleFontPx * times);
    mTitle.setText(getTitle(cal.getTime()));

    Calendar dumyCal = Calendar.getInstance();
    dumyCal.set(Calendar.DAY_OF_WEEK, beginningWeek);
    SimpleDateFormat wdformat = new SimpleDateFormat("E");
    for (int j = 0; j < WEEK_7; j++) {
      TextView dayOfWeek = (TextView)mWeekLayout.getChildAt(j);
      dayOfWeek.setText(wdformat.format(dumyCal.getTime()));
      dayOfWeek.setTextSize(dayFontPx * times);
      dumyCal.add(Calendar.DAY_OF_MONTH, 1);
    }

    // off becomes the number of blank cells before the 1st. With SUNDAY (1) as the first column
    // and the 1st on a Wednesday (4), off is 3. With MONDAY (2) as the first column and the 1st on
    // a Sunday (1), off is 1 - 2 + 7 = 6.
    int off = cal.get(Calendar.DAY_OF_WEEK);

    if (beginningWeek > off){
    	off = (off - beginningWeek + WEEK_7);
    }else{
    	off = (off - beginningWeek);
    }

    int maxday = cal.getActualMaximum(Calendar.DATE);

    int count = 1;
    for (int i = 0; i < MAX_WEEK; i++) {
      LinearLayout weeks = mWeeks.get(i);
      // Each row's background is reset on every call, so only the row holding today is painted
      // with todayBackgroundColor.
      weeks.setBackgroundColor(defaultBackgroundColor);
      

      for (int j = 0; j < WEEK_7; j++) {
        TextView dayView = (TextView)weeks.getChildAt(j);
        dayView.setTextSize(dayFontPx * times);
        dayView.setPadding(padding, 5, padding, 5);
    	Typeface dayTypeface = Typeface.createFromAsset(context.getAssets(), "Clockopia.ttf");
    	dayTypeface = Typeface.create(dayTypeface, Typeface.NORMAL);
    	dayView.setTypeface(dayTypeface);

    	//日付けのセット
        if (i == 0 && off > 0) {
          dayView.setText(" ");
          dayView.setBackgroundResource(0);
          dayView.setOnTouchListener(null);
          off--;
        }
        else {
          if (count <= maxday) {
            dayView.setText(String.valueOf(count));
        	// Today is highlighted only when the year and month shown are those of mToday.
        	if(today_year == year && today_month == month && today_day == count){
        		dayView.setTextColor(todayColor);
        		weeks.setBackgroundColor(todayBackgroundColor);
        	}else{
        		dayView.setTextColor(defaultColor);
        	}
            dayView.setGravity(Gravity.CENTER_HORIZONTAL);
            
            // An event cell shows a mark. ACTION_DOWN swaps in the pressed mark, shows the toast,
            // and has a thread restore the mark through the handler after one second. Returning
            // false means this listener gets no later actions of the same gesture.
            if(mEventMap.get(count) != null){
            	final List<Event> list = mEventMap.get(count);
            	dayView.setBackgroundResource(R.drawable.calendar_mark);
            	dayView.setOnTouchListener(new View.OnTouchListener() {
            	    @Override
            	    public boolean onTouch(final View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundResource(R.drawable.calendar_mark_push);
						ShowInfo(list);
						new Thread(new Runnable() {
							public void run() {
								try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
								handler.post(new Runnable() {
									public void run() {
										v.setBackgroundResource(R.drawable.calendar_mark);
	            	    				}
	            	    			});
							}            	
						}).start();
					}
					return false;
            	    }
            	});
            }
            else{
            	dayView.setBackgroundResource(0);
            	dayView.setOnTouchListener(new View.OnTouchListener() {
            		@Override
            		public boolean onTouch(View v, MotionEvent event) {
            				return false;
            		}
            	});
            }
            // count advances only on real day cells, so it runs from 1 to maxday across the grid.
            count++;
          }
          else {//他の月
            dayView.setText(" ");
            dayView.setBackgroundResource(0);
            dayView.setOnTouchListener(null);
          }
        }
      }
    }
    this.invalidate(); // calendarView自身を再描画させるメソッド
  }
  /**
   * Clamps the scale to 1.5–3, stores it and redraws mToday's month; for example, 4 becomes 3 and
   * 0 becomes 1.5.
   */
  public void SetSize(float times){

    if(times < 1.5) times = 1.5f;
    if(times > 3) times = 3;
    mySize = times;

    init(mToday.get(Calendar.YEAR), mToday.get(Calendar.MONTH), times);
  }
  
  /**
   * Re-reads the clock so a new day or month shows, then redraws. When the preference is on, it
   * restarts loader 0 with mainActivity as its callbacks, so mainActivity must be assigned before
   * this runs.
   */
  public void Refresh(){
	  mToday = Calendar.getInstance();
	  SetSize(mySize);
	  if(isGoogleCalendar)
		  mainActivity.getSupportLoaderManager().restartLoader(0, null, mainActivity);
  }

  /**
   * The message is built on the handler thread: the date of the first event's start, then one line
   * per event. Lists taken from mEventMap are never empty, so get(0) has an element.
   */
  private void ShowInfo(final List<Event> list){
	isShowInfo  = true;
	handler.post(new Runnable() {
		public void run() {
			Time time = list.get(0).StartTime;
			String msg = DateUtils.formatDateTime(context, time.toMillis(true), DateUtils.FORMAT_SHOW_DATE);
			for(Event e : list){
				msg += "\n" + e.getMessage();
			}
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		}
	});
  }
  
  /**
   * Fades in only when the row is hidden, then resets the countdown to 3. A new thread starts only
   * if none is alive, so repeated calls extend one countdown. For example, a call at 0s and a
   * button press at 2s hide the row at about 5s. The thread ticks once a second until 0 and then
   * posts the fade-out.
   */
  public void ViewZoomButton() {
	if(btnViewtime == 0){ 
	   	AlphaAnimation fadein = new AlphaAnimation(0f,1f);
	   	zoom.setVisibility(View.VISIBLE);
	   	zoom.startAnimation(fadein);
	}
	btnViewtime = 3;
	if(BtnViewThread == null || !BtnViewThread.isAlive()){
		BtnViewThread = new Thread(new Runnable() {
		    public void run() {
		    	while(btnViewtime > 0){
		    		try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
		    		btnViewtime--;
		    	}
		    	btnViewtime = 0;
		    	handler.post(new Runnable() {
		    		public void run() {
		    		   	AlphaAnimation fadeout = new AlphaAnimation(1f,0f);
		    			zoom.setVisibility(View.GONE);
						zoom.startAnimation(fadeout);
		    		}
		    	});
		    }
		});
		BtnViewThread.start();
	}
  }
  
  @SuppressLint("InlinedApi")
  public CursorLoader CreateLoader(int id, Bundle args, FragmentActivity activity){
		// 月として表示する初めと最後の日取得
		Uri baseUri;
		String[] INSTANCE_PROJECTION;
		String SORT_ORDER;
		
		// The query covers from Julian day 1 to the last day of mToday's month.
		Time start = new Time("UTC");
        start.allDay = true;
        start.year = mToday.get(Calendar.YEAR);
        start.month = mToday.get(Calendar.MONTH);
        start.monthDay = 1;
        start.hour = 0;
        start.minute = 0;
        start.second = 0;
        // startDay is the Julian day of the 1st of mToday's month, computed with a zero GMT offset
        // to match the UTC Time.
        int startDay = Time.getJulianDay(start.toMillis(true), 0);
        // The range ends on the month's last day; for February in a leap year this is 29.
        start.monthDay = mToday.getActualMaximum(Calendar.DAY_OF_MONTH);
        int endDay = Time.getJulianDay(start.toMillis(true), 0);
		
  		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
  	  		baseUri = Instances.CONTENT_BY_DAY_URI;
  	  		// SetCalendarData reads these columns by position (2 begin, 3 end, 4 title, 5 colour),
  	  		// so their order must not change.
  	  		INSTANCE_PROJECTION = new String[] {
  	  	            Instances._ID,
  	  	            Instances.EVENT_ID,
  	  	            Instances.BEGIN,
  	  	            Instances.END,
  	  	            Instances.TITLE,
  	  	            "calendar_color_index"
  	  			};
  	  		// Events are sorted by begin ascending, then by later end first, then by title; this
  	  		// is the order lines appear in a day's toast.
  	  		SORT_ORDER = Instances.BEGIN + " ASC, " + Instances.END + " DESC, " + Instances.TITLE +" ASC";
  		}else{
  	  		baseUri = Uri.parse("content://com.android.calendar/instances/whenbyday");
  	  		INSTANCE_PROJECTION = new String[] {
  	  	            "_id",
  	  	            "event_id",
  	  	            "begin",
  	  	            "end",
  	  	            "title",
  	  	            "calendar_color_key"
  	  			};
  	  		SORT_ORDER = "begin ASC, end DESC, title ASC";
  		}
		// A null selection returns every instance in the day range.
		String SELECTION = null; // 条件を絞りたい場合はこれ、nullで無制限
		String[] SELECTION_ARGS = null; 
		// 検索して、Cursorを返す
		Uri builtUri = buildQueryUri(startDay, endDay, baseUri);
		return new CursorLoader(context, builtUri, INSTANCE_PROJECTION, SELECTION, SELECTION_ARGS, SORT_ORDER);	    
  }
  
  /**
   * Rebuilds mEventMap from scratch. Each row's column 0 starts a new Event, and column 5 files
   * that Event under its start day. Begin and end are converted to Time in the default zone, so
   * the day key is the local day. An exception in one column is swallowed and the loop goes on to
   * the next column.
   */
  public void SetCalendarData(Cursor cursor){
      mEventMap = new SparseArray<List<Event>>();
      Event event = null;
	  cursor.moveToFirst();
  		do{
			for(int i = 0; i < cursor.getColumnCount(); i++){
				try{
					if(i == 0){
						event = new Event();
					}else if(i == 2){
						Time t = new Time();
						t.allDay = true;
						t.set(cursor.getLong(i));
						event.StartTime = t;
					}else if(i == 3){
						Time t = new Time();
						t.allDay = true;
						t.set(cursor.getLong(i));
						event.EndTime = t; 
					}else if(i == 4){
						event.Title = cursor.getString(i);
					}else if(i == 5){
						event.Color = cursor.getString(i);
			            if (mEventMap.get(event.getDay()) == null){
			                List<Event> list = new ArrayList<Event>();
			                mEventMap.put(event.getDay(), list);
			            }
			            mEventMap.get(event.getDay()).add(event);
			        }
				}catch(Exception e){}
			}	
  		}while(cursor.moveToNext());
  		// Redraws through SetSize, so the stored scale is clamped before use.
  		SetSize(mySize);
  }
  
  /**
   * Appends the range as a path; for example, startDay 100 and endDay 130 give base/100/130.
   */
  private Uri buildQueryUri(int startDay, int endDay, Uri baseUri) {
	    return Uri.withAppendedPath(baseUri, startDay + "/" + endDay);
	}

  /**
   * Drops the view references, so init and anything that calls it (SetSize, Refresh,
   * SetCalendarData) must not run afterwards.
   */
  public void Release(){
	  mToday = null;
	  mWeeks = null;
	  mWeekLayout = null;
	  mTitle = null;
  }
  
  /**
   * スケジュールデータを格納するクラス
   */
  private class Event {
      public Time StartTime;
      public Time EndTime;
      public String Title;
      public String Color;
      /**
       * Gives the local day of the month of the start time; this is the key the event is filed
       * under in mEventMap.
       */
      public int getDay(){
          return StartTime.monthDay;
      }
      /**
       * Gives the formatted start time, then " : ", then the title, as one toast line.
       */
      public String getMessage(){
          String str = DateUtils.formatDateTime(context, StartTime.toMillis(true), DateUtils.FORMAT_SHOW_TIME);
          return str + " : " + Title;
      }
  }
}
