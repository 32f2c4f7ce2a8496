package aoki.taka.slideshowEX;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

/**
 * 開始・終了時刻のアラーム
 * Sends the given action to PowerConnectReceiver at the next hour:minute. Intents of the same
 * action are equal, so setting an action again replaces its earlier alarm.
 */
public class MyAlarm {
	private Context context;

	public MyAlarm(Context _context) {
		context = _context;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void SetAlarm(String action, int hour, int minute) {
		Intent intent = new Intent(context, PowerConnectReceiver.class);
		intent.setAction(action);
		// Request code 0 and flags 0 give the same PendingIntent for the same action, so the new
		// alarm replaces the old one.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);

		// 次の hour:minute (今日の時刻を過ぎていれば明日)
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// A time equal to now counts as past. For example, at 07:30 asking for 07:00 gives 07:00
		// tomorrow.
		if (!cal.after(now)) {
			// Adding a day rolls over month and year ends.
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// From KitKat, set may be delayed and batched. setExact keeps the set time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pending);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pending);
		}
	}
}
