// Stand-in for TalkingData's game analytics SDK (com.tendcloud.tenddata), which no registry serves:
// each call is written to the log (tag "TalkingData"), one line per call, as its cloud would receive it.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

public class TalkingDataGA {

    static final String TAG = "TalkingData";

    public static void init(Context context, String appId, String channelId) {
        Log.i(TAG, "init appId=" + appId + " channel=" + channelId);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getName());
    }

    public static void onEvent(String eventId, Map<String, Object> eventData) {
        Log.i(TAG, "event " + eventId + " " + new JSONObject(eventData));
    }
}
