// Stand-in for JPush's service (cn.jpush.android.service), which no registry serves. JPush's cloud
// connection can't be had, so the service has nothing to run: the app's receiver starts it, and
// JPushInterface does the local work itself.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
