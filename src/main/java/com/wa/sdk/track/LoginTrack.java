package com.wa.sdk.track;

import android.content.Context;

import com.wa.sdk.track.model.WAEvent;

/**
 * The login funnel's tracking events, sent through WATrackProxy: the login ways asked for and
 * their result, and each third-party login started and its result.
 */
public class LoginTrack {

    private static final LoginTrack INSTANCE = new LoginTrack();

    private LoginTrack() {
    }

    public static LoginTrack getInstance() {
        return INSTANCE;
    }

    public void ghwInitiatedLoginWay(Context context) {
        track(context, new WAEvent.Builder().setDefaultEventName("ghw_initiated_login_way"));
    }

    /** result: the number of ways loaded, "-100" on cancel, else the error code. */
    public void ghwPostLoginWay(Context context, String result) {
        track(context, new WAEvent.Builder().setDefaultEventName("ghw_post_login_way")
                .addDefaultEventValue("result", result));
    }

    public void ghwInitiatedPlatformLogin(Context context, String platform) {
        track(context, new WAEvent.Builder().setDefaultEventName("ghw_initiated_platform_login")
                .addDefaultEventValue("platform", platform));
    }

    /** code: "200" on success, "-100" on cancel, else the failure. */
    public void ghwPostThirdPartyLogin(Context context, String platform, String code) {
        track(context, new WAEvent.Builder().setDefaultEventName("ghw_post_third_party_login")
                .addDefaultEventValue("platform", platform).addDefaultEventValue("result", code));
    }

    private void track(Context context, WAEvent.Builder builder) {
        WATrackProxy.trackEvent(context, builder.build());
    }
}
