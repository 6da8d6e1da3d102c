/*
 * Reads a whole error file into memory, runs it through CryptionUtil.encrypt64 with a fixed key,
 * and posts it with OkGo. The post also carries the OS name, the caller's uuid, the Android
 * release and the device model. setErrorCollectApi replaces the static target URL for all later
 * sends.
 */
package com.zensatra.dnd.error;

import android.os.Build;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ErrorHelper {

    private static String GMSERVER_API = "http://203.0.113.10:8887/error/androidcollect.action";

    public static void setErrorCollectApi(String api_url) {
        GMSERVER_API = api_url;
    }

    public static void sendErrorToGMServer(String errorPath, String sys_uuid) throws IOException {
        File error = new File(errorPath);
        byte[] by_ret = new byte[Long.valueOf(error.length()).intValue()];
        FileInputStream fis = new FileInputStream(error);
        fis.read(by_ret);
        fis.close();
        // The encrypted bytes become a String in the platform default charset and are sent as the
        // error form field.
        String crypteddata = new String(CryptionUtil.encrypt64(by_ret, "ERROR_REPORT_KEY_PLACEHOLDER"));
        OkGo.<String>post(GMSERVER_API)
                .params("error", crypteddata)
                .params("sys_name", "Android")
                .params("sys_uuid", sys_uuid)
                .params("sys_version", Build.VERSION.RELEASE)
                .params("dev", Build.MODEL)
                .execute();
    }

}
