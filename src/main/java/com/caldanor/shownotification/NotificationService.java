package com.caldanor.shownotification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.caldanor.whoblockedme.R;

public class NotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Each time the service is created, it posts the notification. Id 0 replaces any earlier
	 * notification posted with id 0.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		String nofmess = getResources().getString(R.string.notification_msg);
		showNotification(this,nofmess);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showNotification(Context mcContext, String nofmess) {

		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Intent intent = new Intent(mcContext, NotificationReceiver.class);
		// Request code 0 and flags 0 make an identical intent reuse the existing PendingIntent.
		// Tapping the notification, "View" and "Remind" all fire this same intent.
		PendingIntent pIntent = PendingIntent.getActivity(mcContext, 0,
				intent, 0);

		Notification mNotification = new Notification.Builder(mcContext)
				.setContentTitle("New Post!").setContentText(nofmess)
				.setSmallIcon(R.drawable.ic_help).setContentIntent(pIntent)
				.setSound(soundUri).addAction(R.drawable.ic_info, "View", pIntent)
				.addAction(0, "Remind", pIntent).build();

		NotificationManager notificationManager = (NotificationManager) mcContext
				.getSystemService(NOTIFICATION_SERVICE);

		notificationManager.notify(0, mNotification);
		
	}
	
	/**
	 * This cancels only this app's notification with the given id. Id 0 is the one
	 * showNotification posts.
	 */
	public void cancelNotification(int notificationId) {

	    if (Context.NOTIFICATION_SERVICE!=null) {
	        String ns = Context.NOTIFICATION_SERVICE;
	        NotificationManager nMgr = (NotificationManager)this.getApplicationContext().getSystemService(ns);
	        nMgr.cancel(notificationId);
	    }
	}
	

}
