/*
 * Starts or ends the slideshow on charger events and at scheduled times. Power events act only
 * when power_on_key is on; alarm actions act only when starttime_key or endtime_key is on.
 * Starting opens MainActivity, and ending sends the FINISH_ACTION broadcast.
 */
package aoki.taka.slideshowEX;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import aoki.taka.slideshowEX.main.MainActivity;

public class PowerConnectReceiver extends BroadcastReceiver {
    public static final String FINISH_ACTION = "aoki.taka.slideshowEX.Finish";
    public static final String ALARM_START="aoki.taka.slideshowEX.action.AlarmAction.start";
    public static final String ALARM_FINISH="aoki.taka.slideshowEX.action.AlarmAction.finish";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if(sp.getBoolean("power_on_key",false)) {
            if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()))
                START(context);
            if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction()))
                FINISH(context);
        }

        // Before starting, passes the same action and the stored start hour and minute to
        // MyAlarm.SetAlarm; missing values default to 0.
        if(ALARM_START.equals(intent.getAction())
                && sp.getBoolean("starttime_key",false)){
            MyAlarm alarm = new MyAlarm(context);
            alarm.SetAlarm(
                ALARM_START,
                    sp.getInt("start_h",0),
                    sp.getInt("start_m",0));
            START(context);
        }
        if(ALARM_FINISH.equals(intent.getAction())
                && sp.getBoolean("endtime_key",false)){
            MyAlarm alarm = new MyAlarm(context);
            // Passes the finish action and the stored end hour and minute to MyAlarm.SetAlarm
            // before ending, with the same 0 defaults.
            alarm.SetAlarm(
                ALARM_FINISH,
                sp.getInt("end_h",0),
                sp.getInt("end_m",0));
            FINISH(context);
        }

    }

    private void START(Context context){
        Intent start = new Intent(context , MainActivity.class);
        start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                |Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(start);
    }

    /**
     * Ends the slideshow indirectly: the broadcast carries only the action and names no target
     * component.
     */
    private void FINISH(Context context){
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(FINISH_ACTION);
        context.sendBroadcast(broadcastIntent);
    }
}
