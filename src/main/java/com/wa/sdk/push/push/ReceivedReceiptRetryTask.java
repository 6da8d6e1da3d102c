package com.wa.sdk.push.push;

/**
 * Delayed retry of a received receipt: sends it again, as attempt times+1, only while it is still
 * cached (a success or the last failure removes it).
 */
class ReceivedReceiptRetryTask implements Runnable
{
    final WAPushApi pushApi;
    final String messageId;
    final int times;

    ReceivedReceiptRetryTask(WAPushApi pushApi, String messageId, int times) {
        this.pushApi = pushApi;
        this.messageId = messageId;
        this.times = times;
    }

    @Override
    public void run() {
        if(pushApi.receiptCachePrefs.contains(messageId))
            pushApi.sendReceivedReceipt(messageId, times + 1);
    }
}
