/*
 * Stand-in for the SDK's backend server: the endpoints of push (issue 9). It keeps each client's
 * (and, once logged in, each user's) push token and records the receipts that devices send back.
 * It sends no messages: FCM's servers can't be had.
 */
package stubserver;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushEndpoints {

    /** clientId -> its last uploaded token, and userId -> the same when the upload names a user */
    public static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    /** each token upload, in order */
    public static final List<String> uploads = new CopyOnWriteArrayList<String>();
    /** msgId of each received receipt, in order */
    public static final List<String> received = new CopyOnWriteArrayList<String>();
    /** msgId -> the actionType (what the tap opened) of its opened receipt */
    public static final Map<String, String> opened = new ConcurrentHashMap<String, String>();

    private PushEndpoints() {
    }

    static void register(BackendServer server) {
        server.register("/v1/push_message/refresh_token.do", new BackendServer.Endpoint() {
            @Override
            public JSONObject handle(Map<String, String> params) throws Exception {
                String token = value(params, "accessToken");
                String clientId = value(params, "clientId");
                if (token.isEmpty() || clientId.isEmpty()) {
                    return answer(400, "accessToken and clientId are required");
                }
                tokens.put(clientId, token);
                String userId = value(params, "userId");
                if (!userId.isEmpty() && !"null".equals(userId)) {
                    tokens.put(userId, token);
                }
                uploads.add(token);
                return answer(200, "Token saved");
            }
        });
        server.register("/v1/push_message/send_receipt.do", new BackendServer.Endpoint() {
            @Override
            public JSONObject handle(Map<String, String> params) throws Exception {
                String msgId = value(params, "msgId");
                if (msgId.isEmpty()) {
                    return answer(400, "msgId is required");
                }
                received.add(msgId);
                return answer(200, "Receipt saved");
            }
        });
        server.register("/v1/push_message/open_message_confirm.do", new BackendServer.Endpoint() {
            @Override
            public JSONObject handle(Map<String, String> params) throws Exception {
                String msgId = value(params, "msgId");
                if (msgId.isEmpty()) {
                    return answer(400, "msgId is required");
                }
                opened.put(msgId, value(params, "actionType"));
                return answer(200, "Open confirmed");
            }
        });
    }

    private static String value(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    private static JSONObject answer(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }
}
