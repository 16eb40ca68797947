package com.caldanor.shownotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Schedules repeating ReceiverClass broadcasts. Every instance builds an identical PendingIntent,
 * so any instance can cancel an alarm that another instance set.
 */
public class ShowNumberNOtification {
	Context mcContext;
	private static final String NOTIFICATION_ENABLE = "enable_notification";
	AlarmManager manager;
	  long now;
	  Intent intent;
	  PendingIntent pendingIntent;
	  SharedPreferences notificationPrefs;
	  int interval;
	  
	 private final String SPNAME = "checkout";
	 
	 public ShowNumberNOtification(Context context) {
		mcContext = context;
		notificationPrefs = mcContext.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		manager = (AlarmManager) mcContext
				.getSystemService(Context.ALARM_SERVICE);
		// Start times are measured from construction, not from when showNotification is called.
		now = System.currentTimeMillis();
		// 604800000 ms is 7 days, the default when no interval is stored.
		interval = notificationPrefs.getInt("intervals", 604800000);

		intent = new Intent(mcContext, ReceiverClass.class);
		pendingIntent = PendingIntent.getBroadcast(mcContext, 0, intent, 0);
	}

	public void showNotification() {
		System.out.println("this is inside of notification :");
		boolean enable_notification = notificationPrefs.getBoolean(NOTIFICATION_ENABLE,
				true);
		System.out.println("thisis value of NOTIFICATION_ENABLE :"
				+ enable_notification);
		if (enable_notification) {
			// The stored value is reread here; without one, the constructor's or setInterval's
			// value stays. The first alarm fires at now + interval, then repeats every interval.
			interval = notificationPrefs.getInt("intervals", interval);
			// setRepeating replaces any earlier alarm that uses the same PendingIntent.
			manager.setRepeating(AlarmManager.RTC_WAKEUP, now + getInterval(),
					interval, pendingIntent);
			System.out.println("this is inside of foo");
		} else {
			manager.cancel(pendingIntent);
		}
	}

	public AlarmManager getAlarmManager() {
		return manager;
	}

	public PendingIntent getPendingIntent() {
		return pendingIntent;
	}

	public void disableNotification() {
		manager.cancel(pendingIntent);
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getInterval() {
		return interval;
	}

}
