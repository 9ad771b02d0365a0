package com.teltarex.gcmservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Resets the count of a notification type when its notification is dismissed. The
 * "notificationId" extra is 1 wall, 2 roster, 3 company.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra("notificationId", 0);
		if (id >= 1 && id <= GCMIntentService.notificationCount.length)
			GCMIntentService.notificationCount[id - 1] = 0;
	}
}
