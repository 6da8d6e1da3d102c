/*
 * Posts one push message's received receipt to the SDK server. The request carries the SDK
 * version, OS, client, user, app and message ids, plus an MD5 sign over app id, app key, version,
 * client id, user id and message id. The POST blocks the thread running the task. Its result goes
 * back to WAPushApi together with the unchanged attempt count. ReceivedReceiptRetryTask is what
 * later sends again with the count raised.
 */
package com.wa.sdk.push.push;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.push.WAPushConstants;
import com.wa.sdk.push.WAPushVersion;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the received receipt of one message from the executor thread, then hands the outcome to
 * onSendReceivedReceiptResult. Success needs both the HTTP status and the body code 200.
 */
class ReceivedReceiptTask implements Runnable
{
    final WAPushApi pushApi;
    final String messageId;
    final int times;

    ReceivedReceiptTask(WAPushApi pushApi, String messageId, int times) {
        this.pushApi = pushApi;
        this.messageId = messageId;
        this.times = times;
    }

    @Override
    public void run() {
        WASdkProperties properties = WASdkProperties.getInstance();
        // Signed like the token upload, with the message id in the token's place.
        String sign = null;
        // If MD5 is unavailable, the exception is only logged and sign stays null, so the request
        // still goes out with a null osign.
        try {
            sign = WAUtil.getMD5Hex(properties.getSdkAppId() + properties.getSdkAppKey() + WAPushVersion.VERSION
                    + properties.getClientId() + properties.getUserId() + messageId);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(WAPushConstants.TAG, "WAPushApi--Received receipt get sign string failed: " + LogUtil.getStackTrace(e));
        }

        // A TreeMap keeps the keys sorted, so iterating it yields appId, clientId, msgId, os,
        // osign, sdkVer, userId, whatever the put order.
        SortedMap<String, Object> reqParams = new TreeMap<>();
        reqParams.put("sdkVer", WAPushVersion.VERSION);
        reqParams.put("os", properties.getOS());
        reqParams.put("clientId", properties.getClientId());
        reqParams.put("userId", properties.getUserId());
        reqParams.put("appId", properties.getSdkAppId());
        reqParams.put("msgId", messageId);
        reqParams.put("osign", sign);

        // Starts false, so an I/O error, a body that is not JSON, a non-200 status or a body code
        // other than 200 all count as failure.
        boolean success = false;
        try {
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(WAPushConstants.TAG, properties.getSdkRequestBaseUrl() + "/v1/push_message/send_receipt.do", reqParams);
            String data = httpResult.getResponseData();
            LogUtil.d(WAPushConstants.TAG, "WAPushApi--Received receipt response data:" + data);
            // For example, HTTP 200 with the body {"code":500} gives false. A body with no code
            // also fails, because optInt returns 0.
            success = HttpURLConnection.HTTP_OK == httpResult.getResponseCode() && 200 == new JSONObject(data).optInt("code");
        } catch (IOException | JSONException e) {
            LogUtil.e(WAPushConstants.TAG, "WAPushApi--Received receipt error: " + LogUtil.getStackTrace(e));
        }
        // times is passed on as received; only ReceivedReceiptRetryTask adds one when it sends
        // again.
        pushApi.onSendReceivedReceiptResult(success, messageId, times);
    }
}
