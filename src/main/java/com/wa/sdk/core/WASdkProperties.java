package com.wa.sdk.core;

import android.content.Context;
import android.os.Bundle;

import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's settings and component registry, read from the application's manifest meta-data by
 * initialize(Context): com.wa.sdk.APP_ID, com.wa.sdk.APP_KEY, com.wa.sdk.REQUEST_BASE_URL,
 * com.wa.sdk.DEBUG, and one com.wa.sdk.component.PLAF.MODULE = class name per component. It also
 * holds the session values the game and the login set.
 */
public class WASdkProperties {

    private static final String META_APP_ID = "com.wa.sdk.APP_ID";
    private static final String META_APP_KEY = "com.wa.sdk.APP_KEY";
    private static final String META_REQUEST_BASE_URL = "com.wa.sdk.REQUEST_BASE_URL";
    private static final String META_DEBUG = "com.wa.sdk.DEBUG";
    private static final String META_COMPONENT_PREFIX = "com.wa.sdk.component.";
    private static final String SP_KEY_CLIENT_ID = "wa_sdk_client_id";

    private static final WASdkProperties INSTANCE = new WASdkProperties();

    private String sdkAppId = "";
    private String sdkAppKey = "";
    private String sdkRequestBaseUrl = "";
    private boolean debugMode;
    private String clientId = "";
    /** module -> (platform -> component) */
    private final Map<String, Map<String, WAComponent>> components = new HashMap<>();

    private String userId = "-1";
    private String serverId = "";
    private String gameUserId = "";
    private int level;

    private WASdkProperties() {
    }

    public static WASdkProperties getInstance() {
        return INSTANCE;
    }

    /** Reads the settings; works from any Context (an Activity or a Service). */
    public synchronized void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        Bundle metaData = WAUtil.getMetaDataFromManifest(appContext);
        if (metaData == null) {
            metaData = new Bundle();
        }
        sdkAppId = metaString(metaData, META_APP_ID);
        sdkAppKey = metaString(metaData, META_APP_KEY);
        sdkRequestBaseUrl = metaString(metaData, META_REQUEST_BASE_URL);
        debugMode = Boolean.parseBoolean(metaString(metaData, META_DEBUG));
        LogUtil.setDebugMode(debugMode);

        components.clear();
        for (String key : metaData.keySet()) {
            if (!key.startsWith(META_COMPONENT_PREFIX)) {
                continue;
            }
            String name = key.substring(META_COMPONENT_PREFIX.length());
            int dot = name.lastIndexOf('.');
            if (dot <= 0) {
                continue;
            }
            String plaf = name.substring(0, dot);
            String module = name.substring(dot + 1);
            Map<String, WAComponent> byPlaf = components.get(module);
            if (byPlaf == null) {
                byPlaf = new HashMap<>();
                components.put(module, byPlaf);
            }
            byPlaf.put(plaf, new WAComponent(plaf, module, metaString(metaData, key)));
        }

        WASharedPrefHelper prefs = WASharedPrefHelper.newInstance(appContext, "wa_sdk_config");
        clientId = prefs.getString(SP_KEY_CLIENT_ID, "");
        if (StringUtil.isEmpty(clientId)) {
            clientId = UUID.randomUUID().toString();
            prefs.saveString(SP_KEY_CLIENT_ID, clientId);
        }
        WANetworkManager.getInstance().initialize(appContext);
    }

    /** aapt stores a numeric or boolean meta-data value as a number or boolean: read any as text. */
    private static String metaString(Bundle metaData, String key) {
        Object value = metaData.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** Guest accounts are served by the WINGA components. */
    private static String platform(String plaf) {
        return "GUEST".equals(plaf) ? "WINGA" : plaf;
    }

    public synchronized WAComponent getComponent(String plaf, String module) {
        Map<String, WAComponent> byPlaf = components.get(module);
        return byPlaf == null ? null : byPlaf.get(platform(plaf));
    }

    public boolean isComponentSupported(String plaf, String module) {
        return getComponent(plaf, module) != null;
    }

    /** The components of a module by platform name; empty, never null, when there are none. */
    public synchronized Map<String, WAComponent> getComponentsByModule(String module) {
        Map<String, WAComponent> byPlaf = components.get(module);
        return byPlaf == null ? new HashMap<String, WAComponent>() : new HashMap<>(byPlaf);
    }

    public String getSdkAppId() {
        return sdkAppId;
    }

    public String getSdkAppKey() {
        return sdkAppKey;
    }

    public String getSdkRequestBaseUrl() {
        return sdkRequestBaseUrl;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /** A random id made on the first start of this install and kept in its preferences. */
    public String getClientId() {
        return clientId;
    }

    public String getOS() {
        return "android";
    }

    public String getSdkId() {
        return "WINGA";
    }

    /** The WA user id of the logged-in account; "-1" when nobody is logged in. */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** No game nickname, platform user name, login flow type, collection info or cps channel is
     *  set in this program: each is "". */
    public String getGameUserNickname() {
        return "";
    }

    public String getPlatformUserName() {
        return "";
    }

    public String getLoginFlowType() {
        return "";
    }

    public String getCollectionInfo() {
        return "";
    }

    public String getChannel() {
        return "";
    }
}
