/*
 * Stand-in for the JPush push-notification SDK (cn.jpush.android.api), which no registry serves.
 * It holds only the member the app calls: clearNotificationById removes the notification with that
 * id from the status bar through the platform's NotificationManager.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

public class JPushInterface {

	/** Removes the shown notification with this id. */
	public static void clearNotificationById(Context context, int notificationId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notificationId);
	}
}
