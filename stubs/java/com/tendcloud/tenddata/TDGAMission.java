// Stand-in for TalkingData's TDGAMission (com.tendcloud.tenddata), which no registry serves:
// each mission step is written to the log, one line per call.
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAMission {

    public static void onBegin(String missionId) {
        Log.i(TalkingDataGA.TAG, "mission " + missionId + " begin");
    }

    public static void onCompleted(String missionId) {
        Log.i(TalkingDataGA.TAG, "mission " + missionId + " completed");
    }

    public static void onFailed(String missionId, String cause) {
        Log.i(TalkingDataGA.TAG, "mission " + missionId + " failed cause=" + cause);
    }
}
