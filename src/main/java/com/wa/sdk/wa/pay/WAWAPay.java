/*
 * Implements WAIPay by handing work to shared objects. Catalogue, purchase, order creation and
 * cleanup go to the PayManager singleton, and event logging goes to the PayLogManager singleton.
 * Observer registration and notification go to WAPayReportObservable. The pay result report runs
 * in the private ReportTask. ReportTask posts the signed report on a background thread; then, on
 * the main thread, it writes the server's order status into the caller's bean before telling the
 * observers and the callback.
 */
package com.wa.sdk.wa.pay;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.pay.observer.WAPayReportObservable;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.WAConstants;
import com.wa.sdk.wa.WASdkConstants;

import java.net.HttpURLConnection;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * WINGA PAY component: the SDK's own payment over PayManager (catalogue, orders, routing each
 * purchase to its channel), the report of pay results to the server with its observers, and the
 * purchase log. A new instance is made for each lookup, so its state lives in the singletons.
 */
public class WAWAPay extends WAIPay {
    @Override
    public void initialize(Context context, WACallback<WAResult> callback) {
        // Sets the log folder and starts uploading any leftover logs. Success is reported at once,
        // with no result object and without waiting for those uploads.
        PayLogManager.getInstance().initialize(context);
        if (null != callback) {
            callback.onSuccess(200, "WINGA pay initialized success", null);
        }
    }

    @Override
    public void queryInventory(WACallback<WASkuResult> callback) {
        PayManager.getInstance().querySkus(callback);
    }

    @Override
    public void pay(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback) {
        PayManager.getInstance().purchase(activity, productId, extInfo, callback);
    }

    @Override
    public void createOrder(String channel, String productId, long priceAmountMicros, String currencyCode,
                            String extInfo, String sdkExtInfo, WACallback<WAPayOrderResult> callback) {
        PayManager.getInstance().createOrder(channel, productId, priceAmountMicros, currencyCode, extInfo, sdkExtInfo, callback);
    }

    @Override
    public void payLog(String platform, String eventName, String info) {
        // Until initialize or initializePayReporter has set the log folder, the event is dropped.
        PayLogManager.getInstance().log(platform, eventName, info);
    }

    /** The reporter logs its purchases: the log needs its folder even before initialize runs. */
    @Override
    public void initializePayReporter(Context context) {
        PayLogManager.getInstance().initialize(context);
    }

    @Override
    public void registerReportPurchaseObserver(WAPayReportObserver observer) {
        WAPayReportObservable.register(observer);
    }

    /**
     * Sends the pay result to the server (/v2/pay/pay_result.do). An answer puts the order status
     * on the bean and goes to each observer's onReportSuccess; a failed report goes to
     * onReportError.
     */
    @Override
    public void reportPurchaseResult(WAPayReportBean reportBean, boolean switchAccountReport,
                                     WACallback<WAPayReportResult> callback) {
        // A new AsyncTask for each report. The callback may be null, and then only the observers
        // learn the outcome.
        new ReportTask(reportBean, switchAccountReport, callback).execute();
    }

    @Override
    public void onDestroy() {
        // Only PayManager is released; PayLogManager's folder and queues stay as they are.
        PayManager.getInstance().releaseResources();
    }

    private static class ReportTask extends AsyncTask<Void, Integer, WAPayReportResult> {
        private final WAPayReportBean bean;
        /**
         * Not sent to the server; it only reaches the observers when the report fails.
         */
        private final boolean switchAccountReport;
        private final WACallback<WAPayReportResult> callback;

        ReportTask(WAPayReportBean bean, boolean switchAccountReport, WACallback<WAPayReportResult> callback) {
            this.bean = bean;
            this.switchAccountReport = switchAccountReport;
            this.callback = callback;
        }

        @Override
        protected WAPayReportResult doInBackground(Void... params) {
            WAPayReportResult result = new WAPayReportResult();
            WASdkProperties properties = WASdkProperties.getInstance();
            long ots = WAUtil.getCurrentTimestamp();
            try {
                SortedMap<String, Object> requestParams = new TreeMap<String, Object>();
                requestParams.put("sdkVer", SdkVersion.version);
                requestParams.put("appId", properties.getSdkAppId());
                requestParams.put("clientId", properties.getClientId());
                // userId comes from the bean, not from WASdkProperties as in the other requests,
                // so the report carries the bean's user even if the SDK's current user is
                // different.
                requestParams.put("userId", bean.getUserId());
                requestParams.put("serverId", bean.getServerId());
                requestParams.put("gameUserId", bean.getGameUserId());
                requestParams.put("orderId", bean.getOrderId());
                requestParams.put("platform", bean.getPlatform());
                requestParams.put("platformOrderId", bean.getPlatformOrderId());
                requestParams.put("platformPayToken", bean.getPlatformPayToken());
                requestParams.put("defaultAmountMicro", bean.getDefaultAmountMicro());
                requestParams.put("priceAmountMicros", bean.getPriceAmountMicros());
                requestParams.put("virtualCoinAmount", bean.getVirtualCoinAmount());
                requestParams.put("virtualCurrency", bean.getVirtualCurrency());
                requestParams.put("status", bean.getStatus());
                Object verifyInfo = bean.getExtra("extVerifyInfo");
                // Sent as an empty string when the bean has no such extra, so the key is always in
                // the request.
                requestParams.put("extVerifyInfo", null == verifyInfo ? "" : verifyInfo);
                requestParams.put("ots", ots);
                // The MD5 hex of appId, app key, clientId, orderId, platform, status, userId and
                // ots joined in that order. A null value would join as the text null.
                requestParams.put("osign", WAUtil.getMD5Hex(properties.getSdkAppId() + properties.getSdkAppKey()
                        + properties.getClientId() + bean.getOrderId() + bean.getPlatform() + bean.getStatus()
                        + bean.getUserId() + ots));
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(WAConstants.logTag,
                        properties.getSdkRequestBaseUrl() + WASdkConstants.URL_PAY_RESULT, requestParams);
                // Only a body with HTTP 200 is parsed; orderStatus reads as 0 if it is absent.
                if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                    JSONObject json = new JSONObject(httpResult.getResponseData());
                    result.setCode(json.optInt("code"));
                    result.setMessage(json.optString("msg"));
                    result.setOrderStatus(json.optInt("orderStatus"));
                } else {
                    // Other HTTP statuses, like the exceptions below, become code 400 with the
                    // reason in the message.
                    result.setCode(400);
                    result.setMessage("Http request error: " + httpResult.getResponseCode() + "--" + httpResult.getResponseMessage());
                }
            } catch (Exception e) {
                LogUtil.e(WAConstants.logTag, "Report pay result error: " + LogUtil.getStackTrace(e));
                result.setCode(400);
                result.setMessage("Report pay result error: " + e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(WAPayReportResult result) {
            // Runs on the main thread. Code 200 alone means success, whatever orderStatus the
            // server returned.
            if (200 == result.getCode()) {
                // The caller's bean is changed in place before the observers see it, so the
                // observers and the caller share the new status.
                bean.setOrderStatus(result.getOrderStatus());
                // Observers hear of the success before the callback does.
                WAPayReportObservable.notifyReportSuccess(bean);
                if (null != callback) {
                    callback.onSuccess(result.getCode(), result.getMessage(), result);
                }
            } else {
                // Every non-200 result, whether from HTTP or from the server, reaches the
                // observers as an error, together with the switchAccountReport flag.
                WAPayReportObservable.notifyReportError(bean, switchAccountReport);
                if (null != callback) {
                    callback.onError(result.getCode(), result.getMessage(), result, null);
                }
            }
        }
    }
}
