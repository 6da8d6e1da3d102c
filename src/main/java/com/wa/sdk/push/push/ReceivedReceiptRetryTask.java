package com.wa.sdk.push.push;

/**
 * Delayed retry of a received receipt: sends it again, as attempt times+1, only while it is still
 * cached (a success or the last failure removes it).
 */
class ReceivedReceiptRetryTask implements Runnable
{
    final WAPushApi outer;
    final String messageId;
    final int times;

    ReceivedReceiptRetryTask(WAPushApi outer, String messageId, int times) {
        this.outer = outer;
        this.messageId = messageId;
        this.times = times;
    }

    @Override
    public void run() {
        if(outer.receiptCachePrefs.contains(messageId))
            outer.sendReceivedReceipt(messageId, times + 1);
    }
}
