// Stand-in for firebase-iid's FirebaseInstanceIdService, the one class that no served firebase-iid still
// has (the rest of firebase-iid is the served library): a Service that calls onTokenRefresh() when it is
// started with com.google.firebase.INSTANCE_ID_EVENT, which the device sends once the iid store holds a
// new token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
