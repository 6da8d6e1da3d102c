/*
 * Success and failure both carry a code, message and result. Failure adds a cause, which may be
 * null.
 */
package com.wa.sdk.common.model;

/**
 * 异步结果回调：成功、取消、失败三选一。
 */
public interface WACallback<T> {

    void onSuccess(int code, String message, T result);

    void onCancel();

    void onError(int code, String message, T result, Throwable throwable);
}
