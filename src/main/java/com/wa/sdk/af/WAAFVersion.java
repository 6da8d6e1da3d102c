/*
 * Defines the build number and the version string that the log tag embeds.
 */
package com.wa.sdk.af;

public class WAAFVersion {

    public static final String BUILD = "3.8.0";

    public static String SDK_VER = "APPSFLYER" + BUILD;

}
