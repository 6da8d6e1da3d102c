/*
 * Stand-in for the SDK's backend server: the endpoints of the account manager (issue 6): the client
 * config (per app in stubs/data/apps.json), the bound accounts, bind, unbind, a new account, and
 * real-name authentication. Users and their bindings are BackendState's; a platform account is
 * bound to one user only. Requests name the user by userId and its current token.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

final class AccountEndpoints {

    private AccountEndpoints() {
    }

    static void register(BackendServer server) {
        server.register("/v2/config/client.do", params -> {
            if (!UserEndpoints.signed(params)) {
                return UserEndpoints.error(4001, "Sign error");
            }
            JSONObject answer = UserEndpoints.ok();
            JSONObject config = config(params);
            for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                String key = keys.next();
                answer.put(key, config.get(key));
            }
            return answer;
        });
        server.register("/v2/bind_list.do", params -> {
            BackendState.User user = user(params);
            if (user == null) {
                return UserEndpoints.error(4014, "Invalid token");
            }
            JSONArray accounts = new JSONArray();
            for (Map.Entry<String, String> binding : user.bindings.entrySet()) {
                accounts.put(new JSONObject().put("platform", binding.getKey()).put("platformUserId", binding.getValue()));
            }
            return UserEndpoints.ok().put("accounts", accounts);
        });
        server.register("/v2/binding.do", params -> {
            BackendState.User user = user(params, "platform", "platformUserId", "platformToken");
            String platform = params.get("platform");
            String platformUserId = params.get("platformUserId");
            if (user == null) {
                return UserEndpoints.error(4014, "Invalid token");
            }
            if (config(params).optInt("bindStatus") != 1) {
                return UserEndpoints.error(4048, "Binding is closed");
            }
            synchronized (BackendState.users) {
                BackendState.User holder = UserEndpoints.boundUser(platform, platformUserId);
                if (holder != null && holder != user) {
                    return UserEndpoints.error(4018, "Already bound");
                }
                user.bindings.put(platform, platformUserId);
            }
            return UserEndpoints.ok().put("platform", platform).put("platformUserId", platformUserId);
        });
        server.register("/v2/disbind.do", params -> {
            BackendState.User user = user(params, "platform", "platformUserId");
            if (user == null) {
                return UserEndpoints.error(4014, "Invalid token");
            }
            if (config(params).optInt("unbindStatus") != 1) {
                return UserEndpoints.error(4049, "Unbinding is closed");
            }
            if (!user.bindings.remove(params.get("platform"), params.get("platformUserId"))) {
                return UserEndpoints.error(400, "Not bound");
            }
            return UserEndpoints.ok();
        });
        server.register("/v2/new_account.do", params -> {
            BackendState.User user = user(params);
            if (user == null) {
                return UserEndpoints.error(4014, "Invalid token");
            }
            if (config(params).optInt("createAccountStatus") != 1) {
                return UserEndpoints.error(400, "Creating accounts is closed");
            }
            // The new user takes over this install's guest identity.
            String clientId = params.get("clientId");
            BackendState.User created;
            synchronized (BackendState.users) {
                BackendState.User guest = UserEndpoints.boundUser("WINGA", clientId);
                if (guest != null) {
                    guest.bindings.remove("WINGA");
                }
                created = UserEndpoints.newUser();
                created.bindings.put("WINGA", clientId);
            }
            return UserEndpoints.loggedIn(created, "WINGA", created.userId, true);
        });
        server.register("/v1/real_name_authentication.do", params -> {
            if (!UserEndpoints.signed(params, "platform", "ghwToken", "realName", "idCard")) {
                return UserEndpoints.error(4001, "Sign error");
            }
            String token = params.get("ghwToken");
            BackendState.User user = null;
            for (BackendState.User each : BackendState.users.values()) {
                user = each.token.equals(token) ? each : user;
            }
            if (user == null) {
                return UserEndpoints.error(4014, "Invalid token");
            }
            String idCard = params.get("idCard");
            if (idCard == null || !idCard.matches("\\d{17}[\\dXx]") || params.get("realName").trim().isEmpty()) {
                return UserEndpoints.error(400, "Invalid id card or name");
            }
            return UserEndpoints.ok().put("ghwToken", token);
        });
    }

    /** The app's client config: statuses of create, switch, bind and unbind (1 = open). */
    private static JSONObject config(Map<String, String> params) throws Exception {
        return UserEndpoints.app(params.get("appId")).getJSONObject("clientConfig");
    }

    /**
     * The user named by userId whose current token the request holds, with osign over userId,
     * token and the given keys; else null.
     */
    private static BackendState.User user(Map<String, String> params, String... keys) throws Exception {
        String[] signed = new String[keys.length + 2];
        signed[0] = "userId";
        signed[1] = "token";
        System.arraycopy(keys, 0, signed, 2, keys.length);
        BackendState.User user = BackendState.users.get(String.valueOf(params.get("userId")));
        if (!UserEndpoints.signed(params, signed) || user == null || !user.token.equals(params.get("token"))) {
            return null;
        }
        return user;
    }
}
