/*
 * Follows activity lifecycle events so that the logcat keeps a live set of activities and adds or
 * drops their floating buttons. Both maps use the same key, the class name followed by the hash
 * code.
 */
package com.wa.sdk.wa.common.logcat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class LogcatLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    final WALogcat logcat;

    LogcatLifecycleCallbacks(WALogcat logcat) {
        this.logcat = logcat;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity != null) {
            // Started activities are tracked so that setFlowShown can reach each of them later.
            logcat.activities.put(activity.getClass().getName() + activity.hashCode(), activity);
        }
        if (logcat.flowShown) {
            // Repeated starts of the same activity add no second button, because addFlowButton
            // skips keys it already holds.
            logcat.addFlowButton(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity != null) {
            logcat.activities.remove(activity.getClass().getName() + activity.hashCode());
        }
        // Runs whether or not the button is shown; it does nothing when this activity has no
        // button.
        logcat.removeFlowButton(activity);
    }
}
