/*
 * Holds a purchase's activity, product id, extra info and callback while the catalogue query runs,
 * then resumes that purchase through PayManager. Query success and failure are both turned into
 * steps of the purchase; the caller only ever sees its purchase callback.
 */
package com.wa.sdk.wa.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;

/**
 * 查询商品后继续购买: once the catalogue is loaded, the purchase goes on through the product's pay
 * channel; a failed query fails the purchase.
 */
class SkuQueryCallback implements WACallback<WASkuResult> {
    private final PayManager manager;
    private final WACallback<WAPurchaseResult> callback;
    private final Activity activity;
    private final String productId;
    private final String extInfo;

    SkuQueryCallback(PayManager manager, WACallback<WAPurchaseResult> callback, Activity activity,
                     String productId, String extInfo) {
        this.manager = manager;
        this.callback = callback;
        this.activity = activity;
        this.productId = productId;
        this.extInfo = extInfo;
    }

    @Override
    public void onSuccess(int code, String msg, WASkuResult result) {
        // The SKU result itself isn't used. Only the stored purchase arguments go to
        // processPayChannel.
        manager.processPayChannel(activity, productId, extInfo, callback);
    }

    @Override
    public void onCancel() {
        if (null != callback) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String msg, WASkuResult result, Throwable throwable) {
        // The query's code and message are kept, but the purchase result is null, since a
        // WASkuResult is not a WAPurchaseResult.
        if (null != callback) {
            callback.onError(code, msg, null, throwable);
        }
    }
}
