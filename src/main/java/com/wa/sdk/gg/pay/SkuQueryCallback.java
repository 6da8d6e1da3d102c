/*
 * Continues a purchase once querySku has fetched a SKU missing from the cache. querySku has
 * already stored the fetched ProductInfo in skuCache, so later purchases of that SKU skip the
 * query; here a non-null product goes straight to startPurchaseFlow.
 */
package com.wa.sdk.gg.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;

class SkuQueryCallback implements WACallback {
    final GooglePay pay;
    final WACallback callback;
    final String skuId;
    final Activity activity;
    /**
     * Holds the extInfo argument of purchase.
     */
    final String serverId;

    SkuQueryCallback(GooglePay pay, WACallback callback, String skuId, Activity activity, String serverId) {
        this.pay = pay;
        this.callback = callback;
        this.skuId = skuId;
        this.activity = activity;
        this.serverId = serverId;
    }

    @Override
    public void onError(int code, String msg, Object o, Throwable tr) {
        // Errors from querySku carry no product, so only the code, message and cause are
        // forwarded.
        handleSkuError(code, msg, (ProductInfo) o, tr);
    }

    @Override
    public void onSuccess(int code, String msg, Object o1) {
        startPurchaseForSku(code, msg, (ProductInfo) o1);
    }

    public void startPurchaseForSku(int code, String msg, ProductInfo product) {
        if (product == null) {
            if (callback != null) {
                callback.onError(400, "sku dose not exits", null, null);
            }
            PayLog.log("Purchase", "Product dose not exists: sku id(" + skuId + ") not found on Google web console");
            return;
        }
        pay.startPurchaseFlow(activity, product, serverId, callback);
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
        PayLog.log("Purchase", "Payment canceled!");
    }

    public void handleSkuError(int code, String msg, ProductInfo product, Throwable tr) {
        if (callback != null) {
            callback.onError(code, msg, null, tr);
        }
        // The same log line is written for any querySku error, including an empty SKU or a missing
        // billing helper.
        PayLog.log("Purchase", "Product dose not exists: sku id(" + skuId + ") not found on Google web console");
    }
}
