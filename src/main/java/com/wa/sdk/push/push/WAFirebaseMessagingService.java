/*
 * Receives Firebase push messages and forwards each one to WAPushApi.onMessageReceived, after
 * setting up SDK properties and the push API when the service is created. On Android 8 and later,
 * the first message also registers a WAPushReceiver at runtime for the internal
 * notification-opened action, and the service unregisters it when destroyed.
 */
package com.wa.sdk.push.push;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.wa.sdk.core.WASdkProperties;

public class WAFirebaseMessagingService extends FirebaseMessagingService {
    WAPushReceiver receiver;
    private IntentFilter filter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        WASdkProperties.getInstance().initialize(this);
        WAPushApi.getInstance().init(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Because receiver stays non-null once set, later messages reuse the registration; on
        // Android 13 and later it is marked not exported, so other apps cannot send it that
        // action.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && receiver == null) {
            filter = new IntentFilter(
                "com.wa.sdk.push.intent.INTERNAL_NOTIFICATION_OPENED");
            receiver = new WAPushReceiver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        }
        WAPushApi.getInstance().onMessageReceived(this, remoteMessage);
    }

    @Override
    public void onDestroy() {
        // Below Android 8 nothing was registered, so the null check skips unregistering.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
