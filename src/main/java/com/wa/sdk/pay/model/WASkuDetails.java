/*
 * Describes one product as queried from the store: its SKU, title, description and virtual
 * currency.
 */
package com.wa.sdk.pay.model;

/**
 * 商品信息
 */
public class WASkuDetails {
    /**
     * No field is required, so any getter can return null when the product was built without it.
     */
    private String sku;
    private String title;
    private String description;
    private String virtualCurrency;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }
}
