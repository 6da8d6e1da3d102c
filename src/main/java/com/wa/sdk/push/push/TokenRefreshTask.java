/*
 * Uploads a push device token to the SDK server and records whether the upload worked. run builds
 * an MD5 sign from the app id, app key, SDK version, client id, user id and the token. It posts
 * those fields and the sign to the refresh-token endpoint. Only when the response is accepted does
 * it mark the token as uploaded in the owning WAPushApi's config prefs. After the request, on
 * success or on a caught failure, it clears the api's tokenRefreshing flag so that a later upload
 * can be queued.
 */
package com.wa.sdk.push.push;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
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

class TokenRefreshTask implements Runnable
{
    /**
     * The task writes this api's configPrefs and tokenRefreshing flag. configPrefs is already set
     * whenever WAPushApi.refreshToken queues this task, because both of its callers create it
     * first.
     */
    final WAPushApi pushApi;
    final String token;

    TokenRefreshTask(WAPushApi pushApi, String token) {
        this.pushApi = pushApi;
        this.token = token;
    }

    @Override
    public void run() {
        WAResult<Void> result = new WAResult<>();

        StringBuilder signString = new StringBuilder();
        // The signed string joins the values with no separators, in this order: app id, app key,
        // version, client id, user id, token. Reordering them or changing any value changes the
        // sign.
        signString.append(WASdkProperties.getInstance().getSdkAppId()).append(WASdkProperties.getInstance().getSdkAppKey());
        signString.append(WAPushVersion.VERSION).append(WASdkProperties.getInstance().getClientId()).append(WASdkProperties.getInstance().getUserId());
        signString.append(token);

        // If MD5 is unavailable, sign stays null and that value is still put into the request
        // params.
        String sign = null;
        try {
            sign = WAUtil.getMD5Hex(signString.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(WAPushConstants.TAG, "WAPushApi--Refresh token get sign string failed: " + LogUtil.getStackTrace(e));
        }
        LogUtil.d(WAPushConstants.TAG, "WAPushApi--Refresh token sign:"+sign);

        // The TreeMap keeps the parameter keys in alphabetical order.
        SortedMap<String, Object> reqParams = new TreeMap<>();
        reqParams.put("sdkVer", WAPushVersion.VERSION);
        reqParams.put("os", WASdkProperties.getInstance().getOS());
        reqParams.put("clientId", WASdkProperties.getInstance().getClientId());
        reqParams.put("userId", WASdkProperties.getInstance().getUserId());
        reqParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
        reqParams.put("accessToken", token);
        reqParams.put("osign", sign);

        try {
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(WAPushConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/push_message/refresh_token.do", reqParams);
            String data = httpResult.getResponseData();
            LogUtil.d(WAPushConstants.TAG, "WAPushApi--Refresh token response data:"+data);
            // Success needs two checks to pass: the HTTP status must be 200, and the JSON body's
            // code must also be 200. Only then is the token marked as uploaded.
            if(HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                JSONObject json = new JSONObject(data);
                int code = json.optInt("code");
                String message = json.optString("msg");
                if(200 == code) {
                    result.setCode(200);
                    result.setMessage(message);

                    // WAPushApi.init reads this flag to decide whether to upload the stored token
                    // again on the next start.
                    pushApi.configPrefs.saveBoolean("wa_sdk_token_uploaded", true);
                }
                else {
                    result.setCode(400);
                    result.setMessage((null == message) ? "Refresh token request error" : message);
                }
            }
            else{
                JSONObject json = new JSONObject(data);
                int code = json.optInt("code");
                String message = json.optString("msg");
                result.setCode(400);
                result.setMessage((null == message) ? "Refresh token request error: "+code : message);
            }
        } catch (IOException | JSONException e) {
            result.setCode(400);
            result.setMessage(e.toString());
            LogUtil.e(WAPushConstants.TAG, "WAPushApi--Refresh token error: " + LogUtil.getStackTrace(e));
        }

        // Cleared after success and after caught failures alike, so the next init or
        // onDeviceTokenRefresh can queue a new upload.
        pushApi.tokenRefreshing = false;
    }
}
