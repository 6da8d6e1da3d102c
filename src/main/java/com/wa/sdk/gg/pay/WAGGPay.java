/*
 * Adapts the PAY component interface to Google Play billing by forwarding each overridden call,
 * with its arguments unchanged, to the shared WAGoogleIab instance. The component keeps no state
 * of its own: every call fetches the singleton again. Calls it doesn't override, such as
 * queryInventory or createOrder, keep WAIPay's answer of -102 to their callback.
 */
package com.wa.sdk.gg.pay;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPurchaseResult;

import java.util.Map;

/**
 * GOOGLE PAY component: Google Play in-app billing through the WAGoogleIab singleton.
 */
public class WAGGPay extends WAIPay {

    @Override
    public void initialize(Context context, WACallback<WAResult> callback) {
        WAGoogleIab.getInstance().initialize(context, callback);
    }

    @Override
    public boolean isPayServiceAvailable(Context context) {
        return WAGoogleIab.getInstance().isBillingServiceAvailable(context);
    }

    @Override
    public void pay(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback) {
        WAGoogleIab.getInstance().pay(activity, productId, extInfo, callback);
    }

    /** The catalogue's Google products: SKU -> product id. */
    @Override
    public boolean doFetchProductInformationForIds(Map<String, String> skuToProductIds) {
        return WAGoogleIab.getInstance().doFetchProductInformationForIds(skuToProductIds);
    }

    @Override
    public void onDestroy() {
        WAGoogleIab.getInstance().onDestroy();
    }
}
