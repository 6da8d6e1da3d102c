/*
 * Holds purchases and product details in two maps keyed by SKU. Only IabHelper fills them, since
 * the add methods are package-private; callers read through the public getters. An entry with a
 * SKU already present replaces the earlier one, and an unknown SKU gives null.
 */
package com.wa.sdk.gg.pay.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What IabHelper.queryInventory found: the owned purchases and the product details asked for.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /** A new list on each call: callers may change it. */
    public List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<>();
        for (Purchase p : getAllOwnedPurchases(itemType)) {
            result.add(p.getSku());
        }
        return result;
    }

    /**
     * Filters the purchases by item type. The list follows HashMap order, so its order is not
     * defined.
     */
    public List<Purchase> getAllOwnedPurchases(String itemType) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType)) {
                result.add(p);
            }
        }
        return result;
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
