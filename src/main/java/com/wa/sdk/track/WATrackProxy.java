package com.wa.sdk.track;

import android.content.Context;

import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.model.WAEvent;

/**
 * Static entry point for tracking: an event goes to every TRA component whose channel (its
 * platform name) the event leaves enabled.
 */
public class WATrackProxy {

    /**
     * 事件统计. The context is handed on as given, null included.
     */
    public static void trackEvent(Context context, WAEvent event) {
        for (String plaf : WASdkProperties.getInstance().getComponentsByModule("TRA").keySet()) {
            if (!event.isChannelEnabled(plaf)) {
                continue;
            }
            WAITrack track = (WAITrack) WAComponentFactory.createComponent(plaf, "TRA");
            if (track != null) {
                track.trackEvent(context, event);
            }
        }
    }
}
