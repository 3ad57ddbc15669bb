/*
 * Builds and posts notifications through the system NotificationManager and creates the app's
 * notification channel before the first post on Android 8 and later. The PendingIntent's request
 * code is the notification id, so each id keeps its own tap intent, and posting again with the
 * same id replaces both the notification and its intent.
 */
package com.calbedor.component.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts status-bar notifications that open an activity of the app when tapped.
 */
public class OliveNotification {

	private static final String CHANNEL_ID = "olive_push";

	private final Context mContext;

	public OliveNotification(Context context) {
		// Holds the application context when available, so this object does not keep an activity
		// alive.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Shows (or replaces) the notification with the given id. Tapping it starts targetActivity
	 * and removes the notification.
	 */
	@SuppressWarnings("deprecation")
	public void showNotification(int notifId, int iconResId, Class<?> targetActivity,
			String ticker, String title, String text) {
		NotificationManager manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		Intent intent = new Intent(mContext, targetActivity);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE exists from API 23; FLAG_UPDATE_CURRENT puts the new intent's extras into
		// an existing PendingIntent with the same id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pending = PendingIntent.getActivity(mContext, notifId, intent, flags);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creation is skipped once the channel exists, so settings the user changed on it are
			// kept.
			if (manager.getNotificationChannel(CHANNEL_ID) == null) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages",
						NotificationManager.IMPORTANCE_DEFAULT));
			}
			builder = new Notification.Builder(mContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(mContext);
		}
		builder.setSmallIcon(iconResId).setTicker(ticker).setContentTitle(title)
				.setContentText(text).setContentIntent(pending).setAutoCancel(true)
				.setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND);
		manager.notify(notifId, builder.build());
	}
}
