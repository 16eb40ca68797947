package com.caldanor.shownotification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syvidex.whoblockedme.MainActivity;

/**
 * Opened by NotificationService's notification and its actions: opens the app and finishes.
 */
public class NotificationReceiver extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
