/*
 * Keeps purchase events on disk and sends them one file at a time. log() picks or starts the
 * current file, sets writing and queues a PayLogWriter on WAExecutor. uploadPendingLogs() polls
 * pendingLogs only while neither writing nor uploading is set, marks the polled file in fileStates
 * and posts a FlushTask to the main thread. The two flags, fileStates and pendingLogs are
 * package-visible and shared with those tasks. initialize must run first: until it sets the
 * folder, log() drops events and getLogFile returns null.
 */
package com.wa.sdk.wa.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.WAConstants;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.pay.model.LogContent;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Queue;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * 支付日志管理: purchase events are appended to a log file (PayLogWriter) and each written file is
 * uploaded to the server (/v1/client_purchase_log.do) one at a time (FlushTask, PayLogUploadTask);
 * an uploaded file is deleted, a failed one stays for the next start. While a file uploads, new
 * events go to a new file.
 */
public class PayLogManager {
    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls share one
     * instance.
     */
    private static PayLogManager instance;
    /**
     * uploadPendingLogs starts nothing while either flag is true.
     */
    boolean uploading = false;
    boolean writing = false;
    /** Log file name -> true while it uploads. */
    final Map<String, Boolean> fileStates = new ConcurrentHashMap<String, Boolean>();
    /**
     * Files waiting for upload, oldest first; queue() keeps each name in it at most once.
     */
    final Queue<PendingLogTask> pendingLogs = new ConcurrentLinkedQueue<PendingLogTask>();
    /**
     * FlushTask is posted through this main-looper handler, so it runs on the UI thread whichever
     * thread called uploadPendingLogs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private File logDir;
    /**
     * The file that takes new events. log() replaces it with a fresh timestamped name once it is
     * marked as uploading, and onUploadFinished clears it once its name has left fileStates.
     */
    private String currentFile;

    private PayLogManager() {
    }

    public static synchronized PayLogManager getInstance() {
        if (null == instance) {
            instance = new PayLogManager();
        }
        return instance;
    }

    /** Sets the log folder; files left by an earlier run are queued for upload. */
    synchronized void initialize(Context context) {
        // Only the first call sets up the folder; later calls, for example from both initialize
        // and initializePayReporter in WAWAPay, return at once.
        if (null != logDir) {
            return;
        }
        logDir = new File(context.getApplicationContext().getFilesDir(), "wa_purchase_log");
        logDir.mkdirs();
        // list() returns null if the folder can't be read, which the loop guard allows for. Every
        // file found is queued, including one left half-written by an earlier run.
        String[] names = logDir.list();
        for (int i = 0; null != names && i < names.length; i++) {
            queue(names[i]);
        }
        // At start nothing is writing or uploading, so the oldest leftover file starts uploading
        // at once.
        uploadPendingLogs();
    }

    synchronized void log(String platform, String eventName, String info) {
        if (null == logDir) {
            return;
        }
        // A new name is made when there is none yet or the current file is being uploaded, so
        // events are never appended to a file being sent; for example, currentTimeMillis 12345
        // gives purchase_12345.log.
        if (null == currentFile || Boolean.TRUE.equals(fileStates.get(currentFile))) {
            currentFile = "purchase_" + System.currentTimeMillis() + ".log";
        }
        // writing is set before the writer task is queued, so uploadPendingLogs can't pick up a
        // file that is still being written.
        writing = true;
        queue(currentFile);
        WAExecutor.getInstance().addExecTask(new PayLogWriter(this, getLogFile(currentFile),
                new LogContent(platform, eventName, info)));
    }

    /**
     * A linear scan keeps each name queued once. A name that was already polled for upload can be
     * queued again.
     */
    private void queue(String fileName) {
        for (PendingLogTask task : pendingLogs) {
            if (task.logFileName.equals(fileName)) {
                return;
            }
        }
        pendingLogs.offer(new PendingLogTask(this, fileName));
    }

    /** Starts the next upload unless a file is being written or uploaded. */
    synchronized void uploadPendingLogs() {
        if (writing || uploading) {
            return;
        }
        // FIFO: the oldest waiting file goes first. With an empty queue, uploading stays false.
        PendingLogTask task = pendingLogs.poll();
        if (null == task) {
            return;
        }
        uploading = true;
        // Marking the file as uploading before the post makes log() move later events to a new
        // file.
        fileStates.put(task.logFileName, true);
        handler.post(new FlushTask(task));
    }

    synchronized void onUploadFinished() {
        // currentFile is dropped only once its name is gone from fileStates; while it is still
        // listed, it is kept.
        if (null != currentFile && !fileStates.containsKey(currentFile)) {
            currentFile = null;
        }
    }

    File getLogFile(String fileName) {
        return null == logDir ? null : new File(logDir, fileName);
    }

    /**
     * Goes straight to PayLogUploadTask, without the writing and uploading checks of
     * uploadPendingLogs.
     */
    void flushPending(String fileName) {
        new PayLogUploadTask(this, fileName).execute();
    }

    /** Sends one log file's content; blocks, so it runs in PayLogUploadTask's background. */
    WAResult upload(String content, String description) {
        WASdkProperties properties = WASdkProperties.getInstance();
        // ots is sent and is also folded into osign, so the signature matches only this request's
        // timestamp.
        long ots = WAUtil.getCurrentTimestamp();
        try {
            SortedMap<String, Object> params = new TreeMap<String, Object>();
            params.put("appId", properties.getSdkAppId());
            params.put("clientId", properties.getClientId());
            params.put("userId", properties.getUserId());
            params.put("sdkVer", SdkVersion.version);
            params.put("ots", ots);
            params.put("content", content);
            params.put("desc", description);
            // osign is the MD5 hex of appId, app key, clientId, ots and userId joined in that
            // order. The app key goes into the signature and is not sent as a parameter.
            params.put("osign", WAUtil.getMD5Hex(properties.getSdkAppId() + properties.getSdkAppKey()
                    + properties.getClientId() + ots + properties.getUserId()));
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(WAConstants.logTag,
                    properties.getSdkRequestBaseUrl() + WASdkConstants.URL_PURCHASE_LOG, params);
            // A non-200 HTTP status becomes code 400 with the status in the message, so callers
            // test a single code for both HTTP and server failures.
            if (HttpURLConnection.HTTP_OK != httpResult.getResponseCode()) {
                return new WAResult<Void>(400, "Http request error: " + httpResult.getResponseCode());
            }
            JSONObject json = new JSONObject(httpResult.getResponseData());
            return new WAResult<Void>(json.optInt("code"), json.optString("msg"));
        } catch (Exception e) {
            LogUtil.e(WAConstants.logTag, "Upload purchase log error: " + LogUtil.getStackTrace(e));
            // Any exception, such as a network error or a body that isn't JSON, also comes back as
            // code 400 instead of being thrown.
            return new WAResult<Void>(400, e.toString());
        }
    }
}
