// Stand-in for JPush's client API (cn.jpush.android.api), which no registry serves. JPush's cloud can't
// be had, so nothing here fakes its messages; this does the local part: it keeps the alias, schedules each
// local notification for its broadcast time with AlarmManager, posts it with NotificationManager when due,
// and when it is opened broadcasts ACTION_NOTIFICATION_OPENED, its extras under EXTRA_EXTRA, to the app's
// receiver. Pending notifications live in this process (the app clears them at each start anyway).
package cn.jpush.android.api;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.HashMap;
import java.util.Map;

public class JPushInterface {
    public static final String ACTION_REGISTRATION = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** Tag of the notifications posted here, apart from the app's own ids. */
    private static final String TAG = "jpush";
    private static final String CHANNEL_ID = "jpush_local";
    /** notificationId -> its scheduled alarm */
    private static final Map<Long, AlarmManager.OnAlarmListener> pending = new HashMap<Long, AlarmManager.OnAlarmListener>();

    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            manager(context).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
    }

    /** A notification with the id of a pending one replaces it. */
    public static void addLocalNotification(Context context, final JPushLocalNotification notification) {
        final Context app = context.getApplicationContext();
        final long id = notification.getNotificationId();
        removeLocalNotification(app, id);
        AlarmManager.OnAlarmListener due = new AlarmManager.OnAlarmListener() {
            @Override
            public void onAlarm() {
                pending.remove(id);
                show(app, notification);
            }
        };
        pending.put(id, due);
        long delay = Math.max(0, notification.getBroadcastTime() - System.currentTimeMillis());
        alarms(app).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, TAG, due, null);
    }

    /** Drops the notification: the pending one is not shown, a shown one is removed. */
    public static void removeLocalNotification(Context context, long notificationId) {
        AlarmManager.OnAlarmListener due = pending.remove(notificationId);
        if (due != null) {
            alarms(context).cancel(due);
        }
        manager(context).cancel(TAG, (int) notificationId);
    }

    public static void clearLocalNotifications(Context context) {
        for (AlarmManager.OnAlarmListener due : pending.values()) {
            alarms(context).cancel(due);
        }
        pending.clear();
        for (StatusBarNotification shown : manager(context).getActiveNotifications()) {
            if (TAG.equals(shown.getTag())) {
                manager(context).cancel(TAG, shown.getId());
            }
        }
    }

    private static void show(Context context, JPushLocalNotification notification) {
        int id = (int) notification.getNotificationId();
        Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName())
                .putExtra(EXTRA_EXTRA, notification.getExtras());
        PendingIntent tap = PendingIntent.getBroadcast(context, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        init(context);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(notification.getTitle())
                .setContentText(notification.getContent()).setAutoCancel(true).setContentIntent(tap);
        manager(context).notify(TAG, id, builder.build());
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static AlarmManager alarms(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
