/*
 * Posts and removes status-bar notifications through the system NotificationManager, keyed by an
 * int id: addNotification wraps the given activity intent in a PendingIntent that runs on tap, and
 * removeNotification cancels by that same id.
 */
package com.belrevex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The single-argument Notification.Builder constructor used below is deprecated on newer
 * platforms; the annotation silences that warning for the whole class.
 */
@SuppressWarnings("deprecation")
public class CNotification {

	/**
	 * Posts a notification that opens the intent when tapped.
	 *
	 * @param id : the notification's id, also used by removeNotification
	 * @param icon : the small icon's drawable id
	 */
	public static void addNotification(Context context, Intent intent, int id, int icon, String ticker, String title, String text) {
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(icon)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with an id already in use replaces the earlier notification instead of
		// adding a second one.
		nm.notify(id, notification);
	}

	public static void removeNotification(Context context, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}
}
