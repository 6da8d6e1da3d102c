/*
 * Background task that reads one named payment log file fully into memory and passes its text to
 * the manager's upload call, then handles the outcome on the main thread. There it clears the
 * manager's uploading flag, asks for the next pending upload, deletes the file only when the
 * result code is 200, drops the file's fileStates entry and calls onUploadFinished.
 */
package com.wa.sdk.wa.pay;

import android.os.AsyncTask;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.WAConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 支付的日志信息上传
 * 
 */
class PayLogUploadTask extends AsyncTask<Void, Integer, WAResult> {
    final PayLogManager manager;
    private String logFileName;

    PayLogUploadTask(PayLogManager manager,String logFileName) {
        super();
    	this.manager = manager;
        this.logFileName = logFileName;
    }
	
    @Override
    protected WAResult doInBackground(Void... params) {
        WAResult result = null;
        File file = manager.getLogFile(logFileName);
        // A missing or unresolved file returns code -101 before any stream is opened.
        if (null == file || !file.exists()) {
            LogUtil.e(WAConstants.logTag, "Upload pay log file failed, Log file not found: " + logFileName);
            return new WAResult<Void>(-101, "Log file not found");
        }

        FileInputStream fis = null;
        ByteArrayOutputStream content = null;
        
        try {
            fis = new FileInputStream(file);
            content = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int len = -1;
            // read returns -1 at end of stream, so the loop appends every chunk and an empty file
            // uploads an empty string.
            while ((len = fis.read(buffer)) > 0) {
                content.write(buffer, 0, len);
            }
            result = manager.upload(content.toString(), "log file: " + logFileName);
        } catch (IOException e) {
            LogUtil.e(WAConstants.logTag, LogUtil.getStackTrace(e));
            // Read errors are reported with the same -101 code and message as a missing file.
            result = new WAResult<Void>(-101, "Log file not found");
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != content) {
                try {
                    content.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(WAResult result) {
        super.onPostExecute(result);
        // The flag is cleared and the next pending upload requested before this result is
        // examined, so a failed upload still lets the queue move on.
        manager.uploading = false;
        manager.uploadPendingLogs();
        
        if (!isCancelled() && null != result) {
            if (result.getCode() == 200) {
                LogUtil.d(WAConstants.logTag, "Purchase log file upload success: " + logFileName);
                // delete uploaded log file
                File file = manager.getLogFile(logFileName);
                if (null != file && file.exists()) {
                    if (file.delete()) {
                        LogUtil.d(WAConstants.logTag, "Purchase log file delete success: " + file.getPath());
                    } else {
                        LogUtil.d(WAConstants.logTag, "Purchase log file delete failed: " + file.getPath());
                    }
                }
            } else {
                LogUtil.d(WAConstants.logTag, "Purchase log file upload failed: " + logFileName);
            }
        }
        //移除实例化的支付日志
        manager.fileStates.remove(logFileName);
        manager.onUploadFinished();
    }
}
