package com.wa.sdk.wa.pay.web;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.pay.model.WAPurchaseResult;

/**
 * 网页支付: products whose channel is paid on the web. This build has no web cashier (the
 * catalogue's channels are served by pay components), so such a purchase answers -102, as an
 * unsupported pay api does.
 */
public class WebPay {

    public static void pay(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback) {
        if (null != callback) {
            callback.onError(-102, "Web pay not supported for product " + productId, null, null);
        }
    }

    public static void release() {
    }
}
