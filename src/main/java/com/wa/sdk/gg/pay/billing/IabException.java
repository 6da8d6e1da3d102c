package com.wa.sdk.gg.pay.billing;

/**
 * Thrown by IabHelper's synchronous operations; carries the failed {@link IabResult}.
 */
public class IabException extends Exception {
    private final IabResult mResult;

    public IabException(int response, String message, Exception cause) {
        super(message, cause);
        mResult = new IabResult(response, message);
    }

    public IabResult getResult() {
        return mResult;
    }
}
