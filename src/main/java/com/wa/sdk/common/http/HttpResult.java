/*
 * Keeps the status code and message fixed at construction. The body is set afterwards through
 * setResponseData and stays null until then.
 */
package com.wa.sdk.common.http;

/**
 * HTTP status code and message of a response, with its body.
 */
public class HttpResult<T> {

    private final int responseCode;
    private final String responseMessage;
    /**
     * Not final, because the body is attached after the status line has been read.
     */
    private T responseData;

    public HttpResult(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public T getResponseData() {
        return responseData;
    }

    public void setResponseData(T responseData) {
        this.responseData = responseData;
    }
}
