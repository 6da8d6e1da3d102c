/*
 * Shared constants: the binding request path and a versioned log tag.
 */
package com.wa.sdk.wa;

public final class WAConstants {
    public static String bindingPath = "/v2/binding.do";
    /**
     * Built once when the class initializes, so later changes to SdkVersion.version do not reach
     * it.
     */
    public static String logTag = "WASDK_" + SdkVersion.version;
}
