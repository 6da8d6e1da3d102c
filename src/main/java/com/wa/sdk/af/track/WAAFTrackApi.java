/*
 * Bridges the SDK's event model to AppsFlyer: a lazily created singleton reads the enable flag and
 * dev key from the manifest, configures AppsFlyer, starts tracking, and then forwards events.
 * Until initialize finds a dev key, trackEvent drops every event, and it also drops them while
 * tracking is disabled. trackEvent takes the AppsFlyer-specific name and values of a WAEvent, or
 * falls back to its default name and values. Default names and parameter keys are renamed through
 * two lookup tables filled in the constructor. Each sent event is also reported to
 * WACommonProxy.logEvent.
 */
package com.wa.sdk.af.track;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.wa.sdk.af.WAAFConstants;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WAAFTrackApi {

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static WAAFTrackApi mInstance;
    private String mAppsFlyerDevKey;
    /**
     * Maps default event names to AppsFlyer event names; it is filled once in the constructor and
     * only read afterwards.
     */
    private Map<String, String> mEventTypeMap = new HashMap<String, String>();
    /**
     * Maps default parameter keys to AppsFlyer keys; several keys share one target, for example
     * itemName, contentType and iapName all become af_content_type, so whichever is copied last
     * wins in the output map.
     */
    private Map<String, String> mParameterNameMap = new HashMap<String, String>();
    private boolean mInitialized = false;//初始化状态
    private boolean mEnabled = true;//是否启用

    public static WAAFTrackApi getInstance() {
        if (mInstance == null) {
            mInstance = new WAAFTrackApi();
        }
        return mInstance;
    }

    private WAAFTrackApi() {
        initEventTypeMap();
        initParameterNameMap();
    }

    /**
     * The manifest is read only until a dev key is found: a missing bundle or an empty key returns
     * early and leaves mInitialized false, so a later call retries. Once initialized, every
     * further call repeats the AppsFlyer setup, startTracking and the init event.
     */
    public synchronized void initialize(Activity activity) {
        if (!mInitialized) {
            Bundle metaData = WAUtil.getMetaDataFromManifest(activity);
            if (null == metaData) {
                return;
            }
            // Defaults to true when the manifest omits the key.
            mEnabled = metaData.getBoolean(WAAFConstants.META_KEY_TRACK_ENABLE_APPSFLYER, true);
            mAppsFlyerDevKey = metaData.getString(WAAFConstants.META_KEY_APPSFLYER_APP_KEY);

            if (StringUtil.isEmpty(mAppsFlyerDevKey)) {
                return;
            }
            mInitialized = true;
        }

        // A disabled manifest leaves mInitialized true but never configures or starts AppsFlyer,
        // so trackEvent stops at its mEnabled check.
        if (!mEnabled) {
            return;
        }

        //开启AppsFlyer默认的搜集功能
        AppsFlyerLib.getInstance().setDeviceTrackingDisabled(false);
        AppsFlyerLib.getInstance().setCollectIMEI(true);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);

        String clientId = WACoreProxy.getClientId(activity);
        //设置用户ID
        AppsFlyerLib.getInstance().setCustomerUserId(clientId);

        // AppsFlyer 卸载跟踪
        Resources resources = activity.getResources();
        String packageName = activity.getPackageName();
        // getIdentifier returns 0 when the app defines no such string resource, and uninstall
        // tracking is then skipped.
        int senderIdResId = resources.getIdentifier("google_firebaseSenderId", "string", packageName);
        if (senderIdResId != 0) {
            String fcmSenderId = resources.getString(senderIdResId);
            if (!StringUtil.isEmpty(fcmSenderId)) {
                AppsFlyerLib.getInstance().enableUninstallTracking(fcmSenderId);
            }
        }

        // KITKAT is API 19; older devices do not pass the IDs manually.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //手动获取IMEI和AID的方式进行上报
            String imei = WAUtil.getDeviceId(activity);
            if (!StringUtil.isEmpty(imei)) {
                AppsFlyerLib.getInstance().setImeiData(imei);
            }
            String aid = WAUtil.getAndroidId(activity);
            if (!StringUtil.isEmpty(aid)) {
                AppsFlyerLib.getInstance().setAndroidIdData(aid);
            }
        }

        AppsFlyerLib.getInstance().startTracking(activity.getApplication(), mAppsFlyerDevKey);
        WACommonProxy.logEvent("APPSFLYER", "startTracking(Application, String)" + mAppsFlyerDevKey, System.currentTimeMillis(), "");
        // 记录一次初始化成功
        WAEvent.Builder builder = new WAEvent.Builder().setDefaultEventName("ghw_af_tracking_init");
        // The init event goes through trackEvent and its checks; it has no entry in mEventTypeMap,
        // so its name is not renamed.
        trackEvent(activity, builder.build());
    }

    /**
     * 设置debug模式开关
     *
     * @param debug
     */
    public synchronized void setDebugMode(boolean debug) {
        AppsFlyerLib.getInstance().setDebugLog(debug);
    }

    /**
     * 报告关键数据
     *
     * @param context
     * @param event
     */
    public void trackEvent(Context context, WAEvent event) {
        // The first check also covers a missing manifest or dev key, and the second covers a
        // manifest that disables AppsFlyer.
        if (!mInitialized) {
            Log.d(WAAFConstants.TAG, "AppsFlyerTrack--AppsFlyer uninitialized or disabled");
            return;
        }
        if (!mEnabled) {
            Log.d(WAAFConstants.TAG, "WAAFTrack--AppsFlyer tracking was disabled");
            return;
        }
        // 判断事件是否启用
        if (!event.isChannelEnabled("APPSFLYER")) {
            Log.d(WAAFConstants.TAG, "AppsFlyerTrack--AppsFlyer tracking was disabled by event");
            return;
        }
        // 是否传参为渠道事件
        String eventName = event.getChannelEventName("APPSFLYER");
        if (StringUtil.isEmpty(eventName)) {
            eventName = event.getDefaultEventName();
        }
        if (StringUtil.isEmpty(eventName)) {
            Log.e(WAAFConstants.TAG, "AppsFlyerTrack--AppsFlyer tracking error: eventName was null");
            return;
        }
        Map<String, Object> eventValues = new HashMap<String, Object>();
        //无渠道单独事件名,但是有默认事件,将默认事件转化为渠道事件
        if (event.isDefaultEventName("APPSFLYER")) {
            if (mEventTypeMap.containsKey(eventName)) {
                eventName = mEventTypeMap.get(eventName);
                afEventValuesMap(event, eventValues);
                // af_revenue is written after the values are copied, so it overwrites any
                // af_revenue mapped from currencyAmount. A non-zero channel value is used, else
                // the default value: a channel value of 0 and a default of 4.99 give af_revenue
                // 4.99.
                if ("af_purchase".equals(eventName)) {
                    //作为购买事件需要将currencyAmount转化为revenue
                    if (event.getChannelValue("APPSFLYER") != 0) {
                        eventValues.put("af_revenue", event.getChannelValue("APPSFLYER"));
                    } else {
                        eventValues.put("af_revenue", event.getDefaultValue());
                    }
                }
            } else {
                // An unmapped default name is sent unchanged, with its keys still renamed.
                afEventValuesMap(event, eventValues);
            }
        } else {//有单独的渠道事件名和独立的values
            afEventValuesMap(event, eventValues);
        }
        // eventValues may be empty but is never null here.
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValues);
        WACommonProxy.logEvent("APPSFLYER", eventName, System.currentTimeMillis(), eventValues.toString());
    }

    /**
     * 将渠道单独的values或者默认的values填入eventValues
     *
     * @param event
     * @param eventValues
     */
    private void afEventValuesMap(WAEvent event, Map<String, Object> eventValues) {
        // When channel values exist, they are copied unchanged and the defaults are ignored.
        // Otherwise the default keys are renamed and unknown keys are kept, so {level: 5, foo: 1}
        // becomes {af_level: 5, foo: 1}.
        Map<String, Object> channelValues = event.getChannelEventValues("APPSFLYER");
        if (null == channelValues) {
            Map<String, Object> defaultValues = event.getDefaultEventValues();
            if (null != defaultValues) {
                Set<String> valueKeys = defaultValues.keySet();
                for (String key : valueKeys) {
                    //判断key 替换为渠道对应的key名字
                    if (mParameterNameMap.containsKey(key)) {
                        eventValues.put(mParameterNameMap.get(key), defaultValues.get(key));
                    } else {
                        eventValues.put(key, defaultValues.get(key));
                    }
                }
            }
        } else {
            eventValues.putAll(channelValues);
        }
    }

    /**
     * 设置用户ID
     *
     * @param userId
     */
    public void setUserId(String userId) {
        // Replaces the client ID that initialize set as the customer user id; it does not check
        // mInitialized or mEnabled.
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    /**
     * Only these four default names are renamed; any other name passes through unchanged.
     */
    private void initEventTypeMap() {
        // 公有
        mEventTypeMap.put("ghw_login", "af_login");
        mEventTypeMap.put("ghw_initiated_payment", "af_initiated_checkout");
        mEventTypeMap.put("ghw_payment", "af_purchase");
        mEventTypeMap.put("ghw_level_achieved", "af_level_achieved");
    }

    /**
     * 设置事件参数名
     */
    private void initParameterNameMap() {
        //参数
        mParameterNameMap.put("success", "af_success");
        mParameterNameMap.put("level", "af_level");
        mParameterNameMap.put("currencyType", "af_currency");
        mParameterNameMap.put("itemName", "af_content_type");
        mParameterNameMap.put("itemAmount", "af_quantity");
        mParameterNameMap.put("score", "af_score");
        mParameterNameMap.put("price", "af_price");
        // For af_purchase, trackEvent later overwrites this value with the event's channel or
        // default value.
        mParameterNameMap.put("currencyAmount", "af_revenue");
        mParameterNameMap.put("contentType", "af_content_type");
        mParameterNameMap.put("contentId", "af_content_id");
        mParameterNameMap.put("quantity", "af_quantity");
        mParameterNameMap.put("searchString", "af_search_string");
        mParameterNameMap.put("description", "af_description");
        mParameterNameMap.put("currencyType", "af_currency");
        mParameterNameMap.put("iapName", "af_content_type");
        mParameterNameMap.put("iapId", "af_content_id");
        mParameterNameMap.put("iapAmount", "af_quantity");
        mParameterNameMap.put("transactionId", "af_receipt_id");
    }
}
