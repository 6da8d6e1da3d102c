/*
 * Build number, and the SDK version string formed as "GOOGLE" followed by it.
 */
package com.wa.sdk.gg;

public class WAGGVersion {
    public static final String BUILD = "3.8.0";
    public static String SDK_VER  = "GOOGLE" + BUILD;
}
