/*
 * Holds the SDK version string, which WAConstants uses to build its log tag.
 */
package com.wa.sdk.wa;

public class SdkVersion {
    public static String version = "WINGA3.7.0.1";
}
