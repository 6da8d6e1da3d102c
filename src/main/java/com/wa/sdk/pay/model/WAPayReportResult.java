package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

/**
 * 支付上报结果. Order status: 1 paid, 4 order abnormal, anything else failed.
 */
public class WAPayReportResult extends WAResult {
    private int orderStatus;

    /**
     * Report status for a pay result code: 200 → 1 (paid), -100 → 2 (canceled), other → 3 (failed).
     */
    public static int fromPayStatus(int payResultCode) {
        switch (payResultCode) {
            case 200:
                return 1;
            case -100:
                return 2;
            default:
                return 3;
        }
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }
}
