/*
 * Runs the catalogue query as an AsyncTask. doInBackground signs and posts the request, then
 * parses each product into a ProductInfo for PayManager and a WASkuDetails for the result. It then
 * rebuilds PayManager's caches and flushes the cached channels. onPostExecute, on the main thread,
 * treats only code 200 as success. Failures at any step come back as a result code rather than an
 * exception.
 */
package com.wa.sdk.wa.pay;

import android.os.AsyncTask;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.model.WASkuDetails;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.WAConstants;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.pay.model.ProductInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询商品列表: loads the catalogue from the server (/v3/pay/products.do), refills PayManager's
 * product and channel caches, hands each channel's products to its pay component (ChannelTask) and
 * answers the products as SKU details (sku = the catalogue's product id).
 */
class QuerySkuTask extends AsyncTask<Void, Integer, WASkuResult> {
    private final PayManager manager;
    /**
     * May be null. onPostExecute then drops the result, though the caches have already been
     * rebuilt.
     */
    private final WACallback<WASkuResult> callback;

    QuerySkuTask(PayManager manager, WACallback<WASkuResult> callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    protected WASkuResult doInBackground(Void... params) {
        WASkuResult result = new WASkuResult();
        WASdkProperties properties = WASdkProperties.getInstance();
        long ots = WAUtil.getCurrentTimestamp();
        try {
            // The MD5 hex of appId, app key, clientId, ots, SDK version and userId in that order.
            // Unlike the purchase log signature, it includes the SDK version.
            String sign = WAUtil.getMD5Hex(properties.getSdkAppId() + properties.getSdkAppKey()
                    + properties.getClientId() + ots + SdkVersion.version + properties.getUserId());
            SortedMap<String, Object> requestParams = new TreeMap<String, Object>();
            requestParams.put("appId", properties.getSdkAppId());
            requestParams.put("clientId", properties.getClientId());
            requestParams.put("ots", ots);
            requestParams.put("sdkVer", SdkVersion.version);
            requestParams.put("userId", properties.getUserId());
            requestParams.put("osign", sign);
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(WAConstants.logTag,
                    properties.getSdkRequestBaseUrl() + WASdkConstants.URL_GET_PRODUCTS, requestParams);
            // A non-200 HTTP status gives code 400 with the status and reason, and leaves the
            // caches untouched.
            if (HttpURLConnection.HTTP_OK != httpResult.getResponseCode()) {
                result.setCode(400);
                result.setMessage("Http request error: " + httpResult.getResponseCode() + "--" + httpResult.getResponseMessage());
                return result;
            }
            JSONObject json = new JSONObject(httpResult.getResponseData());
            result.setCode(json.optInt("code"));
            result.setMessage(json.optString("msg"));
            JSONArray items = json.optJSONArray("products");
            // On a server error or a missing list, the result keeps the server's code and message
            // and the caches stay as they were. Code 200 with no products list still reaches
            // onSuccess, with no SKUs.
            if (200 != result.getCode() || null == items) {
                return result;
            }
            List<ProductInfo> products = new ArrayList<ProductInfo>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // getString throws when productId is missing, which ends the parse before any
                // cache change. The result then becomes 400 while still holding the details
                // already added.
                String productId = item.getString("productId");
                List<WASdkPayChannel> channels = new ArrayList<WASdkPayChannel>();
                JSONArray channelItems = item.optJSONArray("channels");
                // A product without channels gets an empty list. Each entry carries the catalogue
                // productId next to its own channelProductId, the pair that ChannelTask maps.
                for (int j = 0; null != channelItems && j < channelItems.length(); j++) {
                    JSONObject channel = channelItems.getJSONObject(j);
                    // For product p1 with the entry {channel: GOOGLE, channelProductId: sku_1},
                    // this builds WASdkPayChannel(GOOGLE, payMethod, p1, sku_1).
                    channels.add(new WASdkPayChannel(channel.optString("channel"), channel.optInt("payMethod"),
                            productId, channel.optString("channelProductId")));
                }
                products.add(new ProductInfo(productId, item.optString("productName"), item.optString("productDesc"), channels));
                WASkuDetails details = new WASkuDetails();
                // The SKU handed to the caller is the catalogue productId, not any channel's
                // product id.
                details.setSku(productId);
                details.setTitle(item.optString("productName"));
                details.setDescription(item.optString("productDesc"));
                details.setVirtualCurrency(item.optString("virtualCurrency"));
                result.add(details);
            }
            // The caches change here, off the main thread, so that the channel tasks are queued
            // before the result reaches the callback.
            manager.clearProducts();
            // The caches are rebuilt only after every product has parsed, so a parse error leaves
            // the old caches in place.
            for (ProductInfo product : products) {
                manager.addProduct(product);
                for (WASdkPayChannel channel : product.getChannels()) {
                    manager.cacheChannel(channel);
                }
            }
            manager.flushCachedChannels();
        } catch (NoSuchAlgorithmException | IOException | JSONException e) {
            // A failure in the MD5 step, the request or the JSON parse becomes code 400, with the
            // exception in the message.
            LogUtil.e(WAConstants.logTag, "Query products error: " + LogUtil.getStackTrace(e));
            result.setCode(400);
            result.setMessage("Query products error: " + e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(WASkuResult result) {
        if (null == callback) {
            return;
        }
        // Only code 200 counts as success. Any other code, for example 500, goes to onError with
        // its message and whatever details were parsed.
        if (200 == result.getCode()) {
            callback.onSuccess(result.getCode(), result.getMessage(), result);
        } else {
            callback.onError(result.getCode(), result.getMessage(), result, null);
        }
    }
}
