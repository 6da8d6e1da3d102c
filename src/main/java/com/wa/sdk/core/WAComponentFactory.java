package com.wa.sdk.core;

import com.wa.sdk.common.utils.LogUtil;

/**
 * Makes the component registered in WASdkProperties for a platform and module.
 */
public class WAComponentFactory {

    private static final String TAG = "WASDK_CORE";

    /**
     * A new instance of the registered class (no-arg constructor), or null when nothing is
     * registered for plaf/module or the class can't be made. Components keep their state in
     * singletons.
     */
    public static Object createComponent(String plaf, String module) {
        WAComponent component = WASdkProperties.getInstance().getComponent(plaf, module);
        if (component == null) {
            return null;
        }
        try {
            return Class.forName(component.getValue()).getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            LogUtil.e(TAG, "Create component " + plaf + "/" + module + " failed: " + LogUtil.getStackTrace(e));
            return null;
        }
    }
}
