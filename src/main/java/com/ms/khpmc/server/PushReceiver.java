/*
 * Handles JPush broadcasts: a received notification's alert text is stored through
 * sql_message_list, an opened one starts MsgShowActivity with all of the notification's extras,
 * and any other action is ignored.
 */
package com.ms.khpmc.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ms.khpmc.SQLite.sql_message_list;

import cn.jpush.android.api.JPushInterface;

/**
 * The JPush receiver: a received notice is stored with its alert text; an opened one shows in
 * MsgShowActivity.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			new sql_message_list(context).insert(intent.getExtras().getString(JPushInterface.EXTRA_ALERT));
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent show = new Intent(context, MsgShowActivity.class);
			show.putExtras(intent.getExtras());
			// A receiver's context is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			show.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(show);
		}
	}
}
