package com.caldanor.shownotification;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;

import com.caldanor.whoblockedme.R;
import com.syvidex.whoblockedme.MainActivity;

import java.lang.reflect.Method;
import java.util.Timer;

public class ReceiverClass extends BroadcastReceiver {

	/**
	 * This id differs from NotificationService's 0, so the two notifications do not replace each
	 * other.
	 */
	static final public int NOTIFICATION_ID = 0x1;
	Timer t = new Timer();
	NotificationManager nm;

	@SuppressLint("NewApi")
	@Override
	public void onReceive(final Context context, Intent intent) {
		PackageManager pm = context.getPackageManager();
		// freeStorageAndNotify is found by name at runtime, and only the first declared method
		// with that name is tried.
		Method[] methods = pm.getClass().getDeclaredMethods();
		for (Method m : methods) {
			if (m.getName().equals("freeStorageAndNotify")) {
				long desiredFreeStorage = Long.MAX_VALUE; 
				try {

					// This requests Long.MAX_VALUE bytes of free storage with no observer. Any
					// failure, such as a missing permission or a signature mismatch, is ignored,
					// so the notification below is still posted.
					m.invoke(pm, desiredFreeStorage, null);

				} catch (Exception e) { 
				}
				break;
			}
		}
		String nofmess = context.getResources().getString(R.string.notification_msg);
		showNotification(context,nofmess);
	}

	private void showNotification(Context context, String nofmess) {

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setSmallIcon(R.drawable.ic_help);
		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is set on each post, so the app can tell that a notification has been shown.
        prefs.edit().putBoolean("notification", true).commit();
		builder.setContentIntent(pendingIntent);
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_help));
		builder.setContentTitle(context.getResources().getString(R.string.notification_title));
		// The text is read from resources again, so the nofmess parameter does not change what is
		// shown.
		builder.setContentText(context.getResources().getString(R.string.notification_msg));
		builder.setSubText(context.getResources().getString(R.string.notification_sbutext)); 
		
		// Starts at once, vibrates for 100 ms, pauses for 200 ms, then vibrates for 300 ms.
		long[] mVibratePattern = {0, 100, 200, 300};
		Uri soundUri = RingtoneManager
		.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		builder.setSound(soundUri).setVibrate(mVibratePattern);
		// Red light, on for 1000 ms and off for 1000 ms. Auto-cancel removes the notification when
		// tapped.
		builder.setLights(Color.RED, 1000, 1000);
		builder.setAutoCancel(true); 

		
		// Prepare and issue the notification

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, builder.build());

	}

}
