/*
 * Shared constants: a log tag built from the SDK version string, a product-list request path, and
 * an ads interface key.
 */
package com.wa.sdk.gg;

public class WAGGConstants {
    public static String TAG = "WASDK_" + WAGGVersion.SDK_VER;
    public static final String URL_GET_PRODUCTS = "/v1/pay/products.do";

    public static final String COM_WA_SDK_INTERFACE_ENABLE_ADS = "com.wa.sdk.interface.ENABLE_ADS";
}
