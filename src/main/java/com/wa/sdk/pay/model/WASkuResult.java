/*
 * Gathers queried product details into a list that starts empty.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品查询结果
 */
public class WASkuResult extends WAResult<List<WASkuDetails>> {

    public WASkuResult() {
        data = new ArrayList<>();
    }

    public void add(WASkuDetails skuDetails) {
        // Null entries are dropped, so the list holds no nulls added through this method.
        if (skuDetails != null) {
            data.add(skuDetails);
        }
    }

    public List<WASkuDetails> getSkuList() {
        return data;
    }
}
