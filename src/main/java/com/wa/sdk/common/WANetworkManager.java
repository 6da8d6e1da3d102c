package com.wa.sdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's current network. WASdkProperties.initialize hands it the application Context;
 * before that no network is known.
 */
public class WANetworkManager {

    private static final WANetworkManager INSTANCE = new WANetworkManager();

    private Context context;

    private WANetworkManager() {
    }

    public static WANetworkManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The active network, or null when there is none. */
    @SuppressWarnings("deprecation")
    public NetworkInfo getCurrentNetwork() {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    @SuppressWarnings("deprecation")
    public boolean isNetworkConnected() {
        NetworkInfo info = getCurrentNetwork();
        return info != null && info.isConnected();
    }
}
