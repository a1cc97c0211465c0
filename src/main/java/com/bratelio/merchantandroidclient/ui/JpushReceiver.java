/*
 * Turns JPush custom messages into system notifications. The extras JSON is parsed into PushMsg
 * with Gson, and its type picks the detail activity to open. NotificationHelper then shows a
 * notification, keyed by the message id, that opens that activity through a PendingIntent.
 * Registration, notification-received and notification-opened broadcasts are accepted and ignored.
 */
package com.bratelio.merchantandroidclient.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.merchantandroidclient.entity.PushMsg;
import com.bratelio.merchantandroidclient.util.NotificationHelper;
import com.umeng.analytics.MobclickAgent;

public class JpushReceiver extends BroadcastReceiver {
	/** 结算  **/
	public static final String MSG_TYPE_JIESUAN = "1";
	/** 公告  **/
	public static final String MSG_TYPE_GONGGAO = "3";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			NotificationManager p_notManager = (android.app.NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			// The JSON payload that is parsed below comes from EXTRA_EXTRA.
			String msg = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// Any failure here is reported to MobclickAgent and no notification is shown. Causes
			// include unparsable JSON or a type other than "1" or "3" (which leaves targetIntent
			// null).
			try
			{
				Gson gson = new Gson();
				PushMsg pushMsg = gson.fromJson(msg, PushMsg.class);
				Intent targetIntent = null;
				if (pushMsg.getType().equals(MSG_TYPE_JIESUAN))
				{
					targetIntent = new Intent(context, SettlementDetailActivity.class);
					targetIntent.putExtra("STLID", pushMsg.getId());
					targetIntent.putExtra("MERC_ID", pushMsg.getMERC_ID());
				}
				else if (pushMsg.getType().equals(MSG_TYPE_GONGGAO))
				{
					targetIntent = new Intent(context, MessageDetailActivity.class);
					targetIntent.putExtra("key", pushMsg.getId());
				}
				String desc = pushMsg.getContent();
				// NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP
				// reuses an existing instance in the task by clearing the activities above it.
				targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// PendingIntents are matched by action but not by extras, so a per-id action keeps
				// each message's PendingIntent separate; FLAG_UPDATE_CURRENT then updates the
				// extras only when the same id arrives again.
				targetIntent.setAction("com.bratelio.pendingintent" + pushMsg.getId() );
				PendingIntent mPendingIntent = PendingIntent.getActivity(
						context,
						0,
						targetIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);//设置对应的消息。
				NotificationHelper.showMessageNotification(context, pushMsg.getId(), p_notManager, "随行付", desc, mPendingIntent);
			}
			catch(Exception e)
			{
				MobclickAgent.reportError(ApplicationEx.get(), e);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
		}
	}
}
