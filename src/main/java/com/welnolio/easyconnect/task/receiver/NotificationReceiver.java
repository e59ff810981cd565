/*
 * Schedules itself as a repeating wake-up alarm and, on each firing, sets HANDLESCREENLOCK to
 * true. ScreenUnlockReceiver requires that flag before it prompts and clears it after a prompt, so
 * a new prompt waits for the next alarm.
 */
package com.welnolio.easyconnect.task.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.welnolio.easyconnect.EliteConnect;
import com.elitecorelib.core.EliteSession;

import unnamed.AppConfig;
import unnamed.PreferenceStore;
import unnamed.ScheduledTask;

/**
 * <code>NotificationReceiver</code> is a broadcast receiver fired periodically by an alarm
 * with the configured notification interval. It re-enables the screen unlock notification handling.
 */
public class NotificationReceiver extends BroadcastReceiver implements ScheduledTask {
	
	private Context context;
	private PendingIntent alarmIntent;
	private AlarmManager alarmManager;
	private PreferenceStore settings;
	
	/**
	 * The no-argument constructor lets the system create this receiver when the alarm fires; its
	 * fields come from app-wide singletons.
	 */
	public NotificationReceiver() {
		context = EliteConnect.getInstance().getContext();
		alarmIntent = null;
		alarmManager = null;
		settings = AppConfig.getInstance().getPreferences();
	}

	@Override
	public void startAlarm() {
		try{			
			alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	        Intent intent = new Intent(context, NotificationReceiver.class);
	        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
	        // Converts minutes to milliseconds: 5 gives 300000. The int product stays in range for
	        // values up to 35791 minutes.
	        int interval = settings.getInt("NOTIFICATIONINTERVAL")*60*1000;
	        // The first firing comes one interval from now and then every interval after that,
	        // counted on elapsed time so that it also wakes the device.
	        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
	        	SystemClock.elapsedRealtime() + interval,
	        	interval,
	        	alarmIntent
	        );
	    }catch(final Exception e){
			EliteSession.eLog.error("NotificationReceiver", e.getMessage());
		}
	}

	@Override
	public String getTaskName() {
		return "NotificationTask";
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		settings.setBoolean("HANDLESCREENLOCK", true);
	}
}
