package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.pay.observer.WAPayReportObserver;

import java.util.Map;

/**
 * PAY component base. A component overrides what it serves; the rest answer a given callback
 * with -102 (not supported) or do nothing.
 */
public abstract class WAIPay {

    public void initialize(Context context, WACallback<WAResult> callback) {
        notSupported(callback, "initialize");
    }

    public boolean isPayServiceAvailable(Context context) {
        return false;
    }

    public void queryInventory(WACallback<WASkuResult> callback) {
        notSupported(callback, "queryInventory");
    }

    public void pay(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback) {
        notSupported(callback, "pay");
    }

    public void onDestroy() {
    }

    /**
     * The catalogue's products of this pay channel: the channel's product id (GOOGLE: the SKU) ->
     * product id (channel components).
     */
    public boolean doFetchProductInformationForIds(Map<String, String> channelProductIds) {
        return false;
    }

    /**
     * 创建订单 (WINGA component)
     */
    public void createOrder(String channel, String productId, long priceAmountMicros, String currencyCode,
                            String extInfo, String sdkExtInfo, WACallback<WAPayOrderResult> callback) {
        notSupported(callback, "createOrder");
    }

    /**
     * 支付日志 (WINGA component)
     */
    public void payLog(String platform, String eventName, String info) {
    }

    public void initializePayReporter(Context context) {
    }

    public void registerReportPurchaseObserver(WAPayReportObserver observer) {
    }

    /**
     * 上报支付结果 (WINGA component)
     */
    public void reportPurchaseResult(WAPayReportBean reportBean, boolean switchAccountReport,
                                     WACallback<WAPayReportResult> callback) {
        notSupported(callback, "reportPurchaseResult");
    }

    private void notSupported(WACallback<?> callback, String api) {
        if (callback != null) {
            callback.onError(-102, api + " not supported by " + getClass().getName(), null, null);
        }
    }
}
