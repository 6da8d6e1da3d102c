/*
 * Resumes a purchase requested before billing setup: GooglePay.purchase passes an instance to
 * init, and a successful setup calls purchase again with the same activity, product id, ext info
 * and callback. Setup errors and cancellation both end as error -502.
 */
package com.wa.sdk.gg.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

class RetryPurchaseCallback implements WACallback {
    final GooglePay pay;
    final Activity activity;
    final String productId;
    /**
     * Holds the extInfo argument of purchase.
     */
    final String serverId;
    final WACallback callback;

    RetryPurchaseCallback(GooglePay pay, Activity activity, String productId, String serverId, WACallback callback) {
        this.pay = pay;
        this.activity = activity;
        this.productId = productId;
        this.serverId = serverId;
        this.callback = callback;
    }

    @Override
    public void onError(int code, String msg, Object o, Throwable tr) {
        handleUnusable(code, msg, (WAResult) o, tr);
    }

    @Override
    public void onSuccess(int code, String msg, Object o1) {
        retryPurchase(code, msg, (WAResult) o1);
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onError(-502, "Google in-app billing unusable", null, null);
        }
        PayLog.log("Purchase", "Google billing service unusable");
    }

    public void retryPurchase(int code, String msg, WAResult result) {
        // If initialized is still false when purchase runs, it calls init again with a new
        // instance of this class.
        pay.purchase(activity, productId, serverId, callback);
    }

    public void handleUnusable(int code, String msg, WAResult result, Throwable tr) {
        if (callback != null) {
            callback.onError(-502, "Google in-app billing unusable", null, null);
        }
        PayLog.log("Purchase", "Google billing service unusable");
    }
}
