/*
 * Reacts to a Firebase token refresh. It reads the new token, logs it and hands it to WAPushApi,
 * then passes the same token to an APPSFLYER tracking component when the factory returns one.
 */
package com.wa.sdk.push.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.push.WAPushConstants;
import com.wa.sdk.track.WAITrack;

public class WAFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        if(instanceId != null) {
            String refreshedToken = instanceId.getToken();
            LogUtil.d(WAPushConstants.TAG, "WAFirebaseInstanceIDService---Refreshed token: " + refreshedToken);
            WAPushApi.getInstance().onDeviceTokenRefresh(getApplicationContext(), refreshedToken);
            //AppsFlyer收集数据
            WAITrack afTrack = (WAITrack) WAComponentFactory.createComponent("APPSFLYER", "TRA");
            // The tracker is optional; with a null component only the push side receives the
            // token.
            if (afTrack != null) {
                afTrack.onFirebaseTokenRefreshed(getApplicationContext(), refreshedToken);
            }
        }
    }
}
