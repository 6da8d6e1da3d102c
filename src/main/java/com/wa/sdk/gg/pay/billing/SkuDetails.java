/*
 * Keeps the product's JSON text and parsed object, and each getter reads its field from the object
 * on demand. A missing field gives an empty string, never null.
 */
package com.wa.sdk.gg.pay.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the billing service describes it (an entry of DETAILS_LIST).
 */
public class SkuDetails {
    private final String mItemType;
    private final String mJson;
    private final JSONObject mData;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        // Malformed JSON fails here with JSONException, which makes queryInventory fail as a
        // whole.
        mData = new JSONObject(jsonSkuDetails);
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mData.optString("productId");
    }

    public String getType() {
        return mData.optString("type");
    }

    public String getPrice() {
        return mData.optString("price");
    }

    public String getTitle() {
        return mData.optString("title");
    }

    public String getDescription() {
        return mData.optString("description");
    }

    public String getJson() {
        return mJson;
    }

    /**
     * The amount comes back as the JSON's text, not a number, in millionths of the currency unit;
     * for example, 1.99 appears as "1990000".
     */
    public String getPriceAmountMicros() {
        return mData.optString("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return mData.optString("price_currency_code");
    }
}
