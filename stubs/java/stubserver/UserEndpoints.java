/*
 * Stand-in for the SDK's backend server: the endpoints of login (issue 5). The apps it serves, their
 * keys and login ways are in stubs/data/apps.json. Every request carries appId, clientId, sdkVer and
 * osign = MD5(appId + appKey + sdkVer + clientId + the endpoint's signed values in order).
 */
package stubserver;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;

final class UserEndpoints {

    private static JSONObject apps;

    private UserEndpoints() {
    }

    static void register(BackendServer server) {
        server.register("/v3/login_way.do", params -> {
            if (!signed(params)) {
                return error(4001, "Sign error");
            }
            return ok().put("loginWays", app(params.get("appId")).getJSONArray("loginWays"));
        });
        server.register("/v6/init.do", UserEndpoints::login);
    }

    /**
     * Finds the user holding (platform, platformUserId), or makes one: a guest is this install's
     * ("WINGA", clientId) with a token signed by the app key; "WINGA" is a user id with its token.
     * Each login issues a new token.
     */
    private static JSONObject login(Map<String, String> params) throws Exception {
        String platform = params.get("platform");
        String platformUserId = params.get("platformUserId");
        String platformToken = params.get("platformToken");
        if (!signed(params, "platform", "platformUserId", "platformToken")) {
            return error(4001, "Sign error");
        }
        if (empty(platform) || empty(platformUserId) || empty(platformToken)) {
            return error(400, "Missing platform, platformUserId or platformToken");
        }
        BackendState.User user;
        boolean created = false;
        if ("WINGA".equals(platform)) {
            user = BackendState.users.get(platformUserId);
            if (user == null || !platformToken.equals(user.token)) {
                return error(4014, "Invalid token");
            }
        } else {
            if ("GUEST".equals(platform)
                    && !platformToken.equals(md5(platformUserId + app(params.get("appId")).getString("appKey")))) {
                return error(4014, "Invalid guest token");
            }
            String bound = "GUEST".equals(platform) ? "WINGA" : platform;
            synchronized (BackendState.users) {
                user = boundUser(bound, platformUserId);
                if (user == null) {
                    user = newUser();
                    user.bindings.put(bound, platformUserId);
                    created = true;
                }
            }
        }
        return loggedIn(user, platform, platformUserId, created);
    }

    /** Issues the user a new token and answers a login as that user. */
    static JSONObject loggedIn(BackendState.User user, String platform, String platformUserId, boolean firstLogin)
            throws Exception {
        user.token = UUID.randomUUID().toString().replace("-", "");
        return ok().put("userId", user.userId).put("token", user.token).put("platform", platform)
                .put("platformUserId", platformUserId).put("isFirstLogin", firstLogin)
                .put("isBindUser", user.bindings.size() > 1).put("isBindMobile", false)
                .put("userStatus", 1).put("loginRna", 0).put("paymentRna", 0).put("userFlag", "");
    }

    /** The user bound to (platform, platformUserId), or null. */
    static BackendState.User boundUser(String platform, String platformUserId) {
        for (BackendState.User user : BackendState.users.values()) {
            if (platformUserId.equals(user.bindings.get(platform))) {
                return user;
            }
        }
        return null;
    }

    /** A new user with the next free id. */
    static BackendState.User newUser() {
        synchronized (BackendState.users) {
            BackendState.User user = new BackendState.User(String.valueOf(100001 + BackendState.users.size()), "");
            BackendState.users.put(user.userId, user);
            return user;
        }
    }

    /** True when the request's osign matches its app's key and the given keys' values. */
    static boolean signed(Map<String, String> params, String... keys) throws Exception {
        JSONObject app = app(params.get("appId"));
        if (app == null) {
            return false;
        }
        StringBuilder sign = new StringBuilder().append(params.get("appId")).append(app.getString("appKey"))
                .append(params.get("sdkVer")).append(params.get("clientId"));
        for (String key : keys) {
            sign.append(params.get(key));
        }
        return md5(sign.toString()).equals(params.get("osign"));
    }

    /** The app's entry in stubs/data/apps.json, or null. */
    static synchronized JSONObject app(String appId) throws Exception {
        if (apps == null) {
            apps = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/apps.json")), StandardCharsets.UTF_8));
        }
        return appId == null ? null : apps.optJSONObject(appId);
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 200).put("msg", "success");
    }

    static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }
}
