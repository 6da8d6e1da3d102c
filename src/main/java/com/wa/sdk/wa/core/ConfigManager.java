package com.wa.sdk.wa.core;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.core.config.ClientConfig;
import com.wa.sdk.wa.user.WAWAUser;

import org.json.JSONObject;

import java.util.TreeMap;

/**
 * Holds the backend's client config, fetched once at start; null until it has arrived.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private volatile ClientConfig clientConfig;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public ClientConfig getClientConfig() {
        return clientConfig;
    }

    /** Fetches the config on a WAExecutor thread; a failure keeps the one held. */
    public void loadClientConfig() {
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = WAWAUser.post(WASdkConstants.URL_ONLINE_PARAMETER, new TreeMap<String, Object>());
                    if (json.optInt("code") == 200) {
                        clientConfig = new ClientConfig(json);
                    }
                } catch (Exception e) {
                    LogUtil.e(WASdkConstants.TAG, "Load client config failed: " + LogUtil.getStackTrace(e));
                }
            }
        });
    }
}
