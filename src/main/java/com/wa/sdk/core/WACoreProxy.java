/*
 * Starts the SDK: it reads the settings, then creates and initialises the registered components
 * module by module. It also stores the player facts the game reports into the WASdkProperties
 * singleton, where later requests read them.
 */
package com.wa.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.track.WAITrack;
import com.wa.sdk.user.WAIUser;

/**
 * Static entry points of the SDK's core: start-up and the game's player facts.
 */
public class WACoreProxy {

    /** Reads the settings, then initialises every CORE component (push), TRA component (tracking) and USR component (login). */
    public static void initialize(Activity activity) {
        // Must run before the loops, because it fills the component registry they read and sets
        // the debug flag.
        WASdkProperties properties = WASdkProperties.getInstance();
        properties.initialize(activity);
        // Iterates a copy of the registry in HashMap order, so the order among platforms is not
        // fixed. Each platform gets a fresh instance from the factory.
        for (String plaf : properties.getComponentsByModule("CORE").keySet()) {
            // A null from the factory, meaning nothing is registered or construction failed, is
            // skipped. A registered class of the wrong type throws ClassCastException here.
            WAICore core = (WAICore) WAComponentFactory.createComponent(plaf, "CORE");
            if (core != null) {
                // Debug mode is passed before initialize, so the component's own start-up already
                // sees it.
                core.setDebugMode(properties.isDebugMode());
                core.initialize(activity);
            }
        }
        for (String plaf : properties.getComponentsByModule("TRA").keySet()) {
            WAITrack track = (WAITrack) WAComponentFactory.createComponent(plaf, "TRA");
            if (track != null) {
                track.initialize(activity);
            }
        }
        for (String plaf : properties.getComponentsByModule("USR").keySet()) {
            WAIUser user = (WAIUser) WAComponentFactory.createComponent(plaf, "USR");
            if (user != null) {
                user.initialize(activity);
            }
        }
    }

    public static void setLevel(int level) {
        WASdkProperties.getInstance().setLevel(level);
    }

    public static void setServerId(String serverId) {
        WASdkProperties.getInstance().setServerId(serverId);
    }

    public static void setGameUserId(String gameUserId) {
        WASdkProperties.getInstance().setGameUserId(gameUserId);
    }

    /**
     * The context is not used. The id is the one read by initialize and is empty before that runs.
     */
    public static String getClientId(Context context) {
        return WASdkProperties.getInstance().getClientId();
    }
}
