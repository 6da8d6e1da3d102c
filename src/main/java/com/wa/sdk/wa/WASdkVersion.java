/*
 * Holds the build string and derives SDK_VER from it, giving "WINGA3.8.0".
 */
package com.wa.sdk.wa;

/**
 * 记录SDK版本号
 */
public class WASdkVersion {
    public static final String BUILD = "3.8.0";

    public static String SDK_VER = "WINGA" + BUILD;
}
