/*
 * Forwards taps on the floating button to the logcat singleton, which opens or closes the log
 * screen.
 */
package com.wa.sdk.wa.common.logcat;

import android.content.Context;
import android.view.View;

class LogcatButtonClickListener implements View.OnClickListener {
    final WALogcat logcat;
    final Context context;

    LogcatButtonClickListener(WALogcat logcat, Context context) {
        this.logcat = logcat;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        logcat.toggleLogcatActivity(this.context);
    }
}
