/*
 * A mutable holder of a code, a message and a typed payload. The no-arg constructor leaves the
 * code at 0 and the message and data null. Subclasses can reach data directly because it is
 * protected.
 */
package com.wa.sdk.common.model;

/**
 * 结果基类：业务码、消息和数据。
 */
public class WAResult<T> {

    private int code;
    private String message;
    protected T data;

    public WAResult() {
    }

    public WAResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Null fields print as the text null, so an empty result gives code=0, message=null,
     * data=null.
     */
    @Override
    public String toString() {
        return "code=" + code + ", message=" + message + ", data=" + data;
    }
}
