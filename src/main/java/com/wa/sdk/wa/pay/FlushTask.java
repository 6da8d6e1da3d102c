/*
 * Runnable that asks the pending task's manager to flush that task's log file.
 */
package com.wa.sdk.wa.pay;

class FlushTask implements Runnable{
	final PendingLogTask task;
	FlushTask(PendingLogTask task) {
		super();
		this.task = task;
	}
	@Override
	public void run() {
		task.manager.flushPending(task.logFileName);
	}
	
}
