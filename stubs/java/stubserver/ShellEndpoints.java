/*
 * Stand-in for the game's error-collect server, where ErrorHelper posts crash reports (issue 4). The
 * game points its error API here with Lua code 10005 (http://127.0.0.1:18650/error/androidcollect.action).
 */
package stubserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ShellEndpoints {

    private static final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();

    private ShellEndpoints() {
    }

    /** The reports received so far, oldest first, each with its form fields as sent. */
    public static List<Map<String, String>> reports() {
        return new ArrayList<Map<String, String>>(reports);
    }

    static void register(BackendServer server) {
        server.register("/error/androidcollect.action", new BackendServer.Endpoint() {
            @Override
            public JSONObject handle(Map<String, String> params) throws Exception {
                String error = params.get("error");
                if (error == null || error.isEmpty()) {
                    return new JSONObject().put("code", 400).put("msg", "error is missing");
                }
                reports.add(params);
                System.out.println("error-collect server: stored report " + reports.size() + " from " + params.get("sys_uuid"));
                return new JSONObject().put("code", 200).put("count", reports.size());
            }
        });
    }
}
