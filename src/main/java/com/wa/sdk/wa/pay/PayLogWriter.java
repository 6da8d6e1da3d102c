/*
 * Runnable that appends one log entry's text as UTF-8 to a log file and registers the file in the
 * manager's fileStates as false if it has no entry yet. It then clears the manager's writing flag
 * and asks for pending uploads when any are queued.
 */
package com.wa.sdk.wa.pay;

import com.wa.sdk.wa.pay.model.LogContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 将支付的日志信息写入文件
 * 
 */
class PayLogWriter implements Runnable {
    final File logFile;
    final LogContent logContent;
    final PayLogManager manager;
    PayLogWriter(PayLogManager manager,File logFile,LogContent logContent) {
    	this.manager = manager;
        this.logFile = logFile;
        this.logContent = logContent;
    }
    @Override
    public void run() {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(logFile, true);
            fos.write(logContent.getContent().getBytes(Charset.forName("UTF-8")));
            fos.flush();
            // An existing entry is left as it is, so appending to a file already known never
            // resets its state.
            if(!manager.fileStates.containsKey(logFile.getName())) {
            	manager.fileStates.put(logFile.getName(), false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Done in finally so a failed write still releases the writing flag and lets queued
            // uploads start.
            manager.writing = false;
            if(!manager.pendingLogs.isEmpty()){
                //提交待上传日志任务
            	manager.uploadPendingLogs();
            }
        }
    }
}
