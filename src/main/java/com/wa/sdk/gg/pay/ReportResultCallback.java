/*
 * Turns the server's answer to a purchase report into the final result for the caller of
 * reportPurchaseResult, updating the code on the shared purchaseResult before handing it over.
 */
package com.wa.sdk.gg.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;

class ReportResultCallback implements WACallback {
    final GooglePay pay;
    final WACallback callback;
    final WAPurchaseResult purchaseResult;

    ReportResultCallback(GooglePay pay, WACallback callback, WAPurchaseResult result) {
        this.pay = pay;
        this.callback = callback;
        this.purchaseResult = result;
    }

    @Override
    public void onError(int code, String msg, Object o, Throwable tr) {
        handleReportError(code, msg, (WAPayReportResult) o, tr);
    }

    @Override
    public void onSuccess(int code, String msg, Object o1) {
        handleReportSuccess(code, msg, (WAPayReportResult) o1);
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    public void handleReportError(int code, String msg, WAPayReportResult result, Throwable tr) {
        // A purchase that Google completed still reaches onSuccess when reporting fails, marked
        // -507; a purchase that had already failed goes to onError.
        if (200 == purchaseResult.getCode()) {
            if (callback != null) {
                purchaseResult.setCode(-507);
                callback.onSuccess(-507, "Purchase success: " + (result != null ? result.getMessage() : msg), purchaseResult);
            }
        } else {
            if (callback != null) {
                // The report's own code is kept on the result while the code passed to the
                // callback is fixed at 400.
                purchaseResult.setCode(code);
                callback.onError(400, "Purchase failed: " + (result != null ? result.getMessage() : msg), purchaseResult, null);
            }
        }
    }

    public void handleReportSuccess(int code, String msg, WAPayReportResult result) {
        // Order status chooses the outcome: 1 gives onSuccess with 200, 4 gives onError with -508,
        // and any other value gives onError with 400.
        if (1 == result.getOrderStatus()) {
            if (callback != null) {
                callback.onSuccess(200, "Purchase success: " + (result != null ? result.getMessage() : msg), purchaseResult);
            }
        } else if (4 == result.getOrderStatus()) {
            if (callback != null) {
                purchaseResult.setCode(-508);
                callback.onError(-508, "Report order error: " + (result != null ? result.getMessage() : msg), purchaseResult, null);
            }
        } else {
            if (callback != null) {
                purchaseResult.setCode(400);
                callback.onError(400, "Purchase failed: " + (result != null ? result.getMessage() : msg), purchaseResult, null);
            }
        }
    }
}
