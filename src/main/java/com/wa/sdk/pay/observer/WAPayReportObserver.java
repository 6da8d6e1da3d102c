package com.wa.sdk.pay.observer;

import com.wa.sdk.pay.model.WAPayReportBean;

/**
 * Told by the WINGA pay component how each purchase report ended.
 */
public abstract class WAPayReportObserver {

    protected abstract void onReportSuccess(WAPayReportBean payInfo);

    protected abstract void onReportError(WAPayReportBean payInfo, boolean switchAccountReport);
}
