/*
 * Keeps a single, app-wide in-app log console: it gathers plain log lines and formatted event
 * entries, and puts a draggable "LOG" button over each started activity that opens or closes
 * LogcatActivity. enableLogcat must run first. It registers the lifecycle callbacks that keep the
 * activity and button maps current, loads saved settings and sets started, and showFlow and
 * hideFlow do nothing until then. Entries are built here and sent as handler messages to the main
 * looper. The log and event lists are guarded by locking on the lists themselves.
 */
package com.wa.sdk.wa.common.logcat;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WAConstants;
import com.wa.sdk.wa.common.flow.FlowBean;
import com.wa.sdk.wa.common.logcat.observer.LogObservable;
import com.wa.sdk.wa.common.logcat.observer.LogObserver;
import com.wa.sdk.wa.common.logcat.ui.activity.LogcatActivity;
import com.wa.sdk.wa.track.model.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WALogcat {
    private static WALogcat instance;

    /**
     * One floating button per activity, keyed by class name plus hash code.
     */
    private final LinkedHashMap<String, FlowBean> flowBeans = new LinkedHashMap<>();
    /**
     * Activities that have started and not yet been destroyed, filled by the lifecycle callbacks.
     */
    final LinkedHashMap<String, Activity> activities = new LinkedHashMap<>();
    /**
     * Bound to the main looper, so the messages sent below are handled on the UI thread.
     */
    private final LogcatHandler handler = new LogcatHandler(this, Looper.getMainLooper());
    LogObservable observers = new LogObservable();
    /**
     * Null until enableLogcat runs; the code that reads it checks for null before use.
     */
    WASharedPrefHelper sharedPref;
    /**
     * SimpleDateFormat is not thread-safe; the append methods that use these formatters are
     * synchronized on this object, so formatting calls never overlap.
     */
    private SimpleDateFormat logTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss SSS", Locale.getDefault());
    private SimpleDateFormat eventTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    int maxLines = 10000;
    /**
     * Read and cleared only while holding a lock on this list.
     */
    final List<String> logLines = new ArrayList<>();
    final List<SpannableStringBuilder> eventLines = new ArrayList<>();
    /**
     * Set once by enableLogcat, after which it is never cleared.
     */
    private boolean started = false;
    /**
     * Whether this object thinks the log screen is open; changed by toggles and by the closed
     * broadcast.
     */
    private boolean logcatOpen = false;
    private boolean logAutoScroll = false;
    private boolean eventAutoScroll = false;
    /**
     * Read by the lifecycle callbacks to decide whether newly started activities get a button.
     */
    boolean flowShown = false;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new LogcatLifecycleCallbacks(this);

    private WALogcat() {

    }

    /**
     * Creates the instance lazily under a class lock, so concurrent first calls share one object.
     */
    public static WALogcat getInstance() {
        synchronized (WALogcat.class) {
            if (instance == null) {
                instance = new WALogcat();
            }
            return instance;
        }
    }

    public void showFlow(Activity activity) {
        if (!this.started) {
            return;
        }
        this.flowShown = true;
        addFlowButton(activity);
    }

    public void hideFlow(Activity activity) {
        if (!this.started) {
            return;
        }
        this.flowShown = false;
        removeFlowButton(activity);
    }

    /**
     * Unlike showFlow and hideFlow, this does not require enableLogcat first; it applies to every
     * tracked activity at once.
     */
    public void setFlowShown(boolean showFlow) {
        this.flowShown = showFlow;
        if (flowShown) {
            for (Map.Entry<String, Activity> entry : activities.entrySet()) {
                addFlowButton(entry.getValue());
            }
        } else {
            for (Map.Entry<String, Activity> entry : activities.entrySet()) {
                removeFlowButton(entry.getValue());
            }
        }
    }

    /**
     * Works before enableLogcat too, since appending needs neither preferences nor callbacks.
     */
    public static void log(String tag, String content) {
        getInstance().appendLog(tag, content);
    }

    public static void logEvent(Event event, long sendTimestamp, long receiveTimestamp, WAResult result) {
        getInstance().appendEventLog(event, sendTimestamp, receiveTimestamp, result);
    }

    public static void logThirdPartyEvent(String thirdPartyName, String event, long sendTimestamp, String content) {
        getInstance().appendThirdPartyLog(thirdPartyName, event, sendTimestamp, content);
    }

    /**
     * The activity must not be null; later calls return at once, so callbacks and receiver are
     * registered only once.
     */
    public void enableLogcat(Activity activity) {
        if (started) {
            return;
        }
        // Registered on the application so that every activity started from now on is tracked.
        activity.getApplication().registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        this.sharedPref = WASharedPrefHelper.newInstance(activity.getApplicationContext(), "wa_sdk_config");
        this.logAutoScroll = this.sharedPref.getBoolean("log_auto_scroll", false);
        this.eventAutoScroll = this.sharedPref.getBoolean("event_auto_scroll", false);
        // Only the closed action is in this filter, so that broadcast keeps logcatOpen in step
        // when the screen closes by itself.
        LocalReceiver receiver = new LocalReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ghw.sdk.ACTION_LOGCAT_CLOSED");
        activity.getApplication().registerReceiver(receiver, intentFilter);
        started = true;
    }

    /**
     * Needs debug mode on; without it the button is never created and an error is logged.
     */
    void addFlowButton(Activity activity) {
        if (!LogUtil.isDebugMode()) {
            LogUtil.e(WAConstants.logTag, "Logcat--Debug mode not open, use LogUtil.setDebugMode(boolean) to set it");
            return;
        }

        // Same key format as the lifecycle callbacks, so a second call for the same activity
        // returns early.
        String key = activity.getClass().getName() + activity.hashCode();
        if (flowBeans.containsKey(key)) {
            return;
        }
        try {
            FlowBean flowBean = new FlowBean();
            flowBean.activity = activity;
            flowBean.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            flowBean.layoutParams = createButtonParams(activity);
            flowBean.view = createButton(activity);
            // Stored before adding; addView catches its own errors, so this entry stays even if
            // the window refuses the view.
            flowBeans.put(key, flowBean);
            flowBean.addView();
        } catch (Exception e) {
            // Clears a half-built entry when setup throws, so a later call can try again.
            flowBeans.remove(key);
            LogUtil.e(WAConstants.logTag, "WALogcat--" + LogUtil.getStackTrace(e));
        }
    }

    /**
     * Does nothing for activities without a button.
     */
    void removeFlowButton(Activity activity) {
        String key = activity.getClass().getName() + activity.hashCode();
        if (flowBeans.containsKey(key)) {
            flowBeans.get(key).removeView();
            flowBeans.remove(key);
        }
    }

    /**
     * Builds a square window, both sides from one dimension resource, at the saved position.
     */
    private WindowManager.LayoutParams createButtonParams(Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.height = context.getResources().getDimensionPixelSize(R.dimen.wa_sdk_logcat_entry_size);
        params.width = params.height;
        // Not focusable, so key input stays with the activity under the button.
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.RGBA_8888;
        // With top-left gravity, x and y are pixel offsets from the window's top-left corner,
        // matching what the drag listener saves.
        params.gravity = Gravity.LEFT | Gravity.TOP;

        // Restore the last dragged position of the button
        if (sharedPref != null) {
            params.x = sharedPref.getInt("debug_flow_button_x", 0);
            params.y = sharedPref.getInt("debug_flow_button_y", 0);
        }
        return params;
    }

    /**
     * Tapping opens or closes the log screen; the touch listener drags it and swallows the release
     * after a drag so no click follows.
     */
    private Button createButton(Context context) {
        Button logButton = new Button(context);
        logButton.setBackgroundResource(R.drawable.wa_sdk_selector_btn_logcat_entry);
        logButton.setText("LOG");
        logButton.setTextColor(0xffffffff);
        logButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        logButton.setSingleLine();
        logButton.setMaxEms(2);
        logButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        logButton.setPadding(0, 0, 0, 0);
        logButton.setOnClickListener(new LogcatButtonClickListener(this, context));
        logButton.setOnTouchListener(new FlowButtonDragListener(this, logButton));
        return logButton;
    }

    /**
     * Every button in every activity gets the same position, so they stay in step when the user
     * changes activities.
     */
    void moveFlowButton(int x, int y) {
        for (String key : flowBeans.keySet()) {
            FlowBean flowBean = flowBeans.get(key);
            flowBean.layoutParams.x = x;
            flowBean.layoutParams.y = y;
            flowBean.updateView();
        }
    }

    /**
     * Adding the same observer twice has no effect.
     */
    public void addLogObserver(LogObserver observer) {
        if (observers.containsObserver(observer)) {
            return;
        }
        observers.registerObserver(observer);
    }

    /**
     * Removing an observer that is not registered does nothing.
     */
    public void removeLogObserver(LogObserver observer) {
        if (observers.containsObserver(observer)) {
            observers.unregisterObserver(observer);
        }
    }

    public void clearObservers() {
        observers.unregisterAll();
    }

    public int getLogCount(){
        synchronized (logLines){
            return logLines.size();
        }
    }

    /**
     * Position must be from 0 to getLogCount() minus one; the list throws for any other index.
     */
    public String getLog(int position){
        synchronized (logLines){
            return logLines.get(position);
        }
    }

    public void clearLogs(){
        synchronized (logLines){
            logLines.clear();
        }
    }

    public boolean isLogAutoScroll() {
        return logAutoScroll;
    }

    /**
     * Saved under the key enableLogcat reads back; before enableLogcat it lasts only in memory.
     */
    public void setLogAutoScroll(boolean logAutoScroll) {
        this.logAutoScroll = logAutoScroll;
        if (sharedPref != null) {
            sharedPref.saveBoolean("log_auto_scroll", logAutoScroll);
        }
    }

    /**
     * Builds "time/tag content", with time shown as month-day, hours, minutes, seconds and
     * milliseconds.
     */
    synchronized void appendLog(String tag, String content) {
        StringBuilder builder = new StringBuilder();
        builder.append(logTimeFormat.format(new Date()))
                .append("/")
                .append(tag)
                .append(" ")
                .append(content);
        // what 1: plain log line
        Message message = handler.obtainMessage(1, builder.toString());
        handler.sendMessage(message);
    }

    public int getEventCount() {
        synchronized (eventLines) {
            return eventLines.size();
        }
    }

    public SpannableStringBuilder getEvent(int position) {
        synchronized (eventLines) {
            return eventLines.get(position);
        }
    }

    public void clearEvents() {
        synchronized (eventLines) {
            eventLines.clear();
        }
    }

    public boolean isEventAutoScroll() {
        return eventAutoScroll;
    }

    /**
     * Saved like the log setting, under the key enableLogcat loads.
     */
    public void setEventAutoScroll(boolean eventAutoScroll) {
        this.eventAutoScroll = eventAutoScroll;
        if (sharedPref != null) {
            sharedPref.saveBoolean("event_auto_scroll", eventAutoScroll);
        }
    }

    /**
     * Builds a multi-line entry with send and receive times, the event's formatted body, and the
     * result code and message.
     */
    synchronized void appendEventLog(Event event, long sendTimestamp, long receiveTimestamp, WAResult result) {
        SpannableStringBuilder builder = new SpannableStringBuilder("发送平台：ACME");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
        // The span is set before the other lines are appended, and exclusive ends keep later text
        // out of it, so only the first header line turns red.
        builder.setSpan(colorSpan, 0, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("\n事件名称：").append(event.getEvent())
                .append("\n发送时间：").append(eventTimeFormat.format(new Date(sendTimestamp)))
                .append("\n发送内容：\n").append(event.formatOutput())
                .append("\n返回时间：").append(eventTimeFormat.format(new Date(receiveTimestamp)))
                .append("\n返回内容：\n").append("code：").append(String.valueOf(result.getCode()))
                .append("\nmsg：").append(result.getMessage());

        // what 2: event entry
        Message message = handler.obtainMessage(2, builder);
        handler.sendMessage(message);
    }

    /**
     * Same layout as appendEventLog without the return section; the header line is coloured by
     * platform name.
     */
    synchronized void appendThirdPartyLog(String thirdPartyName, String event, long sendTimestamp, String content) {
        SpannableStringBuilder builder = new SpannableStringBuilder("发送平台：");
        builder.append(thirdPartyName);
        // Names not listed stay magenta, as does the second listed name; two listed names map to
        // green and blue.
        int color = Color.MAGENTA;
        if ("APPSFLYER".equals(thirdPartyName)) {
            color = Color.GREEN;
        } else if ("CHARTBOOST".equals(thirdPartyName)) {
            color = Color.MAGENTA;
        } else if ("FACEBOOK".equals(thirdPartyName)) {
            color = Color.BLUE;
        }
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // The span is set over the platform line only, before the remaining lines are appended.
        builder.setSpan(colorSpan, 0, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("\n事件名称：").append(event)
                .append("\n发送时间：").append(eventTimeFormat.format(new Date(sendTimestamp)))
                .append("\n发送内容：\n").append(content);
        Message message = handler.obtainMessage(2, builder);
        handler.sendMessage(message);
    }

    /**
     * The flag flips at once, without waiting for confirmation from the log screen.
     */
    void toggleLogcatActivity(Context context) {
        if (logcatOpen) {
            // Closing is sent as a broadcast, not as a direct call on the activity.
            Intent intent = new Intent("com.ghw.sdk.ACTION_CLOSE_LOGCAT");
            context.sendBroadcast(intent);
            logcatOpen = false;
        } else {
            Intent startIntent = new Intent(context, LogcatActivity.class);
            // A new-task flag allows starting from a Context that is not an activity.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);
            logcatOpen = true;
        }
    }


    /**
     * Clears logcatOpen when the closed broadcast arrives, so the next tap opens the screen
     * instead of sending another close.
     */
    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("com.ghw.sdk.ACTION_LOGCAT_CLOSED".equals(action)) {
                logcatOpen = false;
            } else if ("com.ghw.sdk.ACTION_LOGCAT_OPENED".equals(action)) {
                logcatOpen = true;
            }
        }
    }
}
