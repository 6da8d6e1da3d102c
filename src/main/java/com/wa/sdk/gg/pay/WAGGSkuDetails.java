/*
 * Holds one product's store listing and pricing data, plus a virtual-currency grant and an order
 * id. It is a mutable bean with no validation: each setter stores its argument as given and each
 * getter returns it unchanged.
 */
package com.wa.sdk.gg.pay;

public class WAGGSkuDetails {
    /**
     * mItemType and mType are separate fields; nothing here links them or checks one against the
     * other.
     */
    private String mItemType;
    private String mSku;
    private String mType;
    private String mPrice;
    private String mTitle;
    private String mDescription;
    /**
     * The raw JSON string is kept as set and never parsed here, so it can disagree with the other
     * fields.
     */
    private String mJson;
    private String mPriceCurrencyCode;
    /**
     * The store price in micros is a String, unlike the long mDefaultAmountMicro, so callers must
     * parse it before doing arithmetic; it stays null until set.
     */
    private String mPriceAmountMicros;
    private String mDefaultCurrency;
    /**
     * The long fields start at 0, so a stored 0 cannot be told apart from a value that was never
     * set.
     */
    private long mDefaultAmountMicro;
    private long mVirtualCoinAmount;
    private String mVirtualCurrency;
    private String mOrderId;


    public String getItemType() {
        return mItemType;
    }

    public void setItemType(String itemType) {
        this.mItemType = itemType;
    }

    public String getSku() {
        return mSku;
    }

    public void setSku(String sku) {
        this.mSku = sku;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        this.mPrice = price;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getJson() {
        return mJson;
    }

    public void setJson(String json) {
        this.mJson = json;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.mPriceCurrencyCode = priceCurrencyCode;
    }

    public String getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public void setPriceAmountMicros(String priceAmountMicros) {
        this.mPriceAmountMicros = priceAmountMicros;
    }

    public String getDefaultCurrency() {
        return mDefaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.mDefaultCurrency = defaultCurrency;
    }

    public long getDefaultAmountMicro() {
        return mDefaultAmountMicro;
    }

    public void setDefaultAmountMicro(long defaultAmountMicro) {
        this.mDefaultAmountMicro = defaultAmountMicro;
    }

    public long getVirtualCoinAmount() {
        return mVirtualCoinAmount;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.mVirtualCoinAmount = virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return mVirtualCurrency;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.mVirtualCurrency = virtualCurrency;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        this.mOrderId = orderId;
    }

    @Override
    public String toString() {
        // Prints every field, including the whole mJson string, under the label "WASkuDetails";
        // unset String fields print as null.
        return "WASkuDetails{" +
                "mItemType='" + mItemType + '\'' +
                ", mSku='" + mSku + '\'' +
                ", mType='" + mType + '\'' +
                ", mPrice='" + mPrice + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mJson='" + mJson + '\'' +
                ", mPriceCurrencyCode='" + mPriceCurrencyCode + '\'' +
                ", mPriceAmountMicros='" + mPriceAmountMicros + '\'' +
                ", mDefaultCurrency='" + mDefaultCurrency + '\'' +
                ", mDefaultAmountMicro=" + mDefaultAmountMicro +
                ", mVirtualCoinAmount=" + mVirtualCoinAmount +
                ", mVirtualCurrency='" + mVirtualCurrency + '\'' +
                ", mOrderId='" + mOrderId + '\'' +
                '}';
    }
}
