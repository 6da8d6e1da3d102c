/*
 * Bridges the owned-SKU check to the server order and then to the Google purchase window.
 * GooglePay.startPurchaseFlow hands an instance to CheckOwnedSkuTask, whose deliverResult routes
 * code 200 to onSuccess, -100 to onCancel and any other code to onError. On success createOrder
 * tracks an initiated-payment event, asks payComponent for a GOOGLE order, copies the returned
 * order data onto the shared ProductInfo and calls launchPurchaseFlow. Each failure reaches the
 * caller's callback as onError with a WAPurchaseResult, and a null callback drops every outcome.
 */
package com.wa.sdk.gg.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.GooglePayConfig;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Map;

class CreateOrderCallback implements WACallback {
    final GooglePay pay;
    final Activity activity;
    final ProductInfo product;
    /**
     * Receives the extInfo argument of startPurchaseFlow; it is echoed into the ext info of each
     * error result built here.
     */
    final String serverId;
    final WACallback callback;

    CreateOrderCallback(GooglePay pay, Activity activity, ProductInfo product, String serverId, WACallback callback) {
        this.pay = pay;
        this.activity = activity;
        this.product = product;
        this.serverId = serverId;
        this.callback = callback;
    }

    @Override
    public void onError(int code, String msg, Object o1, Throwable tr) {
        handleOrderError(code, msg, (WAPurchaseResult) o1, tr);
    }

    @Override
    public void onSuccess(int code, String msg, Object o1) {
        // Reached only when the owned-SKU check returned code 200, so no unconsumed copy of this
        // SKU blocked the purchase.
        createOrder(code, msg, (WAPurchaseResult) o1);
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * The code, msg and result from the SKU check are not used; the order is built from the
     * product and the SKU-to-product-id map.
     */
    public void createOrder(int code, String msg, WAPurchaseResult result) {
        Map<String, Object> values = new HashMap<>();
        values.put("paymentType","GOOGLE");
        new WAEvent.Builder().setDefaultEventName("ghw_initiated_payment").setDefaultEventValues(values).build().track(activity);

        // Maps the Google SKU back to the product id given to setProductIds; a SKU missing from
        // that map yields null here.
        String waProductId = pay.productIdBySku.get(product.getSku());
        // The price string is parsed as a whole number: "199" yields 199, while any string Long
        // cannot parse leaves amount at 0 and the order is still created.
        long amount = 0;
        try {
            amount = Long.parseLong(product.getPriceAmount());
        } catch (NumberFormatException e) {
        }
        pay.payComponent.createOrder("GOOGLE", waProductId, amount,
                product.getPriceCurrency(), serverId, "", new WACallback() {
                    @Override
                    public void onError(int i, String s, Object o, Throwable throwable) {
                        onOrderError(i, s, (WAPayOrderResult) o, throwable);
                    }

                    @Override
                    public void onSuccess(int code, String msg, Object o1) {
                        onOrderSuccess(code, msg, (WAPayOrderResult) o1);
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }

                    // Wraps the server's order error in a WAPurchaseResult so the caller gets the
                    // same type as for a purchase failure; order fields are copied only when the
                    // server sent a result.
                    public void onOrderError(int code, String msg, WAPayOrderResult result, Throwable throwable) {
                        if (callback != null) {
                            WAPurchaseResult waPurchaseResult = new WAPurchaseResult();
                            waPurchaseResult.setCode(code);
                            waPurchaseResult.setMessage(msg);
                            waPurchaseResult.setPlatform("GOOGLE");
                            if (result != null) {
                                waPurchaseResult.setWAProductId(result.getProductId());
                                waPurchaseResult.setOrderId(result.getOrderId());
                                waPurchaseResult.setDefaultCurrency(result.getDefaultCurrency());
                                waPurchaseResult.setDefaultAmountMicro(result.getDefaultAmountMicro());
                                waPurchaseResult.setVirtualCoinAmount(result.getVirtualCoinAmount());
                                waPurchaseResult.setVirtualCurrency(result.getVirtualCurrency());
                            }
                            waPurchaseResult.setExtInfo(serverId);
                            waPurchaseResult.setSku(product.getSku());
                            callback.onError(code, msg, waPurchaseResult, throwable);
                        }
                    }

                    public void onOrderSuccess(int code, String msg, WAPayOrderResult result) {
                        // Writing the order data onto product matters: buildPayload reads the
                        // order id, default amount, currency and virtual coin fields from it when
                        // launchPurchaseFlow runs next.
                        product.setDefaultCurrency(result.getDefaultCurrency());
                        product.setDefaultAmountMicro(result.getDefaultAmountMicro());
                        product.setVirtualCoinAmount(result.getVirtualCoinAmount());
                        product.setVirtualCurrency(result.getVirtualCurrency());
                        product.setOrderId(result.getOrderId());

                        try {
                            // The ext info passed on comes from the order result, not from the
                            // serverId field.
                            pay.launchPurchaseFlow(activity, product, result.getExtInfo(), callback);
                        } catch (Exception e) {
                            LogUtil.e(GooglePayConfig.TAG, "" + LogUtil.getStackTrace(e));
                            WAPurchaseResult waPurchaseResult = new WAPurchaseResult();
                            // The flow never started: reported and answered as a failed payment.
                            waPurchaseResult.setCode(400);
                            waPurchaseResult.setMessage("Start pay flow failed: " + e.getMessage());
                            waPurchaseResult.setPlatform("GOOGLE");
                            waPurchaseResult.setWAProductId(result.getProductId());
                            waPurchaseResult.setOrderId(result.getOrderId());
                            waPurchaseResult.setDefaultCurrency(result.getDefaultCurrency());
                            waPurchaseResult.setDefaultAmountMicro(result.getDefaultAmountMicro());
                            waPurchaseResult.setVirtualCoinAmount(result.getVirtualCoinAmount());
                            waPurchaseResult.setVirtualCurrency(result.getVirtualCurrency());
                            waPurchaseResult.setExtInfo(serverId);
                            waPurchaseResult.setSku(product.getSku());

                            // From here a local serverId shadows the field, so the report uses the
                            // SDK's current server id while the ext info set above still holds the
                            // field's value.
                            String userId = WASdkProperties.getInstance().getUserId();
                            String serverId = WASdkProperties.getInstance().getServerId();
                            // The failed order is reported with no Google purchase before the
                            // error goes back through handleOrderError with code 400.
                            PayReporter.getInstance().reportPurchase(userId, serverId, result.getOrderId(), null, waPurchaseResult, true, null);
                            handleOrderError(400, waPurchaseResult.getMessage(), waPurchaseResult, e);
                        }
                    }
                });
    }

    /**
     * Shared error exit for a failed SKU check and a failed purchase-flow start; arguments are
     * forwarded unchanged.
     */
    public void handleOrderError(int code, String msg, WAPurchaseResult result, Throwable tr) {
        if (callback != null) {
            callback.onError(code, msg, result, tr);
        }
    }
}
