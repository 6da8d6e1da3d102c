/*
 * Gates Android logging on one process-wide static flag. setDebugMode switches the debug and info
 * output.
 */
package com.wa.sdk.common.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * SDK log. Debug and info lines are written only in debug mode (meta-data com.wa.sdk.DEBUG);
 * errors always.
 */
public class LogUtil {

    /**
     * Stays false until setDebugMode runs, so debug lines logged before that are dropped.
     */
    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void d(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debugMode) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Renders the whole trace, causes included, into a string so it fits in one log message.
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
