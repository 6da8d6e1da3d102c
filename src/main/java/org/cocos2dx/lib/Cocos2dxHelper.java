package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zensatra.dnd.AndroidHelper;
import com.zensatra.dnd.push.AbstractPushSdk;
import com.zensatra.dnd.sdk.AbstractSdk;
import com.zensatra.dnd.sdk.CurSdkHelper;
import com.zensatra.dnd.sync.AbstractTrackingSdk;

import java.util.List;

/**
 * The game shell's side of the engine: Lua reaches Java through nativeCallJava, Java reaches Lua
 * through callCFunc, and the key/value store both sides share lives in SharedPreferences.
 */
public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    private static Context sContext;
    private static AbstractSdk sSdk;
    private static AbstractPushSdk sPushSdk;

    /** Called by Cocos2dxActivity.onCreate before the game activity's own onCreate goes on. */
    public static void init(Activity activity) {
        sContext = activity.getApplicationContext();
        AndroidHelper.setContext(activity);

        sSdk = CurSdkHelper.getSdk();
        sSdk.setContext(activity);
        sSdk.init();
        sSdk.setAreaCodeToGame();

        AbstractTrackingSdk.setContext(activity);
        List<AbstractTrackingSdk> trackingSdks = CurSdkHelper.getTrackingSdk();
        if (trackingSdks != null) {
            for (AbstractTrackingSdk trackingSdk : trackingSdks) {
                trackingSdk.initOnStart();
            }
        }

        sPushSdk = CurSdkHelper.getPushSdk();
        sPushSdk.setContext(activity);
        sPushSdk.init();
    }

    public static AbstractSdk getSdk() {
        return sSdk;
    }

    /** The one door from Lua to Java: each code goes to the dispatcher whose switch names it. */
    public static void nativeCallJava(String params, int type) {
        if (type == 997 || type == 998 || type == 999 || (type >= 10000 && type <= 10007) || type == 20003) {
            AndroidHelper.callFun(type, params);
        } else if (type == 4 || (type >= 7 && type <= 18) || type == 20 || (type >= 1000 && type <= 1012)) {
            sSdk.callFun(type, params);
        } else if (type == 113 || type == 114 || type == 116 || type == 117 || (type >= 3001 && type <= 3014)) {
            List<AbstractTrackingSdk> trackingSdks = CurSdkHelper.getTrackingSdk();
            if (trackingSdks != null) {
                for (AbstractTrackingSdk trackingSdk : trackingSdks) {
                    trackingSdk.callFun(type, params);
                }
            }
        } else if (type >= 4001 && type <= 4005) {
            sPushSdk.callFun(type, params);
        }
    }

    /** The one door from Java to Lua: "function|param|param...". */
    public static void callCFunc(String params) {
        Cocos2dxLuaSide.call(params);
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
