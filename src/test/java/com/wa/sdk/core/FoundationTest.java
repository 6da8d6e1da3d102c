/*
 * Robolectric tests of the SDK core: the component registry read from the manifest, the client id,
 * routing of activity results by request code, HTTP posting against a local stub backend, and the
 * MD5 helper. setUp initializes the shared WASdkProperties singleton with the test application
 * before each test.
 */
package com.wa.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl.RequestCodeOffset;
import com.wa.sdk.common.utils.WAUtil;

import com.wa.sdk.push.core.WAPushCore;
import com.wa.sdk.wa.user.WAWAUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    private WASdkProperties properties;

    @Before
    public void setUp() {
        properties = WASdkProperties.getInstance();
        // initialize runs again inside a test, so it must be callable more than once on the same
        // singleton.
        properties.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void registryServesTheManifestComponents() {
        assertTrue(WAComponentFactory.createComponent("PUSH", "CORE") instanceof WAPushCore);
        // Guest accounts are served by the WINGA user component.
        assertTrue(WAComponentFactory.createComponent("GUEST", "USR") instanceof WAWAUser);
        // Unknown platform or module.
        assertFalse(properties.isComponentSupported("CHARTBOOST", "TRA"));
        assertNull(WAComponentFactory.createComponent("CHARTBOOST", "TRA"));
        // A module no component declares yields an empty map, not null.
        assertTrue(properties.getComponentsByModule("NONE").isEmpty());
        // The client id survives a new start and is the one WACoreProxy hands out.
        String clientId = properties.getClientId();
        // A second initialize acts as a new start; the id must come back unchanged, so it must not
        // be made anew on each initialize.
        properties.initialize(RuntimeEnvironment.getApplication());
        assertEquals(clientId, WACoreProxy.getClientId(RuntimeEnvironment.getApplication()));
        assertFalse(clientId.isEmpty());
    }

    @Test
    public void activityResultReachesTheCallbackOfItsRequestCode() {
        final List<String> got = new ArrayList<>();
        int billing = RequestCodeOffset.GoogleIabBilling.toRequestCode();
        // Two callbacks share the billing code; only the second is heard, so a registration
        // replaces the one before it.
        WACallbackManager.getInstance().registerCallbackImpl(billing, (resultCode, data) -> got.add("old"));
        WACallbackManager.getInstance().registerCallbackImpl(billing, (resultCode, data) -> got.add("billing " + resultCode));
        WACallbackManager.getInstance().registerCallbackImpl(RequestCodeOffset.GoogleLogin.toRequestCode(),
                (resultCode, data) -> got.add("login " + resultCode));

        assertTrue(WACommonProxy.onActivityResult(billing, Activity.RESULT_OK, null));
        // A code with no registered callback returns false and calls nothing.
        assertFalse(WACommonProxy.onActivityResult(12345, Activity.RESULT_OK, null));
        // RESULT_OK is -1, hence "billing -1"; the login callback stays silent.
        assertEquals("[billing -1]", got.toString());

        // Distinct codes that a FragmentActivity accepts (16 bits).
        Set<Integer> codes = new HashSet<>();
        for (RequestCodeOffset offset : RequestCodeOffset.values()) {
            // FragmentActivity rejects request codes above 16 bits, so each offset must map to
            // 0xffff or less.
            assertTrue(offset.toRequestCode() <= 0xffff);
            codes.add(offset.toRequestCode());
        }
        // Equal sizes mean no two offsets share a code.
        assertEquals(RequestCodeOffset.values().length, codes.size());
    }

    @Test
    public void httpRequestGetsTheBackendAnswers() throws Exception {
        // The stub answers with code 200 and echoes the decoded form parameters, letting the test
        // check encoding end to end.
        BackendServer.startOnce().register("/test/echo",
                params -> new JSONObject().put("code", 200).put("params", new JSONObject(params)));
        Map<String, Object> params = new HashMap<>();
        // Space, ampersand, equals sign and a non-ASCII character must all survive form encoding.
        params.put("name", "a b&c=d 中");
        params.put("userId", null);
        params.put("level", 3);

        HttpResult<String> ok = HttpRequest.httpPostRequest(null, properties.getSdkRequestBaseUrl() + "/test/echo", params);
        assertEquals(200, ok.getResponseCode());
        JSONObject echoed = new JSONObject(ok.getResponseData()).getJSONObject("params");
        assertEquals("a b&c=d 中", echoed.getString("name"));
        // A null value arrives as the text "null" and the integer 3 as "3", so every value is sent
        // in its string form.
        assertEquals("null", echoed.getString("userId"));
        assertEquals("3", echoed.getString("level"));

        HttpResult<String> unknown = HttpRequest.httpPostRequest(null, properties.getSdkRequestBaseUrl() + "/v9/none.do", params);
        // A path the stub doesn't know returns HTTP 404 with a JSON body whose code is also 404.
        assertEquals(404, unknown.getResponseCode());
        assertEquals(404, new JSONObject(unknown.getResponseData()).getInt("code"));
    }

    /**
     * The expected string starts with "0b", so a digest byte below 16 must keep its leading zero.
     */
    @Test
    public void md5SignIsLowerCaseHexOfUtf8() throws Exception {
        // Digest from Python's hashlib.md5("appId27中文".encode("utf-8")); its first byte is < 0x10.
        assertEquals("0bce14731fdef65f4092831d30ca4c2a", WAUtil.getMD5Hex("appId27中文"));
    }
}
