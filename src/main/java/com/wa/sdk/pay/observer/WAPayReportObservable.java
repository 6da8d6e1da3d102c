/*
 * Keeps one process-wide list of pay report observers. Each notify call reaches them in
 * registration order. If an observer throws, the observers after it are not called.
 */
package com.wa.sdk.pay.observer;

import com.wa.sdk.pay.model.WAPayReportBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registered pay report observers (their callbacks are protected: they are called from here).
 */
public class WAPayReportObservable {
    /**
     * CopyOnWriteArrayList iterates over a snapshot. An observer registered during a notify does
     * not cause a ConcurrentModificationException; it only misses that notify.
     */
    private static final List<WAPayReportObserver> observers = new CopyOnWriteArrayList<WAPayReportObserver>();

    public static void register(WAPayReportObserver observer) {
        // Null is ignored, and an observer already in the list, by equals, is not added twice.
        if (null != observer && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void notifyReportSuccess(WAPayReportBean payInfo) {
        for (WAPayReportObserver observer : observers) {
            observer.onReportSuccess(payInfo);
        }
    }

    public static void notifyReportError(WAPayReportBean payInfo, boolean switchAccountReport) {
        for (WAPayReportObserver observer : observers) {
            observer.onReportError(payInfo, switchAccountReport);
        }
    }
}
