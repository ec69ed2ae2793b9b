/*
 * Posts a single status-bar notification that carries the app's icon and name.
 */
package com.wedo1;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

public class Ad {
	/**
	 * Posts a notification under id with the app's icon and name, the text, and intent to open
	 * when it is tapped; tapping also removes it. From Android 8 on it goes in the app's channel.
	 */
	public static void ShowNotification(Context context, String text, PendingIntent intent, int id)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		ApplicationInfo info = context.getApplicationInfo();
		CharSequence name = context.getPackageManager().getApplicationLabel(info);
		Notification.Builder builder;
		// From Android 8 on, a notification without a channel is not shown. Creating a channel
		// whose id already exists does not reset that channel, so calling this on every post is
		// harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channel = context.getPackageName();
			manager.createNotificationChannel(new NotificationChannel(channel, name, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, channel);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(info.icon)
			.setContentTitle(name)
			.setContentText(text)
			.setContentIntent(intent)
			.setAutoCancel(true);
		// A later call with the same id replaces this notification rather than adding a second
		// one.
		manager.notify(id, builder.build());
	}
}
