/*
 * Checks that PowerConnectReceiver starts and finishes MainActivity on charger events and on the
 * start and end alarms that the Setting screen schedules. Setup writes one JPEG into a temporary
 * folder, points the internal target at it and calls Host.bindStreamer; Host.release follows after
 * each test. Robolectric only records started activities, so show() builds MainActivity from the
 * recorded intent, which lets the tests check isFinishing on that instance.
 */
package aoki.taka.slideshowEX;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import aoki.taka.slideshowEX.main.MainActivity;
import aoki.taka.slideshowEX.setting.Setting;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PowerConnectReceiverTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

	@Before public void folder() throws Exception {
		File dir = tmp.newFolder("pics");
		Host.jpeg(dir, "a.jpg", Color.RED);
		sp.edit().putString("target_key", "INTERNAL")
				.putString("image_dir_key", dir.getPath() + "\tpics\tfolder\ttrue")
				.putBoolean("showagain", true).putBoolean("evalution", true).commit();
		Host.bindStreamer();
	}

	@After public void release() { Host.release(); }

	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		// Idling runs the receiver and whatever it posts before the test looks at started
		// activities.
		ShadowLooper.idleMainLooper();
	}

	/** The show the receiver started, as the system starts it from the receiver's intent. */
	private MainActivity show() {
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, start).setup().get();
	}

	@Test
	public void powerStartsAndEndsShow() {
		send(Intent.ACTION_POWER_CONNECTED);
		// With power_on_key unset, a charger connect starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		sp.edit().putBoolean("power_on_key", true).commit();
		send(Intent.ACTION_POWER_CONNECTED);
		MainActivity a = show();
		sp.edit().putBoolean("power_on_key", false).commit();
		send(Intent.ACTION_POWER_DISCONNECTED);
		// A disconnect while power_on_key is off leaves the show running; the same event with it
		// on finishes it.
		assertFalse(a.isFinishing());
		sp.edit().putBoolean("power_on_key", true).commit();
		send(Intent.ACTION_POWER_DISCONNECTED);
		assertTrue(a.isFinishing());
	}

	private ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager am, String action) {
		// Matches alarms by the action saved in each PendingIntent and asserts that the match
		// targets PowerConnectReceiver; returns null when no alarm has that action.
		for (ShadowAlarmManager.ScheduledAlarm s : am.getScheduledAlarms())
			if (action.equals(shadowOf(s.operation).getSavedIntent().getAction())) {
				assertEquals(PowerConnectReceiver.class.getName(),
						shadowOf(s.operation).getSavedIntent().getComponent().getClassName());
				return s;
			}
		return null;
	}

	@Test
	public void startAlarmScheduledAndFires() {
		// the start time is this minute, just begun (as when its alarm goes off): next is tomorrow's;
		// the end time is two minutes on: next is that one
		Calendar now = Calendar.getInstance(), end = Calendar.getInstance();
		end.add(Calendar.MINUTE, 2);
		sp.edit().putBoolean("starttime_key", true)
				.putInt("start_h", now.get(Calendar.HOUR_OF_DAY)).putInt("start_m", now.get(Calendar.MINUTE))
				.putBoolean("endtime_key", true)
				.putInt("end_h", end.get(Calendar.HOUR_OF_DAY)).putInt("end_m", end.get(Calendar.MINUTE)).commit();
		// The alarms are read only after Setting has been set up and paused with the start and end
		// times stored.
		Robolectric.buildActivity(Setting.class).setup().pause();
		ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm start = alarm(am, PowerConnectReceiver.ALARM_START);
		ShadowAlarmManager.ScheduledAlarm finish = alarm(am, PowerConnectReceiver.ALARM_FINISH);
		long t = now.getTimeInMillis();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(start.triggerAtTime);
		// The start trigger keeps the stored local time. For example, a start stored as 14:05
		// gives a trigger whose hour and minute are 14 and 5 again.
		assertEquals(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE),
				at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		// The start minute has already begun, so the trigger falls on the next day, between 22 and
		// 25 hours after now.
		assertTrue(start.triggerAtTime > t + 22 * 3600000L && start.triggerAtTime <= t + 25 * 3600000L);
		// The end minute, two minutes on, is still ahead today, so it fires at most 120000 ms
		// after now.
		assertTrue(finish.triggerAtTime > t && finish.triggerAtTime <= t + 120000);
		// Exactly the start and end alarms exist, with no duplicates.
		assertEquals(2, am.getScheduledAlarms().size());

		am.fireAlarm(start);
		ShadowLooper.idleMainLooper();
		MainActivity a = show();
		// Firing the start alarm leaves a start alarm with the same trigger time, tomorrow's,
		// scheduled again.
		assertEquals(start.triggerAtTime, alarm(am, PowerConnectReceiver.ALARM_START).triggerAtTime);
		am.fireAlarm(finish);
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		// After the finish alarm fires, two alarms are still scheduled, so neither firing dropped
		// the other one or added a copy.
		assertEquals(2, am.getScheduledAlarms().size());
	}
}
