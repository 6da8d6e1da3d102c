/*
 * Holds no state: each call asks WAComponentFactory again for a component by platform name and the
 * module name PAY. Single-target calls report a missing component to their callback as -102 and
 * then stop. initialize and onDestroy walk every platform configured for PAY in the SDK
 * properties.
 */
package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Static entry point for payment. Products and purchases go through the WINGA PAY component, which
 * hands each purchase to its channel's component; the billing service check asks the GOOGLE PAY
 * component; initialize and onDestroy reach every PAY component.
 */
public class WAPayProxy {
    private static final String TAG = "WA_INTERFACE_3.7.0.1";

    /**
     * Logs a missing component and, when a callback is given, answers it with -102. It then
     * returns null, so the caller must check the result before using it.
     */
    private static WAIPay component(String plaf, WACallback<?> callback) {
        WAIPay pay = (WAIPay) WAComponentFactory.createComponent(plaf, "PAY");
        if (pay == null) {
            String msg = "Platform \"" + plaf + "\" not found module named \"PAY\"";
            LogUtil.e(TAG, msg);
            if (callback != null) {
                callback.onError(-102, msg, null, null);
            }
        }
        return pay;
    }

    /**
     * The platforms are the keys of the PAY module entries in the SDK properties; a platform with
     * no component is skipped without any log.
     */
    private static List<WAIPay> components() {
        List<WAIPay> list = new ArrayList<>();
        for (String plaf : WASdkProperties.getInstance().getComponentsByModule("PAY").keySet()) {
            WAIPay pay = (WAIPay) WAComponentFactory.createComponent(plaf, "PAY");
            if (pay != null) {
                list.add(pay);
            }
        }
        return list;
    }

    /**
     * 初始化支付: each PAY component reports its own initialisation to the callback.
     */
    public static void initialize(Context context, WACallback<WAResult> callback) {
        List<WAIPay> list = components();
        // With no component, the callback hears -102 once. Otherwise each component answers the
        // same callback, so it may be called several times.
        if (list.isEmpty() && callback != null) {
            callback.onError(-102, "No module named \"PAY\"", null, null);
        }
        for (WAIPay pay : list) {
            pay.initialize(context, callback);
        }
    }

    public static boolean isPayServiceAvailable(Context context) {
        // No callback is given, so a missing GOOGLE component simply makes this return false.
        WAIPay pay = component("GOOGLE", null);
        return pay != null && pay.isPayServiceAvailable(context);
    }

    /**
     * 查询商品
     */
    public static void queryInventory(WACallback<WASkuResult> callback) {
        // Product queries go only to the WINGA component, whatever other channels are configured.
        WAIPay pay = component("WINGA", callback);
        if (pay != null) {
            pay.queryInventory(callback);
        }
    }

    /**
     * 支付
     */
    public static void payUI(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback) {
        WAIPay pay = component("WINGA", callback);
        if (pay != null) {
            pay.pay(activity, productId, extInfo, callback);
        }
    }

    public static void onDestroy() {
        // A missing component is skipped here, just as in initialize.
        for (WAIPay pay : components()) {
            pay.onDestroy();
        }
    }
}
