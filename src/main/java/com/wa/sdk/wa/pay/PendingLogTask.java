package com.wa.sdk.wa.pay;

/**
 * 待上传日志: a purchase log file waiting for its upload.
 */
class PendingLogTask {
    final PayLogManager manager;
    final String logFileName;

    PendingLogTask(PayLogManager manager, String logFileName) {
        this.manager = manager;
        this.logFileName = logFileName;
    }
}
