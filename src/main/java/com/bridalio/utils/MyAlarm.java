/*
 * Schedules and cancels two alarms through AlarmManager and records their times in shared
 * preferences. The play alarm reopens MainActivity at the absolute date held in the static
 * year-to-minute fields, passing the channel saved under key "42". The stop alarm fires this
 * receiver after the static hour and minute, counted as an offset from now. The receiver then
 * stops the stream on the activity stored by setAlarm. Callers set the static fields before
 * calling setAlarm.
 */
package com.bridalio.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridalio.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyAlarm extends BroadcastReceiver{
	
	public static MainActivity activity;
	
	public static int year;
	public static int month;
	public static int day;
	public static int hour;
	public static int minute;
	public static int type;
	
	/**
	 * Used both to pick the alarm type and as PendingIntent request codes; removeAlarm must pass
	 * the same code and target for cancel to match.
	 */
	public static int TYPE_PLAY = 101;
	public static int TYPE_STOP = 102;
	
	public static void setAlarm(MainActivity act, int type) {
		activity = act;
		AlarmManager alarmMgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		if (type == TYPE_PLAY) {
			String sChannel = (String) Tools.getSharedPreferences(activity, "42", null);
			if (sChannel != null) {
				Intent intent = new Intent(activity, MainActivity.class);
				intent.putExtra("ScheduleChannel", sChannel);
				PendingIntent pendingIntent = PendingIntent.getActivity(activity, TYPE_PLAY, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				Calendar time = Calendar.getInstance();
				// This set overload leaves seconds and milliseconds at their current values.
				time.set(year, month, day, hour, minute);
				alarmMgr.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
				
				// Calendar months start at 0, so the saved text adds one; this changes the static
				// field itself, which stays one-based afterwards. Values under 10 get a leading
				// zero, e.g. hour 9 and minute 7 become 09:07.
				month += 1;
				String sMonth = String.valueOf(month);
				if (month < 10)
					sMonth = "0" + month;
				String sDay = String.valueOf(day);
				if (day < 10)
					sDay = "0" + day;
				String sHour = String.valueOf(hour);
				if (hour < 10)
					sHour = "0" + hour;
				String sMinute = String.valueOf(minute);
				if (minute < 10)
					sMinute = "0" + minute;
				Tools.setSharedPreferences(activity, "41", year+"-"+sMonth+"-"+sDay+" "+sHour+":"+sMinute);
				
				Toast.show(activity,"Stream is scheduled on " + (String)Tools.getSharedPreferences(activity, "41", null), 1);
			}
		}
		else if (type == TYPE_STOP) {
			Intent intent = new Intent(activity, MyAlarm.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, TYPE_STOP, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar time = Calendar.getInstance();
			// Here hour and minute are an offset from now, e.g. 1 and 30 fire the alarm 90 minutes
			// later; the end time is then saved under key "43".
			time.add(Calendar.HOUR_OF_DAY, hour);
			time.add(Calendar.MINUTE, minute);
			alarmMgr.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");			
			Tools.setSharedPreferences(activity, "43", sdf.format(time.getTime()));
		}
	}
	
	public static void removeAlarm(MainActivity act, int type) {
		AlarmManager alarmMgr = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		if (type == TYPE_PLAY) {
			Intent intent = new Intent(act, MainActivity.class);
			// Same request code and target as in setAlarm, so this PendingIntent matches the
			// scheduled one and cancel removes it.
			PendingIntent pendingIntent = PendingIntent.getActivity(act, TYPE_PLAY, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmMgr.cancel(pendingIntent);
			Tools.removeSharedPreferences(act, "41");
			Tools.removeSharedPreferences(act, "42");
		}
		else if (type == TYPE_STOP) {
			Intent intent = new Intent(act, MyAlarm.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(act, TYPE_STOP, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar time = Calendar.getInstance();
			time.set(year, month, day, hour, minute);
			alarmMgr.cancel(pendingIntent);
			Tools.removeSharedPreferences(act, "43");
		}
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("MyAlarm: receiver");
		
		// Nothing happens if no activity was stored, for example after the process restarted and
		// the static field was reset.
		if (activity != null)
			activity.stopCurrentStream();
	}

}
