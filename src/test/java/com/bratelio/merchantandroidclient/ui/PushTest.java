/*
 * Tests that a JPush custom message reaching the app's receiver posts a notification, and that the
 * notification opens the screen its type names. push builds the broadcast that JPush would
 * deliver, runs the main looper so the receiver handles it, and returns every notification posted
 * so far. Each test first logs in through Screens.login, then follows the notification's content
 * intent into the detail screen and waits for that screen's server-backed fields.
 */
package com.bratelio.merchantandroidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** JPush custom messages through JpushReceiver: a notice (type 3) opens the message, a settlement (type 1) the settlement. */
public class PushTest extends Screens {

	/** JPush hands a custom message to the app's receiver; gives the notifications shown. */
	static List<Notification> push(String extra) {
		Context app = RuntimeEnvironment.getApplication();
		// The package-name category addresses the broadcast to a receiver that filters on this
		// app's category.
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		intent.addCategory(app.getPackageName());
		// The message body is left empty; everything the tests vary travels in the EXTRA_EXTRA
		// JSON.
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, "");
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		app.sendBroadcast(intent);
		// The broadcast is delivered on the main looper, so the looper is idled before the
		// notifications are read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void noticeOpensTheMessage() throws Exception {
		login("836100000000001", "shop123!");
		List<Notification> shown = push("{\"type\":\"3\",\"id\":\"1003\",\"content\":\"春节期间结算安排\"}");
		assertEquals(1, shown.size());
		assertEquals("春节期间结算安排", shown.get(0).tickerText);
		// getSavedIntent gives the intent wrapped by the PendingIntent without sending it.
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());

		Activity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
		TextView title = detail.findViewById(R.id.action_bar_title);
		// The title is filled only once the message has been fetched, so it starts empty.
		until(() -> title.getText().length() > 0);
		assertEquals("春节期间结算安排", title.getText().toString());
	}

	@Test
	public void settlementOpensTheSettlementAndOtherTypesShowNothing() throws Exception {
		login("836100000000001", "shop123!");
		List<Notification> shown = push("{\"type\":\"1\",\"id\":\"S1010025\",\"MERC_ID\":\"836100000000001\",\"content\":\"今日结算款已划出\"}");
		assertEquals(1, shown.size());
		// Unlike the notice test, this one sends the PendingIntent and reads the activity that was
		// actually started.
		shown.get(0).contentIntent.send();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SettlementDetailActivity.class.getName(), open.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(SettlementDetailActivity.class, open).setup().get();
		until(() -> !SettlementTest.text(detail, R.id.sett_detail_jiesuanjinge).isEmpty());
		assertEquals("2614.54", SettlementTest.text(detail, R.id.sett_detail_jiesuanjinge));

		// getAllNotifications still lists the settlement's notification, so a count of one expects
		// no further notification for type 2.
		assertEquals(1, push("{\"type\":\"2\",\"id\":\"7\",\"content\":\"?\"}").size());
	}
}
