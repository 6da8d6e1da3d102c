/*
 * Holds one view together with the WindowManager and layout params that place it, and adds,
 * repositions or removes that view in a window. Callers fill the public fields first; every method
 * checks its needed fields and quietly does nothing if one is missing.
 */
package com.wa.sdk.wa.common.flow;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.WAConstants;

public class FlowBean {
    public View view;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public Activity activity;

    public void addView() {
        // All three fields must be set before adding; otherwise it logs and returns without
        // touching the window.
        if (windowManager == null || layoutParams == null || view == null) {
            LogUtil.e(WAConstants.logTag, "FlowBean--Logcat Uninitialized");
            return;
        }
        try {
            // Failures from the window manager are logged, not thrown.
            windowManager.addView(view, layoutParams);
        } catch (Exception e) {
            LogUtil.e(WAConstants.logTag, "FlowBean--" + LogUtil.getStackTrace(e));
        }
    }

    public void updateView() {
        if (windowManager == null || view == null || layoutParams == null) {
            return;
        }
        // This call is not wrapped in a try, so its failures reach the caller.
        windowManager.updateViewLayout(view, layoutParams);
    }

    public void removeView() {
        try {
            if (windowManager != null && view != null) {
                // Removes at once rather than on a later pass, and swallows any failure.
                windowManager.removeViewImmediate(view);
            }
        } catch (Exception ignored) {

        }
    }
}
