/*
 * Posts a status-bar notification with a title, text and tap intent, adding LED, sound and
 * vibration settings before handing it to the NotificationManager.
 */
package com.bratelio.merchantandroidclient.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.bratelio.merchantandroidclient.R;

import java.util.Random;

public class NotificationHelper {
	
	public static void showMessageNotification(Context context,String deviceToken, NotificationManager notificationManager, String title,
			String content, PendingIntent pendingIntent) {
		try {
			Notification notification = new Notification(
					R.drawable.ic_launcher, content,
					System.currentTimeMillis());
			// A random id per call keeps new notifications from replacing earlier ones, except
			// when two ids happen to match.
			int notificationId = new Random().nextInt();
			notification.setLatestEventInfo(context,
					title, content, pendingIntent);
			showMessageNotificationLocal(context, notificationManager, notification, notificationId);

		} catch (Exception e) {
			// Any exception while building or posting is printed and not rethrown.
			e.printStackTrace();
		}
	}

	private static void showMessageNotificationLocal(Context context, NotificationManager notificationManager, Notification notification, int notificationId){
		notification.ledARGB = 0xFF00FF00;
		// The LED blinks 300 ms on and 1000 ms off.
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;


		// Both flags are fixed true, so the sound-and-vibrate branch is the one taken.
		boolean needRing = true;
		boolean needShake = true;
        if(needRing && needShake){
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        }else if(needRing){
            notification.defaults = Notification.DEFAULT_SOUND;
        }else if(needShake){
            notification.defaults = Notification.DEFAULT_VIBRATE;
        }

        notificationManager.notify(notificationId,notification);
	}
}
