package com.wa.sdk.gg.pay.billing;

/**
 * Outcome of an in-app billing operation: a billing response code (0 = OK, 1 user canceled,
 * 3 billing unavailable, 4 item unavailable, 5 developer error, 7 item already owned, 8 item not
 * owned) or one of IabHelper's own codes (below -1000), with a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
