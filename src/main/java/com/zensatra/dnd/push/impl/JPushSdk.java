/*
 * JPush back end for the push base class: it binds the player as an alias, schedules and removes
 * local notifications, and handles push broadcasts. onReceive is static and runs from the
 * broadcast receiver without any instance. It shares the static pushExData field with
 * getExPushData and cleanExPushData, so data from an opened notification waits there until the
 * game reads it and clears it.
 */
package com.zensatra.dnd.push.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.service.PushService;

import com.zensatra.dnd.AndroidHelper;
import com.zensatra.dnd.dnd;
import com.zensatra.dnd.push.AbstractPushSdk;
import com.zensatra.dnd.sync.Common;

import org.json.JSONObject;

/***
 * 
 * jpush推送sdk实现类
 */
public class JPushSdk extends AbstractPushSdk {

	/**
	 * Holds the "exData" value of the last opened notification, or null, until cleanExPushData is
	 * called.
	 */
	public static String pushExData = null;

	@Override
	public void init() {

		// activity is dereferenced here, so setContext must be called before init or this throws
		// NullPointerException.
		JPushInterface.init(activity.getApplicationContext());
		// 清除消息
		JPushInterface.clearLocalNotifications(activity.getApplicationContext());
		Common.dlogSDK("JPushSdk init ");
	}

	/***
	 * 绑定用户
	 * @param params
	 */
	@Override
	public void bindPlayer(final String params) {
		String[] args = Common.format(params);
		if (!Common.check(args, 1)) {
			return;
		}

		String userId = args[0];
		// The sequence is fixed at 1, so every alias request carries the same identifier.
		int sequence = 1;
		// 以用户id设置别名，sequence 为请求标识
		JPushInterface.setAlias(context, sequence, userId);
	}

	@Override
	public void addClientPush(final String params) throws Exception {
		Common.dlogSDK("addClientPush params = " + params);
		String[] args = Common.format(params);
		// With fewer than six fields nothing is scheduled; a non-numeric id or delay makes
		// Long.parseLong throw, and callFun's catch prints the error.
		if (!Common.check(args, 6)) {
			return;
		}
		Common.dlogSDK("addClientPush2 params = " + params);
		// 比如原始params = 1|2|3|4|5|6
		long builderId = Long.parseLong(args[0]);// 1
		long notificationID = Long.parseLong(args[1]);// 2
		String title = args[2];// 3
		String content = args[3];// 4

		// args[4] is a delay in seconds, converted to an absolute time in milliseconds; for
		// example "30" gives now + 30000.
		long broadcastTime = System.currentTimeMillis()
				+ (Long.parseLong(args[4]) * 1000); // args[4] = 5
		String exJson = args[5];// 6
		JSONObject json = new JSONObject();
		// The extra data is wrapped under the "exData" key, which is the key onReceive looks up
		// when the notification is opened.
		json.put("exData", exJson);

		JPushLocalNotification ln = new JPushLocalNotification();
		ln.setBuilderId(builderId);
		ln.setNotificationId(notificationID);
		ln.setTitle(title);
		ln.setContent(content);
		ln.setBroadcastTime(broadcastTime);
		ln.setExtras(json.toString());
		Common.dlogSDK("addLocalNotification ");
		JPushInterface.addLocalNotification(context, ln);
		Common.dlogSDK("addLocalNotification end");

	}

	@Override
	public void removeClientPush(final String params) {
		String[] args = Common.format(params);
		if (!Common.check(args, 1)) {
			return;
		}
		long notificationID = Long.parseLong(args[0]);
		// An id of -1 clears all local notifications, a positive id removes that one, and 0 or any
		// other negative value does nothing.
		if (notificationID == -1) {
			JPushInterface.clearLocalNotifications(context);
		} else if (notificationID > 0) {
			JPushInterface.removeLocalNotification(context, notificationID);
		}

	}

	public static void onReceive(Context context, Intent intent) {

		Common.dlogSDK("push onReceive " + intent.getAction());

		try {
			// The push service is started for every broadcast, before the action is checked. From
			// Android 8 a background app may not start it; the broadcast is still handled.
			Intent servintent = new Intent(context, PushService.class);
			try {
				context.startService(servintent);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			Bundle bundle = intent.getExtras();
			// Only the notification-opened action does any work; the other recognised actions and
			// any unknown action are ignored.
			if (JPushInterface.ACTION_REGISTRATION.equals(intent.getAction())) {

			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
					.getAction())) {

			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED
					.equals(intent.getAction())) {

			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
					.getAction())) {
				Common.dlogSDK("push onReceive  ACTION_NOTIFICATION_OPENED ");
				try {
					// 比如说玩家按了通知栏，直接打开了app
					String exJson = bundle
							.getString(JPushInterface.EXTRA_EXTRA);

					// Malformed JSON or a missing "exData" key leaves pushExData with its earlier
					// value.
					if (exJson != null) {
						try {
							JSONObject json = new JSONObject(exJson);
							if (json.has("exData")) {
								pushExData = json.getString("exData");
							}
						} catch (Exception e) {
						}

					}
					Common.dlogSDK("push onReceive  pushExData: "
							+ pushExData + "  exJson: " + exJson);
					// The app's activity is started with the notification's extras. NEW_TASK is
					// needed because the receiver's context is not an Activity, and CLEAR_TOP
					// reuses an existing instance by removing the activities above it.
					Intent launchIntent = new Intent(context, dnd.class);
					launchIntent.putExtras(bundle);
					// 一定要设置这个 flag
					launchIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(launchIntent);
					Common.dlogSDK("push onReceive  end");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {

		}
	}

	@Override
	public void getExPushData(final String params) {

		Common.dlogSDK("getExPushData pushExData = " + pushExData);
		// The data is not cleared here, so each call sends it to Lua again until cleanExPushData
		// runs; while it is null, Lua gets no callback.
		if (pushExData != null) {
			AndroidHelper.callLua("lOnSdkPushExDataCallBack", pushExData);
		}

	}

	@Override
	public void cleanExPushData(final String params) throws Exception {
		pushExData = null;
	}
}
