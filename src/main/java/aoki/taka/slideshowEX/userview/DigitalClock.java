package aoki.taka.slideshowEX.userview;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.Calendar;

/**
 * DigitalClock
 * The time in the Clockopia font, updated every second, with a size that can be set like
 * MyAnalogClock.
 */
public class DigitalClock extends TextView {

	private final static String FORMAT_24 = "kk:mm:ss";
	private final static String FORMAT_12 = "h:mm:ss aa";

	private Calendar mCalendar;
	private Handler mHandler;
	private Runnable mTicker;
	private boolean mTickerStopped = true;

	// the text size of the layout in pixels, the base that SetSize scales
	private float originalSize;

	public DigitalClock(Context context) {
		super(context);
		init(context);
	}

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mCalendar = Calendar.getInstance();
		mHandler = new Handler();
		// Read once here, so repeated SetSize calls scale from the same base and do not compound,
		// e.g. 20px at rate 1.5 gives 30px.
		originalSize = getTextSize();
		Typeface type = Typeface.createFromAsset(context.getAssets(), "Clockopia.ttf");
		setTypeface(type);
		updateTime();
	}

	/**
	 * サイズ設定
	 *
	 * @param rate the text size as a multiple of the layout's size
	 */
	public void SetSize(float rate) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, originalSize * rate);
	}

	private void updateTime() {
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		String format = DateFormat.is24HourFormat(getContext()) ? FORMAT_24 : FORMAT_12;
		setText(DateFormat.format(format, mCalendar));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new ticker is made on each attach; the one from the last attach was removed on detach.
		mTickerStopped = false;
		mTicker = new Runnable() {
			public void run() {
				// Stops a tick that runs after detach, since removeCallbacks cannot stop one
				// already running.
				if (mTickerStopped) return;
				updateTime();
				// the next tick falls on the next whole second
				long now = SystemClock.uptimeMillis();
				// uptimeMillis is the clock postAtTime uses; e.g. now 12345 gives next 13000.
				long next = now + (1000 - now % 1000);
				mHandler.postAtTime(mTicker, next);
			}
		};
		mTicker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTickerStopped = true;
		mHandler.removeCallbacks(mTicker);
	}
}
