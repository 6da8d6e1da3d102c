package com.wa.sdk.gg.pay;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 *
 * Winga google play pay sku result.
 *
 */
public class WAGGSkuResult extends WAResult<List<WAGGSkuDetails>> {
    /**
     * 捕获异常
     */
    private Exception exception;


    /**
     * Default constructor.
     */
    public WAGGSkuResult() {
        // Both constructors set data to an empty list, so getSkuList never returns null from a
        // fresh result.
        super();
        data = new ArrayList<>();
    }

    public WAGGSkuResult(int code, String message) {
        super(code, message);
        data = new ArrayList<>();
    }

    /**
     * Add the specified sku details.
     *
     * @param skuDetails sku details.
     */
    public void add(WAGGSkuDetails skuDetails) {
        // Null entries are skipped, so the list never holds null from this method.
        if (skuDetails == null) {
            return;
        }
        data.add(skuDetails);
    }

    /**
     * Add the specified sku details array.
     *
     * @param skuDetailsList sku details list.
     * @see #add(WAGGSkuDetails)
     */
    public void addAll(Collection<WAGGSkuDetails> skuDetailsList) {
        // A null or empty collection is ignored. Null elements inside a non-empty collection are
        // still added.
        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
            return;
        }
        data.addAll(skuDetailsList);
    }

    /**
     * Get product exception.
     *
     * @return exception.
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Set the exception.
     *
     * @param exception exception.
     */
    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * Get the sku details list in this result.
     *
     * @return sku details list.
     */
    public List<WAGGSkuDetails> getSkuList() {
        // Returns the backing list itself, so changes made by a caller show up in this result.
        return data;
    }

    @Override
    public String toString() {
        return "WASkuResult{" +
                "exception=" + exception +
                ", data=" + data +
                "} " + super.toString();
    }
}
