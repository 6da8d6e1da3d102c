package com.wa.sdk.core;

import android.app.Activity;
import android.content.Context;

/**
 * A "CORE" component; WACoreProxy.initialize initialises each registered one.
 */
public abstract class WAICore {

    public abstract void initialize(Activity activity);

    public abstract void setDebugMode(boolean debug);

    /** Google advertising id; "" unless the component serves it. */
    public String getGGAdvertisingId(Context context) {
        return "";
    }
}
