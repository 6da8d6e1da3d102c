/*
 * Forwards each broadcast it receives, with its context and intent unchanged, to the static JPush
 * handler.
 */
package com.zensatra.dnd.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zensatra.dnd.push.impl.JPushSdk;

public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		JPushSdk.onReceive(context, intent);
	}
}
