/*
 * Runs the app side of push as a process-wide singleton. It stores and uploads the device token,
 * turns data messages whose msgSource is WA into system notifications, and reports received and
 * opened receipts to the SDK server. Most paths rely on init. init opens three preference stores
 * (config, received-receipt cache and opened-receipt cache), registers a login observer, retries a
 * pending token upload and resends cached receipts. Network calls are queued on WAExecutor. A
 * failed receipt is cached under its message id and retried after 10 minutes through a main-thread
 * Handler. The flags initialized, tokenRefreshing and loggedIn are shared with TokenRefreshTask
 * and UserLoginObserver.
 */
package com.wa.sdk.push.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.push.WAPushConstants;
import com.wa.sdk.push.WAPushVersion;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.observer.WAUserObserver;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class WAPushApi implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    private WAPushApi() {}

    private static WAPushApi instance = null;
    /**
     * Lazily creates the single instance under a class lock, so every caller shares the same flags
     * and preference stores.
     */
    public static WAPushApi getInstance() {
        synchronized (WAPushApi.class) {
            if(instance == null)
                instance = new WAPushApi();
        }
        return instance;
    }

    /**
     * Holds the device token and the token-uploaded flag. onDeviceTokenRefresh can create it
     * before init runs, which is why init only creates it when it is still null.
     */
    WASharedPrefHelper configPrefs = null;
    /**
     * Each key is a message id, and each value is a JSON string with messageId and times. Entries
     * in the opened cache also carry actionType.
     */
    WASharedPrefHelper receiptCachePrefs = null;
    private WASharedPrefHelper openedCachePrefs = null;
    private Handler mainHandler;

    boolean initialized = false;
    boolean tokenRefreshing = false;
    boolean loggedIn = false;
    private boolean initialPending = false;
    private boolean started = false;
    private WAUserObserver userObserver;
    /**
     * Serves both as the notification id and as the PendingIntent request code. It lives only in
     * memory, so it starts again at 0 in each new process.
     */
    private int notificationCounter = 0;

    private static final int googleServiceErrorCode = WACallbackManagerImpl.RequestCodeOffset.GoogleServiceError.toRequestCode();

    private WeakReference<Context> contextRef;

    {
        // The 10-minute receipt retries are posted through this handler, so they run on the main
        // thread.
        mainHandler = new Handler(Looper.getMainLooper());
        userObserver = new UserLoginObserver(this);
    }

    public void init(Context context) {
        // A repeat call only replaces the cached context, and only when the weak reference has
        // been cleared.
        if(initialized) {
            cacheContext(context);
            return;
        }

        // Only the application context is kept, and only through a weak reference.
        contextRef = new WeakReference<>(context.getApplicationContext());

        if(configPrefs == null) {
            configPrefs = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_push_config");
        }

        receiptCachePrefs = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_push_receive_receipt_cache");
        openedCachePrefs = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_push_receive_opened_cache");

        // The user component can be missing. In that case no login observer is registered and
        // nothing here changes loggedIn.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if(user != null) user.registerUserObserver(userObserver);

        // This is set before the resend below, so confirmNotificationOpened, which calls init when
        // initialized is false, does not re-enter this setup while replaying cached opened
        // receipts.
        initialized = true;

        // Check pending token refreshing task
        if(!tokenRefreshing && !configPrefs.getBoolean("wa_sdk_token_uploaded", false)) {
            // A token is uploaded again whenever the last upload never got an accepted response.
            // With no stored token, one is requested from FirebaseInstanceId. An exception there
            // leaves the token empty.
            String token = configPrefs.getString("wa_sdk_push_device_token", "");
            if(StringUtil.isEmpty(token))
            {
                try {
                    token = FirebaseInstanceId.getInstance().getToken();
                } catch (Exception e) {
                    LogUtil.e(WAPushConstants.TAG, LogUtil.getStackTrace(e));
                }
                if(!StringUtil.isEmpty(token)) {
                    configPrefs.saveBoolean("wa_sdk_token_uploaded", false);
                    configPrefs.saveString("wa_sdk_push_device_token", token);
                }
            }

            // An empty token only clears tokenRefreshing inside refreshToken, and nothing is sent.
            refreshToken(token);
        }

        // Resend cached receipts
        resendCachedReceipts(context);
    }

    String getDeviceToken() {
        // Before init the prefs do not exist, so an empty string is returned.
        if(!initialized) return "";
        return configPrefs.getString("wa_sdk_push_device_token", "");
    }

    void onDeviceTokenRefresh(Context context, String token) {
        LogUtil.d(WAPushConstants.TAG, "WAPushApi----onDeviceTokenRefresh, token=" + token);

        if(StringUtil.isEmpty(token)) return;

        // If init has not run yet, the config store is created from the context passed in here, so
        // the token is still saved.
        if(configPrefs == null) {
            configPrefs = WASharedPrefHelper.newInstance(context, "wa_sdk_push_config");
        }

        // The new token is stored as not yet uploaded, so if this upload fails, the next init
        // tries it again.
        configPrefs.saveBoolean("wa_sdk_token_uploaded", false);
        configPrefs.saveString("wa_sdk_push_device_token", token);

        // While a refresh is in flight, the new token is only stored, and the task already running
        // uploads the token it was given.
        if(!tokenRefreshing) refreshToken(token);
    }

    void onMessageReceived(Context context, RemoteMessage remoteMessage) {
        LogUtil.d("WAPushReceiver", "2onMessageReceived");
        if(remoteMessage == null)
            return;

        // Check if message contains data payload.
        Map<String, String> data = remoteMessage.getData();
        // Only data payloads are handled. A message with a null or empty data map is logged and
        // dropped.
        if (data != null && !data.isEmpty()) {
            LogUtil.d(WAPushConstants.TAG, "Message data payload: " + data);

            String source = data.get("msgSource");
            // Only messages whose msgSource is exactly WA become notifications; any other source
            // is logged as an error.
            if("WA".equals(source))
            {
                // Deal with received message
                String msgId = data.get("msgId");
                String title = data.get("title");
                String body = data.get("content");
                String icon = data.get("icon");
                String alertType = data.get("alertType");
                String extInfo = data.get("extInfo");
                // extInfo, a JSON object string, is flattened into data so its keys reach the
                // notification bundle. Each key becomes a top-level string entry and overwrites
                // any existing key of the same name. Example: extInfo {"page":"shop"} adds
                // page=shop.
                if(!StringUtil.isEmpty(extInfo))
                {
                    try {
                        JSONObject extInfoJson = new JSONObject(extInfo);
                        Iterator<String> keys = extInfoJson.keys();
                        while (keys.hasNext())
                        {
                            String extKey = keys.next();
                            String extValue = extInfoJson.optString(extKey, "");
                            data.put(extKey, extValue);
                        }

                    } catch (JSONException e) {
                        // If extInfo is malformed, it is skipped and the message is still shown
                        // without it.
                        e.printStackTrace();
                    }
                }

                showNotification(context, remoteMessage.getFrom(),  msgId, remoteMessage.getSentTime(),
                        remoteMessage.getCollapseKey(), title , body, icon,
                        alertType, data, true);
            }
            else
            {
                LogUtil.e(WAPushConstants.TAG, "Message source only support WA");
            }
        }
        else
            LogUtil.e(WAPushConstants.TAG, "Parse message error: Message data payload is empty");
    }

    /**
     * Reports an opened notification. Device and app details are gathered on WAExecutor, signed,
     * and posted to the open-confirm endpoint. Every outcome, including exceptions, is passed with
     * the same times to onSendOpenedReceiptResult, which clears, caches or drops the receipt.
     */
    void confirmNotificationOpened(final Context context, final String msgId,
                                   final String actionType, final int times) {
        // Lets this call work even when init has not been called yet in this process.
        if(!initialized) init(context);

        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                String appVersion = "";
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo;
                try {
                    packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                    // If the package lookup fails, appVersion stays empty and is sent that way.
                    appVersion = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String language = WAUtil.getCurrentLanguage(context);
                TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                String operator = tm.getNetworkOperatorName();
                int wifi;
                NetworkInfo networkInfo = WANetworkManager.getInstance().getCurrentNetwork();
                // The wifi code is 1 on Wi-Fi, 2 on any other current network, and 0 when there is
                // no current network.
                if(networkInfo != null) wifi = (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) ? 1 : 2;
                else wifi = 0;
                // idfa and idfv are both empty strings on this path, both in the sign and in the
                // params.
                String idfa = "";
                String idfv = "";
                String adsId = getAdvertisingId(context);
                String androidId = WAUtil.getAndroidId(context);
                String channel = WASdkProperties.getInstance().getChannel();

                // The MD5 covers these values joined without separators in this exact order,
                // including the literal 0 and the empty strings. Any change to the order or to a
                // value changes osign. The channel is appended only when it is non-empty, in the
                // same way cpsChannel is added below.
                StringBuilder signString = new StringBuilder();
                signString.append(WASdkProperties.getInstance().getSdkAppId()).append(WASdkProperties.getInstance().getSdkAppKey());
                signString.append(WAPushVersion.VERSION).append(WASdkProperties.getInstance().getClientId()).append(WASdkProperties.getInstance().getUserId());
                signString.append(msgId);
                signString.append((StringUtil.isEmpty(actionType)) ? "" : actionType);
                signString.append(Build.VERSION.SDK_INT).append(Build.VERSION.RELEASE);
                signString.append(appVersion).append(0).append("").append(language).append(operator);
                signString.append(wifi).append(WAUtil.getDeviceId(context)).append(WAUtil.getMac(context));
                signString.append("").append("").append(adsId);
                signString.append(WAUtil.getAndroidId(context)).append(Build.MODEL).append(WAUtil.getDeviceType()).append(Build.MODEL);
                if(!StringUtil.isEmpty(channel)) signString.append(channel);
                signString.append("");

                String sign = null;
                try {
                    sign = WAUtil.getMD5Hex(signString.toString());
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(WAPushConstants.TAG, "WAPushApi--Open notification get sign string failed: " + LogUtil.getStackTrace(e));
                }
                LogUtil.d(WAPushConstants.TAG, "WAPushApi--Open notification sign:"+sign);

                // The TreeMap keeps the parameter keys in alphabetical order.
                SortedMap<String, Object> reqParams = new TreeMap<>();

                reqParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
                reqParams.put("sdkId", WASdkProperties.getInstance().getSdkId());
                reqParams.put("sdkVer", WAPushVersion.VERSION);
                reqParams.put("os", WASdkProperties.getInstance().getOS());
                reqParams.put("clientId", WASdkProperties.getInstance().getClientId());
                reqParams.put("userId", WASdkProperties.getInstance().getUserId());
                reqParams.put("osVersion", WAUtil.getClientOsVersion());
                reqParams.put("systemVersion", Build.VERSION.RELEASE);
                reqParams.put("appVersion", appVersion);
                reqParams.put("msgId", msgId);
                reqParams.put("actionType", (StringUtil.isEmpty(actionType)) ? "" : actionType);
                reqParams.put("deeplinkType", 0);
                reqParams.put("deeplink", "");
                reqParams.put("language", WAUtil.getCurrentLanguage(context));
                reqParams.put("carrier", operator);
                reqParams.put("wifi", wifi);
                reqParams.put("imei", WAUtil.getDeviceId(context));
                reqParams.put("mac", WAUtil.getMac(context));
                reqParams.put("idfa", idfa);
                reqParams.put("idfv", idfv);
                reqParams.put("adsId",adsId);
                reqParams.put("androidId",androidId);
                reqParams.put("deviceName", Build.MODEL);
                reqParams.put("deviceType", WAUtil.getDeviceType());
                reqParams.put("deviceBrand", Build.BRAND);
                reqParams.put("model", Build.MODEL);
                if(!StringUtil.isEmpty(channel)) {
                    reqParams.put("cpsChannel", channel);
                }
                reqParams.put("extInfo", "");
                reqParams.put("osign", sign);

                try {
                    HttpResult<String> result = HttpRequest.httpPostRequest(WAPushConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/push_message/open_message_confirm.do", reqParams);
                    String data = result.getResponseData();
                    LogUtil.d(WAPushConstants.TAG, "WAPushApi--Open notification response data:"+data);
                    // Only HTTP 200 together with a body code of 200 counts as success. Any other
                    // status, a non-200 body code, an I/O error or a body that cannot be parsed is
                    // reported as a failure.
                    if(HttpURLConnection.HTTP_OK == result.getResponseCode()) {
                        JSONObject json = new JSONObject(data);
                        int code = json.optInt("code");
                        String message = json.optString("msg");
                        if(200 == code) {
                            LogUtil.i(WAPushConstants.TAG, "WAPushApi--Open notification request success: " + message);
                            onSendOpenedReceiptResult(context, true,msgId, actionType, times);
                        }
                        else {
                            LogUtil.e(WAPushConstants.TAG, "WAPushApi--Open notification request error: " + message);
                            onSendOpenedReceiptResult(context, false, msgId, actionType, times);
                        }
                    }
                    else{
                        JSONObject json = new JSONObject(data);
                        int code = json.optInt("code");
                        String message = json.optString("msg");
                        LogUtil.e(WAPushConstants.TAG, "WAPushApi--Open notification error code: " + code + " message:" + message);
                        onSendOpenedReceiptResult(context, false, msgId, actionType, times);
                    }
                } catch (IOException | JSONException e) {
                    LogUtil.e(WAPushConstants.TAG, "WAPushApi--Open notification exception: " + LogUtil.getStackTrace(e));
                    onSendOpenedReceiptResult(context, false, msgId, actionType, times);
                }
            }
        });
    }

    /**
     * Replaces the cached context only when none is held or the weak reference has been cleared.
     */
    private void cacheContext(Context context) {
        if(contextRef == null || contextRef.get() == null)
            contextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * tokenRefreshing is raised before the task is queued, so callers that check it skip a second
     * upload. TokenRefreshTask lowers it when it finishes.
     */
    private void refreshToken(String token) {
        if(StringUtil.isEmpty(token)) {
            tokenRefreshing = false;
            return;
        }

        tokenRefreshing = true;
        WAExecutor.getInstance().addExecTask(new TokenRefreshTask(this, token));
    }

    /**
     * times counts earlier attempts. showNotification passes 0 for a fresh message, and a resend
     * passes the cached count.
     */
    void sendReceivedReceipt(final String messageId, final int times) {
        WAExecutor.getInstance().addExecTask(new ReceivedReceiptTask(this, messageId, times));
    }

    /**
     * Replays every cached receipt. Received receipts go through sendReceivedReceipt and opened
     * ones through confirmNotificationOpened, each with its cached times, or 1 when that field is
     * missing. Entries whose value is not valid JSON are removed instead of retried.
     */
    private void resendCachedReceipts(Context context) {

        // Received receipts
        if(receiptCachePrefs != null) {
            Map<String, ?> cachedReceipts = receiptCachePrefs.getAll();
            if(cachedReceipts != null && !cachedReceipts.isEmpty())
            {
                for(Map.Entry<String, ?> entry : cachedReceipts.entrySet())
                {
                    String receiptStr = (String)entry.getValue();
                    if(!StringUtil.isEmpty(receiptStr)) {
                        try{
                            JSONObject receipt = new JSONObject(receiptStr);
                            sendReceivedReceipt(receipt.optString("messageId"), receipt.optInt("times", 1));
                        }
                        catch (JSONException e)
                        {
                            LogUtil.e(WAPushConstants.TAG, "WAPushApi--checkReceiptCache, Received receipt data parse error!");
                            receiptCachePrefs.remove(entry.getKey());
                        }
                    }
                }
            }
        }

        // Opened receipts
        if(openedCachePrefs != null) {
            Map<String, ?> cachedReceipts = openedCachePrefs.getAll();
            if(cachedReceipts != null && !cachedReceipts.isEmpty())
            {
                for(Map.Entry<String, ?> entry : cachedReceipts.entrySet())
                {
                    String receiptStr = (String)entry.getValue();
                    if(!StringUtil.isEmpty(receiptStr)) {
                        try{
                            JSONObject receipt = new JSONObject(receiptStr);
                            // confirmNotificationOpened is safe to call here because initialized
                            // is already true, so it does not call init again.
                            confirmNotificationOpened(context, receipt.optString("messageId"), receipt.optString("actionType"), receipt.optInt("times", 1));
                        }
                        catch (JSONException e)
                        {
                            LogUtil.e(WAPushConstants.TAG, "WAPushApi--checkReceiptCache, Opened receipt data parse error!");
                            openedCachePrefs.remove(entry.getKey());
                        }
                    }
                }
            }
        }
    }

    /**
     * GoogleApiClient connection events are ignored; all three callbacks have empty bodies.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Outcome of a received receipt. Success removes the cache entry. A failure while the network
     * is up caches the receipt with times+1 and posts a retry after 600000 ms (10 minutes) while
     * times < 3; at 3 the entry is dropped. With no network, the receipt is cached with the same
     * times and a retry with it is posted after 10 minutes, which runs only while it is still cached.
     */
    final void onSendReceivedReceiptResult(boolean success, final String messageId, final int times) {
        // A null cache means init has not run, and an empty id has no key to store the receipt
        // under, so either case returns without doing anything.
        if(receiptCachePrefs == null || StringUtil.isEmpty(messageId)) return;

        if(success)
        {
            if(receiptCachePrefs.contains(messageId))
                receiptCachePrefs.remove(messageId);
            return;
        }

        // Check if network usable
        if(WANetworkManager.getInstance().isNetworkConnected()) {
            // Request failed
            // Cache receipt
            if(times < 3) {
                try{
                    JSONObject json = new JSONObject();
                    json.putOpt("messageId", messageId);
                    json.putOpt("times", times+1);
                    receiptCachePrefs.saveString(messageId, json.toString());

                    // Post a delayed task to retry receipt sending
                    mainHandler.postDelayed(new ReceivedReceiptRetryTask(this, messageId, times), 600000L);
                }
                catch (JSONException e)
                {
                    LogUtil.e(WAPushConstants.TAG, "WAPushApi--onSendReceivedReceiptResult, package cache data error");
                }
            }
            else
            {
                // Reached the max count
                if(receiptCachePrefs.contains(messageId))
                    receiptCachePrefs.remove(messageId);
            }
        }
        else
        {
            try {
                // Offline, the count is not raised, so failures with no network do not use up the
                // three-attempt limit.
                receiptCachePrefs.saveString(messageId, new JSONObject().put("messageId", messageId).put("times", times).toString());
            } catch (JSONException e) {
                LogUtil.e(WAPushConstants.TAG, "WAPushApi--onSendReceivedReceiptResult, package cache data error");
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This retry only runs if the entry is still cached, so a success or removal
                    // in the meantime cancels it.
                    if(receiptCachePrefs.contains(messageId))
                        sendReceivedReceipt(messageId, times);
                }
            }, 600000L);
        }
    }

    /**
     * Follows the same cache-and-retry rules as onSendReceivedReceiptResult, but for opened
     * receipts, and keeps actionType in the cache so a retry resends it. Online failures raise the
     * count. Example: a first attempt with times 0 that keeps failing is retried with times 1, 2
     * and 3, and the failure at times 3 removes the entry, for at most four attempts.
     */
    private void onSendOpenedReceiptResult(final Context context, boolean success, final String messageId,
                                          final String actionType, final int times) {
        // Ignored when init has not created the opened cache or when there is no message id to key
        // the entry by.
        if(openedCachePrefs == null || StringUtil.isEmpty(messageId)) return;

        if(success) {
            if(openedCachePrefs.contains(messageId))
                openedCachePrefs.remove(messageId);

            return;
        }

        // Check if network usable
        if(WANetworkManager.getInstance().isNetworkConnected()) {
            // Request failed
            // Cache receipt
            if(times < 3) {
                try{
                    JSONObject json = new JSONObject();
                    json.putOpt("messageId", messageId);
                    json.putOpt("actionType", actionType);
                    json.putOpt("times", times+1);
                    openedCachePrefs.saveString(messageId, json.toString());

                    // Post a delayed task to retry receipt sending
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped if a success, or reaching the limit, removed the entry
                            // during the 10 minutes.
                            if(openedCachePrefs.contains(messageId))
                                confirmNotificationOpened(context, messageId, actionType, times+1);
                        }
                    }, 600000L);
                }
                catch (JSONException e)
                {
                    LogUtil.e(WAPushConstants.TAG, "WAPushApi--onSendReceivedReceiptResult, package cache data error");
                }
            }
            else
            {
                // Reached the max count
                if(openedCachePrefs.contains(messageId))
                    openedCachePrefs.remove(messageId);
            }
        }
        else
        {
            // Offline, the receipt is cached with an unchanged count and retried after 10 minutes
            // with the same times, but only if it is still cached by then.
            try {
                openedCachePrefs.saveString(messageId, new JSONObject().put("messageId", messageId).put("actionType", actionType).put("times", times).toString());
            } catch (JSONException e) {
                LogUtil.e(WAPushConstants.TAG, "WAPushApi--onSendReceivedReceiptResult, package cache data error");
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(openedCachePrefs.contains(messageId))
                        confirmNotificationOpened(context, messageId, actionType, times);
                }
            }, 600000L);
        }
    }

    /**
     * Returns the Google advertising id only when the GOOGLE CORE component is supported and can
     * be created; otherwise it returns an empty string.
     */
    private String getAdvertisingId(Context context) {
        if(WASdkProperties.getInstance().isComponentSupported("GOOGLE", "CORE"))
        {
            WAICore component = (WAICore) WAComponentFactory.createComponent("GOOGLE", "CORE");

            if(component != null) return component.getGGAdvertisingId(context);
        }

        return "";
    }

    /**
     * Builds and posts one notification from a message's fields. When confirmReceived is true and
     * msgId is non-empty, a received receipt is queued first. Nothing is shown if data is null or
     * empty.
     */
    private void showNotification(Context context, String from, String msgId, long sentTime, String collapseKey,
                                  String title, String body, String iconName, String alertType, Map<String, String> data, boolean confirmReceived)
    {
        // Show notification
        LogUtil.d(WAPushConstants.TAG, "WAPushApi-showNotification, Id: " + msgId + "From: " + from + "\nTitle: " + title + "\nBody: " + body);
        if(data != null && !data.isEmpty())
        {
            LogUtil.d(WAPushConstants.TAG, "WAPushApi-Message data payload: " + data);
            // Check if message is a token verification message

            int actionType = WAPushConstants.ACTION_TYPE_OPEN_APP;
            // actionType defaults to opening the app, and an unparsable value keeps that default.
            try {
                String actTypeStr = data.get("actionType");
                if(!StringUtil.isEmpty(actTypeStr)) actionType = Integer.parseInt(actTypeStr);
            } catch (NumberFormatException e) {
                LogUtil.d(WAPushConstants.TAG, "WAPushApi--Parse action type error");
            }

            // Token verification messages are consumed silently, with neither a receipt nor a
            // notification.
            if(WAPushConstants.ACTION_TYPE_VERIFY_TOKEN == actionType) {
                LogUtil.d(WAPushConstants.TAG, "WAPushApi-Received a message witch verify firebase token");
                return;
            }

            // Confirm message received
            if(confirmReceived && !StringUtil.isEmpty(msgId))
                sendReceivedReceipt(msgId, 0);

            // Every data entry is copied after from, msgId, sent_time and collapse_key, so a data
            // key with one of those names overwrites the value set here.
            Bundle bundle = new Bundle();
            bundle.putString("from", from);
            bundle.putString("msgId", msgId);
            bundle.putLong("sent_time", sentTime);
            bundle.putString("collapse_key",collapseKey);
            Iterator<Map.Entry<String, String>> entryIterator = data.entrySet().iterator();
            while(entryIterator.hasNext())
            {
                Map.Entry<String, String> entry = entryIterator.next();
                bundle.putString(entry.getKey(), entry.getValue());
            }

            // Opening the notification broadcasts this action with all message fields as extras.
            // FLAG_INCLUDE_STOPPED_PACKAGES lets it reach a stopped app.
            // Aimed at WAPushReceiver: from Android 8 an implicit broadcast reaches no manifest receiver.
            Intent contentIntent = new Intent("com.wa.sdk.push.intent.INTERNAL_NOTIFICATION_OPENED");
            contentIntent.setClass(context, WAPushReceiver.class);
            contentIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            contentIntent.putExtras(bundle);
            // Obtain a PendingIntent
            PendingIntent contentPendingIntent = PendingIntent.getBroadcast(context, notificationCounter, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            ApplicationInfo appInfo = context.getApplicationInfo();
            int icon = appInfo.icon;
            // A named icon is looked up as a drawable in the app package. getIdentifier returns 0
            // when no such drawable exists, and the app icon is used instead.
            if (!StringUtil.isEmpty(iconName)) {
                icon = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                if(icon == 0) {
                    LogUtil.e(WAPushConstants.TAG, "WAPushApi-Icon resource named \"" + iconName + "\" not found, use default icon");
                    icon = appInfo.icon;
                }
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setContentIntent(contentPendingIntent);

            // alertType is a bit mask: each set bit for sound, vibrate or lights adds the matching
            // Notification default. An empty or unparsable value gives DEFAULT_ALL, and 0 leaves
            // the defaults unset. Example: a type with only the sound and vibrate bits gives
            // DEFAULT_SOUND | DEFAULT_VIBRATE.
            if(StringUtil.isEmpty(alertType)) builder.setDefaults(Notification.DEFAULT_ALL);
            else {
                int defaultSet = 0;
                try{
                    int type = Integer.parseInt(alertType);
                    if(type != 0)
                    {
                        if(WAPushConstants.ALERT_TYPE_SOUND == (WAPushConstants.ALERT_TYPE_SOUND & type)) defaultSet |= Notification.DEFAULT_SOUND;
                        if(WAPushConstants.ALERT_TYPE_VIBRATE == (WAPushConstants.ALERT_TYPE_VIBRATE & type)) defaultSet |= Notification.DEFAULT_VIBRATE;
                        if(WAPushConstants.ALERT_TYPE_LIGHTS == (WAPushConstants.ALERT_TYPE_LIGHTS & type)) defaultSet |= Notification.DEFAULT_LIGHTS;

                        builder.setDefaults(defaultSet);
                    }
                }
                catch(NumberFormatException e)
                {
                    LogUtil.e(WAPushConstants.TAG, "WAPushApi-Parse alert type error:" + LogUtil.getStackTrace(e));
                    builder.setDefaults(Notification.DEFAULT_ALL);
                }
            }

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Build the notification and issues it with notification manager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // From Android 8 a notification must name a channel, so the channel is created
                // before notify. That call is repeated for each notification, with low importance.
                final String CHANNEL_ID = "wing_channel_01";
                builder.setChannelId(CHANNEL_ID);

                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "WING", NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // The counter is incremented after use: this notification takes the current value and
            // the next one gets a new id, so notifications in the same process do not replace each
            // other.
            notificationManager.notify(notificationCounter++, builder.build());
        }

    }
}
